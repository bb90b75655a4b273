/*
 * Lets the user choose the flight code, transparency, refresh period and warning settings for one
 * widget, identified by the "id" extra. onCreate opens the recent-codes database and builds the
 * list adapter, then DisplayData binds the views. Pressing Enter, the search button or a list row
 * ends in okButton. It stores the settings in Repo.dataWidgets, starts GetInfoFlightWidget,
 * schedules or cancels the refresh alarm and closes the screen. The list and database adapter are
 * static so insertFlyCode can update them.
 */
package com.brimeza.ivuelosp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.providers.GetInfoFlightWidget;
import com.brimeza.ivuelosp.providers.iVuelosWidgetProvider;
import com.brimeza.ivuelosp.utils.CodeUtils;
import com.brimeza.ivuelosp.utils.iVuelosDbAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class SetupWidgetActivity extends Activity {
	/**
	 * The widget being configured; it is the key for every Repo.dataWidgets call and the request
	 * code of its alarm.
	 */
	private int idWidget = 0;
	private SeekBar mSeekBar;
	private Spinner spinnerUpdate;
	/**
	 * Static and shared with insertFlyCode; after a load it is padded with empty strings up to
	 * Repo.MAX_RECENT entries.
	 */
	private static ArrayList<String> m_flight=null;				//list of recent downloaded flight codes
	private static FlightAdapter m_adapter;
	/**
	 * Set in onCreate; insertFlyCode relies on it, so that method only works after this activity
	 * has been created.
	 */
	public static  iVuelosDbAdapter dbAdapter = null;
	
	/**
	 * Handed to the background task through Repo.loadingHandler; its handleMessage does nothing.
	 */
	private Handler loadingHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//setup the layout for this activity
		setContentView(R.layout.setup_widget);
		//initialize and open dbAdapter
		dbAdapter = iVuelosDbAdapter.getInstance(this);
		// The database is checked and opened before DisplayData, whose readFlightCodesRecent
		// queries it.
		dbAdapter.checkDataBase();
		dbAdapter.open();
		
		//initalize the adapter and connect to the database listview
		m_flight= new ArrayList<String>();
		// The adapter wraps m_flight itself, so later list changes appear after
		// notifyDataSetChanged.
		m_adapter = new FlightAdapter(this, R.layout.flight_rows,m_flight);
		//get the idWidget
		Bundle extras = this.getIntent().getExtras();
		idWidget = extras.getInt("id");
		//count event 
		CodeUtils.sendGoogleAnalyticsReport(this,"/SetupWidgetActivity","OpenActivity","SetupWidgetActivity");
		// With no shared context yet, the widget state in Repo is rebuilt from this activity
		// before DisplayData reads it.
		if (Repo.dataWidgets.context==null){
			Repo.dataWidgets.context=this;
			Repo.dataWidgets.appWidgetManager = AppWidgetManager.getInstance(this);
			CodeUtils.getLocationUser(Repo.dataWidgets.context);
			CodeUtils.setLocaleCountry();
			CodeUtils.addWidget(this,idWidget);
			CodeUtils.sendEventGoogleAnalystics(this,"MissedContext","SetupWidgetActivity");
		}
		//Display the flight codes in listView
		DisplayData();
	}
	
	@Override
	public void onDestroy() {
	  super.onDestroy();
	}
	
	/**
	 * Binds each control to the stored settings for idWidget and installs the listeners, then
	 * loads the recent codes into the list.
	 */
	private void DisplayData(){
		ListView flightList = (ListView) findViewById(R.id.recentList);
		flightList.setAdapter(m_adapter);

		final EditText numflight = (EditText) findViewById(R.id.txtNumFlight);
		numflight.setText(Repo.dataWidgets.getFlycode(idWidget));
		
		// Only the key-down of Enter submits, so one press runs okButton once; other keys return
		// false and reach the field normally.
		numflight.setOnKeyListener(new EditText.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					CodeUtils.hideKeyboard(SetupWidgetActivity.this,v);
					okButton();
					return true;
				}
				return false;
			}
			});
		
		// A row tap copies its code into the field, shows it on the widget label, stores it, and
		// then submits. On a blank padding row, the empty code is written before okButton refuses
		// it as too short.
		flightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	TextView flight = (TextView) v.findViewById(R.id.flight);
		    	EditText numflight = (EditText) SetupWidgetActivity.this.findViewById(R.id.txtNumFlight);
		    	numflight.setText(flight.getText().toString());
				//load the style layout to the widget
		    	RemoteViews updateViews = new RemoteViews(Repo.dataWidgets.context.getPackageName(), R.layout.ivuelos_widget);
				updateViews.setTextViewText(R.id.labelCode,flight.getText().toString());
				Repo.dataWidgets.appWidgetManager.updateAppWidget(idWidget, updateViews);
				Repo.dataWidgets.setFlyCode(idWidget,flight.getText().toString());
				okButton();
		    }
		});
		
		ImageButton bt_search = (ImageButton) findViewById(R.id.bt_search);
		bt_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				okButton();
			}	});
		
		//alpha layer control
		mSeekBar = (SeekBar)findViewById(R.id.alpha);
		mSeekBar.setProgress(Repo.dataWidgets.getAlpha(idWidget));
		//Spinner update activation
		spinnerUpdate = (Spinner) findViewById(R.id.spinnerUpdate);
		//load Spinner Update data
		ArrayAdapter<?> adapSpinUpdate = ArrayAdapter.createFromResource(this, R.array.TimeRefresh,R.layout.spinner);  
		adapSpinUpdate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerUpdate.setAdapter(adapSpinUpdate);
		// The update period is kept as a spinner position, not a duration; raiseAlarm turns the
		// position into milliseconds.
		spinnerUpdate.setSelection(Repo.dataWidgets.getUpdatePeriod(idWidget));
		//Dialog  settings 
		Button warn = (Button) findViewById(R.id.bt_warn);
		warn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showWarnDialog();
			}
		});
		//Read all recents flight codes
		readFlightCodesRecent();
	}
	
	private void okButton(){
		EditText  numFlight= (EditText)findViewById(R.id.txtNumFlight);
		// Converted to upper case with every space removed, so " ib 315" becomes "IB315"; codes
		// shorter than four characters after this get an error toast.
		String fli =numFlight.getText().toString().toUpperCase().replace(" ", "");
		if(fli.length() < 4){
			Toast toastError = Toast.makeText(SetupWidgetActivity.this, getString(R.string.msgErrorLon), Toast.LENGTH_LONG);
			toastError.show();
		}else{
			//remove the whitespace from flight num
			fli=fli.replace(" ", "");
			CodeUtils.sendEventGoogleAnalysticsEx(SetupWidgetActivity.this,"PushButton","SETUP_FLIGHT",fli);
			// The code and the first-data flag are stored before the task starts, so they are
			// already set when it runs.
			Repo.dataWidgets.setFlyCode(idWidget,fli);
			Repo.dataWidgets.setfirtsData(idWidget,true);
			Repo.loadingHandler=loadingHandler;
			//execute the background task
			new GetInfoFlightWidget(this).execute(""+idWidget);
			// raiseAlarm reads the spinner directly, so it does not need the period to be stored
			// first.
			raiseAlarm();
			//store Period and alpha
			Repo.dataWidgets.setUpdatePeriod(idWidget,spinnerUpdate.getSelectedItemPosition());
			Repo.dataWidgets.setAlpha(idWidget,mSeekBar.getProgress());
			Repo.dataWidgets.setRaise(idWidget,false);
			// Redraws only the widget background with the chosen alpha; finish then closes the
			// screen without waiting for the task.
			updateWidget(mSeekBar.getProgress());
			finish();
		}
	}
	/**
	 * Reloads m_flight from the database, taking column 1 of each row as the code, then pads with
	 * blanks. If MAX_RECENT were 5, two stored rows would give two codes and three blanks. A null
	 * cursor leaves the list empty and the adapter is not notified.
	 */
	private void readFlightCodesRecent(){
		Cursor cursor = dbAdapter.getAllCodesRecent();
		int num=0;
		m_flight.clear();
		if (cursor!=null){
			while (cursor.moveToNext()) {
				m_flight.add(cursor.getString(1));
				num++;
			}	
			for(int i=num;i<Repo.MAX_RECENT;i++)
				m_flight.add("");
			cursor.close();
			m_adapter.notifyDataSetChanged();
		}
	}
	
	private void updateWidget(int alpha){
		RemoteViews updateViews = new RemoteViews(Repo.dataWidgets.context.getPackageName(), R.layout.ivuelos_widget);
		updateViews.setImageViewBitmap(R.id.backgroundWidget,  CodeUtils.updateAlphaImage(this,alpha));
		Repo.dataWidgets.appWidgetManager.updateAppWidget(idWidget, updateViews);
	}	
	
	/**
	 * Builds the warning dialog from stored settings: the radio buttons choose warning type 0 to
	 * 3, and the spinner picks the warning time for types 2 and 3.
	 */
	private void showWarnDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.warn_setup);
		// Cancelling with the back key closes the dialog without calling setupWarn, so only
		// bt_back saves the choices.
		dialog.setCancelable(true);

		final Spinner spinnerWarn = (Spinner) dialog.findViewById(R.id.spinnerWarn);
		  //load Resource for period time warn
		ArrayAdapter<?> adapSpinWarn = ArrayAdapter.createFromResource(this, R.array.WarnRefresh,R.layout.spinner);  
		adapSpinWarn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerWarn.setAdapter(adapSpinWarn);
		spinnerWarn.setSelection(Repo.dataWidgets.getWarnTime(idWidget));
		//Button save config 
		ImageButton bt_back = (ImageButton) dialog.findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				setupWarn(dialog,spinnerWarn);
			}
		});
		//controls to alert 
		final RadioButton radio0 = (RadioButton) dialog.findViewById(R.id.radio0);
		final RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.radio1);
		final RadioButton radio2 = (RadioButton) dialog.findViewById(R.id.radio2);
		final RadioButton radio3 = (RadioButton) dialog.findViewById(R.id.radio3);
		final TextView TxtBefore = (TextView) dialog.findViewById(R.id.txtWarn);
		
		// For types 0 and 1, the spinner and its label keep the visibility set in the layout;
		// types 2 and 3 make them visible.
		if (Repo.dataWidgets.getWarnType(idWidget)==0) radio0.setChecked(true);
		if (Repo.dataWidgets.getWarnType(idWidget)==1) radio1.setChecked(true);
		if (Repo.dataWidgets.getWarnType(idWidget)==2){
			spinnerWarn.setVisibility(View.VISIBLE);
			TxtBefore.setVisibility(View.VISIBLE);
			radio2.setChecked(true);
		}
		if (Repo.dataWidgets.getWarnType(idWidget)==3){
			spinnerWarn.setVisibility(View.VISIBLE);
			TxtBefore.setVisibility(View.VISIBLE);
			radio3.setChecked(true);
		}
		radio0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
		    @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if (isChecked){
		        	spinnerWarn.setVisibility(View.INVISIBLE);
		        	TxtBefore.setVisibility(View.INVISIBLE);
		        }
		    }
		});
		radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
		    @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if (isChecked){
		        	spinnerWarn.setVisibility(View.INVISIBLE);
		        	TxtBefore.setVisibility(View.INVISIBLE);
		        }
		    }
		});
		radio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
		    @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if (isChecked){
		        	spinnerWarn.setVisibility(View.VISIBLE);
		        	TxtBefore.setVisibility(View.VISIBLE);
		        }
		    }
		});
		radio3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
		    @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if (isChecked){
		        	spinnerWarn.setVisibility(View.VISIBLE);
		        	TxtBefore.setVisibility(View.VISIBLE);
		        }
		    }
		});
		dialog.show();
	}
	/**
	 * Maps the checked radio id to warning type 0 to 3; if none is checked, the stored type stays
	 * unchanged. The spinner position is saved as the warning time even when the chosen type hides
	 * it.
	 */
	private void setupWarn(Dialog dialog,Spinner spinnerWarn){
		RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup1);
		if (radioGroup.getCheckedRadioButtonId() == R.id.radio0) Repo.dataWidgets.setWarnType(idWidget,0);
		else if (radioGroup.getCheckedRadioButtonId() == R.id.radio1) Repo.dataWidgets.setWarnType(idWidget,1);
		else if (radioGroup.getCheckedRadioButtonId() == R.id.radio2) Repo.dataWidgets.setWarnType(idWidget,2);
		else if (radioGroup.getCheckedRadioButtonId() == R.id.radio3) Repo.dataWidgets.setWarnType(idWidget,3);
		Repo.dataWidgets.setWarnTime(idWidget,spinnerWarn.getSelectedItemPosition());
		//store and dismiss dialog
		dialog.dismiss();
	}
	
    /**
     * Schedules this widget's periodic refresh broadcast, or cancels it when the spinner is at
     * position 0.
     */
    private void raiseAlarm(){
        //creates alarm for refresh widget
		//one alarm for each widget
		Intent intentUpdated = new Intent(iVuelosWidgetProvider.CLOCK_WIDGET_UPDATE);
		intentUpdated.putExtra("id", idWidget);
    	// Using idWidget as the request code gives each widget its own PendingIntent, and
    	// FLAG_UPDATE_CURRENT refreshes the id extra. cancel therefore matches the alarm set
    	// earlier for the same widget.
    	PendingIntent pendingIntentUpdated = PendingIntent.getBroadcast(Repo.dataWidgets.context,idWidget, intentUpdated,PendingIntent.FLAG_UPDATE_CURRENT);
    	//create a new alarm if a refresh period is selected
    	if (spinnerUpdate.getSelectedItemPosition() > 0){
    		int miliseconds = 0;
			// Positions 1 to 11 map to minutes; position 3 gives 15 * 60 * 1000 = 900000 ms, and
			// the largest, 180 minutes, is 10800000 ms, well within int range.
			switch(spinnerUpdate.getSelectedItemPosition()){
				case 1:miliseconds =  5 * 60 * 1000; break;
				case 2:miliseconds = 10 * 60 * 1000; break;
				case 3:miliseconds = 15 * 60 * 1000; break;
				case 4:miliseconds = 20 * 60 * 1000; break;
				case 5:miliseconds = 30 * 60 * 1000; break;
				case 6:miliseconds = 40 * 60 * 1000; break;
				case 7:miliseconds = 50 * 60 * 1000; break;
				case 8:miliseconds = 60 * 60 * 1000; break;
				case 9:miliseconds = 90 * 60 * 1000; break;
				case 10:miliseconds = 120 * 60 * 1000; break;
				case 11:miliseconds = 180 * 60 * 1000; break;
			}
			Repo.dataWidgets.setMiliseconds(idWidget,miliseconds);
	        //call the update
			AlarmManager alarmManager = (AlarmManager)Repo.dataWidgets.context.getSystemService(Context.ALARM_SERVICE);
			Calendar calendar = Calendar.getInstance();
		    calendar.setTimeInMillis(System.currentTimeMillis());
		    // The first broadcast fires one full period from now and then repeats each period.
		    // Cancelling first replaces any earlier alarm for this widget, and RTC alarms do not
		    // wake a sleeping device.
		    calendar.add(Calendar.MILLISECOND, miliseconds);
			alarmManager.cancel(pendingIntentUpdated);
		    alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), miliseconds, pendingIntentUpdated);   
    	}else{
    		AlarmManager alarmManager = (AlarmManager)Repo.dataWidgets.context.getSystemService(Context.ALARM_SERVICE);
    		alarmManager.cancel(pendingIntentUpdated);
    	}
    }
    
	/**
	 * Adds a code to the front of the recent list and the database; it needs onCreate to have run,
	 * since it uses the static list, adapter and dbAdapter.
	 */
	public static void insertFlyCode(String numflight){
		int num=0;
		//check if code is already in the list
		int rows=m_flight.size();
		for (int i=0;i<rows;i++)
			if (m_flight.get(i).equals(numflight))
				return;
		Cursor cursor = dbAdapter.getAllCodesRecent();
		//flighcode is unique no records in list
		int id = 0;
		m_flight.clear();
		if (cursor!=null){
			while (cursor.moveToNext()) {
				num++;
				// After the loop, id holds the key of the last row the cursor returned, which is
				// the row overwritten when the list is full.
				id = cursor.getInt(0);
				m_flight.add(cursor.getString(1));
			}
			// Below the limit, a new row is created and the list is padded back to MAX_RECENT. At
			// the limit, with MAX_RECENT 5, adding at index 0 makes 6 entries and removing index 5
			// drops the last.
			if (num<Repo.MAX_RECENT){
				dbAdapter.createFlyCode(numflight, System.currentTimeMillis());
	    		m_flight.add(0,numflight);
				for(int i=num+1;i<Repo.MAX_RECENT;i++)
					m_flight.add("");
			}else{
				dbAdapter.updateFlyCode(id, numflight, System.currentTimeMillis());
	    		m_flight.add(0,numflight);
	    		m_flight.remove(Repo.MAX_RECENT);
			}
			m_adapter.notifyDataSetChanged();
			cursor.close();
		}
	}
	
    /**
     * Holds a reference to the same m_flight list, so getView shows whatever insertFlyCode and
     * readFlightCodesRecent put there.
     */
    private class FlightAdapter extends ArrayAdapter<String> {
    	private ArrayList<String> items;
          
        public FlightAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    // getSystemService resolves to the enclosing activity here, since ArrayAdapter
                    // has no such method.
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.flight_rows, null);
                }
                //Get actual item elements
                String flight = items.get(position);
                TextView  fli = (TextView) v.findViewById(R.id.flight);
                fli.setText(flight);
                return v;
        }
    }
}

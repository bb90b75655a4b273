/*
 * Shows one flight's details from the string extras of the launching Intent, and lets the user
 * refresh, open detail dialogs, set alarms and share the data. onCreate stores the extras in the
 * extras field and passes them to displayData. displayData fills the labels and weather and, for
 * flights dated today or tomorrow, the delay minutes and coloured status boxes. A refresh runs
 * ProgressActivity with request code 1; onActivityResult swaps in the returned extras and redraws,
 * so later buttons and share actions use the latest bundle. Sharing goes through a context menu on
 * the share button that offers text or a JPEG snapshot of the details layout.
 */
package com.brimeza.ivuelosp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.ivuelosp.dialog.FlightDetailActivity;
import com.brimeza.ivuelosp.dialog.ProgressActivity;
import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.utils.CodeUtils;
import com.brimeza.ivuelosp.utils.Dialogs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class FlightDetailsActivity extends Activity{
    /**
     * Item ids for the share context menu; onContextItemSelected switches on these same values.
     */
    private static final int MENU_TEXT = 2;
    private static final int MENU_IMAGE = 3;
    /**
     * Current flight data. It is replaced by onActivityResult after a refresh and passed to every
     * dialog the buttons open, and shareText reads it too.
     */
    private Bundle extras = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.flightdetails);
	    
	    extras= getIntent().getExtras();
		
		displayData(extras);
		
		setUpButtons();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Calls dispatch on the shared Repo tracker whenever the screen leaves the foreground, as
		// the back button also does before finishing.
		Repo.tracker.dispatch();
	}
	
	private void setUpButtons(){
		ImageButton bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Repo.tracker.dispatch();
				FlightDetailsActivity.this.finish();
			}
		});
		
		ImageButton refresh = (ImageButton) findViewById(R.id.bt_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A refresh only starts when CodeUtils reports a connection; otherwise a toast
				// says there is no connection for data.
				if(CodeUtils.isConnected(FlightDetailsActivity.this)){
					Intent intent = new Intent(FlightDetailsActivity.this, ProgressActivity.class);
					Bundle bun = new Bundle();
					bun.putString("title", getString(R.string.gettingFlight));
					bun.putString("params0", "true");
					intent.putExtras(bun);
		        	// Request code 1 is the value onActivityResult checks before it accepts the
		        	// refreshed bundle.
		        	startActivityForResult(intent, 1);
		        	
		        	CodeUtils.sendEventGoogleAnalystics(FlightDetailsActivity.this, "PushButton", "REFRESH_DATA");
				}else{
					Toast.makeText(FlightDetailsActivity.this, getString(R.string.noConnectionNodata), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		ImageButton moreFli = (ImageButton) findViewById(R.id.bt_moreFli);
        moreFli.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The current extras travel with every dialog launch, and CodeUtils.showActivity
				// receives its target as a string name.
				intent.putExtras(extras);
				CodeUtils.showActivity(FlightDetailsActivity.this,
				        "dialog.FlightActivity",
				        intent);
				
				CodeUtils.sendEventGoogleAnalystics(FlightDetailsActivity.this, "PushButton", "DETAIL_FLIGHT");
			}
		});
        
        ImageButton moreDep = (ImageButton) findViewById(R.id.bt_moreDep);
        moreDep.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtras(extras);
				// This static flag on FlightDetailActivity tells that dialog which end of the trip
				// to show. It is set just before launch because the departure and arrival buttons
				// open the same dialog class.
				FlightDetailActivity.isDetailDeparture = true;
				CodeUtils.showActivity(FlightDetailsActivity.this,
				        "dialog.FlightDetailActivity",
				        intent);
         	    
				CodeUtils.sendEventGoogleAnalystics(FlightDetailsActivity.this, "PushButton", "DETAIL_DEPARTURE");
			}
		});
        
        ImageButton moreAri = (ImageButton) findViewById(R.id.bt_moreAri);
        moreAri.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtras(extras);
				FlightDetailActivity.isDetailDeparture = false;
				CodeUtils.showActivity(FlightDetailsActivity.this,
				        "dialog.FlightDetailActivity",
				        intent);
         	    
				CodeUtils.sendEventGoogleAnalystics(FlightDetailsActivity.this, "PushButton", "DETAIL_ARRIVE");
			}
		});
        
        ImageButton share = (ImageButton) findViewById(R.id.bt_share);
        share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share button registers itself for a context menu on each click and then
				// opens it, which leads to onCreateContextMenu.
				registerForContextMenu(share);
				v.showContextMenu();
				
				CodeUtils.sendEventGoogleAnalystics(FlightDetailsActivity.this, "PushButton", "SHARE_INFO");
			}
		});
        
        ImageButton bt_alarm = (ImageButton) findViewById(R.id.bt_alarm);
        bt_alarm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtras(extras);
				CodeUtils.showActivity(FlightDetailsActivity.this,
				        "dialog.AlarmsActivity",
				        intent);
         	    
				CodeUtils.sendEventGoogleAnalystics(FlightDetailsActivity.this, "PushButton", "ALARM_MENU");
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
		// Only the refresh request (code 1) with RESULT_OK is handled; a cancelled refresh leaves
		// the current extras and labels as they were.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			extras = data.getExtras();
			displayData(extras);
    	}
    }
	
	/**
	 * Expects every key read below to hold a non-null string, since many of them are used with
	 * contains, equals, length or substring further down.
	 */
	private void displayData(Bundle bun){
		boolean departed = false;
		String getNumflight = bun.getString("getNumflight");
		String getTerminalDepar = bun.getString("getTerminalDepar");
		String getGateDepar = bun.getString("getGateDepar");
		String getOriTimeExpected = bun.getString("getOriTimeExpected");
		String getOriTimeGate = bun.getString("getOriTimeGate");
		String getOriTimeRunWay = bun.getString("getOriTimeRunWay");
		String getTerminalArrive = bun.getString("getTerminalArrive");
		String getRoom = bun.getString("getRoom");
		String getTape = bun.getString("getTape");
		String getDesTimeGate = bun.getString("getDesTimeGate");
		String getDesTimeRunWay = bun.getString("getDesTimeRunWay");
		String getTime = bun.getString("getTime");
		String getOrigin = bun.getString("getOrigin");
		String getOrigin2 = bun.getString("getOrigin2");
		String getOridate = bun.getString("getOridate");
		String getOriTimeScheduled = bun.getString("getOriTimeScheduled");
		String getDestination = bun.getString("getDestination");
		String getDestination2 = bun.getString("getDestination2");
		String getDesdate = bun.getString("getDesdate");
		String getDesTimeScheduled = bun.getString("getDesTimeScheduled");
		
		CodeUtils.sendGoogleAnalyticsReportEx(this, "/FlightDetailsActivity", "OpenActivity",
				"FlightDetailsActivity", getNumflight);
		
		TextView numFlight = (TextView) findViewById (R.id.lblnumflight);
		numFlight.setText(getNumflight);
        
        TextView time = (TextView) findViewById (R.id.lbltime);
        time.setText(getString(R.string.txtTime)+" "+getTime);
        
        TextView date = (TextView) findViewById (R.id.lbldateDepar);
        date.setText(getOridate);
   	     
        TextView date1 = (TextView) findViewById (R.id.lbldateAri);
        date1.setText(getDesdate);

        TextView origin = (TextView) findViewById (R.id.lblOrigin);
        origin.setText(CodeUtils.myLowString(getOrigin));
       
        TextView origin2 = (TextView) findViewById (R.id.lblOrigin2);
        origin2.setText(getOrigin2);
        
        TextView destina2 = (TextView) findViewById (R.id.lblDestination2);
        destina2.setText(getDestination2);
        
        TextView lblTerminalOri = (TextView) findViewById (R.id.lblTerminalOri);
        lblTerminalOri.setText(getTerminalDepar);
        
        TextView lblGateOri = (TextView) findViewById (R.id.lblGateOri);
        TextView txtGateOri = (TextView) findViewById (R.id.txtGateOri);
        lblGateOri.setText(getGateDepar);
        // A '#' in the departure gate value makes the code add a fixed suffix to the gate caption.
        if(getGateDepar.contains("#")){
        	txtGateOri.setText(getString(R.string.txtGate) +" # Mostrador");
        }else{
        	txtGateOri.setText(getString(R.string.txtGate));
        }
        
        // One font from the assets folder is shared by both scheduled-time labels.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "collegiate.ttf");
        TextView timeOri = (TextView) findViewById (R.id.lblTimeOri);
        timeOri.setText(getOriTimeScheduled);
        timeOri.setTypeface(typeface);
        
        TextView des = (TextView) findViewById (R.id.lblDestination);
        des.setText(CodeUtils.myLowString(getDestination));
        
        TextView timeDes = (TextView) findViewById (R.id.lblTimeDes);
        timeDes.setText(getDesTimeScheduled);
        timeDes.setTypeface(typeface);

        TextView terminalDes = (TextView) findViewById (R.id.lblTerminalDes);
        terminalDes.setText(getTerminalArrive);
        
        TextView lblstatus = (TextView) findViewById (R.id.lblstatus);
        lblstatus.setText(CodeUtils.getStatusFlight(bun));
        
        TextView lblGateDes = (TextView) findViewById (R.id.lblGateDes);
        TextView txtGateDes = (TextView) findViewById (R.id.txtGateDes);
        // An empty tape value shows the room alone; otherwise room and tape are joined with ' # '
        // and the caption gets a matching suffix.
        if(getTape.equals("")){
        	lblGateDes.setText(getRoom);
        	txtGateDes.setText(getString(R.string.txtGate));
        }else{
        	txtGateDes.setText(getString(R.string.txtGate) +" # Cinta");
        	lblGateDes.setText(getRoom + " # " + getTape);
        }
        
        showWeatherInformation(bun);
        
        // Delay and status colouring run only when the arrival date equals today or tomorrow. If
        // the arrival date is empty, the departure date is used instead. Other dates keep just the
        // plain labels.
        if(checkDateToPrint(getDesdate, getOridate)){
        	View statusOrg = findViewById(R.id.statusOrg);
        	View statusDes = findViewById(R.id.statusDes);
        	
	        // A ':' marks a real hh:mm value, so this branch runs when a runway or gate departure
	        // time exists. The departed flag set here is read later by the arrival section.
	        if (getOriTimeRunWay.contains(":") || getOriTimeGate.contains(":")) {
	        	
	        	boolean timegate = false;
	        	// The scheduled time must be exactly five characters (hh:mm) because its first two
	        	// characters are parsed as the hour. Otherwise a C1 toast appears and the method
	        	// returns, which skips the arrival section.
	        	if(getOriTimeScheduled.length()==5){
		    		Calendar calendaDataOrg = CodeUtils.getCalendarTime(getOriTimeScheduled);
		    		Calendar calendaDataOrgReal = null;
		    		// A runway time is taken as the actual departure and sets departed to true;
		    		// the shared status in Repo.infPrv is updated when it exists.
		    		if (getOriTimeRunWay.contains(":")) {
		    			calendaDataOrgReal = CodeUtils.getCalendarTime(getOriTimeRunWay);
		    			departed = true;
		    			
		    			if(Repo.infPrv!=null){
		    				CodeUtils.updateStatus(true, Repo.infPrv.getFliData());
		    			}
		    		}else{
		    			Calendar calendaDataOrgRealExpect = null;
		    			if(getOriTimeExpected.contains(":")){
		    				calendaDataOrgRealExpect = CodeUtils.getCalendarTime(getOriTimeExpected);
		    			}
		    			// Without a runway time the gate time is used, or the expected time when
		    			// that is later. timegate records this so that the day-wrap check below
		    			// reads the matching string.
		    			timegate = true;
		    			calendaDataOrgReal = CodeUtils.getCalendarTime(getOriTimeGate);
		    			
		    			if(calendaDataOrgRealExpect!=null){
		        			if (calendaDataOrgRealExpect.after(calendaDataOrgReal)) {
		        				calendaDataOrgReal = calendaDataOrgRealExpect;
		        			}
		    			}
		    			
		    			// considered departed once 30 minutes past the gate time
		    			if((calendaDataOrgReal.getTimeInMillis() + 30*60*1000)>System.currentTimeMillis()){
		    				departed = false;
		    			}else{
		    				departed = true;
		    			}
		    		}
		    		
		        	// Worked example: scheduled 10:00 and actual 10:20 give a delay of 20, which
		        	// is above 5, so the box turns red and the label reads '+20'. An actual time
		        	// of 10:04 gives 4 and stays green.
		        	long miliSecondOri = calendaDataOrg.getTimeInMillis();
		        	long miliSecondOriRealDep = calendaDataOrgReal.getTimeInMillis();
		        	// Day wrap: if the actual hour plus 2 is still below the scheduled hour, the
		        	// actual time is moved one day later. If both calendars fall on the same day,
		        	// scheduled 23:30 and actual 00:15 give 0+2 < 23, so 24 h is added and the
		        	// delay is 45 minutes rather than -1395. Scheduled 22:00 and actual 21:00 give
		        	// 21+2 = 23, so there is no wrap.
		        	if(!timegate){
		        		if(Integer.parseInt(getOriTimeRunWay.substring(0, 2))+2 < Integer.parseInt(getOriTimeScheduled.substring(0, 2))){
		        			miliSecondOriRealDep = miliSecondOriRealDep + 1000*60*60*24;
		        		}
		        	}else{
		        		if(getOriTimeExpected.contains(":")){
		        			if(Integer.parseInt(getOriTimeExpected.substring(0, 2))+2 < Integer.parseInt(getOriTimeScheduled.substring(0, 2))){
			        			miliSecondOriRealDep = miliSecondOriRealDep + 1000*60*60*24;
			        		}
		        		}else{
		        			if(Integer.parseInt(getOriTimeGate.substring(0, 2))+2 < Integer.parseInt(getOriTimeScheduled.substring(0, 2))){
			        			miliSecondOriRealDep = miliSecondOriRealDep + 1000*60*60*24;
			        		}
		        		}
		        	}
		        	
		        	// Integer division by one minute drops the leftover seconds and truncates
		        	// toward zero.
		        	long delay = (miliSecondOriRealDep - miliSecondOri) / DateUtils.MINUTE_IN_MILLIS;
		        	TextView lbldelayDepar = (TextView) findViewById (R.id.lbldelayDepar);
		        	// More than 5 minutes late counts as delayed (red); anything up to 5,
		        	// including early, counts as on time (green).
		        	if(delay>5){
		        		getGraStatus(0, statusOrg);
		        		lbldelayDepar.setTextColor(Color.argb(255, 220, 20, 60)); //crimson
		        	}else{
		        		getGraStatus(1, statusOrg);
		        		lbldelayDepar.setTextColor(Color.argb(255, 34, 139, 34)); //forestgreen
		        	}
		        	// Positive delays get an explicit plus sign; zero and negative values print as
		        	// they are.
		        	if(delay>0){
		        		lbldelayDepar.setText("+"+delay + " " +getString(R.string.Minutes));
		        	}else{
		        		lbldelayDepar.setText(delay + " " +getString(R.string.Minutes));
		        	}
	        	}else{
	        		Toast.makeText(FlightDetailsActivity.this, getString(R.string.upsProblem) +" C1", Toast.LENGTH_LONG).show();
	        		CodeUtils.sendEventGoogleAnalystics(FlightDetailsActivity.this, "UpsProblemC1", getNumflight);
	        		return;
	            }
	        }else{
	        	// With no actual departure time, an expected time still gives a forecast delay
	        	// with the same colour rule, printed without a plus sign. With none of these
	        	// times, the departure box keeps its layout background.
	        	if (getOriTimeExpected.contains(":")) {
	        		if(getOriTimeScheduled.length()==5){
	        			Calendar calendaDataOrg = CodeUtils.getCalendarTime(getOriTimeScheduled);
		        		Calendar calendaDataOrgReal = CodeUtils.getCalendarTime(getOriTimeExpected);
		        		
		        		long miliSecondOri = calendaDataOrg.getTimeInMillis();
			        	long miliSecondOriRealDep = calendaDataOrgReal.getTimeInMillis();
			        	if(Integer.parseInt(getOriTimeExpected.substring(0, 2))+2 < Integer.parseInt(getOriTimeScheduled.substring(0, 2))){
		        			miliSecondOriRealDep = miliSecondOriRealDep + 1000*60*60*24;
		        		}
			        	long delay = (miliSecondOriRealDep - miliSecondOri) / DateUtils.MINUTE_IN_MILLIS;
			        	TextView lbldelayDepar = (TextView) findViewById (R.id.lbldelayDepar);
			        	if(delay>5){
			        		getGraStatus(0, statusOrg);
			        		lbldelayDepar.setTextColor(Color.argb(255, 220, 20, 60)); //crimson
			        	}else{
			        		getGraStatus(1, statusOrg);
			        		lbldelayDepar.setTextColor(Color.argb(255, 34, 139, 34)); //forestgreen
			        	}
			        	
			        	lbldelayDepar.setText(delay + " " +getString(R.string.Minutes));
	        		}else{
	        			// C2 marks a scheduled departure that is not five characters in this
	        			// branch; returning skips the arrival section.
	        			Toast.makeText(FlightDetailsActivity.this, getString(R.string.upsProblem)+" C2", Toast.LENGTH_LONG).show();
	        			CodeUtils.sendEventGoogleAnalystics(FlightDetailsActivity.this, "UpsProblemC2", getNumflight);
	        			return;
	            	}
	        	}
	        }
	        
	        // Arrival follows the same pattern as departure: the runway time is used first, then
	        // the gate time, and either is compared against the scheduled arrival.
	        if (getDesTimeRunWay.contains(":") || getDesTimeGate.contains(":")) {
	        	if(getDesTimeScheduled.length()==5){
		    		Calendar calendaDataDes = CodeUtils.getCalendarTime(getDesTimeScheduled);
		    		Calendar calendaDataDesReal = null;
		    		if (getDesTimeRunWay.contains(":")) {
		    			calendaDataDesReal = CodeUtils.getCalendarTime(getDesTimeRunWay);
		    			
		    			// Arrival passes false to updateStatus where departure passes true.
		    			if(Repo.infPrv!=null){
		    				CodeUtils.updateStatus(false, Repo.infPrv.getFliData());
		    			}
		    		}else{
		    			calendaDataDesReal = CodeUtils.getCalendarTime(getDesTimeGate);
		    			
		    			// currentTime holds either 0 or one day in milliseconds. It stays 0 only
		    			// while the gate time plus 30 minutes is still ahead and
		    			// iVuelosActivity.dateSearch is empty or equal to today's string from
		    			// buildStringDate.
		    			long currentTime = 0;
		    			if(calendaDataDesReal.getTimeInMillis() + 30*60*1000>System.currentTimeMillis()){
		    				Calendar cal = Calendar.getInstance();
		    				String data = CodeUtils.buildStringDate(cal);
		        			if(!iVuelosActivity.dateSearch.equals("")){
		        				if(!iVuelosActivity.dateSearch.equals(data)){
		        					currentTime = 1000*60*60*24;
		        				}
		        			}
		    			}else{
		    				currentTime = 1000*60*60*24;
		    			}
		    			
		    			// A departed flight whose gate arrival is still in that window shows an
		    			// orange destination box and returns before any arrival delay is printed.
		    			if(departed && currentTime==0){
		    				getGraStatus(2, statusDes);
		    				return;
		    			}
		    		}
		    		
		        	long miliSecondDep = calendaDataDes.getTimeInMillis();
		        	long miliSecondDepRealArr = calendaDataDesReal.getTimeInMillis();
		        	// The same day-wrap rule as for departure, using whichever arrival string
		        	// produced the actual time.
		        	if(getDesTimeRunWay.contains(":")){
		        		if(Integer.parseInt(getDesTimeRunWay.substring(0, 2))+2 < Integer.parseInt(getDesTimeScheduled.substring(0, 2))){
		        			miliSecondDepRealArr = miliSecondDepRealArr + 1000*60*60*24;
		        		}	
		        	}else{
		        		if(Integer.parseInt(getDesTimeGate.substring(0, 2))+2 < Integer.parseInt(getDesTimeScheduled.substring(0, 2))){
		        			miliSecondDepRealArr = miliSecondDepRealArr + 1000*60*60*24;
		        		}
		        	}
		        	
		        	long delay = (miliSecondDepRealArr - miliSecondDep) / DateUtils.MINUTE_IN_MILLIS;
		        	TextView lbldelayAri = (TextView) findViewById (R.id.lbldelayAri);
		        	if(delay>5){
		        		getGraStatus(0, statusDes);
		        		lbldelayAri.setTextColor(Color.argb(255, 220, 20, 60)); //crimson
		        	}else{
		        		getGraStatus(1, statusDes);
		        		lbldelayAri.setTextColor(Color.argb(255, 34, 139, 34)); //forestgreen
		        	}
		        	if(delay>0){
		        		lbldelayAri.setText("+"+delay + " " +getString(R.string.Minutes));
		        	}else{
		        		lbldelayAri.setText(delay + " " +getString(R.string.Minutes));
		        	}
	        	}else{
	        		// C3 marks a scheduled arrival that is not five characters; this is the last
	        		// step, so there is nothing left to skip.
	        		Toast.makeText(FlightDetailsActivity.this, getString(R.string.upsProblem)+" C3", Toast.LENGTH_LONG).show();
	        		CodeUtils.sendEventGoogleAnalystics(FlightDetailsActivity.this, "UpsProblemC3", getNumflight);
	            }
	        }
	        else{
	        	// No arrival times yet: a departed flight marks the destination box orange, and
	        	// otherwise the box keeps its layout background.
	        	if(departed){
	        		getGraStatus(2, statusDes);
	        	}
	        }
        }
	}
	
	/**
	 * Maps 0 to red, 1 to green and 2 to orange; any other value falls back to green.
	 */
	private void getGraStatus(int status, View view){
		int gra = R.drawable.rounded_box_green;
		if(status==0){
			gra = R.drawable.rounded_box_red;
		}
		if(status==1){
			gra = R.drawable.rounded_box_green;
		} 
		if(status==2){
			gra = R.drawable.rounded_box_orange;
		}
		
		view.setBackgroundResource(gra);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getString(R.string.Share));
	    menu.add(0, MENU_TEXT, 0, getString(R.string.ShareTxt));
	    menu.add(0, MENU_IMAGE, 0, getString(R.string.ShareImg));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Each share choice reports an event and then runs its action; ids other than the two
	    // share items go to the superclass.
	    switch (item.getItemId()) {
	    case MENU_TEXT:
	    	CodeUtils.sendEventGoogleAnalystics(FlightDetailsActivity.this, "PushButton", "SHARE_TEXT");
	    	shareText(extras);
	      return true;
	    case MENU_IMAGE:
	    	CodeUtils.sendEventGoogleAnalystics(FlightDetailsActivity.this, "PushButton", "SHARE_IMAGE");
	    	ShareImage();
	      return true;
	    default:
	      return super.onContextItemSelected(item);
	    }
	}
	
	/**
	 * Builds the share sentence from the current bundle, leaving out the terminal phrase when the
	 * arrival terminal is empty, and hands the text to Dialogs.shareText.
	 */
	private void shareText(Bundle bun){
		String getNumflight = bun.getString("getNumflight");
		String getTerminalArrive = bun.getString("getTerminalArrive");
		String getDestination = bun.getString("getDestination");
		String getDesTimeScheduled = bun.getString("getDesTimeScheduled");
		
		String msg;
		if(!getTerminalArrive.equals("")){
			msg = getString(R.string.ShareTxt1) + " " + getNumflight + " " +
					getString(R.string.ShareTxt2) + " " + getDesTimeScheduled + " " + 
					getString(R.string.ShareTxt3) + " " + getTerminalArrive + " " +
					getString(R.string.ShareTxt4) + " " + getDestination;
		}else{
			msg = getString(R.string.ShareTxt1) + " " + getNumflight + " " +
					getString(R.string.ShareTxt2) + " " + getDesTimeScheduled + " " + 
					getString(R.string.ShareTxt4) + " " + getDestination;
		}
		
		Dialogs share = new Dialogs(FlightDetailsActivity.this);
		share.shareText(msg);
	}
	
	private void ShareImage() {
        File sdCard = Environment.getExternalStorageDirectory(); 
        // If the external storage root is not writable, the export stops with a toast.
        if (!sdCard.canWrite()) {
        	Toast.makeText(FlightDetailsActivity.this, getString(R.string.ErrSdCardReadOnly), Toast.LENGTH_LONG).show();
        } else {
        	LinearLayout detailsView = (LinearLayout) findViewById(R.id.linDetails); 
		    // The drawing cache is enabled and the view is laid out at its current size before
		    // capture. The blue background is set only for the snapshot and cleared right after.
		    detailsView.setDrawingCacheEnabled(true);
		    detailsView.layout(0, 0, detailsView.getWidth(), detailsView.getHeight()); 
		    detailsView.setBackgroundResource(R.color.blue);
		    
		    // The bitmap is created before the cache is disabled, and then the background is reset
		    // with resource 0.
		    Bitmap bitmap = Bitmap.createBitmap(detailsView.getDrawingCache());
		    detailsView.setDrawingCacheEnabled(false); 
		    detailsView.setBackgroundResource(0);

            // Each export writes the same file, iFlight_screen.jpg under iFlights, so a new share
            // overwrites the previous snapshot; mkdirs creates the folder the first time.
            File exportDir = new File(Environment.getExternalStorageDirectory(), "iFlights"); 
            if (!exportDir.exists()) { 
                exportDir.mkdirs(); 
            } 
            
            File file = null;
            FileOutputStream fos;
            try {
            	file = new File(exportDir, "iFlight_screen.jpg"); 
            	fos = new FileOutputStream(file.getPath()); 
            	// The snapshot is saved as a JPEG at quality 90. If opening or writing fails, the
            	// read-only toast appears and the method returns before sharing.
            	bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
            } catch (FileNotFoundException e) {
            	Toast.makeText(FlightDetailsActivity.this, getString(R.string.ErrSdCardReadOnly), Toast.LENGTH_LONG).show();
            	return;
            } catch (IOException e) {
            	Toast.makeText(FlightDetailsActivity.this, getString(R.string.ErrSdCardReadOnly), Toast.LENGTH_LONG).show();
            	return;
            }
     
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
            startActivity(Intent.createChooser(share, "Share Image"));
        }
	}
	
	/**
	 * Returns true when the arrival date, or the departure date if the arrival date is empty,
	 * equals today or tomorrow as dd/MM/yy or dd/MM/yyyy. A date shorter than 9 characters means a
	 * two-digit year: an 8-character dd/MM/yy value is matched against the last two digits of the
	 * year, and a 10-character one against all four.
	 */
	private boolean checkDateToPrint(String dateDes, String dateOri){
		if(dateDes.equals("")){
			dateDes = dateOri;
		}
		
		Calendar calen = Calendar.getInstance();
		String today;
		boolean shortYear = dateDes.length()<9;
		String year = ""+calen.get(Calendar.YEAR);
		if(shortYear){
			year = year.substring(2, 4);
		}
		String month = ""+(calen.get(Calendar.MONTH)+1);
		// Month and day are zero-padded to two digits so that string equality with dd/MM dates
		// works; the month gets 1 added because Calendar months start at 0.
		if(month.length()==1){
			month = "0"+month;
		}
		String day = ""+calen.get(Calendar.DAY_OF_MONTH);
		if(day.length()==1){
			day = "0"+day;
		}
		today = day+"/"+month+"/"+year;
		
		// Adding one day lets Calendar roll over the month and year, so the last day of a month
		// gives day 01 of the next month.
		calen.add(Calendar.DAY_OF_MONTH, 1);
		String tomorrow;
		year = ""+calen.get(Calendar.YEAR);
		if(shortYear){
			year = year.substring(2, 4);
		}
		month = ""+(calen.get(Calendar.MONTH)+1);
		if(month.length()==1){
			month = "0"+month;
		}
		day = ""+calen.get(Calendar.DAY_OF_MONTH);
		if(day.length()==1){
			day = "0"+day;
		}
		tomorrow = day+"/"+month+"/"+year;
		
		return (dateDes.equals(today) || dateDes.equals(tomorrow));
	}
	
	/**
	 * Each end's temperature is shown only when its Celsius value is non-null and non-empty. The
	 * icon also needs that temperature, because its drawable name comes from CodeUtils.hotSunny
	 * applied to the displayed temperature text and the icon code, then resolved by name with
	 * getIdentifier.
	 */
	private void showWeatherInformation(Bundle bun){
		String getCur_iconO = bun.getString("getCur_iconO");
		String getCur_temp_cO = bun.getString("getCur_temp_cO");
		String getCur_temp_fO = bun.getString("getCur_temp_fO");
		String getCur_iconD = bun.getString("getCur_iconD");
		String getCur_temp_cD = bun.getString("getCur_temp_cD");
		String getCur_temp_fD = bun.getString("getCur_temp_fD");
		
		// The non-short-circuit & still rejects null, because equals is called on the literal and
		// returns false for a null argument.
		if(getCur_temp_cO != null & !"".equals(getCur_temp_cO)){
			TextView orig_temp_weather = (TextView) findViewById (R.id.orig_temp_weather);
			CodeUtils.setTextTemperature(orig_temp_weather, getCur_temp_cO, getCur_temp_fO);

			if(getCur_iconO != null & !"".equals(getCur_iconO)){
				ImageView orig_icon_weather = (ImageView) findViewById (R.id.orig_icon_weather);
				orig_icon_weather.setImageResource (getResources().getIdentifier(
						CodeUtils.hotSunny(orig_temp_weather.getText().toString(), getCur_iconO)
						, "drawable", getPackageName()));
			}
		}
		if(getCur_temp_cD != null & !"".equals(getCur_temp_cD)){
			TextView des_temp_weather = (TextView) findViewById (R.id.des_temp_weather);
			CodeUtils.setTextTemperature(des_temp_weather, getCur_temp_cD, getCur_temp_fD);

			if(getCur_iconD != null & !"".equals(getCur_iconD)){
				ImageView des_icon_weather = (ImageView) findViewById (R.id.des_icon_weather);
				des_icon_weather.setImageResource (getResources().getIdentifier(
						CodeUtils.hotSunny(des_temp_weather.getText().toString(), getCur_iconD)
						, "drawable", getPackageName()));
			}
		}
	}
}

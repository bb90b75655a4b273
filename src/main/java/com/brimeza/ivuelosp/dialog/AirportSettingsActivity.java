/*
 * Lets the user pick how the airport flight list is filtered, and returns the choice to the caller
 * through setResult. When Repo.countryCode is "es" and CodeUtils.isToday() holds, a layout with
 * fixed lists is used: a filter type plus a destination, airline or terminal picked from resource
 * arrays. Otherwise a layout with a filter type, a free-text value and a sort order is used. Both
 * layouts read their starting state from the launching intent's extras and return the same keys:
 * "filter", "typeFilter" and "spinnerOrder". The popup dialogs write into the shared index fields,
 * which the two finish methods then read. The date button opens DateActivity, and a successful
 * result rebuilds whichever layout applies.
 */
package com.brimeza.ivuelosp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.adapter.SpinnerAdapter;
import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.utils.CodeUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class AirportSettingsActivity extends Activity{
	
	/**
	 * Shows the filter type. It is used by both layouts.
	 */
	private Button spinnerFilter = null;
	/**
	 * Used only by the Spanish layout; it shows the chosen entry from the list that matches
	 * filterSelected.
	 */
	private Button spinnerData = null;
	private String[] airlinesCompany = null;
	private String[] destiny = null;
	private String[] terminal = null;
	/**
	 * spinnerSort and txtFilter are bound only in the other layout, so they stay null while the
	 * Spanish layout is showing.
	 */
	private Button spinnerSort = null;
	private EditText txtFilter = null;
	/**
	 * Index into the departures or arrivals array that is shown as the sort order. The Spanish
	 * layout always returns 0.
	 */
	private int spinnerOrder = 0;
	/**
	 * Filter type from 0 to 3: 0 means no filter, 1 destination, 2 airline, 3 terminal, as the
	 * analytics event names show. Values outside this range make the array lookups throw.
	 */
	private int filterSelected=0;
	/**
	 * Index into destiny, airlinesCompany or terminal, depending on filterSelected.
	 */
	private int dataSelected=0;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);	
        // Layout selection happens here and again in onActivityResult, so both places must keep
        // the same condition.
        if (Repo.countryCode.equals("es") && CodeUtils.isToday()) spanishLayout();
        else restLayout();
    }
    
    /**
     * Builds the fixed-list layout and starts from the "filter" and "typeFilter" extras.
     */
    private void spanishLayout(){
    	setContentView(R.layout.airport_settings_es);
        
    	ImageButton bt_back = (ImageButton)findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AirportSettingsActivity.this.finish();
			}
		});
        
        ImageButton bt_search = (ImageButton)findViewById(R.id.bt_search);
        bt_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AirportSettingsActivity.this.myFinishSpanish();
			}
		});
        
        ImageButton btdate = (ImageButton)findViewById(R.id.bt_date);
        btdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalendar();
			}
        });
        
        String [] sort = null;
		Resources res = getResources(); 
		// The array must hold at least four entries, because indexes 1 to 3 are read below.
		if (Repo.departure) sort = res.getStringArray(R.array.ShowDepartures);
		else sort = res.getStringArray(R.array.ShowArrives);
 			
		// Entry 0 of the resource array is replaced with the "Unfiltered" label, so positions 1 to
		// 3 line up with the filter type values.
		final String [] sortFull = new String[] {getString(R.string.Unfiltered),sort[1],sort[2],sort[3]};
      
    	airlinesCompany = res.getStringArray(R.array.AirlinesCompany);
        destiny = res.getStringArray(R.array.Destiny);
        terminal = res.getStringArray(R.array.Terminal);
        
        // Requires the launching intent to carry extras; getString and getInt are called on the
        // bundle directly.
        Bundle b = getIntent().getExtras();
        String filter = b.getString("filter");	
        filterSelected = b.getInt("typeFilter");	
        
        spinnerFilter = (Button)this.findViewById(R.id.spinnerFilter);
        // filterSelected must be 0 to 3 here, or indexing sortFull throws.
        spinnerFilter.setText(sortFull[filterSelected]);
        spinnerFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
        		showSpinnerFilter(getString(R.string.Filter),sortFull);
			}
        });
        
        spinnerData = (Button)this.findViewById(R.id.spinnerData);
        spinnerData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// For type 0 the tap does nothing, because there is no list to choose from.
				if (filterSelected==1) showSpinnerData(getString(R.string.select),destiny);
				else if (filterSelected==2) showSpinnerData(getString(R.string.select),airlinesCompany);
				else if (filterSelected==3) showSpinnerData(getString(R.string.select),terminal);
			}
        });
  
        // Runs last, because it needs spinnerData bound and the three arrays loaded.
        displayData(filter);
    }
    
    /**
     * Finds the list entry that matches the incoming filter value and shows it; if nothing
     * matches, it falls back to entry 0. For type 0 it leaves spinnerData untouched.
     */
    private void displayData(String data){
    	dataSelected = 0;
        if (filterSelected == 1) {
        	for (int j = 0; j < destiny.length; j++){
        		// Destination and airline entries are matched on a code in parentheses. For
        		// example, data "XYZ" matches an entry containing "(XYZ)", which is the same three
        		// characters that getValue cuts back out.
        		if (destiny[j].contains("("+data+")")) {
        			dataSelected = j;
        			break;
        		}
        	}
        	spinnerData.setText(destiny[dataSelected]);
        } else if (filterSelected == 2){
        	for (int j = 0; j < airlinesCompany.length; j++){
        		if (airlinesCompany[j].contains("("+data+")")) {
        			dataSelected = j;
        			break;
        		}
        	}
        	spinnerData.setText(airlinesCompany[dataSelected]);
        } else if (filterSelected == 3){
        	for (int j = 0; j < terminal.length; j++){
            	// Terminal entries are matched on the raw value without parentheses, because type
            	// 3 returns the whole entry text rather than a code.
            	if (terminal[j].contains(data)) {
        			dataSelected = j;
        			break;
        		}
        	}
        	spinnerData.setText(terminal[dataSelected]);
        } 
    }
    
    /**
     * Passes four dates to DateActivity. The calendar is shifted in place, so the offsets add up:
     * today, then -1 for yesterday, then +2 for tomorrow, then +1 for the day after tomorrow.
     */
    private void showCalendar(){
    	Calendar calendar = Calendar.getInstance();
        String date_0 = CodeUtils.buildStringDate(calendar);  	    	
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        String date_1 = CodeUtils.buildStringDate(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 2);
        String date_2 = CodeUtils.buildStringDate(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        String date_3 = CodeUtils.buildStringDate(calendar);
    	
		// The analytics event is sent before the date activity is opened.
		CodeUtils.sendEventGoogleAnalystics(this,"PushButton","SHOW_CALENDAR_AIRPORT");   
		
		Intent intent = new Intent(this, DateActivity.class);
    	
    	Bundle bun = new Bundle();
    	bun.putString("date_0", date_0);
    	bun.putString("date_1", date_1);
    	bun.putString("date_2", date_2);
    	bun.putString("date_3", date_3);
    	bun.putBoolean("airport", true);
    	
    	intent.putExtras(bun);
    	// Request code 1 is the value onActivityResult checks.
    	startActivityForResult(intent, 1);
    }
    
    /**
     * Returns the Spanish-layout choice. For example, with type 1 and an entry "Name (XYZ)",
     * "filter" becomes "XYZ". Type 3 returns the entry text whole, and type 0 returns an empty
     * string.
     */
    private void myFinishSpanish(){
        Intent intent = new Intent();
        Bundle bun = new Bundle();
	    
        String filter="";
        if (filterSelected == 1 || filterSelected == 2) {
        	// getValue needs the text to be at least four characters long; here it is always a
        	// list entry set by displayData or a dialog.
        	filter = getValue(spinnerData.getText().toString());  		
        } else if (filterSelected == 3){
        	filter = spinnerData.getText().toString();   		
        }
       
        bun.putString("filter", filter);
        bun.putInt("typeFilter", filterSelected);
        // This layout has no sort control, so order 0 is always returned.
        bun.putInt("spinnerOrder",0);
        
        // One analytics event per filter type. Types 1 to 3 also send the chosen value.
        if (filterSelected == 0) {
        	CodeUtils.sendEventGoogleAnalystics(this,"PushButton","NO_FILTER");   	
        } else if (filterSelected == 1){
        	CodeUtils.sendEventGoogleAnalysticsEx(this,"PushButton","FILTER_DESTINATION",filter);   
        } else if (filterSelected == 2){
        	CodeUtils.sendEventGoogleAnalysticsEx(this,"PushButton","FILTER_COMPANY",filter);  	
        } else if (filterSelected == 3){
        	CodeUtils.sendEventGoogleAnalysticsEx(this,"PushButton","FILTER_TERMINAL",filter);  
        }

        intent.putExtras(bun);
       	setResult(RESULT_OK,intent);
       	finish();	
    }
    
    /**
     * Shows the filter types in a list dialog. Picking a type resets the data choice to the first
     * entry of the matching list, so spinnerData never shows a value from another type.
     */
    private void showSpinnerFilter(String title,final String [] options){
    	final Dialog dialog = new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_spinner);
		dialog.setCancelable(true);
	    
	   
	    final ArrayList<String> m_spinner = new ArrayList<String>();
	    // The adapter gets the list object now and is filled below; notifyDataSetChanged makes the
	    // rows appear. It also receives the current index.
	    final SpinnerAdapter adapterSpin = new SpinnerAdapter(this,R.layout.spinner_rows,m_spinner,filterSelected);
		   
	    final ListView customList = (ListView) dialog.findViewById(R.id.CustomList);
	    final TextView txt = (TextView) dialog.findViewById(R.id.headerTitle);
	    txt.setText(title);
	    customList.setAdapter(adapterSpin);
	        
	    m_spinner.clear();    	
	    for (int i=0;i<options.length;i++) m_spinner.add(options[i]);
	           
	    adapterSpin.notifyDataSetChanged();	            
	    // Scrolls the list so the current type is in view when the dialog opens.
	    customList.setSelection(filterSelected);
	            
	    customList.setOnItemClickListener(new OnItemClickListener() 
	    {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View v,int position, long id)
	    	{
	    		filterSelected = position;
	    		// Resetting dataSelected here keeps it a valid index for the newly chosen list,
	    		// which may be shorter than the old one.
	    		dataSelected = 0;
	    		spinnerFilter.setText(options[filterSelected]);	
	    		if (position == 0){
	    			spinnerData.setText("");
	    		} else if (position == 1){
	    			spinnerData.setText(destiny[dataSelected]);
	    		} else if (position == 2){
	    			spinnerData.setText(airlinesCompany[dataSelected]);
	    		} else if (position == 3){
	    			spinnerData.setText(terminal[dataSelected]);
	    		}
	    		dialog.dismiss();
	    	}
	    });
		   	            
	   	dialog.show();
	}
    
    /**
     * Same list dialog pattern, for the destination, airline or terminal entries; the chosen index
     * is stored in dataSelected.
     */
    private void showSpinnerData(String title,final String [] options){
    	final Dialog dialog = new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_spinner);
		dialog.setCancelable(true);
	    
	   
	    final ArrayList<String> m_spinner = new ArrayList<String>();
	    final SpinnerAdapter adapterSpin = new SpinnerAdapter(this,R.layout.spinner_rows,m_spinner,dataSelected);
		   
	    final ListView customList = (ListView) dialog.findViewById(R.id.CustomList);
	    final TextView txt = (TextView) dialog.findViewById(R.id.headerTitle);
	    txt.setText(title);
	    customList.setAdapter(adapterSpin);
	        
	    m_spinner.clear();    	
	    for (int i=0;i<options.length;i++) m_spinner.add(options[i]);
	           
	    adapterSpin.notifyDataSetChanged();	            
	    customList.setSelection(dataSelected);
	            
	    customList.setOnItemClickListener(new OnItemClickListener() 
	    {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View v,int position, long id)
	    	{
	    		dataSelected =  position;
	    		spinnerData.setText(options[dataSelected]);
	    		dialog.dismiss();
	    	}
	    });
		   	            
	   	dialog.show();
	}
    
    /**
     * Takes the three characters just before the last one. For "Name (XYZ)", with length 10,
     * substring(6, 9) gives "XYZ". Text shorter than four characters makes substring throw.
     */
    private String getValue(String data){
    	return data.substring(data.length()-4,data.length()-1);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);      
        // After a date is picked, the layout is rebuilt, which reloads the type, filter and order
        // from the launching intent's extras.
        if (requestCode == 1 && resultCode == RESULT_OK) {
        	if (Repo.countryCode.equals("es") && CodeUtils.isToday()) spanishLayout();
        	else restLayout();
        }
    }
    
   /**
    * Builds the free-text layout: a sort order, a filter type and an editable filter value, all
    * seeded from the intent extras.
    */
   private void restLayout(){
		setContentView(R.layout.airport_settings);
	    
    	ImageButton bt_back = (ImageButton)findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AirportSettingsActivity.this.finish();
			}
		});
        
        ImageButton bt_search = (ImageButton)findViewById(R.id.bt_search);
        bt_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CodeUtils.hideKeyboard(AirportSettingsActivity.this,v);
				AirportSettingsActivity.this.myFinishRest();
			}
		});
        
        ImageButton btdate = (ImageButton)findViewById(R.id.bt_date);
        btdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalendar();
			}
        });
        
        String [] sort = null;
		Resources res = getResources(); 
		if (Repo.departure) sort = res.getStringArray(R.array.ShowDepartures);
		else sort = res.getStringArray(R.array.ShowArrives);
     
        spinnerSort = (Button)findViewById(R.id.spinnerOrder);
        spinnerFilter = (Button)findViewById(R.id.spinnerFilter);
        txtFilter = (EditText)findViewById(R.id.txtFilter);
        
        Bundle b = getIntent().getExtras();
        // The "spinnerOrder" extra is read too, so a caller must send all three keys; a missing
        // int reads as 0.
        txtFilter.setText(b.getString("filter"));
        filterSelected = b.getInt("typeFilter");
        spinnerOrder = b.getInt("spinnerOrder");

        // The sort dialog offers the whole array, including entry 0, while the filter list below
        // replaces entry 0 with "Unfiltered".
        spinnerSort.setText(sort[spinnerOrder]);
        final String [] ss = sort;
        spinnerSort.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AirportSettingsActivity.this.showSpinnerOrderRest(getString(R.string.ShowOrder),ss);
			}        	
        });
        
	    String [] fil = null;
		if (Repo.departure) fil = res.getStringArray(R.array.ShowDepartures);
		else fil = res.getStringArray(R.array.ShowArrives);
		
		// Re-reads the same array as sort and keeps entries 1 to 3 under an "Unfiltered" first
		// option, so the indexes match filterSelected.
		final String [] filter = new String[] {getString(R.string.Unfiltered),fil[1],fil[2],fil[3]};
      
        spinnerFilter.setText(filter[filterSelected]);
        spinnerFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				AirportSettingsActivity.this.showSpinnerFilterRest(getString(R.string.Filter),filter);
			}
        });
   }
    
    /**
     * Returns the free-text choice. If a filter type is set but the text is empty, it shows a
     * toast and leaves the screen open instead of returning.
     */
    private void myFinishRest(){
        Intent intent = new Intent();
        Bundle bun = new Bundle();
        // Looks the field up again by id, and this local variable hides the txtFilter field for
        // the rest of the method.
        EditText txtFilter = (EditText)this.findViewById(R.id.txtFilter);
        String filter = txtFilter.getText().toString();
        bun.putString("filter",filter);
        bun.putInt("typeFilter",filterSelected);
        bun.putInt("spinnerOrder",spinnerOrder);
        
        // These analytics events are recorded before the empty check, so they are also sent when
        // the toast keeps the screen open.
        if (filterSelected == 0) {
        	CodeUtils.sendEventGoogleAnalystics(this,"PushButton","NO_FILTER");   	
        } else if (filterSelected == 1){
        	CodeUtils.sendEventGoogleAnalysticsEx(this,"PushButton","FILTER_DESTINATION",filter);   
        } else if (filterSelected == 2){
        	CodeUtils.sendEventGoogleAnalysticsEx(this,"PushButton","FILTER_COMPANY",filter);  	
        } else if (filterSelected == 3){
        	CodeUtils.sendEventGoogleAnalysticsEx(this,"PushButton","FILTER_TERMINAL",filter);   
        }
        // Type 0 with empty text is accepted, because no filter value is needed.
        if (filterSelected > 0 && "".equals(filter)){
        	Toast.makeText(this,getString(R.string.EmptyFilter),Toast.LENGTH_LONG).show();
        } else {     
        	intent.putExtras(bun);
        	setResult(RESULT_OK,intent);
        	finish();
        }
        
    }
    
    /**
     * List dialog for the sort order. The picked position is stored in spinnerOrder and shown on
     * spinnerSort.
     */
    private void showSpinnerOrderRest(String title,final String [] options){
    	final Dialog dialog = new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_spinner);
		dialog.setCancelable(true);
	    
	   
	    final ArrayList<String> m_spinner = new ArrayList<String>();
	    final SpinnerAdapter adapterSpin = new SpinnerAdapter(this,R.layout.spinner_rows,m_spinner,spinnerOrder);
		   
	    final ListView customList = (ListView) dialog.findViewById(R.id.CustomList);
	    final TextView txt = (TextView) dialog.findViewById(R.id.headerTitle);
	    txt.setText(title);
	    customList.setAdapter(adapterSpin);
        
        m_spinner.clear();    	
        for (int i=0;i<options.length;i++) m_spinner.add(options[i]);
               
        adapterSpin.notifyDataSetChanged();	            
        customList.setSelection(spinnerOrder);
        
        customList.setOnItemClickListener(new OnItemClickListener() 
        {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View v,int position, long id)
        	{
        		spinnerOrder =  position;
        		spinnerSort.setText(options[spinnerOrder]);	
        		dialog.dismiss();
        	}
        });
	            	            
	   	dialog.show();
	}
    
    /**
     * List dialog for the filter type in the free-text layout. It stores the position in
     * filterSelected.
     */
    private void showSpinnerFilterRest(String title,final String [] options){
    	final Dialog dialog = new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_spinner);
		dialog.setCancelable(true);
	    
	   
	    final ArrayList<String> m_spinner = new ArrayList<String>();
	    final SpinnerAdapter adapterSpin = new SpinnerAdapter(this,R.layout.spinner_rows,m_spinner,filterSelected);
		   
	    final ListView customList = (ListView) dialog.findViewById(R.id.CustomList);
	    final TextView txt = (TextView) dialog.findViewById(R.id.headerTitle);
	    txt.setText(title);
	    customList.setAdapter(adapterSpin);
        
        m_spinner.clear();    	
        for (int i=0;i<options.length;i++) m_spinner.add(options[i]);
               
        adapterSpin.notifyDataSetChanged();	            
        customList.setSelection(filterSelected);
        
        customList.setOnItemClickListener(new OnItemClickListener() 
        {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View v,int position, long id)
        	{
        		filterSelected = position;
        		spinnerFilter.setText(options[filterSelected]);	
        		// Clearing the text when the type changes stops a value typed for one type from
        		// being returned under another.
        		txtFilter.setText(""); 
        		dialog.dismiss();
        	}
        });
	            	            
	   	dialog.show();
	}
    
    
}

/*
 * Shows a progress screen while a GetInfoFlight task runs with the "params0" extra and, when
 * present, the "link" extra. The loadingHandler is published in Repo.loadingHandler so other code
 * can drive it with message codes, and code 1000 closes the screen with RESULT_OK and the flight
 * data from Repo.infPrv. Insert-flight callbacks are passed on to Repo.insertFlightListener.
 */
package com.brimeza.ivuelosp.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.providers.GetInfoFlight;
import com.brimeza.ivuelosp.providers.GetInfoFlight.OnInsertFlightListener;
import com.brimeza.ivuelosp.utils.CodeUtils;

/*****************************************************************
 * Class that performs a progress dialog
 *
 */
public class ProgressActivity extends Activity implements OnInsertFlightListener {
	private ProgressBar progressBar;
	private ImageView progressAnim;
    /**
     * Message codes: 1000 finishes; any other value above 100 sets the bar maximum to value/100
     * (2500 gives 25); 1 to 100 advances the bar by that much (3 adds 3). The 1000 test comes
     * first, so 1000 never sets a maximum of 10.
     */
    private Handler loadingHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		if (msg.what == 1000) {
    			if (progressAnim != null) {
    				progressAnim.setAnimation(null);
    				
    				// The result is built from Repo.infPrv.getFliData() and set only while
    				// progressAnim is bound, but finish is called either way.
    				Intent intent=new Intent();
       	        	intent.putExtras(CodeUtils.buildDataToInfor(Repo.infPrv.getFliData()));
       		 		 
       	            setResult(RESULT_OK, intent);
    			}
    			
    			finish();
    		} else if (msg.what > 100) {
    			// The null check on progressAnim skips bar updates until the views are bound in
    			// onCreate.
    			if (progressAnim != null) progressBar.setMax(msg.what / 100);
    		} else if (msg.what > 0) {
    			if (progressAnim != null) 	progressBar.incrementProgressBy(msg.what);
    			else if (progressAnim != null) progressBar.setProgress(0);
    		}
    	}
    };

    /*************************************************
     * Get an instance and shows the dialog
     *
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        
        Bundle b = getIntent().getExtras() ;
        String params0 = b.getString("params0") ;
        String link = b.getString("link") ;
        String title = b.getString("title") ;
        
        // Published before the task starts so that code driving the progress can reach this
        // handler.
        Repo.loadingHandler = loadingHandler;
        
        GetInfoFlight getInfo = new GetInfoFlight(this) ;
        
        // Without a link the task gets one parameter, otherwise two.
        if (link == null)	
        	getInfo.execute(params0);
        else
        	getInfo.execute(params0, link);
        
        // The layout is set after the task starts; progressBar and progressAnim are bound from it
        // here.
        setContentView(R.layout.dialog_progess);
        
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Animation loading = AnimationUtils.loadAnimation(ProgressActivity.this, R.anim.loading_swipe_left);
        progressAnim = (ImageView)findViewById(R.id.progress_anim);
        progressAnim.startAnimation(loading);
        
        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(title);
    }
	
	/**************************************************
	 * Listener Insert Flights
	 *
	 */
	@Override
	public void onInsertFlightLoaded(String flightNumber) {
		// Ignored when no listener is set in Repo.
		if (Repo.insertFlightListener != null)
			Repo.insertFlightListener.onInsertFlightLoaded(flightNumber);
	}
}

/*
 * Refreshes one widget's flight data on request and then finishes without showing a screen. It
 * branches like the info activity: a missing shared context rebuilds the state and registers the
 * widget. Stored flight data starts GetInfoFlightWidget with the id passed as a string, and no
 * data registers the widget.
 */
package com.brimeza.ivuelosp;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.providers.GetInfoFlightWidget;
import com.brimeza.ivuelosp.utils.CodeUtils;

public class RefreshWidgetActivity extends Activity {
	
	
	/**
	 * Its handleMessage is empty, so any message posted to it is dropped.
	 */
	private Handler loadingHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = this.getIntent().getExtras();
		int idWidget = extras.getInt("id");
		if (Repo.dataWidgets.context==null){
			Repo.dataWidgets.context=this;
			Repo.dataWidgets.appWidgetManager = AppWidgetManager.getInstance(this);
			CodeUtils.getLocationUser(Repo.dataWidgets.context);
			CodeUtils.setLocaleCountry();
			CodeUtils.addWidget(this,idWidget);
			CodeUtils.sendEventGoogleAnalystics(this,"MissedContext","RefreshWidgetActivity");
		}else
		if (Repo.dataWidgets.getfliData(idWidget)!=null){
			// The handler is placed in Repo before execute, so it is already set when the
			// background task runs.
			Repo.loadingHandler=loadingHandler;
			new GetInfoFlightWidget(this).execute(""+idWidget);
		}else CodeUtils.addWidget(this,idWidget);
		//remove the activity 
		finish();
	}
	
}

/*
 * Handles a tap on one home-screen widget, whose id comes from the "id" intent extra, and finishes
 * at once without showing a screen. If Repo.dataWidgets has no context, it rebuilds that shared
 * state and registers the widget. Otherwise, stored flight data opens the flight details screen,
 * and no data registers the widget.
 */
package com.brimeza.ivuelosp;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.utils.CodeUtils;

public class InfoWidgetActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = this.getIntent().getExtras();
		int idWidget = extras.getInt("id");
		// A null context means the shared widget state has not been set up yet, so this activity
		// is used to set it up first.
		if (Repo.dataWidgets.context==null){
			Repo.dataWidgets.context=this;
			Repo.dataWidgets.appWidgetManager = AppWidgetManager.getInstance(this);
			CodeUtils.getLocationUser(Repo.dataWidgets.context);
			CodeUtils.setLocaleCountry();
			CodeUtils.addWidget(this,idWidget);
			CodeUtils.sendEventGoogleAnalystics(this,"MissedContext","InfoWidgetActivity");
		}else
		if (Repo.dataWidgets.getfliData(idWidget)!=null){
			Intent  i = new Intent();
			i.putExtras(CodeUtils.buildDataToInfor(Repo.dataWidgets.getfliData(idWidget)));
			CodeUtils.showActivityResult(this,"FlightDetailsActivity",i);
		}else CodeUtils.addWidget(this,idWidget);
		//remove the activity 
		finish();
	}
}

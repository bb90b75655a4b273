/*
 * Shows a flight's company, status, expected duration and plane on the detail_flight layout, with
 * a back button that closes the screen. The values come from the extras of the launching intent.
 * The status is not read directly: it is derived from the whole bundle by
 * CodeUtils.getStatusFlight. Each field has two views: a label filled from a string resource and a
 * value view filled from the bundle.
 */
package com.brimeza.ivuelosp.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.utils.CodeUtils;

public class FlightActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.detail_flight);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.Details));

		ImageButton gaBack = (ImageButton) findViewById(R.id.bt_back);
		
		gaBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing only pops this screen and returns to whatever activity launched it.
				FlightActivity.this.finish();
			}
		});

		// Recuperamos los datos pasados por la activity anterior
		Bundle bun = getIntent().getExtras();
		// The intent must carry extras: if getExtras() returns null, this first read throws. A
		// missing key returns null, and the view is then left without text.
		String getCompany = bun.getString("getCompany");
		// The whole bundle is passed, so the status may be built from several keys rather than one
		// stored string.
		String getStatus = CodeUtils.getStatusFlight(bun);
		String getExpectedDuration = bun.getString("getExpectedDuration");
		String getPlane = bun.getString("getPlane");

		// Each pair below follows one pattern: the plain id gets a localized caption, and the id
		// ending in 1 gets the bundle value.
		TextView lblCompany = (TextView) findViewById(R.id.lblCompany);
		lblCompany.setText(getString(R.string.txtCompany));

		TextView lblCompany1 = (TextView) findViewById(R.id.lblCompany1);
		lblCompany1.setText(getCompany);

		TextView lblStatus = (TextView) findViewById(R.id.lblStatus);
		lblStatus.setText(getString(R.string.txtStatus));

		TextView lblStatus1 = (TextView) findViewById(R.id.lblStatus1);
		lblStatus1.setText(getStatus);

		TextView lblDuration = (TextView) findViewById(R.id.lblDuration);
		lblDuration.setText(getString(R.string.txtExpectedDuration));

		TextView lblDuration1 = (TextView) findViewById(R.id.lblDuration1);
		lblDuration1.setText(getExpectedDuration);

		TextView lblPlane = (TextView) findViewById(R.id.lblPlane);
		lblPlane.setText(getString(R.string.txtPlane));

		TextView lblPlane1 = (TextView) findViewById(R.id.lblPlane1);
		lblPlane1.setText(getPlane);
	}

}

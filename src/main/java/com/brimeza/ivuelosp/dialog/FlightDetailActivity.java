/*
 * Shows the departure or the arrival details of a flight, chosen by the static flag
 * isDetailDeparture. The details are three times, the current weather and a four-day forecast, all
 * read from the launching intent's extras. onCreate wires the back, map and city-info handlers and
 * then calls showInformation. That method copies city text and coordinates into fields, which the
 * later click handlers read. The map button builds a geo URI from those coordinates. It opens it
 * only when the Google Maps package is found through isAppInstalled.
 */
package com.brimeza.ivuelosp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.utils.CodeUtils;

/**
 * 
 * Muestra la informacion detallada de salida o llegada de un vuelo
 * 
 * 
 */
public class FlightDetailActivity extends Activity {

	/**
	 * Being static, the value outlives any single instance and is read once per creation in
	 * showInformation. True selects the bundle keys ending in O and the departure captions; false
	 * selects keys ending in D.
	 */
	public static boolean isDetailDeparture = true;
	/**
	 * Starts empty so that a tap on LinSecret before showInformation runs shows no dialog. After
	 * that it holds whatever the bundle returned, which may be null.
	 */
	private String getCity_data = "";
	/**
	 * Both coordinate fields are kept as raw strings and joined into the geo URI by show_maps
	 * without parsing.
	 */
	private String getLongitude = "";
	private String getLatitude = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.detail_flight_data);

		ImageButton bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton bt_maps = (ImageButton) findViewById(R.id.bt_maps);
		bt_maps.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CodeUtils.sendEventGoogleAnalystics(FlightDetailActivity.this,
						"PushButton", "SHOW_MAP");
				show_maps();
			}
		});

		// Tapping this area shows the stored city text in a dialog. The dialog cannot be dismissed
		// by back or outside taps and closes only through its OK button.
		LinearLayout LinSecret = (LinearLayout) findViewById(R.id.LinSecret);
		LinSecret.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FlightDetailActivity.this);
				builder.setCancelable(false);
				builder.setNeutralButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});

				// The dialog and the analytics event both happen only when the city text differs
				// from the empty string.
				if (!"".equals(getCity_data)) {
					builder.setMessage(getCity_data);
					CodeUtils.sendEventGoogleAnalysticsEx(
							FlightDetailActivity.this, "PushButton",
							"DETAIL_CITY3", getCity_data);
					AlertDialog alert = builder.create();

					alert.show();
				}
			}
		});

		// Runs after the listeners are set but before any click can occur, so the fields they read
		// are already filled from the bundle.
		showInformation();
	}

	private void showInformation() {

		TextView lblTime1 = (TextView) findViewById(R.id.lblTime1);
		TextView lblTime2 = (TextView) findViewById(R.id.lblTime2);
		TextView lblTime3 = (TextView) findViewById(R.id.lblTime3);

		// recuperamos los datos pasados por la activity anterior
		Bundle b = getIntent().getExtras();

		// The first caption is the same in both modes; only the second and third captions switch
		// between gate/out and come/in wording.
		lblTime1.setText(getString(R.string.txtTimeShe));

		String getTimeExpected, getTimeGate, getTimeRunWay;
		String getCur_icon, getCur_temp_c, getCur_temp_f, getCur_humidity;
		String getFor_0_high_c, getFor_0_low_c, getFor_0_high_f, getFor_0_low_f, getFor_0_icon, getFor_0_day;
		String getFor_1_high_c, getFor_1_low_c, getFor_1_high_f, getFor_1_low_f, getFor_1_icon, getFor_1_day;
		String getFor_2_high_c, getFor_2_low_c, getFor_2_high_f, getFor_2_low_f, getFor_2_icon, getFor_2_day;
		String getFor_3_high_c, getFor_3_low_c, getFor_3_high_f, getFor_3_low_f, getFor_3_icon, getFor_3_day;

		// Both branches assign every local, which Java requires before the reads below. The
		// branches differ only in the key suffix (O or D) and in the key prefix for times (Ori or
		// Des).
		if (isDetailDeparture) {
			lblTime2.setText(getString(R.string.txtTimeGate));
			lblTime3.setText(getString(R.string.txtTimeOut));

			// These three overwrite the fields shared with the click handlers; the remaining
			// values stay local because they are used only here.
			getCity_data = b.getString("getCity_dataO");
			getLongitude = b.getString("getLongitudeO");
			getLatitude = b.getString("getLatitudeO");

			getTimeExpected = b.getString("getOriTimeExpected");
			getTimeGate = b.getString("getOriTimeGate");
			getTimeRunWay = b.getString("getOriTimeRunWay");

			getCur_icon = b.getString("getCur_iconO");
			getCur_temp_c = b.getString("getCur_temp_cO");
			getCur_temp_f = b.getString("getCur_temp_fO");
			getCur_humidity = b.getString("getCur_humidityO");

			getFor_0_high_c = b.getString("getFor_0_highO_c");
			getFor_0_low_c = b.getString("getFor_0_lowO_c");
			getFor_0_high_f = b.getString("getFor_0_highO_f");
			getFor_0_low_f = b.getString("getFor_0_lowO_f");
			getFor_0_icon = b.getString("getFor_0_iconO");
			getFor_0_day = b.getString("getFor_0_dayO");

			getFor_1_high_c = b.getString("getFor_1_highO_c");
			getFor_1_low_c = b.getString("getFor_1_lowO_c");
			getFor_1_high_f = b.getString("getFor_1_highO_f");
			getFor_1_low_f = b.getString("getFor_1_lowO_f");
			getFor_1_icon = b.getString("getFor_1_iconO");
			getFor_1_day = b.getString("getFor_1_dayO");

			getFor_2_high_c = b.getString("getFor_2_highO_c");
			getFor_2_low_c = b.getString("getFor_2_lowO_c");
			getFor_2_high_f = b.getString("getFor_2_highO_f");
			getFor_2_low_f = b.getString("getFor_2_lowO_f");
			getFor_2_icon = b.getString("getFor_2_iconO");
			getFor_2_day = b.getString("getFor_2_dayO");

			getFor_3_high_c = b.getString("getFor_3_highO_c");
			getFor_3_low_c = b.getString("getFor_3_lowO_c");
			getFor_3_high_f = b.getString("getFor_3_highO_f");
			getFor_3_low_f = b.getString("getFor_3_lowO_f");
			getFor_3_icon = b.getString("getFor_3_iconO");
			getFor_3_day = b.getString("getFor_3_dayO");

		} else {
			lblTime2.setText(getString(R.string.txtTimeCome));
			lblTime3.setText(getString(R.string.txtTimeIn));

			getCity_data = b.getString("getCity_dataD");
			getLongitude = b.getString("getLongitudeD");
			getLatitude = b.getString("getLatitudeD");

			getTimeExpected = b.getString("getDesTimeExpected");
			getTimeGate = b.getString("getDesTimeGate");
			getTimeRunWay = b.getString("getDesTimeRunWay");

			getCur_icon = b.getString("getCur_iconD");
			getCur_temp_c = b.getString("getCur_temp_cD");
			getCur_temp_f = b.getString("getCur_temp_fD");
			getCur_humidity = b.getString("getCur_humidityD");

			getFor_0_high_c = b.getString("getFor_0_highD_c");
			getFor_0_low_c = b.getString("getFor_0_lowD_c");
			getFor_0_high_f = b.getString("getFor_0_highD_f");
			getFor_0_low_f = b.getString("getFor_0_lowD_f");
			getFor_0_icon = b.getString("getFor_0_iconD");
			getFor_0_day = b.getString("getFor_0_dayD");

			getFor_1_high_c = b.getString("getFor_1_highD_c");
			getFor_1_low_c = b.getString("getFor_1_lowD_c");
			getFor_1_high_f = b.getString("getFor_1_highD_f");
			getFor_1_low_f = b.getString("getFor_1_lowD_f");
			getFor_1_icon = b.getString("getFor_1_iconD");
			getFor_1_day = b.getString("getFor_1_dayD");

			getFor_2_high_c = b.getString("getFor_2_highD_c");
			getFor_2_low_c = b.getString("getFor_2_lowD_c");
			getFor_2_high_f = b.getString("getFor_2_highD_f");
			getFor_2_low_f = b.getString("getFor_2_lowD_f");
			getFor_2_icon = b.getString("getFor_2_iconD");
			getFor_2_day = b.getString("getFor_2_dayD");

			getFor_3_high_c = b.getString("getFor_3_highD_c");
			getFor_3_low_c = b.getString("getFor_3_lowD_c");
			getFor_3_high_f = b.getString("getFor_3_highD_f");
			getFor_3_low_f = b.getString("getFor_3_lowD_f");
			getFor_3_icon = b.getString("getFor_3_iconD");
			getFor_3_day = b.getString("getFor_3_dayD");
		}

		// Each time value is shown as received, with no formatting.
		TextView lblTime1Data = (TextView) findViewById(R.id.lblTime1Data);
		lblTime1Data.setText(getTimeExpected);

		TextView lblTime2Data = (TextView) findViewById(R.id.lblTime2Data);
		lblTime2Data.setText(getTimeGate);

		TextView lblTime3Data = (TextView) findViewById(R.id.lblTime3Data);
		lblTime3Data.setText(getTimeRunWay);

		// Datos del clima
		TextView cur_temp = (TextView) findViewById(R.id.cur_temp);
		// The helper receives both the Celsius and the Fahrenheit strings and decides what text
		// the view shows.
		CodeUtils.setTextTemperature(cur_temp, getCur_temp_c, getCur_temp_f);

		ImageView cur_icon = (ImageView) findViewById(R.id.cur_icon);
		// Order matters: the icon name is computed from the temperature text just written into
		// cur_temp, so it must follow setTextTemperature. The returned name is looked up as a
		// drawable in this package. getIdentifier yields 0 when no drawable has that name.
		cur_icon.setImageResource(getResources().getIdentifier(
				CodeUtils.hotSunny(cur_temp.getText().toString(), getCur_icon),
				"drawable", getPackageName()));

		TextView cur_humidity = (TextView) findViewById(R.id.cur_humidity);
		// Plain string concatenation adds the percent sign, e.g. "65" becomes "65%".
		cur_humidity.setText(getCur_humidity + "%");

		/**
		 * Day for 0
		 */
		TextView day_for0 = (TextView) findViewById(R.id.day_for0);
		day_for0.setText(getFor_0_day);

		ImageView for0_icon = (ImageView) findViewById(R.id.for0_icon);
		// The forecast icons, unlike the current one, use the bundle string directly as the
		// drawable name with no adjustment. The same pattern of day, icon, maximum and minimum
		// repeats for forecast slots 0 to 3.
		for0_icon.setImageResource(getResources().getIdentifier(getFor_0_icon,
				"drawable", getPackageName()));

		TextView for0_max_temp = (TextView) findViewById(R.id.for0_max_temp);
		CodeUtils.setTextTemperature(for0_max_temp, getFor_0_high_c,
				getFor_0_high_f);

		TextView for0_min_temp = (TextView) findViewById(R.id.for0_min_temp);
		CodeUtils.setTextTemperature(for0_min_temp, getFor_0_low_c,
				getFor_0_low_f);

		/**
		 * Day for 1
		 */
		TextView day_for1 = (TextView) findViewById(R.id.day_for1);
		day_for1.setText(getFor_1_day);

		ImageView for1_icon = (ImageView) findViewById(R.id.for1_icon);
		for1_icon.setImageResource(getResources().getIdentifier(getFor_1_icon,
				"drawable", getPackageName()));

		TextView for1_max_temp = (TextView) findViewById(R.id.for1_max_temp);
		CodeUtils.setTextTemperature(for1_max_temp, getFor_1_high_c,
				getFor_1_high_f);

		TextView for1_min_temp = (TextView) findViewById(R.id.for1_min_temp);
		CodeUtils.setTextTemperature(for1_min_temp, getFor_1_low_c,
				getFor_1_low_f);

		/**
		 * Day for 2
		 */
		TextView day_for2 = (TextView) findViewById(R.id.day_for2);
		day_for2.setText(getFor_2_day);

		ImageView for2_icon = (ImageView) findViewById(R.id.for2_icon);
		for2_icon.setImageResource(getResources().getIdentifier(getFor_2_icon,
				"drawable", getPackageName()));

		TextView for2_max_temp = (TextView) findViewById(R.id.for2_max_temp);
		CodeUtils.setTextTemperature(for2_max_temp, getFor_2_high_c,
				getFor_2_high_f);

		TextView for2_min_temp = (TextView) findViewById(R.id.for2_min_temp);
		CodeUtils.setTextTemperature(for2_min_temp, getFor_2_low_c,
				getFor_2_low_f);

		/**
		 * Day for 3
		 */
		TextView day_for3 = (TextView) findViewById(R.id.day_for3);
		day_for3.setText(getFor_3_day);

		ImageView for3_icon = (ImageView) findViewById(R.id.for3_icon);
		for3_icon.setImageResource(getResources().getIdentifier(getFor_3_icon,
				"drawable", getPackageName()));

		TextView for3_max_temp = (TextView) findViewById(R.id.for3_max_temp);
		CodeUtils.setTextTemperature(for3_max_temp, getFor_3_high_c,
				getFor_3_high_f);

		TextView for3_min_temp = (TextView) findViewById(R.id.for3_min_temp);
		CodeUtils.setTextTemperature(for3_min_temp, getFor_3_low_c,
				getFor_3_low_f);
	}

	/**
	 * When the maps package is absent the tap does nothing: no intent is sent and no message
	 * appears.
	 */
	private void show_maps() {
		if (isAppInstalled("com.google.android.apps.maps")) {
			// With latitude "40.4" and longitude "-3.7" this yields "geo:40.4,-3.7?z=13", where z
			// sets the initial zoom level to 13.
			String uri = "geo:" + getLatitude + "," + getLongitude + "?z=13";
			// The intent is implicit, so the system picks which installed handler of geo URIs
			// opens it.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(uri));
			startActivity(intent);
		}
	}

	/**
	 * Reports whether a package with the given name is installed, using the application context's
	 * package manager.
	 */
	private boolean isAppInstalled(String packageName) {
		PackageManager packageManager = getApplicationContext()
				.getPackageManager();
		boolean app_installed = false;
		try {
			// The lookup throws NameNotFoundException when no such package is installed, so
			// reaching the next line means it was found. The GET_ACTIVITIES flag only adds
			// activity data to the returned info, which is discarded here.
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
}

/*
 * Shows four selectable day tiles built from the "date_0" to "date_3" extras and highlights the
 * one equal to the current search date. That search date is the static dateSearch of
 * AirportFlightsActivity or iVuelosActivity, chosen by the "airport" extra, and today's date is
 * used when the field is empty. Tapping a tile highlights it, resets the other three to the normal
 * background with white text, writes its date into the same static field and sends an analytics
 * event. Tile 0 shows date_1 and tile 1 shows date_0, and the click handlers keep that same
 * pairing.
 */
package com.brimeza.ivuelosp.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimeza.ivuelosp.AirportFlightsActivity;
import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.iVuelosActivity;
import com.brimeza.ivuelosp.utils.CodeUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class DateActivity extends Activity {

	String date_0;
	String date_1;
	String date_2;
	String date_3;
	/**
	 * Chooses which screen's static dateSearch is read at start and written on each tap.
	 */
	boolean airport;

	LinearLayout lday0;
	TextView month0;
	TextView day0;

	LinearLayout lday1;
	TextView month1;
	TextView day1;

	LinearLayout lday2;
	TextView month2;
	TextView day2;

	LinearLayout lday3;
	TextView month3;
	TextView day3;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_date);

		TextView title = (TextView) findViewById(R.id.txtTitle);
		title.setText(getString(R.string.AvailableDays));

		Bundle b = getIntent().getExtras();
		date_0 = b.getString("date_0");
		date_1 = b.getString("date_1");
		date_2 = b.getString("date_2");
		date_3 = b.getString("date_3");
		airport = b.getBoolean("airport");

		// Must run before parseDay, which writes into the views found here.
		configViews();

		Calendar calendar = Calendar.getInstance();
		// Today in the same string form as the tile dates, so parseDay's equality check can match
		// it.
		String today = CodeUtils.buildStringDate(calendar);

		String dateSearch = null;

		if (airport){
			if ("".equals(AirportFlightsActivity.dateSearch)){
				dateSearch = today;
			}
			else{
				dateSearch = AirportFlightsActivity.dateSearch;
			}
		}
		else{
			if ("".equals(iVuelosActivity.dateSearch)){
				dateSearch = today;
			}
			else{
				dateSearch = iVuelosActivity.dateSearch;
			}
		}

		// Tile order differs from extra order: date_1 goes to tile 0 and date_0 to tile 1,
		// matching the handlers in configViews.
		parseDay(date_1, dateSearch, month0, day0, lday0);
		parseDay(date_0, dateSearch, month1, day1, lday1);
		parseDay(date_2, dateSearch, month2, day2, lday2);
		parseDay(date_3, dateSearch, month3, day3, lday3);

		ImageButton bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// RESULT_OK is returned whether or not a tile was tapped; the choice travels only
				// through the static dateSearch field.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Expects date as three '-'-separated tokens, year first; a string with fewer tokens makes
	 * nextToken throw NoSuchElementException. The month label shows the short month name followed
	 * by the year's third and fourth characters, and the day token is shown unchanged. The
	 * highlight needs exact string equality with dateSearch, so both must share the format built
	 * by CodeUtils.buildStringDate.
	 */
	private void parseDay(String date, String dateSearch, TextView tmonth,
			TextView tday, LinearLayout lday) {
		StringTokenizer datet = new StringTokenizer(date, "-");
		String year = datet.nextToken();
		String month = datet.nextToken();
		String day = datet.nextToken();

		// Java Month numbers starts from 0 - 11, so subtract month variable
		// i.e JAVA_MONTH = MONTH - 1

		DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
		String[] months = symbols.getShortMonths();
		
		// getShortMonths returns thirteen entries, the last empty for the Gregorian calendar;
		// stopping one short keeps substring(0,1) from failing on it while the first letter of
		// each real month is capitalised.
		for (int i=0;i<months.length-1;i++){
			months[i] = months[i].substring(0,1).toUpperCase()+months[i].substring(1,months[i].length());
		}

		// build String
		tmonth.setText(months[Integer.parseInt(month) - 1] + " "
				+ year.substring(2, 4));
		tday.setText(day);

		// Only an exact match is highlighted; if no tile equals dateSearch, all four stay in the
		// normal style.
		if (date.equals(dateSearch)) {
			lday.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.custom_theme2));
			tmonth.setTextColor(Color.BLACK);
			tday.setTextColor(Color.BLACK);
		} else {
			lday.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.custom_theme));
			tmonth.setTextColor(Color.WHITE);
			tday.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Looks up all twelve views, then gives each tile a handler that highlights it and resets the
	 * other three, so exactly one tile looks selected after any tap.
	 */
	private void configViews() {
		lday0 = (LinearLayout) findViewById(R.id.lday0);
		month0 = (TextView) findViewById(R.id.month0);
		day0 = (TextView) findViewById(R.id.day0);
		lday1 = (LinearLayout) findViewById(R.id.lday1);
		month1 = (TextView) findViewById(R.id.month1);
		day1 = (TextView) findViewById(R.id.day1);
		lday2 = (LinearLayout) findViewById(R.id.lday2);
		month2 = (TextView) findViewById(R.id.month2);
		day2 = (TextView) findViewById(R.id.day2);
		lday3 = (LinearLayout) findViewById(R.id.lday3);
		month3 = (TextView) findViewById(R.id.month3);
		day3 = (TextView) findViewById(R.id.day3);

		lday0.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				lday0.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_theme2));
				month0.setTextColor(Color.BLACK);
				day0.setTextColor(Color.BLACK);

				lday1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_theme));
				month1.setTextColor(Color.WHITE);
				day1.setTextColor(Color.WHITE);

				lday2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_theme));
				month2.setTextColor(Color.WHITE);
				day2.setTextColor(Color.WHITE);

				lday3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_theme));
				month3.setTextColor(Color.WHITE);
				day3.setTextColor(Color.WHITE);
				// The pick is saved to the static field right away, so it takes effect even if the
				// dialog is then closed with the system back key.
				if (airport){
					AirportFlightsActivity.dateSearch = date_1;					
				}
				else{
					iVuelosActivity.dateSearch = date_1;
				}
			
				CodeUtils.sendEventGoogleAnalysticsEx(DateActivity.this, "PushButton", "CALENDAR_OK",date_1);
			}
		});

		lday1.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				lday0.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_theme));
				month0.setTextColor(Color.WHITE);
				day0.setTextColor(Color.WHITE);

				lday1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_theme2));
				month1.setTextColor(Color.BLACK);
				day1.setTextColor(Color.BLACK);

				lday2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_theme));
				month2.setTextColor(Color.WHITE);
				day2.setTextColor(Color.WHITE);

				lday3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_theme));
				month3.setTextColor(Color.WHITE);
				day3.setTextColor(Color.WHITE);
				if (airport){
					AirportFlightsActivity.dateSearch = date_0;					
				}
				else{
					iVuelosActivity.dateSearch = date_0;
				}
				CodeUtils.sendEventGoogleAnalysticsEx(DateActivity.this, "PushButton", "CALENDAR_OK",date_0);
			}
		});

		lday2.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				lday0.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_theme));
				month0.setTextColor(Color.WHITE);
				day0.setTextColor(Color.WHITE);

				lday1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_theme));
				month1.setTextColor(Color.WHITE);
				day1.setTextColor(Color.WHITE);

				lday2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_theme2));
				month2.setTextColor(Color.BLACK);
				day2.setTextColor(Color.BLACK);

				lday3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_theme));
				month3.setTextColor(Color.WHITE);
				day3.setTextColor(Color.WHITE);
				if (airport){
					AirportFlightsActivity.dateSearch = date_2;					
				}
				else{
					iVuelosActivity.dateSearch = date_2;
				}
				CodeUtils.sendEventGoogleAnalysticsEx(DateActivity.this, "PushButton", "CALENDAR_OK",date_2);
			}
		});

		lday3.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				lday0.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_theme));
				month0.setTextColor(Color.WHITE);
				day0.setTextColor(Color.WHITE);

				lday1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_theme));
				month1.setTextColor(Color.WHITE);
				day1.setTextColor(Color.WHITE);

				lday2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_theme));
				month2.setTextColor(Color.WHITE);
				day2.setTextColor(Color.WHITE);

				lday3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_theme2));
				month3.setTextColor(Color.BLACK);
				day3.setTextColor(Color.BLACK);
				if (airport){
					AirportFlightsActivity.dateSearch = date_3;					
				}
				else{
					iVuelosActivity.dateSearch = date_3;
				}
				CodeUtils.sendEventGoogleAnalysticsEx(DateActivity.this, "PushButton", "CALENDAR_OK",date_3);
			}
		});
	}

}

/*
 * Lets the user set and remove up to two reminder alarms for one flight: slot 1 uses the origin
 * date (take-off) and slot 2 the destination date (landing). Tapping a carousel item dims its
 * icon, and runAction then opens a question or time-picker screen based on the item's position.
 * The answers return through onActivityResult, whose request code leads to setUpAlarm or
 * deleteAlarm. Each slot's state lives in three places that must change together: the on-screen
 * time label, the saved id and repeat flag (rnd/rep), and the AlarmsManager record plus the
 * ReminderReceiver schedule. readAlarmsSave rebuilds that state from storage when the screen
 * opens.
 */
package com.brimeza.ivuelosp.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.carousel.Carousel;
import com.brimeza.ivuelosp.carousel.CarouselAdapter;
import com.brimeza.ivuelosp.carousel.CarouselAdapter.OnItemClickListener;
import com.brimeza.ivuelosp.object.Alarm;
import com.brimeza.ivuelosp.receiver.ReminderReceiver;
import com.brimeza.ivuelosp.utils.AlarmsManager;
import com.brimeza.ivuelosp.utils.CodeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class AlarmsActivity extends Activity {

	private Carousel carousel = null;
	/**
	 * Flight number from the launching intent's "getNumflight" extra; every alarm stored or
	 * scheduled here is tied to it.
	 */
	private String flight = "";
	/**
	 * Ids of the slot 1 and slot 2 alarms, kept as strings as in Alarm; deleteAlarm parses them
	 * back to int to cancel the schedule, so a slot's id must be set before its deletion runs.
	 */
	private String rnd1 = "";	
	private String rnd2 = "";
	/**
	 * Repeat flags of each slot as "1" or "0", needed so the cancel call matches how the alarm was
	 * scheduled.
	 */
	private String rep1 = "";	
	private String rep2 = "";
	
	/**
	 * Time labels of the two slots; runAction treats a label longer than three characters as a set
	 * alarm, so the "-:-" placeholder written by deleteAlarm counts as empty.
	 */
	private TextView dataAlarma1 = null;
	private TextView dataAlarma2 = null;
	
	/**
	 * Extras keys for the chosen time and repeat flag in the time-picker's result.
	 */
	private final String ALARM = "ALARM";
	private final String REPEAT = "REPEAT";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_alarms);

		ImageButton bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		carousel = (Carousel) findViewById(R.id.carousel);
		// Starts the carousel spinning as soon as the dialog opens.
		carousel.mFlingRunnable.startUsingVelocity(-3240);
		carousel.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(CarouselAdapter<?> parent, View view,
					int position, long id) {

				// Swaps the tapped item to the drawable at the same index in entries_off; onResume
				// or a refused action restores the normal icons through repaintIcons.
				TypedArray images = getResources().obtainTypedArray(
						R.array.entries_off);
				carousel.adapter.mImages[position].mImage
						.setImageDrawable(images.getDrawable(position));
				images.recycle();
				carousel.adapter.notifyDataSetChanged();
				
				runAction(position);

			}
		});

		// Must be read before readAlarmsSave, which looks up the stored alarms by this flight
		// number.
		flight = getIntent().getExtras().getString("getNumflight");
		
		dataAlarma1 = (TextView) findViewById(R.id.dataAlarma1);
		dataAlarma2 = (TextView) findViewById(R.id.dataAlarma2);
		
		readAlarmsSave();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		repaintIcons();
	}

	/**
	 * Resets every carousel icon from the entries array; the adapter must hold at least as many
	 * images as that array has entries.
	 */
	private void repaintIcons()
	{
		int i = 0;
		TypedArray images = getResources().obtainTypedArray(R.array.entries);
		for (i = 0; i < images.length(); i++)
			carousel.adapter.mImages[i].mImage.setImageDrawable(images.getDrawable(i));
		images.recycle();
		carousel.adapter.notifyDataSetChanged();
	}
	
	/**
	 * Position 0 adds to slot 1, 1 deletes slot 1, 2 deletes slot 2, and 3 adds to slot 2. Adding
	 * is refused once AlarmsManager's count reaches its maximum, even when it would replace an
	 * alarm. Adding to a filled slot first asks to replace it (request 5 or 6), and deleting an
	 * empty slot only shows an error.
	 */
	private void runAction(int position) {

		if (position == 0) {

			if(AlarmsManager.getNumAlarms(this)<AlarmsManager.getMaxAlarms()){
				
				if (dataAlarma1.getText().length()>3){
					Intent intent = new Intent();
					Bundle bun = new Bundle();
					bun.putString("question", getString(R.string.areYouSureAnotherAlarm));
					intent.putExtras(bun);
					CodeUtils.showActivityResult(this, "dialog.QuestionActivity", intent,
							5);
					CodeUtils.sendEventGoogleAnalystics(this, "PushButton", "ALARM_QUES_ANO_1");
				}else{
					Intent intent = new Intent();
					// Forwards the caller's flight extras so the picker sees the same dates;
					// "takeoff" tells it which slot is being set.
					intent.putExtras(getIntent().getExtras());
					intent.putExtra("takeoff", true);
					CodeUtils.showActivityResult(this, "dialog.SetTimeActivity", intent,
							1);
					
					CodeUtils.sendEventGoogleAnalystics(this, "PushButton", "ALARM_SETTIME_1");
				}
			}
			else {
				
				Toast.makeText(this, getString(R.string.errorMaxNumAlarms),
						Toast.LENGTH_LONG).show();
				
				repaintIcons();
			}
		} else if (position == 1) {
			
			if (dataAlarma1.getText().length()>3){
				
				Intent intent = new Intent();
				Bundle bun = new Bundle();
				bun.putString("question", getString(R.string.areYouSureDeleteAlarm));
				intent.putExtras(bun);
				CodeUtils.showActivityResult(this, "dialog.QuestionActivity", intent,
						3);
				
				CodeUtils.sendEventGoogleAnalystics(this, "PushButton", "ALARM_QUES_DELETE_1");
			}
			else {
				Toast.makeText(this, getString(R.string.errorDeleteAlarm), Toast.LENGTH_LONG)
				.show();
				
				repaintIcons();
			}
		} else if (position == 2) {
			
			if (dataAlarma2.getText().length()>3){				
				Intent intent = new Intent();
				Bundle bun = new Bundle();
				bun.putString("question", getString(R.string.areYouSureDeleteAlarm));
				intent.putExtras(bun);
				CodeUtils.showActivityResult(this, "dialog.QuestionActivity", intent,
						4);
				
				CodeUtils.sendEventGoogleAnalystics(this, "PushButton", "ALARM_QUES_DELETE_2");
			}else{
				Toast.makeText(this, getString(R.string.errorDeleteAlarm), Toast.LENGTH_LONG)
				.show();
				
				repaintIcons();
			}
		} else if (position == 3) {
			
			if(AlarmsManager.getNumAlarms(this)<AlarmsManager.getMaxAlarms()){
				if (dataAlarma2.getText().length()>3){
					Intent intent = new Intent();
					Bundle bun = new Bundle();
					bun.putString("question", getString(R.string.areYouSureAnotherAlarm));
					intent.putExtras(bun);
					CodeUtils.showActivityResult(this, "dialog.QuestionActivity", intent,
							6);
					
					CodeUtils.sendEventGoogleAnalystics(this, "PushButton", "ALARM_QUES_ANO_2");
				}else{
					Intent intent = new Intent();
					intent.putExtras(getIntent().getExtras());					
					intent.putExtra("takeoff", false);
					CodeUtils.showActivityResult(this, "dialog.SetTimeActivity", intent,
							2);
					
					CodeUtils.sendEventGoogleAnalystics(this, "PushButton", "ALARM_SETTIME_2");
				}
			}
			else {
				
				Toast.makeText(this, getString(R.string.errorMaxNumAlarms),
						Toast.LENGTH_LONG).show();
				
				repaintIcons();
			}
		}
	}

	/**
	 * Only RESULT_OK answers act, so a cancelled dialog leaves the slot as it was; requests 3 to 6
	 * also need the question screen's "result" boolean to be true.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bundle bun;
		
		if (requestCode==1 && resultCode==RESULT_OK){

			bun = data.getExtras();
			
			setUpAlarm(bun.getString(ALARM),true,bun.getBoolean(REPEAT));
			
			CodeUtils.sendEventGoogleAnalystics(this, "PushButton", "ALARM_ADD_1");
		}
		
		if (requestCode==2 && resultCode==RESULT_OK){

			bun = data.getExtras();
			
			setUpAlarm(bun.getString(ALARM),false,bun.getBoolean(REPEAT));
			
			CodeUtils.sendEventGoogleAnalystics(this, "PushButton", "ALARM_ADD_2");
		}
		
		if (requestCode==3 && resultCode==RESULT_OK){

			boolean value = data.getExtras().getBoolean("result");
			
			if (value){
				
				CodeUtils.sendEventGoogleAnalystics(this, "PushButton", "ALARM_DELETE_1");
				deleteAlarm(true);			
			}
		}
		
		if (requestCode==4 && resultCode==RESULT_OK){

			boolean value = data.getExtras().getBoolean("result");
			
			if (value){
				
				CodeUtils.sendEventGoogleAnalystics(this, "PushButton", "ALARM_DELETE_2");
				deleteAlarm(false);
			}
		}
		
		if (requestCode==5 && resultCode==RESULT_OK){

			boolean value = data.getExtras().getBoolean("result");
			
			if (value){

				// Replacement removes the old alarm first, then reopens the time picker with
				// request 1, so the new time arrives through the first branch above.
				deleteAlarm(true);
				
				CodeUtils.sendEventGoogleAnalystics(this, "PushButton", "ALARM_DELETE_1");
				
				Intent intent = new Intent();
				intent.putExtras(getIntent().getExtras());
				intent.putExtra("takeoff", true);
				CodeUtils.showActivityResult(this, "dialog.SetTimeActivity", intent,
						1);
			}
		}
		
		if (requestCode==6 && resultCode==RESULT_OK){

			boolean value = data.getExtras().getBoolean("result");
			
			if (value){

				// Same replacement order as request 5, for slot 2 via request 2.
				deleteAlarm(false);
				
				CodeUtils.sendEventGoogleAnalystics(this, "PushButton", "ALARM_DELETE_2");
				
				Intent intent = new Intent();
				intent.putExtras(getIntent().getExtras());
				intent.putExtra("takeoff", false);
				CodeUtils.showActivityResult(this, "dialog.SetTimeActivity", intent,
						2);
			}
		}
	}
	
	/**
	 * The new alarm gets a fresh random id, which serves as both the AlarmsManager key and the
	 * ReminderReceiver schedule id; this lets deleteAlarm find both later. The picked time is
	 * combined with the origin date for slot 1 and the destination date for slot 2, and the result
	 * is used for both the trigger time and the countdown shown in the toast.
	 */
	private void setUpAlarm(String alarm, boolean isTakeOff, boolean repeat){		

		int ran = getRandomNumber();
		String date = "";
		long time = 0;
		String dif = "";
		
		if (isTakeOff) {

			date = getIntent().getExtras().getString("getOridate");
			
			time = CodeUtils.getCalendarTimeSecond(alarm,date).getTimeInMillis();						
			
			dif = calculateDifTime(alarm,date);
			
			dataAlarma1.setText(alarm);
			
			Toast.makeText(this,getString(R.string.Alarm1)+" "+getString(R.string.activated)+" # "+dif,Toast.LENGTH_LONG).show();
			
			AlarmsManager.insertAlarm(this, new Alarm(ran + "", flight, alarm,
					repeat ? "1" : "0", date));

			rnd1 = ran + "";
			
			rep1 = (repeat ? "1" : "0");

		}else{

			date = getIntent().getExtras().getString("getDesdate");
			
			time = CodeUtils.getCalendarTimeSecond(alarm,date).getTimeInMillis();			
			
			dif = calculateDifTime(alarm,date);
			
			dataAlarma2.setText(alarm);
			
			Toast.makeText(this,getString(R.string.Alarm2)+" "+getString(R.string.activated)+" # "+dif,Toast.LENGTH_LONG).show();
			
			AlarmsManager.insertAlarm(this, new Alarm(ran + "", flight, alarm,
					repeat ? "1" : "0", date));
			
			rnd2 = ran + "";
			
			rep2 = (repeat ? "1" : "0");
		}
		
		// The repeat flag chooses the scheduling call; the same flag is saved in rep1/rep2 so that
		// deleteAlarm cancels the matching kind.
		if (repeat){

			ReminderReceiver.SetAlarmRepeat(this, time, ran, flight);
		}	
		else{

			ReminderReceiver.SetAlarm(this, time, ran, flight);
		}		
	}
	
	/**
	 * Uses the slot's saved id and repeat flag to cancel the schedule and delete the stored
	 * record, then resets the label so runAction sees the slot as empty.
	 */
	private void deleteAlarm(boolean isTakeOff){		

		if (isTakeOff) {			

			Toast.makeText(this,getString(R.string.Alarm1)+" "+getString(R.string.deleted),Toast.LENGTH_LONG).show();

			ReminderReceiver.CancelAlarm(this, Integer.parseInt(rnd1), flight, rep1.equals("1"));

			AlarmsManager.deleteAlarm(this, rnd1);
			
			dataAlarma1.setText("-:-");			
		}else{
			
			Toast.makeText(this,getString(R.string.Alarm2)+" "+getString(R.string.deleted),Toast.LENGTH_LONG).show();

			ReminderReceiver.CancelAlarm(this, Integer.parseInt(rnd2), flight, rep2.equals("1"));
			
			AlarmsManager.deleteAlarm(this, rnd2);
			
			dataAlarma2.setText("-:-");
		}
	}
	
	/**
	 * Seeded with the current time in milliseconds, so it returns a value from 0 to 9,999,999, and
	 * two calls within the same millisecond return the same value.
	 */
	private int getRandomNumber() {

		Random r = new Random();		
		r.setSeed(new Date().getTime());
		return r.nextInt(10000000);
	}
	
	/**
	 * Reads only the first two stored alarms for the flight. With one alarm, it goes to slot 2
	 * only when the scheduled take-off string is five characters long and the alarm falls after
	 * it; otherwise it goes to slot 1. With two, the earlier one fills slot 1 and the later one
	 * slot 2, and equal times keep list order.
	 */
	private void readAlarmsSave(){
		
		ArrayList<Alarm> alarms = AlarmsManager.getAlarmsFlight(this, flight);
		
		Calendar calen0 = null;
		Calendar calen1 = null;
		
		if (alarms.size()>0) calen0 = CodeUtils.getCalendarTimeSecond(alarms.get(0).getTime(),alarms.get(0).getDate());
		if (alarms.size()>1) calen1 = CodeUtils.getCalendarTimeSecond(alarms.get(1).getTime(),alarms.get(1).getDate());		
		
		String oriTime = getIntent().getExtras().getString("getOriTimeScheduled");
		
		if (calen0 != null && calen1 == null){
			
			// An alarm after the scheduled take-off is the landing alarm
			if (oriTime.length() == 5 && calen0.after(CodeUtils.getCalendarTimeSecond(oriTime,
					getIntent().getExtras().getString("getOridate")))) {
				rnd2 = alarms.get(0).getRandom();
				rep2 = alarms.get(0).getRepeat();
				dataAlarma2.setText(alarms.get(0).getTime());
			}
			else {
				rnd1 = alarms.get(0).getRandom();
				rep1 = alarms.get(0).getRepeat();
				dataAlarma1.setText(alarms.get(0).getTime());
			}
		}
		
		if (calen0 != null && calen1 != null){
					
			// Defaults to list order; the branch below swaps ids, flags and labels when the first
			// alarm is the later one.
			rnd1 = alarms.get(0).getRandom();
			rep1 = alarms.get(0).getRepeat();
			
			rnd2 = alarms.get(1).getRandom();
			rep2 = alarms.get(1).getRepeat();
			
			if (calen0.getTimeInMillis()>calen1.getTimeInMillis()){

				rnd1 = alarms.get(1).getRandom();
				rep1 = alarms.get(1).getRepeat();
				rnd2 = alarms.get(0).getRandom();
				rep2 = alarms.get(0).getRepeat();

				dataAlarma1.setText(alarms.get(1).getTime());
				dataAlarma2.setText(alarms.get(0).getTime());
			}
			else{

				dataAlarma1.setText(alarms.get(0).getTime());
				dataAlarma2.setText(alarms.get(1).getTime());
			}			
		}
	}
	
	/**
	 * Countdown from now to the alarm as "H h  M m", with the minutes rounded up by one. Example:
	 * 9,020,000 ms ahead gives 9020 s, so the quotient is 150 minutes, mm is 30 and hh is 2,
	 * yielding "2 h  31 m". Hours are not wrapped into days, so 1565 minutes gives "26 h  6 m". A
	 * past alarm, or one less than a minute away, yields "0 h  1 m".
	 */
	private String calculateDifTime(String alarm, String date){		

		Calendar calen1 = CodeUtils.getCalendarTimeSecond(alarm,date);
		Calendar calen2 = Calendar.getInstance();
		
		long diffMSec = calen1.getTimeInMillis() - calen2.getTimeInMillis();
		
		int mm = 0;
		int hh = 0;
		
		int diff = (int) (diffMSec / 1000);
		
		int quotient = diff/60;
		
		if (quotient>0) {

			mm = quotient%60;
			quotient = quotient/60;
			if (quotient>0) {

				hh = quotient;
				quotient = quotient/24;				
			}
		}
		
		return Integer.toString(hh)+" h "+" "+Integer.toString(mm+1)+" m";
	}
}

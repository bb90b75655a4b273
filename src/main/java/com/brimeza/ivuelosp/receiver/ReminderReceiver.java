/*
 * Schedules, cancels and delivers flight reminder alarms. SetAlarm and SetAlarmRepeat register a
 * broadcast back to this receiver that carries the flight, the repeat flag and the alarm's number.
 * onReceive hands those extras to ReminderActivity. Alarms are told apart by their random number
 * alone, so CancelAlarm must get the same number used to set the alarm.
 */
package com.brimeza.ivuelosp.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brimeza.ivuelosp.dialog.ReminderActivity;

/**
 * Woken by the AlarmManager at a flight alarm's time: shows the reminder.
 */
public class ReminderReceiver extends BroadcastReceiver {

	private static final String FLIGHT = "FLIGHT";
	private static final String REPEAT = "REPEAT";
	private static final String RANDOM = "RANDOM";

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent reminder = new Intent(context, ReminderActivity.class);
		// The FLIGHT, REPEAT and RANDOM extras pass through unchanged to the activity.
		reminder.putExtras(intent.getExtras());
		// A receiver's context is not an activity, so starting one needs a new task.
		reminder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(reminder);
	}

	public static void SetAlarm(Context context, long time, int random, String flight) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// time is wall-clock milliseconds, and RTC_WAKEUP wakes the device when it is reached.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, getPendingIntent(context, random, flight, false));
	}

	public static void SetAlarmRepeat(Context context, long time, int random, String flight) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Fires first at time, then every day.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY,
				getPendingIntent(context, random, flight, true));
	}

	public static void CancelAlarm(Context context, int random, String flight, boolean repeat) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// PendingIntents match on request code and intent target, not on extras, so only random
		// decides which alarm is cancelled.
		alarmManager.cancel(getPendingIntent(context, random, flight, repeat));
	}

	// The alarm is known by its random number
	private static PendingIntent getPendingIntent(Context context, int random, String flight, boolean repeat) {
		Intent intent = new Intent(context, ReminderReceiver.class);
		intent.putExtra(FLIGHT, flight);
		intent.putExtra(REPEAT, repeat);
		// The number travels as a string extra.
		intent.putExtra(RANDOM, random + "");
		// The request code keeps each number's alarm apart. FLAG_UPDATE_CURRENT replaces the
		// extras of an alarm that has the same number.
		return PendingIntent.getBroadcast(context, random, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}

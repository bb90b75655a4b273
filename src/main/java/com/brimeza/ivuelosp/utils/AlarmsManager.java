/*
 * Keeps the flight alarms as one string in private preferences and hands them back as a list. Each
 * public method reads the whole list, then changes or filters it. Insert and delete then write all
 * of it back, so each change costs a full read and a full rewrite, and the saved order is the
 * order of insertion.
 */
package com.brimeza.ivuelosp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brimeza.ivuelosp.object.Alarm;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The flight alarms, kept in the preferences in the order they were saved:
 * "random;flight;time;repeat;date" items separated by "|".
 */
public class AlarmsManager {

	private static final String PREFS = "alarms";
	private static final String ALARMS = "ALARMS";
	/**
	 * Only handed out by getMaxAlarms: insertAlarm does not check it, so a caller compares
	 * getNumAlarms with it before inserting.
	 */
	private static final int MAX_ALARMS = 10;

	public static void insertAlarm(Context context, Alarm alarm) {
		ArrayList<Alarm> alarms = readAlarms(context);
		alarms.add(alarm);
		saveAlarms(context, alarms);
	}

	public static void deleteAlarm(Context context, String random) {
		ArrayList<Alarm> alarms = readAlarms(context);
		// Only the first alarm whose random matches is removed, and the list is written back even
		// when none matched.
		for (int i = 0; i < alarms.size(); i++) {
			if (alarms.get(i).getRandom().equals(random)) {
				alarms.remove(i);
				break;
			}
		}
		saveAlarms(context, alarms);
	}

	public static int getNumAlarms(Context context) {
		return readAlarms(context).size();
	}

	public static int getMaxAlarms() {
		return MAX_ALARMS;
	}

	public static ArrayList<Alarm> getAlarmsFlight(Context context, String flight) {
		ArrayList<Alarm> alarms = new ArrayList<Alarm>();
		for (Alarm alarm : readAlarms(context))
			if (alarm.getFlight().equals(flight))
				alarms.add(alarm);
		return alarms;
	}

	private static ArrayList<Alarm> readAlarms(Context context) {
		ArrayList<Alarm> alarms = new ArrayList<Alarm>();
		// With nothing saved yet, the data is the empty default and the list comes back empty.
		String data = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(ALARMS, "");
		StringTokenizer items = new StringTokenizer(data, "|");
		while (items.hasMoreTokens()) {
			// The limit of -1 keeps trailing empty fields, so an alarm saved with an empty date
			// still splits into the five fields read below.
			String[] f = items.nextToken().split(";", -1);
			alarms.add(new Alarm(f[0], f[1], f[2], f[3], f[4]));
		}
		return alarms;
	}

	private static void saveAlarms(Context context, ArrayList<Alarm> alarms) {
		StringBuilder data = new StringBuilder();
		for (Alarm alarm : alarms) {
			if (data.length() > 0)
				data.append("|");
			data.append(alarm.getRandom() + ";" + alarm.getFlight() + ";" + alarm.getTime() + ";"
					+ alarm.getRepeat() + ";" + alarm.getDate());
		}
		SharedPreferences.Editor pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		pref.putString(ALARMS, data.toString());
		// commit writes before returning, so a read straight after sees the change.
		pref.commit();
	}
}

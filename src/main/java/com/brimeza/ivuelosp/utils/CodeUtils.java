/*
 * Gathers the app's shared helpers around one flight-tracking state held in Repo. It picks the
 * country code and the matching info provider, localizes a flight status from gate and runway
 * times, and moves a FlightData between objects, Bundles, the local cache cursor, notifications
 * and widgets. Many methods read or write Repo statics (countryCode, lang, infPrv, tracker,
 * versionName), so call order matters. getLocationUser must run before anything that uses
 * Repo.infPrv, and setLocaleCountry fills the Repo.lang that the status texts compare against.
 * buildDataToInfor writes the Bundle keys that getStatusFlight(Bundle) reads back, and every
 * activity launch resolves its class inside Repo.NamePackage.
 */
package com.brimeza.ivuelosp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.ivuelosp.AirportFlightsActivity;
import com.brimeza.ivuelosp.FlightDetailsActivity;
import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.object.FlightData;
import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.providers.InfoProviderEs;
import com.brimeza.ivuelosp.providers.InfoProviderRes;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Every member is static; the class keeps no fields of its own and shares all state through Repo.
 */
public class CodeUtils {

	/**
	 * Builds an explicit intent from the package name plus a relative class name, so
	 * "FlightDetailsActivity" resolves to Repo.NamePackage + ".FlightDetailsActivity". A name with
	 * a sub-package, such as "dialog.QuestionActivity", resolves the same way.
	 */
	public static void showActivity(Context context, String nameActivity) {
		Intent intent = new Intent();
		intent.setClassName(Repo.NamePackage, Repo.NamePackage + "." + nameActivity);
		context.startActivity(intent);
	}

	/**
	 * Overwrites the target class of an intent the caller has already filled with extras and
	 * flags, then starts it from the given context.
	 */
	public static void showActivity(Context context, String nameActivity, Intent intent) {
		intent.setClassName(Repo.NamePackage, Repo.NamePackage + "." + nameActivity);
		context.startActivity(intent);
	}

	/**
	 * Resolves the class the same way as showActivity, but the result comes back to the activity's
	 * onActivityResult under requestCode.
	 */
	public static void showActivityResult(Activity context, String nameActivity, Intent intent, int requestCode) {
		intent.setClassName(Repo.NamePackage, Repo.NamePackage + "." + nameActivity);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Looks up this app's own package. If the lookup throws, the value returned comes from the
	 * PackageInfo created just above, not from the installed package.
	 */
	public static String getVersionName(Context con) {
		PackageManager pm = con.getPackageManager();
		PackageInfo info = new PackageInfo();
		try {
			info = pm.getPackageInfo(Repo.NamePackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return info.versionName;
	}

	/**
	 * Does the same lookup as getVersionName but returns the integer code.
	 */
	public static int getVersionCode(Context con) {
		PackageManager pm = con.getPackageManager();
		PackageInfo info = new PackageInfo();
		try {
			info = pm.getPackageInfo(Repo.NamePackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return info.versionCode;
	}

	/**
	 * Keeps the first character as given and lowercases the rest with the default locale, so
	 * "MADRID" becomes "Madrid" and "mADRID" becomes "mAdrid". An empty string comes back
	 * unchanged, and null throws.
	 */
	public static String myLowString(String data) {
		return (data.length() > 0) ? data.substring(0, 1) + data.substring(1, data.length()).toLowerCase(Locale.getDefault()) : data;
	}

	/**
	 * Sets Repo.countryCode and then Repo.infPrv, the provider the rest of the app queries. The
	 * telephony lookup runs only while Repo.googlePosition is false; once runGoogleLocation has
	 * set that flag, later calls keep whatever code is already stored.
	 */
	public static void getLocationUser(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (!Repo.googlePosition) {
			// GSM phones report the country of the network they are on; other phone types use the
			// SIM's country.
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
				Repo.countryCode = tm.getNetworkCountryIso().toLowerCase(Locale.getDefault());
			else
				Repo.countryCode = tm.getSimCountryIso().toLowerCase(Locale.getDefault());
			// An empty code from telephony switches to the location-based lookup, which may fill
			// countryCode later on its own thread.
			if (Repo.countryCode.equals(""))
				runGoogleLocation(context);
		}
		// Maps "uk" to "gb" before the provider choice and before the code reaches analytics
		// labels.
		if (Repo.countryCode.equals("uk"))
			Repo.countryCode = "gb";
		// Only "es" gets InfoProviderEs; every other code, including "", "xx" and "zz", gets
		// InfoProviderRes.
		if (Repo.countryCode.equals("es"))
			Repo.infPrv = new InfoProviderEs();
		else
			Repo.infPrv = new InfoProviderRes();
	}

	/**
	 * Reads the stream in 4096-byte chunks until read returns -1, closes it, and decodes all the
	 * bytes at once with the platform default charset. If read throws, the exception propagates
	 * and the stream is left open.
	 */
	public static String readInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		int n = 0;
		byte[] b = new byte[4096];
		// A read can return fewer bytes than the buffer holds, so only the first n bytes of each
		// chunk are written.
		while ((n = in.read(b)) != -1) {
			stream.write(b, 0, n);
		}
		in.close();
		return stream.toString();
	}

	/**
	 * Builds a GET for the url and gives it the header set from addHeader2.
	 */
	public static HttpUriRequest insertHeader(String url) {
		HttpUriRequest req = new HttpGet(url);
		addHeader2(req);
		return req;
	}

	/**
	 * Adds a desktop-browser header set that asks for HTML or XML, prefers Spanish then English,
	 * and allows gzip or deflate encoding.
	 */
	public static void addHeader(HttpUriRequest req) {
		req.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:30.0) Gecko/20100101 Firefox/30.0");
		req.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		req.addHeader("Accept-Language", "es-es,es;q=0.8,en-us;q=0.5,en;q=0.3");
		req.addHeader("Accept-Encoding", "gzip, deflate");
		req.addHeader("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
	}

	/**
	 * Adds a second browser header set that accepts any type, labels the request as XML, sends a
	 * fixed cookie string and asks for a kept-alive connection. Headers are added rather than
	 * replaced, so calling this twice on one request repeats each header.
	 */
	public static void addHeader2(HttpUriRequest req) {
		req.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.130 Safari/537.36");
		req.addHeader("Accept", "*/*");
		req.addHeader("Content-Type", "application/xml");
		req.addHeader("Cookie", "JSESSIONID=<SESSION_ID>; FS_tokenIQL=<SESSION_TOKEN>; __qca=<QCA_ID>; __utma=<UTMA_ID>; __utmb=<UTMB_ID>; __utmc=<UTMC_ID>; __utmz=<UTMZ_ID>; __gads=<GADS_ID>");
		req.addHeader("Connection", "keep-alive");
	}

	/**
	 * Falls back to the device's last known location. Repo.googlePosition is set first, so
	 * getLocationUser skips telephony from then on, whichever branch follows.
	 */
	private static void runGoogleLocation(final Context ctx) {
		Repo.googlePosition = true;
		final Location location = new LocationHelper().getLastLocation(ctx);
		// With no location, a dialog asks the user to enable location, and its OK button opens the
		// system location settings. "xx" is stored at once as the code.
		if (location == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage(ctx.getString(R.string.ErrorLocation2)).setCancelable(false).setNegativeButton(ctx.getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					ctx.startActivity(viewIntent);
					dialog.cancel();
				}
			});
			builder.show();
			Repo.countryCode = "xx";
		} else {
			// Reverse geocoding runs off the calling thread. When it finishes, it overwrites
			// Repo.countryCode and Repo.infPrv, which getLocationUser may already have set to
			// InfoProviderRes in the meantime.
			Thread t = new Thread() {
				public void run() {
					List<Address> addresses = ReverseGeocode.getFromLocation(location.getLatitude(), location.getLongitude());
					// The first address's country decides; an empty result stores "zz".
					if (addresses.size() > 0)
						Repo.countryCode = addresses.get(0).getCountryCode().toLowerCase(Locale.getDefault());
					else
						Repo.countryCode = "zz";
					// Makes the provider choice again here because this thread finishes after
					// getLocationUser has already made its own choice.
					if (Repo.countryCode.equals("es"))
						Repo.infPrv = new InfoProviderEs();
					else
						Repo.infPrv = new InfoProviderRes();
				}
			};
			t.start();
		}
	}

	/**
	 * Derives a display status from the times at both ends of the flight, each given as "HH:mm" or
	 * as text without a colon. The localized "scheduled" text is the baseline. Passed origin times
	 * switch it to "en route", and passed destination times then win with "landed", because that
	 * check runs last. For a language outside the nine listed, the baseline is the incoming result
	 * and the later states use English text.
	 */
	public static String getStatusFlight(String result, String getOriTimeGate, String getOriTimeRunWay, String getDesTimeGate, String getDesTimeRunWay) {
		String res = result;
		boolean update = false;
		Calendar calendar1 = null;
		Calendar calendar2 = null;

		// Repo.lang is filled lazily from the device locale the first time a status is built.
		if (Repo.lang == null)
			setLocaleCountry();
		if (Repo.lang.equals("ca"))
			res = "Programat";
		if (Repo.lang.equals("de"))
			res = "Geplant";
		if (Repo.lang.equals("es"))
			res = "Programado";
		if (Repo.lang.equals("fr"))
			res = "Prévu";
		if (Repo.lang.equals("it"))
			res = "In programma";
		if (Repo.lang.equals("ja"))
			res = "予定";
		if (Repo.lang.equals("ko"))
			res = "예약";
		if (Repo.lang.equals("zh"))
			res = "預定";
		if (Repo.lang.equals("ru"))
			res = "плановый";

		// A colon is the only test for a usable time; strings without one are skipped instead of
		// parsed.
		if (getOriTimeRunWay.contains(":") || getOriTimeGate.contains(":")) {
			// getCalendarTime places each time on today's date, so it is compared with the current
			// clock.
			if (getOriTimeRunWay.contains(":"))
				calendar1 = getCalendarTime(getOriTimeRunWay);
			if (getOriTimeGate.contains(":"))
				calendar2 = getCalendarTime(getOriTimeGate);
			// A runway time counts as soon as it has passed; a gate time counts only five minutes
			// (300000 ms) after it. At 10:00, gate "09:57" gives 10:02, still ahead, so nothing
			// changes; gate "09:50" gives 09:55, already passed, so the status becomes "En route".
			if (calendar1 != null)
				if (calendar1.getTimeInMillis() < System.currentTimeMillis())
					update = true;
			if (calendar2 != null)
				if (calendar2.getTimeInMillis() + (1000 * 60 * 5) < System.currentTimeMillis())
					update = true;
			if (update) {
				res = "En route";
				if (Repo.lang.equals("ca"))
					res = "En vol";
				if (Repo.lang.equals("de"))
					res = "Unterwegs";
				if (Repo.lang.equals("es"))
					res = "En vuelo";
				if (Repo.lang.equals("fr"))
					res = "En ligne";
				if (Repo.lang.equals("it"))
					res = "In viaggio";
				if (Repo.lang.equals("ja"))
					res = "のルート";
				if (Repo.lang.equals("ko"))
					res = "도중에";
				if (Repo.lang.equals("zh"))
					res = "途中";
				if (Repo.lang.equals("ru"))
					res = "в пути";
			}
		}
		// Resets the flags so the destination check starts clean; without this reset, a passed
		// origin time would mark the flight as landed.
		update = false;
		calendar1 = null;
		calendar2 = null;
		if (getDesTimeRunWay.contains(":") || getDesTimeGate.contains(":")) {
			if (getDesTimeRunWay.contains(":"))
				calendar1 = getCalendarTime(getDesTimeRunWay);
			if (getDesTimeGate.contains(":"))
				calendar2 = getCalendarTime(getDesTimeGate);
			if (calendar1 != null)
				if (calendar1.getTimeInMillis() < System.currentTimeMillis())
					update = true;
			if (calendar2 != null)
				if (calendar2.getTimeInMillis() + (1000 * 60 * 5) < System.currentTimeMillis())
					update = true;
			// At 12:00 with desTimeRunWay "11:40", the time has passed, so the status becomes
			// "Landed" even if the origin step already chose "En route".
			if (update) {
				res = "Landed";
				if (Repo.lang.equals("ca"))
					res = "A terra";
				if (Repo.lang.equals("de"))
					res = "Gelandet";
				if (Repo.lang.equals("es"))
					res = "En tierra";
				if (Repo.lang.equals("fr"))
					res = "Atterri";
				if (Repo.lang.equals("it"))
					res = "Atterrato";
				if (Repo.lang.equals("ja"))
					res = "着陸";
				if (Repo.lang.equals("ko"))
					res = "착륙";
				if (Repo.lang.equals("zh"))
					res = "登陸";
				if (Repo.lang.equals("ru"))
					res = "приземлился";
			}
		}
		return res;
	}

	/**
	 * Reads the five values under the same keys that buildDataToInfor writes. A missing time key
	 * yields null, which getStatusFlight cannot test with contains.
	 */
	public static String getStatusFlight(Bundle bun) {
		String res, getOriTimeGate, getOriTimeRunWay, getDesTimeGate, getDesTimeRunWay;
		res = bun.getString("getStatus");
		getOriTimeGate = bun.getString("getOriTimeGate");
		getOriTimeRunWay = bun.getString("getOriTimeRunWay");
		getDesTimeGate = bun.getString("getDesTimeGate");
		getDesTimeRunWay = bun.getString("getDesTimeRunWay");
		return getStatusFlight(res, getOriTimeGate, getOriTimeRunWay, getDesTimeGate, getDesTimeRunWay);
	}

	/**
	 * Advances a stored status one step by substring match. With ori true, a "scheduled" text
	 * becomes the same language's "en route"; otherwise an "en route" text becomes "landed". For
	 * example, ori false turns "Unterwegs" into "Gelandet". A status that matches none of the
	 * texts is written back unchanged.
	 */
	public static void updateStatus(boolean ori, FlightData data) {
		String status = data.getStatus();
		if (ori) {
			if (status.contains("Scheduled"))
				status = "En route";
			if (status.contains("Programado"))
				status = "En vuelo";
			if (status.contains("Geplant"))
				status = "Unterwegs";
			if (status.contains("In programma"))
				status = "In viaggio";
			if (status.contains("Prévu"))
				status = "En ligne";
			if (status.contains("予定"))
				status = "のルート";
			if (status.contains("예약"))
				status = "도중에";
		} else {
			if (status.contains("En route"))
				status = "Landed";
			if (status.contains("En vuelo"))
				status = "En Tierra";
			if (status.contains("Unterwegs"))
				status = "Gelandet";
			if (status.contains("In viaggio"))
				status = "Atterrato";
			if (status.contains("En ligne"))
				status = "Atterri";
			if (status.contains("のルート"))
				status = "着陸";
			if (status.contains("도중에"))
				status = "착륙";
		}
		data.setStatus(status);
	}

	/**
	 * Takes the hour from characters 0-1 and the minutes from 3-4, so "07:45" becomes today at
	 * 07:45. A shorter string throws StringIndexOutOfBoundsException, and non-digits throw
	 * NumberFormatException.
	 */
	public static Calendar getCalendarTime(String hour) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour.substring(0, 2)));
		calendar.set(Calendar.MINUTE, Integer.parseInt(hour.substring(3, 5)));
		// on the minute: two times of the day differ by whole minutes
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * Splits the date as day/month/two-digit year and adds 2000, so ("18:30", "05/03/14") gives 5
	 * March 2014 at 18:30:00. The month is reduced by one because Calendar months start at zero.
	 * Milliseconds keep the current clock's value.
	 */
	public static Calendar getCalendarTimeSecond(String hour, String date) {
		Calendar calendar = Calendar.getInstance();
		StringTokenizer tokens = new StringTokenizer(date, "/");
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(tokens.nextToken()));
		calendar.set(Calendar.MONTH, Integer.parseInt(tokens.nextToken()) - 1);
		calendar.set(Calendar.YEAR, Integer.parseInt(tokens.nextToken()) + 2000);
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour.substring(0, 2)));
		calendar.set(Calendar.MINUTE, Integer.parseInt(hour.substring(3, 5)));
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}

	/**
	 * Flattens a FlightData and both of its weather records into a Bundle of strings, naming each
	 * key after its getter. Weather keys end in O for the origin city and D for the destination,
	 * with _c and _f for Celsius and Fahrenheit, and forecasts cover days 0 to 3. Readers such as
	 * getStatusFlight(Bundle) depend on these exact key names.
	 */
	public static Bundle buildDataToInfor(FlightData data) {
		Bundle bun = new Bundle();
		bun.putString("getNumflight", data.getNumflight());
		bun.putString("getStatus", data.getStatus());
		bun.putString("getTerminalDepar", data.getTerminalDepar());
		bun.putString("getGateDepar", data.getGateDepar());
		bun.putString("getOriTimeExpected", data.getOriTimeExpected());
		bun.putString("getOriTimeGate", data.getOriTimeGate());
		bun.putString("getOriTimeRunWay", data.getOriTimeRunWay());
		bun.putString("getTerminalArrive", data.getTerminalArrive());
		bun.putString("getRoom", data.getRoom());
		bun.putString("getTape", data.getTape());
		bun.putString("getDesTimeExpected", data.getDesTimeExpected());
		bun.putString("getDesTimeGate", data.getDesTimeGate());
		bun.putString("getDesTimeRunWay", data.getDesTimeRunWay());
		bun.putString("getTime", data.getTime());
		bun.putString("getCompany", data.getCompany());
		bun.putString("getExpectedDuration", data.getExpectedDuration());
		bun.putString("getPlane", data.getPlane());
		bun.putString("getOrigin", data.getOrigin());
		bun.putString("getOrigin2", data.getOrigin2());
		bun.putString("getOridate", data.getOridate());
		bun.putString("getOriTimeScheduled", data.getOriTimeScheduled());
		bun.putString("getDestination", data.getDestination());
		bun.putString("getDestination2", data.getDestination2());
		bun.putString("getDesdate", data.getDesdate());
		bun.putString("getDesTimeScheduled", data.getDesTimeScheduled());
		// getCityweaOrg and getCityweaDes must return objects here, or the call throws before the
		// Bundle is complete.
		bun.putString("getCity_dataO", data.getCityweaOrg().getCity_data());
		bun.putString("getLongitudeO", data.getCityweaOrg().getLongitude());
		bun.putString("getLatitudeO", data.getCityweaOrg().getLatitude());
		bun.putString("getCur_humidityO", data.getCityweaOrg().getCur_humidity());
		bun.putString("getCur_iconO", data.getCityweaOrg().getCur_icon());
		bun.putString("getCur_temp_cO", data.getCityweaOrg().getCur_temp_c());
		bun.putString("getCur_temp_fO", data.getCityweaOrg().getCur_temp_f());
		bun.putString("getCur_humidityD", data.getCityweaDes().getCur_humidity());
		bun.putString("getCur_iconD", data.getCityweaDes().getCur_icon());
		bun.putString("getCur_temp_cD", data.getCityweaDes().getCur_temp_c());
		bun.putString("getCur_temp_fD", data.getCityweaDes().getCur_temp_f());

		bun.putString("getFor_0_dayO", data.getCityweaOrg().getFor_0_day());
		bun.putString("getFor_0_highO_c", data.getCityweaOrg().getFor_0_high_c());
		bun.putString("getFor_0_lowO_c", data.getCityweaOrg().getFor_0_low_c());
		bun.putString("getFor_0_highO_f", data.getCityweaOrg().getFor_0_high_f());
		bun.putString("getFor_0_lowO_f", data.getCityweaOrg().getFor_0_low_f());
		bun.putString("getFor_0_iconO", data.getCityweaOrg().getFor_0_icon());
		bun.putString("getFor_1_dayO", data.getCityweaOrg().getFor_1_day());
		bun.putString("getFor_1_highO_c", data.getCityweaOrg().getFor_1_high_c());
		bun.putString("getFor_1_lowO_c", data.getCityweaOrg().getFor_1_low_c());
		bun.putString("getFor_1_highO_f", data.getCityweaOrg().getFor_1_high_f());
		bun.putString("getFor_1_lowO_f", data.getCityweaOrg().getFor_1_low_f());
		bun.putString("getFor_1_iconO", data.getCityweaOrg().getFor_1_icon());
		bun.putString("getFor_2_dayO", data.getCityweaOrg().getFor_2_day());
		bun.putString("getFor_2_highO_c", data.getCityweaOrg().getFor_2_high_c());
		bun.putString("getFor_2_lowO_c", data.getCityweaOrg().getFor_2_low_c());
		bun.putString("getFor_2_highO_f", data.getCityweaOrg().getFor_2_high_f());
		bun.putString("getFor_2_lowO_f", data.getCityweaOrg().getFor_2_low_f());
		bun.putString("getFor_2_iconO", data.getCityweaOrg().getFor_2_icon());
		bun.putString("getFor_3_dayO", data.getCityweaOrg().getFor_3_day());
		bun.putString("getFor_3_highO_c", data.getCityweaOrg().getFor_3_high_c());
		bun.putString("getFor_3_lowO_c", data.getCityweaOrg().getFor_3_low_c());
		bun.putString("getFor_3_highO_f", data.getCityweaOrg().getFor_3_high_f());
		bun.putString("getFor_3_lowO_f", data.getCityweaOrg().getFor_3_low_f());
		bun.putString("getFor_3_iconO", data.getCityweaOrg().getFor_3_icon());

		bun.putString("getCity_dataD", data.getCityweaDes().getCity_data());
		bun.putString("getLongitudeD", data.getCityweaDes().getLongitude());
		bun.putString("getLatitudeD", data.getCityweaDes().getLatitude());
		bun.putString("getFor_0_dayD", data.getCityweaDes().getFor_0_day());
		bun.putString("getFor_0_highD_c", data.getCityweaDes().getFor_0_high_c());
		bun.putString("getFor_0_lowD_c", data.getCityweaDes().getFor_0_low_c());
		bun.putString("getFor_0_highD_f", data.getCityweaDes().getFor_0_high_f());
		bun.putString("getFor_0_lowD_f", data.getCityweaDes().getFor_0_low_f());
		bun.putString("getFor_0_iconD", data.getCityweaDes().getFor_0_icon());
		bun.putString("getFor_1_dayD", data.getCityweaDes().getFor_1_day());
		bun.putString("getFor_1_highD_c", data.getCityweaDes().getFor_1_high_c());
		bun.putString("getFor_1_lowD_c", data.getCityweaDes().getFor_1_low_c());
		bun.putString("getFor_1_highD_f", data.getCityweaDes().getFor_1_high_f());
		bun.putString("getFor_1_lowD_f", data.getCityweaDes().getFor_1_low_f());
		bun.putString("getFor_1_iconD", data.getCityweaDes().getFor_1_icon());
		bun.putString("getFor_2_dayD", data.getCityweaDes().getFor_2_day());
		bun.putString("getFor_2_highD_c", data.getCityweaDes().getFor_2_high_c());
		bun.putString("getFor_2_lowD_c", data.getCityweaDes().getFor_2_low_c());
		bun.putString("getFor_2_highD_f", data.getCityweaDes().getFor_2_high_f());
		bun.putString("getFor_2_lowD_f", data.getCityweaDes().getFor_2_low_f());
		bun.putString("getFor_2_iconD", data.getCityweaDes().getFor_2_icon());
		bun.putString("getFor_3_dayD", data.getCityweaDes().getFor_3_day());
		bun.putString("getFor_3_highD_c", data.getCityweaDes().getFor_3_high_c());
		bun.putString("getFor_3_lowD_c", data.getCityweaDes().getFor_3_low_c());
		bun.putString("getFor_3_highD_f", data.getCityweaDes().getFor_3_high_f());
		bun.putString("getFor_3_lowD_f", data.getCityweaDes().getFor_3_low_f());
		bun.putString("getFor_3_iconD", data.getCityweaDes().getFor_3_icon());
		return bun;
	}

	/**
	 * Stores the device language code, such as "es" or "de", which the status texts in
	 * getStatusFlight compare against.
	 */
	public static void setLocaleCountry() {
		Repo.lang = Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault());
		if (Repo.lang == null)
			Repo.lang = "en";
	}

	/**
	 * Formats the date as yyyy-MM-dd with zero padding. Calendar.MONTH is zero-based, hence the
	 * +1, so 5 January 2014 gives "2014-01-05".
	 */
	public static String buildStringDate(Calendar calen) {
		String year = "" + calen.get(Calendar.YEAR);
		String month = "" + (calen.get(Calendar.MONTH) + 1);
		if (month.length() == 1)
			month = "0" + month;

		String day = "" + calen.get(Calendar.DAY_OF_MONTH);
		if (day.length() == 1)
			day = "0" + day;
		return year + "-" + month + "-" + day;
	}

	/**
	 * Returns true when the searched date in AirportFlightsActivity equals today's string from
	 * buildStringDate, or when it is empty because no date was searched.
	 */
	public static boolean isToday() {
		Calendar calendar = Calendar.getInstance();
		String date = CodeUtils.buildStringDate(calendar);
		return AirportFlightsActivity.dateSearch.equals(date) || AirportFlightsActivity.dateSearch.equals("");
	}

	/**
	 * Starts the tracker once per process; the 30 is the dispatch period in seconds. The version
	 * name and language are cached at the same time for the event labels.
	 */
	public static void setupGoogleAnalytics(Context con) {
		if (Repo.tracker == null) {
			Repo.tracker = GoogleAnalyticsTracker.getInstance();
			Repo.tracker.startNewSession("UA-XXXXXXXX-X", 30, con);
			Repo.versionName = CodeUtils.getVersionName(con);
			setLocaleCountry();
		}
	}

	/**
	 * Records a page view and an event whose label joins version and country, for example "v-es"
	 * for versionName v and code es.
	 */
	public static void sendGoogleAnalyticsReport(Context con, String pageView, String category, String action) {
		if (Repo.tracker == null)
			setupGoogleAnalytics(con);
		Repo.tracker.trackPageView(pageView);
		Repo.tracker.trackEvent(category, action, Repo.versionName + "-" + Repo.countryCode, 0);
	}

	/**
	 * Works like sendGoogleAnalyticsReport but appends extra as a third label part.
	 */
	public static void sendGoogleAnalyticsReportEx(Context con, String pageView, String category, String action, String extra) {
		if (Repo.tracker == null)
			setupGoogleAnalytics(con);
		Repo.tracker.trackPageView(pageView);
		Repo.tracker.trackEvent(category, action, Repo.versionName + "-" + Repo.countryCode + "-" + extra, 0);
	}

	/**
	 * Sends an event only, with no page view; the label is versionName-countryCode.
	 */
	public static void sendEventGoogleAnalystics(Context con, String category, String action) {
		if (Repo.tracker == null)
			setupGoogleAnalytics(con);
		Repo.tracker.trackEvent(category, action, Repo.versionName + "-" + Repo.countryCode, 0);
	}

	/**
	 * Sends an event only, with extra appended to the label.
	 */
	public static void sendEventGoogleAnalysticsEx(Context con, String category, String action, String extra) {
		if (Repo.tracker == null)
			setupGoogleAnalytics(con);
		Repo.tracker.trackEvent(category, action, Repo.versionName + "-" + Repo.countryCode + "-" + extra, 0);
	}

	/**
	 * Shows a non-cancelable notice built from string resources; its OK button only closes it.
	 * show() does not block, so the event is sent as soon as the dialog appears.
	 */
	public static void stopService(Context con) {
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setMessage(con.getString(R.string.app_name) + " " + con.getString(R.string.StopService1) + "\n" + con.getString(R.string.StopService2) + "\n" + con.getString(R.string.StopService3) + "\n\n" + con.getString(R.string.about3) + "\nwww.flightapp.example").setCancelable(false).setNegativeButton(con.getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		builder.show();
		sendEventGoogleAnalystics(con, "STOP_SERVICE", "STOP_SERVICE");
	}

	/**
	 * Swaps a weather icon for a hot or cold variant, using a temperature string whose last two
	 * characters are a unit suffix. Fahrenheit limits apply when the text contains "F"; otherwise
	 * Celsius limits apply. A string of two characters or fewer, or any parse failure, returns the
	 * icon unchanged.
	 */
	public static String hotSunny(String temphigh, String icon) {
		int length = temphigh.length();
		try {
			if (length > 2) {
				int temp = Integer.parseInt(temphigh.substring(0, temphigh.length() - 2));
				// The Fahrenheit limits 89, 96 and 41 track the Celsius 31, 35 and 5 below. A
				// sunny icon above the lower hot limit turns hot, any icon above the higher limit
				// turns hot, and any icon below the cold limit turns cold.
				if (temphigh.contains("F")) {
					if (temp > 89 && (icon.equals("wsymbol_0001_sunny") || icon.equals("wsymbol_0002_sunny_intervals")))
						icon = "wsymbol_0001_sunny_b";
					else if (temp > 96)
						icon = "wsymbol_0001_sunny_b";
					else if (temp < 41)
						icon = "wsymbol_0001_sunny_c";
				} else {
					// Given "33ºC" and icon "wsymbol_0001_sunny", the number is "33", which is
					// above 31, so the result is "wsymbol_0001_sunny_b". With a cloudy icon, 33 is
					// under 35 and over 5, so the icon is kept.
					if (temp > 31 && (icon.equals("wsymbol_0001_sunny") || icon.equals("wsymbol_0002_sunny_intervals")))
						icon = "wsymbol_0001_sunny_b";
					else if (temp > 35)
						icon = "wsymbol_0001_sunny_b";
					else if (temp < 5)
						icon = "wsymbol_0001_sunny_c";
				}
			}
		} catch (Exception e) {
		}
		return icon;
	}

	/**
	 * Uses Fahrenheit only when Repo.countryCode is "us"; any other code, null included, shows
	 * Celsius.
	 */
	public static void setTextTemperature(TextView text, String dataC, String dataF) {
		String country = Repo.countryCode;
		if (!"us".equals(country))
			text.setText(dataC + "ºC");
		else
			text.setText(dataF + "ºF");
	}

	/**
	 * Returns the current time as zero-padded 24-hour HH:mm, so 9:05 gives "09:05".
	 */
	public static String getHour() {
		Calendar calen = Calendar.getInstance();

		String hour = "" + calen.get(Calendar.HOUR_OF_DAY);
		if (hour.length() == 1)
			hour = "0" + hour;
		String minute = "" + calen.get(Calendar.MINUTE);
		if (minute.length() == 1)
			minute = "0" + minute;

		return hour + ":" + minute;
	}

	/**
	 * Returns false when there is no active network or when it is not yet connected.
	 */
	public static boolean isConnected(Context con) {
		ConnectivityManager cm = (ConnectivityManager) con.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Loads the cached row for the current flight number into Repo.infPrv's FlightData, then opens
	 * the details screen with that data. The cursor must hold at least one row, because the row is
	 * read right after moveToNext moves to the first result.
	 */
	public static void readDataFromCacheData(Context con) {
		iVuelosDbAdapter dbAdapter = iVuelosDbAdapter.getInstance(con);
		Cursor cursor = dbAdapter.selectCacheFlights(Repo.infPrv.getNumflight());
		if (cursor != null) {
			sendEventGoogleAnalystics(con, "PushButton", "SEARCH_CACHE_USED");
			cursor.moveToNext();
			// storeAllData must run before buildDataToInfor, because the Bundle is built from the
			// FlightData that it fills.
			storeAllData(cursor);
			cursor.close();
			Intent intent = new Intent();
			intent.putExtras(CodeUtils.buildDataToInfor(Repo.infPrv.getFliData()));
			// CLEAR_TOP closes any activities above an existing details screen instead of stacking
			// another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			CodeUtils.showActivity(con, "FlightDetailsActivity", intent);
		}
	}

	/**
	 * Checks whether a cached copy exists for the current flight number and, if so, asks the user
	 * whether to use it. con is cast to Activity, so it must be one. The events record which path
	 * ran: rows found, no rows, or a null cursor.
	 */
	public static void searchInCacheData(Context con) {
		iVuelosDbAdapter dbAdapter = iVuelosDbAdapter.getInstance(con);
		Cursor cursor = dbAdapter.selectCacheFlights(Repo.infPrv.getNumflight());
		sendEventGoogleAnalystics(con, "PushButton", "SEARCH_CACHE");
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				sendEventGoogleAnalystics(con, "PushButton", "SEARCH_CACHE_EXITS");
				Intent intent = new Intent();
				Bundle bun = new Bundle();
				cursor.moveToNext();
				// The question shows the cached row's date and time, joined by a space, inside the
				// noConnectionData format string.
				String date = String.format(con.getString(R.string.noConnectionData), cursor.getString(cursor.getColumnIndex("date")) + " " + cursor.getString(cursor.getColumnIndex("time")));
				bun.putString("question", date);
				intent.putExtras(bun);
				// The user's reply arrives in the caller's onActivityResult with request code 1.
				showActivityResult((Activity) con, "dialog.QuestionActivity", intent, 1);
			} else {
				sendEventGoogleAnalystics(con, "PushButton", "SEARCH_CACHE_NO_EXITS");
				Toast.makeText(con, con.getString(R.string.noConnectionNodata), Toast.LENGTH_LONG).show();
			}
			// The cursor is closed on both row-count paths; the null path has nothing to close.
			cursor.close();
		} else {
			sendEventGoogleAnalystics(con, "PushButton", "SEARCH_CACHE_ERROR");
			Toast.makeText(con, con.getString(R.string.noConnectionNodata), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies each column of the current cursor row into Repo.infPrv's FlightData and its two
	 * weather records. Column names match the fields, with wea_org_ and wea_des_ prefixes for
	 * origin and destination weather. getColumnIndex returns -1 for a missing column, and
	 * getString then fails.
	 */
	private static void storeAllData(Cursor cursor) {
		Repo.infPrv.getFliData().setTime(cursor.getString(cursor.getColumnIndex("time")));
		Repo.infPrv.getFliData().setStatus(cursor.getString(cursor.getColumnIndex("status")));
		Repo.infPrv.getFliData().setCompany(cursor.getString(cursor.getColumnIndex("company")));
		Repo.infPrv.getFliData().setExpectedDuration(cursor.getString(cursor.getColumnIndex("expectedDuration")));
		Repo.infPrv.getFliData().setPlane(cursor.getString(cursor.getColumnIndex("plane")));

		Repo.infPrv.getFliData().setOrigin(cursor.getString(cursor.getColumnIndex("origin")));
		Repo.infPrv.getFliData().setOrigin2(cursor.getString(cursor.getColumnIndex("origin2")));
		Repo.infPrv.getFliData().setOridate(cursor.getString(cursor.getColumnIndex("oridate")));
		Repo.infPrv.getFliData().setOriTimeScheduled(cursor.getString(cursor.getColumnIndex("oriTimeScheduled")));
		Repo.infPrv.getFliData().setTerminalDepar(cursor.getString(cursor.getColumnIndex("terminalDepar")));
		Repo.infPrv.getFliData().setGateDepar(cursor.getString(cursor.getColumnIndex("gateDepar")));
		Repo.infPrv.getFliData().setOriTimeExpected(cursor.getString(cursor.getColumnIndex("oriTimeExpected")));
		Repo.infPrv.getFliData().setOriTimeGate(cursor.getString(cursor.getColumnIndex("oriTimeGate")));
		Repo.infPrv.getFliData().setOriTimeRunWay(cursor.getString(cursor.getColumnIndex("oriTimeRunWay")));

		Repo.infPrv.getFliData().setDestination(cursor.getString(cursor.getColumnIndex("destination")));
		Repo.infPrv.getFliData().setDestination2(cursor.getString(cursor.getColumnIndex("destination2")));
		Repo.infPrv.getFliData().setDesdate(cursor.getString(cursor.getColumnIndex("desdate")));
		Repo.infPrv.getFliData().setDesTimeScheduled(cursor.getString(cursor.getColumnIndex("desTimeScheduled")));
		Repo.infPrv.getFliData().setTerminalArrive(cursor.getString(cursor.getColumnIndex("terminalArrive")));
		Repo.infPrv.getFliData().setRoom(cursor.getString(cursor.getColumnIndex("room")));
		Repo.infPrv.getFliData().setTape(cursor.getString(cursor.getColumnIndex("tape")));
		Repo.infPrv.getFliData().setDesTimeExpected(cursor.getString(cursor.getColumnIndex("desTimeExpected")));
		Repo.infPrv.getFliData().setDesTimeGate(cursor.getString(cursor.getColumnIndex("desTimeGate")));
		Repo.infPrv.getFliData().setDesTimeRunWay(cursor.getString(cursor.getColumnIndex("desTimeRunWay")));

		// Copies the origin weather in this order: name, location, current readings, then forecast
		// days 0 to 3.
		Repo.infPrv.getFliData().getCityweaOrg().setName(cursor.getString(cursor.getColumnIndex("wea_org_name")));
		Repo.infPrv.getFliData().getCityweaOrg().setCity_data(cursor.getString(cursor.getColumnIndex("wea_org_city_data")));
		Repo.infPrv.getFliData().getCityweaOrg().setLongitude(cursor.getString(cursor.getColumnIndex("wea_org_longitude")));
		Repo.infPrv.getFliData().getCityweaOrg().setLatitude(cursor.getString(cursor.getColumnIndex("wea_org_latitude")));
		Repo.infPrv.getFliData().getCityweaOrg().setCur_temp_c(cursor.getString(cursor.getColumnIndex("wea_org_cur_temp_c")));
		Repo.infPrv.getFliData().getCityweaOrg().setCur_temp_f(cursor.getString(cursor.getColumnIndex("wea_org_cur_temp_f")));
		Repo.infPrv.getFliData().getCityweaOrg().setCur_humidity(cursor.getString(cursor.getColumnIndex("wea_org_cur_humidity")));
		Repo.infPrv.getFliData().getCityweaOrg().setCur_icon(cursor.getString(cursor.getColumnIndex("wea_org_cur_icon")));

		Repo.infPrv.getFliData().getCityweaOrg().setFor_0_day(cursor.getString(cursor.getColumnIndex("wea_org_for_0_day")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_0_icon(cursor.getString(cursor.getColumnIndex("wea_org_for_0_icon")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_0_high_c(cursor.getString(cursor.getColumnIndex("wea_org_for_0_high_c")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_0_high_f(cursor.getString(cursor.getColumnIndex("wea_org_for_0_high_f")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_0_low_c(cursor.getString(cursor.getColumnIndex("wea_org_for_0_low_c")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_0_low_f(cursor.getString(cursor.getColumnIndex("wea_org_for_0_low_f")));

		Repo.infPrv.getFliData().getCityweaOrg().setFor_1_day(cursor.getString(cursor.getColumnIndex("wea_org_for_1_day")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_1_icon(cursor.getString(cursor.getColumnIndex("wea_org_for_1_icon")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_1_high_c(cursor.getString(cursor.getColumnIndex("wea_org_for_1_high_c")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_1_high_f(cursor.getString(cursor.getColumnIndex("wea_org_for_1_high_f")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_1_low_c(cursor.getString(cursor.getColumnIndex("wea_org_for_1_low_c")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_1_low_f(cursor.getString(cursor.getColumnIndex("wea_org_for_1_low_f")));

		Repo.infPrv.getFliData().getCityweaOrg().setFor_2_day(cursor.getString(cursor.getColumnIndex("wea_org_for_2_day")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_2_icon(cursor.getString(cursor.getColumnIndex("wea_org_for_2_icon")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_2_high_c(cursor.getString(cursor.getColumnIndex("wea_org_for_2_high_c")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_2_high_f(cursor.getString(cursor.getColumnIndex("wea_org_for_2_high_f")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_2_low_c(cursor.getString(cursor.getColumnIndex("wea_org_for_2_low_c")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_2_low_f(cursor.getString(cursor.getColumnIndex("wea_org_for_2_low_f")));

		Repo.infPrv.getFliData().getCityweaOrg().setFor_3_day(cursor.getString(cursor.getColumnIndex("wea_org_for_3_day")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_3_icon(cursor.getString(cursor.getColumnIndex("wea_org_for_3_icon")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_3_high_c(cursor.getString(cursor.getColumnIndex("wea_org_for_3_high_c")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_3_high_f(cursor.getString(cursor.getColumnIndex("wea_org_for_3_high_f")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_3_low_c(cursor.getString(cursor.getColumnIndex("wea_org_for_3_low_c")));
		Repo.infPrv.getFliData().getCityweaOrg().setFor_3_low_f(cursor.getString(cursor.getColumnIndex("wea_org_for_3_low_f")));

		// Copies the destination weather in the same order and with the same fields as the origin
		// block.
		Repo.infPrv.getFliData().getCityweaDes().setName(cursor.getString(cursor.getColumnIndex("wea_des_name")));
		Repo.infPrv.getFliData().getCityweaDes().setCity_data(cursor.getString(cursor.getColumnIndex("wea_des_city_data")));
		Repo.infPrv.getFliData().getCityweaDes().setLongitude(cursor.getString(cursor.getColumnIndex("wea_des_longitude")));
		Repo.infPrv.getFliData().getCityweaDes().setLatitude(cursor.getString(cursor.getColumnIndex("wea_des_latitude")));
		Repo.infPrv.getFliData().getCityweaDes().setCur_temp_c(cursor.getString(cursor.getColumnIndex("wea_des_cur_temp_c")));
		Repo.infPrv.getFliData().getCityweaDes().setCur_temp_f(cursor.getString(cursor.getColumnIndex("wea_des_cur_temp_f")));
		Repo.infPrv.getFliData().getCityweaDes().setCur_humidity(cursor.getString(cursor.getColumnIndex("wea_des_cur_humidity")));
		Repo.infPrv.getFliData().getCityweaDes().setCur_icon(cursor.getString(cursor.getColumnIndex("wea_des_cur_icon")));

		Repo.infPrv.getFliData().getCityweaDes().setFor_0_day(cursor.getString(cursor.getColumnIndex("wea_des_for_0_day")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_0_icon(cursor.getString(cursor.getColumnIndex("wea_des_for_0_icon")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_0_high_c(cursor.getString(cursor.getColumnIndex("wea_des_for_0_high_c")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_0_high_f(cursor.getString(cursor.getColumnIndex("wea_des_for_0_high_f")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_0_low_c(cursor.getString(cursor.getColumnIndex("wea_des_for_0_low_c")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_0_low_f(cursor.getString(cursor.getColumnIndex("wea_des_for_0_low_f")));

		Repo.infPrv.getFliData().getCityweaDes().setFor_1_day(cursor.getString(cursor.getColumnIndex("wea_des_for_1_day")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_1_icon(cursor.getString(cursor.getColumnIndex("wea_des_for_1_icon")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_1_high_c(cursor.getString(cursor.getColumnIndex("wea_des_for_1_high_c")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_1_high_f(cursor.getString(cursor.getColumnIndex("wea_des_for_1_high_f")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_1_low_c(cursor.getString(cursor.getColumnIndex("wea_des_for_1_low_c")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_1_low_f(cursor.getString(cursor.getColumnIndex("wea_des_for_1_low_f")));

		Repo.infPrv.getFliData().getCityweaDes().setFor_2_day(cursor.getString(cursor.getColumnIndex("wea_des_for_2_day")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_2_icon(cursor.getString(cursor.getColumnIndex("wea_des_for_2_icon")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_2_high_c(cursor.getString(cursor.getColumnIndex("wea_des_for_2_high_c")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_2_high_f(cursor.getString(cursor.getColumnIndex("wea_des_for_2_high_f")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_2_low_c(cursor.getString(cursor.getColumnIndex("wea_des_for_2_low_c")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_2_low_f(cursor.getString(cursor.getColumnIndex("wea_des_for_2_low_f")));

		Repo.infPrv.getFliData().getCityweaDes().setFor_3_day(cursor.getString(cursor.getColumnIndex("wea_des_for_3_day")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_3_icon(cursor.getString(cursor.getColumnIndex("wea_des_for_3_icon")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_3_high_c(cursor.getString(cursor.getColumnIndex("wea_des_for_3_high_c")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_3_high_f(cursor.getString(cursor.getColumnIndex("wea_des_for_3_high_f")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_3_low_c(cursor.getString(cursor.getColumnIndex("wea_des_for_3_low_c")));
		Repo.infPrv.getFliData().getCityweaDes().setFor_3_low_f(cursor.getString(cursor.getColumnIndex("wea_des_for_3_low_f")));
	}

	/**
	 * Does nothing for a null view; otherwise hides the soft keyboard attached to the view's
	 * window.
	 */
	public static void hideKeyboard(Context con, android.view.View v) {
		InputMethodManager imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (v != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Uses startActivity despite the name, so no result comes back to the caller; the Activity
	 * overload above is the one that takes a request code.
	 */
	public static void showActivityResult(Context context, String nameActivity, Intent intent) {
		intent.setClassName(Repo.NamePackage, Repo.NamePackage + "." + nameActivity);
		context.startActivity(intent);
	}

	/**
	 * Posts a custom-layout notification showing the text and the current time; tapping it opens
	 * FlightDetailsActivity with the flight's Bundle. id is both the notification id and the
	 * PendingIntent request code. A second call with the same id therefore replaces the shown
	 * notification and, through FLAG_UPDATE_CURRENT, the extras of its pending intent.
	 */
	public static void displayNotification(Context context, String text, int id, FlightData flyData) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.statusbar);
		views.setTextViewText(R.id.changeFlight, text);

		// Pads the time with zeros the same way getHour does.
		Calendar calen = Calendar.getInstance();
		String hour = "" + calen.get(Calendar.HOUR_OF_DAY);
		if (hour.length() == 1)
			hour = "0" + hour;
		String minute = "" + calen.get(Calendar.MINUTE);
		if (minute.length() == 1)
			minute = "0" + minute;
		views.setTextViewText(R.id.changeTime, hour + ":" + minute);

		Intent intent = new Intent(context, FlightDetailsActivity.class);
		intent.putExtras(buildDataToInfor(flyData));

		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_SAMPLE_CODE);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification status = new Notification();
		status.contentView = views;

		status.icon = R.drawable.ivuelos;
		status.contentIntent = contentIntent;
		// DEFAULT_ALL turns on the default sound, vibration and lights; FLAG_AUTO_CANCEL removes
		// the notification once it is tapped.
		status.defaults |= Notification.DEFAULT_ALL;
		status.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(id, status);
	}

	/**
	 * Returns a copy of the widget background in which each pixel with alpha above 60 takes
	 * alphaValue, while fainter pixels keep their own alpha, so transparent edges stay
	 * transparent. alphaValue should fit in 0-255, because it is shifted left 24 bits and 256
	 * would become 0.
	 */
	public static Bitmap updateAlphaImage(Context context, int alphaValue) {
		Bitmap myImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_back);
		int m_width = myImage.getWidth();
		int m_height = myImage.getHeight();
		// Este array guarda todos los pixeles individuales de la imagen
		int[] pixels = new int[m_width * m_height];

		myImage.getPixels(pixels, 0, m_width, 0, 0, m_width, m_height);

		for (int y = 0; y < m_height; y++) {
			for (int x = 0; x < m_width; x++) {
				int index = y * m_width + x;
				// Unpacks ARGB from one int: alpha in the top byte, then red, green and blue. With
				// alphaValue 128, 0xFF336699 becomes 0x80336699, while a pixel with alpha 40 is
				// kept as it is.
				int a = (pixels[index] >> 24) & 0xff;
				int r = (pixels[index] >> 16) & 0xff;
				int g = (pixels[index] >> 8) & 0xff;
				int b = pixels[index] & 0xff;

				if (a > 60)
					a = alphaValue;

				pixels[index] = (a << 24) | (r << 16) | (g << 8) | b;
			}
		}

		return Bitmap.createBitmap(pixels, 0, m_width, m_width, m_height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Registers the widget id with Repo.dataWidgets, which must already hold a context and an
	 * AppWidgetManager, and shows a placeholder. The placeholder has the update time, a message in
	 * the origin label, the other labels blank, and the refresh, animation and info controls
	 * hidden.
	 */
	public static void addWidget(Activity con, int idWidget) {
		Repo.dataWidgets.addWidget(idWidget);
		RemoteViews updateViews = new RemoteViews(Repo.dataWidgets.context.getPackageName(), R.layout.ivuelos_widget);

		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String currentTime = df.format(new Date());
		updateViews.setTextViewText(R.id.labelUpdate, currentTime);

		updateViews.setTextViewText(R.id.labelOrig, con.getString(R.string.MsgWidget));
		updateViews.setTextViewText(R.id.labelDes, "");
		updateViews.setTextViewText(R.id.labelOrigTime, "");
		updateViews.setTextViewText(R.id.labelDesTime, "");
		updateViews.setTextViewText(R.id.labelStatus, "");
		updateViews.setTextViewText(R.id.labelDate, "");
		updateViews.setTextViewText(R.id.labelDesTimeDelay, "");
		updateViews.setTextViewText(R.id.labelOrigTimeDelay, "");
		updateViews.setTextViewText(R.id.labelCode, "");
		updateViews.setViewVisibility(R.id.bt_refresh, View.INVISIBLE);
		updateViews.setViewVisibility(R.id.animation, View.INVISIBLE);
		updateViews.setViewVisibility(R.id.bt_info, View.INVISIBLE);

		Repo.dataWidgets.appWidgetManager.updateAppWidget(idWidget, updateViews);
		// Reuses the caller's own intent, retargeted by class name, so its extras reach
		// SetupWidgetActivity; the toast appears while that screen opens.
		showActivityResult(con, "SetupWidgetActivity", con.getIntent());
		Toast.makeText(con, con.getString(R.string.LostWidgetData), Toast.LENGTH_LONG).show();
	}
}

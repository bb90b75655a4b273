/*
 * Sets the Robolectric phone's state as the app reads it: permissions, a GSM network country, a
 * Wi-Fi connection, a last network location and the default time zone. AppTestCase calls setUp,
 * location and hour before each test, and hostClock after each one, to put back the zone saved
 * when the class loaded.
 */
package com.brimeza.ivuelosp;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/** The phone's state, set as a phone would have it: network, country, location and clock. */
public final class Device {

	/**
	 * Read once when the class loads, before any test changes the default.
	 */
	private static final TimeZone HOST_ZONE = TimeZone.getDefault();

	public static void setUp(Application app, String country) {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		network(app, true);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(tm).setNetworkCountryIso(country);
	}

	public static void network(Application app, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	public static void location(Application app, double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Stamped with the current time, so it counts as the newest known location, the one
		// LocationHelper picks by time.
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/** Puts the device in the time zone where it is now `hour` o'clock: the day's flights then stand still. */
	public static void hour(int hour) {
		TimeZone.setDefault(HOST_ZONE);
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Brings the hour difference into 0 to 23. With a UTC hour of 19 and a wanted hour of 10,
		// it gives ((10 - 19) % 24 + 24) % 24 = 15.
		int offset = ((hour - utc) % 24 + 24) % 24;
		// Offsets from 15 to 23 become -9 to -1, so the zone always stays between GMT-9 and
		// GMT+14. The 15 above becomes GMT-9.
		if (offset > 14)
			offset -= 24;
		// Only the hour is matched: the minutes stay those of the host's UTC clock.
		TimeZone.setDefault(TimeZone.getTimeZone(offset < 0 ? "GMT" + offset : "GMT+" + offset));
	}

	public static void hostClock() {
		TimeZone.setDefault(HOST_ZONE);
	}
}

/*
 * Reverse-geocodes a point through Google's geocoding JSON service and maps the first result's
 * address components onto one Address. Any failure, whether network, non-JSON text or missing
 * fields, is caught, and the method then returns an empty list.
 */
package com.brimeza.ivuelosp.utils;

import android.location.Address;

import com.brimeza.ivuelosp.providers.Connection;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google's reverse geocoding: the address of a point. Empty when nothing is found.
 */
public class ReverseGeocode {

	public static List<Address> getFromLocation(double lat, double lon) {
		List<Address> addresses = new ArrayList<Address>();
		String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lon + "&sensor=false";
		try {
			HttpResponse response = Connection.getConn().execute(new HttpGet(url));
			String data = CodeUtils.readInputStream(response.getEntity().getContent());
			// The HTTP status is not checked; a reply without "results" throws and ends in the
			// empty list.
			JSONArray results = new JSONObject(data).getJSONArray("results");
			if (results.length() > 0) {
				Address address = new Address(Locale.getDefault());
				// Only the first result is used; the others are ignored.
				JSONArray components = results.getJSONObject(0).getJSONArray("address_components");
				for (int i = 0; i < components.length(); i++) {
					JSONObject component = components.getJSONObject(i);
					// Searching the array's text for a quoted name matches whole type names only.
					// "\"country\"" does not match inside another name.
					String types = component.getJSONArray("types").toString();
					String name = component.getString("long_name");
					// A component with several types takes only the first branch that matches, in
					// this order.
					if (types.contains("\"country\"")) {
						// The country code comes from short_name; every other field takes
						// long_name.
						address.setCountryCode(component.getString("short_name"));
						address.setCountryName(name);
					} else if (types.contains("\"administrative_area_level_1\""))
						address.setAdminArea(name);
					else if (types.contains("\"administrative_area_level_2\""))
						address.setSubAdminArea(name);
					else if (types.contains("\"locality\""))
						address.setLocality(name);
					else if (types.contains("\"postal_code\""))
						address.setPostalCode(name);
					else if (types.contains("\"route\""))
						address.setThoroughfare(name);
				}
				addresses.add(address);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addresses;
	}
}

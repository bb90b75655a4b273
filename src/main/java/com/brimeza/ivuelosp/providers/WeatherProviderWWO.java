/*
 * Fills a CityWeather with current conditions and a four-day forecast fetched over HTTP from a
 * weather JSON API. For a flight, runGetInformation looks up each non-empty origin and destination
 * airport code in the database adapter to get a country, coordinates and a city name, then queries
 * by "city,country". The city overload queries a given city and country directly. Both paths share
 * one request-and-read sequence that unwraps gzip bodies and passes the text to decodeJSON, which
 * copies the fields and turns dates into weekday names and weather codes into icon names. Errors
 * are caught and dropped, so the caller sees only the fields that were set before a failure.
 */
package com.brimeza.ivuelosp.providers;

import android.content.Context;
import android.database.Cursor;

import com.brimeza.ivuelosp.object.CityWeather;
import com.brimeza.ivuelosp.object.FlightData;
import com.brimeza.ivuelosp.utils.CodeUtils;
import com.brimeza.ivuelosp.utils.URLUTF8Encoder;
import com.brimeza.ivuelosp.utils.iVuelosDbAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherProviderWWO {
	
	// ////////////////////////////////////////////////////
	// ------------VARIABLES GLOBALES---------------------
	// ////////////////////////////////////////////////////
	
	private iVuelosDbAdapter dbAdapter = null;
	/**
	 * key1 is sent with origin lookups, and key2 with destination and single-city lookups, so the
	 * two kinds of request go out under separate keys.
	 */
	private String key1="YOUR_WWO_API_KEY_1";
	private String key2="YOUR_WWO_API_KEY_2";
	
	
	
	public void runGetInformation(FlightData data, Context con) {

		// The adapter is fetched here on each call because getInformationLocation reads it;
		// calling the lookup methods before this point would hit a null field.
		dbAdapter = iVuelosDbAdapter.getInstance(con);
		
		// DATA ORIGEN
		if (!data.getOrigin2().equals("")) {
			// An empty code skips both the analytics event and the request, leaving that side's
			// CityWeather untouched. For the origin the event is sent before the request, for the
			// destination after it.
			CodeUtils.sendEventGoogleAnalysticsEx(con, "PushButton", "GET_WEATHER", data.getOrigin());
			getInformationLocation(data.getOrigin2(),data.getCityweaOrg(),key1);
		}

		// DATA DESTINATION
		if (!data.getDestination2().equals("")) {
			getInformationLocation(data.getDestination2(),data.getCityweaDes(),key2);
			CodeUtils.sendEventGoogleAnalysticsEx(con, "PushButton", "GET_WEATHER", data.getDestination());
		}		
	}
	
	/**
	 * Here the name comes from the caller rather than the airport table: the result's name is
	 * overwritten with city, and the query is "city,country" exactly as passed.
	 */
	public void runGetInformation(CityWeather result, String city, String country, Context con) {

		dbAdapter = iVuelosDbAdapter.getInstance(con);		
		CodeUtils.sendEventGoogleAnalysticsEx(con, "PushButton", "GET_WEATHER", city+","+country);
		result.setName(city);
		getInformationLocation2(country,result,key2);		
	}
	
	/**
	 * Looks the airport code up, then queries by the stored city name and country. If the cursor
	 * is null or has no rows, country stays "" and the query uses whatever name citywe already
	 * held.
	 */
	private void getInformationLocation(String airportCode, CityWeather citywe, String key) {
		Cursor cursor = dbAdapter.getInformationAirport(airportCode);		
		String country="";
		if (cursor != null) {
			// Only the first row is used, because the loop breaks after copying it, so extra
			// matches for a code are ignored. Columns are read by position: country, latitude,
			// longitude, name.
			while (cursor.moveToNext()) {
				country=cursor.getString(0);
				citywe.setLatitude(cursor.getString(1));
				citywe.setLongitude(cursor.getString(2));
				citywe.setName(cursor.getString(3));
				break;
			}
			cursor.close();
			// The stored name is replaced with a longer form before it becomes the query text;
			// this runs only when a cursor came back.
			if(citywe.getName().equals("Palma Mallorca"))
			{
				citywe.setName("Palma de Mallorca");
			}
		}
		String cityenconder=URLUTF8Encoder.encode(citywe.getName());
		String service="http://api.worldweatheronline.com/free/v1/";
		// num_of_days=4 matches the four forecast slots that decodeJSON fills, weather[0] to
		// weather[3].
		String url = service+"weather.ashx?q="+cityenconder+","+URLUTF8Encoder.encode(country)+"&format=json&num_of_days=4&key="+key;
		try {
			HttpUriRequest req = CodeUtils.insertHeader(url);
			// Connection.getConn() supplies the shared HTTP client. Only a 200 status is read; any
			// other status just closes the body stream so the connection is released.
			HttpResponse response = Connection.getConn().execute(req);

			if (response.getStatusLine().getStatusCode() == 200) {				 
				InputStream is = response.getEntity().getContent();
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				// The header is compared case-insensitively, and a gzip body is wrapped so that
				// readInputStream receives decompressed text.
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
				decodeJSON(CodeUtils.readInputStream(is), citywe);				
			} else{
				response.getEntity().getContent().close();
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch(Exception e)
		{}
	}
	
	/**
	 * Same request sequence as getInformationLocation but without the database step, so the name
	 * must already be set on citywe; the caller sets it just before.
	 */
	private void getInformationLocation2(String country, CityWeather citywe, String key) {
		String cityenconder=URLUTF8Encoder.encode(citywe.getName());
		String service="http://api.worldweatheronline.com/free/v1/";
		String url = service+"weather.ashx?q="+cityenconder+","+URLUTF8Encoder.encode(country)+"&format=json&num_of_days=4&key="+key;
		try {
			HttpUriRequest req = CodeUtils.insertHeader(url);
			HttpResponse response = Connection.getConn().execute(req);

			if (response.getStatusLine().getStatusCode() == 200) {				 
				InputStream is = response.getEntity().getContent();
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
				decodeJSON(CodeUtils.readInputStream(is), citywe);				
			} else{
				response.getEntity().getContent().close();
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch(Exception e)
		{}
	}
	
	/**
	 * Everything depends on data.current_condition being present; without it nothing is written.
	 * When it is present, the first current_condition entry gives the present readings,
	 * request[0].query becomes the city text, and weather[0..3] fill the four forecast days in
	 * order.
	 */
	private void decodeJSON(String data,CityWeather citywe){
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONObject data2=jsonObject.getJSONObject("data");
			
			if(data2.has("current_condition"))
			{
				JSONArray current_condition=data2.getJSONArray("current_condition");
				citywe.setCur_humidity(current_condition.getJSONObject(0).getString("humidity"));
				citywe.setCur_temp_c(current_condition.getJSONObject(0).getString("temp_C"));
				citywe.setCur_temp_f(current_condition.getJSONObject(0).getString("temp_F"));
				citywe.setCur_icon(codeToIcon(current_condition.getJSONObject(0).getString("weatherCode")));
				citywe.setCity_data(data2.getJSONArray("request").getJSONObject(0).getString("query"));

				//weather 0-3
				JSONArray weather=data2.getJSONArray("weather");
				/******************** DIA 01 ************************/
				citywe.setFor_0_day(parseDateOfWeek(weather.getJSONObject(0).getString("date")));
				// Each day reads the same six keys from its weather entry; each weatherCode goes
				// through codeToIcon and each date through parseDateOfWeek.
				citywe.setFor_0_icon(codeToIcon(weather.getJSONObject(0).getString("weatherCode")));
				citywe.setFor_0_high_c(weather.getJSONObject(0).getString("tempMaxC"));
				citywe.setFor_0_high_f(weather.getJSONObject(0).getString("tempMaxF"));
				citywe.setFor_0_low_c(weather.getJSONObject(0).getString("tempMinC"));
				citywe.setFor_0_low_f(weather.getJSONObject(0).getString("tempMinF"));
				
				/******************** DIA 02 ************************/
				citywe.setFor_1_day(parseDateOfWeek(weather.getJSONObject(1).getString("date")));
				citywe.setFor_1_icon(codeToIcon(weather.getJSONObject(1).getString("weatherCode")));
				citywe.setFor_1_high_c(weather.getJSONObject(1).getString("tempMaxC"));
				citywe.setFor_1_high_f(weather.getJSONObject(1).getString("tempMaxF"));
				citywe.setFor_1_low_c(weather.getJSONObject(1).getString("tempMinC"));
				citywe.setFor_1_low_f(weather.getJSONObject(1).getString("tempMinF"));
				
				/******************** DIA 03 ************************/
				citywe.setFor_2_day(parseDateOfWeek(weather.getJSONObject(2).getString("date")));
				citywe.setFor_2_icon(codeToIcon(weather.getJSONObject(2).getString("weatherCode")));
				citywe.setFor_2_high_c(weather.getJSONObject(2).getString("tempMaxC"));
				citywe.setFor_2_high_f(weather.getJSONObject(2).getString("tempMaxF"));
				citywe.setFor_2_low_c(weather.getJSONObject(2).getString("tempMinC"));
				citywe.setFor_2_low_f(weather.getJSONObject(2).getString("tempMinF"));
				
				/******************** DIA 04 ************************/
				citywe.setFor_3_day(parseDateOfWeek(weather.getJSONObject(3).getString("date")));
				// weather needs at least four entries. A shorter array throws at the first missing
				// index, the catch below logs it, and the days already written stay set while the
				// rest keep their previous values.
				citywe.setFor_3_icon(codeToIcon(weather.getJSONObject(3).getString("weatherCode")));
				citywe.setFor_3_high_c(weather.getJSONObject(3).getString("tempMaxC"));
				citywe.setFor_3_high_f(weather.getJSONObject(3).getString("tempMaxF"));
				citywe.setFor_3_low_c(weather.getJSONObject(3).getString("tempMinC"));
				citywe.setFor_3_low_f(weather.getJSONObject(3).getString("tempMinF"));
			}			
		} catch (JSONException e) {
			// A missing key or a malformed body stops decoding at the step that failed; fields set
			// before it are kept.
			e.printStackTrace();
		}

	}
	
	/**
	 * convert a time stamp in the day of week
	 * @param timestamp
	 * @return the day of the wek in format Mon, tue, ...
	 */
	private String parseDateOfWeek(String timestamp)
	{
		// Returned as "" when the date cannot be parsed.
		String day="";
		// The input is read as yyyy-MM-dd. The output pattern EEE gives the short weekday name in
		// the device's default locale, so the text changes with the language.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");	
		SimpleDateFormat f = new SimpleDateFormat("EEE");
	    Date d;
		try {
			d = sdf.parse(timestamp);
			String day0 = f.format(d);
		    // Only the first letter is upper-cased: for example "mon" becomes "Mon", and a name
		    // that is already capitalised stays as it is.
		    day=day0.substring(0, 1).toUpperCase(Locale
				    .getDefault())
				    + day0.substring(1, day0.length());
		} catch (ParseException e) {			
			e.printStackTrace();
		}	    
	    return day;
	}
	
	/**
	 * Maps a code string to an icon resource name by exact string match, and several codes share
	 * one icon. Any code not listed, including null, falls through every branch.
	 */
	private String codeToIcon(String code) {
		if ("113".equals(code))
			return "wsymbol_0001_sunny";
		if ("116".equals(code))
			return "wsymbol_0002_sunny_intervals";
		if ("119".equals(code))
			return "wsymbol_0003_white_cloud";
		if ("122".equals(code))
			return "wsymbol_0004_black_low_cloud";
		if ("143".equals(code))
			return "wsymbol_0006_mist";
		if ("176".equals(code))
			return "wsymbol_0009_light_rain_showers";
		if ("179".equals(code))
			return "wsymbol_0013_sleet_showers";
		if ("182".equals(code))
			return "wsymbol_0021_cloudy_with_sleet";
		if ("185".equals(code))
			return "wsymbol_0021_cloudy_with_sleet";
		if ("200".equals(code))
			return "wsymbol_0016_thundery_showers";
		if ("227".equals(code))
			return "wsymbol_0019_cloudy_with_light_snow";
		if ("230".equals(code))
			return "wsymbol_0020_cloudy_with_heavy_snow";
		if ("248".equals(code))
			return "wsymbol_0007_fog";
		if ("260".equals(code))
			return "wsymbol_0007_fog";
		if ("263".equals(code))
			return "wsymbol_0009_light_rain_showers";
		if ("266".equals(code))
			return "wsymbol_0017_cloudy_with_light_rain";
		if ("281".equals(code))
			return "wsymbol_0021_cloudy_with_sleet";
		if ("284".equals(code))
			return "wsymbol_0021_cloudy_with_sleet";
		if ("293".equals(code))
			return "wsymbol_0017_cloudy_with_light_rain";
		if ("296".equals(code))
			return "wsymbol_0017_cloudy_with_light_rain";
		if ("299".equals(code))
			return "wsymbol_0010_heavy_rain_showers";
		if ("302".equals(code))
			return "wsymbol_0018_cloudy_with_heavy_rain";
		if ("305".equals(code))
			return "wsymbol_0010_heavy_rain_showers";
		if ("308".equals(code))
			return "wsymbol_0018_cloudy_with_heavy_rain";
		if ("311".equals(code))
			return "wsymbol_0021_cloudy_with_sleet";
		if ("314".equals(code))
			return "wsymbol_0021_cloudy_with_sleet";
		if ("317".equals(code))
			return "wsymbol_0021_cloudy_with_sleet";
		if ("320".equals(code))
			return "wsymbol_0019_cloudy_with_light_snow";
		if ("323".equals(code))
			return "wsymbol_0011_light_snow_showers";
		if ("326".equals(code))
			return "wsymbol_0011_light_snow_showers";
		if ("329".equals(code))
			return "wsymbol_0020_cloudy_with_heavy_snow";
		if ("332".equals(code))
			return "wsymbol_0020_cloudy_with_heavy_snow";
		if ("335".equals(code))
			return "wsymbol_0012_heavy_snow_showers";
		if ("338".equals(code))
			return "wsymbol_0020_cloudy_with_heavy_snow";
		if ("350".equals(code))
			return "wsymbol_0021_cloudy_with_sleet";
		if ("353".equals(code))
			return "wsymbol_0009_light_rain_showers";
		if ("356".equals(code))
			return "wsymbol_0010_heavy_rain_showers";
		if ("359".equals(code))
			return "wsymbol_0018_cloudy_with_heavy_rain";
		if ("362".equals(code))
			return "wsymbol_0013_sleet_showers";
		if ("365".equals(code))
			return "wsymbol_0013_sleet_showers";
		if ("368".equals(code))
			return "wsymbol_0011_light_snow_showers";
		if ("371".equals(code))
			return "wsymbol_0012_heavy_snow_showers";
		if ("374".equals(code))
			return "wsymbol_0013_sleet_showers";
		if ("377".equals(code))
			return "wsymbol_0021_cloudy_with_sleet";
		if ("386".equals(code))
			return "wsymbol_0016_thundery_showers";
		if ("389".equals(code))
			return "wsymbol_0024_thunderstorms";
		if ("392".equals(code))
			return "wsymbol_0016_thundery_showers";
		if ("395".equals(code))
			return "wsymbol_0012_heavy_snow_showers";
		// An unrecognised code gets the same icon name as the first branch rather than an empty
		// name.
		return "wsymbol_0001_sunny";
	}
}

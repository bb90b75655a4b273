/*
 * Shows the current weather and a four-day forecast for one place, with a favorite place kept in
 * the default SharedPreferences. On start, runThread reads the favorite and a worker thread either
 * reverse-geocodes the last known location or splits the stored "town,country".
 * getInformationLocation fills a CityWeather through WeatherProviderWWO and posts displayResult to
 * the main thread through the shared handler. A typed search with a comma is looked up at once;
 * without one, a question screen is started with request code 1, and onActivityResult runs the
 * lookup with Repo.countryCode. The rotation on the back button is started before each lookup and
 * cleared once it ends.
 */
package com.brimeza.ivuelosp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.object.CityWeather;
import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.providers.WeatherProviderWWO;
import com.brimeza.ivuelosp.utils.CodeUtils;
import com.brimeza.ivuelosp.utils.LocationHelper;
import com.brimeza.ivuelosp.utils.ReverseGeocode;

import java.util.List;

/**********************************************************************************
 * Class information showing the weather
 *
 */
public class LocationWeatherActivity extends Activity {

	/**
	 * Rotation set on bt_back while a lookup runs; posted runnables clear it with
	 * setAnimation(null).
	 */
	private Animation loading_rotate;
	/**
	 * Created on the main thread with the activity, so runnables posted to it from worker threads
	 * do their view work on the main thread.
	 */
	private Handler handler = new Handler();
	private ImageButton bt_back;
	
	/**
	 * Town and country of the last lookup, written by getInformationLocation; saveFavorite stores
	 * them joined as "town,country".
	 */
	private String fav_town = "";
	private String fav_country = "";
	/**
	 * Preference key for the favorite. A null or "" value means no favorite; "," (saved before any
	 * lookup set a town) is shown as no favorite and makes runThread use the device location.
	 */
	private final String FAVORITE = "FAVORITE_WEATHER";
	
	/**
	 * Address parts from the last reverse geocoding, shown by the LinSecret dialog; an empty
	 * info_country makes that dialog fall back to city_data.
	 */
	private String info_country = "";
	private String info_admin = "";
	private String info_subadmin = "";
	private String info_locality = "";
	private String info_postalcode = "";
	private String info_street = "";
	/**
	 * City description from the last CityWeather, shown when no geocoded address is held.
	 */
	private String city_data = "" ;
	private EditText txtNameCity = null;
	
	/**
	 * Wires the buttons and the search box, starts the spinner and then the first lookup; the
	 * spinner must run before runThread so the initial load is shown as busy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.location_weather);
		
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
	    });
		
		txtNameCity = (EditText) findViewById(R.id.txtNameCity);
		
		ImageButton bt_search = (ImageButton) findViewById(R.id.bt_search);
		bt_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CodeUtils.hideKeyboard(LocationWeatherActivity.this, v) ;				
				searchCity(txtNameCity.getText().toString());
			}
	    });
		
		// Matches the IME search and done codes as well as an Enter key-down, so an Enter press
		// searches once and not again on key-up; it returns true only when a search ran, so other
		// keys still reach the EditText.
		txtNameCity.setOnKeyListener(new OnKeyListener () {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ok = false;
				
				if (    keyCode == EditorInfo.IME_ACTION_SEARCH ||
						keyCode == EditorInfo.IME_ACTION_DONE ||
						(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					
					CodeUtils.hideKeyboard(LocationWeatherActivity.this, v) ;
					searchCity(txtNameCity.getText().toString());
					ok = true;
				}
				
				return ok;			
			}
		});
		
		final ImageButton bt_favorite = (ImageButton) findViewById(R.id.bt_favorite);
		bt_favorite.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				saveFavorite(bt_favorite);
			}
	    });
		
		// Tapping this layout shows the geocoded address lines when info_country is set, otherwise
		// city_data, and does nothing when both are empty; each shown dialog also sends an
		// analytics event.
		LinearLayout LinSecret = (LinearLayout) findViewById(R.id.LinSecret);
		LinSecret.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				AlertDialog.Builder builder = new AlertDialog.Builder(LocationWeatherActivity.this);
				// Not cancelable, so only the OK button closes the details.
				builder.setCancelable(false);
				builder.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			        }
			    });
				
				if (!"".equals(info_country)) {
					builder.setMessage(info_country + "\n" + info_admin + "\n" + info_subadmin + "\n" + info_locality + "\n" + info_postalcode + "\n" + info_street) ;
					CodeUtils.sendEventGoogleAnalysticsEx(LocationWeatherActivity.this, "PushButton", "DETAIL_CITY1", info_country + "+" + info_street) ;
					AlertDialog alert = builder.create();
					alert.show();	
				} else if (!"".equals(city_data)){
					builder.setMessage(city_data) ;
					CodeUtils.sendEventGoogleAnalysticsEx(LocationWeatherActivity.this, "PushButton", "DETAIL_CITY2", city_data) ;
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
		
		loading_rotate = AnimationUtils.loadAnimation(this, R.anim.loading_rotate); 
		bt_back.startAnimation(loading_rotate);
		
		// Also sets the favorite icon before the background load starts.
		runThread(bt_favorite);			
		Toast.makeText(this, getString(R.string.GettingWeather), Toast.LENGTH_LONG).show();
	}
	 	
	/**************************************************
	 * This method mines information based on longitude and latitude
	 *
	 */
	private void getReverseGeocode(String fav_wea) {
		
		// Runs on a worker thread. A null or empty argument means no favorite, so the last known
		// location is used; otherwise the favorite is split at its first comma.
		if (fav_wea == null || "".equals(fav_wea)) {
			LocationHelper lh = new LocationHelper() ;
			Location location = lh.getLastLocation(this) ;
				
			if (location != null) {						
				// Only the first address of the result is used.
				List<Address> addresses = ReverseGeocode.getFromLocation(location.getLatitude(), location.getLongitude()) ;
					
				if (addresses.size() > 0) {						
					String city = addresses.get(0).getLocality();
					String country = addresses.get(0).getCountryCode();
						
					// Falls back to the admin area when the locality is missing; if that is
					// missing too, the spinner is stopped and no weather is requested.
					if (city == null) {
						city = addresses.get(0).getAdminArea();
						if (city == null) {
							// View changes are posted because this method runs off the main
							// thread.
							handler.post(new Runnable() {
								public void run() {
									bt_back.setAnimation(null);
								}
							});
							return;
						}
					}
						
					// Spaces are encoded for the query, e.g. "New York" becomes "New%20York"; this
					// encoded form is also kept in info_locality and, via getInformationLocation,
					// in fav_town.
					city = city.replace(" ", "%20");						
						
					info_country = addresses.get(0).getCountryName();
					info_admin = addresses.get(0).getAdminArea();
					info_subadmin = addresses.get(0).getSubAdminArea();
					info_locality = city;
					info_postalcode = addresses.get(0).getPostalCode();
					info_street = addresses.get(0).getThoroughfare();
						
					getInformationLocation(city, country);
				} else {
					handler.post(new Runnable() {
						public void run() {
							bt_back.setAnimation(null);
						}
					});
				}
			} else {
				// No location at all: the spinner stops and a dialog's OK button opens the system
				// location source settings.
				handler.post(new Runnable() {
					public void run() {
						bt_back.setAnimation(null);

						AlertDialog.Builder builder = new AlertDialog.Builder(LocationWeatherActivity.this);
                        builder.setMessage(getString(R.string.ErrorLocation2))
                                .setCancelable(false)
                                .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent viewIntent =
                                                new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                                        startActivity(viewIntent);
                                        dialog.cancel();
                                    }
                                }) ;
                        builder.show() ;							
					}
				});
			}
		} else {
			// Splits at the first comma, e.g. "Paris,FR" gives city "Paris" and country "FR".
			int ind = fav_wea.indexOf(",") ;
			getInformationLocation(fav_wea.substring(0, ind), fav_wea.substring(ind + 1, fav_wea.length())) ;
		}
	}
		
	/**************************************************
	 * Gets information from parameter query city and country
	 *
	 */
	private void getInformationLocation(String city, String country) {
		
		// Called on worker threads; displayResult is posted only after runGetInformation returns
		// and reads whatever it put into citywe.
		final CityWeather citywe = new CityWeather() ;
		WeatherProviderWWO wwo = new WeatherProviderWWO() ;
		
		wwo.runGetInformation(citywe, city, country, this) ;
		
		// Records the query so a later saveFavorite stores this place.
		fav_town = city;
		fav_country = country;
			
		handler.post(new Runnable() {
			public void run() {
				displayResult(citywe);
				bt_back.setAnimation(null); 
			}
		});
	}
	 	
	/**************************************************
	 * Muestra los resultados
	 *
	 */
	private void displayResult(CityWeather citywe) {
		// Runs on the main thread; reads every value from CityWeather, then fills the current
		// block and forecast blocks 0 to 3 in the same order.
		String getCur_icon = citywe.getCur_icon();
		
		String getCur_temp_c = citywe.getCur_temp_c();
		String getCur_temp_f = citywe.getCur_temp_f();
		String getCur_humidity = citywe.getCur_humidity();
		
		String getFor_0_day = citywe.getFor_0_day();
		String getFor_0_icon = citywe.getFor_0_icon();
		String getFor_0_high_c = citywe.getFor_0_high_c();
		String getFor_0_low_c = citywe.getFor_0_low_c();
		String getFor_0_high_f = citywe.getFor_0_high_f();
		String getFor_0_low_f = citywe.getFor_0_low_f();
		
		String getFor_1_day = citywe.getFor_1_day();
		String getFor_1_icon = citywe.getFor_1_icon();
		String getFor_1_high_c = citywe.getFor_1_high_c();
		String getFor_1_low_c = citywe.getFor_1_low_c();
		String getFor_1_high_f = citywe.getFor_1_high_f();
		String getFor_1_low_f = citywe.getFor_1_low_f();
		
		String getFor_2_day = citywe.getFor_2_day();
		String getFor_2_icon = citywe.getFor_2_icon();
		String getFor_2_high_c = citywe.getFor_2_high_c();
		String getFor_2_low_c = citywe.getFor_2_low_c();
		String getFor_2_high_f = citywe.getFor_2_high_f();
		String getFor_2_low_f = citywe.getFor_2_low_f();
		
		String getFor_3_day = citywe.getFor_3_day();
		String getFor_3_icon = citywe.getFor_3_icon();
		String getFor_3_high_c = citywe.getFor_3_high_c();
		String getFor_3_low_c = citywe.getFor_3_low_c();
		String getFor_3_high_f = citywe.getFor_3_high_f();
		String getFor_3_low_f = citywe.getFor_3_low_f();
		
		// Kept for the LinSecret details dialog.
		city_data = citywe.getCity_data();
			
		EditText txtNameCity = (EditText) findViewById(R.id.txtNameCity);
		// Shows the town as queried, so a geocoded "New%20York" appears in that encoded form.
		txtNameCity.setText(fav_town);
			
		TextView cur_day = (TextView) findViewById(R.id.cur_day);
		cur_day.setText(getString(R.string.Now));
			
		ImageView cur_icon = (ImageView) findViewById(R.id.cur_icon);
		// Icon names are resolved to drawable IDs by name; getIdentifier gives 0 when no drawable
		// has that name.
		cur_icon.setImageResource(getResources().getIdentifier(getCur_icon, "drawable", getPackageName()));
		
		TextView cur_temp_c = (TextView) findViewById(R.id.cur_temp);
		// Both the Celsius and Fahrenheit values are handed over, and CodeUtils decides the text.
		CodeUtils.setTextTemperature(cur_temp_c, getCur_temp_c, getCur_temp_f) ;		
		
		TextView cur_humidity = (TextView) findViewById(R.id.cur_humidity);
		cur_humidity.setText(getCur_humidity + "%");
		
		TextView day_for0 = (TextView) findViewById(R.id.day_for0);
		day_for0.setText(getFor_0_day);
			
		ImageView for0_icon = (ImageView) findViewById(R.id.for0_icon);
		for0_icon.setImageResource(getResources().getIdentifier(getFor_0_icon, "drawable", getPackageName()));
		
		TextView for0_max_temp = (TextView) findViewById(R.id.for0_max_temp);
		CodeUtils.setTextTemperature(for0_max_temp, getFor_0_high_c, getFor_0_high_f) ;

		TextView for0_min_temp = (TextView) findViewById(R.id.for0_min_temp);
		CodeUtils.setTextTemperature(for0_min_temp, getFor_0_low_c, getFor_0_low_f) ;
			
		TextView day_for1 = (TextView) findViewById(R.id.day_for1);
		day_for1.setText(getFor_1_day);
			
		ImageView for1_icon = (ImageView) findViewById(R.id.for1_icon);
		for1_icon.setImageResource(getResources().getIdentifier(getFor_1_icon, "drawable", getPackageName()));
		
		TextView for1_max_temp = (TextView) findViewById(R.id.for1_max_temp);
		CodeUtils.setTextTemperature(for1_max_temp, getFor_1_high_c, getFor_1_high_f) ;

		TextView for1_min_temp = (TextView) findViewById(R.id.for1_min_temp);
		CodeUtils.setTextTemperature(for1_min_temp, getFor_1_low_c, getFor_1_low_f) ;
			
		TextView day_for2 = (TextView) findViewById(R.id.day_for2);
		day_for2.setText(getFor_2_day);
			
		ImageView for2_icon = (ImageView) findViewById(R.id.for2_icon);
		for2_icon.setImageResource(getResources().getIdentifier(getFor_2_icon, "drawable", getPackageName()));
		
		TextView for2_max_temp = (TextView) findViewById(R.id.for2_max_temp);
		CodeUtils.setTextTemperature(for2_max_temp, getFor_2_high_c, getFor_2_high_f) ;

		TextView for2_min_temp = (TextView) findViewById(R.id.for2_min_temp);
		CodeUtils.setTextTemperature(for2_min_temp, getFor_2_low_c, getFor_2_low_f) ;
			
		TextView day_for3 = (TextView) findViewById(R.id.day_for3);
		day_for3.setText(getFor_3_day);
			
		ImageView for3_icon = (ImageView) findViewById(R.id.for3_icon);
		for3_icon.setImageResource(getResources().getIdentifier(getFor_3_icon, "drawable", getPackageName()));
		
		TextView for3_max_temp = (TextView) findViewById(R.id.for3_max_temp);
		CodeUtils.setTextTemperature(for3_max_temp, getFor_3_high_c, getFor_3_high_f) ;

		TextView for3_min_temp = (TextView) findViewById(R.id.for3_min_temp);
		CodeUtils.setTextTemperature(for3_min_temp, getFor_3_low_c, getFor_3_low_f) ;
	}
	 	
	/**************************************************
	 * This method performs the inquiry for the name of the city;
	 * without a country, a dialog asks to confirm the default one
	 * 
	 */
	private void searchCity(final String data) {
		// Clears the old result first, which also resets city_data and info_country so the details
		// dialog shows nothing until new data arrives.
		clearScreen();
		
		// With no comma, a question screen asks whether data with Repo.countryCode is meant (e.g.
		// "Rome , IT"); its answer comes back to onActivityResult with request code 1.
		if (!data.contains(",")) {
			Intent intent = new Intent();
			Bundle aBundle = new Bundle();
			
			aBundle.putString("question", getString(R.string.IsCorrect) + "\n\n" + data + " , " + Repo.countryCode + "\n\n" +
										  getString(R.string.IfnotCorrect) + "\n\n" + getString(R.string.Paris) + "\n" + getString(R.string.Rome));
				
			intent.putExtras(aBundle);
			CodeUtils.showActivityResult(LocationWeatherActivity.this, "dialog.QuestionActivity", intent, 1) ;
		} else {
			// Splits at the first comma without trimming: "Rome,IT" gives "Rome" and "IT", while
			// "Rome, IT" gives the country " IT".
			final int ind = data.indexOf(",") ;
			CodeUtils.sendEventGoogleAnalysticsEx(LocationWeatherActivity.this, "PushButton", "SEARCH_CITY2", data.substring(0, ind) + "+" + data.substring(ind + 1, data.length())) ;
			bt_back.startAnimation(loading_rotate);
			
			// The lookup runs off the main thread; getInformationLocation posts the result back.
			Thread thread = new Thread() {
				public void run() {
					getInformationLocation(data.substring(0, ind), data.substring(ind + 1, data.length())) ;
				}
			};
			thread.start();
		}
	}
	 	
	/**************************************************
	 * Clean Screen
	 *
	 */
	private void clearScreen() {
		// Of the detail fields only city_data and info_country are reset; an empty info_country is
		// enough to skip the address branch of the details dialog.
		city_data = "";
		info_country = "";
		
		TextView cur_day = (TextView) findViewById(R.id.cur_day);
		cur_day.setText("");
		
		ImageView cur_icon = (ImageView) findViewById(R.id.cur_icon);
		cur_icon.setImageResource(getResources().getIdentifier("xxx", "drawable", getPackageName()));
		
		TextView cur_temp_c = (TextView) findViewById(R.id.cur_temp);
		cur_temp_c.setText("");
		
		TextView cur_humidity = (TextView) findViewById(R.id.cur_humidity);
		cur_humidity.setText("");
		
		TextView day_for0 = (TextView) findViewById(R.id.day_for0);
		day_for0.setText("");
		
		ImageView for0_icon = (ImageView) findViewById(R.id.for0_icon);
		for0_icon.setImageResource(getResources().getIdentifier("xxx", "drawable", getPackageName()));
		
		TextView for0_max_temp = (TextView) findViewById(R.id.for0_max_temp);
		for0_max_temp.setText("");
		
		TextView for0_min_temp = (TextView) findViewById(R.id.for0_min_temp);
		for0_min_temp.setText("");
		
		TextView day_for1 = (TextView) findViewById(R.id.day_for1);
		day_for1.setText("");
		
		ImageView for1_icon = (ImageView) findViewById(R.id.for1_icon);
		for1_icon.setImageResource(getResources().getIdentifier("xxx", "drawable", getPackageName()));
		
		TextView for1_max_temp = (TextView) findViewById(R.id.for1_max_temp);
		for1_max_temp.setText("");
		
		TextView for1_min_temp = (TextView) findViewById(R.id.for1_min_temp);
		for1_min_temp.setText("");
		
		TextView day_for2 = (TextView) findViewById(R.id.day_for2);
		day_for2.setText("");
		
		ImageView for2_icon = (ImageView) findViewById(R.id.for2_icon);
		for2_icon.setImageResource(getResources().getIdentifier("xxx", "drawable", getPackageName()));
		
		TextView for2_max_temp = (TextView) findViewById(R.id.for2_max_temp);
		for2_max_temp.setText("");
		
		TextView for2_min_temp = (TextView) findViewById(R.id.for2_min_temp);
		for2_min_temp.setText("");
		
		TextView day_for3 = (TextView) findViewById(R.id.day_for3);
		day_for3.setText("");
		
		ImageView for3_icon = (ImageView) findViewById(R.id.for3_icon);
		for3_icon.setImageResource(getResources().getIdentifier("xxx", "drawable", getPackageName()));
		
		TextView for3_max_temp = (TextView) findViewById(R.id.for3_max_temp);
		for3_max_temp.setText("");
		
		TextView for3_min_temp = (TextView) findViewById(R.id.for3_min_temp);
		for3_min_temp.setText("");
	}
	
	/**************************************************
	 * Bookmarks or removes bookmarks
	 *
	 */
	private void saveFavorite(final ImageButton bt_favorite) {
		// Any stored non-empty value, even ",", leads to the remove dialog; otherwise the add
		// dialog is shown.
		String fav_wea = PreferenceManager.getDefaultSharedPreferences(this).getString(FAVORITE, null) ;
		
		if (fav_wea != null && !"".equals(fav_wea)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.SureDelFavorite));
			builder.setCancelable(false);
			
			builder.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			        dialog.cancel();
			        
			        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(LocationWeatherActivity.this).edit();
		    		// Removal writes "" and not null; both are read as no favorite.
		    		pref.putString(FAVORITE, "");
		    		// commit writes synchronously, so the value is stored before the icon changes.
		    		pref.commit();
		    		
		    		bt_favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite));
			    }
			});
			
			builder.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.SureAddFavorite));
			builder.setCancelable(false);
			
			builder.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			        dialog.cancel();
			        
			        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(LocationWeatherActivity.this).edit();
		    		// Stores the last lookup, e.g. "Rome" and "IT" become "Rome,IT"; before any
		    		// lookup both are empty and "," is stored.
		    		pref.putString(FAVORITE, fav_town + "," + fav_country);
		    		pref.commit();
		    		
		    		bt_favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite2));
			    }
			});
			
			builder.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**************************************************
	 * Shows the favorite state and loads the weather of the
	 * favorite location (or the current one) in a background thread
	 *
	 */
	private void runThread(final ImageButton bt_favorite) {
		// The filled icon favorite2 is shown only for a non-empty value other than ",".
		final String fav_wea = PreferenceManager.getDefaultSharedPreferences(this).getString(FAVORITE, null) ;
		
		if (fav_wea != null && !"".equals(fav_wea)) {
			if (",".equals(fav_wea))
				bt_favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite));
			else
				bt_favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite2));
		} else {
			bt_favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite));
		}
		
		// The lookup runs on its own thread; "," is passed on as "" and null as null, and
		// getReverseGeocode treats both as no favorite and uses the device location.
		Thread thread = new Thread() {
			public void run() {				
				if (",".equals(fav_wea)) {
					getReverseGeocode("");
				} else {
					getReverseGeocode(fav_wea);
				}				
			}
		};
		thread.start(); 
	}

	
	/**************************************************
	 * Event return from other screen
	 *
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the answer from the question screen started by searchCity with request code 1.
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				// A true result means the user accepted the default country.
				boolean result = bundle.getBoolean("result");
				
				if (result) {
					// Clears the geocoded details so the details dialog shows the new city_data.
					info_country = "";
					info_admin = "";
					info_subadmin = "";
					info_locality = "";
					info_postalcode = "";
					info_street = "";
					
					// The city is read from the text box now, when the answer arrives, not from
					// the text first searched.
					final String city = txtNameCity.getText().toString() ;
					bt_back.startAnimation(loading_rotate);
					
					Thread thread = new Thread() {
						public void run() {
							// Both the analytics event and the lookup run on the worker thread.
							CodeUtils.sendEventGoogleAnalysticsEx(LocationWeatherActivity.this, "PushButton", "SEARCH_CITY1", city + "+" + Repo.countryCode) ;
							getInformationLocation(city, Repo.countryCode);
						}
					};
					thread.start();			
				}
			}
		}
	}
}

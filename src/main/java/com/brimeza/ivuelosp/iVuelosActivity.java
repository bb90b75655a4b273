/*
 * Main search screen: a flight-number field, a list of recent flight codes kept in the local
 * database, and buttons for arrivals, departures, a date picker, weather and about. onCreate opens
 * the database singleton, loads the recent codes padded to Repo.MAX_RECENT rows, wires the
 * listeners and registers itself as Repo.insertFlightListener. A search normalizes the code,
 * stores it in Repo.infPrv and starts ProgressActivity when online, or falls back to cached data
 * otherwise. When a flight is stored, onInsertFlightLoaded moves its code to the top of both the
 * list and the database, then refreshes the flight cache.
 */
package com.brimeza.ivuelosp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.ivuelosp.dialog.DateActivity;
import com.brimeza.ivuelosp.dialog.ProgressActivity;
import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.providers.GetInfoFlight;
import com.brimeza.ivuelosp.utils.CheckVersion;
import com.brimeza.ivuelosp.utils.CodeUtils;
import com.brimeza.ivuelosp.utils.iVuelosDbAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class iVuelosActivity extends Activity implements GetInfoFlight.OnInsertFlightListener {

	static public String dateSearch = "";
	/**
	 * Backing list for m_adapter, holding codes in display order. Empty strings pad it to
	 * Repo.MAX_RECENT entries, so the list always shows that many rows.
	 */
	private ArrayList<String> m_flight = null;
	private FlightAdapter m_adapter;
	private iVuelosDbAdapter dbAdapter = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivuelos);

		// The database is checked and opened before readFlightCodesRecent, which queries it.
		dbAdapter = iVuelosDbAdapter.getInstance(this);
		dbAdapter.checkDataBase();
		dbAdapter.open();

		m_flight = new ArrayList<String>();
		// The adapter must exist before readFlightCodesRecent calls notifyDataSetChanged on it and
		// before setUpButtons attaches it to the list.
		m_adapter = new FlightAdapter(this, R.layout.flight_rows, m_flight);

		CodeUtils.setLocaleCountry();
		readFlightCodesRecent();
		setUpButtons();
		CodeUtils.getLocationUser(this);
		CodeUtils.sendGoogleAnalyticsReport(this, "/iVuelosActivity",
				"OpenActivity", "iVuelosActivity");

		Repo.insertFlightListener = this;
		CheckVersion check = new CheckVersion(this);
		check.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();

		Repo.tracker.dispatch();

	}

	private void setUpButtons() {

		ListView flightList = (ListView) findViewById(R.id.recentList);
		flightList.setAdapter(m_adapter);
		flightList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View row,
							int position, long id) {
						// Copies the clicked row's code into the search field and searches.
						// Padding rows have empty text, so clicking them does nothing.
						TextView flight = (TextView) row
								.findViewById(R.id.flight);

						TextView numFlight = (TextView) findViewById(R.id.txtNumFlight);
						if (!flight.getText().toString().equals("")) {

							numFlight.setText(flight.getText().toString());
							callFlightDetails();
						}
					}
				});

		ImageButton btSearch = (ImageButton) findViewById(R.id.bt_search);
		btSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callFlightDetails();

			}
		});

		TextView numFlight = (TextView) findViewById(R.id.txtNumFlight);
		// Only an Enter key-down starts a search and is consumed. Other keys return false so the
		// field still receives typing.
		numFlight.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					CodeUtils.hideKeyboard(iVuelosActivity.this, v);
					callFlightDetails();
					return true;
				}
				return false;
			}
		});

		Button arrive = (Button) findViewById(R.id.bt_arrive);
		arrive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While Repo.STOP_SERVICE is set, both airport buttons call CodeUtils.stopService
				// instead of opening the flights screen.
				if (!Repo.STOP_SERVICE) {
					CodeUtils.sendEventGoogleAnalystics(iVuelosActivity.this,
							"PushButton", "SEARCH_ARRIVES");
					runAirportFlights(getString(R.string.txtArrives));
				} else
					CodeUtils.stopService(iVuelosActivity.this);
			}

		});

		Button departure = (Button) findViewById(R.id.bt_departure);
		departure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!Repo.STOP_SERVICE) {
					CodeUtils.sendEventGoogleAnalystics(iVuelosActivity.this,
							"PushButton", "SEARCH_DEPARTURES");
					runAirportFlights(getString(R.string.txtDepartures));
				} else
					CodeUtils.stopService(iVuelosActivity.this);

			}
		});

		ImageButton btdate = (ImageButton) findViewById(R.id.bt_date);
		btdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCalendar();
			}

		});

		ImageButton btWeather = (ImageButton) findViewById(R.id.btWeather);
		btWeather.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CodeUtils.sendEventGoogleAnalystics(iVuelosActivity.this,
						"PushButton", "DIALOG_LOCATION_WEATHER");
				CodeUtils.showActivity(iVuelosActivity.this,
						"dialog.LocationWeatherActivity");
			}
		});

		ImageButton btInfo = (ImageButton) findViewById(R.id.btInfo);
		btInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CodeUtils.sendEventGoogleAnalystics(iVuelosActivity.this,
						"PushButton", "DIALOG_ABOUT");
				CodeUtils.showActivity(iVuelosActivity.this,
						"dialog.AboutActivity");
			}
		});
	}

	/**
	 * Does nothing at all while Repo.infPrv is null.
	 */
	private void callFlightDetails() {
		CodeUtils.hideKeyboard(iVuelosActivity.this, getCurrentFocus());
		if (Repo.infPrv != null) {
			if (!Repo.STOP_SERVICE) {
				TextView numFlight = (TextView) findViewById(R.id.txtNumFlight);
				// The input is upper-cased and its spaces removed, so "ib 3456" becomes "IB3456".
				// Anything shorter than 4 characters after this is rejected with a toast.
				String numflight = numFlight.getText().toString()
						.toUpperCase(Locale.getDefault()).replace(" ", "");
				if (numflight.length() < 4)
					Toast.makeText(this, getString(R.string.msgErrorLon),
							Toast.LENGTH_LONG).show();
				else {
					// The country code is looked up only when it is still empty.
					if ("".equals(Repo.countryCode))
						CodeUtils.getLocationUser(this);

					Repo.infPrv.setNumflight(numflight);
					// The link is cleared so the new search does not reuse the previous flight's
					// link.
					Repo.infPrv.setLink("");

					if (CodeUtils.isConnected(this)) {
						// Registered again before each search so that the insert callback reaches
						// this activity.
						Repo.insertFlightListener = this;
						CodeUtils.sendEventGoogleAnalysticsEx(this,
								"PushButton", "SEARCH_FLIGHT", numflight);

						Intent intent = new Intent(this,
								ProgressActivity.class);
						Bundle bun = new Bundle();
						bun.putString("title",
								getString(R.string.gettingFlight));
						bun.putString("params0", "false");
						intent.putExtras(bun);

						startActivity(intent);
					} else
						CodeUtils.searchInCacheData(iVuelosActivity.this);

				}
			} else
				CodeUtils.stopService(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Repo.tracker.dispatch();
		Repo.tracker.stopSession();
	}

	/**
	 * Takes column 1 of each database row in cursor order, then pads with blanks. With 3 stored
	 * codes and MAX_RECENT of 5, the list gets 3 codes and 2 blanks. A null cursor leaves the list
	 * empty and the adapter unnotified.
	 */
	private void readFlightCodesRecent() {
		Cursor cursor = dbAdapter.getAllCodesRecent();
		int num = 0;
		m_flight.clear();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				m_flight.add(cursor.getString(1));
				num++;
			}

			for (int i = num; i < Repo.MAX_RECENT; i++)
				m_flight.add("");

			cursor.close();

			m_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * type is the localized label string for arrivals or departures and is passed on as the "type"
	 * extra.
	 */
	private void runAirportFlights(String type) {
		Intent intent = new Intent();
		Bundle bun = new Bundle();
		bun.putString("type", type);
		intent.putExtras(bun);
		if ("".equals(Repo.countryCode))
			CodeUtils.getLocationUser(this);
		CodeUtils.showActivity(iVuelosActivity.this, "AirportFlightsActivity",
				intent);
	}

	/**
	 * One calendar is stepped through the days: today, then -1 for yesterday, +2 for tomorrow and
	 * +1 for the day after tomorrow. These four dates are passed as date_0 to date_3.
	 */
	private void showCalendar() {
		Calendar calendar = Calendar.getInstance();
		String date_0 = CodeUtils.buildStringDate(calendar);

		calendar.add(Calendar.DATE, -1);
		String date_1 = CodeUtils.buildStringDate(calendar);

		calendar.add(Calendar.DATE, 2);
		String date_2 = CodeUtils.buildStringDate(calendar);

		calendar.add(Calendar.DATE, 1);
		String date_3 = CodeUtils.buildStringDate(calendar);

		calendar.add(Calendar.DATE, 1);

		CodeUtils.sendEventGoogleAnalystics(this, "PushButton",
				"SHOW_CALENDAR_FLIGHT");

		Intent intent = new Intent(this, DateActivity.class);
		Bundle bun = new Bundle();
		bun.putString("date_0", date_0);
		bun.putString("date_1", date_1);
		bun.putString("date_2", date_2);
		bun.putString("date_3", date_3);
		bun.putBoolean("airport", false);

		intent.putExtras(bun);

		startActivity(intent);
	}

	@Override
	public void onInsertFlightLoaded(String numflight) {
		Cursor cursor = dbAdapter.getAllCodesRecent();
		int num = 0;
		int id = 0;
		boolean exist = false;

		if (m_flight == null)
			m_flight = new ArrayList<String>();

		int i;
		for (i = 0; i < m_flight.size(); i++) {
			if (m_flight.get(i).equals(numflight)) {
				exist = true;
				break;
			}
		}

		if (cursor != null) {
			// For a new code, the list is rebuilt from the database while the last row's id is
			// kept. Below the limit, a new row is inserted and the code is placed first, then the
			// list is padded. At the limit, that last row is overwritten instead.
			if (!exist) {
				m_flight.clear();
				while (cursor.moveToNext()) {
					num++;
					id = cursor.getInt(0);
					m_flight.add(cursor.getString(1));
				}

				if (num < Repo.MAX_RECENT) {
					dbAdapter.createFlyCode(numflight,
							System.currentTimeMillis());
					m_flight.add(0, numflight);
					// Padding starts at num + 1 because the new code already fills one of the
					// MAX_RECENT slots.
					for (int j = (num + 1); j < Repo.MAX_RECENT; j++)
						m_flight.add("");

				} else {
					dbAdapter.updateFlyCode(id, numflight,
							System.currentTimeMillis());
					m_flight.add(0, numflight);
					// With MAX_RECENT of 5 and 5 stored rows, add(0) makes 6 entries and this
					// removal trims the list back to 5.
					m_flight.remove(Repo.MAX_RECENT);
				}
			} else {
				// For a known code, only its database row gets a new timestamp, and its list entry
				// moves from index i to the front.
				while (cursor.moveToNext()) {
					num++;
					id = cursor.getInt(0);
					if (cursor.getString(1).equals(numflight)) {
						dbAdapter.updateFlyCode(id, numflight,
								System.currentTimeMillis());
						m_flight.remove(i);
						m_flight.add(0, numflight);
					}
				}

			}

			m_adapter.notifyDataSetChanged();
			cursor.close();
			// The cache is refreshed only after the recent list and the database have been
			// updated.
			insertDataInCache();
		}
	}

	private void insertDataInCache() {
		dbAdapter.insertCacheFlights();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on request code 1 with RESULT_OK. A true "result" extra reads cached flights,
		// while false only logs an analytics event. data must be non-null here.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {

				if (data.getExtras().getBoolean("result"))
					CodeUtils.readDataFromCacheData(iVuelosActivity.this);

				else
					CodeUtils.sendEventGoogleAnalystics(this, "PushButton",
							"SEARCH_CACHE_NO");
			}
		}
	}

	/**
	 * Renders each recent code into the flight view of flight_rows, and empty padding strings give
	 * blank rows. setUpButtons reads that same view on click.
	 */
	private class FlightAdapter extends ArrayAdapter<String> {

		private ArrayList<String> items;

		public FlightAdapter(Context context, int textViewResourceId,
				ArrayList<String> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.flight_rows, null);
			}

			String flight = items.get(position);

			TextView fli = (TextView) v.findViewById(R.id.flight);
			fli.setText(flight);

			return v;
		}
	}

}

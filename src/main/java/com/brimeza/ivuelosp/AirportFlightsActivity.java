/*
 * Lists departing or arriving flights for one airport at a time. The airports come from a
 * country's entries in a local database and, when the user's own country is shown, they are sorted
 * by distance from the last known device location. onCreate resolves the country, loads the
 * airports, then setUpButtons wires the pickers and the list and starts the first search. Each
 * search runs a GetAirportFlights task for the current Repo.page. onFlightsLoaded merges new
 * flights by code, sorts them by time and may ask for more pages, as does scrolling to the end of
 * the list. Picking another country or airport, or applying settings, resets the list and page
 * through initSearch.
 */
package com.brimeza.ivuelosp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimeza.ivuelosp.adapter.FlightsAdapter;
import com.brimeza.ivuelosp.adapter.SpinnerAdapter;
import com.brimeza.ivuelosp.dialog.AirportSettingsActivity;
import com.brimeza.ivuelosp.dialog.ProgressActivity;
import com.brimeza.ivuelosp.object.Flight;
import com.brimeza.ivuelosp.object.Pair;
import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.providers.GetAirportFlights;
import com.brimeza.ivuelosp.utils.CodeUtils;
import com.brimeza.ivuelosp.utils.LocationHelper;
import com.brimeza.ivuelosp.utils.iVuelosDbAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Receives background task results through onFlightsLoaded; the fields carry the chosen country,
 * airport, filter settings and accumulated flights from one search to the next.
 */
public class AirportFlightsActivity extends Activity implements GetAirportFlights.OnFlightsListener {
	private iVuelosDbAdapter dbAdapter = null;
	private List<Pair> allAirports = new ArrayList<Pair>();
	/**
	 * itemsCountry and itemsCountryCode are parallel resource arrays, and indCountry indexes both;
	 * it stays -1 until getCountry sets it.
	 */
	private String[] itemsCountry, itemsCountryCode;
	private int indCountry = -1;
	/**
	 * Display labels built by buildAirports; label i describes allAirports.get(i), so
	 * airportSelected indexes both.
	 */
	private String[] airports = null;
	private Button bt_spinnerAirports;
	private int typeFilter = 0;
	private String filter = "";
	private int spinnerOrder = 0;

	public static String dateSearch = "";

	private ArrayList<Flight> m_flights = new ArrayList<Flight>();
	private FlightsAdapter m_adapter;
	/**
	 * Blocks further scroll-triggered loads once one starts, until onFlightsLoaded sets it back to
	 * true.
	 */
	private boolean moreScroll = true;
	private ListView flightsList;
	private RelativeLayout loading = null;
	private int airportSelected = 0;
	/**
	 * Counts automatic follow-up page requests made when a search returns few flights; initSearch
	 * resets it and onFlightsLoaded caps it at 5.
	 */
	private int searchAgain = 0;
	private GetAirportFlights getFlights = null;

	/**
	 * Ascending by getTime(), applied to the whole list after each merge.
	 */
	private Comparator<Flight> mSorter = new Comparator<Flight>() {
		public int compare(Flight object1, Flight object2) {

			return object1.getTime().compareTo(object2.getTime());

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.airport_flights);

		// Must be set before displayData, which queries airports through it.
		dbAdapter = iVuelosDbAdapter.getInstance(this);

		// Fills allAirports, which setUpButtons checks to choose between the error dialog and the
		// full setup.
		displayData();

		this.setUpButtons();
		CodeUtils.sendGoogleAnalyticsReport(
				AirportFlightsActivity.this,
				"/AirportFlightsActivity",
				"OpenActivity", "AirportFlightsActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Repo.tracker.dispatch();
	}

	private void setUpButtons() {

		ImageButton bt_back = (ImageButton) this.findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Repo.tracker.dispatch();
				finish();
			}
		});


		// With no airports, only the back button is wired; loading, flightsList, m_adapter and the
		// pickers stay unset.
		if (allAirports.size() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					getString(R.string.ErrAirports) + " ERR: "
							+ Repo.countryCode).setCancelable(false)
					.setNegativeButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// Must run before airports is read below.
			buildAirports();

			TextView city = (TextView) this.findViewById(R.id.lblcity);
			city.setText(allAirports.get(0).getCityname());

			// Must be found before initSearch, because visibleLoading shows this panel.
			loading = (RelativeLayout) this.findViewById(R.id.loading);

			bt_spinnerAirports = (Button) this
					.findViewById(R.id.bt_spinnerAirports);
			if (airports.length > 0) {
				bt_spinnerAirports.setText(airports[0]);
				initSearch();
			}
			bt_spinnerAirports.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showSpinnerAirport(
							getString(R.string.ShowAirport),
							airports);
				}
			});

			m_adapter = new FlightsAdapter(this, R.layout.flight_rows,
					m_flights);
			flightsList = (ListView) this.findViewById(R.id.flightsList);
			flightsList.setAdapter(m_adapter);
			flightsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
										int position, long id) {
					// The flight code and link are read from the tapped row's views, stored in
					// Repo.infPrv and handed to ProgressActivity.
					TextView flycode = (TextView) v
							.findViewById(R.id.row_flycode);
					TextView link = (TextView) v.findViewById(R.id.row_link);
					Repo.infPrv.setNumflight(flycode.getText().toString());
					Repo.infPrv.setLink(link.getText().toString());

					Intent intent = new Intent(AirportFlightsActivity.this,
							ProgressActivity.class);
					Bundle b = new Bundle();
					b.putString("title",
							getString(R.string.gettingFlight));
					b.putString("params0", "false");
					b.putString("link", link.getText().toString());
					intent.putExtras(b);
					startActivity(intent);
				}
			});

			Button bt_settings = (Button) this.findViewById(R.id.bt_settings);
			bt_settings.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CodeUtils.sendEventGoogleAnalystics(
							AirportFlightsActivity.this, "PushButton",
							"DIALOG_AIRPORT_SETTINGS");
					Intent intent = new Intent(AirportFlightsActivity.this,
							AirportSettingsActivity.class);
					Bundle b = new Bundle();
					// The current settings are passed in so the dialog can show them; request code
					// 1 is matched in onActivityResult.
					b.putString("filter", filter);
					b.putInt("typeFilter", typeFilter);
					b.putInt("spinnerOrder", spinnerOrder);

					intent.putExtras(b);
					startActivityForResult(intent, 1);

				}
			});

			ImageView chooseCountry = (ImageView) this
					.findViewById(R.id.bt_chooseCountry);
			chooseCountry.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					showSpinnerCountry(getString(R.string.ShowCountry),
							itemsCountry);

				}
			});

			// The three counters keep the last onScroll values so the idle-state check can tell
			// whether the last row is on screen. For example, first 10, visible 6 and total 16
			// gives 16 >= 16, so the next page is requested.
			flightsList.setOnScrollListener(new AbsListView.OnScrollListener() {
				int first = 0;
				int total = 0;
				int visible = 0;

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
									 int visibleItemCount, int totalItemCount) {
					first = firstVisibleItem;
					visible = visibleItemCount;
					total = totalItemCount;

				}

				@Override
				public void onScrollStateChanged(AbsListView view,
												 int scrollState) {

					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if ((first + visible >= total)) {
							// Load more items here

							if (moreScroll) {
								moreScroll = false;
								CodeUtils
										.sendEventGoogleAnalystics(
												AirportFlightsActivity.this,
												"PushButton", "NEXT_AIRPORT");

								processNext();
							}

						}
					}
				}

			});

		}

	}

	/**
	 * Decides how many labels to build. If the second airport's distance is 0 (no location, or
	 * distances zeroed), every airport gets a label. If distances exist, there are more than 100
	 * airports and the chosen country is the user's country, only the first 100 are listed; sorted
	 * by distance, these are the nearest. Example: 150 airports in the user's country with a
	 * location gives 100 labels. A list of 0 or 1 airports gives that many labels.
	 */
	private void buildAirports() {
		if (allAirports.size() > 1) {
			if (allAirports.get(1).getDistance() == 0) {
				airports = new String[allAirports.size()];
			} else {
				if (allAirports.size() > 100) {
					if (Repo.countryCode
							.equalsIgnoreCase(itemsCountryCode[indCountry]))
						airports = new String[100];
					else
						airports = new String[allAirports.size()];
				} else
					airports = new String[allAirports.size()];
			}
		} else
			airports = new String[allAirports.size()];

		for (int i = 0; i < airports.length; i++) {
			// The distance prefix appears only above 0, e.g. "12 km / city / cityname".
			if (allAirports.get(i).getDistance() > 0) {
				airports[i] = allAirports.get(i).getDistance() + " km / "
						+ allAirports.get(i).getCity() + " / "
						+ allAirports.get(i).getCityname();
			} else {
				airports[i] = allAirports.get(i).getCity() + " / "
						+ allAirports.get(i).getCityname();
			}
		}
	}

	/**
	 * Empties the list, resets the retry count and picks the first page: 0 in the Spain-today
	 * case, otherwise the current hour, so a search at 14:30 starts at page 14.
	 */
	private void initSearch() {

		m_flights.clear();
		searchAgain = 0;

		if (isSpain()) {
			Repo.page = 0;
		} else {
			Repo.page = Calendar.getInstance().get(
					Calendar.HOUR_OF_DAY);
		}
		// The flights of an earlier search still on their way are not wanted
		if (getFlights != null)
			getFlights.cancel(false);
		// The loading panel must be visible before the task starts; onFlightsLoaded hides it.
		visibleLoading();
		this.runGetAirportFlights();
	}

	/**
	 * True only when both the user's country code and the chosen one are "es" and
	 * CodeUtils.isToday() holds. That case pages from 0 up to Repo.maxpages instead of by hour.
	 */
	private boolean isSpain() {
		return Repo.countryCode.equals("es")
				&& itemsCountryCode[indCountry]
				.toLowerCase(Locale.getDefault()).equals("es")
				&& CodeUtils.isToday();
	}

	/**
	 * getCountry runs first because the label below uses itemsCountry[indCountry]. When extras
	 * exist, they are expected to hold "type"; a value equal to the departures text selects
	 * departures and anything else selects arrivals.
	 */
	private void displayData() {
		getCountry();
		if (this.getIntent().getExtras() != null) {
			Bundle b = this.getIntent().getExtras();

			TextView origin = (TextView) this.findViewById(R.id.lbltype);
			origin.setText(itemsCountry[indCountry]);
			ImageView type = (ImageView) this.findViewById(R.id.type);
			if (b.getString("type").equals(getString(R.string.txtDepartures))) {
				type.setImageResource(R.drawable.despe2);
				Repo.departure = true;
			} else {
				type.setImageResource(R.drawable.aterriza2);
				Repo.departure = false;
			}
		}
		// An empty country code asks CodeUtils for the user's location before airports are loaded.
		if ("".equals(Repo.countryCode)) {
			CodeUtils.getLocationUser(this);
		}
		getAirportMoreClose(
				Repo.countryCode.toUpperCase(Locale.getDefault()), true);
	}

	/**
	 * Replaces allAirports with the airports for the given code, each with its distance in whole
	 * km, truncated: 2,499 m gives 2. The location dialog appears only when location is true, as
	 * on first load, not on a country change.
	 */
	private void getAirportMoreClose(String country, boolean location) {
		long distance;
		Location locationB = new LocationHelper().getLastLocation(this);

		if (locationB == null && location) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.ErrorLocation))
					.setCancelable(false)
					.setNegativeButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int id) {
							Intent viewIntent = new Intent(
									"android.settings.LOCATION_SOURCE_SETTINGS");
							startActivity(viewIntent);

							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

		Cursor cursor = dbAdapter.getAirportFromCountry(country);
		allAirports.clear();
		if (cursor != null) {

			while (cursor.moveToNext()) {

				String airportcode = cursor.getString(0);
				String city = cursor.getString(1);
				String cityname = cursor.getString(2);
				double latitude = cursor.getDouble(3);

				double longitude = cursor.getDouble(4);

				Location locationA = new Location("point A");

				locationA.setLatitude(latitude);
				locationA.setLongitude(longitude);

				if (locationB != null) {
					distance = (long) (locationA.distanceTo(locationB) / 1000);
				} else
					distance = 0;

				// When the user is in "es" but another country is chosen, distances become 0, so
				// labels have no km prefix and buildAirports lists every airport.
				if (Repo.countryCode.equals("es")
						&& !itemsCountryCode[indCountry]
						.toLowerCase(Locale.getDefault()).equals("es"))
					distance = 0;

				if (city.equals("Barajas"))
					city = "Barajas Adolfo Su\u00E1rez";

				Pair airport = new Pair(city, cityname, distance, airportcode);

				allAirports.add(airport);
			}
			cursor.close();
		}
		// Sorting by distance happens only for the user's own country; other countries keep
		// database order.
		if (Repo.countryCode.equalsIgnoreCase(itemsCountryCode[indCountry]))
			sortAirports(allAirports);
	}

	/**
	 * Finds Repo.countryCode in the code array, falling back to index 0 when absent. The codes
	 * "zz", "yy" and "xx" are replaced by "es" first.
	 */
	private void getCountry() {
		Resources res = getResources();

		itemsCountry = res.getStringArray(R.array.CountryNames);
		itemsCountryCode = res.getStringArray(R.array.CountryCodes);

		indCountry = 0;
		if ("zz".equals(Repo.countryCode) || "yy".equals(Repo.countryCode)
				|| "xx".equals(Repo.countryCode)) {
			Repo.countryCode = "es";
			CodeUtils.getLocationUser(this);
		}

		for (int i = 0; i < itemsCountry.length; i++) {
			if (Repo.countryCode.equalsIgnoreCase(itemsCountryCode[i])) {
				indCountry = i;
				break;
			}
		}
	}

	// Comb sort of the airports by ascending distance
	public static void sortAirports(List<Pair> all) {
		// The gap shrinks by about 1.247 each pass, truncated to int by the compound division. For
		// 10 airports the gaps are 8, 6, 4, 3, 2, 1, then gap-1 passes repeat until one makes no
		// swap. An empty or one-item list runs one pass with no comparisons and stops.
		int gap = all.size();

		boolean swapped = true;
		while (gap > 1 || swapped) {

			if (gap > 1) {
				gap /= 1.247330950103979;
			}
			swapped = false;
			for (int i = 0; i + gap < all.size(); i++) {

				long dis1 = all.get(i).getDistance();
				long dis2 = all.get(i + gap).getDistance();

				if (dis1 > dis2) {

					Pair airport = all.get(i);

					all.set(i, all.get(i + gap));
					all.set(i + gap, airport);

					swapped = true;
				}
			}
		}

	}

	/**
	 * Needs loading from setUpButtons; the message depends on Repo.departure.
	 */
	private void visibleLoading() {
		loading.setVisibility(View.VISIBLE);
		TextView textLoading = (TextView) this.findViewById(R.id.textLoading);
		if (Repo.departure)
			textLoading.setText(getString(R.string.msgAirportRunway));
		else
			textLoading.setText(getString(R.string.msgAirportTakeOff));
	}

	/**
	 * Advances Repo.page and fetches that page. Past the last page (Repo.maxpages in the
	 * Spain-today case, otherwise hour 23), the page is clamped and no task starts.
	 */
	private void processNext() {

		CodeUtils.sendEventGoogleAnalysticsEx(
				AirportFlightsActivity.this,
				"PushButton",
				"SEARCH_AIRPORT",
				allAirports.get(airportSelected).getAirportcode()
						+ "-"
						+ itemsCountryCode[indCountry]
						.toLowerCase(Locale.getDefault()));
		if (isSpain()) {
			Repo.page++;
			if (Repo.page > Repo.maxpages) {
				Repo.page = Repo.maxpages;
			} else {
				visibleLoading();
				this.runGetAirportFlights();
			}
		} else {
			Repo.page++;
			if (Repo.page > 23) {
				Repo.page = 23;
			} else {
				visibleLoading();
				this.runGetAirportFlights();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// See which child activity is calling us back.
		switch (requestCode) {
			case (1):
				// Only RESULT_OK applies the returned settings; a missing int key keeps the
				// current value.
				if (resultCode == Activity.RESULT_OK) {
					Bundle bun = data.getExtras();
					filter = bun.getString("filter");
					typeFilter = bun.getInt("typeFilter", typeFilter);
					spinnerOrder = bun.getInt("spinnerOrder", spinnerOrder);
					initSearch();
				}
				break;

		}
	}

	@Override
	public void onFlightsLoaded(ArrayList<Flight> flights) {
		moreScroll = true;
		loading.setVisibility(View.GONE);
		if (flights.size() > 0) {
			for (int i = 0; i < flights.size(); i++) {
				if (!flightExists(flights.get(i).getFlycode()))
					m_flights.add(flights.get(i));

			}
			Collections.sort(m_flights, mSorter);
			m_adapter.notifyDataSetChanged();
		}
		if (!isSpain() && m_flights.size() < 8) {
			if (searchAgain < 5) {
				searchAgain++;
				this.processNext();
			}
		}

	}

	// Returns true when a flight with this code is already in the list
	private boolean flightExists(String number) {
		// A linear scan comparing flight codes with equals, run once for each incoming flight.
		boolean result = false;
		for (int i = 0; i < m_flights.size(); i++) {

			if (m_flights.get(i).getFlycode().equals(number)) {

				result = true;
				break;
			}

		}
		return result;
	}

	/**
	 * Each run gets a new result list. getFlights is kept so initSearch or a country change can
	 * cancel it. The parameters, in order, are airport code, sort order, lower-case country code,
	 * trimmed filter and filter type, all as strings.
	 */
	private void runGetAirportFlights() {
		ArrayList<Flight> flights = new ArrayList<Flight>();

		getFlights = new GetAirportFlights(this, flights);

		String params0 = allAirports.get(airportSelected).getAirportcode();
		String params1 = spinnerOrder + "";
		String params2 = itemsCountryCode[indCountry].toLowerCase(
				Locale.getDefault());
		String params3 = filter.trim();
		String params4 = typeFilter + "";
		getFlights.execute(params0, params1, params2, params3, params4);

	}

	/**
	 * Country picker dialog with indCountry preselected.
	 */
	private void showSpinnerCountry(String title, String[] lista) {

		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_spinner);
		dialog.setCancelable(true);

		final ArrayList<String> m_spinner = new ArrayList<String>();

		final SpinnerAdapter adapterSpin = new SpinnerAdapter(this,
				R.layout.spinner_rows, m_spinner, indCountry);
		final ListView customList = (ListView) dialog
				.findViewById(R.id.CustomList);

		TextView txt = (TextView) dialog.findViewById(R.id.headerTitle);

		txt.setText(title);
		customList.setAdapter(adapterSpin);

		m_spinner.clear();
		for (int i = 0; i < lista.length; i++) {
			m_spinner.add(lista[i]);
		}
		adapterSpin.notifyDataSetChanged();
		customList.setSelection(indCountry);

		customList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {

				indCountry = position;
				TextView origin = (TextView) findViewById(R.id.lbltype);
				if (Repo.departure)

					origin.setText(itemsCountry[indCountry]);
				else {
					origin.setText(itemsCountry[indCountry]);

				}
				CodeUtils
						.sendEventGoogleAnalysticsEx(
								AirportFlightsActivity.this, "PushButton",
								"CHOOSE_COUNTRY",
								itemsCountry[indCountry]);

				// Reloads airports without the location dialog, then rebuilds the labels and
				// resets the selected airport to the first one.
				getAirportMoreClose(itemsCountryCode[indCountry],
						false);
				buildAirports();
				if (airports.length > 0) {
					airportSelected = 0;
					bt_spinnerAirports.setText(airports[0]);
					TextView city = (TextView) findViewById(R.id.lblcity);
					city.setText(allAirports.get(airportSelected).getCityname());
					initSearch();
				} else {
					// No airports in this country: nothing to show, nor to ask for
					if (getFlights != null)
						getFlights.cancel(false);
					m_flights.clear();
					m_adapter.notifyDataSetChanged();
					loading.setVisibility(View.GONE);
					moreScroll = false;
				}

				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Airport picker; lista is the airports label array, so the picked position also indexes
	 * allAirports.
	 */
	private void showSpinnerAirport(String title, final String[] lista) {

		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_spinner);
		dialog.setCancelable(true);

		final ArrayList<String> m_spinner = new ArrayList<String>();

		final SpinnerAdapter adapterSpin = new SpinnerAdapter(this,
				R.layout.spinner_rows, m_spinner, airportSelected);
		final ListView customList = (ListView) dialog
				.findViewById(R.id.CustomList);

		TextView txt = (TextView) dialog.findViewById(R.id.headerTitle);

		txt.setText(title);
		customList.setAdapter(adapterSpin);

		m_spinner.clear();
		for (int i = 0; i < lista.length; i++) {
			m_spinner.add(lista[i]);
		}
		adapterSpin.notifyDataSetChanged();
		customList.setSelection(airportSelected);

		customList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {

				// The label and the city name below must use the same index as the search that
				// initSearch starts.
				airportSelected = position;

				bt_spinnerAirports.setText(lista[airportSelected]);
				TextView city = (TextView) findViewById(R.id.lblcity);
				city.setText(allAirports.get(airportSelected).getCityname());
				initSearch();
				dialog.dismiss();
			}
		});

		dialog.show();

	}

}

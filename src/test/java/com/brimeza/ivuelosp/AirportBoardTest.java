/*
 * Drives the arrivals board from the main screen on a phone placed in London at 10 o'clock. The
 * tests check the nearest airport and its flights, and the page that loads when the list is
 * scrolled to its end. They also cover choosing another airport and another country, a country
 * left without airports, and reopening the database after it was closed. Other cases are the
 * settings dialog's filter check, and a row opening its flight while some requests are refused.
 */
package com.brimeza.ivuelosp;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brimeza.ivuelosp.dialog.AirportSettingsActivity;
import com.brimeza.ivuelosp.dialog.DateActivity;
import com.brimeza.ivuelosp.utils.iVuelosDbAdapter;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The airport boards of flightstats: arrivals of the nearest airport, more hours, other airports, settings. */
public class AirportBoardTest extends AppTestCase {

	/**
	 * Set by openArrivals, so every test that opens the board reads its rows through this field.
	 */
	private ListView flights;

	private AirportFlightsActivity openArrivals() {
		iVuelosActivity main = openApp();
		click(main, R.id.bt_arrive);
		AirportFlightsActivity board = startNext(AirportFlightsActivity.class);
		flights = (ListView) board.findViewById(R.id.flightsList);
		// waitLoaded waits until the loading view is gone and moreScroll is true again, so the
		// rows read after it are complete.
		waitLoaded(board);
		return board;
	}

	@Test
	public void theArrivalsOfTheNearestAirportThenTheNextHour() {
		AirportFlightsActivity board = openArrivals();
		assertEquals("London", text(board, R.id.lblcity));
		assertTrue(text(board, R.id.bt_spinnerAirports).endsWith(" km / Heathrow / London"));
		// fewer than 8 flights an hour: the board goes on by itself, from 10 o'clock to 14
		assertEquals(List.of("EI154", "AF1680", "IB3170", "LH900", "KL1007", "AA100", "LX318", "TP1352"), rows(flights, R.id.row_flycode));
		// The times run from 10:15 to 14:55 on one board, so the board fetched later hours by
		// itself until it had eight flights.
		assertEquals(List.of("10:15", "10:55", "11:30", "11:40", "13:55", "14:30", "14:45", "14:55"), rows(flights, R.id.row_time));
		assertEquals("Dublin (DUB)", rows(flights, R.id.row_Destination).get(0));
		assertEquals("Aer Lingus", rows(flights, R.id.row_Company).get(0));

		scrollToEnd(flights);
		waitLoaded(board);
		// Scrolling to the end asks for one more page, appended after the eight rows, so its first
		// flight sits at index 8.
		assertEquals("BA1387", rows(flights, R.id.row_flycode).get(8));
	}

	@Test
	public void anotherAirportOfTheList() {
		AirportFlightsActivity board = openArrivals();
		click(board, R.id.bt_spinnerAirports);
		// The second entry of the airports dialog.
		pick(1);
		waitLoaded(board);
		assertTrue(text(board, R.id.bt_spinnerAirports).endsWith("Gatwick / London"));
		assertEquals(List.of("U28012"), rows(flights, R.id.row_flycode));
		assertEquals(List.of("Barcelona (BCN)"), rows(flights, R.id.row_Destination));

		click(board, R.id.bt_chooseCountry);
		pick(2);
		waitLoaded(board);
		assertEquals("Paris", text(board, R.id.lblcity));

		// a country without airports in the database: no flights, and none asked for at the end of the list
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(iVuelosDbAdapter.DATABASE_NAME).getPath(), null, 0);
		// The rows are deleted straight in the app's database file, before that country is picked
		// from the dialog.
		db.execSQL("delete from airports where countryCode = 'CH'");
		db.close();
		click(board, R.id.bt_chooseCountry);
		pick(8);
		scrollToEnd(flights);
		// Nothing appears even after the scroll to the end, so no further page is added.
		assertEquals(0, flights.getCount());
	}

	@Test
	public void theBoardsReadTheDatabaseAgainAfterItWasClosed() {
		iVuelosActivity main = openApp();
		// The shared adapter is closed after the main screen used it, and the board still finds
		// its city, so it reopens the database.
		iVuelosDbAdapter.getInstance(app).close();
		click(main, R.id.bt_arrive);
		assertEquals("London", text(startNext(AirportFlightsActivity.class), R.id.lblcity));
	}

	@Test
	public void theSettingsRefuseAnEmptyFilterThenSearchAgain() {
		AirportFlightsActivity board = openArrivals();
		click(board, R.id.bt_settings);
		AirportSettingsActivity settings = startNext(AirportSettingsActivity.class);
		// today chosen in the calendar: still the settings of a phone outside Spain
		click(settings, R.id.bt_date);
		DateActivity dates = startNext(DateActivity.class);
		click(dates, R.id.lday1);
		click(dates, R.id.bt_back);
		returnResult(settings, dates);
		click(settings, R.id.spinnerOrder);
		pick(2);
		assertEquals("Airline", text(settings, R.id.spinnerOrder));
		click(settings, R.id.spinnerFilter);
		// The fourth filter, chosen while the filter text is empty, makes the search stop with the
		// EmptyFilter toast.
		pick(3);
		click(settings, R.id.bt_search);
		assertEquals(settings.getString(R.string.EmptyFilter), toast());
		assertFalse(settings.isFinishing());

		((EditText) settings.findViewById(R.id.txtFilter)).setText("5");
		click(settings, R.id.bt_search);
		assertTrue(settings.isFinishing());
		returnResult(board, settings);
		// Right after the result comes back, the board shows its loading view, so it searches
		// again with the new settings.
		assertEquals(View.VISIBLE, board.findViewById(R.id.loading).getVisibility());
		waitLoaded(board);
		assertEquals("5", ReflectionHelpers.getField(board, "filter"));
		assertEquals(8, flights.getCount());
	}

	@Test
	public void aRowOpensThatFlight() throws Exception {
		openArrivals();
		// The first two requests to the flight status path get a proxy on a closed port, and the
		// details still arrive with AF1680.
		network().refuse("/go/FlightStatus/flightStatusByFlight.do", 2);
		// Row 1 of the board is AF1680, the second flight of the list checked in the first test.
		flights.performItemClick(flights.getAdapter().getView(1, null, flights), 1, 1);
		idle();
		runProgress();
		FlightDetailsActivity details = startNext(FlightDetailsActivity.class);
		assertEquals("AF1680", text(details, R.id.lblnumflight));
		assertEquals("CDG", text(details, R.id.lblOrigin2));
		assertEquals("London heathrow", text(details, R.id.lblDestination));
	}
}

package com.brimeza.ivuelosp;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brimeza.ivuelosp.dialog.AirportSettingsActivity;
import com.brimeza.ivuelosp.dialog.ProgressActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The airport boards of flightstats: arrivals of the nearest airport, more hours, other airports, settings. */
public class AirportBoardTest extends AppTestCase {

	private ListView flights;

	private AirportFlightsActivity openArrivals() {
		iVuelosActivity main = openApp();
		click(main, R.id.bt_arrive);
		AirportFlightsActivity board = startNext(AirportFlightsActivity.class);
		flights = (ListView) board.findViewById(R.id.flightsList);
		waitLoaded(board);
		return board;
	}

	// Until the last page asked for has come and no other is on its way
	private void waitLoaded(AirportFlightsActivity board) {
		waitUntil(() -> board.findViewById(R.id.loading).getVisibility() == View.GONE
				&& ReflectionHelpers.<Boolean>getField(board, "moreScroll"));
	}

	private List<String> rows(int id) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < flights.getCount(); i++)
			rows.add(((TextView) flights.getAdapter().getView(i, null, flights).findViewById(id)).getText().toString());
		return rows;
	}

	private void pick(int position) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.CustomList);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	@Test
	public void theArrivalsOfTheNearestAirportThenTheNextHour() {
		AirportFlightsActivity board = openArrivals();
		assertEquals("London", text(board, R.id.lblcity));
		assertTrue(text(board, R.id.bt_spinnerAirports).endsWith(" km / Heathrow / London"));
		// fewer than 8 flights an hour: the board goes on by itself, from 10 o'clock to 14
		assertEquals(List.of("EI154", "AF1680", "IB3170", "LH900", "KL1007", "AA100", "LX318", "TP1352"), rows(R.id.row_flycode));
		assertEquals(List.of("10:15", "10:55", "11:30", "11:40", "13:55", "14:30", "14:45", "14:55"), rows(R.id.row_time));
		assertEquals("Dublin (DUB)", rows(R.id.row_Destination).get(0));
		assertEquals("Aer Lingus", rows(R.id.row_Company).get(0));

		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(flights, "mOnScrollListener");
		scroll.onScroll(flights, 0, flights.getCount(), flights.getCount());
		scroll.onScrollStateChanged(flights, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitLoaded(board);
		assertEquals("BA1387", rows(R.id.row_flycode).get(8));
	}

	@Test
	public void anotherAirportOfTheList() {
		AirportFlightsActivity board = openArrivals();
		click(board, R.id.bt_spinnerAirports);
		pick(1);
		waitLoaded(board);
		assertTrue(text(board, R.id.bt_spinnerAirports).endsWith("Gatwick / London"));
		assertEquals(List.of("U28012"), rows(R.id.row_flycode));
		assertEquals(List.of("Barcelona (BCN)"), rows(R.id.row_Destination));
	}

	@Test
	public void theSettingsRefuseAnEmptyFilterThenSearchAgain() {
		AirportFlightsActivity board = openArrivals();
		click(board, R.id.bt_settings);
		AirportSettingsActivity settings = startNext(AirportSettingsActivity.class);
		click(settings, R.id.spinnerOrder);
		pick(2);
		assertEquals("Airline", text(settings, R.id.spinnerOrder));
		click(settings, R.id.spinnerFilter);
		pick(3);
		click(settings, R.id.bt_search);
		assertEquals(settings.getString(R.string.EmptyFilter), toast());
		assertFalse(settings.isFinishing());

		((EditText) settings.findViewById(R.id.txtFilter)).setText("5");
		click(settings, R.id.bt_search);
		assertTrue(settings.isFinishing());
		returnResult(board, settings);
		assertEquals(View.VISIBLE, board.findViewById(R.id.loading).getVisibility());
		waitLoaded(board);
		assertEquals("5", ReflectionHelpers.getField(board, "filter"));
		assertEquals(8, flights.getCount());
	}

	@Test
	public void aRowOpensThatFlight() {
		openArrivals();
		flights.performItemClick(flights.getAdapter().getView(1, null, flights), 1, 1);
		idle();
		ProgressActivity progress = startNext(ProgressActivity.class);
		waitUntil(progress::isFinishing);
		FlightDetailsActivity details = startNext(FlightDetailsActivity.class);
		assertEquals("AF1680", text(details, R.id.lblnumflight));
		assertEquals("CDG", text(details, R.id.lblOrigin2));
		assertEquals("London heathrow", text(details, R.id.lblDestination));
	}
}

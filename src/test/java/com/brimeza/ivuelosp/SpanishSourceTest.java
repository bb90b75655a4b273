/*
 * Runs the app as a phone in Spain near Madrid and checks what it builds from two sources. It
 * covers flight details whose terminal and gate texts join parts with " # ", the Madrid departures
 * board and its next page, the board's settings filters, and a board row opening its flight. The
 * @Before sets country and location before any test opens the app. openDepartures stores the board
 * and its list in fields that filter() and the assertions then read.
 */
package com.brimeza.ivuelosp;

import android.view.View;
import android.widget.ListView;

import com.brimeza.ivuelosp.dialog.AirportSettingsActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A phone in Spain: flights read from flightstats and AENA, the Spanish boards of AENA. */
public class SpanishSourceTest extends AppTestCase {

	/**
	 * Set only by openDepartures, so a test must call it before filter() or any row read.
	 */
	private AirportFlightsActivity board;
	private ListView flights;

	@Before
	public void inMadrid() {
		// Country and location are set before openApp() runs in the tests, so the app starts as a
		// Spanish phone in Madrid.
		Device.setUp(app, "es");
		Device.location(app, 40.4168, -3.7038);
	}

	private void openDepartures(iVuelosActivity main) {
		click(main, R.id.bt_departure);
		board = startNext(AirportFlightsActivity.class);
		flights = (ListView) board.findViewById(R.id.flightsList);
		// Rows are read only after waitLoaded, since the board's list is still filling when the
		// activity has just started.
		waitLoaded(board);
	}

	// The settings' filter of this kind, on this item of its list
	private void filter(int kind, int item) {
		// Opens settings over the board, picks the filter kind and then its item in the two
		// spinners, and hands the settings' result back to the board; the board reloads, so
		// waitLoaded comes last.
		click(board, R.id.bt_settings);
		AirportSettingsActivity settings = startNext(AirportSettingsActivity.class);
		click(settings, R.id.spinnerFilter);
		pick(kind);
		click(settings, R.id.spinnerData);
		pick(item);
		click(settings, R.id.bt_search);
		returnResult(board, settings);
		waitLoaded(board);
	}

	@Test
	public void aFlightDrawnFromBothSources() {
		FlightDetailsActivity details = search(openApp(), "IB3166");
		assertEquals("Landed", text(details, R.id.lblstatus));
		assertEquals("T4", text(details, R.id.lblTerminalOri));
		assertEquals("J40 # 560-569", text(details, R.id.lblGateOri));
		// The gate caption and the gate label both join two parts with " # ", such as "J40 #
		// 560-569".
		assertEquals(details.getString(R.string.txtGate) + " # Mostrador", text(details, R.id.txtGateOri));
		assertEquals("A # 7", text(details, R.id.lblGateDes));
		assertEquals("+24 min", text(details, R.id.lbldelayDepar));
	}

	@Test
	public void theMadridDeparturesAndTheirNextPage() {
		openDepartures(openApp());
		// The first page holds seven flights, and the third, BA7061, is checked field by field
		// below.
		assertEquals(List.of("IB3712", "IB3166", "BA7061", "IB1001", "IB3170", "IB3406", "AF5001"), rows(flights, R.id.row_flycode));
		assertEquals("British airways", rows(flights, R.id.row_Company).get(2));
		assertEquals("London (lhr)", rows(flights, R.id.row_Destination).get(2));
		assertEquals("07:15", rows(flights, R.id.row_time).get(2));
		assertEquals("T4", rows(flights, R.id.row_terminal).get(2));

		// Scrolling to the end loads the next page after the first seven rows, so subList(7, 12)
		// takes indices 7 to 11, the five new flights.
		scrollToEnd(flights);
		waitLoaded(board);
		assertEquals(List.of("UX1093", "IB6251", "AA8651", "IB3900", "UX6051"), rows(flights, R.id.row_flycode).subList(7, 12));
		// past the last page nothing is asked, and the loading line goes
		scrollToEnd(flights);
		assertEquals(View.GONE, board.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void eachKindOfFilter() {
		openDepartures(openApp());
		// Filter (1,1) keeps two flights and (2,2) keeps two others, while (3,3) gives back the
		// whole first page of seven.
		filter(1, 1);
		assertEquals(List.of("IB1001", "UX1093"), rows(flights, R.id.row_flycode));
		filter(2, 2);
		assertEquals(List.of("UX1093", "UX6051"), rows(flights, R.id.row_flycode));
		filter(3, 3);
		assertEquals(List.of("IB3712", "IB3166", "BA7061", "IB1001", "IB3170", "IB3406", "AF5001"), rows(flights, R.id.row_flycode));
	}

	@Test
	public void aRowOpensItsFlightThroughTheAenaLink() {
		// after a flight with several AENA matches
		iVuelosActivity main = openApp();
		search(main, "UX1093");
		openDepartures(main);
		// Index 3 of the first page is IB1001, as the departures order in
		// theMadridDeparturesAndTheirNextPage shows.
		flights.performItemClick(flights.getAdapter().getView(3, null, flights), 3, 3);
		idle();
		runProgress();
		FlightDetailsActivity details = startNext(FlightDetailsActivity.class);
		assertEquals("IB1001", text(details, R.id.lblnumflight));
		assertEquals("BCN", text(details, R.id.lblDestination2));
		assertEquals("H12 # 510-519", text(details, R.id.lblGateOri));
		// the flightstats part too: the time it was updated
		assertTrue(text(details, R.id.lbltime).matches(".* \\d\\d:\\d\\d"));
	}
}

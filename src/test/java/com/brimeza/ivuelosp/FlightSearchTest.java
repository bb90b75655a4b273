/*
 * Drives the main screen through the shared test helpers and checks what a flight search leads to:
 * the details screen's labels, the recent list, a lookup asked again after refused requests, the
 * length and not-found messages, the chosen day, and the offline path through the saved flight.
 * Every test starts with openApp(). Each test then takes the activity that its search, row click
 * or answer starts next. The steps in a test follow the order a user would act in, because each
 * step depends on the screen the previous one left open.
 */
package com.brimeza.ivuelosp;

import android.content.Intent;
import android.widget.ListView;

import com.brimeza.ivuelosp.dialog.QuestionActivity;
import com.brimeza.ivuelosp.utils.CodeUtils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/** The main screen: looking up a flight by its number, the recent list, the day, the cache. */
public class FlightSearchTest extends AppTestCase {

	@Test
	public void searchShowsTheFlightThenKeepsItFirstInTheRecentList() {
		iVuelosActivity main = openApp();
		// The input "ib 3166" is lower case with a space, yet the number label reads "IB3166".
		FlightDetailsActivity details = search(main, "ib 3166");
		assertEquals("IB3166", text(details, R.id.lblnumflight));
		assertEquals("MAD", text(details, R.id.lblOrigin2));
		assertEquals("Madrid barajas", text(details, R.id.lblOrigin));
		assertEquals("London heathrow", text(details, R.id.lblDestination));
		assertEquals("07:15", text(details, R.id.lblTimeOri));
		assertEquals("08:40", text(details, R.id.lblTimeDes));
		assertEquals("Landed", text(details, R.id.lblstatus));
		assertEquals("4", text(details, R.id.lblTerminalOri));
		assertEquals("J40", text(details, R.id.lblGateOri));
		assertEquals("+24 min", text(details, R.id.lbldelayDepar));
		assertEquals("9ºC", text(details, R.id.orig_temp_weather));
		assertEquals("8ºC", text(details, R.id.des_temp_weather));

		// The recent list belongs to the main activity, so it is read from main after the search
		// has opened the details.
		ListView recent = (ListView) main.findViewById(R.id.recentList);
		assertEquals("IB3166", recent.getAdapter().getItem(0));
		// Clicking the first row gets the same idle() and runProgress() steps as a search before
		// the next started activity is read, and that activity carries the flight under the
		// "getNumflight" extra.
		recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
		idle();
		runProgress();
		assertEquals("IB3166", startNext(FlightDetailsActivity.class).getIntent().getStringExtra("getNumflight"));
	}

	@Test
	public void aLookupLostOnTheWayIsAskedAgain() throws Exception {
		// Two requests to the flight-status path are refused, and the search still shows IB3166,
		// so the lookup is asked again after both refusals.
		network().refuse("/go/FlightStatus/flightStatusByFlight.do", 2);
		assertEquals("IB3166", text(search(openApp(), "IB3166"), R.id.lblnumflight));
	}

	@Test
	public void aNumberShorterThanFourIsRefused() {
		iVuelosActivity main = openApp();
		// "IB3" has three characters, one short of four, so the length message is expected and no
		// runProgress() step is taken.
		type(main, "IB3");
		assertEquals(main.getString(R.string.msgErrorLon), toast());
	}

	@Test
	public void anUnknownFlightSaysSoWithTheDay() {
		iVuelosActivity main = openApp();
		type(main, "XX9999");
		runProgress();
		// The expected text joins the not-found message and CodeUtils.buildStringDate of today's
		// calendar with one space, because no other day was chosen.
		assertEquals(main.getString(R.string.msgErrorNotExits) + " " + CodeUtils.buildStringDate(Calendar.getInstance()), toast());
	}

	@Test
	public void aFlightWithAStopShowsItsFirstLeg() {
		FlightDetailsActivity details = search(openApp(), "UX1093");
		// UX1093 has a stop, and MAD, BCN and 12:00 are the origin, destination and departure of
		// its first leg.
		assertEquals("MAD", text(details, R.id.lblOrigin2));
		assertEquals("BCN", text(details, R.id.lblDestination2));
		assertEquals("12:00", text(details, R.id.lblTimeOri));
	}

	@Test
	public void theDayChosenIsTheDayAskedFor() {
		iVuelosActivity main = openApp();
		// The day is chosen on main before searching, and Calendar.add on DATE rolls over month
		// and year ends, so the expected dd/MM/yy is always the real next day.
		chooseTomorrow(main);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		FlightDetailsActivity details = search(main, "IB3166");
		assertEquals(new SimpleDateFormat("dd/MM/yy").format(tomorrow.getTime()), text(details, R.id.lbldateDepar));
	}

	@Test
	public void offlineTheSavedFlightIsOfferedAfterTheQuestion() {
		iVuelosActivity main = openApp();
		search(main, "IB3166");
		// The first, online search saves IB3166, and turning the network off afterwards leaves
		// that saved flight as the only source.
		Device.network(app, false);
		type(main, "IB3166");
		// Offline with a saved flight, typing starts QuestionActivity, and the saved details open
		// only after yes is clicked and the result is returned to main.
		QuestionActivity question = startNext(QuestionActivity.class);
		click(question, R.id.bt_yes);
		returnResult(main, question);
		FlightDetailsActivity details = startNext(FlightDetailsActivity.class);
		assertEquals("London heathrow", text(details, R.id.lblDestination));
		assertEquals("08:40", text(details, R.id.lblTimeDes));
	}

	@Test
	public void offlineWithNothingSavedSaysSo() {
		iVuelosActivity main = openApp();
		// The network goes off before any search, so nothing is saved and the no-connection toast
		// comes instead of the question.
		Device.network(app, false);
		type(main, "IB3166");
		assertEquals(main.getString(R.string.noConnectionNodata), toast());
	}
}

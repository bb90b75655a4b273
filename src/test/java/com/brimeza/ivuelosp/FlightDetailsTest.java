/*
 * Opens the details screen of a searched flight, then the screens reached from its buttons, and
 * checks the values each one shows. Further checks cover a refresh after the clock is moved, and
 * the text that the share menu sends.
 */
package com.brimeza.ivuelosp;

import android.content.Intent;

import com.brimeza.ivuelosp.dialog.FlightActivity;
import com.brimeza.ivuelosp.dialog.FlightDetailActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/** The details screen: more information, departure and arrival with the forecast, refresh, share. */
public class FlightDetailsTest extends AppTestCase {

	@Test
	public void moreInformation() {
		FlightDetailsActivity details = search(openApp(), "IB3166");
		click(details, R.id.bt_moreFli);
		FlightActivity more = startNext(FlightActivity.class);
		assertEquals("Iberia", text(more, R.id.lblCompany1));
		assertEquals("Landed", text(more, R.id.lblStatus1));
		assertEquals("1h 25m", text(more, R.id.lblDuration1));
		assertEquals("Airbus A320", text(more, R.id.lblPlane1));
	}

	@Test
	public void departureAndArrivalWithTheirForecast() {
		FlightDetailsActivity details = search(openApp(), "IB3166");
		click(details, R.id.bt_moreDep);
		FlightDetailActivity departure = startNext(FlightDetailActivity.class);
		assertEquals(departure.getString(R.string.txtTimeGate) + " 07:27", text(departure, R.id.lblTime2) + " " + text(departure, R.id.lblTime2Data));
		assertEquals(departure.getString(R.string.txtTimeOut) + " 07:39", text(departure, R.id.lblTime3) + " " + text(departure, R.id.lblTime3Data));
		assertEquals("9ºC", text(departure, R.id.cur_temp));
		assertEquals("65%", text(departure, R.id.cur_humidity));
		// The first forecast day is today's short weekday name, formatted in the default locale
		// and time zone set before the test.
		assertEquals(new SimpleDateFormat("EEE").format(new Date()), text(departure, R.id.day_for0));
		assertEquals("12ºC", text(departure, R.id.for0_max_temp));
		assertEquals("4ºC", text(departure, R.id.for0_min_temp));

		click(details, R.id.bt_moreAri);
		FlightDetailActivity arrival = startNext(FlightDetailActivity.class);
		assertEquals(arrival.getString(R.string.txtTimeCome) + " 08:52", text(arrival, R.id.lblTime2) + " " + text(arrival, R.id.lblTime2Data));
		assertEquals(arrival.getString(R.string.txtTimeIn) + " 08:44", text(arrival, R.id.lblTime3) + " " + text(arrival, R.id.lblTime3Data));
		assertEquals("8ºC", text(arrival, R.id.cur_temp));
		assertEquals("11ºC", text(arrival, R.id.for0_max_temp));
	}

	@Test
	public void refreshAsksAgain() {
		FlightDetailsActivity details = search(openApp(), "IB3170");
		// At 10 o'clock IB3170 shows no arrival delay yet.
		assertEquals("", text(details, R.id.lbldelayAri));
		// Moving the clock to noon lets the refreshed search return the later state of the flight.
		Device.hour(12);
		click(details, R.id.bt_refresh);
		// The refresh runs through the progress dialog, whose result goes back to the details
		// screen before it is checked.
		returnResult(details, runProgress());
		assertEquals("-8 min", text(details, R.id.lbldelayAri));
	}

	@Test
	public void shareAsText() {
		FlightDetailsActivity details = search(openApp(), "IB3166");
		click(details, R.id.bt_share);
		// Item 2 of the share context menu is the plain text choice.
		details.onContextItemSelected(new RoboMenuItem(2));
		// The share goes through a chooser, so the text intent is the one held in its
		// EXTRA_INTENT.
		Intent share = nextStarted(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertEquals("Flight IB3166 arrives at 08:40 at terminal 5 in London Heathrow", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}

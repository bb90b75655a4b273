/*
 * Checks what the version check at start leads to, along with the About title. When a version is
 * served, the rating screen either closes itself or asks, depending on launch count and days since
 * the first launch. With WebStandIn.minVersion at 99, a stop message appears and blocks searches,
 * and the stop goes away once the value is lowered again. minVersion is set before openApp() so
 * the check sees it. The rating counters persist in the "apprater" preferences across the repeated
 * openAndVote calls of one test.
 */
package com.brimeza.ivuelosp;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brimeza.ivuelosp.dialog.AboutActivity;
import com.brimeza.ivuelosp.dialog.VoteActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check at start: the rating dialog when the version is served, the stop when it is not; About. */
public class VersionTest extends AppTestCase {

	// The app opened, and the version check back
	private VoteActivity openAndVote() {
		// Waits until some activity has been started and takes it as VoteActivity; one that is
		// already finishing is a launch that did not ask for a rating.
		openApp();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return startNext(VoteActivity.class);
	}

	@Test
	public void aServedVersionAsksForARatingFromTheThirdLaunchAndThirdDay() {
		// The first three launches, all on the first day, each close the rating screen at once.
		assertTrue(openAndVote().isFinishing());
		assertTrue(openAndVote().isFinishing());
		assertTrue(openAndVote().isFinishing());
		SharedPreferences prefs = app.getSharedPreferences("apprater", 0);
		// Moves the saved first launch back three days (3 × 86 400 000 ms), so the fourth launch
		// asks.
		prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - 3 * 86400000L).commit();
		VoteActivity vote = openAndVote();
		assertFalse(vote.isFinishing());
		// later: asked again three launches on
		click(vote, R.id.bt_late);
		assertTrue(openAndVote().isFinishing());
		assertTrue(openAndVote().isFinishing());
		vote = openAndVote();
		assertFalse(vote.isFinishing());
		click(vote, R.id.bt_rate);
		assertEquals("market://details?id=com.brimeza.ivuelosp", nextStarted(Intent.ACTION_VIEW).getDataString());
		assertTrue(openAndVote().isFinishing());
	}

	@Test
	public void aStoppedVersionShowsTheStopAndSearchesNothing() {
		// Set before openApp() so the start-up check gets 99 as the minimum version.
		WebStandIn.minVersion = 99;
		iVuelosActivity main = openApp();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(stop).getMessage().toString().contains(main.getString(R.string.StopService2)));
		type(main, "IB3166");
		// Typing a flight under the stop shows a new dialog with the same stop text, and no
		// activity is started.
		assertNotSame(stop, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(main.getString(R.string.StopService2)));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theStopIsLiftedWhenTheVersionIsServedAgain() {
		WebStandIn.minVersion = 99;
		openApp();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Lowering the minimum to 1 and opening again lets a search through, so the stop from the
		// earlier launch does not stick.
		WebStandIn.minVersion = 1;
		iVuelosActivity main = openApp();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("IB3166", text(search(main, "IB3166"), R.id.lblnumflight));
	}

	@Test
	public void aboutShowsTheVersion() {
		click(openApp(), R.id.btInfo);
		AboutActivity about = startNext(AboutActivity.class);
		assertEquals("iVuelos 3.1 , b31", text(about, R.id.txtTitle));
	}
}

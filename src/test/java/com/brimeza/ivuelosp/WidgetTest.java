/*
 * Exercises the home-screen widget. It covers the enabled broadcast and widget creation, setting
 * up a flight, refresh and info, take-off and change warnings, the loading frames, per-widget
 * alarms, removal, and a widget whose data was lost. The fields widgets and id are set by
 * addWidget and read by every helper, so each test calls addWidget first. A second widget is made
 * by overwriting id. Results are read back from the widget's views, Repo.dataWidgets, the
 * notification manager and the alarm manager.
 */
package com.brimeza.ivuelosp;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.providers.iVuelosWidgetProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget: adding it, its setup, the flight on it, refresh, info, warnings, removing it. */
public class WidgetTest extends AppTestCase {

	/**
	 * Filled by addWidget; id is reassigned when a second widget is created, and helpers always
	 * act on the latest one.
	 */
	private AppWidgetManager widgets;
	private int id;

	/** Adds a widget as the phone's launcher does: enabled, then updated. */
	private View addWidget() {
		// Sends the enabled broadcast first and then creates the widget, with idle() after each so
		// the provider handles one before the next.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
				.setComponent(new ComponentName(app, iVuelosWidgetProvider.class)));
		idle();
		widgets = AppWidgetManager.getInstance(app);
		id = shadowOf(widgets).createWidget(iVuelosWidgetProvider.class, R.layout.ivuelos_widget);
		idle();
		return shadowOf(widgets).getViewFor(id);
	}

	private String label(int label) {
		// Looks up the widget's views on every call, so a waitUntil on a label sees each new
		// update.
		return ((TextView) shadowOf(widgets).getViewFor(id).findViewById(label)).getText().toString();
	}

	private SetupWidgetActivity openSetup() {
		shadowOf(widgets).getViewFor(id).findViewById(R.id.bt_setup).performClick();
		idle();
		return startNext(SetupWidgetActivity.class);
	}

	private void setUpFlight(SetupWidgetActivity setup, String flight) {
		((EditText) setup.findViewById(R.id.txtNumFlight)).setText(flight);
		click(setup, R.id.bt_search);
		// Waits until the code shows the flight, the status is filled and Repo.widgetsStop is
		// false; checking the code alone could let a test read labels before the lookup ends.
		waitUntil(() -> label(R.id.labelCode).equals(flight) && !label(R.id.labelStatus).isEmpty() && !Repo.widgetsStop);
	}

	private void broadcast(String action) {
		// The "id" extra names the widget the broadcast is for.
		app.sendBroadcast(new Intent(action).putExtra("id", id));
		idle();
	}

	private Notification notification(int number) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(number);
	}

	private String notificationText(int number) {
		// The notification's text is read by applying its RemoteViews content and finding the
		// changeFlight view.
		return ((TextView) notification(number).contentView.apply(app, null).findViewById(R.id.changeFlight)).getText().toString();
	}

	private ShadowAlarmManager alarmManager() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	// A take-off warning, this many items down the list of times before
	private void warnAtTakeOff(SetupWidgetActivity setup, int before) {
		click(setup, R.id.bt_warn);
		Dialog warn = ShadowDialog.getLatestDialog();
		// radio2 picks the take-off warning, stored as warn type 2; spinner item 1 is stored as
		// warn time 1 and gives a 10 min lead.
		warn.findViewById(R.id.radio2).performClick();
		((Spinner) warn.findViewById(R.id.spinnerWarn)).setSelection(before);
		warn.findViewById(R.id.bt_back).performClick();
	}

	@Test
	public void addingTheWidgetStartsTheServiceAndItsSetupOpens() {
		addWidget();
		// Adding the widget starts iVuelosService and adds one entry to Repo.dataWidgets.
		assertEquals(iVuelosService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(1, Repo.dataWidgets.dataWidgets.size());
		SetupWidgetActivity setup = openSetup();
		// The setup opened from the widget carries its id under "id", and the test's -1 default
		// shows when that extra is missing.
		assertEquals(id, setup.getIntent().getIntExtra("id", -1));
		((EditText) setup.findViewById(R.id.txtNumFlight)).setText("IB3");
		click(setup, R.id.bt_search);
		assertEquals(setup.getString(R.string.msgErrorLon), toast());
	}

	@Test
	public void theSetUpFlightFillsTheWidgetThenRefreshAndInfo() {
		addWidget();
		setUpFlight(openSetup(), "IB3170");
		assertEquals("Madrid barajas", label(R.id.labelOrig));
		assertEquals("London heathrow", label(R.id.labelDes));
		assertEquals("09:40", label(R.id.labelOrigTime));
		assertEquals("11:30", label(R.id.labelDesTime));
		assertEquals("IB3170", label(R.id.labelCode));
		assertEquals("En route", label(R.id.labelStatus));
		// Delays are signed minutes: +12 at departure here, and -8 at arrival after the refresh.
		assertEquals("+12", label(R.id.labelOrigTimeDelay));

		// Moving the clock to noon makes the refreshed lookup return the flight as landed.
		Device.hour(12);
		shadowOf(widgets).getViewFor(id).findViewById(R.id.bt_refresh).performClick();
		idle();
		startNext(RefreshWidgetActivity.class);
		waitUntil(() -> label(R.id.labelStatus).equals("Landed"));
		assertEquals("-8", label(R.id.labelDesTimeDelay));

		shadowOf(widgets).getViewFor(id).findViewById(R.id.bt_info).performClick();
		idle();
		startNext(InfoWidgetActivity.class);
		assertEquals("IB3170", text(startNext(FlightDetailsActivity.class), R.id.lblnumflight));
	}

	@Test
	public void aTakeOffWarningIsScheduledNotifiedAndGoesOff() {
		addWidget();
		SetupWidgetActivity setup = openSetup();
		// The warning is chosen before the flight, and setting up the flight then schedules it.
		warnAtTakeOff(setup, 1);
		assertEquals(2, Repo.dataWidgets.getWarnType(id));
		assertEquals(1, Repo.dataWidgets.getWarnTime(id));

		setUpFlight(setup, "IB3406");
		// IB3406 is warned of at 11:00; setting BA478 up on the same widget rewrites notification
		// 1 to 14:00 and points its tap at BA478.
		assertEquals(setup.getString(R.string.MsgWarnTime) + " 11:00", notificationText(1));
		setUpFlight(openSetup(), "BA478");
		assertEquals(setup.getString(R.string.MsgWarnTime) + " 14:00", notificationText(1));
		assertEquals("BA478", shadowOf(notification(1).contentIntent).getSavedIntent().getStringExtra("getNumflight"));
		// The next alarm is the take-off warning with action CLOCK_WIDGET_WARN_TAKE. Firing it
		// opens BA478's details and posts notification 2 with the 10 min lead.
		ShadowAlarmManager.ScheduledAlarm alarm = alarmManager().peekNextScheduledAlarm();
		assertEquals(iVuelosWidgetProvider.CLOCK_WIDGET_WARN_TAKE, shadowOf(alarm.operation).getSavedIntent().getAction());
		alarmManager().fireAlarm(alarm);
		idle();
		assertEquals("BA478", startNext(FlightDetailsActivity.class).getIntent().getStringExtra("getNumflight"));
		assertEquals(setup.getString(R.string.MsgWarnMsg) + " BA478\n" + setup.getString(R.string.Op3Warn) + " 10 min", notificationText(2));
	}

	@Test
	public void theLoadingAnimationTurnsItsFrames() {
		addWidget();
		// Frame 6 wraps to 1 on the next animation broadcast, and the one after counts on to 2.
		Repo.dataWidgets.setIndFrame(id, 6);
		broadcast(iVuelosWidgetProvider.CLOCK_WIDGET_ANIMATION);
		assertEquals(1, Repo.dataWidgets.getIndFrame(id));
		broadcast(iVuelosWidgetProvider.CLOCK_WIDGET_ANIMATION);
		assertEquals(2, Repo.dataWidgets.getIndFrame(id));
		// the frames change the image alone: a widget drawn again keeps its time and its buttons
		shadowOf(widgets).reconstructWidgetViewAsIfPhoneWasRotated(id);
		assertFalse(label(R.id.labelUpdate).isEmpty());
		openSetup();
	}

	@Test
	public void twoWidgetsKeepTheirOwnRefreshAndWarning() {
		addWidget();
		SetupWidgetActivity setup = openSetup();
		((Spinner) setup.findViewById(R.id.spinnerUpdate)).setSelection(1);
		warnAtTakeOff(setup, 1);
		setUpFlight(setup, "IB3406");
		// Reassigning id makes every later helper target the new widget.
		id = shadowOf(widgets).createWidget(iVuelosWidgetProvider.class, R.layout.ivuelos_widget);
		idle();
		setup = openSetup();
		((Spinner) setup.findViewById(R.id.spinnerUpdate)).setSelection(8);
		warnAtTakeOff(setup, 1);
		setUpFlight(setup, "BA478");
		List<Long> refreshes = new ArrayList<>();
		List<Integer> warnings = new ArrayList<>();
		// Repeating alarms (interval > 0) are refreshes and one-shot ones are warnings; two
		// distinct warning ids mean each widget kept its own.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
			if (alarm.interval > 0)
				refreshes.add(alarm.interval);
			else
				warnings.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0));
		}
		assertEquals(Set.of(5 * 60 * 1000L, 60 * 60 * 1000L), Set.copyOf(refreshes));
		assertEquals(2, Set.copyOf(warnings).size());
	}

	@Test
	public void aWarningForTomorrowsFlightIsSetForTomorrow() {
		// The day is chosen on the main screen before the widget exists, and the widget's setup
		// then uses that day.
		chooseTomorrow(openApp());
		addWidget();
		SetupWidgetActivity setup = openSetup();
		warnAtTakeOff(setup, 1);
		// IB3166 left at 07:15 today; tomorrow's is warned of at 07:05
		setUpFlight(setup, "IB3166");
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarmManager().peekNextScheduledAlarm().triggerAtTime);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));
	}

	@Test
	public void thePeriodicRefreshFetchesTheFlightAgain() {
		addWidget();
		SetupWidgetActivity setup = openSetup();
		((Spinner) setup.findViewById(R.id.spinnerUpdate)).setSelection(3);
		setUpFlight(setup, "IB3170");
		ShadowAlarmManager.ScheduledAlarm update = alarmManager().peekNextScheduledAlarm();
		// Item 3 gives a 15-minute repeating refresh; firing it after the clock moves must reach
		// Landed with no click.
		assertEquals(15 * 60 * 1000, update.interval);
		Device.hour(12);
		alarmManager().fireAlarm(update);
		waitUntil(() -> label(R.id.labelStatus).equals("Landed"));
	}

	@Test
	public void theChangesOfTheFlightAreNotified() {
		addWidget();
		SetupWidgetActivity setup = openSetup();
		click(setup, R.id.bt_warn);
		Dialog warn = ShadowDialog.getLatestDialog();
		// radio1 picks warnings on changes instead of at take-off.
		warn.findViewById(R.id.radio1).performClick();
		warn.findViewById(R.id.bt_back).performClick();
		setUpFlight(setup, "IB3170");
		Device.hour(12);
		shadowOf(widgets).getViewFor(id).findViewById(R.id.bt_refresh).performClick();
		idle();
		startNext(RefreshWidgetActivity.class);
		waitUntil(() -> label(R.id.labelStatus).equals("Landed"));
		// Notification 4 joins the change message and the status caption, then the old --> new
		// status and the flight code separated by " # ".
		assertEquals(setup.getString(R.string.MsgWarnChange) + " " + setup.getString(R.string.txtStatus)
				+ "\nEn route --> Landed # IB3170 # ", notificationText(4));
		assertEquals("IB3170", startNext(FlightDetailsActivity.class).getIntent().getStringExtra("getNumflight"));
	}

	@Test
	public void removingTheLastWidgetCancelsItsAlarmsAndStopsTheService() {
		addWidget();
		SetupWidgetActivity setup = openSetup();
		((Spinner) setup.findViewById(R.id.spinnerUpdate)).setSelection(1);
		setUpFlight(setup, "IB3166");
		assertEquals(5 * 60 * 1000, alarmManager().peekNextScheduledAlarm().interval);
		// The disabled broadcast goes out when the last widget is removed; it must clear every
		// alarm and stop iVuelosService.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
				.setComponent(new ComponentName(app, iVuelosWidgetProvider.class)));
		idle();
		assertTrue(alarmManager().getScheduledAlarms().isEmpty());
		assertEquals(iVuelosService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aWidgetWhoseFlightWasLostAsksForItAgain() {
		addWidget();
		// Emptying Repo's list drops the widget's stored data while the widget itself stays.
		Repo.dataWidgets.dataWidgets.clear();
		shadowOf(widgets).getViewFor(id).findViewById(R.id.bt_refresh).performClick();
		idle();
		startNext(RefreshWidgetActivity.class);
		// The refresh then toasts the lost data, puts the MsgWidget text in the origin label, and
		// opens the setup again.
		assertEquals(app.getString(R.string.LostWidgetData), toast());
		assertEquals(app.getString(R.string.MsgWidget), label(R.id.labelOrig));
		startNext(SetupWidgetActivity.class);
	}
}

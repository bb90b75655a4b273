/*
 * Sets, shows, fires and deletes alarms for a searched flight through the alarms screen's
 * carousel. In setAlarm, a tap on a carousel item opens the time dialog, and its result is handed
 * back to the alarms screen. In deleteAlarm, a tap on a slot that already holds an alarm asks a
 * question first. Each test then checks what the screen shows, what AlarmsManager has stored and
 * what the shadow AlarmManager has scheduled.
 */
package com.brimeza.ivuelosp;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.brimeza.ivuelosp.carousel.Carousel;
import com.brimeza.ivuelosp.dialog.AlarmsActivity;
import com.brimeza.ivuelosp.dialog.QuestionActivity;
import com.brimeza.ivuelosp.dialog.ReminderActivity;
import com.brimeza.ivuelosp.dialog.SetTimeActivity;
import com.brimeza.ivuelosp.object.Alarm;
import com.brimeza.ivuelosp.utils.AlarmsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Flight alarms: set at a chosen time, the reminder going off, deleting one, a past time refused. */
public class AlarmsTest extends AppTestCase {

	private AlarmsActivity openAlarms(FlightDetailsActivity details) {
		click(details, R.id.bt_alarm);
		return startNext(AlarmsActivity.class);
	}

	private void tap(AlarmsActivity alarms, int item) {
		((Carousel) alarms.findViewById(R.id.carousel)).getChildAt(item).performClick();
		// The click posts to the main looper, so it must run before the started activity can be
		// looked for.
		idle();
	}

	private ShadowAlarmManager alarmManager() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	// An alarm at the time the time dialog offers, the flight's own
	private SetTimeActivity setAlarm(AlarmsActivity alarms, int item) {
		tap(alarms, item);
		SetTimeActivity time = startNext(SetTimeActivity.class);
		// Confirms without touching the time, so the alarm takes the hour and minute the dialog
		// offered.
		click(time, R.id.bt_confirm);
		returnResult(alarms, time);
		return time;
	}

	// BA478 leaves at 14:10: a take-off alarm at that time
	private AlarmsActivity setTakeOffAlarm(FlightDetailsActivity details) {
		AlarmsActivity alarms = openAlarms(details);
		SetTimeActivity time = setAlarm(alarms, 0);
		assertEquals("14", text(time, R.id.txtHour));
		assertEquals("10", text(time, R.id.txtMinute));
		return alarms;
	}

	private void deleteAlarm(AlarmsActivity alarms, int item) {
		tap(alarms, item);
		QuestionActivity question = startNext(QuestionActivity.class);
		click(question, R.id.bt_yes);
		returnResult(alarms, question);
	}

	@Test
	public void aTakeOffAlarmGoesOffAndItsYesSearchesTheFlight() {
		AlarmsActivity alarms = setTakeOffAlarm(search(openApp(), "BA478"));
		assertEquals("14:10", text(alarms, R.id.dataAlarma1));
		// The trigger time is read back in the default time zone that Device.hour set, so 14:10
		// there is the flight's own time.
		ShadowAlarmManager.ScheduledAlarm alarm = alarmManager().peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(14, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(10, at.get(Calendar.MINUTE));

		alarmManager().fireAlarm(alarm);
		idle();
		ReminderActivity reminder = startNext(ReminderActivity.class);
		assertTrue(text(reminder, R.id.txtReminder).contains("BA478"));
		click(reminder, R.id.bt_yes);
		runProgress();
		assertEquals("BA478", startNext(FlightDetailsActivity.class).getIntent().getStringExtra("getNumflight"));
		// After the alarm fired and was answered, nothing remains stored.
		assertEquals(0, AlarmsManager.getNumAlarms(app));
	}

	@Test
	public void aSavedAlarmIsFoundAgainThenDeletedAfterTheQuestion() {
		FlightDetailsActivity details = search(openApp(), "BA478");
		setTakeOffAlarm(details).finish();
		AlarmsActivity alarms = openAlarms(details);
		assertEquals("14:10", text(alarms, R.id.dataAlarma1));
		// Carousel item 1 holds the take-off alarm that item 0 created, and tapping it asks to
		// delete that alarm.
		deleteAlarm(alarms, 1);
		assertEquals("-:-", text(alarms, R.id.dataAlarma1));
		assertEquals(0, AlarmsManager.getNumAlarms(app));
		// Deleting also cancels the alarm scheduled with the system.
		assertTrue(alarmManager().getScheduledAlarms().isEmpty());
	}

	@Test
	public void aLandingAlarmSavedFirstStaysWhenTheTakeOffAlarmIsDeleted() {
		FlightDetailsActivity details = search(openApp(), "BA478");
		AlarmsActivity alarms = openAlarms(details);
		setAlarm(alarms, 3);
		// The landing alarm, item 3 at 17:15, is stored before the take-off alarm, item 0.
		setAlarm(alarms, 0);
		alarms.finish();
		alarms = openAlarms(details);
		assertEquals("14:10", text(alarms, R.id.dataAlarma1));
		assertEquals("17:15", text(alarms, R.id.dataAlarma2));
		deleteAlarm(alarms, 1);
		// The only alarm still stored for BA478 is the landing one, so it is now first in the
		// list.
		assertEquals("17:15", AlarmsManager.getAlarmsFlight(app, "BA478").get(0).getTime());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarmManager().peekNextScheduledAlarm().triggerAtTime);
		// Only the landing alarm is left scheduled, at 17 o'clock.
		assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void aTimeAlreadyPastIsRefused() {
		AlarmsActivity alarms = openAlarms(search(openApp(), "IB3166"));
		tap(alarms, 0);
		SetTimeActivity time = startNext(SetTimeActivity.class);
		click(time, R.id.bt_confirm);
		// IB3166 has already landed at the 10 o'clock of the test, so its offered time is past and
		// the dialog stays open with an error.
		assertEquals(time.getString(R.string.errorHourAlarm), toast());
		assertFalse(time.isFinishing());

		// a flight without its scheduled time: the dialog opens, and refuses too
		SetTimeActivity none = launch(SetTimeActivity.class, new Intent(time.getIntent()).putExtra("getOriTimeScheduled", ""));
		click(none, R.id.bt_confirm);
		assertFalse(none.isFinishing());
	}

	@Test
	public void aLandingAlarmAloneIsFoundInItsSlot() {
		FlightDetailsActivity details = search(openApp(), "BA478");
		AlarmsActivity alarms = openAlarms(details);
		setAlarm(alarms, 3);
		alarms.finish();
		alarms = openAlarms(details);
		assertEquals("-:-", text(alarms, R.id.dataAlarma1));
		assertEquals("17:15", text(alarms, R.id.dataAlarma2));
		// The landing alarm sits in slot 2, and deleting it leaves nothing stored.
		deleteAlarm(alarms, 2);
		assertEquals(0, AlarmsManager.getNumAlarms(app));
	}

	@Test
	public void noAlarmPastTheMaximum() {
		for (int i = 0; i < AlarmsManager.getMaxAlarms(); i++)
			AlarmsManager.insertAlarm(app, new Alarm("" + i, "IB" + i, "10:00", "0", "01/01/30"));
		AlarmsActivity alarms = openAlarms(search(openApp(), "BA478"));
		tap(alarms, 3);
		assertEquals(alarms.getString(R.string.errorMaxNumAlarms), toast());
		// The refused alarm leaves its slot showing no time.
		assertEquals("-:-", text(alarms, R.id.dataAlarma2));
	}
}

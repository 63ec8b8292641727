/*
 * Tests the games-waiting reminder. Leaving the list schedules an alarm, which is read from
 * ShadowAlarmManager. Firing it means sending its saved broadcast intent to the app, after which
 * the shadow NotificationManager shows whether a notification was posted. The test walks through
 * returning before the alarm, staying away until the stored reminder time, and turning the
 * preference off.
 */
package com.weldania.chesstime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.preference.PreferenceManager;

import com.weldania.chesstime.common.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * The reminder of games waiting: set when the app is left, shown by the alarm's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * Robolectric's application for this test, cast to MainApplication so inBackground can be
	 * read.
	 */
	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
	private ActivityController<ChessTimeMain> main;

	private ShadowAlarmManager alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class));
	}

	/** Leaves the app and waits for the delay after which it counts as in the background. */
	private ShadowAlarmManager.ScheduledAlarm leave() {
		main.pause().stop();
		// waitFor keeps pumping the looper until inBackground turns true, so the alarm is
		// scheduled before it is peeked.
		AppRun.waitFor(() -> app.inBackground);
		return alarms().peekNextScheduledAlarm();
	}

	/** The alarm's broadcast, delivered to the app as the platform delivers it when it is due. */
	private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		AppRun.settle();
	}

	@Test
	public void leavingWithGamesWaitingSetsTheReminderShownWhenNoScreenIsInFront() {
		AppRun.server();
		AppUtils.resetAccount();
		String me = "re" + System.nanoTime() % 100000, opp = me + "o";
		String myToken = AppRun.player(me), oppToken = AppRun.player(opp);
		AppRun.game(myToken, opp, oppToken, "Y", "N");
		main = AppRun.logIn(me);
		NotificationManager notifications = app.getSystemService(NotificationManager.class);

		ShadowAlarmManager.ScheduledAlarm alarm = leave();
		// The alarm is set more than 119 minutes ahead; the minute of slack covers the time
		// between scheduling and this check.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 119 * 60 * 1000);

		// back in the app, a firing alarm shows nothing
		main.restart().resume();
		AppRun.settle();
		// Fired while the list is resumed, the alarm posts nothing.
		fire(alarm);
		assertEquals(0, shadowOf(notifications).size());

		// gone again, it fires two hours later (the stored time of the reminder has come)
		alarm = leave();
		// Writing the current time into "alarm.time" makes the stored reminder time due, so this
		// firing acts as the one two hours later.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("alarm.time", "" + System.currentTimeMillis()).commit();
		fire(alarm);
		assertEquals("There are games waiting for you to play.",
				shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// with the preference off, leaving sets no new alarm
		main.restart().resume();
		AppRun.settle();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("reminderNotification", false).commit();
		// The alarms already scheduled are saved first, so an unchanged list shows that leaving
		// added none.
		List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
		leave();
		assertEquals(set, alarms().getScheduledAlarms());
	}
}

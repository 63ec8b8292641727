/*
 * Application object that notices when the app leaves and returns to the foreground, and spots
 * activities that keep relaunching. startBackgroundTimer arms a five-second timer. If
 * onForegroundReturn does not cancel it first, the task marks the app as in background, may
 * schedule a two-hour reminder alarm when games are waiting, closes the websocket and releases
 * media. onForegroundReturn cancels the timer and, once a background start has been recorded,
 * reconnects the websocket and reloads billing products. trackActivity, onActivityResumed and
 * resetCycleCount update the cycle counters that isFastCycle and isConsideredInACycle read.
 */
package com.weldania.chesstime;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import com.weldania.chesstime.billing2.BillingManager;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.MediaManager;
import com.weldania.chesstime.common.notificationSupport.AlarmHandler;
import com.weldania.chesstime.websocket.WebSocketManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainApplication extends Application {

	private TimerTask backgroundTask;
	private Timer backgroundTimer;

	/**
	 * Set to true by the timer task once the delay has passed, and back to false by
	 * onForegroundReturn.
	 */
	public boolean inBackground;

	/**
	 * Any non-zero value makes the background task schedule a reminder alarm.
	 */
	public static int gamesWaiting = 0;
	/**
	 * Milliseconds between startBackgroundTimer and the background task running, so the app has
	 * five seconds to come back before it is treated as backgrounded.
	 */
	final private long timerDelay = 5000;

	private long backgroundStartTime = 0;
	private long backgroundDuration = 0;

	private static MainApplication instance;

	private String locale = "";

	/**
	 * Returns null for a null activity; otherwise reapplies the stored locale to the activity
	 * before returning the application.
	 */
	public static MainApplication fromActivity(Activity activity) {
		if(activity==null) {
			return null;
		}
		MainApplication main = (MainApplication) activity.getApplication();
		main.updateLocale(activity);
		return main;
	}

	private void updateLocale(Activity activity) {
		Logger.logVerbose("MainApplication","updateLocale");
		// The previously applied locale string is passed in and the returned one is kept, so each
		// call starts from the last applied value.
		locale = AppUtils.applyLocale(activity,locale);
	}

	public MainApplication() {
		super();
		instance = this;
	}

	private static String countryCode="";

	public static String getCountry2() {
		return countryCode;
	}

	int resumeCount = 0;

	private String mainActivityName = "";
	private int extraActivityCount = 0;
	private int fastCycleCount = 0;
	private long lastActivityTime = 0;

	/**
	 * More than two returns to the same activity under one second apart count as a fast cycle; the
	 * third such return makes fastCycleCount 3, and this returns true.
	 */
	public boolean isFastCycle() {
		boolean fast = fastCycleCount >2;
		Logger.logVerbose("MainApplication", "isConsideredInACycle fast: "+fast);
		return fast;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	public void trackActivity(Activity activity) {
		String simpleName = activity.getClass().getSimpleName();

		// The same activity class as last time: count one more launch and judge the gap since the
		// previous call.
		if (mainActivityName.equals(simpleName)) {
			extraActivityCount++;
			Logger.logVerbose("MainApplication", "additional activity in main: " + extraActivityCount + " fastCount:" + fastCycleCount);

			long timeSinceLast = System.currentTimeMillis() - lastActivityTime;
			// Gaps under one second add to the fast count. Gaps over fifteen seconds clear both
			// counters, so a slow repeat starts from zero. Gaps from one to fifteen seconds only
			// raise extraActivityCount.
			if ( timeSinceLast < 1000) {
				fastCycleCount++;
			}
			if(timeSinceLast > 15*1000) {
				fastCycleCount=0;
				extraActivityCount=0;
			}
		}
		else {
			Logger.logVerbose("MainApplication", "new activity in main: " + simpleName);
			// A different activity class becomes the tracked one, and both counters start over.
			extraActivityCount = 0;
			fastCycleCount = 0;
			mainActivityName = simpleName;
		}
		// Stamped on every call, so the next call measures its gap from this one.
		lastActivityTime = System.currentTimeMillis();
	}

	public boolean isConsideredInACycle() {
		// Either a fast cycle or more than ten repeats of one activity, e.g. the eleventh repeat
		// with gaps of one to fifteen seconds each.
		boolean cycle = isFastCycle() || extraActivityCount >10;
		Logger.logVerbose("MainApplication", "isConsideredInACycle: "+cycle);
		return cycle;
	}

	public void resetCycleCount() {
		Logger.logVerbose("MainApplication", "reset cycle count for: "+mainActivityName);
		extraActivityCount = 0;
		fastCycleCount = 0;
        // A zero stamp makes the next trackActivity gap exceed fifteen seconds, which clears the
        // counters once more.
        lastActivityTime = 0;
	}

	public void onActivityResumed(Activity activity) {
		String simpleName = activity.getClass().getSimpleName();

		// Resuming the tracked activity keeps the counters; resuming any other activity makes it
		// the tracked one and resets them.
		if(mainActivityName.equals(simpleName)) {
			// returning to main
		} else {
			Logger.logVerbose("MainApplication","inResumeFor for: "+simpleName+" clearing the count because not: "+mainActivityName);
			mainActivityName = simpleName;
			resetCycleCount();
		}
	}

	public void startBackgroundTimer() {
		Logger.logVerbose("MainApplication","goingBackroundActivityTransitionTimer");

		backgroundTimer = new Timer();
		backgroundTask = new TimerTask() {
			@Override
			public void run() {
				// A reminder alarm is set only when games are waiting and the reminderNotification
				// preference, true by default, is on.
				if (gamesWaiting != 0) {
					try {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
						if (prefs.getBoolean("reminderNotification", true)) {
							AppUtils.setReminderMessage("There are games waiting for you to play.");
							Intent i = new Intent(getBaseContext(), AlarmHandler.class);
							AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
							// remind again in two hours
							long notifyTime = System.currentTimeMillis() + 1000 * 60 * 60 * 2;
							// Request code 1 with FLAG_UPDATE_CURRENT yields the same pending
							// intent each time, so a new alarm replaces the earlier one instead of
							// adding another.
							PendingIntent p = PendingIntent.getBroadcast(getBaseContext(), 1, i,
									PendingIntent.FLAG_UPDATE_CURRENT);
							alarmMgr.set(AlarmManager.RTC_WAKEUP, notifyTime, p);
						}
					} catch (Exception e) {
						// Alarm failures are only printed, so the disconnect and media release
						// below still run.
						System.err.println("Error setting timer: " + e.getMessage());
					}
				}
				inBackground = true;

				// The connection and media are dropped only after the delay, so a quick switch
				// between screens keeps them.
				WebSocketManager.getInstance().close(true);

				MediaManager.getInstance().release();

				resumeCount++;
			}
		};
		backgroundTimer.schedule(backgroundTask, timerDelay );
		// onForegroundReturn reconnects only when this start time is non-zero.
		backgroundStartTime = System.currentTimeMillis();
	}

	public void onForegroundReturn() {
		AppUtils.setReminderMessage("");

	    Logger.logVerbose("MainApplication","goingforegroundActivityTransitionTimer");
	    // Cancelling stops a task that has not yet run; if it already ran, the reconnect below
	    // restores the socket.
	    if(backgroundTask!=null) {
	        backgroundTask.cancel();
	    }
	    if(backgroundTimer!=null) {
	        backgroundTimer.cancel();
	    }

	    inBackground = false;

		// Zero means startBackgroundTimer has never run, so the first foreground return skips the
		// reconnect. Once set, the value is never cleared here, so every later return reconnects.
		if(backgroundStartTime>0) {
			backgroundDuration = System.currentTimeMillis() - backgroundStartTime;

			WebSocketManager.getInstance().connect();

			BillingManager.getInstance().loadProducts();
		}
	    Logger.logVerbose("MainApplication","goingforegroundActivityTransitionTimer - end");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppUtils.setContext(this);

	    // The default locale's country is read once at startup and served by getCountry2.
	    countryCode = Locale.getDefault().getCountry();
	}

	String encodedKey="YOUR_LICENSE_KEY";

}

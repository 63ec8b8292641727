/*
 * Raises a notification from a stored alarm message when a broadcast arrives and no activity of
 * the app is running. The message and due time come from AppPreferences. Nothing is shown if the
 * message is empty, the time is still ahead, or an alarm went out within the last hour. Once those
 * checks pass, the send time is saved and the message cleared, so later broadcasts stay silent
 * until a new message is stored. Sound, vibration and light come from the default shared
 * preferences, and a tap opens ChessTimeMain.
 */
package com.weldania.chesstime.common.notificationSupport;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.activity.ASyncActivity;
import com.weldania.chesstime.res.IconResources;
import com.weldania.chesstime.common.AppPreferences;
import com.weldania.chesstime.common.Logger;

import java.util.Date;

public class AlarmHandler extends BroadcastReceiver
{	
	private void sendAlarmNotification(Context context)
	{
		AppPreferences.init(context);
		String message = AppPreferences.getString("alarm.message","");
		// The time is stored as epoch milliseconds in a string, so the default "0" makes any
		// stored message due at once.
		String dateSt = AppPreferences.getString("alarm.time", "0");

		if (message.length() == 0) return;

		long ldate = Long.parseLong(dateSt);

		if (ldate > System.currentTimeMillis()) {
			Logger.logDebug("AlarmHandler", "Not time yet, its: " + new Date() + " waiting till: " + new Date(ldate));
			return;
		}
		long lastAlarm = AppPreferences.getLong("alarm.last", 0L);
		long now = System.currentTimeMillis();
		// Example: with lastAlarm at 10:00, a call at 10:59 returns here and one at 11:01 goes on;
		// the default 0 never blocks.
		if ((now-(1000 * 60 *60)) < lastAlarm) return; // only sound an alarm once per hour
		lastAlarm = now;
		AppPreferences.putLong("alarm.last", lastAlarm);

		Logger.logDebug("AlarmHandler", "Sending: " + message);
					
		// clear the alarm message so it is only sent once
		AppPreferences.putString("alarm.message", "");
					
		NotificationManager notificationManager;

		// create the notification
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = IconResources.NOTIFICATION_ICON;
		long when = System.currentTimeMillis();
			Notification.Builder builder = new Notification.Builder(context);
			builder.setSmallIcon(icon);
			builder.setTicker(message);
			builder.setWhen(when);


		boolean playSounds = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("playNotificationClick", true); 
		boolean vibrate = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("vibratePhone", false); 
		boolean lights = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("flashLights", true);

		if (playSounds) {
			String ringtonePreference = PreferenceManager.getDefaultSharedPreferences(context).getString("NotificationSound", "DEFAULT_SOUND");
			// DEFAULT_SOUND selects the system default sound, and any other value is parsed as a
			// ringtone URI.
			if (ringtonePreference.equals("DEFAULT_SOUND")) {
				builder.setDefaults(Notification.DEFAULT_SOUND);
			} else {
				Uri ringtone = Uri.parse(ringtonePreference);
				builder.setSound(ringtone);
			}
		}
		if (vibrate) {
			// Waits 0 ms, vibrates 200 ms, pauses 200 ms, then vibrates 200 ms.
			long[] pattern = { 0, 200, 200, 200 };
			builder.setVibrate(pattern);
		}
		
		if (lights) {
			String c = PreferenceManager.getDefaultSharedPreferences(context).getString("flashLightsColor", "ZWHITE");
			// Names are matched ignoring case, and any unlisted value leaves the light white.
			int color = Color.WHITE;
			if (c.equalsIgnoreCase("ZRED"))    color = Color.RED; 
			if (c.equalsIgnoreCase("ZGREEN"))  color = Color.GREEN;
			if (c.equalsIgnoreCase("ZBLUE"))   color = Color.BLUE;
			if (c.equalsIgnoreCase("ZYELLOW")) color = Color.YELLOW;
			if (c.equalsIgnoreCase("ZWHITE"))  color = Color.WHITE;
			// The light is on for 500 ms, then off for 500 ms.
			builder.setLights(color, 500 , 500);
		}
		Intent launchIntent = new Intent(context, ChessTimeMain.class);
		// With these two flags, an already running ChessTimeMain is brought forward and reused
		// instead of a new copy being stacked.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

		// Set the info for the views that show in the notification panel.
		builder.setContentText(message);
		builder.setContentTitle("Chess Time");
		builder.setContentIntent(pIntent);

		// The fixed id 1 means each new alarm replaces one still showing in the panel.
		notificationManager.notify(1, builder.getNotification());
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.logDebug("AlarmHandler", "Alarm called");
		// only notify when no activity of the app is running
		if (ASyncActivity.getRunningActivity() == null) {
			sendAlarmNotification(context);
		}
	}
}

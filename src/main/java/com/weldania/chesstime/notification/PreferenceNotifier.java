/*
 * Posts the server message as a notification whose sound, vibration and light colour follow the
 * user's preferences, and which disappears when tapped. First it stores the Context in AppUtils if
 * none is stored yet and clears the last message. It then tries to localize the text, falling back
 * to the raw text if that fails. Like BasicNotifier it always posts under ID 1, replacing any
 * earlier notification, and it logs failures instead of throwing.
 */
package com.weldania.chesstime.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.Localizer;
import com.weldania.chesstime.common.Logger;
import com.weldania.resources.DrawableIds;
import com.weldania.resources.StringIds;

public class PreferenceNotifier implements Notifier
{
	@Override
	@SuppressWarnings("deprecation")
	public void show(Context context, String msg)
    {
	    try
	    {

    		// Only the first Context seen is kept; later calls leave it alone.
    		if (AppUtils.getContext() == null)
    			AppUtils.setContext(context);
    		AppUtils.setLastMessage("");

    	}
    	catch(Exception e)
    	{
    		// Just ignore it.
    	}
    	try
    	{
	    	msg = Localizer.localizeMessage(msg, context);
	    }
	    catch(Exception e)
	    {}

    	try
    	{
            NotificationManager nm = (NotificationManager) context.
              getSystemService(Context.NOTIFICATION_SERVICE);

            int icon = DrawableIds.notificationIcon;
            long when = System.currentTimeMillis();
            CharSequence tickerText = msg;

            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(icon);
            builder.setTicker(tickerText);
            builder.setWhen(when);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(NotificationChannelHelper.getChannelId(context));
            }
            // Defaults when a preference was never set: sound on, vibration off, lights on.
            boolean playClick = PreferenceManager.getDefaultSharedPreferences(context).
              getBoolean("playNotificationClick", true);
            boolean vibrate = PreferenceManager.getDefaultSharedPreferences(context).
              getBoolean("vibratePhone", false);
            boolean flash = PreferenceManager.getDefaultSharedPreferences(context).
              getBoolean("flashLights", true);
            if (playClick) {
                String noteSound = PreferenceManager.getDefaultSharedPreferences(context).
                  getString("NotificationSound", "DEFAULT_SOUND");
                // The stored value "DEFAULT_SOUND" selects the system default sound; any other
                // value is parsed as a sound URI.
                if (noteSound.equals("DEFAULT_SOUND"))
                  builder.setDefaults(Notification.DEFAULT_SOUND);
                else
                  builder.setSound(Uri.parse(noteSound));
            }
            // Same pattern as the channel's: 0 ms delay, 200 ms on, 200 ms off, 200 ms on.
            if (vibrate)
              builder.setVibrate(new long[]{ 0, 200, 200, 200 });
            if (flash) {
                String color = PreferenceManager.getDefaultSharedPreferences(context).
                  getString("flashLightsColor", "ZWHITE");
                int c = Color.WHITE;
                // Matching ignores case. Any value other than the five listed, such as "zpurple",
                // leaves the colour at white.
                if (color.equalsIgnoreCase("ZRED"))
                  c = Color.RED;
                if (color.equalsIgnoreCase("ZGREEN"))
                  c = Color.GREEN;
                if (color.equalsIgnoreCase("ZBLUE"))
                  c = Color.BLUE;
                if (color.equalsIgnoreCase("ZYELLOW"))
                  c = Color.YELLOW;
                if (color.equalsIgnoreCase("ZWHITE"))
                  c = Color.WHITE;
                // The light blinks 500 ms on, 500 ms off.
                builder.setLights(c, 500, 500);
            }

            CharSequence contentTitle = context.getString(StringIds.notificationTitle);
            CharSequence contentText = msg;
            Intent notificationIntent = new Intent(context, ChessTimeMain.class).
              setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            builder.setContentText(contentText);
            builder.setContentTitle(contentTitle);
            builder.setContentIntent(contentIntent);
            // Removed automatically when the user taps it, unlike BasicNotifier's notification.
            builder.setAutoCancel(true);

            // The same ID BasicNotifier and NotificationCanceller use.
            final int HELLO_ID = 1;

            nm.notify(HELLO_ID, builder.build());
    	}
    	catch(Throwable t)
    	{
    		Logger.logError("PreferenceNotifier", "Error showing notification: " + t.getMessage(), t);
    	}
    }
}

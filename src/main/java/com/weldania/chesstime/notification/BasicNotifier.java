/*
 * Posts a single status-bar notification carrying a server message, after trying to localize it.
 * Tapping the notification brings the main activity to the front. Sound follows the
 * playNotificationClick preference, and lights are always requested. The notification always uses
 * ID 1, so each call replaces the previous one and NotificationCanceller removes it. Any failure
 * while building or posting is logged and swallowed, so callers never see an exception.
 */
package com.weldania.chesstime.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.common.Localizer;
import com.weldania.chesstime.common.Logger;
import com.weldania.resources.DrawableIds;
import com.weldania.resources.StringIds;

public class BasicNotifier implements Notifier
{
	@Override
	public void show(Context context, String msg)
    {
	    try
	    {
	    	// If localizing throws, the message is shown exactly as received.
	    	msg = Localizer.localizeMessage(msg, context);
	    }
	    catch(Exception e)
	    {}
	    
    	try
    	{
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

            int icon = DrawableIds.notificationIcon;
            long when = System.currentTimeMillis();

            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(icon);
            builder.setTicker(msg);
            builder.setWhen(when);
            // On Android 8.0 and later a notification must name a channel. This ID is the same one
            // NotificationChannelHelper.createChannel registers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(NotificationChannelHelper.getChannelId(context));
            }

            @SuppressWarnings("deprecation")
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(
                    context,
                    ChessTimeMain.class
                ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0);

            boolean playClick = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("playNotificationClick", true);

            // With the preference on, which is its default, this gives DEFAULT_SOUND |
            // DEFAULT_LIGHTS; with it off, only DEFAULT_LIGHTS.
            builder.setDefaults(playClick ? Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS : Notification.DEFAULT_LIGHTS);
            builder.setVibrate(new long[]{ 0 });

            CharSequence contentTitle = context.getString(StringIds.notificationTitle);
            CharSequence contentText = msg;

            builder.setContentText(contentText);
            builder.setContentTitle(contentTitle);
            builder.setContentIntent(contentIntent);

            // ID 1 is shared with PreferenceNotifier and NotificationCanceller, so this replaces
            // any notification either one showed.
            mNotificationManager.notify(1, builder.build());
    	}
    	catch(Throwable t)
    	{
    		Logger.logError("BasicNotifier", "Error showing notification: " + t.getMessage(), t);
    	}
    }
}

/*
 * Removes the app's notification by cancelling ID 1, the ID both notifiers post under.
 */
package com.weldania.chesstime.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationCanceller
{
	public static void cancelNotification(Activity activity)
    {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(ns);
		mNotificationManager.cancel(1);
    }
}

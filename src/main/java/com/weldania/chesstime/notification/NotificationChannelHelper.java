/*
 * Registers the notification channel that both notifiers post to on Android 8.0 and later. The
 * channel's ID and name depend on whether the app is the pro version. getChannelId is the single
 * source of that ID, so the channel created here and the ID set on each notification always agree.
 * One shared instance caches the NotificationManager from the first Context it receives.
 */
package com.weldania.chesstime.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.Logger;

public class NotificationChannelHelper {

    private static NotificationChannelHelper instance = new NotificationChannelHelper();
    private NotificationManager notificationManager = null;

    public static NotificationChannelHelper getInstance() {
        return instance;
    }

    public static String getChannelId(Context context) {
        return AppUtils.isProVersion(context)
            ? "com.renrotra.chesstimepro" : "com.renrotra.chesstime";
    }

    /**
     * Fetched once and then reused for every later call, whatever Context those calls pass.
     */
    private NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager)context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = AppUtils.isProVersion(context)
                    ? "Chess Time Pro" : "Chess Time";
            NotificationChannel channel = new NotificationChannel(
                getChannelId(context), name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            // The pattern means: wait 0 ms, vibrate 200 ms, pause 200 ms, vibrate 200 ms.
            channel.setVibrationPattern(new long[]{0, 200, 200, 200});
            getNotificationManager(context).createNotificationChannel(channel);
            Logger.logDebug("NotificationChannelHelper", "createdChannel");
        }
    }

}

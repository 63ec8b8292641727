/*
 * Delivers an incoming push payload to the screen currently on display. When no screen is active,
 * it shows a notification instead and counts the payload as pending. incrementPending and
 * takePendingCount are synchronized on the class. takePendingCount returns the tally and zeroes it
 * in one step, so each pending message is counted by one reader.
 */
package com.weldania.chesstime;

import android.content.Context;

import com.weldania.chesstime.activity.ASyncActivity;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.notification.Notifier;
import com.weldania.chesstime.notification.PreferenceNotifier;
import com.weldania.chesstime.storage.cache.ResponseCache;
import com.weldania.chesstime.websocket.WebSocketManager;

public class MessageRouter {
    public static int messageCount = 0;
    public static boolean active = false;
    public static String lastSource = "notset";
    public static String lastAction = "none";
    private static int pendingCount = 0;
    public static synchronized void incrementPending() {
        pendingCount++;
    }
    public static void route(Context context, String data) {
        AppUtils.logEvent(context,"LM:"+data);

        try {
            // Expired cached responses are evicted first; any failure there is ignored so that
            // delivery still goes ahead.
            ResponseCache.getInstance().evictExpired();
        } catch (Exception e) {

        }
        ASyncActivity activity = ASyncActivity.getActiveActivity();

        if(activity!=null) {
            // The websocket manager is told about the push before the active screen handles the
            // payload.
            WebSocketManager.getInstance().onGcmNotification();
            activity.handleRemoteMessage(data);
        }
        else {
            incrementPending();

            Notifier notifier = null;
            try {
                notifier = new PreferenceNotifier();
            } catch (Exception e) {

            }
            notifier.show(context, data);
        }
    }

    public static synchronized int takePendingCount() {
        int ret = pendingCount;
        pendingCount = 0;
        return ret;
    }
}

/*
 * Keeps the push-messaging registration id in the app's private preferences and passes each new id
 * to the chess server. The constructor publishes the newest instance through the static
 * getInstance, so getInstance returns null until one has been built. onRegistrationIdReceived
 * stores the id before handing it to the client. getRegistrationId reads it back and turns an
 * empty or missing value into null.
 */
package com.weldania.chesstime;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Logger;

public class GcmRegistrar {
    private static GcmRegistrar instance;
    private Context context = null;
    public static boolean registered = false;
    public static String registrationId = "";
    public static int registrationCount = 0;

    public static GcmRegistrar getInstance() {
        return instance;
    }

    public GcmRegistrar(Context context) {
        instance = this;
        this.context = context;
    }

    private void saveRegistrationId(String id) {
        final SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gcm_registration_id", id);
        editor.commit();
    }

    private SharedPreferences getPreferences() {
        // The preferences file is named after ChessTimeMain's simple class name, so any code
        // reading the stored id must open the file under that same name.
        return context.getSharedPreferences(ChessTimeMain.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public void onRegistrationIdReceived(final String registrationId) {
        saveRegistrationId(registrationId);

        if (ChessClient.getInstance().updateGcmToken(registrationId)) {
        } else {
            AppUtils.logEvent(context, "registered, prev sent");
        }
    }

    public String getRegistrationId() {
        final SharedPreferences preferences = getPreferences();
        String registrationId;

        Logger.logVerboseInfo("RegisterGCM", "GCM get Registration Id.");

        // Get locally stored registration Id.
        registrationId = preferences.getString("gcm_registration_id", "");

        // A missing key defaults to the empty string, so both an absent id and a stored empty id
        // come back as null.
        if (registrationId.isEmpty()) {
            Logger.logVerboseInfo("RegisterGCM", "Registration not found.");
            registrationId = null;
        }

        return registrationId;
    }
}

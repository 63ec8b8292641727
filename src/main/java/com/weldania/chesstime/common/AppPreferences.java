/*
 * Static wrapper over the default SharedPreferences. init stores the instance, and the getters and
 * setters read and write through it. init must run before any other call, since prefs stays null
 * until then.
 */
package com.weldania.chesstime.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default SharedPreferences once init has been called.
 */
public class AppPreferences {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(String key, String dflt) {
        return prefs.getString(key, dflt);
    }

    public static long getLong(String key, long dflt) {
        return prefs.getLong(key, dflt);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a getString right
        // after sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}

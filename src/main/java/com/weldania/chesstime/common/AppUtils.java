/*
 * Static toolkit shared across the app. It reads typed values from parsed server maps, stores
 * settings as strings through PrefsStore, and keeps a bounded in-memory trace log. It also shows
 * dialogs and toasts and tracks login and account state. setContext has to run first: the
 * preference, account and toast helpers use the stored application context, and while it is null
 * they return defaults or do nothing. Many methods are aliases that delegate to a single
 * implementation, so behaviour changes belong in the delegate.
 */
package com.weldania.chesstime.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.weldania.chesstime.MainApplication;
import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.GameHideRequest;
import com.weldania.chesstime.action.InviteRandomRequest;
import com.weldania.chesstime.action.PgnDownloadRequest;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.chesstime.activity.LoginActivity;
import com.weldania.chesstime.activity.WelcomeActivity;
import com.weldania.chesstime.chess.BoardTheme;
import com.weldania.chesstime.game.Game;
import com.weldania.chesstime.storage.InstallIdStorage;
import com.weldania.resources.AttrResources;
import com.weldania.resources.ColorRes;
import com.weldania.resources.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * App-wide helpers: map values, stored settings, logging, dialogs, screen and account state.
 * The server address comes from the system property "chesstime.domain".
 */
public final class AppUtils {

    /**
     * Most entries kept in trackLog; adding the 301st entry evicts the oldest.
     */
    private static final int TRACK_LOG_SIZE = 300;
    // the reminder alarm of MainApplication fires two hours after the message is set
    private static final long REMINDER_DELAY = 1000L * 60 * 60 * 2;

    /**
     * Application context stored by setContext; the null checks throughout this class rely on it
     * staying null until then.
     */
    private static Context context;
    /**
     * Shared between threads; every read and write locks on the list itself.
     */
    private static final LinkedList<String> trackLog = new LinkedList<String>();
    /**
     * Cached install id, filled by the first getDeviceId call that has a context.
     */
    private static String deviceId;
    /**
     * Locale string last seen by applyLocale; empty before the first call.
     */
    private static String appliedLocale = "";
    private static String lastMessage = "";
    private static int loginState = -1;
    /**
     * Set by handlePending and read back through isOpenMainAfterLogin.
     */
    private static boolean openMainAfterLogin = false;
    /**
     * Weak, so the stored activity can still be garbage collected; isStartupHandled compares by
     * identity.
     */
    private static WeakReference<Activity> startupActivity;

    /**
     * Built once when the class loads, so a later change to the domain property does not reach it.
     */
    public static String newsUrl = "http://server." + getDomain() + "/news";

    private AppUtils() {
    }

    // ---- context ----

    public static void setContext(Context c) {
        // Only the first call, when no context is stored yet, counts a new session; later calls
        // just replace the context.
        boolean first = context == null;
        // The application context outlives activities, so keeping it in a static field does not
        // hold an activity; the given context is kept only when it has no application context.
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        if (first) {
            // Runs after the context is stored, because getSessionCount and putInt go through
            // getPref and putPref, which need it. Example: a stored 3 becomes 4.
            putInt("session_count", getSessionCount() + 1);
        }
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static void traceContext(Context c, String tag) {
        // Only a missing context is recorded; a non-null one logs nothing.
        if (c == null) {
            addTrackLog(tag + ": no context");
        }
    }

    // ---- map values (dotted paths) ----

    public static Object getValue(Map m, String path) {
        // An exact key match wins; only a missing or null entry falls back to resolving the path
        // through JsonPath, and a null map goes there as well.
        Object value = m == null ? null : m.get(path);
        return value != null ? value : JsonPath.resolvePath(m, path);
    }

    public static String getString(Map m, String path) {
        Object value = getValue(m, path);
        // String.valueOf also turns numbers and booleans into text, for example 5L into "5".
        return value == null ? null : String.valueOf(value);
    }

    public static String getStringFromMap(Map m, String path) {
        return getString(m, path);
    }

    public static String getMapString(Map m, String path) {
        return getString(m, path);
    }

    public static String mapValue(Map m, String path) {
        return getString(m, path);
    }

    public static long getLong(Map m, String path, long dflt) {
        Object value = getValue(m, path);
        // Any Number is accepted, and longValue drops the fraction, so 3.9 gives 3; a numeric
        // string such as "42" is not parsed and gives dflt.
        return value instanceof Number ? ((Number) value).longValue() : dflt;
    }

    public static long getLong(Map m, String path) {
        return getLong(m, path, 0);
    }

    public static long getLongFromMap(Map m, String path) {
        return getLong(m, path, 0);
    }

    public static long getMapLong(Map m, String path) {
        return getLong(m, path, 0);
    }

    public static int getInt(Map m, String path) {
        // Narrowing cast: values outside the int range wrap around instead of being clamped.
        return (int) getLong(m, path, 0);
    }

    public static int mapInt(Map m, String path) {
        return getInt(m, path);
    }

    public static boolean getBoolean(Map m, String path) {
        Object value = getValue(m, path);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        // Strings go through parseBoolean, so "Y" and "1" count as true too; any other value,
        // including null, is false.
        return value instanceof String && parseBoolean((String) value);
    }

    public static Date getDate(Map m, String path) {
        Object value = getValue(m, path);
        if (value instanceof Number) {
            // Numbers are read as epoch milliseconds.
            return new Date(((Number) value).longValue());
        }
        return value instanceof String ? parseDate((String) value) : null;
    }

    public static Date getMapDate(Map m, String path) {
        return getDate(m, path);
    }

    public static Date mapDate(Map m, String path) {
        return getDate(m, path);
    }

    // ---- parsing and formatting ----

    public static boolean parseBoolean(String s) {
        // "true" and "Y" are matched in any case, but "1" must match exactly; null is false.
        return s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y") || s.equals("1"));
    }

    /**
     * Epoch milliseconds as text, or "yyyy-MM-dd HH:mm:ss" (a "T" may stand for the space); null
     * when neither fits.
     */
    public static Date parseDate(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        try {
            // A string of digits, optionally negative, is taken as epoch milliseconds; more than
            // 19 digits makes parseLong throw, which is caught and gives null.
            if (s.matches("-?\\d+")) {
                return new Date(Long.parseLong(s));
            }
            // A new formatter on each call, because SimpleDateFormat must not be shared between
            // threads. It uses the device's default time zone, and parse ignores any text after
            // the seconds.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s.replace('T', ' '));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits at every sep; empty fields are kept ("a--b" gives "a", "", "b").
     */
    public static List<String> split(String s, char sep) {
        List<String> list = new ArrayList<String>();
        int start = 0;
        // Each search starts just after the previous separator; a string without sep gives a
        // one-element list.
        for (int i = s.indexOf(sep); i > -1; i = s.indexOf(sep, start)) {
            list.add(s.substring(start, i));
            start = i + 1;
        }
        // The text after the last separator is always added, so "a-" gives "a" and "", and ""
        // gives one empty field.
        list.add(s.substring(start));
        return list;
    }

    public static String formatDate(Date d) {
        // Medium date style in the device locale; a null date gives an empty string.
        return d == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(d);
    }

    public static String formatTime(Date d) {
        return d == null ? "" : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(d);
    }

    /**
     * Move label for a half-move index: 0 gives "1.", 1 gives "1...", 2 gives "2.".
     */
    public static String formatMoveNumber(int n) {
        return (n / 2 + 1) + (n % 2 == 0 ? "." : "...");
    }

    public static String formatTimeLeft(Date now, Date deadline, int secPerMove) {
        if (deadline == null) {
            return "";
        }
        // A null now means the current clock time.
        long from = now == null ? System.currentTimeMillis() : now.getTime();
        // A deadline already past gives a negative difference, which formatDuration shows as "0m".
        return formatDuration(deadline.getTime() - from);
    }

    public static String formatTimeDifference(Date from, Date to, int maxMillis) {
        // The gap is capped at maxMillis before formatting. Example: with maxMillis 3600000, a
        // two-day gap shows as "1h 0m".
        return formatDuration(Math.min(to.getTime() - from.getTime(), maxMillis));
    }

    // e.g. "2d 5h", "3h 10m", "45m"; negative durations count as 0
    private static String formatDuration(long millis) {
        // Example: 90061000 ms is 1501 minutes and 25 hours, giving "1d 1h". Leftover minutes are
        // dropped once a full day is reached.
        long minutes = Math.max(0, millis) / 60000;
        long hours = minutes / 60;
        if (hours >= 24) {
            return (hours / 24) + "d " + (hours % 24) + "h";
        }
        if (hours > 0) {
            return hours + "h " + (minutes % 60) + "m";
        }
        return minutes + "m";
    }

    public static String getRatedLabel(boolean rated, Context c) {
        // Fixed English labels, the same in every locale.
        return rated ? "Rated" : "Unrated";
    }

    public static String ratedLabel(boolean rated) {
        return getRatedLabel(rated, context);
    }

    public static String getAnalyzedLabel(boolean analyzed, Context c) {
        return analyzed ? "Analysis" : "No analysis";
    }

    public static String analyzedLabel(boolean analyzed) {
        return getAnalyzedLabel(analyzed, context);
    }

    public static List<String> getCountries() {
        // A new mutable copy on each call, so callers may sort it or add to it.
        return new ArrayList<String>(Arrays.asList(Locale.getISOCountries()));
    }

    // ---- stored settings (PrefsStore of the app context) ----

    public static String getPref(String key, String dflt) {
        // Before setContext every read gives dflt, and putPref below drops every write.
        return context == null ? dflt : PrefsStore.getInstance().getString(context, key, dflt);
    }

    public static void putPref(String key, String value) {
        if (context != null) {
            PrefsStore.getInstance().putString(context, key, value);
        }
    }

    public static String getPrefString(String key, String dflt) {
        return getPref(key, dflt);
    }

    public static String getString(String key, String dflt) {
        return getPref(key, dflt);
    }

    public static void setPrefString(String key, String value) {
        putPref(key, value);
    }

    public static void putString(String key, String value) {
        putPref(key, value);
    }

    public static long getLong(String key, long dflt) {
        try {
            // Values are kept as decimal text. The default is passed in as text, so a missing key
            // parses back to dflt, and a stored non-number falls back to dflt too.
            return Long.parseLong(getPref(key, "" + dflt));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public static int getInt(String key, int dflt) {
        return (int) getLong(key, dflt);
    }

    public static void putLong(String key, long value) {
        putPref(key, "" + value);
    }

    public static void putInt(String key, int value) {
        putPref(key, "" + value);
    }

    public static void setReminderMessage(String message) {
        if (context == null) {
            return;
        }
        // init runs on every call, so AppPreferences is ready even if nothing else has set it up
        // yet.
        AppPreferences.init(context);
        AppPreferences.putString("alarm.message", message);
        // These keys go to the default SharedPreferences through AppPreferences, not to
        // PrefsStore. An empty message stores "0" instead of a due time; otherwise the time is now
        // plus two hours in epoch milliseconds.
        AppPreferences.putString("alarm.time", message.length() == 0 ? "0" : "" + (System.currentTimeMillis() + REMINDER_DELAY));
    }

    public static void setLastMessage(String message) {
        lastMessage = message;
    }

    public static void setGlobalId(String id) {
        putPref("globalId", id);
    }

    public static int getSessionCount() {
        // Counted by setContext once per process.
        return getInt("session_count", 0);
    }

    // ---- server address ----

    public static String getDomain() {
        // Read on every call, so setting the property later takes effect here, though not in
        // newsUrl.
        return System.getProperty("chesstime.domain", "chesstime.example");
    }

    public static String getServerDomain() {
        return getDomain();
    }

    public static String getHost() {
        return getDomain();
    }

    // ChessClient catches a failed host lookup around this call
    public static String getAuthSuffix() throws java.net.UnknownHostException {
        return getDomain();
    }

    public static boolean isAuthEnabled() {
        // Only "true", in any case, enables it; a missing property means false.
        return Boolean.parseBoolean(System.getProperty("chesstime.authEnabled", "false"));
    }

    public static void prepareConnection(HttpURLConnection connection) {
        // Thirty seconds each for connecting and for reading; both must be set before the
        // connection connects.
        connection.setConnectTimeout(30 * 1000);
        connection.setReadTimeout(30 * 1000);
    }

    public static boolean isNetworkConnected(Context c) {
        // A null context counts as offline, and any status other than 0 counts as connected.
        return c != null && NetworkState.getStatus(c) != 0;
    }

    public static boolean isNetworkAllowed(Context c) {
        return isNetworkConnected(c);
    }

    // ---- build and device ----

    /**
     * The pro build is the one whose package name ends in "pro".
     */
    public static boolean isProVersion(Context c) {
        return c != null && c.getPackageName().endsWith("pro");
    }

    public static String getAppVariant() {
        // Uses the stored application context, so before setContext this reports "free".
        return isProVersion(context) ? "pro" : "free";
    }

    public static boolean isProVariant(String variant) {
        return "pro".equals(variant);
    }

    public static int getAppVersion(Context c) {
        try {
            // Any failed lookup, a null context included, gives 0.
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context c) {
        try {
            // Any failed lookup, a null context included, gives an empty string.
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The install id kept in InstallIdStorage; made once per install.
     */
    public static synchronized String getDeviceId(Context c) {
        // synchronized, so two threads cannot each create and save a different id. Once an id is
        // cached, storage is no longer read.
        if (deviceId == null && c != null) {
            InstallIdStorage storage = InstallIdStorage.load(c);
            // Only when no id is stored yet is a random UUID created and saved, so later runs read
            // back the same id.
            if (storage.getInstallId() == null) {
                storage.setInstallId(UUID.randomUUID().toString());
                storage.save(c);
            }
            deviceId = storage.getInstallId();
        }
        return deviceId;
    }

    public static String getDeviceId() {
        return getDeviceId(context);
    }

    public static boolean isEmulator(Context c) {
        // A match on any one of the three build strings counts as an emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
    }

    public static long getMemoryMb() {
        // The largest heap the VM will give this app, in whole megabytes, rounded down.
        return Runtime.getRuntime().maxMemory() / (1024 * 1024);
    }

    public static boolean isAppRestarted() {
        // True from the second counted session on.
        return getSessionCount() > 1;
    }

    public static String applyLocale(Activity a, String lastLocale) {
        // Locale.toString gives forms such as "en_US".
        appliedLocale = a.getResources().getConfiguration().locale.toString();
        // Logged only when the locale differs from lastLocale, which the caller passes back from
        // its previous call.
        if (!appliedLocale.equals(lastLocale)) {
            log("AppUtils", "locale: " + appliedLocale);
        }
        return appliedLocale;
    }

    public static String getAppliedLocale() {
        return appliedLocale;
    }

    public static boolean isLanguage(Context c, String lang) {
        // Compares only the language part, so "en_GB" and "en_US" both match "en".
        return c.getResources().getConfiguration().locale.getLanguage().equals(lang);
    }

    // ---- logging ----

    public static void addTrackLog(String s) {
        // Long entries are cut to 500 characters before the time stamp is added.
        if (s.length() > 500) {
            s = s.substring(0, 500);
        }
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
        synchronized (trackLog) {
            trackLog.add(time + " " + s);
            // Trims back to TRACK_LOG_SIZE right after each add, so the list never holds more than
            // that once the lock is released.
            if (trackLog.size() > TRACK_LOG_SIZE) {
                trackLog.removeFirst();
            }
        }
    }

    public static String getDebugLog() {
        StringBuilder sb = new StringBuilder();
        // Locked while copying, so a concurrent add cannot break the iteration.
        synchronized (trackLog) {
            for (String line : trackLog) {
                sb.append(line).append("\n");
            }
        }
        return sb.toString();
    }

    public static void printLog(String tag, String msg) {
        // The "" + prefix turns a null msg into the text "null".
        Log.d(tag, "" + msg);
        addTrackLog(tag + ": " + msg);
    }

    public static void debug(String tag, String msg) {
        printLog(tag, msg);
    }

    public static void log(String tag, String msg) {
        printLog(tag, msg);
    }

    public static void printError(String tag, Throwable t) {
        if (t != null) {
            // The full stack trace goes only to Logcat; the trace log keeps only the throwable's
            // toString.
            Log.e(tag, "" + t.getMessage(), t);
            addTrackLog(tag + ": " + t);
        }
    }

    public static void logError(String msg) {
        Log.e("ChessTime", msg);
        addTrackLog("E: " + msg);
    }

    public static void logEvent(Context c, String event) {
        Log.i("ChessTime", event);
        addTrackLog("EV: " + event);
    }

    public static void trackDialog(String msg) {
        addTrackLog("DLG: " + msg);
    }

    public static void trackEvent(String event) {
        addTrackLog(event);
    }

    public static void trackScreen(Activity a, String tag) {
        // Example: tag "nav" with a DashBoardActivity gives "nav: DashBoardActivity".
        addTrackLog(tag + ": " + a.getClass().getSimpleName());
    }

    // ---- login and start-up ----

    /**
     * Restores the stored session of an auto-login or guest account when not logged in.
     */
    public static void refreshSession(BaseActivity a) {
        ChessClient client = ChessClient.getInstance();
        PrefsStore store = PrefsStore.getInstance();
        // All of these must hold: no active login, a non-empty stored token, and either auto-login
        // or a guest account. Otherwise nothing is loaded.
        if (!client.isLoggedIn() && store.getString(a, "token", "").length() > 0
                && (store.getBoolean(a, "autologin", false) || store.getBoolean(a, "isguest", false))) {
            client.loadSession(a);
        }
    }

    /**
     * The server no longer knows the session: it is dropped and the login opens, going to the
     * main screen afterwards.
     */
    public static void handlePending(BaseActivity a) {
        // These screens belong to the login flow, so handling the lost session there would open
        // another login screen over it.
        if (a instanceof LoginActivity || a instanceof WelcomeActivity) {
            return;
        }
        // The stale session is dropped before the flag is set and the login screen starts, so the
        // login sees the flag already set.
        ChessClient.getInstance().logout(a);
        setOpenMainAfterLogin(true);
        showLogin(a);
    }

    /**
     * False the first time for an activity instance, true after that.
     */
    public static boolean isStartupHandled(Activity a) {
        // The weak reference is compared by identity; a collected or different activity counts as
        // new and replaces the stored one.
        if (startupActivity != null && startupActivity.get() == a) {
            return true;
        }
        startupActivity = new WeakReference<Activity>(a);
        return false;
    }

    public static void showLogin(Activity a) {
        // The welcome screen opens instead of the login until first_run is stored as false.
        a.startActivity(new Intent(a, isFirstLaunch() ? WelcomeActivity.class : LoginActivity.class));
    }

    public static boolean isOpenMainAfterLogin() {
        return openMainAfterLogin;
    }

    public static void setOpenMainAfterLogin(boolean open) {
        openMainAfterLogin = open;
    }

    public static void setLoginState(int state) {
        loginState = state;
    }

    public static boolean isFirstLaunch() {
        // Stored as text; a fresh install reads "true", and anything other than "true" in any case
        // reads as false.
        return Boolean.parseBoolean(getPref("first_run", "true"));
    }

    public static void setFirstLaunch(boolean first) {
        putPref("first_run", "" + first);
    }

    public static void setFirstRun(boolean first) {
        setFirstLaunch(first);
    }

    public static boolean isGuestLoginAllowed(Context c) {
        return true;
    }

    public static boolean isExtendedSignup(Context c) {
        return false;
    }

    public static boolean isExternalAccount(Context c) {
        return false;
    }

    public static void setBirthDate(int year, int month, int day) {
        // Three separate keys; a birth_year of 0 means no birth date is set, as needsBirthDate
        // checks.
        putInt("birth_year", year);
        putInt("birth_month", month);
        putInt("birth_day", day);
    }

    public static int getBirthYear() {
        return getInt("birth_year", 0);
    }

    public static int getBirthMonth() {
        return getInt("birth_month", 0);
    }

    public static int getBirthDay() {
        return getInt("birth_day", 0);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static boolean needsBirthDate() {
        return getBirthYear() == 0;
    }

    public static boolean isBirthDateMissing() {
        return needsBirthDate();
    }

    /**
     * With no stored birth year (0), the result is the current year number, so needsBirthDate
     * should be checked first.
     */
    public static int getAge() {
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, so one is added before comparing with the stored month.
        int month = now.get(Calendar.MONTH) + 1;
        int age = now.get(Calendar.YEAR) - getBirthYear();
        // One year comes off until this year's birthday has passed. Example: stored month 6 and
        // day 15, today month 6 and day 14, so the age is the year difference minus one.
        if (month < getBirthMonth() || (month == getBirthMonth() && now.get(Calendar.DAY_OF_MONTH) < getBirthDay())) {
            age--;
        }
        return age;
    }

    public static int getUserAge() {
        return getAge();
    }

    /**
     * Logs out and forgets the account and its saved password; the birth date stays.
     */
    public static void resetAccount() {
        if (context == null) {
            return;
        }
        // Logs out before the stored account fields are cleared.
        ChessClient.getInstance().logout(context);
        PrefsStore store = PrefsStore.getInstance();
        store.putBoolean(context, "isguest", false);
        store.putString(context, "username", "");
        store.putLong(context, "userid", 0L);
        store.putString(context, "pwd", "");
        store.putString(context, "pwdenc", "");
    }

    public static void onAgeRequirementFailed() {
        resetAccount();
    }

    public static boolean requiresConsent() {
        // Pro builds skip consent. Uses the stored context, so this is true before setContext.
        return !isProVersion(context);
    }

    /**
     * True while the server message ("wlc" of the server data) differs from the one last read.
     */
    public static boolean hasServerMessage(Activity a) {
        // _wlcc_ holds the current message and _wlcr_ the one last marked read; an empty current
        // message never counts as unread.
        String message = getPref("_wlcc_", "");
        return message.length() > 0 && !message.equals(getPref("_wlcr_", ""));
    }

    public static void markNewsRead(Activity a) {
        // Copies the current message into the read slot, so hasServerMessage stays false until a
        // different message is stored.
        putPref("_wlcr_", getPref("_wlcc_", ""));
    }

    public static int getBadgeCount() {
        // Read directly from MainApplication's static counter.
        return MainApplication.gamesWaiting;
    }

    public static int getNotificationCount() {
        return getBadgeCount();
    }

    public static boolean isPopupBlocked() {
        return false;
    }

    public static boolean isDisclaimerEnabled() {
        return true;
    }

    public static boolean isNotificationTestHidden(Context c) {
        // Hidden in release builds; only a debuggable build shows the test.
        return (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    // ---- messages and dialogs ----

    private static void showDialog(Activity a, final String title, final String msg) {
        // Falls back to BaseActivity's current activity. A missing or finishing activity gets no
        // dialog, since a window cannot be shown on an activity that is closing.
        final Activity activity = a != null ? a : BaseActivity.getCurrent();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        trackDialog(msg);
        // Built on the UI thread, so callers may use this from background threads.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A null title leaves the dialog without a title; OK only dismisses it.
                new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    public static void showMessage(Activity a, String msg) {
        showDialog(a, null, msg);
    }

    public static void showErrorMessage(Activity a, String msg) {
        showDialog(a, "Error", msg);
    }

    public static void showToast(final Context c, final String msg) {
        if (c == null) {
            return;
        }
        // Posted to the main looper, so this works from any thread; the toast appears after this
        // method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showMessage(String msg) {
        showToast(context, msg);
    }

    public static void showInActivity(String msg, BaseActivity a) {
        // The text is localized for the activity before it is shown.
        showToast(a, Localizer.localizeMessage(msg, a));
    }

    public static void styleDialog(AlertDialog d, Context c) {
        // Only list dialogs, where getListView is not null, get the themed row background.
        if (d.getListView() != null) {
            setThemeBackground(c, d.getListView(), AttrResources.rowBackground);
        }
    }

    public static void hideKeyboard(Context c, View v) {
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard no matter how it was opened.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    // ---- screen, theme and images ----

    public static boolean isTablet(Context c) {
        // Masks out the size bits; LARGE and XLARGE both count as tablet, because XLARGE has the
        // higher value.
        int size = c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTabletLayout(Context c) {
        return isTablet(c);
    }

    public static boolean isSmallScreen(Activity a) {
        if (a == null) {
            return false;
        }
        int size = a.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static boolean useShortTitle(Context c) {
        // Screens narrower than 360 dp get the short title.
        return c.getResources().getConfiguration().screenWidthDp < 360;
    }

    public static boolean useSingleGridLine(Context c) {
        return isTablet(c);
    }

    public static void applyTheme(Activity a) {
        a.setTheme(R.style.AppTheme);
    }

    /**
     * Keeps the screen on while the "screenWake" preference (default true) is set.
     */
    public static void applyScreenSettings(Activity a) {
        if (PreferenceManager.getDefaultSharedPreferences(a).getBoolean("screenWake", true)) {
            a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // Cleared explicitly, because the flag may still be set from an earlier call on the
            // same window.
            a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The app has one theme; tablets take the alternate resource.
     */
    public static int resolveThemeRes(Context c, int res, int altRes) {
        return isTablet(c) ? altRes : res;
    }

    public static int getThemedResource(Activity a, int res, int altRes) {
        return resolveThemeRes(a, res, altRes);
    }

    public static int resolveIcon(Context c, int altRes, int res) {
        // The parameter order is swapped here: altRes comes first, and it is still the choice for
        // tablets.
        return resolveThemeRes(c, res, altRes);
    }

    public static int resolveColor(Context c, int attr) {
        TypedValue value = new TypedValue();
        c.getTheme().resolveAttribute(attr, value, true);
        // Expects attr to resolve to a colour; when it does not resolve, data keeps its initial 0.
        return value.data;
    }

    public static void setThemeBackground(Context c, View v, int attr) {
        if (v == null) {
            return;
        }
        TypedValue value = new TypedValue();
        c.getTheme().resolveAttribute(attr, value, true);
        // A colour value is applied directly. Otherwise a resource reference, such as a drawable,
        // is used, and an unresolved attribute leaves the background unchanged.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            v.setBackgroundColor(value.data);
        } else if (value.resourceId != 0) {
            v.setBackgroundResource(value.resourceId);
        }
    }

    /**
     * The title image carries English text, so other languages get the subtitle image.
     */
    public static int getLocalizedResId(Context c, int titleRes, int subtitleRes) {
        return isLanguage(c, "en") ? titleRes : subtitleRes;
    }

    /**
     * Shows the asset "flags/<code>.png"; an unknown or missing code clears the image.
     */
    public static void loadImage(Context c, ImageView v, String countryCode) {
        if (v == null) {
            return;
        }
        try {
            // Lower-cased with Locale.US, so "IN" still becomes "in" under a Turkish locale; a
            // null code throws here and is caught below.
            InputStream in = c.getAssets().open("flags/" + countryCode.toLowerCase(Locale.US) + ".png");
            try {
                v.setImageBitmap(BitmapFactory.decodeStream(in));
            } finally {
                // Closed in finally, so the asset stream is released even when decoding fails.
                in.close();
            }
        } catch (Exception e) {
            // Any failure clears the image, so a reused view does not keep showing the previous
            // flag.
            v.setImageDrawable(null);
        }
    }

    public static void setFlagImage(Activity a, ImageView v, String countryCode) {
        loadImage(a, v, countryCode);
    }

    public static void setCountryFlag(Activity a, ImageView v, String countryCode) {
        loadImage(a, v, countryCode);
    }

    /**
     * Paid levels (10, 20) show a star; the standard level 0 hides the image.
     */
    public static void loadImage(int accountLevel, ImageView v) {
        if (v == null) {
            return;
        }
        // Any non-zero level shows the star, not only 10 and 20.
        if (accountLevel == 0) {
            v.setVisibility(View.GONE);
            return;
        }
        v.setImageResource(android.R.drawable.star_big_on);
        // Visibility is set again because a reused view may have been hidden earlier for level 0.
        v.setVisibility(View.VISIBLE);
    }

    public static void loadAccountIcon(int accountLevel, ImageView v) {
        loadImage(accountLevel, v);
    }

    // ---- board appearance ----

    public static void loadSettings(Context c) {
        BoardTheme.loadBoardColor(c);
    }

    public static boolean isCustomColors(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("show_custom_colors", false);
    }

    public static boolean hasCustomBoardColors(Context c) {
        return isCustomColors(c);
    }

    public static boolean isDarkenBackground(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("darken_background", false);
    }

    public static int getCustomDarkColor(Context c) {
        // A stored custom colour wins; otherwise the app's dark square colour is used.
        return PreferenceManager.getDefaultSharedPreferences(c).getInt("custom_colors_dark", c.getResources().getColor(ColorRes.darkSquare));
    }

    public static int getCustomDarkSquareColor(Context c) {
        return getCustomDarkColor(c);
    }

    public static int getCustomLightColor(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getInt("custom_colors_light", c.getResources().getColor(ColorRes.lightSquare));
    }

    public static int getCustomLightSquareColor(Context c) {
        return getCustomLightColor(c);
    }

    public static Paint copyPaint(Paint p) {
        // Copies all of p's settings, so changing the copy leaves p untouched.
        return new Paint(p);
    }

    // ---- game and invite actions ----

    public static void confirmRemoveGame(final BaseActivity a, final RequestCallback cb, final long gameId) {
        a.showQuestionMessageYesNo("Remove this game from your list?", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Sent only after the user confirms, on its own thread; cb receives the server's
                // answer.
                new ApiRequestThread(a, new GameHideRequest(gameId), cb).start();
            }
        }, null);
    }

    public static void removeGame(BaseActivity a, RequestCallback cb, long gameId) {
        confirmRemoveGame(a, cb, gameId);
    }

    /**
     * An open invite with the defaults of the open-invite screen: any time, rated, auto accept.
     */
    public static void sendOpenInvite(BaseActivity a, RequestCallback cb) {
        new ApiRequestThread(a, new InviteRandomRequest(0, false, true, false, true, false), cb).start();
    }

    public static void shareInvite(Context c) {
        // Without a stored user name, the text leaves out the name part.
        String user = PrefsStore.getInstance().getString(c, "username", "");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Chess Time");
        intent.putExtra(Intent.EXTRA_TEXT, "Play chess with me on Chess Time"
                + (user.length() > 0 ? ", my user name is " + user : "")
                + ". http://market.android.com/details?id=" + c.getPackageName());
        c.startActivity(Intent.createChooser(intent, "Invite a friend"));
    }

    /**
     * Fetches the game's PGN in the background and hands it to a share intent.
     */
    public static void shareGame(final BaseActivity a, final Game g) {
        new ApiRequestThread(a, new PgnDownloadRequest(g), new RequestCallback() {
            public void onResult(ServerResponse response, Request request) {
                // A failed download shares nothing and shows no message.
                if (!response.isSuccess()) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Chess game " + g.getGameId());
                // The downloaded PGN text becomes the whole message body.
                intent.putExtra(Intent.EXTRA_TEXT, response.getResultString());
                a.startActivity(Intent.createChooser(intent, "Share game"));
            }
        }).start();
    }
}

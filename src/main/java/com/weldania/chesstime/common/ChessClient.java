/*
 * Holds the one client session to the chess server and sends every GET and POST through it. Each
 * request first lets any pending push-token registration and subscription update go out. It then
 * appends the session token, gets a base URL from isAuthPath and resolveUrl (based on DnsManager
 * and the cached server data), and retries once on an IOException. The login methods and
 * loadSession set token, userId and loggedIn, which appendToken and the pending sends read; post
 * then sets loggedIn from whether each answer is pending. loadServerData fetches
 * /jlogin/serverData, keeps a copy in preferences as a fallback, and feeds TimeLimit, RatingBand,
 * GameAction and the auth prefix used by later requests. The serverDataLoading and
 * subscriptionSending flags, and the push token's send time, stop these helpers from re-entering
 * themselves through the get and post calls they make.
 */
package com.weldania.chesstime.common;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.weldania.resources.StringIds;
import com.weldania.chesstime.GcmRegistrar;
import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.chesstime.billing.SubscriptionSupport;
import com.weldania.chesstime.common.ads.AdProvider;
import com.weldania.chesstime.common.dns.DnsManager;
import com.weldania.chesstime.common.http.HttpService;
import com.weldania.chesstime.common.http.JavaHttpService;
import com.weldania.chesstime.storage.cache.ResponseCache;
import com.weldania.chesstime.websocket.WebSocketManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ChessClient {
    /**
     * Eagerly created single instance; all state below is shared by every caller, and no method
     * here synchronizes on it.
     */
    private static ChessClient instance = new ChessClient();
    /**
     * Message of the most recent failed request, prefixed "get:" or "post:"; nothing here clears
     * it.
     */
    public static String lastError;
    private long lastUpdateTime = 0;
    /**
     * Counts changes from one known push token to a different one; receiving the first token does
     * not count.
     */
    public int tokenChangeCount = 0;
    public int gcmRegistrationCount = 0;
    private boolean loggedIn = false;
    private String token = null;
    private boolean alertShown = false;
    private long userId;
    private int failureCount = 0;
    private boolean serverDataLoading = false;
    private boolean subscriptionSending = false;
    /**
     * Times in ms since the epoch, set by refreshTimers. serverDataExpiry is two hours ahead and
     * nextRefresh half an hour ahead; the initial 0 counts as already passed.
     */
    private long serverDataExpiry = 0;
    private long nextRefresh = 0;
    /**
     * Counters shown by getConnectionInfo: how many host-based and how many auth-prefix base URLs
     * resolveUrl has handed out.
     */
    private int hostRequestCount = 0;
    private int authRequestCount = 0;

    private int serverDataLoads = 0;
    private String gcmToken = null;
    /**
     * 0 forces the push token to be sent with the next request; the login methods and
     * updateGcmToken reset it.
     */
    private long gcmTokenSentAt = 0;
    private boolean skipGcmSend = false;

    public static ChessClient getInstance() {
        return instance;
    }

    /**
     * Adds "ab" = "Y" to arg when any line of /etc/hosts mentions admob, and "N" when none does.
     * On an emulator, or when the file can't be read, no "ab" entry is added at all.
     */
    private void checkAdBlocker(Map arg, Context context) {
        if (AppUtils.isEmulator(context)) {
            return;
        }
        BufferedReader reader = null;
        try {

            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/etc/hosts")));
            String line;

            while ((line = reader.readLine()) != null) {
                if (line.contains("admob")) {
                    arg.put("ab","Y");
                    return;
                }
            }
            arg.put("ab","N");

        } catch (Exception ex) {
            // Error handling

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Error handling
                }
            }
        }

    }

    /**
     * Decides whether a path must go to the auth host; startsWith means any query string after the
     * path is ignored. The server-data path never does, since that response is what supplies
     * auth_prefix. When auth is enabled globally, every other path does. Otherwise only the login
     * and account paths do, plus chat paths when the server data set chat_accesss to "1"; the
     * default "2" keeps chat on the normal host.
     */
    public static boolean isAuthPath(String path) {
        if (path.startsWith("/jlogin/serverData")) {
            return false;
        }

        if (AppUtils.isAuthEnabled()) {
            return true;
        }


        if (path.startsWith("/jlogin/init2")) {
            return true;
        }
        if (path.startsWith("/juser/info")) {
            return true;
        }
        if (path.startsWith("/jgame/chat")) {
            if (AppUtils.getPref("chat_accesss", "2").equals("1")) {
                return true;
            }
        }
        if (path.startsWith("/jlogin/enter")) {
            return true;
        }

        if (path.startsWith("/jlogin/createUser")) {
            return true;
        }
        if (path.startsWith("/juser/update")) {
            return true;
        }
        if (path.startsWith("/jlogin/resetPassword")) {
            return true;
        }

        return false;

    }


    private String resolveUrl(boolean authReq) throws KeyManagementException, NoSuchAlgorithmException {

        try {

            // When refreshServers reports a change, server data is reloaded below so the auth
            // prefix and settings match the new servers.
            boolean changed = DnsManager.getInstance().refreshServers();
            if (DnsManager.getInstance().hasServers()) {
                String baseUrl = null;
                if (authReq) {
                    authRequestCount++;
                    baseUrl = AppUtils.getPref("auth_prefix", null);
                    // A missing prefix or a changed server list triggers a reload before the
                    // prefix is read again.
                    if (baseUrl == null || changed) {
                        loadServerData();
                        baseUrl = AppUtils.getPref("auth_prefix", null);
                    }
                    if (baseUrl == null) {
                        // Still no prefix after the reload, so there is nowhere to send the
                        // request and the caller gets null.
                        return null;
                    } else {
                        baseUrl += "." + AppUtils.getAuthSuffix();
                    }
                } else {
                    hostRequestCount++;
                    baseUrl = ("http://" + DnsManager.getInstance().getCurrentServer());
                }

                // Non-auth requests also pick up fresh server data here when the server list
                // changed.
                if (changed) {
                    loadServerData();
                }

                return baseUrl;
            } else {
                // No servers known: DNS lookup is turned off and the method falls through to the
                // no-server path.
                DnsManager.getInstance().setDnsEnabled(false);
            }
        } catch (UnknownHostException uhe) {
            AppUtils.logError("Error resolving host: " + uhe.getMessage());
        }

        // Restarts the refresh timers once the two-hour server-data expiry has passed.
        if (serverDataExpiry  < System.currentTimeMillis() ) {
            refreshTimers();
        }


        String base = null;

        // base is null here on every path, so reaching this point always counts a failure and
        // returns null. Callers turn that null into an empty ServerResponse.
        if (base == null) {
            failureCount++;
        }


        if (base == null) {
            return null;
        }
        HttpService svc = getHttpService();
        base = svc.normalizeUrl(base);

        loadServerData();

        return base;
    }

    /**
     * Adds the session token as a tkn query parameter, using ? or & depending on whether the URL
     * already has a query. Example: token abc turns "/juser/info" into "/juser/info?tkn=abc" and
     * "/a?b=1" into "/a?b=1&tkn=abc". Server-data requests, and requests made while logged out or
     * with an empty token, go unchanged.
     */
    private String appendToken(String url) {
        if (!loggedIn) {
            return url;
        }

        if (url.startsWith("/jlogin/serverData")) {
            return url;
        }


        if (token != null && token.length() != 0) {
            if (url.indexOf("?") > -1) {
                url += "&";
            } else {
                url += "?";
            }
            url += "tkn=" + token;
        }
        return url;
    }

    // Hides the session token when a request URL is written to the log.
    private static String redactToken(String url) {
        return url.replaceAll("tkn=[^&]*", "tkn=***");
    }


    /**
     * One GET attempt with no retry; get does the retrying. Pending push-token and subscription
     * sends go first. The token is added before isAuthPath runs, which does no harm because that
     * check only looks at the path prefix.
     */
    private ServerResponse sendGet(String preRequestStr) throws IOException {
        sendGcmRegistration();
        sendSubscription();
        String reqStr;
        reqStr = appendToken(preRequestStr);

        AppUtils.log("ChessClient", "_sendGET: " + redactToken(reqStr));

        boolean authReq = isAuthPath(reqStr);
        String baseUrl = getBaseUrl(authReq);

        if (baseUrl == null) {
            AppUtils.log("ChessClient", "_sendGET: No URL");
            // An empty response stands for "no server"; no exception is thrown, so get does not
            // retry.
            return new ServerResponse(null);
        }
        reqStr = baseUrl + reqStr;

        AppUtils.log("ChessClient", "_sendGET reqStr: " + redactToken(reqStr));

        Logger.logDebug("CHESS", "Get:" + redactToken(reqStr));

        try {
            String content = getHttpService().get(reqStr);
            AppUtils.log("ChessClient", "_sendGET content: " + content);

            ServerResponse response = new ServerResponse(content);
            // A pending answer clears loggedIn, so later requests go without the token and skip
            // the pending sends until a login or a non-pending POST answer sets it again.
            if (response.isPending()) {
                loggedIn = false;
            }

            return response;
        } catch (IOException e) {
            // A failed auth request resets DnsManager so the next attempt looks the servers up
            // again; the exception is rethrown so get can retry.
            if (authReq) {
                DnsManager.getInstance().reset();
            }
            throw e;
        }
    }

    private void refreshTimers() {
        // 1000 * 2 * 60 * 60 = 7,200,000 ms for the expiry and 1000 * 30 * 60 = 1,800,000 ms for
        // the next refresh.
        serverDataExpiry = System.currentTimeMillis() + (1000 * 2 * 60 * 60);
        nextRefresh = System.currentTimeMillis() + (1000 * 30 * 60);
    }

    /**
     * Sends a changed subscription while logged in. The flag is set before post, so post's own
     * call back into this method returns at once instead of recursing; the flag is cleared again
     * at the end.
     */
    private void sendSubscription() {
        if (!loggedIn) {
            return;
        }
        if (subscriptionSending) {
            return;
        }
        subscriptionSending = true;

        if (SubscriptionSupport.instance.isChanged()) {
            // Nothing is sent without a non-blank purchase token and an active level other than 0.
            // In that case the change is simply cleared, so it is not retried.
            boolean canSend = SubscriptionSupport.instance.getPurchaseToken().trim().length() != 0;
            if (SubscriptionSupport.instance.getActiveLevel() == 0) {
                canSend = false;
            }
            if (canSend) {
                Map arg = new HashMap();
                arg.put("userkey", "a." + SubscriptionSupport.instance.getPurchaseToken());
                arg.put("subscriptionLevel", SubscriptionSupport.instance.getActiveLevel());
                arg.put("expDate", SubscriptionSupport.instance.getExpiryMillis());
                Logger.logMessage("Send subscription");
                ServerResponse resp = post("/juser/subscribe", arg);
                // A failed post leaves the change flagged, so the next request tries again.
                if (resp.isSuccess()) {
                    SubscriptionSupport.instance.clearChanged();
                }
            } else {
                SubscriptionSupport.instance.clearChanged();
            }
        } else {
            Logger.logMessage("Send subscription not needed");
        }
        subscriptionSending = false;
    }

    /**
     * Loads the server's settings. The serverDataLoading flag blocks the nested call this method
     * causes through get, sendGet and resolveUrl. A failed fetch falls back to the last good copy
     * kept under jlogin_serverData, so after one successful fetch the settings still load offline;
     * each successful fetch replaces that copy.
     */
    private void loadServerData() {
        if (serverDataLoading) {
            return;
        }

        serverDataLoading = true;

        try {
            String pushToken = FirebaseInstanceId.getInstance().getToken();
            GcmRegistrar registrar = GcmRegistrar.getInstance();
            // Before the push service gives a token there is none to register.
            if (pushToken != null) {
                registrar.onRegistrationIdReceived(pushToken);
            }
        } catch (Exception e) {
            System.out.println("Error getting token:" + e.getMessage());
        }

        Logger.logDebug("CHESS","Loading server data");
        DnsManager.getInstance().recordFailure();
        ServerResponse response = get("/jlogin/serverData");
        serverDataLoads++;
        try {
            if (!response.isSuccess()) {
                String result = AppUtils.getPref("jlogin_serverData", null);

                if (result != null) {
                    response = new ServerResponse(result);
                }
            } else {
                AppUtils.putPref("jlogin_serverData", response.getResponseText());
            }
        } catch (Exception e) {
            Logger.logDebug("serverData","Error processing server data cached item: "+  e.getMessage());
        }

        // Either the fresh or the cached response is applied; when neither is usable, nothing
        // below changes.
        if (response.isSuccess()) {
            TimeLimit.setOptions(response.getList("timers"));
            RatingBand.setBands(response.getList("ratings"));
            String value = (String) response.getValue("wlc");
            if (value != null) {
                AppUtils.putPref("_wlcc_", value);
            }

            Map sp = response.getMap("sp");
            if (sp != null) {
                // Concatenating with "" stores each value as its text form; these two preferences
                // are read by resolveUrl and isAuthPath.
                AppUtils.putPref("auth_prefix", sp.get("aauth") + "");
                AppUtils.putPref("chat_accesss",sp.get("xchat") + "");
            }

            GameAction.load(response.getList("actions"));
        }
        serverDataLoading = false;
    }

    /**
     * Sends the push token at most once an hour while logged in. gcmTokenSentAt is set before
     * post, so the call post makes back into this method sees less than an hour passed and
     * returns.
     */
    private void sendGcmRegistration() {
        if (!loggedIn) {
            return;
        }
        if (skipGcmSend) {
            return;
        }
        if (gcmToken == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // 1000 * 60 * 60 = 3,600,000 ms, one hour.
        if (now - gcmTokenSentAt > 1000 * 60 * 60) {
            gcmTokenSentAt = now;
            Map arg = new HashMap();
            arg.put("token", gcmToken);

            AppUtils.logEvent(null, "registered, sending");
            ServerResponse resp = post("/juser/gcmtoken", arg);
            AppUtils.logEvent(null, "registered, sent: " + resp.getCode() + " " + resp.getMessage());
            Logger.logVerbose("GCM", "Sent registration to server");
            gcmRegistrationCount++;
        }
    }

    /**
     * Two-step login. init2, with the user name, ad data and app version, returns a code in its
     * message. enter then sends the password, that code and the "ab" flag. Only a successful enter
     * leaves loggedIn true, token set to the code and userId parsed from the message. Otherwise
     * the failing response is returned with the session cleared.
     */
    public ServerResponse login(String name, String password, Context context) {
        AppUtils.log("ChessClient", "doLogin user: " + name);
        loggedIn = false;
        Map arg = new HashMap();
        arg.put("user", name);
        AdProvider adProvider = AdProvider.getInstance(context);
        adProvider.loadAd(context, arg);
        arg.put("cv", AppUtils.getAppVersion(context));
        ServerResponse rsp1 = post("/jlogin/init2", arg);

        // post sets loggedIn from the response, so it is forced back to false. While logged out,
        // the next post adds no token and skips the pending sends.
        loggedIn = false;
        AppUtils.log("ChessClient", "doLogin ok?: " + rsp1.isSuccess());
        if (!rsp1.isSuccess()) {
            return rsp1;
        }

        String vk = rsp1.getMessage();
        token = vk;

        Map arg2 = new HashMap();
        arg2.put("password", password);
        arg2.put("code", vk);
        checkAdBlocker(arg2, context);

        ServerTimeSync.requestSync();
        AppUtils.setLoginState(0);

        ServerResponse rsp2 = post(  "/jlogin/enter", arg2);
        loggedIn = false;
        token = null;
        AppUtils.log("ChessClient", "doLogin ok2?: " + rsp2.isSuccess());
        if (rsp2.isSuccess()) {

            // The enter message must be the numeric user id; Long.parseLong throws
            // NumberFormatException otherwise.
            userId = Long.parseLong(rsp2.getMessage());
            token = vk;
            loggedIn = true;
            // Reset to 0 so the push token read on the next line goes out with the first request
            // after login.
            gcmTokenSentAt = 0;
            gcmToken = new GcmRegistrar(context).getRegistrationId();
            WebSocketManager.getInstance().setToken(this.token, "Login");
        }
        return rsp2;
    }

    /**
     * Posts arg as the request body and returns the parsed response. Cached responses for this
     * path are invalidated first, and a failed invalidation is ignored. A null arg is sent as an
     * empty map.
     */
    public ServerResponse post(String url, Map arg) {
        try {
            ResponseCache.getInstance().invalidatePath(url);
        } catch (Exception e) {

        }
        sendGcmRegistration();
        sendSubscription();
        String s;
        if (arg == null) {
            arg = new HashMap();
        }
        boolean authReq = isAuthPath(url);
        String baseUrl = getBaseUrl(authReq);
        if (baseUrl == null) {
            return new ServerResponse(null);
        }

        // The token is appended after isAuthPath has run, so that check saw only the bare path.
        s = baseUrl + appendToken(url);

        AppUtils.log("ChessClient", "Post: " + redactToken(s));
        AppUtils.log("ChessClient", "Post arg " + arg.keySet());

        Logger.logDebug("CHESS","Post:" + redactToken(s));

        String content = null;
        try {

            content = getHttpService().post(s, arg);

        } catch (IOException e) {

            if (authReq) {
                DnsManager.getInstance().reset();
            }
            AppUtils.log("ChessClient", "Post IOException: " + e.getMessage());
            AppUtils.log("ChessClient", "Post: " + redactToken(s));
            lastError = "post:" + e.getMessage();
            // One retry with the same URL and body. If it fails too, content stays null and the
            // caller gets an empty response.
            try {
                content = getHttpService().post(s, arg);

            } catch (IOException e2) {
                lastError = "post:" + e2.getMessage();
                if (authReq) {
                    DnsManager.getInstance().reset();
                }
                AppUtils.logError("Error 2 accessing system .. " + e2.getMessage());
            }
        }
        ServerResponse ret = new ServerResponse(content);
        // Every POST sets the login state: any answer that is not pending marks the client logged
        // in. This is why the login methods force loggedIn back to false after their own posts.
        loggedIn = !ret.isPending();
        return ret;
    }

    /**
     * Turns the security exceptions from resolveUrl into a null result after printing them.
     */
    public String getBaseUrl(boolean authReq) {
        try {
            return resolveUrl(authReq);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setUserId(long id) {
        userId = id;
    }

    /**
     * Restores the saved session only when none is in memory. loggedIn becomes true even when the
     * saved token is empty; in that case isConnected still reports false and appendToken adds
     * nothing.
     */
    public void loadSession(Context context) {
        if (token == null) {
            PrefsStore prefs = PrefsStore.getInstance();
            token = prefs.getString(context, "token", "");
            userId = prefs.getLong(context, "userid", 0L);
            loggedIn = true;
        }
    }

    public void saveUsername(Context context, String username) {
        PrefsStore.getInstance().putString(context, "username", username);
    }

    public void saveGuest(Context context, boolean isGuest) {
        PrefsStore.getInstance().putBoolean(context, "isguest", isGuest);
    }

    /**
     * Returns whether the device has a network. When it has none, the alert is posted to the UI
     * thread, so this may be called from a background thread. The alert shows only once per
     * stretch without a network, because alertShown is cleared only when a later check finds the
     * network back.
     */
    public boolean checkNetwork(final BaseActivity activity) {
        if (!AppUtils.isNetworkConnected(activity)) {
            if (!alertShown) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showSimpleAlert(activity.getString(StringIds.noNetwork));
                    }
                });
            }
            alertShown = true;
            return false;
        }
        alertShown = false;
        return true;
    }

    public HttpService getHttpService() {
        return JavaHttpService.getInstance();
    }

    /**
     * GET with one retry after an IOException; a second failure gives an empty response and sets
     * lastError. On success a time sync is requested, and the current token is handed to
     * WebSocketManager for every path except /jlogin ones.
     */
    public ServerResponse get(String url) {

        Logger.logDebug("Sending:", url);
        ServerResponse ret;
        try {
            ret = sendGet(url);
        } catch (IOException e) {
            AppUtils.log("ChessClient", "sendGET: " + url);
            AppUtils.log("ChessClient", "sendGET: " + e.getMessage());
            AppUtils.log("ChessClient", "sendGET: " + e.getClass().getName());

            lastError = "get:" + e.getMessage();
            try {
                ret = sendGet(url);

            } catch (IOException e2) {
                AppUtils.log("ChessClient", "sendGET2: " + url);
                AppUtils.log("ChessClient", "sendGET2: " + e2.getMessage());
                AppUtils.log("ChessClient", "sendGET2: " + e2.getClass().getName());
                lastError = "get:" + e2.getMessage();
                AppUtils.logError("Error 2 accessing system .. " + e2.getMessage());
                ret = new ServerResponse(null);
            }
        }

        if (ret.isSuccess()) {
            ServerTimeSync.requestSync();
            if (!url.startsWith("/jlogin")) {
                WebSocketManager.getInstance().setToken(getToken(), "Get:" + url);
            }
        }
        return ret;
    }

    /**
     * Clears the stored token and auto-login flag as well as the session in memory, then closes
     * the web socket.
     */
    public void logout(Context context) {
        PrefsStore store = PrefsStore.getInstance();
        store.putString(context, "token", "");
        store.putBoolean(context, "autologin", false);
        loggedIn = false;
        token = null;
        WebSocketManager.getInstance().close(true);
    }

    public String getSavedUsername(Context context) {
        return PrefsStore.getInstance().getString(context, "username", "");
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Records a new push token and returns true when it differs from the known one; that also
     * resets the send time so the token goes out with the next request. Example: null to "a"
     * returns true and leaves tokenChangeCount unchanged, "a" to "a" returns false, and "a" to "b"
     * returns true and adds 1.
     */
    public boolean updateGcmToken(String newToken) {
        boolean ret = false;
        if (gcmToken == null) {
            ret = true;
            gcmTokenSentAt = 0;
        } else if (!gcmToken.equals(newToken)) {
            ret = true;
            gcmTokenSentAt = 0;
            tokenChangeCount++;
        }
        gcmToken = newToken;
        return ret;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Guest login by device id, where the post's message is the token. /juser/info then supplies
     * the user id, name and global id. If that call fails, the session is dropped and the info
     * response is returned instead.
     */
    public ServerResponse guestLogin(Context context) {
        loggedIn = false;
        Map arg = new HashMap();
        arg.put("gdevice", AppUtils.getDeviceId(context));
        AdProvider adProvider = AdProvider.getInstance(context);
        adProvider.loadAd(context, arg);
        ServerResponse rsp = post(  "/jlogin/guest", arg);
        loggedIn = false;
        token = null;
        if (rsp.isSuccess()) {

            token = rsp.getMessage();
            loggedIn = true;

            gcmToken = new GcmRegistrar(context).getRegistrationId();

            WebSocketManager.getInstance().setToken(this.token, "Login");
            gcmTokenSentAt = 0;
            ServerResponse infoRsp = get(  "/juser/info");
            if (infoRsp.isSuccess()) {
                Map info = infoRsp.getResultMap();
                setUserId(AppUtils.getLongFromMap(info, "id"));
                saveUsername(context, AppUtils.getStringFromMap(info, "name"));
                AppUtils.setGlobalId(AppUtils.getStringFromMap(info, "globalId"));
            } else {
                loggedIn = false;
                token = null;
                rsp = infoRsp;
            }
        }
        return rsp;
    }

    public String getToken() {
        return token;
    }

    public String getGcmToken() {
        return gcmToken;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public int getHostRequestCount() {
        return hostRequestCount;
    }

    public int getAuthRequestCount() {
        return authRequestCount;
    }

    public void clearToken() {
        // Drops only the token; loggedIn keeps its value.
        token = null;
    }

    public int getServerDataLoads() {
        return serverDataLoads;
    }

    /**
     * Called when a request got no answer, so the next request looks up the server again.
     */
    public void reset() {
        DnsManager.getInstance().reset();
    }

    /**
     * Reloads the server data when forced or when the refresh time set by refreshTimers has
     * passed. It does network work, so it must run off the UI thread.
     */
    public void refresh(boolean force) {
        if (force || nextRefresh < System.currentTimeMillis()) {
            refreshTimers();
            loadServerData();
        }
    }

    /**
     * True while there is a session token to talk to the server with.
     */
    public boolean isConnected() {
        return token != null && token.length() > 0;
    }

    /**
     * Drops the session after the account is gone; the stored preferences are cleared by the
     * caller.
     */
    public void resetSession() {
        token = null;
        loggedIn = false;
    }

    /**
     * Stores the user name the account has now and, when a password is saved, logs in again under
     * it on a background thread.
     */
    public void login(final Context context, final String name) {
        saveUsername(context, name);
        final String password = CryptoUtils.loadPassword(PrefsStore.getInstance(), context);
        if (password.length() == 0) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // Runs the blocking two-step login. On success the token and user id are saved so
                // loadSession can restore them later.
                if (login(name, password, context).isSuccess()) {
                    PrefsStore.getInstance().putString(context, "token", token);
                    PrefsStore.getInstance().putLong(context, "userid", userId);
                }
            }
        }.start();
    }

    /**
     * One line for the debug report: current server and request counts.
     */
    public String getConnectionInfo() {
        String server = DnsManager.getInstance().hasServers() ? DnsManager.getInstance().getCurrentServer() : "none";
        return "Server: " + server + " H:" + hostRequestCount + " A:" + authRequestCount + " F:" + failureCount;
    }

    /**
     * One line for the debug report: saved user name, user id and login state.
     */
    public String getLoginInfo(Context context) {
        return "User: " + getSavedUsername(context) + " (" + userId + ") " + (loggedIn ? "logged in" : "logged out");
    }
}

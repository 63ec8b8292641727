/*
 * Owns the single real-time socket: it opens the socket on a background thread, sends the session
 * token over it, closes it on request, and counts traffic and failures. Outside callers use
 * setToken, close and onGcmNotification. WebSocketListener calls back through setSocket,
 * clearToken, onConnectFailure and the record methods, always on the one instance from
 * getInstance. Reconnects are throttled: attempts are at least reconnectDelayMs apart, and
 * repeated failures push the next attempt out by backoffMs. Nothing happens while enabled is
 * false.
 */
package com.weldania.chesstime.websocket;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketState;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.Logger;

public class WebSocketManager
{

    private static int maxFailures = 3;
    private static int reconnectDelayMs = 5 * 1000; // Minimum delay between
    // connection attempts.
    private static int backoffMs = 60 * 1000; // wait this long minimum
    // if we couldn't get up
    private static long lastNotifyTime = 0l; // Earliest time at which a
    // push notification may
    // force a reconnect again.
    // Avoids reconnecting
    // rapidly in a loop.
    private static WebSocketManager instance = new WebSocketManager();

    private int failureCount = 0;
    /**
     * The time in epoch milliseconds before which connect returns without trying.
     */
    private long nextConnectTime = 0;
    private long lastConnectAttempt = 0l; // Start timestamp for when we
    // last tried to make a
    // connection.
    private StringBuilder messageLog = new StringBuilder();
    private boolean enabled = true;
    private String label = "";
    /**
     * The token last sent on the current socket. "" means none has been sent, so setToken will
     * send the next one.
     */
    private String token = "";
    private int retryCount = 0;

    private int gcmNotifyCount = 0;
    /**
     * Assigned by the connect thread and cleared by close and setSocket; it is null whenever no
     * socket exists.
     */
    WebSocket socket = null;
    WebSocketListener listener = null;
    int connectAttempts = 0;
    private int closeCount = 0;
    private int unsentCount = 0;
    private int tokenSetCount = 0;
    private int sentCount = 0;
    private int sentBytes = 0;
    private int receivedCount = 0;
    private int receivedBytes = 0;
    private int unknownCount = 0;
    private long startTime = System.currentTimeMillis();
    WebSocketFactory socketFactory = new WebSocketFactory();

    public static WebSocketManager getInstance()
    {
        return instance;
    }

    /**
     * Returns false without sending when disabled, when the socket is missing, closing or closed,
     * or when sendText throws.
     */
    private boolean sendRaw(String message)
    {
        if(!this.isEnabled()) return false;
        log("sendMessage");
        try
        {
            if(this.isNotAlive()) return false;
            Logger.logVerbose("SOCKET", message);
            this.socket.sendText(message);
            return true;
        }
        catch(Exception e)
        {
            Logger.logError("web socket",
                "Error in sendMessage: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * A socket that is still connecting counts as alive here.
     */
    private boolean isNotAlive()
    {
        log("sockNotAlive");
        WebSocket s = this.socket;
        if(s == null) return true;
        WebSocketState x = s.getState();
        if(x == WebSocketState.CLOSED || x == WebSocketState.CLOSING) return true;
        return false;
    }

    public void setFailureCount(int f)
    {
        this.failureCount = f;
    }

    protected void setSocket(WebSocket s)
    {
        this.socket = s;
    }

    public void log(String message)
    {
        if(!this.isEnabled()) return;
        Logger.logVerbose("Websocket manager", message);
    }

    public synchronized void setToken(String newToken, String debugFrom)
    {
        log("Set token");
        try
        {
            if (!this.isEnabled())
                return;
            if (newToken == null || newToken.length() == 0)
                return;
            log("From: " + debugFrom);
            log("Set Token:" + newToken);
            log("Current: " + token);
            // Nothing to do if a live socket already has this token. After clearToken the stored
            // token is "", so any token is sent.
            if ((!this.isSocketClosed()) && (this.token.equals(newToken)))
                return;
            if (this.isOpenOrOpening())
            {
                // While the socket is still connecting, the token is neither stored nor sent.
                // WebSocketListener.onConnected sends the session token once the connection is
                // open.
                if (this.socket.isOpen())
                {
                    this.token = newToken;
                    log("Really sending it: "
                            + this.token);
                    AppUtils.trackEvent("RT:send.token");
                    this.tokenSetCount++;
                    if (newToken.length() > 0)
                    {
                        this.sendRaw("tA`"+ newToken);
                    }
                }
                else
                {
                    return;
                }
            }
            else
            {
                // newToken is not stored here; onConnected takes the token from ChessClient when
                // the new socket opens.
                this.connect();
            }
        }
        catch(Exception e)
        {
            Logger.logError("websocket",
                "Error in set token:" + e.getMessage(), e);
        }
    }

    /**
     * Close the socket cleanly.
     * 
     */
    public void close(boolean sendDisconnect)
    {
        // Cleared even if the socket is not open, so the next setToken always sends the token.
        this.clearToken();
        log("close");
        try
        {
            if(!this.isEnabled()) return;
            if(!this.isOpen()) return;
            try
            {
                log("Closing the web socket");
                // Marks the listener so any onError raised by this disconnect is ignored.
                listener.setClosing(true);
                if (sendDisconnect)
                {
                    this.sendRaw("c`");
                }
                this.closeCount++;
                this.socket.disconnect();
            }
            catch(Exception excep)
            {
                // Just not much to do here.
            }
            this.socket = null;
        }
        catch(Exception e)
        {
            Logger.logError("web socket",
                "Error in close: " + e.getMessage(), e);
        }
    }




    public void clearToken()
    {
        this.token = "";
        this.log("Token cleared!");
    }

    public void recordSent(int amt)
    {
        this.sentCount++;
        this.sentBytes += amt;
    }
    public void recordReceived(int amt)
    {
        this.receivedCount++;
        this.receivedBytes += amt;
    }

    public boolean isOpenOrOpening()
    {
        this.log("isOpenOrOpening");
        WebSocket s = this.socket;
        if(s == null) return false;
        WebSocketState x = s.getState();
        if(x == WebSocketState.CLOSED|| x == WebSocketState.CLOSING) return false;
        return true;
    }

    public boolean isOpen()
    {
        this.log("isOpen");
        WebSocket s = this.socket;
        if(s == null) return false;
        return s.isOpen();
    }

    public boolean isSocketClosed()
    {
        return this.isNotAlive();
    }

    public void connect()
    {
        if (!this.isEnabled()) return;
        if(!AppUtils.isNetworkAllowed(AppUtils.getContext())) return;
        try
        {
            if(this.isOpenOrOpening()) return;
            // After an attempt at time t, calls before t + 5000 ms return; after a backoff the gap
            // is 60000 ms.
            if (nextConnectTime > System.currentTimeMillis()) return;
            this.lastConnectAttempt = System.currentTimeMillis();
            this.clearToken();
            retryCount = 0;
            nextConnectTime = System.currentTimeMillis() + reconnectDelayMs;
            // The handshake blocks, so it runs on its own thread and connect returns at once.
            // Until the handshake finishes, isOpenOrOpening is true but isOpen is false, so
            // setToken waits.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        connectAttempts++;
                        log("connection to the web socket");
                        socket = socketFactory.createSocket("wss://rt."
                                + AppUtils.getHost(), 30 * 1000);
                        // Each socket gets a fresh listener, so its closing flag starts false.
                        socket.addListener(listener = new WebSocketListener());
                        socket.connect();
                    }
                    catch (Exception x)
                    {
                        // A failed handshake counts toward the backoff, and the socket is cleared
                        // so a later connect can try again.
                        onConnectFailure();
                        log("connect error: "
                                + x.getMessage());
                        Logger.logDebug("SOCKET", "Error connect:"
                                + x.getMessage());
                        socket = null;
                    }
                }
            }).start();
        }
        catch(Exception e)
        {
            Logger.logError("web socket",
                "Error in close: " + e.getMessage(), e);
        }

    }



    /**
     * With maxFailures 3, the first two failures only add to the count. The third sets
     * nextConnectTime to now + 60000 ms and drops the count to 2. From then on, every failure
     * before a success backs off another 60 seconds.
     */
    public void onConnectFailure()
    {
        this.failureCount = this.failureCount + 1;
        if (this.failureCount == maxFailures)
        {
            this.nextConnectTime = System.currentTimeMillis() + backoffMs;
            this.failureCount = maxFailures - 1;
        }
    }

    public boolean isConnected()
    {
        return isOpen();
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public void onGcmNotification()
    {
        this.log("notificationFromGCM");
        if (!this.enabled) return;
        if(this.isConnected())
        {
            AppUtils.trackEvent("RT:gcm_notification");
            // The other side may notify us more often than we can
            // handle it, so add a delay.
            if (lastNotifyTime < System.currentTimeMillis())
            {
                // Two throttles apply. lastNotifyTime is static, so forced closes happen at most
                // once per 60 seconds. The last connect attempt must also be more than 30 * 500 =
                // 15000 ms ago.
                if(this.lastConnectAttempt + (30l * 500l) < System.currentTimeMillis())
                {
                    lastNotifyTime = System.currentTimeMillis() + (1000l * 60);
                    this.gcmNotifyCount++;
                    // Sends "c`" and closes; close also clears the token and the socket.
                    this.close(true);
                }
            }
        }
    }
}

/*
 * Receives events from the real-time socket and passes them to the shared WebSocketManager. Frame
 * sizes go to its counters. A successful connection resets the failure count and sends the session
 * token. A disconnect drops the socket and the token, and an error counts a failure and closes.
 * Text messages starting with "n`" are shown to the user: in the active ASyncActivity if there is
 * one, otherwise in the current BaseActivity, otherwise as a preference-driven notification that
 * also raises the pending count.
 */
package com.weldania.chesstime.websocket;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.weldania.chesstime.activity.ASyncActivity;
import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.notification.Notifier;
import com.weldania.chesstime.notification.PreferenceNotifier;

import java.util.Map;

/**
 * The socket listener.
 * 
 *
 */
public class WebSocketListener extends WebSocketAdapter
{
    private int messageCount = 0;
    /**
     * WebSocketManager.close sets this before disconnecting, so errors caused by a deliberate
     * close are not counted as failures. connect creates a new listener for each socket, so the
     * flag never carries over to the next socket.
     */
    private boolean closing;

    private String extractPayload(String message)
    {
        // Skips the command prefix by looking for the next backtick from index 3: "n`ab`hello"
        // gives "hello.". If there is none, idx is -1 and the whole message is used.
        int idx = message.indexOf('`', 3);
        String rem = message.substring(idx + 1);
        rem = EscapeDecoder.unescape(rem);
        return rem + '.';
    }

    @Override
    public void onError(WebSocket websocket, WebSocketException cause) throws Exception
    {
        super.onError(websocket, cause);
        // An unexpected error counts toward the backoff in onConnectFailure, then closes the
        // socket without sending the "c`" command.
        if (!closing) {
            AppUtils.trackEvent("RT:error " + cause.getMessage());
            final WebSocketManager wsm = WebSocketManager.getInstance();
            wsm.log("Error: " + cause.getMessage());
            wsm.onConnectFailure();
            Logger.logDebug("SOCKET", "Socket error:"
                    + cause.getMessage());
            wsm.close(false);
        }
    }

    @Override
    public void onFrameSent(WebSocket websocket, WebSocketFrame frame) throws Exception
    {
        super.onFrameSent(websocket, frame);
        final WebSocketManager wsm = WebSocketManager.getInstance();
        wsm.recordSent(frame.getPayloadLength());
    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception
    {
        super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
        final WebSocketManager wsm = WebSocketManager.getInstance();
        wsm.log("onDisconnected: " + closedByServer);
        Logger.logDebug("SOCKET",
            "In close");
        // Once the socket is null, isOpenOrOpening reports false, so the next setToken opens a new
        // connection. Clearing the token makes sure it is sent again.
        wsm.setSocket(null);
        wsm.clearToken();
    }

    @Override
    public void onTextMessage(WebSocket websocket, String message) throws Exception
    {
        super.onTextMessage(websocket, message);
        final WebSocketManager wsm = WebSocketManager.getInstance();
        wsm.log("Have a message: " + message);
        AppUtils.trackEvent("RT:rt_notification");
        this.messageCount += 1;
        if(message.startsWith("n`"))
        {
            ASyncActivity asyncActivity = ASyncActivity.getActive();
            if(asyncActivity != null)
            {
                asyncActivity.showNotification(this.extractPayload(message));
                return;
            }
            // Only reached when no ASyncActivity is active.
            BaseActivity currentActivity = BaseActivity.getCurrent();
            if (currentActivity != null)
                AppUtils.showInActivity(extractPayload(message), currentActivity);
            else
            {
                com.weldania.chesstime.MessageRouter.incrementPending();
                Notifier n = null;
                try
                {
                    n = new PreferenceNotifier();
                }
                catch(Exception e)
                {
                }
                n.show(AppUtils.getContext(), this.extractPayload(message));
            }
        }
        Logger
        .logDebug("SOCKET",
        "Unknown message from server:"
        + message);
    }

    @Override
    public void onConnected(WebSocket websocket, Map headers) throws Exception
    {
        super.onConnected(websocket, headers);
        final WebSocketManager wsm = WebSocketManager.getInstance();
        wsm.log("on connected: " + headers);
        Logger.logDebug("SOCKET", "In onOpen");
        // A successful connection restarts the count of consecutive failures from zero.
        wsm.setFailureCount(0);
        // A new socket, as after a reconnect, is bound to the session at once rather than at the next request.
        wsm.setToken(ChessClient.getInstance().getToken(), "Connected");
    }

    public void setClosing(boolean c)
    {
        this.closing = c;
    }

    @Override
    public void onFrame(WebSocket websocket, WebSocketFrame frame) throws Exception
    {
        super.onFrame(websocket, frame);
        WebSocketManager wsm = WebSocketManager.getInstance();
        wsm.recordReceived(frame.getPayloadLength());
    }
}

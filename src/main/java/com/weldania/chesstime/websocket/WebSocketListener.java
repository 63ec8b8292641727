package com.weldania.chesstime.websocket;

import com.b.a.a.ag;
import com.b.a.a.ah;
import com.b.a.a.aj;
import com.b.a.a.am;
import com.weldania.chesstime.activity.ASyncActivity;
import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.notification.Notifier;
import com.weldania.chesstime.notification.PreferenceNotifier;

import java.util.Map;

/**
 * The socket listener.
 * 
 *
 */
public class WebSocketListener extends ah
{
    private int messageCount = 0;
    private boolean closing;

    private String extractPayload(String message)
    {
        int idx = message.indexOf('`', 3);
        String rem = message.substring(idx + 1);
        rem = EscapeDecoder.unescape(rem);
        return rem + '.';
    }

    @Override
    public void a(ag websocket, aj cause)
    {
        super.a(websocket, cause);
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
    public void a(ag websocket, am frame)
    {
        super.a(websocket, frame);
        final WebSocketManager wsm = WebSocketManager.getInstance();
        wsm.recordSent(frame.n());
    }

    @Override
    public void a(ag websocket, am serverCloseFrame, am clientCloseFrame, boolean closedByServer)
    {
        super.a(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
        final WebSocketManager wsm = WebSocketManager.getInstance();
        wsm.log("onDisconnected: " + closedByServer);
        Logger.logDebug("SOCKET",
            "In close");
        wsm.setSocket(null);
        wsm.clearToken();
    }

    @Override
    public void a(ag websocket, String message)
    {
        super.a(websocket, message);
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
    public void a(ag websocket, Map serverHandshake)
    {
        super.a(websocket, serverHandshake);
        final WebSocketManager wsm = WebSocketManager.getInstance();
        wsm.log("on connected: " + serverHandshake);
        Logger.logDebug("SOCKET", "In onOpen");
        wsm.setFailureCount(0);
    }

    public void setClosing(boolean c)
    {
        this.closing = c;
    }

    @Override
    public void b(ag websocket, am frame)
    {
        super.b(websocket, frame);
        WebSocketManager wsm = WebSocketManager.getInstance();
        wsm.recordReceived(frame.n());
    }
}

/*
 * Posts a logout to the server and supplies a logged-out message for the result.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.resources.StringIds;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;

public class LogoutAction implements Request {
    private Context context;

    @Override
    public ServerResponse buildRequest(Context ctx) {
        context = ctx;
        return ChessClient.getInstance().post("/juser/logout", null);
    }

    /**
     * This method reads the context saved by buildRequest, so it must only be called after
     * buildRequest has run on this instance.
     */
    @Override
    public String getMessage(ServerResponse resp) {
        return context.getString(StringIds.loggedOutMessage);
    }
}

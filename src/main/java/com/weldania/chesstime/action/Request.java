/*
 * Contract for a server action: buildRequest performs the call and returns its response, and
 * getMessage turns that response into text for the user.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ServerResponse;

public interface Request {
    public ServerResponse buildRequest(Context context);

    public String getMessage(ServerResponse serverResponse);
}

/*
 * Receives a finished call's response together with the request that produced it.
 */
package com.weldania.chesstime.action;

import com.weldania.chesstime.common.ServerResponse;

public interface RequestCallback {
    public void onResult(ServerResponse serverResponse, Request request);
}

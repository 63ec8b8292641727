/*
 * Request that takes a user off the ignore list by sending the numeric id as the "id" field. Its
 * message is whatever text the server's response carries.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class RemoveIgnoreRequest implements Request {
    private long ignoredId;

    public RemoveIgnoreRequest(long ignoredId) {
        this.ignoredId = ignoredId;
    }

    @Override
    public ServerResponse buildRequest(Context context) {
        ChessClient client = ChessClient.getInstance();
        Map<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("id", ignoredId);
        return client.post("/jignore/removeIgnore", requestMap);
    }

    @Override
    public String getMessage(ServerResponse serverResponse) {
        return serverResponse.getMessage();
    }
}

/*
 * Request that removes a friend by sending the numeric friend id as the "id" field. Its message is
 * whatever text the server's response carries.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class RemoveFriendRequest implements Request {
    private long friendId;

    public RemoveFriendRequest(long friendId) {
        this.friendId = friendId;
    }

    @Override
    public ServerResponse buildRequest(Context context) {
        ChessClient client = ChessClient.getInstance();
        Map<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("id", friendId);
        return client.post("/jfriend/removeFriend", requestMap);
    }

    @Override
    public String getMessage(ServerResponse serverResponse) {
        return serverResponse.getMessage();
    }
}

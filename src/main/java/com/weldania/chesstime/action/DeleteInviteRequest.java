/*
 * Request that deletes an invite by posting an empty body to a path ending in the invite's id,
 * then reports a localized confirmation.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.resources.StringIds;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Challenge;

import java.util.HashMap;
import java.util.Map;

public class DeleteInviteRequest implements Request {

    private Challenge invite;
    private Context context = null;

    public DeleteInviteRequest(Challenge invite) {
        this.invite = invite;
    }

    @Override
    public ServerResponse buildRequest(Context context) {
        // The context is kept because getMessage needs it for the string lookup, so buildRequest
        // must run before getMessage.
        this.context = context;
        ChessClient client = ChessClient.getInstance();
        Map<String, Object> requestMap = new HashMap<String, Object>();

        return client.post("/juser/invite/delete/" + invite.getId(), requestMap);
    }

    @Override
    public String getMessage(ServerResponse serverResponse) {
        return context.getString(StringIds.inviteDeleted);
    }
}

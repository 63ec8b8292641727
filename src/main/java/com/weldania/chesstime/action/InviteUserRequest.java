/*
 * Request that invites one named user to a game with the given time per move, rating and analysis
 * settings. getPath and getUsernameKey are overridable, so a subclass can send the same body to
 * another endpoint under another name key. buildRequest stores the context that getMessage later
 * needs, so it must be called first.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.resources.StringIds;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ScreenHistory;
import com.weldania.chesstime.common.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class InviteUserRequest implements Request {

    private String username;
    private int secPerMove;
    private boolean rated;
    private boolean allowAnalysis;
    private final boolean longTermGame;

    private Context context = null;

    public InviteUserRequest(String username, int secPerMove, boolean rated, boolean allowAnalysis, boolean longTermGame) {
        this.username = username;
        this.secPerMove = secPerMove;
        this.rated = rated;
        this.longTermGame = longTermGame;
        this.allowAnalysis = allowAnalysis;
    }

    @Override
    public ServerResponse buildRequest(Context context) {
        this.context = context;
        ChessClient client = ChessClient.getInstance();
        Map<String, Object> requestMap = new HashMap<String, Object>();

        // The longTermGame field is sent only when true, as the string "true"; when false the key
        // is left out entirely.
        if(longTermGame) {
            requestMap.put("longTermGame", "" + longTermGame);
        }

        requestMap.put(getUsernameKey(), username);
        requestMap.put("secPerMove", secPerMove);
        requestMap.put("R", (rated ? "Y" : "N"));
        requestMap.put("A", (allowAnalysis ? "Y" : "N"));

        return client.post(getPath(), requestMap);
    }

    protected String getPath() {
        return "/juser/invite/user";
    }

    @Override
    public String getMessage(ServerResponse serverResponse) {
        ScreenHistory.getInstance().remove("GameList");
        // The localized invite-sent text, a space, then the username; for user bob the text ends
        // in " bob".
        return context.getString(StringIds.inviteSentTo) + " " + username;
    }

    protected String getUsernameKey() {
        return "username";
    }
}

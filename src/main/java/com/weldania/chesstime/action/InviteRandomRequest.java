/*
 * Request that asks the server to pair the user with a random opponent, sending the game settings
 * as short flag fields. Once done, it removes the GameList entry from screen history and returns
 * the server's own message.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ScreenHistory;
import com.weldania.chesstime.common.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class InviteRandomRequest implements Request {
    private int secPerMove;
    private boolean likeMe;
    private boolean rated;
    private boolean allowAnalysis;
    private boolean allowComputer;
    private final boolean privateGame;

    public InviteRandomRequest(int secPerMove, boolean likeMe, boolean rated, boolean allowComputer, boolean allowAnalysis, boolean privateGame) {
        this.secPerMove = secPerMove;
        this.likeMe = likeMe;
        this.rated = rated;
        this.allowComputer = allowComputer;
        this.allowAnalysis = allowAnalysis;
        this.privateGame = privateGame;
    }

    @Override
    public ServerResponse buildRequest(Context context) {
        ChessClient client = ChessClient.getInstance();
        Map<String, Object> requestMap = new HashMap<String, Object>();

        // Booleans are sent as "Y" or "N". The one exception is allowComputer, which sends "*"
        // when false. secPerMove goes as a plain integer.
        requestMap.put("likeMe", (likeMe ? "Y" : "N"));
        requestMap.put("secPerMove", secPerMove);
        requestMap.put("R", (rated ? "Y" : "N"));
        requestMap.put("A", (allowAnalysis ? "Y" : "N"));
        requestMap.put("C", (allowComputer ? "Y" : "*"));
        requestMap.put("P", (privateGame ? "Y" : "N"));
        return client.post("/juser/invite/random2", requestMap);
    }

    @Override
    public String getMessage(ServerResponse serverResponse) {
        ScreenHistory.getInstance().remove("GameList");
        return serverResponse.getMessage();
    }
}

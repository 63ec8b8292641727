/*
 * Request that sets how many days are allowed per move in one game. The integer is sent as the
 * "days" field to a path ending in the game's id. Its message is null.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;

import java.util.HashMap;
import java.util.Map;

public class SetMoveAllowedDaysRequest implements Request {
    private Game game = null;
    private int days;

    public SetMoveAllowedDaysRequest(Game game, int days) {
        this.game = game;
        this.days  = days;
    }

    @Override
    public ServerResponse buildRequest(Context context) {
        ChessClient client = ChessClient.getInstance();
        Map<String, Object> requestMap = new HashMap<String, Object>();

        requestMap.put("days", days);

        return client.post("/jgame/setMoveAllowedDays/" + game.getGameId(), requestMap);
    }

    @Override
    public String getMessage(ServerResponse serverResponse) {
        return null;
    }
}

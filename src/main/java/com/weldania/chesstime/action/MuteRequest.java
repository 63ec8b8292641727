/*
 * Request that mutes a game by posting an empty body to the mute path for the game's id. Its
 * message is an empty string, not null.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;

import java.util.HashMap;
import java.util.Map;

public class MuteRequest implements Request {
    private Game game = null;

    public MuteRequest(Game game) {
        this.game = game;
    }

    @Override
    public ServerResponse buildRequest(Context context) {
        ChessClient client = ChessClient.getInstance();
        Map<String, Object> requestMap = new HashMap<String, Object>();

        return client.post("/jgame/mute/" + game.getGameId(), requestMap);
    }

    @Override
    public String getMessage(ServerResponse serverResponse) {
        return "";
    }
}

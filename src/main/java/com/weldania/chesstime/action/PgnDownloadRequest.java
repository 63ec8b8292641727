/*
 * Fetches a game's PGN with a GET to a path ending in the game id. The empty message skips any
 * alert, so the callback receives the response directly.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;

public class PgnDownloadRequest implements Request {
    private Game game;

    public PgnDownloadRequest(Game game) {
        this.game = game;
    }

    @Override
    public ServerResponse buildRequest(Context ctx) {
        ChessClient client = ChessClient.getInstance();

        return client.get("/jgame/pgn/" + game.getGameId());
    }

    @Override
    public String getMessage(ServerResponse response) {
        return "";
    }
}

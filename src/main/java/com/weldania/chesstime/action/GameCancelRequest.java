/*
 * Cancels a game by posting an empty form to a path built from the game id. The empty message
 * skips the alert, so ResultHandlerRunnable calls the callback at once.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;

import java.util.HashMap;
import java.util.Map;

public class GameCancelRequest implements Request {

	private Game game;

	public GameCancelRequest(Game game) {
		this.game = game;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();

		return client.post("/jgame/cancel/" + game.getGameId(), params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		return "";
	}

}

/*
 * Accepts a request in a game by sending the game's result type under the key "c" to a path ending
 * in the game id. The empty message lets the callback run without an alert.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;

import java.util.HashMap;
import java.util.Map;

public class GameRequestAcceptRequest implements Request {

	private Game game;

	public GameRequestAcceptRequest(Game game) {
		this.game = game;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();

		params.put("c", game.getResultType());

		return client.post("/jgame/request/accept/" + game.getGameId(), params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		return "";
	}

}

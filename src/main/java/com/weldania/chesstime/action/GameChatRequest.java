/*
 * Posts one chat message for a game, under the key "message", to a path ending in the game id.
 * getMessage returns null, so a successful send shows no alert and goes straight to the callback.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;

import java.util.HashMap;
import java.util.Map;

public class GameChatRequest implements Request {

	private Game game;
	private String message;

	public GameChatRequest(Game game, String message) {
		this.game = game;
		this.message = message;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();

		params.put("message", message);

		return client.post("/jgame/chat/" + game.getGameId(), params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		return null;
	}

}

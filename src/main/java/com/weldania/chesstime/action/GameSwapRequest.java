/*
 * Posts an empty form to the swap path for the given game id. With an empty message,
 * ResultHandlerRunnable skips the alert and invokes the callback immediately.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;

import java.util.HashMap;
import java.util.Map;

public class GameSwapRequest implements Request {

	private Game game;

	public GameSwapRequest(Game game) {
		this.game = game;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();

		return client.post("/jgame/swap/" + game.getGameId(), params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		return "";
	}

}

/*
 * Declines a request in a game by sending the game's result type under "c" to a path ending in the
 * game id, then shows the StringIds.declined string.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;
import com.weldania.resources.StringIds;

import java.util.HashMap;
import java.util.Map;

public class GameRequestDeclineRequest implements Request {

	private Context context = null;
	private Game game;

	public GameRequestDeclineRequest(Game game) {
		this.game = game;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		// getMessage reads this field later, so buildRequest must run first.
		context = ctx;
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();

		params.put("c", game.getResultType());

		return client.post("/jgame/request/decline/" + game.getGameId(), params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		return context.getString(StringIds.declined);
	}

}

/*
 * Declines a draw offer by posting an empty form to a path ending in the game id, then shows the
 * StringIds.declined string.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;
import com.weldania.resources.StringIds;

import java.util.HashMap;
import java.util.Map;

public class DrawOfferDeclineRequest implements Request {

	private Context context = null;
	private Game game;

	public DrawOfferDeclineRequest(Game game) {
		this.game = game;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		// Saved for getMessage, which runs afterwards on the UI thread.
		context = ctx;
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();

		return client.post("/jgame/offerDecline/" + game.getGameId(), params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		return context.getString(StringIds.declined);
	}

}

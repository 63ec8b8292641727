/*
 * Claims a threefold repetition by posting an empty form to a path ending in the game id.
 * Returning null skips the alert, so the callback handles the outcome.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;

import java.util.HashMap;
import java.util.Map;

public class ThreeFoldClaimRequest implements Request {

	private Game game;

	public ThreeFoldClaimRequest(Game game) {
		this.game = game;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();

		return client.post("/jgame/threeFold/" + game.getGameId(), params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		return null;
	}

}

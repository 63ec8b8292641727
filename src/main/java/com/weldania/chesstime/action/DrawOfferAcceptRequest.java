/*
 * Accepts a draw offer in the given game by posting an empty form to a path ending in the game id.
 * The empty message means no alert, so the callback runs right away.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;

import java.util.HashMap;
import java.util.Map;

public class DrawOfferAcceptRequest implements Request {

	private Game game;

	public DrawOfferAcceptRequest(Game game) {
		this.game = game;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();

		return client.post("/jgame/offerAccept/" + game.getGameId(), params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		return "";
	}

}

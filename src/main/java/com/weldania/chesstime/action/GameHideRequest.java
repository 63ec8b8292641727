/*
 * Hides a game by posting an empty form; it takes a raw long id rather than a Game. A null message
 * means no alert on success.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class GameHideRequest implements Request {

	private long gameId;

	public GameHideRequest(long gameId) {
		this.gameId = gameId;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();

		return client.post("/jgame/hide/" + gameId, params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		return null;
	}

}

/*
 * Reports the opponent in a game by posting the opponent id, the game id and a caller-supplied
 * reason code, with both ids turned into decimal strings. The server's message becomes the alert
 * text.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;

import java.util.HashMap;
import java.util.Map;

public class GameReportRequest implements Request {

	private Game game;
	private String reasonCode;

	public GameReportRequest(Game game, String reasonCode) {
		this.game = game;
		this.reasonCode = reasonCode;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", "" + game.getOpponentId());
		params.put("gameId", "" + game.getGameId());
		// The reason code is passed through as given and is not checked here.
		params.put("reasonCode", reasonCode);

		return client.post("/juser/report", params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		return response.getMessage();
	}

}

/*
 * Adds a request to a game, sending a colour under "c" and an integer variant under "v". Note that
 * the constructor takes colour before variant.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;

import java.util.HashMap;
import java.util.Map;

public class GameRequestAddRequest implements Request {

	private Game game;
	private int variant;
	private String color;

	public GameRequestAddRequest(Game game, String color, int variant) {
		this.game = game;
		this.variant = variant;
		this.color = color;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		ChessClient client = ChessClient.getInstance();

		// A raw Map lets the variant go in as a boxed Integer next to the String colour.
		Map params = new HashMap();

		params.put("c", color);
		params.put("v", variant);

		return client.post("/jgame/request/add/" + game.getGameId(), params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		String text = "";
		// ResultHandlerRunnable calls getMessage only after success, so there the server message
		// is returned; any other caller gets "" on failure.
		if (response.isSuccess()) {
			text = response.getMessage();
		}
		return text;
	}

}

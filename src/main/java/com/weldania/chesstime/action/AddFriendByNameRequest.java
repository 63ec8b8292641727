/*
 * Posts a friend request by user name and returns the server's own message text. An empty message
 * makes ResultHandlerRunnable skip the alert and call the callback directly.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class AddFriendByNameRequest implements Request {

	private String name;

	public AddFriendByNameRequest(String name) {
		this.name = name;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name);

		return client.post("/jfriend/addFriendByName", params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		return response.getMessage();
	}

}

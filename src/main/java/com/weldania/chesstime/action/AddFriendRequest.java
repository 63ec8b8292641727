/*
 * Posts a friend request by numeric user id and uses the server's message as the result text.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class AddFriendRequest implements Request {

	private long id;

	public AddFriendRequest(long id) {
		this.id = id;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		ChessClient client = ChessClient.getInstance();

		// A raw Map lets the id go in as a boxed Long rather than a String.
		Map params = new HashMap();
		params.put("id", id);

		return client.post("/jfriend/addFriend", params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		return response.getMessage();
	}

}

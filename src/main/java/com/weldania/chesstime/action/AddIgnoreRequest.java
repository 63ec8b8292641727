/*
 * Posts an ignore entry for a user id and passes the server's message through as the alert text.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class AddIgnoreRequest implements Request {

	private long id;

	public AddIgnoreRequest(long id) {
		this.id = id;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		ChessClient client = ChessClient.getInstance();

		// The raw Map holds the id as a boxed Long; how it is encoded is left to ChessClient.post.
		Map params = new HashMap();
		params.put("id", id);

		return client.post("/jignore/addIgnore", params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		return response.getMessage();
	}

}

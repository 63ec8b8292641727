/*
 * Asks the server by GET whether a user name is available, passing the name as a path segment.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.resources.StringIds;

import java.net.URLEncoder;

public class CheckUsernameRequest implements Request {

	private Context context = null;
	private String name;

	public CheckUsernameRequest(String name) {
		this.name = name;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		context = ctx;
		ChessClient client = ChessClient.getInstance();

		// URLEncoder form-encodes the name so it stays one segment; for example, "a b/c" becomes
		// "a+b%2Fc". A null name throws, and ApiRequestThread turns that into an empty
		// ServerResponse.
		return client.get("/jlogin/checkname/" + URLEncoder.encode(name));
	}

	@Override
	public String getMessage(ServerResponse response) {
		return context.getString(StringIds.usernameChecked);
	}

}

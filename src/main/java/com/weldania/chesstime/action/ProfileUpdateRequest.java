/*
 * Posts a name and password to the same update endpoint as AccountUpdateRequest, but without email
 * or settings flags, and leaves the locally stored password untouched.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.resources.StringIds;

import java.util.HashMap;
import java.util.Map;

public class ProfileUpdateRequest implements Request {

	private Context context = null;
	private String name;
	private String password;

	public ProfileUpdateRequest(String name, String password) {
		this.name = name;
		this.password = password;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		context = ctx;
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();

		// A null value leaves its key out; for example, new ProfileUpdateRequest("x", null) sends
		// only the name.
		if (name != null) {
			params.put("name", name);
		}
		if (password != null) {
			params.put("password", password);
		}

		return client.post("/juser/update", params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		// Reads the Context saved by buildRequest.
		return context.getString(StringIds.accountUpdated);
	}

}

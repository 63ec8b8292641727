/*
 * Posts an email address to the forgot-username endpoint and confirms with the
 * usernameReminderSent string, read through the Context kept by buildRequest.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.resources.StringIds;

import java.util.HashMap;
import java.util.Map;

public class ForgotUsernameRequest implements Request {

	private Context context = null;
	private String email;

	public ForgotUsernameRequest(String email) {
		this.email = email;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		// getMessage dereferences this field, so it must be set before the result is handled.
		context = ctx;
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);

		return client.post("/jlogin/forgotUsername", params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		return context.getString(StringIds.usernameReminderSent);
	}

}

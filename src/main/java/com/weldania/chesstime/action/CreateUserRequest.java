/*
 * Registers a new account by posting name, email, password and a device id from AppUtils, then
 * reports a fixed confirmation string read through the Context saved during buildRequest.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.resources.StringIds;

import java.util.HashMap;
import java.util.Map;

public class CreateUserRequest implements Request {

	private Context context = null;
	private String email;
	private String name;
	private String password;

	public CreateUserRequest(String email, String name, String password) {
		this.email = email;
		this.name = name;
		this.password = password;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		// Kept for getMessage, which runs later on the UI thread; it stays null if buildRequest
		// was never called.
		context = ctx;
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("email", email);
		params.put("password", password);
		params.put("gdevice", AppUtils.getDeviceId(ctx));

		return client.post("/jlogin/createUser", params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		return context.getString(StringIds.accountCreated);
	}

}

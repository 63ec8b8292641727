/*
 * Posts an empty form to remove the current account. The result text is a fixed, non-empty English
 * sentence, so on success ResultHandlerRunnable shows it in an alert and runs the callback when
 * the alert is dismissed.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class DeleteAccountRequest implements Request {

	private Context context = null;

	@Override
	public ServerResponse buildRequest(Context ctx) {
		context = ctx;
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();

		return client.post("/juser/removeAccount", params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		return "The account has been deleted.";
	}

}

/*
 * Posts a new password to the password endpoint and, on success, overwrites the locally stored
 * password only when one was already stored. The confirmation text comes from the Context saved in
 * buildRequest, which must run before getMessage.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.CryptoUtils;
import com.weldania.chesstime.common.PrefsStore;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.resources.StringIds;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordRequest implements Request {

	private Context context = null;
	private String password;

	public ChangePasswordRequest(String password) {
		this.password = password;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		context = ctx;
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();

		params.put("pwd", password);

		ServerResponse result = client.post("/juser/pwd", params);

		if (result.isSuccess()) {
			// only refresh the stored password if one was saved before
			PrefsStore prefs = PrefsStore.getInstance();
			// An empty loaded value means no password is saved, so the new one is not persisted.
			if (CryptoUtils.loadPassword(prefs, ctx).length() > 0) {
				CryptoUtils.savePassword(prefs, ctx, password);
			}
		}

		return result;
	}

	@Override
	public String getMessage(ServerResponse response) {
		return context.getString(StringIds.passwordChanged);
	}

}

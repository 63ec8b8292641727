/*
 * Logs in as a guest through ChessClient. When the client then reports being logged in, it stores
 * the guest flag, token and user id in PrefsStore.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.PrefsStore;
import com.weldania.chesstime.common.ServerResponse;

public class GuestLoginRequest implements Request {

	@Override
	public ServerResponse buildRequest(Context ctx) {
		ChessClient client = ChessClient.getInstance();

		ServerResponse result = client.guestLogin(ctx);

		// The check reads the client's state after the call, not the returned response object.
		if (ChessClient.getInstance().isLoggedIn()) {
			PrefsStore prefs = PrefsStore.getInstance();
			prefs.putBoolean(ctx, "isguest", true);
			prefs.putString(ctx, "token", client.getToken());
			prefs.putLong(ctx, "userid", client.getUserId());
		}
		return result;
	}

	@Override
	public String getMessage(ServerResponse response) {
		return null;
	}

}

/*
 * Sends PGN-by-email preferences: an address plus four flags fixed at construction, each posted as
 * "true" or "false".
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class PgnMailSettingsRequest implements Request {

	/**
	 * Final fields mean each instance carries one fixed set of settings.
	 */
	private final String email;
	private final boolean unrated;
	private final boolean addComments;
	private final boolean sendTimedOut;
	private final boolean onlyFriends;

	public PgnMailSettingsRequest(String email, boolean unrated, boolean addComments, boolean sendTimedOut, boolean onlyFriends) {
		this.email = email;
		this.unrated = unrated;
		this.addComments = addComments;
		this.sendTimedOut = sendTimedOut;
		this.onlyFriends = onlyFriends;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();

		params.put("email", email);
		params.put("unrated", "" + unrated);
		// The keys differ in case: "addcomments" and "sendtimedout" are lowercase while
		// "onlyFriends" is camel case. They are sent exactly as written.
		params.put("addcomments", "" + addComments);
		params.put("sendtimedout", "" + sendTimedOut);
		params.put("onlyFriends", "" + onlyFriends);

		return client.post("/juser/pgnmail/settings", params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		// Empty text means no alert, so the callback runs at once.
		return "";
	}

}

/*
 * Declines an invitation by posting an empty form to a path ending in its id.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Challenge;
import com.weldania.resources.StringIds;

import java.util.HashMap;
import java.util.Map;

public class InviteDeclineRequest implements Request {

	private Context context = null;
	private Challenge invite;
	/**
	 * True by default. When false, getMessage returns null, so the decline finishes without an
	 * alert and the callback runs directly.
	 */
	private boolean messageEnabled = true;

	public InviteDeclineRequest(Challenge invite) {
		this.invite = invite;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		// getMessage needs this to read the inviteDeclined string, so buildRequest must run first.
		context = ctx;
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();

		return client.post("/juser/invite/decline/" + invite.getId(), params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		if (messageEnabled)
			return context.getString(StringIds.inviteDeclined);
		else
			return null;
	}

	public void setMessageEnabled(boolean messageEnabled) {
		this.messageEnabled = messageEnabled;
	}

}

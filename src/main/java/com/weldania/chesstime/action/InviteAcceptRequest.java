/*
 * Accepts an invitation by its id, sending the same two fixed form values every time. It shows a
 * fixed English confirmation, so success is announced in an alert before the callback runs.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Challenge;

import java.util.HashMap;
import java.util.Map;

public class InviteAcceptRequest implements Request {

	private Challenge invite;

	public InviteAcceptRequest(Challenge invite) {
		this.invite = invite;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();

		// These values are constants here and do not depend on the invitation.
		params.put("allowMultiTime", "Y");
		params.put("codes", "R,A");

		return client.post("/juser/invite/accept/" + invite.getId(), params);
	}

	@Override
	public String getMessage(ServerResponse response) {
		return "The invitation has been accepted";
	}

}

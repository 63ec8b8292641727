/*
 * Specializes InviteUserRequest for invitations addressed by email, supplying the email path and
 * "email" as the username key.
 */
package com.weldania.chesstime.action;

import com.weldania.chesstime.common.ScreenHistory;
import com.weldania.chesstime.common.ServerResponse;

public class InviteByEmailRequest extends InviteUserRequest {

	public InviteByEmailRequest(String email, int secPerMove, boolean rated, boolean allowTB) {
		super(email, secPerMove, rated, allowTB, false);
	}

	@Override
	protected String getPath() {
		return "/juser/invite/email";
	}

	@Override
	public String getMessage(ServerResponse response) {
		// Each call records "GameList" in ScreenHistory before returning the server's message.
		ScreenHistory.getInstance().add("GameList");
		return response.getMessage();
	}

	@Override
	protected String getUsernameKey() {
		return "email";
	}

}

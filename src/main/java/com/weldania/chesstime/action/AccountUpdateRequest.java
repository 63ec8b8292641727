/*
 * Collects account settings through setters, then buildRequest posts them with the email to the
 * user-update endpoint and, on success, may re-save the new password locally. getMessage reads the
 * Context kept by buildRequest, so it depends on buildRequest having run first, which
 * ApiRequestThread's order of calls ensures.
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

public class AccountUpdateRequest implements Request {

	/**
	 * Set only in buildRequest and null until then, so calling getMessage earlier would throw.
	 */
	private Context context = null;
	private String email;
	private String name;
	private String password;
	private boolean optOutLocSearch;
	private boolean allowTB;
	private boolean aukNinv;
	private boolean autoThreeFold;
	private String countryCode;

	public AccountUpdateRequest(String email) {
		this.email = email;
	}

	@Override
	public ServerResponse buildRequest(Context ctx) {
		context = ctx;
		ChessClient client = ChessClient.getInstance();

		Map<String, String> params = new HashMap<String, String>();

		params.put("email", email);
		// A null name or password leaves its key out of the form entirely rather than sending an
		// empty value.
		if (name != null) {
			params.put("name", name);
		}
		if (password != null) {
			params.put("password", password);
		}

		// Booleans become the strings "true" or "false"; countryCode is put even when null, since
		// HashMap accepts null values.
		params.put("optOutLocSearch", "" + optOutLocSearch);
		params.put("countryCode", countryCode);
		params.put("allowTB", "" + allowTB);
		params.put("aUKNINV", "" + aukNinv);
		params.put("autoThreeFold", "" + autoThreeFold);

		ServerResponse result = client.post("/juser/update", params);

		if (result.isSuccess()) {
			// only refresh the stored password if one was saved before
			if (password != null && password.length() > 0) {
				PrefsStore prefs = PrefsStore.getInstance();
				// An empty loaded password counts as none saved. For example, with nothing stored
				// locally, a successful change saves nothing.
				if (CryptoUtils.loadPassword(prefs, ctx).length() > 0) {
					CryptoUtils.savePassword(prefs, ctx, password);
				}
			}
		}

		return result;
	}

	@Override
	public String getMessage(ServerResponse response) {
		return context.getString(StringIds.accountUpdated);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setOptOutLocSearch(boolean optOutLocSearch) {
		this.optOutLocSearch = optOutLocSearch;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAllowTB(boolean allowTB) {
		this.allowTB = allowTB;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setAukNinv(boolean aukNinv) {
		this.aukNinv = aukNinv;
	}

	public void setAutoThreeFold(boolean autoThreeFold) {
		this.autoThreeFold = autoThreeFold;
	}

}

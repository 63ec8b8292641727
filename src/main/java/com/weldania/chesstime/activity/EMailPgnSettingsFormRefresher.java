/*
 * UI-thread step of reloading the PGN e-mail settings. EMailPgnSettingsReloader fetches the
 * response on a worker and posts this runnable, which hands the response to the step 1 activity's
 * onResponse. It then shows a saved toast whose wording depends on the owner's verified field as
 * it stands after onResponse.
 */
package com.weldania.chesstime.activity;

import com.weldania.chesstime.common.ServerResponse;
import com.weldania.resources.StringIds;

class EMailPgnSettingsFormRefresher implements Runnable {
	final EMailPgnSettingsReloader parent;
	final ServerResponse response;
	
	
	EMailPgnSettingsFormRefresher( final EMailPgnSettingsReloader parent, final ServerResponse response ) {
		this.parent = parent;
		this.response = response;
	}

	/**
	 * Runs on the UI thread. An exception from onResponse is ignored so the toast still shows, and
	 * its text follows verified as just reparsed.
	 */
	public void run()
	{
		try
		{
			parent.owner.onResponse( response );
		} catch( Exception e ){}
		// verified is read after onResponse, so the toast reflects the fresh response even when
		// onResponse threw part way.
		parent.owner.showToast( parent.owner.getString( parent.owner.verified ? StringIds.pgn_settings_saved_verified : StringIds.pgn_settings_saved ) );
	}
}

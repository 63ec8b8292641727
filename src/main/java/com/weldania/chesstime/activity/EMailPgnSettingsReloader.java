/*
 * Worker-thread runnable that gets the step 1 activity's response through owner.getResponse. It
 * then posts an EMailPgnSettingsFormRefresher on activity's UI thread. owner both builds the
 * request and later receives the reply; activity is used only for runOnUiThread.
 */
package com.weldania.chesstime.activity;

import com.weldania.chesstime.common.ServerResponse;

class EMailPgnSettingsReloader implements Runnable {

	final EMailPgnStep1Activity owner;
	final EMailPgnStep1Activity activity;
	
	EMailPgnSettingsReloader( final EMailPgnStep1Activity owner, final EMailPgnStep1Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	/**
	 * The account fetch runs on this worker thread; the reply is handed to the UI thread to refill
	 * the form.
	 */
	public void run() 
	{
		// The response may be null; it is passed on as is.
		final ServerResponse r = owner.getResponse();
		activity.runOnUiThread( new EMailPgnSettingsFormRefresher( this, r ) );
	}

}

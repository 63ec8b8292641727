package com.weldania.chesstime.activity;

import com.weldania.chesstime.common.ServerResponse;

class EMailPgnStep1Activity$1 implements Runnable {

	final EMailPgnStep1Activity owner;
	final EMailPgnStep1Activity activity;
	
	EMailPgnStep1Activity$1( final EMailPgnStep1Activity owner, final EMailPgnStep1Activity secondArgs) {
		this.owner = owner;
		this.activity = secondArgs;
	}

	/**
	 * The account fetch runs on this worker thread; the reply is handed to the UI thread to refill
	 * the form.
	 */
	public void run() 
	{
		final ServerResponse r = owner.getResponse();
		activity.runOnUiThread( new EMailPgnStep1Activity$1$1( this, r ) );
	}

}

/*
 * A Runnable for a background thread. It reads from stored preferences whether an unread server
 * message exists, then posts a ServerMessageButtonUpdater to the UI thread.
 */
package com.weldania.chesstime.activity;

import android.app.Activity;

import com.weldania.chesstime.common.AppUtils;

class ServerMessageChecker implements Runnable {

	 /**
	  * The dashboard whose button gets toggled; activity is used for the preference check and for
	  * posting to the UI thread.
	  */
	 final DashBoardActivity owner;
	 final Activity activity;
	
	 ServerMessageChecker( DashBoardActivity owner, Activity activity ) {
		 this.owner = owner;
		 this.activity = activity;
	 }
	
	 /**
	  * The server message check runs on this background thread; only the button change is posted
	  * back to the UI thread.
	  */
	 public void run() {
		 // True only when the stored message is non-empty and differs from the one last marked
		 // read.
		 final boolean hasMessage = AppUtils.hasServerMessage( activity);
		 activity.runOnUiThread(new ServerMessageButtonUpdater( this, hasMessage ));
	 }

}

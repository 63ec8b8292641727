/*
 * Runs on the UI thread to show or hide the dashboard's server-message button, using the answer
 * that ServerMessageChecker worked out beforehand on its own thread.
 */
package com.weldania.chesstime.activity;

import com.weldania.resources.Ids;

class ServerMessageButtonUpdater implements Runnable {

	final ServerMessageChecker parent;
	final boolean hasMessage;

	ServerMessageButtonUpdater( ServerMessageChecker parent, boolean hasMessage ) {
		this.parent = parent;
		this.hasMessage = hasMessage;
	}

	/**
	 * Posted to the UI thread by ServerMessageChecker. hasMessage is true when a server message
	 * exists, and only then is the button shown.
	 */
	public void run() {
		if (hasMessage) {
			// The button lives on the dashboard, which is reached through the checker that created
			// this updater.
			parent.owner.setFieldVisible(Ids.server_message_button);
		} else {
			parent.owner.setFieldHidden(Ids.server_message_button);
		}
	}
}

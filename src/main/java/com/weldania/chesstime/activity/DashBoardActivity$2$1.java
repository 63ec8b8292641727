package com.weldania.chesstime.activity;

import com.weldania.resources.Ids;

// Referenced classes of package com.weldania.chesstime.activity:
//            DashBoardActivity

class DashBoardActivity$2$1 implements Runnable {

	final DashBoardActivity$2 parent;
	final boolean online;

	DashBoardActivity$2$1( DashBoardActivity$2 parent, boolean online ) {
		this.parent = parent;
		this.online = online;
	}

	/**
	 * Posted to the UI thread by DashBoardActivity$2. online is true when a server message exists,
	 * and only then is the button shown.
	 */
	public void run() {
		if (online) {
			parent.owner.setFieldVisible(Ids.server_message_button);
		} else {
			parent.owner.setFieldHidden(Ids.server_message_button);
		}
	}
}

package com.weldania.chesstime.activity;

import android.app.Activity;

import com.weldania.chesstime.common.AppUtils;

// Referenced classes of package com.weldania.chesstime.activity:
//            DashBoardActivity

class DashBoardActivity$2 implements Runnable {

	 final DashBoardActivity owner;
	 final Activity activity;
	
	 DashBoardActivity$2( DashBoardActivity owner, Activity activity ) {
		 this.owner = owner;
		 this.activity = activity;
	 }
	
	 /**
	  * The server message check runs on this background thread; only the button change is posted
	  * back to the UI thread.
	  */
	 public void run() {
		 final boolean t = AppUtils.hasServerMessage( activity);
		 activity.runOnUiThread(new DashBoardActivity$2$1( this, t ));
	 }

}

package com.weldania.chesstime.activity;

import com.weldania.chesstime.common.ChessClient;

// Referenced classes of package com.weldania.chesstime.activity:
//            DashBoardActivity

class DashBoardActivity$1 implements Runnable {

	 final DashBoardActivity activity;
	
	 DashBoardActivity$1(DashBoardActivity activity1) {
		 activity = activity1;
	 }
	
	 /**
	  * Runs on its own thread. Any exception from refresh is swallowed, so the thread ends
	  * quietly.
	  */
	 public void run() {
		 try {
			 ChessClient.getInstance().refresh(false);
		 } catch (Exception e) {
		 }
	 }

}

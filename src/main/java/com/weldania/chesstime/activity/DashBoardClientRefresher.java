/*
 * Runnable that calls ChessClient.refresh(false) once and ignores any exception, so a failed
 * refresh ends the thread without an error.
 */
package com.weldania.chesstime.activity;

import com.weldania.chesstime.common.ChessClient;

class DashBoardClientRefresher implements Runnable {

	 final DashBoardActivity activity;
	
	 DashBoardClientRefresher(DashBoardActivity activity) {
		 this.activity = activity;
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

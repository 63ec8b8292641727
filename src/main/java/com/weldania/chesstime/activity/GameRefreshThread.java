/*
 * Runs a background loop that, about once a second, posts gameActivity.updateMoveTimer() to the UI
 * thread until the stop flag is set. setGameActivity must be called before start(), because run()
 * uses gameActivity rather than the constructor's activity.
 */
package com.weldania.chesstime.activity;

class GameRefreshThread extends Thread {
    final GameActivity activity;
	/**
	 * Volatile so a stop request written on another thread is seen by the loop.
	 */
	private volatile boolean stopRequested = false;
    
	GameRefreshThread(GameActivity activity) {
		this.activity = activity;
	}
	
	GameActivity gameActivity = null;
	public void setGameActivity(GameActivity gameActivity) {
		this.gameActivity = gameActivity;
	}
    
    public void setStopRequested(boolean stopRequested) {
		this.stopRequested = stopRequested;
	}

    public void run() {
    	
    	
        while (! stopRequested) {
            // An interrupt only ends the sleep early; stopping always goes through the flag.
            try { Thread.sleep(1000); } catch (InterruptedException e) { 
            	
            	// ignore
            	
            }
            
            // Checked again after the sleep, so no timer update is posted once a stop was
            // requested during the wait.
            if (stopRequested)
            	break;
            
            
            
            gameActivity.runOnUiThread(new Runnable() {
                public void run() {
                    gameActivity.updateMoveTimer();
                }
            });
            
        }
    }
    
}

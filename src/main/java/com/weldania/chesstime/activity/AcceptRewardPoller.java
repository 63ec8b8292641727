/*
 * Runs a background loop that, about once a second, posts rewardActivity.updateExpiryText() to
 * that activity's UI thread until the stop flag is set. setRewardActivity must be called before
 * start(), because run() calls through rewardActivity rather than the constructor's activity.
 */
package com.weldania.chesstime.activity;

class AcceptRewardPoller extends Thread {
    final AcceptRewardActivity activity;
	/**
	 * Volatile so that a value written by setStopRequested on another thread is seen by the loop.
	 */
	private volatile boolean stopRequested = false;
    
	AcceptRewardPoller(AcceptRewardActivity activity) {
		this.activity = activity;
	}
	
	AcceptRewardActivity rewardActivity = null;
	public void setRewardActivity(AcceptRewardActivity rewardActivity) {
		this.rewardActivity = rewardActivity;
	}
    
    public void setStopRequested(boolean flag) {
		this.stopRequested = flag;
	}

    /**
     * The flag is checked only at the top of each pass, so an update already in its sleep is still
     * posted after a stop is requested.
     */
    public void run() {
        while (! stopRequested) {
        	
        	// An interrupt only cuts the current sleep short; the loop ends only through the stop
        	// flag.
        	try { Thread.sleep(1000); } catch (InterruptedException e) { 
        		// ignore
        	}
        	
        	rewardActivity.runOnUiThread(new Runnable() {
                public void run() {
                    rewardActivity.updateExpiryText();
                }
            });
            
        }
    }

}

/*
 * Runs an ASyncActivity's data load on its own thread: unless setCancelled(true) came before run
 * starts, it calls fetchData and hands the response to handleResult on this same thread.
 */
package com.weldania.chesstime.activity;

import com.weldania.chesstime.common.ServerResponse;

public class DataLoadThread extends Thread {

	ASyncActivity activity = null;
	
	public DataLoadThread(ASyncActivity activity){
		this.activity = activity;
	}
	private boolean cancelled = false;
	
	public void setCancelled(boolean cancelled){
		this.cancelled = cancelled;
	}
	
	public boolean isCancelled(){
		return this.cancelled;
	}
	@Override
	public void run() {

		if(isCancelled() == true){
			return;
		}
		ServerResponse result = activity.fetchData();
		activity.handleResult(result);
	}
	
}

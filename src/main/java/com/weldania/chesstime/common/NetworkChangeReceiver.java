/*
 * Reacts to broadcasts, but only while an activity is current, by passing the device's network
 * status to the shared connection manager.
 */
package com.weldania.chesstime.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.chesstime.net.ConnectionManager;

public class NetworkChangeReceiver extends BroadcastReceiver
{
	/**
	 * Counts the broadcasts handled while an activity was current; it is public and static, and
	 * nothing here resets it.
	 */
	public static int count = 0;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (BaseActivity.getCurrent() != null)
		{
			int state = NetworkState.getStatus(context); 

			count++;
			// 0 means no network connection
			if (state == 0)
			{
				ConnectionManager.getInstance().setConnected(false);
			}
			else {
				ConnectionManager.getInstance().reconnect();
			}
		}
	}
}

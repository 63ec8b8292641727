/*
 * Reports connectivity as one int, so callers can test 0 for offline and otherwise tell network
 * types apart.
 */
package com.weldania.chesstime.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState
{
	/**
	 * 0 when there is no connected network, else the active network type plus one.
	 */
	public static int getStatus(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no active network and gives 0.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
		{
			return 0;
		}
		// Adding one keeps every connected code above 0; for example TYPE_MOBILE, which is 0,
		// gives 1.
		return info.getType() + 1;
	}
}

/*
 * Snapshots whether the ad reward window is open at construction, then restarts an activity by
 * finishing it and relaunching its own intent once that state has flipped. Pro installs never
 * restart.
 */
package com.weldania.chesstime.common.ads;

import android.app.Activity;
import android.content.Context;

import com.weldania.chesstime.common.AppUtils;

public class AdFreeRestarter {
	boolean adFree = false;
	
	public AdFreeRestarter(Context context) {
		adFree = AdRewardStore.isRewardWindowOpen(context);
	}
	
	public void restartIfAdStateChanged(Activity activity) {
		
		if (AppUtils.isProVersion(activity))  // pro game, no adds no restart
			return;
		
		if (! adFree)
			if (AdRewardStore.isRewardWindowOpen(activity)) {
				activity.finish();
				activity.startActivity(activity.getIntent());
			}
		
		if (adFree)
			if (!AdRewardStore.isRewardWindowOpen(activity)) {
				activity.finish();
				activity.startActivity(activity.getIntent());
			}
	}
}

package com.weldania.chesstime.common.ads;

import android.content.Context;

import com.weldania.chesstime.common.AppUtils;

import java.util.Map;

public class AdRewardStore {
	/*
	 *  Stores the reward data sent by the server. The reward stays
	 *  available for availHours from now.
	 */
	public static void storeReward(Context c, Map rewardData) {
		
		if (rewardData == null)
			return;
		
		// refresh URL cached
		AppUtils.putString("acu_013", rewardData.get("url")+"");
				
		AppUtils.putString("acl_98", rewardData.get("refCode")+"");
		AppUtils.putString("acly_198", rewardData.get("rewardAdString")+"");
		int availHours = (Integer)rewardData.get("availHours");
		
		int mins = (Integer)rewardData.get("rewardMins");
		AppUtils.putInt("aci_54", mins);
		// For example, availHours 24 gives 24*60*60 = 86,400 as an int, then *1000L makes
		// 86,400,000 ms after now as a long.
		long newKillTime = availHours*60*60*1000L + System.currentTimeMillis();
		AppUtils.putLong("acl_94", newKillTime);
	}
	
	public static boolean isRewardActive(Context context) {
		long rewardEndTime=AppUtils.getLong("acl_94", 0L);
		return rewardEndTime > System.currentTimeMillis();
	}
	
	/** Minutes granted by the last stored reward */
	public static int getRewardMinutes(Context context) {
		return AppUtils.getInt("aci_54", 0);
	}
	
	public static long getRewardEndTime(Context context) {
		// With nothing stored, this returns one second in the future.
		return AppUtils.getLong("acl_94", System.currentTimeMillis()+1000);
	}
	
	public static String getReferralCode(Context context) {
		return AppUtils.getString("acl_98", "0");
	}
	
	/** In ms. */
	public static long getRemainingTime(Context context) {
		// Negative once expired, and also when no expiry is stored, since it then defaults to 0.
		return getExpiryTime(context)-System.currentTimeMillis();
	}
	
	public static long getExpiryTime(Context context) {
		return AppUtils.getLong("acz_94", 0L);
	}
	
	/**
	 * Checks run in order: pro, time still running, then pending reward. Only when none applies
	 * does the URL ask for a reward and carry the referral code.
	 */
	public static String getRewardUrl(Context context) {
		
		if (AppUtils.isProVersion(context))
			return "/jgame/active?cv=1";// Pro user				
		
		if (getRemainingTime(context) > 0)
			return "/jgame/active?cv=1"; // already live
		
		if (isRewardActive(context))
			return "/jgame/active?cv=1"; // still waiting for more time to expire
		
		return "/jgame/active?cv=1&pt=A&rav=2&rw=T&rf="+ getReferralCode(context);  // give it a go
		
	}
	
	
	public static boolean isRewardWindowOpen(Context c) {
		long timeRemaining = getRemainingTime(c);
		
		// 5*24*60*60*1000 = 432,000,000 ms, which fits in an int. Anything longer counts as
		// closed.
		if (timeRemaining > 5*24*60*60*1000) // more than 5 days left is treated as invalid
			return false;
				
		if (timeRemaining > 0)
			return true;		
		
		return false;
	}
}

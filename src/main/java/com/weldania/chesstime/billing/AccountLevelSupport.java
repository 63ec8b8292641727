/*
 * Resolves the user's account level by combining subscriptions bought on the device
 * (SubscriptionSupport) with a level and expiry reported by the server. The higher level wins. The
 * expiry follows whichever source won, and the display name and title derive from the winning
 * level. buildDebugReport prints all three views side by side. Callers must pass server data
 * through setServerSubscription; until then the server side counts as level 0 with expiry 0.
 */
package com.weldania.chesstime.billing;

import android.content.Context;

import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Logger;

import java.util.Date;
import java.util.List;

public class AccountLevelSupport {

	/**
	 * Server-reported level and expiry in epoch milliseconds; both stay 0 until
	 * setServerSubscription is called.
	 */
	private int level = 0;
	private long expiry = 0;
	
	/**
	 * Eagerly created shared instance; the private constructor prevents others.
	 */
	public static AccountLevelSupport instance = new AccountLevelSupport();
	private AccountLevelSupport() {
		Logger.logMessage("ServerDevAcctLevelSupport initialized");
	}
	
	private void appendLine(StringBuilder sb, String text) {
		sb.append(text);
		sb.append("\n");
	}
	
	/**
	 * A device id longer than 20 characters is split across two indented lines, so a 32-character
	 * id becomes two 16-character halves. A shorter id stays on one line and the second line is
	 * blank. A null id is printed as "null".
	 */
	public String buildDebugReport(Context context) {
		String devId1 = "";
		String devId2 = "";
		
		String devId = "" + AppUtils.getDeviceId(); 
		if (devId.length() > 20) {
			devId1 = "    " + devId.substring(0, devId.length() / 2);
			devId2 = "    " + devId.substring(devId.length() / 2);
		}
		else {
			devId1 = "" + devId;
		}
		
		StringBuilder sb = new StringBuilder();
		appendLine(sb, "DEBUG USE");
		appendLine(sb, "");
		appendLine(sb, "" + devId1);
		appendLine(sb, "" + devId2);
		appendLine(sb, "" + ChessClient.getInstance().getConnectionInfo());
		appendLine(sb, "" + ChessClient.getInstance().getLoginInfo(context));
		appendLine(sb, "");
		
		appendLine(sb, "Device subscriptions");
		List<Subscription> subscriptions = SubscriptionSupport.instance.subscriptions;
		for(Subscription subscription: subscriptions) {
			appendLine(sb, subscription.productId);
			appendLine(sb, "Account Level: " + subscription.level);
			appendLine(sb, "Exp: " + subscription.expiryDate);
			appendLine(sb, subscription.expiryDate.getTime() < System.currentTimeMillis() ? "Expired" : "Active");
		}
		if (subscriptions.size() == 0) {
			appendLine(sb, "None");
		}
		appendLine(sb, "");
		
		appendLine(sb, "Server subscription");
		appendLine(sb, "Level: " + this.level);
		appendLine(sb, "Exp: " + new Date(this.expiry));
		appendLine(sb, this.expiry < System.currentTimeMillis() ? "Expired" : "Active");
		appendLine(sb, "");
		
		appendLine(sb, "Resolved subscription");
		appendLine(sb, "Premium: " + isPremium());
		appendLine(sb, "Exp: " + new Date(this.getExpiryTime()));
		appendLine(sb, "Level: " + this.getAccountLevel());
		appendLine(sb, "Name: " + this.getAccountName());
		appendLine(sb, "Title: " + this.getAccountTitle());
		
		return sb.toString();
	}
	
	/**
	 * The higher of the two sources wins: device 20 and server 0 gives 20, device 0 and server 10
	 * gives 10.
	 */
	public int getAccountLevel() {
		int deviceLvl = SubscriptionSupport.instance.getActiveLevel();
		int serverLvl = this.level;
		int finalLvl = Math.max(deviceLvl, serverLvl);
		
		return finalLvl;
	}
	
	public void setServerSubscription(int level, long expiry) {
		this.level = level;
		this.expiry = expiry;
	}
	
	/**
	 * Only levels 10 and 20 map to the premium name; every other level gets the standard name.
	 */
	public String getAccountName() {
		int level = this.getAccountLevel();
		String name = "Standard Account";
		if (level == 20)
			name = "Premium Account";
		else if (level == 10)
			name = "Premium Account";
		return name;
	}
	
	/**
	 * Premium levels take precedence; the pro title applies only below them, when the app variant
	 * is a pro one.
	 */
	public String getAccountTitle() {
		int level = this.getAccountLevel();
		String name = "Chess Time";
		if (level == 20)
			name = "Chess Time Premium";
		else if (level == 10)
			name = "Chess Time Premium";
		else if (AppUtils.isProVariant(AppUtils.getAppVariant()))
			name = "Chess Time Pro";
		return name;
	}
	
	public long getExpiryTime() {
		// find the expiry that is associated with this level (device or server)
		// and if they are the same level, choose the more extended one, 
		// otherwise choose that associated with the winning one
		
		if (SubscriptionSupport.instance.getActiveLevel() == this.level) {
			// choose the most extended
			return Math.max(this.expiry, SubscriptionSupport.instance.getExpiryMillis());
		}
		
		if (SubscriptionSupport.instance.getActiveLevel() > this.level) {
			// use the device expiry
			return SubscriptionSupport.instance.getExpiryMillis();
		}
		
		// use the server expiry
		return this.expiry;
	}
	
	/**
	 * Any level above 0 counts as premium, while isStandard holds only for exactly 0, so the two
	 * are mutually exclusive.
	 */
	public boolean isPremium() {
		int level = this.getAccountLevel();
		return level > 0;
	}
	
	public boolean isStandard() {
		return this.getAccountLevel() == 0;
	}
	
	
}

/*
 * Keeps an in-memory list of device subscriptions, restricted to the two product ids registered in
 * the constructor, both of which map to level 20. addSubscription ignores unknown or expired
 * products and replaces any existing entry for the same product. The active subscription is the
 * unexpired one with the highest level, and the level and expiry queries derive from it. The
 * changed flag lets callers detect additions; they clear it themselves.
 */
package com.weldania.chesstime.billing;

import com.weldania.chesstime.common.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SubscriptionSupport {
	
	public static SubscriptionSupport instance = new SubscriptionSupport();
	private SubscriptionSupport() {
		Logger.logMessage("SubscriptionSupport initialized");
		
		premiumProductIds.add("com.chesstime.premium.m1");
		premiumProductIds.add("com.chesstime.m12");
	}
	
	/**
	 * Has an empty body, so every log call in this class produces no output.
	 */
	private void log(String text) {
	}
	
	boolean changed = false;
	/**
	 * Synchronized wrapper: single add and remove calls are synchronized, but the for-each loops
	 * below iterate without holding its lock.
	 */
	List subscriptions = Collections.synchronizedList(new ArrayList());
	String purchaseToken = "";
	Set premiumProductIds = new HashSet();
	
	/**
	 * Unknown products give level 0; both known ids give 20.
	 */
	public int getLevelForProduct(String productId) {
		if (productId.equals("com.chesstime.m12")) {
			return 20;
		}
		
		if (productId.equals("com.chesstime.premium.m1")) {
			return 20;
		}
		
		return 0;
	}
	
	/**
	 * Expired entries are skipped. Because a lower level is rejected with < rather than <=, among
	 * equal levels the later entry in the list wins. Returns null when none is unexpired.
	 */
	public Subscription getActiveSubscription() {

		log("Searching for active subscription");
		Subscription winner = null;
		// choose the unexpired subscription with the highest level
		for(Subscription subscription : (List<Subscription>)subscriptions) {
			log(" have: " + subscription);
			
			if (subscription.expiryDate.before(new Date())) {
				log("  expired!");
				continue;
			}

			if (winner != null && subscription.level < winner.level)
				continue;

			winner = subscription;
			continue;
		}
		
		log("Active subscription: " + winner);
		return winner;
	}
	
	/**
	 * Example: adding "com.chesstime.m12" with a future date removes any earlier m12 entry, then
	 * appends a level-20 entry and sets changed.
	 */
	public void addSubscription(String productId, Date expiryDate, String purchaseToken) {
		
		if (! premiumProductIds.contains(productId)) {
			log("Not one I handle");
			return;
		}
		
		log("Add called, " + productId + ": " + expiryDate + " now:" + new Date());
		if (expiryDate.before(new Date())) {
			log("This is expired.");
			return;
		}
		
		Subscription matchingSubscription = null;
		for(Subscription subscription : (List<Subscription>)subscriptions) {
			if (subscription.productId.equals(productId)) {
				matchingSubscription = subscription;
				break;
			}
		}
		if (matchingSubscription != null) {
			log("Removing existing: " + matchingSubscription);
			subscriptions.remove(matchingSubscription);
		}
		
		// Only the most recently added purchase token is kept.
		this.purchaseToken = purchaseToken;
		
		subscriptions.add(new Subscription(productId, expiryDate, getLevelForProduct(productId)));
		
		log("Added a sbscription: " + productId);
		this.changed = true;
	}

	public int getActiveLevel() {
		Subscription activeSubscriptionObj = getActiveSubscription();
		if (activeSubscriptionObj != null) {
			int activeLevel = activeSubscriptionObj.level;
			return activeLevel;
		}
		
		return 0;
	}

	/**
	 * Removes the first entry with this product id; the changed flag is left untouched.
	 */
	public void removeSubscription(String productId) {
		Subscription obj = null;
		
		for(Subscription subscription : (List<Subscription>)subscriptions) {
			if (subscription.productId.equals(productId)) {
				obj = subscription;
				break;
			}
		}
		
		if (obj != null) {
			log("Removing subscription from local device");
			subscriptions.remove(obj);
		}
	}

	/**
	 * With no active subscription this returns the current time, which getExpiryTime in
	 * AccountLevelSupport relies on.
	 */
	private Date getActiveExpiry() {
		Subscription subscriptionObj = getActiveSubscription();
		if (subscriptionObj != null) {
			return subscriptionObj.expiryDate;
		}
		
		return new Date();
	}

	public long getExpiryMillis() {
		return getActiveExpiry().getTime();
	}

	/**
	 * Unlike getActiveSubscription, this looks at every entry for the sku regardless of level, and
	 * reports true if any has an expiry still in the future.
	 */
	public boolean hasActiveSubscription(String sku) {
		for(Subscription subscription : (List<Subscription>)subscriptions) {
			if (subscription.productId.equals(sku)) {
				if (subscription.expiryDate.after(new Date())) {
					return true;
				}
			}
		}
		
		return false;
	}

	public String getPurchaseToken() {
		return this.purchaseToken;
	}

	public boolean isChanged() {
		return changed;
	}
	
	public void markChanged() {
		this.changed = true;
	}
	
	public void clearChanged() {
		this.changed = false;
	}

	
}

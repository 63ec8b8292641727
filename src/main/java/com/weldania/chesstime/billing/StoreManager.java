/*
 * Thin singleton over BillingManager for store access. initStore connects billing once per
 * process. purchase blocks re-buying an active subscription, shows a popup keyed by the sku, then
 * starts the subscribe flow. isEntitled reports whether billing is available, subscriptions are
 * supported and products have loaded.
 */
package com.weldania.chesstime.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.chesstime.activity.StoreActivity;
import com.weldania.chesstime.billing2.BillingManager;
import com.weldania.chesstime.billing2.ProductInfo;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.PopupManager;

public class StoreManager {

	private static StoreManager instance = new StoreManager();
	public static StoreManager getInstance() { return instance; }
	
	private boolean initialized = false;
	
	public ProductInfo getProduct(String sku) {
		return BillingManager.getInstance().getProductInfo(sku);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void initStore(Activity activity) {
		// The flag is set before connecting, so later calls return early even if this connect
		// attempt does not succeed.
		if (this.initialized)
			return;
		
		this.initialized = true;
		
		Logger.logMessage("Store manager starting");
		BillingManager.getInstance().connect(activity);
		
		Logger.logMessage("Store manager init just called");
	}

	public void purchase(BaseActivity activity, String sku) {
		// disallow the purchase of a subscription that is already active
		if (SubscriptionSupport.instance.hasActiveSubscription(sku)) {
			AppUtils.showMessage(activity, "This product is an active subscription");
			return;
		}
		// The key embeds the sku, so each product has its own popup entry.
		PopupManager.getInstance().showOnce(activity, "subscript:" + sku);
		BillingManager.getInstance().subscribe(activity, sku);
	}

	public boolean isEntitled(Context context) {
		// Returning early skips the subscription-support query when billing is unavailable.
		boolean available = BillingManager.getInstance().isBillingAvailable(context);
		if (! available)
			return false;
		
		boolean subscriptionSupported = BillingManager.getInstance().isSubscriptionSupported(context);
		
		return available && subscriptionSupported && BillingManager.getInstance().isProductsLoaded();
	}

	public void onStoreCreated(StoreActivity storeActivity) {
		
	}
	
}

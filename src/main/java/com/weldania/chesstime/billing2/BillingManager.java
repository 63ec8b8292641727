/*
 * Keeps one shared manager that connects a billing client on a background thread, loads two
 * subscription products into a map and keeps SubscriptionSupport in line with the user's
 * purchases. connect() starts a DelayedConnectTask. The connection result handler b(n) does one of
 * two things. On success it marks the manager connected, loads products and, on the first success
 * only, asks for purchase history. On failure it calls onConnectionFailed, which lengthens the
 * retry delay and connects again. productsLoaded, set through ProductsResponseListener, gates
 * queryPurchases, which records verified purchases and removes subscriptions missing from the
 * result.
 */
package com.weldania.chesstime.billing2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.aa;
import com.android.billingclient.api.f;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.n;
import com.android.billingclient.api.r;
import com.android.billingclient.api.v;
import com.android.billingclient.api.w;
import com.android.billingclient.api.z;
import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.chesstime.billing.SubscriptionSupport;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.CryptoUtils;
import com.weldania.chesstime.common.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton that connects to the billing client, loads the subscription products and keeps the
 * subscription state in sync with the user's purchases.
 */
public class BillingManager implements com.android.billingclient.api.c, k, v,w {

	/**
	 * Created when the class loads; getInstance returns this object, and DelayedConnectTask passes
	 * it both to the client builder and to the connection call.
	 */
	private static BillingManager INSTANCE = new BillingManager();

    /**
     * Set only by ProductsResponseListener on result code 0 and never cleared here; while false,
     * queryPurchases does nothing and loadProductsIfNeeded queries again.
     */
    boolean productsLoaded = false;

    /**
     * Keyed by the a() value of each details object; a later load overwrites entries with the same
     * key, and getProductInfo returns null for absent keys.
     */
    Map<String,ProductInfo> products = new HashMap<>();

    /**
     * Seconds DelayedConnectTask sleeps before connecting; back to 0 after a successful
     * connection.
     */
    int retryDelay = 0;

	// State vars
	private volatile boolean connected = false;
    /**
     * Written from the connect caller and from the result handler, hence volatile; it keeps a
     * second connect() from starting another thread while one attempt is pending.
     */
    private volatile boolean connecting = false;

    /**
     * Replaced on every connect() call, even when that call returns early; later used for the
     * client builder, messages and getStoredKey.
     */
    Activity activity = null;

    /**
     * Set when a connection result has code 3 and never cleared, so isBillingAvailable stays false
     * from then on.
     */
    private boolean billingUnavailable;

	/**
	 * Limits the purchase history request to the first successful connection, not later
	 * reconnects.
	 */
	private boolean firstConnect = true;


    f billingClient;

    /**
     * The arguments are only logged, and getProductInfo(sku) must have an entry or the first log
     * line throws. Calendar.HOUR is the 12-hour field, so at 15:20 the result is three days later
     * at 12:00:01.001, while at 09:20 it is 00:00:01.001.
     */
    private Date estimateEndDate(String sku,long transdate){

        Logger.logMessage("Subscription Period: "+getProductInfo(sku).details.e());
        Logger.logMessage("Subscription was purchased: "+new Date(transdate));
        // The end date is estimated as three days from now, with the time of day reset.
        Date d = new Date(System.currentTimeMillis()+ 1000L *60L*60L*24L*3L);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 1);
        c.set(Calendar.MILLISECOND, 1);

        d = c.getTime();
        Logger.logMessage("Estimated end date: "+d);
        return d;

    }

    /**
     * Returns the keys of state-1 purchases that pass isValidPurchase; a null list gives an empty
     * set. ok stays true once any purchase passes, so with messages on the thank-you is shown for
     * that entry and every later one.
     */
    private Set validatePurchases(List<r> purchases, boolean showUserMessages) {
        boolean ok = false;
        Set<String> activeSkus = new HashSet<>();
        if(purchases==null){
            return activeSkus;
        }
        for(r purchase:purchases){
            // 1 = purchased
            if(purchase.d()==1) {
                if (isValidPurchase(purchase.a(), purchase.f(),purchase.g())) {
                    ok = true;
                    activeSkus.add(purchase.a());
                    SubscriptionSupport.instance.addSubscription(purchase.a(), estimateEndDate(purchase.a(),purchase.b()), purchase.c());

                    // Purchases whose e() is false are acknowledged, with this manager given to
                    // receive the result in a(n).
                    if (!purchase.e()) {

                        com.android.billingclient.api.a_2 acknowledgePurchaseParams =
                                com.android.billingclient.api.a_2.c().a(purchase.c()) .a();

                        billingClient.a(acknowledgePurchaseParams,this);

                    }
                } else {
                    if(showUserMessages)AppUtils.showErrorMessage(BaseActivity.getCurrent(), "Error validating transaction");
                }
            }
            if(showUserMessages) {
                if (ok)
                    AppUtils.showMessage(BaseActivity.getCurrent(), "Thank you for becoming a Chess Time Premium member.");

                // 2 = pending
                if (purchase.d() == 2) {
                    AppUtils.showMessage(BaseActivity.getCurrent(), "This purchase is not complete, please follow the instructions that have been given to complete the transactions");
                }
            }
        }
        return activeSkus;
    }

    /**
     * Receives the result for the acknowledgement requested in validatePurchases and only logs it.
     */
    @Override
    public void a(n billingResult){

        Logger.logMessage("onAcknowledgePurchaseResponse: "+billingResult.b());
    }

    public static BillingManager getInstance(){
        return INSTANCE;
    }




    /**
     * Needs billingClient to be created by DelayedConnectTask first. queryAfterLoad is handed to
     * the listener, which then also loads pending purchases and queries purchases.
     */
    private void querySkuDetails(boolean queryAfterLoad) {

        List<String> skuList = new ArrayList<>();
        skuList.add("com.chesstime.premium.m1");
        skuList.add("com.chesstime.m12");

        aa params = z.c();
        params
                 .a(skuList)
                  .a("subs");
        billingClient.a(params.a(), new ProductsResponseListener(this,queryAfterLoad));
    }

    /**
     * False when the license key is empty, when PurchaseVerifier rejects the data, or when any
     * step throws; the exception is dropped without logging.
     */
    private boolean isValidPurchase(String sku, String signedData, String signature) {
        boolean ok;
        try {
            String licenseKey = getLicenseKey();
            if (!TextUtils.isEmpty(licenseKey) && PurchaseVerifier.verifyPurchase(sku, licenseKey, signedData, signature)) {
                ok = true;
            } else {
                ok = false;
            }

        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }




    /**
     * Uses the activity from the latest connect() call; getLicenseKey decrypts the returned value.
     */
    private String getStoredKey() {

        return com.weldania.chesstime.common.ads.AdProvider.getInstance(activity).getProviderName();

    }


    private String getLicenseKey() {
        String k = CryptoUtils.decryptPassword(getStoredKey());
        Logger.logMessage("K:"+k);
        return k;
    }



    /**
     * The value returned by billingClient.b("subs") is discarded here, while queryPurchases reads
     * the list from the same call.
     */
    final void loadPendingPurchases(){
        Logger.logMessage("loadPending purchases");
        billingClient.b("subs");
    }
    /**
     * Only code 0 with a non-null list reruns queryPurchases, which still returns early until
     * products have loaded.
     */
    @Override
    public void b(n billingResult,List purchases){

        if(billingResult.a()==0 && purchases!=null) {
            Logger.logMessage("onPurchaseHistoryResponse: complete: "+purchases.size());

            queryPurchases();

        }

    }

    /**
     * Backoff trace: from 0 the delay becomes 1 then doubles to 2; further failures give 4, 8, 16,
     * then 32 capped to 30. connect passes its guard because connected was just cleared and
     * connecting was cleared by the result handler.
     */
    private void onConnectionFailed(){
        Logger.logMessage("Connection failed!");
        connected = false;
        if(retryDelay==0)retryDelay = 1;
        retryDelay *=2; // double up.
        if(retryDelay>30)retryDelay = 30; // Max retry is 30 seconds.

        connect(activity);

    }

    /**
     * A disconnect goes through the same path as a failed connection, so it schedules a delayed
     * reconnect.
     */
    @Override
    public void a() {
        Logger.logMessage("Billing client has disconnected");
        onConnectionFailed();

    }

    private void loadProductsIfNeeded(){
        if(productsLoaded){
            return;
        }

        querySkuDetails(true);
    }

    /**
     * context is ignored; throws if called before DelayedConnectTask has set billingClient, and
     * true only when the returned result has code 0.
     */
    public boolean isSubscriptionSupported(Context context){

        if(billingClient.a("subscriptions").a()==0)return true;
        return false;
    }

    /**
     * Queries even when products are already loaded, and skips the follow-up purchase queries.
     */
    public void loadProducts(){
        querySkuDetails(false);
    }
    public ProductInfo getProductInfo(String sku){

        return products.get(sku);
    }

    /**
     * Returns at once while connected or connecting; otherwise the new thread keeps the retry
     * sleep off the caller's thread.
     */
    public void connect(Activity context){
        this.activity = context;
        if(connected || connecting){
            return;
        }
        connecting = true;
        new Thread(new DelayedConnectTask(this)).start();


    }

    @Override
    public void b(n billingResult) {

        Logger.logMessage("Connection finished result: "+billingResult.a());
        Logger.logMessage("Connection finished result: "+billingResult.b());
        Logger.logMessage("E:"+getLicenseKey());
        // connecting is cleared before onConnectionFailed can run, so its reconnect is not stopped
        // by the guard in connect.
        connecting = false;
        // 3 = billing unavailable
        if(billingResult.a()==3 ){
            // Code 3 still falls to the failure branch below, so retries continue after billing is
            // marked unavailable.
            billingUnavailable = true;
        }
        if (billingResult.a() ==0) {
            Logger.logMessage("Client is ready.");
            connected = true;
            retryDelay = 0;
            loadProductsIfNeeded();
            if(firstConnect){
                queryPurchaseHistory();
                firstConnect = false;
            }
        } else {
            onConnectionFailed();
        }
    }

    /**
     * getProductInfo(sku) must return an entry, since its details are read for the flow
     * parameters; a key not yet loaded throws. The launch result is only logged.
     */
    public void subscribe(BaseActivity activity, String sku) {

        ProductInfo d = getProductInfo(sku);
        Logger.logMessage("Subscribe called for: "+sku);
        l flowParams = l.j()
                .a(d.details).a();

        com.android.billingclient.api.n response = billingClient.a(activity, flowParams );
        Logger.logMessage("Launch result: "+response.b());
    }

	/**
	 * context is ignored; the result depends only on whether a connection result with code 3 has
	 * been seen.
	 */
	public boolean isBillingAvailable(Context context) {

		return !billingUnavailable;
	}

	/**
	 * Validates the purchase list without messages, then removes each of the two keys missing from
	 * the returned set, so a purchase that fails the signature check is removed too.
	 */
	public void queryPurchases() {
        if(!productsLoaded) return;
        Logger.logMessage("queryPurchases");

        Set<String> activeSubs = validatePurchases(billingClient.b("subs").a(),false);
        if(!activeSubs.contains("com.chesstime.premium.m1")){
            SubscriptionSupport.instance.removeSubscription("com.chesstime.premium.m1");
        }
        if(!activeSubs.contains("com.chesstime.m12")){
            SubscriptionSupport.instance.removeSubscription("com.chesstime.m12");
        }
    }



    /**
     * Only code 0 validates the given purchases, with user messages on; codes other than -2, 0, 3,
     * 4 and 7 are only logged.
     */
    @Override
    public void c(n billingResult, List purchases) {
        Logger.logMessage("onPurchasesUpdated: "+billingResult.b());
        Logger.logMessage("onPurchasesUpdated:"+billingResult+" p:"+purchases);
        switch(billingResult.a()){
            case -2: Logger.logMessage("  FEATURE_NOT_SUPPORTED");AppUtils.showMessage(activity,"Billing is not supported.");break;
            case 0: Logger.logMessage("  OK");validatePurchases(purchases,true);break;//Success to purchase this item
            case 3:Logger.logMessage("  BILLING_UNAVAILABLE");AppUtils.showMessage(activity,"Billing is unavailable.");break;
            case 4: Logger.logMessage("  ITEM_UNAVAILABLE");AppUtils.showMessage(activity,"Item is not available.");break;
            case 7: Logger.logMessage("  ITEM_ALREADY_OWNED");AppUtils.showMessage(activity,"This is already owned.");break;//Item is already owned.
            default: {
                Logger.logMessage("onPurchasesUpdated unhandled code: "+billingResult.a());
            }
        }
    }

    public boolean isProductsLoaded() {
        return productsLoaded;
    }

    /**
     * Passes this manager to receive the result of the history request.
     */
    public void queryPurchaseHistory(){
        billingClient.a("subs",this);

    }
}

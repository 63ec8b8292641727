/*
 * Handles the product query result for BillingManager. On code 0 it marks products loaded and
 * stores each details object in the manager's map under its a() value. When created with
 * queryAfterLoad, it then loads pending purchases and queries purchases. Any other code leaves the
 * manager unchanged.
 */
package com.weldania.chesstime.billing2;

import com.android.billingclient.api.ab;
import com.android.billingclient.api.n;
import com.android.billingclient.api.x;
import com.weldania.chesstime.common.Logger;

import java.util.List;

class ProductsResponseListener implements ab {
    final BillingManager manager;
    final boolean queryAfterLoad;

    ProductsResponseListener(BillingManager mgr, boolean queryAfterLoad){
        this.manager = mgr;
        this.queryAfterLoad = queryAfterLoad;
    }

    @Override
    public void a(n billingResult, List skuDetailsList) {
        if (billingResult.a() == 0) {
            Logger.logMessage("Loaded products: "+skuDetailsList);
            // Set before the follow-up calls because queryPurchases returns early while it is
            // false.
            manager.productsLoaded = true;
            for (x d:(List<x>) skuDetailsList) {
                manager.products.put(d.a(), new ProductInfo(d));
            }
            if(queryAfterLoad) {
                manager.loadPendingPurchases();
                manager.queryPurchases();
            }
        }

    }
}

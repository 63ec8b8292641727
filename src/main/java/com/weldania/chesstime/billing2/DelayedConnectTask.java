/*
 * Runs on the thread started by BillingManager.connect: it sleeps retryDelay seconds, then builds
 * a new client from the manager's stored activity and starts its connection with the singleton as
 * listener.
 */
package com.weldania.chesstime.billing2;

import com.android.billingclient.api.f;
import com.weldania.chesstime.common.Logger;

class DelayedConnectTask implements Runnable {
    final BillingManager manager;

    DelayedConnectTask(BillingManager mgr){
        manager = mgr;
    }

    @Override
    public void run() {

        Logger.logMessage("About to connect, delay: "+ manager.retryDelay + " seconds");
        try {
            // An interrupt only ends the sleep early; the connection attempt still follows.
            Thread.sleep(manager.retryDelay * 1000);
        } catch (InterruptedException e) {
            // ignore-ok
        }


        manager.billingClient = f.a(manager.activity).a().a(BillingManager.getInstance()).b();
        manager.billingClient.a(BillingManager.getInstance());
    }
}

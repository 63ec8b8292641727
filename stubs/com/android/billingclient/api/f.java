// Stand-in for the Play Billing library's BillingClient, under the obfuscated name the app's code
// uses. No billing service is rebuilt: this in-memory client answers unpaid. It connects OK,
// describes every product asked for with one plain price, owns no purchases, and its purchase flow
// ends as canceled by the user without a purchase. Only a test's own call to addPurchase adds a
// purchase. Callbacks arrive on the main looper, as the real client delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class f {
    /** The price given to every product: 1.00. */
    static final long PLAIN_PRICE_MICROS = 1000000L;

    private static final List<r> purchases = new ArrayList<>();

    private final w purchasesListener;

    f(w purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** Test hook: adds a purchase that later queries report. The JSON is read as described in r. */
    public static void addPurchase(String originalJson, String signature) throws JSONException {
        r purchase = new r(originalJson, signature);
        synchronized (purchases) {
            purchases.add(purchase);
        }
    }

    /** Test hook: removes every purchase added by addPurchase. */
    public static void clearPurchases() {
        synchronized (purchases) {
            purchases.clear();
        }
    }

    private static List<r> copyPurchases() {
        synchronized (purchases) {
            return new ArrayList<>(purchases);
        }
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Starts a builder. */
    public static Builder a(Context context) {
        return new Builder();
    }

    /** Connects; the listener is told the setup finished OK. */
    public void a(final k listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.b(new n(0, ""));
            }
        });
    }

    /** Acknowledges the purchase with the token in params. */
    public void a(a_2 params, final c listener) {
        int code = 8;
        for (r purchase : copyPurchases()) {
            if (purchase.c().equals(params.purchaseToken)) {
                purchase.acknowledge();
                code = 0;
            }
        }
        final n result = new n(code, code == 0 ? "" : "No purchase has this token");
        post(new Runnable() {
            @Override
            public void run() {
                listener.a(result);
            }
        });
    }

    /** Describes each product asked for, all with the plain price. */
    public void a(z params, final ab listener) {
        final List<x> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new x(sku, PLAIN_PRICE_MICROS));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.a(new n(0, ""), details);
            }
        });
    }

    /** The purchases added by a test; none otherwise. */
    public r.PurchasesResult b(String skuType) {
        return new r.PurchasesResult(copyPurchases());
    }

    /** Every feature asked about is supported. */
    public n a(String feature) {
        return new n(0, "");
    }

    /**
     * Opens the purchase flow. It ends at once as canceled by the user (code 1), with no purchase.
     */
    public n a(Activity activity, l params) {
        post(new Runnable() {
            @Override
            public void run() {
                if (purchasesListener != null) {
                    purchasesListener.c(new n(1, "Purchases are not available in this build"), null);
                }
            }
        });
        return new n(0, "");
    }

    /** The purchase history is the purchases added by a test. */
    public void a(String skuType, final v listener) {
        final List<r> history = copyPurchases();
        post(new Runnable() {
            @Override
            public void run() {
                listener.b(new n(0, ""), history);
            }
        });
    }

    public static class Builder {
        private w listener;

        Builder() {
        }

        /** Pending purchases are accepted (nothing to set up here). */
        public Builder a() {
            return this;
        }

        /** Sets the listener for purchase-flow results. */
        public Builder a(w listener) {
            this.listener = listener;
            return this;
        }

        public f b() {
            return new f(listener);
        }
    }
}

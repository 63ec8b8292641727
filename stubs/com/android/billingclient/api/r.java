// Stand-in for the Play Billing library's Purchase, under the obfuscated name the app's code uses.
// Only a test adds one, through f.addPurchase; its fields are read from the signed JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class r {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final long purchaseTime;
    private final String purchaseToken;
    private final int purchaseState;
    private volatile boolean acknowledged;

    /**
     * Reads "productId", "purchaseTime", "purchaseToken", "purchaseState" (1 = purchased,
     * 2 = pending; 1 when absent) and "acknowledged" from the JSON.
     */
    r(String originalJson, String signature) throws JSONException {
        JSONObject o = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        this.sku = o.optString("productId");
        this.purchaseTime = o.optLong("purchaseTime");
        this.purchaseToken = o.optString("purchaseToken");
        this.purchaseState = o.optInt("purchaseState", 1);
        this.acknowledged = o.optBoolean("acknowledged", false);
    }

    /** Product id. */
    public String a() {
        return sku;
    }

    /** Purchase time in ms since the epoch. */
    public long b() {
        return purchaseTime;
    }

    /** Purchase token. */
    public String c() {
        return purchaseToken;
    }

    /** Purchase state: 1 = purchased, 2 = pending. */
    public int d() {
        return purchaseState;
    }

    /** Whether the purchase was acknowledged. */
    public boolean e() {
        return acknowledged;
    }

    /** The signed JSON. */
    public String f() {
        return originalJson;
    }

    /** The signature of the JSON. */
    public String g() {
        return signature;
    }

    void acknowledge() {
        acknowledged = true;
    }

    /** Result of a purchases query (Purchase.PurchasesResult). */
    public static class PurchasesResult {
        private final List<r> purchases;

        PurchasesResult(List<r> purchases) {
            this.purchases = purchases;
        }

        /** The purchases found. */
        public List<r> a() {
            return purchases;
        }
    }
}

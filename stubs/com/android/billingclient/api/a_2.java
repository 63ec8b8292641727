// Stand-in for the Play Billing library's AcknowledgePurchaseParams, under the name the app's
// code uses (a_2, a decompiler rename of the obfuscated "a").
package com.android.billingclient.api;

public class a_2 {
    final String purchaseToken;

    a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** Starts a builder. */
    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        Builder() {
        }

        /** Sets the token of the purchase to acknowledge. */
        public Builder a(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public a_2 a() {
            return new a_2(purchaseToken);
        }
    }
}

// Stand-in for the Play Billing library's BillingFlowParams, under the obfuscated name the app's
// code uses.
package com.android.billingclient.api;

public class l {
    final x skuDetails;

    l(x skuDetails) {
        this.skuDetails = skuDetails;
    }

    /** Starts a builder. */
    public static Builder j() {
        return new Builder();
    }

    public static class Builder {
        private x skuDetails;

        Builder() {
        }

        /** Sets the product to buy. */
        public Builder a(x skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public l a() {
            return new l(skuDetails);
        }
    }
}

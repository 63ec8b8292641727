// Stand-in for the Play Billing library's SkuDetailsParams.Builder, under the obfuscated name the
// app's code uses.
package com.android.billingclient.api;

import java.util.List;

public class aa {
    private List<String> skus;
    private String type;

    aa() {
    }

    /** Sets the product ids to query. */
    public aa a(List<String> skus) {
        this.skus = skus;
        return this;
    }

    /** Sets the product type ("subs"). */
    public aa a(String type) {
        this.type = type;
        return this;
    }

    public z a() {
        return new z(skus, type);
    }
}

// Stand-in for the Play Billing library's product-details query (SkuDetailsParams), under the
// obfuscated name the app's code uses; aa is its builder.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class z {
    final List<String> skus;
    final String type;

    z(List<String> skus, String type) {
        this.skus = skus == null ? new ArrayList<String>() : new ArrayList<String>(skus);
        this.type = type;
    }

    /** Starts a builder. */
    public static aa c() {
        return new aa();
    }
}

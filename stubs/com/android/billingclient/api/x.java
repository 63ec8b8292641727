// Stand-in for the Play Billing library's product details (SkuDetails), under the obfuscated
// name the app's code uses. The in-memory client f gives every product the same plain price.
package com.android.billingclient.api;

import java.util.Locale;

public class x {
    private final String sku;
    private final long priceMicros;

    x(String sku, long priceMicros) {
        this.sku = sku;
        this.priceMicros = priceMicros;
    }

    /** Product id. */
    public String a() {
        return sku;
    }

    /** Formatted price. */
    public String c() {
        return String.format(Locale.US, "%.2f", priceMicros / 1000000.0);
    }

    /** Price in millionths of the currency unit. */
    public long d() {
        return priceMicros;
    }

    /** Subscription period; the stand-in has no catalogue, so it is unknown (empty). */
    public String e() {
        return "";
    }
}

// Stand-in for the Play Billing library's product-details callback (SkuDetailsResponseListener),
// under the obfuscated name the app's code uses.
package com.android.billingclient.api;

import java.util.List;

public interface ab {
    void a(n billingResult, List skuDetailsList);
}

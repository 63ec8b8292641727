// Stand-in for the Play Billing library's purchase-flow callback (PurchasesUpdatedListener),
// under the obfuscated name the app's code uses.
package com.android.billingclient.api;

import java.util.List;

public interface w {
    void c(n billingResult, List purchases);
}

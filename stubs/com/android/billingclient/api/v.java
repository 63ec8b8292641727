// Stand-in for the Play Billing library's purchase-history callback
// (PurchaseHistoryResponseListener), under the obfuscated name the app's code uses.
package com.android.billingclient.api;

import java.util.List;

public interface v {
    void b(n billingResult, List purchases);
}

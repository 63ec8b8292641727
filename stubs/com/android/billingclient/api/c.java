// Stand-in for the Play Billing library's acknowledge-purchase callback
// (AcknowledgePurchaseResponseListener), under the obfuscated name the app's code uses.
package com.android.billingclient.api;

public interface c {
    void a(n billingResult);
}

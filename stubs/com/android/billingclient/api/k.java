// Stand-in for the Play Billing library's connection callback (BillingClientStateListener),
// under the obfuscated name the app's code uses.
package com.android.billingclient.api;

public interface k {
    /** The client lost its connection. */
    void a();

    /** The connection attempt finished with this result. */
    void b(n billingResult);
}

// Stand-in for the Play Billing library's result type (BillingResult), under the obfuscated name
// the app's code uses. Play Billing is not served here; see f for the in-memory client.
package com.android.billingclient.api;

public class n {
    private final int responseCode;
    private final String debugMessage;

    n(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /** Response code: 0 = OK, 1 = user canceled, 8 = item not owned. */
    public int a() {
        return responseCode;
    }

    /** Debug message. */
    public String b() {
        return debugMessage;
    }
}

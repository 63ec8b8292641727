// Stand-in for the licence verification library's checker callback, under the obfuscated name
// the app's code uses. The stand-in checker h only ever calls b() (don't allow).
package com.android.vending.licensing;

import java.io.UnsupportedEncodingException;

public interface j {
    void a(int reason);

    /** The licence is allowed. */
    void a();

    /** The licence is not allowed. */
    void b();

    void a(int response, int reason, l dataStash, q rawData);

    /** The check could not be made. */
    void a(k errorCode);

    void a(String data, String digiSig, int returnCode) throws UnsupportedEncodingException;
}

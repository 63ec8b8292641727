// Stand-in for the licence verification library's receiver of raw server results, under the
// obfuscated name the app's code uses.
package com.android.vending.licensing;

public interface l {
    void a(int response, int reason, q rawData);
}

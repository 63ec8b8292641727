// Stand-in for the licence verification library's error-code enum, under the obfuscated name the
// app's code uses. The stand-in checker h reports no errors, so it has no constants.
package com.android.vending.licensing;

public enum k {
}

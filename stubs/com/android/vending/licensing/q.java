// Stand-in for the licence verification library's raw response data, under the obfuscated name
// the app's code uses. The app only passes it on.
package com.android.vending.licensing;

public class q {
}

// Stand-in for the licence verification library's checker, under the obfuscated name the app's
// code uses. No licence server is rebuilt: this checker holds no key and always refuses. Every
// check ends in the callback's don't-allow path, delivered on the main looper; nothing can make
// it allow.
package com.android.vending.licensing;

import android.os.Handler;
import android.os.Looper;

public class h {
    /** Checks the licence: the answer is always "don't allow". */
    public void a(final j callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.b();
            }
        });
    }
}

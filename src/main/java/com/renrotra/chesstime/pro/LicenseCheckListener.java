package com.renrotra.chesstime.pro;

import com.android.vending.licensing.h;
import com.android.vending.licensing.j;
import com.android.vending.licensing.k;
import com.android.vending.licensing.l;
import com.android.vending.licensing.q;
import com.android.vending.licensing.util.Base64;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.PrefsStore;

import java.io.UnsupportedEncodingException;

/**
 * Bridges the licence check results to the app
 */
public class LicenseCheckListener implements j {
    h licenseChecker;
    CheeseDoodle callback;

    /**
     * callback receives the outcome and also serves as the Context for PrefsStore, so it must be a
     * Context.
     */
    public LicenseCheckListener(h checker, CheeseDoodle toNotify) {
        licenseChecker = checker;
        callback = toNotify;
    }

    /**
     * The reason code for this overload is ignored.
     */
    @Override
    public void a(int reason) {
        // Ignored
    }

    @Override
    public void a() {
        Logger.logVerbose("LC", "allow");
        callback.a();
    }

    @Override
    public void b() {
        Logger.logVerbose("LC", "dont Allow");
        // Both a denial and an error end in callback.c(), while an allowance calls callback.a().
        callback.c();
    }

    @Override
    public void a(final int response, int reason, l dataStash, final q rawData) {
        // Hands the raw result to dataStash unchanged.
        dataStash.a(response,reason,rawData);
    }

    /**
     * Called when there is an error checking the licence
     * @param errorCode
     */
    @Override
    public void a(k errorCode) {
        System.out.println("LC: Error: " + errorCode.name());
        callback.c();
    }


    /**
     * Stores the data and the signature Base64-encoded so AnalyticsReporter can decode them, and
     * stores the return code as decimal text.
     */
    @Override
    public void a(String data, String digiSig, int returnCode)
            throws UnsupportedEncodingException
    {
        data = Base64.encode(data.getBytes("UTF-8"));
        String data3 = Base64.encode(digiSig.getBytes("UTF-8"));
        PrefsStore.getInstance().putString(callback,"_DUMMY_","ABC");
        PrefsStore.getInstance().putString(callback, "log_dataprint", data3 );
        PrefsStore.getInstance().putString(callback, "log_datamount", "" + returnCode );
        PrefsStore.getInstance().putString(callback,"log_data",data);
    }

}

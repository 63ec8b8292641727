package com.renrotra.chesstime.analytics;

import android.content.Context;

import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.weldania.chesstime.common.PrefsStore;
import com.weldania.chesstime.common.ads.AdProvider;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Adds the values stored by LicenseCheckListener to the parameters of each ad load.
 */
public class AnalyticsReporter extends AdProvider {

    @Override
    public String getAdUnitId() {
        return FirebaseInstanceId.getInstance().getId();
    }

    @Override
    public void loadAd(Context cx, Map extraParams) {
        try {
            // Decodes the Base64 text that LicenseCheckListener stored. Both values are decoded
            // before any put, so a decoding failure adds none of the three parameters.
            String dbgId = new String(Base64.decode(PrefsStore.getInstance().getString(cx,"log_data","")),"UTF-8");
            String dsgId = new String(Base64.decode(PrefsStore.getInstance().getString(cx,"log_dataprint","")),"UTF-8");
            extraParams.put("dad",dbgId);
            extraParams.put("a1s",dsgId);
            // The return code was stored as plain decimal text and is passed on without decoding.
            extraParams.put("a2n",PrefsStore.getInstance().getString(cx,"log_datamount",""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Base64DecoderException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getProviderName() {
        return "PyU0LX8iOGkHBiJYPR4rbUgaFmsqMCx7emNtZn8zSi0wJn8KOkAOIgh4EDQzGTMcXGcMOxN7fRVlY1YBGyspJEcxFRZ0Bxl9Phk0bloOZx4ySlBbDHdxZH8kRhVMXn4DFGwrUTkfJTw6TSEOf3g5UxlPAnh3Zn0RMSUcC2wRP2MXBAZiHiI1YkBGTm8TVBt+fkFXalhXWR83NWwgTkYQDwtGOCUqXEUnUBouMzsLC2NwbAYJPSAeAwF7F2p8ODMeAS0MUgkcH3AyFDoEAmpNb28WEwE5FXwpL2BzGD0GOhEhaDIjFFlZVzFkUWxyTGQ4MxgwOkYiOEp3Dh5QZB0IREY8ZUNSIjNQQmxPF2sVQzUrK28CIBApCjxiBwFpYRILSWMGUyFwfGtWXG5UHyE4LhkQPmMOKAVrHzARXEgnbEwkDyF7dXJDZmQPNRgSWHp6EBFqDTxOEhYpbQsHE1o+WRtaaE8Vf31VNAElHwIgLBEvIiQfMTQqRQNCbUEJMSV4FHNrYX8zMy4=";
    }
}

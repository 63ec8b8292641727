package com.renrotra.chesstime.pro;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.weldania.chesstime.PushRegistrar;

public class FCMListener  extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().e();
        // Creates a registrar when none exists yet, before the refreshed token is passed on.
        if (PushRegistrar.getInstance() == null)
            new PushRegistrar(getBaseContext());
        PushRegistrar.getInstance().setToken(token);
    }
}

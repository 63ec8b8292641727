/*
 * Passes each refreshed Firebase instance ID token to the shared GcmRegistrar, first building one
 * from the service's base context when getInstance() returns null.
 */
package com.renrotra.chesstime.pro;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.weldania.chesstime.GcmRegistrar;

public class FCMListener  extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (GcmRegistrar.getInstance() == null)
            new GcmRegistrar(getBaseContext());
        GcmRegistrar.getInstance().onRegistrationIdReceived(token);
    }
}

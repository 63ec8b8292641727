package com.renrotra.chesstime.pro;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage msg) {
        // Messages without a "msg" data entry are ignored. Only that value reaches the router.
        if ( msg.getData() == null ) {
            return;
        }
        if ( msg.getData().get("msg") == null ) {
            return;
        }
        ProApplication.route(getBaseContext(), (String) msg.getData().get("msg"));
    }
}

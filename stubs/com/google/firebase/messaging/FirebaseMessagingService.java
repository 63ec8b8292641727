// Stand-in for Firebase's FirebaseMessagingService: a plain service whose onMessageReceived a
// subclass overrides. No push messages arrive through it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

// Stand-in for Firebase's FirebaseInstanceId. No Firebase service is rebuilt: the id is a random
// value made once per process, and there is no push token until a test sets one.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private static final String id = UUID.randomUUID().toString();
    private static volatile String token = null;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** Test hook: sets the value that getToken() returns. */
    public static void setToken(String newToken) {
        token = newToken;
    }

    /** The instance id. */
    public String getId() {
        return id;
    }

    /** The push token; null until set. */
    public String getToken() {
        return token;
    }
}

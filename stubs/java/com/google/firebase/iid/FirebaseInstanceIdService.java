/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid). The real service is
 * started by Google Play services when Google's servers rotate the token; neither is available
 * here, so a host calls onTokenRefresh() on the app's subclass itself.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's token service; subclasses react to a new token in onTokenRefresh().
 */
public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the token has changed; the new one is read with FirebaseInstanceId.getToken().
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

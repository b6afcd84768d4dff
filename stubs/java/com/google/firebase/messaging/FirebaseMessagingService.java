/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging). Pushes come
 * from Google's servers through Google Play services, which are not available here; instead the
 * host creates the app's subclass and calls onMessageReceived(new RemoteMessage(data)) itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's push receiver; subclasses handle each push in onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called for every push that reaches this install.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

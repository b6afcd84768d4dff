/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid). The real library needs
 * Google Play services and Google's servers to issue a token and is not served here; this one
 * makes the token locally.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Hands out the push token of this install. The token is a random id made on first use and kept
 * for the life of the process; the app stores it itself (Settings.installationId).
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String mToken;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        // Never null, unlike the library before a token exists.
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }
}

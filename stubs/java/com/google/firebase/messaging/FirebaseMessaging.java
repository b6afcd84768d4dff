/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging). The real one
 * subscribes through Google Play services and Google's servers, which are not available here;
 * this one only records the topics.
 */
package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the topics this install has subscribed to.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> mTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        // Any name is accepted; the library rejects invalid topic names.
        mTopics.add(topic);
        Log.d("FirebaseMessaging", "subscribed to topic " + topic);
    }
}

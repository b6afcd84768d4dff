/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), whose messages
 * come from Google's servers and are not available here. The host builds one from the push's
 * data payload.
 */
package com.google.firebase.messaging;

import java.util.Map;

/**
 * One push: its data payload as key/value strings.
 */
public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    public Map<String, String> getData() {
        return mData;
    }
}

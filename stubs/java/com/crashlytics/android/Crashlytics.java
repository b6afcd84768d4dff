/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), which uploads reports to
 * Fabric's servers and is not served here; caught exceptions go to the device log instead.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * The crash-reporting kit passed to Fabric.with.
 */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    /**
     * Records a caught exception in the log.
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "logged exception", throwable);
    }
}

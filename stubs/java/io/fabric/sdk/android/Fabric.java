/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric), which reports to Fabric's servers and is
 * not served here.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Entry point the application calls once at start-up.
 */
public class Fabric {

    private Fabric() {
    }

    /**
     * Starts the given kits. The kits of this stand-in need no start-up, since they send nothing
     * anywhere.
     */
    public static void with(Context context, Kit... kits) {
    }
}

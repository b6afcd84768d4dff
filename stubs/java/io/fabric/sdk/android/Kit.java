/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric), which reports to Fabric's servers and is
 * not served here.
 */
package io.fabric.sdk.android;

/**
 * A component that Fabric.with starts.
 */
public abstract class Kit {
}

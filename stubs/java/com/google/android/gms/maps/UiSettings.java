/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps), which needs
 * Google Play services and Google's map servers and is not served here.
 */
package com.google.android.gms.maps;

/**
 * The map's own controls. The placeholder map draws no toolbar, so the flag is only kept.
 */
public final class UiSettings {

    private boolean mMapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }
}

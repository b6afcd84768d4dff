/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps), which needs
 * Google Play services and Google's map servers and is not served here.
 */
package com.google.android.gms.maps.model;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}

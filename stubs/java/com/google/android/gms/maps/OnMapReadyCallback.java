/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps), which needs
 * Google Play services and Google's map servers and is not served here.
 */
package com.google.android.gms.maps;

/**
 * Receives the map once it can be used.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}

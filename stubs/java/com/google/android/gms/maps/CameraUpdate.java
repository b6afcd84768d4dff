/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps), which needs
 * Google Play services and Google's map servers and is not served here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Where GoogleMap.moveCamera points the map: either a centre and zoom level, or bounds to fit
 * with padding in pixels.
 */
public final class CameraUpdate {

    final LatLng mTarget;
    final float mZoom;
    final LatLngBounds mBounds;
    final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }
}

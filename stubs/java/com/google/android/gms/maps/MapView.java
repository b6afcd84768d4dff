/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps), which needs
 * Google Play services and Google's map servers and is not served here.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

/**
 * A view showing one GoogleMap as a placeholder: a plain light background with each marker as a
 * dot, placed by the camera on a flat latitude/longitude grid. It takes no custom XML attributes.
 * An open info window sits at the top centre as a child view. Clicking the view taps the map at
 * the camera centre.
 */
public class MapView extends FrameLayout {

    private static final int BACKGROUND_COLOR = 0xFFE8E6E1;
    private static final int MARKER_COLOR = 0xFFD32F2F;
    private static final float MAX_ZOOM = 21;

    private final GoogleMap mMap = new GoogleMap(this);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View mInfoWindow;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mMarkerPaint.setColor(MARKER_COLOR);
        // Runs once the view is attached, which counts as the map being loaded.
        post(new Runnable() {
            @Override
            public void run() {
                mMap.onMapLoaded();
            }
        });
    }

    /**
     * The map exists from construction and keeps no saved state, so there is nothing to restore.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** The placeholder holds no renderer, so resuming, pausing and destroying change nothing. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Hands the map to the callback on the main thread, after the current call returns.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    @Override
    public boolean performClick() {
        super.performClick();
        mMap.clickMap(centre());
        return true;
    }

    void showInfoWindow(View window) {
        hideInfoWindow();
        mInfoWindow = window;
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    void hideInfoWindow() {
        if (mInfoWindow != null) {
            removeView(mInfoWindow);
            mInfoWindow = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND_COLOR);
        LatLng centre = centre();
        float scale = pixelsPerDegree();
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (Marker marker : mMap.mMarkers) {
            LatLng position = marker.getPosition();
            float x = getWidth() / 2f + (float) (position.longitude - centre.longitude) * scale;
            float y = getHeight() / 2f - (float) (position.latitude - centre.latitude) * scale;
            canvas.drawCircle(x, y, radius, mMarkerPaint);
        }
    }

    private LatLng centre() {
        CameraUpdate camera = mMap.mCamera;
        if (camera == null) {
            return new LatLng(0, 0);
        }
        if (camera.mBounds == null) {
            return camera.mTarget;
        }
        LatLngBounds bounds = camera.mBounds;
        return new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
    }

    /**
     * The camera's scale: at zoom 0 the 360 degrees of longitude span 256 dp, doubling per level;
     * bounds are fitted inside the padding, up to the closest zoom.
     */
    private float pixelsPerDegree() {
        CameraUpdate camera = mMap.mCamera;
        if (camera == null) {
            return pixelsPerDegree(0);
        }
        if (camera.mBounds == null) {
            return pixelsPerDegree(camera.mZoom);
        }
        LatLngBounds bounds = camera.mBounds;
        float fitWidth = (getWidth() - 2 * camera.mPadding)
                / (float) (bounds.northeast.longitude - bounds.southwest.longitude);
        float fitHeight = (getHeight() - 2 * camera.mPadding)
                / (float) (bounds.northeast.latitude - bounds.southwest.latitude);
        return Math.min(Math.min(fitWidth, fitHeight), pixelsPerDegree(MAX_ZOOM));
    }

    private float pixelsPerDegree(float zoom) {
        return 256 * getResources().getDisplayMetrics().density * (float) Math.pow(2, zoom) / 360;
    }
}

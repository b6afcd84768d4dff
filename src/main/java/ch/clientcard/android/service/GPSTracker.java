package ch.clientcard.android.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Holds the newest last known position of the enabled location providers. It never asks for
 * updates itself; without a fix or without location permission it reports none.
 */
public class GPSTracker {

    /**
     * Created on first getInstance; init must run before getLocation, or the null context throws.
     */
    private static GPSTracker instance = null;

    private Context mContext;
    private Location mLocation;

    public static synchronized GPSTracker getInstance() {
        if (instance == null) {
            instance = new GPSTracker();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Replaces the stored fix with the newest last known location, or with none.
     */
    public void getLocation() {
        // Cleared first, so a call that finds no fix, or hits a SecurityException, reports none
        // rather than an old position.
        mLocation = null;
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // With true, only enabled providers are asked.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Keeps the newest fix by its time, e.g. a 1000 ms fix replaces a 900 ms one; on a
                // tie the first provider stays.
                if (location != null && (mLocation == null || location.getTime() > mLocation.getTime())) {
                    mLocation = location;
                }
            }
        } catch (SecurityException e) {
            // Fixes found before the exception stay stored.
            Log.e(GPSTracker.class.getSimpleName(), e.getMessage(), e);
        }
    }

    public boolean canGetLocation() {
        return mLocation != null;
    }

    /**
     * 0 when there is no fix, which callers treat as "no position".
     */
    public double getLatitude() {
        return mLocation == null ? 0 : mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation == null ? 0 : mLocation.getLongitude();
    }
}

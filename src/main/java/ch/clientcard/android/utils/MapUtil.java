/*
 * Builds a Google Maps directions URL and opens the in-app single-location map screen for a
 * Location.
 */
package ch.clientcard.android.utils;

import android.app.Activity;
import android.os.Bundle;

import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.dao.db.models.Location;
import ch.clientcard.android.fragment.MapFragment;
import ch.clientcard.android.fragment.SingleMapFragment;

public class MapUtil {

    private static final String GOOGLE_MAPS_URI = "http://maps.google.com/maps";

    private MapUtil() {

    }

    public static final String getGoogleMapUrl(final double lat, final double lon) {
        StringBuilder uriBuilder = new StringBuilder();
        // Appends the coordinates as the daddr destination with Java's default double formatting:
        // lat 47.5 and lon 8.25 give ?daddr=47.5,8.25, and values below 0.001 in size print in E
        // notation.
        uriBuilder.append(GOOGLE_MAPS_URI).append("?daddr=").append(lat).append(",").append(lon);
        return uriBuilder.toString();
    }

    public static void checkMapSelection(Activity context, Location location) {
        // Packs SINGLE mode, the current settings version and the location's coordinates into the
        // arguments; the cast below requires a BaseActivity.
        Bundle bundle = new Bundle();
        bundle.putSerializable("MAP_MODE", MapFragment.MapMode.SINGLE);
        bundle.putLong(Constants.VERSION, Settings.getInstance().getCurrentVersion());
        bundle.putFloat("LATITUDE", location.getLat());
        bundle.putFloat("LONGITUDE", location.getLon());
        ((BaseActivity) context).openFragment(SingleMapFragment.class, true, bundle);
    }

}

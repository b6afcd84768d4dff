/*
 * Shows a single location on a map and turns on the directions button. The first entry of
 * `mPinList` becomes a marker, and the camera centres on it at zoom 9. Tapping the marker's info
 * window asks `MainActivity` to open its map dialog with that marker's coordinates.
 */
package ch.clientcard.android.fragment;

import android.view.View;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.service.robospice.result.data.Pin;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class SingleMapFragment extends MapFragment {

    @Override
    protected void mapViews(View v) {
        super.mapViews(v);
        mDirectionsBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initMap(GoogleMap map) {
        // With no pins, no marker is added and the directions button gets no click listener.
        if (mPinList.isEmpty()) {
            return;
        }
        map.getUiSettings().setMapToolbarEnabled(false);
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_company_marker);

        Pin pin = mPinList.get(0);
        Marker marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(pin.getLatitude().floatValue(), pin.getLongitude().floatValue()))
                .icon(markerIcon)
                .title(pin.getTitle()));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 9));
        initPopupMap(map);
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                ((MainActivity) getActivity()).openGoogleMapDialog(marker.getPosition().latitude,
                        marker.getPosition().longitude, SingleMapFragment.this);
            }
        });
        mDirectionsBtn.setOnClickListener(this);
    }
}

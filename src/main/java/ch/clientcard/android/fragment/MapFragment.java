/*
 * Shows stored company locations as markers on a Google map, together with the device's own
 * position when GPS can supply it. initData picks the data version and calls update, which reads
 * the mode and coordinates from the arguments and fills mPinList through getPin. After the layout
 * is bound, initActions requests the map asynchronously, and initMap draws the markers from
 * mPinList. Only once the map is ready does the directions button get its listener, which opens a
 * map dialog for the first pin.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.Location;
import ch.clientcard.android.service.GPSTracker;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.robospice.result.data.Pin;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends BaseFragment implements View.OnClickListener {

    public final static String TYPE_MODE = "TYPE_MODE";
    public final static String MAP_MODE = "MAP_MODE";
    public final static String LATITUDE = "LATITUDE";
    public final static String LONGITUDE = "LONGITUDE";
    public final static double INCORRECT_COORDINATE = Double.MIN_VALUE;
    public static final int MAP_REQUEST_CODE = 100;

    /**
     * ALL collects every usable location of every stored company. SINGLE keeps only locations of
     * the first company whose coordinates equal the LATITUDE/LONGITUDE arguments.
     */
    public enum MapMode {ALL, SINGLE}

    protected String mId = "";
    protected long mVersion;
    protected SupportMapFragment mMapFragment;
    protected List<Pin> mPinList = new ArrayList<>();
    protected View mDirectionsBtn;
    protected long mLastClickTime = 0;

    /**
     * Target coordinates for SINGLE mode, assigned only in update; single() dereferences them, so
     * they must be set before getPin runs in that mode.
     */
    private Float lat;
    private Float lon;

    private MapMode mMode;

    private GPSTracker gps;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The version is resolved in order of precedence: the current settings version, then a
        // saved "VERSION" value, then a "VERSION" argument, with each step keeping the previous
        // value as its default.
        mVersion = mSettings.getCurrentVersion();
        gps = GPSTracker.getInstance();
        gps.getLocation();

        if (savedInstanceState != null) {
            mVersion = savedInstanceState.getLong("VERSION", mVersion);
        }
        mVersion = getArguments().getLong("VERSION", mVersion);
        update(savedInstanceState, mVersion);
    }

    /**
     * Always returns true. The MAP_MODE argument is required, because mMode is dereferenced
     * without a null check.
     */
    protected boolean update(Bundle savedInstanceState, long version) {
        mMode = (MapMode) getArguments().getSerializable(MAP_MODE);

        if (savedInstanceState != null) {
            mId = savedInstanceState.getString("ID_TAG", "");
        }

        if (mMode.equals(MapMode.SINGLE)) {
            // Bundle.getFloat returns 0.0f when the key is absent, so a SINGLE map without
            // coordinates looks for a location at 0,0.
            lat = getArguments().getFloat(LATITUDE);
            lon = getArguments().getFloat(LONGITUDE);
        }

        // An "ID_TAG" argument overrides the saved one. The saved value, or "", serves only as the
        // fallback.
        mId = getArguments().getString("ID_TAG", mId);
        // The list is cleared before refilling so that repeated calls to update replace the pins
        // instead of appending duplicates.
        mPinList.clear();
        mPinList.addAll(getPin(version));

        setTitle(getResources().getString(R.string.map));

        return true;
    }

    protected List<Pin> getPin(long version) {
        switch (mMode) {
            case SINGLE: {
                return single(version);
            }
            case ALL: {
                return all(version);
            }
        }

        // Reached only if mMode is neither case; both enum values return earlier.
        return new ArrayList<>();
    }

    /**
     * Flattens every company's locations into pins. Locations with a null coordinate or an exact
     * zero coordinate are dropped, so a location at lat 47.3, lon 0 is skipped even though it is a
     * real point.
     */
    private List<Pin> all(long version) {
        List<Pin> result = new ArrayList<>();
        List<Company> companyList = DaoServiceFactory.getInstance()
                .getService(CompanyDBService.class).readAll(version);
        for (Company company : companyList) {
            for (Location loc : company.getLocations()) {
                if (loc.getLat() != null
                        && loc.getLon() != null
                        && loc.getLat() != 0
                        && loc.getLon() != 0) {
                    result.add(new Pin(loc.getLat(), loc.getLon(), loc.getName()));
                }
            }
        }
        return result;
    }

    private List<Pin> single(long version) {
        List<Pin> result = new ArrayList<>();
        List<Company> companyList = DaoServiceFactory.getInstance()
                .getService(CompanyDBService.class).readAll(version);

        // Only the first company in the list is searched, and an empty or null result yields no
        // pins.
        if (companyList != null && !companyList.isEmpty()) {
            Company company = companyList.get(0);

            for (Location loc : company.getLocations()) {
                if (loc.getLat() == null || loc.getLon() == null) {
                    continue;
                }

                // The match uses exact equals with no tolerance, so a location stored at 47.3700
                // does not match a requested 47.37001.
                if (lat.equals(loc.getLat()) && lon.equals(loc.getLon())) {
                    result.add(new Pin(loc.getLat(), loc.getLon(), loc.getName()));
                }
            }
        }
        return result;
    }

    @Override
    protected void mapViews(View v) {
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mDirectionsBtn = v.findViewById(R.id.directionsBtn);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_map;
    }

    @Override
    public String getPopBakStackTag() {
        return getGlobalTag();
    }

    /**
     * Appending hashCode gives each instance its own name, while getPopBakStackTag returns the
     * same class-wide tag for all instances.
     */
    @Override
    public String getFragmentName() {
        return MapFragment.class.getName() + hashCode();
    }

    public static String getGlobalTag() {
        return MapFragment.class.getName();
    }

    @Override
    protected void initActions() {
        // The map loads asynchronously, so marker drawing and the button listener are deferred to
        // onMapReady.
        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                initMap(googleMap);
            }
        });
    }

    protected void initMap(GoogleMap googleMap) {
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        List<Marker> markers = new ArrayList<>();

        // The own-position marker is added first, centred on its icon by the 0.5/0.5 anchor, and
        // only when GPS reports that it can locate the device.
        if (gps.canGetLocation()) {
            LatLng latLngLocation = new LatLng(gps.getLatitude(), gps.getLongitude());
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(latLngLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_main_location))
                    .anchor(0.5f, 0.5f)
                    .title(getString(R.string.are_you_here)));
            markers.add(marker);
        }

        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_company_marker);

        for (Pin pin : mPinList) {
            Marker compMarker = googleMap.addMarker(
                    new MarkerOptions()
                            .position(new LatLng(pin.getLatitude().floatValue(), pin.getLongitude().floatValue()))
                            .icon(markerIcon)
                            .title(pin.getTitle())
            );
            markers.add(compMarker);
        }
        // The camera is fitted to every marker, including the own-position marker when one was
        // added.
        initCamera(markers, googleMap);
        initPopupMap(googleMap);

        // Tapping any marker's info window, including "are you here", opens the directions dialog
        // for that marker's position.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                ((MainActivity) getActivity()).openGoogleMapDialog(marker.getPosition().latitude,
                        marker.getPosition().longitude, MapFragment.this);
            }
        });
        // The listener is attached only here, so the button does nothing until the map is ready.
        mDirectionsBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // ignore repeated clicks
        final long clickDelay = SystemClock.elapsedRealtime() - mLastClickTime;
        // Debounce: with a configured duration d, a click arriving less than d after the last
        // accepted click is dropped and does not move the timer.
        if (clickDelay < getContext().getResources().getInteger(R.integer.double_click_prevent_duration)) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.directionsBtn: {
                if (mPinList != null && !mPinList.isEmpty()) {
                    // Directions always target the first pin. In SINGLE mode that is the first
                    // matching location.
                    Pin mainPin = mPinList.get(0);
                    try {
                        ((MainActivity) getActivity()).openGoogleMapDialog(mainPin.getLatitude()
                                        .floatValue(),
                                mainPin.getLongitude().floatValue(), this);
                    } catch (NumberFormatException e) {
                        Log.e(MapFragment.class.getSimpleName(), e.getMessage(), e);
                    }

                }
                break;
            }
        }
    }



}

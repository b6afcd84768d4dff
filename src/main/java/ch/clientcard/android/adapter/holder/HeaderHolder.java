/*
 * Binds one Company into the header row of a RecyclerView and routes taps on it to a
 * HeaderListener or to LinkUtil. onUpdate is the entry point: it fills the gallery and its
 * radio-button page indicator, loads the logo, writes the first location's contact fields, hides
 * the blank ones, sizes the social block through updateSocial and then starts the MapView. The map
 * arrives asynchronously through callback, and onReadyMap stores it in googleMap. Only after the
 * map reports loaded does initMap place markers and setBounds fit the camera. Click actions that
 * need data read the company's first location, the same one onUpdate displayed.
 */
package ch.clientcard.android.adapter.holder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ch.clientcard.android.R;
import ch.clientcard.android.adapter.GalleryPagerAdapter;
import ch.clientcard.android.adapter.holder.interfaces.HeaderListener;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.Location;
import ch.clientcard.android.service.GPSTracker;
import ch.clientcard.android.utils.AsyncImageLoader;
import ch.clientcard.android.utils.LinkUtil;
import ch.clientcard.android.view.CustomViewPager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Header row of the company screen: fills the image gallery, logo, contact buttons, social block
 * and map from the company and its first location. A company with no locations binds as one with
 * a blank location, and the map's own empty check hides the map.
 */
public class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context mContext;
    private Company mCompany;
    private CustomViewPager companyImage;
    private ProgressBar mProgressBar;
    private ImageView mLogo;
    private TextView mName;
    private View mAddressBtn;
    private TextView mCompanyAddress;
    private View mPhoneBtn;
    private TextView mCompanyPhone;
    private View mDomainBtn;
    private TextView mCompanyDomain;
    private View mMailBtn;
    private TextView mCompanyMail;
    private TextView txtMaps;
    private View mFacebook;
    private View mGoogle;
    private View mTwitter;
    private View instagram;
    private RadioGroup counter;
    private View mHoursBtn;
    private TextView txtNotes;
    private LinearLayout llBlockUs;
    private LinearLayout llBlockUsRoot;
    private HeaderListener listenerHeader;
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds; clickTime compares against
     * it and moves it forward only when a click goes through.
     */
    private long mLastClickTime = 0;
    private MapView mMapView;
    private GPSTracker gps;
    /**
     * Coordinate value treated as absent: initMap and setBounds skip a point whose latitude and
     * longitude are both exactly this value.
     */
    private final double ZERO = 0;
    /**
     * Map delivered by onReadyMap; it is null until the first onMapReady, and initMaps relies on
     * it having been set there.
     */
    private GoogleMap googleMap;

    public HeaderHolder(View itemView, HeaderListener listener) {
        super(itemView);
        listenerHeader = listener;
        mContext = itemView.getContext();
        // Starts a location lookup while the row is built; initMap later uses whatever fix the
        // tracker reports once the map has loaded.
        gps = GPSTracker.getInstance();
        gps.getLocation();
        companyImage =  itemView.findViewById(R.id.companyImage);
        mProgressBar =  itemView.findViewById(R.id.progressBar);
        mLogo =  itemView.findViewById(R.id.logo);
        mName =  itemView.findViewById(R.id.userName);
        mAddressBtn =  itemView.findViewById(R.id.addressBtn);
        mCompanyAddress =  itemView.findViewById(R.id.companyAddress);
        mPhoneBtn =  itemView.findViewById(R.id.phoneBtn);
        mCompanyPhone =  itemView.findViewById(R.id.companyPhone);
        mDomainBtn =  itemView.findViewById(R.id.domainBtn);
        mCompanyDomain =  itemView.findViewById(R.id.companyDomain);
        mMailBtn =  itemView.findViewById(R.id.mailBtn);
        mCompanyMail =  itemView.findViewById(R.id.companyMail);
        txtMaps =  itemView.findViewById(R.id.txtMaps);
        mFacebook =  itemView.findViewById(R.id.facebook);
        mGoogle =  itemView.findViewById(R.id.google);
        mTwitter =  itemView.findViewById(R.id.twitter);
        instagram =  itemView.findViewById(R.id.instagram);
        counter =  itemView.findViewById(R.id.counter);
        mHoursBtn =  itemView.findViewById(R.id.hoursBtn);
        txtNotes =  itemView.findViewById(R.id.txtNotes);
        llBlockUs =  itemView.findViewById(R.id.llBlockUs);
        llBlockUsRoot =  itemView.findViewById(R.id.llBlockUsRoot);
        mMapView = itemView.findViewById(R.id.mapView);
    }

    /**
     * Places a marker for the user's position and for each company location, then fits the camera
     * to them; it runs each time the map finishes loading.
     */
    private void initMap(GoogleMap googleMap) {
        // Removes markers from a previous bind, since onUpdate can run again on a recycled holder
        // and each load would otherwise add duplicates.
        googleMap.clear();
        BitmapDescriptor companyLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_company_marker);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        List<Marker> markers = new ArrayList<>();
        LatLng position = null;

        // The user's position is used only when the tracker can locate and neither coordinate is
        // zero; otherwise no "are you here" marker is added and only company locations decide the
        // bounds.
        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            if (latitude != ZERO && longitude != ZERO) {
                position = new LatLng(gps.getLatitude(), gps.getLongitude());
            }

        }

        if (position != null) {
            // Anchor (0.5, 0.5) centres the icon on the position instead of placing its bottom
            // edge there.
            Marker myLocation = googleMap.addMarker(new MarkerOptions()
                    .position(position)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_main_location)).anchor(0.5f, 0.5f).title(mContext.getString(R.string.are_you_here)));
            markers.add(myLocation);
        }

        for (Location location : mCompany.getLocations()) {
            double latitude = location.getLat().floatValue();
            double longitude = location.getLon().floatValue();

            // Unlike the GPS check, a location is skipped only when both coordinates are zero, so
            // a location with just one zero coordinate still gets a marker.
            if (latitude == ZERO && longitude == ZERO) {
                continue;
            }

            LatLng latLng = new LatLng(latitude, longitude);
            Marker newMarker = googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(companyLocationIcon));
            markers.add(newMarker);
        }
        // Every marker added above, the user's and the companies', takes part in the camera area.
        setBounds(googleMap, markers);
    }

    private void setBounds(GoogleMap googleMap, List<Marker> markers) {
        if (!markers.isEmpty()) {
            double northmost = markers.get(0).getPosition().latitude;
            double southmost = markers.get(0).getPosition().latitude;
            double eastmost = markers.get(0).getPosition().longitude;
            double westmost = markers.get(0).getPosition().longitude;
            for (Marker marker : markers) {
                double lat = marker.getPosition().latitude;
                double lng = marker.getPosition().longitude;
                if (lat == ZERO && lng == ZERO) {
                    continue;
                }

                if (lat > northmost) {
                    northmost = lat;
                }
                if (lat < southmost) {
                    southmost = lat;
                }
                if (lng > eastmost) {
                    eastmost = lng;
                }
                if (lng < westmost) {
                    westmost = lng;
                }
            }

            LatLng northEast = new LatLng(northmost + ZERO, eastmost + 2.0);
            LatLng southWest = new LatLng(southmost - ZERO, westmost - ZERO);
        }
        boolean noLocation = true;

        // The camera area is built from each marker's position; noLocation stays true only for an
        // empty list, in which case the camera is not moved.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            noLocation = false;
            builder.include(marker.getPosition());
        }

        if (!noLocation) {
            LatLngBounds bounds = builder.build();
            // The map_padding dimension in pixels keeps edge markers off the border. This form of
            // bounds update needs a laid-out map, which holds because initMap runs from the loaded
            // callback.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
                    mContext.getResources().getDimensionPixelOffset(R.dimen.map_padding));
            Log.e(HeaderHolder.class.getName(), "camera update = " + bounds.toString());
            googleMap.moveCamera(cu);
        }
    }

    private void updateSocial() {
        // Counts the non-empty social links of the first location, or of a blank Location when
        // there is none, so the visible buttons can share the block's width.
        Location location = mCompany.getLocations().isEmpty() ? new Location() : mCompany.getLocations().get(0);
        int count = 0;
        count += location.getFacebook() != null && !location.getFacebook().isEmpty() ? 1 : 0;
        count += location.getGplus() != null && !location.getGplus().isEmpty() ? 1 : 0;
        count += location.getTwitter() != null && !location.getTwitter().isEmpty() ? 1 : 0;
        count += location.getInstagram() != null && !location.getInstagram().isEmpty() ? 1 : 0;
        float blockSize = 0.25f;
        // Weights against weightSum: 1 link gets 1 of 1 (full width), 2 get 0.5 of 1 each, 3 get
        // 0.3 of 0.9 each (a third), 4 keep the default 0.25 of 1; with 0 the whole block is
        // hidden.
        switch (count) {
            case 0:
                updateBlock(1f, false);
                break;
            case 1:
                updateBlock(1f, true);
                blockSize = 1f;
                break;
            case 2:
                updateBlock(1f, true);
                blockSize = 0.5f;
                break;
            case 3:
                updateBlock(0.9f, true);
                blockSize = 0.3f;
                break;
            case 4:
                updateBlock(1f, true);
                break;
        }
        // Each button is shown only when its link is non-empty, the same test as the count, so the
        // number of visible buttons matches the weights chosen above.
        updateParam(mFacebook, blockSize, location.getFacebook() != null && !location.getFacebook().isEmpty());
        updateParam(mGoogle, blockSize, location.getGplus() != null && !location.getGplus().isEmpty());
        updateParam(mTwitter, blockSize, location.getTwitter() != null && !location.getTwitter().isEmpty());
        updateParam(instagram, blockSize, location.getInstagram() != null && !location.getInstagram().isEmpty());
    }

    /**
     * Shows or hides the outer and inner containers together, and sets the inner weight sum that
     * the button weights divide.
     */
    private void updateBlock(float blockSize, boolean isVisible) {
        llBlockUsRoot.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        llBlockUs.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        llBlockUs.setWeightSum(blockSize);
    }

    private void updateParam(View view, float blockSize, boolean isVisible) {
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // Hidden buttons keep their old layout params; only visible ones receive the new weight.
        if(!isVisible){
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, blockSize);
        view.setLayoutParams(params);
    }

    public void onUpdate(Company company) {
        mCompany = company;
        // With no locations a blank Location stands in, and the setters below turn its null fields
        // into empty strings.
        Location location = mCompany.getLocations().isEmpty() ? new Location() : mCompany.getLocations().get(0);

        initGallery();

        // The logo loads asynchronously alongside the progress bar; a missing logo URL and a
        // failed load both fall back to the bundled logo drawable.
        if (mCompany.getLogo() != null && !mCompany.getLogo().isEmpty()) {
            AsyncImageLoader.getInstance(mContext).loadImage(mCompany.getLogo(), mLogo, mProgressBar, new AsyncImageLoader.Callback() {
                @Override
                public void onFailure() {
                    mLogo.setImageResource(R.drawable.logo);
                }

                @Override
                public void onSuccess() {
                }
            }, 1f);
        } else {
            mLogo.setImageResource(R.drawable.logo);
        }
        mName.setText(mCompany.getName());
        mCompanyPhone.setText(location.getPhone() == null ? "" : location.getPhone());
        mCompanyDomain.setText(location.getWeb() == null ? "" : location.getWeb());
        mCompanyMail.setText(location.getEmail() == null ? "" : location.getEmail());
        mCompanyAddress.setText(location.getAddress() == null ? "" : location.getAddress());
        txtNotes.setText(location.getNotes() == null ? "" : location.getNotes());
        // Listeners are set on every bind; onClick dispatches on the view id, so all these buttons
        // share this holder as their listener.
        mAddressBtn.setOnClickListener(this);
        mPhoneBtn.setOnClickListener(this);
        mDomainBtn.setOnClickListener(this);
        mMailBtn.setOnClickListener(this);
        mFacebook.setOnClickListener(this);
        mGoogle.setOnClickListener(this);
        mTwitter.setOnClickListener(this);
        instagram.setOnClickListener(this);
        mHoursBtn.setOnClickListener(this);
        updateSocial();

        // Contact buttons hide when their value is null or only whitespace, which is stricter than
        // the text setters above, which keep whitespace.
        mAddressBtn.setVisibility(location.getAddress() == null || location.getAddress().trim().isEmpty() ? View.GONE : View.VISIBLE);
        mPhoneBtn.setVisibility(location.getPhone() == null || location.getPhone().trim().isEmpty() ? View.GONE : View.VISIBLE);
        mDomainBtn.setVisibility(location.getWeb() == null || location.getWeb().trim().isEmpty() ? View.GONE : View.VISIBLE);
        mMailBtn.setVisibility(location.getEmail() == null || location.getEmail().trim().isEmpty() ? View.GONE : View.VISIBLE);

        // Notes and hours are shown only when there is a single location; blank notes hide
        // txtNotes as well.
        txtNotes.setVisibility(mCompany.getLocations().size() > 1 ? View.GONE : View.VISIBLE);
        mHoursBtn.setVisibility(mCompany.getLocations().size() > 1 ? View.GONE : View.VISIBLE);
        if (txtNotes.getVisibility() == View.VISIBLE)
            txtNotes.setVisibility(location.getNotes() == null || location.getNotes().trim().isEmpty() ? View.GONE : View.VISIBLE);

        // onCreate with no saved state is called before getMapAsync; each bind requests the map
        // again, and callback reruns onReadyMap with the current mCompany.
        mMapView.onCreate(null);
        mMapView.setClickable(true);
        mMapView.getMapAsync(callback);

    }

    /**
     * One callback object is reused across binds and forwards to onReadyMap.
     */
    private final OnMapReadyCallback callback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            onReadyMap(googleMap);
        }
    };

    private void onReadyMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Map taps and marker taps both go to clickMap; returning true from the marker handler
        // consumes the tap, so the default info window and camera move do not happen.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                listenerHeader.clickMap();
            }
        });
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                listenerHeader.clickMap();
                return true;
            }
        });

        initMaps();
        // The map is shown only when the company has at least one location.
        mMapView.setVisibility(mCompany.getLocations().isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void initMaps() {
        // Markers are placed only after the map has loaded, not when it is ready, so setBounds can
        // use a bounds update without passing a view size.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                initMap(googleMap);
            }
        });
    }

    /**
     * Collects up to three non-empty image URLs in order and creates one indicator button per
     * image, so page i and button i correspond.
     */
    private void initGallery() {
        List<String> companyImageList = new ArrayList<>();
        addList(mCompany.getImage1(), companyImageList);
        addList(mCompany.getImage2(), companyImageList);
        addList(mCompany.getImage3(), companyImageList);
        // Old indicators are removed first because a recycled holder may have been bound to a
        // company with a different number of images.
        counter.removeAllViews();
        for (int i = 0; i < companyImageList.size(); i++) {
            counter.addView(getCounterView());
        }

        // Marks the first page as current; with no images there are no buttons and nothing is
        // checked.
        chkCounter(0);
        companyImage.setAdapter(new GalleryPagerAdapter(companyImageList, mContext));

        // Keeps the indicator in step with swipes by checking the button at the selected page
        // index.
        companyImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                chkCounter(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        companyImage.setVisibility(companyImageList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private View getCounterView() {
        RadioButton button = new RadioButton(mContext);
        // Each indicator is a square counter_margin pixels wide, with the same value as its margin
        // on every side.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.counter_margin), mContext.getResources().getDimensionPixelSize(R.dimen.counter_margin));
        params.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.counter_margin);
        params.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.counter_margin);
        params.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.counter_margin);
        params.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.counter_margin);
        button.setLayoutParams(params);
        button.setButtonDrawable(R.drawable.background_counter);
        // Not clickable, so the indicator changes only with the pager.
        button.setClickable(false);
        return button;
    }

    /**
     * Checks exactly the child at position and unchecks the rest by index; a position past the
     * last child leaves all of them unchecked.
     */
    private void chkCounter(int position) {
        int childCount = counter.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View buttonView = counter.getChildAt(i);
            if (i == position) {
                if (buttonView != null) {
                    RadioButton button = (RadioButton) buttonView;
                    button.setChecked(true);
                }
            } else {
                if (buttonView != null) {
                    RadioButton button = (RadioButton) buttonView;
                    button.setChecked(false);
                }
            }
        }
    }

    private void addList(String image, List<String> companyImageList) {
        if (image != null && !image.isEmpty()) {
            companyImageList.add(image);
        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any action runs.
        if (clickTime()) {
            return;
        }
        switch (view.getId()) {
            case R.id.addressBtn:
                listenerHeader.openAddress();
                break;
            case R.id.domainBtn:
                // Actions read get(0), the first location that onUpdate displayed; buttons whose
                // value was blank were hidden there.
                LinkUtil.openUrl(mContext, mCompany.getLocations().get(0).getWeb());
                break;
            case R.id.facebook:
                LinkUtil.openUrl(mContext, mCompany.getLocations().get(0).getFacebook());
                break;
            case R.id.google:
                LinkUtil.openUrl(mContext, mCompany.getLocations().get(0).getGplus());
                break;
            case R.id.hoursBtn:
                listenerHeader.openHours(mCompany.getLocations().get(0).getMId());
                break;
            case R.id.instagram:
                LinkUtil.openUrl(mContext, mCompany.getLocations().get(0).getInstagram());
                break;
            case R.id.mailBtn:
                // Mail needs the context to be an Activity; the subject is the company name, and
                // the body puts the name before the message_body string.
                LinkUtil.sendEmail((Activity) mContext,
                        mCompany.getLocations().get(0).getEmail(),
                        mCompany.getName(),
                        mCompany.getName() + ": " + mContext.getResources().getString(R.string.message_body));
                break;
            case R.id.phoneBtn:
                clickPhone();
                break;
            case R.id.twitter:
                LinkUtil.openUrl(mContext, mCompany.getLocations().get(0).getTwitter());
                break;
        }
    }

    // Returns true when this click follows the previous one too closely and should be ignored.
    private boolean clickTime() {
        // Ignored clicks do not move mLastClickTime, so the window runs from the last accepted
        // click: with a 500 ms window, taps at 0, 300 and 600 ms give accept, ignore, accept.
        if (SystemClock.elapsedRealtime() - mLastClickTime < mContext.getResources().getInteger(R.integer.double_click_prevent_duration)) {
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    private void clickPhone() {
        // From Android 6.0 CALL_PHONE is checked at runtime, and this branch needs the context to
        // be a BaseActivity. A non-empty result from checkPermission leads to a request with
        // PERMISSION_PHONE_REQUEST_CODE and no call from here, while older versions call directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((BaseActivity) mContext).initPermission();
            List<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.CALL_PHONE);
            List<String> permissionListResult = ((BaseActivity) mContext).checkPermission(permissionList);
            if (!permissionListResult.isEmpty()) {
                ((BaseActivity) mContext).requestPermissions(permissionList, BaseActivity.PERMISSION_PHONE_REQUEST_CODE);
            } else {
                listenerHeader.clickPhone(mCompany.getLocations().get(0).getPhone());
            }
        } else {
            listenerHeader.clickPhone(mCompany.getLocations().get(0).getPhone());
        }
    }
}

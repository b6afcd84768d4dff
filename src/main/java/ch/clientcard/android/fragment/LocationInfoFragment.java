/*
 * Shows one stored location of the first company for the current data version: its name, contact
 * rows, notes, up to three images in a swipeable gallery, and a single map marker. initData picks
 * the location by the id passed under "LOCATION_TAG" and calls onUpdate. onUpdate fills the views
 * and starts the map, and the map callback then stores the GoogleMap and draws the marker. A swipe
 * asks the activity to start an update, and stopSwipe rereads the data and redraws. Every button
 * goes through one click handler that drops taps within the configured interval of the last
 * accepted one.
 */
package ch.clientcard.android.fragment;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.adapter.GalleryPagerAdapter;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.Location;
import ch.clientcard.android.events.OpenPhoneEvent;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.utils.LinkUtil;
import ch.clientcard.android.utils.MapUtil;
import ch.clientcard.android.view.CustomSwipeRefreshLayout;
import ch.clientcard.android.view.CustomViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocationInfoFragment  extends BaseFragment implements View.OnClickListener {

    /**
     * Elapsed-realtime timestamp of the last accepted click; starting at 0 lets the first click
     * through unless the device booted less than the interval ago.
     */
    private long mLastClickTime = 0;
    /**
     * Compared as a string with each Location's getMId().
     */
    protected String mId = "";
    /**
     * Partner URL of the company, used only as text in the share message.
     */
    protected String miniSite;
    /**
     * Set by initData; the text, gallery, map and click paths all read it without a null check.
     */
    private Location mLocation;

    private ViewGroup mTopWrapper;
    private CustomViewPager mCompanyImage;
    private RadioGroup mCounter;
    private View mShareBtn;
    private TextView mName;
    private View mPhoneBtn;
    private TextView mCompanyPhone;
    private View mDomainBtn;
    private TextView mCompanyDomain;
    private View mMailBtn;
    private TextView mCompanyMail;
    private View mHoursBtn;
    private View mAddressBtn;
    private TextView mCompanyAddress;
    private MapView mMapView;
    /**
     * Null until the map callback runs; initMaps draws on it.
     */
    private GoogleMap googleMap;
    private TextView txtNotes;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Without an argument mId stays "", no location matches, and mLocation stays null.
            mId = getArguments().getString("LOCATION_TAG", "");
            initData();
        }
    }

    private void initData() {
        // Reads all companies stored for the current data version; only the first one is used
        // below.
        CompanyDBService companyDBService = DaoServiceFactory.getInstance().getService(CompanyDBService.class);
        List<Company> companies = companyDBService.readAll(mSettings.getCurrentVersion());
        // With no company stored, nothing is filled and onUpdate is not called.
        if (companies.isEmpty()) {
            return;
        }
        Company company = companies.get(0);
        miniSite = company.getPartnerUrl();

        // The loop does not break, so if ids repeat the last matching location wins. If none
        // matches, mLocation stays null and onUpdate fails on it.
        for (Location location : company.getLocations()) {
            if (location.getMId().equals(mId)) {
                mLocation = location;
            }
        }

        // Runs on every pass, so a reread refills the views and asks the map for a fresh callback.
        onUpdate();
    }

    @Override
    protected void stopSwipe() {
        // mRefresh is only set in mapViews, so a stop before the views are mapped does nothing.
        if (mRefresh != null) {
            mRefresh.setRefreshing(false);
            // Stopping the spinner also rereads the stored data, so new data is shown each time
            // the swipe is stopped.
            refreshData();
        }
    }

    @Override
    protected void mapViews(View v) {
        mTopWrapper = (ViewGroup) v.findViewById(R.id.topWrapper);
        mCompanyImage = (CustomViewPager) v.findViewById(R.id.companyImage);
        mCounter = (RadioGroup) v.findViewById(R.id.counter);
        mShareBtn = v.findViewById(R.id.shareBtn);
        // mRefresh is a field of the base class, mapped here together with this screen's own
        // views.
        mRefresh = (CustomSwipeRefreshLayout) v.findViewById(R.id.refresh);
        mName = (TextView) v.findViewById(R.id.userName);
        mPhoneBtn = v.findViewById(R.id.phoneBtn);
        mCompanyPhone = (TextView) v.findViewById(R.id.companyPhone);
        mDomainBtn = v.findViewById(R.id.domainBtn);
        mCompanyDomain = (TextView) v.findViewById(R.id.companyDomain);
        mMailBtn = v.findViewById(R.id.mailBtn);
        mCompanyMail = (TextView) v.findViewById(R.id.companyMail);
        mHoursBtn = v.findViewById(R.id.hoursBtn);
        mAddressBtn = v.findViewById(R.id.rlAddress);
        mCompanyAddress = (TextView) v.findViewById(R.id.txtAddress);
        txtNotes = (TextView) v.findViewById(R.id.txtNotes);
        mMapView = (MapView) v.findViewById(R.id.mapView);
    }


    @Override
    protected void initActions() {
        setTitle(getResources().getString(R.string.location_info));

        mShareBtn.setOnClickListener(this);
        // A pull only asks MainActivity to start an update; the screen itself is redrawn later in
        // stopSwipe.
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((MainActivity) getActivity()).startUpdate();
            }
        });

        mPhoneBtn.setOnClickListener(this);
        mDomainBtn.setOnClickListener(this);
        mMailBtn.setOnClickListener(this);
        mHoursBtn.setOnClickListener(this);
        mAddressBtn.setOnClickListener(this);
    }

    private void initMaps() {
        // A refresh draws the marker again, so the earlier one is cleared first.
        googleMap.clear();
        // Holds the single marker so it can be handed to initCamera with the map.
        List<Marker> markers = new ArrayList<>();

        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_company_marker);

        // Latitude and longitude are read through floatValue and widened back to double for
        // LatLng.
        double latDouble = mLocation.getLat().floatValue();
        double lngDouble = mLocation.getLon().floatValue();
        markers.add(googleMap.addMarker(new MarkerOptions().position(
                new LatLng(latDouble, lngDouble)).icon(icon).title(mLocation.getName())));
        initCamera(markers, googleMap);
        initPopupMap(googleMap);
    }

    /**
     * The map is started from here rather than from a lifecycle callback. It is created with a
     * null saved state, so camera state is not restored; the screen's resume, pause and
     * destroy are passed on to it below.
     */
    public void onUpdate() {
        // Texts and gallery are filled at once; only the marker waits for the map.
        updateText();

        mMapView.onCreate(null);
        mMapView.setClickable(true);
        // The map arrives asynchronously through callback, so googleMap is still unset when this
        // returns.
        mMapView.getMapAsync(callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the host lifecycle passed on by hand to draw and update.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment itself pauses.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroyed with the view, since the MapView belongs to the layout that goes away here.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * One shared callback for every getMapAsync call; it forwards the map to onReadyMap.
     */
    private final OnMapReadyCallback callback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            onReadyMap(googleMap);
        }
    };

    /**
     * Runs once per map callback: stores the map, sends taps on it to the same handler as the
     * address row, hides the map toolbar, then draws the marker.
     */
    protected void onReadyMap(GoogleMap googleMap) {
        this.googleMap = googleMap;

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                checkMapSelection();
            }
        });

        // Turns off the Maps toolbar that would otherwise appear on a marker tap.
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        initMaps();
    }

    private void updateText() {
        // The gallery is rebuilt before the texts are set.
        initGallery();

        mName.setText(mLocation.getName());
        mCompanyPhone.setText(mLocation.getPhone());
        mCompanyDomain.setText(mLocation.getWeb());
        mCompanyMail.setText(mLocation.getEmail());
        mCompanyAddress.setText(mLocation.getAddress());

        txtNotes.setText(mLocation.getNotes());

        // Notes may be null and are hidden then; address, phone, web and email are read without a
        // null check.
        if (mLocation.getNotes() != null) {
            txtNotes.setVisibility(mLocation.getNotes().isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            txtNotes.setVisibility(View.GONE);
        }

        // The address row hides only when empty, while phone, web and mail rows hide when blank
        // after trim, so a value of "  " keeps the address row but hides a phone row.
        mAddressBtn.setVisibility(mLocation.getAddress().isEmpty() ? View.GONE : View.VISIBLE);
        mPhoneBtn.setVisibility(mLocation.getPhone().trim().isEmpty() ? View.GONE : View.VISIBLE);
        mDomainBtn.setVisibility(mLocation.getWeb().trim().isEmpty() ? View.GONE : View.VISIBLE);
        mMailBtn.setVisibility(mLocation.getEmail().trim().isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void refreshData() {
        // The location is read again for the current data version and redrawn, map included.
        initData();
        initMaps();
    }

    private void initGallery() {
        // Collects the non-empty image values in slot order; with image1 empty and image2 and
        // image3 set, the pager gets two pages.
        List<String> imgList = new ArrayList<>();
        addToList(mLocation.getImage1(), imgList);
        addToList(mLocation.getImage2(), imgList);
        addToList(mLocation.getImage3(), imgList);

        // one page indicator per image
        mCounter.removeAllViews();
        for (int i = 0; i < imgList.size(); i++) {
            mCounter.addView(getCounterView());
        }
        // With no images the counter has no children and this does nothing.
        checkCounter(0);

        GalleryPagerAdapter galleryPagerAdapter = new GalleryPagerAdapter(imgList, getActivity());
        mCompanyImage.setAdapter(galleryPagerAdapter);
        // Only onPageSelected matters: it moves the checked dot to the newly selected page.
        mCompanyImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                checkCounter(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The top wrapper is hidden when the list is empty.
        mTopWrapper.setVisibility(imgList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private View getCounterView() {
        // Builds one indicator dot: a square of counter_margin on each side, with the same margin
        // around it, drawn by background_counter.
        RadioButton item = new RadioButton(getActivity());

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.counter_margin),
                getResources().getDimensionPixelSize(R.dimen.counter_margin));
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.counter_margin);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.counter_margin);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.counter_margin);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.counter_margin);

        item.setLayoutParams(params);
        item.setButtonDrawable(R.drawable.background_counter);
        // Not clickable, so the dots only follow the pager and a tap cannot check one.
        item.setClickable(false);

        return item;
    }

    /**
     * Checks only the dot at position and clears all others; a position past the last child leaves
     * every dot unchecked.
     */
    private void checkCounter(int position) {
        int count = mCounter.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mCounter.getChildAt(i);
            if (i == position) {
                if (v != null) {
                    ((RadioButton) v).setChecked(true);
                }
                continue;
            }
            if (v != null) {
                ((RadioButton) v).setChecked(false);
            }
        }
    }

    private void addToList(String s, List<String> list) {
        // Skips null and empty values so the dots and pages only count real images.
        if (s != null && !s.isEmpty()) {
            list.add(s);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_location_info;
    }

    @Override
    public String getPopBakStackTag() {
        // Shared by every instance, while getFragmentName appends hashCode to tell instances
        // apart.
        return LocationInfoFragment.class.getName();
    }

    @Override
    public String getFragmentName() {
        return LocationInfoFragment.class.getName() + hashCode();
    }

    @Override
    public void onClick(View v) {

        // ignore repeated clicks within the configured interval
        long preventTime = getContext().getResources().getInteger(R.integer.double_click_prevent_duration);
        // With an interval of 500, after a tap accepted at 1000 ms a tap at 1300 ms is dropped and
        // one at 1600 ms is handled, since only accepted taps update mLastClickTime.
        if (SystemClock.elapsedRealtime() - mLastClickTime < preventTime) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.shareBtn:
                // Passes an empty string, the location name, and a text of the form "name: partner
                // URL" to sendMail.
                LinkUtil.sendMail(getActivity(), "", mLocation.getName(), mLocation.getName() + ": " + miniSite);
                break;
            case R.id.phoneBtn:
                clickPhone();
                break;
            case R.id.domainBtn:
                // The web and mail rows act only when a value is present.
                if (mLocation.getWeb().length() > 0) {
                    LinkUtil.openUrl(getActivity(), mLocation.getWeb());
                }
                break;
            case R.id.mailBtn:
                if (mLocation.getEmail().length() > 0) {
                    LinkUtil.sendEmail(getActivity(), mLocation.getEmail(), mLocation.getName(),
                            getResources().getString(R.string.message_body));
                }
                break;
            case R.id.hoursBtn:
                Bundle bundle = new Bundle();
                // OpeningHoursFragment receives the location id under "ID_TAG".
                bundle.putString("ID_TAG", mLocation.getMId());
                ((MainActivity) getActivity()).openFragment(OpeningHoursFragment.class, true, bundle);
                break;
            case R.id.rlAddress:
                // The address row and a tap on the map lead to the same map choice.
                checkMapSelection();
                break;
        }
    }

    private void clickPhone() {
        // An empty phone value does nothing.
        if (mLocation.getPhone().length() > 0) {
            // Runtime permissions exist from Android 6.0 (M); below it CALL_PHONE is granted at
            // install, so the call is made directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((BaseActivity) getActivity()).initPermission();

                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.CALL_PHONE);
                // A non-empty result from checkPermission leads to a permission request instead of
                // a call; an empty one places the call now.
                if (!((BaseActivity) getActivity()).checkPermission(permissions).isEmpty()) {
                    ((BaseActivity) getActivity()).requestPermissions(permissions, BaseActivity.PERMISSION_PHONE_REQUEST_CODE);
                } else {
                    ((MainActivity) getActivity()).makeCall(mLocation.getPhone(), this);
                }
            } else {
                ((MainActivity) getActivity()).makeCall(mLocation.getPhone(), this);
            }
        }
    }

    /**
     * Delivered on the main thread by EventBus; places the same call clickPhone makes, without the
     * permission check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenPhoneEvent event) {
        super.onEvent(event);

        ((MainActivity) getActivity()).makeCall(mLocation.getPhone(), this);
    }

    private void checkMapSelection() {
        // Without a network connection an error is shown and no map choice opens.
        if (!((BaseActivity) getActivity()).isNetworkAvailable()) {
            showError(getResources().getString(R.string.NO_INTERNET_CONNECTION));
            return;
        }
        MapUtil.checkMapSelection(getActivity(), mLocation);
    }
}

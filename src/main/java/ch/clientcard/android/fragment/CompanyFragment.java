/*
 * Shows the company read from the local database for a data version as a list built by
 * PlaceAdapter, and routes header actions (phone, map, opening hours, address) from headerListener
 * to call, map or screen-opening methods. initData sets the list's layout and calls update, which
 * refresh also reuses with a new version. mCompany is set only in update and is read by the share,
 * map and phone-event handlers, so these rely on a successful load. Several handlers share the
 * inherited mLastClickTime to drop taps repeated within the double_click_prevent_duration window.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.adapter.PlaceAdapter;
import ch.clientcard.android.adapter.holder.interfaces.HeaderListener;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.events.OpenPhoneEvent;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.utils.LinkUtil;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CompanyFragment extends BaseRNFragment implements PlaceAdapter.ItemClickListener {

    private View mShareBtn;
    private RecyclerView recyclerView;
    private Company mCompany;
    private TabLayout tabExtra;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_company;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // A vertical, non-reversed layout manager is set here, before update attaches an adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false));

        // The first load uses the version stored in settings; refresh can later pass another
        // version.
        update(mSettings.getCurrentVersion());
    }

    @Override
    public void initToolbar(View view) {
        // Only the toolbar lookup happens here; the back icon is added later in updToolbar, once
        // the company's booking flag is known.
        mToolbar = view.findViewById(R.id.toolbar);
        if (mToolbar == null) {
            return;
        }
    }

    /**
     * Returns false on an empty result and leaves the adapter, share listener and mCompany as they
     * were; returns true after showing the new data, which refresh passes on to its caller.
     */
    private boolean update(long version) {

        // The title is set before the read, so it shows even when no company is found.
        setTitle(getResources().getString(R.string.company));

        CompanyDBService companyDBService = DaoServiceFactory.getInstance()
                .getService(CompanyDBService.class);
        List<Company> companies = companyDBService.readAll(version);

        if (companies.isEmpty()) {
            return false;
        }
        // Wired only once a company is loaded, as the share text needs it.
        mShareBtn.setOnClickListener(this);

        // Only the first company is shown; any further rows are ignored.
        mCompany = companies.get(0);

        PlaceAdapter adapter = new PlaceAdapter(mCompany, headerListener);
        adapter.addItemClickListener(this);

        recyclerView.setAdapter(adapter);
        // Must run after mCompany is assigned, since updToolbar reads its booking flag.
        updToolbar();

        return true;
    }

    private void updToolbar() {
        // Without the booking flag the toolbar is left unchanged; an icon set by an earlier load
        // is not removed.
        if (!mCompany.getBooking()) {
            return;
        }
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with a 500 ms window and a tap 300 ms after the last accepted one, the
                // tap is dropped and mLastClickTime stays unchanged.
                if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources()
                        .getInteger(R.integer.double_click_prevent_duration)) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void mapViews(View v) {
        // The share button gets its listener only in update; search is wired at once.
        mShareBtn = v.findViewById(R.id.shareBtn);
        v.findViewById(R.id.searchBtn).setOnClickListener(this);
        // mRefresh is an inherited field.
        mRefresh = v.findViewById(R.id.refresh);
        recyclerView = v.findViewById(R.id.recycler);
    }

    @Override
    public boolean refresh(long version) {
        return update(version);
    }

    @Override
    public String getPopBakStackTag() {
        // Every instance shares the class-name tag, while getFragmentName appends hashCode so each
        // instance gets its own name.
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        return CompanyFragment.class.getName() + this.hashCode();
    }

    public static String getGlobalTag() {
        return CompanyFragment.class.getName();
    }

    @Override
    public void onClick(View view) {
        // Base handling runs for every click before the ids handled here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.shareBtn:
                // Mail with an empty recipient, the company name as subject and "name: partnerUrl"
                // as body; e.g. name N and URL U give "N: U".
                LinkUtil.sendMail(getActivity(), "", mCompany.getName(),
                        mCompany.getName() + ": " + mCompany.getPartnerUrl());
                break;
            case R.id.searchBtn:
                ((MainActivity) getActivity()).openFragment(SearchFragment.class, true, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(String locationId) {
        Bundle bundle = new Bundle();
        // The location id goes under LOCATION_TAG.
        bundle.putString("LOCATION_TAG", locationId);
        ((MainActivity) getActivity()).openFragment(LocationInfoFragment.class, true, bundle);
    }

    /**
     * Opens the map with all locations if the network is available
     */
    protected void checkMapAll() {
        // Without a network the error is shown and no map opens.
        if (!isNetworkAvailable()) {
            showError(getResources().getString(R.string.NO_INTERNET_CONNECTION));
            return;
        }

        Bundle bundle = new Bundle();
        // ALL mode, with the current version for the map to read from.
        bundle.putSerializable("MAP_MODE", MapFragment.MapMode.ALL);
        bundle.putLong("VERSION", mSettings.getCurrentVersion());
        ((BaseActivity) getActivity()).openFragment(MapFragment.class, true, bundle);

    }

    /**
     * Opens the map for the company's first location if the network is available
     */
    protected void checkMapSelection() {
        if (!isNetworkAvailable()) {
            showError(getResources().getString(R.string.NO_INTERNET_CONNECTION));
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("MAP_MODE", MapFragment.MapMode.SINGLE);
        bundle.putLong("VERSION", mSettings.getCurrentVersion());
        // The coordinates come from the first of mCompany's locations, so a company must already
        // be loaded.
        bundle.putFloat("LATITUDE", mCompany.getLocations().get(0).getLat());
        bundle.putFloat("LONGITUDE", mCompany.getLocations().get(0).getLon());

        ((BaseActivity) getActivity()).openFragment(SingleMapFragment.class, true, bundle);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenPhoneEvent event) {
        // Runs on the main thread after base handling and dials the first location's phone.
        super.onEvent(event);
        ((MainActivity) getActivity()).makeCall(mCompany.getLocations().get(0).getPhone(),
                CompanyFragment.this);
    }

    /**
     * Forwards header callbacks to the public methods below; phone, map and address go through
     * clickTime, opening hours does not.
     */
    private final HeaderListener headerListener = new HeaderListener() {
        @Override
        public void clickPhone(String phone) {
            openPhone(phone);
        }

        @Override
        public void clickMap() {
            openMapScreen();
        }

        @Override
        public void openHours(String locationId) {
            openHoursScreen(locationId);

        }

        @Override
        public void openAddress() {
            openAddressScreen();
        }
    };

    public void openMapScreen() {
        if (clickTime()) {
            return;
        }

        checkMapAll();
    }

    public void openAddressScreen() {
        if (clickTime()) {
            return;
        }
        checkMapSelection();
    }

    public void openPhone(String phone) {
        if (clickTime()) {
            return;
        }

        ((MainActivity) getActivity()).makeCall(phone, CompanyFragment.this);
    }

    public void openHoursScreen(String locationId) {
        Bundle bundle = new Bundle();
        // Opens without a click-time check; the location id goes under ID_TAG.
        bundle.putString("ID_TAG", locationId);
        ((MainActivity) getActivity()).openFragment(OpeningHoursFragment.class, true, bundle);
    }

    /**
     * Returns true when the tap falls inside the window, telling the caller to skip it; the
     * timestamp moves only on accepted taps. Example: window 500 ms, taps at 1000 and 1400 ms: the
     * second returns true and the stored time stays 1000, so a tap at 1600 passes.
     */
    public boolean clickTime() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources()
                .getInteger(R.integer.double_click_prevent_duration)) {
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

}

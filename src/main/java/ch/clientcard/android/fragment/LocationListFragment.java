/*
 * Lists those locations of the first stored company whose numeric ids appear in the "LOCATION_TAG"
 * integer list of the arguments. update rereads the company for a data version, filters its
 * locations, installs a new adapter and sets the toolbar's back arrow; refresh runs it again for a
 * new version. A tapped row opens LocationInfoFragment with that id as a string under the same
 * key. The back arrow and row taps share one click timestamp, so either one blocks the other
 * within the configured interval.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.adapter.LocationAdapter;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.Location;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class LocationListFragment extends BaseFragment implements LocationAdapter.ItemClickListener {

    private long mLastClickTime = 0;
    private RecyclerView recyclerView;
    private List<Location> mLocations;
    private Company mCompany;
    /**
     * Replaced by the argument list on each update; the empty list is only the starting value.
     */
    private ArrayList<Integer> mLocationIds = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The layout manager is set once here, while update may run again through refresh with
        // another version.
        update(mSettings.getCurrentVersion());
    }

    /**
     * Returns false only when no company is stored for version. The list and adapter are then left
     * as they were.
     */
    private boolean update(long version) {
        setTitle(getResources().getString(R.string.available_at));
        CompanyDBService companyDBService = DaoServiceFactory.getInstance().getService(CompanyDBService.class);
        List<Company> companies = companyDBService.readAll(version);
        if (companies.isEmpty()) {
            return false;
        }
        mCompany = companies.get(0);

        // Read from the arguments without a null check, so the fragment must be opened with this
        // list set.
        mLocationIds = getArguments().getIntegerArrayList("LOCATION_TAG");
        mLocations = new ArrayList<>();

        for (Location loc : mCompany.getLocations()) {
            // Ids are parsed to int here, so a non-numeric id throws NumberFormatException. Order
            // follows the company: with ids [3, 7] and locations "7", "5", "3", the list shows "7"
            // then "3".
            if (mLocationIds.contains(Integer.parseInt(loc.getMId()))) {
                mLocations.add(loc);
            }
        }

        // A new adapter on each update replaces the old one, so the click listener is added to it
        // again each time.
        LocationAdapter adapter = new LocationAdapter(mLocations);
        recyclerView.setAdapter(adapter);
        ((LocationAdapter) recyclerView.getAdapter()).addItemClickListener(this);
        updToolbar();
        return true;
    }

    private void updToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        // Same debounce as clickTime, written inline, and sharing mLastClickTime with row taps.
        mToolbar.setNavigationOnClickListener( v -> {
            long preventTime = getContext().getResources().getInteger(R.integer.double_click_prevent_duration);
            if (SystemClock.elapsedRealtime() - mLastClickTime < preventTime) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            getActivity().onBackPressed();
        });
    }

    @Override
    protected void mapViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
    }

    @Override
    protected void initActions() {
    }

    @Override
    public boolean refresh(long version) {
        return update(version);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_location_list;
    }

    public static String getGlobalTag() {
        return LocationListFragment.class.getName();
    }

    @Override
    public String getPopBakStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        // Returns null, while LocationInfoFragment and LoginFragment build a name from the class
        // name and hashCode.
        return null;
    }

    @Override
    public void onItemClick(String id) {
        if (clickTime()) return;
        Bundle bundle = new Bundle();
        // LocationInfoFragment reads this key as a string and matches it against getMId().
        bundle.putString("LOCATION_TAG", id);
        ((MainActivity) getActivity()).openFragment(LocationInfoFragment.class, true, bundle);
    }

    // returns true when the click came too soon after the previous one
    private boolean clickTime() {
        long preventTime = getContext().getResources().getInteger(R.integer.double_click_prevent_duration);
        if (SystemClock.elapsedRealtime() - mLastClickTime < preventTime) {
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }
}

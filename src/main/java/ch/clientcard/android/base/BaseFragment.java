/*
 * Base class for the screens hosted by BaseActivity. The layout is inflated from the subclass's
 * resource; onViewCreated then reads Settings, runs mapViews and sets up the toolbar, and
 * afterwards onActivityCreated runs initActions and then initData, so both can rely on mapped
 * views. The host moves between fragments through NavigationHandler and calls back into onClose,
 * onNewFragmentOpen and onResumeFromBackStack. The fragment's own SpiceManager and its EventBus
 * subscriptions are live only between onResume and onPause: a RefreshEvent triggers refresh with
 * the stored version and an UpdateEvent ends the swipe indicator. Keyboard, toolbar, error, sizing
 * and map helpers round it out.
 */
package ch.clientcard.android.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.clientcard.android.R;
import ch.clientcard.android.events.RefreshEvent;
import ch.clientcard.android.events.UpdateEvent;
import ch.clientcard.android.service.robospice.RequestService;
import ch.clientcard.android.service.robospice.result.BaseResult;
import ch.clientcard.android.utils.Settings;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.octo.android.robospice.SpiceManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the focus listener for views passed to addToFocusListener, remembering the most recent
 * one to gain focus.
 */
public abstract class BaseFragment extends Fragment implements View.OnFocusChangeListener {

    /**
     * Separate from the host activity's manager; started in onResume and stopped in onPause.
     */
    protected SpiceManager spiceManager = new SpiceManager(RequestService.class);
    /**
     * Not assigned in this class; stopSwipe does nothing until a subclass sets it.
     */
    protected SwipeRefreshLayout mRefresh;
    protected Settings mSettings;

    protected Toolbar mToolbar;
    /**
     * Host should implement this class to navigation between fragment
     */
    public interface NavigationHandler {
        void openFragment(Class<? extends BaseFragment> clazz, boolean addToBackStack,
                          Bundle arguments, boolean animate);

        void doneFragment(String backStackTag);

        void openRootFragment(Class<? extends BaseFragment> clazz, Bundle arguments);

        void closeFragment(final BaseFragment baseFragment);
    }

    /**
     * Used by openFragment as both fragment tag and back-stack name; an empty value makes
     * doneFragment behave like a back press.
     */
    public abstract String getPopBakStackTag();

    public abstract String getFragmentName();

    protected abstract int getLayoutResourceId();

    protected abstract void mapViews(View rootView);

    protected abstract void initActions();

    protected abstract void initData(Bundle savedInstanceState);

    private View mFocusedView;

    /**
     * elapsedRealtime of the last accepted toolbar back tap; starting at 0 lets the first tap
     * through.
     */
    private long mLastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.e(getClass().getSimpleName(), "onCreateView");
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    protected void addToFocusListener(View... views) {
        for (View view : views)
            view.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus is recorded, so after focus leaves, the last focused view is still
        // returned.
        if (hasFocus)
            mFocusedView = view;
    }

    /**
     * Posting to a Handler defers the focus request and keyboard call until the current message
     * finishes; nothing is posted when the fragment is not attached.
     */
    protected void showSoftKeyboard(final View view) {
        if (getActivity() == null)
            return;

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Prefers the given view's window token and falls back to the activity's focused view; with
     * neither, nothing happens. The fragment must be attached.
     */
    public void hideSoftKeyboard(View forcusedView) {
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        IBinder binder = forcusedView != null ? forcusedView.getWindowToken() : null;

        if (binder == null && getActivity().getCurrentFocus() != null)
            binder = getActivity().getCurrentFocus().getWindowToken();

        if (binder != null)
            manager.hideSoftInputFromWindow(binder, 0);
    }

    protected View getFocusedView() {
        return mFocusedView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes and skips onCreate
        // when its activity is re-created.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before mapViews so subclasses can read mSettings while mapping views.
        mSettings = Settings.getInstance();
        mapViews(view);
        initToolbar(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Actions are wired before data loads, and both run only once the activity exists.
        initActions();
        initData(savedInstanceState);
    }

    /**
     * Toolbar is optional. The back tap is debounced: a tap within double_click_prevent_duration
     * ms of the last accepted tap is ignored, for example a tap 200 ms after another when the
     * resource is larger.
     */
    public void initToolbar(View rootView) {
        mToolbar = rootView.findViewById(R.id.toolbar);
        if (mToolbar == null)
            return;
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources().getInteger(R.integer.double_click_prevent_duration))
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();

                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Does nothing before onViewCreated or when the layout has no toolbar.
     */
    public void setTitle(String title) {
        if (mToolbar == null)
            return;
        mToolbar.setTitle(title);
    }

    public void setSubTitle(String subTitle) {
        if (mToolbar == null)
            return;
        mToolbar.setSubtitle(subTitle);
    }

    /**
     * close fragment and pass to activity for custom actions
     */
    public void onClose() {
        ((NavigationHandler) getActivity()).closeFragment(this);
    }

    /**
     * The covered fragment's view was kept, not re-created, so only its actions are re-run when it
     * returns to the top.
     */
    public void onResumeFromBackStack() {
        initActions();
    }

    /**
     * Called by BaseActivity.openFragment just before another fragment is added over this one.
     */
    public void onNewFragmentOpen() {
        // for override
    }

    /**
     * Mirrors onResume, so events and requests are handled only while this fragment is resumed.
     */
    @Override
    public void onPause() {
        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        spiceManager.start(getActivity());
        EventBus.getDefault().register(this);
        super.onResume();
    }

    /**
     * Registration starts in onResume, after onViewCreated has set mSettings, so it is non-null
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent refreshEvent) {
        refresh(mSettings.getCurrentVersion());
    }

    /**
     * Matches every posted event type and ignores it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object object) {}

    /**
     * True only for a non-null result whose status is 200.
     */
    protected boolean checkStatus(BaseResult baseResult) {
        return baseResult != null && baseResult.getStatus() == 200;
    }

    /**
     * Unlike the activity's version, error is treated as a string resource name. getIdentifier
     * returns 0 for an unknown name and getString(0) throws, so the raw text is shown instead.
     */
    protected void showError(String error){
        if (error!=null && !error.isEmpty()){
            try {
                String textError = getString(getResources().getIdentifier(error,"string",getActivity().getPackageName()));
                Toast.makeText(getActivity(),textError, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Log.e(BaseFragment.class.getSimpleName(), ex.getMessage(), ex);
                Toast.makeText(getActivity(),error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Default does nothing and returns true.
     */
    public boolean refresh(long currentVersion) {
        return true;
    }

    public void invalidateData(){

    }

    /**
     * Height is (screen width − 2 × passport_text_margin_out) × multiplier and width matches the
     * parent; for example, width 1080 px with a 32 px margin and multiplier 0.5 gives (1080 − 64)
     * × 0.5 = 508 px. The context must be a BaseActivity.
     */
    public void setLayoutParams(ViewGroup rl, float layoutMultiplier) {
        int old_padding = getResources().getDimensionPixelSize(R.dimen.passport_text_margin_out) * 2;
        int newsHeight = (int) ((((BaseActivity) getContext()).getScreenWidth() - old_padding) * layoutMultiplier);
        ViewGroup.LayoutParams layoutParams = rl.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newsHeight);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = newsHeight;
        }
        rl.setLayoutParams(layoutParams);
    }

    protected void stopSwipe() {
        if (mRefresh != null) {
            mRefresh.setRefreshing(false);
        }
    }

    /**
     * getInfoWindow returns a full custom view showing the marker title, so getInfoContents is
     * never consulted and returns null.
     */
    protected void initPopupMap(GoogleMap googleMap) {
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View view = View.inflate(getActivity(), R.layout.popup_pin, null);
                ((TextView) view.findViewById(R.id.title)).setText(marker.getTitle());
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    /**
     * An empty list leaves the camera unchanged, one marker centres it at zoom 9, and two or more
     * fit all markers with 100 px padding. The bounds variant requires the map view to have been
     * laid out already.
     */
    protected static void initCamera(List<Marker> markers, GoogleMap googleMap) {
        if (!markers.isEmpty()) {
            CameraUpdate cameraUpdate;
            if (markers.size() == 1) {
                float zoom = 9.0F;
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), zoom);
            } else {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : markers) {
                    builder.include(marker.getPosition());
                }
                int padding = 100;
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            }
            googleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Both SUCCESS and FAILURE end the refresh spinner; any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateEvent e) {
        switch (e) {
            case SUCCESS:
                stopSwipe();
                break;
            case FAILURE:
                stopSwipe();
                break;
        }
    }
}

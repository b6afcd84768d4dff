package ch.clientcard.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.JoinNewsLocation;
import ch.clientcard.android.dao.db.models.JoinRewardLocation;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.dialog.ConfirmDialog;
import ch.clientcard.android.events.PushEvent;
import ch.clientcard.android.events.RefreshEvent;
import ch.clientcard.android.events.ShowPopupEvent;
import ch.clientcard.android.events.UpdateEvent;
import ch.clientcard.android.events.UpdateListEvent;
import ch.clientcard.android.fragment.LocationListFragment;
import ch.clientcard.android.fragment.MainFragment;
import ch.clientcard.android.fragment.MapFragment;
import ch.clientcard.android.fragment.NewsDetailFragment;
import ch.clientcard.android.fragment.NewsWelcomeDetailFragment;
import ch.clientcard.android.fragment.RewardDetailFragment;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.JoinNewsLocationService;
import ch.clientcard.android.service.db.JoinRewardLocationService;
import ch.clientcard.android.service.db.LocationDBService;
import ch.clientcard.android.service.db.LocationMapDBService;
import ch.clientcard.android.service.db.NewsDBService;
import ch.clientcard.android.service.db.RewardDBService;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.service.robospice.clientcard.AllDataResult;
import ch.clientcard.android.service.robospice.clientcard.Location;
import ch.clientcard.android.service.robospice.clientcard.LocationMap;
import ch.clientcard.android.service.robospice.clientcard.News;
import ch.clientcard.android.service.robospice.clientcard.Reward;
import ch.clientcard.android.service.robospice.data.LogoutData;
import ch.clientcard.android.service.robospice.data.NewsSeenData;
import ch.clientcard.android.service.robospice.data.RewardSeenData;
import ch.clientcard.android.service.robospice.request.GeneralDataLoadRequest;
import ch.clientcard.android.service.robospice.request.LoaderException;
import ch.clientcard.android.service.robospice.request.LogoutRequest;
import ch.clientcard.android.service.robospice.request.NewsSeenRequest;
import ch.clientcard.android.service.robospice.request.RewardSeenRequest;
import ch.clientcard.android.service.robospice.result.BaseResult;
import ch.clientcard.android.service.robospice.result.GeneralDataLoadResult;
import ch.clientcard.android.utils.DialogUtil;
import ch.clientcard.android.utils.MapUtil;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main Activity - it hosts all the content of the application
 */

public class MainActivity extends BaseActivity implements ConfirmDialog.ConfirmDialogListener {

    /**
     * Request code of the call confirmation, which onConfirmDialogResult dispatches.
     */
    private static final int CALL_REQUEST = 9800;
    private static final String PHONE_KEY = "PHONE_KEY";

    /**
     * Stays false until the first onStart, so the first start does not trigger a sync; every later
     * return to the foreground does.
     */
    private boolean mStartUpdate = false;
    private NetworkStateReceiver mNetworkStateReceiver;

    @Override
    protected void startNewTask() {
//        the user is logged in, so the login screen does not need to be shown next time
        mSettings.setShowLoginActivity(false);
        openRootFragment(MainFragment.class, null);
    }

    public void logout() {
        LogoutData data = new LogoutData(mSettings.getUserToken());
        LogoutRequest request = new LogoutRequest(data);
        // The server logout is not awaited: local data is cleared right away, whether the request
        // succeeds or fails.
        getSpiceManager().execute(request, request.hashCode(), -1L, new RequestListener<BaseResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
            }
        });

//        remove all the logged in user's data from the local storage
        mSettings.logout();
//        start splash screen activity so it will check the login and display the login screen
        startActivity(new Intent(this, SplashActivity.class));
//        finish main activity as it should be dead
        finish();
    }

    /**
     * Clears all shown notifications because the push only signals new data, which the sync below
     * fetches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PushEvent event) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        startUpdate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mStartUpdate) {
            startUpdate();
        }
        mStartUpdate = true;
    }


    /**
     * Returns at once when the token is empty, i.e. after logout.
     */
    public void startUpdate() {
//        check if a user is not logged in anymore
        if (mSettings.getUserToken().isEmpty()) {
            return;
        }
//        if no internet connection and new data could not be downloaded, register network state receiver
        if (!isNetworkAvailable()) {
            // Version 0 means no data has ever been saved, so with no network the app has nothing
            // to show and logs out.
            if (mSettings.getCurrentVersion() == 0) {
                showError(getString(R.string.NO_INTERNET_CONNECTION));
//            log out a user and close the app
                logout();
            } else {
                // With earlier data saved, the app keeps running offline and waits for
                // connectivity to sync.
                initInternetConnectionReciver();
            }
        } else {
            //        load data from the server
            startUploadRequest();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver can still be registered if no sync succeeded while it was active; it is
        // unregistered here so it does not outlive the activity.
        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiver = null;
        }
    }

    /**
     * Registers at most one receiver; repeated offline starts reuse the existing one.
     */
    protected void initInternetConnectionReciver() {
        if (mNetworkStateReceiver != null) {
            return;
        }
        mNetworkStateReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, filter);
    }

    /**
     * Uses the CONNECTIVITY_ACTION broadcast; connecting counts as connected, so the upload may
     * start before the link is fully up.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Find out what the current state is
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (isConnected) {
                startUploadRequest();
            }
        }
    }

    /**
     * Start service to sync local data with the remote database
     */
    private void startUploadRequest() {
        // The request is issued only when a network is available.
        if (!isNetworkAvailable()) {
            return;
        }
        getSpiceManager().execute(new GeneralDataLoadRequest(), new RequestListener<GeneralDataLoadResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                onError(spiceException);
            }

            @Override
            public void onRequestSuccess(GeneralDataLoadResult result) {
                onSuccess(result);
            }
        });
    }

//    callback of data loading failure
    private void onError(SpiceException e) {
//        if already synced at least once before, the synchronization of new data does not need to complete
        if (mSettings.getCurrentVersion() == 0) {
            // With no data ever saved, a failed first sync leaves nothing usable, so the login
            // screen is forced on next start.
            mSettings.setShowLoginActivity(true);
            // LoaderException messages are shown in preference to the generic SpiceException text.
            if (e.getCause() != null && e.getCause() instanceof LoaderException) {
                showError(e.getCause().getMessage());
            } else {
                showError(e.getMessage());
            }
            logout();
        } else {
            // Views refresh from the data stored earlier; only LoaderException failures are shown
            // to the user.
            newDataLoaded();
            if (e.getCause() != null && e.getCause() instanceof LoaderException) {
                showError(e.getCause().getMessage());
            }
        }
    }

//    data download finished
    private void onSuccess(GeneralDataLoadResult result) {
//        unregister the network state receiver, it is no longer needed to stay active as data was updated
        if (mNetworkStateReceiver != null) {
            // Unregistered before the status check, so even a rejected result stops further
            // connectivity-triggered syncs.
            unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiver = null;
        }
//        check if uploaded data result is Ok
        if (result.getResult().getStatus() != 200) {
//            log out user and close application if it's not Ok
            logout();
            return;
        }
//        check if the current application version is blocked or not
        if (!isCheckVersion(result)) {
//            pause the application
            startBlockScreen();
            return;
        }
//        save downloaded data
        saveLocalData(result.getResult());
//        ask the application to show popup
        EventBus.getDefault().post(ShowPopupEvent.SHOW_POPUP_EVENT);
    }

//    check if one should push the application to update its version by checking remote and local versions
    private boolean isCheckVersion(GeneralDataLoadResult result) {
        // With no minimum version from the server, the app is never blocked.
        if (result.getResult().getData().getLastAppVersion() == null) {
            return true;
        }
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Example: installed version code 300006 against a server value of 300007 blocks the
            // app; 300006 or lower passes.
            int version = pInfo.versionCode;
//            compare the versions
            if (version < result.getResult().getData().getLastAppVersion()) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unreadable package info does not block the app; it falls through to true.
            Log.e(getClass().getSimpleName(), e.getMessage(), new LoaderException(""));
        }
        return true;
    }

    //save data to local store
    private void saveLocalData(AllDataResult result) {
//        create a timestamp of data upload
        long timestamp = new Date().getTime();
        // One timestamp stamps every row of this sync, so clearDatabase can drop rows with older
        // stamps.
        List<ch.clientcard.android.dao.db.models.Location> locations = new ArrayList<>();
//        take the company data chunk, add timestamp, save
        Company dbCompany = result.getData().getCompany().getDBCompany(timestamp);
        // The company table is emptied before saving, so exactly one company row remains.
        DaoServiceFactory.getInstance().getService(CompanyDBService.class).deleteAll();
        DaoServiceFactory.getInstance().getService(CompanyDBService.class).saveItem(dbCompany);
        for (Location location: result.getData().getCompany().getLocations()) {
//            take location chunk, add timestamp, save
            ch.clientcard.android.dao.db.models.Location dbLocation = location.getDBLocation(timestamp);
//            as Location belongs to a company, one needs to assign the company id
            dbLocation.setCompanyIdKey(dbCompany.getId());
            locations.add(dbLocation);
        }
//        remove all locations from local storage
        DaoServiceFactory.getInstance().getService(LocationDBService.class).deleteAll();
//        insert current set of locations
        DaoServiceFactory.getInstance().getService(LocationDBService.class).saveAll(locations);
//        get rewards and translate to local model
        List<ch.clientcard.android.dao.db.models.Reward> rewards = new ArrayList<>();
        for (Reward reward: result.getData().getRewards()) {
            rewards.add(reward.getDBReward(timestamp));
        }
//        save rewards, update synced rewards
        DaoServiceFactory.getInstance().getService(RewardDBService.class).saveAll(rewards);
//        save references to the list of locations the current reward is valid for
        for (int i = 0; i< rewards.size(); i++) {
            List<ch.clientcard.android.dao.db.models.LocationMap> locationMaps = new ArrayList<>();
            List<JoinRewardLocation> joinRewardLocations = new ArrayList<>();
            for (LocationMap locationMap: result.getData().getRewards().get(i).getLocations()) {
                ch.clientcard.android.dao.db.models.LocationMap dbLocationMap = locationMap.getDBLocationMap(timestamp);
                locationMaps.add(dbLocationMap);
                JoinRewardLocation joinRewardLocation = new JoinRewardLocation();
                joinRewardLocation.setRewardId(rewards.get(i).getId());
                // Uses the LocationMap id before that map is saved below, so the id must already
                // be set by getDBLocationMap.
                joinRewardLocation.setLocationId(dbLocationMap.getId());
                joinRewardLocation.setVersion(timestamp);
                joinRewardLocations.add(joinRewardLocation);
            }
//            save to the database joins of Reward and Location and the actual saved reference of a location
            DaoServiceFactory.getInstance().getService(LocationMapDBService.class).saveAll(locationMaps);
            DaoServiceFactory.getInstance().getService(JoinRewardLocationService.class).saveAll(joinRewardLocations);
        }
//        save logged in client's data
        User dbUser = result.getData().getUser().getDBUser(timestamp);
        // Only the current user is saved; no deleteAll runs first.
        DaoServiceFactory.getInstance().getService(UserDBService.class).save(dbUser);
//        get news, map to local DB models
        List<ch.clientcard.android.dao.db.models.News> newsList = new ArrayList<>();
        for (News news: result.getData().getNews()) {
            newsList.add(news.getDBNews(timestamp));
        }
//        save news with timestamp of upload
        DaoServiceFactory.getInstance().getService(NewsDBService.class).saveAll(newsList);
//        save references to the list of locations the current news is valid for
        for (int i = 0; i< newsList.size(); i++) {
            List<ch.clientcard.android.dao.db.models.LocationMap> locationMaps = new ArrayList<>();
            List<JoinNewsLocation> joinNewsLocations = new ArrayList<>();
            for (LocationMap locationMap: result.getData().getNews().get(i).getLocations()) {
                ch.clientcard.android.dao.db.models.LocationMap dbLocationMap = locationMap.getDBLocationMap(timestamp);
                locationMaps.add(dbLocationMap);
                JoinNewsLocation joinNewsLocation = new JoinNewsLocation();
                joinNewsLocation.setNewsId(newsList.get(i).getId());
                joinNewsLocation.setLocationId(dbLocationMap.getId());
                joinNewsLocation.setVersion(timestamp);
                joinNewsLocations.add(joinNewsLocation);
            }
//            save to the database joins of News and Location and the actual saved reference of a location
            DaoServiceFactory.getInstance().getService(LocationMapDBService.class).saveAll(locationMaps);
            DaoServiceFactory.getInstance().getService(JoinNewsLocationService.class).saveAll(joinNewsLocations);
        }

//        save data on logo
        mSettings.setCompanyLogo(dbCompany.getLogo());
//        set current version of data (since all data is new, current version is not needed)
        // The timestamp becomes the data version; any nonzero value marks that a sync has
        // completed.
        mSettings.setCurrentVersion(timestamp);
        mSettings.save();
//        successful upload of data - ask other elements of the app to refresh data
        newDataLoaded();
//        clear old data from local
        clearDatabase(timestamp);
    }

//    pass events to ask other components to refresh their views
    private void newDataLoaded() {
        // Posted on both a successful save and a failed resync, so views always reload from local
        // storage.
        EventBus.getDefault().post(RefreshEvent.REFRESH);
        EventBus.getDefault().post(UpdateEvent.SUCCESS);
    }

//    open news from the fragment and mark it as seen. Refresh all other views
    public void openNews(final ch.clientcard.android.dao.db.models.News model) {
        // The detail screen opens at once; the seen flag is stored locally only after the server
        // confirms it.
        getSpiceManager().execute(new NewsSeenRequest(new NewsSeenData(mSettings.getUserToken(), model.getMId())),
                new RequestListener<BaseResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {}

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        model.setIsSeen(true);
                        DaoServiceFactory.getInstance().getService(NewsDBService.class).save(model);
                        // The clear call runs after saving the updated model, before listeners
                        // reload the news list.
                        DaoServiceFactory.getInstance().getService(NewsDBService.class).clear();
                        EventBus.getDefault().post(UpdateListEvent.NEWS);
                    }
                });
        Bundle bundle = new Bundle();
        // The detail fragment receives the server id (mId) under ID_TAG, not the local row id.
        bundle.putInt("ID_TAG", model.getMId());
        openFragment(NewsDetailFragment.class, true, bundle);
    }

//    open reward from the fragment, mark it as seen. Refresh all other views
    public void openReward(final ch.clientcard.android.dao.db.models.Reward model) {
        getSpiceManager().execute(new RewardSeenRequest(new RewardSeenData(mSettings.getUserToken(), model.getMId())),
                new RequestListener<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        model.setIsSeen(true);
                        DaoServiceFactory.getInstance().getService(RewardDBService.class).save(model);
                        DaoServiceFactory.getInstance().getService(RewardDBService.class).clear();
                        EventBus.getDefault().post(UpdateListEvent.REWARDS);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {}
                });

        Bundle bundle = new Bundle();
        bundle.putInt("ID_TAG", model.getMId());
        openFragment(RewardDetailFragment.class, true, bundle);
    }

//    open list of locations from detailed news or reward
    public void openLocationList(ArrayList<Integer> locationIds) {

        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("LOCATION_TAG", locationIds);
        openFragment(LocationListFragment.class, true, bundle);
    }

//    open welcome page for advertisement
    public void openWelcomeNews() {
        openFragment(NewsWelcomeDetailFragment.class, true, new Bundle());
    }

    private void confirmMap(Intent intent) {
        // Double.MIN_VALUE is the smallest positive double, used as a "missing" sentinel that real
        // coordinates do not hit in practice.
        Double latitude = intent.getDoubleExtra("LATITUDE", Double.MIN_VALUE);
        Double longitude = intent.getDoubleExtra("LONGITUDE", Double.MIN_VALUE);
        if (!latitude.equals(Double.MIN_VALUE) && !longitude.equals(Double.MIN_VALUE)) {
            openGoogleMaps(latitude, longitude);
        }
    }

    /**
     * Shows dialog and confirms opening Google Maps if pressed positive
     * @param latitude
     * @param longitude
     * @param fragment
     */
    public void openGoogleMapDialog(double latitude, double longitude, Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putDouble("LATITUDE", latitude);
        bundle.putDouble("LONGITUDE", longitude);
        bundle.putString("TITLE_KEY", getString(R.string.get_directions));
        // The key includes a trailing space; the dialog must read "MESSAGE_KEY " exactly.
        bundle.putString("MESSAGE_KEY ", getString(R.string.opend_directions_in_maps));
        // The request code is matched by its case in onConfirmDialogResult.
        DialogUtil.showDialogConfirm(bundle, fragment, MapFragment.MAP_REQUEST_CODE);
    }

    public void openGoogleMaps(double latitude, double longitude) {
        String uri = MapUtil.getGoogleMapUrl(latitude, longitude);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public void makeCall(String phone, Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString(PHONE_KEY, phone);
        bundle.putString("TITLE_KEY", getResources().getString(R.string.call_message));
        // Same trailing-space key as the map dialog; the phone number doubles as the message.
        bundle.putString("MESSAGE_KEY ", phone);
        DialogUtil.showDialogConfirm(bundle, fragment, CALL_REQUEST);
    }

    /**
     * Result method from popup dialog on closing
     * @param requestCode
     * @param resultCode
     * @param result
     */
    @Override
    public void onConfirmDialogResult(int requestCode, int resultCode, Intent result) {
        // Cancelled dialogs do nothing; only a positive result is dispatched by request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case MapFragment.MAP_REQUEST_CODE:
                    confirmMap(result);
                    break;
                case CALL_REQUEST:
                    makeCall(result);
                    break;
            }
        }
    }

    private void makeCall(Intent intent) {
        String phone = intent.getStringExtra(PHONE_KEY);
        if (phone == null || phone.isEmpty()) {
            return;
        }
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phone));
        // From Android M on, the call is silently dropped when CALL_PHONE has not been granted; no
        // permission request is made here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(callIntent);
        } else {
            startActivity(callIntent);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    @Override
    protected void restoreFragments() {}


}

/*
 * Startup screen that decides where the app goes next. With no stored user token it opens the
 * login screen; otherwise it loads the full data set through a RoboSpice request. A load with
 * status 200 and an acceptable app version is written into the local database under one shared
 * timestamp and recorded in the settings, and then the main screen opens; an app that is too old
 * leads to the block screen instead. On failure it falls back to the main screen if a data version
 * was stored earlier, else to login with an error. When it is offline with no stored version, a
 * connectivity receiver waits for a network and then retries the load once.
 */
package ch.clientcard.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.JoinNewsLocation;
import ch.clientcard.android.dao.db.models.JoinRewardLocation;
import ch.clientcard.android.dao.db.models.Location;
import ch.clientcard.android.dao.db.models.LocationMap;
import ch.clientcard.android.dao.db.models.News;
import ch.clientcard.android.dao.db.models.Reward;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.events.PushEvent;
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
import ch.clientcard.android.service.robospice.request.GeneralDataLoadRequest;
import ch.clientcard.android.service.robospice.request.LoaderException;
import ch.clientcard.android.service.robospice.result.GeneralDataLoadResult;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends BaseActivity {

    /**
     * Set by mapView, which startNewTask calls before it writes the company name.
     */
    private TextView mCompanyName;
    /**
     * Non-null only while the receiver is registered; onDestroy and the receiver itself both reset
     * it to null after unregistering, so the receiver is never unregistered twice.
     */
    private NetworkStateReceiver mNetworkStateReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(SplashActivity.class.getName(), getResources().getString(R.string.resolution));
    }

    private void mapView() {
        mCompanyName = findViewById(R.id.companyName);
    }

    /**
     * Binds the view and shows the company name, then routes: without a token it goes straight to
     * login and finishes this screen, with a token it starts the update path.
     */
    @Override
    protected void startNewTask() {
        mapView();
        mCompanyName.setText(getResources().getString(R.string.company_name));
        if (!userLogged()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            startUpdate();
        }

    }

    /**
     * A user counts as logged in when the stored token is non-empty.
     */
    private boolean userLogged() {
        return !mSettings.getUserToken().isEmpty();
    }

    /**
     * With no network and no stored data version (0) there is nothing to show, so it reports the
     * missing connection and registers a receiver that retries once a network appears. In every
     * other case, including offline with earlier data, it sends the load request; if that request
     * fails, onError falls back to the main screen whenever a version is stored.
     */
    public void startUpdate() {
        if (!isNetworkAvailable() && mSettings.getCurrentVersion() == 0) {
            if (mSettings.getCurrentVersion() == 0) {
                showError(getString(R.string.NO_INTERNET_CONNECTION));
                initInternetConnectionReciver();
            } else openMainActivity();
        } else startUploadRequest();

    }

    /**
     * finish() removes the splash from the back stack, so pressing Back on the next screen does
     * not return here; openLoginActivity does the same for login.
     */
    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void openLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Both outcomes of the request are forwarded to this activity's handlers, which choose the
     * next screen.
     */
    private void startUploadRequest() {
        getSpiceManager().execute(new GeneralDataLoadRequest(), new RequestListener<GeneralDataLoadResult>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                SplashActivity.this.onError(spiceException);
            }

            @Override
            public void onRequestSuccess(GeneralDataLoadResult result) {
                SplashActivity.this.onSuccess(result);
            }
        });
    }

    /**
     * A non-zero current version means data from an earlier load is stored, so the app continues
     * with it. With none it goes to login and shows the error, taking the message from a
     * LoaderException cause when there is one and from the SpiceException otherwise.
     */
    private void onError(SpiceException spiceException) {
        if (mSettings.getCurrentVersion() != 0) {
            openMainActivity();
        } else {
            openLoginActivity();
            if (spiceException.getCause() != null && spiceException.getCause() instanceof LoaderException)
                showError(spiceException.getCause().getMessage());
            else showError(spiceException.getMessage());
        }
    }

    /**
     * Order of checks: any status other than 200 sends the user to login before the version is
     * looked at; an app older than the server's last version is blocked; only after both checks
     * pass is the data saved, and the main screen opens once saving returns.
     */
    private void onSuccess(GeneralDataLoadResult result) {

        if (result.getResult().getStatus() != 200) {
            openLoginActivity();

        } else if (!isCheckVersion(result)) {
            startBlockScreen();
        } else {
            saveLocalData(result.getResult());
            openMainActivity();
        }
    }


    /**
     * Returns false only when the installed versionCode is below the server's lastAppVersion. For
     * example, installed 14 against 15 gives false and onSuccess shows the block screen, while 15
     * against 15, a null lastAppVersion or a failed package lookup all give true.
     */
    private boolean isCheckVersion(GeneralDataLoadResult result) {
        if (result.getResult().getData().getLastAppVersion() == null) return true;
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            if (pinfo.versionCode < result.getResult().getData().getLastAppVersion()) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is logged and counts as passing the check.
            Log.e(this.getClass().getSimpleName(), e.getMessage(), new LoaderException(""));

        }
        return true;
    }

    /**
     * Every converted row gets the same timeStamp as its version, and that value also becomes both
     * the last and current version in the settings, which ties the stored data set to this one
     * load.
     */
    private void saveLocalData(AllDataResult result) {
        long timeStamp = new Date().getTime();
        List<Location> lDbLocations = new ArrayList<>();

        // The company is saved first; its id is then read and set as the foreign key on each
        // location.
        Company dbCompany = result.getData().getCompany().getDBCompany(timeStamp);
        DaoServiceFactory.getInstance().getService(CompanyDBService.class).saveItem(dbCompany);

        for (ch.clientcard.android.service.robospice.clientcard.Location location : result.getData().getCompany().getLocations()) {
            Location lDbLocation = location.getDBLocation(timeStamp);
            lDbLocation.setCompanyIdKey(dbCompany.getId());
            lDbLocations.add(lDbLocation);
        }

        DaoServiceFactory.getInstance().getService(LocationDBService.class).saveAll(lDbLocations);


        List<Reward> lDbRewards = new ArrayList<>();
        for (ch.clientcard.android.service.robospice.clientcard.Reward reward : result.getData().getRewards()) {
            lDbRewards.add(reward.getDBReward(timeStamp));
        }

        // Rewards are saved before their join rows are built, and each join reads its reward's id
        // after this save.
        DaoServiceFactory.getInstance().getService(RewardDBService.class).saveAll(lDbRewards);

        // lDbRewards was filled in the same order as getRewards(), so index i pairs each stored
        // reward with its server reward to reach that reward's locations. The maps and joins of
        // each reward are saved in one batch per reward.
        for (int i = 0; i < lDbRewards.size(); i++) {
            List<LocationMap> lLDbLocationMaps = new ArrayList<>();
            List<JoinRewardLocation> joinRewardLocations = new ArrayList<>();
            for (ch.clientcard.android.service.robospice.clientcard.LocationMap locationMap : result.getData().getRewards().get(i).getLocations()) {
                LocationMap locationMapDB = locationMap.getDBLocationMap(timeStamp);
                lLDbLocationMaps.add(locationMapDB);
                JoinRewardLocation joinRewardLocationData = new JoinRewardLocation();
                joinRewardLocationData.setRewardId(lDbRewards.get(i).getId());
                // The map's id is read here, before the maps are saved at the end of this reward's
                // loop.
                joinRewardLocationData.setLocationId(locationMapDB.getId());
                joinRewardLocationData.setVersion(timeStamp);
                joinRewardLocations.add(joinRewardLocationData);
            }
            DaoServiceFactory.getInstance().getService(LocationMapDBService.class).saveAll(lLDbLocationMaps);
            DaoServiceFactory.getInstance().getService(JoinRewardLocationService.class).saveAll(joinRewardLocations);
        }

        User dbUser = result.getData().getUser().getDBUser(timeStamp);
        DaoServiceFactory.getInstance().getService(UserDBService.class).save(dbUser);


        List<News> lDbNews = new ArrayList<>();
        for (ch.clientcard.android.service.robospice.clientcard.News news : result.getData().getNews()) {
            lDbNews.add(news.getDBNews(timeStamp));
        }

        DaoServiceFactory.getInstance().getService(NewsDBService.class).saveAll(lDbNews);

        // Same pattern as for rewards: the news rows are already saved, and for each news item,
        // paired by index, its location maps and JoinNewsLocation rows are saved together.
        for (int i = 0; i < lDbNews.size(); i++) {
            List<LocationMap> lLDbLocationMaps = new ArrayList<>();
            List<JoinNewsLocation> joinNewsLocations = new ArrayList<>();
            for (ch.clientcard.android.service.robospice.clientcard.LocationMap mapModel : result.getData().getNews().get(i).getLocations()) {
                LocationMap locationMapDB = mapModel.getDBLocationMap(timeStamp);
                lLDbLocationMaps.add(locationMapDB);
                JoinNewsLocation joinNewsLocationData = new JoinNewsLocation();
                joinNewsLocationData.setNewsId(lDbNews.get(i).getId());
                joinNewsLocationData.setLocationId(locationMapDB.getId());
                joinNewsLocationData.setVersion(timeStamp);
                joinNewsLocations.add(joinNewsLocationData);
            }
            DaoServiceFactory.getInstance().getService(LocationMapDBService.class).saveAll(lLDbLocationMaps);
            DaoServiceFactory.getInstance().getService(JoinNewsLocationService.class).saveAll(joinNewsLocations);
        }

        mSettings.setCompanyLogo(dbCompany.getLogo());
        mSettings.setLastVersion(timeStamp);
        // Current version is copied from the last version just set, so both hold timeStamp.
        mSettings.setCurrentVersion(mSettings.getLastVersion());
        mSettings.save();

        // Runs only after the settings are saved, with the same timestamp that every row of this
        // load carries.
        clearDatabase(timeStamp);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if the receiver is still registered; once it has fired it has already
        // unregistered itself and cleared the field.
        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiver = null;
        }
    }

    /**
     * Returns early when a receiver is already registered, so starting again while offline does
     * not register a second one for CONNECTIVITY_ACTION.
     */
    protected void initInternetConnectionReciver() {
        if (mNetworkStateReceiver != null) return;
        mNetworkStateReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, filter);
    }

    /**
     * Retries the data load once, on the first connectivity broadcast that reports a connected or
     * connecting network; it unregisters itself then, so later broadcasts start no second load.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo returns null when no network is active, hence the null check.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();

            if (isConnected) {
                unregisterReceiver(this);
                // Clearing the field lets onDestroy skip the unregister and lets a later offline
                // start register a fresh receiver.
                mNetworkStateReceiver = null;
                startUploadRequest();
            }
        }
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_loading;
    }

    @Override
    protected void restoreFragments() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PushEvent event) {
    }


}

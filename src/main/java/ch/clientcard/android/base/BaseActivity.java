/*
 * Hosts the app's screens: each subclass supplies a layout and either starts fresh or restores its
 * fragments, while this class stacks BaseFragment instances in the R.id.content container and
 * keeps their back-stack callbacks in step. A runtime-permission flow runs through
 * checkPermission, which filters out granted permissions, then requestPermissions, which opens the
 * system dialog, then the result handler, which re-asks for anything still denied until a retry
 * count is passed. The SpiceManager and the EventBus registration are active only between onStart
 * and onStop. Further helpers drive the loading overlay, network checks, error toasts, local table
 * wiping and the version name.
 */
package ch.clientcard.android.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ch.clientcard.android.BlockActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.events.OpenPhoneEvent;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.JoinNewsLocationService;
import ch.clientcard.android.service.db.JoinRewardLocationService;
import ch.clientcard.android.service.db.LocationDBService;
import ch.clientcard.android.service.db.LocationMapDBService;
import ch.clientcard.android.service.db.NewsDBService;
import ch.clientcard.android.service.db.RewardDBService;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.service.robospice.RequestService;
import ch.clientcard.android.utils.InternetErrorsEnum;
import ch.clientcard.android.utils.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Fragments reach navigation through the NavigationHandler methods below; the onClick
 * implementation does nothing.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseFragment.NavigationHandler, View.OnClickListener {
    /**
     * Only this code and the phone code are routed to reqPermisiion; results for any other code go
     * only to super.
     */
    public final static int PERMISSION_ALL_REQUEST_CODE = 1;
    public final static int PERMISSION_PHONE_REQUEST_CODE = 2;
    /**
     * Owned by this activity and separate from each fragment's own SpiceManager; started in
     * onStart and stopped in onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(RequestService.class);
    protected Settings mSettings;
    /**
     * The overlay must contain a TextView with id txtMessage, which the offline branch of
     * showProgressDialog writes to.
     */
    protected View mLoadingProgress;
    /**
     * True while a system permission dialog started here is pending, so a second request is
     * skipped instead of stacking dialogs; checkPermission and every result clear it.
     */
    private boolean isStartPermission = false;
    /**
     * Results received since the last initPermission call; once it exceeds 2, requestPermissions
     * shows a toast instead of asking again.
     */
    private int permissionResultCount=0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy applies the default font configured in CustomApplication to every view.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = Settings.getInstance();

        // The layout has to be set before findViewById, or loadingProgress would not be found.
        setContentView(getLayoutResourceId());

        mLoadingProgress = findViewById(R.id.loadingProgress);
        // A null bundle means a first launch; otherwise the FragmentManager has already re-created
        // the fragments and the subclass only reattaches to them.
        if (savedInstanceState == null) {
            startNewTask();
        } else {
            restoreFragments();
        }

        // Any exception while reading the token is logged, so onCreate still completes.
        try {
            Log.i("Token", FirebaseInstanceId.getInstance().getToken());
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }
    /**
     * Resets the retry count; call it before a new permission round so denials from an earlier
     * round do not use up its retries.
     */
    public void initPermission (){
        permissionResultCount=0;
    }
    /**
     * Returns only the permissions not yet granted, so an empty list means nothing needs asking.
     * Clearing isStartPermission here lets the next requestPermissions call open a dialog.
     */
    public List<String> checkPermission(List<String> arrayPermission) {
        isStartPermission = false;
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : arrayPermission) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        return permissionsToRequest;
    }

    /**
     * This is an overload taking a List, not the framework's array version. Trace: after
     * initPermission the count is 0 and the dialog opens; a denial makes it 1 and the dialog opens
     * again; a second denial makes it 2 and it opens a third time; a third denial makes it 3, so 3
     * > 2 and only the toast appears.
     */
    public void requestPermissions(List<String> permissionsToRequest, int requestCode) {
        String[] array = new String[permissionsToRequest.size()];
        permissionsToRequest.toArray(array);
        if ((permissionResultCount > 2) && (requestCode == PERMISSION_ALL_REQUEST_CODE || requestCode == PERMISSION_PHONE_REQUEST_CODE)) {
            Toast.makeText(this, getString(R.string.error_full_permission), Toast.LENGTH_SHORT).show();
        } else {
            // Skipped while a dialog from this class is still pending.
            if (!isStartPermission) {
                ActivityCompat.requestPermissions(this, array, requestCode);
                isStartPermission=true;
            }
        }
    }

    /**
     * True when every entry is granted. Because of good >= length an empty array also gives true,
     * which is why the caller tests length > 0 first.
     */
    private boolean isComplitePermission(int [] grantResults){
        int good=0;
        for (int grantResult : grantResults) {
           if (grantResult == PackageManager.PERMISSION_GRANTED){
               good++;
           }
        }
        return (good>=grantResults.length);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_ALL_REQUEST_CODE:
                reqPermisiion(requestCode, permissions, grantResults);
                break;
            case PERMISSION_PHONE_REQUEST_CODE:
                reqPermisiion(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Counts the result, then branches. On a full grant the phone code posts OpenPhoneEvent.UPDATE
     * and the all code does nothing more. Otherwise the denied permissions are collected by index,
     * since permissions and grantResults are parallel arrays, and are requested again with the
     * same code.
     */
    private void reqPermisiion(int requestCode, String[] permissions, int [] grantResults){
        permissionResultCount++;
        List<String> missingPermissions;
        if (grantResults.length > 0 && isComplitePermission(grantResults)) {
            // Cleared before any re-request so requestPermissions is not blocked by the dialog
            // that just closed.
            isStartPermission=false;
            switch (requestCode) {
                case PERMISSION_PHONE_REQUEST_CODE:
                    // Lets EventBus subscribers go on with the phone action now that every
                    // permission in the request is granted.
                    EventBus.getDefault().post(OpenPhoneEvent.UPDATE);
                    break;
                case PERMISSION_ALL_REQUEST_CODE:
            }

        } else {
            // An empty grantResults also lands here; the missing list is built from permissions,
            // so nothing is re-requested when that array is empty.
            isStartPermission=false;
            missingPermissions = new ArrayList<>();

            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permissions[i]);
                }
            }
            if (!missingPermissions.isEmpty()) requestPermissions(missingPermissions, requestCode);
        }
    }

    @Override
    public void onClick(View view) {

    }

    protected abstract int getLayoutResourceId();

    protected abstract void startNewTask();

    protected abstract void restoreFragments();

    /**
     * When offline, the show flag is ignored: the overlay displays the no-internet message for
     * 3000 ms and is then hidden. The Handler binds to the calling thread's looper, so this must
     * run on the main thread.
     */
    protected void showProgressDialog(boolean show) {
        if (!isNetworkAvailable()) {
            ((TextView) mLoadingProgress.findViewById(R.id.txtMessage)).setText(R.string.NO_INTERNET_CONNECTION);
            mLoadingProgress.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLoadingProgress.setVisibility(View.INVISIBLE);
                }
            }, 3000);
            return;
        }
        mLoadingProgress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus registration lasts only while the activity is started, matching the unregister
        // in onStop.
        spiceManager.start(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // shouldStop is called only if start actually ran.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public SpiceManager getSpiceManager() {
        return spiceManager;
    }

    /**
     * Same as the four-argument version with animation turned on.
     */
    public void openFragment(Class<? extends BaseFragment> clazz, boolean addToBackStack,
                             Bundle arguments) {
        openFragment(clazz, addToBackStack, arguments, true);
    }

    /**
     * Builds the fragment through createFragment and tells the fragment currently in R.id.content
     * that it is being covered. It then adds the new one with its getPopBakStackTag value as both
     * fragment tag and back-stack name, which is the name doneFragment pops to. Any exception,
     * such as a failed instantiation, is logged and nothing opens.
     */
    @Override
    public void openFragment(Class<? extends BaseFragment> clazz, boolean addToBackStack,
                             Bundle arguments, boolean animate) {
        try {
            BaseFragment fragment = createFragment(clazz, arguments);

            String backStackTag = fragment.getPopBakStackTag();

            BaseFragment oldFragment =
                    ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content));

            if (oldFragment != null)
                oldFragment.onNewFragmentOpen();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (animate)
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_right);

            // add keeps the previous fragment in the container and resumed, so it gets no pause or
            // resume from this switch; onNewFragmentOpen and onResumeFromBackStack fill that role.
            transaction.add(R.id.content, fragment, backStackTag);

            if (addToBackStack)
                transaction.addToBackStack(backStackTag);

            transaction.commit();
        } catch (Exception ex) {
            Log.e(BaseActivity.class.getSimpleName(), ex.getMessage(), ex);
        }
    }

    @Override
    public void doneFragment(String backStackTag) {
        if (backStackTag.isEmpty()) {
            onBackPressed();
            return;
        }
        getSupportFragmentManager().popBackStack(backStackTag, 0);
    }

    /**
     * Queues pops for the existing entries, then opens the new fragment on the back stack without
     * animation, so it becomes the root entry at which onBackPressed finishes the activity.
     */
    @Override
    public void openRootFragment(Class<? extends BaseFragment> clazz,
                                 Bundle arguments) {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            getSupportFragmentManager().popBackStack(fm.getBackStackEntryAt(i).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        openFragment(clazz, true, arguments, false);
    }

    /**
     * Calls the superclass back handling directly rather than this class's onBackPressed, so
     * BaseFragment.onClose calling back here does not loop.
     */
    @Override
    public void closeFragment(final BaseFragment baseFragment) {
        super.onBackPressed();
    }

    /**
     * With 0 or 1 entries the activity finishes. Otherwise the top fragment's onClose runs, which
     * by default pops it through closeFragment. The entry now on top is looked up by name and told
     * it is visible again. Example: entries A, B, C give a count of 3; C closes, the count after
     * close is 2, and entry 1, B, gets onResumeFromBackStack.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int entryCount = fragmentManager.getBackStackEntryCount();
        if (entryCount <= 1) {
            finish();
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null && fragment instanceof BaseFragment)
            ((BaseFragment) fragment).onClose();
        // get count after close
        int entryCountAfterClose = getSupportFragmentManager().getBackStackEntryCount();
        if (entryCount <= 1)
            return;
        String tag = getSupportFragmentManager().getBackStackEntryAt(entryCountAfterClose - 1).getName();
        fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment instanceof BaseFragment)
            ((BaseFragment) fragment).onResumeFromBackStack();
    }

    /**
     * Results are forwarded to every attached fragment, not only the one that asked, and each
     * fragment's exception is logged so the rest still receive it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                try {
                    fragment.onActivityResult(requestCode, resultCode, data);
                } catch (Exception ex) {
                    Log.e(BaseActivity.class.getSimpleName(), ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Needs a public no-argument constructor, since newInstance throws otherwise and openFragment
     * catches it. Every fragment made here has options menus enabled.
     */
    protected BaseFragment createFragment(Class<? extends BaseFragment> clazz,
                                          Bundle arguments) throws Exception {
        BaseFragment result = clazz.newInstance();
        result.setHasOptionsMenu(true);
        result.setArguments(arguments);
        return result;
    }

    /**
     * Calls deleteAll with the given version on all eight DAO services first, and only then clear
     * on the same eight.
     */
    protected void clearDatabase(long currentVersion) {
        DaoServiceFactory.getInstance().getService(CompanyDBService.class).deleteAll(currentVersion);
        DaoServiceFactory.getInstance().getService(LocationDBService.class).deleteAll(currentVersion);
        DaoServiceFactory.getInstance().getService(NewsDBService.class).deleteAll(currentVersion);
        DaoServiceFactory.getInstance().getService(RewardDBService.class).deleteAll(currentVersion);
        DaoServiceFactory.getInstance().getService(UserDBService.class).deleteAll(currentVersion);
        DaoServiceFactory.getInstance().getService(LocationMapDBService.class).deleteAll(currentVersion);
        DaoServiceFactory.getInstance().getService(JoinRewardLocationService.class).deleteAll(currentVersion);
        DaoServiceFactory.getInstance().getService(JoinNewsLocationService.class).deleteAll(currentVersion);

        DaoServiceFactory.getInstance().getService(CompanyDBService.class).clear();
        DaoServiceFactory.getInstance().getService(LocationDBService.class).clear();
        DaoServiceFactory.getInstance().getService(NewsDBService.class).clear();
        DaoServiceFactory.getInstance().getService(RewardDBService.class).clear();
        DaoServiceFactory.getInstance().getService(UserDBService.class).clear();
        DaoServiceFactory.getInstance().getService(LocationMapDBService.class).clear();
        DaoServiceFactory.getInstance().getService(JoinRewardLocationService.class).clear();
        DaoServiceFactory.getInstance().getService(JoinNewsLocationService.class).clear();
    }

    /**
     * Uses the same pop loop as openRootFragment but opens nothing afterwards.
     */
    public void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            getSupportFragmentManager().popBackStack(fm.getBackStackEntryAt(i).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Width in pixels of the default display; BaseFragment.setLayoutParams sizes views from it.
     */
    public int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Treats error as the name of an InternetErrorsEnum constant and shows its string. valueOf
     * throws for an unknown name, so the raw text is shown instead. Null or empty input shows
     * nothing.
     */
    public void showError(String error){
        if (error!=null && !error.isEmpty()){
            try {
                Toast.makeText(this,getString(InternetErrorsEnum.valueOf(error).getResId()),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Log.e(BaseActivity.class.getSimpleName(), ex.getMessage(), ex);
                Toast.makeText(this,error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * finish removes this activity, so back does not return to it from the block screen.
     */
    public void startBlockScreen () {
        startActivity(new Intent(this, BlockActivity.class));
        finish();
    }

    /**
     * Returns the manifest versionName, or an empty string if the package lookup fails.
     */
    protected String getVersion() {
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
            return "";
        }
        return pInfo.versionName;
    }
}

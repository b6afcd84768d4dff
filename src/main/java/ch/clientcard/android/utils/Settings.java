/*
 * Keeps the app's per-user preferences in one in-memory singleton backed by a private
 * SharedPreferences file named after this class. init(context) stores the context and immediately
 * calls restore(), which loads every field. Setters only change memory, and nothing reaches disk
 * until save() writes all fields back in one commit. restore() calls getContext() without a null
 * check, so init must run first, while save() and clearVersion() do nothing when no context is
 * set. logout() clears the local database tables through clearDB() and then persists an empty
 * token.
 */
package ch.clientcard.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ch.clientcard.android.R;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.JoinNewsLocationService;
import ch.clientcard.android.service.db.JoinRewardLocationService;
import ch.clientcard.android.service.db.LocationDBService;
import ch.clientcard.android.service.db.LocationMapDBService;
import ch.clientcard.android.service.db.NewsDBService;
import ch.clientcard.android.service.db.NotificationInfoDBService;
import ch.clientcard.android.service.db.RewardDBService;
import ch.clientcard.android.service.db.UserDBService;

import com.google.firebase.iid.FirebaseInstanceId;

public class Settings {

    /**
     * Created lazily by getInstance() and shared by all callers; it has no Context until init() is
     * called.
     */
    private static Settings instance = null;

    private Context context;

    private String userToken;
    private long mLastVersion;
    private long mCurrentVersion;
    private boolean mPushEnabled;
    private boolean mBannerEnabled;
    private boolean mShowIntro = true;
    private boolean mShowLoginActivity;
    private String mInstallationId;
    private Integer mWelcomeReward = 0;
    private String mLastPush;
    private String mCompanyLogo;
    /**
     * Kept as a float. When nothing is stored, restore() seeds it from the integer resource
     * currency_exchange, so a resource value of 1 becomes 1.0f.
     */
    private float mCurrencyExchange;
    private String mCurrency;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    /**
     * Reloads every field from disk, so any in-memory changes that were not saved are discarded.
     */
    public void init(Context context) {
        this.context = context;
        restore();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Holds the preference file name and keys. restore() and save() must use the same key for a
     * field, or the value is not read back.
     */
    public static class Param {
        private Param() {

        }

        /**
         * Built from the fully qualified class name plus a suffix, so moving or renaming Settings
         * changes the file name and values stored under the old name are no longer found.
         */
        public static final String PREF_NAME = Settings.class.getName() + "_preference";

        /**
         * Key for the stamp that restore() compares against Constants.SHARED_VERSION.
         */
        public static final String SHARED_VERSION = "SHARED_VERSION";
        public static final String PARAMETER_USER_TOKEN = "PARAMETER_USER_TOKEN";
        public static final String PARAMETER_LAST_VERSION = "PARAMETER_LAST_VERSION";
        public static final String PARAMETER_CURRENT_VERSION = "PARAMETER_CURRENT_VERSION";
        public static final String PARAMETER_PUSH_ENABLED = "PARAMETER_PUSH_ENABLED";
        public static final String PARAMETER_BANNER_ENABLED = "PARAMETER_BANNER_ENABLED";
        public static final String SHOW_INTRO = "SHOW_INTRO";
        public static final String SHOW_LOGIN_ACTIVITY = "SHOW_LOGIN_ACTIVITY";
        public static final String INSTALLATION_ID = "INSTALLATION_ID";
        public static final String LAST_WELCOME_REWARD_TAG = "LAST_WELCOME_REWARD_TAG";
        public static final String LAST_PUSH_TAG = "LAST_PUSH_TAG";
        public static final String COMPANY_LOGO_TAG = "COMPANY_LOGO_TAG";
        public static final String COMPANY_CURRENCY_EXCHANGE = "COMPANY_CURRENCY_EXCHANGE";
        public static final String COMPANY_CURRENCY = "COMPANY_CURRENCY";
    }

    public synchronized void restore() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = getContext().getSharedPreferences(Param.PREF_NAME, 0);

        // A missing stamp reads as 0, so on first launch the check fails unless
        // Constants.SHARED_VERSION is 0, and clearVersion() runs.
        int version = settings.getInt(Param.SHARED_VERSION, 0);
        if (version != Constants.SHARED_VERSION) {
            // clearVersion() commits before the reads below, so after a mismatch both version
            // numbers load as 0 while every other key keeps its stored value. Example: stored
            // stamp 2 and constant 3 give versions 0 and 0, with stamp 3 written to disk.
            clearVersion();
        }
        userToken = settings.getString(Param.PARAMETER_USER_TOKEN, "");
        mLastVersion = settings.getLong(Param.PARAMETER_LAST_VERSION, 0);
        mCurrentVersion = settings.getLong(Param.PARAMETER_CURRENT_VERSION, 0);
        // The push, banner, intro and login-screen flags default to true, so a fresh install reads
        // all four as enabled.
        mPushEnabled = settings.getBoolean(Param.PARAMETER_PUSH_ENABLED, true);
        mBannerEnabled = settings.getBoolean(Param.PARAMETER_BANNER_ENABLED, true);
        mShowIntro = settings.getBoolean(Param.SHOW_INTRO, true);
        mShowLoginActivity = settings.getBoolean(Param.SHOW_LOGIN_ACTIVITY, true);
        mInstallationId = settings.getString(Param.INSTALLATION_ID, "");
        mLastPush =  settings.getString(Param.LAST_PUSH_TAG, "");
        mWelcomeReward = settings.getInt(Param.LAST_WELCOME_REWARD_TAG, 0);
        mCompanyLogo = settings.getString(Param.COMPANY_LOGO_TAG, "");
        // Both currency defaults come from app resources, so they apply only when no value has
        // been saved yet.
        mCurrencyExchange = settings.getFloat(Param.COMPANY_CURRENCY_EXCHANGE, getContext().getResources().getInteger(R.integer.currency_exchange));
        mCurrency = settings.getString(Param.COMPANY_CURRENCY, getContext().getResources().getString(R.string.currency_default));
    }

    /**
     * Resets only the two version numbers and writes the current stamp. The user token and all
     * other keys stay untouched.
     */
    private void clearVersion() {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(Param.PREF_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(Param.PARAMETER_LAST_VERSION, 0);
            editor.putLong(Param.PARAMETER_CURRENT_VERSION, 0);
            editor.putInt(Param.SHARED_VERSION, Constants.SHARED_VERSION);
            editor.commit();
        }
    }

    /**
     * Writes every field, not just the changed ones, with commit(), which blocks until the write
     * finishes.
     */
    public synchronized void save() {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(Param.PREF_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(Param.PARAMETER_USER_TOKEN, userToken);
            editor.putLong(Param.PARAMETER_LAST_VERSION, mLastVersion);
            editor.putLong(Param.PARAMETER_CURRENT_VERSION, mCurrentVersion);
            editor.putBoolean(Param.PARAMETER_PUSH_ENABLED, mPushEnabled);
            editor.putBoolean(Param.PARAMETER_BANNER_ENABLED, mBannerEnabled);
            editor.putBoolean(Param.SHOW_INTRO, mShowIntro);
            editor.putBoolean(Param.SHOW_LOGIN_ACTIVITY, mShowLoginActivity);
            editor.putString(Param.INSTALLATION_ID, mInstallationId);
            editor.putString(Param.LAST_PUSH_TAG, mLastPush);
            // Unboxes mWelcomeReward, so a null passed to setWelcomeReward throws here.
            editor.putInt(Param.LAST_WELCOME_REWARD_TAG, mWelcomeReward);
            editor.putString(Param.COMPANY_LOGO_TAG, mCompanyLogo);
            editor.putFloat(Param.COMPANY_CURRENCY_EXCHANGE, mCurrencyExchange);
            editor.putString(Param.COMPANY_CURRENCY, mCurrency);
            editor.commit();
        }
    }

    /**
     * Clears the database first, then resets the token and current version and persists them.
     * mLastVersion and the other preferences keep their values.
     */
    public void logout() {
        clearDB();
        setUserToken("");
        setCurrentVersion(0);
        save();
    }

    /**
     * Static and independent of the preferences. For each of nine DAO services it calls
     * deleteAll() and then clear(), fetching the service from DaoServiceFactory each time.
     */
    public static void clearDB() {
        DaoServiceFactory.getInstance().getService(CompanyDBService.class).deleteAll();
        DaoServiceFactory.getInstance().getService(CompanyDBService.class).clear();

        DaoServiceFactory.getInstance().getService(LocationDBService.class).deleteAll();
        DaoServiceFactory.getInstance().getService(LocationDBService.class).clear();

        DaoServiceFactory.getInstance().getService(NewsDBService.class).deleteAll();
        DaoServiceFactory.getInstance().getService(NewsDBService.class).clear();

        DaoServiceFactory.getInstance().getService(RewardDBService.class).deleteAll();
        DaoServiceFactory.getInstance().getService(RewardDBService.class).clear();

        DaoServiceFactory.getInstance().getService(UserDBService.class).deleteAll();
        DaoServiceFactory.getInstance().getService(UserDBService.class).clear();

        DaoServiceFactory.getInstance().getService(NotificationInfoDBService.class).deleteAll();
        DaoServiceFactory.getInstance().getService(NotificationInfoDBService.class).clear();

        DaoServiceFactory.getInstance().getService(LocationMapDBService.class).deleteAll();
        DaoServiceFactory.getInstance().getService(LocationMapDBService.class).clear();

        DaoServiceFactory.getInstance().getService(JoinRewardLocationService.class).deleteAll();
        DaoServiceFactory.getInstance().getService(JoinRewardLocationService.class).clear();

        DaoServiceFactory.getInstance().getService(JoinNewsLocationService.class).deleteAll();
        DaoServiceFactory.getInstance().getService(JoinNewsLocationService.class).clear();
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setLastVersion(long lastVersion) {
        mLastVersion = lastVersion;
    }

    public long getLastVersion() {
        return mLastVersion;
    }

    public long getCurrentVersion() {
        return mCurrentVersion;
    }

    public void setCurrentVersion(long currentVersion) {
        this.mCurrentVersion = currentVersion;
    }

    public boolean isPushEnabled() {
        return mPushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.mPushEnabled = pushEnabled;
    }

    public boolean isBannerEnabled() {
        return mBannerEnabled;
    }

    public void setBannerEnabled(final boolean bannerEnabled) {
        this.mBannerEnabled = bannerEnabled;
    }

    public boolean isShowIntro() {
        return mShowIntro;
    }

    public void setShowIntro(boolean showIntro) {
        mShowIntro = showIntro;
    }

    public void setShowLoginActivity(boolean showLoginActivity) {
        mShowLoginActivity = showLoginActivity;
    }

    public boolean showLoginActivity() {
        return mShowLoginActivity;
    }

    /**
     * Falls back to the Firebase instance token only when the field is null. restore() loads an
     * empty string when nothing is stored, and that is returned as is, so the fallback is reached
     * only after setInstallationId(null).
     */
    public String getInstallationId() {
        return mInstallationId == null ? FirebaseInstanceId.getInstance().getToken() : mInstallationId;
    }

    public void setInstallationId(String installationId) {
        mInstallationId = installationId;
    }

    public void setWelcomeReward(Integer welcomeReward) {
        mWelcomeReward = welcomeReward;
    }

    public Integer getWelcomeReward() {
        return mWelcomeReward;
    }

    public String getLastPush() {
        return mLastPush;
    }

    /**
     * Returns this so that calls to setLastPush and setCompanyLogo can be chained before save().
     */
    public Settings setLastPush(String lastPush) {
        mLastPush = lastPush;
        return this;
    }

    public String getCompanyLogo() {
        return mCompanyLogo;
    }

    public Settings setCompanyLogo(String companyLogo) {
        mCompanyLogo = companyLogo;
        return this;
    }

    public float getCurrencyExchange() {
        return mCurrencyExchange;
    }

    public void setCurrencyExchange(float currencyExchange) {
        mCurrencyExchange = currencyExchange;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String mCurrency) {
        this.mCurrency = mCurrency;
    }
}

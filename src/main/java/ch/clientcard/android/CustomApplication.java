package ch.clientcard.android;

import android.os.Build;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import ch.clientcard.android.service.GPSTracker;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.utils.PhotoUtil;
import ch.clientcard.android.utils.Settings;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import io.fabric.sdk.android.Fabric;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Class for initialization of application during its start
 */
public class CustomApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        // Calligraphy's default font is set before any activity inflates views, so every screen
        // picks it up.
        super.onCreate();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Medium.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
//          Init Fabric
        Fabric.with(this, new Crashlytics());

//        Init GPS tracker
        GPSTracker.getInstance().init(this);
//        Init Services
        DaoServiceFactory.getInstance().init(this);
//        Init Settings
        Settings settings = Settings.getInstance();
        // Settings is loaded before the installation id is written, so the id and save below act
        // on the loaded values.
        settings.init(this);
//        Init Photo Utils
        PhotoUtil.getInstance().init(this);
//        FCM
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.appTopic));
        // The token can be null until registration completes; whatever is returned here is stored
        // as is.
        settings.setInstallationId(FirebaseInstanceId.getInstance().getToken());
        settings.save();

        // Remote debugging of WebView contents exists only from KitKat on, so older devices skip
        // this call; only a debug build turns it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
    }
}

/*
 * Tests syncing with the backend's data: at start, on demand through startUpdate, after the
 * network returns, and when the sync is refused or fails. Each test saves anna's token before the
 * app starts, and some tests edit the backend's data files or the connectivity first. Stored rows
 * are read back through DaoServiceFactory's services and compared with the version that Settings
 * records for the latest sync.
 */
package ch.clientcard.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ch.clientcard.android.dao.db.models.LocationMap;
import ch.clientcard.android.dao.db.models.Reward;
import ch.clientcard.android.service.db.BaseDBService;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.JoinNewsLocationService;
import ch.clientcard.android.service.db.JoinRewardLocationService;
import ch.clientcard.android.service.db.LocationDBService;
import ch.clientcard.android.service.db.LocationMapDBService;
import ch.clientcard.android.service.db.NewsDBService;
import ch.clientcard.android.service.db.RewardDBService;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.utils.Settings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Syncing with /All, as the app does on start, on return and on pull-to-refresh. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private AppHost host;

    @Before
    public void loggedIn() {
        host = new AppHost();
        // the backend's data holds this token for anna@example.com, as if she had logged in
        Settings.getInstance().setUserToken("test-token-anna");
        Settings.getInstance().save();
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * The service class fixes the row type, so each call returns typed rows.
     */
    private static <T> List<T> rows(Class<? extends BaseDBService<T>> service) {
        return DaoServiceFactory.getInstance().getService(service).readAll();
    }

    @Test
    public void secondSyncReplacesTheFirstVersion() throws Exception {
        MainActivity screen = (MainActivity) host.start();
        long first = Settings.getInstance().getCurrentVersion();
        // A non-zero version shows that the sync at start has stored its data.
        assertNotEquals(0, first);

        screen.startUpdate();
        // startUpdate runs a second sync, and the wait ends once that sync records a different
        // version.
        host.waitUntil(() -> Settings.getInstance().getCurrentVersion() != first, 10000);
        long second = Settings.getInstance().getCurrentVersion();

        assertNotEquals(first, second);
        // One company, four locations and one user after the second sync: replacing the data must
        // not duplicate these rows.
        assertEquals(1, rows(CompanyDBService.class).size());
        assertEquals(4, rows(LocationDBService.class).size());
        assertEquals(1, rows(UserDBService.class).size());
        List<Object> all = new ArrayList<>();
        all.addAll(rows(NewsDBService.class));
        all.addAll(rows(RewardDBService.class));
        all.addAll(rows(LocationMapDBService.class));
        all.addAll(rows(JoinNewsLocationService.class));
        all.addAll(rows(JoinRewardLocationService.class));
        for (Object row : all) {
            // Each row's getVersion is called by reflection and must equal the second version, so
            // no row from the first sync is left.
            assertEquals(row.toString(), second, row.getClass().getMethod("getVersion").invoke(row));
        }
        // reward 2 is valid at locations 1 and 2 in the backend's data, once each
        Reward reward = DaoServiceFactory.getInstance().getService(RewardDBService.class).readAll(second, 2).get(0);
        List<Long> locations = new ArrayList<>();
        for (LocationMap map : reward.getLocations()) locations.add(map.getId());
        // A duplicated mapping would show as a repeated id, so the list must be exactly [1, 2].
        assertEquals(List.of(1L, 2L), locations);
    }

    @Test
    public void offlineFirstStartLoadsOnceWhenTheNetworkReturns() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the first start stays on SplashActivity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(SplashActivity.class, host.start().getClass());

        // back online, the system reports the change more than once
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Two connectivity broadcasts a short while apart, then time to settle. Both report the
        // network as back, yet MainActivity must open only once.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.waitUntil(() -> false, 100);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.waitUntil(() -> false, 5000);

        int opened = 0;
        // Drains the queue of started activities and counts each start of MainActivity.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(MainActivity.class.getName())) opened++;
        }
        assertEquals(1, opened);
    }

    @Test
    public void rejectedTokenGoesBackToLogin() {
        // A token the backend does not hold makes the sync at start send the user to the login
        // screen.
        Settings.getInstance().setUserToken("revoked");
        Settings.getInstance().save();

        assertEquals(LoginActivity.class, host.start().getClass());
    }

    @Test
    public void newerAppVersionOpensBlockScreen() throws Exception {
        Path settings = host.data.resolve("settings.json");
        // This edit to settings.json is what the test relies on to make the app open BlockActivity
        // at start.
        Files.writeString(settings, Files.readString(settings).replace("300006", "300007"));

        assertEquals(BlockActivity.class, host.start().getClass());
    }

    @Test
    public void failedSyncWithStoredDataOpensMainScreen() {
        host.start();
        // The first start has stored data. Stopping the backend then makes the next sync fail.
        host.backend.stop();

        // Relaunches from the package's launcher intent, as a user reopening the app would.
        Activity screen = host.launch(host.activity().getPackageManager()
                .getLaunchIntentForPackage(host.activity().getPackageName()));
        assertEquals(SplashActivity.class, screen.getClass());
        // RoboSpice retries a failed request a few times before it reports the failure
        assertTrue(host.waitUntil(() -> host.follow() instanceof MainActivity, 30000));
    }
}

/*
 * Feeds push messages into NotificationReceiver and token refreshes into CCInstanceIDService under
 * Robolectric, with anna's token already saved and the app started. Background pushes are checked
 * through the shadow NotificationManager for their title, text and target activity. A push while
 * the app is open must re-sync instead, which shows as a new current version in Settings and no
 * notification. Messages are written with single quotes, and push turns them into JSON.
 */
package ch.clientcard.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import ch.clientcard.android.service.gcm.CCInstanceIDService;
import ch.clientcard.android.service.gcm.NotificationReceiver;
import ch.clientcard.android.utils.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A push shows its notification and re-syncs; a refreshed push token reaches the backend. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Two language entries, with fr first and de second. Tests put a title or alert key in front
     * by dropping the opening brace with substring(1).
     */
    private static final String LANGUAGES =
            "{'payload':{'languages':[{'lang':'fr','title':'Nouveau','text':'Un cadeau'}"
                    + ",{'lang':'de','title':'Neu','text':'Ein Geschenk'}]}}";

    private AppHost host;

    @Before
    public void loggedIn() {
        host = new AppHost();
        // the backend's data holds this token for anna@example.com, as if she had logged in
        Settings.getInstance().setUserToken("test-token-anna");
        Settings.getInstance().save();
        host.start();
    }

    @After
    public void close() {
        host.close();
    }

    /** Delivers a push as the push service would, its message being the given JSON. */
    private static void push(String message) {
        JsonObject full = new JsonObject();
        // Single quotes become double quotes. The message JSON is then nested as a string under
        // "message", inside the "data" entry of the RemoteMessage.
        full.addProperty("message", message.replace('\'', '"'));
        Robolectric.setupService(NotificationReceiver.class)
                .onMessageReceived(new RemoteMessage(Map.of("data", full.toString())));
    }

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    @Config(qualifiers = "de")
    public void backgroundPushInUsersLanguageShowsNotificationOpeningSplash() {
        host.background();
        push("{'title':'x'," + LANGUAGES.substring(1));

        Notification shown = notifications().get(0);
        assertEquals(1, notifications().size());
        assertEquals("Neu", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ein Geschenk", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushInOnlyOtherLanguagesShowsTheFirstOne() {
        host.background();
        // The default locale matches neither entry, so the first one, fr, is shown.
        push("{'alert':'x'," + LANGUAGES.substring(1));

        assertEquals("Nouveau", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushWithoutTitleOrAlertIsDropped() {
        host.background();
        // LANGUAGES alone has neither a title nor an alert key, so nothing may be posted.
        push(LANGUAGES);

        assertTrue(notifications().isEmpty());
    }

    @Test
    public void pushWhileOpenReSyncs() {
        long before = Settings.getInstance().getCurrentVersion();
        push("{'title':'x'," + LANGUAGES.substring(1));

        // In the foreground the push leads to a sync, seen as a changed current version, and must
        // post no notification.
        assertTrue(host.waitUntil(() -> Settings.getInstance().getCurrentVersion() != before, 10000));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void refreshedTokenReachesBackend() throws Exception {
        // the push service hands out a new token
        Field token = FirebaseInstanceId.class.getDeclaredField("mToken");
        token.setAccessible(true);
        token.set(FirebaseInstanceId.getInstance(), null);
        String fresh = FirebaseInstanceId.getInstance().getToken();

        // The refresh callback is invoked directly, as the push service would invoke it.
        Robolectric.setupService(CCInstanceIDService.class).onTokenRefresh();

        assertTrue(host.waitUntil(() -> {
            try {
                return Files.readString(host.data.resolve("accounts.json")).contains(fresh);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000));
    }
}

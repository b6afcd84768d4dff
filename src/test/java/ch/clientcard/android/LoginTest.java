/*
 * Drives the email login form under Robolectric through AppHost and checks what each login attempt
 * leads to. Every test starts the app and taps the login button once, then logIn fills both fields
 * and taps login again. logIn then waits for either a toast or a new activity before it returns
 * the screen reached. Assertions read the user token stored in Settings and the accounts.json file
 * that the backend keeps under host.data.
 */
package ch.clientcard.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import ch.clientcard.android.utils.Settings;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Logging in with email against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Created anew before each test and closed after it, so no test sees another's app state.
     */
    private AppHost host;

    @Before
    public void openLoginWithEmail() {
        host = new AppHost();
        host.start();
        // The same id is tapped again in logIn to submit the filled form.
        host.tap(R.id.loginBtn);
    }

    @After
    public void close() {
        host.close();
    }

    private Activity logIn(String email, String password) {
        host.type(R.id.emailSignIn, email);
        host.type(R.id.passwordSignIn, password);
        // The activity that received the tap is kept so the wait below can tell when a different
        // one has taken over.
        Activity screen = host.tap(R.id.loginBtn);
        // Stops at the first of two outcomes: a toast, where the screen stays, or a change of
        // activity. Either way it gives up once the 10000 limit passes.
        host.waitUntil(() -> ShadowToast.getLatestToast() != null || host.activity() != screen, 10000);
        // follow returns the activity now in front, so callers assert on the screen actually
        // reached.
        return host.follow();
    }

    @Test
    public void logInReachesMainScreenWithFiveTabsAndSendsPushToken() throws Exception {
        Activity screen = logIn("anna@example.com", "secret1");

        assertEquals(MainActivity.class, screen.getClass());
        assertEquals(5, ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabCount());
        // A successful login must leave a non-empty token in Settings.
        assertFalse(Settings.getInstance().getUserToken().isEmpty());
        String accounts = Files.readString(host.data.resolve("accounts.json"));
        // The device's push token must appear in the backend's stored account, which shows that
        // the login passed it on.
        assertTrue(accounts.contains(FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void releaseBuildLogsNoRequestBodies() {
        ShadowLog.clear();
        logIn("anna@example.com", "secret1");

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The log line itself is the assertion message, so a failure shows which entry
            // contained the password.
            assertFalse(item.toString(), item.toString().contains("secret1"));
        }
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        Activity screen = logIn("anna@example.com", "wrong");

        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        // A rejected password leaves the user on LoginActivity with no token stored.
        assertTrue(Settings.getInstance().getUserToken().isEmpty());
    }

    @Test
    public void emptyFieldShowsItsMessage() {
        Activity screen = logIn("anna@example.com", "");

        // The expected text comes from the app's own PASSWORD_EMPTY resource rather than from a
        // server reply.
        assertEquals(screen.getString(R.string.PASSWORD_EMPTY), ShadowToast.getTextOfLatestToast());
    }
}

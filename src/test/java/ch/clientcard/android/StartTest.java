/*
 * Checks that, with no stored token, a launch from the launcher ends on LoginActivity and shows
 * the company name and both the login and create-account buttons.
 */
package ch.clientcard.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With no stored token the app starts from its launcher and reaches the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesLoginScreen() {
        AppHost host = new AppHost();
        Activity screen = host.start();
        assertEquals(LoginActivity.class, screen.getClass());
        // The text is compared with the app's own company_name resource rather than a fixed
        // string.
        assertTrue(host.texts().contains(screen.getString(R.string.company_name)));
        assertTrue(screen.findViewById(R.id.loginBtn).isShown());
        assertTrue(screen.findViewById(R.id.createAccountBtn).isShown());
    }
}

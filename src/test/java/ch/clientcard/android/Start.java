package ch.clientcard.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the backend stand-in, launches the app from its
 * manifest's launcher under Robolectric, then prints the texts of the screen it reaches and writes
 * its screenshot to target/screens/start.png. With -Dlogin=EMAIL:PASSWORD it then logs in on the
 * login screen as a person would and shows the screen that follows (target/screens/login.png).
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        System.out.println("Backend stand-in: " + host.backend.baseUrl() + " over " + host.data);
        show(host, host.start(), "start");
        String login = System.getProperty("login");
        // Without -Dlogin the run stops after the first screen.
        if (login != null) {
            host.tap(R.id.loginBtn);
            // The value is split at the first colon, so the password may contain colons but the
            // email may not. With no colon at all, substring(0, -1) throws.
            host.type(R.id.emailSignIn, login.substring(0, login.indexOf(':')));
            host.type(R.id.passwordSignIn, login.substring(login.indexOf(':') + 1));
            host.tap(R.id.loginBtn);
            // The wait result is ignored, so the second screenshot shows whatever screen was
            // reached after 10 s.
            host.waitUntil(() -> host.follow() instanceof MainActivity, 10000);
            show(host, host.activity(), "login");
        }
        host.close();
    }

    private static void show(AppHost host, Activity screen, String name) throws Exception {
        // The condition never holds, so this always waits the full 2 s.
        host.waitUntil(() -> false, 2000); // images (Picasso) arrive through delayed posts
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : host.texts()) System.out.println("  " + text);
        System.out.println("Screenshot: " + host.screenshot(name).getAbsolutePath());
    }
}

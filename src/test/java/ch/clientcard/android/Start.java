package ch.clientcard.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app from its manifest's launcher under
 * Robolectric, then prints the texts of the screen it reaches and writes its screenshot to
 * target/screens/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity screen = host.start();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : host.texts()) System.out.println("  " + text);
        System.out.println("Screenshot: " + host.screenshot("start").getAbsolutePath());
    }
}

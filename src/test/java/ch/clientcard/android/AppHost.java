package ch.clientcard.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.robospice.RequestService;
import ch.clientcard.android.utils.Constants;
import ch.clientcard.backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Does the Android system's part for the app under Robolectric: starts the backend stand-in on a
 * fresh copy of its data and points the app's base-URL setting at it, binds the declared RoboSpice
 * service, starts the launcher activity from the manifest, follows the activities the app starts,
 * and runs the main looper while background requests complete. Everything else is the app's own.
 */
public class AppHost {

    public final BackendServer backend;
    /** The backend's working data directory. */
    public final Path data;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final Set<Activity> paused = new HashSet<>();
    private final Set<Activity> stopped = new HashSet<>();

    public AppHost() {
        try {
            // Each host works on its own fresh copy, so one test's edits never reach another.
            data = BackendServer.freshData(Files.createTempDirectory("backend"));
            backend = BackendServer.start(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Set before any activity starts, so every request the app makes goes to this backend.
        System.setProperty(Constants.BASE_URL_PROPERTY, backend.baseUrl());
        // A real start is a new process. Robolectric keeps the JVM between tests, so the app's
        // per-process cache of DB services, built over the previous test's database, is emptied.
        try {
            Field services = DaoServiceFactory.class.getDeclaredField("services");
            services.setAccessible(true);
            ((Map<?, ?>) services.get(DaoServiceFactory.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // RoboSpice's SpiceManager binds RequestService; Robolectric only binds what it is given.
        RequestService service = Robolectric.setupService(RequestService.class);
        ComponentName name = new ComponentName(app, RequestService.class);
        shadowApp.setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
    }

    /** Starts the manifest's launcher activity and follows the app to the screen it settles on. */
    public Activity start() {
        // The launcher activity comes from the manifest, as on a device.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launch);
        return follow();
    }

    /** Creates and shows the activity an intent names, as the system would. */
    public Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // The previous top is paused before the new activity is created, as the system orders
            // it. The first launch has nothing to pause.
            if (!controllers.isEmpty()) pause(current());
            controllers.add(controller);
            // setup takes the activity through create, start and resume until it is visible.
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the looper, starting each activity the app asks for and stopping finished ones, until
     * nothing happens for a while (background requests included).
     */
    public Activity follow() {
        long quietSince = System.currentTimeMillis();
        // Runs until 1500 ms pass without a launch; each launch restarts the wait, so a call
        // always takes at least 1.5 s.
        while (System.currentTimeMillis() - quietSince < 1500) {
            idle();
            // getNextStartedActivity consumes the intent, so one without a component is dropped
            // here.
            Intent next = shadowApp.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
                quietSince = System.currentTimeMillis();
            }
            closeFinished();
        }
        return activity();
    }

    /**
     * The shown view with that id that is drawn last, i.e. on the top screen: screens are added
     * over each other, so an earlier one may hold a view with the same id underneath.
     */
    public View find(int id) {
        View found = find(activity().getWindow().getDecorView(), id);
        if (found == null) throw new IllegalStateException("not shown: " + app.getResources().getResourceName(id));
        return found;
    }

    private View find(View view, int id) {
        // Hidden subtrees are skipped, so a view on a covered or gone screen is never found.
        if (!view.isShown()) return null;
        View found = view.getId() == id ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = find(((ViewGroup) view).getChildAt(i), id);
                // The last match wins, which is the view drawn on top.
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    /** Types into the top screen's view with that id. */
    public void type(int id, String text) {
        ((TextView) find(id)).setText(text);
    }

    /** Taps the current screen's view with that id, as a person would: not right after the last tap. */
    public Activity tap(int id) {
        // Moves the looper clock a second ahead, so the app never sees two taps within a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        find(id).performClick();
        return follow();
    }

    /** Closes every activity and stops the backend. */
    public void close() {
        // Closed from the top down, like a back stack.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            stop(controllers.get(i)).destroy();
        }
        controllers.clear();
        backend.stop();
    }

    /** Runs the looper until the condition holds; false after the time is up. */
    public boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    public Activity activity() {
        return current().get();
    }

    private ActivityController<? extends Activity> current() {
        return controllers.get(controllers.size() - 1);
    }

    private void closeFinished() {
        // size > 1 keeps the bottom activity, even if it is finishing.
        for (int i = controllers.size() - 1; i >= 0 && controllers.size() > 1; i--) {
            ActivityController<? extends Activity> controller = controllers.get(i);
            if (controller.get().isFinishing()) {
                controllers.remove(i);
                stop(controller).destroy();
                // If the top one was removed, the activity now on top is restarted and resumed.
                if (i == controllers.size()) foreground();
            }
        }
    }

    private ActivityController<? extends Activity> pause(ActivityController<? extends Activity> controller) {
        // The sets make pause and stop happen once per activity; a repeat call returns the
        // controller untouched.
        return paused.add(controller.get()) ? controller.pause() : controller;
    }

    private ActivityController<? extends Activity> stop(ActivityController<? extends Activity> controller) {
        pause(controller);
        return stopped.add(controller.get()) ? controller.stop() : controller;
    }

    /** Sends the app to the background, as pressing Home does: the current activity is paused and stopped. */
    public void background() {
        stop(current());
    }

    /** Brings the current activity back to the front: restarted if it was stopped, then resumed. */
    public void foreground() {
        // Restart comes before resume, the order the system uses.
        if (stopped.remove(current().get())) current().restart();
        if (paused.remove(current().get())) current().resume();
    }

    /** Runs the looper with its clock moving as the real one does, so delayed posts (Picasso's among them) run. */
    private void idle() {
        // Both the looper clock and real time move 20 ms, so background threads progress and
        // delayed posts come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts shown on the current screen, in view order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(activity().getWindow().getDecorView(), texts);
        return texts;
    }

    private void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the current screen into target/screens/NAME.png. */
    public File screenshot(String name) throws IOException {
        View root = activity().getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

/*
 * Runs each class of Example under Robolectric with native graphics and checks one visible result
 * per test: fragment navigation and back-stack text, an end drawer opened by the menu and closed
 * by back, an error toast and snackbar, an LCE fragment filled by its presenter, and recycler rows
 * spaced and painted by two divider decorations. The helpers idle the main looper before views are
 * read, because fragment commits, snackbars and drawer slides only happen once posted tasks run.
 * Each test prints what it saw before asserting it.
 */
package org.soldalio.base.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.soldalio.base.R;
import org.soldalio.base.adapter.BaseModel;
import org.soldalio.base.adapter.BaseRecyclerAdapter;
import org.soldalio.base.adapter.DividerItemDecoration;
import org.soldalio.base.adapter.DividerItemDrawableDecoration;

/** Each job of org.soldalio.base run once through {@link Example}, its result printed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoldalioExampleTest {

    private static void idle() {
        // Moves the main looper's clock on by one second, running the tasks already posted and
        // those that fall due in that second, such as pending fragment transactions and view
        // animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Draws a frame as the system does (which also moves the drawer's slide to its end). */
    private static Bitmap draw(View view) {
        // Idling first lets a view that was just added be measured and laid out; createBitmap
        // throws if its width or height is still zero.
        idle();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        idle();
        return bitmap;
    }

    private static Example.Activity start() {
        // setup() takes the activity through create, start, resume and becoming visible; fragment
        // transactions it commits run once the looper idles.
        return Robolectric.buildActivity(Example.Activity.class).setup().get();
    }

    /** The fragment on top of the activity's container. */
    private static Fragment top(Example.Activity activity) {
        idle();
        // findFragmentById returns the fragment most recently added to that container, which is
        // the top of the navigation.
        return activity.getSupportFragmentManager().findFragmentById(R.id.example_content);
    }

    private static String shown(Example.Activity activity) {
        // The cast throws ClassCastException if the top fragment's view is not a TextView.
        String text = ((TextView) top(activity).getView()).getText().toString();
        System.out.println("activity shows: " + text);
        return text;
    }

    @Test
    public void activityOpensReplacesAndGoesBackThroughFragments() {
        Example.Activity activity = start();
        assertEquals("root", shown(activity));

        activity.openFragment(Example.Fragment.class, true, Example.text("opened"), "opened");
        assertEquals("opened", shown(activity));
        activity.replaceFragment(Example.Fragment.class, true, Example.text("replaced"), false, "replaced");
        assertEquals("replaced", shown(activity));
        // Back pops the replace, so the "opened" fragment returns through onResumeFromBackStack
        // and shows "back to " + "opened".
        activity.onBackPressed();
        assertEquals("back to opened", shown(activity));
    }

    @Test
    public void fragmentLeftBeforeItsKeyboardRequestRunsDropsIt() {
        Example.Activity activity = start();
        activity.openFragment(Example.Fragment.class, true, Example.text("opened"), false);
        // This creates the fragment before the back press, while anything it posted waits until
        // shown() idles the looper; the test expects that late work not to disturb the root
        // fragment, which reads "back to root".
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();

        assertEquals("back to root", shown(activity));
    }

    @Test
    public void drawerActivityOpensAndClosesItsEndDrawer() {
        Example.DrawerActivity activity = Robolectric.buildActivity(Example.DrawerActivity.class).setup().get();
        DrawerLayout drawer = activity.getDrawerLayout();

        activity.onMenuClick();
        draw(activity.getWindow().getDecorView());
        // This is read before back is pressed, because the same drawer is checked again
        // afterwards.
        boolean opened = drawer.isDrawerOpen(Gravity.END);
        activity.onBackPressed();
        draw(activity.getWindow().getDecorView());
        // Printing before the assertions lets both states show even when one assertion fails.
        System.out.println("drawer open after menu: " + opened + ", after back: " + drawer.isDrawerOpen(Gravity.END));
        assertTrue(opened);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
    }

    @Test
    public void mvpFragmentShowsErrorsAsToastAndSnackbar() {
        Example.Activity activity = start();
        Example.Fragment fragment = (Example.Fragment) top(activity);

        fragment.showError(new Exception("Failed"));
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        fragment.showError(R.string.navigation_drawer_open);
        // The snackbar only appears once the looper runs what was posted when it was shown.
        idle();
        // snackbar_text is the message view of the Material Snackbar, found through the activity
        // because the bar is added to its view tree.
        TextView snackbar = activity.findViewById(R.id.snackbar_text);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + "; snackbar: " + snackbar.getText());
        assertEquals(activity.getString(R.string.navigation_drawer_open), snackbar.getText().toString());
        assertEquals(Color.YELLOW, snackbar.getCurrentTextColor());
    }

    @Test
    public void lceFragmentShowsContentItsPresenterLoaded() {
        Example.Activity activity = start();
        // The arguments are null because LceFragment reads none.
        activity.openFragment(Example.LceFragment.class, true, null);
        View view = top(activity).getView();

        TextView content = view.findViewById(R.id.contentView);
        System.out.println("LCE content: " + content.getText());
        assertEquals("Loaded by the presenter", content.getText().toString());
        // presenter.load ends with showContent, which leaves the loading view GONE.
        assertEquals(View.GONE, view.findViewById(R.id.loadingView).getVisibility());
    }

    @Test
    public void adapterBindsDivisibleRowsAndDecorationsSpaceAndPaintDividers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setPadding(10, 0, 10, 0);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The empty anonymous subclass is only there to get an instance of the adapter.
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(activity) { };
        // Model.getType returns R.layout.example_text, so this maps both rows to Holder.
        adapter.registerType(R.layout.example_text, Example.Holder.class);
        // The first row has only a bottom divider and the second only a top one, so both dividers
        // fall in the one gap between them.
        adapter.setModels(Arrays.<BaseModel>asList(new Example.Model("first", false, true), new Example.Model("second", true, false)));
        list.setAdapter(adapter);
        list.addItemDecoration(new DividerItemDecoration(DividerItemDecoration.VERTICAL_LIST, 4));
        list.addItemDecoration(new DividerItemDrawableDecoration(4, Color.RED));
        activity.setContentView(list);
        Bitmap bitmap = draw(list);
        TextView first = (TextView) list.getChildAt(0);
        // RecyclerView adds up the offsets of every decoration, so this is the first row's bottom
        // insets plus the second row's top insets from both decorations, 16 px in all.
        int space = list.getChildAt(1).getTop() - first.getBottom();
        // This is the first pixel row below the first row, inside the divider gap.
        int y = first.getBottom() + 1;
        int inside = bitmap.getPixel(list.getWidth() / 2, y);
        // x = width - 5 lies within the 10 px right padding set above.
        int padding = bitmap.getPixel(list.getWidth() - 5, y);
        System.out.printf("rows: %s, %s; space between: %d px; divider %08x, in the right padding %08x%n",
                first.getText(), ((TextView) list.getChildAt(1)).getText(), space, inside, padding);
        assertEquals(16, space);
        assertEquals(Color.RED, inside);
        // An ARGB_8888 bitmap starts fully transparent, so this pixel stays TRANSPARENT unless a
        // divider is painted across the padding.
        assertEquals(Color.TRANSPARENT, padding);
    }
}

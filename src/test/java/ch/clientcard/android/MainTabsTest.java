/*
 * Exercises the main screen's card, news and rewards tabs, the intro dialogs and the push popups
 * under Robolectric, on the account data the backend serves for anna. Each test saves anna's token
 * and the intro flag in Settings before host.start, so the launch opens MainActivity. Helpers
 * reach tab pages through MainFragment's child fragments, find dialogs by tag, read tab badges,
 * tap list rows by their text and decode QR bitmaps with ZXing. Effects on the backend are checked
 * by reading accounts.json. await keeps drawing frames while it polls, because some work, such as
 * a smooth scroll, only advances on draw.
 */
package ch.clientcard.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ch.clientcard.android.dao.db.models.NotificationInfo;
import ch.clientcard.android.dao.db.models.Reward;
import ch.clientcard.android.dialog.NewsDialog;
import ch.clientcard.android.events.UpdateListEvent;
import ch.clientcard.android.fragment.CardFragment;
import ch.clientcard.android.fragment.MainFragment;
import ch.clientcard.android.fragment.NewsFragment;
import ch.clientcard.android.fragment.RewardDetailFragment;
import ch.clientcard.android.fragment.RewardsFragment;
import ch.clientcard.android.models.NotificationInfoType;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.NotificationInfoDBService;
import ch.clientcard.android.utils.Settings;
import ch.clientcard.android.view.HintView;
import ch.clientcard.android.view.TriangleBackgroundView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The card, news and rewards tabs, the first-run intro and the popups, on anna's data. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * Created in open, but each test calls start itself, because the Settings values must be saved
     * before the app launches.
     */
    private AppHost host;
    /**
     * Set by start from the running activity; it stays null in a test that never calls start.
     */
    private Resources res;

    @Before
    public void open() {
        host = new AppHost();
    }

    @After
    public void close() {
        host.close();
    }

    /** Logs in with anna's token, as if she had logged in before, and starts the app. */
    private MainActivity start(boolean intro) {
        // These values are saved before host.start so the launching app finds them.
        Settings.getInstance().setUserToken("test-token-anna");
        Settings.getInstance().setShowIntro(intro);
        Settings.getInstance().save();
        MainActivity main = (MainActivity) host.start();
        res = main.getResources();
        return main;
    }

    /** Runs the looper and draws frames (a smooth scroll moves on in draw) until cond holds. */
    private boolean await(BooleanSupplier cond) {
        // Each poll renders the whole decor view into a throwaway bitmap so that draw-driven work
        // can advance. It gives up once the 15000 limit passes.
        return host.waitUntil(() -> {
            View root = host.activity().getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            return cond.getAsBoolean();
        }, 15000);
    }

    private FragmentManager fragments() {
        return ((MainActivity) host.activity()).getSupportFragmentManager();
    }

    private View page(Class<? extends Fragment> type) {
        // Tab pages are children of the fragment tagged with MainFragment's global tag, and the
        // first child of the requested type is used.
        for (Fragment f : fragments().findFragmentByTag(MainFragment.getGlobalTag()).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        // Failing with the class makes the error name the page that was expected.
        throw new AssertionError(type);
    }

    private View dialog(FragmentManager fm, String tag) {
        // follow runs first so that pending work is done before the fragment is looked up by tag.
        host.follow();
        return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The unseen count on a tab, "" when hidden. */
    private String badge(int tab) {
        // Each tab carries a custom view, and that view's txtCount holds the number.
        TextView count = ((TabLayout) host.activity().findViewById(R.id.tab_layout)).getTabAt(tab)
                .getCustomView().findViewById(R.id.txtCount);
        // A hidden count reads as an empty string, so callers compare text in both cases.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** Taps the row of a list that shows this text, scrolling a ListView to it first. */
    private void tapRow(ViewGroup list, String title) {
        // Only a ListView is scrolled: its items are cast to Reward and each match is selected in
        // turn, so the last match ends up selected. A RecyclerView skips this loop.
        for (int i = 0; list instanceof ListView && i < ((ListView) list).getCount(); i++) {
            if (((Reward) ((ListView) list).getItemAtPosition(i)).getTitle().equals(title)) ((ListView) list).setSelection(i);
        }
        // Rows exist as child views only once they are laid out, so the wait polls until the row
        // is attached.
        await(() -> row(list, title) != null);
        // One more second of looper time lets the scroll settle before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(list, title).performClick();
        host.follow();
    }

    private static View row(ViewGroup list, String title) {
        // Only attached children are searched, so a row that is not laid out gives null. The child
        // returned is the whole row, not the view holding the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return list.getChildAt(i);
        }
        return null;
    }

    private static String qr(View root) throws Exception {
        Bitmap b = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.qrCode)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The pixels are copied to an int array and decoded with ZXing's QR reader. decode throws
        // if it finds no code, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    private String anna(String field) {
        try {
            // Reads the first account in accounts.json and returns the field as JSON text, so
            // arrays compare as strings such as "[11,13]".
            return JsonParser.parseString(Files.readString(host.data.resolve("accounts.json")))
                    .getAsJsonArray().get(0).getAsJsonObject().get(field).toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void cardShowsCompanyPointsAndQrOfTheUser() throws Exception {
        start(false);
        View card = page(CardFragment.class);
        ImageView logo = card.findViewById(R.id.logo);

        // The logo arrives asynchronously, so the test waits for a drawable before measuring it.
        assertTrue(await(() -> logo.getDrawable() != null));
        // the served logo.png (120 px), not the bundled fallback (96 px)
        assertEquals(120, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        assertEquals("Alpenblick Café", text(card, R.id.companyName));
        assertEquals("120", text(card, R.id.pointsCount));
        // 120 is passed as both the quantity and the format argument, so the locale's plural rule
        // picks the wording.
        assertEquals(res.getQuantityString(R.plurals.points_plural, 120, 120), text(card, R.id.rewardPointsText));
        assertEquals("1", qr(card));
    }

    @Test
    public void openingANewsRowMarksItSeen() throws Exception {
        start(false);
        // Tab 1 is news. Its badge starts at 2, and opening one row must bring it to 1.
        assertEquals("2", badge(1));
        // The collected texts serve as the failure message, so a miss shows what the screen did
        // contain.
        assertTrue(host.texts().toString(), host.texts().contains("1 CHF = 1.5 point"));

        tapRow(page(NewsFragment.class).findViewById(R.id.listNews), "Now open in Luzern");

        assertEquals("Now open in Luzern", ((TextView) host.find(R.id.newsTitle)).getText().toString());
        assertTrue(await(() -> badge(1).equals("1")));
        // The backend's seenNews list for anna must read [11,13] afterwards, so opening the row is
        // reported to the server.
        assertEquals("[11,13]", anna("seenNews"));
    }

    @Test
    public void getRewardNeedsEnoughPointsThenShowsItsQr() throws Exception {
        start(false);
        // Tab 2 is rewards, starting at 4 unseen. Opening two reward details below is expected to
        // bring it to 2.
        assertEquals("4", badge(2));
        ViewGroup rewards = page(RewardsFragment.class).findViewById(R.id.listRewards);

        tapRow(rewards, "Dinner for two");
        host.tap(R.id.getRewardBtn);
        FragmentManager detail = fragments().findFragmentByTag(RewardDetailFragment.getGlobalTag()).getChildFragmentManager();
        // The message dialog is looked up in the detail fragment's child manager, using the tag
        // string exactly as written here, trailing space included.
        assertEquals(res.getString(R.string.not_enought_points), text(dialog(detail, "MASSGE_DIALOG_TAG "), R.id.message));

        host.activity().onBackPressed();
        tapRow(rewards, "Free espresso");
        host.tap(R.id.getRewardBtn);
        assertEquals("1#1", qr(host.find(R.id.rewardActivated)));
        assertTrue(await(() -> badge(2).equals("2")));
        // Both rewards opened in this test appear in anna's seenRewards on the backend.
        assertEquals("[4,1]", anna("seenRewards"));
    }

    @Test
    public void aRecycledRewardRowDropsThePreviousPicture() throws Exception {
        Path rewards = host.data.resolve("rewards.json");
        // Removing the reward3.png name from rewards.json leaves one reward without a picture. The
        // test relies on that reward being Lunch menu.
        Files.writeString(rewards, Files.readString(rewards).replace("reward3.png", ""));
        start(false);
        ListView list = page(RewardsFragment.class).findViewById(R.id.listRewards);
        List<String> titles = new ArrayList<>();
        // Titles are read from the adapter by position, so even rows that are not laid out are
        // found.
        for (int i = 0; i < list.getCount(); i++) titles.add(((Reward) list.getItemAtPosition(i)).getTitle());

        // getView with no convertView builds a fresh row for Free espresso.
        View row = list.getAdapter().getView(titles.indexOf("Free espresso"), null, list);
        ImageView image = row.findViewById(R.id.rewardImage);
        assertTrue(await(() -> image.getDrawable() instanceof BitmapDrawable));
        // Passing the espresso row as convertView makes the adapter reuse it for Lunch menu, so
        // its image must lose the earlier bitmap.
        list.getAdapter().getView(titles.indexOf("Lunch menu"), row, list);
        assertFalse(image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void rewardsRefreshWithoutACompanyEmptiesTheList() {
        start(false);
        ((TabLayout) host.find(R.id.tab_layout)).getTabAt(2).select();
        ListView list = page(RewardsFragment.class).findViewById(R.id.listRewards);
        // Once the company table is emptied, the refresh posted next finds no company.
        DaoServiceFactory.getInstance().getService(CompanyDBService.class).deleteAll();

        EventBus.getDefault().post(UpdateListEvent.REWARDS);
        host.follow();
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void leavingRightAfterARefreshDuringTheIntroIsSafe() {
        start(true);
        // The refresh is posted and the host is closed at once, and then two seconds of looper
        // time run whatever was still queued. The test passes if nothing throws.
        EventBus.getDefault().post(UpdateListEvent.REWARDS);
        host.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void introViewsMadeInCodeDrawAndTakeTaps() {
        Context context = RuntimeEnvironment.getApplication();
        HintView hint = new HintView(context);
        hint.setPosition(50, 50);
        hint.setRadius(20);
        boolean[] tapped = {false};
        hint.setOnClickListener(v -> tapped[0] = true);
        // A down and an up at the same point (50,50) make a click, which must reach the listener.
        hint.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        hint.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
        assertTrue(tapped[0]);

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        hint.draw(new Canvas(bitmap));
        // On the 100x100 bitmap, the hint paints black at (5,5), outside the radius-20 circle
        // around (50,50), while the centre stays transparent.
        assertEquals(List.of(Color.BLACK, Color.TRANSPARENT), List.of(bitmap.getPixel(5, 5), bitmap.getPixel(50, 50)));
        new TriangleBackgroundView(context).draw(new Canvas(bitmap));
        // The triangle view, drawn over the same bitmap, paints red near the top-right corner at
        // (90,5).
        assertEquals(Color.RED, bitmap.getPixel(90, 5));
    }

    @Test
    public void olderLoyaltyAndWelcomeRowsGoByDateAndOnlyUnseenNewsCount() {
        // first shown: welcome between news 13 (2024-11-20) and news 12 (2024-09-15), loyalty before all news
        NotificationInfoDBService infos = DaoServiceFactory.getInstance().getService(NotificationInfoDBService.class);
        infos.save(new NotificationInfo(null, 2, NotificationInfoType.TYPE_WELCOME.getValue(), millis("2024-10-01")));
        infos.save(new NotificationInfo(null, 1, NotificationInfoType.TYPE_LOYALTY.getValue(), millis("2020-01-01")));
        // The two rows are saved before start, so the news list is built with them in place.
        start(false);

        RecyclerView.Adapter<?> adapter = ((RecyclerView) page(NewsFragment.class).findViewById(R.id.listNews)).getAdapter();
        List<String> rows = new ArrayList<>();
        // Each view type is a layout resource id, turned into its entry name to show which row
        // layout each position uses.
        for (int i = 0; i < adapter.getItemCount(); i++) rows.add(res.getResourceEntryName(adapter.getItemViewType(i)));
        assertEquals(List.of("item_news", "item_news_welcome", "item_news", "item_news", "item_news_loyalty"), rows);
        // The badge still reads 2, so the welcome and loyalty rows are not counted as unseen news.
        assertEquals("2", badge(1));
    }

    private static long millis(String date) {
        // Midnight UTC of the date, in epoch milliseconds, so the ordering does not depend on the
        // machine's time zone.
        return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    @Test
    public void firstRunWalksThroughTheIntroThenSyncShowsTheWelcomeReward() {
        MainActivity main = start(true);
        // The first IntroDialog page greets the user by name before the three text steps.
        View welcome = dialog(fragments(), "IntroDialog");
        assertEquals("Anna", text(welcome, R.id.userName));
        welcome.findViewById(R.id.nextBtn).performClick();

        List<String> steps = new ArrayList<>();
        // Each Next replaces the dialog, so it is looked up again by tag on every pass.
        for (int i = 0; i < 3; i++) {
            View step = dialog(fragments(), "IntroDialog");
            steps.add(text(step, R.id.text));
            step.findViewById(R.id.nextBtn).performClick();
        }
        assertEquals(List.of(res.getString(R.string.intro_one), res.getString(R.string.intro_two),
                res.getString(R.string.intro_three)), steps);
        // the last step turns to the Rewards tab, which ends the intro once the pager settles
        assertTrue(await(() -> !Settings.getInstance().isShowIntro()));
        // Pager item 2 is the Rewards tab.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        // With the intro done, a sync shows the welcome reward as a popup under PUSH_DIALOG_TAG.
        main.startUpdate();
        View popup = dialog(fragments(), "PUSH_DIALOG_TAG");
        assertEquals("Free espresso", text(popup, R.id.rewardTitle));
        popup.findViewById(R.id.getRewardBtn).performClick();
        host.follow();
        Fragment detail = fragments().findFragmentByTag(RewardDetailFragment.getGlobalTag());
        assertEquals("Free espresso", text(detail.getView(), R.id.rewardTitle));
    }

    @Test
    public void onceTheWelcomeRewardIsGotASyncShowsTheLastPushedNews() {
        MainActivity main = start(false);
        // The reward popup from the start sync is taken here, and the wait confirms that the
        // backend recorded reward 1 as seen.
        dialog(fragments(), "PUSH_DIALOG_TAG").findViewById(R.id.getRewardBtn).performClick();
        assertTrue(await(() -> anna("seenRewards").equals("[1]")));

        main.startUpdate();
        // The popup tag is reused, so the wait checks the type until a NewsDialog holds it.
        assertTrue(await(() -> fragments().findFragmentByTag("PUSH_DIALOG_TAG") instanceof NewsDialog));
        assertEquals("Now open in Luzern", text(dialog(fragments(), "PUSH_DIALOG_TAG"), R.id.newsTitle));
    }
}

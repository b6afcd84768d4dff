/*
 * Exercises the company, location, map, search, booking and shop screens against the local
 * backend, each test starting from a fresh AppHost and a saved login token. Tests that need other
 * company settings rewrite the backend's company.json through editCompany, mostly before the app
 * starts; one edits it afterwards and triggers a sync. tab3 starts the app and returns the page
 * shown on tab 3, whose type depends on those settings. Map markers are read through getMapAsync.
 * Confirm dialogs are accepted through confirm, and the intents the app then starts are read from
 * the shadow application.
 */
package ch.clientcard.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import ch.clientcard.android.fragment.BookingFragment;
import ch.clientcard.android.fragment.CompanyFragment;
import ch.clientcard.android.fragment.MecShopFragment;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.utils.Settings;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Company screen, locations, maps, search, booking and shop pages on the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    /** Records WebView.postUrl, which Robolectric's WebView shadow does not. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Each postUrl call, kept in call order as the URL, a space and the body decoded as UTF-8.
         */
        final List<String> posts = new ArrayList<>();

        @Implementation
        protected void postUrl(String url, byte[] body) {
            posts.add(url + " " + new String(body, StandardCharsets.UTF_8));
        }
    }

    private AppHost host;

    @Before
    public void loggedIn() {
        host = new AppHost();
        // The token is saved before any test starts the app, so every screen here is reached
        // logged in.
        Settings.getInstance().setUserToken("test-token-anna");
        Settings.getInstance().save();
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Plain text replacement on the backend's company file; the from text must match the file
     * exactly, JSON quoting included, or nothing changes and later assertions fail.
     */
    private void editCompany(String from, String to) throws Exception {
        Path company = host.data.resolve("company.json");
        Files.writeString(company, Files.readString(company).replace(from, to));
    }

    /** Starts the app and selects tab 3; returns its page. */
    private Fragment tab3() {
        host.start();
        ((TabLayout) host.find(R.id.tab_layout)).getTabAt(3).select();
        host.follow();
        // The main activity's content fragment holds the tab pages as children; the first child
        // that is a BookingFragment or CompanyFragment, subclasses included, is returned.
        Fragment main = ((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentById(R.id.content);
        for (Fragment page : main.getChildFragmentManager().getFragments()) {
            if (page instanceof BookingFragment || page instanceof CompanyFragment) return page;
        }
        throw new AssertionError("no tab 3 page");
    }

    private static List<Marker> markers(MapView view) {
        List<Marker> markers = new ArrayList<>();
        // Markers are gathered in the map callback, and the main looper is idled before the list
        // is returned so a posted callback has run.
        view.getMapAsync(map -> markers.addAll(map.getMarkers()));
        shadowOf(Looper.getMainLooper()).idle();
        return markers;
    }

    /** The list row at that position, scrolled into view. */
    private View row(RecyclerView list, int position) {
        // A row off screen has no view holder, so the list scrolls first and follow lets layout
        // run before the holder is looked up.
        list.scrollToPosition(position);
        host.follow();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps OK on the confirm dialog shown last; returns the intent the app then starts. */
    private Intent confirm() {
        // Idles so the dialog is shown, clicks OK, then idles again so the started intent is
        // recorded; the result is null if nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void companyTabListsTheOtherLocationsAndARowOpensItsDetails() throws Exception {
        RecyclerView list = tab3().getView().findViewById(R.id.recycler);

        assertTrue(host.texts().contains("Bahnhofstrasse 10, 8001 Zürich"));
        assertEquals("Alpenblick Bern", text(row(list, 1), R.id.txtName));
        assertEquals("Alpenblick Luzern", text(row(list, 3), R.id.txtName));
        // Tapping row 3 opens that location's details, whose name view and single map marker must
        // belong to that location alone.
        row(list, 3).performClick();
        host.follow();

        assertEquals("Alpenblick Luzern", ((TextView) host.find(R.id.userName)).getText().toString());
        assertEquals(1, markers((MapView) host.find(R.id.mapView)).size());
    }

    @Test
    public void aSyncRedrawsTheOpenLocationWithItsNewData() throws Exception {
        RecyclerView list = tab3().getView().findViewById(R.id.recycler);
        row(list, 3).performClick();
        host.follow();
        // The name is changed only after the screen is open, so only the sync that startUpdate
        // begins can bring it; the wait allows 10 seconds for the request and redraw.
        editCompany("Alpenblick Luzern", "Alpenblick Luzern See");

        ((MainActivity) host.activity()).startUpdate();
        assertTrue(host.waitUntil(() -> ((TextView) host.find(R.id.userName)).getText().toString()
                .equals("Alpenblick Luzern See"), 10000));
    }

    @Test
    public void shareOnACompanyScreenWithNoStoredCompanyDoesNothing() throws Exception {
        editCompany("\"booking\": false", "\"booking\": true");
        host.start();
        // Booking is switched on before start, and the stored companies are deleted after start,
        // so the company screen is reached with no local company; share must then start no
        // activity.
        DaoServiceFactory.getInstance().getService(CompanyDBService.class).deleteAll();
        ((TabLayout) host.find(R.id.tab_layout)).getTabAt(4).select();
        host.follow();
        host.tap(R.id.companyBtn);

        host.tap(R.id.shareBtn);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void headerMapShowsOneMarkerPerLocationAndAMarkerGivesDirections() throws Exception {
        tab3();
        host.tap(R.id.mapView);

        MapView map = (MapView) host.find(R.id.map);
        List<Marker> markers = markers(map);
        // One marker per location, four in the data, and the marker at index 1 carries the second
        // row's name.
        assertEquals(4, markers.size());
        assertEquals("Alpenblick Bern", markers.get(1).getTitle());
        map.getMapAsync(m -> m.clickMarker(markers.get(1)));
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the marker and then the map's first child view brings up the confirm dialog,
        // and OK starts a maps URL whose daddr begins with that location's latitude.
        map.getChildAt(0).performClick();

        Intent directions = confirm();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertTrue(directions.getData().toString().startsWith("http://maps.google.com/maps?daddr=46.948"));
    }

    @Test
    public void searchNarrowsByNameAndAddressAndOpensTheLocationMap() throws Exception {
        tab3();
        host.tap(R.id.searchBtn);
        ListView list = (ListView) host.find(R.id.list);
        // All four locations are listed before filtering; a lowercase name and then a lowercase
        // address part each leave one row, so matching covers both fields and ignores case.
        assertEquals(4, list.getAdapter().getCount());

        host.type(R.id.edtSearch, "bern");
        host.follow();
        assertEquals(1, list.getAdapter().getCount());
        host.type(R.id.edtSearch, "freie strasse");
        host.follow();
        assertEquals(1, list.getAdapter().getCount());
        // The remaining row opens a map showing only that location's marker.
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.follow();

        List<Marker> markers = markers((MapView) host.find(R.id.map));
        assertEquals(1, markers.size());
        assertEquals("Alpenblick Basel", markers.get(0).getTitle());
    }

    @Test
    public void bookingTabLoadsTheCompanysBookingLink() throws Exception {
        // With booking on and no shop link, tab 3 is a BookingFragment that loads pages/booking
        // relative to the backend's base URL.
        editCompany("\"booking\": false", "\"booking\": true");
        Fragment page = tab3();

        assertEquals(BookingFragment.class, page.getClass());
        WebView web = page.getView().findViewById(R.id.webView);
        assertEquals(host.backend.baseUrl() + "pages/booking", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void shopLinkWinsOverBookingPostsTheUserAndReloadsWhenTab3IsTappedAgain() throws Exception {
        editCompany("\"booking\": false", "\"booking\": true");
        // A non-empty mecMobileUrl makes tab 3 a MecShopFragment even with booking on; it posts
        // email, token and locale form-encoded, so @ becomes %40.
        editCompany("\"mecMobileUrl\": \"\"", "\"mecMobileUrl\": \"pages/shop\"");
        Fragment page = tab3();

        assertEquals(MecShopFragment.class, page.getClass());
        PostingWebView web = Shadow.extract(page.getView().findViewById(R.id.webView));
        String post = host.backend.baseUrl() + "pages/shop email=anna%40example.com&token=test-token-anna&locale=en";
        // Exactly one post after the first showing; selecting tab 3 again posts the same body a
        // second time.
        assertEquals(List.of(post), web.posts);
        ((TabLayout) host.find(R.id.tab_layout)).getTabAt(3).select();
        host.follow();
        assertEquals(List.of(post, post), web.posts);
    }

    @Test
    public void openingHoursMarkTodayAndHideADayWithoutHours() throws Exception {
        RecyclerView list = tab3().getView().findViewById(R.id.recycler);
        row(list, 1).performClick();
        host.follow();
        host.tap(R.id.hoursBtn);

        int[] days = {R.id.Sunday, R.id.Monday, R.id.Tuesday, R.id.Wednesday, R.id.Thursday, R.id.Friday, R.id.Saturday};
        // The day views are listed Sunday first because Calendar.DAY_OF_WEEK counts SUNDAY as 1,
        // so subtracting 1 gives each day's index and only today's view may be selected.
        int today = days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        for (int day : days) assertEquals(day == today, host.find(day).isSelected());
        // Opening and closing times are shown on two lines, e.g. 07:30 over 18:30.
        assertEquals("07:30\n18:30", text(host.find(R.id.Monday), R.id.dayWorktime));
        // Bern is closed on Sundays
        assertEquals(View.INVISIBLE, host.find(R.id.Sunday).findViewById(R.id.dayWorktime).getVisibility());
        // Showing the hours must not raise any toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void headerPhoneAsksForThePermissionThenConfirmsAndCalls() throws Exception {
        tab3();
        host.tap(R.id.phoneBtn);
        // Tapping the phone button first requests CALL_PHONE; the grant is delivered by hand with
        // request code 2.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(host.activity()).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        host.activity().onRequestPermissionsResult(2, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        host.follow();

        // After the grant, a confirm dialog appears, and OK starts an ACTION_CALL with the number
        // exactly as stored, spaces included.
        Intent call = confirm();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+41 44 123 45 67", call.getData().toString());
    }
}

/*
 * Drives the app under Robolectric against the local backend that AppHost starts on a fresh copy
 * of its data, covering sign-up, password reset and change, profile editing with a gallery avatar,
 * settings and feedback. Each test builds its own AppHost in open and releases it in close, so
 * every test starts from unchanged backend files. Screens are driven by tapping and typing through
 * the host. Asynchronous outcomes are awaited with until. Results are checked three ways: in
 * toasts and dialogs, in the app's local user table through users, and in the backend's JSON file
 * through stored.
 */
package ch.clientcard.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.utils.AsyncImageLoader;
import ch.clientcard.android.utils.Settings;

import com.google.android.material.tabs.TabLayout;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts, profile, settings, feedback and log out against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private AppHost host;
    /**
     * Account file inside the fresh data directory; tests read it to see what the app sent, and
     * one test edits it before the app starts.
     */
    private Path accounts;

    @Before
    public void open() {
        host = new AppHost();
        accounts = host.data.resolve("accounts.json");
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Turns a timeout into a failed assertion instead of a hang: waitUntil runs the main looper
     * and returns false once 20000 ms pass without the condition holding.
     */
    private void until(BooleanSupplier done) {
        assertTrue(host.waitUntil(done, 20000));
    }

    private String text(int id) {
        return host.activity().getString(id);
    }

    /**
     * The app's message dialog is recognised by its okBtn, since the latest dialog can be null or
     * a different dialog while a request is still pending.
     */
    private Dialog messageDialog() {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.okBtn) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the whole file on each call, so checks see the backend's latest write.
     */
    private String stored() throws Exception {
        return Files.readString(accounts);
    }

    /**
     * Users the app keeps locally for the current settings version; the log-out check expects this
     * list to be empty.
     */
    private List<User> users() {
        return DaoServiceFactory.getInstance().getService(UserDBService.class).readAll(Settings.getInstance().getCurrentVersion());
    }

    /**
     * The token is set and saved before host.start so the app starts logged in without the login
     * form; tab 4 holds the buttons these tests tap, and follow lets the tab change settle.
     */
    private void openMoreAsAnna() {
        Settings.getInstance().setUserToken("test-token-anna");
        Settings.getInstance().save();
        host.start();
        ((TabLayout) host.find(R.id.tab_layout)).getTabAt(4).select();
        host.follow();
    }

    /**
     * tap returns the activity follow settled on, so the class check proves log out ends on
     * LoginActivity, and it must also clear the token and the local users. The first loginBtn tap
     * shows the sign-in fields, which type needs to find; the second submits them.
     */
    private void logOutAndLogIn(String email, String password) {
        assertEquals(LoginActivity.class, host.tap(R.id.logOut).getClass());
        assertTrue(Settings.getInstance().getUserToken().isEmpty());
        assertTrue(users().isEmpty());
        host.tap(R.id.loginBtn);
        host.type(R.id.emailSignIn, email);
        host.type(R.id.passwordSignIn, password);
        host.tap(R.id.loginBtn);
        // Login is a network round trip, so it is awaited, with follow inside the condition to
        // start MainActivity once the app asks for it.
        until(() -> host.follow() instanceof MainActivity);
    }

    @Test
    public void createAccountAndProfileThenLogOutAndLogInWithIt() throws Exception {
        host.start();
        host.tap(R.id.createAccountBtn);
        host.type(R.id.email, "eva@example.com");
        host.type(R.id.password, "secret9");
        // secret8 differs from secret9, so saving gives the password_not_equals toast and the form
        // stays open.
        host.type(R.id.confirmPassword, "secret8");
        host.tap(R.id.createAccountBtn);
        assertEquals(text(R.string.password_not_equals), ShadowToast.getTextOfLatestToast());
        host.type(R.id.confirmPassword, "secret9");
        host.tap(R.id.createAccountBtn);
        // With matching passwords the app moves on to the profile form, recognised by its
        // conditions checkbox.
        until(() -> host.activity().findViewById(R.id.conditionsCheckbox) != null);

        host.type(R.id.userName, "Eva");
        host.type(R.id.surname, "Berg");
        host.tap(R.id.female);
        host.tap(R.id.createAccountBtn);
        // Checked with contains because the toast text may hold more than the
        // conditions_not_select string.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(text(R.string.conditions_not_select)));
        host.tap(R.id.conditionsCheckbox);
        host.tap(R.id.createAccountBtn);
        // Accepting the conditions and saving creates the account; both the local user and the
        // backend file must then carry the names, and the file check depends on the backend's
        // four-space indentation and key order.
        until(() -> host.follow() instanceof MainActivity);
        assertEquals("Eva", users().get(0).getFirstName());
        assertTrue(stored().contains("\"firstName\": \"Eva\",\n    \"lastName\": \"Berg\""));

        ((TabLayout) host.find(R.id.tab_layout)).getTabAt(4).select();
        host.follow();
        // The new credentials must also work for a later login after logging out.
        logOutAndLogIn("eva@example.com", "secret9");
        assertEquals("eva@example.com", users().get(0).getEmail());
    }

    @Test
    public void forgotPasswordForEmptyUnknownAndKnownEmail() {
        host.start();
        host.tap(R.id.loginBtn);
        host.tap(R.id.forgotPasswordBtn);
        // The first tap opens the reset form and the second submits it with the email still empty.
        host.tap(R.id.forgotPasswordBtn);
        assertEquals(text(R.string.EMAIL_EMPTY), ShadowToast.getTextOfLatestToast());
        host.type(R.id.email, "nobody@example.com");
        host.tap(R.id.forgotPasswordBtn);
        // An unknown address is answered with this literal toast text rather than a string
        // resource, so the wait compares the text itself.
        until(() -> "There is no account with this email".equals(ShadowToast.getTextOfLatestToast()));

        host.type(R.id.email, "ben@example.com");
        host.tap(R.id.forgotPasswordBtn);
        // A known address shows the message dialog; OK returns to the sign-in screen, which find
        // proves by locating emailSignIn.
        Dialog dialog = messageDialog();
        assertEquals(text(R.string.password_reset_sent), ((TextView) dialog.findViewById(R.id.message)).getText());
        dialog.findViewById(R.id.okBtn).performClick();
        host.follow();
        host.find(R.id.emailSignIn);
    }

    @Test
    public void changePasswordChecksFieldsThenLogsInWithTheNewOne() throws Exception {
        openMoreAsAnna();
        host.tap(R.id.settingsBtn);
        host.tap(R.id.changePasswordButton);
        host.type(R.id.currentPassword, "wrong");
        host.type(R.id.newPassword, "abc");
        host.type(R.id.confirmPassword, "abd");
        host.tap(R.id.changePasswordButton);
        // With abc as the new password and abd as confirmation, both field checks fail, and their
        // two messages appear in one toast joined by a newline; the wrong current password is not
        // reported yet.
        assertEquals(text(R.string.new_password_is_less) + "\n" + text(R.string.new_password_not_equals),
                ShadowToast.getTextOfLatestToast());
        host.type(R.id.newPassword, "secret7");
        host.type(R.id.confirmPassword, "secret7");
        host.tap(R.id.changePasswordButton);
        // Once the new fields pass, the request goes out, and the wrong current password comes
        // back as this literal toast.
        until(() -> "The current password is wrong".equals(ShadowToast.getTextOfLatestToast()));

        // secret1 is the account's password in the fresh data, so this attempt succeeds.
        host.type(R.id.currentPassword, "secret1");
        host.tap(R.id.changePasswordButton);
        assertEquals(text(R.string.changed_password_success),
                ((TextView) messageDialog().findViewById(R.id.message)).getText());
        messageDialog().findViewById(R.id.okBtn).performClick();
        host.follow();
        // Back leaves settings for the page with the log-out button, where the new password
        // secret7 must then work.
        host.activity().onBackPressed();
        host.follow();
        logOutAndLogIn("anna@example.com", "secret7");
    }

    @Test
    public void editProfileWithGalleryAvatarSendsItAndTheStoredChoices() throws Exception {
        // Sets the first sendPush in the file to false before the app starts, so the later save
        // must carry the stored false and not true.
        Files.writeString(accounts, stored().replaceFirst("\"sendPush\": true", "\"sendPush\": false"));
        openMoreAsAnna();
        host.tap(R.id.myProfileTextView);
        host.tap(R.id.editAccountBtn);
        host.type(R.id.userName, "Annika");
        host.tap(R.id.avatarImageView);

        Activity screen = host.activity();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Permission is granted on the shadow application and the result is delivered by hand,
        // because Robolectric shows no system prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) menu.getRootView().getLayoutParams();
        // The popup that follows the grant must sit at the bottom edge with no x or y offset.
        assertEquals(List.of(Gravity.BOTTOM, 0, 0), List.of(place.gravity & Gravity.VERTICAL_GRAVITY_MASK, place.x, place.y));
        // Choosing the gallery entry must start an ACTION_PICK for a result; the reply points at
        // an image from the backend's data folder.
        menu.findViewById(R.id.txtGaler).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.fromFile(host.data.resolve("images/news1.png").toFile());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        ImageView avatar = (ImageView) host.find(R.id.avatarImageView);
        // The avatar is decoded asynchronously, so the wait ends only once a bitmap drawable 500
        // pixels wide is shown.
        until(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 500);

        host.tap(R.id.saveAccountButton);
        until(() -> host.texts().contains("Annika Muster"));
        // Only text before the record with id 2 is searched, so a match inside that later record
        // cannot pass these three checks.
        String anna = stored().substring(0, stored().indexOf("\"id\": 2"));
        assertTrue(anna.contains("\"firstName\": \"Annika\""));
        assertTrue(anna.contains("\"profileImage\": \"avatar_1_"));
        assertTrue(anna.contains("\"sendPush\": false"));
    }

    @Test
    public void profileEditedWithoutAStoredUserIsStillSaved() {
        openMoreAsAnna();
        host.tap(R.id.myProfileTextView);
        // Local users are deleted after the profile screen opens, so the edit runs with no stored
        // user, and the save must still reach the backend file.
        DaoServiceFactory.getInstance().getService(UserDBService.class).deleteAll();
        host.tap(R.id.editAccountBtn);
        host.type(R.id.userName, "Annika");

        host.tap(R.id.saveAccountButton);
        until(() -> {
            try {
                return stored().contains("\"firstName\": \"Annika\"");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void pickedImageWithoutMediaPathFallsBackToItsUriPath() {
        MatrixCursor empty = new MatrixCursor(new String[]{"_id"});
        // This provider answers every query on the gallery authority with a cursor that has no
        // rows, so no media path can be read.
        ShadowContentResolver.registerProviderInternal("gallery", new ContentProvider() {
            public boolean onCreate() { return true; }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return empty; }

            public String getType(Uri uri) { return null; }

            public Uri insert(Uri uri, ContentValues values) { return null; }

            public int delete(Uri uri, String selection, String[] args) { return 0; }

            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });

        Uri picked = Uri.parse("content://gallery/images/7");
        // With no row, getRealPathFromURI falls back to the URI's own path, /images/7, and must
        // still close the cursor it received.
        assertEquals("/images/7", AsyncImageLoader.getInstance(RuntimeEnvironment.getApplication()).getRealPathFromURI(picked));
        assertTrue(empty.isClosed());
    }

    @Test
    public void settingsToggleIsSentAndKeptOnTheUser() throws Exception {
        openMoreAsAnna();
        host.tap(R.id.settingsBtn);
        // The toggle starts checked; tapping it sends the change, which is awaited in the local
        // user first and then checked in the backend file.
        assertTrue(((CheckBox) host.find(R.id.bannerToggle)).isChecked());
        host.tap(R.id.bannerToggle);
        until(() -> !users().get(0).getRewardBanner());
        assertTrue(stored().contains("\"rewardBanner\": false"));

        // Reopening settings must show the stored false on the checkbox.
        host.activity().onBackPressed();
        host.tap(R.id.settingsBtn);
        assertFalse(((CheckBox) host.find(R.id.bannerToggle)).isChecked());
    }

    @Test
    public void feedbackReachesTheBackend() throws Exception {
        openMoreAsAnna();
        host.tap(R.id.helpBtn);
        host.type(R.id.feedbackText, "Great coffee");
        host.tap(R.id.sendButton);
        until(() -> "Thank you for your feedback!".equals(ShadowToast.getTextOfLatestToast()));
        // The backend writes feedback to its own file, feedback.json, not to the account file.
        assertTrue(Files.readString(host.data.resolve("feedback.json")).contains("Great coffee"));
    }
}

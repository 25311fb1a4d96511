/*
 * Drives the app's sign-in flows end to end under Robolectric against an in-process AppServer.
 * Each test builds real activities, taps their views through EditorHost, and checks both what
 * LoginManager reports and what the server's account store records. Before each test a new server
 * is started and the EventBus and EventBusHelper singletons are nulled by reflection, so only the
 * newly installed Application subscribes. After each test the session is logged out, the saved
 * account history removed and the server stopped. Tests poll through waitFor instead of asserting
 * right after a tap, and helpers open login pages, fill them in, match dialogs by message, and
 * reach the drawer, profile menu and scrolled views.
 */
package com.altarel.photo.filter.editor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.activities.ReferAndEarnActivity;
import com.altarel.photo.filter.editor.activities.SettingsActivity;
import com.altarel.photo.filter.editor.fragments.ConsentFragment;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.models.EditResponse;
import com.google.gson.JsonObject;
import com.altarel.photo.filter.editor.activities.LoginActivity;
import com.altarel.photo.filter.editor.activities.ManageDevicesActivity;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.protools.TutorialActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import app.auth.EventBusHelper;
import app.auth.RequestSigner;
import server.AppServer;
import server.AppServerTest;

/** Sign-in from the login screens and the session upkeep, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginManagerTest {

    /**
     * The server of the running test. One test swaps it for a server restarted on the same port,
     * so stopServer stops whichever instance the field holds at the end.
     */
    private AppServer server;

    /**
     * Order matters here: both bus singletons must be null before install(), so the Application
     * made there registers with a new default EventBus instead of the bus the previous test's
     * activities still listen on.
     */
    @Before
    public void startServer() throws Exception {
        // A server is started per test and stopped again in stopServer, so one test's server never
        // answers the next test's requests.
        server = AppServerTest.startServer();
        // A device starts each Application in a new process: no activity of an earlier test
        // (registered on start, never stopped here) hears this test's events; the Application
        // (which install makes) subscribes to the new bus.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // The field is not public, so reflection has to open it before it can be written.
        bus.setAccessible(true);
        // Null is passed as the target because the field is static. EventBus.getDefault() builds a
        // new bus the next time it finds the field null.
        bus.set(null, null);
        java.lang.reflect.Field helper = EventBusHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        // The helper's cached instance is nulled the same way, so a helper built during an earlier
        // test is not reused with the new bus.
        helper.set(null, null);
        // Nor does a page of an earlier test hear this test's purchase state.
        HostDevice.newPurchaseObjects();
        // Runs after both resets and after the new purchase objects exist, so the Application it
        // makes subscribes to this test's bus.
        HostDevice.install();
    }

    /**
     * Runs after every test, including one that failed part way.
     */
    @After
    public void stopServer() {
        // LoginManager is a singleton that outlives the test. Without this logout, the next test
        // would start signed in.
        LoginManager.getInstance().logout();
        // The next test starts as a fresh install: no saved accounts on its login screen.
        com.altarel.photo.filter.editor.managers.PrefsHelper.removeKey("userinfo_history_json");
        // Stops the current server, which may be one restarted during the test rather than the one
        // started in startServer.
        server.stop();
    }

    /** What the login screen hears back, in order. */
    private static class Screen implements LoginManager.LoginListener {
        /**
         * Each callback appends one entry, so a test can compare the exact sequence, e.g.
         * ["loading true", "loading false", "error: No account for this e-mail"] for a refused
         * e-mail login.
         */
        final List<String> heard = new ArrayList<>();

        public void onError(String error) { heard.add("error: " + error); }
        /**
         * Only the fact of the callback is recorded; the UserInfo and loginType are ignored.
         */
        public void onLoginInfo(UserInfo userInfo, int loginType) { heard.add("info"); }
        public void showLoading(boolean showLoading, String title) { heard.add("loading " + showLoading); }
        public void onUserUpdated(UserInfo userInfo) { heard.add("user"); }
    }

    /** Runs the main looper until the condition holds (Volley answers on its own threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked once before looping, so a condition that already holds costs no
        // looper pass.
        boolean held = condition.getAsBoolean();
        // At most 500 rounds of about 10 ms each, so a condition gets roughly five seconds or more
        // before the assertion below fails the test.
        for (int i = 0; i < 500 && !held; i++) {
            // Idling runs the tasks queued on the main thread. Answers handed from background
            // threads to the screens are delivered there.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            held = condition.getAsBoolean();
        }
        // A condition still false after the last round fails the test here; waitFor never returns
        // false.
        assertTrue(held);
    }

    /**
     * Starts a login in the given mode with a fresh Screen and idles the main looper once. It
     * returns the Screen's live list, so an empty result means nothing was heard synchronously or
     * in that one idle.
     */
    private static List<String> start(Activity activity, LoginManager.LoginMode mode) {
        Screen screen = new Screen();
        LoginManager.getInstance().startLogin(
                LoginManager.LoginRequest.create(mode).withActivity(activity).withListener(screen));
        shadowOf(Looper.getMainLooper()).idle();
        return screen.heard;
    }

    /** The text of a shown dialog that says message, or fails. */
    private static boolean dialogSays(String message) {
        // Returns true for the first shown dialog whose message view holds exactly this text, and
        // false when none matches. Used inside waitFor, it is retried until such a dialog appears.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs built without the standard android.R.id.message view give null here and are
            // skipped.
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                // The matching dialog is dismissed, so a later check for the same text needs a
                // newly shown dialog, as with a second "Wrong password".
                dialog.dismiss();
                return true;
            }
        }
        return false;
    }

    /** The login screen's password page (options, then "Log in with password"), filled in and sent. */
    private static LoginActivity passwordSignIn(LoginActivity activity, String id, String password) {
        // With null, a new login screen is built and its signup_button tapped to reach the
        // password page. Passing an existing activity reuses the page already open, as the second
        // and third attempts in the password test do.
        if (activity == null) {
            activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
            EditorHost.tap(activity.findViewById(R.id.signup_button));
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) activity.findViewById(R.id.email_field)).setText(id);
        ((EditText) activity.findViewById(R.id.password_field)).setText(password);
        // The tap only sends the form. The caller waits for the outcome, because a server refusal
        // or a sign-in arrives later.
        EditorHost.tap(activity.findViewById(R.id.login_button));
        return activity;
    }

    /**
     * Signs in through LoginManager in EMAIL mode without any login screen, then blocks until
     * isLoggedIn. The id may also be a user name such as "mobileonly". Returns the session's
     * UserInfo, and fails through waitFor if the server refuses.
     */
    private static UserInfo signIn(Activity activity, String email, String password) throws InterruptedException {
        LoginManager.getInstance().startOtpLogin(LoginManager.LoginRequest.create(LoginManager.LoginMode.EMAIL)
                .withActivity(activity).withListener(new Screen()), email, password);
        waitFor(() -> LoginManager.getInstance().isLoggedIn());
        return LoginManager.getInstance().getUserInfo();
    }

    /**
     * The activity passed in only hosts the login, so a tutorial screen serves as well as the
     * login screen.
     */
    @Test
    public void eachLoginModeSignsInThroughItsOwnHandler() throws Exception {
        // Any of the program's screens hosts a login.
        Activity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();

        // Sign-up and phone sign-in wait for their own screens.
        assertTrue(start(activity, LoginManager.LoginMode.SIGNUP).isEmpty());
        assertTrue(start(activity, LoginManager.LoginMode.MOBILE).isEmpty());

        // The e-mail handler sends the id and secret to the e-mail login, which knows no such account.
        Screen screen = new Screen();
        // Goes through startOtpLogin with an e-mail and password, as signIn does, but keeps the
        // Screen so the callbacks can be checked.
        LoginManager.getInstance().startOtpLogin(LoginManager.LoginRequest.create(LoginManager.LoginMode.EMAIL)
                .withActivity(activity).withListener(screen), "nobody@example.com", "secret");
        // Waiting for three entries and then comparing the whole list shows the loader was shown
        // and hidden before the error, with nothing else heard in between.
        waitFor(() -> screen.heard.size() >= 3);
        assertEquals(List.of("loading true", "loading false", "error: No account for this e-mail"), screen.heard);
    }

    @Test
    public void passwordSignInRefusesAWrongPasswordAndAcceptsTheRightOne() throws Exception {
        // An empty password is refused on the screen before any request is sent. The dialog is
        // therefore already showing and no wait is needed.
        LoginActivity activity = passwordSignIn(null, "demo@example.com", "");
        assertTrue(dialogSays(activity.getString(R.string.password_required_message)));

        // The same activity is reused, because the password page stays open after a refusal.
        passwordSignIn(activity, "demo@example.com", "wrong-pass");
        // This refusal comes from the server's answer, hence the wait, unlike the empty-password
        // dialog.
        waitFor(() -> dialogSays("Wrong password"));
        assertFalse(LoginManager.getInstance().isLoggedIn());

        passwordSignIn(activity, "demo@example.com", "demo-pass");
        waitFor(() -> LoginManager.getInstance().isLoggedIn());
        assertEquals("u-1001", LoginManager.getInstance().getUserInfo().getSystemRefKey());
        // A successful sign-in closes the login screen.
        waitFor(activity::isFinishing);
    }

    @Test
    public void usernameSignsIn() throws Exception {
        // "demo" is a user name, typed into the same e-mail field the password page uses.
        LoginActivity activity = passwordSignIn(null, "demo", "demo-pass");
        waitFor(() -> LoginManager.getInstance().isLoggedIn());
        assertEquals("demo@example.com", LoginManager.getInstance().getUserInfo().getEmail());
        // The login mode is stored as the ordinal of LoginMode. It reads USERNAME here, not EMAIL,
        // even though the account has an e-mail.
        assertEquals(LoginManager.LoginMode.USERNAME.ordinal(), LoginManager.getInstance().getUserInfo().getLoginMode());
        waitFor(activity::isFinishing);
    }

    /** The login screen's e-mail page with this address typed in. */
    private static LoginActivity emailLoginWith(String email) {
        // Unlike passwordSignIn, this opens the e-mail code page rather than the password page.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        EditorHost.tap(activity.findViewById(R.id.email_login_button));
        // Idling lets the page switch finish before its e-mail field is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.email_field)).setText(email);
        return activity;
    }

    @Test
    public void emailCodeSignsInWithTheCodeTheServerKept() throws Exception {
        LoginActivity activity = emailLoginWith("demo@example.com");
        EditorHost.tap(activity.findViewById(R.id.send_otp_button));
        // otp_input exists only once the code page is shown, which follows the server's answer to
        // the send.
        waitFor(() -> activity.findViewById(R.id.otp_input) != null);
        // The server keeps the last code it sent to each address, so the test reads it here
        // instead of receiving a message.
        String code = server.accounts().sentCode("demo@example.com");
        // Sent codes have six characters.
        assertEquals(6, code.length());

        ((EditText) activity.findViewById(R.id.otp_input)).setText(code.equals("000000") ? "111111" : "000000");
        EditorHost.tap(activity.findViewById(R.id.verify_button));
        waitFor(() -> dialogSays("Wrong code"));
        // Back returns to the e-mail page. Sending again makes the server issue a code, which is
        // then read from the server afresh rather than reusing the first one.
        EditorHost.tap(activity.findViewById(R.id.back_button));
        shadowOf(Looper.getMainLooper()).idle();
        EditorHost.tap(activity.findViewById(R.id.send_otp_button));
        waitFor(() -> activity.findViewById(R.id.otp_input) != null);
        ((EditText) activity.findViewById(R.id.otp_input)).setText(server.accounts().sentCode("demo@example.com"));
        EditorHost.tap(activity.findViewById(R.id.verify_button));
        waitFor(() -> LoginManager.getInstance().isLoggedIn());
        assertEquals("u-1001", LoginManager.getInstance().getUserInfo().getSystemRefKey());
    }

    @Test
    public void sendingTheEmailCodeWithoutAServerSaysSo() throws Exception {
        LoginActivity activity = emailLoginWith("demo@example.com");
        // The server is stopped after the page is built, so only the send request finds nothing to
        // answer it. That failure is shown as the network_error string.
        server.stop();
        EditorHost.tap(activity.findViewById(R.id.send_otp_button));
        waitFor(() -> dialogSays(activity.getString(R.string.network_error)));
    }

    @Test
    public void signUpWithANewEmailMakesTheAccount() throws Exception {
        // Same path as emailLoginWith, but with an address the server has no account for.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        EditorHost.tap(activity.findViewById(R.id.email_login_button));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.email_field)).setText("new@example.com");
        EditorHost.tap(activity.findViewById(R.id.send_otp_button));
        waitFor(() -> activity.findViewById(R.id.otp_input) != null);
        ((EditText) activity.findViewById(R.id.otp_input)).setText(server.accounts().sentCode("new@example.com"));
        // A verified address with no account leads to sign-up instead of a session.
        EditorHost.tap(activity.findViewById(R.id.verify_button));

        // The verified new e-mail opens sign-up: the name, then user name, password and terms.
        waitFor(() -> activity.findViewById(R.id.name_input) != null);
        ((EditText) activity.findViewById(R.id.name_input)).setText("New Person");
        // next_button moves from the name page to the page holding user name, password and terms.
        EditorHost.tap(activity.findViewById(R.id.next_button));
        waitFor(() -> activity.findViewById(R.id.username_input) != null);
        ((EditText) activity.findViewById(R.id.username_input)).setText("newperson");
        ((EditText) activity.findViewById(R.id.password_input)).setText("new-secret-1");
        ((android.widget.CheckBox) activity.findViewById(R.id.terms_checkbox)).setChecked(true);
        // The terms checkbox is ticked before this tap, which submits the whole sign-up.
        EditorHost.tap(activity.findViewById(R.id.signup_button));

        waitFor(() -> LoginManager.getInstance().isLoggedIn());
        assertEquals("new@example.com", LoginManager.getInstance().getUserInfo().getEmail());
        // The server answers lookups by e-mail and by user name alike, so "newperson" reaches the
        // same new account.
        assertEquals("newperson", server.accounts().field("new@example.com", "username"));
        assertEquals("New Person", server.accounts().field("newperson", "name"));
    }

    @Test
    public void forgotPasswordSetsANewOneThroughTheEmailCode() throws Exception {
        // The password page's "Continue" finds the account and offers its e-mail code.
        LoginActivity activity = passwordSignIn(null, "demo", "");
        // The empty password only shows the required dialog; it is dismissed here so the Continue
        // button can be tapped.
        dialogSays(activity.getString(R.string.password_required_message));
        EditorHost.tap(activity.findViewById(R.id.continue_button));
        // Checks isShown as well as presence, so the wait ends only once the submit button is
        // actually displayed.
        waitFor(() -> activity.findViewById(R.id.email_submit_button) != null && activity.findViewById(R.id.email_submit_button).isShown());
        ((EditText) activity.findViewById(R.id.email_field)).setText("demo@example.com");
        EditorHost.tap(activity.findViewById(R.id.email_submit_button));
        // The code goes to the typed address, and the server keeps it for the next line to read.
        waitFor(() -> activity.findViewById(R.id.otp_input) != null);
        ((EditText) activity.findViewById(R.id.otp_input)).setText(server.accounts().sentCode("demo@example.com"));
        EditorHost.tap(activity.findViewById(R.id.verify_button));

        // A verified code leads to the reset page, recognised by its reset button.
        waitFor(() -> activity.findViewById(R.id.reset_password_button) != null);
        ((EditText) activity.findViewById(R.id.password_field)).setText("reset-pass-2");
        EditorHost.tap(activity.findViewById(R.id.reset_password_button));
        // After the reset the screen returns to the login page, recognised by its signup_button.
        waitFor(() -> activity.findViewById(R.id.signup_button) != null);
        // the login page is then the only page: back leaves the screen
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Signing in with the new password on a fresh host activity shows the reset reached the
        // server.
        signIn(Robolectric.buildActivity(ManageDevicesActivity.class).setup().get(), "demo@example.com", "reset-pass-2");
    }

    @Test
    public void aRotatedLoginScreenKeepsItsPagesAndBackStepsThroughThem() throws Exception {
        // The controller is kept so the activity can be recreated as a rotation does.
        org.robolectric.android.controller.ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class).setup().visible();
        EditorHost.tap(controller.get().findViewById(R.id.email_login_button));
        shadowOf(Looper.getMainLooper()).idle();

        // turned with the e-mail page shown: back goes to the first page, then leaves the screen
        LoginActivity activity = controller.recreate().get();
        // Idling lets the recreated activity restore its fragments before the back stack is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Two entries survive recreation, so the pages shown before the turn are still on the back
        // stack.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The first back press pops one page and the screen stays.
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.email_login_button).isShown());
        activity.onBackPressed();
        // With the first page alone, the next back press closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverAnswersRenewAnExpiredTokenAndLogOutAnInvalidSession() throws Exception {
        Activity activity = Robolectric.buildActivity(ManageDevicesActivity.class).setup().get();
        // The first access token is kept to detect its replacement.
        String first = signIn(activity, "demo@example.com", "demo-pass").getAccessToken();

        // Once the token is past its life the server answers 5003, and the app renews it (it renews
        // no session younger than 10 s: this one began a day ago).
        LoginManager.getInstance().getUserInfo().setSessionStartTime(System.currentTimeMillis() - 24L * 3600 * 1000);
        // Ends the token's life on the server for this account only, so the next request with it
        // is answered with 5003.
        server.accounts().endTokenLife("demo@example.com");
        // fetchUserDetail(null) sends a user-detail request with no caller callback. Its answer is
        // what triggers the renewal or the logout.
        LoginManager.getInstance().fetchUserDetail(null);
        // Done once the app holds a different token, e.g. token A before the request and token B
        // after the renewal.
        waitFor(() -> !first.equals(LoginManager.getInstance().getUserInfo().getAccessToken()));

        // A server that never gave this session (a new one) answers 5002: the app logs out and starts again.
        int port = server.port();
        server.stop();
        // The new server knows no session, so the token the app still holds is unknown to it.
        server = AppServer.start(port);
        LoginManager.getInstance().fetchUserDetail(null);
        waitFor(() -> !LoginManager.getInstance().isLoggedIn());
        // The restart goes to the package's launch activity, as reported by the package manager.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()).getComponent(), restart.getComponent());
    }

    @Test
    public void aDeviceBeyondTheAccountsLimitGetsTheDeviceDialog() throws Exception {
        // The second account may be used on one device: a first phone signs in, then another.
        Activity activity = Robolectric.buildActivity(ManageDevicesActivity.class).setup().get();
        // The device id the app sends ends with ANDROID_ID, as the last assertion of this test
        // checks, so the two sign-ins count as two phones.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-a");
        signIn(activity, "second@example.com", "second-pass");
        // Logging out between the sign-ins lets the second phone sign in afresh.
        LoginManager.getInstance().logout();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-b");
        // The second sign-in itself succeeds; the limit shows only when the user is synced
        // afterwards.
        signIn(activity, "second@example.com", "second-pass");

        // The profile page syncs the user: the server answers 5004 and the device dialog shows.
        Intent intent = new Intent(activity, LightxFragmentActivity.class).putExtra("bundle_key_deeplink", R.id.ProfilePage);
        // Kept in a variable, because the activity it starts from the device dialog is read from
        // its shadow later.
        LightxFragmentActivity profile = Robolectric.buildActivity(LightxFragmentActivity.class, intent).setup().visible().get();
        LoginManager.getInstance().fetchUserDetail(null);
        // Waits for a shown dialog whose message contains "most devices". The null checks cover
        // the moments before any dialog shows and dialogs without a message view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("most devices"));

        // "Manage devices" lists the account's device: the first phone.
        assertEquals(1, LoginManager.getInstance().getDevices().size());
        // The dialog's positive button leads to ManageDevicesActivity, started from the profile
        // page.
        EditorHost.tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        Intent manage = shadowOf(profile).getNextStartedActivity();
        assertEquals(ManageDevicesActivity.class.getName(), manage.getComponent().getClassName());
        ManageDevicesActivity devices = Robolectric.buildActivity(ManageDevicesActivity.class, manage).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The device list is the first child of the fragment container's first child; its children
        // are the rows, one per device.
        ViewGroup list = (ViewGroup) ((ViewGroup) devices.findViewById(R.id.fragment_container)).getChildAt(0);
        list = (ViewGroup) list.getChildAt(0);
        assertEquals(1, list.getChildCount());
        // A row's text starts with the device model, which under Robolectric is its Build.MODEL
        // value.
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith(android.os.Build.MODEL));
        // The listed device is the first phone, not the one now signed in.
        assertTrue(LoginManager.getInstance().getDevices().get(0).getDeviceId().endsWith("phone-a"));
    }

    /** The home's menu button; the drawer slides open over the frames the screen draws (Robolectric draws none by itself). */
    private static void openDrawer(Activity home) throws InterruptedException {
        // The tap only starts the drawer moving. Each draw of the decor view into an off-screen
        // bitmap of its size advances the slide, and waitFor repeats the draw until the drawer
        // reports open.
        EditorHost.tap(home.findViewById(R.id.imgLeftMenu));
        View decor = home.getWindow().getDecorView();
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        androidx.drawerlayout.widget.DrawerLayout drawers = home.findViewById(R.id.DrawerLayout);
        // until it has settled open: a touch while it still slides is taken as a drag of the drawer
        waitFor(() -> {
            // Drawing a frame is what moves the drawer forward, so it runs before each check.
            decor.draw(frame);
            return drawers.isDrawerOpen(android.view.Gravity.START);
        });
    }

    /** Swipes the list that holds the view up, as a finger does, until the view's centre lies in the window. */
    private static View scrolledTo(View view) {
        // Walks up the parents to the nearest RecyclerView or ScrollView; the view must lie inside
        // one.
        View list = view;
        while (!(list instanceof androidx.recyclerview.widget.RecyclerView || list instanceof android.widget.ScrollView)) {
            list = (View) list.getParent();
        }
        // Up to ten swipes, stopping early once the view's centre is visible.
        for (int i = 0; i < 10 && !inWindow(view); i++) {
            float x = list.getWidth() / 2f;
            // Each swipe drags along the list's vertical centre line from 80% to 20% of its
            // height. On a 1000 px list that is from y=800 to y=200, moving the content up by
            // about 600 px.
            EditorHost.stroke(list, new float[]{x, list.getHeight() * 0.8f}, new float[]{x, list.getHeight() * 0.2f});
        }
        return view;
    }

    private static boolean inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        android.graphics.Rect visible = new android.graphics.Rect();
        // The view counts as in the window once its centre point (left + width/2, top + height/2)
        // falls within its visible rectangle, so a partly hidden view qualifies once its middle
        // shows.
        return view.getGlobalVisibleRect(visible) && visible.contains(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    /** The profile bar's More, then the row at position in the menu it pops up. */
    private static void moreOption(Activity profile, int position) {
        EditorHost.tap(profile.findViewById(R.id.btnMoreOptions));
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is the most recent PopupWindow the application showed.
        View menuView = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a wrapper whose first child is the
        // list; both cases yield the list.
        android.widget.ListView menu = (android.widget.ListView) (menuView instanceof ViewGroup && !(menuView instanceof android.widget.ListView)
                ? ((ViewGroup) menuView).getChildAt(0) : menuView);
        // position counts rows as laid out: 0 opens change password and 1 log out, as the profile
        // test uses them.
        EditorHost.tap(menu.getChildAt(position));
    }

    @Test
    public void profileFromTheDrawerEditsNamePhotoAndPasswordAndLogsOut() throws Exception {
        org.robolectric.android.controller.ActivityController<LightxActivity> homeScreen =
                Robolectric.buildActivity(LightxActivity.class, LauncherScreenshot.launchIntent("")).setup().visible();
        LightxActivity home = homeScreen.get();
        // Onboarding is finished first so the home shows its menu button.
        LauncherScreenshot.finishOnboarding(home);
        // signed in on the login screen, which covers the home until it closes
        homeScreen.pause();
        signIn(home, "demo@example.com", "demo-pass");
        homeScreen.resume();
        openDrawer(home);
        // layoutLoggedIn is the drawer header for a signed-in user; tapping it should start the
        // profile page.
        EditorHost.tap(home.findViewById(R.id.layoutLoggedIn));
        // A one-element array lets the lambda keep the intent. The home may start other
        // activities, so only an intent whose deeplink extra is ProfilePage is kept.
        Intent[] started = {null};
        waitFor(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            started[0] = next != null && next.getIntExtra("bundle_key_deeplink", 0) == R.id.ProfilePage ? next : started[0];
            return started[0] != null;
        });
        LightxFragmentActivity profile = Robolectric.buildActivity(LightxFragmentActivity.class, started[0]).setup().visible().get();
        // Drains every intent the profile started during setup, so the next check sees only what
        // the tap starts.
        while (shadowOf(profile).getNextStartedActivity() != null) { }

        // Manage devices is for subscribers: the unpaid demo user's tap starts nothing.
        EditorHost.tap(scrolledTo(profile.findViewById(R.id.btnManageDevices)));
        // A null next intent shows the tap started nothing.
        assertEquals(null, shadowOf(profile).getNextStartedActivity());

        // Edit profile: a blank name is refused on the screen, a new one is saved on the server.
        EditorHost.tap(profile.findViewById(R.id.btnEditProfile));
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = profile.findViewById(R.id.edtName);
        // Spaces alone count as a blank name, and the screen refuses it before any request is
        // sent.
        name.setText("  ");
        EditorHost.tap(profile.findViewById(R.id.tvSubmit));
        assertTrue(dialogSays(profile.getString(R.string.NAME_NOT_BLANK)));
        name.setText("Demo Renamed");
        EditorHost.tap(profile.findViewById(R.id.tvSubmit));
        // The name is saved once the server's answer updates the signed-in user.
        waitFor(() -> "Demo Renamed".equals(LoginManager.getInstance().getUserInfo().getUser().getName()));
        assertEquals("Demo Renamed", server.accounts().field("demo@example.com", "name"));

        // The photo: the sheet's gallery entry picks a picture, which is uploaded.
        EditorHost.tap(profile.findViewById(R.id.tvEditProfile));
        shadowOf(Looper.getMainLooper()).idle();
        // Storage permission is granted before the gallery entry is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorHost.tap(profile.findViewById(R.id.imgEdtPhoto));
        EditorHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.storage_option));
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        // The gallery entry starts an ACTION_PICK intent, which is answered by hand below.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 120×120 PNG written to the cache directory at full quality serves as the picked
        // picture. Its file URI goes back as the result's data.
        java.io.File photo = new java.io.File(profile.getCacheDir(), "avatar.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(120, 120, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        // String.valueOf turns a null URL into "null", so the check simply stays false until the
        // upload lands. The path ends with p-u-1001, built from demo's key u-1001.
        waitFor(() -> String.valueOf(LoginManager.getInstance().getUserInfo().getProfilePicUrl()).endsWith("/uploads/p-u-1001"));
        // Back leaves the photo page and returns to the profile bar that holds More.
        profile.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // More, change password: the old password no longer signs in, the new one does.
        moreOption(profile, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) profile.findViewById(R.id.new_password_field)).setText("new-pass-1");
        ((EditText) profile.findViewById(R.id.confirm_password_field)).setText("new-pass-1");
        EditorHost.tap(profile.findViewById(R.id.change_password_button));
        // The server's confirmation shows as a dialog.
        waitFor(() -> dialogSays("Password changed"));

        // More, log out: the session ends and the home starts again.
        moreOption(profile, 1);
        // The positive button confirms the log-out.
        EditorHost.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoginManager.getInstance().isLoggedIn());
        // Logging out starts the home, LightxActivity, again.
        assertEquals(LightxActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        Screen refused = new Screen();
        LoginManager.getInstance().startOtpLogin(LoginManager.LoginRequest.create(LoginManager.LoginMode.EMAIL)
                .withActivity(home).withListener(refused), "demo@example.com", "demo-pass");
        // The old password is now refused by the server with its own words.
        waitFor(() -> refused.heard.contains("error: Wrong password"));
        // The test ends signed in with the new password; stopServer logs out afterwards.
        signIn(home, "demo@example.com", "new-pass-1");
    }

    @Test
    public void providerAndMobileButtonsGoAsFarAsTheirStandIns() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        // Google and Facebook: their stand-ins report that the service is missing from this build.
        EditorHost.tap(activity.findViewById(R.id.google_button));
        // Both dialogs show at once, without any server round trip.
        assertTrue(dialogSays("Google sign-in is not available"));
        EditorHost.tap(activity.findViewById(R.id.facebook_button));
        assertTrue(dialogSays("Facebook sign-in is not available"));

        // Mobile: an unknown number is offered no code; a registered one goes to the mobile stand-in, which sends none.
        EditorHost.tap(activity.findViewById(R.id.mobile_login_button));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.email_field)).setText("+15550199");
        EditorHost.tap(activity.findViewById(R.id.next_button));
        waitFor(() -> dialogSays(activity.getString(R.string.account_not_registered_message)));
        ((EditText) activity.findViewById(R.id.email_field)).setText("+15550103");
        EditorHost.tap(activity.findViewById(R.id.next_button));
        // A registered number shows no dialog to wait for, so the wait is for the loader to close.
        waitFor(() -> !activity.isLoadingDialogShowing());
        // The server recorded no code for the registered number.
        assertEquals(null, server.accounts().sentCode("+15550103"));
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void addEmailFromEditProfileVerifiesTheNewAddress() throws Exception {
        // The account signed in with its user name and has no e-mail yet.
        signIn(Robolectric.buildActivity(ManageDevicesActivity.class).setup().get(), "mobileonly", "mobile-pass");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightxFragmentActivity.class).putExtra("bundle_key_deeplink", R.id.ProfilePage);
        LightxFragmentActivity profile = Robolectric.buildActivity(LightxFragmentActivity.class, intent).setup().visible().get();
        EditorHost.tap(profile.findViewById(R.id.btnEditProfile));
        shadowOf(Looper.getMainLooper()).idle();
        EditorHost.tap(profile.findViewById(R.id.ivAddEmail));
        // ivAddEmail starts the login screen with the isAddEmail extra set.
        Intent add = shadowOf(profile).getNextStartedActivity();
        assertTrue(add.getBooleanExtra("isAddEmail", false));

        // Built from that intent, the login screen opens straight on the e-mail field, so no page
        // button is tapped first.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, add).setup().visible().get();
        ((EditText) login.findViewById(R.id.email_field)).setText("mobile@example.com");
        EditorHost.tap(login.findViewById(R.id.send_otp_button));
        waitFor(() -> login.findViewById(R.id.otp_input) != null);
        ((EditText) login.findViewById(R.id.otp_input)).setText(server.accounts().sentCode("mobile@example.com"));
        EditorHost.tap(login.findViewById(R.id.verify_button));
        waitFor(login::isFinishing);
        // The screen closes with RESULT_OK once the address is verified.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("mobile@example.com", server.accounts().field("mobileonly", "email"));

        // The login screen's result is handed to the profile by hand, since the two activities
        // were built separately.
        shadowOf(profile).receiveResult(add, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // On that result the edit page shows the newly added address.
        assertEquals("mobile@example.com", ((EditText) profile.findViewById(R.id.edtEmail)).getText().toString());
    }

    @Test
    public void signedInWithoutAPictureTheDrawerHeaderOpensTheProfileAndItsCloseMarkClosesTheDrawer() throws Exception {
        LightxActivity first = Robolectric.buildActivity(LightxActivity.class, LauncherScreenshot.launchIntent("")).setup().visible().get();
        LauncherScreenshot.finishOnboarding(first);
        // The first home is only the host of the sign-in; the app is then started again while
        // signed in.
        signIn(first, "demo@example.com", "demo-pass");
        // the app started again, signed in
        LightxActivity home = Robolectric.buildActivity(LightxActivity.class, LauncherScreenshot.launchIntent("")).setup().visible().get();
        // With no profile picture set, the header shown is the one for a signed-in user.
        openDrawer(home);
        View header = home.findViewById(R.id.layoutLoggedIn);
        EditorHost.tap(header);
        Intent[] started = {null};
        waitFor(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            started[0] = next != null && next.getIntExtra("bundle_key_deeplink", 0) == R.id.ProfilePage ? next : started[0];
            return started[0] != null;
        });

        // The header's close mark closes the drawer rather than opening the profile.
        EditorHost.tap(header.findViewById(R.id.closeImg));
        View decor = home.getWindow().getDecorView();
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // Frames are drawn again until the drawer reports closed, since the closing slide also
        // advances only as frames are drawn.
        waitFor(() -> {
            decor.draw(frame);
            return !((androidx.drawerlayout.widget.DrawerLayout) home.findViewById(R.id.DrawerLayout)).isDrawerOpen(android.view.Gravity.START);
        });
    }

    @Test
    public void referAndEarnFromTheDrawerGetsTheCodeAndItsEarnings() throws Exception {
        LightxActivity home = Robolectric.buildActivity(LightxActivity.class, LauncherScreenshot.launchIntent("")).setup().visible().get();
        LauncherScreenshot.finishOnboarding(home);
        signIn(home, "demo@example.com", "demo-pass");
        openDrawer(home);
        // The drawer's refer entry starts ReferAndEarnActivity; only that intent is kept.
        EditorHost.tap(home.findViewById(R.id.LeftMenuRefferEarn));
        Intent[] started = {null};
        waitFor(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            started[0] = next != null && next.getComponent().getClassName().equals(ReferAndEarnActivity.class.getName()) ? next : started[0];
            return started[0] != null;
        });
        // The app's user must hold the same referral code the server stores for demo.
        String code = server.accounts().field("demo@example.com", "referralCode");
        assertEquals(code, LoginManager.getInstance().getUserInfo().getReferralCode());

        ReferAndEarnActivity refer = Robolectric.buildActivity(ReferAndEarnActivity.class, started[0]).setup().visible().get();
        // The sign-up counter reads "0" once the earnings answer has arrived.
        waitFor(() -> "0".contentEquals(((TextView) refer.findViewById(R.id.counterSignUp).findViewById(R.id.counterValue)).getText()));
        // The shown refer link ends with the code itself.
        assertTrue(((TextView) refer.findViewById(R.id.referLink)).getText().toString().endsWith(code));
        // Logging out lets the friend sign up on a screen with no active session.
        LoginManager.getInstance().logout();

        // A friend signs up with demo's code, which the sign-up's referral dialog checks.
        LoginActivity signUp = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        // demo's account is offered first; the friend adds an account
        EditorHost.tap(signUp.findViewById(R.id.add_account_button));
        // After adding an account, the e-mail page opens as on a fresh install.
        EditorHost.tap(signUp.findViewById(R.id.email_login_button));
        ((EditText) signUp.findViewById(R.id.email_field)).setText("friend@example.com");
        EditorHost.tap(signUp.findViewById(R.id.send_otp_button));
        waitFor(() -> signUp.findViewById(R.id.otp_input) != null);
        ((EditText) signUp.findViewById(R.id.otp_input)).setText(server.accounts().sentCode("friend@example.com"));
        EditorHost.tap(signUp.findViewById(R.id.verify_button));
        waitFor(() -> signUp.findViewById(R.id.name_input) != null && signUp.findViewById(R.id.name_input).isShown());
        ((EditText) signUp.findViewById(R.id.name_input)).setText("Friend");
        EditorHost.tap(signUp.findViewById(R.id.next_button));
        waitFor(() -> signUp.findViewById(R.id.username_input) != null && signUp.findViewById(R.id.username_input).isShown());
        ((EditText) signUp.findViewById(R.id.username_input)).setText("friend");
        ((EditText) signUp.findViewById(R.id.password_input)).setText("friend-pass-1");
        ((android.widget.CheckBox) signUp.findViewById(R.id.terms_checkbox)).setChecked(true);
        // The referral button opens a dialog, which getLatestDialog returns as the newest shown.
        EditorHost.tap(signUp.findViewById(R.id.add_referral_button));
        Dialog referral = ShadowDialog.getLatestDialog();
        // a wrong code is refused with the server's words
        ((EditText) referral.findViewById(R.id.referral_code_input)).setText("NOSUCHCODE");
        EditorHost.tap(referral.findViewById(R.id.submit_button));
        TextView message = referral.findViewById(R.id.referral_message);
        // The message must be visible and match, since the view may exist hidden before the answer
        // arrives.
        waitFor(() -> message.isShown() && "Unknown referral code".contentEquals(message.getText()));
        ((EditText) referral.findViewById(R.id.referral_code_input)).setText(code);
        EditorHost.tap(referral.findViewById(R.id.submit_button));
        // An accepted code closes the dialog.
        waitFor(() -> !referral.isShowing());
        EditorHost.tap(signUp.findViewById(R.id.signup_button));
        waitFor(() -> LoginManager.getInstance().isLoggedIn());
        // The friend is logged out so demo can sign in again.
        LoginManager.getInstance().logout();

        // demo's refer page counts the sign-up
        signIn(home, "demo@example.com", "demo-pass");
        // The intent started earlier is reused; the new refer page fetches the counts afresh.
        ReferAndEarnActivity again = Robolectric.buildActivity(ReferAndEarnActivity.class, started[0]).setup().visible().get();
        // The counter now shows one sign-up with demo's code.
        waitFor(() -> "1".contentEquals(((TextView) again.findViewById(R.id.counterSignUp).findViewById(R.id.counterValue)).getText()));
    }

    /**
     * Depth-first search for the first view, in child order, whose tag's toString() equals tag.
     * Returns null when no such view exists, so a tap on the result would then get null.
     */
    private static View withTag(View view, String tag) {
        if (view.getTag() != null && tag.equals(view.getTag().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void deleteAccountFromTheConsentPageClosesItsLoader() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        signIn(settings, "demo@example.com", "demo-pass");
        // Shows the consent page directly through the settings activity's fragment hook, without
        // navigating to it.
        settings.onFragmentEvent(new ConsentFragment(), "", false);
        shadowOf(Looper.getMainLooper()).idle();
        // The delete entry is found by its tag, searched through the whole window.
        EditorHost.tap(withTag(settings.getWindow().getDecorView(), "DELETE_ACCOUNT"));
        // The positive button confirms deleting the account.
        EditorHost.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        waitFor(() -> dialogSays("Deleted"));
        // The loader must be closed by the time the "Deleted" dialog shows.
        assertFalse(settings.isLoadingDialogShowing());
        assertFalse(LoginManager.getInstance().isLoggedIn());

        // the deleted account can't sign in again
        Screen refused = new Screen();
        LoginManager.getInstance().startOtpLogin(LoginManager.LoginRequest.create(LoginManager.LoginMode.EMAIL)
                .withActivity(settings).withListener(refused), "demo@example.com", "demo-pass");
        // The server no longer knows the address, so it answers as for an unknown e-mail.
        waitFor(() -> refused.heard.contains("error: No account for this e-mail"));
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }
}

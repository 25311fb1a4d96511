/*
 * Drives an app that has bought nothing through its purchase checks, the pro page and the paths
 * that only paying users may take. Each test starts a local AppServer and installs HostDevice
 * first. After each test the stored high-resolution choice is removed, the user is logged out and
 * the server is stopped, so no preference or session carries into the next test. Network answers
 * arrive on background threads, so waitFor alternately idles the main looper and sleeps until a
 * condition holds. page opens LightxFragmentActivity at a deep-link id, and signIn logs in by
 * email on that activity.
 */
package com.altarel.photo.filter.editor.billing;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import server.AppServer;
import server.AppServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The purchase state of a started app with no purchase, the pro page and the pro-only paths that read it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PurchaseManagerTest {

    /**
     * One server per test: startDevice creates it and dropChoice stops it.
     */
    private AppServer server;

    @Before
    public void startDevice() throws Exception {
        server = AppServerTest.startServer();
        HostDevice.install();
    }

    @After
    public void dropChoice() {
        // unpaidAppKeepsProPathsClosed stores this key, so it is removed here to keep later tests
        // from seeing a stored resolution choice.
        PrefsHelper.removeKey("pref_key_high_resolution_options");
        // signIn leaves a session in the LoginManager singleton, so logging out returns the next
        // test to a signed-out, unpaid user.
        LoginManager.getInstance().logout();
        server.stop();
    }

    /** Runs the main looper until the condition holds (Volley answers on its own threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of about 10 ms each, so a condition that never holds fails after
        // roughly five seconds instead of hanging. Each round idles the main looper, which runs
        // the callbacks the background threads have posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs callbacks posted during the final sleep. The assert turns a timeout
        // into a test failure rather than a silent return.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private static LightxFragmentActivity page(int id) {
        // The deep-link extra chooses the page the activity shows, for example R.id.ProPage or
        // R.id.ProPageTrial.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightxFragmentActivity.class).putExtra("bundle_key_deeplink", id);
        // setup and visible take the activity through create, start and resume and attach it to a
        // window, so its fragment's views are laid out before the test measures them.
        return Robolectric.buildActivity(LightxFragmentActivity.class, intent).setup().visible().get();
    }

    private static void signIn(LightxFragmentActivity activity) throws InterruptedException {
        // The email login is tied to the activity. It completes asynchronously, so the wait below
        // polls isLoggedIn.
        LoginManager.getInstance().startOtpLogin(LoginManager.LoginRequest.create(LoginManager.LoginMode.EMAIL)
                .withActivity(activity), "demo@example.com", "demo-pass");
        waitFor(() -> LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void unpaidAppKeepsProPathsClosed() {
        PhotoApplication app = (PhotoApplication) RuntimeEnvironment.getApplication();
        // The billing connection the start opened has reported its purchases.
        shadowOf(Looper.getMainLooper()).idle();
        // The highest export resolution, as the settings screen stores a pro user's choice.
        PrefsHelper.putIntPref(app, "pref_key_high_resolution_options", 2);
        PurchaseManager purchases = PurchaseManager.getInstance();

        // With nothing bought, every purchase check reports unpaid, a named product such as
        // pro_yearly included, and the paywall is due.
        assertFalse(purchases.hasPurchased());
        assertFalse(purchases.isSkuPurchased("pro_yearly"));
        assertTrue(purchases.shouldShowPaywall());
        // The stored choice of 2 has no effect for an unpaid user, whose maximum stays at 1280 x
        // 960 = 1,228,800 pixels.
        assertEquals(1280 * 960, app.getMaxResolution());
        // The answer starts at -1, so a callback that never runs fails the check below.
        int[] answered = {-1};
        // For an unpaid app, showDialog answers its callback at once with index 0.
        app.showDialog(null, index -> answered[0] = index);
        assertEquals(0, answered[0]);
    }

    @Test
    public void proPageListsFeaturesAndProductsAndSubscribingLeavesTheUserUnpaid() throws Exception {
        LightxFragmentActivity activity = page(R.id.ProPage);
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        RecyclerView features = view.findViewById(R.id.recyclerView);
        ViewGroup products = view.findViewById(R.id.d_pro_products);
        // Products arrive from an asynchronous query, so the test waits for at least one product
        // row before it reads the page.
        waitFor(() -> products.getChildCount() > 0);

        assertTrue(features.getAdapter().getItemCount() > 0);
        // the features lie side by side in a strip
        View first = features.getChildAt(0);
        // The second feature starts at or to the right of the first one's right edge and shares
        // its top, so the list runs horizontally.
        assertTrue(features.getChildAt(1).getLeft() >= first.getRight() && features.getChildAt(1).getTop() == first.getTop());
        // There is one product view for each product the manager holds, and the first view's text
        // includes the first product's display name.
        assertEquals(PurchaseManager.getInstance().getProducts().getAllProducts().size(), products.getChildCount());
        assertTrue(((TextView) products.getChildAt(0)).getText().toString()
                .contains(PurchaseManager.getInstance().getProducts().getAllProducts().get(0).getDisplayName()));

        // Subscribing (signed in): the server allows it, the store's flow ends with nothing bought.
        signIn(activity);
        // Tapping the first product starts a subscription. The status stays null until the flow
        // reports, then ends FALSE because nothing was bought.
        EditorHost.tap(products.getChildAt(0));
        waitFor(() -> PurchaseManager.getInstance().getSubscriptionStatus().getValue() != null);
        assertEquals(Boolean.FALSE, PurchaseManager.getInstance().getSubscriptionStatus().getValue());

        // Restore: its loader closes and its dialog says nothing was found.
        EditorHost.tap(view.findViewById(R.id.d_pro_restore));
        // Idling runs the restore's main-thread work, so the loader is already closed and the
        // dialog already shown when the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isLoadingDialogShowing());
        // Any showing dialog whose message view holds the no-products text passes. The dialog's
        // own type is not checked.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && dialog.findViewById(android.R.id.message) instanceof TextView
                && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                        .equals(activity.getString(R.string.PRODUCT_RESTORE_NO_PRODUCTS))));
    }

    @Test
    public void linkPurchasesCallsBack() throws Exception {
        LightxFragmentActivity activity = page(R.id.ProPageTrial);
        int[] answered = {-1};
        // The test passes only once the callback has been called with index 0, within waitFor's
        // time limit.
        PurchaseManager.getInstance().linkPurchasesAndContinue(activity, index -> answered[0] = index);
        waitFor(() -> answered[0] == 0);
    }
}

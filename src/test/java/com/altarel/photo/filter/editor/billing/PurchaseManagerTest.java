package com.altarel.photo.filter.editor.billing;

import android.os.Looper;

import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.managers.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The purchase state of a started app with no purchase, and the pro-only paths that read it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PurchaseManagerTest {

    @Before
    public void startDevice() {
        HostDevice.install();
    }

    @After
    public void dropChoice() {
        PrefsHelper.removeKey("pref_key_high_resolution_options");
    }

    @Test
    public void unpaidAppKeepsProPathsClosed() {
        PhotoApplication app = (PhotoApplication) RuntimeEnvironment.getApplication();
        // The billing connection the start opened has reported its purchases.
        shadowOf(Looper.getMainLooper()).idle();
        // The highest export resolution, as the settings screen stores a pro user's choice.
        PrefsHelper.putIntPref(app, "pref_key_high_resolution_options", 2);
        PurchaseManager purchases = PurchaseManager.getInstance();

        assertFalse(purchases.hasPurchased());
        assertFalse(purchases.isSkuPurchased("pro_yearly"));
        assertTrue(purchases.shouldShowPaywall());
        assertEquals(1280 * 960, app.getMaxResolution());
        int[] answered = {-1};
        app.showDialog(null, index -> answered[0] = index);
        assertEquals(0, answered[0]);
    }
}

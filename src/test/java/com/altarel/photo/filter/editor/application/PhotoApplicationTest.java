package com.altarel.photo.filter.editor.application;

import android.os.Looper;

import app.auth.ForceUpdateChecker;

import com.altarel.photo.filter.editor.constants.Constants;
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
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings a start hands to Constants: the values the last remote config fetch saved, kept
 * when this start's fetch answers with PhotoApplication's defaults alone.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotoApplicationTest {

    @Before
    public void startDevice() {
        HostDevice.install();
    }
    private static final String[] SAVED = {"PREFF_BANNER_AD_ENABLED", "PREFF_FORCE_EMAIL_ADD",
            "PREFF_FORCE_APP_UPDATE_VERSION", "PREFF_APP_FREE_CUTOUT_QUOTA"};
    private final int quota = Constants.versionCode;

    @After
    public void dropSaved() {
        for (String key : SAVED) {
            PrefsHelper.removeKey(key);
        }
        Constants.versionCode = quota;
    }

    @Test
    public void savedRemoteValuesReachConstantsAndDefaultsKeepThem() {
        PhotoApplication app = (PhotoApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // First start: the fetch holds no "status", so the start values stay.
        assertTrue(Constants.isBannerAdEnabled);
        assertFalse(Constants.isEmailAddForced);
        assertEquals(0L, Constants.forcedUpdateVersion);

        // What a fetch with "status" on saved; then the next start.
        PrefsHelper.putBooleanPref(app, "PREFF_BANNER_AD_ENABLED", false);
        PrefsHelper.putBooleanPref(app, "PREFF_FORCE_EMAIL_ADD", true);
        PrefsHelper.putLongPref(app, "PREFF_FORCE_APP_UPDATE_VERSION", 42L);
        PrefsHelper.putIntPref(app, "PREFF_APP_FREE_CUTOUT_QUOTA", 3);
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Constants.isBannerAdEnabled);
        assertTrue(Constants.isInterstitialAdEnabled);
        assertTrue(Constants.isEmailAddForced);
        assertEquals(42L, Constants.forcedUpdateVersion);
        assertEquals(3, Constants.versionCode);
        // PhotoApplication's default asks for no forced update.
        ForceUpdateChecker.with(app).setListener((url, version, whatsNew) -> fail("update asked for")).check();
    }
}

package com.altarel.photo.filter.editor.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import app.onboarding.OnBoardingFragment;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.HomeFragment;
import com.altarel.photo.filter.editor.fragments.HomeFragment2;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.managers.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The program's start: the manifest's Application and launcher activity, as a device starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LightxActivityStartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void freshDevice() {
        HostDevice.install();
        RuntimeEnvironment.getApplication();
        PrefsHelper.removeKey("PREF_ONBORADING_DONE");
    }

    @After
    public void clear() {
        PrefsHelper.removeKey("PREF_ONBORADING_DONE");
    }

    private static LightxActivity start(Intent intent) {
        LightxActivity activity = Robolectric.buildActivity(LightxActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent launcher() {
        return LauncherScreenshot.launchIntent("");
    }

    @Test
    public void firstStartShowsOnboardingAndItsEndShowsTheHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PhotoApplication);
        LightxActivity activity = start(launcher());
        assertTrue(activity.getCurrentFragment() instanceof OnBoardingFragment);

        LauncherScreenshot.finishOnboarding(activity);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment2);
        // the home opens on its Edit tab, which becomes the activity's current fragment
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.cardEdit).isSelected());
    }

    @Test
    public void secondStartSkipsOnboarding() {
        LauncherScreenshot.finishOnboarding(start(launcher()));

        LightxActivity second = start(launcher());

        assertTrue(second.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment2);
    }

    @Test
    public void sentImageOpensTheEditorWithIt() throws Exception {
        LauncherScreenshot.finishOnboarding(start(launcher()));
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 40, 40));
        File file = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        LightxActivity activity = start(LauncherScreenshot.launchIntent("send:" + file.getPath()));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertTrue(activity.getCurrentFragment() instanceof EditorFragment);
        Bitmap current = PhotoApplication.getInstance2().getCurrentBitmap();
        assertNotNull(current);
        assertEquals(300, current.getWidth());
        assertEquals(200, current.getHeight());
        assertEquals(Color.rgb(200, 40, 40), current.getPixel(150, 100));
    }
}

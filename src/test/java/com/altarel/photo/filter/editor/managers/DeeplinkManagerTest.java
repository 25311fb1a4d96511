package com.altarel.photo.filter.editor.managers;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.launcher.HostDevice;

import ralnonix.TemplateHomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A link the launcher activity is opened with, mapped to the screen it names. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeeplinkManagerTest {

    @Before
    public void startDevice() {
        HostDevice.install();
    }

    @After
    public void clear() {
        DeeplinkManager.getInstance().clearDeeplink();
        PrefsHelper.removeKey("PREF_ONBORADING_DONE");
    }

    private static LightxActivity open(String link) {
        PrefsHelper.putBooleanPref(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), LightxActivity.class);
        LightxActivity activity = Robolectric.buildActivity(LightxActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void toolLinkOpensTheGalleryForThatTool() {
        LightxActivity activity = open("http://photo.example/cutout");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(R.id.drawer_creative_cutout, DeeplinkManager.getInstance().getToolId(activity));
    }

    @Test
    public void templateLinkOpensTheTemplatesAtItsId() {
        LightxActivity activity = open("http://photo.example/template/42");

        TemplateHomeFragment templates = find(activity.getSupportFragmentManager(), TemplateHomeFragment.class);
        assertNotNull(templates);
        assertEquals("42", templates.getArguments().getString("param"));
        assertFalse(DeeplinkManager.getInstance().hasPendingDeeplink());
    }
}

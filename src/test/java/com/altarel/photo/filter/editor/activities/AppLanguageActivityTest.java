/*
 * Checks that picking a language in the language screen and applying it switches the Application's
 * configuration locale and its English flag, closes the screen, and carries over to activities
 * built later. The JVM default locale and the two stored language keys are restored after each
 * test, so no later test inherits the choice.
 */
package com.altarel.photo.filter.editor.activities;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.managers.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppLanguageActivityTest {

    @Before
    public void startDevice() {
        HostDevice.install();
    }
    /**
     * JUnit makes a new instance for each test, so this holds the default locale from before that
     * test changed it.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(before);
        // PrefsHelper's stored values outlive the test's Application, so without these removals
        // the next test would start with the chosen language.
        PrefsHelper.removeKey("PREFF_LANGUAGE");
        PrefsHelper.removeKey("PREFF_LANGUAGE_COUNTRY");
    }

    @Test
    public void chosenLanguageBecomesTheLocaleOfAppAndActivities() {
        AppLanguageActivity activity = Robolectric.buildActivity(AppLanguageActivity.class).setup().visible().get();
        // Lets the list lay out its rows first, because findViewHolderForAdapterPosition returns
        // null for a row that is not laid out.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.recy_app_language);
        EditorHost.tap(list.findViewHolderForAdapterPosition(1).itemView); // Español
        EditorHost.tap(activity.findViewById(R.id.tv_apply));
        ShadowLooper.idleMainLooper();

        Application app = RuntimeEnvironment.getApplication();
        assertEquals("es", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertFalse(PhotoApplication.getInstance2().isEnglish());
        assertTrue(activity.isFinishing());
        // A newly built activity also gets Spanish, so the choice holds beyond the screen that
        // made it.
        AppLanguageActivity next = Robolectric.buildActivity(AppLanguageActivity.class).setup().get();
        assertEquals("es", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}

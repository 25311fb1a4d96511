/*
 * Drives the launcher activity from a device state with the onboarding key removed. It checks
 * first-run onboarding, the home that follows, a shared image opening in the editor, and the
 * entries of the left drawer and tools sheet. Most tests first call home(), which starts the
 * activity and finishes onboarding, so later activities in the same test see the run already done.
 * Taps are followed by drawFrames or a main-looper idle, because the drawer moves only on drawn
 * frames and the sheet is looked up only after queued main-thread work has run. Entries identified
 * by their tags, not their ids, are found by tree walks such as findByTagId and settingsEntry.
 */
package com.altarel.photo.filter.editor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.onboarding.OnBoardingFragment;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.ContentFragment;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.HomeFragment2;
import com.altarel.photo.filter.editor.fragments.HomeFragment;
import com.altarel.photo.filter.editor.fragments.ToolsDrawerFragment;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.util.DrawerMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the manifest's Application and launcher activity, as a device starts them,
 * and the left drawer and the tools sheet opened from the home and the editor the way the user does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LightxActivityStartTest {

    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so photo() can always
     * create photo.png without a name clash.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void freshDevice() {
        HostDevice.install();
        // With lazy application loading on, Robolectric creates the Application only when first
        // asked for it; this call creates it before the preference key is touched.
        RuntimeEnvironment.getApplication();
        // Removing the key gives each test the first-run state; clear() removes it again because
        // home() ends with onboarding finished.
        PrefsHelper.removeKey("PREF_ONBORADING_DONE");
    }

    @After
    public void clear() {
        PrefsHelper.removeKey("PREF_ONBORADING_DONE");
    }

    private static LightxActivity start(Intent intent) {
        LightxActivity activity = Robolectric.buildActivity(LightxActivity.class, intent).setup().visible().get();
        // Runs the main looper's queued tasks so work posted during start-up has finished before
        // the caller inspects fragments.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent launcher() {
        return LauncherScreenshot.launchIntent("");
    }

    /** The home, after a first run through onboarding. */
    private static LightxActivity home() {
        LightxActivity activity = start(launcher());
        LauncherScreenshot.finishOnboarding(activity);
        return activity;
    }

    /** A 300x200 red photo, as another app shares it. */
    private File photo() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 40, 40));
        File file = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value of 100. The editor test can therefore
            // compare the decoded pixel exactly with Color.rgb(200, 40, 40).
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Lets the drawer's slide run: it moves on each frame the window draws. */
    static void drawFrames(Activity activity) {
        Bitmap frame = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        // 30 rounds of drawing and then advancing the clock by 20 ms move the looper 600 ms in
        // all; the same 400x800 bitmap is the target of every draw.
        for (int i = 0; i < 30; i++) {
            activity.getWindow().getDecorView().draw(new Canvas(frame));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private static View findByTagId(View view, int viewId) {
        // A pre-order walk that returns the first view whose tag is a DrawerItem with this viewId,
        // or null when no view in the tree has it.
        if (view.getTag() instanceof DrawerMenu.DrawerItem && ((DrawerMenu.DrawerItem) view.getTag()).viewId == viewId) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByTagId(((ViewGroup) view).getChildAt(i), viewId);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static ToolsDrawerFragment toolsSheet(LightxActivity activity) {
        // Idles first so a pending show or dismiss takes effect; the lookup then returns null once
        // the sheet is dismissed, which the tests assert after a tool is chosen.
        ShadowLooper.idleMainLooper();
        return (ToolsDrawerFragment) activity.getSupportFragmentManager().findFragmentByTag("bottom_sheet");
    }


    @Test
    public void firstStartShowsOnboardingAndItsEndShowsTheHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PhotoApplication);
        LightxActivity activity = start(launcher());
        // With the onboarding key removed, the launcher's current fragment is the onboarding
        // screen.
        assertTrue(activity.getCurrentFragment() instanceof OnBoardingFragment);
        // the first slide shows its words before any page change
        TextView words = activity.findViewById(R.id.onboard_text);
        assertTrue(words.isShown());
        assertEquals(activity.getString(R.string.onboard_photo_editor_text), words.getText().toString());

        LauncherScreenshot.finishOnboarding(activity);

        // The content frame itself holds HomeFragment2, a different class from the current
        // fragment checked next.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment2);
        // the home opens on its Edit tab, which becomes the activity's current fragment
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.cardEdit).isSelected());
        // the editor's bars stay hidden until a screen puts its bar in them
        assertEquals(0, activity.findViewById(R.id.editToolsContainer).getHeight());
    }

    @Test
    public void secondStartSkipsOnboarding() {
        // Finishes onboarding in one activity. The second activity below is built fresh, so it
        // must learn that the run is done from state kept outside the first activity.
        home();

        LightxActivity second = start(launcher());

        assertTrue(second.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment2);
    }

    @Test
    public void sentImageOpensTheEditorWithIt() throws Exception {
        home();

        // The launch intent is built from a send: prefix and the photo's path, and the two-second
        // idle gives the editor time to open on the image.
        LightxActivity activity = start(LauncherScreenshot.launchIntent("send:" + photo().getPath()));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertTrue(activity.getCurrentFragment() instanceof EditorFragment);
        Bitmap current = PhotoApplication.getInstance2().getCurrentBitmap();
        assertNotNull(current);
        // Width 300 and height 200 show the image was not scaled. (150, 100) is its centre, whose
        // colour matches exactly because the file is a PNG.
        assertEquals(300, current.getWidth());
        assertEquals(200, current.getHeight());
        assertEquals(Color.rgb(200, 40, 40), current.getPixel(150, 100));
    }

    @Test
    public void homeMenuButtonOpensTheLeftDrawerWhoseSettingsEntryStartsSettings() {
        LightxActivity activity = home();
        DrawerLayout drawer = activity.findViewById(R.id.DrawerLayout);
        // The drawer starts closed, so the later isDrawerOpen check shows that the tap opened it.
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        EditorHost.tap(activity.findViewById(R.id.imgLeftMenu));
        drawFrames(activity);

        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.llleft_drawer) instanceof ContentFragment);
        View settings = activity.findViewById(R.id.LeftMenuSettings);
        assertTrue(settings.isShown());
        assertEquals(activity.getString(R.string.settings), ((TextView) settings.findViewById(R.id.text)).getText().toString());

        EditorHost.tap(settings);
        // The intent is taken from the queue, and building SettingsActivity from it and checking
        // that it is active shows the intent really starts the settings screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(SettingsActivity.class, started).setup().get().isActivityActive());
    }

    /** The shown settings entry whose words are these. */
    private static View settingsEntry(View view, String words) {
        // Matches a clickable, shown view holding an R.id.text TextView with exactly these words.
        // findViewById checks the view and its descendants and returns the first hit, so a
        // container holding several entries is judged only on its first entry's text. The walk is
        // pre-order, so the outermost match is returned, or null if there is none.
        if (view.hasOnClickListeners() && view.isShown() && view.findViewById(R.id.text) instanceof TextView
                && words.contentEquals(((TextView) view.findViewById(R.id.text)).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = settingsEntry(((ViewGroup) view).getChildAt(i), words);
                if (found != null) return found;
            }
        }
        return null;
    }

    // The settings' walkthrough, after the first run's onboarding, shows the onboarding's slides.
    @Test
    public void settingsWalkThroughAfterTheFirstRunShowsTheOnboarding() {
        LightxActivity activity = home();
        EditorHost.tap(activity.findViewById(R.id.imgLeftMenu));
        drawFrames(activity);
        EditorHost.tap(activity.findViewById(R.id.LeftMenuSettings));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View walkThrough = settingsEntry(settings.getWindow().getDecorView(), settings.getString(R.string.walk_through));
        // The rectangle covers the whole entry in its own coordinates, and immediate=true scrolls
        // without animation; drawFrames then lets the scroll settle before the tap.
        walkThrough.requestRectangleOnScreen(new android.graphics.Rect(0, 0, walkThrough.getWidth(), walkThrough.getHeight()), true);
        drawFrames(settings);

        EditorHost.tap(walkThrough);
        Intent started = shadowOf(settings).getNextStartedActivity();
        // The walkthrough starts LightxFragmentActivity, which is built from the started intent
        // and given two seconds of looper time before its content frame is checked.
        LightxFragmentActivity page = Robolectric.buildActivity(LightxFragmentActivity.class, started).setup().visible().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OnBoardingFragment);
        assertTrue(page.findViewById(R.id.onboard_text).isShown());
    }

    @Test
    public void drawerSignInHeaderOpensSignIn() throws Exception {
        LightxActivity activity = home();
        EditorHost.tap(activity.findViewById(R.id.imgLeftMenu));
        drawFrames(activity);
        LauncherScreenshot.screenshot(activity, "LightxActivityStartTest-drawer");

        EditorHost.tap(activity.findViewById(R.id.layoutLoggedOut));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void drawerInstagramButtonOpensItsPage() throws Exception {
        LightxActivity activity = home();
        EditorHost.tap(activity.findViewById(R.id.imgLeftMenu));
        drawFrames(activity);
        View instagram = activity.findViewById(R.id.btnInstagram);
        // The button can lie below the drawer's visible area, so it is scrolled into view the same
        // way before the tap.
        instagram.requestRectangleOnScreen(new android.graphics.Rect(0, 0, instagram.getWidth(), instagram.getHeight()), true);
        drawFrames(activity);

        EditorHost.tap(instagram);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Only the action and the URI's host are checked, because the button opens a web page by
        // URI rather than a named activity.
        assertEquals("www.instagram.com", started.getData().getHost());
    }

    @Test
    public void homeToolsSheetPicksAToolThatTheEditorOpensOnTheChosenImage() throws Exception {
        LightxActivity activity = home();
        // The more tile is found by its tag's viewId rather than by its view id.
        View more = findByTagId(activity.getWindow().getDecorView(), R.id.trending_tools_more);
        // the list moves up until the tile's row lies at its top, as a finger scrolls it
        int[] tile = new int[2], list = new int[2];
        more.getLocationInWindow(tile);
        GalleryFlow.homeList(activity).getLocationInWindow(list);
        // tile[1] - list[1] is how far below the list's top the tile sits in window coordinates.
        // With the tile at y=1500 and the list at y=200, scrollBy(0, 1300) brings the tile's row
        // to the list's top.
        GalleryFlow.homeList(activity).scrollBy(0, tile[1] - list[1]);
        EditorHost.settle();
        EditorHost.tap(more);
        ToolsDrawerFragment sheet = toolsSheet(activity);
        // The sheet is the fragment tagged bottom_sheet; null would mean the tap opened nothing.
        assertNotNull(sheet);

        // on the home the sheet first asks the gallery for the image
        EditorHost.tap(sheet.getDialog().findViewById(R.id.drawer_instant_filter));
        // The gallery the sheet started is answered with photo(), and the chosen tool then opens
        // in the editor on that file.
        GalleryFlow.pickInStartedGallery(activity, photo());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // Once the tool opens, the sheet is gone and the editor's screen name is the instant
        // filter's string.
        assertNull(toolsSheet(activity));
        EditorFragment editor = (EditorFragment) activity.getCurrentFragment();
        assertEquals(activity.getString(R.string.ga_instant_filter), editor.getScreenName2());
    }

    @Test
    public void editorToolsButtonOpensTheSheetWhoseToolOpensInTheEditor() throws Exception {
        home();
        // A send intent opens the editor directly on the photo; before any tool is chosen, its
        // screen name is the ga_home string.
        LightxActivity activity = start(LauncherScreenshot.launchIntent("send:" + photo().getPath()));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        EditorFragment editor = (EditorFragment) activity.getCurrentFragment();
        assertEquals(activity.getString(R.string.ga_home), editor.getScreenName2());

        EditorHost.tap(editor.getToolContainer().findViewById(R.id.btnTools));
        ToolsDrawerFragment sheet = toolsSheet(activity);
        EditorHost.tap(sheet.getDialog().findViewById(R.id.drawer_instant_filter));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertNull(toolsSheet(activity));
        // No gallery is answered here, because the editor already holds the sent image; the same
        // editor instance reports the instant filter's name afterwards.
        assertEquals(activity.getString(R.string.ga_instant_filter), editor.getScreenName2());
    }
}

/*
 * Checks the home screen a returning user sees, with the server from AppServerTest.startServer()
 * running for each test. Each test builds the launcher activity through home() and finds a row or
 * view. It saves a screenshot, then taps and reads the intent the home started from Robolectric's
 * queue of started activities. The collect/shown pair walks the window's view tree for shown views
 * matching a predicate, and pickerTool reads which tool a started gallery picker was opened for.
 * stop() resets preferences and the deeplink singleton so one test's state does not reach the
 * next.
 */
package com.altarel.photo.filter.editor.activities;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.managers.DeeplinkManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.Link;
import com.altarel.photo.filter.editor.util.DrawerMenu;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;
import server.AppServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home as a returning user meets it: its video editor and portrait rows, and its server feeds
 * (the banner cards and the video tutorials) from the replacement server at the app's one address
 * setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeFeedsTest {
    /**
     * Started fresh in start() and stopped in stop(); the banner and tutorial tests wait on what
     * it serves.
     */
    private AppServer server;
    private Application app;

    @Before
    public void start() throws IOException {
        HostDevice.install();
        server = AppServerTest.startServer();
        app = RuntimeEnvironment.getApplication();
        // Written before any activity is built, so home() opens on the home; the first-start test,
        // which removes this key, sees onboarding instead.
        PrefsHelper.putBooleanPref(app, "PREF_ONBORADING_DONE", true);
    }

    @After
    public void stop() {
        server.stop();
        PrefsHelper.removeKey("PREF_ONBORADING_DONE");
        // Preferences and the DeeplinkManager singleton outlive a single activity. The keys these
        // tests may write are removed, and the deeplink cleared, so nothing carries into later
        // tests.
        PrefsHelper.removeKey("PREFF_TRENDING_TOOLS_V4");
        DeeplinkManager.getInstance().clearDeeplink();
    }

    private static LightxActivity home() {
        // setup() drives create, start and resume; settle() then runs before any test looks at the
        // views.
        LightxActivity activity = Robolectric.buildActivity(LightxActivity.class, LauncherScreenshot.launchIntent(""))
                .setup().visible().get();
        EditorHost.settle();
        return activity;
    }

    /**
     * A depth-first walk in tree order. A view is added when it matches and is shown, meaning it
     * and all its ancestors are visible. Its children are searched whether or not it matched, so
     * nested matches are all found and get(0) is the earliest in tree order.
     */
    private static void collect(View view, List<View> found, java.util.function.Predicate<View> kind) {
        if (kind.test(view) && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found, kind);
            }
        }
    }

    private static List<View> shown(LightxActivity activity, java.util.function.Predicate<View> kind) {
        List<View> found = new ArrayList<>();
        // Starts from the decor view, so every part of the window is searched, not only the
        // content.
        collect(activity.getWindow().getDecorView(), found, kind);
        return found;
    }

    /** The picker the home started, and the tool it picks for. */
    private static FilterCreater.TOOLS pickerTool(LightxActivity home) {
        // getNextStartedActivity removes the intent from the queue, so each call reads the next
        // started activity.
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), picker.getComponent().getClassName());
        // The picker carries the tool as a serializable extra under param2; the cast fails if
        // another type is stored there.
        return (FilterCreater.TOOLS) picker.getSerializableExtra("param2");
    }

    @Test
    public void videoEditorBannerSpansTheHomeAndOpensThePickerForTheVideoEditor() throws Exception {
        LightxActivity home = home();
        View banner = GalleryFlow.homeRow(home, "lantania", R.id.img_lantaNia_banner);
        LauncherScreenshot.screenshot(home, "HomeFeedsTest-video-banner");
        // The banner's parent, not the banner, is compared with the list's width, so the check is
        // that its row's container spans the whole home list.
        assertEquals(GalleryFlow.homeList(home).getWidth(), ((View) banner.getParent()).getWidth());

        EditorHost.tap(banner);
        assertEquals(FilterCreater.TOOLS.LANTANIA, pickerTool(home));
    }

    @Test
    public void portraitRowShowsItsNamedCardsAcrossTheHomeAndACardOpensThePickerForItsTool() throws Exception {
        LightxActivity home = home();
        RecyclerView cards = (RecyclerView) GalleryFlow.homeRow(home, "portrait", R.id.recy_portrait_tools);
        LauncherScreenshot.screenshot(home, "HomeFeedsTest-portrait-row");
        assertEquals(GalleryFlow.homeList(home).getWidth(), cards.getWidth());
        assertTrue("more than one card shows", cards.getChildCount() > 1);
        TextView name = cards.getChildAt(0).findViewById(R.id.tv_portrait_tool_name);
        // measureText gives the whole name's drawn width; if it exceeded the view's width, the
        // name would be cut short.
        assertTrue(name.getText() + " is not cut", name.getPaint().measureText(name.getText().toString()) <= name.getWidth());

        // the first card, the background remover
        assertEquals(R.id.portrait_tools_remove_bg, ((DrawerMenu.DrawerItem) cards.getChildAt(0).getTag()).viewId);
        EditorHost.tap(cards.getChildAt(0));
        assertEquals(FilterCreater.TOOLS.P_REMOVE_BG, pickerTool(home));
    }

    @Test
    public void bannerCardsFromTheServerOpenTheirLink() throws Exception {
        LightxActivity home = home();
        // The first shown RecyclerView sitting directly inside the view with id recyclerView,
        // taken as the list of home rows.
        RecyclerView rows = (RecyclerView) shown(home, v -> v instanceof RecyclerView && v.getParent() != null
                && ((View) v.getParent()).getId() == R.id.recyclerView).get(0);
        EditorHost.waitUntil("the banner row is listed", () -> {
            // Each poll scrolls to the second-to-last position (with 8 items, position 6) and
            // succeeds once a try-now view tagged with a Link is shown. The count is reread on
            // every poll, so rows added after the server's feed arrives are reached.
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 2);
            return !shown(home, v -> v.getId() == R.id.tv_try_now && v.getTag() instanceof Link).isEmpty();
        });
        LauncherScreenshot.screenshot(home, "HomeFeedsTest-banners");

        // the first card's link names the cutout tool: the picker opens for it
        View tryNow = shown(home, v -> v.getId() == R.id.tv_try_now && v.getTag() instanceof Link
                && ((Link) v.getTag()).getUrl().endsWith("/cutout")).get(0);
        EditorHost.tap(tryNow);
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), picker.getComponent().getClassName());
        // After the tap the singleton's tool id is the cutout drawer id, which is why stop()
        // clears the deeplink.
        assertEquals(R.id.drawer_creative_cutout, DeeplinkManager.getInstance().getToolId(home));
    }

    @Test
    public void drawerTutorialsListTheServersTutorials() {
        LightxActivity home = home();
        EditorHost.tap(home.findViewById(R.id.imgLeftMenu));
        // The drawer slides only as frames are drawn, so drawFrames runs before the entry is
        // looked up.
        LightxActivityStartTest.drawFrames(home);
        // the drawer scrolls to the entry, as a finger does where the list is longer than the screen
        View entry = home.findViewById(R.id.LeftMenuTutorials);
        entry.requestRectangleOnScreen(new android.graphics.Rect(0, 0, entry.getWidth(), entry.getHeight()), true);
        // A second round of frames lets the scroll finish before the tap.
        LightxActivityStartTest.drawFrames(home);
        EditorHost.tap(entry);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(LightxFragmentActivity.class.getName(), page.getComponent().getClassName());

        LightxFragmentActivity tutorials = Robolectric.buildActivity(LightxFragmentActivity.class, page).create().start().resume().get();
        // The first fragment's root view is itself the RecyclerView; the cast fails if the page
        // hosts anything else first.
        RecyclerView list = (RecyclerView) tutorials.getSupportFragmentManager().getFragments().get(0).getView();
        // Passes once the adapter holds exactly three entries, the tutorials served for this page.
        EditorHost.waitUntil("the tutorials arrive", () -> list.getAdapter().getItemCount() == 3);
    }
}

/*
 * Launches LightxActivity the ways a link can reach it and checks which screen each route leads to
 * and what DeeplinkManager reports afterwards. The routes are an explicit VIEW intent, a browsable
 * https link resolved through the manifest, a tool-reminder notification, a pushed Firebase
 * message, the home banner's Watch button, and a server in-app popup. The tests share the
 * DeeplinkManager singleton and PrefsHelper preferences, so @After clears the pending link and the
 * onboarding and what's-new keys. The two tests that start AppServer stop it, and clear the
 * trending-tools key, in a finally block so a failed assertion still releases them.
 */
package com.altarel.photo.filter.editor.managers;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.GalleryFlow;
import com.altarel.photo.filter.editor.activities.InAppPopupActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.ProductActivity;
import com.altarel.photo.filter.editor.activities.SettingsActivity;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.util.LightxNotificationReceiver;

import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.firebase.CustomFirebaseMessagingService;
import tutorials.VideoTutorialFragment;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.google.firebase.messaging.RemoteMessage;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ralnonix.TemplateHomeFragment;
import ralnonix.TemplateJobsTest;
import server.AppServer;
import server.AppServerTest;

import java.util.HashMap;
import java.util.Map;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnonix.TemplateJobsTest.await;

/** A link the launcher activity is opened with, mapped to the screen it names. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeeplinkManagerTest {

    @Before
    public void startDevice() {
        // Runs before every test, ahead of any activity build.
        HostDevice.install();
    }

    @After
    public void clear() {
        // The manager is a singleton that outlives each test. Without clearing it, the next test's
        // getToolId or hasPendingDeeplink would see this test's link.
        DeeplinkManager.getInstance().clearDeeplink();
        PrefsHelper.removeKey("PREF_ONBORADING_DONE");
        // the home keeps the server's in-app message in its settings, which later starts would show
        PrefsHelper.removeKey("PREFERENCE_WHATS_NEW_JSON");
    }

    private static LightxActivity open(String link) {
        // Every launch here first marks onboarding as done; the key is removed again in @After.
        PrefsHelper.putBooleanPref(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), LightxActivity.class);
        // setup() drives the activity through create, start and resume.
        LightxActivity activity = Robolectric.buildActivity(LightxActivity.class, intent).setup().get();
        // Idling runs work the launch posted to the main looper before the caller reads started
        // activities or fragments.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Depth-first search. Each fragment is checked, then its child fragment manager is searched
     * before moving to the next sibling. The first match is returned, and null comes back when no
     * fragment in the whole tree has that type.
     */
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
        // The /cutout path maps to the creative cutout drawer id.
        assertEquals(R.id.drawer_creative_cutout, DeeplinkManager.getInstance().getToolId(activity));
    }

    @Test
    public void pageLinkFromAnotherAppOpensItsPage() {
        PrefsHelper.putBooleanPref(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
        // a browser hands the link to whichever activity the manifest names for it
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://photo.example/feedback"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager, rather than naming the class, checks that the
        // manifest's filter claims this https link for LightxActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(LightxActivity.class.getName(), target.activityInfo.name);
        LightxActivity activity = Robolectric.buildActivity(LightxActivity.class,
                link.setClassName(target.activityInfo.packageName, target.activityInfo.name)).setup().get();
        ShadowLooper.idleMainLooper();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The feedback page is opened in turn. The next intent it starts must be a mailto
        // ACTION_SENDTO.
        SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // Once the link has been acted on, the manager holds nothing pending.
        assertFalse(DeeplinkManager.getInstance().hasPendingDeeplink());
    }

    @Test
    public void toolReminderOpensItsTool() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putBooleanPref(app, "PREF_ONBORADING_DONE", true);
        // the backdrop and cutout reminders have been shown: the next is for the frames
        PrefsHelper.putStringPref(app, "PREFF_USED_TOOLS", "0,1,2,3,4");
        // The receiver is given an empty intent. The test then reads the notification posted under
        // id 1410 and takes the intent saved inside its PendingIntent, which is what a tap would
        // send.
        new LightxNotificationReceiver().onReceive(app, new Intent());
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1410);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();

        LightxActivity activity = Robolectric.buildActivity(LightxActivity.class, tap).setup().get();
        ShadowLooper.idleMainLooper();

        // A 300x200 PNG written to a temp file is the photo the gallery returns to the tool's
        // flow.
        File photo = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GalleryFlow.pickInStartedGallery(activity, photo);
        // Two seconds of main-looper time let the picked photo load into the editor.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // the editor opens on the photo and its frame tool starts the frames store
        assertTrue(activity.getCurrentFragment() instanceof EditorFragment);
        Intent frames = shadowOf(activity).getNextStartedActivity();
        // (the what's new page may come first)
        while (frames != null && !ProductActivity.class.getName().equals(frames.getComponent().getClassName())) {
            frames = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(frames);
        // A default of -1 makes a missing drawer_id extra fail the comparison.
        assertEquals(R.id.drawer_social_frame, frames.getIntExtra("drawer_id", -1));
        // This key is cleared here rather than in @After.
        PrefsHelper.removeKey("PREFF_USED_TOOLS");
    }

    @Test
    public void pushedMessageWithAToolLinkOpensThatToolsGallery() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putBooleanPref(app, "PREF_ONBORADING_DONE", true);
        Map<String, String> payload = new HashMap<>();
        payload.put("link", "http://photo.example/backdrop");
        Robolectric.buildService(CustomFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(payload, new RemoteMessage.Notification("New backdrops")));
        // The push is read under the same id, 1410, that the tool reminder uses.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1410);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();

        LightxActivity activity = Robolectric.buildActivity(LightxActivity.class, tap).setup().get();
        ShadowLooper.idleMainLooper();

        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(R.id.drawer_social_backdrop, DeeplinkManager.getInstance().getToolId(activity));
    }

    @Test
    public void tapOnASecondPushCarriesThatPushsLink() {
        Application app = RuntimeEnvironment.getApplication();
        CustomFirebaseMessagingService service = Robolectric.buildService(CustomFirebaseMessagingService.class).create().get();
        // Backdrop is pushed first, then cutout.
        for (String tool : new String[]{"backdrop", "cutout"}) {
            Map<String, String> payload = new HashMap<>();
            payload.put("link", "http://photo.example/" + tool);
            service.onMessageReceived(new RemoteMessage(payload, new RemoteMessage.Notification("New " + tool)));
        }
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1410);
        // The notification read at id 1410 must carry the later push's link, cutout, in its saved
        // intent.
        assertEquals("http://photo.example/cutout", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("link"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void watchOnTheHomesBannerOpensTheTutorials() throws Exception {
        // A local AppServer serves the home's data. The finally block stops it whatever the
        // outcome.
        AppServer server = AppServerTest.startServer();
        try {
            PrefsHelper.putBooleanPref(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
            // visible() attaches the window so views are measured and laid out for the scroll and
            // touch steps below.
            LightxActivity home = Robolectric.buildActivity(LightxActivity.class, LauncherScreenshot.launchIntent("")).setup().visible().get();
            EditorHost.settle();
            // await retries the lookup until it returns non-null. The parent null check keeps a
            // detached list from being cast.
            RecyclerView rows = await(() -> TemplateJobsTest.find(home.getWindow().getDecorView(), RecyclerView.class,
                    list -> list.getParent() != null && ((View) list.getParent()).getId() == R.id.recyclerView));
            TextView watch = await(() -> {
                // Each retry scrolls to the second-to-last row, where the banner with the Watch
                // button is expected, so that row gets bound before the search.
                rows.scrollToPosition(rows.getAdapter().getItemCount() - 2);
                return TemplateJobsTest.find(rows, TextView.class, word -> word.getId() == R.id.tv_try_now && "Watch".contentEquals(word.getText()));
            });
            // the scrolled list is laid out on the next frames
            EditorHost.settle();
            // the banner row spans the home with whole cards: the second card's Watch is swiped into view
            RecyclerView banners = home.findViewById(R.id.recy_discover);
            // 360dp at xhdpi (density 2) gives a 720 px screen. A banner row that wide is swiped
            // below from x=648 to x=72 along its middle line.
            assertEquals(rows.getWidth(), banners.getWidth());
            float y = banners.getHeight() / 2f;
            EditorHost.stroke(banners, new float[]{banners.getWidth() * 0.9f, y}, new float[]{banners.getWidth() * 0.1f, y});
            // Drains every activity the swipe or the home has started so far, so the next read
            // after the tap is the tap's own.
            while (shadowOf(home).getNextStartedActivity() != null) { }
            EditorHost.tap(watch);

            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), page.getComponent().getClassName());
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, page).setup().get();
            // The Watch tap lands on the settings page, which must end up hosting the video
            // tutorials fragment.
            VideoTutorialFragment tutorials = await(() -> find(settings.getSupportFragmentManager(), VideoTutorialFragment.class));
            RecyclerView list = await(() -> TemplateJobsTest.find(tutorials.getView(), RecyclerView.class, shown -> true));
            // The server's tutorial list has three entries.
            EditorHost.waitUntil("the server's tutorials are listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
            assertFalse(DeeplinkManager.getInstance().hasPendingDeeplink());
        } finally {
            server.stop();
            // Cleared with the server so the next test's home starts without it.
            PrefsHelper.removeKey("PREFF_TRENDING_TOOLS_V4");
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void inAppMessageFromTheServerShowsAndItsButtonOpensItsTool() throws Exception {
        AppServer server = AppServerTest.startServer();
        try {
            PrefsHelper.putBooleanPref(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
            LightxActivity home = Robolectric.buildActivity(LightxActivity.class, LauncherScreenshot.launchIntent("")).setup().visible().get();
            // Each retry idles 50 ms of looper time and pops one started intent. Intents for
            // anything other than InAppPopupActivity are dropped until the popup's intent appears.
            Intent popup = await(() -> {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Intent next = shadowOf(home).getNextStartedActivity();
                return next != null && InAppPopupActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
            });
            InAppPopupActivity message = Robolectric.buildActivity(InAppPopupActivity.class, popup).setup().visible().get();
            EditorHost.settle();
            View window = message.getWindow().getDecorView();
            // the message's picture shows, with no loading spinner over it
            await(() -> TemplateJobsTest.find(window, android.widget.ImageView.class, image -> image.getId() == R.id.imgMain && image.getDrawable() != null));
            // Ten rounds of a 20 ms sleep and a settle give the picture load time to finish and
            // hide the spinner before the visibility checks.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(20);
                EditorHost.settle();
            }
            assertTrue(window.findViewById(R.id.imgMain).isShown());
            assertFalse(window.findViewById(R.id.progressBar).isShown());
            LauncherScreenshot.screenshot(message, "in-app-message");
            await(() -> TemplateJobsTest.find(window, TextView.class, text -> "Frames for every photo".contentEquals(text.getText())));
            EditorHost.tap(await(() -> TemplateJobsTest.find(window, TextView.class, text -> "Try frames".contentEquals(text.getText()))));

            assertTrue(message.isFinishing());
            // Robolectric does not pass a finished activity's result back to a separately built
            // one. The popup's result code and intent are therefore delivered to home by hand,
            // then the looper is idled so home acts on them.
            shadowOf(home).receiveResult(popup, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
            ShadowLooper.idleMainLooper();
            Intent gallery = shadowOf(home).getNextStartedActivity();
            assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
            // The popup's "Try frames" button leads to the frames drawer's gallery.
            assertEquals(R.id.drawer_social_frame, DeeplinkManager.getInstance().getToolId(home));
        } finally {
            server.stop();
            PrefsHelper.removeKey("PREFF_TRENDING_TOOLS_V4");
        }
    }

    @Test
    public void templateLinkOpensTheTemplatesAtItsId() {
        LightxActivity activity = open("http://photo.example/template/42");

        TemplateHomeFragment templates = find(activity.getSupportFragmentManager(), TemplateHomeFragment.class);
        assertNotNull(templates);
        // The id from the path reaches the templates fragment as the string argument "param".
        assertEquals("42", templates.getArguments().getString("param"));
        assertFalse(DeeplinkManager.getInstance().hasPendingDeeplink());
    }
}

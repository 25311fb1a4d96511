/*
 * Starts TutorialActivity as the effect editor does, with three InfoVideo pages in the INFO_VIDEOS
 * extra. It checks two things: the activity's Glide helpers load a bitmap and a local file into
 * image views, and each ViewPager page releases its media player once another page is selected.
 * HostDevice.install runs before every activity is built. Work that Glide or the pages post to the
 * main looper runs only when the test idles that looper, which both tests do.
 */
package com.altarel.photo.filter.editor.protools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.altarel.photo.filter.editor.launcher.HostDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.altarel.photo.filter.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TutorialActivityTest {

    /**
     * Holds the PNG that the Glide test loads from disk.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** As LantaNiaFragment opens the tutorial: three pages of title, still image and video. */
    private static TutorialActivity start() {
        HostDevice.install();
        InfoVideos videos = new InfoVideos();
        videos.addVideo(new InfoVideos.InfoVideo(R.string.string_lense, R.drawable.lens, R.raw.lens));
        videos.addVideo(new InfoVideos.InfoVideo(R.string.string_linear, R.drawable.linear, R.raw.linear));
        videos.addVideo(new InfoVideos.InfoVideo(R.string.string_refine_point, R.drawable.point, R.raw.point));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class)
                .putExtra("INFO_VIDEOS", videos);
        // setup takes the activity through create, start, resume and visible, so its pages exist
        // when it returns.
        return Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
    }

    private static ImageView imageView(TutorialActivity activity) {
        ImageView view = new ImageView(activity);
        // Fixed 100x100 layout params give Glide a target size without waiting for a layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        return view;
    }

    /** Glide decodes off the main thread and hands the result back through the main looper. */
    private static Bitmap awaitBitmap(ImageView view) throws InterruptedException {
        // Polls up to 1000 times at 10 ms apart, about ten seconds, idling the main looper each
        // time so that Glide's result can reach the view.
        for (int i = 0; i < 1000 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Drawable drawable = view.getDrawable();
        // A cross-fade shows the new image as its last layer, so that layer is the one just
        // loaded.
        if (drawable instanceof TransitionDrawable) {
            TransitionDrawable crossFade = (TransitionDrawable) drawable;
            drawable = crossFade.getDrawable(crossFade.getNumberOfLayers() - 1);
        }
        assertTrue("loaded: " + drawable, drawable instanceof BitmapDrawable);
        return ((BitmapDrawable) drawable).getBitmap();
    }

    @Test
    public void glideChainsLoadABitmapAndALocalFileIntoImageViews() throws Exception {
        TutorialActivity activity = start();

        // displayBitmap, as the sign-up screen shows the profile picture: 120000 px is 3x the
        // 40000 px target, so it is scaled by 1/sqrt(3) to 230x173, then the blur takes a fifth.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ImageView blurred = imageView(activity);
        activity.displayBitmap(blurred, photo);
        Bitmap shown = awaitBitmap(blurred);
        // A fifth of 230 is 46, and a fifth of 173 is 34.6, which comes out as 35.
        assertEquals(46, shown.getWidth());
        assertEquals(35, shown.getHeight());

        // loadImage with a local file path.
        File file = tmp.newFile("thumb.png");
        Bitmap thumb = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView loaded = imageView(activity);
        activity.loadImage(loaded, file.getAbsolutePath());
        Bitmap fromFile = awaitBitmap(loaded);
        // Only the 2:1 ratio of the 80x40 source is checked, within 0.05, because the loaded size
        // may be scaled for the 100x100 view.
        assertEquals(2f, fromFile.getWidth() / (float) fromFile.getHeight(), 0.05f);
    }

    /** ViewPager calls the activity's onPageSelected: the page left behind gives up its video. */
    @Test
    public void selectingAPageReleasesThePreviousPagesVideo() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the pages create is recorded in creation order, which the assertions
        // below index by page.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        TutorialActivity activity = start();
        // The first page's video is taken up after 200 ms.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The side padding shows the neighbours, so all three pages are made, in page order.
        assertEquals(3, players.size());
        // The first page is current and still holds its player.
        assertNotEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After a second of looper time, the player of the page left behind has reached END, the
        // state after release, while the new page's player stays open.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertNotEquals(ShadowMediaPlayer.State.END, players.get(1).getState());

        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One step on, the same holds: leaving page 1 releases its player, and page 2 keeps its
        // own.
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertNotEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
    }
}

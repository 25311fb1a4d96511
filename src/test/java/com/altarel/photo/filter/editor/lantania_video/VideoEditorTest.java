package com.altarel.photo.filter.editor.lantania_video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.GalleryFlow;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.lantania_video.videos.trim.VideoTrim;
import com.altarel.photo.filter.editor.protools.LantaNiaFragment;
import com.altarel.photo.filter.editor.protools.project.Project;
import com.altarel.photo.filter.editor.util.FilterCreater;

import app.lantania.export.EditorController;

import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.protools.video.VideoEncoder;

import photo.filter.gpu.BitmapSurfaceRenderer;

import java.io.File;
import java.lang.reflect.Field;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;

/** The video effect editor on a clip: trim, crop, the editor on the trimmed clip, and its export. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = VideoEditorTest.HostMuxer.class)
public class VideoEditorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final int DURATION_MS = 3000;
    private static final byte[] SAMPLES = new byte[6000];
    private static Bitmap frame;

    private static MediaFormat clipFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, DURATION_MS * 1000L);
        return format;
    }

    /**
     * The device's muxer writes clips that its extractor and retriever can read: here, a file the
     * host's muxer writes is registered with both as a clip like the one it came from.
     */
    @Implements(MediaMuxer.class)
    public static class HostMuxer extends ShadowMediaMuxer {
        @Implementation
        @Override
        protected void __constructor__(String path, int format) throws IOException {
            super.__constructor__(path, format);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), clipFormat(), SAMPLES);
            register(path);
        }
    }

    /** A 320x240 AVC clip of DURATION_MS, known to the host's extractor and retriever, its frames every 100 ms. */
    private static void register(String path) {
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(DURATION_MS));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        for (long us = 0; us <= DURATION_MS * 1000L; us += 100000) {
            ShadowMediaMetadataRetriever.addFrame(source, us, frame);
        }
    }

    private File clip() throws Exception {
        frame = EditorHost.image(320, 240, GalleryFlow.BACKGROUND);
        EditorHost.fill(frame, 120, 60, 200, 240, GalleryFlow.PERSON);
        File clip = tmp.newFile("clip.mp4");
        for (int i = 0; i < SAMPLES.length; i++) {
            SAMPLES[i] = (byte) (i * 7);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getAbsolutePath()), clipFormat(), SAMPLES);
        register(clip.getAbsolutePath());
        return clip;
    }

    private LightxActivity home;

    /**
     * From the home's video editor entry: the gallery picks the clip, the trimmer saves 500..2000 ms,
     * the video crop saves the whole frame, and the effect editor opens. Returns the trimmer's result.
     */
    private Intent trimCropAndOpen() throws Exception {
        home = GalleryFlow.home();
        GalleryFlow.homeRow(home, "lantania", R.id.img_lantaNia_banner).performClick();
        Intent galleryIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
        File clip = clip();
        gallery.onMessageShown(clip.getPath(), clip.getName(), 1);
        Intent trimIntent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(VideoTrimmerActivity.class.getName(), trimIntent.getComponent().getClassName());

        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class, trimIntent).setup().visible().get();
        EditorHost.settle();
        LauncherScreenshot.screenshot(trimmer, "video-trimmer");
        VideoTrim timeline = trimmer.findViewById(R.id.timeLine);
        timeline.setTrimRange(500, 2000);
        trimmer.findViewById(R.id.img_save_trim).performClick();
        EditorHost.waitUntil("the trim returns", trimmer::isFinishing);
        Intent result = shadowOf(trimmer).getResultIntent();

        shadowOf(gallery).receiveResult(trimIntent, shadowOf(trimmer).getResultCode(), result);
        Intent cropIntent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(VideoCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        VideoCropActivity crop = Robolectric.buildActivity(VideoCropActivity.class, cropIntent).setup().visible().get();
        GalleryFlow.saveWholeCrop(crop, FilterCreater.FilterType.TRANSFORM_VIDEO_FIT);
        shadowOf(gallery).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        EditorHost.waitUntil("the gallery returns", gallery::isFinishing);
        shadowOf(home).receiveResult(galleryIntent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        EditorHost.settle();
        assertTrue(home.getCurrentFragment() instanceof LantaNiaFragment);
        return result;
    }

    @Test
    public void trimRangeGivesTheTrimmedFileAndTrimInfoAndTheEditorOpensOnIt() throws Exception {
        Intent result = trimCropAndOpen();

        assertEquals(500, result.getIntExtra("param1", 0));
        assertEquals(2000, result.getIntExtra("param2", 0));
        File trimmed = new File(result.getStringExtra("EXTRA_VIDEO_TRIM_PATH"));
        assertTrue(trimmed.length() > 0);
        Project project = EditorController.getInstance().getProject();
        assertTrue(project.isVideo());
        assertEquals(trimmed.getPath(), project.getVideoPath());
        assertNotNull(project.getCrop());
    }

    /** Save opens the video export, whose save starts the encoder with a renderer; MediaCodec is this host's limit. */
    @Test
    public void exportStartsTheEncoderWithARenderer() throws Exception {
        trimCropAndOpen();
        home.findViewById(R.id.img_save).performClick();
        Intent exportIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(R.id.ExportVideo, exportIntent.getIntExtra("bundle_key_deeplink", 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LightxFragmentActivity export = Robolectric.buildActivity(LightxFragmentActivity.class, exportIntent).setup().visible().get();
        EditorHost.settle();
        LauncherScreenshot.screenshot(export, "video-export");
        GalleryFlow.find(export.getWindow().getDecorView(), R.id.tv_save_export).performClick();
        EditorHost.settle();

        Field encoderField = EditorController.class.getDeclaredField("encoder");
        encoderField.setAccessible(true);
        VideoEncoder encoder = (VideoEncoder) encoderField.get(EditorController.getInstance());
        assertNotNull("the export started the encoder", encoder);
        Field rendererField = VideoEncoder.class.getDeclaredField("renderer");
        rendererField.setAccessible(true);
        assertTrue(rendererField.get(encoder) instanceof BitmapSurfaceRenderer);
    }
}

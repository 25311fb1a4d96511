/*
 * Drives the video effect editor from end to end on a synthetic clip: the home entry, the gallery
 * pick, the trimmer, the crop, the editor, and the export's resolution slider and save. mp4()
 * builds the clip's MP4 file box by box for the player. clip() and register() add matching entries
 * to Robolectric's shadow extractor and metadata retriever. The HostMuxer shadow registers every
 * file the muxer writes in the same way. The static size and frame fields are set by clip(), and
 * the shadow reads them.
 */
package com.altarel.photo.filter.editor.lantania_video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.GalleryFlow;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.lantania_video.videos.trim.TrimEncoder;
import com.altarel.photo.filter.editor.protools.LantaNiaFragment;
import com.altarel.photo.filter.editor.protools.TutorialActivity;
import com.altarel.photo.filter.editor.protools.project.Project;
import com.altarel.photo.filter.editor.util.FilterCreater;

import app.lantania.export.EditorController;
import app.lantania.export.VideoBackgroundView;

import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.protools.video.VideoEncoder;
import com.altarel.photo.filter.editor.protools.view.VideoLockedSeekBar;
import com.altarel.photo.filter.editor.view.TextInputDialog;

import androidx.fragment.app.Fragment;

import photo.filter.gpu.BitmapSurfaceRenderer;

import java.io.File;
import java.lang.reflect.Field;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.IntFunction;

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
import org.robolectric.shadows.ShadowDialog;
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

    /**
     * Holds the clip file. JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Ten seconds. The MP4's headers, the extractor's duration in microseconds, the retriever's
     * metadata and the frame count are all derived from this value.
     */
    private static final int DURATION_MS = 10000;
    /**
     * Sample bytes for the shadow extractor's track. clip() fills them with i * 7 cast to a byte,
     * so index 2 holds 14 and index 40 holds (byte) 280 = 24.
     */
    private static final byte[] SAMPLES = new byte[6000];
    /**
     * These fields are static because the HostMuxer shadow calls clipFormat and register, which
     * read them. clip() sets them before any file is written.
     */
    private static Bitmap frame;
    private static int clipWidth;
    private static int clipHeight;

    private static MediaFormat clipFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, clipWidth, clipHeight);
        // KEY_DURATION is in microseconds, so 10,000 ms becomes 10,000,000.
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
            // The parent constructor runs first. The output path is then registered as a clip of
            // the current size and duration, so a trimmed file reads back like its source.
            super.__constructor__(path, format);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), clipFormat(), SAMPLES);
            register(path);
        }
    }

    /** A clipWidth x clipHeight AVC clip of DURATION_MS, known to the host's extractor and retriever, its frames every 100 ms. */
    private static void register(String path) {
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(DURATION_MS));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(clipWidth));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(clipHeight));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // One frame every 100,000 microseconds, from 0 through 10,000,000 inclusive. That is 101
        // frames, all showing the same bitmap.
        for (long us = 0; us <= DURATION_MS * 1000L; us += 100000) {
            ShadowMediaMetadataRetriever.addFrame(source, us, frame);
        }
    }

    /** An MP4 box: its size, its type, its body. */
    private static byte[] box(String type, byte[]... parts) {
        // The size includes the 8-byte header (a 4-byte size and a 4-byte type) plus every part,
        // so a box with no parts is 8 bytes. The type must be exactly four ASCII characters, like
        // "url " with its space.
        ByteBuffer body = ByteBuffer.allocate(8 + Arrays.stream(parts).mapToInt(part -> part.length).sum());
        body.putInt(body.capacity()).put(type.getBytes(StandardCharsets.US_ASCII));
        for (byte[] part : parts) {
            body.put(part);
        }
        return body.array();
    }

    private static byte[] ints(int... values) {
        // ByteBuffer writes big-endian by default, which is the byte order MP4 fields use.
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    /**
     * The clip's file as a player reads it: an MP4 of one clipWidth x clipHeight AVC track, DURATION_MS long, a
     * frame every 100 ms (the frames' pictures are the retriever's; the player needs the track).
     */
    private static byte[] mp4() {
        // One frame every 100 ms gives 100 frames, which matches the stts delta of 100 in the
        // timescale of 1000 set in mdhd.
        int frames = DURATION_MS / 100;
        byte[] sample = {0, 0, 0, 4, 0x65, (byte) 0x88, (byte) 0x84, 0x00};
        byte[] unity = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] sps = {0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA, 0x05, 0x07, (byte) 0xE4};
        byte[] pps = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
        // The avcC size is 11 fixed bytes plus the lengths of the two parameter sets: 6 leading
        // bytes, 2 for each length and 1 for the second count.
        ByteBuffer avcC = ByteBuffer.allocate(11 + sps.length + pps.length);
        avcC.put(new byte[]{1, 0x42, (byte) 0xC0, 0x1E, (byte) 0xFF, (byte) 0xE1}).putShort((short) sps.length).put(sps)
                .put((byte) 1).putShort((short) pps.length).put(pps);
        // The 78-byte sample entry body. The jumps to positions 6, 24 and 74 skip over fields that
        // stay zero.
        ByteBuffer entry = ByteBuffer.allocate(78);
        entry.position(6);
        entry.putShort((short) 1).position(24);
        entry.putShort((short) clipWidth).putShort((short) clipHeight).putInt(0x480000).putInt(0x480000).putInt(0).putShort((short) 1).position(74);
        entry.putShort((short) 0x18).putShort((short) -1);
        byte[] avc1 = box("avc1", entry.array(), box("avcC", avcC.array()));
        // The stsz body: a zero version word, a zero fixed size so that per-sample sizes follow,
        // the sample count, then one size per sample. For 100 frames that is 103 ints.
        int[] sizes = new int[frames + 3];
        sizes[0] = 0;
        sizes[1] = 0;
        sizes[2] = frames;
        Arrays.fill(sizes, 3, sizes.length, sample.length);
        byte[] ftyp = box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), ints(0x200), "isomiso2avc1mp41".getBytes(StandardCharsets.US_ASCII));
        // moov depends on the chunk offset because stco records where the samples start. The
        // offset is a fixed-width int, so its value never changes the box's length.
        IntFunction<byte[]> moov = offset -> box("moov",
                box("mvhd", ints(0, 0, 0, 1000, DURATION_MS, 0x10000, 0x1000000, 0, 0), unity, new byte[24], ints(2)),
                box("trak",
                        box("tkhd", ints(3, 0, 0, 1, 0, DURATION_MS, 0, 0, 0, 0), unity, ints(clipWidth << 16, clipHeight << 16)),
                        box("mdia",
                                box("mdhd", ints(0, 0, 0, 1000, DURATION_MS, 0x55C40000)),
                                box("hdlr", ints(0, 0), "vide".getBytes(StandardCharsets.US_ASCII), new byte[13]),
                                box("minf",
                                        box("vmhd", ints(1, 0, 0)),
                                        box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))),
                                        box("stbl",
                                                box("stsd", ints(0, 1), avc1),
                                                box("stts", ints(0, 1, frames, 100)),
                                                box("stsc", ints(0, 1, 1, frames, 1)),
                                                box("stsz", ints(sizes)),
                                                box("stco", ints(0, 1, offset)))))));
        // The samples start after ftyp, moov and mdat's 8-byte header. moov is built once with
        // offset 0 only to measure its length.
        int offset = ftyp.length + moov.apply(0).length + 8;
        byte[][] samples = new byte[frames][];
        Arrays.fill(samples, sample);
        // The file holds everything before the samples plus 100 samples of 8 bytes each, which is
        // offset + 800.
        ByteBuffer file = ByteBuffer.allocate(offset + frames * sample.length);
        // moov is rebuilt here with the real offset. Its length is the same as the measured one,
        // so the samples land exactly at the offset.
        file.put(ftyp).put(moov.apply(offset)).put(box("mdat", samples));
        return file.array();
    }

    private File clip(int width, int height) throws Exception {
        clipWidth = width;
        clipHeight = height;
        frame = EditorHost.image(width, height, GalleryFlow.BACKGROUND);
        // For a 320 x 240 clip, the fill's coordinate arguments work out to 120, 60, 200 and 240.
        EditorHost.fill(frame, width * 3 / 8, height / 4, width * 5 / 8, height, GalleryFlow.PERSON);
        File clip = tmp.newFile("clip.mp4");
        Files.write(clip.toPath(), mp4());
        // The bytes are filled before the track is added. HostMuxer later registers written files
        // with the same array.
        for (int i = 0; i < SAMPLES.length; i++) {
            SAMPLES[i] = (byte) (i * 7);
        }
        // The source path is registered with both the extractor and the retriever, the same way
        // HostMuxer registers written files.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getAbsolutePath()), clipFormat(), SAMPLES);
        register(clip.getAbsolutePath());
        return clip;
    }

    /**
     * Set by trimCropAndOpen. Later steps read the editor, its views and its started activities
     * from it.
     */
    private LightxActivity home;

    /** Where the range bar draws the thumb at this percent of the clip (its thumbs are 12dp wide, inside both ends). */
    private static float thumbX(View range, float percent) {
        // The thumb width in pixels comes from 12dp, and the usable track lies one thumb width in
        // from each end. For example, on a 1000 px bar at density 2 the thumb is 24, so 20 % lands
        // at 24 + 952 * 0.2 = 214.4.
        float thumb = 12 * range.getResources().getDisplayMetrics().density;
        return thumb + (range.getWidth() - 2 * thumb) * percent / 100f;
    }

    /**
     * From the home's video editor entry: the gallery picks the clip, the trimmer's range bar is
     * dragged from both ends to 2000..7000 ms and saved, the video crop saves the whole frame, and
     * the effect editor opens. Returns the trimmer's result.
     */
    private Intent trimCropAndOpen(int width, int height) throws Exception {
        home = GalleryFlow.home();
        EditorHost.tap(GalleryFlow.homeRow(home, "lantania", R.id.img_lantaNia_banner));
        GalleryActivity gallery = GalleryFlow.pickInStartedGallery(home, clip(width, height));
        // The gallery starts the trimmer for a result. Its intent is replayed into a trimmer built
        // here.
        Intent trimIntent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(VideoTrimmerActivity.class.getName(), trimIntent.getComponent().getClassName());

        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class, trimIntent).setup().visible().get();
        EditorHost.settle();
        TextView selected = trimmer.findViewById(R.id.tv_start_time);
        TextView length = trimmer.findViewById(R.id.tv_end_time);
        // The length label fills in asynchronously, so the test waits until it ends with the
        // formatted 10,000 ms.
        EditorHost.waitUntil("the trimmer shows the clip's length", () -> length.getText().toString().endsWith(TrimEncoder.formatTime(DURATION_MS)));
        LauncherScreenshot.screenshot(trimmer, "video-trimmer");
        View range = trimmer.findViewById(R.id.rangeSeekBar);
        // the start thumb from the left end to 20 %, the end thumb from the right end to 70 %
        EditorHost.stroke(range, new float[]{thumbX(range, 0), range.getHeight() / 2f}, new float[]{thumbX(range, 20), range.getHeight() / 2f});
        EditorHost.stroke(range, new float[]{thumbX(range, 100), range.getHeight() / 2f}, new float[]{thumbX(range, 70), range.getHeight() / 2f});
        assertEquals(TrimEncoder.formatTime(5000), selected.getText().toString());
        EditorHost.tap(trimmer.findViewById(R.id.img_save_trim));
        // Saving encodes the trim before the trimmer finishes, so the test waits for isFinishing
        // before it reads the result.
        EditorHost.waitUntil("the trim returns", trimmer::isFinishing);
        Intent result = shadowOf(trimmer).getResultIntent();

        // Activities built by hand get no results from each other, so each result is handed back
        // to its caller with receiveResult, first to the gallery and then to home.
        shadowOf(gallery).receiveResult(trimIntent, shadowOf(trimmer).getResultCode(), result);
        Intent cropIntent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(VideoCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        VideoCropActivity crop = Robolectric.buildActivity(VideoCropActivity.class, cropIntent).setup().visible().get();
        // The crop is saved over the whole frame with the video-fit transform.
        GalleryFlow.saveWholeCrop(crop, FilterCreater.FilterType.TRANSFORM_VIDEO_FIT);
        shadowOf(gallery).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        EditorHost.waitUntil("the gallery returns", gallery::isFinishing);
        shadowOf(home).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        EditorHost.settle();
        assertTrue(home.getCurrentFragment() instanceof LantaNiaFragment);
        return result;
    }

    @Test
    public void trimRangeGivesTheTrimmedFileAndTrimInfoAndTheEditorOpensOnItWithItsTutorial() throws Exception {
        Intent result = trimCropAndOpen(320, 240);

        // A 50 ms tolerance covers thumb pixel positions that do not map to exact milliseconds.
        assertEquals(2000, result.getIntExtra("param1", 0), 50);
        assertEquals(7000, result.getIntExtra("param2", 0), 50);
        // The trimmed file was written through the shadowed muxer. The project must be a video
        // that points at this file and carries a crop.
        File trimmed = new File(result.getStringExtra("EXTRA_VIDEO_TRIM_PATH"));
        assertTrue(trimmed.length() > 0);
        Project project = EditorController.getInstance().getProject();
        assertTrue(project.isVideo());
        assertEquals(trimmed.getPath(), project.getVideoPath());
        assertNotNull(project.getCrop());

        // the video editor's bar offers its tutorial
        LauncherScreenshot.screenshot(home, "video-effect-editor");
        EditorHost.tap(home.findViewById(R.id.img_tutorial));
        assertEquals(TutorialActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back on the untouched editor: its video view, gone with it, no longer puts up a loading dialog when the editor's video is taken away. */
    @Test
    public void videoViewOfTheEditorLeftNoLongerFollowsTheVideo() throws Exception {
        trimCropAndOpen(320, 240);
        // The overlap layout's first child is the editor's video view. A reference is kept so the
        // view can still be checked after the editor is gone.
        View video = ((ViewGroup) home.findViewById(R.id.overlapLayout)).getChildAt(0);
        assertTrue(video instanceof VideoBackgroundView);
        EditorHost.tap(home.findViewById(R.id.btnBack));
        EditorHost.waitUntil("the editor is left", () -> !(home.getCurrentFragment() instanceof LantaNiaFragment));
        assertFalse("the video view is gone from the screen", video.isAttachedToWindow());

        // The controller's video URI is set to the temp folder and then cleared, and the detached
        // video view must not respond with a loading dialog.
        EditorController.getInstance().getVideoUriField().set(Uri.fromFile(tmp.getRoot()));
        EditorController.getInstance().getVideoUriField().set(null);
        EditorHost.settle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // The check passes when there is no dialog at all, or when the latest dialog is not
        // showing.
        assertTrue("the gone video view puts up a loading dialog", latest == null || !latest.isShowing());
    }

    /** The editor's save opens the video export of a clip of this size; storage may be written. */
    private LightxFragmentActivity openExport(int width, int height) throws Exception {
        trimCropAndOpen(width, height);
        EditorHost.tap(home.findViewById(R.id.img_save));
        // Save starts the export as a LightxFragmentActivity deep-linked to R.id.ExportVideo.
        Intent exportIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(R.id.ExportVideo, exportIntent.getIntExtra("bundle_key_deeplink", 0));
        // The write permission is granted before the export is built, so the export's save may
        // write to storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LightxFragmentActivity export = Robolectric.buildActivity(LightxFragmentActivity.class, exportIntent).setup().visible().get();
        EditorHost.settle();
        return export;
    }

    /** The export's close mark closes the export screen. */
    @Test
    public void closeMarkClosesTheExport() throws Exception {
        LightxFragmentActivity export = openExport(320, 240);
        EditorHost.tap(GalleryFlow.find(export.getWindow().getDecorView(), R.id.imgCancel));
        assertTrue(export.isFinishing());
    }

    private static VideoLockedSeekBar resolutionSlider(LightxFragmentActivity export) {
        VideoLockedSeekBar slider = (VideoLockedSeekBar) GalleryFlow.find(export.getWindow().getDecorView(), R.id.resolutionSeekBar);
        // Fails early if the slider is hidden or has zero size, because a view with no size cannot
        // be dragged.
        assertTrue("the resolution slider is shown", slider.isShown() && slider.getWidth() > 0 && slider.getHeight() > 0);
        return slider;
    }

    /** The slider dragged from its thumb to the given end. */
    private static void drag(VideoLockedSeekBar slider, float toX) {
        float y = slider.getHeight() / 2f;
        // The stroke starts at the slider's horizontal centre, where this drag expects the thumb
        // to be.
        EditorHost.stroke(slider, new float[]{slider.getWidth() / 2f, y}, new float[]{toX, y});
    }

    private static Fragment proDialog(LightxFragmentActivity export) {
        // The pro dialog is a child fragment tagged confirmDialogFragment under one of the
        // activity's fragments. The method returns null when no such fragment exists.
        for (Fragment fragment : export.getSupportFragmentManager().getFragments()) {
            Fragment dialog = fragment.getChildFragmentManager().findFragmentByTag("confirmDialogFragment");
            if (dialog != null) {
                return dialog;
            }
        }
        return null;
    }

    private static String caption(LightxFragmentActivity export) {
        return ((TextView) GalleryFlow.find(export.getWindow().getDecorView(), R.id.resolution)).getText().toString();
    }

    /** The encoder that the export's save started. */
    private static VideoEncoder startedEncoder() throws Exception {
        // Read reflectively from the singleton's encoder field, which the export's save fills. The
        // assert fails if the save never started an encoder.
        Field encoderField = EditorController.class.getDeclaredField("encoder");
        encoderField.setAccessible(true);
        VideoEncoder encoder = (VideoEncoder) encoderField.get(EditorController.getInstance());
        assertNotNull("the export started the encoder", encoder);
        return encoder;
    }

    /**
     * The export's slider at its first step (360p) and save: the encoder starts with a renderer at
     * 480x360 (the clip's 4:3); MediaCodec is this host's limit.
     */
    @Test
    public void resolutionSliderFirstStepExportsAt480x360() throws Exception {
        LightxFragmentActivity export = openExport(320, 240);
        LauncherScreenshot.screenshot(export, "video-export");
        View soundRow = GalleryFlow.find(export.getWindow().getDecorView(), R.id.soundContainer);
        int[] at = new int[2];
        soundRow.getLocationInWindow(at);
        assertTrue("the sound row lies in the window", at[1] + soundRow.getHeight() <= export.getWindow().getDecorView().getHeight());

        VideoLockedSeekBar slider = resolutionSlider(export);
        // Dragging to x = 1, at the left end, selects step 0, which is 360p. That step opens no
        // pro dialog.
        drag(slider, 1);
        assertEquals(0, slider.getSelectedValue());
        assertEquals("360p", caption(export));
        assertNull(proDialog(export));
        EditorHost.tap(GalleryFlow.find(export.getWindow().getDecorView(), R.id.tv_save_export));

        VideoEncoder encoder = startedEncoder();
        // 360p on a 4:3 clip is 480 x 360, since 360 * 4 / 3 = 480. The renderer check shows the
        // encoder was given the bitmap surface renderer.
        assertEquals(480, field(encoder, "width"));
        assertEquals(360, field(encoder, "height"));
        assertTrue(field(encoder, "renderer") instanceof BitmapSurfaceRenderer);
    }

    /** Unpaid, a 1920x1080 clip saved with the slider as it opens goes out at the 720p that the slider and its caption show. */
    @Test
    public void untouchedSliderExportsA1080pClipAt720p() throws Exception {
        LightxFragmentActivity export = openExport(1920, 1080);
        // The slider opens on step 2, which is 720p. On a 16:9 clip that is 1280 x 720, since 720
        // * 16 / 9 = 1280.
        assertEquals(2, resolutionSlider(export).getSelectedValue());
        assertEquals("720p", caption(export));
        EditorHost.tap(GalleryFlow.find(export.getWindow().getDecorView(), R.id.tv_save_export));

        VideoEncoder encoder = startedEncoder();
        assertEquals(1280, field(encoder, "width"));
        assertEquals(720, field(encoder, "height"));
    }

    /** Unpaid, a 2560x1080 clip, wider than 16:9, saved with the slider as it opens goes out 1280 wide, as 720p is. */
    @Test
    public void untouchedSliderExportsAWideClip1280Wide() throws Exception {
        LightxFragmentActivity export = openExport(2560, 1080);
        assertEquals("720p", caption(export));
        EditorHost.tap(GalleryFlow.find(export.getWindow().getDecorView(), R.id.tv_save_export));

        // Only the width is checked. A clip wider than 16:9 still goes out 1280 wide.
        assertEquals(1280, field(startedEncoder(), "width"));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass would throw NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The slider's last step is past what an unpaid user may export: the pro dialog, and the slider and its caption back at 720p. */
    @Test
    public void resolutionSliderLastStepShowsTheProDialog() throws Exception {
        LightxFragmentActivity export = openExport(320, 240);
        VideoLockedSeekBar slider = resolutionSlider(export);
        // Dragging one pixel short of the right end selects the last step. For an unpaid user this
        // opens the pro dialog, and the slider snaps back to step 2.
        drag(slider, slider.getWidth() - 1);
        EditorHost.settle();
        assertTrue(proDialog(export) instanceof TextInputDialog);
        assertEquals(2, slider.getSelectedValue());
        assertEquals("720p", caption(export));
    }
}

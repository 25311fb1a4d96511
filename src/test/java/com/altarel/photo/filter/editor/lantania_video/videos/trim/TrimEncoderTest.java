/*
 * Checks both TrimEncoder.trim entry points against Robolectric's ShadowMediaExtractor, which
 * serves registered track bytes for a source path: the callback form with a start and end, and the
 * file-to-Uri form with a mute flag. Each test compares the written file byte for byte with the
 * video track it registered.
 */
package com.altarel.photo.filter.editor.lantania_video.videos.trim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.Uri;

import app.callback.SaveCallback;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrimEncoderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Byte i is i times seed, cut to its low 8 bits; with seed 3, index 100 gives 300, stored as
     * 44. Different seeds keep the tracks distinguishable.
     */
    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * seed);
        }
        return b;
    }

    /** The short clip's samples, all inside the range, reach the new file; the caller gets its path. */
    @Test
    public void trimWritesTheSamplesOfTheRangeToANewFile() throws Exception {
        // The file itself stays empty; the extractor shadow answers for its absolute path with the
        // track added below.
        File src = tmp.newFile("clip.mp4");
        byte[] video = bytes(4000, 3);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(src.getAbsolutePath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64), video);
        // Slot 0 takes the saved path and slot 1 the error; an array because the anonymous
        // callback can only capture effectively final locals.
        final String[] result = new String[2];
        TrimEncoder.trim(src.getAbsolutePath(), 0, 3000, new SaveCallback() {
            @Override
            public void onSaved(String path, Bitmap bitmap) {
                result[0] = path;
            }

            @Override
            public void onError(String error) {
                result[1] = error;
            }
        });
        // Checked as soon as trim returns, so the test expects the callback to have run by then.
        assertNull(result[1]);
        assertArrayEquals(video, Files.readAllBytes(new File(result[0]).toPath()));
    }

    /** Muting keeps the video track and leaves the audio track out. */
    @Test
    public void mutedCopyLeavesTheAudioOut() throws Exception {
        File src = tmp.newFile("withsound.mp4");
        byte[] video = bytes(3000, 5);
        DataSource source = DataSource.toDataSource(src.getAbsolutePath());
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64), video);
        // A second, 500-byte audio track; if any of it reached the output, the byte comparison
        // below would fail.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), bytes(500, 7));
        File out = new File(tmp.getRoot(), "muted.mp4");

        String path = TrimEncoder.trim(src, Uri.fromFile(out), true);

        assertEquals(out.getPath(), path);
        assertArrayEquals(video, Files.readAllBytes(out.toPath()));
    }
}

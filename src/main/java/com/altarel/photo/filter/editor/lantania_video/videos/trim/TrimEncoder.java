/*
 * Holds the trimming routines and the callback interfaces used by the trim views. Both public trim
 * methods go through copySamples, which selects video and optionally audio tracks, sets up the
 * muxer, seeks near the start, and writes samples in extractor order until the end time or the
 * source runs out. The range variant reports through SaveCallback; the whole-file variant returns
 * a path or null.
 */
package com.altarel.photo.filter.editor.lantania_video.videos.trim;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import app.callback.SaveCallback;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import time.TimeFormatter;

/**
 * Cuts a video file to a time range by copying its compressed samples with MediaExtractor into a
 * MediaMuxer, without re-encoding. The cut starts at the sync frame at or before the asked start.
 */
public class TrimEncoder {

    public interface ProgressListener {
        void onProgress(int current, int duration, float percent);
    }

    public interface TrimListener {
        void onError(String message);

        void cancelTrim();
    }

    public interface RangeListener {
        void onRangeStart(RangeSeekBar rangeSeekBar, int thumb, float value, float other);

        void onRangeEnd(RangeSeekBar rangeSeekBar, int thumb, float value, float other);

        void onRangeDrag(RangeSeekBar rangeSeekBar, int thumb, float value, float other);

        void onRangeReleased(RangeSeekBar rangeSeekBar, int thumb, float value, float other);
    }

    public static String formatTime(long timeMs) {
        return TimeFormatter.formatMillis(timeMs);
    }

    /**
     * Trims path to [startMs, endMs] into a new file in the temp directory; the callback gets the
     * new path, or the error.
     */
    public static void trim(String path, int startMs, int endMs, SaveCallback callback) {
        try {
            File out = File.createTempFile("trim_", ".mp4");
            // Multiplying by 1000L makes the product a long, so times past 2,147,483 ms (about
            // 35.8 minutes) do not overflow int; audio is always kept here.
            copySamples(path, out.getAbsolutePath(), startMs * 1000L, endMs * 1000L, true);
            callback.onSaved(out.getAbsolutePath(), null);
        } catch (Exception e) {
            // String concatenation turns a null message into the text "null", so onError never
            // receives a null string.
            callback.onError("" + e.getLocalizedMessage());
        }
    }

    /**
     * Copies the whole input to output, without its audio when mute. Returns the output path, or
     * null when the copy failed.
     */
    public static String trim(File input, Uri output, boolean mute) {
        try {
            // Start 0 skips the seek and end -1 disables the end check, so the whole file is
            // copied; output.getPath() is used as a file system path.
            copySamples(input.getAbsolutePath(), output.getPath(), 0L, -1L, !mute);
            return output.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * endUs below 0 means up to the end. Samples are written with times relative to the first one
     * kept. Returns the number of samples written.
     */
    static int copySamples(String src, String dst, long startUs, long endUs, boolean keepAudio) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps each source track index to its muxer track, with -1 for tracks left out;
            // samples from those are skipped.
            int[] outTracks = new int[trackCount];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE of any kept track, so
            // readSampleData has room for each sample.
            int bufferSize = 1024 * 1024;
            boolean hasTrack = false;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Every video track is kept, audio tracks only when keepAudio is set, and other
                // tracks or ones without a MIME type are never kept.
                boolean keep = mime != null && (mime.startsWith("video/") || (keepAudio && mime.startsWith("audio/")));
                outTracks[i] = -1;
                if (keep) {
                    extractor.selectTrack(i);
                    outTracks[i] = muxer.addTrack(format);
                    hasTrack = true;
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                    // MediaMuxer takes the orientation hint only before start(), so it is copied
                    // here while tracks are being added.
                    if (mime.startsWith("video/") && format.containsKey("rotation-degrees")) {
                        muxer.setOrientationHint(format.getInteger("rotation-degrees"));
                    }
                }
            }
            // MediaMuxer cannot start with no tracks, so a file with neither video nor kept audio
            // fails here instead of in start().
            if (!hasTrack) {
                throw new IOException("No track to copy");
            }
            if (startUs > 0) {
                // Lands on the sync frame at or before startUs, because copying without
                // re-encoding cannot begin at a non-key frame.
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            muxer.start();
            long baseUs = -1;
            int written = 0;
            while (true) {
                int track = extractor.getSampleTrackIndex();
                if (track < 0) {
                    break;
                }
                long timeUs = extractor.getSampleTime();
                // Compared in source time, before rebasing; the loop stops at the first sample
                // later than endUs.
                if (endUs >= 0 && timeUs > endUs) {
                    break;
                }
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                if (baseUs < 0) {
                    // Taken from the first sample read: after a seek for 5,000,000 µs lands on a
                    // sync frame at 4,200,000, baseUs is 4,200,000, so that frame is written at 0
                    // and the sample at 5,000,000 at 800,000. For a whole copy startUs is 0, so
                    // non-negative times keep their values.
                    baseUs = Math.min(timeUs, startUs);
                }
                // Samples earlier than the base are dropped so no written timestamp is negative.
                if (timeUs >= baseUs && outTracks[track] >= 0) {
                    int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    info.set(0, size, timeUs - baseUs, flags);
                    muxer.writeSampleData(outTracks[track], buffer, info);
                    written++;
                }
                extractor.advance();
            }
            // stop() finalizes the MP4 and runs only when the loop ends normally, while the
            // releases below run on every path.
            muxer.stop();
            return written;
        } finally {
            if (muxer != null) {
                // A failing muxer release is swallowed so the extractor is still released and any
                // earlier exception still propagates.
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
            extractor.release();
        }
    }
}

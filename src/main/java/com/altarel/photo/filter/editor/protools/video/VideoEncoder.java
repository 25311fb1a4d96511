/*
 * Builds an encode job through chained setters; start() then runs encode() on a new thread named
 * "VideoEncoder". encode() opens one video extractor per renderer.getCount(), plus a separate
 * audio extractor when audio is kept and found, and starts a MuxRender on an MPEG-4 muxer. It then
 * loops: each pass advances the video transcoder, writes audio samples that do not run ahead of
 * the last video time, and reports progress. Results and errors reach the listener on the worker
 * thread. cancel() stops the loop, and release() also waits briefly for the thread.
 */
package com.altarel.photo.filter.editor.protools.video;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import app.video.VideoParams;

import java.util.ArrayList;

import render.BaseRenderer;

/**
 * Renders a source video through a renderer into a new H.264 file with MediaCodec and MediaMuxer,
 * on its own thread; the audio track is copied unchanged when kept.
 */
public class VideoEncoder {

    public interface EncoderListener {
        /**
         * Fraction done, 0 to 1.
         */
        void onProgress(double progress);

        void onExportFinished(String path, Uri uri);

        void onExportFailed(Exception ex);
    }

    private final String srcPath;
    private final String destPath;
    private VideoParams params;
    private BaseRenderer renderer;
    private int bitrate = 2000000;
    private boolean audioEnabled = true;
    /**
     * Negative by default, meaning the whole source is encoded; the same value bounds the audio
     * track and is the base for progress.
     */
    private long durationUs = -1L;
    private int width;
    private int height;
    private EncoderListener listener;
    /**
     * Written by cancel() on any thread and read by the worker loop, hence volatile.
     */
    private volatile boolean cancelled;
    private Thread worker;

    public VideoEncoder(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public VideoEncoder setParams(VideoParams params) {
        this.params = params;
        return this;
    }

    public VideoEncoder setRenderer(BaseRenderer renderer) {
        this.renderer = renderer;
        return this;
    }

    public VideoEncoder setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public VideoEncoder setScale(int bitrate) {
        return setBitrate(bitrate);
    }

    public VideoEncoder setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
        return this;
    }

    public VideoEncoder setKeepAudio(boolean keepAudio) {
        return setAudioEnabled(keepAudio);
    }

    /**
     * End time in microseconds; zero or less encodes the whole source.
     */
    public VideoEncoder setDuration(long durationUs) {
        this.durationUs = durationUs;
        return this;
    }

    public VideoEncoder setTimeout(long durationUs) {
        return setDuration(durationUs);
    }

    public VideoEncoder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public VideoEncoder setListener(EncoderListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The worker reads the fields without locking, so all setters belong before this call; each
     * call starts a fresh thread and clears an earlier cancel.
     */
    public VideoEncoder start() {
        cancelled = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                encode();
            }
        }, "VideoEncoder");
        worker.start();
        return this;
    }

    public void cancel() {
        cancelled = true;
    }

    public void release() {
        cancel();
        // Joining the current thread would only wait out the timeout, so a call from the worker
        // itself skips the join; otherwise the wait is capped at 2 seconds.
        if (worker != null && worker != Thread.currentThread()) {
            try {
                worker.join(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the interrupted join cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Returns the first track whose MIME type starts with the prefix, or -1; a format with no MIME
     * string is skipped.
     */
    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    private void encode() {
        ArrayList<MediaExtractor> extractors = new ArrayList<>();
        MediaExtractor audioExtractor = null;
        MediaMuxer muxer = null;
        VideoTranscoder videoTranscoder = null;
        AudioSampleTranscoder audioTranscoder = null;
        try {
            if (renderer == null) {
                throw new IllegalStateException("No renderer to draw the video with");
            }
            // An explicit size wins, then the params size, else 0; for example, setSize(0, 0) with
            // params of 1280x720 encodes at 1280x720.
            int outWidth = width > 0 ? width : params != null ? params.getWidth() : 0;
            int outHeight = height > 0 ? height : params != null ? params.getHeight() : 0;
            int videoTrack = -1;
            long sourceDurationUs = 0;
            // Every extractor opens the same source path; videoTrack and sourceDurationUs keep the
            // values found in the last one.
            for (int i = 0; i < renderer.getCount(); i++) {
                MediaExtractor extractor = new MediaExtractor();
                extractor.setDataSource(srcPath);
                extractors.add(extractor);
                videoTrack = findTrack(extractor, "video/");
                if (videoTrack < 0) {
                    throw new IllegalArgumentException("No video track in " + srcPath);
                }
                MediaFormat format = extractor.getTrackFormat(videoTrack);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    sourceDurationUs = format.getLong(MediaFormat.KEY_DURATION);
                }
            }
            int audioTrack = -1;
            if (audioEnabled) {
                audioExtractor = new MediaExtractor();
                audioExtractor.setDataSource(srcPath);
                audioTrack = findTrack(audioExtractor, "audio/");
                if (audioTrack >= 0) {
                    audioExtractor.selectTrack(audioTrack);
                }
            }
            muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // MuxRender waits for an audio format only when an audio track was actually selected.
            MuxRender muxRender = new MuxRender(muxer, audioTrack >= 0);

            MediaFormat outputFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outWidth, outHeight);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            // The Surface color format means frames reach the encoder through its input Surface
            // rather than through byte buffers.
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

            if (audioTrack >= 0) {
                audioTranscoder = new AudioSampleTranscoder(audioExtractor, audioTrack, muxRender);
                audioTranscoder.start();
            }
            videoTranscoder = new VideoTranscoder(extractors, videoTrack, outputFormat, muxRender);
            videoTranscoder.setEndTimeUs(durationUs);
            videoTranscoder.setupCodecs(renderer);

            // Sets the base for progress; for example, durationUs of 5,000,000 gives 5 s even for
            // a 20 s source. Otherwise the source duration is used, and when that is unknown (0),
            // no progress is sent.
            long totalUs = durationUs > 0 ? durationUs : sourceDurationUs;
            // The loop ends when cancelled, or when video output is done and audio is absent,
            // finished, or already at or past a positive durationUs.
            while (!cancelled && !(videoTranscoder.isOutputFinished() && (audioTranscoder == null || audioTranscoder.isFinished()
                    || (durationUs > 0 && audioTranscoder.getPresentationTimeUs() >= durationUs)))) {
                boolean stepped = videoTranscoder.transcode();
                // Audio waits for the muxer to start and is written only while its time is not
                // ahead of the last video frame, which keeps the two tracks interleaved.
                if (audioTranscoder != null && muxRender.isStarted()
                        && audioTranscoder.getPresentationTimeUs() <= videoTranscoder.getLastVideoTimeUs()) {
                    stepped |= audioTranscoder.writeSample();
                }
                // Once video is done, the remaining audio is drained up to durationUs, or to its
                // end when no duration is set.
                if (videoTranscoder.isOutputFinished() && audioTranscoder != null && !audioTranscoder.isFinished()
                        && (durationUs <= 0 || audioTranscoder.getPresentationTimeUs() < durationUs)) {
                    stepped |= audioTranscoder.writeSample();
                }
                if (listener != null && totalUs > 0) {
                    // Example: a last video time of 2,500,000 over a totalUs of 10,000,000 reports
                    // 0.25; Math.min caps any overshoot at 1.0.
                    listener.onProgress(Math.min(1.0, videoTranscoder.getLastVideoTimeUs() / (double) totalUs));
                }
                // When no call reported work, a 10 ms sleep keeps the loop from spinning while the
                // codecs catch up.
                if (!stepped) {
                    Thread.sleep(10);
                }
            }
            if (cancelled) {
                // A cancelled run leaves without stopping the muxer and without calling either
                // listener method; finally still releases everything.
                return;
            }
            // The transcoder is released and set to null before muxer.stop, so finally does not
            // release it a second time.
            videoTranscoder.release();
            videoTranscoder = null;
            muxer.stop();
            if (listener != null) {
                // The uri argument is always null here; only the path is passed.
                listener.onExportFinished(destPath, null);
            }
        } catch (Exception e) {
            // Errors raised after cancel(), including an interrupted sleep, are not reported.
            if (listener != null && !cancelled) {
                listener.onExportFailed(e);
            }
        } finally {
            if (videoTranscoder != null) {
                videoTranscoder.release();
            }
            if (audioTranscoder != null) {
                audioTranscoder.release();
            }
            for (MediaExtractor extractor : extractors) {
                extractor.release();
            }
            if (audioExtractor != null) {
                audioExtractor.release();
            }
            if (muxer != null) {
                try {
                    // Release errors are swallowed, so they neither replace the reported result
                    // nor escape the worker thread.
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}

package com.altarel.photo.filter.editor.protools.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the muxer for the video and audio writers. The muxer can only start once every expected
 * track has its format, so samples written before that are kept and written after the start.
 */
public class MuxRender {

    public enum SampleType {VIDEO, AUDIO}

    private final MediaMuxer muxer;
    private final boolean expectAudio;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    private boolean started;
    private final List<PendingSample> pending = new ArrayList<>();

    private static class PendingSample {
        final SampleType type;
        final ByteBuffer data;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        PendingSample(SampleType type, ByteBuffer data, MediaCodec.BufferInfo source) {
            this.type = type;
            this.data = data;
            info.set(0, source.size, source.presentationTimeUs, source.flags);
        }
    }

    public MuxRender(MediaMuxer muxer, boolean expectAudio) {
        this.muxer = muxer;
        this.expectAudio = expectAudio;
    }

    public void setOutputFormat(SampleType type, MediaFormat format) {
        if (type == SampleType.VIDEO) {
            videoFormat = format;
        } else {
            audioFormat = format;
        }
    }

    /**
     * Starts the muxer once the video format, and the audio format when audio is expected, are
     * known; then writes what was held back.
     */
    public void onOutputFormatSet() {
        if (started || videoFormat == null || (expectAudio && audioFormat == null)) {
            return;
        }
        videoTrackIndex = muxer.addTrack(videoFormat);
        if (audioFormat != null) {
            audioTrackIndex = muxer.addTrack(audioFormat);
        }
        muxer.start();
        started = true;
        for (PendingSample sample : pending) {
            muxer.writeSampleData(trackIndexFor(sample.type), sample.data, sample.info);
        }
        pending.clear();
    }

    public boolean isStarted() {
        return started;
    }

    private int trackIndexFor(SampleType type) {
        return type == SampleType.VIDEO ? videoTrackIndex : audioTrackIndex;
    }

    /**
     * Empty buffers, such as an end-of-stream marker, are not written.
     */
    public void writeSampleData(SampleType type, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (info.size <= 0) {
            return;
        }
        if (started) {
            muxer.writeSampleData(trackIndexFor(type), buffer, info);
            return;
        }
        ByteBuffer copy = ByteBuffer.allocateDirect(info.size).order(ByteOrder.nativeOrder());
        buffer.limit(info.offset + info.size);
        buffer.position(info.offset);
        copy.put(buffer);
        copy.flip();
        pending.add(new PendingSample(type, copy, info));
    }
}

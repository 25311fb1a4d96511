/*
 * Copies the compressed samples of one audio track from a MediaExtractor straight into a MuxRender
 * without decoding them. The constructor registers the track format with the muxer and sizes one
 * reusable direct buffer from the format's max input size. The caller then calls writeSample
 * repeatedly until isFinished() is true.
 */
package com.altarel.photo.filter.editor.protools.video;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioSampleTranscoder {

    private final MediaExtractor extractor;
    private final int trackIndex;
    private final MuxRender.SampleType sampleType = MuxRender.SampleType.AUDIO;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private final MuxRender muxer;

    private MediaFormat format;
    private ByteBuffer buffer;

    private long presentationTimeUs;

    private int maxInputSize;

    private boolean finished;

    AudioSampleTranscoder(MediaExtractor extractor, int trackIndex, MuxRender muxer) {
        this.extractor = extractor;
        this.trackIndex = trackIndex;
        this.muxer = muxer;

        format = extractor.getTrackFormat(trackIndex);
        muxer.setOutputFormat(sampleType, format);

        // The format must carry KEY_MAX_INPUT_SIZE; every sample is read into this one buffer.
        maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
        buffer = ByteBuffer.allocateDirect(maxInputSize).order(ByteOrder.nativeOrder());
    }

    /**
     * No codec is involved, so start and release have nothing to do.
     */
    public void start(){}

    public void release(){}

    public long getPresentationTimeUs() {
        return presentationTimeUs;
    }

    public boolean isFinished(){
        return finished;
    }

    @SuppressLint("Assert")
    public boolean writeSample() {
        if (finished){
            return false;
        }
        int trackIndex = extractor.getSampleTrackIndex();
        // A negative index means the extractor has no samples left; a single empty end-of-stream
        // sample is written, and later calls return false.
        if (trackIndex < 0) {
            ((Buffer) buffer).clear();
            bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM );
            muxer.writeSampleData(sampleType, buffer, bufferInfo);
            finished = true;
            return true;
        }

        // The extractor is not advanced on this path, so a sample from another track stays current
        // and this call returns false.
        if (trackIndex != this.trackIndex) return false;
        ((Buffer) buffer).clear();
        int sampleSize = extractor.readSampleData(buffer, 0);
        // The extractor's sync flag is mapped to the codec key-frame flag passed to the muxer.
        boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
        int flags = isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
        bufferInfo.set(0, sampleSize, extractor.getSampleTime(), flags);
        muxer.writeSampleData(sampleType, buffer, bufferInfo);

        presentationTimeUs = bufferInfo.presentationTimeUs;

        extractor.advance();
        return true;
    }
}

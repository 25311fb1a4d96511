/*
 * Re-encodes the video track of one or more inputs into one encoded stream. Each MediaExtractor
 * feeds its own decoder, which renders into surface i of a DecoderSurface; once a frame is ready,
 * the encoder's input surface swaps buffers so the frame reaches the encoder, and encoder output
 * goes to MuxRender as VIDEO samples. Callers may set an end time, then call setupCodecs once,
 * call transcode repeatedly until isOutputFinished, and finally call release. Each transcode pass
 * drains the encoder, drains the decoders, then feeds the decoders, with non-blocking dequeues.
 * While the DecoderSurface is not done, inputs rewind at end of stream with shifted timestamps, so
 * they loop.
 */
package com.altarel.photo.filter.editor.protools.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import render.BaseRenderer;

public class VideoTranscoder {

    /**
     * Drain and feed steps return NONE when nothing more can be done now, SHOULD_RETRY_IMMEDIATELY
     * when the caller should call again at once, and CONSUMED when a pass did work.
     */
    private static final int DRAIN_STATE_NONE = 0;
    private static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    private static final int DRAIN_STATE_CONSUMED = 2;
    /**
     * A zero timeout makes every dequeue call return at once instead of waiting, so transcode
     * never blocks on a codec.
     */
    private static final long TIMEOUT_USEC = 0L;

    private final ArrayList<MediaExtractor> extractors;
    private final int trackIndex;
    private final MediaFormat outputFormat;
    private final MuxRender muxRender;
    private ArrayList<MediaCodec> decoders;
    private MediaCodec encoder;
    private MediaFormat encoderOutputFormat;
    private ByteBuffer[] encoderOutputBuffers;
    private DecoderSurface decoderSurface;
    private EncoderInputSurface encoderSurface;
    private ArrayList<MediaCodec.BufferInfo> decoderBufferInfos;
    /**
     * Per-input flags, indexed by the same position as decoders and extractors.
     */
    private boolean[] decoderDone;
    private boolean[] encoderDone;
    private boolean[] extractorEos;
    private boolean encoderStarted;
    private boolean decodersStarted;
    private boolean inputEos;
    /**
     * Output counts as finished once this reaches 1, either from the encoder's end-of-stream
     * buffer or from passing the end time.
     */
    int finishedCount = 0;
    int decoderEosCount = 0;
    int inputEosCount = 0;

    /**
     * Per-input last queued presentation time, and the offset added to sample times after each
     * rewind; the arrays have five slots, one per input position.
     */
    private long[] trackLastTimeUs = new long[5];
    private long[] trackOffsetUs = new long[5];
    private boolean signaledEos = false;
    /**
     * Any value of 0 or less, including this default, means there is no end time.
     */
    private long endTimeUs = -1;

    /**
     * Set only from the input-0 pass of drainEncoder, and compared against endTimeUs.
     */
    private long lastVideoTimeUs;

    VideoTranscoder(ArrayList<MediaExtractor> extractors, int trackIndex,
                    MediaFormat outputFormat, MuxRender muxRender) {
        this.extractors = extractors;
        this.trackIndex = trackIndex;
        this.outputFormat = outputFormat;
        this.muxRender = muxRender;
    }

    /**
     * Pulls one output buffer from each unfinished decoder, renders it to its surface, and then
     * pushes a frame to the encoder. If any decoder has no output ready, it returns NONE at once,
     * and the later decoders wait until the next call.
     */
    private int drainDecoders() {
        if (decoderEosCount >= decoderDone.length) return DRAIN_STATE_NONE;

        // Despite its name, this flag becomes true at the first decoder in this pass whose buffer
        // has data, and then stays true for the rest of the loop.
        boolean sawInputEOS = false;
        for (int i = 0; i < decoderSurface.getSurfaceCount(); i++) {
            if (!decoderDone[i]) {

                MediaCodec decoder = decoders.get(i);
                MediaCodec.BufferInfo bufferInfo = decoderBufferInfos.get(i);

                int result = decoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
                switch (result) {
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        return DRAIN_STATE_NONE;

                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;

                    default:
                        break;
                }

                // The first decoder to end, or the first pass after the end time, signals end of
                // input to the encoder exactly once; later endings only update the counters.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || isPastEndTime()) {
                    if (!signaledEos) {
                        signaledEos = true;
                        encoder.signalEndOfInputStream();
                        decoderSurface.markFinished();
                    }

                    decoderEosCount++;
                    decoderDone[i] = true;
                    // A zero size keeps the end buffer from turning on rendering below.
                    bufferInfo.size = 0;
                }

                if (!sawInputEOS) sawInputEOS = bufferInfo.size > 0;
                decoder.releaseOutputBuffer(result, sawInputEOS);
            }
        }

        // The presentation time is converted from microseconds to nanoseconds and then scaled: for
        // example, 33,333 µs times 1000 gives 33,333,000, and a getTimestamp() of 2 gives
        // 66,666,000.
        if (sawInputEOS) {

            decoderSurface.awaitFrame();
            decoderSurface.stop();
            encoderSurface.setPresentationTime(
                    decoderBufferInfos.get(0).presentationTimeUs * 1000 * decoderSurface.getTimestamp());
            encoderSurface.swapBuffers();
        }

        return DRAIN_STATE_CONSUMED;
    }

    /**
     * Dequeues encoder output and writes it to MuxRender. The single encoder is dequeued once for
     * each unfinished input index, and that input's BufferInfo is reused as scratch space.
     */
    private int drainEncoder() {
        if (isOutputFinished()) return DRAIN_STATE_NONE;

        // Passing the end time makes isOutputFinished true, so the next call stops draining.
        if (isPastEndTime()) {
            finishedCount++;
        }

        for (int i = 0; i < decoderSurface.getSurfaceCount(); i++) {
            if (!encoderDone[i]) {

                MediaCodec.BufferInfo bufferInfo = decoderBufferInfos.get(i);
                int result = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
                switch (result) {
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        return DRAIN_STATE_NONE;

                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        encoderOutputBuffers = encoder.getOutputBuffers();
                        return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;

                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                        // The muxer's video format is set only once, and it must be set before any
                        // sample is written.
                        if (encoderOutputFormat != null) {
                            throw new RuntimeException("Video output format changed twice.");
                        }

                        encoderOutputFormat = encoder.getOutputFormat();
                        muxRender.setOutputFormat(MuxRender.SampleType.VIDEO, encoderOutputFormat);
                        muxRender.onOutputFormatSet();
                        return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
                    }
                }

                if (encoderOutputFormat == null) {
                    throw new RuntimeException("Could not determine actual output format.");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    encoderDone[i] = true;
                    finishedCount++;
                    // The end-of-stream buffer is still written, with zero offset, size and time,
                    // and its flags kept.
                    bufferInfo.set(0, 0, 0, bufferInfo.flags);
                }

                // Codec-config buffers are released without being written to the muxer.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    encoder.releaseOutputBuffer(result, false);
                    return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
                }

                muxRender.writeSampleData(MuxRender.SampleType.VIDEO, encoderOutputBuffers[result], bufferInfo);

                // Only the input-0 iteration updates lastVideoTimeUs.
                if (i == 0) {
                    lastVideoTimeUs = bufferInfo.presentationTimeUs;
                }
                encoder.releaseOutputBuffer(result, false);

            }
        }
        return DRAIN_STATE_CONSUMED;
    }

    /**
     * Uses simple feeding once the DecoderSurface reports done; otherwise it uses looping feeding.
     */
    private int feedDecoders() {
        if (decoderSurface.isDone()) {
            return feedDecodersSimple();
        } else {
            return feedDecodersLooping();
        }
    }

    private int feedDecodersSimple() {
        // Returns NONE once every extractor has reached end of stream. Otherwise it queues one
        // sample per unfinished extractor and stops at the first one that cannot proceed.
        if (inputEosCount >= extractorEos.length) return DRAIN_STATE_NONE;

        for (int i = 0; i < decoderSurface.getSurfaceCount(); i++) {
            if (!extractorEos[i]) {
                MediaExtractor extractor = extractors.get(i);
                MediaCodec decoder = decoders.get(i);

                ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();

                int extractorTrackIndex = extractor.getSampleTrackIndex();
                // A sample from another track stops this pass without advancing.
                if (extractorTrackIndex >= 0 && extractorTrackIndex != trackIndex) {
                    return DRAIN_STATE_NONE;
                }

                int inputBufIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
                if (inputBufIndex < 0) return DRAIN_STATE_NONE;

                // No more samples: the decoder gets an empty end-of-stream buffer.
                if (extractorTrackIndex < 0) {
                    extractorEos[i] = true;
                    inputEosCount++;
                    decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    return DRAIN_STATE_NONE;
                }

                int size = extractor.readSampleData(decoderInputBuffers[inputBufIndex], 0);
                boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                decoder.queueInputBuffer(inputBufIndex, 0, size, extractor.getSampleTime(),
                        isKeyFrame ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0);
                extractor.advance();

            }
        }

        return DRAIN_STATE_CONSUMED;
    }

    /**
     * Like simple feeding, but it shifts sample times by trackOffsetUs and rewinds inputs that
     * ended on an earlier call. Only input 0 blocking ends the pass; other inputs that cannot
     * proceed are skipped.
     */
    private int feedDecodersLooping() {
        if (inputEos) return DRAIN_STATE_NONE;

        for (int i = 0; i < decoderSurface.getSurfaceCount(); i++) {
            MediaExtractor extractor = extractors.get(i);
            // Example: if the last queued time was 2,000,000 µs, the rewound first sample at time
            // 0 is queued at 2,000,000, so timestamps keep rising.
            if (extractorEos[i]) {
                // Rewind
                extractorEos[i] = false;
                trackOffsetUs[i] = trackLastTimeUs[i];
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }

            MediaCodec decoder = decoders.get(i);
            ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();

            int extractorTrackIndex = extractor.getSampleTrackIndex();
            if (extractorTrackIndex >= 0 && extractorTrackIndex != trackIndex) {
                if (i == 0) return DRAIN_STATE_NONE;
                continue;
            }

            int inputBufIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
            if (inputBufIndex < 0) {
                if (i == 0) return DRAIN_STATE_NONE;
                continue;
            }

            // With an end time, an input keeps looping while shouldRepeatTrack holds; an empty
            // non-EOS buffer is queued and one ready output, if any, is dropped without rendering.
            // When looping stops, the input ends the stream.
            if (extractorTrackIndex < 0) {
                extractorEos[i] = true;
                inputEosCount++;

                if (hasEndTime()) {
                    if (shouldRepeatTrack(i)) {
                        decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, 0);
                        int bufferIndex = decoder.dequeueOutputBuffer(decoderBufferInfos.get(i), TIMEOUT_USEC);
                        if (bufferIndex >= 0) {
                            decoder.releaseOutputBuffer(bufferIndex, false);

                        }
                    } else {
                        decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEos = true;
                        return DRAIN_STATE_NONE;
                    }
                } else if (i == 0 || inputEos) {
                    decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputEos = true;
                    return DRAIN_STATE_NONE;
                } else {
                    decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, 0);
                }
            } else {
                int size = extractor.readSampleData(decoderInputBuffers[inputBufIndex], 0);
                boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                // The offset plus the extractor time gives a continuous timeline across loops; it
                // is also stored for the next rewind.
                long presentationTimeUs = trackOffsetUs[i] + extractor.getSampleTime();
                trackLastTimeUs[i] = presentationTimeUs;
                decoder.queueInputBuffer(inputBufIndex, 0, size, presentationTimeUs,
                        isKeyFrame ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0);
                extractor.advance();
            }
        }

        return DRAIN_STATE_CONSUMED;
    }

    private boolean hasEndTime() {
        return endTimeUs > 0L;
    }

    private boolean isPastEndTime() {
        // For example, with endTimeUs 10,000,000, a lastVideoTimeUs of 10,000,001 is past the end,
        // but exactly 10,000,000 is not.
        return hasEndTime() && lastVideoTimeUs > endTimeUs;
    }

    private boolean shouldRepeatTrack(int i) {
        // An input repeats while its last queued time is below the end time. For input 0, the
        // DecoderSurface must also have a frame; for example, input 0 at 4,000,000 µs with an end
        // of 10,000,000 repeats only if hasFrame() is true.
        return trackLastTimeUs[i] < endTimeUs && (decoderSurface.hasFrame() || i > 0);
    }

    long getLastVideoTimeUs() {
        return lastVideoTimeUs;
    }

    boolean isOutputFinished() {
        return finishedCount >= 1;
    }

    /**
     * Releases the surfaces, then the decoders, then the encoder, nulling each so that a second
     * call skips them. Codecs are stopped only if they were started, and an error from stop is
     * logged while release still runs.
     */
    void release() {
        if (decoderSurface != null) {
            decoderSurface.release();
            Log.e("Test", " releasing decoder surface");

            decoderSurface = null;
        }
        if (encoderSurface != null) {
            encoderSurface.release();
            Log.e("Test", " releasing encoder surface");

            encoderSurface = null;
        }
        if (decoders != null) {
            for (MediaCodec decoder : decoders) {
                try {
                    if (decodersStarted) decoder.stop();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                decoder.release();
                Log.e("Test", " releasing media codec");
            }
            decoders = null;
        }
        if (encoder != null) {
            try {
                if (encoderStarted) encoder.stop();
            } catch (Exception e) {
                Log.e("Test", " error while stopping encoder");
                e.printStackTrace();
            }
            encoder.release();
            Log.e("Test", " releasing encoder");

            encoder = null;
        }
    }

    /**
     * A value of 0 or less turns end-time handling off.
     */
    public void setEndTimeUs(long endTimeUs) {
        this.endTimeUs = endTimeUs;
        if (hasEndTime()) {
            this.endTimeUs = endTimeUs;
        }
    }

    void setupCodecs(BaseRenderer baseRenderer) {
        // The per-input arrays are sized by the renderer's count, and the extractor list needs at
        // least that many entries.
        decoderDone = new boolean[baseRenderer.getCount()];
        encoderDone = new boolean[baseRenderer.getCount()];
        extractorEos = new boolean[baseRenderer.getCount()];
        // Every extractor selects the same track index, which the feed methods check samples
        // against.
        for (MediaExtractor e : extractors) {
            e.selectTrack(trackIndex);
        }

        try {
            String mimeType = outputFormat.getString(MediaFormat.KEY_MIME);
            encoder = MediaCodec.createEncoderByType(mimeType);

        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The encoder's input surface is created between configure and start, as MediaCodec
        // requires, and is made current before the DecoderSurface is built.
        encoderSurface = new EncoderInputSurface(encoder.createInputSurface());
        encoderSurface.makeCurrent();
        encoder.start();
        encoderStarted = true;
        encoderOutputBuffers = encoder.getOutputBuffers();

        decoderSurface = new DecoderSurface(baseRenderer);
        decoders = new ArrayList<>();
        decoderBufferInfos = new ArrayList<>();
        // Each decoder uses its extractor's track format and renders into the matching
        // DecoderSurface surface.
        for (int i = 0; i < baseRenderer.getCount(); i++) {
            MediaExtractor extractor = extractors.get(i);
            MediaFormat inputFormat = extractor.getTrackFormat(trackIndex);
            if (inputFormat.containsKey("rotation-degrees")) {
                // Clear the rotation hint so the decoded frames are not rotated.
                inputFormat.setInteger("rotation-degrees", 0);
            }
            try {
                String mimeType = inputFormat.getString(MediaFormat.KEY_MIME);
                MediaCodec decoder = MediaCodec.createDecoderByType(mimeType);
                decoder.configure(inputFormat, decoderSurface.getSurface(i), null, 0);
                decoder.start();
                // Becomes true once the first decoder starts, so release stops all decoders after
                // any one has started.
                decodersStarted = true;
                decoders.add(decoder);
                decoderBufferInfos.add(new MediaCodec.BufferInfo());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs one non-blocking step and returns true if any stage did work.
     */
    boolean transcode() {
        boolean busy = false;

        int status;
        // Draining the encoder first frees its output buffers before new frames are pushed.
        while (drainEncoder() != DRAIN_STATE_NONE) {
            busy = true;
        }

        // Decoder draining is repeated only while it asks for an immediate retry, such as after a
        // format or buffer change.
        do {
            status = drainDecoders();
            if (status != DRAIN_STATE_NONE) busy = true;

            if (status == DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY) continue;
            break;
        } while (true);

        // Feeding repeats until no decoder input can be queued, so each pass can queue several
        // samples per input.
        while (feedDecoders() != DRAIN_STATE_NONE) {
            busy = true;
        }

        return busy;
    }

}

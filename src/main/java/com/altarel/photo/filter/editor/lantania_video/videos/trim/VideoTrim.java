/*
 * A trimming view that plays a video with ExoPlayer, shows a strip of thumbnails pulled on worker
 * threads, and lets the user pick a start and end with a range seek bar before EditorController
 * trims the file. setMediaUri stores the uri, a handler and the thumbnail sizes. resume then
 * rebuilds the player through loadMetadata, whose worker thread reads the metadata, sizes the
 * thumbnails and posts setupFrameList. When the player first becomes ready, onPlayerReady reads
 * the duration and sets the starting range. startPos, endPos, selectionLength and duration are
 * milliseconds shared by the drag, release, playback-loop and save paths. While playing,
 * TrimHandler polls the position, and playback jumps back to startPos once it reaches endPos.
 */
package com.altarel.photo.filter.editor.lantania_video.videos.trim;

import app.adapter.CountedAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.SaveCallback;
import app.callback.ViewHolderAdapter;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.lantania_video.VideoTrimmerActivity;
import com.altarel.photo.filter.editor.models.TrimInfo;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.lantania.export.EditorController;

import app.databinding.VideoTrimBinding;

public class VideoTrim extends FrameLayout implements View.OnClickListener, VideoRendererEventListener, VideoTrimmerActivity.TimelineView {

    /**
     * The what code togglePlayback sends to start position polling; removeMessages clears pending
     * messages that carry this code.
     */
    private static final int MESSAGE_POSITION = 2;

    /**
     * Created with the view, so it is bound to the looper of the thread that constructs the view.
     */
    private final TrimHandler playbackHandler = new TrimHandler(this);
    /**
     * Longest selection in milliseconds, from setMaxDuration; it must be set before the player is
     * ready, or the default range is built from zero.
     */
    private int maxDuration;

    /**
     * Index 0 forwards the position to onPlaybackPosition and index 1 is the progress indicator;
     * updateProgress(false) relies on that order.
     */
    private List<TrimEncoder.ProgressListener> progressListeners;
    private VideoTrimBinding binding;
    private PhotoEditorBaseActivity activity;
    private ExoPlayer player;
    /**
     * Rebuilt by setMediaUri and initPlayer on the calling thread; worker threads and async
     * callbacks post through it to reach the UI thread.
     */
    Handler handler;
    private boolean prepared = false;
    private boolean released = false;
    private float speed = 1.0f;
    /**
     * Scaled thumbnails keyed by frame index, written by FrameLoader threads and read by loadFrame
     * and FrameDisplayer. loadMetadata replaces the whole map.
     */
    LongSparseArray<Bitmap> frameBitmaps = null;
    private int startPos = 0;
    private int endPos = 0;
    private int duration = 0;
    /**
     * Always endPos - startPos after a change; zero means no range has been chosen yet, which
     * onRenderedFirstFrame and resetRange test.
     */
    private int selectionLength = 0;
    /**
     * When true, the next play first seeks to startPos; it is set again once playback reaches
     * endPos.
     */
    private boolean shouldRestart = true;
    int thumbHeight, thumbWidth;
    private int videoWidth, videoHeight;
    private long durationMs;
    private int rotation;
    /**
     * Microseconds between thumbnails, despite the suffix; see loadMetadata.
     */
    long frameIntervalMs;
    private int frameCount;
    private int timelineWidth;
    MediaMetadataRetriever retriever;
    private Uri mediaUri;
    private TrimEncoder.TrimListener callback;

    public VideoTrim(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Holds the view through a WeakReference, so queued messages do not keep it reachable.
     */
    private static class TrimHandler extends Handler {
        private final WeakReference<VideoTrim> trimRef;

        TrimHandler(VideoTrim view) {
            trimRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoTrim trim = trimRef.get();
            if (trim == null || trim.binding.playerView == null) {
                return;
            }
            // Every message pushes the position to all listeners, then reschedules itself 10 ms
            // later while playback is on; the loop ends by itself after a pause.
            trim.updateProgress(true);
            if (trim.isPlaying()) {
                sendEmptyMessageDelayed(0, 10);
            }
        }
    }

    /**
     * The tag is set before any load starts, so a FrameLoader for an older index sees a mismatch
     * and does not post. A cache hit is shown at once; a miss shows a translucent placeholder and
     * starts one thread per miss.
     */
    private void loadFrame(int index, ImageView imageView) {
        imageView.setTag(index);
        if (frameBitmaps.get(index) != null) {
            imageView.setImageBitmap(frameBitmaps.get(index));
        } else {
            imageView.setImageResource(R.color.black_alfa_40);
            new Thread(new FrameLoader(VideoTrim.this, index, imageView)).start();
        }
    }

    public VideoTrim(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The cache and player are set up on the calling thread, while the blocking retriever work
     * runs on a worker thread. Any parse or retriever failure is only logged, so the thumbnail
     * list is never built.
     */
    private void loadMetadata() {
        frameBitmaps = new LongSparseArray<>();

        initPlayer();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(activity, mediaUri);

                    // extractMetadata gives strings; a missing key makes the parse throw and lands
                    // in the catch below.
                    durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    // Thumbnail width follows the displayed aspect ratio, swapped for rotated videos
                    if (rotation == 0 || rotation == 180) {
                        thumbWidth = (int) (((float) videoWidth / (float) videoHeight) * thumbHeight);
                    } else {
                        thumbWidth = (int) (((float) videoHeight / (float) videoWidth) * thumbHeight);
                    }
                    // The +1 after truncation makes the strip at least as wide as the timeline:
                    // 1080 / 266 = 4.06 gives 5 thumbnails.
                    frameCount = (int) (((float) timelineWidth / (float) thumbWidth) + 1);
                    // Example: 10,000 ms over 5 frames gives 2,000,000 microseconds between
                    // frames, the unit FrameLoader passes to getFrameAtTime.
                    frameIntervalMs = durationMs * 1000 / frameCount;

                    // RecyclerView setup must happen on the handler's thread, not this worker
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setupFrameList();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The binding is inflated straight into this layout. The context must be a
     * PhotoEditorBaseActivity, or the cast throws. Only drag and release events from the seek bar
     * are acted on.
     */
    private void init(Context context) {
        binding = VideoTrimBinding.inflate(LayoutInflater.from(context), this, true);
        activity = (PhotoEditorBaseActivity) context;

        binding.cancelTrimButton.setOnClickListener(this);
        binding.saveTrimButton.setOnClickListener(this);

        binding.rangeSeekBar.setProgressIndicator(binding.progressIndicator);
        binding.rangeSeekBar.setRangeListener(new TrimEncoder.RangeListener() {
            @Override
            public void onRangeStart(RangeSeekBar rangeSeekBar, int i, float v, float v1) {
            }

            @Override
            public void onRangeEnd(RangeSeekBar rangeSeekBar, int i, float v, float v1) {

            }

            @Override
            public void onRangeDrag(RangeSeekBar rangeSeekBar, int i, float v, float v1) {
                VideoTrim.this.onRangeDrag(i, v);
            }

            @Override
            public void onRangeReleased(RangeSeekBar rangeSeekBar, int i, float v, float v1) {
                VideoTrim.this.onRangeReleased(i);
            }
        });

        setupListeners();
    }

    private void setProgressBarPosition(int position) {
    }

    /**
     * Creates a fresh handler and player for mediaUri and attaches the player to the view. It
     * prepares the player paused, so the first READY state triggers onPlayerReady without playing.
     */
    private void initPlayer() {
        handler = new Handler();
        DefaultDataSource.Factory defaultDataSourceFactory = new DefaultDataSource.Factory(activity);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(MediaItem.fromUri(mediaUri));

        DefaultMediaSourceFactory videoSourceFactory = new DefaultMediaSourceFactory(defaultDataSourceFactory);
        player = new ExoPlayer.Builder(activity)
                .setMediaSourceFactory(videoSourceFactory)
                .build();
        binding.playerView.setUseController(false);
        binding.playerView.requestFocus();
        binding.playerView.setPlayer(player);
        player.addMediaSource(mediaSource);
        player.prepare();

        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                // The callback must already be set through setListener, since it is called here
                // without a null check.
                player.stop();
                player.setPlayWhenReady(false);
                callback.onError("");
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // prepared is never cleared in the shown code, so onPlayerReady runs only for the
                // first player that reaches READY.
                if (playbackState == Player.STATE_READY && !prepared) {
                    prepared = true;
                    onPlayerReady();
                }
            }

            @Override
            public void onRenderedFirstFrame() {
                // Picks the default range when none exists. A 60,000 ms video with a 30,000 ms
                // maximum selects 0 to 30,000, and a 20,000 ms video selects all of it.
                if (selectionLength == 0) {
                    startPos = 0;
                    if (duration > maxDuration) {
                        selectionLength = maxDuration;
                    } else {
                        selectionLength = duration;
                    }

                    endPos = selectionLength;
                }
            }
        });

        player.setPlayWhenReady(false);
    }

    private boolean isAtMaxLength() {
        // Allows 100 ms of slack: with a 30,000 ms maximum, a 30,080 ms selection passes and a
        // 30,101 ms one is clamped.
        return endPos - startPos > maxDuration + 100;
    }

    // Selection shorter than the minimum of about three seconds
    private boolean isWithinLimit() {
        return endPos - startPos < 3010;
    }

    private boolean isPlaying() {
        // Judged by playWhenReady, so this is true while the player buffers with playback
        // requested.
        return player.getPlayWhenReady();
    }

    private void updateProgress(boolean update) {
        // The early return avoids dividing by zero before onPlayerReady has read the duration.
        if (duration == 0)
            return;

        int position = getCurrentPosition();

        if (update) {
            for (TrimEncoder.ProgressListener listener : this.progressListeners) {
                // The percent uses integer division: position 4,567 of 10,000 gives 45.
                listener.onProgress(position, duration, 100 * position / duration);
            }
        } else {
            // Reaches only the progress indicator, which the ordering in setupListeners puts at
            // index 1.
            TrimEncoder.ProgressListener listener = this.progressListeners.get(1);
            listener.onProgress(position, duration, 100 * position / duration);
        }
    }

    private void cancel() {
        // The view is torn down before the callback hears of the cancel.
        destroy();

        if (null != callback) {
            callback.cancelTrim();
        }
    }

    /**
     * Pausing stops the position polling. Playing seeks back to startPos if a restart is pending,
     * applies speed with pitch 1, starts polling and then plays.
     */
    private void togglePlayback() {
        if (isPlaying()) {
            binding.playPauseButton.setSelected(false);
            playbackHandler.removeMessages(MESSAGE_POSITION);
            pause();
        } else {
            binding.playPauseButton.setSelected(true);
            if (shouldRestart) {
                shouldRestart = false;
                seekTo(startPos);
            }
            PlaybackParameters param = new PlaybackParameters(speed, 1);
            player.setPlaybackParameters(param);
            playbackHandler.sendEmptyMessage(MESSAGE_POSITION);
            play();
        }
    }

    private int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    private int getDuration() {
        return (int) player.getDuration();
    }

    private void play() {
        if (player != null)
            player.setPlayWhenReady(true);
    }

    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    private void save() {
        // Snapshots the range in milliseconds at the moment save is pressed.
        final TrimInfo info = new TrimInfo(startPos, endPos);
        activity.showDefaultLoadingDialog(false);

        FilterCreater.TOOLS sub_tool = (FilterCreater.TOOLS) activity.getIntent().getSerializableExtra("EXTRA_TOOL_SUB_TYPE");
        // The first flag is false only when the intent's sub tool is P_VIDEO_BG.
        EditorController.trimVideoAsync(FilterCreater.TOOLS.P_VIDEO_BG != sub_tool, true, info, mediaUri.getPath(), new SaveCallback() {
            @Override
            public void onSaved(String resultFilePath, final Bitmap bitmap) {
                // The trim callbacks are posted to the handler, so dialog and activity calls run
                // on its thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissLoadingDialog();
                        // With a null bitmap, the dialog closes and the screen stays open with no
                        // result set.
                        if (bitmap != null) {
                            PhotoApplication.getInstance2().setCurrentBitmap2(bitmap);
                            // The result reuses the launching intent, adding the source uri, the
                            // range and the trimmed file path, and copying back several of its own
                            // extras.
                            Intent data = activity.getIntent();

                            data.putExtra("param", mediaUri);
                            data.putExtra("param1", startPos);
                            data.putExtra("param2", endPos);
                            data.putExtra("EXTRA_TOOL", activity.getIntent().getSerializableExtra("EXTRA_TOOL"));
                            data.putExtra("EXTRA_VIDEO_PATH", activity.getIntent().getStringExtra("EXTRA_VIDEO_PATH"));
                            data.putExtra("EXTRA_VIDEO_TRIM_PATH", resultFilePath);
                            data.putExtra("EXTRA_MEDIA_TYPE", activity.getIntent().getIntExtra("EXTRA_MEDIA_TYPE", 0));

                            if (activity instanceof VideoTrimmerActivity) {
                                ((VideoTrimmerActivity) activity).setResult(Activity.RESULT_OK, data);
                                ((VideoTrimmerActivity) activity).finish();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(final String error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissLoadingDialog();
                        activity.showErrorMessage(activity.getString(R.string.something_went_wrong));
                    }
                });

            }
        });
    }

    /**
     * value is a percentage of the duration: with a 20,000 ms video, 25 gives 5,000 ms. Type 0
     * moves the start and type 1 the end. Limits are applied only on release.
     */
    private void onRangeDrag(int type, float value) {
        switch (type) {
            case 0:
                startPos = (int) (((float) duration * value) / 100f);
                break;
            case 1:
                endPos = (int) (((float) duration * value) / 100f);
                break;
        }

        setProgressBarPosition(startPos);
        selectionLength = endPos - startPos;

        updateLabels();
    }

    // Clamps the selection to the maximum length, or widens it to the three second minimum
    private void onRangeReleased(int type) {
        if (isAtMaxLength()) {
            endPos = startPos + maxDuration;
            selectionLength = endPos - startPos;
        } else if (isWithinLimit()) {
            // If the whole video is 3,000 ms or shorter, it all becomes the selection.
            int distance = duration;

            if (distance > 3000) {
                // The thumb that was released moves: the end thumb goes to 3000 ms after the
                // start, and the start thumb goes to 3000 ms before the end; at an edge of the
                // video the other thumb moves instead.
                if (type == 1) {
                    // Example, duration 10,000: start 8,000 and end released at 9,000 give end
                    // min(11,000, 10,000) = 10,000 and start 7,000.
                    endPos = Math.min(startPos + 3000, duration);
                    startPos = endPos - 3000;
                } else {
                    // Example: end 2,000 and start released at 1,500 give start max(-1,000, 0) = 0
                    // and end 3,000.
                    startPos = Math.max(endPos - 3000, 0);
                    endPos = startPos + 3000;
                }

                selectionLength = endPos - startPos;
            } else {
                endPos = distance;
                startPos = 0;
            }
        }

        // The thumbs are set back from the corrected milliseconds, converted into percentages.
        binding.rangeSeekBar.setThumbValue(0, startPos * 100f / duration);
        binding.rangeSeekBar.setThumbValue(1, endPos * 100f / duration);

        binding.rangeSeekBar.notifyRangeChanged();

        updateLabels();

        // After any release, playback stops at the new start. pause() also empties the thumbnail
        // cache, so visible thumbnails are fetched again when rebound.
        playbackHandler.removeMessages(MESSAGE_POSITION);
        seekTo(startPos);
        pause();
        binding.playPauseButton.setSelected(false);
    }

    /**
     * Called when playback reaches endPos. The toggle pauses, since playback is still on, and the
     * seek returns to the start. 100 ms later every listener is reset to 0.
     */
    private void restartPlayback() {
        togglePlayback();
        seekTo(startPos);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (TrimEncoder.ProgressListener listener : progressListeners) {
                    listener.onProgress(0, duration, 0);
                }
            }
        }, 100);
    }

    private void onPlayerReady() {
        // The player view is shown 250 ms after READY rather than at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.playerView.setVisibility(View.VISIBLE);
                binding.playPauseButton.setSelected(false);
            }
        }, 250);
        // The duration must be read before resetRange and updateLabels, which both use it.
        duration = getDuration();
        resetRange();
        updateLabels();
    }

    /**
     * Only empties the map; the bitmaps are not recycled here.
     */
    public void clearFrameCache() {
        if (frameBitmaps != null) {
            frameBitmaps.clear();
        }
    }

    private void seekTo(long position) {
        if (player != null)
            player.seekTo(position);
    }

    /**
     * A video at least maxDuration long gets 0 to maxDuration, with the thumbs moved, if no
     * selection exists. A shorter one gets the whole video if no end is set. A range that is
     * already set is kept, and playback is moved to its start either way.
     */
    private void resetRange() {
        if (duration >= maxDuration) {
            if (selectionLength == 0) {
                startPos = 0;
                endPos = maxDuration;
                selectionLength = endPos - startPos;
                binding.rangeSeekBar.setThumbValue(0, (startPos * 100f) / duration);
                binding.rangeSeekBar.setThumbValue(1, (endPos * 100f) / duration);
                updateLabels();
            }
        } else {
            if (endPos == 0) {
                startPos = 0;
                endPos = duration;
                selectionLength = endPos - startPos;
                updateLabels();
            }
        }

        setProgressBarPosition(startPos);
        seekTo(startPos);

        binding.rangeSeekBar.invalidateRange();
    }

    public float getSpeed() {
        return speed;
    }

    private void updateLabels() {
        String unit = activity.getString(R.string.short_seconds);

        // The first label shows the selection length, not the start position, and the second shows
        // the total duration.
        binding.startTimeText.setText(String.format("%s", TrimEncoder.formatTime(selectionLength)));
        binding.endTimeText.setText(" / " + String.format("%s", TrimEncoder.formatTime(duration)));
    }

    private void setupListeners() {
        // The order of adding fixes the indexes that updateProgress relies on.
        progressListeners = new ArrayList<>();
        progressListeners.add(new TrimEncoder.ProgressListener() {
            @Override
            public void onProgress(int current, int duration, float percent) {
                onPlaybackPosition(current);
            }
        });
        progressListeners.add(binding.progressIndicator);

        final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                togglePlayback();
                return true;
            }
        });

        // Every touch is consumed, and only a confirmed single tap toggles playback.
        binding.playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);

                return true;
            }
        });
    }

    /**
     * Builds a horizontal list of frameCount rows, each image sized thumbWidth by thumbHeight,
     * with each bind loading its frame through loadFrame. It needs the sizes from loadMetadata, so
     * it runs only after them.
     */
    private void setupFrameList() {
        binding.thumbsRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

        CountedAdapter adapter = new CountedAdapter();

        adapter.setData(frameCount, new ViewHolderAdapter() {
            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(activity).inflate(R.layout.layout_trim_video, null);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
                view.findViewById(R.id.imageView).setLayoutParams(params);

                return new CountedAdapter.CountedViewHolder(view);
            }

            @Override
            public void bindViewHolder(final int index, final RecyclerView.ViewHolder holder) {
                loadFrame(index, (ImageView) holder.itemView.findViewById(R.id.imageView));
            }
        });

        binding.thumbsRecycler.setAdapter(adapter);
    }

    private void onPlaybackPosition(int value) {
        if (binding.playerView == null) {
            return;
        }

        // Reaching or passing endPos loops back. shouldRestart makes the next play seek to
        // startPos again.
        if (value >= endPos) {
            restartPlayback();
            shouldRestart = true;
        }
    }

    /**
     * Must come before resume, which loads nothing while mediaUri is null. The thumbnail height
     * comes from a dimension resource, and the screen width stands for the timeline width.
     */
    @Override
    public void setMediaUri(Uri uri) {
        this.mediaUri = uri;

        handler = new Handler();

        thumbHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_58dp);
        timelineWidth = Utils.getScreenWidth(activity);
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {

    }

    @Override
    public void setIsUpload(boolean isUpload) {

    }

    @Override
    public void setSingleTrim(boolean singleTrim) {

    }

    @Override
    public void setDestinationPath(String destinationPath) {

    }

    @Override
    public void setMaxDuration(int duration) {
        maxDuration = duration;
    }

    /**
     * Sets the range directly without moving the seek bar thumbs. The resulting non-zero
     * selectionLength stops onRenderedFirstFrame, and resetRange when the video reaches
     * maxDuration, from replacing it.
     */
    @Override
    public void setTrimRange(int start, int end) {
        this.startPos = start;
        this.endPos = end;

        setProgressBarPosition(startPos);
        selectionLength = endPos - startPos;
        updateLabels();
    }

    @Override
    public void setListener(TrimEncoder.TrimListener listener) {
        this.callback = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_cancel_trim:
                cancel();
                break;
            case R.id.img_save_trim:
                save();

                break;
        }
    }

    @Override
    public void destroy() {
        // The released flag makes teardown run once, until resume clears it.
        if (released) {
            return;
        }

        released = true;
        try {
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (retriever != null) {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            retriever = null;
        }

        // Bitmaps are recycled on a worker thread, looking up keys 0 to size - 1, which are the
        // frame indices.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (frameBitmaps != null) {
                        for (int i = 0; i < frameBitmaps.size(); i++) {
                            if (frameBitmaps.get(i) != null) {
                                if (!frameBitmaps.get(i).isRecycled()) {
                                    frameBitmaps.get(i).recycle();
                                }
                            }
                        }

                        frameBitmaps.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void pause() {
        if (player != null)
            player.setPlayWhenReady(false);

        binding.playPauseButton.setSelected(false);

        clearFrameCache();
    }

    /**
     * The old player is released and dropped, and loadMetadata builds a new player and rereads the
     * metadata. resetRange here still sees the previous duration.
     */
    @Override
    public void resume() {
        if (!released) {
            releasePlayer();
        }
        // Clearing the flag lets a later destroy release the new player.
        released = false;

        clearFrameCache();

        // With no mediaUri set, the player stays null, and play, seekTo and pause skip it.
        player = null;

        if (mediaUri != null) {
            loadMetadata();
            resetRange();
        }
    }
}

/*
 * Plays the editor's current video onto a SurfaceTexture inside the filter editor view, driven by
 * observable fields on the EditorController singleton. The surface arrives through
 * onSurfaceAvailable and the URI through setLayerLayout and its callback. Both the surface's
 * arrival and a URI change after a surface exists rebuild the player through prepareVideo. Once
 * prepared, the player shows an early frame and then follows the visible flag, starting when
 * visible and rewinding when hidden. Reaching the end of the video hands over to onCancel2.
 */
package app.lantania.export;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.widget.LinearLayout;

import androidx.databinding.Observable;

import app.callback.SurfaceCallback;

import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.protools.view.FilterEditorView;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class VideoBackgroundView extends FilterEditorView implements SurfaceCallback {

    /**
     * The active player. It is released and set to null before any replacement.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Last surface passed to onSurfaceAvailable, kept so later processing or URI changes can
     * rebuild the player on it.
     */
    private SurfaceTexture surfaceTexture;
    private Uri videoUri;
    /**
     * Held as fields so onDetachedFromWindow can remove exactly these callbacks and
     * onAttachedToWindow can add them again.
     */
    private Observable.OnPropertyChangedCallback processingCallback, videoUriCallback, visibleCallback;

    public VideoBackgroundView(Context context, ToolFragment fragment) {
        super(context, fragment);
        // While processing is on, the player is released. When processing turns off, a new player
        // is built on the last known surface. The callbacks are taken off while the view is out of
        // the window.
        EditorController.getInstance().getProcessingFlag().addOnPropertyChangedCallback(processingCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                if(EditorController.getInstance().getProcessingFlag().get() && mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                } else if(surfaceTexture != null){
                    prepareVideo(surfaceTexture, true);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EditorController.getInstance().getProcessingFlag().addOnPropertyChangedCallback(processingCallback);
        // The URI and visible callbacks exist only after setLayerLayout and the first prepare,
        // hence the null checks.
        if (videoUriCallback != null) {
            EditorController.getInstance().getVideoUriField().addOnPropertyChangedCallback(videoUriCallback);
        }
        if (visibleCallback != null) {
            EditorController.getInstance().getVisibleFlag().addOnPropertyChangedCallback(visibleCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the registrations so the controller stops calling into this view while it is out
        // of the window.
        EditorController.getInstance().getProcessingFlag().removeOnPropertyChangedCallback(processingCallback);
        EditorController.getInstance().getVideoUriField().removeOnPropertyChangedCallback(videoUriCallback);
        EditorController.getInstance().getVisibleFlag().removeOnPropertyChangedCallback(visibleCallback);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGpuViewReady(GPUImageView imageView) {
        EditorController.getInstance().setWatermark(true);
    }

    private void prepareVideo(SurfaceTexture surfaceTexture, final boolean start){
        try {
            // Any earlier player is released first, so only one player renders into the surface.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            // Each new frame on the texture triggers notifyChanged on the controller.
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    EditorController.getInstance().notifyChanged();
                }
            });
            mediaPlayer.setSurface(new Surface(surfaceTexture));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Passes no headers, and the activity serves as the context for resolving the URI.
            mediaPlayer.setDataSource(activity, videoUri, null);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    if (start) {
                        mediaPlayer.start();
                        // Starting, seeking to 100 ms and pausing leaves an early frame on the
                        // surface while playback waits for the visible flag.
                        mediaPlayer.seekTo(100);
                        mediaPlayer.pause();
                        bindPlaybackControl();

                    }
                    invalidate();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of a non-looping video, isPlaying is false, so onCancel2 sets the
                    // visible flag to false.
                    onCancel2();
                }
            });
            // Preparation is asynchronous, and the prepared listener above runs when it completes.
            // Setup errors, such as a URI that cannot be opened, are caught and only printed.
            mediaPlayer.prepareAsync();
        } catch (Exception exception){
            exception.printStackTrace();
        }
    }

    private void bindPlaybackControl() {
        // A second prepare replaces the callback of the first, so only one follows the flag.
        EditorController.getInstance().getVisibleFlag().removeOnPropertyChangedCallback(visibleCallback);
        EditorController.getInstance().getVisibleFlag().addOnPropertyChangedCallback(visibleCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                boolean visible = EditorController.getInstance().isVisible();
                // Calls on a released or null player throw; the catch keeps those exceptions
                // inside the callback.
                try {
                    if (visible) {
                        mediaPlayer.start();
                    } else {
                        // Hiding rewinds to the start, so the next show plays from the beginning.
                        mediaPlayer.seekTo(0);
                        mediaPlayer.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Stops playback where it is; the player and its surface stay. */
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void releasePlayer(){
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onShow() {
        // Showing releases the player; a later prepareVideo builds a new one.
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCancel2() {
        // While the video is playing, visibility is toggled; otherwise the flag is forced to
        // false.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            EditorController.getInstance().toggleVisibility();
        } else {
            EditorController.getInstance().getVisibleFlag().set(false);
        }
    }

    @Override
    public void onSurfaceAvailable(SurfaceTexture surface) {
        // Stored before preparing so processing and URI changes can rebuild on the same surface.
        surfaceTexture = surface;
        prepareVideo(surface, true);
    }

    @Override
    public void onToolOpened() {
        EditorController.getInstance().setWatermark(false);
    }

    @Override
    public void setLayerLayout(LinearLayout layerLayout) {
        super.setLayerLayout(layerLayout);
        EditorController.getInstance().getVideoUriField().addOnPropertyChangedCallback(videoUriCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                // A null URI means the video is not ready yet, so a loading dialog shows until a
                // non-null value arrives.
                if(EditorController.getInstance().getVideoUriField().get() != null) {
                    videoUri = EditorController.getInstance().getVideoUri();
                    if (surfaceTexture != null) {
                        prepareVideo(surfaceTexture, true);
                    }
                    activity.dismissLoadingDialog();
                } else {
                    activity.showDefaultLoadingDialog(false);
                }
            }
        });
        // Reads the current URI once, since the callback fires only on later changes.
        videoUri = EditorController.getInstance().getVideoUri();
    }


    @Override
    public void applyFilter() {
        super.applyFilter();
        // The base filter step runs first, then the controller applies its effect with this view.
        EditorController.getInstance().applyEffect(this);
    }
}

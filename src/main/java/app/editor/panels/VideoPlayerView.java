/*
 * Plays a video onto a SurfaceTexture provided through SurfaceCallback, controlled by observable
 * fields in the shared EditorViewModel. The constructor registers four property callbacks and sets
 * this view as the surface callback; attach and detach add and remove the same callback objects.
 * onSurfaceAvailable stores the texture and starts playback. Each startVideo call releases any old
 * MediaPlayer and prepares a new one asynchronously. Playback itself starts only when the panel
 * flag reports the panel open. The video-ready flag, the option value and the source uri field
 * each either release the player or restart it on the stored texture.
 */
package app.editor.panels;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import androidx.databinding.Observable;

import app.callback.SurfaceCallback;
import app.filters.EditorViewModel;

import com.altarel.photo.filter.editor.fragments.ToolFragment;

public class VideoPlayerView extends MagicBrushView implements SurfaceCallback {
    /**
     * Null whenever nothing is prepared. Each startVideo, onShow or release path drops the old
     * instance, so at most one player drives the surface.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Kept so the observers can restart playback on the same texture after the player has been
     * released.
     */
    private SurfaceTexture surfaceTexture;
    private Uri videoUri;
    /**
     * The callback objects are stored so that onDetachedFromWindow can remove exactly the
     * instances that were added.
     */
    private Observable.OnPropertyChangedCallback videoReadyCallback, optionValueCallback, sourceUriCallback, panelFlagCallback;

    public VideoPlayerView(Context context, ToolFragment toolFragment) {
        super(context, toolFragment);
        // Observers are registered from the constructor, so each instance adds its own callbacks
        // to the shared view model. They are taken off while the view is out of the window.
        observeEditorState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // These fields are non-null here because observeEditorState assigns all four in the
        // constructor.
        EditorViewModel.getInstance().getVideoReadyFlag().addOnPropertyChangedCallback(videoReadyCallback);
        EditorViewModel.getInstance().getOptionValue().addOnPropertyChangedCallback(optionValueCallback);
        EditorViewModel.getInstance().getSourceUriField().addOnPropertyChangedCallback(sourceUriCallback);
        EditorViewModel.getInstance().getPanelFlag().addOnPropertyChangedCallback(panelFlagCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The callbacks are removed before super runs, so no view-model change reaches this view
        // after it leaves the window.
        EditorViewModel.getInstance().getVideoReadyFlag().removeOnPropertyChangedCallback(videoReadyCallback);
        EditorViewModel.getInstance().getOptionValue().removeOnPropertyChangedCallback(optionValueCallback);
        EditorViewModel.getInstance().getSourceUriField().removeOnPropertyChangedCallback(sourceUriCallback);
        EditorViewModel.getInstance().getPanelFlag().removeOnPropertyChangedCallback(panelFlagCallback);
        super.onDetachedFromWindow();
    }

    /**
     * The reload flag is cleared even when there is no uri. A null uri returns before the old
     * player is released, so any existing player keeps running.
     */
    private void startVideo(SurfaceTexture surfaceTexture2, boolean panelVisible) {
        try {
            EditorViewModel.getInstance().getReloadFlag().set(false);
            Log.d("Test", "initVideoPlayer " + surfaceTexture2);
            Uri uri = EditorViewModel.getInstance().getPlaybackUri();
            videoUri = uri;
            if (uri == null) {
                return;
            }
            // The previous player is released first so its native resources are freed and only the
            // new player writes to the texture.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            this.mediaPlayer = new MediaPlayer();
            // Every frame that reaches the texture bumps the view model's update counter.
            surfaceTexture2.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    EditorViewModel.getInstance().bumpUpdateCounter();
                }
            });
            this.mediaPlayer.setSurface(new Surface(surfaceTexture2));
            this.mediaPlayer.setAudioStreamType(3);
            this.mediaPlayer.setDataSource(getContext(), this.videoUri, null);
            this.mediaPlayer.setLooping(false);
            // Preparation does not start playback; it shows the reload control and, when asked,
            // opens the panel. The panel-flag callback then calls start.
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                    EditorViewModel.getInstance().showReload();
                    if (panelVisible) {
                        EditorViewModel.getInstance().showPanel();
                    }
                    VideoPlayerView.this.invalidate();
                }
            });
            // When playback ends, onCancel2 runs, which closes the panel unless the player is
            // still playing.
            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    VideoPlayerView.this.onCancel2();
                }
            });
            // Prepares off the calling thread; setup failures above, such as a bad data source,
            // end in the catch and leave the player unprepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * An open panel resumes playback from the current position; a closed panel rewinds to 0 and
     * pauses. State errors from an unprepared player are caught and printed.
     */
    private void observePlayState() {
        EditorViewModel.getInstance().getPanelFlag().addOnPropertyChangedCallback(panelFlagCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int propertyId) {
                boolean isPanelOpen = EditorViewModel.getInstance().isPanelOpen();
                try {
                    if (mediaPlayer != null) {
                        if (isPanelOpen) {
                            mediaPlayer.start();
                        } else {
                            mediaPlayer.seekTo(0);
                            mediaPlayer.pause();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Releases the player without restarting, leaving the stored texture ready for a later
     * startVideo.
     */
    @Override
    public void onShow(){
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCancel2() {
        // While playing, only visibility is toggled. Otherwise the panel flag is set to false,
        // which makes the play-state callback rewind and pause.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            EditorViewModel.getInstance().toggleVisibility();
        } else {
            EditorViewModel.getInstance().getPanelFlag().set(false);
        }
    }

    @Override
    public void onSurfaceAvailable(SurfaceTexture surfaceTexture2) {
        // The texture is stored before playback starts so the observers can restart on it later.
        surfaceTexture = surfaceTexture2;
        Log.d("Test", "getExportStateObservable ");
        startVideo(surfaceTexture2, true);
    }

    public void observeEditorState() {

        EditorViewModel.getInstance().getVideoReadyFlag().addOnPropertyChangedCallback(videoReadyCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int propertyId) {
                // true releases the player (stopping it first if it is playing) and returns. false
                // restarts playback with the panel left closed, but only once a texture exists.
                if (EditorViewModel.getInstance().getVideoReadyFlag().get()) {
                    Log.d("Test", "getExportStateObservable true");
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.release();
                        mediaPlayer = null;
                        Log.d("Test", "getExportStateObservable video released");
                        return;
                    }
                    return;
                }
                if (surfaceTexture != null) {
                    Log.d("Test", "getExportStateObservable ");
                    VideoPlayerView.this.startVideo(surfaceTexture, false);
                }
            }
        });

        EditorViewModel.getInstance().getOptionValue().addOnPropertyChangedCallback(optionValueCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int propertyId) {
                // Null and values other than 1 and -1 are ignored. 1 releases the player, and does
                // nothing if there is none. -1 restarts playback on the stored texture without
                // opening the panel.
                Integer value = EditorViewModel.getInstance().getOptionValue().get();
                if (value != null) {
                    if (value.intValue() != 1) {
                        if (value.intValue() == -1) {
                            if (surfaceTexture != null) {
                                VideoPlayerView.this.startVideo(surfaceTexture, false);
                            }
                        }
                    } else if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
            }
        });

        EditorViewModel.getInstance().getSourceUriField().addOnPropertyChangedCallback(sourceUriCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int propertyId) {
                // A new non-null source first closes an open panel. The restart is then posted to
                // mainHandler so it runs after this callback, and startVideo re-reads the playback
                // uri itself.
                if (EditorViewModel.getInstance().getSourceUriField().get() != null) {
                    videoUri = EditorViewModel.getInstance().getPlaybackUri();
                    if (surfaceTexture != null) {
                        if (EditorViewModel.getInstance().isPanelOpen())
                            EditorViewModel.getInstance().hidePanel();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                VideoPlayerView.this.startVideo(surfaceTexture, true);
                            }
                        });
                    }
                }
            }
        });

        // The surface callback and the play-state observer are registered last, after the three
        // field observers.
        registerEditorListener();
        observePlayState();
    }

    public void registerEditorListener() {
        // Makes this view the receiver of the view model's surface events, including
        // onSurfaceAvailable, which starts playback.
        EditorViewModel.getInstance().setSurfaceCallback(this);
    }
}

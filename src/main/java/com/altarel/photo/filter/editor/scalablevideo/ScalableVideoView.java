/*
 * Plays one MediaPlayer onto this TextureView's surface, scaled as a centre crop. setRawData and
 * setDataSource each build a fresh player through newPlayer, which releases the old one, then
 * start an asynchronous prepare. When the player reports it is prepared, the prepared flag is set
 * and the listener is called. The surface is created when the texture becomes available and is
 * handed to whichever player exists then or is made later. Video and view size changes both
 * recompute the transform. Playback calls do nothing without a player, and pause, resume and stop
 * also need the prepared state.
 */
package com.altarel.photo.filter.editor.scalablevideo;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.FileDescriptor;
import java.io.IOException;

import callback.AttachListener;

/**
 * Plays a video scaled to fill the view (centre crop). Setting the data starts preparing; the
 * prepared listener is told once the video is ready, or at once when it already is.
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer player;
    private MediaPlayer.OnPreparedListener preparedListener;
    private AttachListener attachListener;
    /**
     * Kept so that a player created after the texture appeared still gets it. It is null before
     * the texture is available and after it is destroyed.
     */
    private Surface surface;
    /**
     * True from onPrepared until stop or release. It guards pause, resume and stop, and lets a
     * listener that arrives late be called at once.
     */
    private boolean prepared;

    public ScalableVideoView(Context context) {
        this(context, null);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    private MediaPlayer newPlayer() {
        // Releasing first keeps only one player alive and clears prepared for the new source.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                scaleVideo(width, height);
            }
        });
        // If the texture is not ready yet, the player starts without a surface, and
        // onSurfaceTextureAvailable attaches it later.
        if (surface != null) {
            player.setSurface(surface);
        }
        return player;
    }

    public void setRawData(int resId) throws IOException {
        AssetFileDescriptor afd = getResources().openRawResourceFd(resId);
        try {
            newPlayer().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } finally {
            afd.close();
        }
        player.prepareAsync();
    }

    public void setDataSource(FileDescriptor fd) throws IOException {
        newPlayer().setDataSource(fd);
        player.prepareAsync();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
        // A listener set after preparation finished is called immediately with the current player,
        // so it does not wait for an event that already passed.
        if (prepared && listener != null) {
            listener.onPrepared(player);
        }
    }

    public void prepare(MediaPlayer.OnPreparedListener listener) {
        // This only registers the listener. Preparation itself is started by setRawData or
        // setDataSource.
        setOnPreparedListener(listener);
    }

    public void setAtachlistener(AttachListener listener) {
        this.attachListener = listener;
    }

    public void setLooping(boolean looping) {
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null && prepared) {
            player.pause();
        }
    }

    /**
     * Continues a prepared video that is not playing.
     */
    public void resume() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void stop() {
        if (player != null && prepared) {
            player.stop();
            // A stopped player must be prepared again, so clearing the flag blocks pause and
            // resume until new data is prepared.
            prepared = false;
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared even when there was no player, so the state always matches "nothing prepared".
        prepared = false;
    }

    private void scaleVideo(int videoWidth, int videoHeight) {
        // Sizes are 0 before layout or before the video size is known. Returning avoids dividing
        // by zero, and onSurfaceTextureSizeChanged rescales once the player is prepared.
        if (videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float sx = (float) getWidth() / videoWidth;
        float sy = (float) getHeight() / videoHeight;
        float scale = Math.max(sx, sy);
        Matrix matrix = new Matrix();
        // TextureView stretches the video to the view, so each axis is first un-stretched and then
        // given one common scale. Example: view 1080x1920, video 1920x1080 gives scale 1.778, an x
        // factor of 3.16 and a y factor of 1.0, pivoted at the centre so the overflow is cropped
        // equally left and right.
        matrix.setScale(scale * videoWidth / getWidth(), scale * videoHeight / getHeight(), getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (attachListener != null) {
            attachListener.onAttached();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (player != null && prepared) {
            scaleVideo(player.getVideoWidth(), player.getVideoHeight());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the framework release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}

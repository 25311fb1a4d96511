/*
 * Adds binder access and a fullscreen switch to the YouTube service interface.
 */
package app.youtube;

import android.os.IBinder;

import com.google.android.youtube.player.internal.IYouTubeService;

public interface YouTubePlayerService extends IYouTubeService {
    IBinder getBinder();
    void setFullscreen(boolean fullscreen);
}

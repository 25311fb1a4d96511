package app.youtube;

import android.os.IBinder;

import com.google.android.youtube.player.internal.l_2;

/**
 * Service contract that also exposes its IBinder and a fullscreen switch.
 */
public interface YouTubePlayerService extends l_2 {
    IBinder getBinder();
    void setFullscreen(boolean fullscreen);
}

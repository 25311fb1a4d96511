/*
 * Hands over a SurfaceTexture once the surface is available.
 */
package app.callback;

import android.graphics.SurfaceTexture;

public interface SurfaceCallback {
    void onSurfaceAvailable(SurfaceTexture surface);
}

package com.altarel.photo.filter.editor.view.duo;

import android.graphics.Bitmap;

import app.image.callback.BitmapLoadCallback;

/**
 * Load callback for the focus overlay's foreground mask. A load that succeeds or fails closes the
 * loading dialog either way.
 */
class ForegroundMaskCallback implements BitmapLoadCallback {
    final FocusOverlayView overlay;

    ForegroundMaskCallback(FocusOverlayView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        this.overlay.activity.dismissLoadingDialog();
        this.overlay.foregroundBitmap = bitmap;
        // The filter may not be built yet. The bitmap is still kept in foregroundBitmap.
        if (this.overlay.radialFilter != null) {
            this.overlay.radialFilter.setMaskTexture(bitmap);
            this.overlay.refreshRender(false);
        }
    }

    @Override
    public void onError(String s) {
        this.overlay.activity.dismissLoadingDialog();
    }
}

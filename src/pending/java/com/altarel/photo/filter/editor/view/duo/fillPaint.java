package com.altarel.photo.filter.editor.view.duo;

import android.graphics.Bitmap;

import app.image.callback.BitmapLoadCallback;

/**
 * Load callback for the focus overlay. A load that succeeds or fails closes the page's current
 * tool either way.
 */
class fillPaint implements BitmapLoadCallback {
    final FocusOverlayView overlay;

    fillPaint(FocusOverlayView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        this.overlay.page.onToolClosed();
        this.overlay.resultBitmap = bitmap;
        // The target may not be set yet. The bitmap is still kept in resultBitmap.
        if (this.overlay.target != null) {
            this.overlay.target.setBitmap(bitmap);
        }

        this.overlay.updateView(false);
    }

    @Override
    public void onError(String s) {
        this.overlay.page.onToolClosed();
    }
}

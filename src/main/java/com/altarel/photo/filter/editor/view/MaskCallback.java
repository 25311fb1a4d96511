/*
 * Receives the picture exported by mergeLayers and starts a new thread running CropRunnable with
 * it, carrying the view and both layer indices.
 */
package com.altarel.photo.filter.editor.view;

import android.graphics.Bitmap;

import app.callback.BitmapCallback;

class MaskCallback implements BitmapCallback {
    final BlendToolView view;
    final int adjIndex;
    final int curIndex;

    MaskCallback(BlendToolView view, int adjIndex, int curIndex) {
        this.view = view;
        this.adjIndex = adjIndex;
        this.curIndex = curIndex;
    }

    @Override
    public void onBitmapReady(final Bitmap source) {
        new Thread(new CropRunnable(this, source)).start();
    }
}

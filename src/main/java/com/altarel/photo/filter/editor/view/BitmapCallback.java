/*
 * Receives the asynchronous foreground-bitmap result for a BrushTool. On success it closes the
 * loading dialog, caches the bitmap in the tool, gives it to the tool's filter as the mask and
 * re-renders. On error it only closes the dialog.
 */
package com.altarel.photo.filter.editor.view;

import android.graphics.Bitmap;

import app.image.callback.BitmapLoadCallback;

class BitmapCallback implements BitmapLoadCallback {
    final BrushTool tool;

    BitmapCallback(BrushTool brushTool) {
        this.tool = brushTool;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        this.tool.activity.dismissLoadingDialog();
        this.tool.resultBitmap = bitmap;

        if (this.tool.duoMaskFilter != null) {
            this.tool.duoMaskFilter.setForegroundMask(bitmap);
        }

        this.tool.applyDuoMode(false);
    }

    @Override
    public void onError(String str) {
        this.tool.activity.dismissLoadingDialog();
    }

    @Override
    public void onStarted() {
    }
}

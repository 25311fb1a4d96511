/*
 * Receives the asynchronously loaded foreground bitmap for an AdjustmentViewFilters, closes its
 * loading dialog, stores the bitmap as the mask and redraws.
 */
package com.altarel.photo.filter.editor.view;

import android.graphics.Bitmap;

import app.image.callback.BitmapLoadCallback;

class ImageLoadCallback implements BitmapLoadCallback {
    final AdjustmentViewFilters filters;

    ImageLoadCallback(AdjustmentViewFilters filters) {
        this.filters = filters;
    }


    @Override
    public void onLoaded(Bitmap bitmap) {
        filters.activity.dismissLoadingDialog();
        filters.resultBitmap = bitmap;
        if (filters.maskFilter != null) {
            filters.maskFilter.setMaskBitmap(bitmap);
        }
        filters.applyDuoMode(false);
    }

    @Override
    public void onError(String message) {
        filters.activity.dismissLoadingDialog();
    }

    @Override
    public void onStarted() {
    }
}

/*
 * Delivers a loaded bitmap to a LevelFilterView. On success it closes the loading dialog, stores
 * the bitmap as the foreground mask, passes it to any duo mask filter and re-renders. On error it
 * only closes the dialog.
 */
package com.altarel.photo.filter.editor.view;

import android.graphics.Bitmap;

import app.image.callback.BitmapLoadCallback;

class LevelBitmapCallback implements BitmapLoadCallback {
    final LevelFilterView levelFilterView;

    LevelBitmapCallback(LevelFilterView levelFilterView) {
        this.levelFilterView = levelFilterView;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onLoaded(Bitmap bitmap) {

        levelFilterView.activity.dismissLoadingDialog();

        levelFilterView.resultBitmap = bitmap;
        if (levelFilterView.duoMaskFilter != null) {
            levelFilterView.duoMaskFilter.setForegroundMask(bitmap);
        }

        // False installs no new filter and only requests a render with the mask already set.
        levelFilterView.applyDuoMode(false);
    }

    @Override
    public void onError(String error) {
        levelFilterView.activity.dismissLoadingDialog();
    }
}

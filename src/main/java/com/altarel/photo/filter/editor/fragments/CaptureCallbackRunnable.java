/*
 * Runs on the main thread once CaptureRunnable has posted it: it closes the loading dialog, then
 * shares the captured bitmap using the PNG flag and the width and height stored on that
 * CaptureRunnable.
 */
package com.altarel.photo.filter.editor.fragments;

import android.graphics.Bitmap;

import com.altarel.photo.filter.editor.managers.ShareHelper;

class CaptureCallbackRunnable implements Runnable {

    final CaptureRunnable captureRunnable;
    final Bitmap bitmap;

    CaptureCallbackRunnable(CaptureRunnable captureRunnable, Bitmap bitmap) {
        this.captureRunnable = captureRunnable;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.captureRunnable.editorFragment.activity.dismissLoadingDialog();
        ShareHelper.getInstance().shareImage(this.captureRunnable.editorFragment.activity, this.bitmap, this.captureRunnable.isPng, this.captureRunnable.width, this.captureRunnable.height);
    }
}

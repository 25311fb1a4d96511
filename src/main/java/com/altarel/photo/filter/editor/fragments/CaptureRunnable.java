package com.altarel.photo.filter.editor.fragments;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Captures the editor canvas and hands the bitmap to the main thread for sharing. The isPng, width
 * and height are passed through unchanged.
 */
class CaptureRunnable implements Runnable {

    final EditorFragment editorFragment;
    final boolean isPng;
    final int width;
    final int height;

    CaptureRunnable(EditorFragment editorFragment, boolean isPng, int width, int height) {
        this.editorFragment = editorFragment;
        this.isPng = isPng;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        try {

            // If the capture throws, the error is only printed and no callback is posted.
            Bitmap bitmap = this.editorFragment.getGpuImageView().capture();
            (new Handler(this.editorFragment.activity.getMainLooper()))
                    .post(new CaptureCallbackRunnable(this, bitmap));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Carries a bitmap and its share settings from ExportManager.shareBitmap onto a worker thread.
 * That thread only posts a PostSaveTask to the activity's main looper, where the sharing happens.
 */
package com.altarel.photo.filter.editor.managers;

import android.graphics.Bitmap;
import android.os.Handler;

class SaveTask implements Runnable {
    final ExportManager manager;
    final Bitmap bitmap;
    final boolean usePng;
    final int width;
    final int height;

    SaveTask(ExportManager manager, Bitmap bitmap, boolean usePng, int width, int height) {
        this.manager = manager;
        this.bitmap = bitmap;
        this.usePng = usePng;

        this.width = width;

        this.height = height;
    }

    @Override
    public void run() {
        try {
            // Failures while posting are printed, and no share follows.
            new Handler(manager.activity.getMainLooper()).post(new PostSaveTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

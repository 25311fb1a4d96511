/*
 * Loads one saved undo state on a worker thread and hands the result to the main thread. run
 * decodes the cached file for the position, dismisses the activity's loading dialog, then posts a
 * MainThreadDelivery that reads bitmap and callback from this task.
 */
package com.altarel.photo.filter.editor.managers;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.callback.BitmapCallback;

import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;

import java.io.File;

class BitmapLoadTask implements Runnable {
    final int position;
    final PhotoEditorBaseActivity activity;
    final BitmapCallback callback;
    /**
     * Written in run before the post, and stays null when position is negative or no matching file
     * is found.
     */
    Bitmap bitmap;

    BitmapLoadTask(int position, PhotoEditorBaseActivity activity, BitmapCallback callback) {
        this.position = position;
        this.activity = activity;
        this.callback = callback;
        this.bitmap = null;
    }

    @Override
    public void run() {
        if (position > -1) {
            File root = UndoCache.getCacheRoot();

            String lightxCacheFolder = UndoCache.cacheFolder;

            File folder = new File(root, lightxCacheFolder);
            if (folder.exists()) {
                String[] files = folder.list();

                if (files.length > 0 && position < files.length) {
                    // Files are named by zero-padded index, so position 3 reads 0003.
                    String fileName = String.format("%04d", position);
                    bitmap = BitmapHelper.decodeScreenSized(
                            folder.getPath() + "/" + fileName, activity);
                }
            }
        }

        activity.dismissLoadingDialog();

        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new MainThreadDelivery(this));
    }
}

/*
 * Hands a finished export bitmap to ShareHelper, using the activity, PNG flag and size carried by
 * the ExportRunnable that rendered it, on whatever thread posts it.
 */
package com.altarel.photo.filter.editor.template.view;

import android.graphics.Bitmap;

import com.altarel.photo.filter.editor.managers.ShareHelper;

class ExportResultRunnable implements Runnable {
    final ExportRunnable exportRunnable;
    final Bitmap bitmap;

    ExportResultRunnable(ExportRunnable exportRunnable, Bitmap bitmap) {
        this.exportRunnable = exportRunnable;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        ShareHelper.getInstance().shareImage(exportRunnable.activity, bitmap, exportRunnable.png, exportRunnable.width, exportRunnable.height);
    }
}

/*
 * Runs when the media scanner finishes with a saved export: it closes the loading dialog and posts
 * a ToastRunnable, carrying the scanned content URI, to the activity's handler.
 */
package com.altarel.photo.filter.editor.template.view;

import android.media.MediaScannerConnection;
import android.net.Uri;

class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    final ExportRunnable exportRunnable;

    ScanCompletedListener(ExportRunnable exportRunnable) {
        this.exportRunnable = exportRunnable;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        exportRunnable.activity.dismissLoadingDialog();
        exportRunnable.activity.handler.post(new ToastRunnable(this, uri));
    }
}

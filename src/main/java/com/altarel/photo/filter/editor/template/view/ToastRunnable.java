/*
 * Shows a short toast after a saved export has been scanned, reaching the activity through the
 * listener's ExportRunnable. A non-null URI means the scanner indexed the file and gives the saved
 * message; null gives the media-loading error.
 */
package com.altarel.photo.filter.editor.template.view;

import android.net.Uri;
import android.widget.Toast;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.localization.LocalizationActivity;

class ToastRunnable implements Runnable {
    final ScanCompletedListener scanListener;
    final Uri uri;

    ToastRunnable(ScanCompletedListener scanListener, Uri uri) {
        this.scanListener = scanListener;
        this.uri = uri;
    }

    @Override
    public void run() {
        final LocalizationActivity activity = scanListener.exportRunnable.activity;
        Toast.makeText(activity, activity.getResources().getString(uri != null ? R.string.image_saved : R.string.error_loading_media), Toast.LENGTH_SHORT).show();
    }
}

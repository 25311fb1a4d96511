/*
 * Bridges loadScaledBitmap to the crop screen. A loaded bitmap goes to startCropWithMode with a
 * CropResultListener wrapping this object, and that listener later reads the activity, tool, uri
 * and mediaType fields. A failed load shows the unsupported-media message.
 */
package com.altarel.photo.filter.editor.activities;

import android.graphics.Bitmap;
import android.net.Uri;

import app.callback.BitmapErrorCallback;

import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.util.FilterCreater;

@SuppressWarnings("ResultOfMethodCallIgnored")
class ImageLoadListener implements BitmapErrorCallback {
    final EditorBaseActivity activity;
    final FilterCreater.TOOLS tool;
    final Uri uri;
    final int mediaType;

    ImageLoadListener(EditorBaseActivity activity, FilterCreater.TOOLS tool, Uri uri,
                      int mediaType) {
        this.activity = activity;
        this.tool = tool;
        this.uri = uri;
        this.mediaType = mediaType;
    }

    @Override
    public void onBitmapResponse(Bitmap response) {
        // A null bitmap opens no crop and reports no error.
        if (null != response) {

            // mediaType picks the photo (0) or video (1) crop screen.
            activity.startCropWithMode(response, new CropResultListener(this), mediaType);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showErrorMessage(activity.getString(R.string.video_not_supported));
    }
}

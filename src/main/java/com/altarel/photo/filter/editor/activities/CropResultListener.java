/*
 * Turns the result of a crop started for a picked image into an editor session. A non-null bitmap
 * becomes the application's current bitmap. The LANTANIA tool then builds an EditorController from
 * the crop, uri, media type and trim info, and every other tool builds an EditorViewModel from the
 * tool, crop, uri and trim info. Both branches set an OK result carrying the uri's path and
 * "image/jpeg", and finish the host only when it is a GalleryActivity. All context is read from
 * the ImageLoadListener passed in.
 */
package com.altarel.photo.filter.editor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import app.lantania.export.EditorController;
import app.filters.EditorViewModel;

import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.models.TrimInfo;
import com.altarel.photo.filter.editor.protools.models.Crop;
import com.altarel.photo.filter.editor.protools.view.CropView;
import com.altarel.photo.filter.editor.util.FilterCreater;

/**
 * Used to handle callback after cropping.
 */
class CropResultListener implements CropView.CropCallback {
    final ImageLoadListener loadListener;

    CropResultListener(ImageLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onCropApplied(Crop crop, Bitmap bitmap, TrimInfo trimInfo) {
        // EditorBaseActivity passes a null bitmap when the crop screen is cancelled, so a
        // cancelled crop ends here with no result set.
        if (null != bitmap) {
            PhotoApplication.getInstance2().setCurrentBitmap(bitmap);
            if (loadListener.tool == FilterCreater.TOOLS.LANTANIA) {
                loadListener.activity.showDefaultLoadingDialog(false);
                EditorController.createFromCrop(crop, loadListener.uri, loadListener.mediaType, trimInfo);

                Intent intent = new Intent();
                intent.putExtra("param", loadListener.uri.getPath());
                intent.putExtra("param1", "image/jpeg");
                loadListener.activity.setResult(Activity.RESULT_OK, intent);
                // Other host activities keep running with the result set and close later by their
                // own means.
                if (loadListener.activity instanceof GalleryActivity) {
                    loadListener.activity.finish();
                }
            } else {

                EditorViewModel.createFromTools(loadListener.tool, crop, loadListener.uri, trimInfo);

                Intent intent = new Intent();
                intent.putExtra("param", loadListener.uri.getPath());
                intent.putExtra("param1", "image/jpeg");
                loadListener.activity.setResult(Activity.RESULT_OK, intent);
                if (loadListener.activity instanceof GalleryActivity) {
                    loadListener.activity.finish();
                }
            }
        }
    }
}

/*
 * Finishes a crop save on the main thread. It crops the activity's scaled frame and stores it as
 * the application's current bitmap. It then creates the editor project from the crop, video file
 * and trim info, and returns the crop and trim info as the activity result. Without a scaled frame
 * it shows a generic error instead.
 */
package com.altarel.photo.filter.editor.lantania_video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.protools.view.CropView;

import java.io.File;

import app.lantania.export.EditorController;

class CropSaveTask implements Runnable {
    final CropSaveLauncher launcher;

    CropSaveTask(CropSaveLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {

        if (launcher.activity.scaledBitmap != null) {
            // A null crop falls back to the uncropped frame here; the later block crops again with
            // the same crop.
            Bitmap inputBitmap = launcher.crop != null
                    ? CropView.cropBitmap(launcher.activity.scaledBitmap, launcher.crop)
                    : launcher.activity.scaledBitmap;
            PhotoApplication.getInstance2().setCurrentBitmap(inputBitmap);

            EditorController.createFromCrop(launcher.crop, Uri.fromFile(new File(launcher.activity.videoPath)), 1, launcher.activity.trimInfo);
            EditorController.getInstance().getProject().setTrimVideoUri(Uri.fromFile(new File(launcher.activity.trimPath)));

            // Replaces the bitmap stored above with a fresh crop; project height and width come
            // from the uncropped scaled frame, not the cropped one.
            if (launcher.activity.scaledBitmap != null) {
                Bitmap bitmapToSend = CropView.cropBitmap(launcher.activity.scaledBitmap, launcher.crop);
                PhotoApplication.getInstance2().setCurrentBitmap(bitmapToSend);

                EditorController.getInstance().getProject().setHeight(launcher.activity.scaledBitmap.getHeight());
                EditorController.getInstance().getProject().setWidth(launcher.activity.scaledBitmap.getWidth());
            }

            // Clears the second bitmap slot that VideoCropActivity read its source frame from.
            PhotoApplication.getInstance2().setCurrentBitmap2(null);

            Intent resultIntent = new Intent();
            resultIntent.putExtra("param", launcher.crop);
            if (launcher.activity.trimInfo != null) {
                resultIntent.putExtra("param1", launcher.activity.trimInfo);
            }
            launcher.activity.setResult(PhotoEditorBaseActivity.RESULT_OK, resultIntent);
            launcher.activity.finish();
        } else {
            launcher.activity.showErrorResource(R.string.generic_error);
        }
        // Cleared on both paths so that after an error the save button can start another save.
        launcher.activity.cropping = false;
    }
}

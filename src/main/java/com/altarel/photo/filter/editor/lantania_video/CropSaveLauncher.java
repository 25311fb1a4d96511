/*
 * Runs on the crop activity's single-thread executor and only posts a CropSaveTask to the main
 * looper, so the save work runs on the UI thread using the activity and crop stored here.
 */
package com.altarel.photo.filter.editor.lantania_video;

import android.os.Handler;
import android.os.Looper;

import com.altarel.photo.filter.editor.protools.models.Crop;

class CropSaveLauncher implements Runnable {

    final VideoCropActivity activity;
    final Crop crop;

    CropSaveLauncher(VideoCropActivity activity, Crop crop) {
        this.activity = activity;
        this.crop = crop;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new CropSaveTask(this));
    }
}

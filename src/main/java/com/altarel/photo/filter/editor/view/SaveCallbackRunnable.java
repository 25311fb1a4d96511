/*
 * Main-thread end of ImageResetTask. With reloadTextures, it loads the original full-size bitmap
 * into the GPU view, installs a freshly built full-size filter for the selected preset as the save
 * filter, and then reports completion. Without the flag, only the callback runs.
 */
package com.altarel.photo.filter.editor.view;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

class SaveCallbackRunnable implements Runnable {
    final ImageResetTask task;

    SaveCallbackRunnable(ImageResetTask imagereset) {
        task = imagereset;
    }

    @Override
    public void run() {
        if (task.reloadTextures) {
            task.editorView.gpuView.resetImage(task.editorView.originalBitmap);
            // With isThumb false, this returns the texture groups just rebuilt by ImageResetTask,
            // updated from the current strengths and overlay geometry.
            GPUImageFilter gpuimagefilter = task.editorView.createFilter(
                    task.editorView.selectedFilterType,
                    false
            );
            task.editorView.gpuView.updateSaveFilter(gpuimagefilter);
        }
        // The callback is optional; with none, the reset still happens but nothing is notified.
        if (task.callback != null) {
            task.callback.onComplete();
        }
    }
}

/*
 * Background step of FilterEditorView.finishWithCallback. When reloadTextures is set, it rebuilds
 * any cached paper texture or light-leak group for the selected preset from fresh textures, then
 * posts SaveCallbackRunnable to the main looper. Only groups that were cached get rebuilt; the
 * others stay null.
 */
package com.altarel.photo.filter.editor.view;

import android.os.Handler;

import app.callback.SaveCallback2;

class ImageResetTask implements Runnable {
    final boolean reloadTextures;
    final FilterEditorView editorView;
    final SaveCallback2 callback;

    ImageResetTask(FilterEditorView view, boolean flag, SaveCallback2 savecallback) {
        editorView = view;
        reloadTextures = flag;
        callback = savecallback;
    }

    @Override
    public void run() {
        // recreate the texture based filters before the image is reset
        if (reloadTextures) {
            if (editorView.paperTextureFilter != null) {
                editorView.paperTextureFilter = null;
                editorView.loadPaperTexture(editorView.selectedFilterType);
            }
            if (editorView.lightLeakFilter != null) {
                editorView.lightLeakFilter = null;
                editorView.loadLightLeak(editorView.selectedFilterType);
            }
        }

        // The GPU view is a View, so the image reset and the callback are posted to the main
        // thread rather than run here.
        new Handler(editorView.activity.getMainLooper()).post(
                new SaveCallbackRunnable(this)
        );
    }
}

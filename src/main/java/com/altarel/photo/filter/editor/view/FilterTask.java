/*
 * Background half of FilterEditorView.createFilterAsync. It builds the filter on the worker
 * thread, then posts a FilterPostRunnable to the activity's main looper so that the callback and
 * any view changes happen on the UI thread. The preview field is passed on as createFilter's
 * isThumb flag.
 */
package com.altarel.photo.filter.editor.view;

import android.os.Handler;

import app.callback.FilterCallback;

import com.altarel.photo.filter.editor.util.FilterCreater;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

class FilterTask implements Runnable {
    final FilterEditorView editorView;
    final boolean preview;
    final FilterCreater.FilterType filterType;
    final FilterCallback callback;

    FilterTask(FilterEditorView eView, FilterCreater.FilterType type, boolean flag, FilterCallback filtercallback) {
        editorView = eView;
        filterType = type;
        preview = flag;
        callback = filtercallback;
    }

    @Override
    public void run() {
        // Runs on the thread started by createFilterAsync, so createFilter's changes to the cached
        // filters and strengths happen off the main thread.
        GPUImageFilter filter = editorView.createFilter(
                filterType,
                preview
        );

        // Posting through a Handler on the main looper delivers the result on the UI thread,
        // whatever thread built it.
        new Handler(
                editorView.activity.getMainLooper()
        ).post(
                new FilterPostRunnable(
                        this,
                        filter
                )
        );
    }
}

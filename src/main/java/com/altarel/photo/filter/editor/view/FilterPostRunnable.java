/*
 * Main-thread half of FilterTask: when the task has a callback, it dismisses the loading dialog
 * shown by createFilterAsync and hands the built filter to that callback.
 */
package com.altarel.photo.filter.editor.view;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

class FilterPostRunnable implements Runnable {
    final GPUImageFilter filter;
    final FilterTask task;

    FilterPostRunnable(FilterTask filtertask, GPUImageFilter gpuimagefilter) {
        task = filtertask;

        filter = gpuimagefilter;
    }

    @Override
    public void run() {
        if (task.callback != null) {
            task.editorView.activity.dismissLoadingDialog();
            task.callback.onFilterApplied(filter);
        }
    }
}

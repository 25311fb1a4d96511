/*
 * Runs on the main thread after a BitmapLoadTask posts it, passing the task's bitmap, which may be
 * null, to its callback when one is set.
 */
package com.altarel.photo.filter.editor.managers;

import app.callback.BitmapCallback;

class MainThreadDelivery implements Runnable {
    final BitmapLoadTask task;

    MainThreadDelivery(BitmapLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        BitmapCallback callback = task.callback;
        if (callback != null) {
            callback.onBitmapReady(task.bitmap);
        }
    }
}

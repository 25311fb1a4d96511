/*
 * Runs on the main thread once FileImageTask finishes. A null or empty path becomes a VolleyError
 * for the error callback; otherwise the path is passed to onResponse2.
 */
package com.altarel.photo.filter.editor.feed;

import android.text.TextUtils;

import com.android.volley.VolleyError;

class FileImageDeliver implements Runnable {
    final FileImageTask task;

    FileImageDeliver(FileImageTask task) {
        this.task = task;
    }

    public void run() {
        if (TextUtils.isEmpty(this.task.path)) {
            this.task.responseCallback.onErrorResponse(new VolleyError());
        } else {
            this.task.responseCallback.onResponse2(this.task.path);
        }
    }
}

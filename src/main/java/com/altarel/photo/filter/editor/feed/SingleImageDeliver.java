/*
 * Runs on the main thread after SingleImageTask. It passes the bitmap to onBitmapResponse, or
 * sends a VolleyError when none was loaded.
 */
package com.altarel.photo.filter.editor.feed;

import com.android.volley.VolleyError;

class SingleImageDeliver implements Runnable {
    final SingleImageTask task;

    SingleImageDeliver(SingleImageTask task) {
        this.task = task;
    }

    public void run() {
        if (this.task.bitmap != null) {
            this.task.bitmapCallback.onBitmapResponse(this.task.bitmap);
        } else {
            this.task.bitmapCallback.onErrorResponse(new VolleyError());
        }
    }
}

/*
 * Runs on the main thread after ListImageTask. A non-null list, even an empty one, goes to
 * onBitmapListLoaded; a null list produces a VolleyError.
 */
package com.altarel.photo.filter.editor.feed;

import com.android.volley.VolleyError;

class ListImageDeliver implements Runnable {
    final ListImageTask task;

    ListImageDeliver(ListImageTask task) {
        this.task = task;
    }

    public void run() {
        if (this.task.bitmaps != null) {
            this.task.listCallback.onBitmapListLoaded(this.task.bitmaps);
        } else {
            this.task.listCallback.onErrorResponse(new VolleyError());
        }
    }
}

/*
 * Repeats loadThumbnail for the listener's view using its fallback URL and no further fallback, so
 * a failed retry does not retry again.
 */
package com.altarel.photo.filter.editor.fragments;

class RetryThumbnailRunnable implements Runnable {

    final ThumbnailLoadListener listener;

    RetryThumbnailRunnable(ThumbnailLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ManageSpaceFragment.loadThumbnail(listener.view, listener.fallbackUrl, null, listener.updatedDate);
    }
}

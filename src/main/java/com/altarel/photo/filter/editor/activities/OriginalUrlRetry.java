/*
 * Retries a failed thumbnail load by calling the activity's loadImage again for the same view,
 * with every "/thumbnail/" in the URL replaced by "/original/".
 */
package com.altarel.photo.filter.editor.activities;

class OriginalUrlRetry implements Runnable {
    final ThumbnailFallbackListener listener;

    OriginalUrlRetry(ThumbnailFallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ThumbnailFallbackListener thumbnailFallbackListener = this.listener;
        thumbnailFallbackListener.activity.loadImage(thumbnailFallbackListener.imageView, thumbnailFallbackListener.url.replace("/thumbnail/", "/original/"));
    }
}

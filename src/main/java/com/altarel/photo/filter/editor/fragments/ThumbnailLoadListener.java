/*
 * A Glide listener for thumbnail loads: when a load fails and a fallback URL is set, it posts a
 * RetryThumbnailRunnable to the handler, which loads the fallback into the same view with the same
 * date signature.
 */
package com.altarel.photo.filter.editor.fragments;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;

import com.bumptech.glide.request.target.Target;

class ThumbnailLoadListener implements RequestListener<Drawable> {

    final String fallbackUrl;
    final DynamicHeightImageView view;
    final long updatedDate;
    final Handler handler;

    ThumbnailLoadListener(String fallbackUrl, DynamicHeightImageView view, long updatedDate, Handler handler) {
        this.fallbackUrl = fallbackUrl;
        this.view = view;
        this.updatedDate = updatedDate;
        this.handler = handler;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // The retry runs later on the handler's thread instead of starting a new load inside
        // Glide's failure callback; with no fallback nothing is retried.
        if (!TextUtils.isEmpty(fallbackUrl)) {
            handler.post(new RetryThumbnailRunnable(this));
        }
        // Returning false lets Glide go on with its default failure handling for the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide place the loaded drawable into the view as usual.
        return false;
    }
}

/*
 * Glide request listener that, when a load fails for a URL containing "/thumbnail/", posts an
 * OriginalUrlRetry on the activity's handler. The retry loads the "/original/" URL through
 * loadImage, which attaches a new listener for that URL.
 */
package com.altarel.photo.filter.editor.activities;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ThumbnailFallbackListener implements RequestListener<Drawable> {
    final PhotoEditorBaseActivity activity;
    final String url;
    final ImageView imageView;

    ThumbnailFallbackListener(PhotoEditorBaseActivity activity, String url, ImageView imageView) {
        this.activity = activity;
        this.url = url;
        this.imageView = imageView;
    }

    @Override
    public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
        if (this.url.contains("/thumbnail/")) {
            Handler handler = this.activity.handler;
            // Skips the retry if the activity has no handler.
            if (handler != null) {
                handler.post(new OriginalUrlRetry(this));
            }
        }
        // Returning false lets Glide carry on with its normal failure handling on the target, so
        // the retry does not replace it.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide set the drawable on the target as usual.
        return false;
    }
}

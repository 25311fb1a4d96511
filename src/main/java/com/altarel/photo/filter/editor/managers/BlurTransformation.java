/*
 * Glide transformation whose instances are all interchangeable. Equality, hash and disk cache key
 * all rest on the one fixed ID, so a cached blurred result made by any instance serves every
 * other.
 */
package com.altarel.photo.filter.editor.managers;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that blurs the loaded bitmap (blurred backgrounds behind the drawer and
 * the editor).
 */
public class BlurTransformation extends BitmapTransformation {
    /**
     * Changing this string changes the disk cache key, so results cached under the old key are no
     * longer found.
     */
    private static final String ID = "com.altarel.photo.filter.editor.managers.BlurTransformation";

    public BlurTransformation(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The source bitmap is blurred as given. Nothing here scales it to outWidth or outHeight.
        return StackBlur.quickBlur(toTransform);
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal, which matches the shared hashCode and cache key.
        return o instanceof BlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
    }
}

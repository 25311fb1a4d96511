/*
 * Abstract base with an empty registerComponents hook for subclasses to override.
 */
package app.glide.module;

import android.content.Context;

import com.bumptech.glide.Registry;

import com.bumptech.glide.Glide;

public abstract class GlideModule {
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}

/*
 * Deprecated interface that requires both the options hook and the component hook, which the
 * abstract module classes leave optional.
 */
package app.glide.module;

import android.content.Context;

import com.bumptech.glide.Registry;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

@Deprecated
public interface LegacyGlideModule {
    void applyOptions(Context context, GlideBuilder builder);

    void registerComponents(Context context, Glide glide, Registry registry);
}

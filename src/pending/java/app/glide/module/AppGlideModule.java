package app.glide.module;

import android.content.Context;

import imaging.MemoryFilter;

/**
 * Defaults: applyOptions does nothing and manifest parsing stays enabled.
 */
public abstract class AppGlideModule extends GlideModule {
    public void applyOptions(Context context, MemoryFilter memoryFilter) {
    }

    public boolean isManifestParsingEnabled() {
        return true;
    }
}

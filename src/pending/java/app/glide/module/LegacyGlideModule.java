package app.glide.module;

import android.content.Context;

import com.bumptech.glide.Registry;

import imaging.ImageLoader;
import imaging.MemoryFilter;

/**
 * Older module contract: implementers must supply both hooks, with no default bodies.
 */
@Deprecated
public interface LegacyGlideModule {
    void applyOptions(Context context, MemoryFilter memoryFilter);

    void registerComponents(Context context, ImageLoader imageLoader, Registry registry);
}

package app.database;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new CacheConfig on every get(); nothing is cached between calls.
 */
public final class CacheConfigFactory implements Factory<CacheConfig> {
    private final Provider<Context> contextProvider;
    private final Provider<String> nameProvider;
    private final Provider<Integer> sizeProvider;

    public CacheConfigFactory(Provider<Context> contextProvider, Provider<String> nameProvider, Provider<Integer> sizeProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.sizeProvider = sizeProvider;
    }

    @Override
    public CacheConfig get() {
        // Unboxing the size throws a NullPointerException if the size provider yields null.
        return new CacheConfig(this.contextProvider.get(), this.nameProvider.get(), sizeProvider.get().intValue());
    }

    public static CacheConfigFactory create(Provider<Context> contextProvider, Provider<String> nameProvider, Provider<Integer> sizeProvider) {
        return new CacheConfigFactory(contextProvider, nameProvider, sizeProvider);
    }
}

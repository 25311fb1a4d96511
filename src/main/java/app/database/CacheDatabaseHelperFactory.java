/*
 * Dagger asks this factory for a CacheDatabaseHelper, and it reads the context, database name and
 * integer from its three providers at that moment, so each helper gets their current values.
 */
package app.database;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new CacheDatabaseHelper on every get(); nothing is cached between calls.
 */
public final class CacheDatabaseHelperFactory implements Factory<CacheDatabaseHelper> {
    private final Provider<Context> contextProvider;
    private final Provider<String> nameProvider;
    /**
     * Its value becomes the database version, so a value above the stored one makes the helper
     * drop and recreate the cache tables when it opens.
     */
    private final Provider<Integer> sizeProvider;

    public CacheDatabaseHelperFactory(Provider<Context> contextProvider, Provider<String> nameProvider, Provider<Integer> sizeProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.sizeProvider = sizeProvider;
    }

    @Override
    public CacheDatabaseHelper get() {
        // intValue throws NullPointerException if the provider returns null.
        return new CacheDatabaseHelper(this.contextProvider.get(), this.nameProvider.get(), sizeProvider.get().intValue());
    }

    public static CacheDatabaseHelperFactory create(Provider<Context> contextProvider, Provider<String> nameProvider, Provider<Integer> sizeProvider) {
        return new CacheDatabaseHelperFactory(contextProvider, nameProvider, sizeProvider);
    }
}

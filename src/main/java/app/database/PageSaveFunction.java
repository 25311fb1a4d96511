/*
 * Binds the owning CacheOperations and a State at creation; apply casts its argument to
 * SQLiteDatabase and returns the static CacheOperations.save called with owner, state and that
 * database, so the save can run later with only the database.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import app.model.State;

final class PageSaveFunction implements CacheOperations.Function {
    private final State state;
    private final CacheOperations owner;

    private PageSaveFunction(CacheOperations owner, State state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public Object apply(Object obj) {
        return CacheOperations.save(owner, state, (SQLiteDatabase) obj);
    }

    public static CacheOperations.Function create(CacheOperations owner, State state) {
        return new PageSaveFunction(owner,state);
    }
}

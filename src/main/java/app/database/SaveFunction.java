/*
 * Fixes owner, state and config when created so the save can be deferred until a database is at
 * hand: apply casts its argument to SQLiteDatabase and returns the static save's result. Fields
 * are assigned by name, so only the argument order of create (owner, state, config) matters, not
 * the order the fields are declared in.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import app.model.Config;
import app.model.State;

/**
 * Like PageSaveFunction, but also carries a Config and goes to the four-argument
 * CacheOperations.save.
 */
final class SaveFunction implements CacheOperations.Function {
    private final Config config;
    private final CacheOperations owner;
    private final State state;

    private SaveFunction(CacheOperations owner, State state, Config config) {
        this.owner = owner;
        this.state = state;
        this.config = config;
    }

    @Override
    public Object apply(Object obj) {
        return CacheOperations.save(owner, state, config, (SQLiteDatabase) obj);
    }

    public static CacheOperations.Function create(CacheOperations owner, State state, Config config) {
        return new SaveFunction(owner, state, config);
    }
}

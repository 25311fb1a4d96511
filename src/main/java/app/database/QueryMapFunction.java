/*
 * Captures the owning CacheOperations, a raw List of keys and a State; apply casts its argument to
 * Cursor and returns CacheOperations.mapRecords for all four. The key list is held by reference,
 * so changes to it before apply runs are seen.
 */
package app.database;

import android.database.Cursor;

import java.util.List;

import app.model.State;

final class QueryMapFunction implements CacheOperations.Function {
    private final List keys;
    private final CacheOperations owner;
    private final State state;

    private QueryMapFunction(CacheOperations owner, List keys, State state) {
        this.owner = owner;
        this.keys = keys;
        this.state = state;
    }

    @Override
    public Object apply(Object obj) {
        return CacheOperations.mapRecords(owner, keys, state, (Cursor) obj);
    }

    public static CacheOperations.Function create(CacheOperations owner, List keys, State state) {
        return new QueryMapFunction(owner, keys, state);
    }
}

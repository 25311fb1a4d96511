package app.database;

import android.database.Cursor;

import java.util.List;

import app.model.State;

/**
 * Takes a Cursor, not a database; any other argument type throws ClassCastException.
 */
final class QueryMapFunction implements OptionsDialog.Function {
    private final List keys;
    private final OptionsDialog owner;
    private final State state;

    private QueryMapFunction(OptionsDialog owner, List keys, State state) {
        this.owner = owner;
        // The keys list is stored as passed, so later changes to it show up when apply runs.
        this.keys = keys;
        this.state = state;
    }

    @Override
    public Object apply(Object obj) {
        return OptionsDialog.mapRecords(owner, keys, state, (Cursor) obj);
    }

    public static OptionsDialog.Function create(OptionsDialog owner, List keys, State state) {
        return new QueryMapFunction(owner, keys, state);
    }
}

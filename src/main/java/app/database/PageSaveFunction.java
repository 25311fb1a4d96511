package app.database;

import android.database.sqlite.SQLiteDatabase;

import app.model.State;

/**
 * Captures the owning dialog and the state; the database arrives later as the argument to apply.
 */
final class PageSaveFunction implements OptionsDialog.Function {
    private final State state;
    private final OptionsDialog owner;

    private PageSaveFunction(OptionsDialog owner, State state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public Object apply(Object obj) {
        return OptionsDialog.save(owner, state, (SQLiteDatabase) obj);
    }

    public static OptionsDialog.Function create(OptionsDialog owner, State state) {
        return new PageSaveFunction(owner,state);
    }
}

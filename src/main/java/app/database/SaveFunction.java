package app.database;

import android.database.sqlite.SQLiteDatabase;

import app.model.Config;
import app.model.State;

/**
 * Like PageSaveFunction, but also carries a Config and goes to the four-argument
 * OptionsDialog.save.
 */
final class SaveFunction implements OptionsDialog.Function {
    private final Config config;
    private final OptionsDialog owner;
    private final State state;

    private SaveFunction(OptionsDialog owner, State state, Config config) {
        this.owner = owner;
        this.state = state;
        this.config = config;
    }

    @Override
    public Object apply(Object obj) {
        return OptionsDialog.save(owner, state, config, (SQLiteDatabase) obj);
    }

    public static OptionsDialog.Function create(OptionsDialog owner, State state, Config config) {
        return new SaveFunction(owner, state, config);
    }
}

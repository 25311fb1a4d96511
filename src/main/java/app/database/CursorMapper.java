package app.database;

import android.database.Cursor;

/**
 * Uses the mapRecords overload that takes only the Cursor, with no keys or state.
 */
final class CursorMapper implements OptionsDialog.Function {

    private static final CursorMapper instance = new CursorMapper();

    private CursorMapper() {}

    @Override
    public Object apply(Object obj) {
        return OptionsDialog.mapRecords((Cursor) obj);
    }

    public static OptionsDialog.Function getInstance() {
        return instance;
    }
}

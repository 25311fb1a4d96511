package app.database;

import android.database.Cursor;

/**
 * Holds no state, so one instance is shared; apply expects a Cursor.
 */
final class CursorReadFunction implements OptionsDialog.Function {

    private static final CursorReadFunction instance = new CursorReadFunction();

    private CursorReadFunction() {}

    @Override
    public Object apply(Object obj) {
        return OptionsDialog.readRecord((Cursor) obj);
    }

    public static OptionsDialog.Function getInstance() {
        return instance;
    }
}

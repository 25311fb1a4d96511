package app.database;

import android.database.Cursor;

/**
 * Holds no state, so one instance is shared; apply expects a Cursor to pass to readId.
 */
final class CursorIdFunction implements OptionsDialog.Function {
    private static final CursorIdFunction instance = new CursorIdFunction();

    private CursorIdFunction() {}

    @Override
    public Object apply(Object obj) {
        return OptionsDialog.readId((Cursor) obj);
    }

    public static OptionsDialog.Function getInstance() {
        return instance;
    }
}

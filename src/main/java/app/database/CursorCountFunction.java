package app.database;

import android.database.Cursor;

/**
 * The Cursor counterpart of DatabaseCallable; it uses the getCount overload that takes a Cursor.
 */
final class CursorCountFunction implements OptionsDialog.Function {

    private static final CursorCountFunction instance = new CursorCountFunction();

    private CursorCountFunction() {}

    @Override
    public Object apply(Object obj) {
        return OptionsDialog.getCount((Cursor) obj);
    }

    public static OptionsDialog.Function getInstance() {
        return instance;
    }
}

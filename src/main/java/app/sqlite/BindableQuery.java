/*
 * Holds SQL text with an optional positional argument array. bindTo pushes each argument into a
 * SqliteProgram by mapping its runtime type to one of the program's bind methods. Arguments are
 * bound in array order starting at position 1, and a null array binds nothing.
 */
package app.sqlite;

public final class BindableQuery implements SqliteQuery {
    private final String sql;
    private final Object[] bindArgs;

    public BindableQuery(String sql) {
        this(sql, null);
    }

    public BindableQuery(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    private static void bindArgument(
            SqliteProgram prog,
            int index,
            Object object
    ) {
        // Null is checked first because instanceof is false for null, so a null argument would
        // otherwise fall through to the exception branch.
        if (object == null) {
            prog.bindNull(index);
        } else if (object instanceof byte[]) {
            prog.bindBlob(index, (byte[]) object);
        } else if (object instanceof Float) {
            prog.bindDouble(index, (Float) object);
        } else if (object instanceof Double) {
            prog.bindDouble(index, (Double) object);
        } else if (object instanceof Long) {
            prog.bindLong(index, (Long) object);
        } else if (object instanceof Integer) {
            prog.bindLong(index, (Integer) object);
        } else if (object instanceof Short) {
            prog.bindLong(index, (Short) object);
        } else if (object instanceof Byte) {
            prog.bindLong(index, (Byte) object);
        } else if (object instanceof String) {
            prog.bindString(index, (String) object);
        } else if (object instanceof Boolean) {
            // Booleans are stored as integers: true binds 1 and false binds 0.
            prog.bindLong(index, (Boolean) object ? 1 : 0);
        } else {
            // Any other type, such as Character, throws here, and arguments earlier in the array
            // have already been bound.
            throw new IllegalArgumentException(
                    "Cannot bind " + object + " at index " + index
                            + " Supported types: null, byte[], float, double, long, int, short,"
                            + " byte, string"
            );
        }
    }

    public static void bindArgs(SqliteProgram prog, Object[] bindArgs) {
        if (bindArgs == null) return;
        // bind indices are 1-based
        int index = 1;
        for (Object arg : bindArgs) {
            // Post-increment gives the first argument position 1; for example, {"a", 5L} binds "a"
            // at 1 and 5 at 2.
            bindArgument(prog, index++, arg);
        }
    }

    @Override
    public void bindTo(SqliteProgram prog) {
        bindArgs(prog, bindArgs);
    }

    @Override
    public String getSql() {
        return sql;
    }
}

/*
 * Pairs SQL text with the logic that binds its parameters.
 */
package app.sqlite;

public interface SqliteQuery {
    void bindTo(SqliteProgram prog);

    String getSql();
}

/*
 * Abstraction over an open SQLite database for compiling statements, running SqliteQuery-based,
 * raw or argument-bound SQL, and managing transactions. It also reports the path, attached
 * databases and open state, and it is Closeable.
 */
package app.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface SqliteDatabase extends Closeable {
    SqliteStatement compileStatement(String sql);
    void beginTransaction();
    void setTransactionSuccessful();
    void endTransaction();
    
    Cursor query(SqliteQuery query);
    void execSql(String sql);
    void execSqlWithArgs(String sql, Object[] args);
    Cursor queryWithCancel(SqliteQuery query, CancellationSignal cancel);

    String getPath();
    List<Pair<String, String>> getAttachedDbs();
    boolean checkState();
    boolean isOpen();

    Cursor rawQuery(String sql);
}

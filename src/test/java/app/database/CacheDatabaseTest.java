/*
 * Saves three records into one cache database, two under the "fonts" state and one under
 * "stickers", then reads them back per state, counts them by time, deletes by key and counts what
 * remains. Each step runs on the same database, so every assert depends on the steps before it.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.model.State;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheDatabaseTest {

    @Test
    public void savedRecordsLoadAndCountPerState() {
        SQLiteDatabase db = new CacheDatabaseHelper(RuntimeEnvironment.getApplication(), "cache.db", 1).getWritableDatabase();
        State fonts = new State("fonts");
        // Taken before any save, so all three records count as at or after it.
        long before = System.currentTimeMillis();

        SaveFunction.create(null, fonts, new app.model.Config("a")).apply(db);
        SaveFunction.create(null, fonts, new app.model.Config("b")).apply(db);
        SaveFunction.create(null, new State("stickers"), new app.model.Config("c")).apply(db);

        // Loading only returns the "fonts" records, in save order.
        List<CacheRecord> loaded = (List<CacheRecord>) PageLoadFunction.create(before, fonts).apply(db);
        assertEquals(2, loaded.size());
        assertEquals("a", loaded.get(0).getConfig().getValue());
        assertEquals(fonts, loaded.get(1).getState());
        assertEquals(3, CountFunction.create(before).apply(db));
        // Three across both states; a threshold a minute ahead matches none.
        assertEquals(0, CountFunction.create(System.currentTimeMillis() + 60000).apply(db));

        KeyDeleteFunction.create("fonts").apply(db);
        // Deleting the "fonts" key leaves only the "stickers" record.
        assertEquals(1L, DatabaseCallable.create(db).call());
    }
}

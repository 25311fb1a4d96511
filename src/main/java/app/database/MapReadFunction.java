/*
 * Keeps the Map given at creation by reference and, for each Cursor passed to apply, returns
 * CacheOperations.readRecord with that map and cursor.
 */
package app.database;

import android.database.Cursor;

import java.util.Map;

final class MapReadFunction implements CacheOperations.Function {
    private final Map map;

    private MapReadFunction(Map map) {
        this.map = map;
    }

    @Override
    public Object apply(Object obj) {
        return CacheOperations.readRecord(map, (Cursor) obj);
    }

    public static CacheOperations.Function create(Map map) {
        return new MapReadFunction(map);
    }
}

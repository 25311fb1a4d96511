/*
 * Dagger factory for DatabaseSchema: get and the static provideSchema both call
 * SchemaModule.provideSchema, and Preconditions.checkNotNull throws NullPointerException with the
 * given message if it returns null. One shared instance serves requests, but each get asks the
 * module again.
 */
package app.database;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SchemaProvider implements Factory<DatabaseSchema> {

    private static final SchemaProvider instance = new SchemaProvider();


    public static SchemaProvider getInstance() {
        return instance;
    }

    public static DatabaseSchema provideSchema() {
        return Preconditions.checkNotNull(SchemaModule.provideSchema(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DatabaseSchema get() {
        return provideSchema();
    }
}

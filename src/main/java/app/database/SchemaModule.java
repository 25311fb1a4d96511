/*
 * Supplies the cache's DatabaseSchema, a new instance per call.
 */
package app.database;

final class SchemaModule {

    private SchemaModule() {}

    static DatabaseSchema provideSchema() {
        return new DatabaseSchema();
    }
}

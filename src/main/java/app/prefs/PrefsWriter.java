/*
 * Chainable writer storing typed values under string keys; each put returns a PrefsWriter.
 */
package app.prefs;

public interface PrefsWriter {

    PrefsWriter putBoolean(String key, boolean flag);

    PrefsWriter putInt(String key, int value);

    PrefsWriter putLong(String key, long value);


    PrefsWriter putObject(String key, Object object);

}

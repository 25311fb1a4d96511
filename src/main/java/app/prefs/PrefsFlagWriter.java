/*
 * Chainable writer; each of its two methods returns a PrefsFlagWriter.
 */
package app.prefs;

public interface PrefsFlagWriter {

    PrefsFlagWriter putString(String value);

    PrefsFlagWriter putFlag(boolean flag);
}

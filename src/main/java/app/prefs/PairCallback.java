/*
 * Callback that receives one key and one value per accept call.
 */
package app.prefs;

public interface PairCallback<T> {

    void accept(Object key, Object value);
}

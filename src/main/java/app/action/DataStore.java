package app.action;

import java.util.List;

/**
 * Keyed store of T values with lookup by string key.
 */
public interface DataStore<T> {
    void putValue(T value, String key);

    List<T> getItems();

    String getStringOr(String key, String defaultValue);

    boolean hasKey(String key);
}

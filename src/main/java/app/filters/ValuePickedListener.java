package app.filters;

/**
 * Listener the editor view model tells about a value its screen picked.
 */
public interface ValuePickedListener {
    void onValueChanged(int value);
}

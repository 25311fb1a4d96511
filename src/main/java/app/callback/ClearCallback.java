/*
 * Single no-argument hook that is fired when a clear is requested.
 */
package app.callback;

public interface ClearCallback {
    void onClear();
}

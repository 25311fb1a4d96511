/*
 * Single no-argument hook that is fired when a refresh is requested.
 */
package app.callback;

public interface RefreshCallback {
    void onRefresh();
}

/*
 * Single no-argument hook that is fired once loading has finished.
 */
package app.callback;

public interface LoadCallback {
    void onLoaded();
}

/*
 * Single no-argument hook that is fired when something has started.
 */
package app.callback;

public interface StartCallback {
    void onStarted();
}

/*
 * Single no-argument hook that is fired when something is done.
 */
package app.callback;

public interface DoneCallback {
    void onDone();
}

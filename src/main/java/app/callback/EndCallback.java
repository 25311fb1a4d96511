/*
 * Single no-argument hook that is fired when something ends.
 */
package app.callback;

public interface EndCallback {
    void onEnd();
}

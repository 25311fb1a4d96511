/*
 * Single no-argument hook that is fired when something is cancelled.
 */
package app.callback;

public interface CancelCallback {
    void onCancel();
}

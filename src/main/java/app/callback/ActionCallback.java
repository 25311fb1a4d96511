/*
 * Single no-argument hook that a caller fires when an action happens.
 */
package app.callback;

public interface ActionCallback {
    void onAction();
}

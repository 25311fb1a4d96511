/*
 * Single no-argument hook that is fired when something becomes visible.
 */
package app.callback;

public interface VisibilityCallback {
    void onVisible();
}

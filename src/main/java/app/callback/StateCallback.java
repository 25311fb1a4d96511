/*
 * Two no-argument notifications, one for reset and one for release.
 */
package app.callback;

public interface StateCallback {
    void onReset();
    void onRelease();
}

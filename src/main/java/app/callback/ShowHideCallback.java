/*
 * Paired show and hide notifications, neither of which takes arguments.
 */
package app.callback;

public interface ShowHideCallback {
    void onShow();
    void onHide();
}

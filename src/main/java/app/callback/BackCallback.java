/*
 * Single no-argument hook that is fired on a back-press event.
 */
package app.callback;

public interface BackCallback {
    void onBackPressed();
}

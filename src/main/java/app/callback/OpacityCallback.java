/*
 * Reports a new opacity as an int, with no range enforced here.
 */
package app.callback;

public interface OpacityCallback {
    void onOpacityChanged(int opacity);
}

/*
 * Reports which handle was selected, given as an int, through one method.
 */
package app.callback;

public interface GradientHandleListener {
    void onHandleSelected(int handle);
}

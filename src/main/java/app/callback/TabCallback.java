/*
 * Reports the int index of the tab that was selected.
 */
package app.callback;

public interface TabCallback {
    void onTabSelected(int index);
}

/*
 * Reports a selected index as an int, with no range set.
 */
package app.callback;

public interface IndexCallback {
    void onIndexSelected(int tab);
}

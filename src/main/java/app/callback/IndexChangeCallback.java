/*
 * Reports the index that a selection changed to, as an int.
 */
package app.callback;

public interface IndexChangeCallback {
    void onIndexChangedTo(int index);
}

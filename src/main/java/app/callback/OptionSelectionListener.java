/*
 * Two callbacks: one called when a change starts and one called when it finishes.
 */
package app.callback;

public interface OptionSelectionListener {
    void onChangeStarted();

    void onChangeFinished();
}

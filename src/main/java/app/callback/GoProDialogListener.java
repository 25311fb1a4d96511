/*
 * Two callbacks: onCancelled for a cancel, and onGoProClicked for a press of the go-pro choice.
 */
package app.callback;

public interface GoProDialogListener {
    void onCancelled();

    void onGoProClicked();
}

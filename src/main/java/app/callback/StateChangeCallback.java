package app.callback;

public interface StateChangeCallback {
    /**
     * Every call passes the selection-mode flag and the selected count together.
     */
    void onStateChanged(boolean selectionMode, int selectedCount);
}

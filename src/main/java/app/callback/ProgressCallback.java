package app.callback;

public interface ProgressCallback {
    /**
     * The colour is an int; this interface sets no range on it.
     */
    void onColorChanged(int color);
}

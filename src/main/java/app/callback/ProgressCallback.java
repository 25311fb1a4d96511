package app.callback;

public interface ProgressCallback {
    /**
     * Progress is an int; this interface sets no range on it.
     */
    void onProgress(int progress);
}

package app.callback;

public interface StateChangeCallback {
    /**
     * Every call passes the animation flag and the progress together.
     */
    void onStateChanged(boolean isAnimating, int progress);
}

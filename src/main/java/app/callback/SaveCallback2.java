package app.callback;

public interface SaveCallback2 {
    /**
     * Called once the save (or the step it waits for) has finished.
     */
    void onComplete();
}

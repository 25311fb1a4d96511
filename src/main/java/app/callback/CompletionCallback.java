/*
 * Single no-argument hook that is fired once some work is complete.
 */
package app.callback;

public interface CompletionCallback {
    void onComplete();
}

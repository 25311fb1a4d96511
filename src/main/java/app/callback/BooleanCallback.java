/*
 * Receives one boolean result through a single method that returns nothing.
 */
package app.callback;

public interface BooleanCallback {
    void onResult(boolean result);
}

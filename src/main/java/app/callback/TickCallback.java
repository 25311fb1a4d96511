/*
 * Single no-argument hook that is fired on each tick.
 */
package app.callback;

public interface TickCallback {
    void onTick();
}

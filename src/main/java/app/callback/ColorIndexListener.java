/*
 * Receives a picked colour as an int through one callback method.
 */
package app.callback;

public interface ColorIndexListener {
    void onColorPicked(int color);
}

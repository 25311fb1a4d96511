/*
 * Reports either a gradient (two colours, two stops, angle) or one colour.
 */
package app.callback;

public interface GestureListener {
    void onGradientChanged(int startColor, int endColor, float startStop, float endStop, float angle);
    void onSingleColorChanged(int color);
}

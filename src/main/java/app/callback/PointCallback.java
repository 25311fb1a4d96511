/*
 * Reports a moved PointF together with two float values, tx and ty.
 */
package app.callback;

import android.graphics.PointF;

public interface PointCallback {
    void onPointMoved(PointF pointF, float tx, float ty);
}

/*
 * A 2D point with in-place normalization and signed angle between two vectors.
 */
package com.altarel.photo.filter.editor.util;

import android.graphics.PointF;

public class Vector2D extends PointF {

    public void normalize() {
        float fMag = (float) Math.sqrt(x * x + y * y);
        x /= fMag;
        y /= fMag;
    }

    /**
     * Normalizes both arguments in place and returns b's angle minus a's in radians, e.g. (1,0) to
     * (0,1) gives π/2.
     */
    public static float angleBetween(Vector2D a, Vector2D b) {
        a.normalize();
        b.normalize();
        return (float) (Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x));
    }

}

package com.altarel.photo.filter.editor.models;

import android.graphics.PointF;

/** A float point with public x and y, as the shape, vector and level views use it. */
public class Point extends PointF {
    public Point() {
    }

    public Point(float x, float y) {
        super(x, y);
    }

    public Point(double x, double y) {
        super((float) x, (float) y);
    }
}

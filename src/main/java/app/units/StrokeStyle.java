package app.units;

import android.graphics.Paint;

/** Stroke defaults of a vector <path> that names no strokeLineCap or strokeLineJoin. */
public final class StrokeStyle {
    public static final Paint.Cap DEFAULT_LINE_CAP = Paint.Cap.BUTT;
    public static final Paint.Join DEFAULT_LINE_JOIN = Paint.Join.MITER;

    private StrokeStyle() {
    }
}

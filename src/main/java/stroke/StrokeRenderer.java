package stroke;

import android.graphics.Path;

/** Collects the Bézier segments of one stroke into one path. */
public class StrokeRenderer {
    private final Path path = new Path();

    public void append(BezierCurve curve, float width) {
        if (path.isEmpty()) {
            path.moveTo(curve.startPoint.x, curve.startPoint.y);
        } else {
            path.lineTo(curve.startPoint.x, curve.startPoint.y);
        }
        path.cubicTo(curve.control1.x, curve.control1.y, curve.control2.x, curve.control2.y,
                curve.endPoint.x, curve.endPoint.y);
    }

    public void clear() {
        path.reset();
    }

    public Path getPath() {
        return path;
    }
}

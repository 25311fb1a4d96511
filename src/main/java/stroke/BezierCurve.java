package stroke;

/** A cubic Bézier segment of a doodle stroke. */
public class BezierCurve {
    private static final int STEPS = 10;

    public PathPoint startPoint;
    public PathPoint control1;
    public PathPoint control2;
    public PathPoint endPoint;

    public BezierCurve set(PathPoint startPoint, PathPoint control1, PathPoint control2, PathPoint endPoint) {
        this.startPoint = startPoint;
        this.control1 = control1;
        this.control2 = control2;
        this.endPoint = endPoint;
        return this;
    }

    /** Length of the curve, approximated by a polyline of STEPS segments. */
    public float length() {
        float length = 0;
        float px = startPoint.x;
        float py = startPoint.y;
        for (int i = 1; i <= STEPS; i++) {
            float t = i / (float) STEPS;
            float x = point(t, startPoint.x, control1.x, control2.x, endPoint.x);
            float y = point(t, startPoint.y, control1.y, control2.y, endPoint.y);
            float dx = x - px;
            float dy = y - py;
            length += (float) Math.sqrt(dx * dx + dy * dy);
            px = x;
            py = y;
        }
        return length;
    }

    private static float point(float t, float start, float c1, float c2, float end) {
        float u = 1 - t;
        return u * u * u * start + 3 * u * u * t * c1 + 3 * u * t * t * c2 + t * t * t * end;
    }
}

package stroke;

/** A point of a doodle stroke; AddDoodleView pools and reuses these. */
public class PathPoint {
    public float x;
    public float y;

    public PathPoint set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public float distanceTo(PathPoint other) {
        float dx = other.x - x;
        float dy = other.y - y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}

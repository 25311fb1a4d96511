package stroke;

/** The two control points computed around the middle point of three stroke points. */
public class ControlPointPair {
    public PathPoint first;
    public PathPoint second;

    public ControlPointPair set(PathPoint first, PathPoint second) {
        this.first = first;
        this.second = second;
        return this;
    }
}

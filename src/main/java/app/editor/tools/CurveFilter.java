package app.editor.tools;

import android.graphics.Point;
import android.graphics.PointF;

import com.altarel.photo.filter.editor.protools.models.Curve;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Turns a Curve's four spline point arrays into delta lists indexed by x, where each entry is the
 * curve's y minus x.
 */
public abstract class CurveFilter extends BaseEditor {

    protected ArrayList<Float> masterCurve;
    protected ArrayList<Float> redCurve;
    protected ArrayList<Float> greenCurve;
    protected ArrayList<Float> blueCurve;

    /**
     * Computes natural cubic spline second derivatives. Control x values must strictly increase,
     * because equal x makes h1 or h2 zero and the divisions give Infinity or NaN. Returns null for
     * fewer than two points.
     */
    private ArrayList<Double> computeSecondDerivatives(Point[] points) {

        if (points.length <= 1) {
            return null;
        }

        double[][] matrix = new double[points.length][3];
        double[] result = new double[points.length];

        // create matrix for cubic spline interpolation
        matrix[0][1] = 1;
        // Identity first and last rows with a zero right side pin the second derivative to 0 at
        // both ends.
        matrix[0][0] = 0;
        matrix[0][2] = 0;
        for (int i = 1; i < points.length - 1; i++) {
            double h1 = (points[i].x - points[i - 1].x);
            double h2 = (points[i + 1].x - points[i].x);
            double d1 = (points[i - 1].y - points[i].y) / h1;
            double d2 = (points[i].y - points[i + 1].y) / h2;

            // create sub-diagonal vector
            matrix[i][0] = h1 / 6.0;

            // create diagonal vector
            matrix[i][1] = (h2 + h1) / 3.0;

            // create super-diagonal vector
            matrix[i][2] = h2 / 6.0;

            // create right side of equation system
            result[i] = d1 - d2;
        }
        result[0] = 0;
        result[points.length - 1] = 0;

        matrix[points.length - 1][1] = 1;
        matrix[points.length - 1][0] = 0;
        matrix[points.length - 1][2] = 0;

        // solve system, LR-Decomposition
        for (int i = 1; i < points.length; i++) {
            // Forward elimination clears the sub-diagonal. The backward pass clears the
            // super-diagonal, so each result divided by the remaining diagonal is the solution.
            double sig = matrix[i][0];
            double p = sig / matrix[i - 1][1];
            matrix[i][1] -= p * matrix[i - 1][2];
            matrix[i][0] = 0;
            result[i] -= p * result[i - 1];
        }
        for (int i = points.length - 2; i >= 0; i--) {
            double sig = matrix[i][2];
            double p = sig / matrix[i + 1][1];
            matrix[i][1] -= p * matrix[i + 1][0];
            matrix[i][2] = 0;
            result[i] -= p * result[i + 1];
        }

        ArrayList<Double> secondDerivatives = new ArrayList<>(points.length);

        for (int i = 0; i < points.length; i++) {
            secondDerivatives.add(result[i] / matrix[i][1]);
        }

        return secondDerivatives;
    }

    private ArrayList<Float> buildCurveDeltas(PointF[] points) {

        // buildCurveDeltas is a method that will map the curve onto a linear range
        // and return a small LUT curve.
        // Instead of finding the image value on the full curve and then interpolating between the result,
        // we get the image value on the linear identity curve, and then read the change in the LUT

        // only build deltas if there are points to interpolate
        if (points == null || points.length <= 0) {
            return null;
        }

        // copy all values into points struct, these will be sorted
        // and destroyed, while the curve->points will remain unchanged
        PointF[] pointslc = points.clone();

        //sort the array
        Arrays.sort(pointslc, new Comparator<PointF>() {
            @Override
            public int compare(PointF p1, PointF p2) {
                if (p1.x < p2.x) {
                    return -1;
                } else if (p1.x > p2.x) {
                    return 1;
                }
                return 0;
            }
        });

        Point[] pointsHolder = new Point[pointslc.length];
        for (int i = 0; i < points.length; i++) {
            // Scales 0..1 to 0..255 by truncation, e.g. 0.5 gives 127.
            pointsHolder[i] = new Point((int) (pointslc[i].x * 255), (int) (pointslc[i].y * 255));
        }

        ArrayList<Point> curvePoints = interpolateCurve(pointsHolder);

        // adjust points before first point (if any)
        int firstX = curvePoints.get(0).x;
        // Fills x from 0 up to, but not including, firstX with y 0. Inserting at index 0 while i
        // falls keeps ascending order.
        if (firstX > 0) {
            for (int i = firstX - 1; i >= 0; i--) {
                curvePoints.add(0, new Point(i, 0));
            }
        }

        // adjust points after last point (if any)
        for (int i = curvePoints.get(curvePoints.size() - 1).x + 1; i <= 255; i++) {
            // Pads up to x 255 with y 255.
            curvePoints.add(new Point(i, 255));
        }

        // add points to change
        ArrayList<Float> deltas = new ArrayList<>(curvePoints.size());

        // identity.x equals point.x, so the distance is |x - y| and the sign makes it y - x, e.g.
        // (64, 80) gives 16 and (200, 180) gives -20.
        for (Point point : curvePoints) {
            Point identity = new Point(point.x, point.x);

            float distance = (float) Math.sqrt(Math.pow(identity.x - point.x, 2) + Math.pow(identity.y - point.y, 2));
            if (identity.y > point.y) {
                distance = -distance;
            }

            deltas.add(distance);
        }

        return deltas;
    }

    /**
     * Samples the spline at each integer x from the first control point up to, but not including,
     * the last, and clamps y to 0..255.
     */
    private ArrayList<Point> interpolateCurve(Point[] points) {
        ArrayList<Double> secondDerivatives = computeSecondDerivatives(points);

        int numSecondDerivaties = secondDerivatives.size();

        if (numSecondDerivaties < 1) {
            return null;
        }

        double[] res = new double[numSecondDerivaties];
        for (int i = 0; i < numSecondDerivaties; i++) {
            res[i] = secondDerivatives.get(i);
        }

        ArrayList<Point> outputPoints = new ArrayList<>(numSecondDerivaties + 1);

        for (int i = 0; i < points.length - 1; i++) {
            for (int x = points[i].x; x < points[i + 1].x; x++) {
                double t = (double) (x - points[i].x) / (points[i + 1].x - points[i].x);
                double a = 1 - t;
                double b = t;
                double h = points[i + 1].x - points[i].x;

                double y = a * points[i].y + b * points[i + 1].y + (h * h / 6) * ((a * a * a - a) * res[i] + (b * b * b - b) * res[i + 1]);
                if (y > 255.0) {
                    y = 255.0;
                } else if (y < 0.0) {
                    y = 0.0;
                }

                outputPoints.add(new Point(x, (int) Math.round(y)));
            }
        }

        // With control x 0 and 255, exactly 255 points (x 0..254) come out, so the last control
        // point is appended to cover x 255.
        if (outputPoints.size() == 255) {
            outputPoints.add(points[points.length - 1]);
        }

        return outputPoints;
    }

    /**
     * A null curve is replaced by Curve.create(). Each list is null when its spline array is null
     * or empty.
     */
    protected void loadCurves(Curve curve) {
        if (curve == null) {
            curve = Curve.create();
        }

        masterCurve = buildCurveDeltas(curve.getRgbSplineArray());
        redCurve = buildCurveDeltas(curve.getRSplineArray());
        greenCurve = buildCurveDeltas(curve.getGSplineArray());
        blueCurve = buildCurveDeltas(curve.getBSplineArray());
    }

    public ArrayList<Float> getMasterCurve() {
        return masterCurve;
    }

    public ArrayList<Float> getRedCurve() {
        return redCurve;
    }

    public ArrayList<Float> getGreenCurve() {
        return greenCurve;
    }

    public ArrayList<Float> getBlueCurve() {
        return blueCurve;
    }

}

/*
 * Draws and edits a tone curve for four channels: the composite RGB channel and red, green and
 * blue. Each channel keeps its control points in view pixel coordinates inside a Curve model, and
 * points refers to the active channel's list, chosen by selectChannel. setCurve or loadCurve must
 * run before touches or drawing, because they set curve, points and hitRadius. A touch passes
 * through onTouch to onTouchDown, which picks or inserts a point, then to movePoint on each move,
 * which clamps and orders it, writes all four channels normalised into the Curve and informs the
 * listener. onDraw renders the frame, other channels if enabled, the active spline and its points.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.protools.models.Curve;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CurveView extends View implements View.OnTouchListener {

    // max number of points for the spline
    private int maxPoints = 5;

    private Paint borderPaint, pointFillPaint, rgbPaint, redPaint, greenPaint, bluePaint;

    // radius of a drawn control point; the frame padding is twice that
    private static final int pointRadius = Utils.dpToPixelsApp(5);
    private static final int padding = 2 * pointRadius;
    // touch distance within which an existing point is picked, derived from the diagonal of the curve area
    private float hitRadius;

    private ArrayList<PointF> points;
    /**
     * Index into points of the point being dragged, or -1 after a touch too far from the curve.
     */
    private int selectedIndex = 0;
    // color channel index of the active spline
    // -1 = RGB (Composite), 0 = R, 1 = G, 2 = B
    private int channelIndex = -1;
    // size of the curve area, excluding padding
    private int contentWidth, contentHeight;
    private Context context;
    private boolean drawingEnabled = false;
    private boolean showOtherLines = false;
    private boolean forProTools = true;
    /**
     * Set by onTouchDown; while false, move events are ignored until the next touch down.
     */
    private boolean dragAllowed;
    /**
     * Position of the previous touch event; move deltas are measured from it.
     */
    private PointF lastTouch;
    private Curve curve;
    private CurveListener listener;

    /**
     * Clipping rectangle for the curve lines, built on the first draw from the canvas size and
     * reused after that.
     */
    private RectF clipBounds;

    public CurveView(Context context, CurveListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        setWillNotDraw(false);
        channelIndex = -1;
        // The drawable width is the screen width less 32dp of margin and a padding on each side;
        // the height equals it until setAvailableSize changes it.
        contentWidth = Resources.getSystem().getDisplayMetrics().widthPixels - Utils.dpToPixelsApp(32) - padding * 2;
        contentHeight = contentWidth;
        initPaints();
        setOnTouchListener(this);
    }

    /**
     * Seeds a channel with the identity diagonal, from the content area's bottom-left corner to
     * its top-right corner, in view pixels where y grows downward.
     */
    private void addDefaultPoints(ArrayList<PointF> points) {
        points.add(new PointF(padding, padding + contentHeight));
        points.add(new PointF(padding + contentWidth, padding));
    }

    /**
     * All paints share a half-transparent black drop shadow; the frame stroke is a third of 4dp
     * and the channel strokes are half of 4dp.
     */
    private void initPaints() {
        float strokeWidth = Utils.dpToPixelsWithContext(context, 4);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.argb(255, 127, 127, 127));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth / 3);
        borderPaint.setShadowLayer(3, 2, 2, ContextCompat.getColor(context, R.color.black_alfa_50));

        rgbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rgbPaint.setColor(Color.argb(255, 255, 255, 255));
        rgbPaint.setStyle(Paint.Style.STROKE);
        rgbPaint.setStrokeWidth(strokeWidth / 2);
        rgbPaint.setShadowLayer(3, 2, 2, ContextCompat.getColor(context, R.color.black_alfa_50));

        pointFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointFillPaint.setColor(Color.argb(255, 255, 255, 255));
        pointFillPaint.setStyle(Paint.Style.FILL);
        pointFillPaint.setShadowLayer(3, 2, 2, ContextCompat.getColor(context, R.color.black_alfa_50));

        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setColor(Color.argb(255, 255, 0, 0));
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(strokeWidth / 2);
        redPaint.setShadowLayer(3, 2, 2, ContextCompat.getColor(context, R.color.black_alfa_50));

        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(Color.argb(255, 0, 255, 0));
        greenPaint.setStyle(Paint.Style.STROKE);
        greenPaint.setStrokeWidth(strokeWidth / 2);
        greenPaint.setShadowLayer(3, 2, 2, ContextCompat.getColor(context, R.color.black_alfa_50));

        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setColor(Color.argb(255, 0, 0, 255));
        bluePaint.setStyle(Paint.Style.STROKE);
        bluePaint.setStrokeWidth(strokeWidth / 2);
        bluePaint.setShadowLayer(3, 2, 2, ContextCompat.getColor(context, R.color.black_alfa_50));
    }

    /**
     * Solves for the second derivative of a natural cubic spline at each knot; distanceToCurve
     * uses these to evaluate the curve. Knot x values must be strictly increasing, since each
     * interior row divides by the gaps between neighbouring x values.
     */
    private ArrayList<Double> computeSpline(Point[] input) {
        // number of knots
        final int n = input.length;
        // Not enough knots to build the spline:
        if (n <= 1) {
            // Fewer than two knots give null rather than an empty list.
            return null;
        }

        // tridiagonal coefficient matrix of the spline system
        double[][] matriz = new double[n][3];
        // right-hand side, later the solution
        double[] resultado = new double[n];

        // natural spline: zero second derivative at both ends
        matriz[0][1] = 1;
        matriz[0][0] = 0;
        matriz[0][2] = 0;

        // Row i holds the continuity equation (x_i - x_{i-1})/6 * M_{i-1} + (x_{i+1} - x_{i-1})/3
        // * M_i + (x_{i+1} - x_i)/6 * M_{i+1} = slope difference of the two adjacent segments.
        // E.g. knots (0,0),(10,10),(20,0) give row [10/6, 20/3, 10/6] and right side -1 - 1 = -2.
        for (int i = 1; i < n - 1; i++) {
            Point knotM1 = input[i - 1];    // knot i - 1
            Point knotI = input[i];         // knot i
            Point knotP1 = input[i + 1];    // knot i + 1

            matriz[i][0] = (knotI.x - knotM1.x) / 6.0;
            matriz[i][1] = (knotP1.x - knotM1.x) / 3.0;
            matriz[i][2] = (knotP1.x - knotI.x) / 6.0;
            resultado[i] = ((double) (knotP1.y - knotI.y) / (knotP1.x - knotI.x)) - ((double) (knotI.y - knotM1.y) / (knotI.x - knotM1.x));
        }

        resultado[0] = 0;
        resultado[n - 1] = 0;

        matriz[n - 1][1] = 1;
        matriz[n - 1][0] = 0;
        matriz[n - 1][2] = 0;

        // forward pass
        for (int i = 1; i < n; i++) {
            // Eliminates row i's sub-diagonal entry using row i-1; the last row's zero
            // sub-diagonal makes its factor zero.
            double factor = matriz[i][0] / matriz[i - 1][1];
            matriz[i][1] = matriz[i][1] - factor * matriz[i - 1][2];
            matriz[i][0] = 0;
            resultado[i] = resultado[i] - factor * resultado[i - 1];
        }

        // backward pass
        for (int i = n - 2; i >= 0; --i) {
            // Eliminates the super-diagonal using row i+1, leaving a diagonal system in which each
            // M_i is resultado[i] over its diagonal. For the three-knot example this gives M_1 =
            // -2 / (20/3) = -0.3, with M_0 = M_2 = 0.
            double factor = matriz[i][2] / matriz[i + 1][1];
            matriz[i][1] = matriz[i][1] - factor * matriz[i + 1][0];
            matriz[i][2] = 0;
            resultado[i] = resultado[i] - factor * resultado[i + 1];
        }

        // second derivatives
        ArrayList<Double> output = new ArrayList<>(n);
        for (int i = 0; i < n; ++i) {
            output.add(i, (resultado[i] / matriz[i][1]));
        }

        return output;
    }

    // Selects the point nearest to the touch, or adds a new point on the curve while there is room.
    // Touches too far from the curve select nothing.
    private void onTouchDown(PointF xy) {
        dragAllowed = true;
        // Only points closer than hitRadius * maxPoints are candidates; if none is, minIndex stays
        // -1. With a 1000 x 1000 content area, hitRadius is about 141 px, so the candidate range
        // is about 707 px and the curve tolerance below is about 99 px.
        float minDistPoint = hitRadius * maxPoints;
        int minIndex = -1;
        int iniSize = this.points.size();
        for (int i = 0; i < this.points.size(); i++) {
            float dist = (float) Math.sqrt(
                    (this.points.get(i).x - xy.x) * (this.points.get(i).x - xy.x)
                            + (this.points.get(i).y - xy.y) * (this.points.get(i).y - xy.y));
            if (dist < minDistPoint) {
                minIndex = i;
                minDistPoint = dist;
            }
        }
        double MAX_DISTANCE_ALLOW = this.hitRadius * 0.7;
        if (distanceToCurve(xy) > MAX_DISTANCE_ALLOW) {
            this.selectedIndex = -1;
            dragAllowed = false;
            return;
        } else {
            // A point is inserted only when the channel holds fewer than maxPoints points and the
            // touch is more than hitRadius from every existing point.
            if (iniSize != maxPoints) {
                // si se puede crear un punto nuevo
                if (minDistPoint > hitRadius) {
                    // si el touch está lejano a los puntos existentes: crear uno nuevo
                    this.points.add(new PointF(xy.x, xy.y));
                    // ordenador los puntos en el eje x
                    Collections.sort(this.points, new Comparator<PointF>() {
                        @Override
                        public int compare(PointF o1, PointF o2) {
                            if (o1.x < o2.x)
                                return -1;
                            if (o1.x > o2.x)
                                return 1;
                            return 0;
                        }
                    });
                    // After sorting by x, which buildCurvePath and computeSpline rely on, the new
                    // point's index is found by matching its exact coordinates.
                    for (int i = 0; i < this.points.size(); i++) {
                        if (this.points.get(i).x == xy.x && this.points.get(i).y == xy.y) {
                            selectedIndex = i;
                            dragAllowed = true;
                            break;
                        }
                    }
                } else {
                    // si el touch está cerca a algún punto existente: seleccionar ese punto para moverlo
                    this.selectedIndex = minIndex;
                }
            } else {
                // si no se pueden crear más puntos nuevos
                this.selectedIndex = minIndex;
                dragAllowed = true;
            }
        }
        invalidate();
    }

    /**
     * Builds a smooth path as a chain of cubic Bezier segments. Each point's tangent is the
     * average of its two adjacent segment vectors, or half the single segment at the ends, and the
     * control points sit a third of that tangent away. E.g. for (0,100), (50,50), (100,0) the
     * first start tangent is (25,-25), so the first control point is (8.3, 91.7). Fewer than two
     * points give an empty path.
     */
    private Path buildCurvePath(ArrayList<PointF> points) {
        Path path = new Path();
        int listSize = points.size();
        int i = 0;
        while (i < points.size() - 1) {
            PointF point = points.get(i);

            //primer punto
            if (i == 0) {
                path.moveTo(points.get(0).x, points.get(0).y);
            }

            // The wrapped indices never affect the result, because the first and last segments
            // take the one-sided branches instead.
            int nextIndex = (i + 1) % listSize;
            int prevIndex = (i - 1) < 0 ? listSize - 1 : i - 1;

            PointF prev = points.get(prevIndex);
            PointF next = points.get(nextIndex);

            //firstDiff
            PointF firstDiff;
            if (i > 0) {
                firstDiff = new PointF((next.x - point.x) * 0.5f + (point.x - prev.x) * 0.5f, (next.y - point.y) * 0.5f + (point.y - prev.y) * 0.5f);
            } else {
                firstDiff = new PointF((next.x - point.x) * 0.5f, (next.y - point.y) * 0.5f);
            }

            //secondDiff
            PointF secondDiff;
            nextIndex = (nextIndex + 1) % listSize;
            PointF nextNext = points.get(nextIndex);
            if (i < listSize - 1 - 1) {
                secondDiff = new PointF((nextNext.x - next.x) * 0.5f + (next.x - point.x) * 0.5f, (nextNext.y - next.y) * 0.5f + (next.y - point.y) * 0.5f);
            } else {
                secondDiff = new PointF((next.x - point.x) * 0.5f, (next.y - point.y) * 0.5f);
            }

            float dashLen = 3.0f;  //"tension"
            PointF cp1 = new PointF(point.x + firstDiff.x / dashLen, point.y + firstDiff.y / dashLen);
            PointF cp2 = new PointF(next.x - secondDiff.x / dashLen, next.y - secondDiff.y / dashLen);
            path.cubicTo(cp1.x, cp1.y, cp2.x, cp2.y, next.x, next.y);
            i++;
        }
        return path;
    }

    /**
     * Gives the colour used for point markers: the channel paint for R, G or B, or a new plain
     * white paint for the composite channel.
     */
    private Paint getSelectedPaint() {
        switch (channelIndex) {
            case 0:
                return redPaint;
            case 1:
                return greenPaint;
            case 2:
                return bluePaint;
        }
        Paint p = new Paint();
        p.setColor(Color.parseColor("#FFFFFF"));
        return p;
    }

    /**
     * Maps view pixels to the unit square with y flipped, so the bottom-left corner becomes (0,0)
     * and the top-right (1,1). E.g. x = padding + contentWidth/2, y = padding + contentHeight/4
     * becomes (0.5, 0.75).
     */
    private PointF[] toNormalizedPoints(ArrayList<PointF> points) {
        PointF[] controlPoints = new PointF[points.size()];
        for (int i = 0; i < points.size(); i++) {
            controlPoints[i] = new PointF((points.get(i).x - padding) / (float) contentWidth, ((float) contentHeight - (points.get(i).y - padding)) / (float) contentHeight);
        }
        return controlPoints;
    }

    /**
     * Writes all four channels, not only the active one, into the curve before notifying, so the
     * listener sees a complete model.
     */
    private void notifyCurveChanged() {
        curve.setBSplineArray(getBlueControlPoints());
        curve.setGSplineArray(getGreenControlPoints());
        curve.setRSplineArray(getRedControlPoints());
        curve.setRgbSplineArray(getRgbCompositeControlPoints());
        listener.onCurveChanged(curve);
    }

    /**
     * newPos is a drag delta, not a position. The end points move along the frame edges, while
     * interior points move freely. Afterwards the moved point is clamped into the padded content
     * area and pushed away from its neighbours in x.
     */
    private void movePoint(PointF newPos) {
        PointF currentPoint = this.points.get(this.selectedIndex);
        int prevPoisition = -1;
        int nextPosition = -1;

        // the end points stay on the frame edges
        if (selectedIndex == 0 || selectedIndex == this.points.size() - 1) {
            // si es el primer punto
            if (this.selectedIndex == 0) {
                // The first point slides horizontally with y pinned to the bottom edge; the branch
                // for x == 0 instead lets it slide along the left edge.
                if (currentPoint.x > 0) {
                    currentPoint.x += newPos.x;
                    currentPoint.y = contentHeight + padding;
                    if (currentPoint.x < 0) {
                        currentPoint.x = 0;
                    }
                } else if (currentPoint.x == 0) {
                    if (currentPoint.y == contentHeight + padding && newPos.x > 0) {
                        currentPoint.x += newPos.x;
                        currentPoint.y = contentHeight + padding;
                    } else {
                        currentPoint.y += newPos.y;
                        if (currentPoint.y > contentHeight) {
                            currentPoint.y = contentHeight;
                        }
                    }
                }
            } else {
                // si es el último punto
                if (currentPoint.y > 0) {
                    // The last point slides vertically with x pinned to the right edge while y is
                    // positive; the other branches let it move along the top edge.
                    currentPoint.x = contentWidth + padding;
                    currentPoint.y += newPos.y;
                    if (currentPoint.y < 0) {
                        currentPoint.y = 0;
                    }
                } else if (currentPoint.x == contentWidth + padding && newPos.y > 0) {
                    currentPoint.y += newPos.y;
                    currentPoint.x = contentWidth + padding;
                } else {
                    currentPoint.x += newPos.x;
                    if (currentPoint.x > contentWidth + padding) {
                        currentPoint.x = contentWidth + padding;
                    }
                }
            }
        } else {
            currentPoint.x += newPos.x;
            currentPoint.y += newPos.y;
        }

        // Clamps into the same padded range the default points use.
        if (currentPoint.x < padding) {
            currentPoint.x = padding;
        }
        if (currentPoint.x > contentWidth + padding) {
            currentPoint.x = contentWidth + padding;
        }
        if (currentPoint.y < padding) {
            currentPoint.y = padding;
        }
        if (currentPoint.y > contentHeight + padding) {
            currentPoint.y = contentHeight + padding;
        }

        if (this.selectedIndex - 1 >= 0) {
            prevPoisition = this.selectedIndex - 1;
        } else {
            prevPoisition = -1;
        }

        if (this.selectedIndex + 1 > this.points.size() - 1) {
            nextPosition = -1;
        } else {
            nextPosition = this.selectedIndex + 1;
        }

        // Minimum horizontal gap in pixels to each neighbour. The point is pushed back rather than
        // allowed to pass a neighbour, so the list stays sorted by x without resorting.
        float dis = 10;
        if (prevPoisition != -1 && currentPoint.x <= (this.points.get(prevPoisition).x + dis)) {
            currentPoint.x = this.points.get(prevPoisition).x + dis;
        }

        if (nextPosition != -1 && currentPoint.x >= (this.points.get(nextPosition).x - dis)) {
            currentPoint.x = this.points.get(nextPosition).x - dis;
        }

        this.points.set(this.selectedIndex, currentPoint);

        notifyCurveChanged();
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // touch coords relative to view
        int[] viewLocation = new int[2];
        v.getLocationOnScreen(viewLocation);
        PointF xy = new PointF(event.getX(), event.getY());

        // Masking drops the pointer index bits, so the cases match whichever pointer triggered the
        // event.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(xy);
                lastTouch = new PointF(event.getX(), event.getY());
                listener.onCurveTouched(curve);
                break;

            case MotionEvent.ACTION_MOVE:
                if (lastTouch != null) {
                    // Deltas come from the previous event rather than the down position, so
                    // movePoint applies small incremental shifts.
                    float dx = event.getX() - lastTouch.x;
                    float dy = event.getY() - lastTouch.y;

                    if (dragAllowed) {
                        movePoint(new PointF(dx, dy));
                    } else {
                        // Returning here skips updating lastTouch, which the next ACTION_DOWN sets
                        // again.
                        return true;
                    }

                }
                lastTouch = new PointF(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_UP:
                listener.onCurveReleased(curve);
                break;
        }
        // Consuming every event keeps the move and up events coming to this view after the down.
        return true;
    }

    /**
     * A null or uninitialised curve is replaced by a new one holding the diagonal default on all
     * four channels; otherwise the field this.curve, which setCurve assigns first, is kept. Either
     * way the composite channel becomes active.
     */
    public void loadCurve(Curve curve) {

        if (curve == null || !curve.isInitialized()) {
            this.curve = Curve.create();
            addDefaultPoints(this.curve.getRgbSliderPositions());
            addDefaultPoints(this.curve.getRedSliderPositions());
            addDefaultPoints(this.curve.getGreenSliderPositions());
            addDefaultPoints(this.curve.getBlueSliderPositions());
        }

        points = this.curve.getRgbSliderPositions();
        selectedIndex = 0;
        maxPoints = 5;
        // With maxPoints 5 this is a tenth of the content diagonal: 1000 x 1000 gives 1414 / 10,
        // about 141 px.
        hitRadius = (float) Math.sqrt(contentWidth * contentWidth + contentHeight * contentHeight) / (maxPoints * 2);
        dragAllowed = true;
    }

    /**
     * Returns the shortest pixel distance from the touch to the active spline by sampling it.
     * Points are truncated to integers and their second derivatives computed. Each segment is then
     * evaluated at steps of div in x with y = a*y1 + b*y2 + h²/6 * ((a³-a)*M1 + (b³-b)*M2), where
     * b is the fraction across the segment and a = 1 - b.
     */
    float distanceToCurve(PointF point) {
        Point[] intPoints = new Point[points.size()];
        for (int i = 0; i < points.size(); i++) {
            PointF fPoint = points.get(i);
            intPoints[i] = new Point((int) fPoint.x, (int) fPoint.y);
        }
        ArrayList<Double> resultado = computeSpline(intPoints);

        int n = resultado.size();
        if (n < 1) {
            return 0;
        }
        double values[] = new double[n];
        for (int i = 0; i < n; i++) {
            values[i] = resultado.get(i);
        }

        int padding2X = 2 * padding;
        int padding2Y = 2 * padding;
        int LineLen = contentWidth - padding2X;
        int LineHeight = contentHeight - padding2Y;
        // Sampling step is a hundredth of the line length in whole pixels; e.g. a 1000 px line is
        // sampled every 10 px.
        int div = LineLen / 100;

        // Squared distances are compared and the root is taken once at the end; the start value is
        // the squared diagonal of the reduced frame.
        float minDistance = LineLen * LineLen + LineHeight * LineHeight;
        for (int i = 0; i < n - 1; i++) {

            // Control points
            Point knot1 = intPoints[i];                         // knot i
            Point knot2 = intPoints[i + 1];                     // knot i + 1

            float y, a, b, diff = (float) (knot2.x - knot1.x);
            for (int x0 = knot1.x; x0 < knot2.x; x0 += div) {
                b = (x0 - knot1.x) / diff;
                a = 1.0f - b;

                y = (float) (a * knot1.y
                        + b * knot2.y
                        + ((diff * diff) / 6) * ((a * a * a - a) * values[i] + (b * b * b - b) * values[i + 1]));

                a = point.y - y;
                b = point.x - x0;

                float dist = (a * a + b * b);
                if (dist < minDistance) {
                    minDistance = dist;
                }
            }
        }

        return (float) Math.sqrt(minDistance);
    }

    /**
     * Each getter normalises one channel's stored pixel points via toNormalizedPoints, whichever
     * channel is active.
     */
    public PointF[] getBlueControlPoints() {
        return toNormalizedPoints(curve.getBlueSliderPositions());
    }

    public PointF[] getGreenControlPoints() {
        return toNormalizedPoints(curve.getGreenSliderPositions());
    }

    public PointF[] getRedControlPoints() {
        return toNormalizedPoints(curve.getRedSliderPositions());
    }

    public PointF[] getRgbCompositeControlPoints() {
        return toNormalizedPoints(curve.getRgbSliderPositions());
    }

    /**
     * Replaces the curve with a fresh default one, then notifies the listener so the new object
     * reaches it.
     */
    public void reset() {
        loadCurve(null);
        invalidate();
        notifyCurveChanged();
    }

    /**
     * Changes contentHeight only. Call it before setCurve, because loadCurve derives hitRadius
     * from the current content size.
     */
    public void setAvailableSize(int width, int height) {
        contentHeight = height - padding * 2;
    }

    /**
     * Switches which list points refers to. The lists live in the curve, so edits go straight into
     * that channel; selectedIndex is not reset.
     */
    public void selectChannel(FilterCreater.FilterType type) {

        switch (type) {
            case CURVE_RGB:
                channelIndex = -1;
                points = curve.getRgbSliderPositions();
                break;
            case CURVE_R:
                channelIndex = 0;
                points = curve.getRedSliderPositions();
                break;
            case CURVE_G:
                channelIndex = 1;
                points = curve.getGreenSliderPositions();
                break;
            case CURVE_B:
                channelIndex = 2;
                points = curve.getBlueSliderPositions();
                break;
        }

        invalidate();
    }

    public void setDrawingEnabled(boolean enabled) {
        drawingEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn, not even the frame, until setDrawingEnabled(true).
        if (!drawingEnabled) {
            return;
        }

        int w = canvas.getWidth();
        int h = canvas.getHeight();

        if (clipBounds == null) {
            clipBounds = new RectF(padding, padding, w - padding, h - padding);
        }

        Utils.drawGridFrame(canvas, clipBounds, forProTools);

        Paint pen = rgbPaint;
        // Other channels are drawn under the active one at alpha 125, clipped to the frame, and
        // only when they have more than two points. Alpha is set back to 255 because the paints
        // are shared.
        if (showOtherLines) {
            for (int i = -1; i < 3; i++) {
                if (channelIndex != i) {
                    ArrayList<PointF> pointstmp = new ArrayList<>();

                    switch (i) {
                        case -1:
                            pen = rgbPaint;
                            pointstmp.addAll(curve.getRgbSliderPositions());
                            break;
                        case 0:
                            pen = redPaint;
                            pointstmp.addAll(curve.getRedSliderPositions());
                            break;
                        case 1:
                            pen = greenPaint;
                            pointstmp.addAll(curve.getGreenSliderPositions());
                            break;
                        case 2:
                            pen = bluePaint;
                            pointstmp.addAll(curve.getBlueSliderPositions());
                            break;
                    }
                    Path pathtmp = buildCurvePath(pointstmp);
                    canvas.save();
                    canvas.clipRect(clipBounds);
                    pen.setAlpha(125);
                    if (pointstmp.size() > 2) {
                        canvas.drawPath(pathtmp, pen);
                    }
                    pen.setAlpha(255);
                    canvas.restore();
                }
            }
        }

        switch (channelIndex) {
            case -1:
                pen = rgbPaint;
                break;
            case 0:
                pen = redPaint;
                break;
            case 1:
                pen = greenPaint;
                break;
            case 2:
                pen = bluePaint;
                break;
        }

        Path path = buildCurvePath(points);

        canvas.save();
        canvas.clipRect(clipBounds);
        canvas.drawPath(path, pen);
        canvas.restore();

        // Each point is a ring: a disc 1.5 times pointRadius in the channel colour, overdrawn by a
        // dark disc of pointRadius.
        for (int i = 0; i < points.size(); i++) {
            pointFillPaint.setColor(getSelectedPaint().getColor());
            canvas.drawCircle(points.get(i).x, points.get(i).y, pointRadius * 1.5f, pointFillPaint);

            pointFillPaint.setColor(Color.parseColor("#141923"));
            canvas.drawCircle(points.get(i).x, points.get(i).y, pointRadius, pointFillPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always asks for the content area plus padding on each side, ignoring the parent's
        // measure specs.
        setMeasuredDimension(contentWidth + padding * 2, contentHeight + padding * 2);
    }

    /**
     * Stores the curve before loadCurve so an initialised model is kept as given; a null or
     * uninitialised one is replaced.
     */
    public void setCurve(Curve curve) {
        this.curve = curve;
        loadCurve(curve);
    }

    public void setShouldshowOtherLine(boolean show) {
        showOtherLines = show;
    }

    public void setForProTools(boolean forProTools) {
        this.forProTools = forProTools;
    }

    /**
     * Receives touched on down, changed after every moved point or reset, and released on up.
     */
    public interface CurveListener {
        void onCurveChanged(Curve curve);

        void onCurveReleased(Curve curve);

        void onCurveTouched(Curve curve);
    }
}

/*
 * Turns an Adjustment model of integer slider values into the float parameters an image filter
 * reads. Getters scale a slider by 1/100 and map it onto a range. Three-band tone arrays hold
 * lift, gain, gamma, offset and power. The red, green and blue curves are three control points
 * each, run through a natural cubic spline into per-level deltas. setOptionValue writes one slider
 * and recomputes only the cached state that depends on it, while setAdjustment and reset rebuild
 * everything. updateShadow and getHighlight store shadowAmount and highlightScale as side effects,
 * so they must run before setToneValues reads those fields.
 */
package app.editor.tools;

import android.graphics.Point;
import android.graphics.PointF;

import com.altarel.photo.filter.editor.protools.models.Adjustment;
import com.altarel.photo.filter.editor.protools.models.Base;
import com.altarel.photo.filter.editor.util.FilterCreater.OptionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class AdjustmentFilter extends BaseEditor {

    public static final OptionType OPTION_TYPE = OptionType.ADJUST;
    /**
     * Working model; getModel and getWorkingAdjustment both hand out this same reference, so
     * callers that edit it change the filter's state directly.
     */
    private Adjustment adjustment;

    /**
     * Neither gammaAmount nor brightnessAmount is reassigned in this class, so every setToneValues
     * call passes offset 0 and power 1.
     */
    private float gammaAmount = 0.0f;
    private float brightnessAmount = 1.0f;
    /**
     * Derived by updateShadow and getHighlight; neutral values are 0 and 1.
     */
    private float shadowAmount = 0.0f;
    private float highlightScale = 1.0f;

    /**
     * Each array has one slot per band: index 0 shadow, 1 mid, 2 highlight, as written by
     * setShadowValues, setMidValues and setHighlightValues. The getters return these live arrays,
     * and initDefaults replaces them with new ones, so a reference taken before a reset no longer
     * tracks the filter.
     */
    private float[] lifts;
    private float[] gains;
    private float[] gammaValues;
    private float[] offsetValues;
    private float[] powerValues;

    /**
     * Curve control points in 0..1 space on both axes; buildCurveDeltas scales them to 0..255.
     */
    private PointF[] masterCurve;
    private PointF[] redCurve;
    private PointF[] greenCurve;
    private PointF[] blueCurve;

    /**
     * Scratch value shared by the slider getters; each call overwrites it with its own result.
     */
    private float currentValue;
    /**
     * Scales the shadow amount, the highlight scale and how far a channel curve's middle point
     * moves.
     */
    private float curveFactor = 0.3f;
    /**
     * Last option passed to setOptionValue.
     */
    private OptionType currentOption = OptionType.NONE;

    public static AdjustmentFilter create() {
        return new AdjustmentFilter();
    }

    public AdjustmentFilter() {
        // Field initialisers have already run here, so initDefaults sees gammaAmount 0 and
        // brightnessAmount 1 and creates a new Adjustment because adjustment is still null.
        initDefaults();
    }

    @Override
    public OptionType getOptionType() {
        return OPTION_TYPE;
    }

    public int getOptionValue(OptionType type) {
        return adjustment.getValue(type);
    }

    public float[] getOffsetValues() {
        return offsetValues;
    }

    public float[] getGains() {
        return gains;
    }

    public float[] getPowerValues() {
        return powerValues;
    }

    public float[] getGammaValues() {
        return gammaValues;
    }

    public float[] getLifts() {
        return lifts;
    }

    /**
     * The float cast comes before the division so it is not integer division: 50 gives 0.5 and -25
     * gives -0.25.
     */
    public float normalize(int value) {
        return (float) value / 100;
    }

    public float getExposure() {
        return normalize(adjustment.exposure);
    }

    public Adjustment getWorkingAdjustment() {
        return adjustment;
    }

    /**
     * Equals (s + 100) / 100: -100 gives 0, 0 gives 1 and 100 gives 2.
     */
    public float getSaturation() {
        float saturation = adjustment.saturation;
        saturation += 100;
        return saturation * 2 / 200;
    }

    /**
     * Half the normalised slider, so 60 gives 0.3 and -100 gives -0.5.
     */
    public float getBrightness() {
        currentValue = normalize(adjustment.brightness);
        currentValue *= 0.5f;
        return currentValue;
    }

    /**
     * Negative values are compressed by half and positive ones are not: -100 gives 0.5, 0 gives 1
     * and 100 gives 2.
     */
    public float getContrast() {
        currentValue = normalize(adjustment.contrast);
        if (currentValue < 0.0f) {
            currentValue = 1.0f + 0.5f * currentValue;
        } else {
            currentValue = 1.0f + currentValue;
        }

        return currentValue;
    }

    /**
     * Both branches yield 1 + v, so 50 gives 1.5 and -50 gives 0.5.
     */
    public float getGamma() {
        currentValue = normalize(adjustment.gamma);
        if (currentValue > 0.0) {
            currentValue = 1.0f + currentValue;
        } else {
            currentValue = 1.0f - Math.abs(currentValue);
        }

        return currentValue;
    }

    /**
     * A positive value sets highlightScale to 1 - 0.3 * v and returns 1, e.g. 100 gives a scale of
     * 0.7. Zero or negative returns 1 + v and sets highlightScale back to 1.
     */
    public float getHighlight() {
        currentValue = normalize(adjustment.highlight);
        if (currentValue > 0.0f) {
            highlightScale = 1.0f - curveFactor * currentValue;
            currentValue = 1.0f;
        } else {
            highlightScale = 1.0f;
            currentValue += 1.0f;
        }
        return currentValue;
    }

    /**
     * Channel sliders normalised on each call; updateCurves reads each of them several times.
     */
    private float redValue() {
        return normalize(adjustment.red);
    }

    private float greenValue() {
        return normalize(adjustment.green);
    }

    private float blueValue() {
        return normalize(adjustment.blue);
    }

    /**
     * Only a negative slider changes shadowAmount, to 0.3 * |v|, e.g. -50 gives 0.15. Zero or
     * positive sets it to 0. Returns the normalised slider.
     */
    public float updateShadow() {

        currentValue = normalize(adjustment.shadow);
        if (currentValue < 0.0f) {
            shadowAmount = curveFactor * Math.abs(currentValue);
        } else {
            shadowAmount = 0.0f;
        }

        return currentValue;
    }

    /**
     * Returned raw, without the 1/100 scaling the other sliders get.
     */
    public float getHue() {
        return adjustment.hue;
    }

    /**
     * Maps the warmth slider onto a colour temperature around 5000, with the warm side spread
     * twice as far. For example, -100 gives 4000, 0 gives 5000, 50 gives 6000 and 100 gives 7000.
     */
    public float getTemperature() {
        float temperature = ((adjustment.warmth) / 100.0f);

        if (temperature < 0.0f) {
            temperature *= 1000.0f;
        } else {
            temperature *= 2000.0f;
        }

        temperature += 5000.0f;

        return temperature;
    }

    /**
     * Net effect is twice the slider, e.g. 50 gives 100 and -30 gives -60.
     */
    public float getTint() {
        float tint = ((adjustment.tint) / 100.0f);

        tint *= 200.0f;

        return tint;
    }

    /**
     * Models that are not an Adjustment are ignored and leave all state untouched. Otherwise the
     * result of copy() becomes the working model, and reapplyAdjustment rebuilds the tone arrays
     * and curves from it. That must come after the assignment because it reads adjustment.
     */
    public void setAdjustment(Base model) {
        if (model instanceof Adjustment) {
            adjustment = ((Adjustment) model).copy();
            reapplyAdjustment();
            setDirty(model.isInitialized());
        }
    }

    @Override
    public Adjustment getModel() {
        return adjustment;
    }

    /**
     * Sliders whose effect is cached (channel curves, tone arrays) trigger a recompute. The others
     * are only stored and read later through their getters. Options not listed fall through and
     * change nothing.
     */
    private void applyOptionValue(OptionType option, int value) {
        switch (option) {
            case HUE:
                adjustment.hue = value;
                break;
            case WARMTH:
                adjustment.warmth = value;
                break;
            case TINT:
                adjustment.tint = value;
                break;
            case RED:
                adjustment.red = value;
                refreshCurves();
                break;
            case GREEN:
                adjustment.green = value;
                refreshCurves();
                break;
            case BLUE:
                adjustment.blue = value;
                refreshCurves();
                break;
            case SHADOW:
                adjustment.shadow = value;
                // Must precede setToneValues, which reads the shadowAmount it sets; highlightScale
                // keeps whatever the last getHighlight call left.
                updateShadow();
                // Argument order maps shadowAmount to lift, getGamma() to gain, highlightScale to
                // gamma, gammaAmount to offset and brightnessAmount to power.
                setToneValues(shadowAmount, getGamma(), highlightScale, gammaAmount, brightnessAmount);

                break;
            case HIGHLIGHT:
                adjustment.highlight = value;
                // Called for its side effect on highlightScale; the returned value is not needed
                // here.
                getHighlight();
                setToneValues(shadowAmount, getGamma(), highlightScale, gammaAmount, brightnessAmount);

                break;
            case SATURATION:
                adjustment.saturation = value;
                break;
            case BRIGHTNESS:
                adjustment.brightness = value;
                break;
            case CONTRAST:
                adjustment.contrast = value;
                break;
            case EXPOSURE:
                adjustment.exposure = value;
                break;
            case GAMMA:
                adjustment.gamma = value;
                // The gamma slider reaches the tone arrays through the gain argument via
                // getGamma().
                setToneValues(shadowAmount, getGamma(), highlightScale, gammaAmount, brightnessAmount);
                break;
            default:
        }
    }

    /**
     * updateCurves rebuilds all three channel point sets, even when only one slider changed; each
     * setter then stores its array and runs buildCurveDeltas.
     */
    private void refreshCurves() {
        updateCurves();
        setRedCurve(redCurve);
        setGreenCurve(greenCurve);
        setBlueCurve(blueCurve);
    }

    private void reapplyAdjustment() {
        // re-apply tone values and colour curves
        updateShadow();
        // Called for its side effect on highlightScale, which the next line reads.
        getHighlight();
        setToneValues(shadowAmount, getGamma(), highlightScale, gammaAmount, brightnessAmount);
        refreshCurves();
    }

    @Override
    public void reset() {
        // initDefaults resets the existing model in place and rebuilds the arrays and curves;
        // onReset currently does nothing.
        initDefaults();
        onReset();
    }


    @Override
    public boolean isDirty() {
        return true;
    }

    public boolean isChanged() {
        return adjustment.hasAdjustments();
    }

    private void onReset() {}

    /**
     * The same path serves every option; applyOptionValue decides what gets recomputed.
     */
    public void setOptionValue(OptionType option, int value) {
        currentOption = option;
        applyOptionValue(option, value);
    }

    /**
     * Solves for a natural cubic spline. Interior rows hold the tridiagonal system, and the first
     * and last rows are identity rows with a zero right side, so both ends get second derivative
     * 0. Fewer than two points returns null. Points that share an x make h1 or h2 zero, and the
     * double division then gives infinite or NaN values instead of throwing.
     */
    private ArrayList<Double> computeSecondDerivatives(Point[] points) {
        double p, sig, h1, h2, d1, d2;

        if (points.length <= 1) {
            return null;
        }

        double[][] matrix = new double[points.length][3];
        double[] result = new double[points.length];

        // create matrix for cubic spline interpolation
        matrix[0][1] = 1;
        matrix[0][0] = 0;
        matrix[0][2] = 0;
        // With the default points (0,0), (127,127) and (255,255): h1 is 127 and h2 is 128, d1 =
        // -127/127 = -1 and d2 = -128/128 = -1. The right side is therefore 0, every second
        // derivative is 0, and the spline is a straight line.
        for (int i = 1; i < points.length - 1; i++) {
            h1 = (points[i].x - points[i - 1].x);
            h2 = (points[i + 1].x - points[i].x);
            d1 = (points[i - 1].y - points[i].y) / h1;
            d2 = (points[i].y - points[i + 1].y) / h2;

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
            sig = matrix[i][0];
            p = sig / matrix[i - 1][1];
            matrix[i][1] -= p * matrix[i - 1][2];
            matrix[i][0] = 0;
            result[i] -= p * result[i - 1];
        }
        // Back substitution clears each super-diagonal, leaving a diagonal system that the final
        // loop divides out.
        for (int i = points.length - 2; i >= 0; i--) {
            sig = matrix[i][2];
            p = sig / matrix[i + 1][1];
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

    /**
     * Produces, for each integer level x from 0 to 255, the signed offset y - x between the spline
     * and the identity line. For example, a spline value of 120 at x 100 gives 20, and 80 gives
     * -20. A null or empty array returns null.
     */
    private ArrayList<Float> buildCurveDeltas(PointF[] points) {
        // copy all values into points struct, these will be sorted
        // and destroyed, while the curve->points will remain unchanged
        if (points == null || points.length <= 0) {
            return null;
        }

        // The array clone is shallow, but sorting only reorders references, so the caller's array
        // keeps its order.
        PointF[] sortedPoints = points.clone();

        //sort the array
        Arrays.sort(sortedPoints, new Comparator<PointF>() {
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

        Point[] pointsHolder = new Point[sortedPoints.length];
        for (int i = 0; i < points.length; i++) {
            // Scaling truncates toward zero, so 0.5 becomes 127 rather than 128.
            pointsHolder[i] = new Point((int) (sortedPoints[i].x * 255), (int) (sortedPoints[i].y * 255));
        }

        ArrayList<Point> curvePoints = interpolateCurve(pointsHolder);

        int firstX = curvePoints.get(0).x;
        // Prepends points with y 0 for x from firstX down to 0. Inserting at index 0 while i falls
        // keeps x ascending.
        if (firstX > 0) {
            for (int i = firstX; i >= 0; i--) {
                curvePoints.add(0, new Point(i, 0));
            }
        }

        // Extends the curve at y 255 from one past the last interpolated x up to 255.
        for (int i = curvePoints.get(curvePoints.size() - 1).x + 1; i <= 255; i++) {
            curvePoints.add(new Point(i, 255));
        }

        ArrayList<Float> deltas = new ArrayList<>(curvePoints.size());

        for (Point point : curvePoints) {
            Point identity = new Point(point.x, point.x);

            // The identity point shares x, so this distance reduces to |x - y|, and the sign step
            // below makes it y - x.
            float distance = (float) Math.sqrt(Math.pow(identity.x - point.x, 2) + Math.pow(identity.y - point.y, 2));
            if (identity.y > point.y) {
                distance = -distance;
            }

            deltas.add(distance);
        }

        return deltas;
    }

    /**
     * Evaluates the spline at every integer x from each control point up to, but not including,
     * the next. Each value is clamped to 0..255 and rounded. When control x runs from 0 to 255,
     * that yields 255 samples (x 0..254), so the last control point is appended to supply x 255.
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
                // t is the fraction of the way across the segment; a and b weight its left and
                // right ends.
                double t = (double) (x - points[i].x) / (points[i + 1].x - points[i].x);
                double a = 1 - t;
                double b = t;
                double h = points[i + 1].x - points[i].x;

                // Linear interpolation plus the cubic spline correction. When both second
                // derivatives are 0 the correction vanishes, e.g. halfway between y 0 and 255
                // gives 127.5, which rounds to 128.
                double y = a * points[i].y + b * points[i + 1].y + (h * h / 6) * ((a * a * a - a) * res[i] + (b * b * b - b) * res[i + 1]);
                if (y > 255.0) {
                    y = 255.0;
                } else if (y < 0.0) {
                    y = 0.0;
                }

                outputPoints.add(new Point(x, (int) Math.round(y)));
            }
        }

        if (outputPoints.size() == 255) {
            outputPoints.add(points[points.length - 1]);
        }

        return outputPoints;
    }

    /**
     * Each channel's middle control point moves from (0.5, 0.5) along the anti-diagonal by 0.3 *
     * |v| * cos(pi/4). For v = 1 that is about 0.212, giving (0.288, 0.712), which bows the curve
     * above identity so its deltas are positive. v = -1 gives (0.712, 0.288), and 0 leaves (0.5,
     * 0.5). The point is listed last, but buildCurveDeltas sorts by x.
     */
    private void updateCurves() {
        if (redValue() > 0.0f) {
            float r = 0.5f - curveFactor * redValue() * (float) Math.cos(Math.PI / 4.0f);
            float g = curveFactor * redValue() * (float) Math.sin(Math.PI / 4.0f) + 0.5f;

            redCurve = new PointF[]{new PointF(0, 0), new PointF(1.0f, 1.0f), new PointF(r, g)};

        } else {
            float r = curveFactor * Math.abs(redValue()) * (float) Math.cos(Math.PI / 4.0f) + 0.5f;
            float g = 0.5f - curveFactor * Math.abs(redValue()) * (float) Math.sin(Math.PI / 4.0f);
            redCurve = new PointF[]{new PointF(0, 0), new PointF(1.0f, 1.0f), new PointF(r, g)};
        }

        if (greenValue() > 0.0f) {
            float r = 0.5f - curveFactor * greenValue() * (float) Math.cos(Math.PI / 4.0f);
            float g = curveFactor * greenValue() * (float) Math.sin(Math.PI / 4.0f) + 0.5f;

            greenCurve = new PointF[]{new PointF(0, 0), new PointF(1.0f, 1.0f), new PointF(r, g)};

        } else {
            float r = curveFactor * Math.abs(greenValue()) * (float) Math.cos(Math.PI / 4.0f) + 0.5f;
            float g = 0.5f - curveFactor * Math.abs(greenValue()) * (float) Math.sin(Math.PI / 4.0f);
            greenCurve = new PointF[]{new PointF(0, 0), new PointF(1.0f, 1.0f), new PointF(r, g)};
        }

        if (blueValue() > 0.0f) {
            float r = 0.5f - curveFactor * blueValue() * (float) Math.cos(Math.PI / 4.0f);
            float g = curveFactor * blueValue() * (float) Math.sin(Math.PI / 4.0f) + 0.5f;

            blueCurve = new PointF[]{new PointF(0, 0), new PointF(1.0f, 1.0f), new PointF(r, g)};

        } else {
            float r = curveFactor * Math.abs(blueValue()) * (float) Math.cos(Math.PI / 4.0f) + 0.5f;
            float g = 0.5f - curveFactor * Math.abs(blueValue()) * (float) Math.sin(Math.PI / 4.0f);
            blueCurve = new PointF[]{new PointF(0, 0), new PointF(1.0f, 1.0f), new PointF(r, g)};
        }
    }

    /**
     * An existing Adjustment is reset in place rather than replaced. shadowAmount and
     * highlightScale return to neutral; gammaAmount and brightnessAmount are not reset, so their
     * current values reach the tone arrays.
     */
    public void initDefaults() {
        if (adjustment == null) {
            adjustment = new Adjustment();
        } else {
            adjustment.reset();
        }

        // New arrays on every call, so references returned earlier by the tone getters no longer
        // reflect the filter.
        lifts = new float[]{0, 0, 0};
        gains = new float[]{1, 1, 1};
        gammaValues = new float[]{1, 1, 1};
        offsetValues = new float[]{0, 0, 0};
        powerValues = new float[]{1, 1, 1};

        shadowAmount = 0.0f;
        highlightScale = 1.0f;
        // Gain is the literal 1 here rather than getGamma(), since the model was just reset.
        setToneValues(shadowAmount, 1.0f, highlightScale, gammaAmount, brightnessAmount);

        // pts is one array shared by the red, green and blue fields; masterCurve gets its own
        // array with the same values.
        PointF[] pts = new PointF[]{new PointF(0.0f, 0.0f), new PointF(0.5f, 0.5f), new PointF(1.0f, 1.0f)};

        masterCurve = new PointF[] { new PointF(0.0f, 0.0f), new PointF(0.5f, 0.5f), new PointF(1.0f, 1.0f)};
        redCurve = pts;
        greenCurve = pts;
        blueCurve = pts;

        // Each setter stores its array and runs buildCurveDeltas on it.
        setMasterCurve(masterCurve);
        setRedCurve(redCurve);
        setGreenCurve(greenCurve);
        setBlueCurve(blueCurve);
    }

    /**
     * Stores the caller's array itself, so later edits to its points show through this field.
     */
    public void setBlueCurve(PointF[] blueCurve) {
        this.blueCurve = blueCurve;
        buildCurveDeltas(this.blueCurve);
    }

    public void setGreenCurve(PointF[] greenCurve) {
        this.greenCurve = greenCurve;
        buildCurveDeltas(this.greenCurve);
    }

    /**
     * Writes only slot 2 of each tone array.
     */
    public void setHighlightValues(float lift, float gain, float gamma, float offset, float power) {
        lifts[2] = lift;
        gains[2] = gain;
        gammaValues[2] = gamma;
        offsetValues[2] = offset;
        powerValues[2] = power;
    }

    /**
     * Writes only slot 1 of each tone array.
     */
    public void setMidValues(float lift, float gain, float gamma, float offset, float power) {
        lifts[1] = lift;
        gains[1] = gain;
        gammaValues[1] = gamma;
        offsetValues[1] = offset;
        powerValues[1] = power;
    }

    /**
     * Copies the same five values into every band; the bands are independent, so call order does
     * not matter.
     */
    public void setToneValues(float lift, float gain, float gamma, float offset, float power) {
        setShadowValues(lift, gain, gamma, offset, power);
        setMidValues(lift, gain, gamma, offset, power);
        setHighlightValues(lift, gain, gamma, offset, power);
    }

    public void setRedCurve(PointF[] redCurve) {
        this.redCurve = redCurve;
        buildCurveDeltas(this.redCurve);
    }

    /**
     * Writes only slot 0 of each tone array.
     */
    public void setShadowValues(float lift, float gain, float gamma, float offset, float power) {
        lifts[0] = lift;
        gains[0] = gain;
        gammaValues[0] = gamma;
        offsetValues[0] = offset;
        powerValues[0] = power;
    }

    public void setMasterCurve(PointF[] masterCurve) {
        this.masterCurve = masterCurve;
        buildCurveDeltas(this.masterCurve);
    }
}

/*
 * Builds a per-channel tone curve for one of seven fixed colour presets and hands it, together
 * with focus-region settings, to the single ToneCurveFocusFilter held in this group. The
 * constructor creates and adds that child once. updateCurves rebuilds all four control-point
 * arrays from the mode, the fixed low and high points and a focus intensity. updateFocus
 * separately pushes the focal geometry, taking the aspect ratio from the bitmap that IFilterConfig
 * reports as current. The two update methods set different properties on the curve filter and each
 * takes its own focusIntensity argument, so a caller that wants both to reflect a new value passes
 * it to both.
 */
package com.altarel.photo.filter.editor.customfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;

import filters.ToneCurveFocusFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

public class VintageFilter extends GPUImageFilterGroup {
    /**
     * VINTAGE_NONE reaches the empty branch in updateCurves, which leaves the red, green and blue
     * curves without points and the composite curve at identity.
     */
    public enum Mode {
        VINTAGE_NONE,
        VINTAGE1,
        VINTAGE2,
        VINTAGE3,
        VINTAGE4,
        VINTAGE5,
        VINTAGE6,
        VINTAGE7
    }

    /**
     * The constructor always replaces this default with the caller's mode.
     */
    private Mode mode = Mode.VINTAGE1;
    // Curve
    private ToneCurveFocusFilter curveFilter;
    /**
     * lowPoint and highPoint are the x positions of the shadow and highlight bends, and intensity
     * scales how far each bend moves off the identity diagonal; the constructor sets them to 0.2,
     * 0.8 and 0.1.
     */
    private float lowPoint;
    private float highPoint;
    private float intensity;

    /**
     * The curve filter is created and added to the group here, so both update methods can rely on
     * curveFilter being non-null.
     */
    public VintageFilter(Context context, Mode mode) {
        this.mode = mode;
        this.lowPoint = 0.2f;
        this.highPoint = 0.8f;
        this.intensity = 0.1f;
        this.curveFilter = new ToneCurveFocusFilter();
        this.addFilter(this.curveFilter);
    }

    /**
     * Fresh lists are built on every call, so nothing from an earlier mode or intensity carries
     * over, and all four arrays on the curve filter are replaced each time.
     */
    public void updateCurves(float focusIntensity) {

        ArrayList<PointF> rgbCompositePoints = new ArrayList<PointF>();
        ArrayList<PointF> redPoints = new ArrayList<PointF>();
        ArrayList<PointF> greenPoints = new ArrayList<PointF>();
        ArrayList<PointF> bluePoints = new ArrayList<PointF>();

        // get common parameters
        float lowPoint = this.lowPoint;
        float highPoint = this.highPoint;
        // cos(π/4) ≈ 0.7071. Moving a diagonal point by k in x and −k in y puts it √2·k off the
        // line y = x, so with k = d·0.7071 the point ends up exactly d = intensity·focusIntensity
        // from the identity curve.
        float angleModifier = (float) Math.cos(Math.PI / 4);

        // set up the mode
        rgbCompositePoints.add(new PointF(0.0f, 0.0f));
        rgbCompositePoints.add(new PointF(1.0f, 1.0f));
        switch (this.mode) {
            case VINTAGE1:
            {
                // Worked example at focusIntensity 1: 0.1·1·0.7071 ≈ 0.0707, which gives red
                // points (0.2707, 0.1293) and (0.7293, 0.8707). Shadows go down and highlights go
                // up, an S-curve that raises red contrast. The points stay inside the unit square
                // only while deltaModifier ≤ 0.2.
                float deltaModifier = this.intensity * focusIntensity * angleModifier;
                float redLowPoint = lowPoint;
                float redHighPoint = highPoint;


                redPoints.add(new PointF(0,0));
                redPoints.add(new PointF(redLowPoint + deltaModifier, redLowPoint - deltaModifier));

                redPoints.add(new PointF(0.5f, 0.5f));

                redPoints.add(new PointF(redHighPoint - deltaModifier, redHighPoint + deltaModifier));
                redPoints.add(new PointF(1, 1));

                float blueLowPoint = lowPoint;
                float blueHighPoint = highPoint;
                bluePoints.add(new PointF(0, 0));
                // Blue gets the mirrored shifts, (0.1293, 0.2707) and (0.8707, 0.7293) at the same
                // intensity, lifting blue shadows and lowering blue highlights.
                bluePoints.add(new PointF(blueLowPoint - deltaModifier, blueLowPoint + deltaModifier));
                bluePoints.add(new PointF(0.5f, 0.5f));
                bluePoints.add(new PointF(blueHighPoint + deltaModifier, blueHighPoint - deltaModifier));
                bluePoints.add(new PointF(1, 1));

                // Green keeps a plain identity curve in this mode.
                greenPoints.add(new PointF(0, 0));
                greenPoints.add(new PointF(1, 1));

                break;
            }

            case VINTAGE2:
            {
                float deltaModifier = this.intensity * focusIntensity * angleModifier;
                float redLowPoint = lowPoint;
                float redHighPoint = highPoint;
                redPoints.add(new PointF(0,0));
                // The red bend is the reverse of VINTAGE1's, and green gets the contrast-raising
                // S-curve instead.
                redPoints.add(new PointF(redLowPoint - deltaModifier, redLowPoint + deltaModifier));
                redPoints.add(new PointF(0.5f, 0.5f));
                redPoints.add(new PointF(redHighPoint + deltaModifier, redHighPoint - deltaModifier));
                redPoints.add(new PointF(1, 1));

                float greenLowPoint = lowPoint;
                float greenHighPoint = highPoint;
                greenPoints.add(new PointF(0, 0));
                greenPoints.add(new PointF(greenLowPoint + deltaModifier, greenLowPoint - deltaModifier));
                greenPoints.add(new PointF(0.5f, 0.5f));
                greenPoints.add(new PointF(greenHighPoint - deltaModifier, greenHighPoint + deltaModifier));
                greenPoints.add(new PointF(1, 1));

                float blueLowPoint = lowPoint;
                float blueHighPoint = highPoint;
                bluePoints.add(new PointF(0, 0));
                // Blue gets only a lowered shadow point; above 0.5 its curve runs straight to
                // (1,1).
                bluePoints.add(new PointF(blueLowPoint + deltaModifier, blueLowPoint - deltaModifier));
                bluePoints.add(new PointF(0.5f, 0.5f));
                bluePoints.add(new PointF(1, 1));
                break;
            }
            case VINTAGE3:
            {
                float deltaModifier = this.intensity * focusIntensity * angleModifier;
                float redLowPoint = lowPoint;
                float redHighPoint = highPoint;
                redPoints.add(new PointF(0,0));
                redPoints.add(new PointF(redLowPoint + deltaModifier, redLowPoint - deltaModifier));
                redPoints.add(new PointF(0.5f, 0.5f));
                redPoints.add(new PointF(redHighPoint - deltaModifier, redHighPoint + deltaModifier));

                redPoints.add(new PointF(1, 1));

                // Blue and green get only a highlight point moved right and down, e.g. (0.8707,
                // 0.7293), which darkens their upper tones while red keeps the full S-curve.
                float blueHighPoint = highPoint;
                bluePoints.add(new PointF(0, 0));
                bluePoints.add(new PointF(0.5f, 0.5f));
                bluePoints.add(new PointF(blueHighPoint + deltaModifier, blueHighPoint - deltaModifier));

                bluePoints.add(new PointF(1, 1));

                float greenHighPoint = highPoint;
                greenPoints.add(new PointF(0, 0));
                greenPoints.add(new PointF(0.5f, 0.5f));
                greenPoints.add(new PointF(greenHighPoint + deltaModifier, greenHighPoint - deltaModifier));
                greenPoints.add(new PointF(1, 1));
                break;
            }

            case VINTAGE4:
            {
                float deltaModifier = this.intensity * focusIntensity * angleModifier;
                float greenLowPoint = lowPoint;
                // Green shadows are pulled down, while below red highlights are raised and blue
                // highlights lowered.
                greenPoints.add(new PointF(0, 0));
                greenPoints.add(new PointF(greenLowPoint + deltaModifier, greenLowPoint - deltaModifier));
                greenPoints.add(new PointF(0.5f, 0.5f));
                greenPoints.add(new PointF(1.0f, 1.0f));

                float redHighPoint = highPoint;
                redPoints.add(new PointF(0, 0));
                redPoints.add(new PointF(0.5f, 0.5f));
                redPoints.add(new PointF(redHighPoint - deltaModifier, redHighPoint + deltaModifier));
                redPoints.add(new PointF(1, 1));

                float blueHighPoint = highPoint;
                bluePoints.add(new PointF(0, 0));
                bluePoints.add(new PointF(0.5f, 0.5f));
                bluePoints.add(new PointF(blueHighPoint + deltaModifier, blueHighPoint - deltaModifier));
                bluePoints.add(new PointF(1, 1));
                break;
            }

            case VINTAGE5:
            {
                // The extra 1.5 factor enlarges this mode's shift: at focusIntensity 1 it is
                // 0.1·0.7071·1.5 ≈ 0.1061.
                float deltaModifier = this.intensity * focusIntensity * (angleModifier * 1.5f);

                float blueLowPoint = lowPoint;
                bluePoints.add(new PointF(0, 0));
                bluePoints.add(new PointF(blueLowPoint - deltaModifier, blueLowPoint + deltaModifier));
                bluePoints.add(new PointF(0.5f, 0.5f));

                bluePoints.add(new PointF(1, 1));

                float redHighPoint = highPoint;
                // The list already holds (0,0) and (1,1) from above; without clearing, those
                // points would appear twice and the list would be out of x order.
                rgbCompositePoints.clear();
                rgbCompositePoints.add(new PointF(0, 0));
                rgbCompositePoints.add(new PointF(0.5f, 0.5f));
                // The highlight lift goes on the composite curve, so it reaches every channel:
                // (0.6939, 0.9061) at focusIntensity 1.
                rgbCompositePoints.add(new PointF(redHighPoint - deltaModifier, redHighPoint + deltaModifier));
                rgbCompositePoints.add(new PointF(1, 1));


                // Red and green get two-point identity curves, so the per-channel pass leaves them
                // unchanged.
                redPoints.add(new PointF(0, 0));
                redPoints.add(new PointF(1, 1));



                greenPoints.add(new PointF(0, 0));
                greenPoints.add(new PointF(1, 1));
                break;
            }

            case VINTAGE6:
            {
                float deltaModifier = this.intensity * focusIntensity * angleModifier;
                float greenLowPoint = lowPoint;
                greenPoints.add(new PointF(0, 0));
                greenPoints.add(new PointF(greenLowPoint - deltaModifier, greenLowPoint + deltaModifier));
                greenPoints.add(new PointF(0.5f, 0.5f));
                greenPoints.add(new PointF(1, 1));

                float redHighPoint = highPoint;
                redPoints.add(new PointF(0, 0));
                redPoints.add(new PointF(0.5f, 0.5f));
                redPoints.add(new PointF(redHighPoint - deltaModifier, redHighPoint + deltaModifier));
                redPoints.add(new PointF(1, 1));

                // blueLowPoint holds highPoint (0.8), so this blue bend is a highlight point,
                // (0.8707, 0.7293) at focusIntensity 1, darkening blue highlights.
                float blueLowPoint = highPoint;
                bluePoints.add(new PointF(0, 0));
                bluePoints.add(new PointF(0.5f, 0.5f));
                bluePoints.add(new PointF(blueLowPoint + deltaModifier, blueLowPoint - deltaModifier));
                bluePoints.add(new PointF(1, 1));
                break;
            }

            case VINTAGE7:
            {
                // This mode lowers green shadows and raises red shadows. It lifts highlights on
                // the composite curve as VINTAGE5 does, but with the unscaled delta, and leaves
                // blue at identity.
                float deltaModifier = this.intensity * focusIntensity * angleModifier;
                float greenLowPoint = lowPoint;
                greenPoints.add(new PointF(0, 0));
                greenPoints.add(new PointF(greenLowPoint + deltaModifier, greenLowPoint - deltaModifier));
                greenPoints.add(new PointF(0.5f, 0.5f));
                greenPoints.add(new PointF(1, 1));

                float redLowPoint = lowPoint;
                float redHighPoint = highPoint;


                redPoints.add(new PointF(0, 0));
                redPoints.add(new PointF(redLowPoint - deltaModifier, redLowPoint + deltaModifier));
                redPoints.add(new PointF(0.5f, 0.5f));
                redPoints.add(new PointF(1, 1));

                // Cleared for the same reason as in VINTAGE5: the identity points added before the
                // switch would otherwise be duplicated.
                rgbCompositePoints.clear();
                rgbCompositePoints.add(new PointF(0, 0));
                rgbCompositePoints.add(new PointF(0.5f, 0.5f));
                rgbCompositePoints.add(new PointF(redHighPoint - deltaModifier, redHighPoint + deltaModifier));
                rgbCompositePoints.add(new PointF(1, 1));


                bluePoints.add(new PointF(0, 0));
                bluePoints.add(new PointF(1, 1));
                break;
            }

            // The red, green and blue lists stay empty here and are still passed on below as
            // zero-length arrays.
            case VINTAGE_NONE:
            default:
                break;
        }

        // Each list becomes an array in the order it was built, and the curve filter receives all
        // four on every call, including empty ones.
        PointF[] rgbCompositePointsArray = rgbCompositePoints.toArray(new PointF[rgbCompositePoints.size()]);
        this.curveFilter.setRgbCompositeControlPoints(rgbCompositePointsArray);

        PointF[] redPointsArray = redPoints.toArray(new PointF[redPoints.size()]);
        this.curveFilter.setRedControlPoints(redPointsArray);

        PointF[] greenPointsArray = greenPoints.toArray(new PointF[greenPoints.size()]);
        this.curveFilter.setGreenControlPoints(greenPointsArray);

        PointF[] bluePointsArray = bluePoints.toArray(new PointF[bluePoints.size()]);
        this.curveFilter.setBlueControlPoints(bluePointsArray);
    }

    /**
     * Reads the dimensions from whatever bitmap IFilterConfig holds as current; a null bitmap
     * throws NullPointerException at getWidth.
     */
    public void updateFocus(PointF focalPoint, float focusIntensity, float focusSlope, float focusAngle) {
        Bitmap bitmap = IFilterConfig.getConfig().getCurrentBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The float casts keep the fraction: a 1920-wide, 1080-tall bitmap gives 0.5625, where
        // integer division would give 0.
        float aspectRatio = (float) height / (float) width;
        this.curveFilter.setAspectRatio(aspectRatio);
        this.curveFilter.setFocalPoint(focalPoint);
        this.curveFilter.setFocalAngle(focusAngle);
        this.curveFilter.setFocusIntensity(focusIntensity);
        // Falloff is intensity minus slope, e.g. intensity 0.8 and slope 0.3 give 0.5.
        this.curveFilter.setFocusFalloff(focusIntensity - focusSlope);
    }
}

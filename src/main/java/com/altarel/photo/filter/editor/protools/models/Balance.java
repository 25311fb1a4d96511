/*
 * Extends Curve with a shadow, midtone and highlight cursor value per colour channel, kept in
 * three four-slot int arrays indexed through channelIndex. createBalance is the factory that fills
 * the four spline arrays with the six-point default curve; a plain new Balance() leaves them null
 * unless deserialization fills them. Cursor reads and writes both go through channelIndex, which
 * maps GREEN to 1, BLUE to 2, RGB to 3 and every other option, RED included, to 0.
 */
package com.altarel.photo.filter.editor.protools.models;

import android.graphics.PointF;

import com.altarel.photo.filter.editor.util.FilterCreater;

import com.google.gson.annotations.SerializedName;

public class Balance extends Curve {

    /**
     * shadowPoint and highlightPoint also serve as x and y of the second and fifth points in
     * createDefaultCurve, so changing them moves the default curve.
     */
    private float shadowPoint = 0.2f;
    private float midToneValue = 0.5f;
    private float highlightPoint = 0.8f;

    /**
     * Four slots in channelIndex order: red, green, blue, RGB; the midtone and highlight arrays
     * use the same layout.
     */
    @SerializedName("shadowCursorValues")
    private int[] shadowCursorValues = new int[]{0,0,0,0};

    @SerializedName("midToneCursorValues")
    private int[] midToneCursorValues = new int[]{0,0,0,0};

    @SerializedName("highlightCursorValues")
    private int[] highlightCursorValues = new int[]{0,0,0,0};

    /**
     * Each channel gets its own array from createDefaultCurve, so editing one channel's points in
     * place leaves the others unchanged. Curve's private initialize does not run here, so the
     * inherited slider-position lists stay null.
     */
    private void initialize() {
        PointF[] defaultCurvePoints = createDefaultCurve();
        PointF[] defaultRGBSplineCurve = defaultCurvePoints;
        setRgbSplineArray(defaultRGBSplineCurve);
        PointF[] defaultCurvePoints2 = createDefaultCurve();
        setRSplineArray(defaultCurvePoints2);
        PointF[] defaultCurvePoints3 = createDefaultCurve();
        setGSplineArray(defaultCurvePoints3);
        PointF[] defaultCurvePoints4 = createDefaultCurve();
        setBSplineArray(defaultCurvePoints4);
    }

    public static Balance createBalance() {
        Balance balance = new Balance();
        balance.initialize();
        return balance;
    }

    /**
     * Example: BLUE gives 2, so setCursorValue(SHADOW, BLUE, v) writes shadowCursorValues[2].
     */
    private int channelIndex(FilterCreater.OptionType type) {
        switch (type){
            case GREEN: return 1;
            case BLUE: return 2;
            case RGB: return 3;
        }
        return 0;
    }

    public PointF[] getCurvePoints(FilterCreater.OptionType option) {
        switch (channelIndex(option)) {
            case 0: return getRSplineArray();
            case 1: return getGSplineArray();
            case 2: return getBSplineArray();
            case 3: return getRgbSplineArray();
            default:PointF[] defaultSplineCurve = createDefaultCurve();return defaultSplineCurve;
        }
    }


    /**
     * Writes straight into the array the getter returns; a selectedOption other than SHADOW,
     * MIDTONE or HIGHLIGHT changes nothing.
     */
    public void setCursorValue(FilterCreater.OptionType selectedOption, FilterCreater.OptionType channel, int value) {
        int channelIndex = channelIndex(channel);
        switch (selectedOption){
            case SHADOW:  getShadowCursorValues()[channelIndex] = value; break;
            case MIDTONE: getMidToneCursorValues()[channelIndex] = value; break;
            case HIGHLIGHT:getHighlightCursorValues()[channelIndex] = value; break;
        }
    }

    /**
     * Builds fresh PointF objects on each call; with the default fields the x,y pairs are 0, 0.2,
     * 0.5, 0.55, 0.8 and 1, all on the identity line.
     */
    public PointF[] createDefaultCurve() {
        PointF[] defaultCurvePoints = new PointF[6];
        defaultCurvePoints[0] = new PointF(0.0f,0.0f);
        defaultCurvePoints[1] = new PointF(shadowPoint,shadowPoint);
        defaultCurvePoints[2] = new PointF(0.5f,0.5f);
        defaultCurvePoints[3] = new PointF(0.55f,0.55f);
        defaultCurvePoints[4] = new PointF(highlightPoint,highlightPoint);
        defaultCurvePoints[5] = new PointF(1.0f,1.0f);
        return defaultCurvePoints;
    }

    public int[] getHighlightCursorValues() {
        return highlightCursorValues;
    }

    public float getHighlightPoint() {
        return highlightPoint;
    }

    public int[] getMidToneCursorValues() {
        return midToneCursorValues;
    }

    public float getMidToneValue() {
        return midToneValue;
    }

    /**
     * Mirror of setCursorValue; an unmatched selectedOption reads as 0, the starting value of
     * every slot.
     */
    public int getCursorValue(FilterCreater.OptionType selectedOption, FilterCreater.OptionType options) {
        int curveIndex = channelIndex(options);
        switch (selectedOption){
            case SHADOW: return getShadowCursorValues()[curveIndex];
            case MIDTONE:return getMidToneCursorValues()[curveIndex];
            case HIGHLIGHT:return getHighlightCursorValues()[curveIndex];
            default:return 0;
        }
    }

    public int[] getShadowCursorValues() {
        return shadowCursorValues;
    }

    public float getShadowPoint() {
        return shadowPoint;
    }
}

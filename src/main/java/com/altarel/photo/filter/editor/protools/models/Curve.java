/*
 * Holds per-channel tone curves as PointF spline arrays for RGB, red, green and blue, plus
 * matching lists of slider positions, all persisted under their SerializedName keys. create is the
 * factory that sets three-point identity curves and empty slider lists; new Curve() leaves every
 * field null. Getters and setters hand out and keep the arrays and lists by reference, so a caller
 * that edits a returned array changes the model itself.
 */
package com.altarel.photo.filter.editor.protools.models;

import android.graphics.PointF;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Curve extends Base {

    public static Curve create(){
        Curve curve = new Curve();
        curve.initialize();
        return curve;
    }

    @SerializedName("rgbSliderPositions")
    private ArrayList<PointF> rgbSliderPositions;

    @SerializedName("redSliderPositions")
    private ArrayList<PointF> redSliderPositions;

    @SerializedName("greenSliderPositions")
    private ArrayList<PointF> greenSliderPositions;

    @SerializedName("blueSliderPositions")
    private ArrayList<PointF> blueSliderPositions;

    @SerializedName("rgbSplineArray")
    private PointF[] rgbSplineArray;

    @SerializedName("rSplineArray")
    private PointF[] rSplineArray;

    @SerializedName("gSplineArray")
    private PointF[] gSplineArray;

    @SerializedName("bSplineArray")
    private PointF[] bSplineArray;

    /**
     * rSplineArray, gSplineArray and bSplineArray start as one shared array, so an in-place edit
     * through one is seen by the other two until a setter replaces it; rgbSplineArray gets its own
     * array. The points run (0,0), (0.5,0.5), (1,1).
     */
    private void initialize() {
        PointF[] defCurve = new PointF[]{
                new PointF(0.0f, 0.0f),
                new PointF(0.5f, 0.5f),
                new PointF(1.0f, 1.0f)
        };
        rgbSplineArray = new PointF[]{
                new PointF(0.0f, 0.0f),
                new PointF(0.5f, 0.5f),
                new PointF(1.0f, 1.0f)
        };
        rSplineArray = defCurve;
        gSplineArray = defCurve;
        bSplineArray = defCurve;

        // Slider lists start empty rather than null, so callers may add to them directly after
        // create.
        rgbSliderPositions = new ArrayList<>();
        redSliderPositions = new ArrayList<>();
        greenSliderPositions = new ArrayList<>();
        blueSliderPositions = new ArrayList<>();
    }

    public ArrayList<PointF> getBlueSliderPositions() {
        return blueSliderPositions;
    }

    public ArrayList<PointF> getGreenSliderPositions() {
        return greenSliderPositions;
    }

    public ArrayList<PointF> getRedSliderPositions() {
        return redSliderPositions;
    }

    public ArrayList<PointF> getRgbSliderPositions() {
        return rgbSliderPositions;
    }
    public PointF[] getRgbSplineArray() {
        return rgbSplineArray;
    }

    public PointF[] getBSplineArray() {
        return bSplineArray;
    }

    public PointF[] getGSplineArray() {
        return gSplineArray;
    }

    public PointF[] getRSplineArray() {
        return rSplineArray;
    }

    public void setRgbSplineArray(PointF[] rgbSplineArray) {
        this.rgbSplineArray = rgbSplineArray;
    }

    public void setBSplineArray(PointF[] bSplineArray) {
        this.bSplineArray = bSplineArray;
    }

    public void setGSplineArray(PointF[] gSplineArray) {
        this.gSplineArray = gSplineArray;
    }

    public void setRSplineArray(PointF[] rSplineArray) {
        this.rSplineArray = rSplineArray;
    }
}

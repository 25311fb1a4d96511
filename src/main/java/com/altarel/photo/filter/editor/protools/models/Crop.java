/*
 * Serializable record of a crop: start and end points, the source image size as ints, a dev width
 * and height as doubles, a rect size, flip factors and two rotation values, all stored under their
 * SerializedName keys. Apart from getAspectRatio it only stores and returns values; the start and
 * end PointF objects are kept by reference, so changing a point after setStart or setEnd changes
 * the crop as well.
 */
package com.altarel.photo.filter.editor.protools.models;

import android.graphics.PointF;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Crop implements Serializable {

    @SerializedName("start")
    private PointF start;

    @SerializedName("end")
    private PointF end;

    @SerializedName("imageWidth")
    private int imageWidth;

    @SerializedName("imageHeight")
    private int imageHeight;

    @SerializedName("devWidth")
    private double devWidth;

    @SerializedName("devHeight")
    private double devHeight;

    @SerializedName("rectWidth")
    private double rectWidth;

    @SerializedName("rectHeight")
    private double rectHeight;

    @SerializedName("hFlip")
    private int hFlip;

    @SerializedName("vFlip")
    private int vFlip;

    @SerializedName("rotation")
    private int rotation;

    @SerializedName("canvasRotation")
    private int canvasRotation;

    /**
     * Flip factors start at 1 and both rotations at 0, while sizes and points stay at 0 or null
     * until set.
     */
    public Crop(){
        canvasRotation = 0;
        hFlip = 1;
        vFlip = 1;
        rotation = 0;
    }

    public int getCanvasRotation() {
        return this.canvasRotation;
    }

    /**
     * Divides as doubles: devWidth 1080 and devHeight 1920 give 0.5625; with devHeight still 0 the
     * result is Infinity, or NaN when devWidth is 0 too.
     */
    public double getAspectRatio() {
        return this.devWidth / this.devHeight;
    }

    public double getDevHeight() {
        return this.devHeight;
    }

    public double getDevWidth() {
        return this.devWidth;
    }

    public PointF getEnd() {
        return this.end;
    }

    public int getHFlip() {
        return this.hFlip;
    }

    public int getImageHeight() {
        return this.imageHeight;
    }

    public int getImageWidth() {
        return this.imageWidth;
    }

    public int getRotation() {
        return this.rotation;
    }

    public PointF getStart() {
        return this.start;
    }

    public int getVFlip() {
        return this.vFlip;
    }

    public void setCanvasRotation(int i) {
        this.canvasRotation = i;
    }

    /**
     * Takes a float, unlike setDevWidth, and widens it to double.
     */
    public void setDevHeight(float f) {
        this.devHeight = (double) f;
    }

    public void setDevWidth(double d) {
        this.devWidth = d;
    }

    public void setEnd(PointF pointF) {
        this.end = pointF;
    }

    public void setHFlip(int i) {
        this.hFlip = i;
    }

    public void setImageHeight(int i) {
        this.imageHeight = i;
    }

    public void setImageWidth(int i) {
        this.imageWidth = i;
    }

    /**
     * rectWidth and rectHeight have no getter in this class; their values leave it through the
     * serialized form.
     */
    public void setRectHeight(double d) {
        this.rectHeight = d;
    }

    public void setRectWidth(double d) {
        this.rectWidth = d;
    }

    public void setRotation(int i) {
        this.rotation = i;
    }

    public void setStart(PointF pointF) {
        this.start = pointF;
    }

    public void setVFlip(int i) {
        this.vFlip = i;
    }
}

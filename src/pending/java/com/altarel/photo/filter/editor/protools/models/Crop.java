package com.altarel.photo.filter.editor.protools.models;

import i5.c_2;

import java.io.Serializable;

/**
 * Not a Base subclass, so it carries no initialized flag. start and end stay null until they are
 * set.
 */
public class Crop implements Serializable {

    @c_2("start")
    private PointF start;

    @c_2("end")
    private PointF end;

    @c_2("imageWidth")
    private int imageWidth;

    @c_2("imageHeight")
    private int imageHeight;

    @c_2("devWidth")
    private double devWidth;

    @c_2("devHeight")
    private double devHeight;

    @c_2("rectWidth")
    private double rectWidth;

    @c_2("rectHeight")
    private double rectHeight;

    @c_2("hFlip")
    private int hFlip;

    @c_2("vFlip")
    private int vFlip;

    @c_2("rotation")
    private int rotation;

    @c_2("canvasRotation")
    private int canvasRotation;

    /**
     * Both flips start at 1, not 0, while both rotations start at 0.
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
     * This is plain double division, so a devHeight of 0 gives Infinity or NaN rather than an
     * exception. Example: 1080 / 1920 gives 0.5625.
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
     * Takes a float and widens it to double, unlike setDevWidth.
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

/*
 * Holds levels settings for RGB and each colour channel: a list of three floats per channel and a
 * list of slider Points. create is the factory that makes empty slider lists and fills each level
 * list with the defaults 0, 1, 1; hasAnyCustomLevels then compares each list with those defaults.
 * new Level() skips this, leaving all lists null until set or deserialized.
 */
package com.altarel.photo.filter.editor.protools.models;

import com.altarel.photo.filter.editor.models.Point;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Level extends Base {

    public static Level create() {
        Level level = new Level();
        level.initialize();
        return level;
    }

    @SerializedName("rgbSliderPositions")
    private List<Point> rgbSliderPositions;

    @SerializedName("redSliderPositions")
    private List<Point> redSliderPositions;

    @SerializedName("greenSliderPositions")
    private List<Point> greenSliderPositions;

    @SerializedName("blueSliderPositions")
    private List<Point> blueSliderPositions;

    @SerializedName("rgbLevels")
    private List<Float> rgbLevels;

    @SerializedName("redLevels")
    private List<Float> redLevels;

    @SerializedName("greenLevels")
    private List<Float> greenLevels;

    @SerializedName("blueLevels")
    private List<Float> blueLevels;

    /**
     * The lists must exist before addDefaultLevels runs, since it only adds to non-null lists.
     */
    private void initialize() {
        this.rgbSliderPositions = new ArrayList<>();
        this.redSliderPositions = new ArrayList<>();
        this.greenSliderPositions = new ArrayList<>();
        this.blueSliderPositions = new ArrayList<>();
        this.rgbLevels = new ArrayList<>();
        this.redLevels = new ArrayList<>();
        this.greenLevels = new ArrayList<>();
        this.blueLevels = new ArrayList<>();
        addDefaultLevels();
    }

    /**
     * Reads indices 0 to 2, so a non-null list shorter than three throws
     * IndexOutOfBoundsException; a null list counts as not custom. Example: [0, 1, 0.8] returns
     * true at the third check, while [0, 1, 1] returns false.
     */
    private boolean hasCustomLevels(List<Float> list) {
        if (list != null) {
            if (list.get(0).floatValue() != 0.0f) {
                return true;
            }
            if (list.get(1).floatValue() != 1.0f) {
                return true;
            }
            if (list.get(2).floatValue() != 1.0f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the triple 0, 1, 1 to each non-null list; it is called only from initialize, right
     * after the lists are created empty.
     */
    private void addDefaultLevels() {
        if (this.rgbLevels != null) {
            this.rgbLevels.add(Float.valueOf(0.0f));
            this.rgbLevels.add(Float.valueOf(1.0f));
            this.rgbLevels.add(Float.valueOf(1.0f));
        }
        if (this.redLevels != null) {
            this.redLevels.add(Float.valueOf(0.0f));
            this.redLevels.add(Float.valueOf(1.0f));
            this.redLevels.add(Float.valueOf(1.0f));
        }
        if (this.greenLevels != null) {
            this.greenLevels.add(Float.valueOf(0.0f));
            this.greenLevels.add(Float.valueOf(1.0f));
            this.greenLevels.add(Float.valueOf(1.0f));
        }
        if (this.blueLevels != null) {
            this.blueLevels.add(Float.valueOf(0.0f));
            this.blueLevels.add(Float.valueOf(1.0f));
            this.blueLevels.add(Float.valueOf(1.0f));
        }
    }

    public List<Float> getBlueLevels() {
        return this.blueLevels;
    }

    public List<Point> getBlueSliderPositions() {
        return this.blueSliderPositions;
    }

    public List<Float> getGreenLevels() {
        return this.greenLevels;
    }

    public List<Point> getGreenSliderPositions() {
        return this.greenSliderPositions;
    }

    public List<Float> getRedLevels() {
        return this.redLevels;
    }

    public List<Point> getRedSliderPositions() {
        return this.redSliderPositions;
    }

    public List<Float> getRgbLevels() {
        return this.rgbLevels;
    }

    public List<Point> getRgbSliderPositions() {
        return this.rgbSliderPositions;
    }

    /**
     * Stops at the first custom list, checking RGB first, then blue, green and red.
     */
    public boolean hasAnyCustomLevels() {
        if (hasCustomLevels(this.rgbLevels) || hasCustomLevels(this.blueLevels) || hasCustomLevels(this.greenLevels) || hasCustomLevels(this.redLevels)) {
            return true;
        }
        return false;
    }

    /**
     * The level setters keep the given list by reference; a list passed in should hold at least
     * three values before hasAnyCustomLevels is called.
     */
    public void setBlueLevels(List<Float> list) {
        this.blueLevels = list;
    }

    public void setGreenLevels(List<Float> list) {
        this.greenLevels = list;
    }

    public void setRedLevels(List<Float> list) {
        this.redLevels = list;
    }

    public void setRgbLevels(List<Float> list) {
        this.rgbLevels = list;
    }
}

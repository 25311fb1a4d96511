/*
 * A template canvas read from JSON, holding item type, alpha, assets, shapes, a colour map keyed
 * by string, and a list of global canvas objects. The background-shape alpha is stored as a 0–1
 * fraction but passed in and out as a percentage, so setBgShapeAlpha(50) stores 0.5 and
 * getBgShapeAlpha() returns 50. Global canvases are added through a list that is created on first
 * use.
 */
package com.altarel.photo.filter.editor.template.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CanvasItem extends BaseModel {

    @SerializedName("itemType")
    private int itemType;

    /**
     * Both alphas default to fully opaque when the JSON omits them.
     */
    @SerializedName("alpha")
    private double alpha = 1.0f;

    @SerializedName("assetArray")
    private List<String> assets;

    @SerializedName("canvasWidth")
    private double canvasWidth;

    @SerializedName("shapeColorDict")
    private Map<String, String> shapeColors;

    @SerializedName("bgShapeAlpha1")
    private double bgShapeAlpha = 1.0f;

    @SerializedName("aspect")
    private double aspect;

    @SerializedName("shapeObjects")
    private List<Shape> shapes;

    @SerializedName("canvasGlobalObjectArray")
    private List<GlobalCanvas> globalCanvases;

    public void setCanvasWidth(double canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setShapeColors(Map<String, String> shapeColors) {
        this.shapeColors = shapeColors;
    }

    public void setShapes(List<Shape> shapes) {
        this.shapes = shapes;
    }

    public void setBgShapeAlpha(int bgShapeAlpha) {
        // Divides by 100.0 in double, so 50 becomes 0.5 instead of being truncated to 0 by integer
        // division.
        this.bgShapeAlpha = ((double) bgShapeAlpha) / 100.0;
    }

    @Override
    public float getAspect() {
        return (float) aspect;
    }

    public void addGlobalCanvas(GlobalCanvas canvas) {
        // The list stays null until the first add, unless the JSON supplies it, so
        // getGlobalCanvases can return null.
        if (globalCanvases == null) {
            globalCanvases = new ArrayList<>();
        }
        globalCanvases.add(canvas);
    }

    public double getAlpha() {
        return alpha;
    }

    public List<String> getAssets() {
        return assets;
    }

    public List<GlobalCanvas> getGlobalCanvases() {
        return globalCanvases;
    }

    public double getCanvasWidth() {
        return canvasWidth;
    }

    public int getItemType() {
        return itemType;
    }

    public Map<String, String> getShapeColors() {
        return shapeColors;
    }

    public List<Shape> getShapes() {
        return shapes;
    }

    public int getBgShapeAlpha() {
        // The cast truncates toward zero instead of rounding.
        return (int) (bgShapeAlpha * 100.0);
    }

    /* Extras */
    public boolean isTypeOne() {
        return itemType == 1;
    }

    public boolean isTypeZero() {
        return itemType == 0;
    }

    /* Setters */
    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public void setAspect(double aspect) {
        this.aspect = aspect;
    }

    public void setAssets(List<String> assets) {
        this.assets = assets;
    }
}

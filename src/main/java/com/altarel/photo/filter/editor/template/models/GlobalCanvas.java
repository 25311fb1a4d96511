/*
 * Holds the JSON-mapped state of one canvas: its shape list, word and line styles, text to render,
 * asset names, shape and text colour maps, aspect, canvas and item type codes, and background
 * shape alpha. Gson fills the fields by their serialized keys, and callers read and change them
 * through the accessors. The maps and lists are stored and returned by reference, so edits a
 * caller makes to them change this canvas.
 */
package com.altarel.photo.filter.editor.template.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GlobalCanvas extends BaseModel {

    @com.google.gson.annotations.SerializedName("uid")
    private int uid;

    @com.google.gson.annotations.SerializedName("shapeObjects")
    private List<Shape> shapeObjects;

    /**
     * Returns the live list, or null when the JSON had no "shapeObjects" key and addShape has not
     * yet been called.
     */
    public List<Shape> getShapeObjects() {
        return shapeObjects;
    }

    /**
     * Creates the list on first use, so a canvas loaded without "shapeObjects" can still take
     * shapes; later calls append to that same list, which getShapeObjects then returns.
     */
    public void addShape(Shape shape){
        if(shapeObjects == null)
            shapeObjects = new ArrayList<>();
        shapeObjects.add(shape);
    }

    @com.google.gson.annotations.SerializedName("wordStyle")
    private WordStyle wordStyle;

    public WordStyle getWordStyle() {
        return wordStyle;
    }

    /**
     * Expects textToRender to be non-null, set either by the "textToRender" key or by
     * setTextToRender; only leading and trailing whitespace is removed.
     */
    public String getTrimmedText(){
        return textToRender.trim();
    }

    @com.google.gson.annotations.SerializedName("lineStyle")
    private LineStyle lineStyle;

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    @com.google.gson.annotations.SerializedName("assetArray")
    private List<String> assetArray;

    public List<String> getAssetArray() {
        return assetArray;
    }

    public void setAssetArray(List<String> assetArray) {
        this.assetArray = assetArray;
    }

    @com.google.gson.annotations.SerializedName("textToRender")
    private String textToRender;

    public void setTextToRender(String textToRender) {
        this.textToRender = textToRender;
    }

    @com.google.gson.annotations.SerializedName("pathStyleShape")
    private PathStyleShape pathStyleShape;

    @com.google.gson.annotations.SerializedName("aspect")
    private double aspect ;

    @com.google.gson.annotations.SerializedName("canvasType")
    private int canvasType;

    /**
     * Each check compares the raw stored code; for any other value, such as 1, all three return
     * false.
     */
    public boolean isCanvasTypeZero(){
        return canvasType == 0;
    }
    public boolean isCanvasTypeTwo(){
        return canvasType == 2;
    }
    public boolean isCanvasTypeThree(){
        return canvasType == 3;
    }

    public void setCanvasType(int canvasType) {
        this.canvasType = canvasType;
    }

    @com.google.gson.annotations.SerializedName("itemType")
    private int itemType;


    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @com.google.gson.annotations.SerializedName("shapeColorDict")
    private Map<String, String> shapeColorDict;
    /**
     * Stores the caller's map itself, so later changes to that map are seen through
     * getShapeColorDict.
     */
    public void setShapeColorDict(Map<String, String> dict){
        this.shapeColorDict = dict;
    }

    @com.google.gson.annotations.SerializedName("textColorDict")
    private Map<String, String> textColorDict;

    public void setTextColorDict(Map<String, String> textColorDict) {
        this.textColorDict = textColorDict;
    }

    public Map<String, String> getShapeColorDict() {
        return shapeColorDict;
    }

    public Map<String, String> getTextColorDict() {
        return textColorDict;
    }

    public void setAspect(double aspect) {
        this.aspect = aspect;
    }

    /**
     * Narrows the stored double to float for the BaseModel accessor.
     */
    @Override
    public float getAspect() {
        return (float) aspect;
    }

    /**
     * Defaults to 1.0, so a canvas built by the no-arg constructor, including by Gson, keeps this
     * value when the "bgShapeAlpha" key is absent.
     */
    @com.google.gson.annotations.SerializedName("bgShapeAlpha")
    private double bgShapeAlpha = 1.0;

    public void setBgShapeAlpha(double bgShapeAlpha) {
        this.bgShapeAlpha = bgShapeAlpha;
    }
}

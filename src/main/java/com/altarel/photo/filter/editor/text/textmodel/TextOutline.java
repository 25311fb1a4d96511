/*
 * Stores an outline's color, opacity and thickness and converts them to and from JSON; TextModel
 * creates, serializes and copies it, and thickness is saved under the key "thickness_color".
 */
package com.altarel.photo.filter.editor.text.textmodel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TextOutline implements Serializable {

    private int outlineOpacity;
    private int outlineColor;
    private float thickness;

    /**
     * Missing keys give 0 for the ints and NaN for thickness. toJson then cannot write a NaN
     * thickness, prints the exception, and leaves opacity out.
     */
    public TextOutline(JSONObject json) {
        this.outlineColor = json.optInt("outline_color");
        this.thickness = (float) json.optDouble("thickness_color");
        this.outlineOpacity = json.optInt("outline_opacity");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("outline_color", outlineColor);
            json.put("thickness_color", thickness);
            json.put("outline_opacity", outlineOpacity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public int getOutlineOpacity() {
        return outlineOpacity;
    }

    public float getThickness() {
        return thickness;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setOutlineOpacity(int outlineOpacity) {
        this.outlineOpacity = outlineOpacity;
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
    }

    /**
     * A plain instance has all three fields at 0.
     */
    public TextOutline() {
    }
}

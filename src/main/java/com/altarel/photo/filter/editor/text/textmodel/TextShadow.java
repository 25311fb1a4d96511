/*
 * Stores a shadow's x and y offset percentages, spread factor and color and converts them to and
 * from JSON with matching keys, for TextModel to create, copy and serialize.
 */
package com.altarel.photo.filter.editor.text.textmodel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TextShadow implements Serializable {

    /**
     * The no-argument constructor keeps these defaults, but the JSON constructor overwrites all
     * four even when their keys are missing.
     */
    private float xOffsetPercent = 0.5f;
    private float yOffsetPercent = 0.5f;
    private int shadowColor = -50;
    private float spreadFactor;

    /**
     * Absent keys give NaN for the three floats and 0 for the color. A NaN makes toJson throw at
     * that key, and the swallowed exception leaves only the keys written before it.
     */
    public TextShadow(JSONObject json) {
        this.xOffsetPercent = (float) json.optDouble("x_offset_percent");
        this.yOffsetPercent = (float) json.optDouble("y_offset_percent");
        this.spreadFactor = (float) json.optDouble("spread_factor");
        this.shadowColor = json.optInt("shadow_color");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("x_offset_percent", xOffsetPercent);
            json.put("y_offset_percent", yOffsetPercent);
            json.put("spread_factor", spreadFactor);
            json.put("shadow_color", shadowColor);
        } catch (JSONException ignored) {
        }

        return json;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getSpreadFactor() {
        return spreadFactor;
    }

    public float getXOffsetPercent() {
        return xOffsetPercent;
    }

    public float getYOffsetPercent() {
        return yOffsetPercent;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setSpreadFactor(float spreadFactor) {
        this.spreadFactor = spreadFactor;
    }

    public void setXOffsetPercent(float xOffsetPercent) {
        this.xOffsetPercent = xOffsetPercent;
    }

    public void setYOffsetPercent(float yOffsetPercent) {
        this.yOffsetPercent = yOffsetPercent;
    }

    public TextShadow() {
    }
}

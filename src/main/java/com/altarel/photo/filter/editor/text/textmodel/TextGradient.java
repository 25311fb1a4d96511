/*
 * Holds the settings of a two-color gradient (start and end colors, start and end point factors,
 * line orientation and direction) and moves them to and from JSON under matching keys.
 */
package com.altarel.photo.filter.editor.text.textmodel;

import android.graphics.Color;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TextGradient implements Serializable {
    /**
     * These defaults apply only to the no-arg constructor; the JSON constructor overwrites both
     * colors.
     */
    private int startColor = Color.parseColor("#0025f5");
    private int endColor = Color.parseColor("#e93423");
    private float startPtFactor;
    private float endPtFactor;
    private float lineOrientation;
    private float lineDirection;

    /**
     * Float fields widen to double for put, which throws JSONException for NaN or infinity; the
     * catch then returns only the keys written so far, so a NaN start_pt_factor yields an empty
     * object.
     */
    public JSONObject toJson(){
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("start_pt_factor", this.startPtFactor);
            jsonObj.put("end_pt_factor", this.endPtFactor);
            jsonObj.put("start_color", this.startColor);
            jsonObj.put("end_color", this.endColor);
            jsonObj.put("line_orientation", this.lineOrientation);
            jsonObj.put("line_direction", this.lineDirection);

        }catch (JSONException e){

        }
        return jsonObj;
    }

    public int getEndColor() {
        return endColor;
    }

    public float getEndPtFactor() {
        return endPtFactor;
    }

    public float getLineDirection() {
        return lineDirection;
    }

    public float getLineOrientation() {
        return lineOrientation;
    }

    public int getStartColor() {
        return startColor;
    }

    public float getStartPtFactor() {
        return startPtFactor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setEndPtFactor(float endPtFactor) {
        this.endPtFactor = endPtFactor;
    }

    public void setLineDirection(float lineDirection) {
        this.lineDirection = lineDirection;
    }

    public void setLineOrientation(float lineOrientation) {
        this.lineOrientation = lineOrientation;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setStartPtFactor(float startPtFactor) {
        this.startPtFactor = startPtFactor;
    }

    /**
     * Missing keys read as 0 for the colors, which is fully transparent black, and as NaN for the
     * float fields, since optDouble defaults to NaN.
     */
    public TextGradient(JSONObject jsonObj) {

        this.startPtFactor = (float)jsonObj.optDouble("start_pt_factor");
        this.endPtFactor = (float)jsonObj.optDouble("end_pt_factor");
        this.startColor = jsonObj.optInt("start_color");
        this.endColor =jsonObj.optInt("end_color");
        this.lineOrientation = (float)jsonObj.optDouble("line_orientation");
        this.lineDirection = (float)jsonObj.optDouble("line_direction");
    }

    public TextGradient() {
    }
}

/*
 * Holds a start and end position and turns them into an org.json object. Gson maps the same
 * snake_case keys that toJson writes, so both paths use one field naming.
 */
package com.altarel.photo.filter.editor.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrimInfo implements Serializable {
    @com.google.gson.annotations.SerializedName("start_position")
    private int startPosition;
    @com.google.gson.annotations.SerializedName("end_position")
    private int endPosition;

    public TrimInfo(int startPosition, int endPosition) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    /**
     * Builds a new JSONObject on each call, under the keys "start_position" and "end_position". If
     * put throws, the trace is printed and the partly filled object is still returned, never null.
     */
    public JSONObject toJson() {
        JSONObject trimInfoJson = new JSONObject();
        try {
            trimInfoJson.put("start_position", startPosition);
            trimInfoJson.put("end_position", endPosition);
        } catch (JSONException j) {
            j.printStackTrace();
        }
        return trimInfoJson;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }
}

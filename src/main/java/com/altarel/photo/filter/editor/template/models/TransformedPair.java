/*
 * IntPair with scale, offset, rotation, a tag and extra string entries; both scales start at 1, so
 * a new pair is unscaled.
 */
package com.altarel.photo.filter.editor.template.models;

import java.util.Map;

public class TransformedPair extends IntPair {
    public int tag;
    public float scaleX = 1;
    public float scaleY = 1;
    public float offsetX;
    public float offsetY;
    public double rotation;
    public Map<String, String> extras;

    public TransformedPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public TransformedPair copy() {
        TransformedPair temp = new TransformedPair(first, second);
        temp.tag = tag;
        temp.scaleX = scaleX;
        temp.scaleY = scaleY;
        temp.offsetX = offsetX;
        temp.offsetY = offsetY;
        temp.rotation = rotation;
        // The extras map is shared rather than duplicated, so changes made through either pair's
        // map show in both.
        temp.extras = extras;
        return temp;
    }
}

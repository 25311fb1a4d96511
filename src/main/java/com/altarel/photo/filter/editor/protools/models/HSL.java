/*
 * Keeps a 3 by 6 float grid, all zeros at start, serialized under the key array. getRow0, getRow1
 * and getRow2 return live rows, and resetArray swaps in a new zeroed grid, so rows fetched before
 * a reset no longer belong to the model.
 */
package com.altarel.photo.filter.editor.protools.models;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Array;

public class HSL extends Base {

    @SerializedName("array")
    private float[][] array = (float[][]) Array.newInstance(Float.TYPE, new int[]{3, 6});

    public static HSL create() {
        return new HSL();
    }

    public float[][] getArray() {
        return this.array;
    }

    public float[] getRow0() {
        return this.array[0];
    }

    public float[] getRow2() {
        return this.array[2];
    }

    public float[] getRow1() {
        return this.array[1];
    }

    public void resetArray() {
        this.array = (float[][]) Array.newInstance(Float.TYPE, new int[]{3, 6});
    }
}

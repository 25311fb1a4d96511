/*
 * Serializable model holding one integer strength, 0 until set, stored under the JSON key
 * strength.
 */
package com.altarel.photo.filter.editor.protools.models;

import com.google.gson.annotations.SerializedName;

public class Focus extends Base {

    @SerializedName("strength")
    private int strength;

    public int getStrength() {
        return this.strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }
}

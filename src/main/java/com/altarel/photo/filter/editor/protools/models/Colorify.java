/*
 * Serializable model holding one integer strength, starting at 0 and written under the JSON key
 * strength, alongside the inherited isInitialized flag.
 */
package com.altarel.photo.filter.editor.protools.models;

import com.google.gson.annotations.SerializedName;

public class Colorify extends Base{
    @SerializedName("strength")
    private int strength = 0;

    public Colorify() {
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }
}

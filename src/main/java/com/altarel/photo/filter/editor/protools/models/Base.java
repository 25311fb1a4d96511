/*
 * Shared superclass of the adjustment models, carrying one serialized isInitialized flag that
 * starts false and changes only through setInitialized; subclasses may override isInitialized.
 */
package com.altarel.photo.filter.editor.protools.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Base implements Serializable {

    @SerializedName("isInitialized")
    private boolean isInitialized = false;

    public boolean isInitialized() {
        return isInitialized;
    }

    public void setInitialized(boolean initialized) {
        isInitialized = initialized;
    }
}

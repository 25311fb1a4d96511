package com.altarel.photo.filter.editor.protools.models;

import i5.c_2;

import java.io.Serializable;

/**
 * The flag starts false. Adjustment and Mask override isInitialized and never read it.
 */
public class Base implements Serializable {

    @c_2("isInitialized")
    private boolean isInitialized = false;

    public boolean isInitialized() {
        return isInitialized;
    }

    public void setInitialized(boolean initialized) {
        isInitialized = initialized;
    }
}

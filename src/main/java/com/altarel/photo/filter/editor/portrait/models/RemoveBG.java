/*
 * Background-removal overlay: the Overlay fields plus a nested Adjustment object under the key
 * adjustment, and a locked flag under isLocked that is read through isLocked().
 */
package com.altarel.photo.filter.editor.portrait.models;

import com.google.gson.annotations.SerializedName;
import com.altarel.photo.filter.editor.protools.models.Adjustment;

public class RemoveBG extends Overlay {

    @SerializedName("adjustment")
    private Adjustment adjustment;
    @SerializedName("isLocked")
    private boolean isLocked;

    public Adjustment getAdjustment() {
        return adjustment;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setAdjustment(Adjustment adjustment) {
        this.adjustment = adjustment;
    }
}

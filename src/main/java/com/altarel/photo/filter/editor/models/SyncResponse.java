package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a design sync: the design as the server stored it.
 */
public class SyncResponse extends Base {

    @SerializedName("body")
    private SyncDesignData data;

    public SyncDesignData getData() {
        return data;
    }
}

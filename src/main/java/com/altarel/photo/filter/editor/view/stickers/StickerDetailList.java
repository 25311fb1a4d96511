/*
 * Wraps a response whose body holds a storeProductImages list of Sticker records. getStickers
 * unwraps that list and returns null when the response has no body.
 */
package com.altarel.photo.filter.editor.view.stickers;

import com.google.gson.annotations.SerializedName;
import com.altarel.photo.filter.editor.models.BusinessObject;

import java.util.ArrayList;

public class StickerDetailList extends BusinessObject {

    private static final long serialVersionUID = 1L;

    public ArrayList<Sticker> getStickers() {
        if(body != null)
            return body.productImages;
        // A missing body gives null, not an empty list; a body without storeProductImages also
        // gives null.
        return null;
    }

    @SerializedName(value = "body")
    private Body body;

    public class Body extends BusinessObject
    {
        private static final long serialVersionUID = 1L;

        @SerializedName(value = "storeProductImages")
        private ArrayList<Sticker> productImages;
    }
}

/*
 * Wraps a store response whose body holds a storeProducts list of Stickers packs and a
 * promotionalSkuId. Both getters return null when there is no body. setStickers creates the body
 * on demand, so a list built in code can later be read back through getStickers.
 */
package com.altarel.photo.filter.editor.view.stickers;

import com.google.gson.annotations.SerializedName;
import com.altarel.photo.filter.editor.models.BusinessObject;

import java.util.ArrayList;

public class StickersList extends BusinessObject {

    private static final long serialVersionUID = 1L;

    public ArrayList<Stickers> getStickers() {
        if(body != null)
            return body.stickers;
        return null;
    }


    public String getPromotionalSkuId(){
        return body != null ? body.promotionalSkuId : null;
    }

    @SerializedName(value = "body")
    private Body body;

    public void setStickers(ArrayList<Stickers> stickers) {
        if(body == null) {
            // Created on demand so an object built in code can hold a list; its promotionalSkuId
            // then stays null.
            body = new Body();
        }
        body.stickers = stickers;
    }

    public class Body extends BusinessObject
    {
        private static final long serialVersionUID = 1L;

        @SerializedName(value = "storeProducts")
        private ArrayList<Stickers> stickers;

        @SerializedName(value = "promotionalSkuId")
        private String promotionalSkuId;
    }
}

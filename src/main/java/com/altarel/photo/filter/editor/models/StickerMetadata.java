/*
 * Metadata for a sticker layer that stores a Stickers collection and an index into it. applyFont
 * loads the chosen sticker's image URL through FeedImageLoader as a frame-type URL and delivers
 * the result to the callback.
 */
package com.altarel.photo.filter.editor.models;

import android.content.Context;

import app.callback.BitmapErrorCallback;

import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.Stickers;

public class StickerMetadata extends Metadata {
    private int index;
    private Stickers stickers;

    public StickerMetadata(int selectedSticker, Stickers stickers) {
        this.index = selectedSticker;
        this.stickers = stickers;
    }

    @Override
    public void applyFont(Context context, BitmapErrorCallback callback) {
        FeedImageLoader.getInstance().loadImage(getSticker().getImgUrl(), UrlTypes.TYPE.frame, callback, null);
    }

    @Override
    public String getFontUrl() {
        return getSticker().getImgUrl();
    }

    public int getIndex() {
        return index;
    }

    /**
     * Looks the sticker up on every call, so setIndex and setStickers take effect at once.
     * stickers must be non-null and index must fall within its list, or the lookup fails.
     */
    public Sticker getSticker() {
        return stickers.getStickers().get(index);
    }

    public Stickers getStickers() {
        return stickers;
    }


    public void setIndex(int index) {
        this.index = index;
    }

    public void setStickers(Stickers stickers) {
        this.stickers = stickers;
    }
}

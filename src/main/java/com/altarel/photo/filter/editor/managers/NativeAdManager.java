package com.altarel.photo.filter.editor.managers;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out a store list: the header rows first, then the content items. View types are
 * ContentType ordinals.
 */
public class NativeAdManager {

    public enum ContentType {
        CONTENT,
        AD,
        HEADER,
        HEADER_LOGIN,
        HEADER_MY_PRODUCTS,
        CATEGORY,
        VIEW_TYPE_CAROUSEL,
        VIEW_TYPE_HORIZONTAL_SCROLL
    }

    private final int columns;
    private List<Integer> headers = new ArrayList<>();
    private int contentCount;

    /**
     * @param columns the grid's span count
     */
    public NativeAdManager(int columns) {
        this.columns = columns;
    }

    public void setHeaders(List<Integer> headers) {
        this.headers = headers == null ? new ArrayList<Integer>() : headers;
    }

    public void setContentCount(int contentCount) {
        this.contentCount = contentCount;
    }

    public int getItemCount() {
        return headers.size() + contentCount;
    }

    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return headers.get(position);
        }
        return ContentType.CONTENT.ordinal();
    }

    /**
     * The index into the content list of a list position past the headers.
     */
    public int getContentPosition(int position) {
        return position - headers.size();
    }
}

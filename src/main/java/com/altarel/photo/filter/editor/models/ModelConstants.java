package com.altarel.photo.filter.editor.models;

/**
 * Declared final so it cannot be subclassed.
 */
public final class ModelConstants {

    /**
     * Size of a sticker that has none; -1 tells callers that no local drawable stands behind it.
     */
    public static final int STICKER_SIZE = -1;
}

/*
 * Lists the three kinds of layer: shape, text and sticker.
 */
package com.altarel.photo.filter.editor.enums;

public enum LayerType
{
    SHAPE,
    TEXT,
    STICKER;
}

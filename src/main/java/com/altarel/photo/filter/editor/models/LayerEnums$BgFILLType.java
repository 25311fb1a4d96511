package com.altarel.photo.filter.editor.models;

/**
 * BG_STYLE_STROKE_FILL is its own constant, so a check for == BG_STYLE_STROKE does not match it.
 */
public enum LayerEnums$BgFILLType {

    BG_STYLE_FILL,
    BG_STYLE_STROKE,
    BG_STYLE_STROKE_FILL
}

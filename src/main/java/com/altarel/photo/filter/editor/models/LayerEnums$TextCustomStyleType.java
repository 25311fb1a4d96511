package com.altarel.photo.filter.editor.models;

/**
 * TEXT_CUSTOM_FONT_FIXEDWIDTH and TEXT_CUSTOM_FIXEDFONT are distinct constants, at ordinals 4 and
 * 9.
 */
public enum LayerEnums$TextCustomStyleType {

    TEXT_CUSTOM_POSTER_STYLE,

    TEXT_CUSTOM_SEGMENT_LABEL,

    TEXT_CUSTOM_RECT_LABEL,

    TEXT_CUSTOM_CIRCLE_LABEL,

    TEXT_CUSTOM_FONT_FIXEDWIDTH,

    TEXT_CUSTOM_BG_SHAPE,

    TEXT_CUSTOM_LINE_RECTBORDER,

    TEXT_CUSTOM_RECT_BANNER,

    TEXT_CUSTOM_COMBINED_BOX,

    TEXT_CUSTOM_FIXEDFONT,

    TEXT_CUSTOM_MEME,

    // text along a path
    TEXT_CUSTOM_PATH,
    /**
     * The circular, arc, line and curve variants hold ordinals 12 to 15, right after
     * TEXT_CUSTOM_PATH at 11.
     */
    TEXT_CUSTOM_CIRCULAR_PATH,
    TEXT_CUSTOM_ARC_PATH,
    TEXT_CUSTOM_LINE_PATH,
    TEXT_CUSTOM_CURVE_PATH
}

package com.altarel.photo.filter.editor.models;

/**
 * TEXT_RESIZE_MODE is ordinal 0 and TEXT_SHADOW_MODE is 7, in declared order.
 */
public enum LayerEnums$TextTransformMode {

    TEXT_RESIZE_MODE,
    TEXT_PERSPECTIVE_MODE,
    TEXT_ZOOM_MODE,

    TEXT_WORD_EDIT_MODE,
    TEXT_LINE_EDIT_MODE,
    TEXT_GRADIENT_MODE,
    TEXT_EDIT_MODE,
    TEXT_SHADOW_MODE
}

package com.altarel.photo.filter.editor.models;

/**
 * Ordinals run 0 to 3 in declared order, with FONT_ALIGNMENT_FIT last.
 */
public enum LayerEnums$FontAlignmentType {

    FONT_ALIGNMENT_LEFT,
    FONT_ALIGNMENT_CENTRE,
    FONT_ALIGNMENT_RIGHT,
    FONT_ALIGNMENT_FIT
}

package com.altarel.photo.filter.editor.models;

/**
 * BRUSH_NORMAL is ordinal 0, the two gradient styles are 1 and 2, and BRUSH_NEON is 3.
 */
public enum LayerEnums$ShapeBrushStyleType {

    BRUSH_NORMAL,
    BRUSH_COLOR_GRADIENT,
    BRUSH_COLOR_RADIAL_GRADIENT,
    BRUSH_NEON
}

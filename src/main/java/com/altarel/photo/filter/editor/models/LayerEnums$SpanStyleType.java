package com.altarel.photo.filter.editor.models;

/**
 * Names mix case, so name() and valueOf() need the exact form, such as "Span_Foreground".
 */
public enum LayerEnums$SpanStyleType {

    Span_Foreground,
    Span_Background,
    Span_TextSizeFactor,
    Span_TextFontFamily,
    Span_TextFontStyle,
    Span_Background_Shape
}

/*
 * Lists four text transform modes: resize, zoom, word edit and line edit.
 */
package com.altarel.photo.filter.editor.text.textmodel;

public class TextEnums {
    public enum  TextTransformMode {
      TEXT_RESIZE_MODE,
        TEXT_ZOOM_MODE,
      TEXT_WORD_EDIT_MODE,
        TEXT_LINE_EDIT_MODE
    }
}

/*
 * A serializable record of one word: its glyph shapes, its line and word indices, and its text
 * style.
 */
package com.altarel.photo.filter.editor.template.draw;

import app.filter.layers.BaseShapeItem;

import com.altarel.photo.filter.editor.template.models.TextStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WordModel implements Serializable {
    public List<BaseShapeItem> glyphs = new ArrayList<>();
    public int lineIndex;
    public int wordIndex;
    public TextStyle style;
}

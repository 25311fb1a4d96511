/*
 * A serializable record of one laid-out text line: its word shapes, height, index, StaticLayout,
 * style and raw text, held as public fields.
 */
package com.altarel.photo.filter.editor.template.draw;

import android.text.StaticLayout;

import app.filter.layers.BaseShapeItem;

import com.altarel.photo.filter.editor.template.models.TextStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LineModel implements Serializable {
    public List<BaseShapeItem> words = new ArrayList<>();
    public float lineHeight;
    public int lineIndex;
    public StaticLayout layout;
    public TextStyle style;
    public String text;
}

/*
 * Holds one text layer's box position and size, style choices, text and color, with defaults for a
 * new layer, and can be serialized or cloned.
 */
package com.altarel.photo.filter.editor.text;

import android.graphics.Color;

import com.altarel.photo.filter.editor.models.LayerEnums;

import java.io.Serializable;

public class TextMetadata implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public int originX;
	public int originY;
	public int boxWidth;
	public int boxHeight;

	// style
	public LayerEnums.TextCustomStyleType customStyle = LayerEnums.TextCustomStyleType.TEXT_CUSTOM_FIXEDFONT;
	public LayerEnums.TextStyleType textStyle = LayerEnums.TextStyleType.TEXT_STYLE_FIXEDWIDTH;
	public LayerEnums.BgStyleType bgStyle = LayerEnums.BgStyleType.BG_STYLE_NONE;

	// text content
	public String text = "TAP TO ENTER TEXT";
	// text color
	public int textColor = Color.WHITE;

	@Override
	public Object clone() {
		try {
			// The copy is shallow, but every field is a primitive, enum or String.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return this;
	}
}

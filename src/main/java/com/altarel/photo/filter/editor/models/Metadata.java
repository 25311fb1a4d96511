/*
 * Mutable, cloneable settings for one text layer: layer index, font path and family, style enums,
 * box size and offset, text, line limit and colour. Each field has a default that applies to a new
 * layer. Most fields are public and written directly. Only the font path and the text also have
 * setters.
 */
package com.altarel.photo.filter.editor.models;

import android.content.Context;

import app.callback.BitmapErrorCallback;

import java.io.Serializable;

public class Metadata implements Serializable, Cloneable {
	/* Index of Layer */
	public int layerIndex = -1;
	public String fontPath;
	public LayerEnums.TextCustomStyleType textCustomStyleType = LayerEnums.TextCustomStyleType.TEXT_CUSTOM_FONT_FIXEDWIDTH;
	public LayerEnums.TextStyleType textStyleType = LayerEnums.TextStyleType.TEXT_STYLE_FIXEDWIDTH;
	public LayerEnums.BgStyleType bgStyleType = LayerEnums.BgStyleType.BG_STYLE_NONE;
	public int boxHeight;
	public int boxWidth;
	public int offsetX;
	public int offsetY;
	public String text = "TAP TO ENTER TEXT";
	public int maxLines = -1; /* Restriction on Max allowed number of lines */
	/**
	 * 0xFFFFFFFF is opaque white as an ARGB colour int.
	 */
	public int color = 0xFFFFFFFF; /* Text colour */
	public String fontFamily;

	public Metadata() {

	}

	public void applyFont(final Context context, final BitmapErrorCallback errorCallback) {

		if (errorCallback != null) {

			errorCallback.onBitmapResponse(null);
		}
	}

	public void setFontPath(final String fontPath) {

		this.fontPath = fontPath;
	}

	@Override
	public Object clone() {

		// Starts as this object, so if super.clone throws, the method returns the same instance
		// rather than a copy. The copy is shallow, but every field is a primitive, a String or an
		// enum, so the copy shares no mutable state with the original.
		Object clone = this;
		try {

			clone = super.clone();
		} catch (CloneNotSupportedException e) {

			e.printStackTrace();
		}

        return clone;
	}

	public String getFontUrl() {
		return null;
	}

	public void setText(String text) {
		this.text = text;
	}
}

/*
 * Serializable snapshot of a shape's style settings: style and brush types, colors, opacity, blur,
 * fade, transform values, and dash, shadow and corner settings. The constructor copies them out of
 * a ShapeMetadata and toMetadata copies them back into a new one, so both methods must list the
 * same fields for a round trip to keep every value. The shape geometry and undo tasks are not part
 * of this snapshot.
 */
package com.altarel.photo.filter.editor.models;

import java.io.Serializable;

public class ShapeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public LayerEnums.ShapeStyleType styleType;
    public LayerEnums.ShapeBrushStyleType brushStyle;
    public boolean solid;
    public float fadeAmount;
    public float opacity;
    public float blurRadius;

    public int colorIndex;
    public int primaryColor;
    public int secondaryColor;
    public int tertiaryColor;

    public float angle;
    /**
     * Holds the metadata's offsetX2 under a different name; both copy directions map one to the
     * other.
     */
    public float offsetX;
    public float scaleX;
    public float scaleY;
    public float skewX;
    public float alpha;
    public boolean rounded;
    public boolean mirrored;
    public float hardness;

    public boolean dashed;
    public float spacing;

    public int shadowColor;
    public float cornerRadius;
    public float lineWidth;

    /**
     * Copies the values field by field, so later changes to the metadata do not affect this
     * object. A null metadata throws a NullPointerException.
     */
    public ShapeInfo(ShapeMetadata metadata) {
        this.solid = metadata.solid;
        this.fadeAmount = metadata.fadeAmount;
        this.opacity = metadata.opacity;
        this.blurRadius = metadata.blurRadius;
        this.colorIndex = metadata.colorIndex;
        this.primaryColor = metadata.primaryColor;
        this.brushStyle = metadata.brushStyle;
        this.secondaryColor = metadata.secondaryColor;
        this.tertiaryColor = metadata.tertiaryColor;
        this.styleType = metadata.styleType;
        this.offsetX = metadata.offsetX2;
        this.scaleX = metadata.scaleX;
        this.scaleY = metadata.scaleY;
        this.skewX = metadata.skewX;
        this.alpha = metadata.alpha;
        this.mirrored = metadata.mirrored;
        this.hardness = metadata.hardness;
        this.dashed = metadata.dashed;
        this.spacing = metadata.spacing;
        this.shadowColor = metadata.shadowColor;
        this.cornerRadius = metadata.cornerRadius;
        this.lineWidth = metadata.lineWidth;
        this.angle = metadata.angle;
        this.rounded = metadata.rounded;
    }

    /**
     * Starts from a fresh ShapeMetadata, so fields not set here, such as shape and undoRedoTasks,
     * keep their defaults rather than the values of the metadata this info came from.
     */
    public ShapeMetadata toMetadata() {
        ShapeMetadata md = new ShapeMetadata();
        md.brushStyle = this.brushStyle;

        md.primaryColor = this.primaryColor;

        md.solid = this.solid;
        md.fadeAmount = this.fadeAmount;
        md.opacity = this.opacity;
        md.blurRadius = this.blurRadius;
        md.colorIndex = this.colorIndex;
        md.styleType = this.styleType;
        md.secondaryColor = this.secondaryColor;
        md.tertiaryColor = this.tertiaryColor;
        md.offsetX2 = this.offsetX;
        md.scaleX = this.scaleX;
        md.scaleY = this.scaleY;
        md.skewX = this.skewX;
        md.alpha = this.alpha;
        md.dashed = this.dashed;
        md.spacing = this.spacing;
        md.shadowColor = this.shadowColor;
        md.cornerRadius = this.cornerRadius;
        md.lineWidth = this.lineWidth;
        md.angle = this.angle;
        md.mirrored = this.mirrored;
        md.hardness = this.hardness;
        md.rounded = this.rounded;

        return md;
    }
}

/*
 * Metadata for a shape layer: style and brush types, colors, opacity, blur, fade, transforms, and
 * dash, shadow and corner settings, each with a starting default, plus the Shape geometry and
 * undo/redo tasks. applyFont renders it by building a ShapeBrushView over the application's
 * current bitmap and handing the resulting bitmap to the callback.
 */
package com.altarel.photo.filter.editor.models;

import android.content.Context;
import android.graphics.Color;

import app.callback.BitmapErrorCallback;

import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.view.ShapeBrushView;

public class ShapeMetadata extends Metadata {
    private static final long serialVersionUID = 1L;
    public LayerEnums.ShapeStyleType styleType = LayerEnums.ShapeStyleType.SHAPE_STYLE_001;
    public UndoRedoTasks undoRedoTasks;
    /**
     * ShapeInfo does not copy this geometry, so it is carried only here.
     */
    public Shape shape;
    public LayerEnums.ShapeBrushStyleType brushStyle = LayerEnums.ShapeBrushStyleType.BRUSH_NORMAL;
    public int colorIndex = -1;
    public int primaryColor = -255325;
    public int secondaryColor = -255325;
    public int tertiaryColor = -75471;
    public float opacity = 1.0f;
    public boolean solid = false;
    public float blurRadius = 0.3f;
    public float fadeAmount = 0.5f;
    public float offsetX2 = 0;
    public float scaleX = 1;
    public float scaleY = 1;
    public float skewX = 0;
    public float alpha = 1.0f;
    public boolean mirrored = false;
    public float hardness = 0.5f;
    public boolean dashed = false;
    public float spacing = 0.5f;
    public int shadowColor = Color.BLACK;
    public float cornerRadius = 0.75f;
    public float lineWidth = 1.0f;
    public float angle = 0.7853982f; // PI/4
    public boolean rounded = false;

    /**
     * The view is built and touch is attached even when callback is null; the bitmap is delivered
     * only when a callback is given.
     */
    @Override
    public void applyFont(Context context, BitmapErrorCallback callback) {
        ShapeBrushView shapeBrushView =
                new ShapeBrushView(context, null, this)
                        .withInteractive(true)
                        .withZoom(1.0f)
                        .withBitmap(BaseApplication.getInstance().getCurrentBitmap())
                        .attachTouch();
        if (null != callback)
            callback.onBitmapResponse(shapeBrushView.getBitmap());
    }
}

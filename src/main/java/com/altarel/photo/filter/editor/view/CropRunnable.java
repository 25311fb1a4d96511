/*
 * Runs on the worker thread MaskCallback starts, with the exported picture of two layers. It takes
 * the union bounding box of both layers' quads in normalized coordinates, clamps it to the unit
 * square, maps it to a pixel rectangle on the picture, crops it, saves it as a new layer file and
 * merges the two layers into one with that box as its quad. Finally it resets the GPU renderer and
 * refreshes the view. It reads the view's fields directly, so it shares its package.
 */
package com.altarel.photo.filter.editor.view;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import org.opencv.core.Point;

import app.model.Quadrilateral;
import com.altarel.photo.filter.editor.blend.BlendLayerManager;
import com.altarel.photo.filter.editor.blend.PictureSaveTask;
import app.layer.Layer;

class CropRunnable implements Runnable {
    final MaskCallback callback;
    final Bitmap source;

    CropRunnable(MaskCallback callback, Bitmap source) {
        this.callback = callback;
        this.source = source;
    }

    @Override
    public void run() {
        // Offsets are recomputed first so offsetX and offsetY below reflect the current view.
        callback.view.computeLayerOffsets();

        Layer existingLayer = callback.view.layerManager.getProject().getLayerAt(callback.adjIndex);
        Layer newLayer = callback.view.layerManager.getProject().getLayerAt(callback.curIndex);
        Quadrilateral existingQuad = existingLayer.getQuad();
        Quadrilateral newQuad = newLayer.getQuad();
        // Bounding box of both layers in normalized coordinates
        double totalL = Math.min(Math.min(Math.min(existingQuad.getTopLeft().x, existingQuad.getTopRight().x), Math.min(existingQuad.getBottomLeft().x, existingQuad.getBottomRight().x)),
                Math.min(Math.min(newQuad.getTopLeft().x, newQuad.getTopRight().x), Math.min(newQuad.getBottomLeft().x, newQuad.getBottomRight().x)));
        // Same min/max for the right edge and vertical bounds. Example: existing x from 0.1 to 0.5
        // and new x from 0.4 to 0.9 give totalL 0.1 and totalR 0.9.
        double totalR = Math.max(Math.max(Math.max(existingQuad.getTopLeft().x, existingQuad.getTopRight().x), Math.max(existingQuad.getBottomLeft().x, existingQuad.getBottomRight().x)),
                Math.max(Math.max(newQuad.getTopLeft().x, newQuad.getTopRight().x), Math.max(newQuad.getBottomLeft().x, newQuad.getBottomRight().x)));
        double totalT = Math.min(Math.min(Math.min(existingQuad.getTopLeft().y, existingQuad.getTopRight().y), Math.min(existingQuad.getBottomLeft().y, existingQuad.getBottomRight().y)),
                Math.min(Math.min(newQuad.getTopLeft().y, newQuad.getTopRight().y), Math.min(newQuad.getBottomLeft().y, newQuad.getBottomRight().y)));
        double totalB = Math.max(Math.max(Math.max(existingQuad.getTopLeft().y, existingQuad.getTopRight().y), Math.max(existingQuad.getBottomLeft().y, existingQuad.getBottomRight().y)),
                Math.max(Math.max(newQuad.getTopLeft().y, newQuad.getTopRight().y), Math.max(newQuad.getBottomLeft().y, newQuad.getBottomRight().y)));

        // Clamped to the unit square, so a layer pushed past an edge, say totalL -0.2, is cut at
        // 0.
        totalL = Math.max(totalL, 0.0);
        totalT = Math.max(totalT, 0.0);
        totalR = Math.min(totalR, 1.0);
        totalB = Math.min(totalB, 1.0);

        // The view center shifted by the accumulated pan in half-view units, with Y subtracted;
        // startX and startY are then the top-left of the zoomed bitmap.
        float viewScaledCenterX = callback.view.centerX + callback.view.scaleUtils.getAccumulatedX() * (callback.view.viewWidth / 2f);
        float viewScaledCenterY = callback.view.centerY - callback.view.scaleUtils.getAccumulatedY() * (callback.view.viewHeight / 2f);
        float startX = viewScaledCenterX - callback.view.bitmapWidth / 2f * callback.view.zoom / callback.view.scaleX;
        float startY = viewScaledCenterY - callback.view.bitmapHeight / 2f * callback.view.zoom / callback.view.scaleY;

        int offsetX = (callback.view.viewWidth - callback.view.offsetX) / 2;
        int offsetY = (callback.view.viewHeight - callback.view.offsetY) / 2;

        // Normalized to pixels. Example: totalL 0.1, scaledWidth 1000, zoom 1, startX 40 and
        // offsetX 20 give l = 140 - 20 = 120. Left and top are clamped at 0 only after the offset
        // is subtracted.
        float l = (float) totalL * callback.view.scaledWidth * callback.view.zoom + startX;
        float r = (float) totalR * callback.view.scaledWidth * callback.view.zoom + startX - offsetX;
        float t = (float) totalT * callback.view.scaledHeight * callback.view.zoom + startY;
        float b = (float) totalB * callback.view.scaledHeight * callback.view.zoom + startY - offsetY;
        l = Math.max(0f, l - offsetX);
        t = Math.max(0f, t - offsetY);

        // The merged layer's quad is the axis-aligned bounding box in normalized coordinates.
        Quadrilateral quad = new Quadrilateral();
        quad.setTopLeft(new Point(totalL, totalT));
        quad.setTopRight(new Point(totalR, totalT));
        quad.setBottomLeft(new Point(totalL, totalB));
        quad.setBottomRight(new Point(totalR, totalB));

        // Clips the crop to the picture. Example: a 1080 px wide source with l 120 and r - l 1000
        // gives min(1000, 960) = 960.
        int width = Math.min((int) (r - l), source.getWidth() - (int) l);
        int height = Math.min((int) (b - t), source.getHeight() - (int) t);
        Bitmap trimmed = Bitmap.createBitmap(source, (int) l, (int) t, width, height);

        File mask = callback.view.layerManager.getProject().createLayerFile();
        PictureSaveTask.saveBitmap(mask, trimmed, true, trimmed.getWidth(), trimmed.getHeight());
        BlendLayerManager blendLayerManager = callback.view.layerManager;
        Uri uri = Uri.fromFile(mask);
        // Merged with curIndex passed before adjIndex.
        blendLayerManager.mergeLayers(uri, trimmed, quad, 1f, callback.curIndex, callback.adjIndex);

        // The renderer is set on the GPU view again, and onLayerChanged posts the UI refresh to
        // the main thread.
        callback.view.gpuImageView.setFilter(callback.view.layerManager.getRenderer());
        callback.view.onLayerChanged();
        callback.view.activity.dismissLoadingDialog();
    }
}

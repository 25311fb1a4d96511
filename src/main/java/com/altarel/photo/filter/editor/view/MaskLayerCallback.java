package com.altarel.photo.filter.editor.view;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

import app.callback.BitmapCallback;
import app.callback.BitmapListCallback;
import app.filter2.LayerList;
import app.gpu.effect.FilterRenderer;

import java.util.ArrayList;

import org.opencv.core.Mat;

/**
 * Callback for rendering final bitmap from layered stack.
 */
class MaskLayerCallback implements BitmapListCallback {
    /**
     * The Owner.
     */
    final LayerEditView owner;
    /**
     * The Layer stack.
     */
    final LayerList layerList;
    /**
     * The Mask mat.
     */
    final Mat tempMat;
    /**
     * The Output bitmap.
     */
    final Bitmap tempBitmap;
    /**
     * The Result callback.
     */
    final BitmapCallback resultCallback;

    /**
     * Instantiates a new Mask layer callback.
     *
     * @param owner          the owner
     * @param layerStack     the layer stack
     * @param maskMat        the mask mat
     * @param outputBitmap   the output bitmap
     * @param resultCallback the result callback
     */
    MaskLayerCallback(final LayerEditView owner, final LayerList layerStack,
                             final Mat maskMat, final Bitmap outputBitmap, final BitmapCallback resultCallback) {
        this.owner = owner;
        this.layerList = layerStack;
        this.tempMat = maskMat;
        this.tempBitmap = outputBitmap;
        this.resultCallback = resultCallback;
    }

    /**
     * Bitmap response.
     *
     * @param bitmaps the bitmap
     */
    @Override
    public void onBitmapListLoaded(final ArrayList<Bitmap> bitmaps) {
        // The owner's layer settings are copied onto the loaded bitmaps through
        // MaskLayerItemCallback.
        layerList.addLayers(bitmaps, new MaskLayerItemCallback(this));
        // render via gpu to generate final image
        final Bitmap bitmap = FilterRenderer.getInstance().renderBitmap(layerList, owner.sourceBitmap);
        // The temporary mask is released only after the render, since the stack uses it.
        tempMat.release();
        tempBitmap.recycle();
        if (resultCallback != null) {
            resultCallback.onBitmapReady(bitmap);
        }
    }

    /**
     * On error response.
     *
     * @param error the error
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Temporary resources are freed on failure too, and the caller receives null instead of a
        // bitmap.
        tempMat.release();
        tempBitmap.recycle();
        if (resultCallback != null) {
            // deliver null in case of error
            resultCallback.onBitmapReady(null);
        }
    }
}

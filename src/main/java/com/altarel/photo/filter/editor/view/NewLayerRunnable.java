/*
 * Runs on the main thread after the stack reports an added layer. It makes that layer current,
 * binds its metadata and bitmap, pushes it back into the stack and refreshes the layer panel and
 * options.
 */
package com.altarel.photo.filter.editor.view;

import app.filter2.LayerList;

import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;

class NewLayerRunnable implements Runnable {
    /**
     * The callback.
     */
    final NewLayerCallback callback;
    /**
     * The Layers added.
     */
    final LayerList.Layer layer;

    /**
     * Instantiates a new New layer runnable.
     *
     * @param callback the callback
     * @param layer    the layers
     */
    NewLayerRunnable(NewLayerCallback callback, LayerList.Layer layer) {
        this.callback = callback;
        this.layer = layer;
    }

    /**
     * Makes the added layer current and refreshes the editor UI.
     */
    @Override
    public void run() {
        // Attaches the current mask again before the layer update renders.
        callback.owner.layerStack.setMaskBitmap(callback.owner.outputBitmap);
        callback.owner.currentLayer = (BitmapWithMetadata) layer;
        // Read before the next line overwrites layerIndex.
        final boolean isFirstLayer = callback.owner.isNewLayer(callback.metadata);
        callback.metadata.layerIndex = callback.owner.currentLayer.layerIndex;
        callback.owner.currentLayer.metadata = callback.metadata;
        // Stores the result of BitmapHelper.resizeToPixels instead of the picked bitmap.
        callback.owner.currentLayer.bitmap = BitmapHelper.resizeToPixels(callback.bitmap, 40000);
        callback.owner.updateLayerInStack(layer);
        if (isFirstLayer) {
            callback.owner.onFirstLayerAdded();
        }
        callback.owner.showLayerPanel();
        callback.owner.refreshLayerUi();
        ((EditorFragment) this.callback.owner.fragment).setOptionsVisible(true);
        ((EditorFragment) this.callback.owner.fragment).getAddTextButton().setOnClickListener(callback.owner);
        callback.owner.invalidate();
    }
}

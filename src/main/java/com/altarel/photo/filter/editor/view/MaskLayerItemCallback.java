package com.altarel.photo.filter.editor.view;

import app.filter2.LayerList;

/**
 * Copies the owner's layers into the output stack once layers are added.
 */
class MaskLayerItemCallback implements LayerList.OnLayerAddedListener {
    /**
     * The callback.
     */
    final MaskLayerCallback callback;

    /**
     * Instantiates a new Mask layer item callback.
     *
     * @param callback the callback
     */
    MaskLayerItemCallback(MaskLayerCallback callback) {
        this.callback = callback;
    }

    /**
     * On added.
     *
     * @param layer the layer
     */
    @Override
    public void onLayerAdded(LayerList.Layer layer) {
        // Reads the owner's live stack, so its layers must still be in place when this runs.
        callback.layerList.copyLayersFrom(callback.owner.layerStack);
    }
}

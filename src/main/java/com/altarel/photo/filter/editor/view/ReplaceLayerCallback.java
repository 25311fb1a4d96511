package com.altarel.photo.filter.editor.view;

import android.graphics.Bitmap;

import app.filter2.LayerList;

import com.altarel.photo.filter.editor.models.Metadata;

/**
 * Handles replacement of an existing layer bitmap before adding it to the stack.
 */
class ReplaceLayerCallback implements LayerList.OnLayerAddedListener {
    /**
     * The Owner.
     */
    final LayerEditView owner;
    /**
     * The Metadata.
     */
    final Metadata metadata;
    /**
     * The Bitmap.
     */
    final Bitmap bitmap;

    /**
     * Instantiates a new Replace layer callback.
     *
     * @param owner    the owner
     * @param metadata the metadata
     * @param bitmap   the bitmap
     */
    ReplaceLayerCallback(LayerEditView owner, Metadata metadata, Bitmap bitmap) {
        this.owner = owner;
        this.metadata = metadata;
        this.bitmap = bitmap;
    }

    /**
     * On added.
     *
     * @param layer the layer
     */
    @Override
    public void onLayerAdded(LayerList.Layer layer) {
        // Hands off to the owner's main handler so the selection and UI are updated on that
        // handler's thread.
        owner.mainHandler.post(new ReplaceLayerRunnable(this, layer));
    }
}

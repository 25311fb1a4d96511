/*
 * Base for editor tool panels: createView builds a panel's view, and refresh rereads its controls
 * from the layer that the controller has selected.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.content.Context;
import android.view.View;

import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;

import app.lantania.export.EditorController;
import app.editor.LayerItem;

public abstract class FilterPanel {
    protected Context getContext() {
        return BaseApplication.getInstance();
    }

    /**
     * Looked up on every call, so each refresh reads whichever layer is selected at that moment.
     */
    protected LayerItem getImageEditor() {
        return EditorController.getInstance().getSelectedLayer();
    }

    public abstract View createView(PhotoEditorBaseActivity photoEditorBaseActivity, int i);

    public abstract void refresh();
}

/*
 * Paired notifications for a Base model being added or removed.
 */
package app.callback;

import com.altarel.photo.filter.editor.models.Base;

public interface ModelCallback {
    void onModelAdded(Base model);

    void onModelRemoved(Base model);
}

/*
 * Reports a new LayerEnums.FilterType value to the listener.
 */
package app.callback;

import com.altarel.photo.filter.editor.models.LayerEnums;

public interface LayerFilterCallback {
    void onFilterTypeChanged(LayerEnums.FilterType filterType);
}

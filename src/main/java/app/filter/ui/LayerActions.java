/*
 * Callbacks the layer panel and add menu use; getLayerList must return the live mutable list,
 * since the panel swaps entries in place.
 */
package app.filter.ui;

import app.layer.Layer;

import java.util.List;

public interface LayerActions {
    void toggleLayerVisibility();
    void onLayerLimitReached();
    void duplicateLayer();
    void deleteLayer();
    void selectLayer(int position);
    void moveLayer(int fromPosition, int toPosition);
    void mergeLayers(int fromPosition, int toPosition);
    void addLayer(boolean fromCollection);
    Layer getCurrentLayer();
    List<Layer> getLayerList();
}

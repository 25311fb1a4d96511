/*
 * Keeps layers newest first and tracks the selected one. add registers the list as a callback on
 * each layer and inserts it at index 0, so the layer that last reports a change becomes the value
 * of the observable selected field. toJson writes the layers in list order, newest first.
 */
package app.editor;

import androidx.databinding.Observable;
import androidx.databinding.ObservableField;

import com.altarel.photo.filter.editor.protools.project.Project;
import com.altarel.photo.filter.editor.template.observables.LightxObservableField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LayerList extends Observable.OnPropertyChangedCallback {

    private List<LayerItem> layers = new ArrayList<>();

    private LightxObservableField<LayerItem> selected = new LightxObservableField<>();

    private LayerList() {
    }

    /**
     * The sender is cast to LayerItem, so this callback must only be attached to layers, as add
     * does.
     */
    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
        LayerItem baseItem = (LayerItem) sender;
        selected.set(baseItem);
    }

    public static LayerList create() {
        return new LayerList();
    }

    public static LayerItem createNoneLayer() {
        return LayerItem.withMask(Project.MaskType.NONE);
    }

    public void add(LayerItem baseItem) {
        baseItem.addOnPropertyChangedCallback(this);
        layers.add(0, baseItem);
    }

    public void remove(LayerItem layerItem) {
        layers.remove(layerItem);
    }

    public JSONArray toJson() {
        JSONArray layerData = new JSONArray();
        for (LayerItem layer : layers) {
            layerData.put(layer.toJson());
        }
        return layerData;
    }

    public List<LayerItem> getLayers() {
        return layers;
    }

    public ObservableField<LayerItem> getSelected() {
        return selected;
    }
}

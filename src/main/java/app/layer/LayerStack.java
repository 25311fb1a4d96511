package app.layer;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The layers of a blend project, bottom first. */
public class LayerStack {
    private final List<Layer> items = new ArrayList<>();

    public static LayerStack create() {
        return new LayerStack();
    }

    public static Layer createLayer(Uri uri, Bitmap bitmap) {
        return new Layer(uri, bitmap);
    }

    public static Layer createBlendLayer(Uri uri, Bitmap bitmap, Uri overlayUri, Bitmap overlayBitmap) {
        return new Layer(uri, bitmap, overlayUri, overlayBitmap);
    }

    /** Puts the layer at the bottom; Project2.loadFromJson adds the stored layers top first. */
    public void add(Layer layer) {
        items.add(0, layer);
    }

    public void insert(int index, Layer layer) {
        items.add(index, layer);
    }

    public Layer get(int index) {
        return items.get(index);
    }

    public boolean remove(Layer layer) {
        return items.remove(layer);
    }

    public int length() {
        return items.size();
    }

    /** The live list. */
    public List<Layer> getItems() {
        return items;
    }

    public List<Layer> getLayers() {
        return items;
    }

    /** Drops the edited bitmaps, so each layer shows its source image again. */
    public void flush() {
        for (Layer layer : items) {
            layer.reload();
        }
    }

    /** Each layer's data as a JSON object, in stack order. */
    public JSONArray toJsonArray() {
        Gson gson = new Gson();
        JSONArray array = new JSONArray();
        for (Layer layer : items) {
            try {
                array.put(new JSONObject(gson.toJson(layer.toData())));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return array;
    }
}

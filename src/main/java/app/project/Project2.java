/*
 * Holds an editable image project: a canvas size, a stack of layers, a checkerboard composite
 * bitmap and an id that names its folder on disk. A project starts from the app's current bitmap
 * as one full-scale layer, is saved as JSON with width, height, projectId and layers, and can be
 * rebuilt from that JSON or updated in place by applyJson, which matches layers by id and tells
 * BlendLayerManager what changed. getHistoryDirectory supplies the undo and redo folders used by
 * FileHistoryStack.
 */
package app.project;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import app.action.FileUtils;
import app.layer.Layer;
import app.layer.LayerData2;
import app.layer.LayerStack;

import com.android.volley.UrlTypes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.blend.BlendLayerManager;
import com.altarel.photo.filter.editor.blend.PictureSaveTask;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.protools.models.Crop;
import com.altarel.photo.filter.editor.template.project.ProjectSummary;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Project2 {
    private String id;
    private LayerStack layers;
    /**
     * minWidth and minHeight only raise the decode size in getMaxWidth and getMaxHeight; they
     * never lower it below the canvas size.
     */
    private int minWidth;
    private int minHeight;
    private int width;
    private int height;
    private Bitmap compositeBitmap;
    /**
     * Filled from the display name of the summary with the same id, and handed back as the display
     * name when the project is saved.
     */
    private String thumbnailPath;

    /**
     * Canvas size comes from the app's current bitmap, which must exist; the composite is created
     * before the first layer is appended with scale 1.
     */
    private Project2(Uri uri) {
        Bitmap bitmap = PhotoApplication.getInstance2().getCurrentBitmap();
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        id = app.portrait.ProjectListManager.generateProjectId();
        layers = LayerStack.create();
        createBitmap();
        addLayer(uri, bitmap, 1.0f);
    }
    /**
     * Bare instance for copy, which fills the fields itself.
     */
    private Project2() {
    }

    /**
     * Rebuilds the layer stack from saved JSON, decoding each layer's bitmaps again through
     * createLayer. Any exception is printed and leaves whatever was loaded up to that point.
     */
    private void loadFromJson(JSONObject json) {
        try {
            layers = LayerStack.create();

            GsonBuilder builder = new GsonBuilder();
            // Modifier flags 8 and 4 are Modifier.STATIC and Modifier.PROTECTED, so static and
            // protected fields are left out of the mapping.
            Gson JSONHelper = builder
                    .excludeFieldsWithModifiers(8, 4)
                    .registerTypeAdapterFactory(new ArrayAdapterFactory())
                    .create();

            width = json.getInt("width");
            height = json.getInt("height");
            JSONArray layers = (JSONArray) json.get("layers");

            // The array is walked from its last element to its first, each layer being added in
            // that order.
            for (int i = layers.length() - 1; i >= 0; i--) {
                LayerData2 layerData = JSONHelper.fromJson(
                        layers.get(i).toString(), LayerData2.class);

                Layer layer = createLayer(layerData);
                this.layers.add(layer);
            }

            List<ProjectSummary.Summary> summaries = ProjectListManager.getInstance().getItems();
            // The id match ignores case; if several summaries match, the last one wins.
            for (ProjectSummary.Summary summary : summaries) {
                if (summary.getProjectId().equalsIgnoreCase(id)) {
                    thumbnailPath = summary.getDisplayName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the project folder and its parents if missing; otherwise touches it so its modified
     * time is now.
     */
    private void ensureDirectory() {
        File dir = new File(getProjectDirectory(getId()));
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            // Integer division drops the milliseconds: 12345 ms gives 12 s, stored back as 12000
            // ms.
            long seconds = (System.currentTimeMillis() / 1000);
            dir.setLastModified(seconds * 1000); // Sets the timestamp to the current time, in whole seconds
        }
    }

    public static String getProjectDirectory(String name) {
        return getProjectsRoot() + File.separator + name;
    }

    public static String getProjectsRoot() {
        return StoragePaths.getInstance().getTypeDir(UrlTypes.TYPE.blendProject);
    }

    private void insertLayerAt(int index, Layer layer) {
        getLayers().insert(index, layer);
    }

    /**
     * Two nulls or the same object count as equal; one null against a crop does not. Otherwise
     * start, end and both flips must all match.
     */
    private boolean sameCrop(Crop first, Crop second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null || first.getStart() != second.getStart() || first.getEnd() != second.getEnd() || first.getHFlip() != second.getHFlip() || first.getVFlip() != second.getVFlip()) {
            return false;
        }
        return true;
    }

    private void createBitmap() {
        compositeBitmap = Utils.createCheckerboardBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public static Project2 fromUri(Uri uri) {
        return new Project2(uri);
    }

    /**
     * Linear search returning the first layer whose id compares equal, or null.
     */
    private Layer findLayerById(UUID uuid) {
        List<Layer> items = getLayers().getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getLayerId().compareTo(uuid) == 0) {
                return items.get(i);
            }
        }
        return null;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Updates the live project from JSON without rebuilding it. Existing layers, found by id, take
     * the new data and redo only the work that changed; unknown ids become new layers at their
     * JSON index; layers absent from the JSON are removed; finally the stack is reordered to the
     * JSON order. Only JSONException is caught, so an invalid id from UUID.fromString still
     * propagates.
     */
    public void applyJson(String json) {
        if (json != null) {
            try {
                GsonBuilder builder = new GsonBuilder();
                Gson simpleJsonEncode = builder
                        .excludeFieldsWithModifiers(8, 4)
                        .registerTypeAdapterFactory(new ArrayAdapterFactory())
                        .create();

                JSONArray layers = (JSONArray) new JSONObject(json).get("layers");
                List<String> layerIds = new ArrayList();

                for (int i = 0; i < layers.length(); i++) {
                    LayerData2 layerData = simpleJsonEncode
                            .fromJson(layers.get(i).toString(), LayerData2.class);

                    Layer layer = findLayerById(UUID.fromString(layerData.getLayerId()));
                    layerIds.add(layerData.getLayerId());
                    if (layer != null) {
                        // Old values are captured before applyData overwrites them, so the checks
                        // below can compare old with new.
                        FilterCreater.FilterType oldFilterType = layer.getFilterType();
                        FilterCreater.FilterType fromStringNullSafe = layerData.getFilterType();
                        String layerView = layer.getFilePath();
                        String newFilePath = layerData.getFilePath();
                        Crop oldCrop = layer.getCrop();
                        Crop newCrop = layerData.getCrop();
                        layer.applyData(layerData);
                        // A cleared file path drops the edited bitmap back to the source bitmap; a
                        // changed path is decoded at the source bitmap's size, and only if the
                        // file exists.
                        if (TextUtils.isEmpty(newFilePath) && !TextUtils.isEmpty(layerView)) {
                            layer.setBitmap(layer.getSourceBitmap());
                        } else if (!TextUtils.isEmpty(newFilePath) && !newFilePath.equalsIgnoreCase(layerView)) {
                            String filePath = layerData.getFilePath();
                            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                                layer.setBitmap(PictureSaveTask.decodeScaled(Uri.fromFile(new File(filePath)), layer.getSourceBitmap().getWidth(), layer.getSourceBitmap().getHeight(), true));
                            }
                        }
                        // Only a crop change forces a reload; refresh runs every time.
                        if (!sameCrop(newCrop, oldCrop)) {
                            layer.reload();
                        }
                        layer.refresh();
                        // A changed filter type needs the blend layer replaced; otherwise a
                        // revision bump is enough.
                        if (oldFilterType != fromStringNullSafe) {
                            BlendLayerManager.getInstance().replaceLayer(layer);
                        } else {
                            BlendLayerManager.getInstance().bumpRevision();
                        }
                    } else {
                        Layer newLayer = createLayer(layerData);
                        // Inserted at the layer's position in the JSON array.
                        insertLayerAt(i, newLayer);
                        BlendLayerManager.getInstance().resizeLayer(newLayer);
                    }
                }
                // Keeps the JSON id order for the reorder step, because layerIds is reused below.
                List<String> jsonOrder = new ArrayList(layerIds);
                // Ids left in the list afterwards belong to layers that are no longer in the JSON.
                for (int i2 = 0; i2 < getLayers().getItems().size(); i2++) {
                    Layer layerAt = getLayerAt(i2);
                    if (!layerIds.remove(layerAt.getLayerId().toString())) {
                        layerIds.add(layerAt.getLayerId().toString());
                    }
                }
                for (String layerId : layerIds) {
                    Layer staleLayer = findLayerById(UUID.fromString(layerId));
                    if (staleLayer != null) {
                        removeLayer(staleLayer);
                    }
                }
                // Restore the layer order given by the JSON.
                for (int i3 = 0; i3 < jsonOrder.size(); i3++) {
                    // Every JSON id was either found or inserted above, so each lookup finds a
                    // layer; removing it and adding it at i3 moves it to that position.
                    Layer layer = findLayerById(UUID.fromString(jsonOrder.get(i3)));
                    getLayers().getItems().remove(layer);
                    getLayers().getItems().add(i3, layer);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void flushLayers() {
        layers.flush();
    }

    public void setZoom(float zoom) {
    }

    /**
     * Creates the folder first, then writes the project JSON to the metadata path given by
     * ProjectListManager; errors are printed, not thrown.
     */
    public void saveToDisk() {
        ensureDirectory();
        try {
            FileUtils.writeJson(toJson(), ProjectListManager.getInstance().getFilePath("metadata", getId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public void refreshLayers() {
        List<Layer> items = getLayers().getItems();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).refresh();
        }
    }

    /**
     * setTransform gets the canvas size, the bitmap size and the scale, so the layer is placed
     * relative to this canvas.
     */
    public Layer insertLayer(int index, Uri uri, Bitmap bitmap, float scale) {
        Layer layer = LayerStack.createLayer(uri, bitmap);
        layer.setTransform(width, height, bitmap.getWidth(), bitmap.getHeight(), scale);
        layers.insert(index, layer);
        return layer;
    }

    /**
     * Appends by inserting at an index equal to the current layer count.
     */
    public Layer addLayer(Uri uri, Bitmap bitmap, float scale) {
        return insertLayer(layers.getItems().size(), uri, bitmap, scale);
    }

    public Layer addBlendLayer(Uri uri, Bitmap bitmap, Uri overlayUri, Bitmap overlayBitmap, float scale) {
        Layer layer = LayerStack.createBlendLayer(uri, bitmap, overlayUri, overlayBitmap);
        layer.setTransform(width, height, bitmap.getWidth(), bitmap.getHeight(), scale);
        layers.insert(layers.getItems().size(), layer);
        return layer;
    }

    /**
     * Layers are refreshed first so the serialized state is current. A JSONException is printed
     * and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        refreshLayers();
        JSONObject json = new JSONObject();
        try {
            json.put("width", width);
            json.put("height", height);
            json.put("projectId", id);
            json.put("layers", layers.toJsonArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Copies sizes, limits and id, then rebuilds the layers through a JSON round trip, so the copy
     * gets its own layer objects with bitmaps decoded again. The composite bitmap is not copied,
     * and the copy shares the same id and folder.
     */
    public Project2 copy() {
        Project2 project = new Project2();
        project.id = id;
        project.width = width;
        project.height = height;
        project.minHeight = minHeight;
        project.minWidth = minWidth;
        project.loadFromJson(toJson());
        return project;
    }

    /**
     * Only names a new file with a random UUID under the project folder; nothing is created on
     * disk.
     */
    public File createLayerFile() {
        return new File(getProjectsRoot() + "/" + id, UUID.randomUUID().toString());
    }

    /**
     * Decodes the source image with the max width and height, then the edited bitmap from
     * filePath, if that file exists, at the decoded source size; reload runs before the layer is
     * returned.
     */
    public Layer createLayer(LayerData2 layer) {
        // Example: width 800 with minWidth 1080 decodes at 1080.
        int maxWidth = getMaxWidth();
        int maxHeight = getMaxHeight();
        Uri uri = layer.getUri();
        Bitmap sourceBitmap = PictureSaveTask.decodeScaled(uri, maxWidth, maxHeight, false);
        String filePath = layer.getFilePath();
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            bitmap = PictureSaveTask.decodeScaled(Uri.fromFile(new File(filePath)), sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
        }
        Layer newLayer = Layer.fromData(layer, sourceBitmap, bitmap);
        newLayer.reload();
        return newLayer;
    }

    public void removeLayer(Layer layer) {
        LayerStack layerStack = this.layers;
        if (layerStack != null) {
            layerStack.remove(layer);
        }
    }

    /**
     * Serializes the layer's data with Gson and parses it back to get a separate data object, then
     * inserts the duplicate directly after the original. If the layer isn't in the stack, indexOf
     * gives -1 and the duplicate goes to index 0.
     */
    public Layer duplicateLayer(Layer layer) {
        Layer fromData = Layer.fromData(new GsonBuilder()
                .excludeFieldsWithModifiers(8, 4)
                .registerTypeAdapterFactory(new ArrayAdapterFactory())
                .create()
                .fromJson(new Gson().toJson(layer.toData()), LayerData2.class), layer.getPreviewBitmap(), layer.getOverlayUri());
        fromData.prepare();
        insertLayerAt(getLayers().getItems().indexOf(layer) + 1, fromData);
        return fromData;
    }

    /**
     * Height over width: a canvas 1080 wide and 1920 high gives 1.777…; a zero width yields
     * infinity or NaN from float division.
     */
    public float getAspectRatio() {
        return ((float) height) / ((float) width);
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public Bitmap getCompositeBitmap() {
        return compositeBitmap;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Null when the project has no layers, which makes ProjectListManager.saveProject skip it.
     */
    public String getPath() {
        Uri uri = getUri();
        if (uri != null) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * The first layer's URI stands for the whole project; null when there are no layers.
     */
    public Uri getUri() {
        if (getLayers() != null && getLayers().getItems() != null && getLayers().getItems().size() > 0) {
            return getLayers().getItems().get(0).getUri();
        }
        return null;
    }

    public Layer getLayerAt(int index) {
        return getLayers().getItems().get(index);
    }

    public LayerStack getLayers() {
        return layers;
    }

    public int getMaxHeight() {
        return Math.max(height, minHeight);
    }

    public int getMaxWidth() {
        return Math.max(width, minWidth);
    }

    public String getId() {
        return id;
    }

    /**
     * Makes sure the project folder exists, so the single-level mkdir of the undo or redo
     * subfolder has a parent.
     */
    public File getHistoryDirectory(boolean undo) {
        ensureDirectory();
        String projectDirectory = getProjectDirectory(getId());
        File file = new File(projectDirectory + "/" + (undo ? "undo" : "redo"));
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }
}

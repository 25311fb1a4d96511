/*
 * Holds one editing project and saves it to, or loads it from, a JSON metadata file in a
 * per-project directory under the projects root. The state is the source image or video URI, an
 * optional trimmed video, the crop, the trim range, the media size and an ordered list of layers.
 * create() builds a new project, seeds it with a single none layer and measures the media.
 * fromSummary() reads a saved project's metadata and hands it to parseMetadata. save() and copy()
 * both serialize through toJson(), while updateFromJson() merges a JSON snapshot into the live
 * layers by identifier instead of rebuilding them.
 */
package com.altarel.photo.filter.editor.protools.project;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.databinding.ObservableField;

import com.android.volley.UrlTypes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.models.TrimInfo;
import com.altarel.photo.filter.editor.protools.models.Crop;
import com.altarel.photo.filter.editor.protools.models.LayerData;
import com.altarel.photo.filter.editor.template.project.ProjectSummary;

import app.action.FileUtils;
import app.auth.DocumentFileUtils;
import app.editor.LayerItem;
import app.editor.LayerList;
import app.project2.ProjectListManager;

import java.io.File;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a project. This is more like a project
 * file.
 */
public class Project {
    private int selectedIndex;
    private String projectId;
    private LayerList layerManager;

    /**
     * Output of trimming; when set it replaces imageUri as the video source in
     * getEffectiveVideoUri and is saved under trim_video_url.
     */
    private Uri trimVideoUri;
    private TrimInfo trimInfo;

    private String name;
    private Uri imageUri;
    private int height;
    private int width;
    private Crop crop;
    /**
     * Set only by loadProject, so it tells projects opened from disk apart from ones built by
     * create() or copy().
     */
    private boolean isLoaded;
    /**
     * Defaults to true; metadata overwrites it only when the is_mask_initialized key is present.
     */
    private boolean maskInitialized = true;
    /**
     * Becomes true in the creating constructor, or in parseMetadata once the image file is found
     * on disk; a project whose image file is missing stays not ready.
     */
    private boolean ready = false;
    private int mediaType = 0; //0 = Image/1=Video
    private int videoWidth;
    private int videoHeight;
    private int extraIndex;

    /**
     * Precondition: when updateSize falls through to decoding the file (no usable current bitmap,
     * or no crop and not a video), imgUri must be non-null because getImagePath dereferences it.
     */
    private Project(Crop crop, Uri imgUri, int mediaType, TrimInfo trimInfo) {
        projectId = ProjectListManager.generateProjectId();
        name = "Untitled";
        layerManager = LayerList.create();
        // The none layer sits at index 0, where getSelectedLayer finds it through isNone().
        layerManager.add(LayerList.createNoneLayer());
        imageUri = imgUri;
        ready = true;
        this.crop = crop;
        this.trimInfo = trimInfo;
        this.mediaType = mediaType;
        updateSize();
    }

    /**
     * A missing metadata file leaves the project with default fields and a null layer list; read
     * and parse errors are printed and swallowed, so callers get a partly filled project instead
     * of an exception.
     */
    private void loadProject(String projectId) {
        this.projectId = projectId;
        isLoaded = true;
        try {
            File meta = new File(getProjectDir(projectId) + "/" + "metadata");
            if (meta.exists()) {
                byte[] data = DocumentFileUtils.readFileBytes(meta.getAbsolutePath());
                String json = new String(data, Charset.defaultCharset());
                JSONObject metadataJson = new JSONObject(json);
                parseMetadata(metadataJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the layer list before anything else, so the old layers are gone even if parsing
     * later fails. Optional keys overwrite fields only when present, but image_url is required:
     * getString throws when it is absent and the catch ends parsing.
     */
    private void parseMetadata(JSONObject obj) {
        try {
            layerManager = LayerList.create();
            if (obj.has("video_height")){
                videoHeight = obj.getInt("video_height");
            }
            if (obj.has("is_mask_initialized")){
                maskInitialized = obj.getBoolean("is_mask_initialized");
            }
            if (obj.has("video_width")){
                videoWidth = obj.getInt("video_width");
            }
            if (obj.has("media_type")){
                mediaType = obj.getInt("media_type");
            }
            File file = new File(obj.getString("image_url"));
            // Layers, URIs, crop, trim data and name are read only when the image file still
            // exists; otherwise ready stays false and the new layer list stays empty.
            if (file.exists()) {
                // Static and protected fields are left out of the Gson mapping.
                Gson g = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
                ready = true;
                imageUri = Uri.fromFile(file);
                if (obj.has("trim_video_url")){
                    File videoFile = new File(obj.getString("trim_video_url"));
                    if (videoFile.exists()){
                        trimVideoUri = Uri.fromFile(videoFile);
                    }
                }
                if (obj.has("crop")){
                    // crop and trim_info are stored as JSON strings nested inside the metadata,
                    // hence getString followed by a Gson parse.
                    crop = g.fromJson(obj.getString("crop"), Crop.class);
                }
                if (obj.has("trim_info")){
                    trimInfo = g.fromJson(obj.getString("trim_info"), TrimInfo.class);
                }
                JSONArray layers = (JSONArray) obj.get("layers");
                // The array is walked from the last entry to the first, so the list receives the
                // layers in reverse of the stored order; stored [A, B, C] is added as C, B, A.
                for (int i = layers.length() - 1; i >= 0; i--) {
                    LayerData adjust = g.fromJson(layers.get(i).toString(), LayerData.class);
                    LayerItem model = LayerItem.fromData(adjust);
                    model.refresh();
                    layerManager.add(model);
                }
                // The display name comes from the project summaries, matched case-insensitively on
                // id; with several matches the last one wins, and with none the name is left
                // unchanged.
                List<ProjectSummary.Summary> projectList = ProjectListManager.getInstance().getItems();
                for (ProjectSummary.Summary summary : projectList) {
                    if (summary.getProjectId().equalsIgnoreCase(projectId)) {
                        this.name = summary.getDisplayName();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan comparing UUIDs; returns null when no layer matches.
     */
    private LayerItem findLayer(UUID layerId) {
        List<LayerItem> layers = getLayerManager().getLayers();
        for (LayerItem layer : layers) {
            if (layer.layerId.compareTo(layerId) == 0) {
                return layer;
            }
        }
        return null;
    }

    /**
     * Creates the directory tree on first use; if it already exists, its modification time is set
     * to now truncated to whole seconds, e.g. 12345678 ms becomes 12345000.
     */
    private void ensureDirectory() {
        File f = new File(getProjectDir(getProjectId()));
        if (!f.exists()) {
            f.mkdirs();
        } else {
            long time = (System.currentTimeMillis() / 1000) * 1000;
            f.setLastModified(time);
        }

    }

    /**
     * Returns the same path as getProjectDir.
     */
    public static String getProjectFilePath(String projectId) {
        return getProjectsRoot() + File.separator + projectId;
    }

    public static String getProjectDir(String projectId) {
        return getProjectsRoot() + File.separator + projectId;
    }

    public static String getProjectsRoot() {
        return StoragePaths.getInstance().getTypeDir(UrlTypes.TYPE.proproject);
    }

    public static Project create(Crop crop, Uri imgUri, int mediaType, TrimInfo trimInfo) {
        return new Project(crop, imgUri, mediaType, trimInfo);
    }

    /**
     * Goes through the no-arg constructor and never calls updateSize, so width and height stay
     * zero and the rest comes only from the saved metadata.
     */
    public static Project fromSummary(ProjectSummary.Summary summary) {
        Project project = new Project();
        project.loadProject(summary.getProjectId());
        return project;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    /**
     * Creates the TrimInfo when absent, then writes both ends, so an existing range is overwritten
     * in place.
     */
    public void setTrimRange(int startPosition, int endPosition){
        if (trimInfo == null){
            trimInfo = new TrimInfo(startPosition, endPosition);
        }
        trimInfo.setStartPosition(startPosition);
        trimInfo.setEndPosition(endPosition);
    }

    public void setExtraIndex(int index) {
        extraIndex = index;
    }

    public void setMaskInitialized(boolean maskInitialized) {
        this.maskInitialized = maskInitialized;
    }

    public void setTrimVideoUri(Uri trimVideoUri) {
        this.trimVideoUri = trimVideoUri;
    }

    /**
     * Matches by layerId, not by object identity.
     */
    public boolean hasLayer(LayerItem layer) {
        return findLayer(layer.layerId) != null;
    }


    public boolean isReady() {
        return ready;
    }

    public boolean isMaskInitialized() {
        return maskInitialized;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Merges JSON carrying the keys toJson writes into the live project, touching only video size,
     * media type, trim data and layers, while image, crop and name stay. A null string is ignored
     * and JSONException is printed, but other exceptions, such as a malformed layer UUID, reach
     * the caller.
     */
    public void updateFromJson(String result) {
        if (result != null) {
            try {
                Gson g = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
                JSONObject obj = new JSONObject(result);
                if (obj.has("video_height")){
                    videoHeight = obj.getInt("video_height");
                }
                if (obj.has("video_width")){
                    videoWidth = obj.getInt("video_width");
                }
                if (obj.has("media_type")){
                    mediaType = obj.getInt("media_type");
                }
                // Unlike parseMetadata, an absent trim_video_url or trim_info clears the field,
                // while a listed video file that no longer exists keeps the old trimVideoUri.
                if (obj.has("trim_video_url")){
                    File videoFile = new File(obj.getString("trim_video_url"));
                    if (videoFile.exists()){
                        trimVideoUri = Uri.fromFile(videoFile);
                    }
                } else {
                    trimVideoUri = null;
                }

                if (obj.has("trim_info")){
                    trimInfo = g.fromJson(obj.getString("trim_info"), TrimInfo.class);
                } else {
                    trimInfo = null;
                }
                if (getEffectiveVideoUri() != null){
                    obj.put("trim_video_url", getVideoPath());
                }
                if (trimInfo != null){
                    obj.put("trim_info", trimInfo.toJson());
                }
                JSONArray layers = (JSONArray) obj.get("layers");
                List<String> strings = new ArrayList<>();
                for (int l = 0; l < layers.length(); l++) {
                    LayerData layerData = g.fromJson(layers.get(l).toString(), LayerData.class);
                    LayerItem layer = findLayer(UUID.fromString(layerData.getIdentifier()));
                    // Incoming ids are recorded for the removal pass below.
                    strings.add(layerData.getIdentifier());

                    // A known identifier updates the existing layer in place; an unknown one
                    // becomes a new layer that is added and then initialized, and every touched
                    // layer is refreshed.
                    if (layer != null) {
                        layer.applyData(layerData);

                    } else {
                        layer = LayerItem.fromData(layerData);
                        addLayer(layer);
                        layer.initialize();
                    }
                    layer.refresh();

                }

                // Ids present on only one side stay in the list; those layers are removed
                for (int p = 0; p < getLayerManager().getLayers().size(); p++) {
                    LayerItem oldLayer = getLayer(p);
                    // Example: live layers A and B with incoming B and C; C is added above,
                    // strings starts as [B, C], A is appended, B and C are removed, leaving [A],
                    // so A is deleted below.
                    if (!strings.remove(oldLayer.layerId.toString())) {
                        strings.add(oldLayer.layerId.toString());
                    }
                }

                // Removal runs after the scan so the list is not shrunk while it is being indexed.
                for (String s : strings) {
                    LayerItem layer = findLayer(UUID.fromString(s));
                    if (layer != null) {
                        removeLayer(layer);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ensures the directory first so the metadata write has a parent folder; write failures are
     * printed, not thrown.
     */
    public void save() {
        ensureDirectory();
        try {
            FileUtils.writeJson(toJson(), ProjectListManager.getInstance().getFilePath("metadata", getProjectId()));
        } catch (Exception wse) {
            wse.printStackTrace();
        }
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    public void addLayer(LayerItem layer) {
        getLayerManager().add(layer);
    }

    public JSONObject toJson() {
        JSONObject projectObj = new JSONObject();
        try {
            projectObj.put("projectId", projectId);
            projectObj.put("layers", layerManager.toJson());

            if (imageUri != null) {
                projectObj.put("image_url", imageUri.getPath());
            }
            // getEffectiveVideoUri falls back to imageUri, so a project with an image but no
            // trimmed video still writes its image path under trim_video_url.
            if (getEffectiveVideoUri() != null) {
                projectObj.put("trim_video_url", getVideoPath());
            }
            if (trimInfo != null){
                projectObj.put("trim_info", trimInfo.toJson());
            }

            projectObj.put("video_width", getVideoWidth());
            projectObj.put("video_height", getVideoHeight());
            projectObj.put("media_type", mediaType);
            projectObj.put("is_mask_initialized", maskInitialized);

            if (crop != null) {
                Gson gson = new Gson();
                // crop goes in as a Gson string, which parseMetadata reads back with getString.
                projectObj.put("crop", gson.toJson(crop));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return projectObj;
    }

    /**
     * Uses the app's current bitmap size when that bitmap exists and the project has a crop or is
     * a video; otherwise it reads the image file's bounds and swaps the sides for 90 or 270 degree
     * orientation, so a 4000x3000 file tagged 90 yields width 3000 and height 4000.
     */
    public void updateSize() {
        Bitmap bitmap = PhotoApplication.getInstance2().getCurrentBitmap();
        if (crop != null && bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        } else if (isVideo() && bitmap != null){
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only bounds are decoded, so no pixel memory is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(getImagePath(), options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            int orientation = OpenGlUtils.getImageOrientation(PhotoApplication.getInstance2(), getImageUri());
            if (orientation == 90 || orientation == 270) {
                width = imageHeight;
                height = imageWidth;
            } else {
                width = imageWidth;
                height = imageHeight;
            }
        }
    }

    /**
     * Serializes this project and parses the result into a fresh instance, so the copy gets a new
     * LayerList built from layer data. projectId must be set before parsing because the name
     * lookup matches on it, and size is copied directly because parseMetadata never sets it.
     * selectedIndex, extraIndex and isLoaded are not carried over.
     */
    public Project copy() {
        Project project = new Project();
        project.projectId = projectId;
        project.height = height;
        project.width = width;
        project.parseMetadata(toJson());
        return project;
    }

    public void removeLayer(LayerItem layer) {
        if (layerManager != null) {
            layerManager.remove(layer);
        }
    }

    /**
     * Height over width, e.g. 1080 high and 1920 wide gives 0.5625; a zero width gives Infinity,
     * or NaN when the height is zero too.
     */
    public float getAspectRatio() {
        return ((float) height) / width;
    }

    /**
     * Returns the first layer whose isNone() is true and falls back to index 0; get(0) throws on
     * an empty list.
     */
    public LayerItem getSelectedLayer() {
        List<LayerItem> layers = getLayerManager().getLayers();
        for (LayerItem layer : layers) {
            if (layer.isNone()) {
                return layer;
            }
        }
        return getLayer(0);
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Crop getCrop() {
        return crop;
    }

    public String getName() {
        return name;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Throws NullPointerException when no image URI is set.
     */
    public String getImagePath() {
        return getImageUri().getPath();
    }

    /**
     * Prefers the trimmed video and falls back to the source media URI.
     */
    public Uri getEffectiveVideoUri() {
        return (trimVideoUri != null) ? trimVideoUri : imageUri;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public LayerItem getLayer(int i) {
        return getLayerManager().getLayers().get(i);
    }

    public ObservableField<LayerItem> getLayerField() {
        return getLayerManager().getSelected();
    }

    public LayerList getLayerManager() {
        return layerManager;
    }

    public String getProjectId() {
        return projectId;
    }

    /**
     * The project directory is ensured first, so a single-level mkdir is enough for the undo or
     * redo folder.
     */
    public File getUndoRedoDir(boolean isUndo) {
        ensureDirectory();
        String photosDir = getProjectDir(getProjectId());
        File file = new File(photosDir + "/" + (isUndo ? "undo" : "redo"));
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    public TrimInfo getTrimInfo() {
        return trimInfo;
    }

    public String getVideoPath() {
        return getEffectiveVideoUri().getPath();
    }

    public int getExtraIndex() {
        return extraIndex;
    }

    /**
     * Any media type other than 1 counts as an image.
     */
    public boolean isVideo() {
        return mediaType == 1;
    }

    public enum MaskType {NONE, POINT, LENS, LINEAR, RADIAL, MIRROR, RECTANGLE, VIGNETTE, COLORIFY, FOREGROUND, BACKGROUND};

    /**
     * Leaves every field at its default, with layerManager null, until loadProject or
     * parseMetadata fills it.
     */
    public Project() {
    }
}

/*
 * Holds one portrait-editing project: the source image, optional video and override video, crop,
 * trim, chosen tool with its filter settings, and the derived output and video sizes. A project is
 * either built fresh through create, which generates an id and computes the size at once, or
 * rebuilt through fromSummary, which reads the saved metadata JSON and feeds it to applyMetadata.
 * toJson writes the keys applyMetadata reads, so saveMetadata and restoreProject round-trip, and
 * copy reuses that round trip in memory. createRenderer depends on width and height from
 * computeSize, and file locations follow the same directory scheme ProjectListManager uses.
 */
package app.portrait;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import app.action.FileUtils;
import app.auth.DocumentFileUtils;

import com.android.volley.UrlTypes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.models.TrimInfo;
import com.altarel.photo.filter.editor.protools.models.Crop;
import com.altarel.photo.filter.editor.template.project.ProjectSummary;
import com.altarel.photo.filter.editor.util.FilterCreater;

import filter.PortraitFilter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

import photo.filter.gpu.BaseFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class Project2 {
    private FilterHolder filterHolder;
    private Crop crop;
    private String title;
    private TrimInfo trimInfo;
    private int duration;
    private int trimStart;
    private Uri videoUri;
    private Uri overrideUri;
    private Uri imageUri;
    private String projectId;
    private FilterCreater.TOOLS tool;
    /**
     * Set by the creating constructor and by applyMetadata once the image file is found; cleared
     * by createRenderer when no filter holder exists.
     */
    private boolean loaded = false;
    private boolean restored;
    private int width;
    private int height;
    /**
     * videoWidth and videoHeight hold the displayed video size after rotation, filled by
     * readVideoMetadata; rotation keeps the raw degrees from the track.
     */
    private int videoWidth;
    private int rotation;
    private int videoHeight;

    public Project2() {
    }

    private Project2(FilterCreater.TOOLS option, Crop crop, Uri imageUri, TrimInfo trimInfo) {
        projectId = ProjectListManager.generateProjectId();
        title = "Untitled";
        this.filterHolder = FilterHolder.create(option);
        this.tool = option;
        this.imageUri = imageUri;
        this.loaded = true;
        this.crop = crop;
        this.trimInfo = trimInfo;
        // Must run last: computeSize reads crop and imageUri, both assigned above.
        computeSize();
    }

    public static Project2 create(FilterCreater.TOOLS option, Crop crop, Uri imageUri, TrimInfo trimInfo) {
        return new Project2(option, crop, imageUri, trimInfo);
    }

    public static Project2 fromSummary(ProjectSummary.Summary summary) {
        Project2 project = new Project2();
        // Only the id is known here; everything else, including whether loaded becomes true,
        // depends on the metadata file in that id's directory.
        project.restoreProject(summary.getProjectId());
        return project;
    }

    private void readVideoMetadata() {
        MediaExtractor extractor = new MediaExtractor();

        try {
            // The override video, when set, is read instead of the main one, matching
            // getPlaybackUri.
            if (overrideUri != null || videoUri != null) {
                extractor.setDataSource(BaseApplication.getInstance(), overrideUri != null ? overrideUri : videoUri, null);
                int videoTrackIndex = findVideoTrack(extractor);
                if (videoTrackIndex >= 0) {
                    extractor.selectTrack(videoTrackIndex);
                    MediaFormat format = extractor.getTrackFormat(videoTrackIndex);
                    // Reset so a track without a rotation key does not keep the previous video's
                    // value.
                    rotation = 0;
                    if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                        rotation = format.getInteger(MediaFormat.KEY_ROTATION);
                    }
                    if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
                        videoHeight = format
                                .getInteger(MediaFormat.KEY_HEIGHT);
                    }

                    if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
                        videoWidth = format
                                .getInteger(MediaFormat.KEY_WIDTH);
                    }
                    // Swaps the two sizes without a temporary so they describe the picture as
                    // shown; for 1920x1080 at 90 degrees: height 1080+1920=3000, width
                    // 3000-1920=1080, height 3000-1080=1920.
                    if (rotation == 90 || rotation == 270) {
                        videoHeight = videoHeight + videoWidth;
                        videoWidth = videoHeight - videoWidth;
                        videoHeight = videoHeight - videoWidth;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an IOException, so the extractor is always
            // released.
            extractor.release();
        }
    }

    /**
     * Returns the index of the first track whose MIME type starts with video/, or -1 when there is
     * none, in which case readVideoMetadata leaves the sizes as they were.
     */
    private static int findVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    public int getTrimStart() {
        return trimStart;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isRestored() {
        return restored;
    }

    /**
     * Expects the shape toJson produces: a type name plus that name mapped to the settings, e.g.
     * type P_BLUR with P_BLUR holding the model. The settings go to the current filter; the type
     * is only used as a key and does not switch tools. Malformed JSON is logged and ignored.
     */
    public void applyFilterSettings(String settings) {
        if (settings != null) {
            try {
                JSONObject jb = new JSONObject(settings);
                String option = jb.getString("type");
                // getString returns the nested object as JSON text, which is what parseModel
                // takes.
                settings = jb.getString(option);
                getFilter().parseModel(settings);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void restoreProject(String projectId) {
        this.projectId = projectId;
        restored = true;
        try {
            // Same file saveMetadata writes: the project directory plus metadata.
            File dataFile = new File(getProjectDir(projectId) + "/metadata");
            if (dataFile.exists()) {
                byte[] bytes = DocumentFileUtils.readFileBytes(dataFile.getAbsolutePath());
                String content = new String(bytes, Charset.defaultCharset());
                JSONObject object = new JSONObject(content);
                applyMetadata(object);
                // Size depends on the image and crop applyMetadata just restored; if the file is
                // missing neither runs and the project stays unloaded.
                computeSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyMetadata(JSONObject object) {
        try {
            File src = new File(object.getString("image_url"));
            File videoSrc = object.has("video_url") ? new File(object.getString("video_url")) : null;
            // Nothing is restored unless the image file still exists; a missing video file only
            // leaves videoUri unset.
            if (src.exists()) {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
                loaded = true;
                imageUri = Uri.fromFile(src);
                if (videoSrc != null && videoSrc.exists()) {
                    videoUri = Uri.fromFile(videoSrc);
                }
                if (object.has("crop")) {
                    // crop and trim_info are stored as JSON strings inside the metadata, so they
                    // are read as text and parsed again, skipping static and protected fields.
                    crop = gson.fromJson(object.getString("crop"), Crop.class);
                }
                if (object.has("trim_info")) {
                    trimInfo = gson.fromJson(object.getString("trim_info"), TrimInfo.class);
                }
                String option = object.getString("type");
                // valueOf throws for an unknown tool name, which lands in the catch below after
                // loaded and imageUri are already set.
                tool = FilterCreater.TOOLS.valueOf(option);
                String settings = object.getString(option);
                filterHolder = FilterHolder.createFromSettings(tool, settings);
                //get title
                ProjectListManager manager = ProjectListManager.getInstance();
                // The title comes from the summary list, matched case-insensitively by id; without
                // a match it keeps its prior value, which is null for restored and copied
                // projects.
                for (ProjectSummary.Summary item : manager.getItems()) {
                    if (item.getProjectId().equalsIgnoreCase(projectId)) {
                        title = item.getDisplayName();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveMetadata() {
        ensureDirectory();
        try {
            // Goes to the metadata file in the project directory that ensureDirectory has just
            // made sure exists; failures are only logged.
            FileUtils.writeJson(toJson(), ProjectListManager.getInstance().getFilePath("metadata", getId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveMask(Bitmap bitmap) {
        ensureDirectory();
        // The mask file is written later on the manager's executor, not before this returns.
        ProjectListManager.getInstance().saveMaskAsync(this, bitmap);
    }

    private void ensureDirectory() {
        File projectDir = new File(getProjectDir(getId()));
        if (!projectDir.exists()) {
            projectDir.mkdirs();
        } else {
            // Touches the directory's modification time, truncated to whole seconds, e.g. 1234567
            // ms becomes 1234000.
            projectDir.setLastModified(System.currentTimeMillis() / 1000 * 1000);
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTrimInfo(TrimInfo trimInfo) {
        this.trimInfo = trimInfo;
    }

    public void setVideoUri(Uri videoUri, boolean createOverride) {
        this.videoUri = videoUri;
        readVideoMetadata();
    }

    public void setOverrideUri(Uri overrideUri) {
        this.overrideUri = overrideUri;
        readVideoMetadata();
    }

    public void setTrimStart(int trimStart) {
        this.trimStart = trimStart;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("projectId", projectId);
            // The filter model is keyed by the filter's own option-type name while applyMetadata
            // looks it up by the type value, so the round trip relies on the two names being
            // equal.
            object.put("type", tool.name());
            object.put(getFilter().getOptionType().name(), filterHolder.toJsonObject());
            // imageUri must be set; only its path is stored, and applyMetadata rebuilds a file URI
            // from it.
            object.put("image_url", imageUri.getPath());
            if (videoUri != null) {
                object.put("video_url", videoUri.getPath());
            }
            if (trimInfo != null) {
                object.put("trim_info", trimInfo.toJson());
            }
            if (crop != null) {
                Gson gson = new Gson();
                object.put("crop", gson.toJson(crop));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Uses the current app bitmap's size when a crop exists and that bitmap is available;
     * otherwise decodes only the image file's bounds and swaps them when the image reports 90 or
     * 270 degrees of orientation.
     */
    public void computeSize() {
        Bitmap bitmap = PhotoApplication.getInstance2().getCurrentBitmap();
        if (crop == null || bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(getImagePath(), options);
            int w = options.outWidth;
            int h = options.outHeight;

            int rotation = OpenGlUtils.getImageOrientation(PhotoApplication.getInstance2(), getImageUri());
            if (rotation == 90 || rotation == 270) {
                int temp = w;
                w = h;
                h = temp;
            }
            this.width = w;
            this.height = h;
        } else {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
        }
        // Both sizes are rounded down to even, e.g. 1081x1921 becomes 1080x1920; createRenderer
        // passes these on.
        this.width = this.width + (this.width % 2 == 0 ? 0 : -1);
        this.height = this.height + (this.height % 2 == 0 ? 0 : -1);
    }

    public Project2 copy() {
        Project2 project = new Project2();
        project.projectId = projectId;
        // Round-trips through toJson and applyMetadata, so the copy holds freshly parsed crop,
        // trim and filter objects; projectId is set first because the title lookup uses it.
        // Duration, trimStart, overrideUri, width, height and the video sizes are not in the JSON,
        // so they are not copied.
        project.applyMetadata(toJson());
        return project;
    }

    public BaseFilter createRenderer() {
        BaseFilter filter;
        if (filterHolder != null) {
            filter = filterHolder.createEditor();
            // A new renderer is built from the holder's filter on every call, sized by the last
            // computeSize.
            filter.setSize(width, height);
        } else {
            filter = null;
            // No holder means applyMetadata did not complete, so the project is marked unloaded
            // and the caller gets null.
            loaded = false;
        }
        return filter;
    }

    public float getAspectRatio() {
        // Height over width, e.g. 1920/1080 gives about 1.78; a width of 0 yields a non-finite
        // float.
        return (float) height / width;
    }

    public PortraitFilter getFilter() {
        // Requires a filter holder, which exists only after create or a successful applyMetadata.
        return filterHolder.getFilter();
    }

    public int getHeight() {
        return height;
    }

    public int getCroppedWidth() {
        if (crop != null) {
            if ((crop.getRotation() == 90
                    || crop.getRotation() == 270
                    || crop.getRotation() == -90)) {
                if (crop.getAspectRatio() == (double) height / getWidth()) {
                    return width;
                }
            }
        }
        return height;
    }

    public int getCroppedHeight() {
        if (crop != null) {
            if ((crop.getRotation() == 90
                    || crop.getRotation() == 270
                    || crop.getRotation() == -90)) {
                if (crop.getAspectRatio() == (double) height / getWidth()) {
                    return height;
                }
            }
        }
        return width;
    }

    public int getWidth() {
        return width;
    }

    public Crop getCrop() {
        return crop;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public String getImagePath() {
        return getImageUri().getPath();
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public String getMaskPath() {
        return ProjectListManager.getInstance().getMaskPath(this);
    }

    public String getId() {
        return projectId;
    }

    public File getUndoRedoDir(boolean primary) {
        ensureDirectory();
        String dir = getProjectDir(getId());
        // Undo snapshots go in undo and redo snapshots in redo, both inside the project directory
        // that ensureDirectory has just made sure exists.
        File file = new File(dir + "/" + (primary ? "undo" : "redo"));
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    public static String getProjectDir(String projectId) {
        // Same formula as ProjectListManager.getProjectPath, so both classes resolve an id to one
        // directory.
        return getRootDir() + File.separator + projectId;
    }

    public static String getRootDir() {
        StoragePaths paths = StoragePaths.getInstance();
        return paths.getTypeDir(UrlTypes.TYPE.portrait);
    }

    public TrimInfo getTrimInfo() {
        return trimInfo;
    }

    public FilterCreater.TOOLS getTool() {
        return tool;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public Uri getPlaybackUri() {
        // The override, when set, is what plays; getVideoUri still returns the original.
        return overrideUri == null ? getVideoUri() : overrideUri;
    }

    public int getVideoWidth() {
        return videoWidth;
    }
}

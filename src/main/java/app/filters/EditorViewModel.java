/*
 * Holds one editing session: a Project2 with its filter and renderer, an undo/redo ProjectHistory,
 * and observables that views watch. Each edit changes the current PortraitFilter, calls
 * updateUniforms on the renderer and bumps updateCounter. A recorded edit is wrapped by
 * beginOption and finishOption. beginOption pushes a JSON snapshot of the whole project into
 * history before the change, and finishOption saves the project afterwards. Undo and redo pop a
 * snapshot and re-apply it on the executor, then push a snapshot of the replaced state from the
 * main handler. Work that needs the GL surface (reading pixels, release, deletion) is queued as a
 * surface-size listener on the renderer, and the static instance is whatever create or
 * createFromTools built last.
 */
package app.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import app.action.HistoryEntry;
import app.callback.ClearCallback;
import app.callback.SaveCallback;
import app.callback.SaveCallback2;
import app.callback.SurfaceCallback;
import app.lantania.export.EditorController;
import app.lantania.export.OnSurfaceSizeChangedListener;
import app.lantania.export.PictureSaveListener;
import app.listeners.OnTaskDoneListener;
import app.portrait.Project2;
import app.portrait.ProjectHistory;
import app.portrait.ProjectListManager;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.models.TrimInfo;
import com.altarel.photo.filter.editor.portrait.models.Blend;
import com.altarel.photo.filter.editor.protools.models.Base;
import com.altarel.photo.filter.editor.protools.models.Crop;
import com.altarel.photo.filter.editor.protools.video.VideoEncoder;
import com.altarel.photo.filter.editor.template.observables.LightxObservableBoolean;
import com.altarel.photo.filter.editor.template.observables.LightxObservableField;
import com.altarel.photo.filter.editor.template.observables.LightxObservableInt;
import com.altarel.photo.filter.editor.template.project.ProjectSummary;
import com.altarel.photo.filter.editor.util.FilterCreater;

import filter.BlendFilter;
import filter.OverlayFilter;
import filter.PortraitFilter;

import photo.filter.gpu.BaseFilter;
import photo.filter.gpu.BitmapSurfaceRenderer;
import photo.filter.gpu.BlendEditor;
import photo.filter.gpu.OverlayFilterRenderer;
import photo.filter.gpu.PerspectiveOverlayFilter;

import java.io.File;
import java.nio.IntBuffer;
import java.util.concurrent.ExecutorService;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EditorViewModel {
    /**
     * Set by either constructor before initialize runs, because initialize reads it for both the
     * history and the renderer.
     */
    Project2 project;
    private ProjectHistory history;
    /**
     * Receives the RecreateTask of each undo or redo; their results come back through handler.
     */
    private ExecutorService executor;
    /**
     * Bound to the main looper; RecreateTask and postAction use it to apply history changes on the
     * main thread.
     */
    Handler handler;
    private ObservableField<Bitmap> originalBitmap, filteredBitmap, brushBitmap;
    /**
     * updateCounter rises after each rendered change and actionCounter after each history change,
     * so observers can follow the two separately.
     */
    private ObservableInt updateCounter, actionCounter;
    private ObservableBoolean hasImageFlag, panelOpenFlag, savedFlag, videoReadyFlag, reloadFlag, busyFlag, colorPickerState;
    private ObservableField<Uri> sourceUriField;
    private ObservableField<Integer> optionValue;
    /**
     * Built by the project in initialize. Several methods cast it to PerspectiveOverlayFilter or
     * OverlayFilterRenderer, so those paths require that the project returned such a renderer.
     */
    private BaseFilter renderer;
    /**
     * True until the first overlay load in loadImage, so only that first load of a restored
     * project passes true to setTransformRect.
     */
    private boolean firstLoad = true;
    private ValuePickedListener listener;
    /**
     * Encoder from the last exportVideoFile; it is released before a new one replaces it, and by
     * releaseVideo.
     */
    private VideoEncoder videoPipeline;

    /**
     * project must be assigned before initialize, which loads history from it and asks it for the
     * renderer.
     */
    public EditorViewModel(ProjectSummary.Summary summary) {
        project = Project2.fromSummary(summary);
        initialize();
    }

    /**
     * Maps an option type to the localized label of its history entry. BLUR, OPACITY and COLOR
     * have strings; any other type, such as P_BLEND from toggleBlend, falls through to the literal
     * "Tools".
     */
    private String getOptionLabel(FilterCreater.OptionType type) {
        Context context = BaseApplication.getInstance();
        switch (type) {
            case BLUR:
                return context.getString(R.string.string_intensity);
            case OPACITY:
                return context.getString(R.string.string_opacity);
            case COLOR:
                return context.getString(R.string.string_brush_color);
        }
        return "Tools";
    }

    private void initialize() {
        history = new ProjectHistory();
        history.loadHistory(project);
        executor = ExecutorFactory.newSingleThreadExecutor();
        // The handler is created before the observables because each of them is constructed with
        // it.
        handler = new Handler(Looper.getMainLooper());
        updateCounter = new LightxObservableInt(this.handler);
        actionCounter = new LightxObservableInt(this.handler);
        originalBitmap = new LightxObservableField(this.handler);
        filteredBitmap = new LightxObservableField(this.handler);
        brushBitmap = new LightxObservableField(this.handler);
        hasImageFlag = new LightxObservableBoolean(this.handler);
        savedFlag = new LightxObservableBoolean(this.handler);
        panelOpenFlag = new LightxObservableBoolean(this.handler);
        sourceUriField = new LightxObservableField(this.handler);
        optionValue = new LightxObservableField(this.handler);
        // optionValue starts at 0 rather than null.
        optionValue.set(0);
        videoReadyFlag = new LightxObservableBoolean(this.handler);
        reloadFlag = new LightxObservableBoolean(this.handler);
        busyFlag = new LightxObservableBoolean(this.handler);
        colorPickerState = new LightxObservableBoolean(this.handler);
        renderer = project.createRenderer();
    }

    /**
     * Returns the session built by the latest create or createFromTools, or null if neither has
     * run.
     */
    public static EditorViewModel getInstance() {
        return instance;
    }

    private static EditorViewModel instance;

    /**
     * Called from RecreateTaskCallback with the snapshot of the replaced state. The flag is
     * inverted here: undo passes false and so pushes with true, while redo pushes with false.
     */
    final void enqueueAction(HistoryEntry action, boolean fromRedo) {
        history.push(action, !fromRedo);
        actionCounter.set(actionCounter.get() + 1);
    }

    /**
     * Snapshots the project before an edit. The snapshot is built now but pushed later through
     * postAction, and actionCounter rises once here and once more when the posted push runs.
     */
    private void addLabeledAction(String label) {
        HistoryEntry action = buildRecreateAction(getProject());
        action.setMessage(label);
        postAction(action);
        actionCounter.set(actionCounter.get() + 1);
    }

    /**
     * Main-thread half of an undo or redo; it runs after RecreateTask has applied the restored
     * settings.
     */
    class RecreateTaskCallback implements Runnable {
        final RecreateTask task;

        RecreateTaskCallback(RecreateTask recreateTask) {
            this.task = recreateTask;
        }

        /**
         * Order: the caller's onClear runs first, then the replaced-state snapshot enters history,
         * then metadata is saved and updateCounter is bumped last.
         */
        public void run() {
            if (this.task.callback != null) {
                this.task.callback.onClear();
            }
            if (task.nextEntry != null) {
                this.task.editor.enqueueAction(this.task.nextEntry, this.task.record);
            }
            this.task.editor.project.saveMetadata();
            this.task.editor.bumpUpdateCounter();
        }
    }

    /**
     * Background half of an undo or redo. action holds the JSON to restore, nextEntry is the
     * snapshot of the state being replaced, and record is the fromRedo flag handed on to
     * enqueueAction.
     */
    class RecreateTask implements Runnable {
        final EditorViewModel editor;
        final HistoryEntry action;
        final ClearCallback callback;
        final HistoryEntry nextEntry;
        final boolean record;

        RecreateTask(EditorViewModel editor, HistoryEntry action, ClearCallback callback, HistoryEntry nextEntry, boolean record) {
            this.editor = editor;
            this.action = action;
            this.callback = callback;
            this.nextEntry = nextEntry;
            this.record = record;
        }

        public void run() {
            // The value is the project JSON string stored by buildRecreateAction; a value of
            // another type would throw ClassCastException here.
            String json = (String) this.action.getValue();
            this.editor.project.applyFilterSettings(json);
            this.editor.getRenderer().updateUniforms();
            // History and counter changes are posted back to the main thread rather than made on
            // the executor.
            this.editor.handler.post(new RecreateTaskCallback(this));
        }
    }

    /**
     * Dispatches one popped history entry and returns false in every case. Only a global RECREATE
     * entry does work. The current project is snapshotted first, on the calling thread, so the
     * entry pushed later holds the state before the restore; for example, an undo from settings B
     * to A pushes B. A null entry, or a global entry of another type, just calls onClear, and
     * entries of other entity types call nothing.
     */
    private boolean runAction(HistoryEntry action, boolean fromRedo, ClearCallback callback) {
        if (action != null) {
            FilterCreater.ActionType actionType = action.getActionType();
            if (action.getEntityType().equals("global")) {
                switch (actionType) {
                    case RECREATE:
                        HistoryEntry newAction = buildRecreateAction(this.getProject());
                        this.executor.submit(new RecreateTask(this, action, callback, newAction, fromRedo));
                        break;
                    default:
                        if (callback != null) {
                            callback.onClear();
                        }
                        return false;

                }
            }
        } else if (callback != null) {
            callback.onClear();
        }
        return false;
    }

    /**
     * Replaces the static instance with a session rebuilt from a saved project summary.
     */
    public static EditorViewModel create(ProjectSummary.Summary summary) {
        return instance = new EditorViewModel(summary);
    }

    /**
     * Replaces the static instance with a session for a new project built from a tool, crop,
     * source Uri and trim info.
     */
    public static EditorViewModel createFromTools(FilterCreater.TOOLS tools, Crop crop, Uri uri, TrimInfo trimInfo) {
        return instance = new EditorViewModel(tools, crop, uri, trimInfo);
    }

    /**
     * History changes only on the handler's thread, so this entry lands after anything already
     * posted there.
     */
    private void postAction(final HistoryEntry action) {
        this.handler.post(new Runnable() {
            public void run() {
                EditorViewModel.this.history.pushLatest(action);
                EditorViewModel.this.actionCounter.set(EditorViewModel.this.actionCounter.get() + 1);
            }
        });
    }

    /**
     * Encodes the whole project state, through toJson, as a global RECREATE entry; RecreateTask
     * later feeds the same string to applyFilterSettings.
     */
    private HistoryEntry buildRecreateAction(Project2 projectTx) {
        HistoryEntry historyEntry = new HistoryEntry("global");
        historyEntry.setActionAndValue(FilterCreater.ActionType.RECREATE, projectTx.toJson().toString());
        return historyEntry;
    }

    protected BaseFilter getRenderer() {
        return renderer;
    }

    /**
     * Recording variant that always passes true for recordAction.
     */
    public void setImageWithSave(Bitmap background, String color, String path, String maskPath, boolean isOverlay, boolean hidePath) {
        setImage(background, color, path, maskPath, isOverlay, hidePath, true);
    }


    public ObservableField<Integer> getOptionValue() {
        return optionValue;
    }

    /**
     * Acts only when the current filter is an overlay; otherwise nothing happens. With
     * recordAction true and a project present, a pre-change snapshot is pushed first. background
     * must be non-null because its size feeds setTransformRect, and the renderer must be a
     * PerspectiveOverlayFilter.
     */
    public void setImage(Bitmap background, String color, String path, String maskPath, boolean isOverlay, boolean hidePath, boolean recordAction) {
        if (getCurrentFilter().isOverlay()) {
            if (recordAction && project != null) {
                beginOption(getCurrentFilter().getOptionType());
            }

            OverlayFilter overlayFilter = (OverlayFilter) getCurrentFilter();
            overlayFilter.applyStyle(color, path, maskPath, isOverlay, hidePath);
            // Arguments go cropped height, then cropped width, then the bitmap's width and height.
            // The final false differs from setImageScaled, which passes true.
            overlayFilter.setTransformRect(project.getCroppedHeight(),
                    project.getCroppedWidth(),
                    background.getWidth(),
                    background.getHeight(),
                    false);

            ((PerspectiveOverlayFilter) renderer).setPerspective(overlayFilter.getTransform());
            ((PerspectiveOverlayFilter) renderer).setOverlayBitmap(background);
            setFilteredBitmap(background);
            bumpUpdateCounter();

            // Runs even when recordAction is false, so the project is saved either way.
            finishOption(getCurrentFilter().getOptionType());
        }
    }


    /**
     * Reads the project's image Uri, not sourceUriField.
     */
    public Uri getSourceUri() {
        return project.getImageUri();
    }

    /**
     * Swaps the overlay bitmap without touching history, saving or the transform rectangle; the
     * existing transform is simply re-sent to the renderer.
     */
    public void replaceImage(Bitmap bitmap) {
        if (getCurrentFilter().isOverlay()) {
            OverlayFilter overlayFilter = (OverlayFilter) getCurrentFilter();
            ((PerspectiveOverlayFilter) renderer).setOverlayBitmap(bitmap);
            setFilteredBitmap(bitmap);
            ((PerspectiveOverlayFilter) renderer).setPerspective(overlayFilter.getTransform());
            bumpUpdateCounter();
        }
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap.get();
    }

    /**
     * Ignored unless the renderer is a BlendEditor; in that case the mask is kept in brushBitmap
     * and handed to the renderer.
     */
    public void setBrushMask(Bitmap bitmap) {
        if (getRenderer() instanceof BlendEditor) {
            brushBitmap.set(bitmap);
            ((BlendEditor) renderer).setMask(bitmap);
            bumpUpdateCounter();
        }
    }

    /**
     * Commits an integer option through onIntOptionChanged, unlike setOptionIntensity, which calls
     * onIntOptionPreview. Neither records history or saves.
     */
    public void setOptionValue(FilterCreater.OptionType type, int level) {
        getCurrentFilter().onIntOptionChanged(type, level);
        getRenderer().updateUniforms();
        bumpUpdateCounter();
    }

    public Bitmap getFilteredBitmap() {
        return filteredBitmap.get();
    }

    public void setTrimInfo(String path, TrimInfo info) {
        project.setTrimInfo(info);
    }

    public Bitmap getBrushBitmap() {
        return brushBitmap.get();
    }

    public ObservableBoolean getPanelFlag() {
        return panelOpenFlag;
    }

    public ObservableBoolean getReloadFlag() {
        return reloadFlag;
    }

    public Project2 getProject() {
        return project;
    }

    /**
     * Returns hasImageFlag, which setOriginalBitmap and setFilteredBitmap raise; nothing in this
     * class lowers it.
     */
    public ObservableBoolean getDirtyFlag() {
        return hasImageFlag;
    }

    public ObservableInt getUpdateCounter() {
        return updateCounter;
    }

    public ObservableBoolean getSavedFlag() {
        return savedFlag;
    }

    public ObservableInt getActionCounter() {
        return actionCounter;
    }

    public Base getBase() {
        return project.getFilter().getModel();
    }

    public ObservableField<Uri> getSourceUriField() {
        return sourceUriField;
    }

    public Uri getPlaybackUri() {
        return project.getPlaybackUri();
    }

    public boolean isPanelOpen() {
        return panelOpenFlag.get();
    }

    public boolean canUndo() {
        return history.hasPrimary();
    }

    public boolean canRedo() {
        return history.hasSecondary();
    }

    public void notifyListener(int what) {
        if (listener != null) {
            listener.onValueChanged(what);
        }

    }

    /**
     * Puts a plain GPUImageFilter on the view; attachFilter puts the renderer back.
     */
    public void clearFilter(GPUImageView gpuImageView) {
        gpuImageView.setFilter(new GPUImageFilter());
    }

    public void finishOption(FilterCreater.OptionType type) {
        // The type argument is not used. The project is saved without a thumbnail.
        saveHistory(null);
    }

    /**
     * Call before changing the filter and pair it with finishOption afterwards, so the snapshot
     * holds the state an undo returns to.
     */
    public void beginOption(FilterCreater.OptionType type) {
        addLabeledAction(getOptionLabel(type));
    }

    public void hidePanel() {
        panelOpenFlag.set(false);
    }

    /**
     * Trims the project video asynchronously with its trim info and path, so getVideoUri must be
     * non-null. On success, a non-empty output path becomes the project's override Uri and the
     * caller is told. Only then is the overlay transform rebuilt from the video size, with
     * isOverlay as the last argument. The filter must be an OverlayFilter, and errors go only to
     * the caller.
     */
    public void saveImage(final SaveCallback callback, final boolean isOverlay) {
        EditorController.trimVideoAsync(false, true, project.getTrimInfo(), project.getVideoUri().getPath(), new SaveCallback() {
            public void onSaved(String string, Bitmap bitmap) {

                if (!TextUtils.isEmpty(string)) {
                    EditorViewModel.this.project.setOverrideUri(Uri.fromFile(new File(string)));
                }
                if (callback != null) {
                    callback.onSaved(string, bitmap);
                }

                OverlayFilter overlayFilter = (OverlayFilter) EditorViewModel.this.project.getFilter();
                overlayFilter.setTransformRect(EditorViewModel.this.project.getCroppedHeight(),
                        EditorViewModel.this.project.getCroppedWidth(),
                        EditorViewModel.this.project.getVideoWidth(),

                        EditorViewModel.this.project.getVideoHeight(),
                        isOverlay);
                ((PerspectiveOverlayFilter) renderer).setPerspective(overlayFilter.getTransform());


            }

            public void onError(String string) {
                if (callback != null) {
                    callback.onError(string);
                }
            }
        });
    }

    public void showReload() {
        reloadFlag.set(true);
    }

    /**
     * Pops the latest undo entry; runAction decides what happens and when callback runs.
     */
    public boolean undo(ClearCallback callback) {
        return runAction(history.popPrimary(), false, callback);
    }

    /**
     * Registers a surface-size listener that releases the renderer and then tells the caller, so
     * callback must be non-null. Bumping updateCounter afterwards notifies observers.
     */
    public void applyRenderAction(final OnTaskDoneListener callback) {
        if (getProject() != null) {
            getRenderer().addSurfaceSizeListener(new OnSurfaceSizeChangedListener() {
                public void onSurfaceSizeChanged(GL10 unused, int width, int height) {
                    EditorViewModel.this.getRenderer().release();
                    callback.onTaskDone();
                }
            });
            bumpUpdateCounter();
        }
    }

    /**
     * The only place updateCounter changes; every visible edit ends here.
     */
    public void bumpUpdateCounter() {
        updateCounter.set(updateCounter.get() + 1);
    }

    /**
     * Persists the current project through ProjectListManager and passes bitmap along.
     */
    public void saveHistory(Bitmap bitmap) {
        ProjectListManager.getInstance().saveProject(getProject(), bitmap);
    }

    /**
     * Captures the rendered frame inside a surface-size listener, because readPixels needs the
     * GL10 that the listener receives. The frame is saved as the project's thumbnail, and
     * savedFlag becomes true once that async save completes; readPixels may hand over null after a
     * GLException.
     */
    public void saveToGallery() {
        getRenderer().addSurfaceSizeListener(new OnSurfaceSizeChangedListener() {
            public void onSurfaceSizeChanged(GL10 gl10, int width, int height) {
                Bitmap bitmap = readPixels(0, 0, width, height, gl10);
                ProjectListManager.getInstance().saveThumbnailAsync(EditorViewModel.this.project, bitmap, new SaveCallback2() {
                    public void onComplete() {
                        EditorViewModel.this.savedFlag.set(true);
                    }
                });
            }
        });

        bumpUpdateCounter();
    }

    public void attachFilter(GPUImageView gpuImageView) {

        gpuImageView.setFilter(getRenderer());
    }

    /**
     * Snapshots and saves even when the filter is not an overlay, in which case nothing changes
     * between the two calls.
     */
    public void setBlendMode(FilterCreater.BlendModes modes) {
        beginOption(getCurrentFilter().getOptionType());
        if (getCurrentFilter().isOverlay()) {
            ((OverlayFilter) getCurrentFilter()).setBlendMode(modes);
            getRenderer().updateUniforms();
            bumpUpdateCounter();
        }
        finishOption(getCurrentFilter().getOptionType());
    }

    /**
     * Recorded colour change: snapshot, apply, redraw, save. setColorText is the unrecorded form.
     */
    public void setColor(String color) {
        FilterCreater.OptionType type = FilterCreater.OptionType.COLOR;
        beginOption(type);
        getCurrentFilter().onStringOptionChanged(type, color);
        getRenderer().updateUniforms();
        bumpUpdateCounter();
        finishOption(type);
    }

    /**
     * Does nothing if no export has created an encoder; videoPipeline keeps its reference after
     * release.
     */
    public void releaseVideo() {
        if (videoPipeline != null) {
            videoPipeline.release();
        }
    }

    public void setListener(ValuePickedListener fragment) {
        listener = fragment;
    }

    /**
     * Feeds originalBitmap back into the renderer, then re-sends the current filtered bitmap as
     * the overlay. updateCounter rises twice, once inside refreshFilter.
     */
    public void resetToOriginal() {
        refreshFilter();
        replaceImage(getFilteredBitmap());
        bumpUpdateCounter();
    }

    /**
     * Stores the bitmap and marks the session dirty unless all three hold: the filter is an
     * overlay, no filtered bitmap is set, and the project has no video Uri. With isOverlay true
     * the bitmap is also saved as the project's mask.
     */
    public void setOriginalBitmap(Bitmap bitmap, boolean isOverlay) {
        originalBitmap.set(bitmap);
        if (!getCurrentFilter().isOverlay() || (filteredBitmap.get() != null) || (project.getVideoUri() != null)) {
            getDirtyFlag().set(true);
        }
        if (isOverlay) {
            project.saveMask(bitmap);
        }
    }

    /**
     * Reads a w by h block at (x, y) from the current GL framebuffer into an ARGB_8888 Bitmap, or
     * returns null if glReadPixels throws GLException. It allocates two int arrays of w*h; for
     * 1080 by 1920 that is 2,073,600 ints each. A width or height of zero makes
     * Bitmap.createBitmap throw.
     */
    public Bitmap readPixels(int x, int y, int w, int h, GL10 gl) {
        int bitmapBuffer[] = new int[w * h];
        int capturedBitmap[] = new int[w * h];
        IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
        intBuffer.position(0);
        try {
            gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
            int offset = 0;

            // GL rows are bottom-up and RGBA; flip vertically and swap red and blue for ARGB
            for (int i = 0; i < h; i++) {
                offset = i * w;
                for (int j = 0; j < w; j++) {
                    // On a little-endian device the bytes R, G, B, A arrive as 0xAABBGGRR. For
                    // example, R 0x11, G 0x22, B 0x33, A 0xFF read as 0xFF332211 and leave as
                    // 0xFF112233: alpha and green stay, blue moves down and red moves up.
                    int texturePixel = bitmapBuffer[offset + j];
                    int blue = (texturePixel >> 16) & 0xff;
                    int red = (texturePixel << 16) & 0x00ff0000;
                    int pixel = (texturePixel & 0xff00ff00) | red | blue;
                    // Row i lands at row h-i-1, so with h = 4, row 0 becomes row 3.
                    capturedBitmap[(h - i - 1) * w + j] = pixel;
                }
            }
            return Bitmap.createBitmap(capturedBitmap, w, h, Bitmap.Config.ARGB_8888);
        } catch (GLException e) {
            return null;
        }
    }

    /**
     * Marks the session dirty only if an original bitmap already exists. Null is accepted, and
     * loadImage passes it to clear the preview.
     */
    public void setFilteredBitmap(Bitmap bitmap) {
        filteredBitmap.set(bitmap);
        if (originalBitmap.get() != null) {
            getDirtyFlag().set(true);
        }
    }

    /**
     * Passes originalBitmap to the renderer as is, even when it is null.
     */
    public void refreshFilter() {
        renderer.setSourceBitmap(originalBitmap.get());
        bumpUpdateCounter();
    }

    /**
     * Live slider update with no history entry and no save; reset is passed to the filter
     * unchanged.
     */
    public void setSlidersThree(boolean reset, float left, float center, float right) {
        getCurrentFilter().setThreeValues(reset, left, center, right);
        getRenderer().updateUniforms();
        bumpUpdateCounter();
    }

    public void setSlidersTwo(boolean reset, float left, float right) {
        getCurrentFilter().setTwoValues(reset, left, right);
        getRenderer().updateUniforms();
        bumpUpdateCounter();
    }

    /**
     * Points the project at a new media file, passing the inverse of isAsset as the second
     * setVideoUri argument. For an asset, saveImage trims asynchronously and sourceUriField is
     * published only on success; failures are dropped. For any other file, the override Uri and
     * trim info are cleared and the Uri is published at once. For overlay filters the rest is a
     * recorded edit, as in setImage.
     */
    public void loadImage(String imagePath, String color, String overlayPath, boolean isAsset, boolean isBlack) {
        project.setVideoUri(Uri.fromFile(new File(imagePath)), isAsset == false);
        if (isAsset) {
            saveImage(new SaveCallback() {
                public void onSaved(String string, Bitmap bitmap) {
                    EditorViewModel.this.sourceUriField.set(EditorViewModel.this.project.getVideoUri());
                    setFilteredBitmap(null);
                    EditorViewModel.this.bumpUpdateCounter();
                }

                public void onError(String string) {
                }
            }, false);
        } else {
            project.setOverrideUri(null);
            project.setTrimInfo(null);
            sourceUriField.set(project.getVideoUri());
        }

        if (getCurrentFilter().isOverlay()) {
            beginOption(getCurrentFilter().getOptionType());
            OverlayFilter overlayFilter = (OverlayFilter) getCurrentFilter();
            overlayFilter.applyStyle(imagePath, color, overlayPath, isAsset, isBlack);
            // The last argument is true only on the first overlay load of a restored project,
            // because firstLoad is cleared at the end of this block. If the asset trim in
            // saveImage succeeds, its callback rebuilds the transform again with false.
            overlayFilter.setTransformRect(project.getCroppedHeight(),
                    project.getCroppedWidth(),
                    project.getVideoWidth(),
                    project.getVideoHeight(),
                    project.isRestored() && firstLoad);
            ((PerspectiveOverlayFilter) renderer).setPerspective(overlayFilter.getTransform());
            setFilteredBitmap(null);
            bumpUpdateCounter();
            finishOption(getCurrentFilter().getOptionType());
            firstLoad = false;
        }
    }

    /**
     * Like applyRenderAction, but the listener also deletes the stored project by id before
     * telling the caller.
     */
    public void releaseRender(final OnTaskDoneListener callback) {

        if (getProject() != null) {
            getRenderer().addSurfaceSizeListener(new OnSurfaceSizeChangedListener() {
                public void onSurfaceSizeChanged(GL10 gl10, int surfaceWidth, int surfaceHeight) {
                    EditorViewModel.this.getRenderer().release();
                    ProjectListManager.getInstance().deleteProject(getProject().getId());
                    callback.onTaskDone();
                }
            });
            bumpUpdateCounter();
        }
    }

    /**
     * Both exports build a SaveTask with the requested size and format; they differ only in the
     * fourth argument, 0 here and 2 in exportProcessed.
     */
    public void exportOriginal(boolean png, int width, int height, PictureSaveListener callback) {
        SaveTask task = new SaveTask(width, height, png, 0);
        task.setListener(callback);
        task.launch();
    }

    /**
     * notifyChange fires the observers again after set, whether or not the value changed.
     */
    public void setLoading(boolean value) {
        busyFlag.set(value);
        busyFlag.notifyChange();
    }

    public void exportProcessed(boolean png, int width, int height, PictureSaveListener callback) {
        SaveTask task = new SaveTask(width, height, png, 2);
        task.setListener(callback);
        task.launch();
    }

    public void showPanel() {
        panelOpenFlag.set(true);
    }

    /**
     * Flips the Blend clip mode: 0 becomes 1, and 1 or any other value becomes 0. Ignored unless
     * the filter is a BlendFilter, and the snapshot gets the fallback label "Tools". The project
     * is saved before the uniforms are refreshed.
     */
    public void toggleBlend() {
        if (getCurrentFilter() instanceof BlendFilter) {
            FilterCreater.OptionType type = FilterCreater.OptionType.P_BLEND;
            beginOption(type);
            Blend blend = (Blend) getCurrentFilter().getModel();
            blend.setClipMode(blend.getClipMode() == 0 ? 1 : 0);
            finishOption(type);
            getRenderer().updateUniforms();
            bumpUpdateCounter();
        }

    }

    /**
     * Starts an MP4 export of the overlay renderer's surface texture, so the renderer must be an
     * OverlayFilterRenderer. Any earlier encoder is released and replaced, and the output file is
     * named after the current time in milliseconds.
     */
    public void exportVideoFile(int widthTex, int heightTex, boolean encodeSound, VideoEncoder.EncoderListener listener, boolean withSound) {
        // Odd sizes drop to the next lower even number before the screen renderer and the encoder
        // see them; for example, 721 by 1281 becomes 720 by 1280.
        if (heightTex % 2 == 1) {
            heightTex -= 1;
        }
        if (widthTex % 2 == 1) {
            widthTex -= 1;
        }

        File outputFile = StoragePaths.getInstance().getVideoFile(System.currentTimeMillis() + ".mp4");
        BitmapSurfaceRenderer screenRenderer = new BitmapSurfaceRenderer();
        screenRenderer.setSource(((OverlayFilterRenderer) getRenderer()).getSurfaceTexture(), widthTex, heightTex);
        if (videoPipeline != null) {
            videoPipeline.release();
        }

        // Reads from the path of the project's playback Uri. The computeBitrate value for the even
        // size goes to setScale, and withSound sets setKeepAudio.
        videoPipeline = new VideoEncoder(getProject().getPlaybackUri().getPath(), outputFile.getAbsolutePath()).setRenderer(screenRenderer).setScale(EditorController.computeBitrate(widthTex, heightTex)).setKeepAudio(withSound).setTimeout(-2L).setSize(widthTex, heightTex).setListener(listener).start();

    }

    public void toggleVisibility() {
        panelOpenFlag.set(!panelOpenFlag.get());
    }

    /**
     * Requires an OverlayFilterRenderer; updateCounter is bumped after the callback is attached.
     */
    public void setSurfaceCallback(SurfaceCallback callback) {
        ((OverlayFilterRenderer) getRenderer()).setSurfaceCallback(callback);
        bumpUpdateCounter();

    }

    /**
     * Pops the latest redo entry; runAction then pushes the replaced state back with record set to
     * true.
     */
    public boolean redo(ClearCallback callback) {
        return runAction(history.popSecondary(), true, callback);
    }

    /**
     * Every edit method goes through this, and it reads the filter from the project on each call.
     */
    public PortraitFilter getCurrentFilter() {
        return project.getFilter();
    }

    /**
     * Preview counterpart of setOptionValue: it calls onIntOptionPreview and records or saves
     * nothing.
     */
    public void setOptionIntensity(FilterCreater.OptionType type, int intensity) {
        getCurrentFilter().onIntOptionPreview(type, intensity);
        getRenderer().updateUniforms();
        bumpUpdateCounter();
    }

    public ObservableBoolean getLoadingFlag() {
        return busyFlag;
    }

    /**
     * Unrecorded colour update; setPickedColor follows it with finishOption to save.
     */
    public void setColorText(String color) {
        getCurrentFilter().onStringOptionChanged(FilterCreater.OptionType.COLOR, color);
        getRenderer().updateUniforms();
        bumpUpdateCounter();
    }

    public ObservableBoolean getVideoReadyFlag() {
        return videoReadyFlag;
    }

    public ObservableBoolean getColorPickerState() {
        return colorPickerState;
    }

    public void setColorPickerEnabled(boolean enabled) {
        colorPickerState.set(enabled);
    }

    /**
     * Ends a colour pick begun with beginOption(COLOR): the picked colour becomes the filter's
     * colour as #RRGGBB, and the option is finished.
     */
    public void setPickedColor(int color) {
        // The mask drops alpha and the zero padding keeps six digits: 0xFF3366CC formats as
        // "#3366CC", and 0x0000FF as "#0000FF".
        setColorText(String.format("#%06X", 0xFFFFFF & color));
        finishOption(FilterCreater.OptionType.COLOR);
    }

    /**
     * flip true moves the mask corners, false the overlay (see PortraitFilter.onMoveCorner).
     * Offsets are fractions of the view size.
     */
    public void translate(boolean flip, float dx, float dy) {
        getCurrentFilter().onMoveCorner(flip, dx, dy);
    }

    /**
     * Like translate, this only changes the filter; call notifyTransformChanged afterwards so the
     * renderer picks up the change.
     */
    public void rotateAndScale(boolean flip, float angle, float scale, float aspectRatio) {
        getCurrentFilter().onTransform(flip, angle, scale, aspectRatio);
    }

    /**
     * Pushes changes from translate or rotateAndScale into the renderer uniforms and bumps
     * updateCounter.
     */
    public void notifyTransformChanged() {
        getRenderer().updateUniforms();
        bumpUpdateCounter();
    }

    /**
     * Unrecorded overlay swap that, unlike replaceImage, rebuilds the transform from the bitmap's
     * size, with true as the last setTransformRect argument.
     */
    public void setImageScaled(Bitmap bitmap) {
        if (getCurrentFilter().isOverlay()) {
            OverlayFilter overlayFilter = (OverlayFilter) getCurrentFilter();
            ((PerspectiveOverlayFilter) renderer).setOverlayBitmap(bitmap);
            overlayFilter.setTransformRect(project.getCroppedHeight(), project.getCroppedWidth(), bitmap.getWidth(), bitmap.getHeight(), true);
            setFilteredBitmap(bitmap);
            ((PerspectiveOverlayFilter) renderer).setPerspective(overlayFilter.getTransform());

            bumpUpdateCounter();
        }
    }

    /**
     * Same initialize path as the summary constructor, for a project created from scratch.
     */
    public EditorViewModel(FilterCreater.TOOLS tools, Crop crop, Uri uri, TrimInfo trimInfo) {
        project = Project2.create(tools, crop, uri, trimInfo);
        initialize();
    }

}

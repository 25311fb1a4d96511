/*
 * Runs one template-editing session for the UI: a static instance, made by one of the createFor*
 * factories, owns the TemplateProject, an undo/redo HistoryManager, a single-thread executor and a
 * main-thread Handler. Most UI edits call a setter here that changes a layer or the project and
 * then bumps refreshCounter so bound views redraw. Undo steps use snapshots: cancelPendingEdits
 * copies the template, and commitPendingAction compares that copy with the current template and,
 * if they differ, posts the copy's JSON to the history as a RECREATE entry and saves the project.
 * Undo, redo and aspect-ratio resizes parse or build templates on the executor and then swap the
 * new layers into the project through mainHandler.
 */
package app.manager;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableFloat;
import androidx.databinding.ObservableInt;

import app.action.HistoryEntry;
import app.action.HistoryManager;
import app.callback.BooleanCallback;
import app.callback.CancelCallback;
import app.callback.ClearCallback;
import app.callback.DoneCallback;
import app.callback.SaveCallback2;
import app.design.CacheFiles;
import app.filter.layers.BaseLayer;
import app.filter.layers.DesignGroupNode;
import app.filter.layers.LayerBase;
import app.filter.layers.SvgBoxRenderer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.models.Design;
import com.altarel.photo.filter.editor.template.models.BGImage;
import com.altarel.photo.filter.editor.template.models.BaseModel;
import com.altarel.photo.filter.editor.template.models.BoxItem;
import com.altarel.photo.filter.editor.template.models.DesignItem;
import com.altarel.photo.filter.editor.template.models.GlobalCanvas;
import com.altarel.photo.filter.editor.template.models.Image;
import com.altarel.photo.filter.editor.template.models.ImageData;
import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.models.ResizeCategory;
import com.altarel.photo.filter.editor.template.models.Shape;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.observables.LightxObservableBoolean;
import com.altarel.photo.filter.editor.template.observables.LightxObservableField;
import com.altarel.photo.filter.editor.template.observables.LightxObservableFloat;
import com.altarel.photo.filter.editor.template.observables.LightxObservableInt;
import com.altarel.photo.filter.editor.template.project.ProjectManager;
import com.altarel.photo.filter.editor.template.project.ProjectSummary;
import com.altarel.photo.filter.editor.template.project.TemplateProject;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

@SuppressWarnings("ALL")
public class TemplateEditor {

    /**
     * The model that every edit goes through; assigned once in the constructor and never replaced
     * afterwards.
     */
    private TemplateProject project;
    /**
     * Undo/redo store of RECREATE entries; its storage is initialised against the project in
     * initObservables.
     */
    private HistoryManager history;
    /**
     * Single worker for history reloads and resizes; exportTemplate shuts it down, and submit on
     * it then throws RejectedExecutionException.
     */
    private ExecutorService executor;
    /**
     * Main-thread handler: background tasks post their results through it, and every observable is
     * created with it.
     */
    Handler mainHandler;
    /**
     * Incremented whenever the history gains or loses entries, so listeners of the undo/redo state
     * fire.
     */
    private ObservableInt changeCounter;
    /**
     * Bumped by notifyChanged after visual edits; only the change matters, not the value.
     */
    private ObservableInt refreshCounter;
    private ObservableField<BaseLayer> selectedItem;
    /**
     * True while a RECREATE reload runs on the executor; undo and redo refuse to start another
     * until the load callback lowers it.
     */
    private ObservableBoolean loading;
    /**
     * Number of project layers, refreshed by updateCanvasCount.
     */
    private ObservableInt canvasCounter;
    private ObservableField<BaseLayer> hoverItem;
    private ObservableBoolean progressVisible;
    /**
     * Set to the template's aspect after every reload or resize completes.
     */
    private ObservableFloat zoomLevel;
    /**
     * Bumped only by moveItem, so drag transforms can be observed apart from other redraws.
     */
    private ObservableInt transformCounter;
    /**
     * The current editor; each createFor* call replaces it with a new one.
     */
    private static TemplateEditor instance;
    private String analyticsId = "Projects";
    private String analyticsType = "Template";
    /**
     * Available area given through setCanvasSize; while null, computeCanvasSize falls back to the
     * project's own canvas size.
     */
    private IntPair canvasSize;
    /**
     * The RECREATE entry built most recently, either by a snapshot commit or at the start of an
     * undo/redo reload.
     */
    private HistoryEntry lastAction;
    /**
     * Set by saveBitmap and after each completed reload; only setModified clears it.
     */
    boolean modified = false;
    /**
     * Receives onCancel once openProjectWithOptions has placed the replacement image; set by
     * openProjectWithCallback and never cleared here.
     */
    private CancelCallback callback = null;

    /**
     * The three private constructors build the project from different sources and share the same
     * setup, so instances come only from the static factories.
     */
    private TemplateEditor(Template template) {
        project = TemplateProject.fromTemplate(template);
        initObservables();
    }

    private TemplateEditor(Design design) {
        project = TemplateProject.fromDesign(design);
        initObservables();
    }

    private TemplateEditor(ProjectSummary.Summary summary) {
        project = TemplateProject.fromSummary(summary);
        initObservables();
    }

    /**
     * Must run after project is assigned, because the history storage is initialised against it;
     * each observable is given the main-thread handler.
     */
    private void initObservables() {
        history = new HistoryManager();
        history.initStorage(project);
        executor = ExecutorFactory.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        changeCounter = new LightxObservableInt(mainHandler);
        loading = new LightxObservableBoolean(mainHandler);
        refreshCounter = new LightxObservableInt(mainHandler);
        selectedItem = new LightxObservableField(mainHandler);
        hoverItem = new LightxObservableField(mainHandler);
        progressVisible = new LightxObservableBoolean(mainHandler);
        zoomLevel = new LightxObservableFloat(mainHandler);
        transformCounter = new LightxObservableInt(mainHandler);
        canvasCounter = new LightxObservableInt(mainHandler);
    }

    /**
     * Returns null until one of the createFor* factories has run.
     */
    public static TemplateEditor getInstance() {
        return instance;
    }

    /**
     * Each factory builds a new editor and stores it as the static instance before returning it.
     */
    public static TemplateEditor createForDesign(Design design) {
        return instance = new TemplateEditor(design);
    }

    public static TemplateEditor createForTemplate(Template template) {
        return instance = new TemplateEditor(template);
    }

    public static TemplateEditor createForSummary(ProjectSummary.Summary summary) {
        return instance = new TemplateEditor(summary);
    }

    /**
     * Adds the entry to the history and bumps changeCounter; the reload callback passes the
     * direction of the reload as isUndo, true for an undo and false for a redo.
     */
    void addAction(HistoryEntry entry, boolean isUndo) {
        history.addEntry(entry, isUndo);
        changeCounter.set(changeCounter.get() + 1);
    }

    /**
     * Replays one history entry. Only an entry of entity type "global" with action RECREATE does
     * real work: the current template is first serialised into a new RECREATE entry, so the state
     * being replaced can be restored later, then loading is raised and the stored JSON is parsed
     * and rebuilt on the executor. Another global action, or a null entry, only clears the
     * callback; a non-global entry does nothing, not even the callback. Returns false on every
     * path.
     */
    private boolean runGlobalAction(HistoryEntry entry, boolean forward, final ClearCallback callback) {
        if (entry != null) {
            FilterCreater.ActionType envAction = entry.getActionType();
            if (entry.getEntityType().equals("global")) {
                HistoryEntry historyEntry;
                switch (envAction) {
                    case RECREATE:
                        historyEntry = buildGlobalAction(getProject().getTemplate());
                        lastAction = historyEntry;
                        loading.set(true);
                        try {
                            // If the executor is already shut down, submit throws; loading is
                            // lowered again so later undo/redo calls are not blocked, and the
                            // callback still runs.
                            this.executor.submit(new TemplateLoadTask(this, entry, callback, historyEntry, forward));
                        } catch (RejectedExecutionException ignored) {
                            loading.set(false);
                            if (callback != null) {
                                callback.onClear();
                            }
                        }
                        break;
                    default:
                        if (callback != null) {
                            callback.onClear();
                        }
                        break;
                }
            }
        } else if (callback != null) {
            callback.onClear();
        }
        return false;
    }

    public void createTemplate(Template template) {
        // Commits any earlier snapshot and takes a new one before the addition, so the next commit
        // records this addition as its own undo step.
        cancelPendingEdits();
        BaseLayer layer = getProject().addTemplateLayer(template);
        setSelectedItem(layer);
        updateCanvasCount();
        notifyChanged();
    }

    /**
     * Stores the whole template as JSON, so restoring the entry means re-parsing and rebuilding
     * every layer rather than reversing one change.
     */
    private HistoryEntry buildGlobalAction(Template template) {
        final HistoryEntry historyEntry = new HistoryEntry("global");
        historyEntry.setActionAndValue(FilterCreater.ActionType.RECREATE, template.toJson());
        return historyEntry;
    }

    public void setHoverItem(BaseLayer item) {
        hoverItem.set(item);
    }

    public ObservableField<BaseLayer> getHoverItem() {
        return hoverItem;
    }

    /**
     * The sticker is added asynchronously; selection, layer count and the onLoaded result are
     * applied only when the project reports the new layer, and onLoaded is always given true.
     */
    public void loadTemplate(Template template, BooleanCallback onLoaded) {
        cancelPendingEdits();
        getProject().addSticker(template, new TemplateProject.LayerCallback() {
            @Override
            public void onResult(BaseLayer layer) {
                setSelectedItem(layer);
                updateCanvasCount();
                notifyChanged();
                if (onLoaded != null) {
                    onLoaded.onResult(true);
                }
            }
        });
    }


    /**
     * Unlike the other add methods, takes no snapshot through cancelPendingEdits first, and does
     * not refresh the layer count.
     */
    public void openProject(String path) {

        getProject().addBackgroundImage(path, new TemplateProject.LayerCallback() {
            @Override
            public void onResult(BaseLayer layer) {
                if (layer != null) {
                    // Placement is fitted to the project canvas only for a real layer, but
                    // selection is still set, possibly to null, and a redraw requested; selection
                    // goes through getInstance(), the newest editor.
                    layer.setPlacement(getProjectSize());
                }
                getInstance().setSelectedItem(layer);
                notifyChanged();
            }
        });
    }


    /**
     * fullRes goes straight to the project's addImage; the callback selects the new layer and
     * refreshes the layer count.
     */
    public void openSavedProject(String path, boolean fullRes) {
        cancelPendingEdits();
        getProject().addImage(path, new TemplateProject.LayerCallback() {
            @Override
            public void onResult(BaseLayer layer) {
                setSelectedItem(layer);
                updateCanvasCount();
                notifyChanged();
            }
        }, fullRes);
    }

    /**
     * Same as openProjectWithOptions with aspectFit set to false.
     */
    public void openProjectFromPath(String path, SvgBoxRenderer box, boolean withAi) {
        openProjectWithOptions(path, box, withAi, false);
    }

    /**
     * Replaces the image inside the given box renderer. After the new layer is fitted to the
     * project canvas and selected, the stored CancelCallback, if any, gets onCancel, which tells
     * openProjectWithCallback's caller the replacement is done.
     */
    public void openProjectWithOptions(String path, SvgBoxRenderer box, boolean withAi, boolean aspectFit) {
        getProject().replaceImage(path, box, new TemplateProject.LayerCallback() {
            @Override
            public void onResult(BaseLayer layer) {
                if (layer != null) {
                    layer.setPlacement(getProjectSize());
                }
                setSelectedItem(layer);
                notifyChanged();
                if (TemplateEditor.this.callback != null) {
                    TemplateEditor.this.callback.onCancel();
                }
            }
        }, withAi, aspectFit);
    }

    // The given path is not used; the application's current source image is placed instead.
    public void openProjectWithCallback(String path, SvgBoxRenderer box, boolean withAi, boolean aspectFit, CancelCallback callback) {
        // The callback stays stored, so later openProjectFromPath calls also report to it.
        this.callback = callback;
        openProjectWithOptions(PhotoApplication.getInstance2().getSourceUri().getPath(), box, withAi, aspectFit);
    }


    /**
     * Selects the first layer whose selected flag is set; setSelectedItem then clears that flag,
     * so a second call with no newly flagged layer keeps the selection and only redraws.
     */
    public void advanceSelection() {
        BaseLayer boxLayer;
        if (getProject() != null && getProject().getLayers() != null) {
            for (BaseLayer layer : getProject().getLayers()) {
                if (layer.isSelected()) {
                    boxLayer = layer;
                    setSelectedItem(boxLayer);
                    break;
                }
            }
        }
        notifyChanged();
    }

    public ObservableInt getCanvasCount() {
        return canvasCounter;
    }

    public ObservableField<BaseLayer> getSelectedItem() {
        return selectedItem;
    }

    /**
     * Ends the current edit: deactivates the selected layer, clears selection and the progress
     * indicator, then commits the open snapshot so the finished edit becomes one undo step.
     */
    public void clearSelection() {
        BaseLayer selected = getSelectedItem().get();
        if (selected != null) {
            selected.onDeactivate();
        }
        setSelectedItem(null);
        setProgressVisible(Boolean.FALSE);
        commitPendingAction();
    }

    /**
     * Calls notifyChange as well, so listeners fire even when the value is unchanged (a plain
     * ObservableBoolean.set skips unchanged values).
     */
    public void setProgressVisible(Boolean visible) {
        this.progressVisible.set(visible);
        progressVisible.notifyChange();
    }

    public ObservableBoolean getProgressVisible() {
        return progressVisible;
    }

    public void setZoom(float zoom) {
        getZoomLevel().set(zoom);
    }

    public ObservableFloat getZoomLevel() {
        return zoomLevel;
    }

    public ObservableInt getTransformCounter() {
        return transformCounter;
    }

    public HistoryEntry getLastAction() {
        return lastAction;
    }

    /**
     * True only for a drawable layer in a template of category 25 whose box's first image name
     * parses to a URI scheme containing "http", so "https" counts too. For any other category the
     * answer is false. The model is cast to DesignItem without a check, so a drawable layer with
     * another model type throws ClassCastException.
     */
    public boolean isRemoteImageItem(BaseLayer item) {
        if (item == null || !item.isDrawable()) return false;
        Template template = getProject().getTemplate();
        int categoryType = template.getCategoryId();
        DesignItem designItem = (DesignItem) item.getModel();
        BoxItem boxItem = designItem.getBox();
        if (boxItem.getImages() != null && boxItem.getImages().size() > 0) {
            Image image = boxItem.getImages().get(0);
            String uriStr = image.getImgName();
            Uri uri = Uri.parse(uriStr);
            String schema = uri.getScheme();
            if (categoryType == 25) {
                return !TextUtils.isEmpty(schema) && schema.contains("http");
            }
        }
        return false;
    }

    /**
     * Only SvgBoxRenderer layers take a size progress; any other layer just gets a redraw.
     */
    public void setItemSizeProgress(BaseLayer item, int value) {
        if (item instanceof SvgBoxRenderer) {
            ((SvgBoxRenderer) item).setSizeProgress(value);
        }
        notifyChanged();
    }

    public void setAnalyticsInfo(String analyticsId, String analyticsType) {
        this.analyticsId = analyticsId;
        this.analyticsType = analyticsType;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public String getAnalyticsId() {
        return analyticsId;
    }

    public String getAnalyticsType() {
        return analyticsType;
    }

    /**
     * Splits a group item into separate top-level items, one per unlocked child. The group's layer
     * is removed first; each unlocked shape node gets a deep copy of the group's model holding
     * only that shape, and each unlocked child canvas gets a copy holding only that canvas. Each
     * copy is added both to the template's design items and as a new DesignGroupNode layer, then
     * selection is cleared and the snapshot committed.
     */
    public void replaceWithLayers(BaseLayer template, BaseLayer child) {
        IntPair canvasSize = getProject().getCanvasSize();
        DesignItem parent = (DesignItem) template.getModel();
        List<BaseLayer> childLayers = template.getChildren();
        getProject().removeLayer(template);
        // Running top position, as a fraction of canvas height, used to stack the child-canvas
        // copies; the shape copies never advance it, so they all start at the group's top.
        float total = parent.getYPos();

        for (BaseLayer layer : ((DesignGroupNode) template).getChildNodes()) {
            DesignItem copyItem = parent.deepCopy();
            // Sets item type 1 and empties both lists, so the copy ends up holding only the one
            // shape added below.
            copyItem.getCanvas().setItemType(1);
            copyItem.getCanvas().getGlobalCanvases().clear();
            copyItem.getCanvas().getShapes().clear();
            if (!layer.isLocked()) {
                Shape clickedShape = (Shape) layer.getModel();
                copyItem.getCanvas().getShapes().add(clickedShape);
                copyItem.setYPos(total);
                float correctedAspectRatio = clickedShape.getAspect();
                // -1 means not linked: the width is tied to the group only when a factor is
                // present, e.g. a group width of 0.8 and a factor of 0.5 give 0.4.
                if (clickedShape.getWLinked() != -1.0) {
                    copyItem.setWidth((float) (parent.getWidth() * clickedShape.getWLinked()));
                }

                // With a height link the aspect is derived again: height = width / aspect *
                // hLinked, then aspect = width / height; width 0.4, aspect 2 and hLinked 0.5 give
                // height 0.1 and a new aspect of 4.
                if (clickedShape.getHLinked() != -1.0) {
                    float childHeightWidthRatio = (float) (copyItem.getWidth() / copyItem.getAspect() * clickedShape.getHLinked());
                    correctedAspectRatio = copyItem.getWidth() / childHeightWidthRatio;
                }
                copyItem.setAspect(correctedAspectRatio);
                getProject().getTemplate().getImageData().getDesignItems().add(copyItem);
                DesignGroupNode layerNode = new DesignGroupNode(copyItem, canvasSize);
                getProject().getLayers().add(layerNode);
            }
        }

        // Child canvases stack from the top: each copy starts at the running total, and total then
        // advances by the child's ratio over the canvas height, also for locked children, so later
        // copies keep their places.
        for (BaseLayer layer : childLayers) {
            DesignItem copyItem = parent.deepCopy();
            copyItem.getCanvas().getGlobalCanvases().clear();
            if (!layer.isLocked()) {
                copyItem.getCanvas().addGlobalCanvas((GlobalCanvas) layer.getModel());
                copyItem.getCanvas().getShapes().clear();
                copyItem.setYPos(total);
                // Aspect is the child's pixel width over its ratio, e.g. width 600 and ratio 200
                // give aspect 3.
                float correctedAspectRatio = layer.getWidthPx() / layer.getRatio();
                copyItem.setAspect(correctedAspectRatio);
                getProject().getTemplate().getImageData().getDesignItems().add(copyItem);
                DesignGroupNode layerNode = new DesignGroupNode(copyItem, canvasSize);
                getProject().getLayers().add(layerNode);

            }
            // E.g. a child ratio of 200 on a canvas 1000 high moves the next copy down by 0.2.
            total += layer.getRatio() / canvasSize.second;
        }

        // Selection is nulled first, so clearSelection finds no layer to deactivate and only hides
        // progress and commits the snapshot.
        setSelectedItem(null);
        notifyChanged();
        clearSelection();
    }

    /**
     * While a reload is running the request is dropped: the callback is cleared and true returned.
     * Otherwise the popped undo entry is replayed with forward set to true, and the result is
     * runGlobalAction's false.
     */
    public boolean undo(ClearCallback callback) {
        if (this.loading.get()) {
            if (callback != null) {
                callback.onClear();
            }
            return true;
        }
        return runGlobalAction(this.history.popUndo(), true, callback);
    }


    /**
     * Same flow as undo, but pops the redo entry and passes forward as false; when a reload is
     * running it also refreshes the layer count before returning true.
     */
    public boolean redo(ClearCallback callback) {
        if (this.loading.get()) {
            if (callback != null) {
                callback.onClear();
            }
            updateCanvasCount();
            return true;
        }

        return runGlobalAction(this.history.popRedo(), false, callback);
    }

    public TemplateProject getProject() {
        return project;
    }

    /**
     * Returns the size set through setCanvasSize, which can differ from getProjectSize, the
     * project's own canvas.
     */
    public IntPair getCanvasSize() {
        return this.canvasSize;
    }

    public IntPair getProjectSize() {
        return project.getCanvasSize();
    }

    public ObservableInt getRefreshCounter() {
        return refreshCounter;
    }

    public ObservableInt getChangeCounter() {
        return changeCounter;
    }

    /**
     * Skipped when the project has no layer list; notifyChange is forced so an unchanged count
     * still reaches listeners.
     */
    public void updateCanvasCount() {
        if (getProject().getLayers() != null) {
            canvasCounter.set(getProject().getLayers().size());
            canvasCounter.notifyChange();
        }
    }

    public void notifyChanged() {
        refreshCounter.set(refreshCounter.get() + 1);
    }

    /**
     * Drops every undo and redo entry and bumps changeCounter so listeners of the history state
     * are notified.
     */
    public void discardChanges() {
        history.clear();
        changeCounter.set(changeCounter.get() + 1);
    }

    public void flushProject() {
        getProject().commitLayers();
    }

    /**
     * Turns the open snapshot into one history step. Only when the snapshot differs from the
     * current template is the snapshot, the state before the edit, posted as a RECREATE entry and
     * the project saved. The snapshot is dropped either way, so a second call without a new
     * cancelPendingEdits does nothing.
     */
    public void commitPendingAction() {
        // Null means no snapshot is open, for example right after a commit or before the first
        // cancelPendingEdits.
        if (getProject().getTemplateCopy() != null) {
            // Refreshes the current template's image JSON first, so equals compares up-to-date
            // data.
            getProject().getTemplate().updateImageJson();
            if (!getProject().getTemplateCopy().equals(getProject().getTemplate())) {
                HistoryEntry historyEntry = buildGlobalAction(getProject().getTemplateCopy());
                // Posted to the main thread, so the entry reaches the history only after this
                // method returns, even when called on the main thread.
                postAction(historyEntry);
                lastAction = historyEntry;
                // Saves without a preview bitmap; saveBitmap also marks the editor modified.
                saveBitmap(null);
            }
            getProject().setTemplateCopy(null);
        }
    }


    public boolean isModified() {
        return this.modified;
    }

    public Bitmap getBitmap(String cacheName) {
        return project.getBitmap(cacheName);
    }

    /**
     * Marks the editor modified before handing the project to ProjectManager; result may be null.
     */
    public void saveBitmap(Bitmap result) {
        modified = true;
        ProjectManager.getInstance().saveProject(getProject(), result);
    }

    /**
     * The executor is shut down after export, so this editor can run no further background loads
     * or resizes. A fresh createFor* call creates a new one. Nothing is saved when bitmap is null.
     */
    public void exportTemplate(Bitmap bitmap, SaveCallback2 callback) {
        getProject().refreshLayers();
        FontUtils.init();
        // With a null bitmap the SaveCallback2 is never passed on, so this method never has it
        // called.
        if (bitmap != null) {
            ProjectManager.getInstance().saveProjectAsync(getProject(), bitmap, callback);
        }
        if (this.executor != null && !executor.isShutdown()) {
            this.executor.shutdownNow();
        }
    }

    /**
     * Builds a resized version on template.copy(). First every design item gets an anchor, its
     * nearest of nine canvas points at the current project size, which scaleItem later uses to
     * choose what stays fixed. Then the ratio and dimension fields are set from the target size,
     * the background image is re-cropped, and each design item is moved and scaled for the ratio
     * change.
     */
    public Template resizeTemplate(Template template, ResizeCategory.ResizeItem item) {
        Template copy = template.copy();
        for (DesignItem designItem : copy.getImageData().getDesignItems()) {
            snapToAnchor(designItem, getProjectSize());
        }

        copy.setRatio(item.getAspectRatio());
        // Dimension is stored as "width-height", e.g. "1080-1920".
        copy.setDimension(item.getWidth() + "-" + item.getHeight());
        ImageData imageData = copy.getImageData();
        imageData.setHRatio(item.getHeight());
        imageData.setWRatio(item.getWidth());
        imageData.setRatio(item.getAspectRatio());

        // parentAspectRatio is the source template's ratio, templateCurrentHeightRatio the
        // target's ratio, and canvasHeightRatio the ratio of the project's current resize item.
        float parentAspectRatio = template.getAspect();
        float templateCurrentHeightRatio = item.getAspectRatio();
        double canvasHeightRatio = getProject().getResizeItem().getAspectRatio();

        if (imageData.getBgImageObj() != null) {
            Image bgImageObject = imageData.getBgImageObj();
            // When the target ratio is below the source ratio the background keeps its width and y
            // is reduced by half the added height: source 1.0, target 0.5 and image height 0.4
            // give 0.8, so y drops by (0.8 - 0.4) * 0.5 = 0.2.
            if (templateCurrentHeightRatio < parentAspectRatio) {
                float imageHeight = (float) (bgImageObject.getWidth() / bgImageObject.getAspectWH());
                bgImageObject.setXPos(bgImageObject.getXPos());
                bgImageObject.setYPos(bgImageObject.getYPos() - (parentAspectRatio / templateCurrentHeightRatio * imageHeight - imageHeight) * 0.5f);
                bgImageObject.setWidth(bgImageObject.getWidth());
            } else {
                float parentWidth = bgImageObject.getWidth();
                float newWidth = parentWidth / (parentAspectRatio / templateCurrentHeightRatio);
                bgImageObject.setXPos(bgImageObject.getXPos() - (newWidth - parentWidth) * 0.5f);
                bgImageObject.setWidth(newWidth);
                bgImageObject.setYPos(bgImageObject.getYPos());
            }
        }
        // Argument order: the project's current ratio as the canvas ratio, the target ratio as
        // oldRatio, the source template's ratio as newRatio.
        for (DesignItem designItem : imageData.getDesignItems()) {
            resizeItemForRatio(designItem, (float) canvasHeightRatio, templateCurrentHeightRatio, parentAspectRatio);
        }
        return copy;
    }

    /**
     * Must be called before exportTemplate shuts the executor down, since submit on a shut-down
     * executor throws RejectedExecutionException; categoryId becomes the result's category index.
     */
    public void resizeTemplateAsync(int categoryId, Template template, ResizeCategory.ResizeItem resizeItem, BooleanCallback callback) {
        this.executor.submit(new TemplateResizeTask(this, template, resizeItem, categoryId, callback));
    }

    /**
     * Activates the layer and redraws; unlike clearSelection it commits no snapshot.
     */
    public void commitItem(BaseLayer item) {
        item.onActivate();
        notifyChanged();
    }

    /**
     * Only layers whose model is a DesignItem are affected: their locked flag is toggled, so two
     * calls restore the first state. No redraw is requested.
     */
    public void startItemEdit(BaseLayer item) {
        if (item != null) {
            if (item.getModel() instanceof DesignItem) ((DesignItem) item.getModel()).toggleLocked();
        }
    }


    /**
     * Toggles the layer's flipped flag and redraws; isItemLocked reads this same flag.
     */
    public void finishItemEdit(BaseLayer item) {
        if (item != null) {
            item.toggleFlipped();
            notifyChanged();
        }
    }

    /**
     * Returns the flipped flag that finishItemEdit toggles, and false for a null layer.
     */
    public boolean isItemLocked(BaseLayer item) {
        if (item != null) {
            return item.isFlipped();
        }
        return false;
    }

    /**
     * Moves by the raw delta through moveBy; unlike moveItem it passes no template aspect and
     * leaves transformCounter alone.
     */
    public void setItemPosition(BaseLayer item, float dx, float dy) {
        item.moveBy(dx, dy);
        notifyChanged();
    }


    /**
     * Hands the delta to the layer together with the template aspect, then bumps transformCounter
     * as well as refreshCounter.
     */
    public void moveItem(BaseLayer item, float dx, float dy) {
        item.applyTransformDelta(dx, dy, getProject().getTemplate().getAspect());
        transformCounter.set(transformCounter.get() + 1);
        notifyChanged();
    }


    /**
     * This setter and the ones below forward one value to a layer method and redraw; none commits
     * a snapshot, so their changes become undo steps only at the next clearSelection or
     * cancelPendingEdits.
     */
    public void setItemLetterSpacing(BaseLayer layer, float spacing) {
        layer.setStrokeAll(spacing);
        notifyChanged();
    }


    public void setItemWidthTo(BaseLayer item, float width) {
        item.setWidthTo(width);
        notifyChanged();
    }

    public void setItemOutlineThickness(BaseLayer layer, int thickness) {
        layer.setOutlineThicknessAll(thickness);
        notifyChanged();
    }


    public void setItemBgShapeAlpha(BaseLayer layer, int alpha) {
        layer.setBgShapeAlphaAll(alpha);
        notifyChanged();
    }


    public void setItemOutlineOpacity(BaseLayer layer, int opacity) {
        layer.setBlendAll(opacity);
        notifyChanged();
    }


    public void setItemLineSpacing(BaseLayer layer, float spacing) {
        layer.setLineSpacingAll(spacing);
        notifyChanged();
    }


    public void setItemOpacity(BaseLayer layer, int opacity) {
        layer.setShadowAll(opacity);
        notifyChanged();
    }


    public void setItemText(BaseLayer layer, String text) {
        layer.setTextAll(text);
        notifyChanged();
    }

    public void setItemFont(BaseLayer layer, String name, String fontName) {
        layer.setFontAll(name, fontName);
        notifyChanged();
    }


    public void setItemFontSize(BaseLayer layer, int size) {
        layer.setFontSizeAll(size);
        notifyChanged();
    }


    /**
     * Only SvgBoxRenderer layers take a template colour; any other layer just gets a redraw.
     */
    public void setItemFilter(BaseLayer item, NamedKey filterColor) {
        if (item instanceof SvgBoxRenderer) {
            SvgBoxRenderer boxRenderer = (SvgBoxRenderer) item;
            boxRenderer.applyTemplateColor(filterColor);
        }
        notifyChanged();
    }


    public void setItemBorder(BaseLayer layer, NamedKey border) {
        layer.setBorderAll(border);
        notifyChanged();
    }


    public void setItemAlignment(BaseLayer layer, int alignment) {
        layer.setAlignmentAll(alignment);
        notifyChanged();
    }


    public void setItemColor(BaseLayer layer, NamedKey color) {
        layer.setDecorationAll(color);
        notifyChanged();
    }


    public void setItemRotation(BaseLayer item, double angle) {
        item.setRotation(angle);
        notifyChanged();
    }


    /**
     * The LayerBase setters call the layer's single-value setters rather than the *All variants
     * used above.
     */
    public void setLayerBorder(LayerBase layer, int border) {
        layer.setBorder(border);
        notifyChanged();
    }


    public void setLayerShadow(LayerBase layer, int shadow) {
        layer.setShadow(shadow);
        notifyChanged();
    }

    public void setLayerBlend(LayerBase layer, int blend) {
        layer.setBlend(blend);
        notifyChanged();
    }

    /**
     * handleIndex names the dragged handle and is passed with the delta to setPositionAll.
     */
    public void resizeItemWidth(BaseLayer item, float dx, float dy, int handleIndex) {
        item.setPositionAll(dx, dy, handleIndex);
        notifyChanged();
    }

    /**
     * Stores the colour as "#RRGGBB" with alpha dropped, since the mask keeps the low 24 bits:
     * 0x80FF8800 becomes "#FF8800". The colour and its altered copy are both set, any background
     * image is removed, and the background layer is rebuilt from these fields.
     */
    public void setBackgroundColor(int color) {
        ImageData imageData = getProject().getTemplate().getImageData();
        imageData.setBgColor(String.format("#%06X", 0xFFFFFF & color));
        getProject().getTemplate().getImageData().setBgColorAltered(String.format("#%06X", (0xFFFFFF & color)));
        getProject().getTemplate().getImageData().setBgImageObj(null);
        getProject().replaceBackgroundLayer();
        notifyChanged();
    }

    /**
     * Replaces the node's layer with one built from the template and the option type, fits it to
     * the project canvas and selects it.
     */
    public void addWithOptionType(Template template, DesignGroupNode node, FilterCreater.OptionType optionType) {
        BaseLayer layer = getProject().replaceLayerWithTemplate(template, node, optionType);
        layer.setPlacement(getProjectSize());
        setSelectedItem(layer);
        notifyChanged();
    }

    /**
     * Same flow as addWithOptionType, but through the project's replaceTemplateLayer.
     */
    public void addFromTemplateOption(Template template, DesignGroupNode node, FilterCreater.OptionType optionType) {
        BaseLayer layer = getProject().replaceTemplateLayer(template, node);
        layer.setPlacement(getProjectSize());
        setSelectedItem(layer);
        notifyChanged();
    }

    /**
     * Runs on the calling thread; it only forwards to saveBitmap.
     */
    public void saveBitmapAsync(Bitmap result) {
        saveBitmap(result);
    }


    /**
     * With reset set, writes the application's current images into the project's folders, each
     * named by the MD5 of the source image path: the processed bitmap, if any, into the
     * cutout-mask folder, and the working bitmap into the image-cutout folder, both as PNG at
     * their own size. The project id comes from the static instance, not from this editor. With
     * reset false nothing happens.
     */
    public void saveProject(boolean reset) {
        if (reset) {
            if (PhotoApplication.getInstance2().getProcessedBitmap() != null) {
                BitmapHelper.saveBitmapToFile(PhotoApplication.getInstance2(), TemplateProject.getCutoutMaskDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.md5Hash(PhotoApplication.getInstance2().getSourceUri().getPath()), BitmapHelper.scaleToFit(PhotoApplication.getInstance2().getProcessedBitmap(), PhotoApplication.getInstance2().getProcessedBitmap().getWidth(), PhotoApplication.getInstance2().getProcessedBitmap().getHeight()), Bitmap.CompressFormat.PNG);
            }
            BitmapHelper.writeBitmapToFile(PhotoApplication.getInstance2(), TemplateProject.getImageCutoutDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.md5Hash(PhotoApplication.getInstance2().getSourceUri().getPath()), BitmapHelper.scaleToFit(PhotoApplication.getInstance2().getWorkingBitmap(), PhotoApplication.getInstance2().getWorkingBitmap().getWidth(), PhotoApplication.getInstance2().getWorkingBitmap().getHeight()), Bitmap.CompressFormat.PNG, false);
        }
    }

    public void setCanvasSize(IntPair canvasSize) {
        this.canvasSize = canvasSize;
    }

    /**
     * Runs resizeTemplate off the main thread, stamps the target's social, format, custom and
     * category fields on the result, sizes a canvas for the target ratio and builds the layers
     * there; only the hand-over to the project runs on the main thread.
     */
    private static class TemplateResizeTask implements Runnable {
        final ResizeCategory.ResizeItem item;
        final Template template;
        final BooleanCallback callback;
        final int index;
        final TemplateEditor editor;

        TemplateResizeTask(TemplateEditor editor, Template template, ResizeCategory.ResizeItem item, int i, BooleanCallback callback) {
            this.editor = editor;
            this.template = template;
            this.item = item;
            this.index = i;
            this.callback = callback;
        }

        @Override
        public void run() {
            Template resizedTemplate = editor.resizeTemplate(this.template, this.item);
            resizedTemplate.setSocialPlatformId(item.getSocialId());
            resizedTemplate.setFormat(item.getFormatId());
            resizedTemplate.setCustom(item.isCustom());
            resizedTemplate.setCategoryIndex(index);
            IntPair canvasSize = editor.computeCanvasSize(item.getAspectRatio());
            List<BaseLayer> layers = editor.getProject().buildLayers(canvasSize, resizedTemplate);
            editor.mainHandler.post(new TemplateResizeCallback(this, canvasSize, resizedTemplate, layers));
        }

        private static class TemplateResizeCallback implements Runnable {
            final IntPair canvasSize;
            final TemplateResizeTask resizeTask;
            final List<BaseLayer> layers;
            final Template template;

            TemplateResizeCallback(TemplateResizeTask resizeTask, IntPair canvasSize, Template resizedTemplate, List<BaseLayer> layers) {
                this.resizeTask = resizeTask;
                this.canvasSize = canvasSize;
                this.template = resizedTemplate;
                this.layers = layers;
            }

            /**
             * The callback is told first, while the old layers are still in place; then the
             * project is restored and zoom set to the target ratio. Unlike the reload callback, no
             * history entry is added and loading is not touched.
             */
            @Override
            public void run() {
                BooleanCallback callback = this.resizeTask.callback;
                if (callback != null) {
                    callback.onResult(true);
                }
                this.resizeTask.editor.getProject().restoreFromLayers(this.canvasSize, this.template, this.layers);
                this.resizeTask.editor.setZoom(this.resizeTask.item.getAspectRatio());
            }
        }
    }

    /**
     * Parses a RECREATE entry's JSON back into a Template on the executor and builds its layers
     * there; the inner callback swaps them into the project on the main thread.
     */
    @SuppressWarnings("unchecked")
    private static class TemplateLoadTask implements Runnable {
        final HistoryEntry entry;
        final ClearCallback callback;
        final HistoryEntry globalAction;
        /**
         * The forward flag from runGlobalAction: true for an undo, false for a redo.
         */
        final boolean flag;
        final TemplateEditor editor;

        TemplateLoadTask(TemplateEditor editor, HistoryEntry entry, ClearCallback callback, HistoryEntry globalAction, boolean flag) {
            this.editor = editor;
            this.entry = entry;
            this.callback = callback;
            this.globalAction = globalAction;
            this.flag = flag;
        }

        @Override
        public void run() {
            String json = (String) entry.getValue();
            // Modifier masks 8 and 4 are java.lang.reflect.Modifier.STATIC and PROTECTED, so
            // fields with either modifier are skipped when parsing.
            Gson gson = new GsonBuilder().excludeFieldsWithModifiers(8, 4).registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
            Template template = gson.fromJson(json, Template.class);
            // The canvas is fitted to the restored template's own aspect, which may differ from
            // the current one.
            IntPair canvasSize = editor.computeCanvasSize(template.getAspect());
            List<BaseLayer> layers = editor.getProject().buildLayers(canvasSize, template);
            editor.mainHandler.post(new TemplateLoadCallback(this, canvasSize, template, layers));
        }

        private static class TemplateLoadCallback implements Runnable {
            final IntPair canvasSize;
            final TemplateLoadTask loadTask;
            final Template template;
            final List<BaseLayer> layers;

            TemplateLoadCallback(TemplateLoadTask loadTask, IntPair canvasSize, Template template, List<BaseLayer> layers) {
                this.loadTask = loadTask;
                this.canvasSize = canvasSize;
                this.template = template;
                this.layers = layers;
            }

            /**
             * Order matters: the callback is cleared, the layers swapped in and zoom reset, then
             * the snapshot taken before the reload is recorded in history and the editor marked
             * modified; loading is lowered last, so undo and redo stay blocked until the history
             * is updated.
             */
            @Override
            public void run() {
                if (this.loadTask.callback != null) {
                    this.loadTask.callback.onClear();
                }
                this.loadTask.editor.getProject().restoreFromLayers(this.canvasSize, this.template, this.layers);
                this.loadTask.editor.setZoom(this.template.getAspect());
                TemplateLoadTask task = this.loadTask;
                // runGlobalAction always supplies this entry, so every completed reload records
                // the state it replaced.
                if (task.globalAction != null) {
                    task.editor.addAction(this.loadTask.globalAction, this.loadTask.flag);
                    this.loadTask.editor.modified = true;
                }
                this.loadTask.editor.loading.set(false);
            }
        }
    }

    /**
     * Posted rather than run at once, so pushUndo and the counter change happen on the main thread
     * whatever thread calls this.
     */
    private void postAction(final HistoryEntry entry) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                history.pushUndo(entry);
                changeCounter.set(changeCounter.get() + 1);
            }
        });
    }

    /**
     * Uses a fresh executor from ExecutorFactory rather than the editor's own, so the download
     * does not queue behind reloads or resizes.
     */
    public void replaceTemplate(BaseLayer child, Template template, DoneCallback callback) {
        ExecutorFactory.newSingleThreadExecutor().submit(new TemplateSaveTask(this, template, child, callback));
    }

    /**
     * clearSelection commits the open snapshot, so the removal becomes part of that undo step.
     */
    public void removeItem(BaseLayer layer) {
        project.removeLayer(layer);
        updateCanvasCount();
        clearSelection();

    }

    /**
     * Removes one child canvas from a group item. If it is the first child, the group's top moves
     * down by that child's height fraction, e.g. ratio 150 on a canvas 1000 high adds 0.15. If any
     * remaining canvas is of type two or three the group's layer is rebuilt in place at the same
     * index; otherwise the group's layer is removed from the layer list.
     */
    public void removeLayer(BaseLayer template, BaseLayer child) {
        IntPair canvasSize = getProject().getCanvasSize();
        DesignItem designItem = (DesignItem) template.getModel();
        GlobalCanvas globalCanvas = (GlobalCanvas) child.getModel();
        float parentYPos = designItem.getYPos();
        if (template.getChildren().indexOf(child) == 0) {
            parentYPos += (child.getRatio() / canvasSize.second);
        }
        designItem.getCanvas().getGlobalCanvases().remove(globalCanvas);
        designItem.setYPos(parentYPos);
        boolean isTypeTwoOrThree = false;
        for (GlobalCanvas canvas : designItem.getCanvas().getGlobalCanvases()) {
            if (canvas.isCanvasTypeTwo() || canvas.isCanvasTypeThree()) {
                isTypeTwoOrThree = true;
            }
        }

        if (isTypeTwoOrThree) {
            int index = getProject().getLayers().indexOf(template);
            // A new node is built from the changed model, so it reflects the shorter canvas list
            // and the new top.
            DesignGroupNode layerNode = new DesignGroupNode(designItem, canvasSize);
            getProject().getLayers().set(index, layerNode);
        } else {
            getProject().getLayers().remove(template);
        }
        updateCanvasCount();
        clearSelection();

    }

    /**
     * Commits any open snapshot, then copies the template as the baseline that the next
     * commitPendingAction compares against.
     */
    public void cancelPendingEdits() {
        commitPendingAction();
        getProject().copyTemplate();
    }

    /**
     * The project returns the new layer directly, so selection and layer count update at once,
     * unlike loadTemplate's callback flow.
     */
    public void switchTemplate(Template template) {
        cancelPendingEdits();
        BaseLayer layer = getProject().addIllustration(template);
        setSelectedItem(layer);
        updateCanvasCount();
        notifyChanged();
    }

    /**
     * A layer arriving with its selected flag set forces an extra notifyChange and has the flag
     * cleared, so the flag works as a one-shot request that is consumed here.
     */
    public void setSelectedItem(BaseLayer layer) {
        selectedItem.set(layer);
        if (layer != null && layer.isSelected()) {
            selectedItem.notifyChange();
            layer.setSelected(false);
        }
    }

    /**
     * Ends the current edit as clearSelection does, but keeps the selection; then, only for layers
     * whose model is a DesignItem, selects the copy returned by the project and redraws.
     */
    public void duplicateItem(BaseLayer item) {
        if (item != null) {
            item.onDeactivate();
        }
        setProgressVisible(Boolean.FALSE);
        commitPendingAction();
        if (item != null && item.getModel() instanceof DesignItem) {
            setSelectedItem(getProject().duplicateLayer(item));
            notifyChanged();
        }
    }


    /**
     * Fits an aspect, treated here as height / width, inside the stored canvas size and rounds
     * both sides up to even numbers. On a 1080x1920 canvas, aspect 0.5 gives 1080x540 and aspect
     * 1.5 gives 1080x1620; aspect 1 gives a square of the shorter side. With no stored size the
     * project size is returned as it is, or null if that is missing too.
     */
    public IntPair computeCanvasSize(float aspectRatio) {
        if (this.canvasSize == null) {
            if (getProjectSize() == null) {
                return null;
            }
            return new IntPair(getProjectSize().first, getProjectSize().second);
        }
        int width = this.canvasSize.first;
        int height = this.canvasSize.second;
        if (((double) aspectRatio) < 1.0d) {
            int scaledWidth = (int) (((float) height) / aspectRatio);
            if (scaledWidth > width) {
                height = (int) (((float) width) * aspectRatio);
            } else {
                width = scaledWidth;
            }
        } else if (((double) aspectRatio) > 1.0d) {
            int scaledHeight = (int) (((float) width) * aspectRatio);
            if (scaledHeight > height) {
                width = (int) (((float) height) / aspectRatio);
            } else {
                height = scaledHeight;
            }
        } else {
            width = width < height ? width : height;
            height = width;
        }
        // Odd sides grow by one, e.g. 541 becomes 542, so both sides of the result are always
        // even.
        if (height % 2 != 0) {
            height++;
        }
        if (width % 2 != 0) {
            width++;
        }
        return new IntPair(width, height);
    }

    /**
     * Anchors an item by its centre in pixels: x = width * (xPos + w/2), y = height * (yPos + (w /
     * aspect)/2); a BGImage always gets anchor 8. On a 1000x1000 canvas an item at (0.1, 0.1) with
     * width 0.2 and aspect 1 has centre (200, 200), nearest to anchor 0 at (0, 0).
     */
    private void snapToAnchor(BaseModel designItem, IntPair projectSize) {
        int x = (int) (((float) projectSize.first) * (designItem.getXPos() + (designItem.getWidth() / 2.0f)));
        int y = (int) (((float) projectSize.second) * (designItem.getYPos() + ((designItem.getWidth() / designItem.getAspect()) / 2.0f)));
        designItem.setEntityIndex(designItem instanceof BGImage ? 8 : nearestAnchor(x, y, projectSize));


    }

    // Horizontal position of one of the nine anchor points (0 = left, half = center, full = right).
    private int anchorX(int anchor, IntPair size) {
        // Corners are 0 to 3 going clockwise from the top left, edge midpoints are 4 to 7 (top,
        // right, bottom, left), and 8 is the centre.
        switch (anchor) {
            case 0:
            case 3:
            case 7:
                return 0;
            case 1:
            case 2:
            case 5:
                return size.first;
            case 4:
                return (int) (((float) size.first) / 2.0f);
            case 6:
            case 8:
                return (int) (((float) size.first) / 2.0f);
            default:
                return 0;
        }
    }

    // Vertical position of one of the nine anchor points (0 = top, half = center, full = bottom).
    private int anchorY(int anchor, IntPair size) {
        switch (anchor) {
            case 0:
            case 1:
            case 4:
                return 0;
            case 2:
            case 3:
            case 6:
                return size.second;
            case 5:
                return (int) (((float) size.second) / 2.0f);
            case 7:
            case 8:
                return (int) (((float) size.second) / 2.0f);
            default:
                return 0;
        }
    }

    /**
     * Starts with anchor 0 as the best and scans all nine; ties keep the lower index because only
     * a strictly shorter distance replaces it.
     */
    private int nearestAnchor(int x, int y, IntPair size) {
        double shortest = distance(x, y, anchorX(0, size), anchorY(0, size));
        int index = 0;
        for (int c = 0; c < 9; c++) {
            double dist = distance(x, y, anchorX(c, size), anchorY(c, size));
            if (dist < shortest) {
                shortest = dist;
                index = c;
            }
        }
        return index;
    }

    private double distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return Math.sqrt((double) ((dx * dx) + (dy * dy)));
    }

    // Moves and scales a design item (and its box images) when the template ratio changes from newRatio to oldRatio.
    private void resizeItemForRatio(DesignItem item, float canvasRatio, float oldRatio, float newRatio) {
        // Items of type 0 are handled below by box entity type; type 1 items are only moved and
        // resized; any other item type is left unchanged.
        int itemType = item.getItemType();
        if (itemType != 0) {
            if (itemType == 1) {
                // With oldRatio equal to the canvas ratio nothing moves unless newRatio differs; a
                // larger newRatio, or any oldRatio above the canvas ratio, takes the vertical
                // path, and the remaining cases take the horizontal path.
                if (oldRatio == canvasRatio) {
                    if (newRatio != canvasRatio) {
                        if (newRatio > canvasRatio) {
                            // Vertical path: height = (width / aspect) / newRatio, scale =
                            // newRatio / oldRatio, dW = height - height * scale. Width 0.5, aspect
                            // 1, newRatio 2 and oldRatio 1 give height 0.25, scale 2 and dW -0.25.
                            float height = (item.getWidth() / item.getAspect()) * (1.0f / newRatio);
                            float scale = newRatio / oldRatio;
                            scaleItem(item, false, height - (height * scale), scale);
                        } else {
                            // Horizontal path: width is divided by scale before scaleItem places
                            // it, e.g. width 0.6 with scale 0.5 becomes 1.2, giving dW -0.6.
                            float width = item.getWidth();
                            float scale = newRatio / oldRatio;
                            float newWidth = width / scale;
                            item.setWidth(newWidth);
                            scaleItem(item, true, width - newWidth, scale);
                        }
                    }
                } else if (oldRatio > canvasRatio) {
                    float height = (item.getWidth() / item.getAspect()) * (1.0f / newRatio);
                    float scale = newRatio / oldRatio;
                    scaleItem(item, false, height - (height * scale), scale);
                } else {
                    float width = item.getWidth();
                    float scale = newRatio / oldRatio;
                    float newWidth = width / scale;
                    item.setWidth(newWidth);
                    scaleItem(item, true, width - newWidth, scale);
                }
            }
        } else {
            BoxItem box = item.getBox();
            int entityType = item.getBox().getEntityType();
            // Box entity types 1 and 2 follow the same three-way choice and also carry their
            // images along; types 0 and 3 go on to the aspect-based handling below; every other
            // type is left unchanged.
            if (entityType != 0) {
                if (entityType == 1 || entityType == 2) {
                    if (oldRatio == canvasRatio) {
                        if (newRatio == canvasRatio) {
                            return;
                        }
                        if (newRatio > canvasRatio) {
                            float top = item.getYPos();
                            float height = (item.getWidth() / item.getAspect()) * (1.0f / newRatio);
                            float scale = newRatio / oldRatio;
                            float newHeight = height * scale;
                            scaleItem(item, false, height - newHeight, scale);
                            for (Image img : box.getImages()) {
                                img.setXPos(img.getXPos());
                                // Each image keeps its offset from the item's old top, scaled by
                                // newHeight / height, which equals scale, so it stays in place
                                // relative to the moved item.
                                float offset = -top + img.getYPos();
                                img.setYPos(item.getYPos() + offset * (newHeight / height));
                            }
                            return;
                        }
                        float width = item.getWidth();
                        float scale = newRatio / oldRatio;
                        float newWidth = width / scale;
                        float left = item.getXPos();
                        item.setWidth(newWidth);
                        scaleItem(item, true, width - newWidth, scale);
                        for (Image img : box.getImages()) {
                            // Image x keeps its offset from the item's old left, scaled by the
                            // item's width change, and the image width is divided by scale as the
                            // item's was.
                            float offset = -left + img.getXPos();
                            float widthScale = item.getWidth() / width;
                            img.setXPos(item.getXPos() + offset * widthScale);
                            img.setYPos(img.getYPos());
                            img.setWidth(img.getWidth() / scale);
                        }
                        return;
                    }
                    if (oldRatio > canvasRatio) {
                        float top = item.getYPos();
                        float height = (item.getWidth() / item.getAspect()) * (1.0f / newRatio);
                        float scale = newRatio / oldRatio;
                        float newHeight = height * scale;
                        scaleItem(item, false, height - newHeight, scale);
                        for (Image img : box.getImages()) {
                            img.setXPos(img.getXPos());
                            float offset = -top + img.getYPos();
                            img.setYPos(item.getYPos() + offset * (newHeight / height));
                        }
                        return;
                    }
                    float width = item.getWidth();
                    float left = item.getXPos();
                    float scale = newRatio / oldRatio;
                    float newWidth = width / scale;
                    item.setWidth(newWidth);
                    scaleItem(item, true, width - newWidth, scale);
                    for (Image img : box.getImages()) {
                        float offset = -left + img.getXPos();
                        float widthScale = item.getWidth() / width;
                        img.setXPos(item.getXPos() + offset * widthScale);
                        img.setYPos(img.getYPos());
                        img.setWidth(img.getWidth() / scale);
                    }
                    return;
                }
                if (entityType != 3) {
                    return;
                }
            }
            // Boxes that neither keep their aspect (flag 1) nor fit a mask are stretched rather
            // than moved: item aspect is multiplied by scale and box aspect divided by it. Each
            // image is kept centred: when oldRatio < newRatio its y drops by half of imageHeight *
            // (scale - 1), e.g. 0.2 for height 0.4 and scale 2; otherwise its width is divided by
            // scale and x shifts by half the change.
            if (box.getMaintainAspect() != 1 && !box.isAspectFitMask()) {
                float aspect = item.getAspect();
                float scale = newRatio / oldRatio;
                item.setAspect(aspect * scale);
                box.setAspectRatio(box.getAspectRatio() / scale);
                if (box.getImages() != null) {
                    for (Image img : box.getImages()) {
                        if (oldRatio < newRatio) {
                            float imageHeight = (float) (img.getWidth() / img.getAspectWH());
                            img.setXPos(img.getXPos());
                            img.setWidth(img.getWidth());
                            img.setYPos(img.getYPos() - (imageHeight * scale - imageHeight) * 0.5);
                            continue;
                        }
                        float imageWidth = img.getWidth();
                        float newWidth = imageWidth / scale;
                        img.setXPos(img.getXPos() - (newWidth - imageWidth) * 0.5);
                        img.setWidth(newWidth);
                        img.setYPos(img.getYPos());
                    }
                }
            } else if (oldRatio == canvasRatio) {
                if (newRatio != canvasRatio) {
                    if (newRatio > canvasRatio) {
                        float top = item.getYPos();
                        float height = (item.getWidth() / item.getAspect()) * (1.0f / newRatio);
                        float scale = newRatio / oldRatio;
                        float newHeight = height * scale;
                        scaleItem(item, false, height - newHeight, scale);
                        if (box.getImages() != null) {
                            for (Image img : box.getImages()) {
                                img.setXPos(img.getXPos());
                                float offset = -top + img.getYPos();
                                img.setYPos(item.getYPos() + offset * (newHeight / height));
                            }
                        }
                    } else {
                        float width = item.getWidth();
                        float scale = newRatio / oldRatio;
                        float newWidth = width / scale;
                        float left = item.getXPos();
                        item.setWidth(newWidth);
                        scaleItem(item, true, width - newWidth, scale);
                        if (box.getImages() != null) {
                            for (Image img : box.getImages()) {
                                float offset = -left + img.getXPos();
                                float widthScale = item.getWidth() / width;
                                img.setXPos(item.getXPos() + offset * widthScale);
                                img.setYPos(img.getYPos());
                                img.setWidth(img.getWidth() / scale);
                            }
                        }
                    }
                }
            } else if (oldRatio > canvasRatio) {
                float top = item.getYPos();
                float height = (item.getWidth() / item.getAspect()) * (1.0f / newRatio);
                float scale = newRatio / oldRatio;
                float newHeight = height * scale;
                scaleItem(item, false, height - newHeight, scale);
                if (box.getImages() != null) {
                    for (Image img : box.getImages()) {
                        img.setXPos(img.getXPos());
                        float offset = -top + img.getYPos();
                        img.setYPos(item.getYPos() + offset * (newHeight / height));
                    }
                }
            } else {
                float width = item.getWidth();
                float left = item.getXPos();
                float scale = newRatio / oldRatio;
                float newWidth = width / scale;
                item.setWidth(newWidth);
                scaleItem(item, true, width - newWidth, scale);
                if (box.getImages() != null) {
                    for (Image img : box.getImages()) {
                        float offset = -left + img.getXPos();
                        float widthScale = item.getWidth() / width;
                        img.setXPos(item.getXPos() + offset * widthScale);
                        img.setYPos(img.getYPos());
                        img.setWidth(img.getWidth() / scale);
                    }
                }
            }
        }
    }

    /**
     * Places the item after a resize according to the anchor picked by snapToAnchor; dW is the
     * size change and scale is newRatio / oldRatio.
     */
    private void scaleItem(DesignItem item, boolean isHori, float dW, float scale) {
        // Horizontally, anchors 1, 2 and 5 keep the distance to the right edge divided by scale (x
        // 0.8 with scale 0.5 becomes 0.6), anchors 3 and 7 divide x by scale, anchors 6 and 8
        // scale the distance from 0.5, and anchors 0, 4 and any other value shift x by half of dW.
        if (isHori) {
            switch (item.getEntityIndex()) {
                case 0:
                    item.setXPos(item.getXPos() + (0.5f * dW));
                    return;
                case 1:
                    item.setXPos(1.0 - ((1.0 - item.getXPos()) / scale));
                    return;
                case 2:
                    item.setXPos(1.0 - ((1.0 - item.getXPos()) / scale));
                    return;
                case 3:
                    item.setXPos(item.getXPos() / scale);
                    return;
                case 4:
                    item.setXPos(item.getXPos() + (0.5f * dW));
                    return;
                case 5:
                    item.setXPos(1.0 - ((1.0 - item.getXPos()) / scale));
                    return;
                case 6:
                    item.setXPos(0.5 - ((0.5 - item.getXPos()) / scale));
                    return;
                case 7:
                    item.setXPos(item.getXPos() / scale);
                    return;
                case 8:
                    item.setXPos(0.5 - ((0.5 - item.getXPos()) / scale));
                    return;
                default:
                    item.setXPos(item.getXPos() + (0.5d * ((double) dW)));
                    return;
            }
        }
        // Vertically, anchors 1, 4 and 5 multiply y by scale, anchors 2, 3 and 6 multiply the
        // distance to the bottom edge by scale, anchors 7 and 8 scale the distance from 0.5 (y 0.3
        // with scale 2 becomes 0.1), and anchor 0 and any other value shift y by half of dW.
        switch (item.getEntityIndex()) {
            case 0:
                item.setYPos(item.getYPos() + (0.5d * ((double) dW)));
                return;
            case 1:
                item.setYPos(item.getYPos() * scale);
                return;
            case 2:
                item.setYPos(1.0 - ((1.0 - item.getYPos()) * scale));
                return;
            case 3:
                item.setYPos(1.0 - ((1.0 - item.getYPos()) * scale));
                return;
            case 4:
                item.setYPos(item.getYPos() * scale);
                return;
            case 5:
                item.setYPos(item.getYPos() * scale);
                return;
            case 6:
                item.setYPos(1.0 - ((1.0 - item.getYPos()) * scale));
                return;
            case 7:
                item.setYPos(0.5 - (0.5 - item.getYPos()) * scale);
                return;
            case 8:
                item.setYPos(0.5 - (0.5 - item.getYPos()) * scale);
                return;
            default:
                item.setYPos(item.getYPos() + (0.5d * ((double) dW)));
                return;
        }
    }

    /**
     * Sets the flag without the extra notifyChange that setProgressVisible forces.
     */
    public void enableProgress() {
        this.progressVisible.set(true);
    }


    public boolean canUndo() {
        return this.history.hasUndo();
    }

    public boolean canRedo() {
        return this.history.hasRedo();
    }

    /**
     * Asks the layer's selected child, or the layer itself when no child is selected, whether it
     * supports the option; a redraw is requested either way.
     */
    public boolean applyOptionToItem(BaseLayer newLayer, FilterCreater.OptionType optionType) {
        BaseLayer child = newLayer.getSelectedChild();
        boolean result = (child != null ? child.supportsOption(optionType) : newLayer.supportsOption(optionType));
        notifyChanged();
        return result;
    }

    /**
     * Only LayerBase layers can change order; any other layer just gets a redraw.
     */
    public void moveLayerUp(BaseLayer item) {
        if (item instanceof LayerBase) {
            ((LayerBase) item).moveUp();
        }
        notifyChanged();
    }


    public void moveLayerDown(BaseLayer item) {
        if (item instanceof LayerBase) {
            ((LayerBase) item).moveDown();
        }
        notifyChanged();
    }

    /**
     * Downloads the template's image into its cache file on a background thread, then on the main
     * thread hands the template to the layer's onLoaded, redraws and calls the done callback. With
     * a null template nothing is downloaded, but the layer still gets onLoaded(null) and the
     * callback still runs.
     */
    private static class TemplateSaveTask implements Runnable {
        final Template template;
        final BaseLayer layer;
        final DoneCallback callback;
        final TemplateEditor editor;

        TemplateSaveTask(TemplateEditor editor, Template template, BaseLayer child, DoneCallback callback) {
            this.editor = editor;
            this.template = template;
            this.layer = child;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (this.template != null) {
                CacheFiles.downloadFile(this.template.getImgUrl(), CacheFiles.templateFile(this.template.getImgUrl()));
            }
            editor.mainHandler.post(new TemplateSaveCallback(this));
        }

        private static class TemplateSaveCallback implements Runnable {
            final TemplateSaveTask saveTask;

            TemplateSaveCallback(TemplateSaveTask saveTask) {
                this.saveTask = saveTask;
            }

            @Override
            public void run() {
                TemplateSaveTask task = this.saveTask;
                task.layer.onLoaded(task.template);
                this.saveTask.editor.notifyChanged();
                if (this.saveTask.callback != null) {
                    this.saveTask.callback.onDone();
                }
            }
        }
    }
}

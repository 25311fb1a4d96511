/*
 * Keeps one process-wide editing session for a blend project: it loads the project and its
 * history, tracks the selected layer, and exposes observable counters that views watch so they can
 * redraw. Most edits follow one pattern: beginOption stores a JSON snapshot of the whole project
 * as a history entry labelled with the option's name, the layer is changed, and endOption
 * refreshes the layers and saves asynchronously. Undo and redo restore a snapshot on a
 * single-thread executor while busy is set, then finish on the main thread. Rendering work is
 * queued on the shared renderer's draw thread.
 */
package com.altarel.photo.filter.editor.blend;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import app.action.HistoryEntry;
import app.callback.BitmapCallback;
import app.callback.ClearCallback;
import app.model.Quadrilateral;
import app.layer.Layer;
import app.project.FileHistoryStack;
import app.project.Project2;
import app.project.ProjectListManager;
import app.renderer.MaskFilterRenderer;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.protools.models.Crop;
import com.altarel.photo.filter.editor.protools.view.ToastHelper;
import com.altarel.photo.filter.editor.template.observables.LightxObservableBoolean;
import com.altarel.photo.filter.editor.template.observables.LightxObservableField;
import com.altarel.photo.filter.editor.template.observables.LightxObservableInt;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FilterCreater.ActionType;
import com.altarel.photo.filter.editor.util.FilterCreater.OptionType;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Central project manager for the blend workflow.
 *
 * Owns the current {@code Project2}, layer selection, render refresh state, edit/history
 * state, and the shared {@code MaskFilterRenderer}.
 */
public class BlendLayerManager {
    // Static singleton


    private static BlendLayerManager instance;
    /**
     * While true, captureOption records nothing, so commitCapturedOption finds no pending entry;
     * it starts true and is static, so it applies to whichever session is current.
     */
    public static boolean  optionsLocked = true;


    // Project
    final Project2 project;                           // current project
    /**
     * Loaded from the project in initialize; runAction reads entries out of it, and addToHistory
     * and addHistoryEntry push new snapshot entries into it.
     */
    private FileHistoryStack history;            // undo/redo stack


    // Selection
    ObservableField<Layer> currentLayer; // currently selected layer
    /**
     * Snapshot taken by captureOption and held until commitCapturedOption decides whether to
     * record it; null when nothing is captured.
     */
    private HistoryEntry pendingAction;

    // Revision counter bumped whenever the rendered state changes
    private ObservableInt revision;

    // Edit count for history
    private ObservableInt editCount;

    // Executor for applying history actions
    private ExecutorService executor;

    /**
     * Set true at the end of initialize and false in release; isMergeAvailable checks it.
     */
    private boolean ready = false;
    /**
     * True from the moment a RECREATE entry is submitted until RefreshAfterActionTask finishes on
     * the main thread; undo and redo refuse to start another restore while it is set.
     */
    private ObservableBoolean busy;

    /**
     * Main-thread handler used to post toasts, history pushes and post-restore refreshes, and
     * handed to each observable field.
     */
    Handler mainHandler;

    /**
     * Built on the first getRenderer call and reused for every draw-thread task and uniform
     * update.
     */
    private MaskFilterRenderer renderer;

    /**
     * The project is built from the URI before initialize, which needs it to load the history and
     * pick the first layer.
     */
    private BlendLayerManager(Uri projectUri) {
        project = Project2.fromUri(projectUri);
        initialize();
    }

    /**
     * Maps an option to the localized text shown in history toasts; options without a case here,
     * such as DIVIDER_VIEW, get an empty label, and runAction shows no toast for an empty message.
     */
    private String optionLabel(FilterCreater.OptionType type) {
        Resources res = BaseApplication.getInstance().getResources();
        switch (type) {
            case BLEND_H_FLIP: return res.getString(R.string.string_h_flip);
            case BLEND_V_FLIP: return res.getString(R.string.string_v_flip);
            case BLEND_DISTORT: return res.getString(R.string.string_distort);
            case ADJUSTMENT: return res.getString(R.string.string_adjustment);
            case BLEND_CROP: return res.getString(R.string.string_crop);
            case BLEND: return res.getString(R.string.string_blend);
            case OPACITY: return res.getString(R.string.string_opacity);
            case HIDE_LAYER: return res.getString(R.string.hide);
            case DELETE_LAYER: return res.getString(R.string.delete);
            case ADD_LAYER: return res.getString(R.string.string_add);
            case MERGE_LAYER: return res.getString(R.string.string_merge);
            case DUPLICATE: return res.getString(R.string.duplicate);
            case TRANSFORM: return res.getString(R.string.string_transform);
            case BLEND_ERASER: return res.getString(R.string.string_creative_eraser);
            default: return "";
        }
    }

    /**
     * Order matters: the handler must exist before the observables that receive it, and the
     * selection is set last. The project must have at least one layer, because get(0) throws on an
     * empty list.
     */
    private void initialize() {
        history = new FileHistoryStack();
        history.loadStacks(project);
        mainHandler = new Handler(Looper.getMainLooper());
        currentLayer = new LightxObservableField<>(mainHandler);
        revision = new LightxObservableInt(mainHandler);
        editCount = new LightxObservableInt(mainHandler);
        busy = new LightxObservableBoolean(mainHandler);
        executor = ExecutorFactory.newSingleThreadExecutor();
        setReady(true);
        selectLayer(project.getLayers().getItems().get(0));
    }

    /**
     * Snapshots the project as it is now, before the caller changes it, so restoring this entry
     * returns to that state.
     */
    private void recordLabeledAction(String message) {
        HistoryEntry action = newRecreateAction(getProject());
        action.setMessage(message);
        recordAction(action);
    }

    /**
     * Used after a restore to push the snapshot of the replaced state, with the direction flag
     * passed through to push; editCount rises by one.
     */
    final void addToHistory(HistoryEntry action, boolean forward) {
        history.push(action, forward);
        editCount.set(editCount.get() + 1);
    }

    /**
     * Refreshes the layer on the calling thread, unlike refreshLayer, which defers the refresh to
     * the draw thread.
     */
    private void resetLayer(Layer layer) {
        layer.refresh();
        bumpRevision();
    }

    /**
     * Always returns false. A null entry, or a global entry whose action is not RECREATE, only
     * fires the callback; an entry whose entity type is not global fires nothing. For RECREATE,
     * the current project is snapshotted first so the restore can itself be reversed.
     */
    private boolean runAction(final HistoryEntry action, final boolean forward, final ClearCallback callback) {
        if (action != null) {
            ActionType type = action.getActionType();
            // The toast is posted to the main thread; its prefix is string_undo when forward is
            // true and string_redo otherwise.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String message = action.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        Context context = PhotoApplication.getInstance2();
                        String prefix = forward
                                ? context.getResources().getString(R.string.string_undo)
                                : context.getResources().getString(R.string.string_redo);
                        ToastHelper.showToast(prefix + ": " + message, 700L);
                    }
                }
            });
            if (action.getEntityType().equals("global")) {
                switch (type) {
                    case RECREATE:
                        HistoryEntry redoAction = newRecreateAction(getProject());
                        redoAction.setMessage(action.getMessage());
                        // Busy is set before submitting, so a second undo or redo that arrives
                        // meanwhile is turned away.
                        busy.set(true);
                        executor.submit(new ApplyActionTask(this, action, callback, redoAction, forward));
                        break;

                    default:
                        if (callback != null) {
                            callback.onClear();
                        }
                        break;
                }
            }
        } else {
            if (callback != null) {
                callback.onClear();
            }
        }
        return false;
    }

    /**
     * Replaces any previous session; getInstance returns null until this has been called.
     */
    public static void create(Uri uri) {
        instance = new BlendLayerManager(uri);
    }

    /**
     * The push is posted to the main thread, so it runs after the main-thread work now in
     * progress; fresh edits go through pushAndClearRedo, while restores use addToHistory.
     */
    private void addHistoryEntry(final HistoryEntry action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                history.pushAndClearRedo(action);

                editCount.set(editCount.get() + 1);
            }
        });
    }

    /**
     * Serializes the whole project to JSON; the entry keeps that string as its value, and
     * ApplyActionTask later applies it back.
     */
    private HistoryEntry newRecreateAction(Project2 source) {
        HistoryEntry action = new HistoryEntry("global");
        action.setActionAndValue(FilterCreater.ActionType.RECREATE, source.toJson().toString());
        return action;
    }

    public static BlendLayerManager getInstance() {
        return instance;
    }

    public Project2 getProject() {
        return project;
    }

    public ObservableInt getRevision() {
        return revision;
    }

    /**
     * Takes the same labelled snapshot as beginOption but returns it to the caller instead of
     * recording it.
     */
    public HistoryEntry createOptionAction(FilterCreater.OptionType type) {
        HistoryEntry action = newRecreateAction(getProject());
        action.setMessage(optionLabel(type));
        return action;
    }


    public ObservableInt getEditCount() {
        return editCount;
    }

    /**
     * Returns 0 rather than failing when there is no project.
     */
    public int getLayerCount() {
        Project2 proj = project;
        return proj != null ? proj.getLayers().getItems().size() : 0;
    }

    /** Two layers can be merged once the project is ready, idle and holds at least two layers. */
    public boolean isMergeAvailable() {
        return isReady() && !busy.get() && getLayerCount() > 1;
    }

    // -------------------------------------------------------------------------
    // Layer management
    // -------------------------------------------------------------------------


    public void hideLayer(Layer layer) {
        // The snapshot comes before the hide so that restoring it brings the layer back;
        // applyLayerSettings pushes new uniforms and the revision bump triggers a redraw.
        OptionType type = OptionType.HIDE_LAYER;
        beginOption(type);
        layer.hide();
        applyLayerSettings(layer);
        bumpRevision();
        endOption(type);
    }
    /**
     * The resize runs on the draw thread because it needs the renderer's output size; revision is
     * bumped now and again after the resize, so observers redraw both times.
     */
    public void resizeLayer(Layer layer) {

        getRenderer().runOnDraw(new Runnable() {
            @Override
            public void run() {
                layer.resize(getRenderer().getOutputWidth(), getRenderer().getOutputHeight());
                bumpRevision();
            }
        });
        bumpRevision();
    }



    public boolean isReady() {
        return ready;
    }

    /**
     * canUndo reports the stack's hasRedo and canRedo reports its hasUndo, matching undo reading
     * history.redo() and redo reading history.undo().
     */
    public boolean canUndo() {
        return history.hasRedo();
    }

    public boolean canRedo() {
        return history.hasUndo();
    }


    /**
     * Visibility is changed on the draw thread; the null check there covers a null layer being
     * passed in.
     */
    public void setLayerVisible(Layer layer, boolean visible) {
        getRenderer().runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (layer != null) {
                    layer.setVisible(visible);
                }
            }
        });
        bumpRevision();

    }


    /**
     * Every option ends the same way: the layers are refreshed and the project is saved
     * asynchronously with a null bitmap.
     */
    public void endOption(OptionType command) {
        getProject().refreshLayers();
        saveProject(null);
    }



    /**
     * Must be called before the change, so the recorded snapshot holds the old state.
     */
    public void beginOption(OptionType command) {
        recordLabeledAction(optionLabel(command));
    }


    public void onResumed() {
    }

    /**
     * Returns true when busy, after firing the callback; otherwise it returns runAction's result,
     * which is false. The entry comes from history.redo() and runs with forward false.
     */
    public boolean undo(ClearCallback callback) {
        if (this.busy.get()) {
            if (callback != null) {
                callback.onClear();
            }
        } else {
            return runAction(this.history.redo(), false, callback);
        }
        return true;
    }

    /**
     * Marks the session not ready, flushes the layers and removes the project from the project
     * list by its id.
     */
    public void release() {
        setReady(false);
        project.flushLayers();
        ProjectListManager.getInstance().deleteProject(project.getId());
    }


    /**
     * Each call adds one, so observers see a change even when no other observed value moved.
     */
    public void bumpRevision() {
        revision.set(revision.get() + 1);
    }

    public void clearPendingAction() {
        this.pendingAction = null;
    }

    /**
     * The current layer is flushed first; only if it then has a mask is the eraser step recorded,
     * its bitmap written at full size to a new layer file, and the layer pointed at that file
     * before the save.
     */
    public void saveEraserMask() {

        getCurrentLayer().flush();

        if (getCurrentLayer().getMask() != null) {

            System.currentTimeMillis();
            OptionType command = OptionType.BLEND_ERASER;

            beginOption(command);

            File outputFile = getProject().createLayerFile();


            Bitmap bitmap = getCurrentLayer().getBitmap();

            PictureSaveTask.saveBitmap(outputFile, bitmap, true, bitmap.getWidth(), bitmap.getHeight());


            getCurrentLayer().setSourceUri(Uri.fromFile(outputFile));

            endOption(command);

        }

    }

    /**
     * Saving is handed to the project list manager and runs asynchronously; the bitmap is passed
     * through as given, and endOption passes null.
     */
    public void saveProject(Bitmap bitmap) {
        ProjectListManager.getInstance().saveProjectAsync(getProject(), bitmap);

    }

    /**
     * editCount goes up here and again when the push posted by addHistoryEntry runs, so each
     * recorded action adds two.
     */
    public void recordAction(HistoryEntry action) {
        addHistoryEntry(action);
        editCount.set(editCount.get() + 1);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * The index must be within the layer list. notifyChange fires the observers even when the same
     * layer is selected again.
     */
    public void selectLayerAt(int index) {
        Layer layer = project.getLayers().getItems().get(index);
        currentLayer.set(layer);
        currentLayer.notifyChange();
    }

    public void selectLayer(Layer layer) {
        currentLayer.set(layer);
        currentLayer.notifyChange();
    }

    /**
     * The quad is moved and rotated in place; only the uniforms are updated, with no revision bump
     * and no history entry.
     */
    public void setLayerTranslation(Layer layer, float dx, float dy, float angle) {
        layer.getQuad().transform(dx, dy, angle);
        BlendLayerManager.getInstance().applyLayerSettings(layer);
    }

    public void setProjectRatio(float ratio) {
        getProject().setZoom(ratio);
    }

    /**
     * Passes the point and shape to the quad's moveCorner, then pushes the uniforms; nothing is
     * recorded in history.
     */
    public void setLayerShape(Layer layer, float x, float y, int shape) {
        layer.getQuad().moveCorner(x, y, shape);
        BlendLayerManager.getInstance().applyLayerSettings(layer);
    }

    /**
     * The flip and refresh run on the calling thread, between the snapshot and the save.
     */
    public void flipLayerHorizontal(Layer layer) {
        OptionType command = OptionType.BLEND_H_FLIP;
        beginOption(command);
        layer.flipHorizontal();
        resetLayer(layer);
        endOption(command);
    }


    /**
     * The new layer is resized on the draw thread to the renderer's output size and selected
     * before the save.
     */
    public Layer addLayer(Uri uri, Bitmap bitmap, Uri uri2, Bitmap bitmap2, float f) {
        OptionType command = OptionType.ADD_LAYER;
        beginOption(command);

        Layer layer = this.project.addBlendLayer(uri, bitmap, uri2, bitmap2, f);
        resizeLayer(layer);
        selectLayer(layer);
        endOption(command);

        return layer;
    }

    public void flipLayerVertical(Layer layer) {
        OptionType command = OptionType.BLEND_V_FLIP;
        beginOption(command);
        layer.flipVertical();
        resetLayer(layer);
        endOption(command);

    }


    /**
     * Both source layers are removed, and the merged layer is inserted where second ended up after
     * first was taken out, then takes the given quad and becomes the selection.
     */
    public Layer mergeLayers(Uri uri, Bitmap bitmap, Quadrilateral quadrilateral, float f, int first, int second) {

        OptionType command = OptionType.MERGE_LAYER;
        beginOption(command);

        Layer firstLayer = getProject().getLayers().getItems().get(first);
        Layer secondLayer = getProject().getLayers().getItems().get(second);

        // Removing first shifts every later layer down by one. For first 0 and second 2, second
        // sits at 1 after the removal, so index is 1; for first 3 and second 1, nothing before
        // second moves and index stays 1.
        int index = second > first ? second-1 : second;

        getProject().removeLayer(firstLayer);
        getProject().removeLayer(secondLayer);

        Layer layer = this.project.insertLayer(index, uri, bitmap, f);
        layer.setQuadrilateral(quadrilateral);
        resizeLayer(layer);

        selectLayer(layer);

        endOption(command);



        return layer;
    }

    /**
     * Mirrors undo: the entry comes from history.undo() and runs with forward true, and a busy
     * manager only fires the callback and returns true.
     */
    public boolean redo(ClearCallback callback) {
        if (this.busy.get()) {
            if (callback != null) {
                callback.onClear();
            }
        } else {
            return runAction(this.history.undo(), true, callback);
        }
        return true;
    }


    /**
     * No history entry is made here; only the option value, the uniforms and revision change.
     */
    public void setLayerOption(Layer layer, OptionType type, int value) {
        layer.getOptions().setOption(type, value);
        getRenderer().updateUniforms();
        bumpRevision();
    }

    /**
     * When the layer already has this filter type, nothing happens, not even a snapshot.
     */
    public void setLayerFilter(Layer layer, FilterCreater.FilterType type) {
        if (layer.getFilterType() != type) {
            OptionType command = OptionType.BLEND;
            beginOption(command);
            layer.setFilterType(type);
            refreshLayer(layer);
            endOption(command);
        }
    }

    /**
     * The crop applies to the selected layer, measured against the project's width and height, and
     * is committed before the revision bump.
     */
    public void applyCrop(Crop crop) {
        OptionType command = OptionType.BLEND_CROP;
        beginOption(command);
        getCurrentLayer().applyCrop(crop, getProject().getWidth(), getProject().getHeight());
        getCurrentLayer().commit();

        bumpRevision();
        endOption(command);

    }

    /**
     * Flushes the layer and redraws without any history entry.
     */
    public void refreshLayerMask(Layer layer) {
        layer.flush();
        bumpRevision();
    }

    /**
     * Renders only the two chosen layers into a bitmap no larger than width by height, keeping the
     * project's aspect ratio, and hands the result to the callback on the main thread.
     */
    public void exportPicture(int first, int second, int width, int height, BitmapCallback callback) {

        // Fit the project's aspect ratio inside width x height
        int h = (int) ((float) (getProject().getHeight() * width) / getProject().getWidth());

        if (h > height) {
            width = (int) ((float) (getProject().getWidth() * height) / getProject().getHeight());
        } else {
            height = h;
        }

        PictureSaveTask task = new PictureSaveTask(width, height, 0);
        task.setUsePng(true);
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        task.setBitmap(outputBitmap);

        task.setListener(new PictureSaveTask.PictureSaveListener() {
            @Override
            public void onFilteredBitmap(final Bitmap bitmap) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback gets the filtered bitmap before outputBitmap is recycled,
                        // both on the main thread.
                        callback.onBitmapReady(bitmap);
                        outputBitmap.recycle();
                    }
                });
            }

            @Override
            public Bitmap onPictureSaveStarted() {

                // Runs when the task starts. Options of the two chosen layers are reset on the
                // live project before the copy is made.
                Layer secondLayer = getProject().getLayerAt(second);
                Layer firstLayer = getProject().getLayerAt(first);

                secondLayer.getOptions().reset();
                firstLayer.getOptions().reset();


                final Project2 duplicateProject = getProject().copy();

                List<Layer> nlayers = duplicateProject.getLayers().getItems();
                List<Layer> olayers = getProject().getLayers().getItems();

                // Keep only the two chosen layers in the copy
                for(int i=0; i< olayers.size(); i++) {

                    Layer layer = olayers.get(i);
                    if(layer != secondLayer && layer != firstLayer) {
                        // Iterates the live project's list and asks the copy's list to drop each
                        // layer that is neither chosen one.
                        nlayers.remove(layer);
                    }
                }

                task.setFilterSource(duplicateProject);
                return null;
            }

            @Override
            public void onPictureSaved(Uri uri) {

            }
        });

        task.start();
    }

    /**
     * The refresh happens on the draw thread; revision is bumped now and again once the refresh
     * has run.
     */
    public void refreshLayer(Layer layer) {
        getRenderer().runOnDraw(new Runnable() {
            @Override
            public void run() {
                layer.refresh();
                bumpRevision();
            }
        });
        bumpRevision();
    }

    /**
     * The layer now has another filter type: it is rebuilt on the draw thread, and the selection
     * observers fire again when it is the selected layer.
     */
    public void replaceLayer(Layer layer) {
        refreshLayer(layer);
        if (layer == getCurrentLayer()) {
            currentLayer.notifyChange();
        }
    }

    /**
     * Refreshes every uniform through the renderer, whichever layer changed.
     */
    public void applyLayerSettings(Layer layer) {
        getRenderer().updateUniforms();
    }

    /**
     * Opacity changes record no history; the uniforms are pushed and the view is redrawn.
     */
    public void setLayerOpacity(Layer layer, int opacity) {
        layer.setOpacity(opacity);
        getRenderer().updateUniforms();
        bumpRevision();
    }

    /**
     * Captures only when optionsLocked is false; a new capture replaces any earlier pending one.
     */
    public void captureOption(OptionType type) {
        if (!optionsLocked) {
            pendingAction = createOptionAction(type);
        }
    }


    /**
     * After endOption, the captured JSON is compared with the project's current JSON, ignoring
     * case; an unchanged project leaves no entry. The pending entry is cleared either way.
     */
    public void commitCapturedOption(OptionType type) {

        if(pendingAction != null) {
            endOption(type);
            if(!((String)pendingAction.getValue()).equalsIgnoreCase(getProject().toJson().toString())) {
                recordAction(pendingAction);
            }

        }


        clearPendingAction();
    }





    /**
     * Runs one restore on the manager's single-thread executor, so restores run one after another;
     * undo holds the forward flag runAction was given.
     */
    private static class ApplyActionTask implements Runnable {
        final BlendLayerManager manager;
        final HistoryEntry action;
        final ClearCallback callback;
        final boolean undo;
        final HistoryEntry recreateEntry;

        ApplyActionTask(BlendLayerManager manager,  HistoryEntry action, ClearCallback callback, HistoryEntry recreateEntry, boolean undo) {
            this.manager = manager;
            this.action = action;
            this.callback = callback;
            this.recreateEntry = recreateEntry;
            this.undo = undo;
        }

        @Override
        public void run() {

            // The value is the JSON string written by newRecreateAction; applying it rewrites the
            // live project on the executor thread.
            String proj = (String) action.getValue();
            manager.project.applyJson(proj);
            manager.getRenderer().updateUniforms();
            manager.mainHandler.post(new RefreshAfterActionTask(this));

        }

        /**
         * Finishes a restore on the main thread in a fixed order: callback, history push,
         * selection, redraw, and busy cleared last so that no new restore can start earlier.
         */
        private static class RefreshAfterActionTask implements Runnable {
            final ApplyActionTask task;

            RefreshAfterActionTask(ApplyActionTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                if (task.callback != null) {
                    task.callback.onClear();
                }

                if (task.recreateEntry != null) {
                    task.manager.addToHistory(task.recreateEntry, task.undo);
                }

                // After a restore, the selected layer may no longer be in the project; in that
                // case the first layer, or null for an empty project, is selected. Otherwise
                // observers are notified again so they pick up the restored state.
                if (task.manager.project.getLayers().getItems().indexOf(task.manager.getCurrentLayer()) < 0) {
                    Layer selectedLayer = task.manager.project.getLayers().getItems().size() > 0
                            ? task.manager.project.getLayerAt(0)
                            : null;
                    task.manager.selectLayer(selectedLayer);
                } else {
                    task.manager.currentLayer.notifyChange();
                }
                task.manager.bumpRevision();
                task.manager.busy.set(false);
            }
        }
    }

    /**
     * If the list becomes empty, the selection is left on the removed layer.
     */
    public void deleteLayer(Layer layer) {
        OptionType command = OptionType.DELETE_LAYER;
        beginOption(command);
        project.removeLayer(layer);

        if(project.getLayers().getItems().size() > 0) {
            selectLayer(project.getLayerAt(0));
        }

        endOption(command);
        bumpRevision();
        this.currentLayer.notifyChange();


    }

    /**
     * The copy is resized to the renderer's output and becomes the selection before the save.
     */
    public void duplicateLayer(Layer layer) {
        OptionType command = OptionType.DUPLICATE;
        beginOption(command);

        Layer layer2 = this.project.duplicateLayer(layer);
        resizeLayer(layer2);
        selectLayer(layer2);
        endOption(command);

        bumpRevision();

    }
    /**
     * Passes the selected layer's index to the renderer, or -1 to turn the highlight off; indexOf
     * also gives -1 when the selection is not in the project.
     */
    public void setHighlight(boolean highlight) {
        getRenderer().setSelectedLayer(highlight ? getProject().getLayers().getItems().indexOf(getCurrentLayer()) : -1);

        bumpRevision();
    }
    /**
     * Resets the options on every layer of the live project, then renders a copy of the whole
     * project at w by h.
     */
    public void exportPreview(int w, int h, BitmapCallback callback) {

        for(int i=0; i<getProject().getLayers().getItems().size(); i++) {
            getProject().getLayers().getItems().get(i).getOptions().reset();
        }

        PictureSaveTask task = new PictureSaveTask(w, h, 0);

        Bitmap outputBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        task.setBitmap(outputBitmap);

        task.setListener(new PictureSaveTask.PictureSaveListener() {
            @Override
            public void onFilteredBitmap(final Bitmap bitmap) {

                Handler handler = new Handler(Looper.getMainLooper());
                // The bitmap reaches the callback 200 ms later on the main thread, after
                // outputBitmap has been recycled.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        outputBitmap.recycle();
                        callback.onBitmapReady(bitmap);
                    }
                }, 200);

            }

            @Override
            public Bitmap onPictureSaveStarted() {
                task.setFilterSource(getProject().copy());
                return null;
            }

            @Override
            public void onPictureSaved(Uri uri) {

            }

        });
        task.start();
    }
    public void onFinished(BitmapCallback callback) {



    }

    public Layer getCurrentLayer() {
        return currentLayer.get();
    }

    public ObservableField<Layer> getCurrentLayerField() {
        return currentLayer;
    }

    /**
     * Created on first use from the project, with the composite bitmap as its image; later calls
     * return the same renderer.
     */
    public MaskFilterRenderer getRenderer() {
        if (renderer == null) {
            renderer = new MaskFilterRenderer(project);
            renderer.getImage().setBitmap(project.getCompositeBitmap());
        }
        return renderer;
    }
}

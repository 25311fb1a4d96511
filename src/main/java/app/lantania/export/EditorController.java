/*
 * Holds the editing session for one project: it builds the project, a renderer chosen on first
 * use, an undo history and a set of observables that share one main-looper handler. Its methods
 * change the selected layer and bump counters so that bound views redraw. Most recorded edits
 * follow one order: beginOption snapshots the project as JSON into history, the layer's tool is
 * changed, commitLayerEdit bumps the render counter, and notifyOptionChanged saves the project.
 * Undo and redo restore a snapshot on a single-thread executor, then finish on the main handler by
 * reselecting a layer and saving. Work that needs the GL context is queued on the renderer, and
 * its results are posted back to the main looper.
 */
package app.lantania.export;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.VolleyError;

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import app.action.HistoryEntry;
import app.callback.BitmapErrorCallback;
import app.callback.ClearCallback;
import app.callback.DoneCallback;
import app.callback.SaveCallback;
import app.callback.SurfaceCallback;
import app.editor.LayerItem;
import app.editor.tools.BaseEditor;
import app.editor.tools.MaskFilter2;
import app.export.ImageSaver;
import app.export.ProjectRenderFilter;
import app.filter.adjust.LayerChainFilter;
import app.image.callback.BitmapLoadCallback;
import app.project2.ProjectCacheRestorer;
import app.project2.ProjectListManager;
import app.video.VideoParams;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.lantania_video.videos.trim.TrimEncoder;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.models.TrimInfo;
import com.altarel.photo.filter.editor.protools.models.Crop;
import com.altarel.photo.filter.editor.protools.models.Curve;
import com.altarel.photo.filter.editor.protools.models.Level;
import com.altarel.photo.filter.editor.protools.project.Project;
import com.altarel.photo.filter.editor.protools.video.VideoEncoder;
import com.altarel.photo.filter.editor.protools.view.ToastHelper;
import com.altarel.photo.filter.editor.template.observables.LightxObservableBoolean;
import com.altarel.photo.filter.editor.template.observables.LightxObservableField;
import com.altarel.photo.filter.editor.template.observables.LightxObservableInt;
import com.altarel.photo.filter.editor.template.project.ProjectSummary;
import com.altarel.photo.filter.editor.util.FilterCreater;

import photo.filter.gpu.BitmapSurfaceRenderer;

import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.microedition.khronos.opengles.GL10;

public class EditorController {
    /**
     * Set only by createFromCrop and createFromSummary, and each call replaces the previous
     * session. getInstance returns null until one of them has run, and commitLayerEdit and the
     * setters go through it rather than through this.
     */
    private static EditorController instance;
    /**
     * Main-looper handler, created in initObservables and handed to every observable. Executor
     * tasks and surface callbacks post their follow-up work through it, so those steps end on the
     * main thread.
     */
    Handler handler;
    com.altarel.photo.filter.editor.protools.project.Project project;
    /**
     * Built on the first getRenderer call and then kept. Its concrete type decides whether the
     * casts to ProjectRenderFilter in setWatermark, applyEffect and startVideoExport succeed.
     */
    private LayerChainFilter renderer;
    private ObservableBoolean visibleFlag;
    /**
     * Only its change matters: notifyChanged adds one to it for every visual edit, so observers
     * react to each increment rather than to the value.
     */
    private LightxObservableInt renderCounter;
    private ObservableField<LayerItem> selectedLayer;
    private ObservableField<MaskFilter2> selectedOption;
    private ObservableInt layerCounter;
    private ObservableInt optionCounter;
    /**
     * Bumped whenever the history changes: once directly in applyOption, once more when
     * postAction's posted push runs, and again in recordAction after an undo or redo.
     */
    private ObservableInt actionCounter;
    /**
     * While true, tryUndo and tryRedo skip the history, call the callback's onClear and return
     * true.
     */
    private ObservableBoolean busy;
    /**
     * Set to true by OverlayTask, CutoutResultCallback and applyMasksOnDraw once a mask exists or
     * its load has ended; this class never sets it back to false.
     */
    ObservableBoolean cutoutReady;
    private ObservableInt refreshCounter;
    ObservableInt resetCounter;
    private ObservableBoolean processingFlag;
    private ObservableField<Uri> videoUri;
    /**
     * A single thread, so snapshot restores submitted by runAction run one at a time in submission
     * order.
     */
    private ExecutorService executor;
    private ProjectCacheRestorer history;
    private VideoEncoder encoder;
    /**
     * Mask bitmap that is given to layers through setBitmap. It stays null until setCutoutMask or
     * CutoutResultCallback stores one, and every mask step in this class skips the bitmap
     * assignment while it is null.
     */
    Bitmap cutoutBitmap;

    /**
     * Sets the edited tool on the layer, then bumps the render counter of the static instance,
     * which is the same object as long as this session is the current one.
     */
    private void commitLayerEdit(LayerItem layer, BaseEditor field) {
        layer.setTool(field);
        getInstance().notifyChanged();
    }

    /**
     * Scans the layers in list order and returns the first one whose isNone() is true. It returns
     * null when the list is empty or no layer matches. deleteLayer selects this result after a
     * removal.
     */
    private LayerItem findActiveLayer() {
        List<LayerItem> layers = getLayers();
        LayerItem layer = null;
        for (LayerItem layerItem : layers) {
            if (layerItem.isNone()) {
                layer = layerItem;
                break;
            }
        }
        return layer;
    }

    private void initObservables() {
        // The history is created and restored from the project before anything reads it, so
        // canUndo and canRedo reflect the restored cache from the start.
        history = new ProjectCacheRestorer();
        history.restoreCache(project);
        // The executor and handler must exist before the observables below, because every
        // observable is built with this handler.
        executor = ExecutorFactory.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
        renderCounter = new LightxObservableInt(handler);
        actionCounter = new LightxObservableInt(handler);
        optionCounter = new LightxObservableInt(handler);
        busy = new LightxObservableBoolean(handler);
        cutoutReady = new LightxObservableBoolean(handler);
        selectedLayer = new LightxObservableField<>(handler);
        layerCounter = new LightxObservableInt(handler);
        selectedOption = new LightxObservableField<>(handler);
        resetCounter = new LightxObservableInt(handler);
        refreshCounter = new LightxObservableInt(handler);
        visibleFlag = new LightxObservableBoolean(handler);
        processingFlag = new LightxObservableBoolean(handler);
        videoUri = new LightxObservableField<>(handler);
        // The project's layer field works as a one-shot slot. A non-null layer set on it is
        // rendered, then fitted to the output size and given the cutout mask on the renderer's
        // draw queue, and then the field is cleared. Clearing fires this callback again, but the
        // null check ends that second pass.
        this.project.getLayerField().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ObservableField<LayerItem> field = (ObservableField<LayerItem>) sender;
                        LayerItem layer = field.get();
                        if(layer != null) {
                            layer.render();
                           // Viewport and mask are applied inside runOnDraw so that the renderer's
                           // output width and height are read when the renderer draws, not when
                           // the layer arrives.
                           getRenderer().runOnDraw(new Runnable() {
                                @Override
                                public void run() {
                                    layer.setViewport(getRenderer().getOutputWidth(), getRenderer().getOutputHeight());
                                    layer.setBitmap(cutoutBitmap);
                                    notifyChanged();
                                }
                            });
                            field.set(null);
                        }
                    }
                });
            }
        });
    }

    public static EditorController getInstance() {
        return instance;
    }

    /**
     * Gives the cutout mask to every layer, but only when both a project and a mask exist. The
     * render counter is bumped in every case, so a redraw is requested even when nothing was
     * assigned.
     */
    public void refreshMasks() {
        if(getProject() != null) {
            if(cutoutBitmap != null) {
                for (LayerItem layer : getProject().getLayerManager().getLayers()) {
                    layer.setBitmap(cutoutBitmap);
                }
            }
        }
        notifyChanged();
    }

    /**
     * Builds the undo and redo label from string resources. With resources reading Background and
     * Vignette, VIGNETTE gives "Background-Vignette", and an opType of RESET appends " (Reset)"
     * with the reset string. For TRIM_VIDEO the mask name is dropped and only the option name is
     * used.
     */
    public String buildTitle(FilterCreater.OptionType optionType, FilterCreater.OptionType opType, Project.MaskType type) {
        Resources res = PhotoApplication.getInstance().getResources();
        String name = res.getString(FilterResources.getMaskNameRes(type));
        String opName = res.getString(FilterResources.getOptionNameRes(optionType));
        StringBuilder txt = new StringBuilder();
        if(optionType != FilterCreater.OptionType.TRIM_VIDEO) {
            txt.append(name).append("-").append(opName);
        } else {
            txt.append(opName);
        }
        // The null check lets callers pass no second type; beginOption passes NONE, which adds no
        // suffix.
        if(opType != null && opType==FilterCreater.OptionType.RESET) {
             txt.append(" (").append(res.getString(R.string.string_reset)).append(")");
        }
        return txt.toString();
    }


    /**
     * Like the setters below, this does nothing when no layer is selected and records no history
     * itself. The undo snapshot comes from beginOption, which must run before the change so that
     * the earlier state is the one captured.
     */
    public void setFilterType(FilterCreater.FilterType name) {
        LayerItem l = getInstance().getSelectedLayer();
        if(l!=null) {
            l.getDuo().setFilterType(name);
            commitLayerEdit(l, l.getDuo());
        }
    }

    /**
     * first chooses which of the duo's two colors receives hexColor: true sets color1 and false
     * sets color2. The duo then becomes the layer's tool.
     */
    public void setDuoColor(String hexColor, boolean first) {
        LayerItem l = getInstance().getSelectedLayer();
        if(l!=null) {
            if(first) {
                l.getDuo().setColor1(hexColor);
            }else{
                l.getDuo().setColor2(hexColor);
            }
            commitLayerEdit(l, l.getDuo());
        }
    }

    /**
     * Passes both option types to the balance editor, which is keyed by the pair, then commits the
     * balance editor as the layer's tool.
     */
    public void setOptionPair(FilterCreater.OptionType optionType, FilterCreater.OptionType tag, int value) {
        LayerItem l = getInstance().getSelectedLayer();
        if(l!=null) {
            l.getBalance().setValue(optionType, tag, value);
            commitLayerEdit(l, l.getBalance());
        }
    }

    public void setOptionValue(FilterCreater.OptionType optionType, int value) {
        LayerItem l = getInstance().getSelectedLayer();
        if(l!=null) {
            l.getAdjustment().setOptionValue(optionType, value);
            commitLayerEdit(l, l.getAdjustment());
        }
    }

    public void setHslValue(FilterCreater.OptionType optionType, FilterCreater.OptionType tag, int value) {
        LayerItem l = getInstance().getSelectedLayer();
        if(l!=null) {
            l.getHsl().setValue(optionType, tag, value);
            commitLayerEdit(l, l.getHsl());
        }
    }


    public void setCurve(Curve curve) {
        LayerItem l = getInstance().getSelectedLayer();
        if(l!=null) {
            l.getCurve().setCurve(curve);
            commitLayerEdit(l, l.getCurve());
        }
    }

    /**
     * Intensity is stored on the duo editor, so committing makes the duo the active tool even when
     * another tool was active before.
     */
    public void setIntensity(int value) {
        LayerItem l = getInstance().getSelectedLayer();
        if(l!=null) {
            l.getDuo().setIntensity(value);
            commitLayerEdit(l, l.getDuo());
        }
    }

    public void setEffectValue(FilterCreater.OptionType optionType, int progress) {
        LayerItem l = getInstance().getSelectedLayer();
        if(l!=null) {
            l.getVignette().setOptionValue(optionType, progress);
            commitLayerEdit(l, l.getVignette());
        }
    }

    /**
     * Records a VIGNETTE history snapshot before the vignette type changes, so undo returns to the
     * previous type. notifyOptionChanged saves the project even when no layer is selected.
     */
    public void applyVignette(FilterCreater.OptionType optionType) {
        FilterCreater.OptionType type = FilterCreater.OptionType.VIGNETTE;
        beginOption(type);
        LayerItem l = getInstance().getSelectedLayer();
        if(l!=null) {
            l.getVignette().setVignetteType(optionType);
            commitLayerEdit(l, l.getVignette());
        }
        notifyOptionChanged(type);
    }

    /**
     * COLORIFY sets the colorize color. Every other option type is routed to getFocus().
     */
    public void setColorOrMask(FilterCreater.OptionType optionType, int value) {
        // Each branch commits the editor it changed, so the layer's active tool becomes either the
        // colorize editor or the focus editor.
        LayerItem l = getInstance().getSelectedLayer();
        if(l!=null) {
            if(optionType == FilterCreater.OptionType.COLORIFY) {
                l.getColorify().setValue(value);
                commitLayerEdit(l, l.getColorify());
            }else{
                l.getFocus().setValue(value);
                commitLayerEdit(l, l.getFocus());
            }
        }
    }

    /**
     * Besides the render counter, this bumps the layer counter, so observers of that counter are
     * notified of a level change as well.
     */
    public void setLevels(Level level) {
        LayerItem l = getInstance().getSelectedLayer();
        if(l!=null) {
            l.getLevel().applyLevel(level);
            commitLayerEdit(l, l.getLevel());
            bumpLayerCounter();
        }
    }

    /**
     * Has an effect only for video projects. For those, getRenderer has built a
     * ProjectRenderFilter, which makes the cast valid; the flag is passed to setBypass as given.
     */
    public void setWatermark(boolean enableWatermark) {
        if(isPro()) {
            ((ProjectRenderFilter) getRenderer()).setBypass(enableWatermark);
            notifyChanged();
        }
    }

    public ObservableInt getRefreshCounterField() {
        return refreshCounter;
    }

    public ObservableInt getRenderCounterField() {
        return renderCounter;
    }

    public ObservableField<LayerItem> getSelectedLayerField() {
        return selectedLayer;
    }

    public ObservableInt getLayerCounterField() {
        return layerCounter;
    }

    public ObservableField<MaskFilter2> getSelectedOptionField() {
        return selectedOption;
    }

    public ObservableInt getOptionCounterField() {
        return optionCounter;
    }

    public ObservableInt getResetCounterField() {
        return resetCounter;
    }

    public ObservableBoolean getVisibleFlag() {
        return visibleFlag;
    }

    public ObservableBoolean getCutoutReadyFlag() {
        return cutoutReady;
    }

    public com.altarel.photo.filter.editor.protools.project.Project getProject() {
        return project;
    }

    public ObservableInt getActionCounterField() {
        return actionCounter;
    }

    /**
     * Like the other counters, it is read and written without locks, so it is meant to be touched
     * from one thread; its observable is built with the main handler.
     */
    public void bumpLayerCounter() {
        layerCounter.set(layerCounter.get() + 1);
    }


    public void notifyChanged() {
        renderCounter.set(renderCounter.get() + 1);
    }

    /**
     * Every call saves the whole project through ProjectListManager before bumping the option
     * counter, so an option change costs one save.
     */
    public void notifyOptionChanged(FilterCreater.OptionType optionType) {
        saveProject(null);
        optionCounter.set(optionCounter.get() + 1);
    }


    /**
     * Runs OverlayTask on the main handler, which can only set cutoutReady to true, and only when
     * a mask exists and visible is false.
     */
    public void postVisibility(boolean visible) {
        handler.post(new OverlayTask(this, visible));
    }

    /**
     * Picks the renderer once: ProjectRenderFilter for video projects and LayerChainFilter
     * otherwise. Later calls return the same object even if the project's type changes.
     */
    public LayerChainFilter getRenderer() {
        if(renderer==null) {
            if(isPro()) {
                renderer = new ProjectRenderFilter(project);
            }else{
                renderer = new LayerChainFilter(project);
            }
        }
        return renderer;
    }


    public void addLayer(Project.MaskType maskType) {
        addLayerWithActivity(maskType, null);
    }

    public void toggleVisibility() {
        visibleFlag.set(!visibleFlag.get());
    }

    /**
     * A null layer is ignored. The history snapshot is taken before the removal. Reselection, the
     * layer counter bump and the save are queued on the renderer's draw queue, so they see the
     * list after the removal. With the remaining layers [A, B], where only B.isNone() is true, B
     * becomes selected.
     */
    public void deleteLayer(LayerItem layerItem) {
        if (layerItem != null) {
            beginOption(FilterCreater.OptionType.DELETE_LAYER);
            getProject().removeLayer(layerItem);
            getRenderer().runOnDraw(new Runnable() {
                @Override
                public void run() {
                    bumpLayerCounter();
                    selectLayer(findActiveLayer());
                    notifyOptionChanged(FilterCreater.OptionType.DELETE_LAYER);
                }
            });
            notifyChanged();
        }
    }

    /**
     * ObservableField.set does not notify when the new value equals the current one. The else
     * branch therefore calls notifyChange so that reselecting the same option still reaches
     * observers.
     */
    public void selectOption(MaskFilter2 option) {
        if(option != getInstance().getSelectedOptionField().get()) {
            getInstance().getSelectedOptionField().set(option);
        }else{
            getInstance().getSelectedOptionField().set(option);
            getSelectedOptionField().notifyChange();
        }
    }

    /**
     * New video projects get no default layers. Other projects get a background layer and a
     * foreground layer, and the posted overlay task marks the cutout as ready if a mask already
     * exists.
     */
    public void loadDefaults() {
        if(!isPro()) { //not for Pro mode
            addDefaultMasks();
            postVisibility(false);
        }
    }

    /**
     * Looks up the option's editor in the selected layer's adjustments map; a missing entry makes
     * the call do nothing. The reset is committed and saved at once, and the layer refresh and
     * redraw run later on the main handler.
     */
    public void resetOption(final FilterCreater.OptionType option) {
        final LayerItem layerItem = getSelectedLayer();
        if (layerItem != null) {
            final BaseEditor mf = layerItem.adjustments.get(option);
            if(mf != null) {
                mf.reset();
                commitLayerEdit(layerItem, mf);
                notifyOptionChanged(option);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        layerItem.refresh();
                        notifyChanged();
                    }
                });
            }
        }
    }

    public Bitmap getCutoutBitmap() {
        return cutoutBitmap;
    }

    /**
     * With cache false, only the field changes. With cache true, the project is marked as having
     * no initialized mask until the asynchronous PNG save under the project's file path calls
     * onDone, which marks it initialized again.
     */
    public void setCutoutMask(Bitmap cutoutBitmap, boolean cache) {
        this.cutoutBitmap = cutoutBitmap;
        if(cache) {
            if(getProject()!=null) {
                getProject().setMaskInitialized(false);
            }
            String path = com.altarel.photo.filter.editor.protools.project.Project.getProjectFilePath(getProject().getProjectId());
            BitmapHelper.saveBitmapAsync(path, "cutoutmask", BitmapHelper.scaleToFit(cutoutBitmap, cutoutBitmap.getWidth(), cutoutBitmap.getHeight()), Bitmap.CompressFormat.PNG, new DoneCallback() {
                @Override
                public void onDone() {
                    if(getProject()!=null) {
                        getProject().setMaskInitialized(true);
                    }
                }
            });
        }
    }

    /**
     * The order matters: history snapshot, layer reset, redraw, reselecting the layer's mask
     * params, the reset counter bump, and then the save. The refresh and the refresh counter bump
     * are posted to run after the current main-thread work.
     */
    public void resetAll() {
        final LayerItem layerItem = getSelectedLayer();
        if (layerItem != null) {
            FilterCreater.OptionType op = FilterCreater.OptionType.RESET;
            beginOption(op);
            layerItem.reset();
            notifyChanged();
            selectOption(layerItem.getMaskParams());
            resetCounter.set(resetCounter.get() + 1);
            notifyOptionChanged(op);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    layerItem.refresh();
                    notifyChanged();
                    refreshCounter.set(refreshCounter.get()+1);
                }
            });
        }
    }

    /**
     * The history snapshot comes before toggle(option), so undo restores the state before the
     * inversion.
     */
    public void invertLayer(int option) {
        if(getSelectedLayer() != null) {
            FilterCreater.OptionType invertOp = FilterCreater.OptionType.INVERT;
            beginOption(invertOp);
            getSelectedLayer().toggle(option);
            notifyChanged();
            notifyOptionChanged(invertOp);
        }
    }

    /**
     * Carries the requested visibility to the main thread. When it runs, a non-null mask together
     * with a hidden overlay sets cutoutReady.
     */
    static class OverlayTask implements Runnable {
        private final EditorController editor;
        private final boolean visible;

        public OverlayTask(EditorController editor, boolean visibility) {
            this.editor = editor;
            visible = visibility;
        }

        public void run() {
            if (editor.cutoutBitmap != null && !visible) {
                editor.cutoutReady.set(true);
            }
        }
    }

    /**
     * Handles the result of a mask load: the loaded bitmap becomes the session's mask and is
     * cached the same way as setCutoutMask with cache true.
     */
    static class CutoutResultCallback implements BitmapLoadCallback {
        private final OverlayTask overlay;

        public CutoutResultCallback(OverlayTask overlayTask) {
            overlay = overlayTask;
        }

        public void onLoaded(Bitmap bitmap) {
            overlay.editor.cutoutBitmap = bitmap;
            if(overlay.editor.getProject()!=null) {
                overlay.editor.getProject().setMaskInitialized(false);
            }
            String path = com.altarel.photo.filter.editor.protools.project.Project.getProjectFilePath(overlay.editor.getProject().getProjectId());
            BitmapHelper.saveBitmapAsync(path, "cutoutmask", BitmapHelper.scaleToFit(overlay.editor.cutoutBitmap,
                    overlay.editor.cutoutBitmap.getWidth(), overlay.editor.cutoutBitmap.getHeight()),
                    Bitmap.CompressFormat.PNG,
                    new DoneCallback() {
                        @Override
                        public void onDone() {
                            if(overlay.editor.getProject()!=null) {
                                overlay.editor.getProject().setMaskInitialized(true);
                            }
                        }
                    });
            // cutoutReady is set right away, without waiting for the PNG save; the
            // mask-initialized flag is what follows the save.
            overlay.editor.cutoutReady.set(true);
        }

        public void onStarted() {
        }

        /**
         * A failed load still sets cutoutReady, so whatever waits on that flag continues without a
         * mask.
         */
        public void onError(String error) {
            overlay.editor.cutoutReady.set(true);
        }

    }

    /**
     * Bitrate is 7.5 per pixel: 1280 by 720 gives 1280 times 7.5 times 720, which is 6,912,000.
     * The product is computed in double and then cast to int.
     */
    public static int computeBitrate(int width, int height) {
        return (int) ((((double) width) * 7.5d) * ((double) height));
    }

    /**
     * Notifies selectedLayer observers through the field's set, and then bumps the render counter.
     */
    public void selectLayer(LayerItem layerItem) {
        getSelectedLayerField().set(layerItem);
        notifyChanged();
    }

    /**
     * Runs on the renderer's draw queue, so the viewports use the current output size. Without a
     * mask, only the viewports are set and no redraw is requested.
     */
    public void applyMasksOnDraw() {
            getRenderer().runOnDraw(new Runnable() {
                @Override
                public void run() {
                    for (LayerItem item : project.getLayerManager().getLayers()) {
                        item.setViewport(getRenderer().getOutputWidth(), getRenderer().getOutputHeight());
                        if (cutoutBitmap != null) {
                            cutoutReady.set(true);
                            item.setBitmap(cutoutBitmap);
                            notifyChanged();
                        }
                    }
                }
            });
    }

    /**
     * Adds the background layer before the foreground layer, and both copy the project's extra and
     * selected indexes. RenderCallback sizes them once the surface task runs. No history entry is
     * recorded.
     */
    private void addDefaultMasks() {
        LayerItem backgroundItem = LayerItem.withMask(Project.MaskType.BACKGROUND);
        backgroundItem.getMaskParams().setExtraIndex(project.getExtraIndex());
        backgroundItem.getMaskParams().setSelectedIndex(project.getSelectedIndex());
        project.addLayer(backgroundItem);
        LayerItem foregroundItem = LayerItem.withMask(Project.MaskType.FOREGROUND);
        foregroundItem.getMaskParams().setExtraIndex(project.getExtraIndex());
        foregroundItem.getMaskParams().setSelectedIndex(project.getSelectedIndex());
        project.addLayer(foregroundItem);
        getRenderer().queueSurfaceTask(new EditorController.RenderCallback(this, backgroundItem, foregroundItem));
        bumpLayerCounter();
        notifyChanged();
    }

    public Uri getVideoOutputUri() {
        return getProject().getImageUri();
    }

    public boolean isVisible() {
        return visibleFlag.get();
    }

    public void onSurfaceResized(int width, int height) {

    }

    /**
     * Builds a new project from the crop and makes it the static instance; this path also runs
     * loadDefaults.
     */
    public static EditorController createFromCrop(Crop crop, Uri uri, int output, TrimInfo trimInfo) {
        instance = new EditorController(crop, uri, output, trimInfo);
        return instance;
    }

    public static EditorController createFromSummary(ProjectSummary.Summary summary) {
        instance = new EditorController(summary);
        return instance;
    }

    /**
     * Undo availability is read from the history's secondary side and redo availability from its
     * primary side.
     */
    public boolean canUndo() {
        return history.hasSecondary();
    }

    public boolean canRedo() {
        return history.hasPrimary();
    }

    /**
     * The push is posted, so the entry reaches the history after the current main-thread work
     * ends. The counter is bumped at that point, in addition to the bump that applyOption makes
     * right away.
     */
    private void postAction(final HistoryEntry entry) {
        handler.post(new Runnable() {
            public void run() {
                history.pushLatest(entry);
                actionCounter.set(actionCounter.get() + 1);
            }
        });
    }

    /**
     * While busy, the history is left untouched and true is returned. Otherwise the entry popped
     * from the secondary side is replayed, and runAction returns false.
     */
    public boolean tryRedo(final ClearCallback callback) {
        if (busy.get()) {
            if (callback != null) {
                callback.onClear();
            }
            return true;
        }
        final HistoryEntry next = history.popSecondary();
        return runAction(next, false, callback);
    }

    /**
     * Same flow as tryRedo, but it pops from the primary side and passes undo as true.
     */
    public boolean tryUndo(final ClearCallback callback) {
        if (busy.get()) {
            if (callback != null) {
                callback.onClear();
            }
            return true;
        }
        final HistoryEntry next = history.popPrimary();
        return runAction(next, true, callback);
    }

    /**
     * A history entry of entity type "global" whose value is the whole project serialized as JSON
     * text, so replaying it rebuilds the project as it was.
     */
    private HistoryEntry createGlobalAction(com.altarel.photo.filter.editor.protools.project.Project project) {
        HistoryEntry action = new HistoryEntry("global");
        action.setActionAndValue(FilterCreater.ActionType.RECREATE, project.toJson().toString());
        return action;
    }

    /**
     * isUndo is passed through to history.push.
     */
    final void recordAction(HistoryEntry entry, boolean isUndo) {
        history.push(entry, isUndo);
        actionCounter.set(actionCounter.get() + 1);
    }

    /**
     * A toast with the entry's message is posted whenever the message is not empty. Only "global"
     * RECREATE entries are replayed: the current state is snapshotted first so that the opposite
     * step can be recorded, and the restore is then submitted to the executor. Other action types,
     * and a null entry, only call onClear. The method returns false in all cases.
     */
    private boolean runAction(final HistoryEntry entry, final boolean undo, ClearCallback callback) {
        if (entry != null) {
            final com.altarel.photo.filter.editor.util.FilterCreater.ActionType type = entry.getActionType();
            handler.post(new Runnable() {
                public void run() {
                    String message = entry.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        Context context = PhotoApplication.getInstance();
                        StringBuilder sb = new StringBuilder();
                        sb.append(context.getResources().getString(undo ? R.string.string_undo : R.string.string_redo));
                        sb.append(": ");
                        sb.append(message);
                        ToastHelper.showToast(sb.toString(), 700L);
                    }
                }
            });
            if (entry.getEntityType().equals("global")) {
                switch (type) {
                    case RECREATE:
                        HistoryEntry newAction = createGlobalAction(getProject());
                        newAction.setMessage(entry.getMessage());
                        executor.submit(new ActionTask(this, entry, callback, newAction, undo));
                        break;
                    default:
                        if (callback != null) {
                            callback.onClear();
                            break;
                        }
                        break;
                }
            }
        } else if (callback != null) {
            callback.onClear();
        }
        return false;
    }

    /**
     * The snapshot is taken before the caller mutates anything, so it holds the state that undo
     * returns to; the optionType stored on it later decides whether ActionFinishTask re-exports.
     */
    private void applyOption(FilterCreater.OptionType optionType, String message) {
        HistoryEntry entry = createGlobalAction(getProject());
        entry.setMessage(message);
        entry.setOptionType(optionType);
        postAction(entry);
        actionCounter.set(actionCounter.get() + 1);
    }

    /**
     * Requires the renderer to be a ProjectRenderFilter, which holds only for video projects;
     * otherwise the cast throws ClassCastException.
     */
    public void applyEffect(final SurfaceCallback filter) {
        ((ProjectRenderFilter)getRenderer()).createSurfaceTexture(filter);
        notifyChanged();
    }


    // sizes the two default layers on the GL thread, then applies the cutout mask on the main thread
    static class RenderCallback implements OnSurfaceSizeChangedListener {
        private final EditorController editor;
        private final LayerItem background;
        private final LayerItem foreground;

        RenderCallback(EditorController editor, LayerItem background, LayerItem foreground) {
            this.editor = editor;
            this.background = background;
            this.foreground = foreground;
        }

        /**
         * Viewports are set in the surface callback, where the output size is known, while the
         * mask assignment and redraw are posted to the main handler.
         */
        @Override
        public void onSurfaceSizeChanged(GL10 gl, int width, int height) {
            background.setViewport(editor.getRenderer().getOutputWidth(), editor.getRenderer().getOutputHeight());
            foreground.setViewport(editor.getRenderer().getOutputWidth(), editor.getRenderer().getOutputHeight());
            editor.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (editor.cutoutBitmap != null) {
                        background.setBitmap(editor.cutoutBitmap);
                        foreground.setBitmap(editor.cutoutBitmap);
                        editor.notifyChanged();
                    }
                }
            });
        }
    }

    /**
     * Bridges ImageSaver to the export screen: when saving starts it shows a loading dialog and
     * returns the captured picture, and when the picture is captured it stores that bitmap on the
     * application, opens the Export destination and closes the dialog 200 ms later.
     */
    static class ExportCallback implements PictureSaveListener {
        private final EditorBaseActivity activity;
        private final Bitmap picture;

        ExportCallback(EditorController editor, EditorBaseActivity activity, Bitmap picture) {
            this.activity = activity;
            this.picture = picture;
        }

        @Override
        public void onPictureCaptured(Bitmap bitmap) {
            PhotoApplication.getInstance2().setWorkingBitmap(bitmap);
            Intent export = new Intent(activity, LightxFragmentActivity.class);
            export.putExtra("bundle_key_deeplink", R.id.Export);
            activity.startActivity(export);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.dismissLoadingDialog();
                }
            }, 200L);
        }

        @Override
        public Bitmap onPictureSaveStarted() {
            activity.showDefaultLoadingDialog(false);
            return picture;
        }

        @Override
        public void onPictureSaved(Uri uri) {
        }
    }

    static class ActionFinishTask implements Runnable {

        private final ActionTask task;

        public ActionFinishTask(ActionTask actionTask1) {
            task = actionTask1;
        }

        @Override
        public void run() {
            // Runs on the main handler after the snapshot has been applied: the caller is told
            // first, and then the opposite-direction entry is recorded.
            if (task.callback != null) {
                task.callback.onClear();
            }
            if (task.newEntry != null) {
                task.editor.recordAction(task.newEntry, task.undo);
            }
            // If the previously selected layer survived the restore, its mask params are
            // reselected and the reset counter tells option views to reload. Otherwise the last
            // layer is selected; for example, with three layers the index is 2.
            if (task.editor.getProject().hasLayer(task.editor.getSelectedLayer())) {
                task.editor.selectOption(task.editor.getSelectedLayer().getMaskParams());
                task.editor.resetCounter.set(task.editor.resetCounter.get() + 1);
            } else {
                int index = task.editor.project.getLayerManager().getLayers().size() - 1;
                task.editor.selectLayer(task.editor.project.getLayer(index));
            }
            task.editor.bumpLayerCounter();
            // Entries with TRIM_VIDEO or no option type trigger a fresh export, so the trimmed
            // video matches the restored trim settings.
            if (task.entry.getOptionType() == FilterCreater.OptionType.TRIM_VIDEO || task.entry.getOptionType()==null) {
                task.editor.exportProject(null);
            }
            task.editor.notifyChanged();
            // The save happens only when the project reports that it is loaded.
            if (task.editor.getProject().isLoaded()) {
                task.editor.saveProject(null);
            }
        }
    }

    static class ActionTask implements Runnable {

        public final EditorController editor;
        private final ClearCallback callback;
        private HistoryEntry entry;
        private boolean undo;
        private HistoryEntry newEntry;

        public ActionTask(EditorController editor, HistoryEntry action, ClearCallback callback, HistoryEntry newEntry, boolean undo) {
            this.editor = editor;
            entry = action;
            this.callback = callback;
            this.newEntry = newEntry;
            this.undo = undo;
        }

        @Override
        public void run() {
            // The entry's value must be the JSON string from createGlobalAction; the cast fails
            // for any other value type. The project is updated on the executor thread, and the UI
            // work is handed back to the main handler.
            String value = (String) entry.getValue();
            editor.project.updateFromJson(value);
            editor.handler.post(new ActionFinishTask(this));
        }
    }


    /**
     * Has an effect only when isPro is true; otherwise it returns without calling the callback.
     * The work runs on a new thread. onSaved is delivered through the main looper, while onError
     * is called on whichever thread reports the failure.
     */
    public static void trimVideoAsync(final boolean setCurrent, final boolean isPro, final TrimInfo trimInfo, final String path, final SaveCallback callback) {
        if(isPro) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        TrimInfo info = trimInfo;
                        // Without trim info, the whole clip from 0 is used, capped at 300 * 1000
                        // ms: a 420,000 ms clip becomes 0 to 300,000, and a 90,000 ms clip stays 0
                        // to 90,000. A missing duration makes parseLong throw, and the catch below
                        // reports that.
                        if(info == null) {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(path);
                            String diff = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            retriever.release();
                            if(Long.parseLong(diff)> 300 * 1000) {
                                info = new TrimInfo(0, 300 * 1000);
                            } else{
                                info = new TrimInfo(0, (int) Long.parseLong(diff));
                            }
                        }
                        TrimEncoder.trim(path, info.getStartPosition(), info.getEndPosition(), new SaveCallback() {
                            @Override
                            public void onSaved(final String path, Bitmap returnBmp) {
                                // A missing output file is reported as an error even though the
                                // encoder called onSaved.
                                File f = new File(path);
                                if(!f.exists()) {
                                    if(callback!=null) {
                                        callback.onError(PhotoApplication.getInstance().getResources().getString(R.string.something_went_wrong));
                                    }
                                    return;
                                }
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(path);
                                // The frame at time 0 becomes the returned preview; with
                                // setCurrent it is also set as the application's current bitmap
                                // before the callback is posted.
                                final Bitmap bm = retriever.getFrameAtTime(0);
                                try {
                                    retriever.release();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if(setCurrent) {
                                    PhotoApplication.getInstance().setCurrentBitmap(bm);
                                }
                                if(callback!=null) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSaved(path, bm);
                                        }
                                    });

                                }
                            }

                            @Override
                            public void onError(String error) {
                                if(callback!=null) {
                                    callback.onError(error);
                                }
                            }
                        });
                    }catch (Exception e) {
                        e.printStackTrace();
                        if(callback!=null) {
                            callback.onError("" + e.getLocalizedMessage());
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Video projects open the video export screen directly. Other projects first capture the
     * rendered frame, then let ImageSaver, sized to the project, pass that frame to
     * ExportCallback.
     */
    public void openExport(EditorBaseActivity activity) {
        if (isPro()) {
            Intent export = new Intent(activity, LightxFragmentActivity.class);
            export.putExtra("bundle_key_deeplink", R.id.ExportVideo);
            activity.startActivity(export);
        } else {
            // The saver hands the export screen the project as the renderer draws it.
            captureBitmap(new BitmapErrorCallback() {
                @Override
                public void onBitmapResponse(Bitmap picture) {
                    ImageSaver saver = new ImageSaver(project.getWidth(), project.getHeight(), 0);
                    saver.setCallback(new ExportCallback(EditorController.this, activity, picture));
                    saver.save();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }


    /**
     * The video flag drives every mode switch in this class: the renderer type, default layers,
     * watermark, trimming and the export route.
     */
    public boolean isPro() {
        return project.isVideo();
    }

    /**
     * initObservables needs project to be assigned first, and loadDefaults needs the handler and
     * renderer set up by then.
     */
    public EditorController(final Crop crop, Uri videoUri, int outputWidth, TrimInfo trimInfo) {
        project = com.altarel.photo.filter.editor.protools.project.Project.create(crop, videoUri, outputWidth, trimInfo);
        initObservables();
        loadDefaults();
    }

    /**
     * Unlike the crop constructor, this does not call loadDefaults.
     */
    public EditorController(final ProjectSummary.Summary summary) {
        project = com.altarel.photo.filter.editor.protools.project.Project.fromSummary(summary);
        initObservables();
    }

    public ObservableField<Uri> getVideoUriField() {
        return videoUri;
    }

    /**
     * Odd sizes are rounded down to even: 1081 by 721 becomes 1080 by 720. The file is named after
     * the current millisecond time. A running encoder is cancelled before the new one starts, and
     * the renderer must be a ProjectRenderFilter, since both the texture and the surface source
     * come from it.
     */
    public void startVideoExport(int width, int height, boolean exportState, VideoEncoder.EncoderListener callback, boolean needSound) {
      if(height % 2 == 1) {
          height -=1;
      }
      if(width % 2 == 1) {
          width -=1;
      }
      File dest = StoragePaths.getInstance().getVideoFile(System.currentTimeMillis() + ".mp4");
      final VideoParams params = new VideoParams();
      params.setup(((ProjectRenderFilter) getRenderer()).getTextureRenderer().getTextureId(), width, height);
        if(encoder != null) {
            encoder.cancel();
        }
        BitmapSurfaceRenderer screenRenderer = new BitmapSurfaceRenderer();
        screenRenderer.setSource(((ProjectRenderFilter) getRenderer()).getTextureRenderer().getSurfaceTexture(), width, height);
        encoder = new VideoEncoder(getProject().getVideoPath(), dest.getAbsolutePath()).setParams(params).setRenderer(screenRenderer).setBitrate(computeBitrate(width, height))
                .setAudioEnabled(needSound).setDuration(-2L).setSize(width, height).setListener(callback).start();
    }

    public void cancelEncode() {
        if(encoder != null) {
            encoder.cancel();
        }
    }

    public Uri getVideoUri() {
        return getProject().getEffectiveVideoUri();
    }

    public List<LayerItem> getLayers() {
       return getProject().getLayerManager().getLayers();
    }

    //selected layer
    public LayerItem getSelectedLayer() {
        return getSelectedLayerField().get();
    }

    /**
     * Records nothing when no layer is selected. Otherwise it posts a global snapshot labelled by
     * buildTitle.
     */
    public void applyOptionForMask(FilterCreater.OptionType optionType, FilterCreater.OptionType opType, Project.MaskType type) {
       if(getSelectedLayer()!=null) {
           applyOption(optionType, buildTitle(optionType, opType, type));
       }
    }

    public void applyOptionPair(FilterCreater.OptionType optionType, FilterCreater.OptionType opType) {
        if(getSelectedLayer()!=null) {
            applyOptionForMask(optionType, opType, getSelectedLayer().getMaskParams().getMaskType());
        }
    }

    /**
     * Must be called before the change it records, because the snapshot holds the project state at
     * the time of this call.
     */
    public void beginOption(FilterCreater.OptionType optionType) {
       applyOptionPair(optionType, FilterCreater.OptionType.NONE);
    }

    /**
     * The history step depends on a selected layer, but the layer is always added. The new layer
     * is created, sized, added and selected on the renderer's draw queue, and the save follows
     * there; activity is not used.
     */
    public void addLayerWithActivity(final Project.MaskType maskType, final EditorBaseActivity activity) {
        applyOptionForMask(FilterCreater.OptionType.ADD_LAYER, FilterCreater.OptionType.NONE, maskType);
        getRenderer().runOnDraw(new Runnable() {
            @Override
            public void run() {
                LayerItem item = LayerItem.withMask(maskType);
                item.getMaskParams().setExtraIndex(getProject().getExtraIndex());
                item.getMaskParams().setSelectedIndex(getProject().getSelectedIndex());
                item.setViewport(getRenderer().getOutputWidth(), getRenderer().getOutputHeight());
                getProject().addLayer(item);
                bumpLayerCounter();
                selectLayer(item);
                notifyOptionChanged(FilterCreater.OptionType.ADD_LAYER);
            }
        });
        notifyChanged();
    }

    /**
     * The project's trim info and image path drive the trim. A non-empty result path becomes the
     * trim video Uri. The videoUri field is then set and notified explicitly, so observers fire
     * even when the effective Uri did not change.
     */
    public void exportProject(SaveCallback callback) {
        trimVideoAsync(true, isPro(), project.getTrimInfo(), project.getImagePath(), new SaveCallback() {
            @Override
            public void onSaved(String path, Bitmap bitmap) {
                if(!TextUtils.isEmpty(path)) {
                    project.setTrimVideoUri(Uri.fromFile(new File(path)));
                }
                if(callback!=null) {
                    callback.onSaved(path, bitmap);
                }
                videoUri.set(project.getEffectiveVideoUri());
                videoUri.notifyChange();
            }

            @Override
            public void onError(String message) {
               if(callback != null) {
                   callback.onError(message);
               }
            }
        });
    }

    public void saveProject(Bitmap bitmap) {
        ProjectListManager.getInstance().save(getProject(), bitmap);
    }

    /**
     * All of this runs in one surface task: the layers are released, the renderer is destroyed,
     * the project is deleted from the list manager, and the listener is called. The render counter
     * bump follows the queuing.
     */
    public void saveAndRelease(final DoneCallback listener) {
        if(getProject()!=null) {
           getRenderer().queueSurfaceTask(new OnSurfaceSizeChangedListener() {
               @Override
               public void onSurfaceSizeChanged(GL10 gl, int width, int height) {
                   for(LayerItem layer : project.getLayerManager().getLayers()) {
                       layer.release();
                   }
                   getRenderer().destroy();
                   ProjectListManager.getInstance().deleteProject(getProject().getProjectId());
                   listener.onDone();
               }
           });
           notifyChanged();
        }
    }

    /**
     * Reads the full surface in the surface task and saves the project together with that pixel
     * preview; readPixels can return null on GLException.
     */
    public void captureProject() {
        getRenderer().queueSurfaceTask(new OnSurfaceSizeChangedListener() {
            @Override
            public void onSurfaceSizeChanged(GL10 gl, int width, int height) {
                Bitmap preview = readPixels(0, 0, width, height, gl);
                ProjectListManager.getInstance().save(project, preview);
            }
        });
        notifyChanged();
    }

    /**
     * Same release order as saveAndRelease but keeps the stored project; the listener runs on the
     * surface task's thread.
     */
    public void releaseAll(final DoneCallback doneListener) {
        if(getProject()!=null) {
            getRenderer().queueSurfaceTask(new OnSurfaceSizeChangedListener() {
                @Override
                public void onSurfaceSizeChanged(GL10 gl, int width, int height) {
                    for(LayerItem layer : project.getLayerManager().getLayers()) {
                        layer.release();
                    }
                    getRenderer().destroy();
                    doneListener.onDone();
                }
            });
            notifyChanged();
        }
    }

    //sets the option at the given index on the selected layer
    public void selectOption(int index, MaskFilter2 option) {
        LayerItem layer = getSelectedLayer();
        if(layer != null) {
            // Stores the option at the given index on the selected layer and then makes it the
            // active tool.
            layer.setParams(index, option);
            commitLayerEdit(layer, option);
        }
    }

    /**
     * The pixels are read on the surface task and delivered to the callback on the main handler. A
     * failed read delivers null, and the error method is never called here.
     */
    public void captureBitmap(BitmapErrorCallback callback) {
        getRenderer().queueSurfaceTask(new OnSurfaceSizeChangedListener() {
            @Override
            public void onSurfaceSizeChanged(GL10 gl, int w, int h) {
                final Bitmap bmp = readPixels(0, 0, w, h, gl);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapResponse(bmp);
                    }
                });
            }
        });
        notifyChanged();
    }

    /**
     * Passes width and height to setTrimRange, then runs exportProject, so the callback receives
     * the result of the new trim.
     */
    public void resizeProject(int width, int height, SaveCallback callback) {
        getProject().setTrimRange(width, height);
        exportProject(callback);
    }

    /**
     * Allocates two arrays of w * h ints, one for the raw GL read and one for the converted pixels
     * handed to Bitmap.createBitmap. A 2 by 2 read uses 4 ints in each array.
     */
    public Bitmap readPixels(int x, int y, int w, int h, GL10 gl) {
        int[] iat = new int[(w * h)];
        int[] ib = new int[(w * h)];
        IntBuffer ib2 = IntBuffer.wrap(iat);
        ib2.position(0);
        try {
            // Each int holds the four bytes of one pixel.
            gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib2);
            // GL rows start at the bottom, so source row i goes to destination row h - i - 1: with
            // h = 4, row 0 lands in row 3 and row 3 in row 0.
            for (int i = 0; i < h; i++) {
                int offset1 = i * w;
                int offset2 = ((h - i) - 1) * w;
                for (int j = 0; j < w; j++) {
                    int texturePixel = iat[offset1 + j];
                    // The mask -16711936 (0xFF00FF00) keeps alpha and green in place, while the
                    // two shifts swap the low and high color bytes, turning the RGBA byte order
                    // read as an int into Android's ARGB int layout.
                    ib[offset2 + j] = (texturePixel & -16711936) | ((texturePixel << 16) & 16711680) | ((texturePixel >> 16) & 255);
                }
            }
        } catch (GLException e) {
            // A failed read yields null instead of a partial bitmap, so callers must handle null.
            return null;
        }
        return Bitmap.createBitmap(ib, w, h, Bitmap.Config.ARGB_8888);
    }

    public ObservableBoolean getProcessingFlag() {
        return processingFlag;
    }

}

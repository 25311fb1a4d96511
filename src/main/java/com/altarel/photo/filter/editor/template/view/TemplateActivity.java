/*
 * Hosts the template editor screen: it builds a CanvasView inside the rendering layout, sizes it
 * from layout changes, and drives toolbars and option panels from observables on the
 * TemplateEditor singleton. bindStateObservers links those observables to the views, and
 * unbindStateObservers removes the links before each rebind and on destroy. Clicks go through
 * onClick to undo, redo, layers, export and the read-only tick export. Exports render on
 * background threads and finish through the handler. Pickers, the cutout screen, the template
 * store and login return through onActivityResult, which dispatches on request code to
 * pickerCallback or pendingLoginCallback. Back presses close the topmost open panel first, and
 * only then save and leave.
 */
package com.altarel.photo.filter.editor.template.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Observable;

import app.callback.BooleanCallback;
import app.callback.CancelCallback;
import app.callback.ClearCallback;
import app.callback.SaveCallback2;
import app.databinding.ActivityTemplateBinding;
import app.design.CacheFiles;
import app.editor.options2.FilterOrderPanel;
import app.editor.options2.ResizePanel;
import app.editor.options2.TemplateOptionsController;
import app.editor.options2.TemplateToolbar;
import app.filter.layers.BaseLayer;
import app.filter.layers.SvgBoxRenderer;
import app.manager.TemplateEditor;
import app.auth.RequestSigner;
import app.analytics.AnalyticsTracker;
import app.callback.ActionCallback;
import app.template.TemplateController;
import animation.ViewAnimations;
import ralnonix.CanvasView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.CutoutOrOriginalActivity;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.activities.LoginActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.activities.TemplateStoreActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.FontManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.managers.UndoCache;
import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.project.ProjectManager;
import com.altarel.photo.filter.editor.template.project.TemplateProject;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.ShareBottomSheet;
import com.altarel.photo.filter.editor.view.TextInputDialog;

import java.io.File;
import java.io.IOException;

public class TemplateActivity extends PhotoEditorBaseActivity implements View.OnClickListener {
    /**
     * Set from the launch intent's "param" extra in onCreate. When true, the export button is
     * hidden, the tick button is shown, and leaving skips the saving step.
     */
    private boolean isReadOnly;
    private ActivityTemplateBinding binding;
    private CanvasView editorView;
    /**
     * Taken from the binding in setupViews. The hover observer shows and hides it.
     */
    private RepositionableView repositionableView;
    private TemplateToolbar bottomToolbar;
    /**
     * The three panels are rebuilt by initEditorHelpers on each setup and each reload.
     */
    private TemplateOptionsController floatingPanel;
    private ResizePanel elementPanel;
    private FilterOrderPanel subToolPanel;
    /**
     * Read from the "is_from_ralnonix_cutout" extra. Only when it is true can layoutChangeListener
     * start the cutout load.
     */
    private boolean fromRalnonixCutout = false;
    /**
     * Stays true until a layout with a positive size stores the canvas size. reloadEditor sets it
     * back to true.
     */
    private boolean firstLayout = true;
    /**
     * Set when a cutout load starts and never cleared in this class, so at most one load starts
     * per activity instance.
     */
    private boolean cutoutLoading = false;
    /**
     * Set by each launcher (gallery, cutout, template store) and read in onActivityResult to
     * deliver the picked content. It is not cleared after use.
     */
    private TemplateController pickerCallback;
    /**
     * Held while LoginActivity runs under request code 1009, and called back from the 1009 result
     * branch.
     */
    private LoginManager.LoginCallback pendingLoginCallback;
    /**
     * Each of these five references is kept so that unbindStateObservers can remove exactly the
     * callback that was added.
     */
    private Observable.OnPropertyChangedCallback changeCounterCallback;
    private Observable.OnPropertyChangedCallback selectedItemCallback;
    private Observable.OnPropertyChangedCallback hoverItemCallback;
    private Observable.OnPropertyChangedCallback canvasCountCallback;
    private Observable.OnPropertyChangedCallback busyCallback;
    /**
     * Sizes the canvas from the rendering container. It also starts the one-time cutout load when
     * the editor was opened from a ralnonix cutout.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Without a template there is no ratio to size against, so layout changes are ignored.
            if (TemplateEditor.getInstance().getProject().getTemplate() == null) return;
            int w = right - left;
            int h = bottom - top;
            IntPair oldSize = TemplateEditor.getInstance().getCanvasSize();
            // A new size is stored on the first positive layout, or later when the height differs
            // from the stored canvas size. A width-only change falls to the else branch. If no
            // size has been stored yet (oldSize is null), only firstLayout can pass.
            if (w > 0 && h > 0 && (firstLayout || (oldSize != null && oldSize.second != h))) {
                firstLayout = false;

                IntPair newSize = new IntPair();
                newSize.first = w;
                newSize.second = h;
                TemplateEditor.getInstance().setCanvasSize(newSize);

                float templateRatio = (float) TemplateEditor.getInstance().getProject().getTemplate().getImageData().getRatio();
                float oldRatio = TemplateEditor.getInstance().getZoomLevel().get();
                TemplateEditor.getInstance().setZoom(templateRatio);

                // setZoom runs either way. When the zoom already held the template ratio, the
                // canvas size is also applied directly here. getLayoutParams is null until the
                // view has been added to a parent.
                if (templateRatio == oldRatio && editorView.getLayoutParams() != null) {
                    editorView.applyCanvasSize(templateRatio);
                }
            } else if (!firstLayout) {
                float templateRatio = (float) TemplateEditor.getInstance().getProject().getTemplate().getImageData().getRatio();
                float oldRatio = TemplateEditor.getInstance().getZoomLevel().get();
                TemplateEditor.getInstance().setZoom(templateRatio);

                if (editorView != null) {
                    BaseLayer item = editorView.getImageBoxForRalnonix();
                    // Only for the ralnonix-cutout entry point, before the project has loaded,
                    // and only when there is an image box to fill.
                    if (fromRalnonixCutout && !TemplateEditor.getInstance().getProject().isLoaded() && item != null) {
                        if (item instanceof SvgBoxRenderer) {
                            SvgBoxRenderer svgTemplate = (SvgBoxRenderer) item;
                            if (svgTemplate.getItem().getBox() != null && svgTemplate.getItem().getBox().getAssets() != null && svgTemplate.getItem().getBox().getAssets().size() > 0) {
                                String url = svgTemplate.getItem().getBox().getAssets().get(0);
                                // Only a remote first asset is replaced, and only when the
                                // application holds a source URI. The cutoutLoading flag makes
                                // this branch run once.
                                if (url.startsWith("http") && !cutoutLoading && PhotoApplication.getInstance2().getSourceUri() != null) {
                                    cutoutLoading = true;

                                    //show loading
                                    final BaseLayer item2 = item;
                                    // The box is committed before loading, and committed again
                                    // through item2 if the load is cancelled.
                                    TemplateEditor.getInstance().commitItem(item);
                                    showDefaultLoadingDialog(false);
                                    TemplateEditor.getInstance().openProjectWithCallback(PhotoApplication.getInstance2().getSourceUri().getPath(), svgTemplate, true, true, new CancelCallback() {
                                        @Override
                                        public void onCancel() {
                                            // The cancel work is posted to the main looper so the
                                            // commit and the dialog dismissal run on the UI
                                            // thread, whichever thread calls onCancel.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    TemplateEditor.getInstance().commitItem(item2);
                                                    dismissLoadingDialog();
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

                // Same direct canvas-size application as in the first branch, for when setZoom
                // left the ratio unchanged.
                if (templateRatio == oldRatio && editorView.getLayoutParams() != null) {
                    editorView.applyCanvasSize(templateRatio);
                }
            }
        }
    };
    /**
     * Changed only through setBusy and read only through isBusy.
     */
    private boolean busy = false;
    /**
     * Asks whether to sync before leaving. The positive button saves the project with the editor's
     * drawing cache, then flags the view to exit and starts the sync upload. The negative button
     * clears the modified flag before handleBackAction, so saveAndExit, if reached, takes its
     * no-save branch.
     */
    private void showExitDialog() {
        TextInputDialog inputDialog = new TextInputDialog();
        inputDialog.setTitle(getString(R.string.exit_project));
        inputDialog.setInputText(getString(R.string.save_project_by_syncing));
        inputDialog.setHint(getString(R.string.string_sync));
        inputDialog.setNegativeText(getString(R.string.string_exit));
        inputDialog.setMultiLine(false);
        inputDialog.setPrimaryOnly(true);
        inputDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showDefaultLoadingDialog(false);
                // The save goes through the editor view's action queue rather than running
                // directly in the click handler.
                editorView.queueAction(new ActionCallback() {
                    @Override
                    public void onAction() {
                        ProjectManager.getInstance().saveProjectAsync(TemplateEditor.getInstance().getProject(),
                                editorView.getDrawingCache(true), new SaveCallback2() {
                                    @Override
                                    public void onComplete() {
                                        editorView.setShouldExitEditor(true);
                                        editorView.startSyncUpload();
                                    }
                                });
                    }
                });
            }
        });
        inputDialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                TemplateEditor.getInstance().setModified(false);
                handleBackAction();
            }
        });
        inputDialog.show(getSupportFragmentManager(), TextInputDialog.class.getName());
    }
    /**
     * Writes the bitmap as the next undo snapshot. The stored index starts at -1, so the first
     * call saves slot 0 and records index 0 and count 1; a second call saves slot 1 with count 2.
     * If UndoCache fails to save, neither preference changes, so the next call targets the same
     * slot.
     */
    private void saveUndoState(Bitmap bitmap) {
        // get current index from the preferences
        int currentIndex = PrefsHelper.getIntPref(this, "bundle_current_index_for_undo_states", -1);
        // add a new node for the list
        currentIndex++;
        // Save the current image to disc.
        if (UndoCache.saveUndoState(bitmap, currentIndex)) {
            // if successful, save the index and total number of saved images
            PrefsHelper.putIntPref(PhotoApplication.getInstance(), "bundle_current_index_for_undo_states", currentIndex);
            // The count is the new index plus one, because slots are numbered from zero.
            PrefsHelper.putIntPref(PhotoApplication.getInstance(),
                    "bundle_index_count_for_undo_states", ++currentIndex);
        }
    }
    /**
     * Builds, but does not create, the file Pictures/PhotoFilterEditor/<current milliseconds>.png
     * or .jpg in public external storage. Only the parent folder is created here; ExportRunnable
     * writes the file.
     */
    final File createExportFile(boolean png) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        final File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final File imageFile = new File(root, "PhotoFilterEditor/" + timeStamp + (png ? ".png" : ".jpg"));
        imageFile.getParentFile().mkdirs();
        return imageFile;
    }
    /**
     * Binds the three panels to the binding's menu containers. The busy observer uses elementPanel
     * and cancelEditing uses subToolPanel, so these must exist before either runs.
     */
    private void initEditorHelpers() {
        floatingPanel = new TemplateOptionsController(this, binding.optionToolbarMenu, binding.colorOptionToolbarMenu, binding.backgroundOptionToolbarMenu);
        elementPanel = new ResizePanel(this, binding.optionToolbarMenu);
        subToolPanel = new FilterOrderPanel(this, binding.backgroundOptionToolbarMenu);
    }
    /**
     * The result intent carries no extras. The tick export stores its bitmap in PhotoApplication
     * before calling this.
     */
    private void finishWithResult() {

        Intent intent = new Intent();
        setResult(RESULT_OK ,intent);

        finish();
    }
    /**
     * Saves first only when backPressed is true, the project is modified and the screen is not
     * read-only. The saving path exports the template with the drawing cache and, once done and
     * still active, posts the dismissal and the base back action to the handler. The other path
     * exports with no bitmap or callback, deletes the local copy and leaves at once.
     */
    private void saveAndExit(boolean backPressed) {
        if (backPressed && TemplateEditor.getInstance().isModified() && !isReadOnly) {
            showLoadingDialog(false,getResources().getString(R.string.string_saving));
            editorView.queueAction(new ActionCallback() {
                @Override
                public void onAction() {
                    TemplateEditor.getInstance().exportTemplate(editorView.getDrawingCache(true), new SaveCallback2() {
                        @Override
                        public void onComplete() {
                            if (isActivityActive()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                        // Calls the superclass back action directly. Calling
                                        // onBackPressed here would go through this class's
                                        // override and could show the exit dialog again.
                                        TemplateActivity.super.onBackPressed();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        } else {
            TemplateEditor.getInstance().exportTemplate(null, null);
            editorView.deleteLocalCopy();
            super.onBackPressed();
        }
    }

    /**
     * Sends an empty action through the editor view's action queue. The change-counter observer
     * calls this after every counted change.
     */
    private void clearEditorCallback() {
        editorView.queueAction(new ActionCallback() {
            @Override
            public void onAction() {
            }
        });
    }

    /**
     * Each removal needs both the stored callback and its observable. All five fields are then
     * nulled, so a repeated call removes nothing.
     */
    private void unbindStateObservers() {
        TemplateEditor editor = TemplateEditor.getInstance();
        if (editor != null) {
            if (changeCounterCallback != null && editor.getChangeCounter() != null) editor.getChangeCounter().removeOnPropertyChangedCallback(changeCounterCallback);
            if (selectedItemCallback != null && editor.getSelectedItem() != null) editor.getSelectedItem().removeOnPropertyChangedCallback(selectedItemCallback);
            if (hoverItemCallback != null && editor.getHoverItem() != null) editor.getHoverItem().removeOnPropertyChangedCallback(hoverItemCallback);
            if (canvasCountCallback != null && editor.getCanvasCount() != null) editor.getCanvasCount().removeOnPropertyChangedCallback(canvasCountCallback);
            if (busyCallback != null && editor.getProgressVisible() != null) editor.getProgressVisible().removeOnPropertyChangedCallback(busyCallback);
        }
        changeCounterCallback = selectedItemCallback = hoverItemCallback = canvasCountCallback = busyCallback = null;
    }

    /**
     * Each call first removes the callbacks added by the previous call, then adds a new set.
     * setupViews and reloadEditor both call it.
     */
    public void bindStateObservers() {
        unbindStateObservers();
        if (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getChangeCounter() != null) {
            TemplateEditor.getInstance().getChangeCounter().addOnPropertyChangedCallback(changeCounterCallback = new androidx.databinding.Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(androidx.databinding.Observable observable, int i) {
                    // After each counted change, the undo and redo icons switch between their
                    // enabled and disabled drawables.
                    binding.imgUndo.setImageResource(TemplateEditor.getInstance() != null && TemplateEditor.getInstance().canUndo() ? R.drawable.ic_undo : R.drawable.ic_undo_disabled);
                    binding.imgRedo.setImageResource(TemplateEditor.getInstance() != null && TemplateEditor.getInstance().canRedo() ? R.drawable.ic_redo : R.drawable.ic_redo_disabled);

                    clearEditorCallback();
                }
            });
        }
        if (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getSelectedItem() != null) {
            TemplateEditor.getInstance().getSelectedItem().addOnPropertyChangedCallback(selectedItemCallback = new androidx.databinding.Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(androidx.databinding.Observable observable, int i) {
                    // A selection change closes the colour overlay if it is open and sets the soft
                    // input mode back to adjust-nothing.
                    BaseLayer item = TemplateEditor.getInstance().getSelectedItem().get();
                    if (binding.optionToolbarMenuColor.getVisibility() == View.VISIBLE) {
                        binding.optionToolbarMenuColor.setVisibility(View.GONE);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    }
                    if (item != null) {
                        updateFloatingVisibility(item, true);
                        // Items without edit support get the global option toolbar, with the lock
                        // icon showing whether the item is editable. Any selection hides the
                        // action bar. Clearing the selection restores the action bar and hides the
                        // global toolbar.
                        if (!item.supportsEdit()) {
                            setToolbarHeight(0);
                            binding.globalOptionToolbar.setVisibility(View.VISIBLE);
                            binding.imgLock.setSelected(item.isEditable());
                            binding.imgUngroup.setVisibility(item.supportsRotate() ? View.GONE : View.GONE);
                        }
                        binding.actionBarToolbar.setVisibility(View.INVISIBLE);
                    } else {
                        setToolbarHeight(0);
                        binding.globalOptionToolbar.setVisibility(View.GONE);
                        binding.actionBarToolbar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        if (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getHoverItem() != null) {
            TemplateEditor.getInstance().getHoverItem().addOnPropertyChangedCallback(hoverItemCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable observable, int i) {
                    BaseLayer item = TemplateEditor.getInstance().getHoverItem().get();
                    if (binding.colorOptionToolbarMenu.getVisibility() == View.VISIBLE) {
                        // A hover change slides the colour menu out and moves the rendering layout
                        // to the 48dp top margin.
                        ViewAnimations.slideOutWithDuration(binding.colorOptionToolbarMenu, 192, false, 300);
                        setToolbarHeight(1);
                    }

                    if (item != null) {
                        // The hover item is cast to SvgBoxRenderer, so every hover item must be
                        // one; another layer type would throw ClassCastException.
                        repositionableView.show((SvgBoxRenderer)item);
                    } else {
                        // When the hover clears while the reposition view is open, a flipped
                        // selected item has its edit finished before the view hides.
                        if (repositionableView.isShowing()) {
                            BaseLayer selectedItem = TemplateEditor.getInstance().getSelectedItem().get();
                            if (selectedItem != null && selectedItem.isFlipped())
                                TemplateEditor.getInstance().finishItemEdit(selectedItem);
                            repositionableView.hide();
                        }
                    }
                }
            });
        }
        if (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getCanvasCount() != null) {
            TemplateEditor.getInstance().getCanvasCount().addOnPropertyChangedCallback(canvasCountCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable observable, int i) {
                    if (TemplateEditor.getInstance().getProject().getLayers() != null) {
                        int count = TemplateEditor.getInstance().getProject().getLayers().size();
                        // For example, 3 layers show the layer button, while 2 or fewer hide it. A
                        // null layer list leaves the button as it was.
                        binding.imgLayer.setVisibility(count > 2 ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
        if (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getProgressVisible() != null) {
            TemplateEditor.getInstance().getProgressVisible().addOnPropertyChangedCallback(busyCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable observable, int i) {
                    // This local busy is separate from the busy field. While progress is visible,
                    // pending edits are cancelled, touch is disabled, and the resize panel opens
                    // on the template. When progress clears, each of these steps is reversed and
                    // the resize control is hidden.
                    boolean busy = TemplateEditor.getInstance().getProgressVisible().get();
                    if (busy) {
                        TemplateEditor.getInstance().cancelPendingEdits();
                        editorView.setTounchDisable(true);
                        setToolbarHeight(2);
                        elementPanel.show(TemplateEditor.getInstance().getProject().getTemplate(), binding.resizeAdjust);
                    } else {
                        editorView.setTounchDisable(false);
                        setToolbarHeight(0);
                        elementPanel.hide();
                        binding.resizeAdjust.setVisibility(View.GONE);
                    }
                    binding.actionBarToolbar.setVisibility(busy ? View.INVISIBLE : View.VISIBLE);
                }
            });
        }
    }

    /**
     * Stores the flag read back by isBusy. Nothing else in this class changes it.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void selectElement(BaseLayer item) {
        editorView.showTextEditDialog(item);
    }
    /**
     * The floating lock shows only when needsUpdate is true and the item is editable. Every caller
     * in this class passes true.
     */
    public void updateFloatingVisibility(BaseLayer baseItem, boolean needsUpdate) {
        binding.imgFloatingLock.setVisibility(needsUpdate && baseItem.isEditable() ? View.VISIBLE : View.GONE);
    }
    /**
     * Maps the layout code to the rendering layout's top margin: 0 gives 64dp, 1 gives 48dp, and
     * any other value, such as the 2 used by busy and layer modes, gives the horizontal activity
     * margin. The bottom margin is always half that margin. The margins are set on the layout's
     * existing params object.
     */
    public void setToolbarHeight(int layout) {
        int topMargin = getResources().getDimensionPixelSize(layout == 0 ? R.dimen.dimen_64dp : layout == 1 ? R.dimen.dimen_48dp : R.dimen.activity_horizontal_margin);
        int bottomMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.renderingLayout.getLayoutParams();
        layoutParams.setMargins(0, topMargin, 0, bottomMargin);
    }
    /**
     * Removes the bottom container's children first, so it holds only the latest toolbar.
     */
    public void addBottomToolBarView(View view) {
        binding.mainBottomContainer.removeAllViews();
        binding.mainBottomContainer.addView(view);
    }
    /**
     * Finishes the activity when there is no editor, project or template to show. Otherwise it
     * creates a new CanvasView. Once saveWithCallback reports back, the view replaces the
     * rendering layout's children; the success flag is not read.
     */
    public void initEditorView() {
        if (TemplateEditor.getInstance() == null || TemplateEditor.getInstance().getProject() == null || TemplateEditor.getInstance().getProject().getTemplate() == null) {
            finish();
        } else {
            editorView = new CanvasView(this);
            showDefaultLoadingDialog(false);
            editorView.saveWithCallback(new BooleanCallback() {
                @Override
                public void onResult(boolean success) {
                    // If the activity is no longer active, nothing is attached.
                    if (isActivityActive()) {
                        binding.renderingLayout.removeAllViews();
                        binding.renderingLayout.addView(editorView);
                        // Removing the listener before adding it keeps it registered only once
                        // when reloadEditor calls this again.
                        binding.renderingLayout.removeOnLayoutChangeListener(layoutChangeListener);
                        binding.renderingLayout.addOnLayoutChangeListener(layoutChangeListener);

                        // setupOutline is posted so that it runs after the view has been added,
                        // not inside this callback.
                        editorView.post(new Runnable() {
                            @Override
                            public void run() {
                                editorView.setupOutline();
                            }
                        });

                        dismissLoadingDialog();
                    }
                }
            });
        }
    }
    /**
     * Each call closes one layer of UI, checked in this order: progress mode, the colour overlay,
     * the colour menu, the background menu, then the option menu. Only when none is open does it
     * cancel any edit shown in the bottom container and go to saveAndExit(true).
     */
    public void handleBackAction() {
        if (TemplateEditor.getInstance().getProgressVisible().get()) {
            // Clearing progress fires busyCallback, which restores touch, margins and the action
            // bar.
            TemplateEditor.getInstance().setProgressVisible(false);
        } else if(binding.optionToolbarMenuColor.getVisibility() == View.VISIBLE) {
            binding.optionToolbarMenuColor.removeAllViews();
            binding.optionToolbarMenuColor.setVisibility(View.GONE);
        } else if (binding.colorOptionToolbarMenu.getVisibility() == View.VISIBLE) {
            binding.colorOptionToolbarMenu.removeAllViews();
            ViewAnimations.slideOutWithDuration(binding.colorOptionToolbarMenu, 192, false, 300);
        } else if (binding.backgroundOptionToolbarMenu.getVisibility() == View.VISIBLE) {
            binding.backgroundOptionToolbarMenu.removeAllViews();
            binding.backgroundOptionToolbarMenu.setVisibility(View.GONE);
            ViewAnimations.slideOutWithDuration(binding.backgroundOptionToolbarMenu, 192, false, 300);
            cancelEditing();
        } else if (binding.optionToolbarMenu.getVisibility() == View.VISIBLE) {
            binding.optionToolbarMenu.removeAllViews();
            ViewAnimations.slideOutWithDuration(binding.optionToolbarMenu, 144, false, 200);
            // Clearing the selection fires the selection observer, which restores the action bar.
            TemplateEditor.getInstance().setSelectedItem(null);
        } else {
            if (binding.mainBottomContainer.getVisibility() == View.VISIBLE) {
                cancelEditing();
            }
            BaseLayer item = TemplateEditor.getInstance().getSelectedItem().get();
            saveAndExit(true);
        }
    }
    /**
     * When the user is already logged in, the callback runs at once with the user info. Otherwise
     * the callback is stored, and LoginActivity starts under request 1009, whose result branch
     * calls it back.
     */
    public void requireLogin(LoginManager.LoginCallback callback, Constants.LoginIntentType type) {
        if (LoginManager.getInstance().isLoggedIn()) {
            callback.onUserLoaded(LoginManager.getInstance().getUserInfo());
        } else {
            LoginManager.getInstance().setLoginIntent(type);
            pendingLoginCallback = callback;

            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("LOGIN_WITH_RESULT", true);
            startActivityForResult(intent, 1009);
        }
    }
    /**
     * Flushes and deselects, then re-enables touch, resets the margins, applies the layer order
     * panel's changes and hides the resize control. editorView and subToolPanel must exist, so
     * this can only run after setupViews.
     */
    public void cancelEditing() {
        TemplateEditor.getInstance().flushProject();
        TemplateEditor.getInstance().clearSelection();
        editorView.setTounchDisable(false);
        setToolbarHeight(0);
        subToolPanel.applyChanges();
        binding.resizeAdjust.setVisibility(View.GONE);
    }
    /**
     * The result comes back under request 2117 and goes to this controller. Any loading dialog is
     * closed before the cutout screen opens.
     */
    public void openCutoutEditor(TemplateController controller, String path, boolean cutoutEnabled, String maskPath) {
        pickerCallback = controller;
        dismissLoadingDialog();
        Intent intent = new Intent(this, CutoutOrOriginalActivity.class);
        intent.putExtra("param", path);
        intent.putExtra("param4", cutoutEnabled);
        intent.putExtra("param_cutout_mask_path", maskPath);
        startActivityForResult(intent, 2117);
    }
    /**
     * The result comes back under request 1016. replaceContent and allowResult travel as the
     * param1 and isActionBarCenter extras.
     */
    public void openGalleryPicker(TemplateController controller, boolean replaceContent, boolean allowResult) {
        pickerCallback = controller;
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("param", GalleryActivity.PAGE.GALLERY);
        intent.putExtra("param1", replaceContent);
        intent.putExtra("isActionBarCenter", allowResult);
        startActivityForResult(intent, 1016);
    }
    public FrameLayout getOverlayContainer() {
        return binding.optionToolbarMenuColor;
    }
    public CanvasView getEditorView() {
        return editorView;
    }
    /**
     * Dispatches on request code: 1017 template store, 1016 gallery, 2117 cutout, 1020 font file
     * and 1009 login. Anything else goes to the superclass. The 1017 branch runs only while
     * pickerCallback is set; without it, that code also reaches the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (pickerCallback != null && requestCode == 1017) {
            if (resultCode == RESULT_OK) {
                // An OK result must carry the option type in param2, because a null type would
                // throw in the switch. Each store case reads the template the store left in
                // PhotoApplication.
                FilterCreater.OptionType type = (FilterCreater.OptionType) intent.getSerializableExtra("param2");
                switch (type) {
                    case TEMPLATE_TEXT:
                        pickerCallback.removeTemplate(PhotoApplication.getInstance2().getTemplate());
                        break;
                    case TEMPLATE_SHAPE: {
                        pickerCallback.deleteTemplate(PhotoApplication.getInstance2().getTemplate());
                        break;
                    }
                    case TEMPLATE_ILLUSTRATIONS: {
                        pickerCallback.applyTemplate(PhotoApplication.getInstance2().getTemplate());
                        break;
                    }
                    case TEMPLATE_STICKER: {
                        pickerCallback.applyTemplateWithLoading(this, PhotoApplication.getInstance2().getTemplate());
                        break;
                    }
                    case FONT_STORE:
                        pickerCallback.release();
                        break;
                    case FONT_SELECTION:
                        // Font selection reads the font path from param1 and the name from param3,
                        // then applies them to the current selection.
                        String fontPath = intent.getSerializableExtra("param1").toString();
                        String fontName = intent.getSerializableExtra("param3").toString();
                        BaseLayer item = TemplateEditor.getInstance().getSelectedItem().get();
                        TemplateEditor.getInstance().setItemFont(item, fontName, fontPath);
                        pickerCallback.release();
                        break;
                }
            } else {
                // On a non-OK result, only the font store releases the controller; other types
                // leave it set.
                if (intent.getSerializableExtra("param2") == FilterCreater.OptionType.FONT_STORE) {
                    pickerCallback.release();
                }
            }
        } else if (requestCode == 1016 && resultCode == RESULT_OK) {

            // Within this branch, only a null intent is filtered out here.
            if (resultCode == RESULT_OK && intent != null) {

                String path = intent.getStringExtra("param");
                File file = new File(path);
                Uri uri = Uri.fromFile(file);

                String uriPath = intent.getStringExtra("param3");
                String id = intent.getStringExtra("param2");
                Boolean fromInApp = intent.getBooleanExtra("param4", false);
                // A controller with a non-empty id gets either the id, for in-app content, or the
                // file copied to cache and loaded. Loading prefers the param3 URI when present and
                // falls back to the file URI.
                if (pickerCallback != null && !TextUtils.isEmpty(id)) {
                    if (fromInApp) {
                        pickerCallback.onPathChanged(id);
                    } else {
                        try {
                            CacheFiles.copyToCache(uri.getPath());
                            if (TextUtils.isEmpty(uriPath)) {
                                pickerCallback.loadTemplateFromUri(uri, false);
                            } else {
                                pickerCallback.loadTemplateFromUri(Uri.parse(uriPath), false);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Without a controller or an id, in-app content is still cached, and it is
                    // loaded if a controller exists. Device content is forwarded, with all its
                    // extras, to the cutout screen under 2117.
                    if (fromInApp) {
                        try {
                            CacheFiles.copyToCache(uri.getPath());
                            if (pickerCallback != null) {
                                if (TextUtils.isEmpty(uriPath)) {
                                    pickerCallback.loadTemplateFromUri(uri, false);
                                } else {
                                    pickerCallback.loadTemplateFromUri(Uri.parse(uriPath), false);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        intent.setClass(this, CutoutOrOriginalActivity.class);
                        startActivityForResult(intent, 2117);
                    }
                }
            }
        }
         else if (requestCode == 2117 && resultCode == RESULT_OK) {
            String path = intent.getStringExtra("param");
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            String uriPath = intent.getStringExtra("param3");
            String assetPath = intent.getStringExtra("param1");
            String id = intent.getStringExtra("param2");
            boolean hasCutout = intent.getBooleanExtra("param_cutout", false);
            if (pickerCallback != null) {
                if (TextUtils.isEmpty(id)) {
                    try {
                        CacheFiles.copyToCache(uri.getPath());
                        // An empty or remote param3 falls back to the local file URI. Only a
                        // non-remote param3 is parsed and used.
                        if (TextUtils.isEmpty(uriPath) || uriPath.startsWith("http")) {
                            pickerCallback.loadTemplateFromUri(uri, hasCutout);
                        } else {
                            pickerCallback.loadTemplateFromUri(Uri.parse(uriPath), hasCutout);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    pickerCallback.onPathChanged(id);
                }
            } else {
                // With no controller set, the image and its asset path go to onImageResult.
                onImageResult(uri, assetPath);
            }
        }
         else if (requestCode == 1020 && resultCode == RESULT_OK) {
            Uri fontsUri = intent.getData();

            // pickerCallback must be set here, because it is released right after the font is
            // added.
            FontManager.getInstance().addFont(this, fontsUri,true);
            pickerCallback.release();
        } else if(requestCode == 1009) {
            // A successful login delivers the user to the waiting callback. On any other result,
            // the request signer session is reset: to the user's key if still logged in, otherwise
            // to an empty key, with the callback told "Cancelled".
            if (resultCode == RESULT_OK) {
               if(pendingLoginCallback != null) {
                   pendingLoginCallback.onUserLoaded(LoginManager.getInstance().getUserInfo());
               }
            } else {
                if(LoginManager.getInstance().isLoggedIn()) {
                    RequestSigner.initSession(LoginManager.getInstance().getUserInfo().getSystemRefKey());
                } else {
                    RequestSigner.initSession("");
                    if (pendingLoginCallback != null) {
                        pendingLoginCallback.onError("Cancelled");
                    }

                }
            }
            // Both outcomes resume the editor and reset the purchase intent.
            onResumeEditor();
            LoginManager.getInstance().resetStartPurchaseIntent();
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    @Override
    public void onBackPressed() {
        // Any undo or redo history on a loaded project counts as changes and shows the exit
        // dialog. Otherwise back goes straight to handleBackAction.
        boolean hasChanges = TemplateEditor.getInstance().canRedo() || TemplateEditor.getInstance().canUndo();
        if (hasChanges && TemplateEditor.getInstance().getProject().isLoaded()) {
            showExitDialog();
        } else {
            handleBackAction();
        }
    }
    @Override
    public void onClick(View view) {
        // When the selected item is locked, every button is ignored except cancelIcon, which only
        // clears the hover item.
        BaseLayer item = TemplateEditor.getInstance().getSelectedItem().get();
        if (TemplateEditor.getInstance().isItemLocked(item)) {
            if (view.getId() == R.id.cancelIcon) {
                TemplateEditor.getInstance().setHoverItem(null);
            }
        } else {
            switch (view.getId()) {
                case R.id.btnBack:
                case R.id.imgBack: {
                    onBackPressed();
                }
                break;
                case R.id.cancelIcon: {
                    cancelEditing();
                }
                break;
                case R.id.tick_icon: {
                    // The tick export renders off the UI thread with a cancelable loading dialog,
                    // then finishes on the handler.
                    showDefaultLoadingDialog(true);
                    new Thread(new Runnable() {

                        private void finishExport() {
                            dismissLoadingDialog();

                            finishWithResult();
                        }

                        @Override
                        public void run() {

                            // With ratio 1, the width is sqrt(7990272), which gives 2826, and the
                            // height is 2826. With ratio 2, the width is 1998 and the height 3996,
                            // so the ratio is height over width.
                            float ratio = TemplateEditor.getInstance().getZoomLevel().get();
                            // about 8 megapixels (3264 x 2448) at the canvas aspect ratio
                            int width = (int) Math.sqrt(3264 * 2448 / ratio);
                            int height = (int) (width * ratio);

                            TemplateProject editorProject = TemplateEditor.getInstance().getProject();

                            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);

                            // A copy of the project is rescaled and drawn, so the editor's own
                            // project keeps its on-screen scale.
                            TemplateProject project = editorProject.copy();
                            IntPair newCanvasSize = new IntPair();
                            newCanvasSize.first = bitmap.getWidth();
                            newCanvasSize.second = bitmap.getHeight();
                            project.updateScale(newCanvasSize);
                            project.drawLayers(canvas);
                            // The bitmap is stored in PhotoApplication, written as an undo
                            // snapshot and saved in the background before the activity finishes
                            // with RESULT_OK.
                            PhotoApplication.getInstance().setCurrentBitmap(bitmap);
                            saveUndoState(bitmap);
                            TemplateEditor.getInstance().saveBitmapAsync(bitmap);

                            handler.post(() -> {
                                finishExport();
                            });

                        }
                    }).start();
                }
                break;
                case R.id.imgExport: {
                    // The sheet opens with the same 8-megapixel default size as the tick export.
                    // The width and height passed to onShare come from the sheet and shadow these
                    // locals.
                    float ratio = TemplateEditor.getInstance().getZoomLevel().get();
                    int width = (int) Math.sqrt(3264 * 2448 / ratio);
                    ShareBottomSheet shareBottomSheet = new ShareBottomSheet(this, new ShareBottomSheet.ShareCallback() {
                        @Override
                        public void onShare(boolean png, boolean share, int width, int height) {
                            showLoadingDialog(false,getResources().getString(share ? R.string.string_sharing : R.string.string_saving));
                            exportImage(png, share, width, height);
                            AnalyticsTracker.getInstance().logShare(getString(R.string.ga_action_export_template)
                                    , TemplateEditor.getInstance().getAnalyticsId()
                                    , TemplateEditor.getInstance().getAnalyticsType(), share, png);
                        }
                    }, width, (int) (width * ratio));
                    shareBottomSheet.show();
                }
                break;
                case R.id.imgFloatingLock: {
                    // Unlocks the selected item for editing, then shows the floating lock and
                    // refreshes the current option panel.
                    TemplateEditor.getInstance().startItemEdit(item);
                    updateFloatingVisibility(item, true);
                    floatingPanel.refreshCurrentOption();
                }
                break;
                case R.id.imgLayer: {
                    // An empty layer list shows an error and stops. A null project or a null list
                    // still opens the layer panel.
                    if(TemplateEditor.getInstance().getProject() != null && TemplateEditor.getInstance().getProject().getLayers() != null) {
                         int count = TemplateEditor.getInstance().getProject().getLayers().size();
                         if(count == 0) {
                             showErrorResource(R.string.no_content);
                             return;
                         }
                    }
                    // Opens the layer order panel the same way busy mode does: pending edits are
                    // cancelled, touch is disabled, the margin code is 2 and the action bar is
                    // hidden.
                    TemplateEditor.getInstance().cancelPendingEdits();
                    editorView.setTounchDisable(true);
                    setToolbarHeight(2);
                    subToolPanel.show();
                    binding.actionBarToolbar.setVisibility(View.INVISIBLE);

                    AnalyticsTracker.getInstance().logSimpleItem("ActionTemplateEdit","Layer");
                }
                break;
                case R.id.imgUndo: {
                    if (TemplateEditor.getInstance().canUndo()) {
                        showDefaultLoadingDialog(false);
                        // Once undo completes, the canvas count is refreshed for the canvas count
                        // observer and the loading dialog is closed. Redo below works the same
                        // way.
                        TemplateEditor.getInstance().undo(new ClearCallback() {
                            @Override
                            public void onClear() {
                                TemplateEditor.getInstance().updateCanvasCount();
                                dismissLoadingDialog();
                            }
                        });

                    }
                }
                break;
                case R.id.imgRedo: {
                    if (TemplateEditor.getInstance().canRedo()) {
                        showDefaultLoadingDialog(false);
                        TemplateEditor.getInstance().redo(new ClearCallback() {
                            @Override
                            public void onClear() {
                                TemplateEditor.getInstance().updateCanvasCount();
                                dismissLoadingDialog();
                            }
                        });
                    }
                }
                break;
                case R.id.imgThreeDot:
                    // Opens the editor view's popup menu and logs the action under the "Sync"
                    // label.
                    editorView.showPopupMenu();

                    AnalyticsTracker.getInstance().logSimpleItem("ActionTemplateEdit","Sync");
                    break;

                default:
                    break;
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        // Status and navigation bar colours are set only on Lollipop and later, where these window
        // calls exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
            window.setNavigationBarColor(getResources().getColor(R.color.status_bar_color));
        }

        // isReadOnly must be set before setupViews, which uses it to choose between the export and
        // tick buttons.
        isReadOnly = getIntent().getBooleanExtra("param", false);
        binding = ActivityTemplateBinding.inflate(LayoutInflater.from(this));
        super.setContentView(binding.getRoot());
        setupViews();
        Bundle arguments = getIntent().getExtras();

        if (arguments != null) {

            if (arguments.getBoolean("param_display_cutout_on_editor")) {
                boolean cutoutOrOriginal = arguments.getBoolean("param_display_cutout_on_editor", false);
            }

            // Only read inside layoutChangeListener, where it allows the one-time cutout load.
            fromRalnonixCutout = arguments.getBoolean("is_from_ralnonix_cutout", false);

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().logScreenView(this, "TemplateEditorScreen");
    }
    @Override
    protected void onDestroy() {
        // The observables belong to the editor singleton, so removing the callbacks here stops
        // them from keeping this activity reachable after it is destroyed.
        unbindStateObservers();
        if (floatingPanel != null) floatingPanel.unbindEditorCallbacks();
        super.onDestroy();
    }
    /**
     * repositionableView and the option panels are assigned before bindStateObservers, because the
     * hover and busy observers use them. The undo and redo icons are set here once, and later
     * updates come from the change-counter observer.
     */
    public void setupViews() {
        initEditorView();
        repositionableView = binding.repositionView;
        initEditorHelpers();
        binding.imgBack.setOnClickListener(this);
        binding.imgUndo.setOnClickListener(this);
        binding.imgRedo.setOnClickListener(this);
        binding.imgLayer.setOnClickListener(this);
        binding.imgExport.setOnClickListener(this);
        binding.imgThreeDot.setOnClickListener(this);
        binding.imgLock.setOnClickListener(this);
        binding.imgFloatingLock.setOnClickListener(this);
        binding.imgUngroup.setOnClickListener(this);
        binding.imgDelete.setOnClickListener(this);
        binding.imgDuplicate.setOnClickListener(this);
        binding.tickIcon.setOnClickListener(this);

        // Read-only mode swaps the export button for the tick button, which renders the image and
        // returns RESULT_OK to the caller.
        binding.imgExport.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);

        binding.tickIcon.setVisibility(isReadOnly ? View.VISIBLE : View.GONE);

        binding.imgUndo.setImageResource(TemplateEditor.getInstance() != null && TemplateEditor.getInstance().canUndo() ? R.drawable.ic_undo : R.drawable.ic_undo_disabled);
        binding.imgRedo.setImageResource(TemplateEditor.getInstance() != null && TemplateEditor.getInstance().canRedo() ? R.drawable.ic_redo : R.drawable.ic_redo_disabled);
        bindStateObservers();

        bottomToolbar = new TemplateToolbar(this);
        addBottomToolBarView(bottomToolbar);
    }
    public boolean isBusy() {
        return busy;
    }
    /**
     * A view can have only one parent, so it is detached before being added to the background
     * menu. Its size is set after adding, so its layout params exist by then.
     */
    public void showAddOptions(View view) {
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        binding.backgroundOptionToolbarMenu.removeAllViews();
        setToolbarHeight(1);
        binding.backgroundOptionToolbarMenu.addView(view);
        binding.actionBarToolbar.setVisibility(View.GONE);
        view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dimen_160dp);
        ViewAnimations.slideInWithDuration(binding.backgroundOptionToolbarMenu, 160, false, 200);
    }
    /**
     * The purchase intent is tracked before the network check, so it is recorded even when
     * offline, where only the generic error is shown.
     */
    public void openPurchase(Constants.PurchaseIntentType type) {

        PurchaseManager.getInstance().trackPurchaseIntent(type.name());
        if (Utils.isNetworkConnected()) {
            Intent intent = new Intent(this, LightxFragmentActivity.class);
            intent.putExtra("bundle_key_deeplink",
                    R.id.ProPage);
            startActivity(intent);
        } else {
            showGenericError();
        }
    }
    /**
     * For FONT_STORE, the selected item's text goes along as param2, so an item must be selected.
     * The application's stored template is cleared before launch, and the 1017 result branch reads
     * that same stored template.
     */
    public void openTemplateStore(FilterCreater.OptionType type, TemplateController controller) {
        pickerCallback = controller;
        Intent intent = new Intent(this, TemplateStoreActivity.class);
        intent.putExtra("param1", type);

        if (type.equals(FilterCreater.OptionType.FONT_STORE))
            intent.putExtra("param2", ((BaseLayer) TemplateEditor.getInstance().getSelectedItem().get()).getTextContent());
        PhotoApplication.getInstance2().setTemplate(null);
        startActivityForResult(intent, 1017);
    }
    public void reloadEditor() {
        // Resetting firstLayout lets the next layout store a fresh canvas size. Observers are
        // bound again in place of the existing ones.
        firstLayout = true;
        initEditorView();
        initEditorHelpers();
        bindStateObservers();
        bottomToolbar = new TemplateToolbar(this);
        addBottomToolBarView(bottomToolbar);
    }
    /**
     * Each call starts a new thread running ExportRunnable. The share or save result comes back
     * through the handler or the media scanner.
     */
    public void exportImage(boolean png, boolean share, int width, int height) {
        new Thread(new ExportRunnable(this, width, height, share, png)).start();
    }
    /**
     * Does nothing until setupViews or reloadEditor has built the bottom toolbar.
     */
    public void hideAddOptions() {
        if (bottomToolbar != null) {
            bottomToolbar.enableControls();
        }
    }
    /**
     * Fragments are not attached on this screen, so the override is empty.
     */
    @Override
    public void attachFragment(BaseFragment fragment) {
    }
}

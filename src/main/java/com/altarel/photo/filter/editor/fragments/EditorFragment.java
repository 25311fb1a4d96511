/*
 * Runs the photo editor screen. It loads an image into a GPUImageView, shows a home toolbar, and
 * opens one editing tool at a time as a BaseToolView2 chosen by a drawer id, then applies or
 * discards that tool's result. The shared state is the drawer id in filterId and the open tool in
 * openBaseToolView. openTool stores the id and builds the action bar with setupToolbar, then
 * openSelectedTool creates the tool and attachCurrentTool wires its views, control visibility and
 * export. Applying asks ExportManager for a bitmap, which becomes the application's current bitmap
 * and is stored as an undo state whose index and count live in preferences. Sticker, frame, effect
 * and backdrop picks run in ProductActivity and come back through onActivityResult, which opens or
 * updates the matching tool.
 */
package com.altarel.photo.filter.editor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import app.ui.CutoutActionBar;
import app.ui.HomeActionBar;
import app.ui.OkCancelActionBar;
import app.analytics.AnalyticsTracker;
import animation.ViewAnimations;
import app.auth.EventBusHelper;
import app.auth.UserStatusEvent;
import app.callback.BitmapCallback;
import app.callback.BottomToolBarListener;
import app.callback.OpacityCallback;
import app.callback.PageCallback;
import app.callback.SaveCallback2;
import app.callback.ShowHideCallback;
import app.callback.StateCallback;
import app.callback.VisibilityCallback;
import collage.CollageTool;
import collage.FreestyleView;
import app.frame.FramePage;
import app.mask.ColorMixView;
import app.mask.LightmixBlendView;
import app.editor.options.SliderBoxView;
import ui.perspective.PerspectiveView;
import app.refine.RefineTool;
import selective.SelectiveToolPanel;
import app.remote.StickerFragment;

import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.CrossPromotionActivity;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.ProductActivity;
import com.altarel.photo.filter.editor.activities.VideoPlayerActivity;
import com.altarel.photo.filter.editor.activities.WhatsNewActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.blend.BlendLayerManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.enums.LayerType;
import com.altarel.photo.filter.editor.managers.DeeplinkManager;
import com.altarel.photo.filter.editor.managers.ExportManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.managers.UndoCache;
import com.altarel.photo.filter.editor.models.StickerMetadata;
import com.altarel.photo.filter.editor.protools.view.HistogramLevelView;
import com.altarel.photo.filter.editor.protools.view.ToastHelper;
import com.altarel.photo.filter.editor.protools.view.TwoWaySlider;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.DrawerMenu;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.EditorActions;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.AdjustmentViewFilters;
import com.altarel.photo.filter.editor.view.ArtisticFilterPage;
import com.altarel.photo.filter.editor.view.BackdropEditView;
import com.altarel.photo.filter.editor.view.BaseToolView;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.BlendToolView;
import com.altarel.photo.filter.editor.view.BrushFilterView;
import com.altarel.photo.filter.editor.view.BrushTool;
import com.altarel.photo.filter.editor.view.CreativeCutoutView;
import com.altarel.photo.filter.editor.view.CurveView;
import com.altarel.photo.filter.editor.view.CutoutToolView;
import com.altarel.photo.filter.editor.view.CutoutView;
import com.altarel.photo.filter.editor.view.DoodleBaseView;
import com.altarel.photo.filter.editor.view.EraserToolView;
import com.altarel.photo.filter.editor.view.FilterEditorView;
import com.altarel.photo.filter.editor.view.GalleryScrollView;
import com.altarel.photo.filter.editor.view.HomeToolbarView;
import com.altarel.photo.filter.editor.view.LayerEditView;
import com.altarel.photo.filter.editor.view.LayerToolView;
import com.altarel.photo.filter.editor.view.LayerView;
import com.altarel.photo.filter.editor.view.LevelFilterView;
import com.altarel.photo.filter.editor.view.RateAppDialog;
import com.altarel.photo.filter.editor.view.SelectiveSplashView;
import com.altarel.photo.filter.editor.view.SelfieFilterView;
import com.altarel.photo.filter.editor.view.TextToolView;
import com.altarel.photo.filter.editor.view.TransformTool;
import com.altarel.photo.filter.editor.view.Vignette.VignetteView;
import com.altarel.photo.filter.editor.view.colormixing.ColorMixingView;
import com.altarel.photo.filter.editor.view.duo.DuoFilterTool;
import com.altarel.photo.filter.editor.view.duo.FocusFilterPanel;
import com.altarel.photo.filter.editor.view.reshapeviews.ReshapeOverlayView;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.Stickers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the click, picture-saved, bottom-toolbar, visibility and show/hide callbacks itself,
 * so action bars, tool views and the GPU view all report back to this one object. Almost every
 * handler forwards to a hook on openBaseToolView and does nothing when no tool is open. The
 * fragment keeps a single rootView for its whole life and reuses it when the view is recreated.
 */
public class EditorFragment extends ToolFragment implements View.OnClickListener, GPUImageView.OnPictureSavedListener, BottomToolBarListener, VisibilityCallback, ShowHideCallback {
    /**
     * Busy flag held as LiveData. setBusy writes it, and onToolSelected flips it and wakes any
     * thread waiting on it. MutableLiveData.setValue must be called on the main thread, so both
     * writers have to run there.
     */
    private final MutableLiveData<Boolean> busyState = new MutableLiveData<>();
    private LinearLayout layerViewContainer;
    private ImageView panButton;
    private ImageView transformButton;
    private ImageView compareButton;
    private ImageView blackCompareButton;
    private ImageView rotateButton;
    private ImageView deleteButton;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView blurButton;
    private ImageView layerButton;
    private ImageView invertMaskButton;
    private ImageView multiLayerButton;
    private ImageView eraserButton;
    private ImageView resetButton;
    private ImageView genericButton;
    private ImageView softnessButton;
    private ImageView invertButton;
    private ImageView bgBlackButton;
    private ImageView bringToFrontButton;
    private ImageView sendToBackButton;
    private ImageView addTextButton;
    private ImageView bgSelectedButton;
    private ImageView exportImageView;
    private ImageView homeCompareButton;
    private ImageView homeUndoButton;
    private ImageView homeRedoButton;
    private ImageView zoomButton;
    private TextView cropSizeText;
    private TextView hintView;
    private TwoWaySlider twoWaySlider;
    private HistogramLevelView levelHistogram;
    private LinearLayout actionableContainer;
    private LinearLayout doodleContainer;
    private LinearLayout seekbarContainer;
    private SeekBar seekBar;
    private TextView seekbarTitle;
    private FrameLayout colorMenuFrame;
    private FrameLayout backdropProLayout;
    private String toolName;
    private String homeTitle;
    /**
     * GPU preview shared with every tool through setGPUImageView, with ExportManager and with the
     * application. It is package-visible and is found in onCreateView, so it is null before the
     * first view is created.
     */
    GPUImageView gpuImageView;
    /**
     * Source URI of the image being edited. It comes from the arguments or from onUriSelected, and
     * it is passed to UndoCache and BlendLayerManager when states are loaded.
     */
    private Uri imageUri = null;
    /**
     * The action bars that the compare, undo, redo and tick setters fan out to. Any of them may be
     * null, so each setter checks before use. toolbarSecondary is set only through
     * setSecondaryToolbar.
     */
    private OkCancelActionBar toolbarPrimary = null;
    private OkCancelActionBar toolbarSecondary = null;
    private OkCancelActionBar toolbarTertiary = null;
    private CutoutActionBar cutoutActionBar = null;
    private ExportManager exportManager;
    /**
     * Whether the current tool has a tutorial. It decides whether action bars show their tutorials
     * button, and it is set whenever a drawer item or store pick selects a tool.
     */
    public boolean tutorialsEnabled = false;
    /**
     * Snapshot of the application's current bitmap taken in loadInitialState. A non-null value
     * means an image is already held, and home is shown straight from it without decoding.
     */
    private Bitmap initialBitmap;
    private SliderBoxView sliderBox = null;
    /**
     * Main-looper handler. It posts the result of an export and the what's-new launch back to the
     * UI thread.
     */
    private Handler mainHandler;
    /**
     * Set once the home tools coachmark has actually been displayed. A fragment instance therefore
     * shows it at most once, even when the preference counter would still allow a second showing.
     */
    private boolean coachmarkShown = false;
    private HomeToolbarView homeToolbar = null;
    /**
     * Drawer id of the open tool, or -1 on home. Android resource ids are positive, so goBack
     * treats any value above 0 as a tool to close.
     */
    private int filterId = -1;
    /**
     * The single open tool. It is null on home, after an apply, and while a store pick in
     * ProductActivity is pending. Buttons, callbacks and lifecycle hooks forward to it, so code
     * reaching it must null-check unless a tool is known to be open.
     */
    private BaseToolView2 openBaseToolView;
    private int layoutResId = R.layout.fragment_home;

    /**
     * The handler is bound to the main looper whatever thread constructs the fragment.
     */
    public EditorFragment() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Stores a bitmap as the next undo state. Both counters advance only when UndoCache reports
     * success; on failure the history stays as it was. The count is written as newIndex + 1, which
     * drops any redo states past the new one. Example: after two undos, index is 0 and count is 3;
     * a save writes state 1 and sets the count to 2, so canRedo then gives false.
     */
    private void saveUndoState(Bitmap bitmap2) {
        int currentIndex = PrefsHelper.getIntPref(this.activity, "bundle_current_index_for_undo_states", -1);
        int newIndex = currentIndex + 1;
        if (UndoCache.saveUndoState(bitmap2, newIndex)) {
            PrefsHelper.putIntPref(PhotoApplication.getInstance2(), "bundle_current_index_for_undo_states", newIndex);
            PrefsHelper.putIntPref(PhotoApplication.getInstance2(), "bundle_index_count_for_undo_states", newIndex + 1);
        }
    }

    /**
     * True only when the open tool is a BaseToolView. instanceof also yields false for null, so
     * callers may cast right after this check without a separate null test.
     */
    private boolean isBaseToolView() {
        return this.openBaseToolView instanceof BaseToolView;
    }

    /**
     * Called after a successful save. Status -1 means the dialog was never shown: it is shown and
     * the status set to 0. Statuses 0 and 1 show nothing here. Any status above 1 shows it again
     * once more than 15 whole days have passed since the last showing. Every showing stores the
     * time and resets the status to 0.
     */
    private void maybeShowRateDialog() {
        int rateStatus = PrefsHelper.getIntPref(this.activity, "PREFF_RATE_STATUS_NEW", -1);
        if (rateStatus == -1) {
            new RateAppDialog(this.activity, -1).show();
            PrefsHelper.putLongPref(this.activity, "PREFF_RATE_LAST_SHOWN_NEW", System.currentTimeMillis());
            PrefsHelper.putIntPref(this.activity, "PREFF_RATE_STATUS_NEW", 0);
        } else if (rateStatus > 1) {
            long lastShown = PrefsHelper.getLongPref(this.activity, "PREFF_RATE_LAST_SHOWN_NEW", 0);
            // TimeUnit.convert truncates. 15.9 days becomes 15, which is not above 15, so the
            // dialog waits; 16 days shows it.
            if (TimeUnit.DAYS.convert(System.currentTimeMillis() - lastShown, TimeUnit.MILLISECONDS) > 15) {
                new RateAppDialog(this.activity, -1).show();
                PrefsHelper.putLongPref(this.activity, "PREFF_RATE_LAST_SHOWN_NEW", System.currentTimeMillis());
                PrefsHelper.putIntPref(this.activity, "PREFF_RATE_STATUS_NEW", 0);
            }
        }
    }

    /**
     * Discards the open tool and returns to home with the current bitmap. It logs a cancel event
     * when a tool was open, restores full view, zoom and the image's aspect ratio, and lets the
     * tool finish without applying. It then reloads the image into the GPU view, and
     * resetPreviewState runs goBack, drops the tool and clears the undo cache. The export button
     * is hidden last.
     */
    private void resetToOriginal() {
        if (this.openBaseToolView != null) {
            DrawerMenu.DrawerItem item = DrawerMenu.findItem(this.activity, this.filterId);
            // The analytics label comes from the drawer item for filterId. "None" is logged when
            // the drawer has no item for that id.
            AnalyticsTracker.getInstance().logItemEvent(item != null ? this.activity.getResources().getString(item.analyticsLabel) : "None", this.activity.getResources().getString(R.string.ga_photo_editor), this.activity.getResources().getString(R.string.ga_cancel));
        }
        getOptionsContainer().removeAllViews();
        this.gpuImageView.enableCompleteView(true);
        this.gpuImageView.getGPUImage().resetZoomEffect();
        this.gpuImageView.enableZoom(true);
        // The ratio is width over height; for example, a 4000x3000 bitmap gives 1.333. With no
        // current bitmap a square ratio of 1 is used.
        if (PhotoApplication.getInstance2().getCurrentBitmap() != null) {
            this.gpuImageView.setRatio((float) PhotoApplication.getInstance2().getCurrentBitmap().getWidth() / (float) PhotoApplication.getInstance2().getCurrentBitmap().getHeight());
        } else {
            this.gpuImageView.setRatio(1.0f);
        }
        resetViews();
        BaseToolView2 baseToolView2 = this.openBaseToolView;
        if (baseToolView2 != null) {
            baseToolView2.finishWithCallback(false, null);
        }
        // The GPU image is cleared before the current bitmap is reset and set, so the preview is
        // rebuilt from that bitmap alone.
        this.gpuImageView.clearImage();
        this.gpuImageView.resetImage(PhotoApplication.getInstance2().getCurrentBitmap());
        this.gpuImageView.setImage(PhotoApplication.getInstance2().getCurrentBitmap());
        BaseToolView2 baseToolView22 = this.openBaseToolView;
        if (baseToolView22 != null) {
            baseToolView22.finishWithCallback(false, null);
        }
        // goBack runs inside this call, so by the time it returns the screen is already back on
        // home.
        resetPreviewState();
        setHomeCompareVisible(true);
        this.gpuImageView.refreshLayout();
        this.gpuImageView.requestRender();
        this.exportManager.setExportVisible(false);
    }

    /**
     * Common end of an apply and of an external tool's result. If no tool is open, which both
     * callers ensure for the usual case by clearing openBaseToolView first, it goes back to home.
     * The undo cache is cleared either way, and the layout is refreshed only after an apply.
     */
    private void finishEditing(boolean isApplied) {
        if (this.openBaseToolView == null) {
            goBack();
        }
        // Every finishing path passes true here. Only onBitmapUpdated passes false.
        UndoCache.clearCacheAsync(true);
        if (isApplied) {
            this.gpuImageView.refreshLayout();
        }
    }

    /**
     * Resets the editing UI after an apply. It removes tool options, stores the edit-status flag
     * as true, restores full view and zoom, clears tool controls through resetViews, makes the
     * preview fully opaque and hides export.
     */
    private void onEditFinished() {
        getOptionsContainer().removeAllViews();
        PrefsHelper.putBooleanPref(this.activity, "PREFF_EDIT_STATUS", true);
        this.gpuImageView.enableCompleteView(true);
        this.gpuImageView.getGPUImage().resetZoomEffect();
        this.gpuImageView.enableZoom(true);
        resetViews();
        this.gpuImageView.setAlpha(1.0f);
        this.exportManager.setExportVisible(false);
    }

    /**
     * Builds the arguments bundle that loadInitialState reads. IMAGE_URI is added only for a
     * non-null URI. FILTER_ID is always present, and -1 means open home with no tool.
     */
    public static Bundle newInstance(Uri imageUri, int filterId) {
        Bundle bundle = new Bundle();
        if (imageUri != null) {
            bundle.putParcelable("IMAGE_URI", imageUri);
        }
        bundle.putInt("FILTER_ID", filterId);
        return bundle;
    }

    /**
     * Names the output after the current time in milliseconds, as <millis>.png or <millis>.jpg, in
     * a fixed subfolder of the public Pictures directory. That folder is created when missing.
     */
    private File createOutputFile(boolean isPng) {
        File myDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(myDir, "PhotoFilterEditor/" + String.valueOf(System.currentTimeMillis()) + (isPng ? ".png" : ".jpg"));
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Marks the history as empty: current index -1 and count 0. Both canUndo and canRedo then give
     * false.
     */
    private void resetUndoState() {
        PrefsHelper.putIntPref(this.activity, "bundle_current_index_for_undo_states", -1);
        PrefsHelper.putIntPref(this.activity, "bundle_index_count_for_undo_states", 0);
    }

    /**
     * Maps the URL type of the picked sticker's parent collection to the drawer id of the tool
     * that handles it. backdrop maps to the backdrop tool, sticker or collection to the sticker
     * tool, frame to the frame tool, and effect to the light-mix tool. A null type or any other
     * type gives -1, and onActivityResult then ignores the pick.
     */
    private int getDrawerIdForType(Stickers selectedParentSticker) {
        UrlTypes.TYPE urlType = selectedParentSticker.getUrlType();
        if (urlType == null) {
            return -1;
        }
        int drawerId = -1;
        if (urlType == UrlTypes.TYPE.backdrop) {
            drawerId = R.id.drawer_social_backdrop;
        }
        // backdrop matches none of the branches below, so the backdrop id set above is kept.
        if (urlType == UrlTypes.TYPE.collection || urlType == UrlTypes.TYPE.sticker) {
            drawerId = R.id.drawer_social_stickers;
        } else if (urlType == UrlTypes.TYPE.frame) {
            drawerId = R.id.drawer_social_frame;
        } else if (urlType == UrlTypes.TYPE.effect) {
            drawerId = R.id.drawer_creative_lightmix;
        }
        return drawerId;
    }

    /**
     * Schedules a tap target over the action bar's info button; tapping it opens the tool's
     * tutorial through onRestore. It needs a tutorial for this tool and no pending deep-link
     * target. It is shown only while this tool type's counter is below 1 and the total across
     * tools is below 6, so at most six such coachmarks ever appear. Both counters rise as soon as
     * it is scheduled, even if the info button is not found 250 ms later.
     */
    private void showCoachmark(final String prefKey) {
        if (!TutorialsManager.getInstance().hasTutorialForToolId(this.activity, this.filterId)) {
            return;
        }
        if (DeeplinkManager.getInstance().getTarget(this.activity) != -1) {
            return;
        }
        TutorialsManager.Type toolType = TutorialsManager.getInstance().getTypeForToolId(this.activity, this.filterId);
        // With no tutorial type, the counter key is prefKey alone, so every such tool shares one
        // counter.
        String typeName = toolType != null ? toolType.name() : "";
        int coachCount = PrefsHelper.getIntPref(this.activity, typeName + prefKey, 0);
        int visitCount = PrefsHelper.getIntPref(this.activity, "PREFF_TOTAL_VISIT_COACHMARK_COUNT", 0);
        if (coachCount < 1 && visitCount < 6) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    View iconInfo = null;
                    EditorBaseActivity editorBaseActivity = EditorFragment.this.activity;
                    // The info button is only looked up on the control tools of a LightxActivity
                    // host. With any other activity, or no such button, nothing is shown.
                    if ((editorBaseActivity instanceof LightxActivity) && ((LightxActivity) editorBaseActivity).getControlTools() != null && ((LightxActivity) EditorFragment.this.activity).getControlTools().findViewById(R.id.btnInfo) != null) {
                        iconInfo = ((LightxActivity) EditorFragment.this.activity).getControlTools().findViewById(R.id.btnInfo);
                    }
                    if (iconInfo != null) {
                        Drawable infoDrawable = ContextCompat.getDrawable(EditorFragment.this.activity, R.drawable.ic_action_info);
                        com.getkeepsafe.taptargetview.TapTargetView.showFor(EditorFragment.this.activity, com.getkeepsafe.taptargetview.TapTarget.forView(iconInfo.findViewById(R.id.btnInfo), EditorFragment.this.activity.getString(R.string.string_watch_title), EditorFragment.this.activity.getString(R.string.tap_to_watch_tutorial)).outerCircleColor(R.color.colorAccent).outerCircleAlpha(0.85f).targetCircleColor(R.color.white).titleTextSize(20).descriptionTextSize(16).titleTextColor(R.color.white).descriptionTextColor(R.color.svg_text_color).textTypeface(Typeface.SANS_SERIF).dimColor(R.color.content_background).drawShadow(true).cancelable(true).tintTarget(true).transparentTarget(false).icon(infoDrawable).targetRadius(24), new com.getkeepsafe.taptargetview.TapTargetView.Listener() {
                            @Override
                            public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView view) {
                                super.onTargetClick(view);
                                // The tool may have been closed before the tap, hence the check.
                                if (EditorFragment.this.openBaseToolView != null) {
                                    EditorFragment.this.openBaseToolView.onRestore();
                                }
                            }
                        });
                    }
                }
            }, 250);
            PrefsHelper.putIntPref(this.activity, typeName + prefKey, coachCount + 1);
            PrefsHelper.putIntPref(this.activity, "PREFF_TOTAL_VISIT_COACHMARK_COUNT", visitCount + 1);
        }
    }

    /**
     * Creates the home toolbar once and reuses it afterwards. Its view is detached from any
     * earlier parent first, because Android throws when a view that still has a parent is added to
     * another container.
     */
    private View getHomeToolbarView() {
        if (this.homeToolbar == null) {
            this.homeToolbar = new HomeToolbarView(this.activity, this);
        }
        View view = this.homeToolbar.getPopulatedView();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * The three cutout variants, backdrop and eraser count as full-screen. attachCurrentTool uses
     * this only to decide how the ad container is treated.
     */
    private boolean isFullscreenTool() {
        int selectedId = this.filterId;
        return selectedId == R.id.drawer_creative_cutout || selectedId == R.id.drawer_creative_cutout_lasso || selectedId == R.id.drawer_creative_cutout_lasso_magic || selectedId == R.id.drawer_social_backdrop || selectedId == R.id.drawer_creative_eraser;
    }

    /**
     * Builds a SliderBoxView labelled as a radius, starting at 50. It is shown in the left panel
     * only when showSlider is set; otherwise it is just kept in sliderBox for getSliderBox. While
     * dragging, the host's brush preview follows the raw progress. On release the callback
     * receives a radius from 1 to 20.
     */
    private void showRadiusSlider(final OpacityCallback brushRadiusCallback, boolean showSlider) {
        getSliderContainer().removeAllViews();
        ((LightxActivity) this.activity).setBrushRadius(50);
        this.sliderBox = new SliderBoxView(this.activity, this);
        this.sliderBox.configureSlider(this.activity.getString(R.string.string_collage_radius), 50, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((LightxActivity) EditorFragment.this.activity).setBrushRadius(progress);
                if (seekBar.getProgress() != progress && fromUser) {
                    ((LightxActivity) EditorFragment.this.activity).showBrushProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                ((LightxActivity) EditorFragment.this.activity).setBrushRadius(seekBar.getProgress());
                ((LightxActivity) EditorFragment.this.activity).showBrushProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is clamped to 1..99 and scaled to twentieths, rounded up. 0 becomes 1,
                // giving 0.2 and so 1. 50 gives 10. 100 becomes 99, giving 19.8 and so 20. The
                // callback never receives 0.
                if (brushRadiusCallback != null) {
                    int fixedProgress = seekBar.getProgress();
                    if (fixedProgress == 0) {
                        fixedProgress++;
                    } else if (fixedProgress == 100) {
                        fixedProgress--;
                    }
                    brushRadiusCallback.onOpacityChanged((int) Math.ceil((double) ((fixedProgress * 20) / 100.0f)));
                }
                ((LightxActivity) EditorFragment.this.activity).hideBrushProgress();
            }
        }, new StateCallback() {
            @Override
            public void onReset() {
                // Resetting the slider slides the left panel away.
                ViewAnimations.hideLeftPanel(EditorFragment.this);
            }

            @Override
            public void onRelease() {
            }
        });
        // The slider is removed and added again only when it produced a view, and the left panel
        // then slides in.
        if (showSlider) {
            View sliderView = this.sliderBox.getPopulatedView();
            if (sliderView != null) {
                getSliderContainer().removeAllViews();
                getSliderContainer().addView(sliderView);
                ViewAnimations.showLeftPanel(this);
            }
        }
    }

    /**
     * Points at the home toolbar's tools button after 150 ms; a tap opens the tools bottom sheet.
     * The what's-new screen takes precedence on its single first call, so the coachmark waits for
     * a later call. It is scheduled while the preference counter is below 2 and this fragment has
     * not shown it. The counter rises at scheduling, but coachmarkShown is set only once the
     * target is really displayed while the activity is active.
     */
    private void showToolsCoachmark(final String prefKey) {
        if (showWhatsNewIfNeeded()) {
            return;
        }
        int coachCount = PrefsHelper.getIntPref(this.activity, prefKey, 0);
        if (coachCount < 2 && !this.coachmarkShown) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    View iconTools = null;
                    EditorBaseActivity editorBaseActivity = EditorFragment.this.activity;
                    if ((editorBaseActivity instanceof LightxActivity) && ((LightxActivity) editorBaseActivity).getToolbarPrimary() != null && ((LightxActivity) EditorFragment.this.activity).getToolbarPrimary().findViewById(R.id.btnTools) != null) {
                        iconTools = ((LightxActivity) EditorFragment.this.activity).getToolbarPrimary().findViewById(R.id.btnTools);
                    }
                    if (iconTools != null && EditorFragment.this.activity.isActivityActive()) {
                        Drawable editDrawable = ContextCompat.getDrawable(EditorFragment.this.activity, R.drawable.ic_action_edit);
                        com.getkeepsafe.taptargetview.TapTargetView.showFor(EditorFragment.this.activity, com.getkeepsafe.taptargetview.TapTarget.forView(iconTools.findViewById(R.id.btnTools), EditorFragment.this.activity.getString(R.string.string_tap_title), EditorFragment.this.activity.getString(R.string.tap_to_edit_photo)).outerCircleColor(R.color.colorAccent).outerCircleAlpha(0.85f).targetCircleColor(R.color.white).titleTextSize(20).descriptionTextSize(16).titleTextColor(R.color.white).descriptionTextColor(R.color.svg_text_color).textTypeface(Typeface.SANS_SERIF).dimColor(R.color.content_background).drawShadow(true).cancelable(true).tintTarget(true).transparentTarget(false).icon(editDrawable).targetRadius(28), new com.getkeepsafe.taptargetview.TapTargetView.Listener() {
                            @Override
                            public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView view) {
                                super.onTargetClick(view);
                                ((LightxActivity) EditorFragment.this.activity).showBottomSheet();
                            }
                        });
                        EditorFragment.this.coachmarkShown = true;
                    }
                }
            }, 150);
            PrefsHelper.putIntPref(this.activity, prefKey, coachCount + 1);
        }
    }

    private void setHomeCompareVisible(boolean visible) {
        ImageView imageView = this.homeCompareButton;
        if (imageView != null) {
            imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows an already decoded bitmap on home. It locks the drawer to filterId, empties the undo
     * history, stores the bitmap as current and shows it unfiltered, bottom-aligned, with its own
     * aspect ratio. The home toolbar goes into the tool container. When filterId names a drawer
     * item, that tool is opened next, so a start request for a tool ends inside that tool. A null
     * bitmap does nothing.
     */
    private void setHomeImage(Bitmap bitmap) {
        this.gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        if (bitmap != null) {
            this.activity.setDrawerLocked(this.filterId);
            this.activity.openRightDrawer();
            // History is emptied before this bitmap replaces the current one, so no old state
            // belongs to the new image.
            onBitmapChanged(bitmap, null);
            this.application.setCurrentBitmap(bitmap);
            this.gpuImageView.setRatio((float) bitmap.getWidth() / (float) bitmap.getHeight());
            this.gpuImageView.setImage(this.application.getCurrentBitmap());
            // A plain GPUImageFilter draws the image unchanged.
            this.gpuImageView.setFilter(new GPUImageFilter());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.gpuImageView.getLayoutParams();
            // The rule is added to the existing layout params, so the view's other layout rules
            // are kept.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.gpuImageView.setLayoutParams(params);
            if (getToolContainer() != null) {
                getToolContainer().removeAllViews();
                getToolContainer().addView(getHomeToolbarView());
                getToolContainer().setVisibility(View.VISIBLE);
            }
            this.activity.updateFragmentState(true);
            ((LightxActivity) this.activity).getAdContainer();
            getClass().getName();
            // Home may trigger the what's-new screen or the tools coachmark here.
            showToolsCoachmark("PREFF_HOME_TOOLBAR_COUNT");
            if (this.filterId > -1) {
                DrawerMenu.DrawerItem item = DrawerMenu.findItem(this.activity, this.filterId);
                if (item != null) {
                    openDrawerItem(item);
                }
            }
        }
    }

    /**
     * Acts only while the paywall should show. It inflates the premium banner, uses trial wording
     * when a promotion is available and the plain offer otherwise, and replaces the ad container's
     * contents with the banner. Tapping the banner starts the purchase flow tagged as the home
     * promotion banner.
     */
    private void showProBanner() {
        if (PurchaseManager.getInstance().shouldShowPaywall()) {
            // Inflated with attachToRoot false, so it takes layout params from the ad container
            // but is only added below once the container is known to exist.
            View premiumView = LayoutInflater.from(this.activity).inflate(R.layout.layout_premium, ((LightxActivity) this.activity).getAdContainer(), false);
            TextView titleText = (TextView) premiumView.findViewById(R.id.text);
            TextView subtitleText = (TextView) premiumView.findViewById(R.id.subtext);
            FontUtils.applyFont(this.activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, titleText);
            FontUtils.applyFont(this.activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, subtitleText);
            if (PurchaseManager.getInstance().isPromotionAvailable()) {
                PrefsHelper.getStringPref(getActivity(), "PREF_PURCHASE_FREE_TRIAL_DAYS");
                titleText.setText(this.activity.getResources().getString(R.string.string_continue_with));
                subtitleText.setText(R.string.trial_join_lightx_pro);
            } else {
                titleText.setText(R.string.get_lightx_pro);
                subtitleText.setText(R.string.unlimited_access);
            }
            premiumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditorFragment.this.activity.startPurchaseIntent(Constants.PurchaseIntentType.HOME_PROMOTION_BANNER);
                }
            });
            if (((LightxActivity) this.activity).getAdContainer() != null) {
                ((LightxActivity) this.activity).getAdContainer().removeAllViews();
                ((LightxActivity) this.activity).getAdContainer().addView(premiumView);
            }
        }
    }

    /**
     * Builds the tool for filterId from the current bitmap. Most cases create the view, give it
     * the GPU view and bitmap, attach its overlay, show a coachmark and a hint, then break to the
     * shared tail. Cases that return either call attachCurrentTool themselves or start
     * ProductActivity and wait for onActivityResult. With no current bitmap only the load error
     * appears.
     */
    private void openSelectedTool() {
        Bitmap bitmap = this.application.getCurrentBitmap();
        // Complete view and zoom start off. Many cases turn complete view back on for their own
        // tool.
        this.gpuImageView.enableCompleteView(false);
        this.gpuImageView.enableZoom(false);
        ((PhotoApplication) this.application).setGpuImageView(this.gpuImageView);
        setHomeButtonsVisible(false);
        getClass().getName();
        clearToolPanel();
        // Cleared first, so a case that builds nothing leaves no tool: the default case, text
        // design on an unsupported device, or a store launch. The tail then only adjusts the
        // toolbar.
        this.openBaseToolView = null;
        if (bitmap != null) {
            switch (this.filterId) {
                case R.id.drawer_creative_blend:
                    // BlendLayerManager is set up from the URI of the current undo state before
                    // the blend tool is created.
                    BlendLayerManager.create(UndoCache.getUndoStateUri(this.imageUri));
                    this.openBaseToolView = new BlendToolView(this.activity, this);
                    // Alpha blending in the GPU view is switched off for this tool. goBack
                    // switches it on again.
                    this.gpuImageView.setIsAlphaBlendEnabledAndRender(false);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlay(this.openBaseToolView.getOverlappingView());
                    showCoachmark("PREFF_INFO_VISIT_COUNT");
                    showToolHint(getString(R.string.string_blend), true);
                    break;
                case R.id.drawer_creative_colormix:
                    this.gpuImageView.enableCompleteView(true);
                    this.openBaseToolView = new ColorMixView(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlay(this.openBaseToolView.getOverlappingView());
                    showCoachmark("PREFF_INFO_VISIT_COUNT");
                    showToolHint(getString(R.string.string_colormix), true);
                    break;
                // The cutout variants and the eraser return after attaching, so the tail does not
                // run for them: no home compare change, layout refresh or deep-link page.
                case R.id.drawer_creative_cutout:
                    this.gpuImageView.enableCompleteView(true);
                    this.openBaseToolView = new CreativeCutoutView(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    ((CreativeCutoutView) this.openBaseToolView).setCompareView(this.compareButton);
                    ((CreativeCutoutView) this.openBaseToolView).setBlackCompareView(this.bgBlackButton);
                    attachOverlay(this.openBaseToolView.getOverlappingView());
                    attachCurrentTool();
                    showVisitCoachmark("PREFF_CUTOUT_VISIT_COUNT");
                    return;
                case R.id.drawer_creative_cutout_lasso:
                    this.gpuImageView.enableCompleteView(true);
                    this.openBaseToolView = new CutoutView(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    ((CutoutView) this.openBaseToolView).setCompareView(this.compareButton);
                    ((CutoutView) this.openBaseToolView).setBlackCompareView(this.bgBlackButton);
                    ((CutoutView) this.openBaseToolView).setIntermediateBackListener(this);
                    attachOverlay(this.openBaseToolView.getOverlappingView());
                    attachCurrentTool();
                    showVisitCoachmark("PREFF_CUTOUT_LASSO_VISIT_COUNT");
                    return;
                case R.id.drawer_creative_cutout_lasso_magic:
                    this.gpuImageView.enableCompleteView(true);
                    this.openBaseToolView = new CutoutToolView(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    ((CutoutToolView) this.openBaseToolView).setCompareView(this.compareButton);
                    ((CutoutToolView) this.openBaseToolView).setBlackCompareView(this.bgBlackButton);
                    ((CutoutToolView) this.openBaseToolView).setIntermediateBackListener(this);
                    attachOverlay(this.openBaseToolView.getOverlappingView());
                    attachCurrentTool();
                    return;
                case R.id.drawer_creative_eraser:
                    this.gpuImageView.enableCompleteView(true);
                    this.openBaseToolView = new EraserToolView(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlay(this.openBaseToolView.getOverlappingView());
                    attachCurrentTool();
                    showVisitCoachmark("PREFF_ERASER_VISIT_COUNT");
                    return;
                // Light mix, backdrop, frame and, on devices Utils does not support, stickers are
                // picked in ProductActivity first. onActivityResult then builds the tool from the
                // pick.
                case R.id.drawer_creative_lightmix:
                    Intent intent = new Intent(this.activity, ProductActivity.class);
                    intent.putExtra("type", UrlTypes.TYPE.effect);
                    intent.putExtra("drawer_id", R.id.drawer_creative_lightmix);
                    // A pending deep link's entity id is passed on, so the store can open that
                    // item.
                    intent.putExtra("entity_id", DeeplinkManager.getInstance().getEntityId());
                    startActivityForResult(intent, 1005);
                    this.gpuImageView.refreshLayout();
                    return;
                case R.id.drawer_instant_artistic:
                    this.openBaseToolView = new ArtisticFilterPage(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    showCoachmark("PREFF_INFO_VISIT_COUNT");
                    showToolHint(getString(R.string.string_instant_artistic), true);
                    break;
                case R.id.drawer_instant_filter:
                    this.openBaseToolView = new FilterEditorView(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlayPanel(this.openBaseToolView.getOverlappingView());
                    showCoachmark("PREFF_INFO_VISIT_COUNT");
                    showToolHint(getString(R.string.string_instant_filter), true);
                    break;
                case R.id.drawer_instant_selfie:
                    this.gpuImageView.enableCompleteView(true);
                    this.openBaseToolView = new SelfieFilterView(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlay(this.openBaseToolView.getOverlappingView());
                    showCoachmark("PREFF_INFO_VISIT_COUNT");
                    break;
                case R.id.drawer_protools_balance:
                    this.openBaseToolView = new BrushTool(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlayPanel(this.openBaseToolView.getOverlappingView());
                    hideToolControls();
                    showCoachmark("PREFF_INFO_VISIT_COUNT");
                    break;
                case R.id.drawer_protools_curve:
                    this.openBaseToolView = new CurveView(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlayPanel(this.openBaseToolView.getOverlappingView());
                    showVisitCoachmark("PREFF_CURVE_VISIT_COUNT");
                    setInvertMaskVisible(true);
                    break;
                case R.id.drawer_protools_doodle:
                    this.gpuImageView.enableCompleteView(true);
                    this.openBaseToolView = new DoodleBaseView(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlayPanel(this.openBaseToolView.getOverlappingView());
                    showCoachmark("PREFF_INFO_VISIT_COUNT");
                    showToolHint(getString(R.string.string_draw_mesg_doodle), false);
                    break;
                case R.id.drawer_protools_level:
                    this.openBaseToolView = new LevelFilterView(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlayPanel(this.openBaseToolView.getOverlappingView());
                    setPanButtonVisible(false);
                    setTransformVisible(false);
                    setBlurButtonVisible(false);
                    setZoomButtonVisible(false);
                    setDeleteVisible(false);
                    setRotateButtonVisible(false);
                    hideToolControls();
                    setInvertMaskVisible(true);
                    showCoachmark("PREFF_INFO_VISIT_COUNT");
                    break;
                case R.id.drawer_selective_brush:
                    this.gpuImageView.enableCompleteView(true);
                    // The brush tool is built with a null callback, while most other tools receive
                    // this fragment.
                    this.openBaseToolView = new BrushFilterView(this.activity, null);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlay(this.openBaseToolView.getOverlappingView());
                    showCoachmark("PREFF_INFO_VISIT_COUNT");
                    showToolHint(getString(R.string.string_brush), true);
                    break;
                case R.id.drawer_selective_duo:
                    this.gpuImageView.enableCompleteView(true);
                    this.openBaseToolView = new DuoFilterTool(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlay(this.openBaseToolView.getOverlappingView());
                    showVisitCoachmark("PREFF_DUO_VISIT_COUNT");
                    setInvertVisible(true);
                    showToolHint(getString(R.string.string_duo), true);
                    break;
                case R.id.drawer_selective_point:
                    this.openBaseToolView = new SelectiveToolPanel(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlayPanel(this.openBaseToolView.getOverlappingView());
                    showCoachmark("PREFF_INFO_VISIT_COUNT");
                    showToolHint(getString(R.string.string_selective_point), true);
                    break;
                case R.id.drawer_selective_splash:
                    this.gpuImageView.enableCompleteView(true);
                    this.openBaseToolView = new SelectiveSplashView(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlay(this.openBaseToolView.getOverlappingView());
                    showVisitCoachmark("PREFF_SPLASH_VISIT_COUNT");
                    showToolHint(getString(R.string.string_selective_splash), true);
                    break;
                case R.id.drawer_selective_vignette:
                    this.openBaseToolView = new VignetteView(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlayPanel(this.openBaseToolView.getOverlappingView());
                    showCoachmark("PREFF_INFO_VISIT_COUNT");
                    showToolHint(getString(R.string.string_vignette), true);
                    break;
                case R.id.drawer_shape_perspective:
                    this.openBaseToolView = new PerspectiveView(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlayPanel(this.openBaseToolView.getOverlappingView());
                    showCoachmark("PREFF_INFO_VISIT_COUNT");
                    showToolHint(getString(R.string.string_shape_perspective), true);
                    break;
                case R.id.drawer_shape_refine:
                    this.gpuImageView.enableCompleteView(true);
                    this.openBaseToolView = new RefineTool(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlay(this.openBaseToolView.getOverlappingView());
                    showCoachmark("PREFF_INFO_VISIT_COUNT");
                    break;
                case R.id.drawer_shape_reshape:
                    this.openBaseToolView = new ReshapeOverlayView(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlayPanel(this.openBaseToolView.getOverlappingView());
                    showCoachmark("PREFF_INFO_VISIT_COUNT");
                    showToolHint(getString(R.string.string_reshape), true);
                    break;
                // Backdrop breaks instead of returning, so the tail runs with no tool open.
                case R.id.drawer_social_backdrop:
                    Intent backdropIntent = new Intent(this.activity, ProductActivity.class);
                    backdropIntent.putExtra("type", UrlTypes.TYPE.backdrop);
                    backdropIntent.putExtra("drawer_id", R.id.drawer_social_backdrop);
                    backdropIntent.putExtra("entity_id", DeeplinkManager.getInstance().getEntityId());
                    startActivityForResult(backdropIntent, 1005);
                    this.gpuImageView.refreshLayout();
                    break;
                case R.id.drawer_social_collage:
                    this.openBaseToolView = new CollageTool(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlayPanel(this.openBaseToolView.getOverlappingView());
                    showCoachmark("PREFF_INFO_VISIT_COUNT");
                    showToolHint(getString(R.string.string_social_grid), true);
                    break;
                case R.id.drawer_social_frame:
                    Intent frameIntent = new Intent(this.activity, ProductActivity.class);
                    frameIntent.putExtra("type", UrlTypes.TYPE.frame);
                    frameIntent.putExtra("drawer_id", R.id.drawer_social_frame);
                    frameIntent.putExtra("entity_id", DeeplinkManager.getInstance().getEntityId());
                    startActivityForResult(frameIntent, 1005);
                    this.gpuImageView.refreshLayout();
                    return;
                case R.id.drawer_social_freehand:
                    this.openBaseToolView = new FreestyleView(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlayPanel(this.openBaseToolView.getOverlappingView());
                    showCoachmark("PREFF_INFO_VISIT_COUNT");
                    showToolHint(getString(R.string.string_tap_mesg_freestyle), true);
                    break;
                case R.id.drawer_social_stickers:
                    // Supported devices edit stickers as layers on the image; others pick them in
                    // the store first.
                    if (Utils.isDeviceSupported(this.activity)) {
                        this.gpuImageView.enableCompleteView(true);
                        this.openBaseToolView = new LayerToolView(this.activity, this);
                        ((LayerToolView) this.openBaseToolView).setLayerType(LayerType.STICKER);
                        this.openBaseToolView.setGPUImageView(this.gpuImageView);
                        this.openBaseToolView.setBitmap(bitmap);
                        // The overlay attach and the layer editor run after 50 ms. The null check
                        // skips them if the tool was closed in the meantime.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (EditorFragment.this.openBaseToolView != null) {
                                    ((LayerToolView) EditorFragment.this.openBaseToolView).openLayerEditor(false);
                                    EditorFragment.this.attachOverlay(EditorFragment.this.openBaseToolView.getOverlappingView());
                                }
                            }
                        }, 50);
                        break;
                    } else {
                        Intent productIntent = new Intent(this.activity, ProductActivity.class);
                        productIntent.putExtra("type", UrlTypes.TYPE.sticker);
                        productIntent.putExtra("drawer_id", R.id.drawer_social_stickers);
                        productIntent.putExtra("entity_id", DeeplinkManager.getInstance().getEntityId());
                        startActivityForResult(productIntent, 1005);
                        this.gpuImageView.refreshLayout();
                        break;
                    }
                case R.id.drawer_tools_adjustment:
                    this.openBaseToolView = new AdjustmentViewFilters(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    attachOverlayPanel(this.openBaseToolView.getOverlappingView());
                    setInvertMaskVisible(true);
                    showVisitCoachmark("PREFF_ADJUSTMENT_VISIT_COUNT");
                    showToolHint(getString(R.string.string_adjustment), true);
                    break;
                case R.id.drawer_tools_focus:
                    this.gpuImageView.enableCompleteView(true);
                    this.openBaseToolView = new FocusFilterPanel(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    // Focus prepares its bitmap asynchronously behind a loading dialog. The
                    // overlay is attached and the dialog dismissed only when applyBitmap
                    // completes.
                    this.activity.showDefaultLoadingDialog(false);
                    this.openBaseToolView.applyBitmap(bitmap, new SaveCallback2() {
                        @Override
                        public void onComplete() {
                            EditorFragment editorFragment = EditorFragment.this;
                            editorFragment.attachOverlay(editorFragment.openBaseToolView.getOverlappingView());
                            EditorFragment.this.activity.dismissLoadingDialog();
                        }
                    });
                    setInvertVisible(true);
                    attachCurrentTool();
                    showToolHint(getString(R.string.string_focus), true);
                    return;
                case R.id.drawer_tools_shape:
                    this.gpuImageView.enableCompleteView(true);
                    this.openBaseToolView = new LayerView(this.activity, this);
                    ((LayerView) this.openBaseToolView).setLayerType(LayerType.SHAPE);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (EditorFragment.this.openBaseToolView != null) {
                                EditorFragment.this.attachOverlay(EditorFragment.this.openBaseToolView.getOverlappingView());
                            }
                        }
                    }, 50);
                    ((LayerView) this.openBaseToolView).openLayerEditor(false);
                    break;
                case R.id.drawer_tools_text:
                    // The text tool is given neither the GPU view nor the bitmap here. Only its
                    // overlay panel is attached, after 100 ms.
                    this.openBaseToolView = new TextToolView(this.activity, this);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (EditorFragment.this.openBaseToolView != null) {
                                EditorFragment.this.attachOverlayPanel(EditorFragment.this.openBaseToolView.getOverlappingView());
                            }
                        }
                    }, 100);
                    break;
                case R.id.drawer_tools_text_design:
                    // On unsupported devices, text design leaves openBaseToolView null.
                    if (Utils.isDeviceSupported(this.activity)) {
                        this.gpuImageView.enableCompleteView(true);
                        this.openBaseToolView = new LayerView(this.activity, this);
                        ((LayerView) this.openBaseToolView).setLayerType(LayerType.TEXT);
                        this.openBaseToolView.setGPUImageView(this.gpuImageView);
                        this.openBaseToolView.setBitmap(bitmap);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (EditorFragment.this.openBaseToolView != null) {
                                    EditorFragment.this.attachOverlay(EditorFragment.this.openBaseToolView.getOverlappingView());
                                    ((LayerEditView) EditorFragment.this.openBaseToolView).editOrAddLayer(false);
                                }
                            }
                        }, 100);
                    }
                    break;
                case R.id.drawer_tools_transform:
                    this.openBaseToolView = new TransformTool(this.activity, this);
                    this.openBaseToolView.setGPUImageView(this.gpuImageView);
                    this.openBaseToolView.setBitmap(bitmap);
                    showCoachmark("PREFF_INFO_VISIT_COUNT");
                    break;
                default:
                    break;
            }
            // Shared tail for cases that break. It wires the tool into the UI, hides the home
            // compare button, refreshes the layout and opens the deep-link page, if any.
            attachCurrentTool();
            setHomeCompareVisible(false);
            this.gpuImageView.refreshLayout();
            BaseToolView2 baseToolView2 = this.openBaseToolView;
            if (baseToolView2 != null) {
                baseToolView2.setDefaultPage(DeeplinkManager.getInstance().getEntityId());
            }
        } else {
            // Reached only when the application holds no current bitmap.
            showLoadError();
        }
    }

    /**
     * Decodes uri into the GPU view asynchronously behind a loading dialog. On success the bitmap
     * becomes current, a copy becomes the temp bitmap, the home toolbar is shown, any requested
     * tool opens, and undo history is emptied. The temp bitmap is what resetPreviewImage(true) and
     * the undo and redo fallback show. A null result shows the load error; a null uri does nothing
     * at all.
     */
    private void loadImageFromUri(final Uri uri) {
        if (uri != null) {
            this.activity.setDrawerLocked(this.filterId);
            EditorBaseActivity editorBaseActivity = this.activity;
            editorBaseActivity.showLoadingDialog(Boolean.FALSE, editorBaseActivity.getString(R.string.string_loading));
            this.gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            this.gpuImageView.clearImage();
            // The GPUImage may not exist yet before the first load, hence the check.
            if (this.gpuImageView.getGPUImage() != null) {
                this.gpuImageView.getGPUImage().resetZoomEffect();
                this.gpuImageView.enableZoom(true);
            }
            this.gpuImageView.setImage(uri, new GPUImage.OnImageLoadedListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    EditorFragment.this.activity.dismissLoadingDialog();
                    if (bitmap != null) {
                        EditorFragment.this.application.setCurrentBitmap(bitmap);
                        EditorFragment.this.application.setTempBitmap(Utils.copyBitmap(bitmap));
                        EditorFragment.this.gpuImageView.setFilter(new GPUImageFilter());
                        EditorFragment.this.gpuImageView.setRatio((float) bitmap.getWidth() / (float) bitmap.getHeight());
                        EditorFragment.this.activity.updateFragmentState(true);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) EditorFragment.this.gpuImageView.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        EditorFragment.this.gpuImageView.setLayoutParams(params);
                        if (EditorFragment.this.getToolContainer() != null) {
                            EditorFragment.this.getToolContainer().removeAllViews();
                            EditorFragment.this.getToolContainer().addView(EditorFragment.this.getHomeToolbarView());
                            EditorFragment.this.getToolContainer().setVisibility(View.VISIBLE);
                        }
                        ((LightxActivity) EditorFragment.this.activity).getAdContainer();
                        EditorFragment.this.getClass().getName();
                        EditorFragment.this.showToolsCoachmark("PREFF_HOME_TOOLBAR_COUNT");
                        if (EditorFragment.this.filterId > -1) {
                            DrawerMenu.DrawerItem item = DrawerMenu.findItem(EditorFragment.this.activity, EditorFragment.this.filterId);
                            if (item != null) {
                                EditorFragment.this.openDrawerItem(item);
                            }
                        }
                        // History is emptied last, after a requested tool may already have opened.
                        EditorFragment.this.onBitmapChanged(bitmap, uri);
                        return;
                    }
                    // Reached only when decoding gave no bitmap.
                    EditorFragment.this.showLoadError();
                }
            });
        }
    }

    /**
     * Points ExportManager at the tool and its mode, and chooses how the export size is found.
     * Freestyle reports the tool view's own size, Collage registers its own provider, and any
     * other tool clears the provider. The selfie tool's view is released, and the transform tool
     * hides the export button.
     */
    private void configureExportFor(BaseToolView2 page, int filterId2) {
        this.exportManager.setMode(filterId2);
        this.exportManager.setEditorView(page);
        BaseToolView2 baseToolView2 = this.openBaseToolView;
        if (baseToolView2 instanceof FreestyleView) {
            // The provider reads openBaseToolView when asked, not now, so it follows whichever
            // tool is open at export time.
            this.exportManager.setSizeProvider(new ExportManager.SizeProvider() {
                @Override
                public int getHeight() {
                    return EditorFragment.this.openBaseToolView.getHeight();
                }

                @Override
                public int getWidth() {
                    return EditorFragment.this.openBaseToolView.getWidth();
                }
            });
        } else if (baseToolView2 instanceof CollageTool) {
            ((CollageTool) baseToolView2).registerSizeProvider();
        } else {
            // Collage registers its own size provider above; every other tool clears it.
            this.exportManager.setSizeProvider(null);
        }
        BaseToolView2 baseToolView22 = this.openBaseToolView;
        if (baseToolView22 instanceof SelfieFilterView) {
            ((SelfieFilterView) baseToolView22).releaseToolView();
        }
        if (this.openBaseToolView instanceof TransformTool) {
            this.exportManager.setExportVisible(false);
        }
    }

    /**
     * Returns true only on the first call while the preference flag is unset. The flag is stored
     * before WhatsNewActivity is started 150 ms later, so every later call returns false straight
     * away.
     */
    private boolean showWhatsNewIfNeeded() {
        if (!PrefsHelper.getBooleanPref(this.activity, "PREFF_WHATS_NEW_MASKMODE_SHOWN", false)) {
            PrefsHelper.putBooleanPref(this.activity, "PREFF_WHATS_NEW_MASKMODE_SHOWN", true);
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(EditorFragment.this.activity, WhatsNewActivity.class);
                    EditorFragment.this.startActivity(intent);
                }
            }, 150);
            return true;
        }
        return false;
    }

    /**
     * Neither argument is read. A new image only empties the undo history and, while the home
     * action bar is installed, asks it to refresh its buttons.
     */
    private void onBitmapChanged(Bitmap newBitmap, Uri uri) {
        resetUndoState();
        if (getActionBar() instanceof HomeActionBar) {
            ((HomeActionBar) getActionBar()).refreshButtons();
        }
    }

    /**
     * Hides every control over the image after an apply or on the way home. This includes the
     * arrange arrows, through updateStepNavigation with steps -1, and the layer panel, closed
     * without animation.
     */
    private void hideAllToolbarsForEdit() {
        setUndoControlsEnabled(false);
        setToolbarsEnabled(false);
        setCompareControlsVisible(false);
        setPanButtonVisible(false);
        setTransformVisible(false);
        setBlurButtonVisible(false);
        setZoomButtonVisible(false);
        setBgBlackVisible(false);
        setCropSizeVisible(false);
        setSoftnessVisible(false);
        setDeleteVisible(false);
        setLayerButtonVisible(false);
        setResetButtonVisible(false);
        setSeekbarContainerVisible(false);
        setTwoWaySliderVisible(false);
        setSeekbarTitleVisible(false);
        setInvertMaskVisible(false);
        setEraserButtonVisible(false);
        setRotateButtonVisible(false);
        setGenericButtonVisible(false);
        setInvertVisible(false);
        setBlackCompareVisible(false);
        setProBadgeVisible(false);
        updateStepNavigation(false, -1, -1);
        slideLayerPanel(false, false);
        setHistogramVisible(false);
        setActionableVisible(false);
        setAddTextVisible(false);
        setTransformVisible(false);
    }

    /**
     * Creates the ExportManager bound to the save buttons in rootView and to the GPU view. Its
     * done callback restarts the open tool through onStart. This must run before loadInitialState,
     * because opening a tool calls configureExportFor on this manager.
     */
    private void setupSaveBinding() {
        this.exportManager = ExportManager.create(this.activity, this);
        this.exportManager.bindButtons(this.rootView);
        this.exportManager.setGpuImageView(this.gpuImageView);
        this.exportManager.setDoneCallback(new ExportManager.ExportCallback() {
            @Override
            public void onDone() {
                if (EditorFragment.this.openBaseToolView != null) {
                    EditorFragment.this.openBaseToolView.onStart();
                }
            }
        });
    }

    /**
     * Screen name for analytics: the open tool's while a tool is open, otherwise the home title.
     * That title is set at the end of onCreateView and is null before then.
     */
    @Override
    public String getScreenName2() {
        if (this.filterId != -1 && this.openBaseToolView != null) {
            return this.openBaseToolView.getScreenName();
        }
        return this.homeTitle;
    }

    /**
     * Wires the current tool into the screen. onToolSelected first sets the control visibility for
     * filterId. Then the tool's view replaces the tool container's contents, a screen view is
     * logged and export is configured. Toolbar icons are matched to the tool afterwards.
     * Full-screen tools clear the ad container only when sessionCount is 0; every other tool
     * clears it always.
     */
    public void attachCurrentTool() {
        onToolSelected(this.filterId);
        if (this.openBaseToolView != null) {
            AnalyticsTracker.getInstance().logScreenView(this.activity, this.openBaseToolView.getScreenName());
            getToolContainer().removeAllViews();
            getToolContainer().addView(this.openBaseToolView.getPopulatedView());
            getToolContainer().setVisibility(View.VISIBLE);
            configureExportFor(this.openBaseToolView, this.filterId);
        }
        updateToolbarForPage();
        if (isFullscreenTool()) {
            if (BaseApplication.sessionCount == 0) {
                ((LightxActivity) this.activity).getAdContainer().removeAllViews();
            } else {
                ((LightxActivity) this.activity).getAdContainer();
                getClass().getName();
            }
        } else {
            ((LightxActivity) this.activity).getAdContainer().removeAllViews();
        }
    }

    public void setExportButtonVisible(boolean visibility) {
        this.exportImageView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Syncs the icon of the view toggle the open tool uses. Blend, light mix and both colour mix
     * tools use the pan icon; selfie and doodle use the zoom icon. The brush tool uses the zoom
     * icon and also passes its zoom state to its hint text. Other tools keep their icons.
     */
    public void updateToolbarForPage() {
        BaseToolView2 baseToolView2 = this.openBaseToolView;
        if (baseToolView2 != null) {
            if ((baseToolView2 instanceof BlendToolView) || (baseToolView2 instanceof LightmixBlendView) || (baseToolView2 instanceof ColorMixView) || (baseToolView2 instanceof ColorMixingView)) {
                updatePanIcon();
            } else if (!(baseToolView2 instanceof SelfieFilterView) && !(baseToolView2 instanceof DoodleBaseView)) {
                if (baseToolView2 instanceof BrushFilterView) {
                    updateZoomIcon();
                    BaseToolView2 brushView = this.openBaseToolView;
                    ((BrushFilterView) brushView).setSuggestionTextMessage(brushView.getIsZoom());
                }
            } else {
                updateZoomIcon();
            }
        }
    }

    public void setGenericButtonVisible(boolean enabled) {
        if (enabled) {
            this.genericButton.setVisibility(View.VISIBLE);
        } else {
            this.genericButton.setVisibility(View.GONE);
        }
    }

    /**
     * Public way to discard the open tool's edits. It goes straight to resetToOriginal with no
     * unsaved-changes prompt.
     */
    public void resetCurrentEdits() {
        resetToOriginal();
    }

    public void setHistogramVisible(boolean visibility) {
        this.levelHistogram.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs an open tool. An untouched tool that has finished loading is closed at once; an edited
     * tool, or one still loading, first asks through showUnsavedDialog.
     */
    public void onCancelClicked() {
        if (!this.openBaseToolView.isEdited()) {
            if (this.openBaseToolView.isLoading()) {
                showUnsavedDialog();
            } else {
                resetToOriginal();
            }
        } else {
            showUnsavedDialog();
        }
    }

    /**
     * Redo exists while the current index is below the last stored index. With count 3, index 1
     * can redo and index 2 cannot. Empty history is index -1 with count 0, which gives -1 < -1,
     * false.
     */
    public boolean canRedo() {
        return PrefsHelper.getIntPref(this.activity, "bundle_current_index_for_undo_states", -1) < PrefsHelper.getIntPref(this.activity, "bundle_index_count_for_undo_states", 0) - 1;
    }

    /**
     * Home compare, undo and redo appear only when asked to and no tool is open (filterId -1).
     * Every other case hides all three.
     */
    public void setHomeButtonsVisible(boolean enabled) {
        if (!enabled || this.filterId != -1) {
            this.homeCompareButton.setVisibility(View.GONE);
            this.homeUndoButton.setVisibility(View.GONE);
            this.homeRedoButton.setVisibility(View.GONE);
            return;
        }
        this.homeCompareButton.setVisibility(View.VISIBLE);
        this.homeUndoButton.setVisibility(View.VISIBLE);
        this.homeRedoButton.setVisibility(View.VISIBLE);
    }

    /**
     * Undo exists while any state is current, index 0 included. Undoing from 0 asks for state -1,
     * as undoWithCallback shows.
     */
    public boolean canUndo() {
        return PrefsHelper.getIntPref(this.activity, "bundle_current_index_for_undo_states", -1) > -1;
    }

    public void setInvertVisible(boolean visibility) {
        if (visibility) {
            this.invertButton.setVisibility(View.VISIBLE);
        } else {
            this.invertButton.setVisibility(View.GONE);
        }
    }

    /**
     * Enabling also registers this fragment as the click listener again. Disabling only greys the
     * icon; a disabled view does not deliver clicks.
     */
    public void setBringToFrontEnabled(boolean isEnabled) {
        if (isEnabled) {
            this.bringToFrontButton.setImageResource(R.drawable.ic_arrow_up);
            this.bringToFrontButton.setEnabled(true);
            this.bringToFrontButton.setOnClickListener(this);
            return;
        }
        this.bringToFrontButton.setEnabled(false);
        this.bringToFrontButton.setImageResource(R.drawable.ic_arrow_up_disable);
    }

    public void setLayerButtonVisible(boolean visible) {
        setLayerButtonVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSendToBackEnabled(boolean isEnabled) {
        if (isEnabled) {
            this.sendToBackButton.setImageResource(R.drawable.ic_arrow_down);
            this.sendToBackButton.setEnabled(true);
            this.sendToBackButton.setOnClickListener(this);
            return;
        }
        this.sendToBackButton.setEnabled(false);
        this.sendToBackButton.setImageResource(R.drawable.ic_arrow_down_disable);
    }

    /**
     * Shows either the original, which is the temp bitmap from the first load, or the current
     * bitmap, in both cases with a plain filter and the bitmap's own aspect ratio. Nothing happens
     * when the GPU view or the chosen bitmap is null.
     */
    public void resetPreviewImage(boolean showOriginal) {
        if (this.gpuImageView != null) {
            if (showOriginal) {
                Bitmap origBitmap = this.application.getTempBitmap();
                if (origBitmap != null) {
                    this.gpuImageView.setRatio((float) origBitmap.getWidth() / (float) origBitmap.getHeight());
                    this.gpuImageView.resetImage(origBitmap);
                    this.gpuImageView.setFilter(new GPUImageFilter());
                    return;
                }
                return;
            }
            Bitmap currentBitmap = this.application.getCurrentBitmap();
            if (currentBitmap != null) {
                this.gpuImageView.setRatio((float) currentBitmap.getWidth() / (float) currentBitmap.getHeight());
                this.gpuImageView.resetImage(currentBitmap);
                this.gpuImageView.setFilter(new GPUImageFilter());
            }
        }
    }

    /**
     * Slides the layer panel in from the left or out to the left by its own width over 300 ms.
     * Visibility changes at once and the animation only moves the drawing; clearing it at the end
     * removes the offset that fill-after would keep. Without animate only visibility changes, and
     * the layer icon is updated in both cases. Nothing happens before the panel is bound.
     */
    public void slideLayerPanel(boolean isSlideOut, boolean isAnimate) {
        if (this.layerViewContainer != null) {
            updateLayerIcon(isSlideOut);
            this.layerViewContainer.clearAnimation();
            if (isSlideOut) {
                if (isAnimate) {
                    // Starts one panel width off-screen to the left and ends in place; a 300 px
                    // panel moves from -300 to 0.
                    TranslateAnimation slideInAnim = new TranslateAnimation((float) (-this.layerViewContainer.getWidth()), 0.0f, 0.0f, 0.0f);
                    slideInAnim.setDuration(300);
                    slideInAnim.setFillAfter(true);
                    slideInAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (EditorFragment.this.layerViewContainer != null) {
                                EditorFragment.this.layerViewContainer.clearAnimation();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    this.layerViewContainer.startAnimation(slideInAnim);
                }
                this.layerViewContainer.setVisibility(View.VISIBLE);
                return;
            }
            if (isAnimate) {
                TranslateAnimation slideOutAnim = new TranslateAnimation(0.0f, (float) (-this.layerViewContainer.getWidth()), 0.0f, 0.0f);
                slideOutAnim.setDuration(300);
                slideOutAnim.setFillAfter(true);
                slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (EditorFragment.this.layerViewContainer != null) {
                            EditorFragment.this.layerViewContainer.clearAnimation();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                this.layerViewContainer.startAnimation(slideOutAnim);
            }
            this.layerViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the GPU view to the current bitmap with a plain filter and alpha blending on, and
     * lets any open tool finish without applying. It then steps back one level: from a tool
     * (filterId above 0) to home through resetToHome, or from home (-1) to the base class's
     * goBack, clearing the bottom panel, tool container and ads. The control tools' selection is
     * cleared in both cases.
     */
    @Override
    public void goBack() {
        getOptionsContainer().removeAllViews();
        this.gpuImageView.enableCompleteView(true);
        this.gpuImageView.getGPUImage().resetZoomEffect();
        this.gpuImageView.enableZoom(true);
        this.gpuImageView.resetImage(this.application.getCurrentBitmap());
        this.gpuImageView.setIsAlphaBlendEnabledAndRender(true);
        GPUImageFilter filter = new GPUImageFilter();
        // The clear colour is set on the GL thread just before the filter draws. The area around
        // the image takes the configured renderer colour, with red, green and blue at indices 0 to
        // 2, at full alpha.
        filter.runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glClearColor(IFilterConfig.getConfig().getRendererColor(0), IFilterConfig.getConfig().getRendererColor(1), IFilterConfig.getConfig().getRendererColor(2), 1.0f);
            }
        });
        this.gpuImageView.setFilter(filter);
        resetViews();
        BaseToolView2 baseToolView2 = this.openBaseToolView;
        if (baseToolView2 != null) {
            baseToolView2.finishWithCallback(false, null);
        }
        this.gpuImageView.setAlpha(1.0f);
        this.gpuImageView.refreshLayout();
        // Cleared here before resetToHome, which clears it again and rebuilds home.
        if (this.filterId > 0) {
            this.filterId = -1;
            resetToHome();
        } else if (this.filterId == -1) {
            super.goBack();
            getBottomPanel().removeAllViews();
            getBottomPanel().setVisibility(View.GONE);
            getToolContainer().removeAllViews();
            ((LightxActivity) this.activity).getAdContainer().removeAllViews();
            ((LightxActivity) this.activity).getAdContainer().setVisibility(View.VISIBLE);
        }
        ((LightxActivity) this.activity).getControlTools().clearSelection();
    }

    public void setTransformIcon(boolean showTransform) {
        Drawable transformPicker;
        if (showTransform) {
            transformPicker = ContextCompat.getDrawable(this.activity, R.drawable.ic_action_transform_selected);
        } else {
            transformPicker = ContextCompat.getDrawable(this.activity, R.drawable.ic_action_transform);
        }
        this.transformButton.setImageDrawable(transformPicker);
    }

    /**
     * Only a BaseToolView has a result to show; any other tool, or none, ignores the call.
     */
    public void showToolResult() {
        if (isBaseToolView()) {
            ((BaseToolView) this.openBaseToolView).showResult();
        }
    }

    public void setInvertMaskVisible(boolean visible) {
        if (visible) {
            this.invertMaskButton.setVisibility(View.VISIBLE);
        } else {
            this.invertMaskButton.setVisibility(View.GONE);
        }
    }

    public ImageView getAddTextButton() {
        return this.addTextButton;
    }

    public void setMultiLayerVisible(boolean visible) {
        if (visible) {
            this.multiLayerButton.setVisibility(View.VISIBLE);
        } else {
            this.multiLayerButton.setVisibility(View.GONE);
        }
    }

    public FrameLayout getBackdropProLayout() {
        return this.backdropProLayout;
    }

    public void setActionableVisible(boolean visible) {
        this.actionableContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * After the base class handles the change, tick and export buttons are brought up to date.
     */
    @Override
    public void onDataChanged() {
        super.onDataChanged();
        refreshToolbars();
    }

    public BaseToolView2 getOpenBaseToolView() {
        return this.openBaseToolView;
    }

    /**
     * The same apply as the tick button, but without the Freestyle panel check done in
     * onTickClicked.
     */
    public void applyAndReset() {
        applyEditorChanges();
        hideAllToolbarsForEdit();
    }

    public void setPanButtonVisible(boolean visible) {
        if (visible) {
            this.panButton.setVisibility(View.VISIBLE);
        } else {
            this.panButton.setVisibility(View.GONE);
        }
    }

    public ImageView getBlackCompareButton() {
        return this.blackCompareButton;
    }

    /**
     * Opens the tool's tutorial through onRestore, the same hook the info coachmark's tap uses.
     */
    public void onInfoClicked() {
        BaseToolView2 baseToolView2 = this.openBaseToolView;
        if (baseToolView2 != null) {
            baseToolView2.onRestore();
        }
    }

    /**
     * Controls redo visibility. The redo button in this layout always stays hidden. The three
     * OK/cancel bars, the open tool and the cutout bar each receive the flag, and any that is null
     * is skipped.
     */
    public void setToolbarsEnabled(boolean isEnabled) {
        ImageView imageView = this.redoButton;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        OkCancelActionBar okCancelActionBar = this.toolbarPrimary;
        if (okCancelActionBar != null) {
            okCancelActionBar.setRedoVisibility(isEnabled);
        }
        OkCancelActionBar okCancelActionBar2 = this.toolbarTertiary;
        if (okCancelActionBar2 != null) {
            okCancelActionBar2.setRedoVisibility(isEnabled);
        }
        OkCancelActionBar okCancelActionBar3 = this.toolbarSecondary;
        if (okCancelActionBar3 != null) {
            okCancelActionBar3.setRedoVisibility(isEnabled);
        }
        BaseToolView2 baseToolView2 = this.openBaseToolView;
        if (baseToolView2 != null) {
            baseToolView2.onRedoVisibilityChanged(isEnabled);
        }
        CutoutActionBar cutoutActionBar2 = this.cutoutActionBar;
        if (cutoutActionBar2 != null) {
            cutoutActionBar2.setRedoVisible(isEnabled);
        }
    }

    public ImageView getHomeCompareButton() {
        return this.homeCompareButton;
    }

    /**
     * Redo and undo inside a tool belong to that tool. The fragment-level image history is in
     * redoWithCallback and undoWithCallback.
     */
    public void onRedoClicked() {
        BaseToolView2 baseToolView2 = this.openBaseToolView;
        if (baseToolView2 != null) {
            baseToolView2.onRedo();
        }
    }

    public void setResetButtonVisible(boolean visible) {
        if (visible) {
            this.resetButton.setVisibility(View.VISIBLE);
        } else {
            this.resetButton.setVisibility(View.GONE);
        }
    }

    public ImageView getHomeRedoButton() {
        return this.homeRedoButton;
    }

    public void onUndoClicked() {
        BaseToolView2 baseToolView2 = this.openBaseToolView;
        if (baseToolView2 != null) {
            baseToolView2.onUndo();
        }
    }

    public void setRotateButtonVisible(boolean visible) {
        ImageView imageView = this.rotateButton;
        if (imageView != null) {
            imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public ImageView getHomeUndoButton() {
        return this.homeUndoButton;
    }

    /**
     * Steps the image history forward one state, loading it asynchronously. When the bitmap
     * arrives the new index is stored, then the bitmap becomes current and is shown. The callback
     * runs exactly once on every path: after the load, or at once when there is nothing to redo.
     * Example: at index 0 of count 2 it loads state 1 and stores index 1.
     */
    public void redoWithCallback(final SaveCallback2 callback) {
        if (canRedo()) {
            int currentIndex = PrefsHelper.getIntPref(this.activity, "bundle_current_index_for_undo_states", -1);
            int indexCount = PrefsHelper.getIntPref(this.activity, "bundle_index_count_for_undo_states", 0);
            final int newIndex = currentIndex + 1;
            if (newIndex < indexCount) {
                UndoCache.loadUndoStateAsync(this.activity, this.imageUri, newIndex, new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        PrefsHelper.putIntPref(EditorFragment.this.activity, "bundle_current_index_for_undo_states", newIndex);
                        // If the load gives null, the temp bitmap from the first load is shown
                        // instead. If that is null too, the preview stays as it was.
                        if (bitmap == null) {
                            bitmap = EditorFragment.this.application.getTempBitmap();
                        }
                        if (bitmap != null) {
                            EditorFragment.this.application.setCurrentBitmap(bitmap);
                            EditorFragment.this.gpuImageView.setRatio((float) bitmap.getWidth() / (float) bitmap.getHeight());
                            EditorFragment.this.gpuImageView.resetImage(bitmap);
                            EditorFragment.this.gpuImageView.setFilter(new GPUImageFilter());
                        }
                        SaveCallback2 saveCallback = callback;
                        if (saveCallback != null) {
                            saveCallback.onComplete();
                        }
                    }
                });
            } else if (callback != null) {
                callback.onComplete();
            }
        } else if (callback != null) {
            callback.onComplete();
        }
    }

    public void setSeekbarContainerVisible(boolean visible) {
        this.seekbarContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * SeekBar.setMin exists only from Android API level 26.
     */
    public void setProgressMin(int min) {
        getSeekBar().setMin(min);
    }

    public void setProgressMax(int max) {
        getSeekBar().setMax(max);
    }

    public ImageView getResetButton() {
        return this.resetButton;
    }

    /**
     * Chooses the image source in order: a bitmap the application already holds, then the
     * IMAGE_URI argument, then the current state from the undo cache. Arguments must be set, as
     * newInstance does. filterId and imageUri are read from them before any source is used, so a
     * requested tool opens once the image is shown.
     */
    public void loadInitialState() {
        this.initialBitmap = this.application.getCurrentBitmap();
        Bundle bundle = getArguments();
        this.filterId = bundle.getInt("FILTER_ID", -1);
        this.imageUri = (Uri) bundle.getParcelable("IMAGE_URI");
        if (this.initialBitmap != null) {
            setHomeImage(this.initialBitmap);
        } else if (this.imageUri != null) {
            onUriSelected(this.imageUri);
        } else {
            UndoCache.loadCurrentUndoState(this.activity, new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    // setHomeImage does nothing for a null bitmap, so an empty cache leaves the
                    // screen without an image.
                    EditorFragment.this.setHomeImage(bitmap);
                }
            });
        }
    }

    public void setSeekbarTitleVisible(boolean visible) {
        this.seekbarTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void updateCompareIcon() {
        if (this.compareButton != null) {
            this.compareButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.ic_action_compare_home));
        }
    }

    /**
     * Shows the arrange arrows only for more than one step, and disables the one that would move
     * past an end. With 3 steps, step 2 turns bring-to-front off, step 0 turns send-to-back off,
     * and step 1 leaves both on. Both are hidden otherwise, for example with steps -1.
     */
    public void updateStepNavigation(boolean visible, int steps, int currentStep) {
        if (visible && steps > 1) {
            this.sendToBackButton.setVisibility(View.VISIBLE);
            this.bringToFrontButton.setVisibility(View.VISIBLE);
            if (currentStep == steps - 1) {
                setBringToFrontEnabled(false);
                setSendToBackEnabled(true);
            } else if (currentStep == 0) {
                setSendToBackEnabled(false);
                setBringToFrontEnabled(true);
            } else {
                setSendToBackEnabled(true);
                setBringToFrontEnabled(true);
            }
        } else {
            this.sendToBackButton.setVisibility(View.GONE);
            this.bringToFrontButton.setVisibility(View.GONE);
        }
    }

    public View getCropSizeView() {
        return this.cropSizeText;
    }

    /**
     * The selected pan icon shows while the tool is in background zoom.
     */
    public void updatePanIcon() {
        if (this.openBaseToolView == null) {
            return;
        }
        if (this.openBaseToolView.getIsBgZoom()) {
            this.panButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.ic_action_pan_selected));
        } else {
            this.panButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.ic_action_pan));
        }
    }

    public void setSoftnessVisible(boolean enabled) {
        if (enabled) {
            this.softnessButton.setVisibility(View.VISIBLE);
        } else {
            this.softnessButton.setVisibility(View.GONE);
        }
    }

    public ImageView getExportImageView() {
        return this.exportImageView;
    }

    /**
     * Expects an open tool. The selected zoom icon shows while it is zoomed.
     */
    public void updateZoomIcon() {
        if (this.openBaseToolView.getIsZoom()) {
            this.zoomButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.ic_zoom_pro_selected));
        } else {
            this.zoomButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.ic_zoom_pro));
        }
    }

    public void setTransformVisible(boolean visible) {
        this.transformButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTwoWaySliderVisible(boolean visible) {
        this.twoWaySlider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Saves the GPU output at the given size to a new Pictures file, with the loaded image's EXIF.
     * This fragment's onPictureSaveStarted and onPictureSaved are called as it goes. The
     * edit-status flag that an apply sets is cleared first.
     */
    public void saveToPicturesWithSize(boolean isPng, int width, int height) {
        PrefsHelper.putBooleanPref(this.activity, "PREFF_EDIT_STATUS", false);
        File file = createOutputFile(isPng);
        this.gpuImageView.saveToPictures(file, this.application.getExifInterface(), this, isPng, width, height);
    }

    /**
     * Counterpart of setToolbarsEnabled for undo: the layout's undo button always stays hidden,
     * and every bar and the tool receive the flag.
     */
    public void setUndoControlsEnabled(boolean isEnabled) {
        ImageView imageView = this.undoButton;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        OkCancelActionBar okCancelActionBar = this.toolbarPrimary;
        if (okCancelActionBar != null) {
            okCancelActionBar.setUndoVisibility(isEnabled);
        }
        OkCancelActionBar okCancelActionBar2 = this.toolbarTertiary;
        if (okCancelActionBar2 != null) {
            okCancelActionBar2.setUndoVisibility(isEnabled);
        }
        OkCancelActionBar okCancelActionBar3 = this.toolbarSecondary;
        if (okCancelActionBar3 != null) {
            okCancelActionBar3.setUndoVisibility(isEnabled);
        }
        BaseToolView2 baseToolView2 = this.openBaseToolView;
        if (baseToolView2 != null) {
            baseToolView2.onUndoVisibilityChanged(isEnabled);
        }
        CutoutActionBar cutoutActionBar2 = this.cutoutActionBar;
        if (cutoutActionBar2 != null) {
            cutoutActionBar2.setUndoVisible(isEnabled);
        }
    }

    public GPUImageView getGpuViewInstance() {
        return this.gpuImageView;
    }

    /**
     * targetWidth is a percentage applied to both sides with integer division. A 4000x3000 image
     * at 50 saves as 2000x1500; at 33 it saves as 1320x990. The caller's listener receives the
     * save events instead of this fragment.
     */
    public void saveScaledToPictures(boolean isPng, int targetWidth, GPUImageView.OnPictureSavedListener listener) {
        PrefsHelper.putBooleanPref(this.activity, "PREFF_EDIT_STATUS", false);
        File file = createOutputFile(isPng);
        this.gpuImageView.saveToPictures(file, this.application.getExifInterface(), listener, isPng, (this.gpuImageView.getImageWidth() * targetWidth) / 100, (this.gpuImageView.getImageHeight() * targetWidth) / 100);
    }

    /**
     * Sets undo and redo visibility together.
     */
    public void setAllControlsEnabled(boolean isEnabled) {
        setUndoControlsEnabled(isEnabled);
        setToolbarsEnabled(isEnabled);
    }

    /**
     * A bitmap replaced from outside starts a new history. The counters are reset, the cache is
     * cleared with flag false, the only caller to pass false, and the bitmap is shown on home.
     * fromHistory is not read.
     */
    @Override
    public void onBitmapUpdated(Bitmap bitmap, boolean fromHistory) {
        resetUndoState();
        UndoCache.clearCacheAsync(false);
        onBitmapChanged(bitmap, null);
        setHomeImage(bitmap);
    }

    public View getGenericButton() {
        return this.genericButton;
    }

    public void showTertiaryToolbar() {
        createTertiaryToolbar(true);
    }

    public void setZoomButtonVisible(boolean visible) {
        if (visible) {
            this.zoomButton.setVisibility(View.VISIBLE);
        } else {
            this.zoomButton.setVisibility(View.GONE);
        }
    }

    /**
     * A new image from a URI empties the history and clears the edit-status flag before loading.
     */
    @Override
    public void onUriSelected(Uri uri) {
        this.imageUri = uri;
        resetUndoState();
        PrefsHelper.putBooleanPref(this.activity, "PREFF_EDIT_STATUS", false);
        loadImageFromUri(this.imageUri);
    }

    public HistogramLevelView getHistogramView() {
        return this.levelHistogram;
    }

    /**
     * Replaces toolbarTertiary with a new bar titled with the tool name, double tick on and
     * compare as asked, and attaches it. It needs an open tool, whose canTouch decides whether
     * cancel shows. Export buttons are refreshed unless the tool is a CutoutToolView.
     */
    public void createTertiaryToolbar(boolean showCompare) {
        this.toolbarTertiary = new OkCancelActionBar(this.activity, this.toolName, this);
        this.toolbarTertiary.setTutorialsVisibility(this.tutorialsEnabled ? View.VISIBLE : View.GONE);
        this.toolbarTertiary.setCancelVisibility(this.openBaseToolView.canTouch());
        this.toolbarTertiary.setCancelVisibility(this.openBaseToolView.canTouch());
        this.toolbarTertiary.setCompareVisibility(showCompare);
        this.toolbarTertiary.setDoubleTickEnable(Boolean.TRUE);
        this.toolbarTertiary.setCompareListener(this);
        this.toolbarTertiary.updateTickButtons();
        if (!(ExportManager.getInstance() == null || (this.openBaseToolView instanceof CutoutToolView))) {
            ExportManager.getInstance().updateExportButtons();
        }
        attachToolbar(this.toolbarTertiary);
    }

    /**
     * An opacity of 0 or more uses the seekbar under the image, set to that value; -1 uses the
     * radius slider box in the left panel. Either way the default compare, undo and redo controls
     * show, pan follows panVisible, the other image buttons are hidden, and the options container
     * is emptied and hidden.
     */
    public void setupSliderPanel(OpacityCallback callback, int opacity, boolean showSlider, boolean panVisible) {
        if (opacity > -1) {
            showOpacitySlider(callback, opacity, false);
        } else {
            showRadiusSlider(callback, showSlider);
        }
        showDefaultToolbars();
        setPanButtonVisible(panVisible);
        setDeleteVisible(false);
        setCropSizeVisible(false);
        setLayerButtonVisible(false);
        setTransformVisible(false);
        setBlurButtonVisible(false);
        setRotateButtonVisible(false);
        getOptionsContainer().removeAllViews();
        getOptionsContainer().setVisibility(View.GONE);
    }

    public View getInvertButton() {
        return this.invertButton;
    }

    /**
     * The radius-slider form, which passes -1 as the opacity.
     */
    public void showDefaultSlider(OpacityCallback brushRadiusCallback, boolean showSlider, boolean panVisible) {
        setupSliderPanel(brushRadiusCallback, -1, showSlider, panVisible);
    }

    /**
     * Makes the mask button visible and picks its icon. Inactive gives the disabled icon whatever
     * pressed is; active gives the inverted icon when pressed and the normal one otherwise.
     */
    public void updateInvertMaskIcon(boolean pressed, boolean isActive) {
        Drawable maskDrawable;
        if (this.invertMaskButton != null) {
            this.invertMaskButton.setVisibility(View.VISIBLE);
            if (isActive) {
                if (pressed) {
                    maskDrawable = ContextCompat.getDrawable(this.activity, R.drawable.ic_mask_inverted);
                } else {
                    maskDrawable = ContextCompat.getDrawable(this.activity, R.drawable.ic_mask_invert);
                }
            } else {
                maskDrawable = ContextCompat.getDrawable(this.activity, R.drawable.ic_mask_invert_disable);
            }
            this.invertMaskButton.setImageDrawable(maskDrawable);
        }
    }

    public LinearLayout getLayerViewContainer() {
        return this.layerViewContainer;
    }

    public void restoreCompareIconDefault() {
        if (this.compareButton != null) {
            this.compareButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.ic_action_compare_home));
        }
    }

    /**
     * Reuses the seekbar under the image for opacity. The listener is attached before setProgress,
     * so the start value reaches onProgressChanged with fromUser false: it sets the brush preview
     * without showing it. The callback receives the raw seekbar value only when a drag ends.
     */
    public void showOpacitySlider(final OpacityCallback callback, int progress, boolean isToolbarCall) {
        getSliderContainer().removeAllViews();
        ((LightxActivity) this.activity).setBrushRadius(progress);
        setSeekbarContainerVisible(true);
        ((RelativeLayout.LayoutParams) this.seekbarContainer.getLayoutParams()).setMargins(Utils.dpToPixelsApp(0), 0, Utils.dpToPixelsApp(8), 0);
        getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((LightxActivity) EditorFragment.this.activity).setBrushRadius(progress);
                if (seekBar.getProgress() != progress && fromUser) {
                    ((LightxActivity) EditorFragment.this.activity).showBrushProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                ((LightxActivity) EditorFragment.this.activity).setBrushRadius(seekBar.getProgress());
                ((LightxActivity) EditorFragment.this.activity).showBrushProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.onOpacityChanged(seekBar.getProgress());
                }
                ((LightxActivity) EditorFragment.this.activity).hideBrushProgress();
            }
        });
        getSeekBar().setProgress(progress);
    }

    /**
     * Called when compare is released: the tool's onHide, then its onToolOpened.
     */
    @Override
    public void onShow() {
        BaseToolView2 baseToolView2 = this.openBaseToolView;
        if (baseToolView2 != null) {
            baseToolView2.onHide();
            this.openBaseToolView.onToolOpened();
        }
    }

    /**
     * Chooses the action bar for filterId. Cutout and eraser build a new CutoutActionBar on every
     * call; the two lasso cutouts keep the existing one while a tool is open. Home (0 or below)
     * gets a HomeActionBar. A selfie tool in filter mode dismisses its bar instead. Other tools
     * reuse toolbarPrimary when a tool is open, detaching it from its old parent first, or build a
     * new one. The trending id shows nothing.
     */
    @Override
    public void setupToolbar() {
        if (this.filterId == R.id.trending_tools_new) {
            return;
        }
        if (this.filterId == R.id.drawer_creative_cutout) {
            this.cutoutActionBar = new CutoutActionBar(this.activity, this.activity.getResources().getString(R.string.string_creative_cutout), this, null);
            this.cutoutActionBar.setTutorialsVisibility(!this.tutorialsEnabled ? View.GONE : View.VISIBLE);
            // 8 is View.GONE, so the edge-strength control is hidden for cutout.
            this.cutoutActionBar.setEdgeStrengthVisibility(8);
            this.cutoutActionBar.setFilterId(this.filterId);
            this.cutoutActionBar.setCompareListener(this);
            showToolbar(this.cutoutActionBar);
        } else if (this.filterId == R.id.drawer_creative_eraser) {
            this.cutoutActionBar = new CutoutActionBar(this.activity, this.activity.getResources().getString(R.string.string_creative_eraser), this, null);
            this.cutoutActionBar.setTutorialsVisibility(!this.tutorialsEnabled ? View.GONE : View.VISIBLE);
            // The eraser tool decides its own edge-strength visibility; with no eraser open it is
            // hidden.
            if (this.openBaseToolView instanceof EraserToolView) {
                this.cutoutActionBar.setEdgeStrengthVisibility(((EraserToolView) this.openBaseToolView).getEdgeStrengthVisibility());
            } else {
                this.cutoutActionBar.setEdgeStrengthVisibility(8);
            }
            this.cutoutActionBar.setFilterId(this.filterId);
            this.cutoutActionBar.setCompareListener(this);
            showToolbar(this.cutoutActionBar);
        } else if (this.filterId == R.id.drawer_creative_cutout_lasso) {
            if (this.cutoutActionBar == null || this.openBaseToolView == null) {
                this.cutoutActionBar = new CutoutActionBar(this.activity, this.activity.getResources().getString(R.string.string_creative_cutout_lasso), this, null);
                this.cutoutActionBar.setTutorialsVisibility(this.tutorialsEnabled ? View.VISIBLE : View.GONE);
                this.cutoutActionBar.setEdgeStrengthVisibility(8);
                this.cutoutActionBar.setFilterId(this.filterId);
                this.cutoutActionBar.setCompareListener(this);
                this.cutoutActionBar.setCompareVisible(false);
            }
            showToolbar(this.cutoutActionBar);
        } else if (this.filterId == R.id.drawer_creative_cutout_lasso_magic) {
            if (this.cutoutActionBar == null || this.openBaseToolView == null) {
                this.cutoutActionBar = new CutoutActionBar(this.activity, this.activity.getResources().getString(R.string.string_creative_cutout_lasso_magic), this, null);
                // Tutorials stay hidden for the magic lasso whatever tutorialsEnabled says.
                this.cutoutActionBar.setTutorialsVisibility(8);
                this.cutoutActionBar.setEdgeStrengthVisibility(8);
                this.cutoutActionBar.setFilterId(this.filterId);
                this.cutoutActionBar.setCompareListener(this);
                this.cutoutActionBar.setCompareVisible(false);
            }
            showToolbar(this.cutoutActionBar);
        } else if (this.filterId <= 0) {
            showToolbar(new HomeActionBar(this.activity, this));
        } else if (this.openBaseToolView == null || !(this.openBaseToolView instanceof SelfieFilterView) || !((SelfieFilterView) this.openBaseToolView).isFilterMode()) {
            if (this.toolbarPrimary != null && this.openBaseToolView != null) {
                // A view can have only one parent, so the reused bar is detached before it is
                // shown again.
                if (this.toolbarPrimary.getParent() != null) {
                    ((ViewGroup) this.toolbarPrimary.getParent()).removeView(this.toolbarPrimary);
                }
                showToolbar(this.toolbarPrimary);
            } else {
                this.toolbarPrimary = new OkCancelActionBar(this.activity, this.toolName, this);
                this.toolbarPrimary.setTutorialsVisibility(!this.tutorialsEnabled ? View.GONE : View.VISIBLE);
                OkCancelActionBar okCancelActionBar = this.toolbarPrimary;
                BaseToolView2 baseToolView2 = this.openBaseToolView;
                // Cancel follows FocusFilterPanel.canTouch for focus and is shown for every other
                // tool.
                okCancelActionBar.setCancelVisibility(baseToolView2 instanceof FocusFilterPanel ? ((FocusFilterPanel) baseToolView2).canTouch() : true);
                this.toolbarPrimary.setCompareListener(this);
                showToolbar(this.toolbarPrimary);
            }
        } else {
            ((SelfieFilterView) this.openBaseToolView).dismissActionBar();
        }
    }

    public View getInvertMaskButton() {
        return this.invertMaskButton;
    }

    /**
     * Opens the transform tool as if it were picked from the drawer. If the drawer has no such
     * item, filterId is still changed but nothing opens.
     */
    public void switchToTransform() {
        this.filterId = R.id.drawer_tools_transform;
        DrawerMenu.DrawerItem itemToTransform = DrawerMenu.findItem(this.activity, R.id.drawer_tools_transform);
        if (itemToTransform != null) {
            openDrawerItem(itemToTransform);
        }
    }

    public LinearLayout getActionableContainer() {
        return this.actionableContainer;
    }

    /**
     * Plays a promotion video: the animate-photo id picks one raw video, and any other id picks
     * the other.
     */
    public void openCrossPromotion(int id) {
        int videoId;
        if (id == R.id.drawer_animate_photo) {
            videoId = R.raw.storyz_cross;
        } else {
            videoId = R.raw.vmx_cross;
        }
        Intent intent = new Intent(this.activity, CrossPromotionActivity.class);
        intent.putExtra("video_url_key", videoId);
        startActivity(intent);
    }

    /**
     * Passes redo's enabled state to every bar and the tool. The layout's redo button gets the
     * matching icon but stays hidden.
     */
    public void setRedoState(boolean isEnabled) {
        ImageView imageView = this.redoButton;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
            this.redoButton.setImageDrawable(ContextCompat.getDrawable(this.activity, isEnabled ? R.drawable.ic_redo : R.drawable.ic_redo_disabled));
        }
        OkCancelActionBar okCancelActionBar = this.toolbarPrimary;
        if (okCancelActionBar != null) {
            okCancelActionBar.setRedoState(isEnabled);
        }
        OkCancelActionBar okCancelActionBar2 = this.toolbarTertiary;
        if (okCancelActionBar2 != null) {
            okCancelActionBar2.setRedoState(isEnabled);
        }
        OkCancelActionBar okCancelActionBar3 = this.toolbarSecondary;
        if (okCancelActionBar3 != null) {
            okCancelActionBar3.setRedoState(isEnabled);
        }
        BaseToolView2 baseToolView2 = this.openBaseToolView;
        if (baseToolView2 != null) {
            baseToolView2.onRedoEnabledChanged(isEnabled);
        }
        CutoutActionBar cutoutActionBar2 = this.cutoutActionBar;
        if (cutoutActionBar2 != null) {
            cutoutActionBar2.setRedoState(isEnabled);
        }
    }

    public LinearLayout getDoodleContainer() {
        return this.doodleContainer;
    }

    /**
     * Builds into the same toolbarTertiary field as createTertiaryToolbar, replacing whatever was
     * there. With showCompareOnly set, double tick is on and cancel hidden; otherwise the reverse.
     */
    public void createSecondaryToolbar(boolean showCompareOnly) {
        this.toolbarTertiary = new OkCancelActionBar(this.activity, this.toolName, this);
        this.toolbarTertiary.setTutorialsVisibility(this.tutorialsEnabled ? View.VISIBLE : View.GONE);
        if (this.toolbarTertiary != null) {
            this.toolbarTertiary.setDoubleTickEnable(showCompareOnly);
            this.toolbarTertiary.setCancelVisibility(!showCompareOnly);
            this.toolbarTertiary.updateTickButtons();
            if (!(ExportManager.getInstance() == null || (this.openBaseToolView instanceof CutoutToolView))) {
                ExportManager.getInstance().updateExportButtons();
            }
        }
        this.toolbarTertiary.setCompareListener(this);
        attachToolbar(this.toolbarTertiary);
    }

    /**
     * Shows a tool toast for 2000 ms; isLong is passed through unchanged.
     */
    public void showToolHint(String message, boolean isLong) {
        ToastHelper.showToolsToast(message, 2000L, isLong);
    }

    public SeekBar getSeekBar() {
        return this.seekBar;
    }

    /**
     * Double tick and cancel exclude each other on the tertiary bar: showing one hides the other.
     * Without a tertiary bar nothing changes.
     */
    public void setToolbarDoubleTick(boolean show) {
        OkCancelActionBar okCancelActionBar = this.toolbarTertiary;
        if (okCancelActionBar != null) {
            okCancelActionBar.setDoubleTickEnable(show);
            this.toolbarTertiary.setCancelVisibility(!show);
            this.toolbarTertiary.updateTickButtons();
            if (!(ExportManager.getInstance() == null || (this.openBaseToolView instanceof CutoutToolView))) {
                ExportManager.getInstance().updateExportButtons();
            }
        }
    }

    /**
     * Reuses the seekbar to pick a page. Progress is set before this listener is attached, so the
     * start value is not reported to it. The page callback fires only when a drag ends, with the
     * seekbar's position.
     */
    public void setupPageSlider(final PageCallback pageCallback, int progress, boolean zoomVisible) {
        getSliderContainer().removeAllViews();
        ((LightxActivity) this.activity).setBrushRadius(progress);
        this.seekBar.setProgress(progress);
        setSeekbarContainerVisible(true);
        ((RelativeLayout.LayoutParams) this.seekbarContainer.getLayoutParams()).setMargins(Utils.dpToPixelsApp(0), 0, Utils.dpToPixelsApp(8), 0);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((LightxActivity) EditorFragment.this.activity).setBrushRadius(progress);
                if (seekBar.getProgress() != progress && fromUser) {
                    ((LightxActivity) EditorFragment.this.activity).showBrushProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                ((LightxActivity) EditorFragment.this.activity).setBrushRadius(seekBar.getProgress());
                ((LightxActivity) EditorFragment.this.activity).showBrushProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (pageCallback != null) {
                    pageCallback.onPageSelected(seekBar.getProgress());
                }
                ((LightxActivity) EditorFragment.this.activity).hideBrushProgress();
            }
        });
    }

    public LinearLayout getSeekbarContainer() {
        return this.seekbarContainer;
    }

    /**
     * Has no effect before the home toolbar exists or when it has no tools button.
     */
    public void setToolsButtonEnabled(boolean isEnabled) {
        HomeToolbarView toolbarView = this.homeToolbar;
        if (toolbarView != null && toolbarView.findViewById(R.id.btnTools) != null) {
            this.homeToolbar.findViewById(R.id.btnTools).setEnabled(isEnabled);
        }
    }

    public OkCancelActionBar getSecondaryActionBar() {
        return this.toolbarSecondary;
    }

    /**
     * The everyday tool state: compare, undo and redo all shown.
     */
    public void showDefaultToolbars() {
        setCompareControlsVisible(true);
        setUndoControlsEnabled(true);
        setToolbarsEnabled(true);
    }

    public ImageView getSoftnessButton() {
        return this.softnessButton;
    }

    public void updateLayerIcon(boolean showLayer) {
        Drawable layerDrawable;
        if (showLayer) {
            layerDrawable = ContextCompat.getDrawable(this.activity, R.drawable.ic_action_layer_selected);
        } else {
            layerDrawable = ContextCompat.getDrawable(this.activity, R.drawable.ic_action_layer);
        }
        this.layerButton.setImageDrawable(layerDrawable);
    }

    /**
     * Mirrors setRedoState for undo. The layout's undo button gets the matching icon while staying
     * hidden, and the state goes to every bar and the tool.
     */
    public void updateUndoIcon(boolean isEnabled) {
        ImageView imageView = this.undoButton;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
            this.undoButton.setImageDrawable(ContextCompat.getDrawable(this.activity, isEnabled ? R.drawable.ic_undo : R.drawable.ic_undo_disabled));
        }
        OkCancelActionBar okCancelActionBar = this.toolbarSecondary;
        if (okCancelActionBar != null) {
            okCancelActionBar.setUndoState(isEnabled);
        }
        OkCancelActionBar okCancelActionBar2 = this.toolbarPrimary;
        if (okCancelActionBar2 != null) {
            okCancelActionBar2.setUndoState(isEnabled);
        }
        OkCancelActionBar okCancelActionBar3 = this.toolbarTertiary;
        if (okCancelActionBar3 != null) {
            okCancelActionBar3.setUndoState(isEnabled);
        }
        BaseToolView2 baseToolView2 = this.openBaseToolView;
        if (baseToolView2 != null) {
            baseToolView2.onUndoEnabledChanged(isEnabled);
        }
        CutoutActionBar cutoutActionBar2 = this.cutoutActionBar;
        if (cutoutActionBar2 != null) {
            cutoutActionBar2.setUndoState(isEnabled);
        }
    }

    /**
     * Refreshes the tick buttons and the cutout bar's pro state, then the export buttons. Export
     * is hidden for a tool that supports zoom, on home (-1), and for cutout, both lassos and
     * eraser; it is shown for every other tool.
     */
    @Override
    public void refreshToolbars() {
        OkCancelActionBar okCancelActionBar = this.toolbarPrimary;
        if (okCancelActionBar != null) {
            okCancelActionBar.updateTickButtons();
        }
        OkCancelActionBar okCancelActionBar2 = this.toolbarTertiary;
        if (okCancelActionBar2 != null) {
            okCancelActionBar2.updateTickButtons();
        }
        CutoutActionBar cutoutActionBar2 = this.cutoutActionBar;
        if (cutoutActionBar2 != null) {
            cutoutActionBar2.updateProVisibility();
        }
        if (ExportManager.getInstance() != null) {
            if (this.openBaseToolView != null && this.openBaseToolView.isZoomSupported()) {
                ExportManager.getInstance().hideExportButtons();
            } else {
                int i = this.filterId;
                if (i != -1 && i != R.id.drawer_creative_cutout_lasso && i != R.id.drawer_creative_cutout_lasso_magic && i != R.id.drawer_creative_eraser && i != R.id.drawer_creative_cutout) {
                    ExportManager.getInstance().updateExportButtons();
                } else {
                    ExportManager.getInstance().hideExportButtons();
                }
            }
        }
    }

    public TwoWaySlider getTwoWaySlider() {
        return this.twoWaySlider;
    }

    public void setLayerButtonVisibility(int visibility) {
        this.layerButton.setVisibility(visibility);
    }

    /**
     * Asks before discarding. Confirming drops the edits the way each tool needs: layer tools
     * reset to the original, the blend tool first leaves edit mode and hides its menu, and the
     * eraser first undoes its brush. Every path then returns home. Cancel only closes the dialog.
     * The dialog is shown only while the activity is active.
     */
    public void showUnsavedDialog() {
        Dialog dialog = new AlertDialog.Builder(this.activity, R.style.CustomDialogTheme).setCancelable(true).setMessage(R.string.unsaved_changes_cutout_warning).setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (EditorFragment.this.openBaseToolView instanceof LayerEditView) {
                    EditorFragment.this.resetToOriginal();
                } else if (EditorFragment.this.openBaseToolView instanceof BlendToolView) {
                    ((BlendToolView) EditorFragment.this.openBaseToolView).closeEditMode();
                    ((BlendToolView) EditorFragment.this.openBaseToolView).setMenuVisible(false);
                    EditorFragment.this.goBack();
                } else {
                    if (EditorFragment.this.openBaseToolView instanceof EraserToolView) {
                        ((EraserToolView) EditorFragment.this.openBaseToolView).undoBrush();
                    }
                    EditorFragment.this.goBack();
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        if (!dialog.isShowing() && this.activity.isActivityActive()) {
            dialog.show();
        }
    }

    public GPUImageView getGpuImageView() {
        return this.gpuImageView;
    }

    /**
     * The only place toolbarSecondary is set. From then on the visibility and state setters update
     * it too.
     */
    public void setSecondaryToolbar(OkCancelActionBar toolbarSelective) {
        this.toolbarSecondary = toolbarSelective;
    }

    /**
     * In Freestyle the tick only closes the open panel and nothing is applied. Elsewhere it
     * applies the edit and hides the controls.
     */
    public void onTickClicked() {
        if (this.openBaseToolView instanceof FreestyleView) {
            ((FreestyleView) this.openBaseToolView).closeOpenPanel();
            return;
        }
        applyEditorChanges();
        hideAllToolbarsForEdit();
    }

    /**
     * Logs the apply, then asks ExportManager for the final bitmap. The result is stored as the
     * next undo state, and a failure there is only printed. Whatever happens, the UI update is
     * posted to the main thread: a non-null result becomes the current bitmap and the preview, and
     * the tool is dropped unless the selfie tool is in filter mode. finishEditing then returns
     * home because no tool is left. The loading dialog is dismissed last.
     */
    public void applyEditorChanges() {
        DrawerMenu.DrawerItem item = DrawerMenu.findItem(this.activity, this.filterId);
        AnalyticsTracker.getInstance().logItemEvent(item != null ? this.activity.getResources().getString(item.analyticsLabel) : "None", this.activity.getResources().getString(R.string.ga_photo_editor), this.activity.getResources().getString(R.string.ga_applied));
        this.exportManager.exportWithCallback(new BitmapCallback() {
            @Override
            public void onBitmapReady(final Bitmap result) {
                try {
                    if (result != null) {
                        EditorFragment.this.saveUndoState(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The preview is refreshed on the main thread whether or not the undo state was stored
                    EditorFragment.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                EditorFragment.this.gpuImageView.setRatio((float) result.getWidth() / (float) result.getHeight());
                                EditorFragment.this.gpuImageView.setImage(result);
                                EditorFragment.this.application.setCurrentBitmap(result);
                            }
                            // A selfie tool in filter mode stays open, so finishEditing does not
                            // go back for it.
                            if (!(EditorFragment.this.openBaseToolView instanceof SelfieFilterView) || !((SelfieFilterView) EditorFragment.this.openBaseToolView).isFilterMode()) {
                                EditorFragment.this.openBaseToolView = null;
                            }
                            EditorFragment.this.onEditFinished();
                            EditorFragment.this.finishEditing(true);
                            EditorFragment.this.activity.dismissLoadingDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the sharing dialog, then runs a CaptureRunnable for the requested format and size on a
     * new background thread.
     */
    public void shareImage(boolean isPng, int width, int height) {
        EditorBaseActivity editorBaseActivity = this.activity;
        editorBaseActivity.showLoadingDialog(Boolean.FALSE, editorBaseActivity.getResources().getString(R.string.string_sharing));
        new Thread(new CaptureRunnable(this, isPng, width, height)).start();
    }

    /**
     * Toggles the tool's zoom without the icon refresh that the zoom button also performs.
     */
    public void toggleZoomAction() {
        BaseToolView2 baseToolView2 = this.openBaseToolView;
        if (baseToolView2 != null) {
            baseToolView2.toggleZoom();
        }
    }

    public void hideOptionsBar() {
        getOptionsContainer().removeAllViews();
        getOptionsContainer().setVisibility(View.GONE);
        showDefaultToolbars();
    }

    /**
     * Steps the image history back one state. From index 0 it asks for state -1; if that load
     * gives null, the temp bitmap from the first load is shown instead. The new index is stored
     * and the bitmap shown when the load returns. The callback runs exactly once on every path,
     * immediately when there is nothing to undo.
     */
    public void undoWithCallback(final SaveCallback2 callback) {
        if (canUndo()) {
            int currentIndex = PrefsHelper.getIntPref(this.activity, "bundle_current_index_for_undo_states", -1);
            final int newIndex = currentIndex - 1;
            if (currentIndex > -1) {
                UndoCache.loadUndoStateAsync(this.activity, this.imageUri, newIndex, new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        PrefsHelper.putIntPref(EditorFragment.this.activity, "bundle_current_index_for_undo_states", newIndex);
                        if (bitmap == null) {
                            bitmap = EditorFragment.this.application.getTempBitmap();
                        }
                        if (bitmap != null) {
                            EditorFragment.this.application.setCurrentBitmap(bitmap);
                            EditorFragment.this.gpuImageView.setRatio((float) bitmap.getWidth() / (float) bitmap.getHeight());
                            EditorFragment.this.gpuImageView.resetImage(bitmap);
                            EditorFragment.this.gpuImageView.setFilter(new GPUImageFilter());
                        }
                        SaveCallback2 saveCallback = callback;
                        if (saveCallback != null) {
                            saveCallback.onComplete();
                        }
                    }
                });
            } else if (callback != null) {
                callback.onComplete();
            }
        } else if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Called while compare is held down: the tool resets the GPU view's filter for the comparison.
     */
    @Override
    public void onHide() {
        BaseToolView2 baseToolView2 = this.openBaseToolView;
        if (baseToolView2 != null) {
            baseToolView2.resetFilter(this.gpuImageView);
        }
    }

    /**
     * Ends any tool. Zoom and alpha are reset, and goBack returns home after finishing the tool.
     * The tool reference is dropped only after that, the control selection is cleared and the undo
     * cache is emptied.
     */
    public void resetPreviewState() {
        this.gpuImageView.getGPUImage().resetZoomEffect();
        this.gpuImageView.enableZoom(true);
        this.gpuImageView.setAlpha(1.0f);
        goBack();
        this.openBaseToolView = null;
        ((LightxActivity) this.activity).getControlTools().clearSelection();
        UndoCache.clearCacheAsync(true);
    }

    /**
     * Also makes the blur button visible.
     */
    public void updateBlurIcon(boolean showBlur) {
        ImageView imageView = this.blurButton;
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            this.blurButton.setImageDrawable(ContextCompat.getDrawable(this.activity, showBlur ? R.drawable.ic_action_blur_selected : R.drawable.ic_action_blur));
        }
    }

    /**
     * Plays a tutorial video for the tool at most twice per preference name, counted when it is
     * scheduled. After 250 ms the video is chosen by filterId; for selfie it is chosen by the
     * preference name (spot, teeth or hair). Any other case plays the object-trim video. The
     * resource is passed as an android.resource URI built from the package name and raw id, with
     * the tool name as the title.
     */
    public void showVisitCoachmark(final String prefName) {
        int coachCount = PrefsHelper.getIntPref(this.activity, prefName, 0);
        if (coachCount < 2) {
            if (coachCount < 2) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int videoId = R.raw.coachmark_objecttrim;
                        Intent intent = new Intent(EditorFragment.this.activity, VideoPlayerActivity.class);
                        if (EditorFragment.this.filterId == R.id.drawer_creative_cutout_lasso || EditorFragment.this.filterId == R.id.drawer_creative_cutout_lasso_magic) {
                            videoId = R.raw.coachmark_cutouttrim;
                        } else if (EditorFragment.this.filterId == R.id.drawer_protools_curve) {
                            videoId = R.raw.coachmark_curvetrim;
                        } else if (EditorFragment.this.filterId == R.id.drawer_selective_duo) {
                            videoId = R.raw.coachmark_duotrim;
                        } else if (EditorFragment.this.filterId == R.id.drawer_tools_adjustment) {
                            videoId = R.raw.coachmark_adjustmenttrim;
                        } else if (EditorFragment.this.filterId == R.id.drawer_selective_splash) {
                            videoId = R.raw.coachmark_splashtrim;
                        } else if (EditorFragment.this.filterId == R.id.drawer_creative_eraser) {
                            videoId = R.raw.coachmark_erasertrim;
                        } else if (EditorFragment.this.filterId == R.id.drawer_social_backdrop) {
                            videoId = R.raw.coachmark_backdrop;
                        } else if (EditorFragment.this.filterId == R.id.drawer_instant_selfie) {
                            if ("PREFF_SPOT_VISIT_COUNT".equalsIgnoreCase(prefName)) {
                                videoId = R.raw.coachmark_spot;
                            } else if ("PREFF_TEETH_VISIT_COUNT".equalsIgnoreCase(prefName)) {
                                videoId = R.raw.coachmark_teethtrim;
                            } else if ("PREFF_HAIR_VISIT_COUNT".equalsIgnoreCase(prefName)) {
                                videoId = R.raw.coachmark_hairtrim;
                            }
                        }
                        intent.putExtra("video_url_key", "android.resource://" + EditorFragment.this.activity.getPackageName() + "/" + videoId);
                        intent.putExtra("title", EditorFragment.this.toolName);
                        EditorFragment.this.activity.startActivity(intent);
                    }
                }, 250);
            }
            PrefsHelper.putIntPref(this.activity, prefName, coachCount + 1);
        }
    }

    /**
     * true hides the blur button and false shows it.
     */
    public void setBlurHidden(boolean visible) {
        ImageView imageView = this.blurButton;
        if (imageView != null) {
            imageView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the invert button and picks its icon. Inactive gives the disabled icon; active gives
     * the invert icon when pressed and the reverse icon otherwise.
     */
    public void updateEraserIcon(boolean pressed, boolean isActive) {
        if (this.invertButton != null) {
            this.invertButton.setVisibility(View.VISIBLE);
            this.invertButton.setImageDrawable(ContextCompat.getDrawable(this.activity, isActive ? pressed ? R.drawable.ic_eraser_invert : R.drawable.ic_eraser_invert_reverse : R.drawable.ic_eraser_invert_disable));
        }
    }

    /**
     * Also makes the eraser button visible.
     */
    public void updateEditIcon(boolean show) {
        ImageView imageView = this.eraserButton;
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            this.eraserButton.setImageResource(show ? R.drawable.ic_edittool_selected : R.drawable.ic_edittool);
        }
    }

    /**
     * Completes flows started in other activities. A cancelled store pick with no tool open goes
     * back instead of leaving an empty tool.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For 1004 the current bitmap is re-applied and
        // the tool is closed; otherwise a BaseToolView saves its result again. 1005 is the code
        // openSelectedTool uses for ProductActivity, and 1013 is handled the same way.
        if (requestCode == 1004) {
            // The current bitmap is shown unfiltered and the tool is dropped, so
            // finishEditing(false) returns home without a layout refresh.
            if (Activity.RESULT_OK == resultCode) {
                if (isBaseToolView()) {
                    ((BaseToolView) this.openBaseToolView).setCompareIcon(false);
                    ((BaseToolView) this.openBaseToolView).setBlackIcon(false);
                }
                Bitmap bitmap = this.application.getCurrentBitmap();
                this.gpuImageView.setFilter(new GPUImageFilter());
                this.gpuImageView.setRatio((float) bitmap.getWidth() / (float) bitmap.getHeight());
                this.gpuImageView.resetImage(bitmap);
                this.openBaseToolView = null;
                PrefsHelper.putBooleanPref(this.activity, "PREFF_EDIT_STATUS", true);
                this.application.setCurrentBitmap(bitmap);
                this.gpuImageView.resetImage(this.application.getCurrentBitmap());
                finishEditing(false);
            } else if (isBaseToolView()) {
                ((BaseToolView) this.openBaseToolView).saveResult(null);
            }
        } else if (requestCode == 1005 || requestCode == 1013) {
            if (Activity.RESULT_OK == resultCode) {
                ((PhotoApplication) this.application).setGpuImageView(this.gpuImageView);
                // Extras from the store: the sticker, its position, the parent collection, an
                // opacity (-1 when absent) and an optional blend mode.
                Sticker addedSticker = (Sticker) data.getSerializableExtra("SELECTED_STICKER");
                int stickerPosition = data.getIntExtra("SELECTED_STICKER_POSITION", 0);
                Stickers selectedParentSticker = (Stickers) data.getSerializableExtra("SELECTED_PARENT_STICKER");
                int selectedOpacity = data.getIntExtra("SELECTED_STICKER_OPACITY", -1);
                FilterCreater.FilterType selectedBlendMode = data.getExtras() != null ? (FilterCreater.FilterType) data.getExtras().getSerializable("SELECTED_STICKER_BLENDMODE") : null;
                int drawerId = getDrawerIdForType(selectedParentSticker);
                if (drawerId == -1) {
                    return;
                }
                // The pick can change the tool: filterId becomes the drawer id for the picked
                // type, and the action bar is rebuilt when the drawer has that item.
                this.filterId = drawerId;
                Uri imageUri2 = (Uri) data.getParcelableExtra("IMAGE_URI");
                DrawerMenu.DrawerItem item = DrawerMenu.findItem(this.activity, this.filterId);
                if (item != null) {
                    this.activity.setDrawerLocked(this.filterId);
                    this.toolName = this.activity.getResources().getString(item.titleRes);
                    this.tutorialsEnabled = TutorialsManager.getInstance().hasTutorialForToolId(this.activity, item.viewId);
                    setupToolbar();
                }
                // With no tool open, the tool for the pick is built. Otherwise the open tool is
                // updated in place.
                if (this.openBaseToolView == null) {
                    int i = this.filterId;
                    if (i == R.id.drawer_social_stickers) {
                        // Supported devices get the layer tool with the sticker loaded as a layer.
                        // Others get StickerFragment, whose overlay is attached 100 ms later.
                        if (Utils.isDeviceSupported(this.activity)) {
                            this.gpuImageView.enableCompleteView(true);
                            this.openBaseToolView = new LayerToolView(this.activity, this);
                            ((LayerToolView) this.openBaseToolView).setLayerType(LayerType.STICKER);
                            this.openBaseToolView.setGPUImageView(this.gpuImageView);
                            this.openBaseToolView.setBitmap(this.application.getCurrentBitmap());
                            attachOverlay(this.openBaseToolView.getOverlappingView());
                            attachCurrentTool();
                            showCoachmark("PREFF_INFO_VISIT_COUNT");
                            ((LayerToolView) this.openBaseToolView).loadStickerLayer(new StickerMetadata(stickerPosition, selectedParentSticker));
                        } else {
                            this.gpuImageView.enableCompleteView(false);
                            this.openBaseToolView = new StickerFragment(this.activity, this);
                            ((StickerFragment) this.openBaseToolView).setSelectedSticker(stickerPosition, addedSticker, selectedParentSticker);
                            attachCurrentTool();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EditorFragment editorFragment = EditorFragment.this;
                                    editorFragment.attachOverlayPanel(editorFragment.openBaseToolView.getOverlappingView());
                                    EditorFragment.this.showCoachmark("PREFF_INFO_VISIT_COUNT");
                                }
                            }, 100);
                        }
                    } else if (i == R.id.drawer_creative_lightmix) {
                        this.gpuImageView.enableCompleteView(true);
                        this.openBaseToolView = new LightmixBlendView(this.activity, this);
                        this.openBaseToolView.setGPUImageView(this.gpuImageView);
                        this.openBaseToolView.setBitmap(this.application.getCurrentBitmap());
                        ((LightmixBlendView) this.openBaseToolView).setBlendMode(selectedBlendMode);
                        ((LightmixBlendView) this.openBaseToolView).setOpacity(selectedOpacity);
                        // The light-mix overlay is the view returned by attachSticker.
                        attachOverlay(((LightmixBlendView) this.openBaseToolView).attachSticker(stickerPosition, addedSticker, selectedParentSticker));
                        attachCurrentTool();
                        showCoachmark("PREFF_INFO_VISIT_COUNT");
                        showToolHint(getString(R.string.string_creative_lightmix), true);
                    } else if (i == R.id.drawer_social_frame) {
                        this.openBaseToolView = new FramePage(this.activity, this);
                        this.openBaseToolView.setGPUImageView(this.gpuImageView);
                        this.openBaseToolView.setBitmap(this.application.getCurrentBitmap());
                        ((FramePage) this.openBaseToolView).loadSticker(stickerPosition, addedSticker, selectedParentSticker);
                        attachCurrentTool();
                        showCoachmark("PREFF_INFO_VISIT_COUNT");
                    } else if (i == R.id.drawer_social_backdrop) {
                        this.gpuImageView.enableCompleteView(true);
                        this.openBaseToolView = new BackdropEditView(this.activity, null);
                        this.openBaseToolView.setGPUImageView(this.gpuImageView);
                        this.openBaseToolView.setBitmap(this.application.getCurrentBitmap());
                        // A picked image URI loads as the backdrop; otherwise the picked sticker
                        // does.
                        if (imageUri2 != null) {
                            ((BackdropEditView) this.openBaseToolView).loadBackdrop(imageUri2, false);
                        } else {
                            ((BackdropEditView) this.openBaseToolView).selectSticker(stickerPosition, addedSticker, selectedParentSticker, false);
                        }
                        attachOverlay(this.openBaseToolView.getOverlappingView());
                        attachCurrentTool();
                        showVisitCoachmark("PREFF_BACKDROP_VISIT_COUNT");
                    }
                    setHomeButtonsVisible(false);
                } else {
                    if (this.openBaseToolView instanceof LightmixBlendView) {
                        ((LightmixBlendView) this.openBaseToolView).setBlendMode(selectedBlendMode);
                        ((LightmixBlendView) this.openBaseToolView).setOpacity(selectedOpacity);
                    }
                    // A URI arriving while a tool is open is loaded as a backdrop, so that tool
                    // must be a BackdropEditView.
                    if (imageUri2 != null) {
                        ((BackdropEditView) this.openBaseToolView).loadBackdrop(imageUri2, true);
                    } else {
                        this.openBaseToolView.onStickersChanged(stickerPosition, addedSticker, selectedParentSticker);
                    }
                    setHomeButtonsVisible(false);
                }
            } else if (this.openBaseToolView == null) {
                goBack();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes clicks from buttons in this layout and from the action bars. Most forward to a hook
     * on the open tool and do nothing when none is open. Pan, transform and zoom also refresh the
     * toolbar icons. Bring-to-front and send-to-back act only in Freestyle. Get-plus opens the pro
     * page tagged with the tool's analytics label, or a plain export purchase when the drawer has
     * no item for filterId.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBgBlack:
                BaseToolView2 baseToolView2 = this.openBaseToolView;
                if (baseToolView2 != null) {
                    baseToolView2.onGpuViewAttached(this.gpuImageView);
                    return;
                }
                return;
            case R.id.btnBlur:
                BaseToolView2 baseToolView22 = this.openBaseToolView;
                if (baseToolView22 != null) {
                    baseToolView22.onToolClosed();
                    return;
                }
                return;
            case R.id.btnBringToFront:
                BaseToolView2 baseToolView23 = this.openBaseToolView;
                if (baseToolView23 instanceof FreestyleView) {
                    ((FreestyleView) baseToolView23).bringStickerForward();
                    return;
                }
                return;
            case R.id.btnCancel:
                onCancelClicked();
                return;
            case R.id.btnDelete:
                BaseToolView2 baseToolView24 = this.openBaseToolView;
                if (baseToolView24 != null) {
                    baseToolView24.onPrepare();
                    return;
                }
                return;
            case R.id.btnDoubleTick:
                BaseToolView2 baseToolView25 = this.openBaseToolView;
                if (baseToolView25 != null) {
                    baseToolView25.onApply();
                    return;
                }
                return;
            case R.id.btnEraser:
                BaseToolView2 baseToolView26 = this.openBaseToolView;
                if (baseToolView26 != null) {
                    baseToolView26.onSaveComplete();
                    return;
                }
                return;
            case R.id.btnInfo:
                onInfoClicked();
                return;
            case R.id.btnLayer:
                BaseToolView2 baseToolView27 = this.openBaseToolView;
                if (baseToolView27 != null) {
                    // The tool's shouldShowAd answer decides whether the layer panel slides in or
                    // out.
                    boolean slideIn = baseToolView27.shouldShowAd();
                    slideLayerPanel(slideIn, true);
                    updateLayerIcon(slideIn);
                    return;
                }
                return;
            case R.id.btnMultiLayer:
                BaseToolView2 baseToolView28 = this.openBaseToolView;
                if (baseToolView28 != null) {
                    baseToolView28.onShowPopulated();
                    return;
                }
                return;
            case R.id.btnPan:
                BaseToolView2 baseToolView29 = this.openBaseToolView;
                if (baseToolView29 != null) {
                    baseToolView29.toggleBgZoom();
                }
                updateToolbarForPage();
                return;
            case R.id.btnRedo:
                onRedoClicked();
                return;
            case R.id.btnRotate:
                BaseToolView2 baseToolView210 = this.openBaseToolView;
                if (baseToolView210 != null) {
                    baseToolView210.onRotate();
                    return;
                }
                return;
            case R.id.btnSendToBack:
                BaseToolView2 baseToolView211 = this.openBaseToolView;
                if (baseToolView211 instanceof FreestyleView) {
                    ((FreestyleView) baseToolView211).sendStickerBackward();
                    return;
                }
                return;
            case R.id.btnTick:
                onTickClicked();
                return;
            case R.id.btnTransform:
                BaseToolView2 baseToolView212 = this.openBaseToolView;
                if (baseToolView212 != null) {
                    baseToolView212.toggleBgZoom();
                }
                updateToolbarForPage();
                return;
            case R.id.btnUndo:
                onUndoClicked();
                return;
            case R.id.btnZoom:
                BaseToolView2 baseToolView213 = this.openBaseToolView;
                if (baseToolView213 != null) {
                    baseToolView213.toggleZoom();
                }
                updateToolbarForPage();
                return;
            case R.id.getPlus:
                DrawerMenu.DrawerItem item = DrawerMenu.findItem(this.activity, this.filterId);
                if (item != null) {
                    this.activity.openProPage(Constants.PurchaseIntentType.EXPORT.name() + "-" + this.activity.getString(item.analyticsLabel));
                    return;
                }
                this.activity.startPurchaseIntent(Constants.PurchaseIntentType.EXPORT);
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout once and keeps rootView for later view recreation. Later calls only
     * detach the cached view from its old parent, since a view cannot be added while it still has
     * one. The first call binds every control, registers click and touch listeners, binds export,
     * syncs the icons and loads the image.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            // The pro banner goes into the host's ad container, outside this layout, so it can be
            // added before inflating.
            if (PurchaseManager.getInstance().shouldShowPaywall()) {
                showProBanner();
            }
            this.rootView = inflater.inflate(this.layoutResId, null);
            this.gpuImageView = (GPUImageView) this.rootView.findViewById(R.id.gpuimage);
            this.overlapFrame = (LinearLayout) this.rootView.findViewById(R.id.overlap_frame);
            this.cropSizeText = (TextView) this.rootView.findViewById(R.id.tvCropSize);
            this.hintView = (TextView) this.rootView.findViewById(R.id.suggestionText);
            this.layerViewContainer = (LinearLayout) this.rootView.findViewById(R.id.llLayerView);
            this.panButton = (ImageView) this.rootView.findViewById(R.id.btnPan);
            this.transformButton = (ImageView) this.rootView.findViewById(R.id.btnTransform);
            this.zoomButton = (ImageView) this.rootView.findViewById(R.id.btnZoom);
            this.compareButton = (ImageView) this.rootView.findViewById(R.id.btnCompare);
            this.blackCompareButton = (ImageView) this.rootView.findViewById(R.id.btnBlackCompare);
            this.rotateButton = (ImageView) this.rootView.findViewById(R.id.btnRotate);
            this.deleteButton = (ImageView) this.rootView.findViewById(R.id.btnDelete);
            this.undoButton = (ImageView) this.rootView.findViewById(R.id.btnUndo);
            this.blurButton = (ImageView) this.rootView.findViewById(R.id.btnBlur);
            this.layerButton = (ImageView) this.rootView.findViewById(R.id.btnLayer);
            this.invertMaskButton = (ImageView) this.rootView.findViewById(R.id.btnInvertMask);
            this.multiLayerButton = (ImageView) this.rootView.findViewById(R.id.btnMultiLayer);
            this.eraserButton = (ImageView) this.rootView.findViewById(R.id.btnEraser);
            this.resetButton = (ImageView) this.rootView.findViewById(R.id.btnReset);
            this.redoButton = (ImageView) this.rootView.findViewById(R.id.btnRedo);
            this.genericButton = (ImageView) this.rootView.findViewById(R.id.btnGeneric);
            this.softnessButton = (ImageView) this.rootView.findViewById(R.id.btnSoftness);
            this.invertButton = (ImageView) this.rootView.findViewById(R.id.btnInvert);
            this.bgBlackButton = (ImageView) this.rootView.findViewById(R.id.btnBgBlack);
            this.sendToBackButton = (ImageView) this.rootView.findViewById(R.id.btnSendToBack);
            this.bringToFrontButton = (ImageView) this.rootView.findViewById(R.id.btnBringToFront);
            this.colorMenuFrame = (FrameLayout) this.rootView.findViewById(R.id.optionToolbarMenuColor);
            this.addTextButton = (ImageView) this.rootView.findViewById(R.id.btnAddText);
            this.homeCompareButton = (ImageView) this.rootView.findViewById(R.id.btnHomeCompare);
            this.homeUndoButton = (ImageView) this.rootView.findViewById(R.id.btnHomeUndo);
            this.homeRedoButton = (ImageView) this.rootView.findViewById(R.id.btnHomeRedo);
            this.twoWaySlider = (TwoWaySlider) this.rootView.findViewById(R.id.twoWaySeekBar);
            this.levelHistogram = (HistogramLevelView) this.rootView.findViewById(R.id.histogramView_level);
            this.actionableContainer = (LinearLayout) this.rootView.findViewById(R.id.overlapingActionableViewsContainer);
            this.doodleContainer = (LinearLayout) this.rootView.findViewById(R.id.overlapingDoodlePreviewContainer);
            this.seekbarContainer = (LinearLayout) this.rootView.findViewById(R.id.seekbarContainer);
            this.seekBar = (SeekBar) this.rootView.findViewById(R.id.seekBar);
            this.seekbarTitle = (TextView) this.rootView.findViewById(R.id.seekbarTitle);
            this.bgSelectedButton = (ImageView) this.rootView.findViewById(R.id.btnBgSelected);
            this.exportImageView = (ImageView) this.rootView.findViewById(R.id.imgExport);
            this.backdropProLayout = (FrameLayout) this.rootView.findViewById(R.id.backdrop_pro_layout);
            this.sendToBackButton.setOnClickListener(this);
            this.eraserButton.setOnClickListener(this);
            this.multiLayerButton.setOnClickListener(this);
            this.resetButton.setOnClickListener(this);
            this.bringToFrontButton.setOnClickListener(this);
            this.panButton.setOnClickListener(this);
            this.transformButton.setOnClickListener(this);
            this.zoomButton.setOnClickListener(this);
            this.bgBlackButton.setOnClickListener(this);
            this.bgSelectedButton.setOnClickListener(this);
            this.blurButton.setOnClickListener(this);
            this.layerButton.setOnClickListener(this);
            // Holding compare shows the comparison, and releasing or cancelling restores the tool
            // (MotionEvent 0 is down, 1 up, 3 cancel). Returning true keeps the whole gesture on
            // this button.
            this.compareButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action != 0) {
                        if (action == 1 || action == 3) {
                            EditorFragment.this.onShow();
                        }
                    } else {
                        EditorFragment.this.onHide();
                    }
                    return true;
                }
            });
            // Down calls the tool's onGpuViewReady and up calls its onToolOpened; other actions
            // only consume the event.
            this.blackCompareButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action != 0) {
                        if (action == 1 && EditorFragment.this.openBaseToolView != null) {
                            EditorFragment.this.openBaseToolView.onToolOpened();
                        }
                    } else if (EditorFragment.this.openBaseToolView != null) {
                        EditorFragment.this.openBaseToolView.onGpuViewReady(EditorFragment.this.gpuImageView);
                    }
                    return true;
                }
            });
            this.deleteButton.setOnClickListener(this);
            this.rotateButton.setOnClickListener(this);
            this.undoButton.setOnClickListener(this);
            this.redoButton.setOnClickListener(this);
            // Export is bound before loadInitialState, which may open a tool that configures
            // export.
            setupSaveBinding();
            updateToolbarForPage();
            loadInitialState();
            // getScreenName2 has a home title only from here on.
            this.homeTitle = this.activity.getResources().getString(R.string.ga_home);
        } else if (this.rootView.getParent() != null) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }
        return this.rootView;
    }

    /**
     * Releases the shared GalleryScrollView for this activity. rootView itself is kept for reuse.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GalleryScrollView.getInstance(this.activity).release();
    }

    @Override
    public void onPictureSaveStarted() {
        EditorBaseActivity editorBaseActivity = this.activity;
        editorBaseActivity.showLoadingDialog(Boolean.TRUE, editorBaseActivity.getString(R.string.string_saving));
    }

    /**
     * For a saved file, the media scanner is told its path, the saving dialog closes, a snackbar
     * confirms, and the rate dialog may appear. All of this is posted to the main looper.
     */
    @Override
    public void onPictureSaved(final Uri uri) {
        if (uri != null) {
            new Handler(this.activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Utils.scanMediaFile(EditorFragment.this.activity, uri.getPath());
                    EditorFragment.this.activity.dismissLoadingDialog();
                    EditorBaseActivity editorBaseActivity = EditorFragment.this.activity;
                    if (editorBaseActivity instanceof EditorBaseActivity) {
                        editorBaseActivity.showSnackbar(editorBaseActivity.getResources().getString(R.string.image_saved));
                    }
                    EditorFragment.this.maybeShowRateDialog();
                }
            });
        }
    }

    /**
     * Each time the screen returns, the tool's onScrollEnd runs and the promo banner is refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        BaseToolView2 baseToolView2 = this.openBaseToolView;
        if (baseToolView2 != null) {
            baseToolView2.onScrollEnd();
        }
        refreshPromoBanner();
    }

    /**
     * Registered only between start and stop, so userStatusRefreshed does not run while the
     * fragment is stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBusHelper.getInstance().registerSafely(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.getInstance().unregisterSafely(this);
    }

    /**
     * A non-cancelable error. Confirming replaces this screen with HomeFragment2 through the
     * activity. It is shown only while the activity is active.
     */
    public void showLoadError() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this.activity, R.style.CustomDialogTheme);
        builderSingle.setCancelable(false);
        builderSingle.setMessage(this.activity.getString(R.string.error_load_image));
        builderSingle.setPositiveButton(this.activity.getString(R.string.got_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EditorFragment.this.activity.onFragmentEvent(new HomeFragment2(), "Splash", true);
            }
        });
        Dialog dialog = builderSingle.create();
        if (this.activity.isActivityActive()) {
            dialog.show();
        }
    }

    /**
     * Sets the image controls for a tool id. The eraser button is for focus only, the two-way
     * slider for adjustment only, the histogram for level only and the actionable views for curve
     * only. Then by group: the first group shows compare, except for transform, and hides undo and
     * redo. The second shows compare only for balance, level and doodle. A layer-like group hides
     * all three and uses double tick only for perspective. Any id outside these groups and the
     * cutout, eraser, splash and brush tools gets the defaults.
     */
    public void onToolSelected(int toolId) {
        Boolean isBusy = this.busyState.getValue();
        this.busyState.setValue(isBusy != null && !this.busyState.getValue().booleanValue());
        boolean isFocus;
        synchronized (this.busyState) {
            this.busyState.notifyAll();
            isFocus = toolId == R.id.drawer_tools_focus;
        }
        setEraserButtonVisible(isFocus);
        setTwoWaySliderVisible(toolId == R.id.drawer_tools_adjustment);
        setHistogramVisible(toolId == R.id.drawer_protools_level);
        setActionableVisible(toolId == R.id.drawer_protools_curve);
        if (toolId == R.id.drawer_tools_focus || toolId == R.id.drawer_tools_transform || toolId == R.id.drawer_instant_filter || toolId == R.id.drawer_instant_artistic || toolId == R.id.drawer_protools_curve || toolId == R.id.drawer_shape_refine || toolId == R.id.drawer_creative_colormix || toolId == R.id.drawer_selective_vignette || toolId == R.id.drawer_selective_duo || toolId == R.id.drawer_selective_point || toolId == R.id.drawer_creative_lightmix || toolId == R.id.drawer_tools_adjustment || toolId == R.id.drawer_social_freehand) {
            setCompareControlsVisible(toolId != R.id.drawer_tools_transform);
            setUndoControlsEnabled(false);
            setToolbarsEnabled(false);
        } else if (toolId == R.id.drawer_protools_balance || toolId == R.id.drawer_shape_reshape || toolId == R.id.drawer_protools_doodle || toolId == R.id.drawer_social_frame || toolId == R.id.drawer_social_backdrop || toolId == R.id.drawer_protools_level) {
            setCompareControlsVisible(toolId == R.id.drawer_protools_balance || toolId == R.id.drawer_protools_level || toolId == R.id.drawer_protools_doodle);
            setUndoControlsEnabled(false);
            setToolbarsEnabled(false);
        } else if (toolId == R.id.drawer_social_collage || toolId == R.id.drawer_shape_perspective || toolId == R.id.drawer_social_stickers || toolId == R.id.drawer_tools_text || toolId == R.id.drawer_tools_text_design || toolId == R.id.drawer_tools_shape || toolId == R.id.drawer_creative_blend) {
            hideToolControls();
            setPrimaryDoubleTick(toolId == R.id.drawer_shape_perspective);
        } else if (!(toolId == R.id.drawer_creative_cutout || toolId == R.id.drawer_selective_splash || toolId == R.id.drawer_creative_cutout_lasso || toolId == R.id.drawer_creative_cutout_lasso_magic || toolId == R.id.drawer_creative_eraser || toolId == R.id.drawer_selective_brush)) {
            // Cutout, eraser, splash and brush tools keep their toolbars as they are
            showDefaultToolbars();
        }
        // Brush and splash then hide compare, undo and redo, which the group checks above left as
        // they were.
        if (toolId == R.id.drawer_selective_brush || toolId == R.id.drawer_selective_splash) {
            setCompareControlsVisible(false);
            setUndoControlsEnabled(false);
            setToolbarsEnabled(false);
        }
    }

    /**
     * The pro label inside the backdrop layout is hidden (8, View.GONE) for a purchaser and shown
     * (0, View.VISIBLE) otherwise, before the layout itself is shown or hidden.
     */
    public void setProBadgeVisible(boolean value) {
        if (PurchaseManager.getInstance().hasPurchased()) {
            this.backdropProLayout.findViewById(R.id.textPro).setVisibility(8);
        } else {
            this.backdropProLayout.findViewById(R.id.textPro).setVisibility(0);
        }
        if (value) {
            this.backdropProLayout.setVisibility(View.VISIBLE);
        } else {
            this.backdropProLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Any other state string leaves the icon unchanged.
     */
    public void setMultiLayerIcon(String state) {
        switch (state) {
            case "multiLayerOn":
                this.multiLayerButton.setImageResource(R.drawable.ic_top_layer_on);
                break;
            case "multiLayerDisabled":
                this.multiLayerButton.setImageResource(R.drawable.ic_multi_layer_disabled);
                break;
            case "multiLayerOff":
                this.multiLayerButton.setImageResource(R.drawable.ic_top_layer_off);
                break;
            default:
                break;
        }
    }

    /**
     * Hides every control over the image and the action bars' compare, undo and redo.
     */
    public void hideAllToolbars() {
        hideToolControls();
        hideAllToolbarsForEdit();
        setPanButtonVisible(false);
        setTransformVisible(false);
        setBlurButtonVisible(false);
        setCropSizeVisible(false);
        setZoomButtonVisible(false);
        setDeleteVisible(false);
        setLayerButtonVisible(false);
        setResetButtonVisible(false);
        setRotateButtonVisible(false);
        setHistogramVisible(false);
        setActionableVisible(false);
    }

    public void setBgBlackVisible(boolean visible) {
        if (visible) {
            this.bgBlackButton.setVisibility(View.VISIBLE);
        } else {
            this.bgBlackButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hides only the buttons over the image; the action bar controls stay as they are.
     */
    public void hideSecondaryToolbars() {
        setPanButtonVisible(false);
        setTransformVisible(false);
        setBlurButtonVisible(false);
        setCropSizeVisible(false);
        setZoomButtonVisible(false);
        setDeleteVisible(false);
        setLayerButtonVisible(false);
        setRotateButtonVisible(false);
    }

    public void setBlackCompareVisible(boolean visible) {
        if (visible) {
            this.blackCompareButton.setVisibility(View.VISIBLE);
        } else {
            this.blackCompareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only the primary bar's tick is changed.
     */
    public void setToolbarTickEnabled(boolean isEnabled) {
        OkCancelActionBar okCancelActionBar = this.toolbarPrimary;
        if (okCancelActionBar != null) {
            okCancelActionBar.setTickVisibility(isEnabled);
        }
    }

    public void setBlurButtonVisible(boolean enabled) {
        this.blurButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds the banner only to an empty ad container, so an ad or a banner already there is not
     * replaced.
     */
    public void refreshPromoBanner() {
        if (PurchaseManager.getInstance().shouldShowPaywall() && ((LightxActivity) this.activity).getAdContainer() != null && ((LightxActivity) this.activity).getAdContainer().getChildCount() == 0) {
            showProBanner();
        }
    }

    /**
     * Expects the tertiary bar to exist; 8 is View.GONE.
     */
    public void hideTutorialToggle() {
        this.toolbarTertiary.setTutorialsVisibility(8);
    }

    public void setAddTextVisible(boolean visible) {
        if (visible) {
            this.addTextButton.setVisibility(View.VISIBLE);
        } else {
            this.addTextButton.setVisibility(View.GONE);
        }
    }

    /**
     * EventBus delivers this on the main thread. The tool, the primary bar's tick buttons and the
     * promo banner are refreshed for the new user status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userStatusRefreshed(UserStatusEvent userStatusEvent) {
        BaseToolView2 baseToolView2 = this.openBaseToolView;
        if (baseToolView2 != null) {
            baseToolView2.onScrollEnd();
        }
        OkCancelActionBar okCancelActionBar = this.toolbarPrimary;
        if (okCancelActionBar != null) {
            okCancelActionBar.updateTickButtons();
        }
        refreshPromoBanner();
    }

    /**
     * For the two lasso cutouts, the installed action bar's step count is reset. That bar must be
     * a CutoutActionBar, which setupToolbar installs for them.
     */
    @Override
    public void onVisible() {
        int selectedId = this.filterId;
        if (selectedId == R.id.drawer_creative_cutout_lasso || selectedId == R.id.drawer_creative_cutout_lasso_magic) {
            ((CutoutActionBar) this.actionBar).resetStepCount();
        }
    }

    /**
     * Hides compare, undo and redo on every action bar.
     */
    public void hideToolControls() {
        setCompareControlsVisible(false);
        setUndoControlsEnabled(false);
        setToolbarsEnabled(false);
    }

    /**
     * Passes compare visibility to each action bar that exists.
     */
    public void setCompareControlsVisible(boolean visible) {
        if (visible) {
            this.compareButton.setVisibility(View.GONE);
        } else {
            this.compareButton.setVisibility(View.GONE);
        }
        OkCancelActionBar okCancelActionBar = this.toolbarPrimary;
        if (okCancelActionBar != null) {
            okCancelActionBar.setCompareVisibility(visible);
        }
        OkCancelActionBar okCancelActionBar2 = this.toolbarTertiary;
        if (okCancelActionBar2 != null) {
            okCancelActionBar2.setCompareVisibility(visible);
        }
        OkCancelActionBar okCancelActionBar3 = this.toolbarSecondary;
        if (okCancelActionBar3 != null) {
            okCancelActionBar3.setCompareVisibility(visible);
        }
        CutoutActionBar cutoutActionBar2 = this.cutoutActionBar;
        if (cutoutActionBar2 != null) {
            cutoutActionBar2.setCompareVisible(visible);
        }
    }

    /**
     * Opens a tool by drawer id. The animate-photo and video-editor ids start a promotion instead,
     * and with no current bitmap the load error shows. Otherwise the id is stored, the drawer is
     * locked to it, and the action bar is set up before openSelectedTool. The visibility calls
     * made while the tool opens therefore reach that bar.
     */
    public void openTool(int toolId) {
        if (R.id.drawer_animate_photo != toolId && R.id.drawer_video_editor != toolId) {
            if (this.application.getCurrentBitmap() != null) {
                this.filterId = toolId;
                this.activity.setDrawerLocked(toolId);
                setupToolbar();
                openSelectedTool();
                setHomeButtonsVisible(false);
                return;
            }
            showLoadError();
            return;
        }
        openCrossPromotion(toolId);
    }

    /**
     * EditorActions.Action has no constants, so no action reaches here to be applied.
     */
    public void applyToolAction(EditorActions.Action action) {
    }

    /**
     * Only the primary bar's double tick is changed.
     */
    public void setPrimaryDoubleTick(boolean show) {
        OkCancelActionBar okCancelActionBar = this.toolbarPrimary;
        if (okCancelActionBar != null) {
            okCancelActionBar.setDoubleTickEnable(show);
        }
    }

    /**
     * Marks the editor busy while another screen (sticker, text, shape) works for it.
     */
    public void setBusy(boolean busy) {
        this.busyState.setValue(busy);
    }

    /**
     * Enables or disables the tools button and the controls again after the tools sheet.
     */
    public void refreshDrawerState(boolean enabled) {
        setToolsButtonEnabled(enabled);
        setAllControlsEnabled(enabled);
    }

    /**
     * Takes the tool name and tutorial availability from the drawer item before opening, because
     * setupToolbar reads both.
     */
    public void openDrawerItem(DrawerMenu.DrawerItem item) {
        this.toolName = this.activity.getResources().getString(item.titleRes);
        this.tutorialsEnabled = TutorialsManager.getInstance().hasTutorialForToolId(this.activity, item.viewId);
        openTool(item.viewId);
    }

    public void setCropSizeVisible(boolean visible) {
        TextView textView = this.cropSizeText;
        if (textView != null) {
            textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setDeleteVisible(boolean visible) {
        ImageView imageView = this.deleteButton;
        if (imageView != null) {
            imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns to home. It clears the tool id, name and slider, unlocks the drawer, installs the
     * home bar, and empties the overlay, tool and options containers. The home toolbar goes back,
     * and export and every tool control are hidden. A tool still referenced gets onShow and is
     * dropped, with the undo cache cleared. Finally the home buttons show, any deep link is
     * cleared and the pro banner is shown when due.
     */
    public void resetToHome() {
        this.filterId = -1;
        this.toolName = null;
        this.sliderBox = null;
        this.activity.setDrawerLocked(-1);
        // filterId is already -1 here, so setupToolbar installs the home bar.
        setupToolbar();
        this.overlapFrame.removeAllViews();
        getToolContainer().removeAllViews();
        getOptionsContainer().removeAllViews();
        getOptionsContainer().setVisibility(View.GONE);
        getToolContainer().addView(getHomeToolbarView());
        setExportButtonVisible(false);
        this.rootView.findViewById(R.id.imgExportPro).setVisibility(View.GONE);
        hideAllToolbarsForEdit();
        getToolContainer().setVisibility(View.VISIBLE);
        if (this.openBaseToolView != null) {
            UndoCache.clearCacheAsync(true);
            this.openBaseToolView.onShow();
            this.openBaseToolView = null;
        }
        updateCompareIcon();
        setHomeButtonsVisible(true);
        ((LightxActivity) this.activity).getAdContainer();
        getClass().getName();
        DeeplinkManager.getInstance().clearDeeplink();
        showProBanner();
    }

    /**
     * The eraser button is shown only for focus by onToolSelected; tools may change it afterwards.
     */
    public void setEraserButtonVisible(boolean visible) {
        if (visible) {
            this.eraserButton.setVisibility(View.VISIBLE);
        } else {
            this.eraserButton.setVisibility(View.GONE);
        }
    }

    /**
     * The tool tells the bar whether it has something to apply. The bar shows what the purchase
     * check gives (updateTickButtons: the tick, or get plus alone for an unpaid user where the
     * tool cannot apply); with nothing to apply it shows no tick, unless the tool can always apply.
     */
    public void setApplyEnabled(boolean enabled) {
        if (this.toolbarPrimary != null) {
            this.toolbarPrimary.updateTickButtons();
        }
        if (!enabled && (this.openBaseToolView == null || !this.openBaseToolView.canApply())) {
            setToolbarTickEnabled(false);
        }
    }

    /**
     * Called by the tools that show their apply once a mask or a brush is ready (colour mix as it
     * opens, the lasso once drawn, backdrop after its first stroke): the bar shows what the
     * purchase check gives.
     */
    public void setApplyVisible(boolean visible) {
        setApplyEnabled(true);
    }

    /**
     * Shows the action bars' compare, undo and redo controls again, or hides them while a tool
     * needs the whole screen.
     */
    public void setToolbarVisible(boolean visible) {
        if (visible) {
            showDefaultToolbars();
        } else {
            hideToolControls();
        }
    }

    /**
     * The bottom bar is the tool container, which holds the home toolbar or the open tool's view.
     */
    public void setBottomBarVisible(boolean visible) {
        getToolContainer().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHeaderVisible(boolean visible) {
        getTopContainer().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOptionsVisible(boolean visible) {
        getOptionsContainer().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightPanelVisible(boolean visible) {
        getRightPanel().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLeftPanelVisible(boolean visible) {
        getLeftPanel().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Bring to front works unless the selected sticker is the top one, send to back unless it is
     * the bottom one.
     */
    public void updateStickerArrangeOptions(boolean visible, int count, int position) {
        // With count 3, position 2 turns front off and back on, and position 0 turns front on and
        // back off. visible false disables both.
        setBringToFrontEnabled(visible && position < count - 1);
        setSendToBackEnabled(visible && position > 0);
    }

    /**
     * Shows or hides the frame over the image that holds a tool's overlay, sliding it when
     * animate is set.
     */
    public void setOverlayVisibility(boolean visible, boolean animate) {
        // Without animate the frame just appears or disappears. With it, the frame slides in or
        // out through ViewAnimations.
        if (!animate) {
            this.overlapFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (visible) {
            ViewAnimations.slideIn(this.overlapFrame);
        } else {
            ViewAnimations.slideOut(this.overlapFrame);
        }
    }

    public LinearLayout getOverlayContainer() {
        return this.overlapFrame;
    }

    /**
     * The hint line over the image that tools hide once the user has started editing.
     */
    public TextView getHintView() {
        return this.hintView;
    }

    public void setHintVisible(boolean visible) {
        if (this.hintView != null) {
            this.hintView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the cutout hint again when a cutout could not be finished.
     */
    public void onCutoutFailed() {
        showToolHint(getString(R.string.cutout_help_text), true);
    }

    /**
     * Undoes showDefaultSlider: the slider panel is emptied and slid out.
     */
    public void detachTouchView() {
        getSliderContainer().removeAllViews();
        ViewAnimations.hideLeftPanel(this);
    }

    /**
     * The radius slider built by showDefaultSlider, or null when none is open.
     */
    public SliderBoxView getSliderBox() {
        return this.sliderBox;
    }

    public ImageView getCompareView() {
        return this.compareButton;
    }

    /**
     * The canvas (image and the tool's views over it) takes touches only while touchable.
     */
    public void setCanvasTouchable(boolean touchable) {
        // Zoom on the GPU view and the enabled state of each overlay child follow the flag. Views
        // added to the overlay later keep their own state.
        this.gpuImageView.enableZoom(touchable);
        for (int i = 0; i < this.overlapFrame.getChildCount(); i++) {
            this.overlapFrame.getChildAt(i).setEnabled(touchable);
        }
    }

    /**
     * While a tool is in the middle of an edit the tools button is locked, so the edit cannot be
     * left halfway through the tools sheet.
     */
    public void setFragmentLocked(boolean locked) {
        setToolsButtonEnabled(!locked);
    }

    /**
     * A tool's own title; when asked, it is also shown as the tool hint, as tools opened from the
     * drawer do.
     */
    public void setToolTitle(String title, boolean showHint) {
        this.toolName = title;
        if (showHint) {
            showToolHint(title, true);
        }
    }

    @Override
    public void onToolAttached() {
    }

    /**
     * The editor opens on its home, with the home's bar (open, store, save) at the top.
     */
    @Override
    public void onActivityReady() {
        setupToolbar();
    }
}

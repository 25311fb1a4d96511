/*
 * Runs the portrait editing screen for one tool, chosen by the FILTER_ID argument. It fits a GPU
 * image view to the space above the bottom panel and shows the current bitmap, or loads the source
 * URI. Once an image is in place it builds a brush or video tool view and a panel manager. Most
 * state lives in the shared EditorViewModel: the fragment subscribes to its counters and flags to
 * re-render, refresh buttons and dismiss loading dialogs, and unsubscribes in onDestroy. Toolbar
 * clicks switch between the tool, adjustment, eraser and background panels, and send undo and redo
 * either to the brush's mask history or to the editor. Saving, sharing and leaving go through the
 * editor, and free users are limited by a daily cutout quota kept in preferences.
 */
package app.filters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.Observable;

import app.analytics.AnalyticsTracker;
import app.auth.LongCacheKey;
import app.callback.ClearCallback;
import app.lantania.export.PictureSaveListener;
import app.databinding.BlendEraserOptionBinding;
import app.databinding.PortraitEditBinding;
import app.editor.panels.BlendPanel;
import app.editor.panels.MagicBrushView;
import app.editor.panels.PanelManager;
import app.editor.panels.VideoPlayerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.portrait.Project2;
import app.listeners.OnTaskDoneListener;

import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.fragments.HomeFragment2;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.managers.ShareHelper;
import com.altarel.photo.filter.editor.portrait.PortraitCutoutActivity;
import com.altarel.photo.filter.editor.portrait.models.Blend;
import com.altarel.photo.filter.editor.protools.view.LockedSeekBarPro;
import com.altarel.photo.filter.editor.protools.view.ToastHelper;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.RateAppDialog;
import com.altarel.photo.filter.editor.view.ShareBottomSheet;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class PortraitEditFragment extends ToolFragment implements View.OnClickListener {
    /**
     * Defaults to P_BLUR until onCreateView replaces it with the FILTER_ID argument; buttons,
     * titles, the brush or video view, transform mode and the save path all read this value.
     */
    private FilterCreater.TOOLS tool = FilterCreater.TOOLS.P_BLUR;
    /**
     * True while the adjustment panel fills the bottom area; the adjust button toggles it and the
     * tick button clears it, and while it is true updateControls keeps the tick visible.
     */
    private boolean adjusting;
    private PortraitEditBinding binding;
    /**
     * Assigned the shared EditorViewModel in onCreateView before anything reads it; it is
     * package-visible so MaskCallback can reach it.
     */
    EditorViewModel editor;
    /**
     * Created lazily by the first showToolPanel call, which onCreateView makes, so click handlers
     * that use it without a check rely on that call having happened.
     */
    private PanelManager adjustmentPanel;
    /**
     * Stays null until setupEditView runs after the image is in place, which is why most uses
     * check it first.
     */
    private MagicBrushView portraitTool;
    /**
     * Seeded from the PORTRAIT_CUTOUT_USED argument; after a successful save it is turned off
     * again once one use has been charged to the daily cutout count.
     */
    private boolean portraitCutoutUsed;
    /**
     * Each listener is kept so onDestroy can remove it from the shared editor model; otherwise the
     * model would keep a reference to this fragment and call into its views after destruction.
     */
    private Observable.OnPropertyChangedCallback updateCounterCallback;
    private Observable.OnPropertyChangedCallback actionCounterCallback;
    private Observable.OnPropertyChangedCallback panelFlagCallback;
    private Observable.OnPropertyChangedCallback reloadFlagCallback;
    private Observable.OnPropertyChangedCallback dirtyFlagCallback;



    private boolean isVideoBackground() {
        return tool == FilterCreater.TOOLS.P_VIDEO_BG;
    }

    /**
     * Restored projects skip the dialog and save straight away. Otherwise there are three choices:
     * the button labelled got it discards by releasing the renderer and leaving, cancel stays
     * here, and save draft saves and then leaves.
     */
    private void confirmExit() {
        if(EditorViewModel.getInstance().getProject().isRestored()) {
            saveAndExit();
            return;
        }
        AlertDialog.Builder saveAlertDialog =
                new AlertDialog.Builder(activity, R.style.CustomDialogTheme);

        saveAlertDialog.setMessage(getString(R.string.project_exit_warning));

        String ok = getString(R.string.got_it);
        String save = activity.getString(R.string.save_draft);
        String cancel = activity.getString(R.string.cancel);

        saveAlertDialog.setNegativeButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.showLoadingDialog(true, activity.getResources().getString(R.string.string_processing));
                EditorViewModel.getInstance().releaseRender(new OnTaskDoneListener() {
                    @Override
                    public void onTaskDone() {
                        // The release listener's work is posted to the main looper because it
                        // touches the fragment stack and a dialog.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Calling the base class goBack skips this class's override, so
                                // leaving does not open the exit dialog a second time.
                                PortraitEditFragment.super.goBack();
                                activity.dismissLoadingDialog();
                            }
                        });
                    }
                });
            }
        });

        // on pressing cancel button
        saveAlertDialog.setPositiveButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        saveAlertDialog.setNeutralButton(save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveAndExit();
            }
        });

        // Each way of closing the dialog restores the app background status bar colour, replacing
        // the action bar colour that goBack sets right after showing the dialog. The SDK 21 check
        // guards status bar calls that need that API level.
        saveAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Window window = activity.getWindow();
                if(Build.VERSION.SDK_INT >= 21)
                {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(activity.getResources().getColor(R.color.app_background));
                }
            }
        });
        Dialog dialog = saveAlertDialog.create();

        dialog.show();
    }

    private void saveAndExit() {
        // Both save paths (a restored project, Save draft) hand the picture to saveToGallery,
        // whose finish sets the saved flag waited for below; Discard and Cancel save nothing.
        EditorViewModel.getInstance().saveToGallery();
        activity.showLoadingDialog(true, activity.getResources().getString(R.string.string_saving));
        // The saved flag is tested rather than assumed once rendering finishes; both branches
        // leave and dismiss the loading dialog shown here, either at once or on the flag's next
        // change.
        EditorViewModel.getInstance().applyRenderAction(new OnTaskDoneListener() {
            @Override
            public void onTaskDone() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(EditorViewModel.getInstance().getSavedFlag().get()) {
                            PortraitEditFragment.super.goBack();
                            activity.dismissLoadingDialog();
                        } else {
                            // Leave once the pending save has finished
                            EditorViewModel.getInstance().getSavedFlag().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
                                @Override
                                public void onPropertyChanged(Observable sender, int propertyId) {
                                    // Runs once, on the next change of the saved flag, whatever
                                    // its new value.
                                    EditorViewModel.getInstance().getSavedFlag().removeOnPropertyChangedCallback(this);
                                    PortraitEditFragment.super.goBack();
                                    activity.dismissLoadingDialog();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs only once the GPU view holds an image, because the tool takes the current bitmap and
     * the overlay is sized from the dimensions fitImageToView stored. onReady first asks the
     * activity for the foreground bitmap, which MaskCallback hands to the editor.
     */
    private void setupEditView() {
        onReady();

        // Each update-counter change redraws the GPU view, and each action-counter change
        // refreshes the toolbar icons and visibility.
        this.editor.getUpdateCounter().addOnPropertyChangedCallback(updateCounterCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                binding.gpuImage.requestRender();
            }
        });

        this.editor.getActionCounter().addOnPropertyChangedCallback(actionCounterCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                updateControls();
            }
        });

        // VideoPlayerView is stored in the MagicBrushView field, so the video tool is driven
        // through the same brush API.
        if(isVideoBackground() == false) {
            portraitTool = new MagicBrushView(activity, this);
        } else {
            portraitTool = new VideoPlayerView(activity, this);
        }

        portraitTool.setGpuImageView(binding.gpuImage);
        portraitTool.setBitmap(application.getCurrentBitmap());
        // Touch is enabled only when the current filter allows corner drag. Transform (move) mode
        // starts on for background change and video background, and off for every other tool.
        portraitTool.setTouchEnabled(editor.getCurrentFilter().allowsCornerDrag());
        portraitTool.setTransformMode(tool == FilterCreater.TOOLS.P_REMOVE_BG || isVideoBackground());

        final View foreground = portraitTool.getPopulatedView();
        // A fully transparent background with full alpha lets the GPU image show through the
        // overlay.
        foreground.setBackgroundColor(Color.parseColor("#00000000"));
        foreground.setAlpha(1.0f);
        binding.overlapFrame.addView(foreground);

        // The overlay takes the fitted size, height from getDuration and width from getTrimStart.
        // fitImageToView filled these with the scaled image height and width, so the overlay lines
        // up with the GPU view resized to the same numbers.
        ViewGroup.LayoutParams params = foreground.getLayoutParams();
        params.height = editor.getProject().getDuration();
        params.width = editor.getProject().getTrimStart();

        foreground.setLayoutParams(params);

        // Switches the play button between its pause and play icons whenever the panel flag
        // changes.
        EditorViewModel.getInstance().getPanelFlag().addOnPropertyChangedCallback(panelFlagCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                binding.btnHomePlay.setImageResource(editor.isPanelOpen() ? R.drawable.ic_drarkroom_pause_video : R.drawable.ic_drarkroom_play_video);
            }
        });
    }

    /**
     * Adds tool-specific buttons to the common ones and routes their clicks to onClick; P_BLUR,
     * P_SILLHOUETTE and any unlisted tool add nothing. The only buttons hidden here are undo, redo
     * and compare, and only for video background.
     */
    private void updateToolVisibility() {
        switch (tool) {
            case P_BLEND:
                binding.btnHomeBg.setVisibility(View.VISIBLE);
                binding.btnHomeClip.setVisibility(View.VISIBLE);

                binding.btnHomeBg.setOnClickListener(this);
                binding.btnHomeClip.setOnClickListener(this);
                // The cast assumes the editor's base is a Blend whenever the blend tool is active;
                // the clip button starts selected when clip mode is 1.
                Blend blend = ((Blend)EditorViewModel.getInstance().getBase());
                binding.btnHomeClip.setSelected(blend.getClipMode() == 1);
                break;
            case P_REMOVE_BG:

                binding.btnHomeAdjust.setVisibility(View.VISIBLE);
                binding.btnHomeMove.setVisibility(View.VISIBLE);

                binding.btnHomeAdjust.setOnClickListener(this);
                binding.btnHomeMove.setOnClickListener(this);
                break;
            case P_VIDEO_BG:
                binding.btnHomeAdjust.setVisibility(View.VISIBLE);
                binding.btnHomeMove.setVisibility(View.VISIBLE);
                binding.btnHomePlay.setVisibility(View.VISIBLE);

                // updateControls skips re-showing these three for video background, so they stay
                // hidden for that tool.
                binding.btnHomeUndo.setVisibility(View.GONE);
                binding.btnHomeRedo.setVisibility(View.GONE);
                binding.btnHomeCompare.setVisibility(View.GONE);

                binding.btnHomeAdjust.setOnClickListener(this);
                binding.btnHomeMove.setOnClickListener(this);
                binding.btnHomePlay.setOnClickListener(this);
                break;
            case P_DOUBLE_EXP:
                binding.btnHomeMove.setVisibility(View.VISIBLE);
                binding.btnHomeMove.setOnClickListener(this);
                break;
            case P_BLUR:
            case P_SILLHOUETTE:
                break;
        }
    }

    private void updateAdjustIcon() {
        binding.btnHomeAdjust.setImageResource(adjusting ? R.drawable.ic_adjustment_portrait : R.drawable.ic_portrait_adjust);
    }

    private void updateEraseIcon() {
        binding.btnHomeErase.setImageResource((portraitTool != null && portraitTool.isEraserMode()) ? R.drawable.ic_portrait_erase_selected : R.drawable.ic_portrait_erase);
    }

    /**
     * Called after most state changes. The tick appears whenever a sub-mode needs confirming
     * (adjusting, eraser mode or background selected) and is gone otherwise. The save button is
     * always made visible here, so a caller that must hide it, as showRefineOverlay does, has to
     * run after this.
     */
    private void updateControls() {
        if(isVideoBackground() == false) {
            binding.btnHomeCompare.setVisibility(View.VISIBLE);
            binding.btnHomeUndo.setVisibility(View.VISIBLE);
            binding.btnHomeRedo.setVisibility(View.VISIBLE);
        }

        binding.imgSave.setVisibility(View.VISIBLE);
        binding.tickDone.setVisibility((adjusting || (portraitTool != null && portraitTool.isEraserMode()) || binding.btnHomeBg.isSelected()) ? View.VISIBLE : View.GONE);

        updateUndoRedoIcons();
        updateAdjustIcon();
        updateEraseIcon();
    }

    /**
     * In eraser mode both icons follow the brush tool (canUndoMask for undo, canUndo for redo);
     * otherwise they follow the editor's canUndo and canRedo. The buttons' enabled state is set
     * elsewhere and does not choose the icon.
     */
    private void updateUndoRedoIcons() {
        binding.btnHomeUndo.setImageResource((portraitTool != null && portraitTool.isEraserMode()) ? (portraitTool.canUndoMask() ? R.drawable.ic_undo_pro : R.drawable.ic_undo_disabled_pro) : (editor.canUndo() ? R.drawable.ic_undo_pro : R.drawable.ic_undo_disabled_pro));
        binding.btnHomeRedo.setImageResource((portraitTool != null && portraitTool.isEraserMode()) ? (portraitTool.canUndo() ? R.drawable.ic_redo_pro : R.drawable.ic_redo_disabled_pro) : (editor.canRedo() ? R.drawable.ic_redo_pro :R.drawable.ic_redo_disabled_pro));
    }

    /**
     * If the panel manager has no portrait view, the bottom area is left unchanged even though the
     * caller has already flipped adjusting.
     */
    private void showAdjustmentPanel() {
        View someView = adjustmentPanel.getCurrentPortraitView();
        if(someView != null) {
            binding.bottomLayout.removeAllViews();
            binding.bottomLayout.addView(someView);
            binding.tvBottomTitle.setText(getString(R.string.string_adjustment));
        }
    }

    /**
     * Replaces the bottom area with the eraser options for the current tool. The label and seek
     * bar start at the tool's seek bar position on a 0–100 scale. The label follows dragging live,
     * but the brush size is applied only when tracking stops, using the bar's selected minimum
     * value. The area is fixed at 212dp tall, and the background, clip and save buttons are hidden
     * until another panel is shown.
     */
    private void showRefineOverlay() {
        final BlendEraserOptionBinding eraserOptions = adjustmentPanel.getBlendDialog(portraitTool);
        if(eraserOptions != null && binding != null) {
            binding.bottomLayout.removeAllViews();
            ((TextView)eraserOptions.seekBarContainer.findViewById(R.id.tvProgress)).setText(String.valueOf(portraitTool.getSeekBarPosition()));
            ((LockedSeekBarPro)eraserOptions.seekBarContainer.findViewById(R.id.seekBar))
                    .setProgress(portraitTool.getSeekBarPosition()).setMaxValue(100.0f).apply();
            ((LockedSeekBarPro)eraserOptions.seekBarContainer.findViewById(R.id.seekBar))
                    .setValueChangeListener(new LockedSeekBarPro.ValueChangeListener() {
                @Override
                public void onValueChanged(LockedSeekBarPro seekBarPro, Number progress, boolean isFromUser) {
                    ((TextView)eraserOptions.seekBarContainer.findViewById(R.id.tvProgress)).setText(String.valueOf(progress.intValue()));
                }

                @Override
                public void onStartTracking(LockedSeekBarPro seekBarPro) {

                }

                @Override
                public void onStopTracking(LockedSeekBarPro seekBarPro) {
                    portraitTool.setBrushProgress(seekBarPro.getSelectedMinValue().intValue());
                }
            });
            eraserOptions.uiControlTools.selectTouchMode(portraitTool.getTouchMode());
            binding.bottomLayout.addView(eraserOptions.getRoot());
            binding.tvBottomTitle.setText(getString(R.string.refine_overlay));
            binding.bottomLayout.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.dimen_212dp);

            binding.btnHomeBg.setVisibility(View.GONE);
            binding.btnHomeClip.setVisibility(View.GONE);
            binding.imgSave.setVisibility(View.GONE);

        }
    }

    /**
     * The first call creates the panel manager and uses post to wait until the bottom layout has
     * been laid out, so setPanelIndex gets its real height; the common buttons are wired in the
     * same deferred step. Every call then clears the bottom area, refreshes controls and tool
     * buttons, sets the title and shows the current tool's panel.
     */
    private void showToolPanel() {
        if(adjustmentPanel == null) {
            adjustmentPanel = new PanelManager(activity);

            binding.bottomLayout.post(new Runnable() {
                @Override
                public void run() {
                    adjustmentPanel.setPanelIndex(binding.bottomLayout.getHeight());

                    binding.tickDone.setOnClickListener(PortraitEditFragment.this);
                    binding.btnHomeRedo.setOnClickListener(PortraitEditFragment.this);
                    binding.btnHomeUndo.setOnClickListener(PortraitEditFragment.this);
                    binding.btnHomeMove.setOnClickListener(PortraitEditFragment.this);
                    binding.btnHomeAdjust.setOnClickListener(PortraitEditFragment.this);
                    binding.btnHomeErase.setOnClickListener(PortraitEditFragment.this);
                    // Returning true consumes ACTION_DOWN, which Android requires before it
                    // delivers the later UP or CANCEL; without it the filter would not be
                    // reattached when the button is released.
                    binding.btnHomeCompare.setOnTouchListener(new View.OnTouchListener()
                    {
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            int action = event.getAction();
                            // Show the unfiltered image while the button is held
                            switch (action)
                            {
                                case MotionEvent.ACTION_DOWN:
                                    editor.clearFilter(binding.gpuImage);
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                    editor.attachFilter(binding.gpuImage);
                                    break;
                            }
                            return true;
                        }
                    });
                }
            });
        }
        binding.bottomLayout.removeAllViews();
        updateControls();
        updateToolVisibility();
        binding.tvBottomTitle.setText(getToolTitle());
        binding.bottomLayout.addView(adjustmentPanel.getPanelView(tool));
        // The posted log only reports measured heights and changes nothing.
        binding.bottomLayout.post(new Runnable() {
            @Override
            public void run() {
                Log.d("Test","Height is "+ binding.bottomLayout.getHeight()+" "+ Utils.dpToPixelsApp(212)+" "+ activity.getResources().getDimensionPixelSize(R.dimen.dimen_212dp));
            }
        });
    }

    /**
     * Fits the image inside the root view's area above the bottom panel, keeping the aspect ratio,
     * by dividing both sides by the larger of the two size ratios. Before layout a zero width or
     * height keeps the factor at 1, so the image keeps its own size.
     */
    private void fitImageToView() {
        final int width = rootView.getWidth(), height = rootView.getHeight() - binding.bottomLayout.getHeight();
        final Project2 project = editor.getProject();
        final int imageWidth = project.getWidth();
        final int imageHeight = project.getHeight();

        float aspectFactor = 1f;
        if (width > 0 && height > 0) {
            // Example: a 4000×3000 image in a 1000×1500 area gives ratios 4.0 and 2.0 and a factor
            // of 4.0, so 1000 wide and 750 tall. A 500×500 image there gives a factor of 0.5 and
            // is scaled up to 1000×1000.
            float widthRatio = (float) imageWidth / width;
            float heightRatio = (float) imageHeight / height;
            aspectFactor = Math.max(heightRatio, widthRatio);
        }

        // The fitted height is stored in the project's duration and the fitted width in its trim
        // start, and setupImageView and setupEditView read them back as view sizes; the int casts
        // truncate.
        project.setDuration((int) (imageHeight / aspectFactor));
        project.setTrimStart((int) (imageWidth / aspectFactor));
    }

    /**
     * A status of −1 means nothing is recorded yet: the dialog shows, the time is stamped and the
     * status becomes 0. A status above 1 shows the dialog again only after more than 15 whole
     * days; a status of 0 or 1 shows nothing here.
     */
    private void maybeShowRateDialog() {
        int PREFF_RATE_STATUS = PrefsHelper.getIntPref(activity, "PREFF_RATE_STATUS_NEW", -1);
        if(PREFF_RATE_STATUS == -1) {
            new RateAppDialog(activity,-1).show();

            PrefsHelper.putLongPref(activity, "PREFF_RATE_LAST_SHOWN_NEW", System.currentTimeMillis());
            PrefsHelper.putIntPref(activity, "PREFF_RATE_STATUS_NEW", 0);
        } else {
            if(PREFF_RATE_STATUS > 1) {
                long lastUpdatedTime = PrefsHelper.getLongPref(activity, "PREFF_RATE_LAST_SHOWN_NEW", 0);
                long diff = System.currentTimeMillis() - lastUpdatedTime;
                Long dayInMillis = 24 * 60 * 60 * 1000L;
                // Integer division counts whole days of 86,400,000 ms, so 15.9 days gives 15 and
                // does not qualify, while 16 days does.
                if(diff / dayInMillis > 15L) {
                    new RateAppDialog(activity,-1).show();

                    PrefsHelper.putLongPref(activity, "PREFF_RATE_LAST_SHOWN_NEW", System.currentTimeMillis());
                    PrefsHelper.putIntPref(activity, "PREFF_RATE_STATUS_NEW", 0);
                }
            }
        }
    }

    /**
     * Shows a loading dialog that is dismissed when either the reload flag or the dirty flag turns
     * true. On the dirty flag the GPU view also takes the editor's renderer as its filter and the
     * editor is reset to its original state.
     */
    private void loadProject() {
        activity.showDefaultLoadingDialog(false);
        EditorViewModel.getInstance().getReloadFlag().addOnPropertyChangedCallback(reloadFlagCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (EditorViewModel.getInstance().getReloadFlag().get()) {
                    activity.dismissLoadingDialog();
                }
            }
        });

        EditorViewModel.getInstance().getDirtyFlag().addOnPropertyChangedCallback(dirtyFlagCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (EditorViewModel.getInstance().getDirtyFlag().get()) {
                    Log.d("Test", "getProjectInitializedObservable ");
                    activity.dismissLoadingDialog();
                    binding.gpuImage.setFilter(editor.getRenderer());
                    EditorViewModel.getInstance().resetToOriginal();
                }
            }
        });

        // A mask is loaded only when the project names a file that exists; the decode runs on the
        // executor and its result reaches the editor on the UI thread.
        final String path = EditorViewModel.getInstance().getProject().getMaskPath();
        if(!TextUtils.isEmpty(path) && (new File(path)).exists()) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    File file = new File(path);
                    Uri sourceUri = Uri.fromFile(file);
                    if (sourceUri != null) {
                        // A fresh signature keeps the saved mask from being served from the cache
                        Future<Bitmap> future = ((RequestBuilder) Glide.with(BaseApplication.getInstance()).asBitmap()
                                .signature(new LongCacheKey(System.currentTimeMillis()))).load(sourceUri)
                                .apply(new RequestOptions()).submit();
                        try {
                            // future.get blocks this executor thread until Glide has decoded the
                            // file; a failure or interruption is only logged and leaves the editor
                            // without the saved mask.
                            final Bitmap maskBitmap = future.get();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editor.setOriginalBitmap(maskBitmap, false);
                                }
                            });
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Static and uses the application's resources, so it works without an attached fragment; any
     * tool not listed maps to the generic portrait label.
     */
    public static String getToolAnalyticsName(FilterCreater.TOOLS tool) {
        int ga_stringRes;
        switch (tool) {
            case P_BLEND:
                ga_stringRes = R.string.ga_blend;
                break;
            case P_DOUBLE_EXP:
                ga_stringRes = R.string.ga_double_exposure;
                break;
            case P_REMOVE_BG:
                ga_stringRes = R.string.ga_change_background;
                break;
            case P_VIDEO_BG:
                ga_stringRes = R.string.ga_video_background;
                break;
            case P_BLUR:
                ga_stringRes = R.string.ga_background_blur;
                break;
            case P_SILLHOUETTE:
                ga_stringRes = R.string.ga_silhouette;
                break;
            default:
                ga_stringRes = R.string.ga_portrait;
                break;
        }
        return BaseApplication.getInstance().getResources().getString(ga_stringRes);
    }

    /**
     * Uses the same tool mapping as the analytics names, but for the on-screen title. It goes
     * through the fragment's resources, so the fragment must be attached.
     */
    private String getToolTitle() {
        int stringRes = 0;
        switch (tool) {
            case P_BLEND:
                stringRes = R.string.string_colormix_blend;
                break;
            case P_REMOVE_BG:
                stringRes = R.string.background_change;
                break;
            case P_VIDEO_BG:
                stringRes = R.string.string_cutout_bg;
                break;

            case P_DOUBLE_EXP:
                stringRes = R.string.double_exposure;
                break;

            case P_BLUR:
                stringRes = R.string.background_blur;
                break;
            case P_SILLHOUETTE:
                stringRes = R.string.silhouette;
                break;
            default:
                stringRes = R.string.string_blurr;
                break;
        }
        return getResources().getString(stringRes);
    }

    /**
     * Configures the GPU view, then posts the sizing work so it runs after layout, when the root
     * and bottom panel have real sizes. The view stays transparent until it has an image. A cached
     * current bitmap is used directly; otherwise the source URI is loaded behind a loading dialog,
     * and a null result shows the error dialog instead of running setupEditView.
     */
    private void setupImageView() {
        binding.gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        binding.gpuImage.enableZoom(false);
        binding.gpuImage.enableCompleteView(false);
        binding.btnBack.setOnClickListener(this);
        binding.imgSave.setOnClickListener(this);
        rootView.post(new Runnable() {
            @Override
            public void run() {
                fitImageToView();

                ViewGroup.LayoutParams params = binding.gpuImage.getLayoutParams();
                params.height = editor.getProject().getDuration();
                params.width = editor.getProject().getTrimStart();
                binding.gpuImage.setLayoutParams(params);

                binding.gpuImage.setAlpha(0f);
                Bitmap bitmap = application.getCurrentBitmap();
                if(bitmap != null) {
                    // The ratio is width over height; for example, 4000×3000 gives 1.333.
                    binding.gpuImage.setRatio((float)bitmap.getWidth() / (float)bitmap.getHeight());
                    binding.gpuImage.setImage(bitmap);
                    binding.gpuImage.setFilter(new GPUImageFilter());
                    binding.gpuImage.setAlpha(1f);
                    setupEditView();
                } else {
                    activity.showLoadingDialog(false, activity.getString(R.string.string_loading));
                    binding.gpuImage.setImage(editor.getSourceUri(), new GPUImage.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap) {
                            activity.dismissLoadingDialog();

                            if(bitmap != null) {
                                // The loaded bitmap becomes the application's current bitmap, and
                                // the result of Utils.copyBitmap is stored as the temp bitmap.
                                application.setCurrentBitmap(bitmap);
                                application.setTempBitmap(Utils.copyBitmap(bitmap));
                                binding.gpuImage.setFilter(new GPUImageFilter());
                                binding.gpuImage.setRatio((float)bitmap.getWidth() / (float)bitmap.getHeight());
                                binding.gpuImage.setAlpha(1f);
                                setupEditView();
                            } else {
                                showLoadError();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * onActivityResult matches request code 1030 to refresh the filter when the cutout screen
     * returns.
     */
    private void openPortraitCutout() {
        startActivityForResult(new Intent(activity, PortraitCutoutActivity.class), 1030);
    }

    /**
     * Purchasers see neither the hint nor the pro badge. For everyone else both appear only once
     * the quota is used up. Because setHintVisible sets text only when it shows the hint, the
     * remaining-count plural passed otherwise is not displayed. Tapping the badge opens the
     * purchase flow.
     */
    private void updateCutoutQuota() {
        if(!PurchaseManager.getInstance().hasPurchased()) {
            setHintVisible(getCutoutQuota() <= 0, getCutoutQuota() <= 0 ? getResources().getString(R.string.daily_quota_exhausted): getResources().getQuantityString(R.plurals.cutout_left, getCutoutQuota(), getCutoutQuota()));
            binding.proFeature.setVisibility(getCutoutQuota() <= 0 ? View.VISIBLE: View.GONE);
            binding.proFeature.setOnClickListener(this);
        } else {
            binding.tvPinchToAdjust.setVisibility(View.GONE);
            binding.proFeature.setVisibility(View.GONE);
        }
    }

    public boolean getPortraitCutoutUsed() {
        return portraitCutoutUsed;
    }

    /**
     * Clears the edit status preference and exports the processed image at the chosen size. A null
     * URI on save ends after the dialog is dismissed, with no quota charge, snackbar or rate
     * prompt.
     */
    public void savePicture(boolean png, int width, int height) {
        PrefsHelper.putBooleanPref(activity, "PREFF_EDIT_STATUS", false);
        EditorViewModel.getInstance().exportProcessed(png, width, height, new PictureSaveListener() {
            @Override
            public void onPictureCaptured(Bitmap bitmap) {
                activity.dismissLoadingDialog();
            }

            @Override
            public Bitmap onPictureSaveStarted() {
                activity.showLoadingDialog(true, activity.getString(R.string.string_saving));
                return null;
            }

            @Override
            public void onPictureSaved(final Uri uri) {
                activity.dismissLoadingDialog();
                if(uri == null) {
                    return;
                }
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.scanMediaFile(activity, uri.getPath());
                        // A saved cutout counts against the daily quota
                        if(portraitCutoutUsed == true)  {
                            // Clearing the flag first means later saves in the same session are
                            // not charged again.
                            portraitCutoutUsed = false;
                            int count = PrefsHelper.getDailyCount(activity, "PREFERENCE_PORTRAIT_CUTOUT_USED_NEW");
                            PrefsHelper.putDailyCount(activity, "PREFERENCE_PORTRAIT_CUTOUT_USED_NEW", count + 1);
                        }
                        if (activity instanceof EditorBaseActivity) {
                            activity.showSnackbar(activity.getResources().getString(R.string.image_saved));
                        }
                        // After each successful save the rate prompt may appear, and the quota
                        // views are refreshed to the new count.
                        maybeShowRateDialog();
                        updateCutoutQuota();
                    }
                });
            }
        });
    }

    public void setPortraitCutoutUsed(boolean portraitCutoutUsed) {
        this.portraitCutoutUsed = portraitCutoutUsed;
    }

    /**
     * Closes any open panel and then hands off to confirmExit, which either leaves directly or
     * shows the dialog; the bar colours set afterwards hold until that dialog's dismiss listener
     * runs.
     */
    @Override
    public void goBack() {
        if(adjustmentPanel != null)
            adjustmentPanel.closePanel();

        confirmExit();
        Window window = activity.getWindow();
        if(Build.VERSION.SDK_INT >= 21)
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.actionbar_color));
            window.setNavigationBarColor(getResources().getColor(R.color.actionbar_color));
        }
    }

    /**
     * Exports the unprocessed original at the given size and shares the captured bitmap on the
     * main thread; onPictureSaved only dismisses the dialog.
     */
    public void shareImage(final boolean isPng, final int w, final int h) {
        activity.showLoadingDialog(false, activity.getResources().getString(R.string.string_sharing));
        EditorViewModel.getInstance().exportOriginal(isPng, w, h, new PictureSaveListener() {
            @Override
            public void onPictureCaptured(final Bitmap bitmap) {
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissLoadingDialog();
                        ShareHelper.getInstance().shareImage(activity, bitmap, isPng, w, h);
                    }
                });
            }

            @Override
            public Bitmap onPictureSaveStarted() {
                activity.showLoadingDialog(true, activity.getString(R.string.string_saving));
                return null;
            }

            @Override
            public void onPictureSaved(Uri uri) {
                activity.dismissLoadingDialog();

            }
        });
    }

    /**
     * The text is replaced only when the hint is shown and a string is given; hiding it keeps the
     * old text.
     */
    public void setHintVisible(boolean hintVisible, String hint) {
        binding.tvPinchToAdjust.setVisibility(hintVisible ? View.VISIBLE : View.GONE);
        if(hintVisible && hint != null) {
            binding.tvPinchToAdjust.setText(hint);
        }
    }

    /**
     * Does nothing until showToolPanel has created the panel manager.
     */
    public void setMaskVisible(boolean visible) {
        if(adjustmentPanel != null) {
            adjustmentPanel.showBlendCover(visible);
        }
    }

    /**
     * The icon is recomputed from undo and redo availability, not from the enabled argument.
     */
    public void setRedoEnabled(boolean enabled) {
        binding.btnHomeRedo.setEnabled(enabled);
        updateUndoRedoIcons();
    }

    public void setUndoEnabled(boolean enabled) {
        binding.btnHomeUndo.setEnabled(enabled);
        updateUndoRedoIcons();
    }

    /**
     * The logic is inverted: the move button is selected and the hint shown when the tool is not
     * in transform mode. For example, transform on gives setMoveMode(true), which deselects the
     * button and calls updateCutoutHint(false).
     */
    public void setMoveMode(boolean moveMode) {
        binding.btnHomeMove.setSelected(!moveMode);
        updateCutoutHint(!moveMode);
    }

    /**
     * Any result for request 1030, including a cancel, refreshes the filter on the main thread,
     * and the base class never sees that request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1030) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    EditorViewModel.getInstance().refreshFilter();
                }
            });
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * One handler serves every button this fragment wires, keyed on view id; several buttons are
     * wired only for certain tools.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                goBack();
                break;
            case R.id.pro_feature:
                activity.startPurchaseIntent(Constants.PurchaseIntentType.PRO_FEATURE);
                break;
            // Leaving eraser mode first restores the tool panel, so the background toggle applies
            // to it. The tick shows only while the background is selected and the current panel is
            // a BlendPanel.
            case R.id.btnHomeBG:
                if(portraitTool != null && portraitTool.isEraserMode()) {
                    portraitTool.toggleEraserMode();
                    showToolPanel();
                    updateControls();
                }
                v.setSelected(!v.isSelected());
                binding.tvBottomTitle.setText(v.isSelected() ? getString(R.string.string_background) : getToolTitle());
                binding.tickDone.setVisibility((v.isSelected() && adjustmentPanel.getCurrentPanel() instanceof BlendPanel) ? View.VISIBLE : View.GONE);
                adjustmentPanel.setBlendPanelVisible(v.isSelected());
                break;
            case R.id.btnHomeClip:
                // The toast text is picked from the state before the toggle, so a button that was
                // selected announces the overlay as unclipped.
                ToastHelper.showToolsToast(getString(v.isSelected() ? R.string.overlay_unclipped : R.string.overlay_clipped), 1500, false);
                v.setSelected(!v.isSelected());
                EditorViewModel.getInstance().toggleBlend();

                break;
            case R.id.btnHomeAdjust:
                // Turning adjusting off goes back to the tool panel, which refreshes the controls
                // itself.
                adjusting = !adjusting;
                if(adjusting)  {
                    showAdjustmentPanel();
                    updateControls();
                } else {
                    showToolPanel();
                }
                break;
            case R.id.btnHomeMove:
                // Relies on the tool already existing; the button state is then set from the new
                // transform mode.
                portraitTool.toggleTransformMode();
                setMoveMode(portraitTool.isTransformMode());
                break;
            case R.id.btnHomePlay:
                editor.toggleVisibility();
                break;
            case R.id.btnHomeErase:
                // Only the blend tool has an in-place eraser: if it is on, it is switched off;
                // otherwise the eraser popup opens with this fragment as its click listener. Every
                // other tool opens the portrait cutout screen instead.
                if(tool == FilterCreater.TOOLS.P_BLEND)  {
                    if(portraitTool != null && portraitTool.isEraserMode()) {
                        portraitTool.setEraserMode(false);
                        showToolPanel();
                    } else {
                        v.setSelected(!v.isSelected());
                        EraserPopup dialog = new EraserPopup();
                        dialog.showEraserPopup(v, this);
                    }
                } else {
                    View view = v;
                    view.setSelected(false);
                    openPortraitCutout();
                }
                break;
            case R.id.tv_cutout_eraser:
                openPortraitCutout();
                break;
            case R.id.img_save:
                // Saving is allowed for purchasers or when the daily cutout quota is above zero;
                // otherwise the purchase flow opens for an exhausted quota.
                if(PurchaseManager.getInstance().hasPurchased() || getCutoutQuota() > 0) {
                    // Video backgrounds go to a separate export screen through a deeplink extra
                    // instead of the share sheet.
                    if(isVideoBackground())  {
                        Intent intent = new Intent(activity, LightxFragmentActivity.class);
                        intent.putExtra("bundle_key_deeplink", R.id.ExportVideoPortrait);
                        activity.startActivity(intent);
                        break;
                    } else {
                        GPUImageView imageView = binding.gpuImage;
                        if (imageView != null) {
                            // The current bitmap's size is offered as the default export size;
                            // without a bitmap, the GPU view's image size is used.
                            Bitmap bitmap = PhotoApplication.getInstance2().getCurrentBitmap();
                            int width = 0;
                            int height = 0;
                            if (bitmap != null) {
                                width = bitmap.getWidth();
                                height = bitmap.getHeight();
                            } else {
                                width = imageView.getImageWidth();
                                height = imageView.getImageHeight();
                            }
                            new ShareBottomSheet(activity, new ShareBottomSheet.ShareCallback() {
                                @Override
                                public void onShare(boolean isPng, boolean saveAndShare, int width, int height) {
                                    if(saveAndShare) {
                                        shareImage(isPng, width, height);
                                    } else {
                                        savePicture(isPng, width, height);
                                    }
                                    AnalyticsTracker.getInstance().logShare(activity.getResources().getString(R.string.ga_action_export_portrait),
                                            getToolAnalyticsName(tool), activity.getResources().getString(R.string.ga_portrait), saveAndShare, isPng);
                                }
                            }, width, height).show();
                        }
                    }
                } else {
                    activity.startPurchaseIntent(Constants.PurchaseIntentType.PORTRAIT_QUOTA_EXHAUSTED);
                }
                break;

            case R.id.btnHomeUndo:
                // In eraser mode undo and redo go to the brush tool; otherwise they go to the
                // editor, whose callback refreshes the panel.
                if(portraitTool.isEraserMode()) {
                    portraitTool.onTouchUp();
                } else {
                    EditorViewModel.getInstance().undo(new ClearCallback() {
                        @Override
                        public void onClear() {
                            if (adjustmentPanel != null) {
                                adjustmentPanel.refreshPanel();
                            }
                        }
                    });
                }
                break;
            case R.id.btnHomeRedo:
                if(portraitTool.isEraserMode()) {
                    portraitTool.onRedo();
                } else {
                    EditorViewModel.getInstance().redo(new ClearCallback() {
                        @Override
                        public void onClear() {
                            if (adjustmentPanel != null) {
                                adjustmentPanel.refreshPanel();
                            }
                        }
                    });
                }
                break;
            case R.id.tv_overlay_eraser:
                if(portraitTool != null) {
                    portraitTool.toggleEraserMode();
                }
                // updateControls runs before showRefineOverlay because it makes the save button
                // visible, which the overlay then hides. When leaving eraser mode, the tool panel
                // is rebuilt first.
                if(portraitTool.isEraserMode()) {
                    updateControls();
                    showRefineOverlay();
                } else {
                    showToolPanel();
                    updateControls();
                }
                break;
            case R.id.tickDone:
                // The tick closes one mode at a time, in this order: eraser, then background, then
                // adjustment. The background is closed through the button's own click path so its
                // selection, title and panel are reset together.
                if(portraitTool != null && portraitTool.isEraserMode()) {
                    portraitTool.setEraserMode(false);
                    showToolPanel();
                } else if(binding.btnHomeBg.isSelected()) {
                    binding.btnHomeBg.performClick();
                } else if(adjusting) {
                    adjusting = false;
                    showToolPanel();
                }
                break;
        }
    }

    /**
     * The view is built once and returned again on later calls. editor must be assigned before
     * showToolPanel, because updateControls reads editor.canUndo while portraitTool is still null.
     * A missing PORTRAIT_CUTOUT_USED argument fails when its Boolean is unboxed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if(rootView == null) {
            tool = (FilterCreater.TOOLS)getArguments().getSerializable("FILTER_ID");
            portraitCutoutUsed = (Boolean)getArguments().getSerializable("PORTRAIT_CUTOUT_USED");
            binding = PortraitEditBinding.inflate(LayoutInflater.from(activity));

            activity.openLeftDrawerAnimated();

            binding.tvBottomTitle.setText(getToolTitle());

            rootView = binding.getRoot();
            editor = EditorViewModel.getInstance();
            setupImageView();

            Window window = activity.getWindow();
            if(Build.VERSION.SDK_INT >= 21)
            {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.app_background));
            }

            showToolPanel();
            loadProject();
            updateCutoutQuota();
        }
        return rootView;
    }


    @Override
    public String getScreenName2() {
        return "PortraitEditScreen";
    }

    /**
     * Removes every callback this fragment registered on the shared editor; the saved-flag
     * listener from saveAndExit removes itself when it fires.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateCounterCallback != null) {
            editor.getUpdateCounter().removeOnPropertyChangedCallback(updateCounterCallback);
        }
        if (actionCounterCallback != null) {
            editor.getActionCounter().removeOnPropertyChangedCallback(actionCounterCallback);
        }
        if (panelFlagCallback != null) {
            editor.getPanelFlag().removeOnPropertyChangedCallback(panelFlagCallback);
        }
        if (reloadFlagCallback != null) {
            editor.getReloadFlag().removeOnPropertyChangedCallback(reloadFlagCallback);
        }
        if (dirtyFlagCallback != null) {
            editor.getDirtyFlag().removeOnPropertyChangedCallback(dirtyFlagCallback);
        }
        if (portraitTool != null) {
            portraitTool.onShow();
        }
    }

    /**
     * An IllegalStateException from onCancel2 is swallowed, so pausing always completes.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (portraitTool != null) {
                portraitTool.onCancel2();
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Refreshes the quota views on every resume, for example after returning from the purchase
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateCutoutQuota();
    }

    /**
     * Null until setupEditView has run.
     */
    public BaseToolView2 getPortraitTool() {
        return portraitTool;
    }

    /**
     * When b is false for a non-purchaser with no quota left, the exhausted message is shown
     * instead of hiding the hint; in every other case the pinch hint is shown for true and hidden
     * for false. In that first branch the quota is already at most zero, so the ternary always
     * picks the exhausted text.
     */
    public void updateCutoutHint(boolean b) {
        if(b == false && PurchaseManager.getInstance().hasPurchased() == false && getCutoutQuota() <= 0) {
            setHintVisible(true, getCutoutQuota() <= 0 ? getResources().getString(R.string.daily_quota_exhausted): getResources().getQuantityString(R.plurals.cutout_left, getCutoutQuota(), getCutoutQuota()));
        } else {
            setHintVisible(b, getResources().getString(R.string.pinch_to_adjust));
        }
    }

    /**
     * Asks the activity for the foreground bitmap of the current image; the result reaches the
     * editor through MaskCallback.
     */
    private void onReady() {
        activity.requestForegroundBitmap(application.getCurrentBitmap(), new MaskCallback(this), false);
    }

    /**
     * Returns today's remaining free cutouts: the allowance in Constants.versionCode minus the
     * daily used count, never below zero. If the allowance were 3, a used count of 1 would give 2,
     * 3 would give 0, and 5 would give 0 rather than −2.
     */
    public int getCutoutQuota() {
        int usedCount = PrefsHelper.getDailyCount(activity, "PREFERENCE_PORTRAIT_CUTOUT_USED_NEW");
        int quota = Constants.versionCode;
        return usedCount > quota ? 0 : quota - usedCount;
    }

    /**
     * The dialog cannot be cancelled; its button replaces this screen with the home fragment, and
     * the dialog is shown only while the activity is active.
     */
    public void showLoadError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        builder.setCancelable(false);
        builder.setMessage(activity.getString(R.string.error_load_image));
        builder.setPositiveButton(activity.getString(R.string.got_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                HomeFragment2 home = new HomeFragment2();
                activity.onFragmentEvent(home, "Splash", true);
            }
        });
        Dialog dialog = builder.create();
        if(activity.isActivityActive())
            dialog.show();
    }

    /**
     * Counts only transform mode as an edit and returns false before the tool exists.
     */
    public boolean hasEdits() {
        return portraitTool != null && portraitTool.isTransformMode();
    }

}

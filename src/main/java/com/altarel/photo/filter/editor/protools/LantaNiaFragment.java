/*
 * Runs an image or video editing screen: a GPU preview with an overlay for masks, a horizontal
 * list of adjustment tools, and a bottom panel that shows the selected tool for the selected
 * layer. All editing state lives in the EditorController singleton, held both as editorSession and
 * through getInstance(). onCreateView inflates the binding once and calls setupPreview, which
 * waits for layout, sizes the preview, loads a bitmap and then calls refreshEditor to build the
 * tool list and attach the overlay. A layer change then triggers selectTool and showToolPanel.
 * Observable fields on the controller drive the badge, undo/redo and play icons, and every exit
 * path saves through the controller before calling the parent goBack on the main thread.
 */
package com.altarel.photo.filter.editor.protools;

import app.adapter.CountedAdapter;
import app.callback.ClearCallback;
import app.callback.SaveCallback;
import app.callback.ViewHolderAdapter;
import app.filters.CenterSmoothScroller;
import app.lantania.export.EditorController;
import app.lantania.export.ProPopUpDialog;
import app.lantania.export.VideoBackgroundView;
import app.databinding.ProEditBinding;
import app.editor.LayerItem;
import app.editor.panels.LensOptionsPopup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.Observable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.DoneCallback;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.lantania_video.VideoTrimmerActivity;
import com.altarel.photo.filter.editor.fragments.HomeFragment2;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.DeeplinkManager;
import com.altarel.photo.filter.editor.models.TrimInfo;
import com.altarel.photo.filter.editor.portrait.PortraitCutoutActivity;
import com.altarel.photo.filter.editor.protools.project.Project;
import com.altarel.photo.filter.editor.protools.view.FilterEditorView;
import com.altarel.photo.filter.editor.protools.view.LevelsFragment;
import com.altarel.photo.filter.editor.protools.view.ProToolsPanel;
import com.altarel.photo.filter.editor.util.DrawerMenu;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Serves as the single click listener for the toolbar and mask buttons wired in setupPreview and
 * setupToolList; onClick dispatches on the view id.
 */
public class LantaNiaFragment extends ToolFragment implements View.OnClickListener {
    /**
     * Assigned in onCreateView only while rootView is null, so every method below assumes that
     * inflation has already happened.
     */
    private ProEditBinding binding;
    /**
     * Chosen in setupPreview from editorSession.isPro(): a VideoBackgroundView in pro mode,
     * otherwise a FilterEditorView; the lifecycle methods use instanceof to reach the video
     * player.
     */
    private FilterEditorView previewView;
    /**
     * Created lazily on the first showToolPanel call and reused after that.
     */
    private ProToolsPanel toolPanel;
    /**
     * The same instance that EditorController.getInstance() returns, so both forms in this class
     * reach the same state.
     */
    private EditorController editorSession;
    /**
     * Filled by buildToolItems; list positions are used directly as adapter positions, as
     * view-type keys in getItemViewType and as the values stored in toolIndexByItemId.
     */
    private List<DrawerMenu.DrawerItem> toolItems;
    private CountedAdapter toolAdapter;
    /**
     * Null until the first selectTool call, which is why the adapter and toolbar checks guard
     * against null.
     */
    private DrawerMenu.DrawerItem selectedToolItem;
    private RecyclerView.SmoothScroller toolScroller;
    /**
     * Maps a layer's layerId to a tool-list position; a tool click writes to it, and a layer gets
     * 0 the first time it is selected.
     */
    private HashMap<UUID, Integer> toolIndexByItemId = new HashMap<>();
    /**
     * Holds the last badge state written to the views, so updateProBadge only changes icons on a
     * transition; because it starts false, the first run changes views only when a badge is
     * needed.
     */
    private boolean proBadgeShown = false;
    /**
     * The callbacks are kept in fields so the same instances can be removed later: the first three
     * in onDestroyView and the cutout callback in onDestroy.
     */
    private Observable.OnPropertyChangedCallback layerCounterCallback;
    private Observable.OnPropertyChangedCallback visibleCallback;
    private Observable.OnPropertyChangedCallback refreshCounterCallback;
    private Observable.OnPropertyChangedCallback cutoutReadyCallback;

    /**
     * Rebuilds the bottom panel for selectedToolItem, which must be non-null; selectTool sets it
     * before calling here. With no selected layer, the panel is left empty after the views are
     * cleared.
     */
    private void showToolPanel() {
        if (toolPanel == null) {
            toolPanel = new ProToolsPanel(activity);
            // Posting defers the read until bottomLayout has been laid out; a read made straight
            // away before the first layout pass would return a height of 0.
            binding.bottomLayout.post(new Runnable() {
                @Override
                public void run() {
                    toolPanel.setToolIndex(binding.bottomLayout.getHeight());
                }
            });

            // This is registered inside the null check, so it is added only once per panel; on
            // each reset it refreshes the current tool view and the save badge.
            EditorController.getInstance().getResetCounterField().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    toolPanel.updateCurrentTool();
                    updateProBadge();
                }
            });
        }

        // The old tool view is removed before the new one is added, so only one tool view is ever
        // in bottomLayout.
        binding.bottomLayout.removeAllViews();
        previewView.setSelectedTool(selectedToolItem.viewId);
        updateToolbar();

        if (editorSession.getSelectedLayer() != null) {
            binding.bottomLayout.addView(toolPanel.createToolView(editorSession.getSelectedLayer(), selectedToolItem.viewId));
        }
    }

    // Scales the project size so it fits into the space left above the tool panels.
    private void fitProjectToView() {
        int nw = rootView.getWidth();
        // The usable height is what remains of the root after the bottom panel and the tool list.
        // This is why the method has to run after layout.
        int nh = rootView.getHeight() - binding.bottomLayout.getHeight() - binding.toolsList.getHeight();
        Project p = editorSession.getProject();
        int projectWidth = p.getWidth();
        int projectHeight = p.getHeight();

        float ratio = 1f;
        // If either side is still 0 because layout has not happened, the ratio stays 1 and the
        // project's own size is kept.
        if (nw > 0 && nh > 0) {
            float f1 = (float) projectHeight / nh;
            float f2 = (float) projectWidth / nw;
            // Taking the larger ratio makes both sides fit. For example, a 2000x1000 project in a
            // 1000x1500 area gives f1≈0.67 and f2=2, so ratio=2 and the result is 1000 wide by 500
            // high. A 500x500 project in the same area gives ratio 0.5 and is scaled up to
            // 1000x1000.
            ratio = Math.max(f1, f2);
        }

        // The fitted height is stored as selectedIndex and the width as extraIndex; setupPreview
        // and attachOverlayView read both back to size the GPU view and the overlay. The int cast
        // truncates.
        p.setSelectedIndex((int) (projectHeight / ratio));
        p.setExtraIndex((int) (projectWidth / ratio));
    }

    /**
     * Builds the ten tool entries. Their order matters because getItemViewType assigns layouts by
     * position (1, 8 and 9), and selectTool(0) on a layer's first selection picks the light tool.
     * The HSL and duo entries use the three-argument constructor.
     */
    private void buildToolItems() {
        toolItems = new ArrayList<>();
        toolItems.add(new DrawerMenu.DrawerItem(R.id.drawer_tools_light, R.string.string_light));
        toolItems.add(new DrawerMenu.DrawerItem(R.id.drawer_tools_color, R.string.string_white_balance));
        toolItems.add(new DrawerMenu.DrawerItem(R.id.drawer_protools_curve, R.string.string_curve));
        toolItems.add(new DrawerMenu.DrawerItem(R.id.drawer_protools_level, R.string.string_level));
        toolItems.add(new DrawerMenu.DrawerItem(R.id.drawer_protools_balance, R.string.string_protools_balance));
        toolItems.add(new DrawerMenu.DrawerItem(R.id.drawer_tools_hsl, R.string.string_hsl, true));
        toolItems.add(new DrawerMenu.DrawerItem(R.id.drawer_selective_duo, R.string.string_duo, true));
        toolItems.add(new DrawerMenu.DrawerItem(R.id.drawer_tools_colorify, R.string.string_gray));
        toolItems.add(new DrawerMenu.DrawerItem(R.id.drawer_selective_vignette, R.string.string_vignette));
        toolItems.add(new DrawerMenu.DrawerItem(R.id.drawer_tools_focus, R.string.string_defocus));

    }

    private void setupPreview() {

        // The preview shows the whole image without cropping, and zoom and complete-view are
        // turned off, so the view size set below decides the display area.
        binding.gpuimage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        binding.gpuimage.enableZoom(false);
        binding.gpuimage.enableCompleteView(false);
        // Pro sessions preview through VideoBackgroundView; all other sessions use
        // FilterEditorView. Both receive this fragment.
        previewView = editorSession.isPro() ? new VideoBackgroundView(activity, this) : new FilterEditorView(activity, this);
        previewView.setGPUImageView(binding.gpuimage);
        previewView.setLayerLayout(binding.layerLayout);
        binding.tvMaskPro.setOnClickListener(this);
        binding.imgMaskOnPro.setOnClickListener(this);
        binding.btnBack.setOnClickListener(this);
        // The sizing and loading are posted so that rootView and the bottom panels have real sizes
        // when fitProjectToView reads them.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                fitProjectToView();
                ViewGroup.LayoutParams params = binding.gpuimage.getLayoutParams();
                params.height = editorSession.getProject().getSelectedIndex();
                params.width = editorSession.getProject().getExtraIndex();
                binding.gpuimage.setLayoutParams(params);
                // An already-decoded bitmap in the application is used directly; otherwise the
                // video output URI is decoded asynchronously behind a loading dialog.
                Bitmap bm = application.getCurrentBitmap();
                if (bm != null) {
                    // The view ratio is width divided by height, for example 1920x1080 gives about
                    // 1.78. The float cast avoids integer division.
                    binding.gpuimage.setRatio(bm.getWidth() / (float) bm.getHeight());
                    // In pro mode the bitmap is not set on the GPU view here; the ratio is set and
                    // previewView.applyFilter does the rendering.
                    if (!editorSession.isPro()) {
                        binding.gpuimage.setImage(bm);
                    }
                    previewView.applyFilter();
                    binding.gpuimage.setAlpha(1f);
                    // refreshEditor runs only after an image is available and the views are sized,
                    // so the tool list and overlay are built against final dimensions.
                    refreshEditor();

                } else {
                    activity.showLoadingDialog(Boolean.FALSE, activity.getString(R.string.string_loading));
                    binding.gpuimage.setImage(editorSession.getVideoOutputUri(), new GPUImage.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap) {
                            activity.dismissLoadingDialog();
                            if (bitmap != null) {
                                // The decoded frame becomes the current bitmap, and a separate
                                // copy is stored as the temp bitmap.
                                application.setCurrentBitmap(bitmap);
                                application.setTempBitmap(Utils.copyBitmap(bitmap));
                                previewView.applyFilter();
                                binding.gpuimage.setRatio(bitmap.getWidth() / (float) bitmap.getHeight());
                                binding.gpuimage.setAlpha(1f);
                                refreshEditor();
                            } else {
                                // A failed decode does not build the editor; the error dialog
                                // sends the user back to the home screen instead.
                                showLoadError();
                            }
                        }
                    });
                }
            }
        });
    }

    private void updateMoreOptionsIcon() {
        binding.imgMoreOptions.setImageResource(R.drawable.ic_lantania_more_options);
    }

    /**
     * Launches the cutout screen with request code 1030, which onActivityResult handles by
     * refreshing masks. A selected layer must exist; the erase button that leads here is visible
     * only when hasActiveMask found one.
     */
    private void openPortraitCutout() {
        Intent intent = new Intent(activity, PortraitCutoutActivity.class);
        intent.putExtra("param1", true);
        intent.putExtra("param2", EditorController.getInstance().getSelectedLayer().isBackground());
        startActivityForResult(intent, 1030);
    }

    private void attachOverlayView() {
        // On every layer change, this pushes the layer's mask parameters into the option field and
        // reselects a tool, so the bottom panel always matches the current layer.
        editorSession.getSelectedLayerField().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                LayerItem layerItem = editorSession.getSelectedLayer();
                if (layerItem != null) {
                    editorSession.getSelectedOptionField().set(layerItem.getMaskParams());
                    // The first time a layer is seen it gets entry 0; later selections keep
                    // whatever a tool click stored.
                    if (!toolIndexByItemId.containsKey(layerItem.layerId)) {
                        toolIndexByItemId.put(layerItem.layerId, 0);
                    }

                    // Keeps the current tool when the layer changes. Before any tool has been
                    // chosen it falls back to position 0.
                    int idx = selectedToolItem != null ? toolItems.indexOf(selectedToolItem) : 0;
                    selectTool(idx);
                }

            }
        });
        // The overlapping view is detached from any previous parent first, because
        // ViewGroup.addView throws IllegalStateException for a child that already has a parent.
        View overlappingView = previewView.getOverlappingView();
        if (overlappingView != null && overlappingView.getParent() != null) {
            ViewGroup parent = (ViewGroup) overlappingView.getParent();
            parent.removeView(overlappingView);
        }
        // The overlay uses the same fitted size as the GPU view so that mask drawing lines up with
        // the image. The same params object is given to both views.
        ViewGroup.LayoutParams params = binding.overlapLayout.getLayoutParams();
        params.height = editorSession.getProject().getSelectedIndex();
        params.width = editorSession.getProject().getExtraIndex();
        binding.overlapLayout.setLayoutParams(params);
        overlappingView.setLayoutParams(params);
        binding.overlapLayout.addView(overlappingView);
        // The layer is selected after the callback above is registered, so the initial selection
        // can reach it and open a tool panel.
        editorSession.selectLayer(editorSession.getProject().getSelectedLayer());
        // Posting to the GPU view waits for the new overlay layout before masks are drawn and the
        // layer layout is shown.
        binding.gpuimage.post(new Runnable() {
            @Override
            public void run() {
                editorSession.applyMasksOnDraw();
                setPanelMode(true);
            }
        });
    }

    /**
     * Builds the tool list, registers the toolbar listeners and counter callbacks, and then syncs
     * the toolbar. refreshEditor calls it before attachOverlayView, because the layer callback
     * there relies on toolItems and toolAdapter.
     */
    private void setupToolList() {
        buildToolItems();
        toolAdapter = new CountedAdapter();
        // CountedAdapter receives only a count and delegates binding, creation and view types to
        // this ViewHolderAdapter.
        toolAdapter.setData(toolItems.size(), new ViewHolderAdapter() {
            @Override
            public void bindViewHolder(int pos, RecyclerView.ViewHolder holder) {
                DrawerMenu.DrawerItem item = toolItems.get(pos);
                TextView view = holder.itemView.findViewById(R.id.album_title);
                view.setText(activity.getResources().getString(item.titleRes));
                // Only the entry whose viewId matches selectedToolItem gets the mark, bold font,
                // selected color and selected state; all others are reset, which matters because
                // holders are recycled.
                holder.itemView.findViewById(R.id.selectedmark).
                        setVisibility(selectedToolItem != null && selectedToolItem.viewId == item.viewId ? View.VISIBLE : View.GONE);
                // The pro marker shows for items whose selectable flag is set while the user has
                // not purchased.
                holder.itemView.findViewById(R.id.pro_feature).setVisibility(item.selectable && !PurchaseManager.getInstance().hasPurchased() ? View.VISIBLE : View.GONE);
                FontUtils.applyFont(getContext(),
                        selectedToolItem != null && selectedToolItem.viewId == item.viewId ? FontUtils.Fonts.CUSTOM_FONT_BOLD : FontUtils.Fonts.CUSTOM_FONT_REGULAR, view);
                ((TextView) holder.itemView.findViewById(R.id.album_title)).setTextColor(getResources().getColor(selectedToolItem != null && selectedToolItem.viewId == item.viewId ? R.color.color_selected : R.color.color_secondary));
                holder.itemView.setSelected(selectedToolItem != null && selectedToolItem.viewId == item.viewId);
                // The position is stored as the tag so that the shared click listener below can
                // find the item without holding a reference to the holder.
                holder.itemView.setTag(pos);
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                // View type 2 maps to layout2, type 1 to layout1 and anything else to the default
                // title layout.
                int rsc = viewType == 2 ? R.layout.pro_tool_title_layout2 : viewType == 1 ? R.layout.pro_tool_title_layout1 : R.layout.pro_tool_title_layout;
                RecyclerView.ViewHolder holder = new CountedAdapter.CountedViewHolder(LayoutInflater.from(activity).inflate(rsc, null, false));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click remembers this tool for the current layer before selecting it,
                        // so the choice is recorded even when the layer is later reselected.
                        int pos = (int) v.getTag();
                        LayerItem li = editorSession.getSelectedLayer();
                        if (li != null) {
                            toolIndexByItemId.put(li.layerId, pos);
                        }
                        selectTool(pos);
                        updateToolbar();
                    }
                });
                return holder;
            }

            // Items at position 1 and positions 8-9 use their own title layouts.
            @Override
            public int getItemViewType(int pos) {

                int type = 0;
                switch (pos) {
                    case 1:
                        type = 1;
                        break;

                    case 8:
                    case 9:
                        type = 2;
                        break;


                }
                return type;
            }
        });
        // A horizontal, non-reversed list; selectTool scrolls it with the shared smooth scroller.
        LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        // A single scroller instance is reused; selectTool updates its target before each scroll.
        toolScroller = new CenterSmoothScroller(activity);
        binding.toolsList.setLayoutManager(llm);
        binding.toolsList.setAdapter(toolAdapter);
        // Holding the compare button shows the unfiltered image, and releasing or cancelling
        // reapplies the filter. Returning true consumes DOWN, which is needed to receive the later
        // UP or CANCEL.
        binding.btnHomeCompare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        previewView.resetFilter(binding.gpuimage);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        previewView.applyFilter();
                }
                return true;
            }
        });
        binding.btnHomeInvert.setOnClickListener(this);
        binding.btnHomeErase.setOnClickListener(this);
        binding.btnHomeUndo.setOnClickListener(this);
        binding.btnHomeRedo.setOnClickListener(this);
        binding.btnHomePlay.setOnClickListener(this);
        binding.imgMaskOnPro.setOnClickListener(this);
        binding.tvMaskPro.setOnClickListener(this);
        binding.imgSave.setOnClickListener(this);
        binding.imgTutorial.setOnClickListener(this);
        binding.imgMoreOptions.setOnClickListener(this);
        // Each controller action refreshes the undo/redo icons and the pro badge; the field is
        // null-checked before the callback is added.
        if (editorSession.getActionCounterField() != null) {
            editorSession.getActionCounterField().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    updateUndoRedoButtons();
                    updateProBadge();
                }
            });
        }
        if (editorSession.getOptionCounterField() != null) {
            editorSession.getOptionCounterField().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    updateProBadge();
                }
            });
        }
        updateToolbar();
    }

    /**
     * True only when both a layer and a tool are selected and the layer reports that tool as
     * enabled; updateToolbar uses it as the Invert button's selected state.
     */
    private boolean isSelectedToolApplied() {
        return editorSession.getSelectedLayer() != null && selectedToolItem != null ? editorSession.getSelectedLayer().isEnabled(selectedToolItem.viewId) : false;
    }

    /**
     * Scans all layers and stops at the first one with an effect; an empty layer list gives false.
     * Together with the purchase check it decides the save badge and whether export is allowed.
     */
    private boolean hasProLockedItems() {
        boolean has = false;
        for (LayerItem item : editorSession.getLayers()) {
            if (item.hasEffect()) {
                has = true;
                break;
            }
        }

        return has;
    }

    private void openTutorial() {
        // Three tutorial entries are added in a fixed order: lens, linear and point.
        InfoVideos infoVideos = new InfoVideos();
        InfoVideos.InfoVideo lens = new InfoVideos.InfoVideo(R.string.string_lense, R.drawable.lens, R.raw.lens);
        infoVideos.addVideo(lens);

        InfoVideos.InfoVideo linear = new InfoVideos.InfoVideo(R.string.string_linear, R.drawable.linear, R.raw.linear);
        infoVideos.addVideo(linear);


        InfoVideos.InfoVideo point = new InfoVideos.InfoVideo(R.string.string_refine_point, R.drawable.point, R.raw.point);
        infoVideos.addVideo(point);

        if (infoVideos.getVideos() != null && infoVideos.getVideos().size() > 0) {
            Intent intent = new Intent(activity, TutorialActivity.class);
            // The InfoVideos object travels as an intent extra, so putExtra requires it to be
            // Serializable or Parcelable.
            intent.putExtra("INFO_VIDEOS", infoVideos);
            activity.startActivity(intent);

        }
    }

    /**
     * When the controller has history in either direction, the project is captured first. A loaded
     * project saves and exits with no prompt; otherwise a three-choice dialog is shown. With no
     * history the session is saved and released right away.
     */
    private void confirmExit() {
        if (EditorController.getInstance().canUndo() || EditorController.getInstance().canRedo()) {
            EditorController.getInstance().captureProject();
            if (EditorController.getInstance().getProject().isLoaded()) {
                saveAndExit();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
            builder.setMessage(getString(R.string.project_exit_warning));
            String string = getString(R.string.got_it);
            String save = activity.getString(R.string.save_draft);
            String cancel = activity.getString(R.string.cancel);
            // The "got it" button saves and releases, then leaves. The cancel button only closes
            // the dialog, and "save draft" goes through saveAndExit.
            builder.setNegativeButton(string, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.showLoadingDialog(Boolean.TRUE, activity.getResources().getString(R.string.string_processing));
                    EditorController.getInstance().saveAndRelease(new DoneCallback() {
                        @Override
                        public void onDone() {
                            // onDone is handed to the main looper so that the navigation and the
                            // dismissal of the loading dialog run on the UI thread, whichever
                            // thread calls it.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    // The qualified super call reaches the parent's goBack
                                    // directly; calling this class's override would go back into
                                    // confirmExit.
                                    LantaNiaFragment.super.goBack();
                                    activity.dismissLoadingDialog();
                                }
                            });
                        }
                    });
                }
            });
            builder.setPositiveButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.setNeutralButton(save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveAndExit();
                }
            });

            // When the dialog closes by any route, the status bar is returned to the app
            // background color.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Window window = activity.getWindow();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // clear FLAG_TRANSLUCENT_STATUS flag:
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                        // finally change the color
                        window.setStatusBarColor(activity.getResources().getColor(R.color.app_background));
                    }
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        } else {
            // With no undo or redo history there is nothing to confirm, so this path saves and
            // releases straight away.
            activity.showLoadingDialog(Boolean.TRUE, activity.getResources().getString(R.string.string_processing));
            EditorController.getInstance().saveAndRelease(new DoneCallback() {
                @Override
                public void onDone() {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            LantaNiaFragment.super.goBack();
                            activity.dismissLoadingDialog();
                        }
                    });

                }
            });
        }
    }

    /**
     * Differs from the dialog's save-and-release path: it calls releaseAll and shows the saving
     * message. The navigation is still posted to the main thread.
     */
    private void saveAndExit() {
        activity.showLoadingDialog(Boolean.TRUE, activity.getResources().getString(R.string.string_saving));
        EditorController.getInstance().releaseAll(new DoneCallback() {
            @Override
            public void onDone() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        LantaNiaFragment.super.goBack();
                        activity.dismissLoadingDialog();
                    }
                });

            }
        });
    }

    /**
     * pos must be a valid index into toolItems. The selection is assigned before showToolPanel
     * because that method reads its viewId; the list is then rebound to move the highlight and
     * scrolled so the item is centered.
     */
    private void selectTool(int pos) {
        selectedToolItem = toolItems.get(pos);
        showToolPanel();
        toolAdapter.notifyDataSetChanged();
        toolScroller.setTargetPosition(pos);
        binding.toolsList.getLayoutManager().startSmoothScroll(toolScroller);
    }

    /**
     * The order matters: the tool list has to exist before attachOverlayView's layer callback
     * calls selectTool.
     */
    private void refreshEditor() {
        setupToolList();
        attachOverlayView();
    }

    private boolean hasActiveMask() {
        return editorSession.getSelectedLayer() != null ? editorSession.getSelectedLayer().isMask() : false;
    }

    private boolean shouldShowOverlayButton() {
        // The Invert button is hidden when there is no layer, when the layer is "none" or a mask,
        // or when its mask type is POINT.
        if (editorSession.getSelectedLayer() == null || editorSession.getSelectedLayer().isNone() || editorSession.getSelectedLayer().isMask() || editorSession.getSelectedLayer().getMaskParams().getMaskType() == Project.MaskType.POINT) {
            return false;
        }
        return true;
    }

    /**
     * true shows the layer layout with the image toggle; false hides the layer layout and shows
     * the text toggle instead.
     */
    private void setPanelMode(boolean overLap) {
        if (overLap) {
            binding.layerLayout.setVisibility(View.VISIBLE);
            binding.tvMaskPro.setVisibility(View.GONE);
            binding.imgMaskOnPro.setVisibility(View.VISIBLE);
        } else {
            binding.layerLayout.setVisibility(View.GONE);
            binding.tvMaskPro.setVisibility(View.VISIBLE);
            binding.imgMaskOnPro.setVisibility(View.GONE);
        }
    }


    /**
     * Recomputes toolbar visibility and state from the current layer and tool. In pro mode it also
     * shows tutorial and play and hides more-options; non-pro sessions keep the layout's defaults
     * for those three.
     */
    public void updateToolbar() {
        binding.btnHomeCompare.setVisibility(View.VISIBLE);
        binding.btnHomeUndo.setVisibility(View.VISIBLE);
        binding.btnHomeRedo.setVisibility(View.VISIBLE);
        binding.btnHomeInvert.setVisibility(shouldShowOverlayButton() ? View.VISIBLE : View.GONE);
        binding.btnHomeErase.setVisibility(hasActiveMask() ? View.VISIBLE : View.GONE);

        binding.btnHomeInvert.setSelected(isSelectedToolApplied());
        if (editorSession.isPro()) {
            binding.imgTutorial.setVisibility(View.VISIBLE);
            binding.imgMoreOptions.setVisibility(View.GONE);
            binding.btnHomePlay.setVisibility(View.VISIBLE);
        }
        updateUndoRedoButtons();
        updateProBadge();
        updateMoreOptionsIcon();


    }

    /**
     * The binding null check lets this run safely from the visibility callback. The icon shows
     * pause while the controller reports visible and play otherwise.
     */
    private void updatePlayButton() {
        if (binding != null) {
            binding.btnHomePlay.setImageResource(editorSession.isVisible() ? R.drawable.ic_drarkroom_pause_video : R.drawable.ic_drarkroom_play_video);
        }
    }

    /**
     * The check is posted through a Handler bound to the calling thread's looper, so it runs after
     * the current work. It compares the result with proBadgeShown and touches the views only on a
     * change.
     */
    private void updateProBadge() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                boolean badge ;
                // The badge is needed only when some layer has an effect and the purchase manager
                // reports no purchase.
                boolean showProFeature = hasProLockedItems() && !PurchaseManager.getInstance().hasPurchased();
                if(showProFeature) {
                    badge =  true ;
                } else {
                    badge = false;
                }
                if (badge != proBadgeShown) {
                    proBadgeShown = badge;
                    binding.imgSave.setImageResource(badge ? R.drawable.ic_save_lantania_pro : R.drawable.ic_save_lantania);
                    binding.proFeature.setVisibility(badge?View.VISIBLE:View.GONE);
                }
            }
        });

    }

    private void updateUndoRedoButtons() {
        // The controller's canRedo reports the list that tryUndo pops, and canUndo the one tryRedo pops.
        binding.btnHomeUndo.setImageResource(editorSession.canRedo() ? R.drawable.ic_undo_pro : R.drawable.ic_undo_disabled_pro);
        binding.btnHomeRedo.setImageResource(editorSession.canUndo() ? R.drawable.ic_redo_pro : R.drawable.ic_redo_disabled_pro);


    }

    /**
     * confirmExit may only open a dialog or start an asynchronous save, so the bar colors below
     * are applied at once, before the fragment actually leaves.
     */
    @Override
    public void goBack() {
        confirmExit();
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.actionbar_color));
            window.setNavigationBarColor(getResources().getColor(R.color.actionbar_color));
        }
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
    }

    /**
     * The dialog cannot be cancelled, so its single button is the only way out, and that button
     * replaces this screen with HomeFragment2. The dialog is shown only while the activity is
     * active.
     */
    public void showLoadError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        builder.setCancelable(false);
        builder.setMessage(activity.getString(R.string.error_load_image));
        builder.setPositiveButton(activity.getString(R.string.got_it), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                activity.onFragmentEvent(new HomeFragment2(), "Splash", true);

            }
        });

        Dialog dialog = builder.create();
        if (activity.isActivityActive()) {
            dialog.show();
        }
    }

    /**
     * The option is opened before resizing, and notifyOptionChanged runs on both success and
     * error, so the TRIM_VIDEO option is closed either way and the loading dialog is always
     * dismissed.
     */
    public void trimVideo(int start, int end) {
        EditorController.getInstance().beginOption(FilterCreater.OptionType.TRIM_VIDEO);
        activity.showDefaultLoadingDialog(false);
        EditorController.getInstance().resizeProject(start, end, new SaveCallback() {
            @Override
            public void onSaved(String s, Bitmap bitmap) {
                activity.dismissLoadingDialog();
                EditorController.getInstance().notifyOptionChanged(FilterCreater.OptionType.TRIM_VIDEO);

            }

            @Override
            public void onError(String s) {
                activity.dismissLoadingDialog();
                EditorController.getInstance().notifyOptionChanged(FilterCreater.OptionType.TRIM_VIDEO);
            }
        });
    }

    /**
     * Runs on each refresh-counter change; it resets only a current tool that is a LevelsFragment
     * and ignores every other tool.
     */
    public void refreshMaskPanel() {
        if (toolPanel != null && toolPanel.getCurrentTool() instanceof LevelsFragment) {
            ((LevelsFragment) toolPanel.getCurrentTool()).resetAll();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1032 comes from the trim screen. Only an OK result is read, and data must then
        // be non-null; missing extras default to 0.
        if (requestCode == 1032 && resultCode == Activity.RESULT_OK) {
            int start = data.getIntExtra("param1", 0);
            int end = data.getIntExtra("param2", 0);
            trimVideo(start, end);
        } else if (requestCode == 1030) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    EditorController.getInstance().refreshMasks();
                }
            });
        }

        // The parent's onActivityResult is called for every request code, including the ones
        // handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHomeInvert:
                // Inverts the current tool on the selected layer; updateToolbar then refreshes the
                // button's selected state from isSelectedToolApplied.
                editorSession.invertLayer(selectedToolItem.viewId);
                updateToolbar();
                break;
            case R.id.btnHomeRedo:
                // If playback is visible it is toggled off before redo or undo runs; the
                // ClearCallback does nothing.
                if (EditorController.getInstance().isVisible()) {
                    EditorController.getInstance().toggleVisibility();
                }
                editorSession.tryRedo(new ClearCallback() {
                    @Override
                    public void onClear() {

                    }
                });
                break;

            case R.id.btnHomeUndo:
                if (EditorController.getInstance().isVisible()) {
                    EditorController.getInstance().toggleVisibility();
                }
                editorSession.tryUndo(new ClearCallback() {
                    @Override
                    public void onClear() {

                    }
                });
                break;

            case R.id.btnHomePlay:
                editorSession.toggleVisibility();
                break;

            case R.id.btnBack:
                goBack();
                break;

            case R.id.btnHomeErase:
                openPortraitCutout();
                break;

            case R.id.tv_trim: {
                // The trimmer receives the video path and any earlier TrimInfo. The video player
                // is released before launch, and the result comes back as request 1032.
                Intent intent = new Intent(activity, VideoTrimmerActivity.class);
                Uri videoUri = EditorController.getInstance().getVideoOutputUri();
                TrimInfo r = EditorController.getInstance().getProject().getTrimInfo();
                if (videoUri != null) {
                    intent.putExtra("EXTRA_VIDEO_PATH", videoUri.getPath());
                }
                if (r != null) {
                    intent.putExtra("param4", r);
                }
                if (previewView != null && previewView instanceof VideoBackgroundView) {
                    ((VideoBackgroundView) previewView).releasePlayer();
                }
                startActivityForResult(intent, 1032);

                break;
            }

            case R.id.img_mask_on_pro:
                setPanelMode(true);
                break;
            case R.id.tv_mask_pro:
                setPanelMode(false);
                break;

            case R.id.img_save:
                // Without a purchase, any layer with an effect blocks export and opens the pro
                // dialog; otherwise export starts.
                if (!PurchaseManager.getInstance().hasPurchased() && hasProLockedItems()) {
                    ProPopUpDialog dialogFragment = new ProPopUpDialog();
                    dialogFragment.show(activity.getSupportFragmentManager(), "ProPopUpDialogFragment");
                } else {
                    editorSession.openExport(activity);
                }
                break;

            case R.id.img_more_options:
                // Flips the icon's selected state before opening the options popup, which is given
                // this fragment.
                v.setSelected(!v.isSelected());
                LensOptionsPopup lensOptionsPopup = new LensOptionsPopup();
                lensOptionsPopup.showOptionsPopup(v, LantaNiaFragment.this);
                break;

            case R.id.img_tutorial:
            case R.id.tv_tutorial:
                openTutorial();
                break;


        }

    }


    /**
     * rootView survives view recreation, so the inflation, preview setup and cutout callback run
     * only once. The three callbacks below are registered on every call, and onDestroyView removes
     * the same instances.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            binding = ProEditBinding.inflate(LayoutInflater.from(activity));
            rootView = binding.getRoot();
            editorSession = EditorController.getInstance();
            setupPreview();
            Window window = activity.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // finally change the color
                window.setStatusBarColor(getResources().getColor(R.color.app_background));
            }
            // The cutout callback is stored so onDestroy can remove it. While the flag is false a
            // loading dialog is shown; when it turns true the dialog is dismissed and masks are
            // refreshed.
            EditorController.getInstance().getCutoutReadyFlag().addOnPropertyChangedCallback(cutoutReadyCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    if (EditorController.getInstance().getCutoutReadyFlag().get()) {
                        activity.dismissLoadingDialog();
                        EditorController.getInstance().refreshMasks();


                    } else {
                        activity.showDefaultLoadingDialog(false);
                    }
                }
            });

        }
        // Any change to the layer count may change hasProLockedItems, so it re-evaluates the
        // badge.
        layerCounterCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                updateProBadge();
            }
        };
        EditorController.getInstance().getLayerCounterField().addOnPropertyChangedCallback(layerCounterCallback);
        // Keeps the play/pause icon in step with the controller's visibility flag.
        visibleCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                updatePlayButton();
            }
        };
        EditorController.getInstance().getVisibleFlag().addOnPropertyChangedCallback(visibleCallback);
        refreshCounterCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                refreshMaskPanel();
            }
        };
        EditorController.getInstance().getRefreshCounterField().addOnPropertyChangedCallback(refreshCounterCallback);

        // Syncs the icon once at creation, because the callback fires only on later changes.
        updatePlayButton();
        // The drawers are opened only when the host is an EditorBaseActivity.
        if (activity instanceof EditorBaseActivity) {
            activity.openLeftDrawerAnimated();
            activity.openRightDrawer();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the three callbacks registered on each onCreateView, so repeated view creation
        // does not stack duplicates.
        EditorController.getInstance().getLayerCounterField().removeOnPropertyChangedCallback(layerCounterCallback);
        EditorController.getInstance().getVisibleFlag().removeOnPropertyChangedCallback(visibleCallback);
        EditorController.getInstance().getRefreshCounterField().removeOnPropertyChangedCallback(refreshCounterCallback);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Removes the once-only cutout callback, releases the video player in pro mode and clears
        // any pending deeplink.
        super.onDestroy();
        EditorController.getInstance().getCutoutReadyFlag().removeOnPropertyChangedCallback(cutoutReadyCallback);
        if (previewView instanceof VideoBackgroundView) {
            ((VideoBackgroundView) previewView).releasePlayer();
        }
        DeeplinkManager.getInstance().clearDeeplink();
    }

    @Override
    public void onPause() {
        // Video playback is paused when the fragment pauses; non-video previews need nothing here.
        super.onPause();
        if (previewView instanceof VideoBackgroundView) {
            ((VideoBackgroundView) previewView).pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the badge on every resume so the current result of hasPurchased is shown.
        updateProBadge();
    }

    @Override
    public String getScreenName2() {
        return "LantaNiaScreen";
    }


}

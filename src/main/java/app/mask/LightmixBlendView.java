/*
 * Blends a sticker image over a downscaled preview of the photo with a GPU blend filter, using a
 * chosen blend mode and opacity, and lets the user brush or erase where the blend shows. setBitmap
 * builds the preview and attachSticker creates the BlendImageView brush tool, so setBitmap and
 * setGPUImageView must come first. attachSticker then loads the sticker bitmap, and its callback
 * scales it into blendSource and configures the tool. getPopulatedView builds a three-tab menu
 * (sticker list, blend-mode list, brush tools) and needs attachSticker to have set the sticker
 * pack. The editor's single seek bar means blend opacity while menuOpen is false and brush radius
 * while it is true, and onSaveComplete flips that flag. finishWithCallback swaps the full-size
 * bitmaps back in before the tool builds its save filter.
 */
package app.mask;

import app.adapter.CountedAdapter;
import animation.ViewAnimations;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.callback.BackCallback;
import app.callback.BitmapErrorCallback;
import app.callback.OpacityCallback;
import app.callback.SaveCallback2;
import app.callback.ViewHolderAdapter;
import app.filter2.RotationFilter;

import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.lightx.jni.GaussianMaskFilter;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.ProductActivity;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.FilterViewHolder;
import com.altarel.photo.filter.editor.view.FilterListView;
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;
import com.altarel.photo.filter.editor.view.stickers.LightxImageView;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.Stickers;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * Acts as the item adapter for the sticker and blend lists, as the seek bar and touch-mode
 * listener, and as the thumbnail source for FilterListView.
 */
public class LightmixBlendView extends BaseToolView2 implements ViewHolderAdapter<FilterViewHolder>, BackCallback, OpacityCallback, SeekBar.OnSeekBarChangeListener, UiControlTools.OnTouchModeListener, FilterListView.ThumbGenerationLogic {

    /**
     * Renders the preview; it is handed to both the brush tool and the blend list.
     */
    private GPUImageView gpuImageView;

    /**
     * Does the masked blending. It stays null until attachSticker runs, so most callbacks check it
     * first.
     */
    private BlendImageView brushTool = null;

    /**
     * Selected blend mode. List items are highlighted when their filter type is this exact enum
     * value.
     */
    private FilterCreater.FilterType blendMode = FilterCreater.defaultFilter;

    /**
     * Blend opacity as a percent; the brush tool receives it divided by 100, so 70 becomes 0.7.
     */
    private int opacity = 70;

    /**
     * True while the brush panel is open. Only onSaveComplete flips it, and it decides whether the
     * seek bar drives opacity or brush radius.
     */
    private boolean menuOpen;

    /**
     * Activity-owned container that onSaveComplete slides in and hideOptions slides out.
     */
    private LinearLayout optionsLayout;

    /**
     * Store tile at the head of the sticker options; its tag of -1 routes clicks to the product
     * screen.
     */
    private FilterViewHolder frameHolder = null;

    private Stickers stickers;

    private Sticker sticker;

    private RecyclerView stickerRecycler;

    private CountedAdapter stickerAdapter;

    /**
     * sourceBitmap is the full photo and previewBitmap its downscaled copy; blendPreviewBitmap
     * feeds list thumbnails, scaledSource keeps the sticker as loaded, and blendSource is the
     * sticker as scaled for the preview.
     */
    private Bitmap sourceBitmap, previewBitmap, blendPreviewBitmap, scaledSource, blendSource;

    /**
     * Square root of the photo's pixel count divided by maxPixels. A value above 1 means the
     * preview is smaller than the source.
     */
    private double scaleFactor;

    private int imageWidth;

    private int imageHeight;

    /**
     * Position of the current sticker within stickers.getStickers().
     */
    private int selectedIndex = 0;

    /**
     * Sent to the product screen as its selected tab position.
     */
    private int productTabIndex = 0;

    /**
     * True unless the pack name contains "bokeh". When true, the blend source is stretched to the
     * preview's exact size.
     */
    private boolean useBlendSource = false;

    /**
     * Created on the first applyBlendParams call, sized to the blend source at that moment and
     * filled with 255.
     */
    private GaussianMaskFilter gaussianMask;

    /**
     * Fully opaque mask built once and reused for every later thumbnail filter, keeping the size
     * it was created with.
     */
    private Bitmap maskBitmap;

    /**
     * Pixel budget for the preview. A 3000x2000 photo gives scaleFactor ≈ 2.946 and a 1018x678
     * preview, which is 690,204 pixels.
     */
    private int maxPixels = 691200;


    private UiControlButtons controlButtons = null;
    private UiControlTools toolsView = null;

    private LinearLayout blendOptionsLayout = null;

    private FilterListView blendListView = null;

    /**
     * Starts in background-zoom state and turns off the editor's undo controls and toolbars while
     * this tool is open.
     */
    public LightmixBlendView(Context context, ToolFragment fragment) {
        super(context, fragment);
        isBgZoom = true;
        ((EditorFragment) this.fragment).setUndoControlsEnabled(false);
        ((EditorFragment) this.fragment).setToolbarsEnabled(false);

    }

    /**
     * Keeps the bitmap as loaded in scaledSource for saving, shrinks it by the photo's scaleFactor
     * into blendSource, optionally stretches it to the preview, and refreshes the blend
     * thumbnails.
     */
    private void scaleBlendSource(Bitmap blendSource) {
        scaledSource = blendSource;
        int width =  scaledSource.getWidth();
        int height =  scaledSource.getHeight();
        // Uses the photo's factor, not one derived from the sticker. With factor 2.946, a 1200x800
        // sticker becomes 407x271 and is then evened to 406x270.
        if (scaleFactor > 1) {
            width = (int) (scaledSource.getWidth() / scaleFactor);
            height = (int) (scaledSource.getHeight() / scaleFactor);
            if (width % 2 == 1) {
                width -= 1;
            }
            if (height % 2 == 1) {
                height -= 1;
            }
        }
        this.blendSource = Bitmap.createScaledBitmap(scaledSource, width, height, true);
        // Must follow the assignment above because it reads blendSource, and must precede the
        // rebuild because the thumbnails read blendSource through applyBlendParams.
        matchBlendToPreview();
        rebuildBlendList();
    }

    /**
     * Does nothing until buildMenu has found blendOptionsLayout. Otherwise it throws away the old
     * list view and builds a new one from blendPreviewBitmap.
     */
    private void rebuildBlendList() {
        if (blendOptionsLayout != null) {
            blendOptionsLayout.removeAllViews();

            blendListView = new FilterListView(activity, fragment);
            blendListView.setHandleSeekBarVisibility(true);
            // The list's own seek bar starts at the current opacity, and its changes arrive in
            // onProgressChanged.
            blendListView.setSeekBarProgress(opacity);
            blendListView.setOnSeekBarChangedListener(this);
            blendListView.setFilterList(FilterCatalog.getBlendFilters(activity));
            blendListView.setGPUImageView(gpuImageView);
            blendListView.setOnClickListener(this);
            // The list's items are marked with an alpha overlay and an accent-coloured title when
            // their filter matches blendMode.
            blendListView.setIAddListItemView(new ViewHolderAdapter<FilterViewHolder>() {
                @Override
                public FilterViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.blend_item_layout, null, false);
                    view.setOnClickListener(LightmixBlendView.this);
                    return new FilterViewHolder(activity, view);
                }

                @Override
                public void bindViewHolder(int position, FilterViewHolder holder) {
                    if (blendListView != null) {
                        blendListView.bindViewHolder(position, holder);
                    }
                    // Reads the filter from the tag after the list has bound the holder; a null
                    // tag leaves the item unmarked.
                    Filters.Filter filter = (Filters.Filter) holder.itemView.getTag();
                    holder.alphaView.setVisibility(filter != null && filter.getFilterType() == blendMode ? View.VISIBLE : View.GONE);
                    holder.titleView.setBackgroundResource(filter != null && filter.getFilterType() == blendMode ? R.color.colorAccent : R.color.color_bg_selected);
                }

                @Override
                public int getItemViewType(int position) {
                    return 0;
                }
            });
            // Each thumbnail filter comes from generateThumbnail below.
            blendListView.setThumbGenerationLogic(this);
            View createFilterView = blendListView.createFilterView(blendPreviewBitmap);
            blendOptionsLayout.addView(createFilterView);
        }
    }

    /**
     * After the slide-out ends, hides the container and syncs the editor's chrome with menuOpen,
     * which onSaveComplete has already set to false. The seek bar container stays shown only if
     * the blend tab is visible.
     */
    private void hideOptions() {
        ViewAnimations.slideOutWithListener(optionsLayout, false, 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                optionsLayout.setVisibility(View.GONE);
                ((EditorFragment) fragment).updateEditIcon(menuOpen);
                ((EditorFragment) fragment).updateEditIcon(menuOpen);
                ((EditorFragment) fragment).setBottomBarVisible(!menuOpen);
                ((EditorFragment) fragment).setUndoControlsEnabled(menuOpen);
                ((EditorFragment) fragment).setToolbarsEnabled(menuOpen);
                ((EditorFragment) fragment).setSeekbarContainerVisible(blendOptionsLayout.getVisibility() == View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void showMenu() {
        buildMenu();
        ((EditorFragment) fragment).setOptionsVisible(true);
    }

    /**
     * Inflates a fresh contentView on every call and points the editor's shared seek bar at this
     * view, starting from the opacity. It fills the image tab with the store tile and a sticker
     * list.
     */
    private void buildMenu() {
        contentView = inflater.inflate(R.layout.view_lightmix_filter_menu, null, false);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        controlButtons = contentView.findViewById(R.id.controlButtons);


        ((EditorFragment) fragment).getSeekBar().setOnSeekBarChangeListener(this);
        ((EditorFragment) fragment).getSeekBar().setProgress(opacity);

        optionsLayout = ((LightxActivity) activity).getBlendOptionContainer();
        toolsView = ((LightxActivity) activity).getControlTools();

        ((LinearLayout.LayoutParams) toolsView.getLayoutParams()).height = Utils.dpToPixelsApp(135);
        // getTouchMode returns null before a brush tool exists. The two calls below then force
        // brush-only mode with the brush selected.
        toolsView.selectTouchMode(getTouchMode());
        toolsView.setMode("brushonly");
        toolsView.selectTouchMode(TouchMode.TOUCH_BRUSH);

        LinearLayout imageOptions = contentView.findViewById(R.id.imageOptions);
        blendOptionsLayout = contentView.findViewById(R.id.blendOptions);
        rebuildBlendList();

        // Tab 0 shows stickers, tab 1 shows blend modes together with the seek bar, and tab 2
        // shows the brush tools.
        controlButtons.setOnCheckedChangeListener(new UiControlButtons.ButtonCheckListener() {
            @Override
            public void onButtonChecked(int index) {
                switch (index) {
                    case 0:
                        imageOptions.setVisibility(View.VISIBLE);
                        blendOptionsLayout.setVisibility(View.GONE);
                        toolsView.setVisibility(View.GONE);
                        ((EditorFragment) fragment).setSeekbarContainerVisible(false);
                        break;
                    case 1:
                        blendOptionsLayout.setVisibility(View.VISIBLE);
                        imageOptions.setVisibility(View.GONE);
                        toolsView.setVisibility(View.GONE);
                        ((EditorFragment) fragment).setSeekbarContainerVisible(true);
                        break;
                    case 2:
                        imageOptions.setVisibility(View.GONE);
                        blendOptionsLayout.setVisibility(View.GONE);
                        toolsView.setVisibility(View.VISIBLE);
                        ((EditorFragment) fragment).setSeekbarContainerVisible(false);
                        break;
                }
            }
        });

        toolsView.setListener(this);
        // When a tool already exists, the selector shows its actual touch mode rather than the
        // forced brush.
        if (brushTool != null) {
            toolsView.selectTouchMode(brushTool.getTouchMode());
        }
        // The tile is inflated anew each time and tagged -1 below, which onClick treats as "open
        // the store".
        View view = LayoutInflater.from(activity).inflate(R.layout.view_frame_item, imageOptions, false);
        view.setOnClickListener(this);
        if (frameHolder == null || frameHolder.itemView != view) {
            frameHolder = new FilterViewHolder(activity, view);
        }
        frameHolder.titleView.setText(stickers.getDisplayName());
        frameHolder.titleView.setVisibility(View.VISIBLE);
        frameHolder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_store));
        frameHolder.itemView.setTag(-1);
        imageOptions.addView(view);

        stickerRecycler = new RecyclerView(activity);
        int padding = Utils.dpToPixelsWithContext(activity, 2);
        stickerRecycler.setPadding(padding, 0, 0, padding);
        stickerRecycler.setClipToPadding(false);
        stickerRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        stickerRecycler.setBackgroundColor(ContextCompat.getColor(activity, R.color.sticker_light_bg));

        stickerAdapter = new CountedAdapter();
        // The adapter gets the sticker count and this class as its ViewHolderAdapter, so this
        // class's createViewHolder and bindViewHolder fill its items.
        stickerAdapter.setData(stickers.getStickers().size(), this);
        stickerRecycler.setAdapter(stickerAdapter);
        imageOptions.addView(stickerRecycler);
        ((EditorFragment) fragment).setSeekbarContainerVisible(true);
        // Brings the current sticker into view after the adapter is attached.
        stickerRecycler.smoothScrollToPosition(selectedIndex);
    }

    /**
     * Stretches the blend source to the preview's width and height without keeping its aspect
     * ratio. Bokeh packs skip this and keep the size set by scaleBlendSource.
     */
    private void matchBlendToPreview() {
        if (useBlendSource) {
            this.blendSource = Bitmap.createScaledBitmap(blendSource, previewBitmap.getWidth(), previewBitmap.getHeight(), true);
        }
    }

    private void refreshMenuState() {
        ((EditorFragment) fragment).updateEditIcon(menuOpen);
    }

    /**
     * Does nothing before attachSticker. Otherwise it resets the tool's filter on the given view
     * and hides its indicator.
     */
    @Override
    public void resetFilter(GPUImageView view) {
        if (brushTool != null) {
            brushTool.resetFilter(view);
            brushTool.hideIndicator();
        }
    }

    /**
     * When the brush panel is open, onSaveComplete closes it first, flipping menuOpen back to
     * false, before the base apply runs.
     */
    @Override
    public void onApply() {
        if (menuOpen) {
            onSaveComplete();
        }
        super.onApply();
    }

    /**
     * After scrolling ends, the tool selector is rebuilt if one exists.
     */
    @Override
    public void onScrollEnd() {
        super.onScrollEnd();
        if (toolsView != null) {
            toolsView.rebuild();
        }
    }

    /**
     * Does nothing until attachSticker has created the brush tool.
     */
    @Override
    public void onRedo() {
        if (brushTool != null) {
            brushTool.undo();
        }
    }

    /**
     * Hook called from onTouchModeChanged when a brush or erase mode is chosen by click while the
     * tool selector is visible; it does nothing here.
     */
    public void onBrushIdle() {
    }

    /**
     * Called by the blend list for each thumbnail, so brushTool must already exist. The tool's
     * filter for that mode is cast to RotationFilter and given full-frame parameters.
     */
    @Override
    public GPUImageFilter generateThumbnail(FilterCreater.FilterType filterType) {
        return applyBlendParams((RotationFilter) brushTool.createBlendFilter(filterType));

    }

    /**
     * removeMode becomes the active selection and defaultMode the remembered one, and both start
     * as the tool's last mode. After erasing, choosing zoom makes zoom active while erase stays
     * remembered; a mode not listed below, such as pan, keeps the last mode for both.
     */
    @Override
    public void onTouchModeChanged(TouchMode mode, boolean fromClick) {
        if (brushTool != null) {
            TouchMode removeMode = getDefaultTouchMode();
            TouchMode defaultMode = getDefaultTouchMode();
            boolean fromIdle = false;
            // The seek bar container is hidden first and shown again only for brush or erase while
            // the panel is open.
            if (menuOpen) {
                ((EditorFragment) fragment).setSeekbarContainerVisible(false);
            }
            switch (mode) {
                case TOUCH_BRUSH:
                    defaultMode = removeMode = TouchMode.TOUCH_BRUSH;
                    if (menuOpen) {
                        ((EditorFragment) fragment).setSeekbarContainerVisible(true);
                    }
                    break;
                case TOUCH_ERASE:
                    defaultMode = removeMode = TouchMode.TOUCH_ERASE;
                    if (menuOpen) {
                        ((EditorFragment) fragment).setSeekbarContainerVisible(true);
                    }
                    break;
                case TOUCH_ZOOM:
                    // zoom only changes the active mode, the last brush mode is kept
                    removeMode = TouchMode.TOUCH_ZOOM;
                    break;
            }
            brushTool.setSelectionMode(removeMode);
            brushTool.setLastSelectionMode(defaultMode);

            // Counts as idle only when the change came from a click on a visible tool selector.
            if (toolsView != null && toolsView.getVisibility() == View.VISIBLE && fromClick) {
                fromIdle = true;
            }

            if (mode != TouchMode.TOUCH_ZOOM && fromIdle) {
                onBrushIdle();
            }
        }
    }

    /**
     * Returns the filter unchanged when no blend source is loaded yet. Otherwise it sets the
     * sticker and mask with unit scale, size and aspect, zero angle, full opacity and origin 0,0,
     * so the sticker covers the whole frame unrotated.
     */
    public RotationFilter applyBlendParams(RotationFilter blendFilter) {
        if (blendSource != null) {
            // Sized to the first blend source only. Later stickers reuse it because it is no
            // longer null.
            if (gaussianMask == null) {
                gaussianMask = new GaussianMaskFilter();
                gaussianMask.setSize(blendSource.getWidth(), blendSource.getHeight());
                gaussianMask.fillMask(255);
            }

            // Builds a single-channel Mat set to 255 and writes it into a bitmap with the blend
            // source's dimensions.
            if (maskBitmap == null) {
                // fully opaque mask of the blend source's size
                Mat mask = new Mat();
                Mat mainMask = new Mat();
                maskBitmap = Bitmap.createBitmap(blendSource);
                mask.create(maskBitmap.getHeight(), maskBitmap.getWidth(), CvType.CV_8UC1);
                mask.setTo(new Scalar(255));
                mainMask.create(mask.rows(), mask.cols(), CvType.CV_8UC4);
                Imgproc.cvtColor(mask, mainMask, Imgproc.COLOR_GRAY2BGRA);
                org.opencv.android.Utils.matToBitmap(mask, maskBitmap);
            }
            blendFilter.setBitmap(blendSource);
            blendFilter.setMaskBitmap(maskBitmap);
            blendFilter.setAspectRatio(1);
            blendFilter.setXscale(1);
            blendFilter.setYscale(1);
            blendFilter.setWidth(1);
            blendFilter.setHeight(1);
            blendFilter.setAngle(0);
            // Thumbnails always use full opacity, whatever the opacity field holds.
            blendFilter.setOpacity(1);
            blendFilter.setOrigin(new PointF(0, 0));
        }
        return blendFilter;
    }

    /**
     * After the base class flips the flag, the tool pans while background zoom is on and otherwise
     * returns to its last mode. The selector is updated to match.
     */
    @Override
    public void toggleBgZoom() {
        super.toggleBgZoom();
        if (brushTool != null) {
            TouchMode mode = getIsBgZoom() ? TouchMode.TOUCH_PAN : brushTool.getLastTouchMode();
            brushTool.setSelectionMode(mode);
            if (toolsView != null) {
                toolsView.selectTouchMode(mode);
            }
        }
    }

    /**
     * Turning zoom on also shows the indicator and refreshes the transform; turning it off
     * restores the tool's last mode.
     */
    @Override
    public void toggleZoom() {
        super.toggleZoom();
        if (brushTool != null) {
            TouchMode mode = getIsZoom() ? TouchMode.TOUCH_ZOOM : brushTool.getLastTouchMode();
            if (getIsZoom()) {
                brushTool.showIndicator();
                brushTool.updateTransform();
            }
            brushTool.setSelectionMode(mode);
        }
    }

    /**
     * Does nothing until the brush tool exists.
     */
    @Override
    public void onTouchUp() {
        if (brushTool != null) {
            brushTool.redo();
        }
    }

    /**
     * Creates the sticker list items. Their click comes back to onClick with the position stored
     * as the tag by bindViewHolder.
     */
    @Override
    public FilterViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.view_mini_filter_brush_54dp, parent, false);
        v.setOnClickListener(this);
        return new FilterViewHolder(activity, v);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Records the selection, creates the brush tool, starts loading the sticker bitmap and adds
     * the tool as a child right away, before the bitmap arrives. For resource stickers the
     * callback runs before this method returns.
     */
    public View attachSticker(int position, Sticker sticker, Stickers stickers) {
        this.selectedIndex = position;
        this.stickers = stickers;
        this.sticker = sticker;

        String url = stickers.getGaName();
        // Case-insensitive, so a pack named "Bokeh Lights" turns useBlendSource off.
        if (url.toLowerCase().contains("bokeh")) {
            useBlendSource = false;
        } else {
            useBlendSource = true;
        }

        // Each gesture start also calls refreshEraseMode, which hides the seek bar while the panel
        // is open.
        brushTool = new BlendImageView(activity, fragment, null) {
            @Override
            public void onGestureStart() {
                super.onGestureStart();
                refreshEraseMode();
            }
        };
        brushTool.setGPUImageView(gpuImageView);
        // previewBitmap must already be set by setBitmap.
        brushTool.setBitmap(previewBitmap);
        brushTool.setOnSingleTapListener(this);
        loadStickerBitmap(new BitmapErrorCallback() {
            @Override
            public void onBitmapResponse(final Bitmap bitmap) {
                activity.dismissLoadingDialog();
                // Applies the result only if the editor still shows a LightmixBlendView; otherwise
                // the bitmap is dropped.
                if (LightmixBlendView.this.fragment != null && LightmixBlendView.this.fragment instanceof EditorFragment
                        && ((EditorFragment) LightmixBlendView.this.fragment).getOpenBaseToolView() instanceof LightmixBlendView) {
                    // Scaling first makes blendSource ready before it is handed to the tool.
                    scaleBlendSource(bitmap);
                    brushTool.setBlendMode(blendMode);
                    // Percent to factor, so 70 becomes 0.7.
                    brushTool.setOpacityFactor(opacity / 100f);
                    brushTool.setBlendBitmap(blendSource);
                    // Starts in pan mode, and resetBrushMode then selects pan in the tool
                    // selector.
                    brushTool.setSelectionMode(TouchMode.TOUCH_PAN);
                    resetBrushMode();
                    ((EditorFragment) fragment).showDefaultSlider(LightmixBlendView.this, false, true);
                    ((EditorFragment) fragment).setUndoControlsEnabled(false);
                    ((EditorFragment) fragment).setToolbarsEnabled(false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                activity.dismissLoadingDialog();
                activity.showGenericError();
            }
        });
        addView(brushTool);
        return this;
    }

    /**
     * The value is applied as both the brush and the erase radius; onProgressChanged passes a
     * radius already mapped from the seek bar.
     */
    @Override
    public void onOpacityChanged(int opacity) {
        if (brushTool != null) {
            brushTool.setBrushRadius(opacity);
            brushTool.setEraseRadius(opacity);
        }
        ((LightxActivity) activity).showBrushProgress();
    }

    /**
     * Puts the full-size photo back in the GPU view. When saving, it also swaps in the full-size
     * photo and the sticker as loaded, stretched to the photo unless bokeh, before the tool builds
     * its save filter. The callback runs whether or not anything is saved.
     */
    @Override
    public void finishWithCallback(boolean doSave, final SaveCallback2 callback) {
        gpuImageView.resetImage(sourceBitmap);
        if (doSave) {
            this.previewBitmap = sourceBitmap;
            this.blendSource = scaledSource;
            matchBlendToPreview();
            brushTool.createFilterForSave(sourceBitmap, blendSource);
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * With the panel open, progress maps to radius as 4 below 20 and progress*20/100 above it, so
     * 50 gives 10, 33 gives 6 and 100 gives 20. With the panel closed, progress becomes the
     * opacity.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (menuOpen) {
            ((LightxActivity) activity).setBrushRadius(progress);
            onOpacityChanged(progress < 20 ? 4 : (progress * 20) / 100);
        } else if (brushTool != null) {
            opacity = progress;
            brushTool.setOpacityFactor(progress / 100f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Hides the brush-size preview once the drag ends.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ((LightxActivity) activity).hideBrushProgress();
    }

    /**
     * Falls back to erase before the brush tool exists.
     */
    @Override
    public TouchMode getDefaultTouchMode() {
        if (brushTool != null) {
            return brushTool.getLastTouchMode();
        } else {
            return TouchMode.TOUCH_ERASE;
        }
    }

    /**
     * Puts the view back into background-zoom (pan) state, refreshes the tool's indicator and
     * transform, and updates the editor toolbar.
     */
    public void resetBrushMode() {
        isZoom = false;
        isBgZoom = true;
        if (brushTool != null) {
            if (toolsView != null) {
                toolsView.selectTouchMode(TouchMode.TOUCH_PAN);
            }
            brushTool.showIndicator();
            brushTool.updateTransform();
        }
        ((EditorFragment) fragment).updateToolbarForPage();
    }

    /**
     * Runs at each gesture start. While the panel is open it hides the seek bar container so
     * drawing is unobstructed.
     */
    public void refreshEraseMode() {
        if (menuOpen) {
            toolsView.updateBottomDots(true);
            ((EditorFragment) fragment).setSeekbarContainerVisible(false);
        }
    }

    /**
     * Toggles the brush panel. brushTool must exist here, because its radius is read to set the
     * seek bar.
     */
    @Override
    public void onSaveComplete() {
        super.onSaveComplete();
        // Each later step reads the new value of menuOpen.
        menuOpen = !menuOpen;
        ((EditorFragment) fragment).updateToolbarForPage();
        ViewAnimations.hideLeftPanel(fragment);
        refreshMenuState();
        ((EditorFragment) fragment).updateEditIcon(menuOpen);

        ((EditorFragment) fragment).getSeekBar().setProgress(menuOpen ? (brushTool.getmBrushRadius() * 100) / 20 : opacity);
        ((LightxActivity) activity).hideBrushProgress();
        // Closing slides the options out and returns to pan. Opening leaves background zoom so
        // touches reach the brush, then shows the options and tools.
        if (!menuOpen) {
            hideOptions();
            resetBrushMode();
        } else {
            toolsView.updateBottomDots(false);
            if (getIsBgZoom()) {
                toggleBgZoom();
            }
            ViewAnimations.slideIn(optionsLayout);
            ((EditorFragment) fragment).setUndoControlsEnabled(menuOpen);
            ((EditorFragment) fragment).setToolbarsEnabled(menuOpen);
            toolsView.setVisibility(View.VISIBLE);
            ((EditorFragment) fragment).setSeekbarContainerVisible(menuOpen);
            ((EditorFragment) fragment).setBottomBarVisible(!menuOpen);
        }
        ((EditorFragment) fragment).refreshToolbars();
    }

    /**
     * With the panel open, the first call closes it and refuses the exit; the next call allows it.
     */
    public boolean canExitMode() {
        if (menuOpen) {
            onSaveComplete();
            return false;
        }
        return true;
    }

    @Override
    public TouchMode getTouchMode() {
        if (brushTool != null) {
            return brushTool.getTouchMode();
        }
        return null;
    }

    /**
     * Reports changes only while the brush panel is open.
     */
    @Override
    public boolean hasChanges() {
        return menuOpen;
    }

    /**
     * Builds a new menu on every call.
     */
    @Override
    public View getPopulatedView() {
        showMenu();
        return contentView;
    }

    /**
     * Returns the effects string resource as the screen name.
     */
    @Override
    public String getScreenName() {
        return activity.getString(R.string.ga_effects);
    }

    /**
     * Takes a new pack and sticker, reapplies the bokeh rule and reloads the bitmap.
     * stickerRecycler must already exist, so buildMenu has to run first.
     */
    @Override
    public void onStickersChanged(int index, Sticker newSticker, Stickers newStickers) {
        super.onStickersChanged(index, newSticker, newStickers);
        this.sticker = newSticker;
        this.stickers = newStickers;
        this.selectedIndex = index;

        String url = stickers.getGaName();
        if (url.toLowerCase().contains("bokeh")) {
            useBlendSource = false;
        } else {
            useBlendSource = true;
        }

        loadStickerBitmap(new BitmapErrorCallback() {
            @Override
            public void onBitmapResponse(final Bitmap bitmap) {
                activity.dismissLoadingDialog();
                if (LightmixBlendView.this.fragment != null && LightmixBlendView.this.fragment instanceof EditorFragment
                        && ((EditorFragment) LightmixBlendView.this.fragment).getOpenBaseToolView() instanceof LightmixBlendView) {
                    scaleBlendSource(bitmap);
                    if (brushTool != null) {
                        // The painted mask is cleared before the new blend bitmap is set, so
                        // strokes from the old sticker do not carry over.
                        brushTool.clearMask();
                        brushTool.setBlendBitmap(blendSource);
                        brushTool.setBlendMode(blendMode);
                        brushTool.setOpacityFactor(opacity / 100f);
                        resetBrushMode();
                    }
                }
            }

            // Shows a connection message and redraws the list so it matches the unchanged state.
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.dismissLoadingDialog();
                showMessageDialog(activity.getResources().getString(R.string.check_internet_connection));
                if (stickerAdapter != null) {
                    stickerAdapter.notifyDataSetChanged();
                }
            }
        });
        if (frameHolder != null) {
            frameHolder.titleView.setText(this.stickers.getDisplayName());
        }
        // A new adapter is attached because the new pack may have a different sticker count.
        stickerAdapter = new CountedAdapter();
        stickerAdapter.setData(this.stickers.getStickers().size(), this);
        stickerRecycler.setAdapter(stickerAdapter);
        stickerRecycler.smoothScrollToPosition(selectedIndex);
    }

    /**
     * Serves both lists and chooses by the current tab, so controlButtons must exist. Tab 0 binds
     * stickers; any other tab binds blend items through blendListView.
     */
    @Override
    public void bindViewHolder(int position, FilterViewHolder holder) {
        int selected = controlButtons.getSelectedIndex();
        if (selected == 0) {
            // Positions beyond the pack's size are left unbound.
            if (stickers.getStickers().size() <= position) {
                return;
            }
            Sticker sticker = stickers.getStickers().get(position);
            holder.titleView.setVisibility(View.GONE);
            // A placeholder is set first so a recycled holder does not show the previous image
            // while the URL loads.
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_placeholder_lightx);
            holder.imageView.setImageDrawable(drawable);
            holder.itemView.findViewById(R.id.viewBgTransparent).setSelected(selectedIndex == position);
            // Uses the thumbnail URL first, then getVariant when it is not -1, and finally getSize
            // as the drawable resource.
            if (!TextUtils.isEmpty(sticker.getThumbUrl())) {
                ((LightxImageView) holder.imageView).loadUrl(sticker.getThumbUrl());
            } else if (sticker.getVariant() != -1) {
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, sticker.getVariant()));
            } else {
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, sticker.getSize()));
            }
            // The position tag is what onClick reads to pick the sticker.
            holder.itemView.setTag(position);
        } else {
            if (blendListView != null) {
                blendListView.bindViewHolder(position, holder);
            }
            Filters.Filter filter = (Filters.Filter) holder.itemView.getTag();
            holder.itemView.findViewById(R.id.viewBgTransparent).setSelected(filter != null && filter.getFilterType() == blendMode);

        }
    }

    /**
     * Switches the blend mode only when a brush tool exists, and shows the seek bar container.
     */
    public void setBlendFilter(Filters.Filter filter) {
        if (brushTool != null) {
            blendMode = filter.getFilterType();
            brushTool.setBlendMode(filter.getFilterType());
            ((EditorFragment) fragment).setSeekbarContainerVisible(true);
        }
    }

    /**
     * Reattaches the tool's filter if a tool exists.
     */
    @Override
    public void onToolOpened() {
        if (brushTool != null) {
            brushTool.attachFilter();
        }
    }

    /**
     * URL stickers load through the activity and answer via the callback. Resource stickers are
     * decoded at full size right here and passed to the callback synchronously, and the callback
     * then rescales them through scaleBlendSource.
     */
    public void loadStickerBitmap(BitmapErrorCallback errorCallback) {
        if (!TextUtils.isEmpty(sticker.getImgUrl())) {
            activity.loadStickerFromUrl(sticker.getImgUrl(), errorCallback);
        } else {
            int sticker_res = sticker.getSize();
            Drawable drawable = ContextCompat.getDrawable(activity, sticker_res);
            // Bitmap and VectorDrawableCompat resources go through BitmapFactory; any other
            // drawable is treated as a platform VectorDrawable.
            if (drawable instanceof VectorDrawableCompat || drawable instanceof BitmapDrawable) {
                blendSource = BitmapFactory.decodeResource(activity.getResources(), sticker.getSize());
            } else {
                blendSource = Utils.vectorToBitmap((VectorDrawable) drawable);
            }
            errorCallback.onBitmapResponse(blendSource);
        }
    }

    /**
     * Dispatches on the clicked view's tag: a non-negative Integer selects a sticker, -1 opens the
     * store and a Filters.Filter changes the blend mode.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        Object object = view.getTag();
        if (object instanceof Integer && ((Integer) object) > -1) {
            if (sticker != null) {
                selectedIndex = (int) object;
                // Clicking the already-selected sticker, compared by reference, only rebuilds the
                // blend list.
                if (stickers.getStickers().get(selectedIndex) == sticker) {
                    rebuildBlendList();
                    return;
                }
                sticker = stickers.getStickers().get(selectedIndex);
                loadStickerBitmap(new BitmapErrorCallback() {
                    @Override
                    public void onBitmapResponse(final Bitmap bitmap) {
                        activity.dismissLoadingDialog();
                        if (LightmixBlendView.this.fragment != null && LightmixBlendView.this.fragment instanceof EditorFragment
                                && ((EditorFragment) LightmixBlendView.this.fragment).getOpenBaseToolView() instanceof LightmixBlendView) {
                            scaleBlendSource(bitmap);
                            brushTool.setBlendBitmap(blendSource);
                            resetBrushMode();
                            if (stickerAdapter != null) {
                                stickerAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        activity.dismissLoadingDialog();
                    }

                });
            }
        } else if (object instanceof Integer && (Integer) object == -1) {
            // Opens the effect store at this tool's drawer entry and tab with request code 1005.
            Intent i = new Intent(activity, ProductActivity.class);
            i.putExtra("type", UrlTypes.TYPE.effect);
            i.putExtra("drawer_id", R.id.drawer_creative_lightmix);
            i.putExtra("SELECTED_TAB_POSITION", productTabIndex);
            fragment.startActivityForResult(i, 1005);
        } else if (object instanceof Filters.Filter) {
            Filters.Filter filter = (Filters.Filter) object;
            // Acts only when the mode actually changes. blendMode is set before setBlendFilter, so
            // the list highlights the new mode even without a brush tool.
            if (filter != null && filter.getFilterType() != blendMode) {
                blendMode = filter.getFilterType();
                setBlendFilter(filter);
                blendListView.notifyDataChanged();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Keeps the full photo, then derives a preview of at most maxPixels with even sides. A photo
     * already within the budget is copied at its own size, odd sides included.
     */
    @Override
    public void setBitmap(Bitmap previewBitmap) {
        this.sourceBitmap = previewBitmap;
        // downscale so the preview holds at most maxPixels, keeping even dimensions
        scaleFactor = Math.sqrt((float) (previewBitmap.getWidth() * previewBitmap.getHeight()) / maxPixels);
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();

        if (scaleFactor > 1) {
            imageWidth = (int) (sourceBitmap.getWidth() / scaleFactor);
            imageHeight = (int) (sourceBitmap.getHeight() / scaleFactor);
            if (imageWidth % 2 == 1) {
                imageWidth -= 1;
            }
            if (imageHeight % 2 == 1) {
                imageHeight -= 1;
            }
        }

        this.previewBitmap = Bitmap.createScaledBitmap(sourceBitmap, imageWidth, imageHeight, true);
        // A further scaled copy used as the source for the blend list's thumbnails.
        this.blendPreviewBitmap = BitmapHelper.scaleToDefaultSize(this.previewBitmap);
        // The preview is drawn only when the GPU view has already been set.
        if (gpuImageView != null) {
            gpuImageView.resetImage(this.previewBitmap);
            gpuImageView.requestRender();
        }
    }

    /**
     * Null falls back to BLEND_SCREEN.
     */
    public void setBlendMode(FilterCreater.FilterType filterType) {
        if (filterType != null)
            this.blendMode = filterType;
        else
            this.blendMode = FilterCreater.FilterType.BLEND_SCREEN;
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Zero or negative values fall back to 90; values above 100 are kept as given.
     */
    public void setOpacity(int opacity) {
        if (opacity > 0)
            this.opacity = opacity;
        else
            this.opacity = 90;
    }

    /**
     * Reopens the effects tutorial whenever the tool is restored.
     */
    @Override
    public void onRestore() {
        super.onRestore();
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.EFFECTS);
    }

    /**
     * Does nothing; the panel is closed through canExitMode or onApply instead.
     */
    @Override
    public void onBackPressed() {

    }
}

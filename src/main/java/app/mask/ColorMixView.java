/*
 * Runs a photo-editor tool that tints a picture through a MaskBrushView overlay, using either one
 * colour from a preset palette or a two-colour gradient, mixed into the image by a chosen blend
 * mode and opacity. getPopulatedView builds the bottom menu from the colour-mix presets, and
 * getOverlappingView creates the mask view and loads its blend texture. Three tabs swap the
 * options area between preset swatches, a list of blend modes and a hue slider. Every choice is
 * first stored in shared fields (blendType, opacity, the gradient values, the palette and its
 * per-preset index) and then pushed into the mask view, a step that is skipped while the mask is
 * still null. onSaveComplete flips brush mode; while it is on, the editor seek bar sets the brush
 * radius instead of the opacity.
 */
package app.mask;

import app.adapter.CountedAdapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.callback.BitmapErrorCallback;
import app.callback.ColorIndexListener;
import app.callback.GestureListener;
import app.callback.ItemCallback;
import app.callback.OpacityCallback;
import app.callback.SaveCallback2;
import app.callback.ViewHolderAdapter;

import app.databinding.ColorMixEffectOptionBinding;
import app.databinding.TemplateSliderBinding;
import app.filter2.RotationFilter;
import animation.ViewAnimations;

import com.android.volley.VolleyError;
import com.lightx.jni.GaussianMaskFilter;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.utils.UniqueColorList;
import com.altarel.photo.filter.editor.template.view.TemplateColorDialog;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.CircleImageView;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.FillColorPicker;
import com.altarel.photo.filter.editor.view.FilterViewHolder;
import com.altarel.photo.filter.editor.view.FilterListView;
import com.altarel.photo.filter.editor.view.colormixing.ColorSelectionSliderView;
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * The class implements the adapter, seek bar, opacity, touch-mode and thumbnail callbacks itself,
 * so this one instance is registered as the listener on the editor seek bar, the control tools,
 * the blend list, its rows and the gradient slider.
 */
public class ColorMixView extends BaseToolView2 implements ViewHolderAdapter, GestureListener, SeekBar.OnSeekBarChangeListener, OpacityCallback, UiControlTools.OnTouchModeListener, FilterListView.ThumbGenerationLogic {

    /**
     * Taken from the host activity in setupBrushMenu and null before that; hideBrushTools and
     * onSaveComplete use it without a null check, so they rely on the menu having been built.
     */
    private UiControlTools controlTools = null;
    /**
     * Holds the preset row that is currently active. It starts at COLORMIX, so the first tap on
     * the gradient row counts as a repeat tap and opens the gradient picker instead of switching
     * presets.
     */
    private FilterCreater.FilterType selectedFilterType = FilterCreater.FilterType.COLORMIX;
    /**
     * The blend mode given to the mask view. Each palette preset resets it to soft light and the
     * gradient preset resets it to overlay; the blend list in tab 1 can overwrite it afterwards.
     */
    private FilterCreater.FilterType blendType = FilterCreater.FilterType.BLEND_OVERLAY;
    /**
     * Created in setupColorOptions, so it is null until tab 0 is first shown; onGradientChanged
     * checks for that before refreshing.
     */
    private CountedAdapter filterAdapter;
    /**
     * The full-size bitmap given to setBitmap; finishWithCallback puts it back into the GPU view
     * and takes the save size from it.
     */
    private Bitmap inputBitmap;
    /**
     * A reduced copy of previewBitmap that setupBlendList passes to the blend list as the source
     * for its thumbnails.
     */
    private Bitmap thumbnailBitmap;
    private MaskBrushView maskView = null;
    private GPUImageView gpuImageView;
    /**
     * The scaled working copy shown in the GPU view and given to the mask view as its bitmap in
     * getOverlappingView.
     */
    private Bitmap previewBitmap;
    private Filters filters;
    /**
     * A percentage from 0 to 100 that is divided by 100 before it reaches the mask, so 80 becomes
     * a factor of 0.8. Palette presets set it to 80, the gradient preset to 70, and the seek bar
     * changes it when brush mode is off.
     */
    private int opacity = 70;
    private RecyclerView colorOptionsRecycler;
    /**
     * The tab last picked in controlButtons: 0 shows the swatches, 1 the blend list and 2 the hue
     * slider. A value of 1 keeps the seek bar container visible in onTouchModeChanged and
     * onSaveComplete even outside brush mode.
     */
    private int brushMode;
    /**
     * Flipped only by onSaveComplete. It decides whether seek bar moves change the brush radius or
     * the opacity, and hasChanges reports it.
     */
    private boolean inBrushMode;
    /**
     * Inflated once in setupColorOptions; when tab 0 is picked again, the same view is put back in
     * place instead of being rebuilt.
     */
    private View colorMixView;
    /**
     * Index into colorPalette for the current preset, read from paletteIndexMap when a preset is
     * applied.
     */
    private int selectedColorIndex;
    /**
     * Holds the view of one tab at a time; each tab setup removes all children before adding its
     * own.
     */
    private LinearLayout optionsContainer;
    /**
     * The host activity's control-tools container, slid in when brush mode starts and slid out by
     * hideOptionsAnimated when it ends.
     */
    private LinearLayout animatedContainer;
    private Bitmap originalBitmap;
    private int targetPixels = 691200;
    private UiControlButtons controlButtons;
    /**
     * The texture blended into the image. setBitmap first derives it from the input;
     * loadBlendTexture and setSourceBitmap then replace it, and applyMaskFilter sizes its mask
     * from it.
     */
    private Bitmap blendBitmap;
    /**
     * gaussianMask and maskBitmap are built lazily on the first applyMaskFilter call and reused
     * for every later thumbnail, so they keep the blendBitmap size from that first call.
     */
    private GaussianMaskFilter gaussianMask;
    private Bitmap maskBitmap;
    /**
     * The hue slider position in degrees; it is the slider's starting value in showDefaultSlider
     * and is passed to the gradient slider when that is first configured.
     */
    private float hue = 0;
    private TemplateSliderBinding sliderBinding;
    /**
     * These gradient values are stored by onGradientChanged. applyBrushStyle replays them on the
     * mask and the gradient swatch draws them; applyBrushColor does not touch them, so a gradient
     * survives switching to a palette preset and back.
     */
    private int startColor = 0xFF0000FF;
    private int endColor = 0xFFFFFF00;
    private float brightness = 0;
    private float scale = 1.0f;
    private float offset = 0;

    /**
     * Builds tab 0, a horizontal RecyclerView with one row per preset in filters, so loadFilters
     * must have filled filters first. The delegate maps the COLORMIX type to view type -1, the
     * divider to -2 and every other preset to 0.
     */
    private void setupColorOptions() {
        colorMixView = inflater.inflate(R.layout.view_color_mix_slider, null, false);
        colorMixView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        colorOptionsRecycler = colorMixView.findViewById(R.id.colorOptionsContainer);
        colorOptionsRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new CountedAdapter();
        // The item count comes from the preset list at this moment; the delegate reads each row's
        // data from filters by position.
        filterAdapter.setData(filters.getItems().size(), new ViewHolderAdapter<ColorOptionHolder>() {
            @Override
            public ColorOptionHolder createViewHolder(ViewGroup parent, int viewType) {
                return new ColorOptionHolder(ColorMixEffectOptionBinding.inflate(LayoutInflater.from(activity)));
            }

            @Override
            public void bindViewHolder(int position, ColorOptionHolder holder) {
                int vt = getItemViewType(position);
                ColorMixEffectOptionBinding binding = holder.binding;
                binding.setSelectedIndex(vt);
                // A row counts as visible and selected only when its type equals
                // selectedFilterType, so after a tap the old and new rows both need rebinding for
                // the highlight to move.
                holder.binding.setVisible(selectedFilterType == filters.getItems().get(position).getFilterType());
                // Solid rows tint the icon with the colour stored in the preset's subIndex. The
                // gradient row instead redraws its swatch from the current gradient fields on
                // every bind, and divider rows get neither.
                if (vt == 0)
                    holder.binding.iconImage.setColorFilter(filters.getItems().get(position).getSubIndex(), PorterDuff.Mode.SRC_IN);
                else if (vt==-1){
                    holder.binding.colorMixingView.setColors(startColor, endColor, offset, scale, brightness);
                }

                holder.binding.iconImage.setSelected(selectedFilterType == filters.getItems().get(position).getFilterType());
                // The position stored here is read back by ColorOptionHolder's click handler to
                // find the tapped preset.
                holder.itemView.setTag(position);
            }

            @Override
            public int getItemViewType(int position) {
                if (filters.getItems().get(position).getFilterType() == FilterCreater.FilterType.COLORMIX)
                    return -1;

                if (filters.getItems().get(position).getFilterType() == FilterCreater.FilterType.COLORMIX_DIVIDER)
                    return -2;

                return 0;
            }
        });

        colorOptionsRecycler.setAdapter(filterAdapter);

        colorOptionsRecycler = colorMixView.findViewById(R.id.colorOptionsContainer);
        optionsContainer.removeAllViews();

        optionsContainer.addView(colorMixView);
    }

    /**
     * Builds tab 2, a two-way slider for hue in degrees. min becomes the starting progress and
     * label, max goes to setPosition, and showNone shows or hides a reset button;
     * showDefaultSlider passes hue, false and 180.
     */
    private void setupSlider(int min, boolean showNone, int max) {
        sliderBinding = TemplateSliderBinding.inflate(LayoutInflater.from(activity));
        if (sliderBinding.getRoot().getParent() != null)
            ((ViewGroup) sliderBinding.getRoot().getParent()).removeAllViews();

        sliderBinding.twoWaySliderProtool.setVisibility(View.VISIBLE);
        sliderBinding.seekBar.setVisibility(View.GONE);
        // The listener is detached first, so setPosition runs with no listener attached; the hue
        // callback is only installed afterwards.
        sliderBinding.twoWaySliderProtool.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) null);
        sliderBinding.twoWaySliderProtool.setPosition(max);
        sliderBinding.twoWaySliderProtool.setOnSeekBarChangeListener(new ItemCallback() {
            @Override
            public void onItemClick(View view) {

            }

            @Override
            public void onItemLongPress(View view) {

            }

            @Override
            public void onItemChecked(View view, int position, boolean isChecked) {
                // The label and the hue field keep the raw degree value, while the gradient gets
                // the converted radian angle below.
                sliderBinding.tvProgress.setText(position + "°");
                ColorMixView.this.hue = position;
                // degrees to radians, kept in [0, 2π)
                float angle = (float) (position * Math.PI * 2 / 360.0);
                // Negative positions wrap into the positive range. For example, -90° gives about
                // -1.5708, and adding 2π moves it to about 4.7124.
                if (angle < 0) angle += 2 * Math.PI;
                // onGradientChanged keeps its last argument in the brightness field, so this radian
                // angle is what applyBrushStyle and the gradient swatch later pass as their fifth
                // value. For example, 90° gives about 1.5708.
                onGradientChanged(startColor, endColor, offset, scale, angle);
            }
        });
        sliderBinding.twoWaySliderProtool.setProgress((double) min);

        sliderBinding.noneSlider.setVisibility(showNone ? View.VISIBLE : View.GONE);
        sliderBinding.noneSlider.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resets the hue slider to 0°. The button is only visible when showNone was true.
                sliderBinding.twoWaySliderProtool.setProgress(0.0);
            }
        });

        sliderBinding.tvProgress.setText(min + "°");

        sliderBinding.getRoot().setBackgroundColor(activity.getResources().getColor(R.color.app_default));

        // Both the slider root and the shared container get the default background, so the slider
        // tab matches the rest of the menu.
        optionsContainer.setBackgroundColor(activity.getResources().getColor(R.color.app_default));
        optionsContainer.removeAllViews();
        optionsContainer.addView(sliderBinding.getRoot());
    }

    /**
     * Tells the editor fragment whether brush mode is on, so its edit icon matches inBrushMode.
     */
    private void syncFragmentBrushMode() {
        ((EditorFragment) this.fragment).updateEditIcon(this.inBrushMode);
    }

    /**
     * Does nothing until getOverlappingView has created the mask view, and ignores divider rows.
     * Tapping the row that is already selected opens a picker: the gradient picker for COLORMIX,
     * the palette picker for the others. Tapping a different row switches selectedFilterType and
     * applies that preset.
     */
    private void onFilterSelected(int position) {

        if (this.maskView == null) {
            return;
        }

        Filters.Filter select = filters.getItems().get(position);
        if (select.getFilterType() == FilterCreater.FilterType.COLORMIX) {
            if (selectedFilterType == select.getFilterType()) {
                showGradientPicker();
            } else {
                selectedFilterType = select.getFilterType();
                // Passes -1 for the gradient preset and 2 for palette presets; in setupBrushMenu,
                // index 2 is the tab that opens the hue slider.
                controlButtons.setDisableButtonIndex(-1);
                applyFilterPreset(selectedFilterType, false);
            }
        } else if (select.getFilterType() != FilterCreater.FilterType.COLORMIX_DIVIDER) {

            if (selectedFilterType == select.getFilterType()) {
                // The dialog starts on the colour stored for this preset, or on the first palette
                // colour if none is stored yet. colorPalette already belongs to this preset
                // because it was applied when the row was first selected.
                showColorPicker(paletteIndexMap.containsKey(select.getFilterType()) ? colorPalette[paletteIndexMap.get(select.getFilterType())] : colorPalette[0], activity.getString(R.string.string_brush_color));
            } else {
                selectedFilterType = select.getFilterType();
                controlButtons.setDisableButtonIndex(2);
                applyFilterPreset(selectedFilterType, false);
                applyBrushColor(colorPalette[selectedColorIndex]);
            }
        }
    }

    /**
     * Records the chosen blend mode and applies it to the mask, but only once the mask view
     * exists; before that, blendType is left unchanged too.
     */
    private void applyBlendFromFilter(Filters.Filter filter) {
        if (maskView != null) {
            blendType = filter.getFilterType();
            maskView.setBlendMode(blendType);
        }
    }

    /**
     * The palette of the last palette preset applied. It is null until one is applied, and the
     * COLORMIX case leaves it unchanged. showColorPicker loops over it, and the dialog colours are
     * taken from it.
     */
    private int[] colorPalette = null;
    /**
     * Remembers, for each preset, which palette index was last chosen, so returning to a preset
     * restores its colour. An entry is seeded with 0 on first use and updated from the colour
     * dialog.
     */
    private HashMap<FilterCreater.FilterType, Integer> paletteIndexMap = new HashMap<>();

    /**
     * Each palette case loads an array of opaque colours, sets opacity 80 and soft-light blending,
     * restores or seeds the stored index, and paints the brush in that colour. The COLORMIX case
     * switches to opacity 70 with overlay and replays the gradient. notify only controls whether
     * onBlendChanged is called.
     */
    private void applyFilterPreset(FilterCreater.FilterType filterType, boolean notify) {

        switch (filterType) {

            case COLORMIX_LOVE: {
                colorPalette = new int[]{
                        Color.argb(255, 255, 222, 196), Color.argb(255, 255, 203, 193),
                        Color.argb(255, 252, 174, 170), Color.argb(255, 229, 71, 92), Color.argb(255, 187, 26, 47),
                        Color.argb(255, 173, 132, 154), Color.argb(255, 253, 19, 90), Color.argb(255, 64, 32, 42)};

                // opacity and blendType are set before applyBrushColor because that call reads
                // both fields. For example, the first time this preset is chosen there is no map
                // entry, so the index becomes 0, 0 is stored, and palette entry 0 is applied.
                opacity = 80;
                blendType = FilterCreater.FilterType.BLEND_SOFTLIGHT;
                if (this.paletteIndexMap.containsKey(FilterCreater.FilterType.COLORMIX_LOVE)) {
                    this.selectedColorIndex = paletteIndexMap.get(FilterCreater.FilterType.COLORMIX_LOVE);
                } else {
                    this.selectedColorIndex = 0;
                    paletteIndexMap.put(FilterCreater.FilterType.COLORMIX_LOVE, 0);
                }
                applyBrushColor(colorPalette[selectedColorIndex]);
                if (notify) {
                    onBlendChanged();
                }
            }
            break;
            case COLORMIX_CUTE: {
                colorPalette = new int[]{
                        Color.argb(255, 134, 182, 201), Color.argb(255, 207, 159, 144),
                        Color.argb(255, 173, 194, 109), Color.argb(255, 67, 173, 212), Color.argb(255, 209, 147, 218),
                        Color.argb(255, 194, 179, 137), Color.argb(255, 167, 226, 120), Color.argb(255, 218, 141, 182)};
                opacity = 80;
                blendType = FilterCreater.FilterType.BLEND_SOFTLIGHT;
                if (this.paletteIndexMap.containsKey(FilterCreater.FilterType.COLORMIX_CUTE)) {
                    this.selectedColorIndex = paletteIndexMap.get(FilterCreater.FilterType.COLORMIX_CUTE);
                } else {
                    this.selectedColorIndex = 0;
                    paletteIndexMap.put(FilterCreater.FilterType.COLORMIX_CUTE, 0);
                }
                applyBrushColor(colorPalette[selectedColorIndex]);
                if (notify) {
                    onBlendChanged();
                }
            }
            break;
            case COLORMIX_VINTAGE: {
                colorPalette = new int[]{
                        Color.argb(255, 193, 255, 232), Color.argb(255, 255, 247, 190),
                        Color.argb(255, 255, 220, 164), Color.argb(255, 244, 238, 180), Color.argb(255, 255, 178, 122),
                        Color.argb(255, 254, 146, 99), Color.argb(255, 172, 196, 160)};

                opacity = 80;
                blendType = FilterCreater.FilterType.BLEND_SOFTLIGHT;
                if (this.paletteIndexMap.containsKey(FilterCreater.FilterType.COLORMIX_VINTAGE)) {
                    this.selectedColorIndex = paletteIndexMap.get(FilterCreater.FilterType.COLORMIX_VINTAGE);
                } else {
                    this.selectedColorIndex = 0;
                    paletteIndexMap.put(FilterCreater.FilterType.COLORMIX_VINTAGE, 0);
                }
                applyBrushColor(colorPalette[selectedColorIndex]);
                if (notify) {
                    onBlendChanged();
                }
            }
            break;
            case COLORMIX_RETRO: {
                colorPalette = new int[]{
                        Color.argb(255, 224, 106, 78), Color.argb(255, 222, 184, 83), Color.argb(255, 226, 217, 162),
                        Color.argb(255, 120, 159, 138), Color.argb(255, 10, 55, 58), Color.argb(255, 85, 137, 125),
                        Color.argb(255, 66, 84, 84), Color.argb(255, 130, 86, 78)};
                opacity = 80;
                blendType = FilterCreater.FilterType.BLEND_SOFTLIGHT;
                if (this.paletteIndexMap.containsKey(FilterCreater.FilterType.COLORMIX_RETRO)) {
                    this.selectedColorIndex = paletteIndexMap.get(FilterCreater.FilterType.COLORMIX_RETRO);
                } else {
                    this.selectedColorIndex = 0;
                    paletteIndexMap.put(FilterCreater.FilterType.COLORMIX_RETRO, 0);
                }
                // If the stored index is past the end of this palette, the first colour is used
                // instead and the stored index is reset to 0.
                if (this.selectedColorIndex < colorPalette.length) {
                    applyBrushColor(colorPalette[selectedColorIndex]);
                } else {
                    applyBrushColor(colorPalette[0]);
                    paletteIndexMap.put(FilterCreater.FilterType.COLORMIX_RETRO, 0);
                }
                if (notify) {
                    onBlendChanged();
                }
            }
            break;
            case COLORMIX_GRUNGE: {
                colorPalette = new int[]{
                        Color.argb(255, 21, 48, 75), Color.argb(255, 55, 64, 97),
                        Color.argb(255, 90, 70, 98), Color.argb(255, 177, 141, 145), Color.argb(255, 236, 171, 165),
                        Color.argb(255, 188, 185, 192), Color.argb(255, 153, 179, 202), Color.argb(255, 215, 238, 246)
                };
                opacity = 80;
                blendType = FilterCreater.FilterType.BLEND_SOFTLIGHT;
                if (this.paletteIndexMap.containsKey(FilterCreater.FilterType.COLORMIX_GRUNGE)) {
                    this.selectedColorIndex = paletteIndexMap.get(FilterCreater.FilterType.COLORMIX_GRUNGE);
                } else {
                    this.selectedColorIndex = 0;
                    paletteIndexMap.put(FilterCreater.FilterType.COLORMIX_GRUNGE, 0);
                }
                applyBrushColor(colorPalette[selectedColorIndex]);
                if (notify) {
                    onBlendChanged();
                }
            }
            break;
            case COLORMIX_PRETTY: {
                colorPalette = new int[]{
                        Color.argb(255, 227, 115, 140), Color.argb(255, 247, 214, 231), Color.argb(255, 242, 163, 169),
                        Color.argb(255, 237, 188, 184), Color.argb(255, 239, 205, 196), Color.argb(255, 242, 225, 217),
                        Color.argb(255, 178, 173, 141), Color.argb(255, 190, 201, 167)};
                opacity = 80;
                blendType = FilterCreater.FilterType.BLEND_SOFTLIGHT;
                if (this.paletteIndexMap.containsKey(FilterCreater.FilterType.COLORMIX_PRETTY)) {
                    this.selectedColorIndex = paletteIndexMap.get(FilterCreater.FilterType.COLORMIX_PRETTY);
                } else {
                    this.selectedColorIndex = 0;
                    paletteIndexMap.put(FilterCreater.FilterType.COLORMIX_PRETTY, 0);
                }
                applyBrushColor(colorPalette[selectedColorIndex]);
                if (notify) {
                    onBlendChanged();
                }
            }
            break;
            // applyBrushStyle pushes the gradient and blendType to the mask but does not pass the
            // new opacity.
            case COLORMIX: {
                opacity = 70;
                blendType = FilterCreater.FilterType.BLEND_OVERLAY;
                applyBrushStyle();
            }
            break;

        }
    }

    /**
     * Stores the loaded texture, scales it with Utils into blendBitmap, resizes it to the preview
     * size when needsResize is set, and then rebuilds the blend list.
     */
    private void setSourceBitmap(Bitmap bitmap) {
        this.originalBitmap = bitmap;
        this.blendBitmap = Utils.scaleToDefaultSize(originalBitmap);
        scaleBlendBitmap();
        setupBlendList();
    }

    /**
     * Builds tab 1, a FilterListView over the blend modes in defaultFilters. Its seek bar shows
     * opacity and reports to this view, and its thumbnails come from thumbnailBitmap through
     * generateThumbnail. Nothing happens until setupBrushMenu has created optionsContainer.
     */
    private void setupBlendList() {
        if (optionsContainer != null) {
            optionsContainer.removeAllViews();

            filterView = new FilterListView(activity, fragment);
            filterView.setHandleSeekBarVisibility(true);
            filterView.setSeekBarProgress(this.opacity);
            filterView.setOnSeekBarChangedListener(this);
            filterView.setFilterList(defaultFilters);
            filterView.setGPUImageView(gpuImageView);
            filterView.setOnClickListener(this);
            filterView.setIAddListItemView(new ViewHolderAdapter<FilterViewHolder>() {
                @Override
                public FilterViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    View vi = LayoutInflater.from(activity).inflate(R.layout.blend_item_layout, null, false);
                    // Row clicks go to this view's onClick, which reads the Filters.Filter that
                    // filterView's binding leaves as the row tag.
                    vi.setOnClickListener(ColorMixView.this);

                    return new FilterViewHolder(activity, vi);
                }

                @Override
                public void bindViewHolder(int position, FilterViewHolder holder) {
                    if (filterView != null) {
                        filterView.bindViewHolder(position, holder);
                    }

                    // The tag is read after filterView has bound the row. The alpha marker and the
                    // accent background appear only on the row whose type equals blendType.
                    Filters.Filter tag = (Filters.Filter) holder.itemView.getTag();
                    holder.alphaView.setVisibility((tag != null && tag.getFilterType() == blendType) ? View.VISIBLE : View.GONE);
                    holder.titleView.setBackgroundResource(tag != null && tag.getFilterType() == blendType ? R.color.colorAccent : R.color.color_bg_selected);
                }

                @Override
                public int getItemViewType(int position) {
                    return 0;
                }
            });
            filterView.setThumbGenerationLogic(this);
            optionsContainer.addView(filterView.createFilterView(thumbnailBitmap));
        }
    }

    /**
     * Used when switching back to the gradient preset, so the mask shows the stored gradient
     * instead of the last solid colour.
     */
    private void applyBrushStyle() {
        // Restores the gradient from the last values kept by onGradientChanged.
        if (maskView != null) {
            maskView.setPreviewParams(startColor, endColor, offset, scale, brightness);
            maskView.setBlendMode(blendType);
        }
    }

    /**
     * Opens a colour dialog over the activity's frame container, listing the current palette as
     * hex strings. A picked colour is painted at once, and its index is stored for
     * selectedFilterType when the colour is found in the palette.
     */
    public void showColorPicker(int selected, String name) {
        FillColorPicker colorView = new FillColorPicker(activity);
        UniqueColorList templates = new UniqueColorList();

        colorView.setScrollerVisible(false);
        colorView.setTemplates(templates, new ArrayList<>());

        colorView.setContainer(((LightxActivity) activity).getFrameLayoutContainer());
        colorView.setLeadingItemsHidden(true);
        colorView.setDialogTitle(name);
        // On dismiss, the frame container that slideIn opened at the end of this method is slid
        // out again.
        colorView.setDismissListener(new ColorIndexListener() {

            @Override
            public void onColorPicked(int index) {
                ViewAnimations.slideOut(((LightxActivity) activity).getFrameLayoutContainer());
            }
        });


        ArrayList<String> colors = new ArrayList<>();
        int[] palette = colorPalette;
        // Masking with 0xFFFFFF drops the alpha byte, so %06X yields exactly six hex digits; for
        // example, argb 255, 229, 71, 92 becomes "#E5475C".
        for (int value : palette)
            colors.add(String.format("#%06X", 0xFFFFFF & value));

        colorView.showColorDialogOfType(true, colorView.bindWithColor(new FillColorPicker.ColorSelectListener() {
            @Override
            public void onColorSelected(NamedKey item) {
                int color = Color.parseColor(item.value);
                applyBrushColor(color);
                // index starts at -1 and is raised before each comparison, so it equals the
                // matching position. If the picked colour is not in the palette, the stored index
                // is left unchanged.
                int index = -1;
                for (int paletteColor : colorPalette) {
                    index++;
                    if (paletteColor == color) {
                        paletteIndexMap.put(selectedFilterType, index);
                        break;
                    }
                }
            }
        }, selected, colors), TemplateColorDialog.DialogType.ScrollerOnly);

        ViewAnimations.slideIn(((LightxActivity) activity).getFrameLayoutContainer());
    }

    /**
     * Resets the image filter through the mask view and hides its cursor; nothing happens before
     * the mask view exists.
     */
    @Override
    public void resetFilter(GPUImageView gpuImageView) {

        if (maskView != null) {
            maskView.resetImageFilter(gpuImageView);
            this.maskView.hideCursor();
        }
    }

    /**
     * Shows the gradient editor in the same dialog as the colour picker. The slider view is
     * created and configured from the current gradient and hue only once; on later opens it keeps
     * its own state and is only detached from its old parent so the dialog can attach it again.
     */
    public void showGradientPicker() {
        FillColorPicker colorView = new FillColorPicker(activity);
        UniqueColorList templates = new UniqueColorList();

        colorView.setScrollerVisible(false);
        colorView.setTemplates(templates, new ArrayList<>());

        colorView.setContainer(((LightxActivity) activity).getFrameLayoutContainer());
        colorView.setLeadingItemsHidden(false);
        colorView.setDialogTitle(activity.getString(R.string.string_gradient));
        if (colorSliderView == null) {
            colorSliderView = new ColorSelectionSliderView(activity, null, this);
            colorSliderView.setPadding(Utils.dpToPixelsApp(15),
                    Utils.dpToPixelsApp(15), Utils.dpToPixelsApp(15),
                    Utils.dpToPixelsApp(15));
            colorSliderView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            colorSliderView.setColorChangeListener(this);
            colorSliderView.configure(startColor, endColor, offset, scale, hue);
            colorSliderView.notifyColorChange();
            colorSliderView.setOnClickListener(this);
        } else if (colorSliderView.getParent() != null)
            ((ViewGroup) colorSliderView.getParent()).removeView(colorSliderView);

        colorView.showColorDialogOfType(true, colorSliderView, TemplateColorDialog.DialogType.ScrollerOnly);
    }

    /**
     * Binds a circle row for the FilterHolder layout. A subIndex of -1 means the icon comes from
     * the image resource in index; any other value is drawn as a solid colour. The row matching
     * blendType gets the accent ring, the slider icon and a half-dark overlay, and its tag is set
     * so onClick can find the filter.
     */
    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        FilterHolder filterHolder = (FilterHolder) holder;
        Resources res = activity.getResources();
        Filters.Filter info = filters.getItems().get(position);

        filterHolder.titleText.setText(info.getName());
        if (info.getSubIndex() != -1)
            filterHolder.filterImage.setImageDrawable(new ColorDrawable(info.getSubIndex()));
        else
            filterHolder.filterImage.setImageResource(info.getIndex());

        if (blendType != null && info.getFilterType() == blendType) {
            filterHolder.bgImage.setImageDrawable(new ColorDrawable(res.getColor(R.color.colorAccent)));
            filterHolder.sliderIcon.setVisibility(View.VISIBLE);
            filterHolder.bgTransparentImage.setImageDrawable(new ColorDrawable(res.getColor(R.color.black_alpha_50)));
        } else {
            filterHolder.bgImage.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            filterHolder.sliderIcon.setVisibility(View.GONE);
            filterHolder.bgTransparentImage.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        filterHolder.itemView.setTag(this.filters.getItems().get(position));
    }

    /**
     * Leaves brush mode before the base apply runs, so the seek bar and menus return to their
     * opacity state first.
     */
    @Override
    public void onApply() {
        if (inBrushMode) {
            onSaveComplete();
        }
        super.onApply();
    }

    /**
     * Steps the mask view back by calling its undoStroke method.
     */
    @Override
    public void onRedo() {
        if (maskView != null) {
            maskView.undoStroke();
        }
    }

    /**
     * Asks the mask view for a GPU filter for the given blend type and casts it to RotationFilter,
     * so createGpuFilter must return that type for every blend tag. maskView is used without a
     * null check, so thumbnails must only be built after getOverlappingView.
     */
    @Override
    public GPUImageFilter generateThumbnail(FilterCreater.FilterType tag) {

        RotationFilter filter = (RotationFilter) maskView.createGpuFilter(tag);
        return applyMaskFilter(filter);
    }

    /**
     * Erase and brush set both the current and the remembered mode, while zoom changes only the
     * current one, so leaving zoom returns to the last erase or brush mode. Any other mode leaves
     * both at getDefaultTouchMode. Erase and brush show the seek bar container only in brush mode
     * or on the blend tab.
     */
    @Override
    public void onTouchModeChanged(TouchMode newMode, boolean isTransform) {

        if (maskView == null) {
            return;
        }

        TouchMode selectionMode = getDefaultTouchMode();
        TouchMode previousSelectionMode = getDefaultTouchMode();

        switch (newMode) {
            case TOUCH_ERASE:
                previousSelectionMode = TouchMode.TOUCH_ERASE;
                selectionMode = TouchMode.TOUCH_ERASE;
                ((EditorFragment) this.fragment).setSeekbarContainerVisible(this.inBrushMode || (brushMode == 1) ? true : false);
                break;
            case TOUCH_BRUSH:
                previousSelectionMode = TouchMode.TOUCH_BRUSH;
                selectionMode = TouchMode.TOUCH_BRUSH;
                ((EditorFragment) this.fragment).setSeekbarContainerVisible(this.inBrushMode || (brushMode == 1) ? true : false);
                break;
            case TOUCH_ZOOM:
                selectionMode = TouchMode.TOUCH_ZOOM;
                ((EditorFragment) this.fragment).setSeekbarContainerVisible(false);
                break;
        }
        maskView.setSelectionMode(selectionMode);
        maskView.setLastSelectionMode(previousSelectionMode);

        if (newMode != TouchMode.TOUCH_ZOOM) {

            onTouchModeChanged(isTransform);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View vi = LayoutInflater.from(activity).inflate(R.layout.view_circle_item, parent, false);
        vi.setOnClickListener(this);
        return new FilterHolder(vi);
    }

    /**
     * After the base class flips background zoom, the mask switches to panning or back to its last
     * brush or erase mode, and the control tools are set to highlight the same mode.
     */
    @Override
    public void toggleBgZoom() {
        super.toggleBgZoom();

        if (maskView != null) {
            TouchMode mode = getIsBgZoom() ? TouchMode.TOUCH_PAN : maskView.getLastSelectionMode();

            maskView.setSelectionMode(mode);

            if (controlTools != null)
                this.controlTools.selectTouchMode(mode);
        }
    }

    /**
     * Turning zoom on shows the cursor and updates the mask transform; turning it off restores the
     * remembered mode.
     */
    @Override
    public void toggleZoom() {
        super.toggleZoom();

        if (maskView != null) {
            TouchMode mode;
            if (getIsZoom()) {
                mode = TouchMode.TOUCH_ZOOM;
                maskView.showCursor();
                maskView.updateTransform();
            } else {
                mode = maskView.getLastSelectionMode();
            }
            maskView.setSelectionMode(mode);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Calls the mask view's redoStroke when a touch ends.
     */
    @Override
    public void onTouchUp() {
        if (maskView != null) {
            maskView.redoStroke();
        }
    }

    /**
     * Uses one value for both the brush and the erase radius, then shows the activity's brush-size
     * preview; onStopTrackingTouch hides it again.
     */
    @Override
    public void onOpacityChanged(int opacity) {

        if (maskView != null) {
            maskView.setBrushRadius(opacity);
            maskView.setEraseRadius(opacity);
        }
        ((LightxActivity) activity).showBrushProgress();
    }

    @Override
    public void onSingleColorChanged(int color) {
    }

    /**
     * Puts the full-size input back into the GPU view. When a resize is asked for, it tells the
     * mask to prepare its save filter at the input's width and height, and then it signals
     * completion.
     */
    @Override
    public void finishWithCallback(boolean shouldResize, SaveCallback2 callback) {
        gpuImageView.resetImage(inputBitmap);
        if (shouldResize && maskView != null) {
            maskView.updateSaveFilter(inputBitmap.getWidth(), inputBitmap.getHeight());
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Called from the mask view's touch-down hook, so the brush dots and seek bar are hidden while
     * the user draws in brush mode.
     */
    public void hideBrushTools() {
        if (this.inBrushMode) {
            this.controlTools.updateBottomDots(true);
            ((EditorFragment) this.fragment).setSeekbarContainerVisible(false);
        }
    }

    /**
     * Only tags that are Filters.Filter are handled; rows from the blend list and from
     * createViewHolder carry them. Both branches end with blendType equal to the tapped filter and
     * the list rebound to move the highlight.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        if (tag instanceof Filters.Filter) {
            Filters.Filter select = (Filters.Filter) tag;
            if (blendType == ((Filters.Filter) tag).getFilterType()) {
                applyBlendFromFilter(select);
                if (filterView != null) {
                    filterView.notifyDataChanged();
                }
            } else {
                blendType = select.getFilterType();
                applyBlendFromFilter(select);
                if (filterView != null) {
                    filterView.notifyDataChanged();
                }
            }
        }
    }

    /**
     * Before the mask view exists, erase is the default.
     */
    @Override
    public TouchMode getDefaultTouchMode() {
        return maskView != null ? maskView.getLastSelectionMode() : TouchMode.TOUCH_ERASE;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * In brush mode the progress becomes a radius, progress*20/100 with a floor of 4 below 20: 50
     * gives 10, 100 gives 20, and both 19 and 20 give 4. Otherwise the progress becomes the
     * opacity, with 70 sent to the mask as 0.7.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.inBrushMode) {
            ((LightxActivity) activity).setBrushRadius(progress);
            onOpacityChanged(!(progress < 20) ? (progress * 20 / 100) : 4);
        } else if (maskView != null) {
            this.opacity = progress;

            this.maskView.setOpacityFactor(progress / 100f);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ((LightxActivity) activity).hideBrushProgress();
    }

    /**
     * Creates a new mask view on every call and gives it the preview bitmap and GPU view. It then
     * loads the texture, adds the mask to this view and returns this view as the overlay.
     */
    @Override
    public View getOverlappingView() {
       // The subclass hooks touch-down so that hideBrushTools runs whenever drawing starts.
       maskView = new MaskBrushView(activity, fragment, null) {
            @Override
            public void onTouchDown() {
                super.onTouchDown();

                hideBrushTools();
            }
        };
        maskView.setGPUImageView(gpuImageView);
        maskView.setBitmap(previewBitmap);

        // loadBlendTexture calls back before it returns, so this success path has run before
        // addView below.
        loadBlendTexture(new BitmapErrorCallback() {
            @Override
            public void onBitmapResponse(Bitmap bitmap) {
                activity.dismissLoadingDialog();
                // setSourceBitmap runs first so that the mask receives the rescaled texture in
                // setBlendBitmap; the mask then starts in pan mode with background zoom reset.
                setSourceBitmap(bitmap);
                maskView.setBlendMode(blendType);
                maskView.setOpacityFactor(opacity / 100f);
                maskView.setBlendBitmap(blendBitmap);
                maskView.setSelectionMode(TouchMode.TOUCH_PAN);
                resetBrushState();
                ((EditorFragment) fragment).showDefaultSlider(ColorMixView.this, false, true);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                activity.dismissLoadingDialog();
                activity.showGenericError();
            }
        });
        addView(maskView);
        isBgZoom = true;
        ((EditorFragment) this.fragment).updateToolbarForPage();

        return this;
    }

    /**
     * Builds the menu through loadFilters and returns the contentView that setupBrushMenu
     * inflated.
     */
    @Override
    public View getPopulatedView() {
        loadFilters();
        return contentView;
    }

    /**
     * Returns null before the mask view exists; setupBrushMenu passes this result to the control
     * tools.
     */
    @Override
    public TouchMode getTouchMode() {
        return maskView != null ? maskView.getSelectionMode() : null;
    }

    /**
     * Toggles brush mode. Entering it slides the control tools in and turns the seek bar into a
     * brush-size control; leaving it sets the seek bar back to opacity and hides the tools with an
     * animation. maskView is read without a check, so the mask must exist.
     */
    @Override
    public void onSaveComplete() {
        super.onSaveComplete();

        this.inBrushMode = !inBrushMode;
        ((EditorFragment) this.fragment).updateToolbarForPage();
        ((EditorFragment) this.fragment).setOptionsVisible(false);
        ViewAnimations.hideLeftPanel(fragment);

        // Background zoom is turned off before the mode change; toggleBgZoom also puts the mask
        // back on its last brush or erase mode.
        if (getIsBgZoom()) {
            toggleBgZoom();
        }
        if (this.inBrushMode) {
            this.controlTools.updateBottomDots(false);
        }
        // The seek bar is then set to radius*100/20 in brush mode, reversing onProgressChanged's
        // scaling (a radius of 10 shows 50); outside brush mode it shows the opacity.
        syncFragmentBrushMode();

        ((EditorFragment) fragment).updateEditIcon(inBrushMode);
        ((EditorFragment) fragment).getSeekBar().setProgress(inBrushMode ? ((maskView.getmBrushRadius() * 100) / 20) : this.opacity);

        ((LightxActivity) activity).hideBrushProgress();
        ((EditorFragment) fragment).setSeekbarContainerVisible(inBrushMode && (getTouchMode() != TouchMode.TOUCH_ZOOM) || (brushMode == 1));
        if (!inBrushMode) {
            hideOptionsAnimated();
        } else {
            // A colour or gradient dialog still open over the frame container is slid away before
            // the tools slide in.
            if (((LightxActivity) activity).getFrameLayoutContainer().getVisibility() == View.VISIBLE)
                ViewAnimations.slideOut(((LightxActivity) activity).getFrameLayoutContainer());

            ViewAnimations.slideIn(animatedContainer);
            controlTools.setVisibility(View.VISIBLE);
            ((EditorFragment) fragment).setSeekbarContainerVisible(inBrushMode && (getTouchMode() != TouchMode.TOUCH_ZOOM));
            ((EditorFragment) fragment).setBottomBarVisible(!inBrushMode);
        }
        ((EditorFragment) this.fragment).refreshUi();
    }

    private void onBlendChanged() {

    }

    /**
     * Returns to the starting state of background zoom with panning, matching the constructor. The
     * mask cursor and transform are refreshed only when the mask exists.
     */
    public void resetBrushState() {
        this.isZoom = false;
        this.isBgZoom = true;
        if (this.maskView != null) {
            if (this.controlTools != null) {

                this.controlTools.selectTouchMode(TouchMode.TOUCH_PAN);
            }
            this.maskView.showCursor();
            this.maskView.updateTransform();
        }
        ((EditorFragment) this.fragment).updateToolbarForPage();
    }

    /**
     * Reports changes only while brush mode is on.
     */
    @Override
    public boolean hasChanges() {
        return inBrushMode;
    }

    /**
     * After the slide-out ends, hides the container and updates the fragment for the current brush
     * state; when it runs after leaving brush mode, that means the bottom bar is shown and the
     * undo controls and toolbars are disabled.
     */
    private void hideOptionsAnimated() {


        ViewAnimations.slideOutWithListener(animatedContainer, false, 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animatedContainer.setVisibility(View.GONE);
                ((EditorFragment) fragment).updateEditIcon(inBrushMode);
                ((EditorFragment) fragment).updateEditIcon(inBrushMode);
                ((EditorFragment) fragment).setBottomBarVisible(!inBrushMode);
                ((EditorFragment) fragment).setUndoControlsEnabled(inBrushMode);
                ((EditorFragment) fragment).setToolbarsEnabled(inBrushMode);
                ((EditorFragment) fragment).setOptionsVisible(false);
            }
        });


    }

    /**
     * Leaves brush mode if it is on and always returns false.
     */
    public boolean exitBrushMode() {
        if (inBrushMode)
            onSaveComplete();
        return false;
    }

    /**
     * Keeps the full-size input, derives the preview from it and the thumbnail from the preview,
     * and takes an initial blendBitmap from the input until getOverlappingView loads the texture.
     * The preview reaches the GPU view only if setGPUImageView was called first.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        this.inputBitmap = bitmap;
        double val = Math.sqrt((float) (bitmap.getWidth() * bitmap.getHeight()) / targetPixels);
        previewBitmap = Utils.scaleToDefaultSize(inputBitmap);
        thumbnailBitmap = BitmapHelper.scaleToDefaultSize(previewBitmap);
        blendBitmap = Utils.scaleToDefaultSize(inputBitmap);
        int width = previewBitmap.getWidth();
        int height = previewBitmap.getHeight();

        if (gpuImageView != null) {
            gpuImageView.resetImage(previewBitmap);
            gpuImageView.requestRender();
        }
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Reattaches the mask's filter to the view when the tool opens, if the mask exists.
     */
    @Override
    public void onToolOpened() {
        if (maskView != null) {
            maskView.attachFilterToView();
        }
    }

    /**
     * Opens the colour-mix tutorial after the base restore.
     */
    @Override
    public void onRestore() {
        super.onRestore();
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.COLORMIX);
    }

    /**
     * Loads the presets if they are missing and decodes the first preset's drawable resource into
     * blendBitmap. Bitmap and compat-vector drawables go through BitmapFactory; anything else is
     * cast to a platform VectorDrawable. The callback runs synchronously, and this method never
     * calls onErrorResponse.
     */
    public void loadBlendTexture(BitmapErrorCallback callback) {

        if (filters == null)
            filters = FilterCatalog.getColorMixPresets(activity);

        Filters.Filter info = filters.getItems().get(0);
        Drawable drawable = ContextCompat.getDrawable(activity, info.getIndex());

        if (drawable instanceof VectorDrawableCompat || drawable instanceof BitmapDrawable) {
            blendBitmap = BitmapFactory.decodeResource(activity.getResources(), info.getIndex());

        } else {
            blendBitmap = Utils.vectorToBitmap((VectorDrawable) drawable);
        }

        callback.onBitmapResponse(blendBitmap);
    }

    public void onTouchModeChanged(boolean propagateEvent) {
    }

    /**
     * Opens the hue tab starting at the stored hue, with the reset button hidden and 180 as the
     * position argument.
     */
    public void showDefaultSlider(){
        setupSlider((int) hue, false, 180);
    }

    /**
     * Reloads the presets, builds the menu, and applies the first preset without notifying.
     * Because the mask view may not exist yet, this can set only the fields while applyBrushColor
     * skips the mask.
     */
    private void loadFilters() {
        filters = FilterCatalog.getColorMixPresets(activity);
        setupBrushMenu();

        applyFilterPreset(filters.getItems().get(0).getFilterType(), false);

        ((EditorFragment) this.fragment).showDefaultSlider(this, false, true);
        ((EditorFragment) this.fragment).setUndoControlsEnabled(false);
        ((EditorFragment) this.fragment).setToolbarsEnabled(false);
        ((EditorFragment) this.fragment).setApplyVisible(true);
    }

    /**
     * Sending the same colour as both ends, with offset 0, scale 1 and angle 0, makes the gradient
     * preview a solid colour; the blend mode and the opacity factor are sent again with it.
     */
    private void applyBrushColor(int color) {
        if (maskView != null) {
            maskView.setPreviewParams(color, color, 0.0f, 1.0f, 0.0f);
            maskView.setBlendMode(blendType);
            maskView.setOpacityFactor(opacity / 100f);
        }
    }

    /**
     * Inflates the bottom menu, connects the editor seek bar to this view starting at the opacity,
     * sets the control tools to 135dp and to brush-only mode, and wires the three tabs. It ends by
     * selecting tab 0.
     */
    private void setupBrushMenu() {
        contentView = inflater.inflate(R.layout.view_brushonly_filter_menu, null, false);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.controlButtons = contentView.findViewById(R.id.controlButtons);
        this.controlTools = ((LightxActivity) activity).getControlTools();

        optionsContainer = contentView.findViewById(R.id.imageOptions);
        optionsContainer.setGravity(Gravity.CENTER);

        ((EditorFragment) fragment).getSeekBar().setOnSeekBarChangeListener(this);
        ((EditorFragment) fragment).getSeekBar().setProgress((this.opacity));

        ((android.widget.LinearLayout.LayoutParams) this.controlTools.getLayoutParams()).height = Utils.dpToPixelsApp(135);
        // getTouchMode is null here when the mask view does not exist yet; the selection is
        // repeated further down when it does.
        controlTools.selectTouchMode(getTouchMode());
        controlTools.setMode("brushonly");

        this.animatedContainer = ((LightxActivity) activity).getControlToolsContainer();
        this.controlButtons.setOnCheckedChangeListener(new UiControlButtons.ButtonCheckListener() {
            public void onButtonChecked(int position) {
                switch (position) {
                    case 0: {
                        brushMode = 0;
                        contentView.findViewById(R.id.imageOptions).setVisibility(View.VISIBLE);
                        contentView.findViewById(R.id.controlTools).setVisibility(View.GONE);
                        // Tab 0 reuses the swatch view if it was already built, so scroll position
                        // and adapter state are kept.
                        if (colorMixView != null) {
                            optionsContainer.removeAllViews();
                            optionsContainer.addView(colorMixView);
                        } else {
                            setupColorOptions();
                        }
                        ((EditorFragment) fragment).setSeekbarContainerVisible(false);

                        break;
                    }
                    case 1: {
                        brushMode = 1;
                        contentView.findViewById(R.id.imageOptions).setVisibility(View.VISIBLE);
                        contentView.findViewById(R.id.controlTools).setVisibility(View.GONE);

                        setupBlendList();
                        ((EditorFragment) fragment).setSeekbarContainerVisible(true);

                        break;
                    }
                    case 2: {
                        brushMode = 2;
                        contentView.findViewById(R.id.imageOptions).setVisibility(View.VISIBLE);
                        contentView.findViewById(R.id.controlTools).setVisibility(View.GONE);

                        showDefaultSlider();
                        ((EditorFragment) fragment).setSeekbarContainerVisible(false);

                        break;
                    }

                }
            }
        });

        controlTools.setListener(this);

        if (maskView != null) {
            controlTools.selectTouchMode(maskView.getSelectionMode());
        }
        this.controlButtons.setSelectedIndex(0);
    }


    /**
     * Stretches the texture to the preview's width and height when needsResize is set; otherwise
     * blendBitmap keeps the size it got from Utils.
     */
    private void scaleBlendBitmap() {
        if (this.needsResize) {
            this.blendBitmap = Bitmap.createScaledBitmap(blendBitmap, previewBitmap.getWidth(), previewBitmap.getHeight(), true);
        }
    }

    /**
     * Gives the thumbnail filter the blend texture and a mask in which every pixel is 255, so the
     * blend covers the whole image, plus unit scale, zero angle, full opacity and an origin at
     * 0,0. When blendBitmap is null the filter comes back unchanged.
     */
    public RotationFilter applyMaskFilter(RotationFilter rotationFilter) {

        if (blendBitmap != null) {
            if (gaussianMask == null) {
                gaussianMask = new GaussianMaskFilter();
                gaussianMask.setSize(blendBitmap.getWidth(), blendBitmap.getHeight());
                gaussianMask.fillMask(255);
            }

            if (maskBitmap == null) {
                Mat src = new Mat();
                Mat dst = new Mat();
                maskBitmap = Bitmap.createBitmap(blendBitmap);
                // Mat rows are the bitmap height and columns its width, filled with 255 in a
                // single 8-bit channel.
                src.create(maskBitmap.getHeight(), maskBitmap.getWidth(), CvType.CV_8UC1);
                src.setTo(new Scalar(255));
                dst.create(src.rows(), src.cols(), CvType.CV_8UC4);
                Imgproc.cvtColor(src, dst, Imgproc.COLOR_GRAY2RGBA);
                org.opencv.android.Utils.matToBitmap(src, maskBitmap);
            }
            rotationFilter.setBitmap(blendBitmap);
            rotationFilter.setMaskBitmap(maskBitmap);
            rotationFilter.setAspectRatio(1.0f);
            rotationFilter.setXscale(1.0f);
            rotationFilter.setYscale(1.0f);
            rotationFilter.setWidth(1.0f);
            rotationFilter.setHeight(1.0f);
            rotationFilter.setAngle(0.0f);
            rotationFilter.setOpacity(1.0f);
            rotationFilter.setOrigin(new PointF(0.0f, 0.0f));
        }
        return rotationFilter;
    }

    /**
     * The swatch row last highlighted; ColorOptionHolder rebinds it when another row is tapped.
     */
    private int lastSelectedPosition = 0;
    private FilterListView filterView = null;
    /**
     * Stays false in this class unless assigned elsewhere, and scaleBlendBitmap resizes only when
     * it is true.
     */
    private boolean needsResize = false;

    private ColorSelectionSliderView colorSliderView;
    /**
     * The blend-mode list for tab 1, loaded once in the constructor.
     */
    private Filters defaultFilters;

    /**
     * Starts with background zoom on and loads the blend-mode list. The presets and menu are built
     * later, in getPopulatedView.
     */
    public ColorMixView(Context context, ToolFragment instance) {
        super(context, instance);
        this.isBgZoom = true;
        this.defaultFilters = FilterCatalog.getBlendFilters(activity);
    }

    /**
     * Pushes the gradient to the mask when it exists, always stores the five values for later
     * replay, and refreshes adapter item 0 if the swatch list exists.
     */
    @Override
    public void onGradientChanged(int startColor, int endColor, float offset, float scale, float angle) {

        if (maskView != null) {
            maskView.setPreviewParams(startColor, endColor, offset, scale, angle);
        }
        this.startColor = startColor;
        this.endColor = endColor;
        this.offset = offset;
        this.scale = scale;
        this.brightness = angle;

        if (filterAdapter != null)
            filterAdapter.notifyItemChanged(0);
    }

    /**
     * Binds one swatch row. A click reads the position tag, applies the selection, and when the
     * position changed rebinds both the old and the new row so that only the new one shows as
     * selected; the old index is range-checked against the adapter count first.
     */
    class ColorOptionHolder extends RecyclerView.ViewHolder {
        ColorMixEffectOptionBinding binding;

        public ColorOptionHolder(ColorMixEffectOptionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        int current = (int) v.getTag();
                        ColorMixView.this.onFilterSelected(current);
                        if (current != lastSelectedPosition) {

                            if (lastSelectedPosition >= 0 && lastSelectedPosition < filterAdapter.getCount())
                                filterAdapter.notifyItemChanged(lastSelectedPosition);

                            lastSelectedPosition = current;

                            filterAdapter.notifyItemChanged(current);
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds the views of a circle row built by createViewHolder, and applies the regular custom
     * font to the title when the holder is created.
     */
    public class FilterHolder extends RecyclerView.ViewHolder {
        private CircleImageView filterImage;
        private TextView titleText;
        private ImageView sliderIcon;
        private CircleImageView bgImage, bgTransparentImage;

        public FilterHolder(View view) {
            super(view);
            filterImage = (CircleImageView) view.findViewById(R.id.imgFilter);
            titleText = (TextView) view.findViewById(R.id.titleFilter);
            sliderIcon = (ImageView) view.findViewById(R.id.imgSlider);
            bgImage = (CircleImageView) view.findViewById(R.id.viewBg);
            bgTransparentImage = (CircleImageView) view.findViewById(R.id.viewBgTransparent);
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleText);
        }
    }
}

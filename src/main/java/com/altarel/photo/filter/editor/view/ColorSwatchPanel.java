/*
 * Builds a horizontal strip of color swatches and turns taps into calls on a
 * ColorSelectionListener. createView stores the listener and the starting color as a "#RRGGBB"
 * string, then passes either the given hex options or the fill_color_options resource to
 * buildView. buildView sets up a CountedAdapter that tags each item with its adapter position.
 * Unless hasExtraItems is set, four header slots lead the strip (picker, separator, custom color,
 * separator), and option indexes are offset by two. onClick reads the tag to run the picker, open
 * the custom color dialog or pick a swatch. It updates currentColor and selectedIndex, which bind
 * reads back to draw the highlight.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import app.adapter.CountedAdapter;
import app.callback.ColorIndexListener;
import app.callback.OptionSelectionListener;
import app.callback.ProgressCallback;
import app.callback.ViewHolderAdapter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.databinding.PortraitColorScrollerBinding;
import app.design.ColorUtils;
import app.design.SpaceItemDecoration;
import app.filters.ColorCallback;
import app.filters.EditorViewModel;
import com.bumptech.glide.Glide;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.portrait.models.Blend;
import com.altarel.photo.filter.editor.shape.activities.ShapeActivity;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.view.TemplateColorDialog;
import com.altarel.photo.filter.editor.text.EditTextActivity;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColorSwatchPanel implements View.OnClickListener {

    /**
     * Together with savedColor, holds the selection that a picker tap replaces with "photo", so
     * that a second tap can bring it back.
     */
    private int lastSelectedIndex = -1;
    /**
     * Adapter position of the highlighted swatch, with the header offset included, or -1 when
     * nothing is highlighted.
     */
    private int selectedIndex = -1;
    /**
     * When true, the strip has no header slots: every position is a swatch and maps straight to
     * its option index.
     */
    private boolean hasExtraItems = false;
    /**
     * Any value other than -1 makes applySelection skip the color match entirely.
     */
    private int pendingScrollIndex = -1;
    private PhotoEditorBaseActivity activity;
    private PortraitColorScrollerBinding binding;
    private List<String> options;
    private CountedAdapter adapter;
    private ViewGroup container;
    private TemplateColorDialog colorDialog;
    private ColorIndexListener selectionListener;
    /**
     * Kind of TemplateColorDialog that the custom color slot opens; it stays Portrait unless
     * changed from within this package.
     */
    TemplateColorDialog.DialogType dialogType = TemplateColorDialog.DialogType.Portrait;
    private ColorSelectionListener listener;
    /**
     * Current color as "#RRGGBB" hex; it is null while the "photo" background is chosen.
     */
    private String currentColor = "#000000";
    private String savedColor = "#000000";
    /**
     * Decides what the picker slot shows and does: the silhouette tool starts color picking
     * through EditorViewModel, and any other tool toggles the "photo" background.
     */
    private FilterCreater.TOOLS tool = FilterCreater.TOOLS.P_SILLHOUETTE;

    public ColorSwatchPanel(Context context) {
        // The context must be a PhotoEditorBaseActivity, or this cast fails.
        this.activity = (PhotoEditorBaseActivity) context;
    }

    /**
     * Recomputes selectedIndex from currentColor. It takes the first option whose lowercase text
     * contains the lowercase color, then adds the two header slots unless hasExtraItems is set.
     * For example, if "#FF0000" matches options[5], the highlight goes to position 7 and the strip
     * scrolls there. A null currentColor, as after choosing "photo", leaves selectedIndex at -1.
     */
    private void applySelection(int avoid) {
        String color = getCurrentColor();
        selectedIndex = -1;
        if (pendingScrollIndex != -1) {
            scrollToPosition(-1);
            return;
        }
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                if (color != null && options.get(i) != null && options.get(i).toLowerCase().contains(color.toLowerCase())) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        if (selectedIndex >= 0) {
            selectedIndex = selectedIndex + (!hasExtraItems ? 2 : 0);
            scrollToPosition(selectedIndex);
        }

    }

    /**
     * activity and hasExtraItems must already be set, because the item count is fixed here as the
     * option count plus two. refreshSelection runs both before and after the adapter is attached.
     * The first call can only set selectedIndex, since scrollToPosition finds no visible items
     * yet.
     */
    private View buildView(List<String> options) {
        binding = PortraitColorScrollerBinding.inflate(LayoutInflater.from(activity));
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        binding.recyclerView.addItemDecoration(new SpaceItemDecoration(activity.getResources().getDimensionPixelSize(R.dimen.dp12), 0,
                activity.getResources().getDimensionPixelSize(R.dimen.dp12), 0));
        this.options = options;
        refreshSelection();

        adapter = new CountedAdapter();
        adapter.setData(options.size() + (!hasExtraItems ? 2 : 0), new ViewHolderAdapter() {
            @Override
            public void bindViewHolder(int pos, RecyclerView.ViewHolder holder) {
                // Swatch holders serve both the custom color slot and the real swatches;
                // separators are CountedViewHolders and receive only the tag.
                if (holder instanceof FilterHolder) {
                    FilterHolder filterHolder = (FilterHolder) holder;
                    // Among the header slots only position 2 is a FilterHolder; it shows the
                    // custom color image instead of a tinted swatch.
                    if (pos <= 3 && !hasExtraItems) {
                        if (pos == 2) {
                            filterHolder.bgView.setVisibility(View.GONE);
                            filterHolder.secondBgView.setVisibility(View.GONE);
                            filterHolder.selectionImage.setVisibility(View.VISIBLE);
                            filterHolder.filterImage.setVisibility(View.GONE);
                        }
                    } else {
                        // Exactly one of the two background views shows: bgView for the selected
                        // position and secondBgView for every other position.
                        filterHolder.bgView.setVisibility(selectedIndex == pos ? View.VISIBLE : View.INVISIBLE);
                        filterHolder.secondBgView.setVisibility(selectedIndex != pos ? View.VISIBLE : View.INVISIBLE);
                        filterHolder.selectionImage.setVisibility(View.GONE);
                        filterHolder.filterImage.setVisibility(View.VISIBLE);

                        // With the header present, position p shows options[p - 2], so position 4
                        // shows options[2]. The hex is tinted onto the item background with
                        // SRC_ATOP.
                        String color = getOptionAt(pos - (!hasExtraItems ? 2 : 0));
                        filterHolder.filterImage.getBackground().setColorFilter(ColorUtils.parseColorString(color), PorterDuff.Mode.SRC_ATOP);
                    }

                } else if (holder instanceof ColorPickerHolder) {
                    ColorPickerHolder colorPickerHolder = (ColorPickerHolder) holder;
                    // For the silhouette tool, the picker icon switches to its selected drawable
                    // while EditorViewModel's loading flag is set.
                    if (tool == FilterCreater.TOOLS.P_SILLHOUETTE) {
                        colorPickerHolder.pickerImage.setVisibility(View.VISIBLE);
                        boolean selected = EditorViewModel.getInstance().getLoadingFlag().get();
                        colorPickerHolder.pickerImage.setImageResource(selected ? R.drawable.protrait_color_picker_selected : R.drawable.protrait_color_picker);
                    } else if (tool == FilterCreater.TOOLS.P_BLEND) {
                        // For blend, the picker slot shows a rounded thumbnail of the current
                        // bitmap in place of the picker icon.
                        colorPickerHolder.pickerImage.setVisibility(View.GONE);
                        colorPickerHolder.bgImage.setVisibility(View.VISIBLE);
                        // The editor base must be a Blend whenever the tool is P_BLEND, or this
                        // cast fails.
                        Blend base = (Blend) EditorViewModel.getInstance().getBase();
                        // load thumbnail image
                        applyBlendPreview(PhotoApplication.getInstance2().getCurrentBitmap(), colorPickerHolder.bgImage, activity.getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
                        // The overlay and tick appear only when the background color is "photo",
                        // compared ignoring case.
                        if (!TextUtils.isEmpty(base.getBgColor()) && base.getBgColor().equalsIgnoreCase("photo")) {
                            colorPickerHolder.overlayView.setVisibility(View.VISIBLE);
                            colorPickerHolder.tickOverlay.setVisibility(View.VISIBLE);
                        } else {
                            colorPickerHolder.overlayView.setVisibility(View.GONE);
                            colorPickerHolder.tickOverlay.setVisibility(View.GONE);
                        }
                    }
                }
                // The adapter position is stored as the tag so that onClick can tell which slot
                // was tapped.
                holder.itemView.setTag(pos);
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
                // Types 0 and 2 get this panel as their click listener. Separators are not
                // clickable, so onClick never receives tags 1 or 3. Unknown types fall back to a
                // separator.
                switch (type) {
                    case 0:
                        View pickerView = LayoutInflater.from(activity).inflate(R.layout.portrait_color_picker, parent, false);
                        pickerView.setOnClickListener(ColorSwatchPanel.this);
                        return new ColorPickerHolder(pickerView);
                    case 1:
                        View separatorView = LayoutInflater.from(activity).inflate(R.layout.template_separator_view, parent, false);
                        return new CountedAdapter.CountedViewHolder(separatorView);
                    case 2:
                        View view = LayoutInflater.from(activity).inflate(R.layout.portrait_color_scroller_item, parent, false);
                        view.setOnClickListener(ColorSwatchPanel.this);
                        return new FilterHolder(view);
                }
                View view = LayoutInflater.from(activity)
                        .inflate(R.layout.template_separator_view, parent, false);
                return new CountedAdapter.CountedViewHolder(view);
            }

            // 0: color picker, 1: separator, 2: color item
            @Override
            public int getItemViewType(int pos) {
                // With hasExtraItems every position is a swatch; otherwise positions 0 to 3 form
                // the header.
                if (hasExtraItems) return 2;
                switch (pos) {
                    case 0:
                        return 0;
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                    case 3:
                        return 1;
                    default:
                        return 2;
                }
            }
        });
        binding.recyclerView.setAdapter(adapter);
        refreshSelection();
        return binding.getRoot();
    }

    private String getOptionAt(int pos) {
        return options.get(pos);
    }

    private String getCurrentColor() {
        return currentColor;
    }

    /**
     * Smooth-scrolls only when pos lies past the last visible item, for example when the last
     * visible item is 5 and pos is 8. A target already on screen, or a list with nothing visible
     * beyond position 0, is left alone.
     */
    private void scrollToPosition(int pos) {
        // With pos -1 the guard always returns: lastVisible is either 0 or less, or greater than -1.
        int lastVisible = ((LinearLayoutManager) binding.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (lastVisible > pos || lastVisible <= 0) return;
        binding.recyclerView.smoothScrollToPosition(pos);
    }

    /**
     * Loads the bitmap with Glide into imageView, center-cropped, with corners rounded by
     * pixelSize and a cross-fade.
     */
    protected void applyBlendPreview(Bitmap bm, ImageView imageView, int pixelSize) {
        Glide.with(activity).load(bm).centerCrop().apply(new RequestOptions().transform(new com.bumptech.glide.load.MultiTransformation<Bitmap>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(pixelSize)))).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    /**
     * Reruns the color match. binding must exist, so call this only after createView.
     */
    public void refreshSelection() {
        applySelection(-1);
    }

    @Override
    public void onClick(View view) {
        // The tag is the adapter position set in bind.
        int tag = (Integer) view.getTag();
        // Header taps: tag 2 opens the custom color dialog and tag 0 runs the picker. With
        // hasExtraItems set, every tap is a swatch tap.
        if (tag <= 3 && !hasExtraItems) {
            if (tag == 2) {
                // custom color
                if (container != null) {
                    container.removeAllViews();
                    if (activity instanceof EditTextActivity)
                        ((EditTextActivity) activity).setButtonsVisible(false);
                    colorDialog = new TemplateColorDialog(activity, container, dialogType);
                    colorDialog.setColorListener(new ProgressCallback() {
                        @Override
                        public void onColorChanged(int selectedColor) {
                            // Ignored until a listener is set. The alpha byte is masked off, so
                            // 0xFF336699 becomes "#336699", and the result is reported through
                            // onColorSet.
                            if (listener != null) {
                                String color = String.format("#%06X", (0xFFFFFF & selectedColor));
                                refreshSelection();
                                currentColor = color;
                                adapter.notifyDataSetChanged();
                                NamedKey param = new NamedKey(null, color);
                                listener.onColorSet(param);
                            }
                        }
                    });
                    // Slider drags are bracketed by beginOption and finishOption for COLOR on
                    // EditorViewModel.
                    colorDialog.setSliderTouchListener(new OptionSelectionListener() {
                        @Override
                        public void onChangeStarted() {
                            EditorViewModel.getInstance().beginOption(FilterCreater.OptionType.COLOR);
                        }

                        @Override
                        public void onChangeFinished() {
                            EditorViewModel.getInstance().finishOption(FilterCreater.OptionType.COLOR);
                        }
                    });
                    colorDialog.setColorPickedListener(new ColorIndexListener() {
                        @Override
                        public void onColorPicked(int v) {
                            if (selectionListener != null) {
                                selectionListener.onColorPicked(v);
                            }
                        }
                    });
                    // The dialog starts from the current color.
                    colorDialog.setColorHex(getCurrentColor());
                    container.setVisibility(View.VISIBLE);
                    if (activity instanceof ShapeActivity)
                        ((ShapeActivity) activity).setOptionsVisible(false);
                }
            } else if (tag == 0) {
                // color picker tool
                if (tool == FilterCreater.TOOLS.P_SILLHOUETTE) {
                    // Registers a callback on EditorViewModel. Each picked color goes to
                    // onColorSet as uppercase hex and clears the swatch highlight.
                    EditorViewModel.getInstance().setListener(new ColorCallback() {
                        @Override
                        public void onColorPicked(int color) {
                            String colorCode = String.format("#%06X", (0xFFFFFF & color)).toUpperCase();
                            listener.onColorSet(new NamedKey(null, colorCode));
                            selectedIndex = -1;
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    });
                    // bind draws the picker as selected while EditorViewModel's loading flag is
                    // set.
                    EditorViewModel.getInstance().setLoading(true);
                } else {
                    // Other tools toggle a "photo" background. With a color or highlight present,
                    // the tap sends "photo" and saves both; otherwise it restores them. For
                    // example, starting from "#FF0000", two taps give "photo" and then "#FF0000"
                    // again.
                    if (selectedIndex != -1 || currentColor != null) {
                        listener.onColorSet(new NamedKey(null, "photo"));
                        lastSelectedIndex = selectedIndex;
                        selectedIndex = -1;
                        savedColor = currentColor;
                        currentColor = null;
                    } else {
                        selectedIndex = lastSelectedIndex;
                        currentColor = savedColor;
                        listener.onColorSet(new NamedKey(currentColor, currentColor));
                    }
                }
                // Redraws every item so that the picker drawable and the swatch highlight match
                // the new state.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        } else {
            // Swatch tap: with the header present, tag 5 reads options[3].
            String hex = getOptionAt(tag - (hasExtraItems ? 0 : 2));
            NamedKey param = new NamedKey(null, hex);
            currentColor = param.value;
            // selectedIndex is re-derived from the color by text match rather than taken from the
            // tag, so the first option containing this hex gets the highlight.
            applySelection(tag);
            adapter.notifyDataSetChanged();
            // Swatch taps report through onOptionSelected, not onColorSet. The listener must be
            // set, because it is not null-checked on this path.
            listener.onOptionSelected(param);
            // Keeps an open custom color dialog in step with the chosen swatch.
            if (colorDialog != null)
                colorDialog.setColorHex(currentColor);
        }
    }

    /**
     * Same as createView with no options, so the fill_color_options resource supplies the colors.
     */
    public View createDefaultView(ColorSelectionListener listener, int currentColor) {
        return createView(listener, currentColor, null);
    }

    /**
     * Stores the listener and the starting color before building, since the selection pass in
     * buildView reads currentColor. Null or empty options fall back to the resource array.
     */
    public View createView(ColorSelectionListener listener, int currentColor, ArrayList<String> options) {
        this.listener = listener;
        setInitialColor(currentColor);
        if (options == null || options.size() == 0) {
            return buildView(Arrays.asList(activity.getResources().getStringArray(R.array.fill_color_options)));
        } else {
            return buildView(options);
        }
    }

    public CountedAdapter getAdapter() {
        return adapter;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Call this before createView: the item count is fixed when the adapter is built, while bind
     * and onClick read this flag on every call.
     */
    public void setHasExtraItems(boolean hasExtraItems) {
        this.hasExtraItems = hasExtraItems;
    }

    /**
     * Drops the alpha byte, so -1 gives "#FFFFFF", and updates an open dialog.
     */
    public void setInitialColor(int color) {
        currentColor = String.format("#%06X", (0xFFFFFF & color));
        if (colorDialog != null)
            colorDialog.setColorHex(currentColor);
    }

    /**
     * Read at bind and tap time, so a change shows after the next redraw.
     */
    public void setTool(FilterCreater.TOOLS tool) {
        this.tool = tool;
    }

    /**
     * Holder for the picker slot; bgImage, overlayView and tickOverlay are used only by the blend
     * tool.
     */
    public static class ColorPickerHolder extends RecyclerView.ViewHolder {
        public ImageView pickerImage;
        public ImageView bgImage;
        public View overlayView;
        public View tickOverlay;

        public ColorPickerHolder(View view) {
            super(view);
            pickerImage = view.findViewById(R.id.colorPicker);
            bgImage = view.findViewById(R.id.bgImage);
            tickOverlay = view.findViewById(R.id.img_tick_overlay);
            overlayView = view.findViewById(R.id.view_bg_overlay);
        }
    }

    /**
     * Holder for both the custom color slot and each swatch; bgView marks the selected state and
     * secondBgView the unselected one.
     */
    public static class FilterHolder extends RecyclerView.ViewHolder {
        public View bgView;
        public View secondBgView;
        public ImageView filterImage;
        public ImageView selectionImage;

        public FilterHolder(View view) {
            super(view);
            filterImage = view.findViewById(R.id.imgFilter);
            selectionImage = view.findViewById(R.id.imgFilterSelection);
            bgView = view.findViewById(R.id.bgView);
            secondBgView = view.findViewById(R.id.bgView1);
        }
    }

    /**
     * onColorSet reports colors from the picker, the custom dialog and the photo toggle;
     * onOptionSelected reports swatch taps.
     */
    public interface ColorSelectionListener {
        void onColorSet(NamedKey param);

        void onOptionSelected(NamedKey param);
    }
}

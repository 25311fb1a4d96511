/*
 * Builds a horizontal color picker: a RecyclerView of color swatches, led (unless hidden) by a
 * custom-color button and a separator, plus an optional row of template color tabs, and a
 * TemplateColorDialog opened inside the container for free color choice. The chosen color is kept
 * as a string in selectedColor. Swatch clicks and dialog color changes re-run a lookup that
 * highlights and scrolls to the first list entry containing it, refresh the swatch adapter and
 * report a NamedKey to the ColorSelectListener. setContainer, setTemplates, setLeadingItemsHidden
 * and setScrollerVisible must be called before bind or bindWithColor, because building the
 * scroller reads them. Clicks and dialog callbacks need the adapter that bind creates.
 */
package com.altarel.photo.filter.editor.view;

import app.adapter.CountedAdapter;
import app.callback.ColorIndexListener;
import app.callback.ProgressCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.ColorScrollerBinding;
import app.databinding.TemplateColorTabsBinding;
import app.design.ColorUtils;
import app.design.SpaceItemDecoration;
import app.editor.layout.GridSpacingItemDecoration;
import collage.FreestyleView;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.shape.activities.ShapeActivity;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.view.TemplateColorDialog;
import com.altarel.photo.filter.editor.text.EditTextActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FillColorPicker implements View.OnClickListener {
    private ColorScrollerBinding binding;
    private ColorSelectListener colorListener;
    private ViewGroup container;
    private TemplateColorDialog colorDialog;
    private BaseToolView2 toolView;
    private ColorIndexListener dismissListener;
    private List<String> colorNames;
    private List<NamedKey> templates;
    private CountedAdapter colorAdapter;
    private CountedAdapter templateAdapter;
    /**
     * Position of the highlighted template tab, set from the clicked tab's tag.
     */
    private int selectedTemplate = 0;
    /**
     * Adapter position of the highlighted swatch, offset by the two leading items when they are
     * shown; -1 when no entry matches.
     */
    private int selectedColorIndex = -1;
    /**
     * Index of the last flagged template after sorting, whose tab shows a separator; -1 when no
     * template or every template is flagged.
     */
    private int defaultTemplateIndex = -1;
    /**
     * When true, the custom-color button and separator are left out, so list indexes and adapter
     * positions coincide.
     */
    private boolean leadingItemsHidden = false;

    boolean scrollerVisible = true;
    /**
     * setSelectedColor and the dialog callbacks store six uppercase hex digits here, while swatch
     * clicks store the list entry string as it is.
     */
    private String selectedColor = "#000000";
    /**
     * When not -1, selectIndex scrolls to this position and leaves no swatch highlighted.
     */
    private int pendingColorIndex = -1;

    TemplateColorDialog.DialogType dialogType = TemplateColorDialog.DialogType.Default;
    private String dialogTitle = "COLOR";

    /**
     * The context must be a PhotoEditorBaseActivity; the cast throws ClassCastException otherwise.
     */
    public FillColorPicker(Context context) {
        activity = (PhotoEditorBaseActivity) context;
    }

    /**
     * Also creates a FreestyleView tool view, which is told when the custom-color dialog closes.
     */
    public FillColorPicker(Context context, ToolFragment baseFragment) {
        activity = (PhotoEditorBaseActivity) context;
        toolView = new FreestyleView(context, baseFragment);
    }

    private void applySelection() {
        selectIndex(-1);
    }

    /**
     * Finds the first color entry whose lower-cased text contains the lower-cased selected color,
     * and scrolls the swatch list to it.
     */
    private void selectIndex(int index) {
        String color = getSelectedColor();
        selectedColorIndex = -1;
        if (pendingColorIndex != -1) {
            binding.recyclerView.smoothScrollToPosition(pendingColorIndex);
            return;
        }
        if (colorNames != null) {
            for (int i = 0; i < colorNames.size(); i++) {
                // Containment compared case-insensitively: with selectedColor "#FF0000" an entry
                // "#ff0000" matches. Null entries are skipped.
                if (colorNames.get(i) != null &&
                        colorNames.get(i).toLowerCase().contains(color.toLowerCase())) {
                    selectedColorIndex = i;
                    break;
                }
            }
        }
        // A match at list index 3 becomes adapter position 5 with the leading items shown, or
        // stays 3 when they are hidden.
        if (selectedColorIndex >= 0) {
            // unless hidden, the list starts with the custom-color button and a separator
            selectedColorIndex  = selectedColorIndex + (leadingItemsHidden ? 0 : 2);
            binding.recyclerView.smoothScrollToPosition(selectedColorIndex);
        }
    }

    /**
     * Inflates the scroller layout and fills the swatch adapter from colors and, when templates
     * were set, the template tab row. Returns the root view for the caller to place.
     */
    private View buildColorScroller(List<String> colors) {
        binding = ColorScrollerBinding.inflate(LayoutInflater.from(activity));
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        binding.recyclerView.addItemDecoration(
                new SpaceItemDecoration(
                        activity.getResources().getDimensionPixelSize(R.dimen.dp12), 0,
                        activity.getResources().getDimensionPixelSize(R.dimen.dp12), 0));
        colorNames = colors;
        // Computes selectedColorIndex before the adapter's first bind, so the initial highlight
        // matches the selected color.
        applySelection();

        colorAdapter = new CountedAdapter();
        // Item count is the colors plus 2 leading items: 10 colors give 12 rows, or 10 rows when
        // hidden.
        int extra = leadingItemsHidden
                ? 0
                : 2;
        colorAdapter.setData(colorNames.size() + extra, new ViewHolderAdapter() {
            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof FilterColorHolder) {
                    FilterColorHolder holder = ((FilterColorHolder) viewHolder);
                    // Every position from 2 on, or every position when the leading items are
                    // hidden, is a swatch; position 1 is the separator, which is not a
                    // FilterColorHolder.
                    if (position > 1 || leadingItemsHidden) {
                        // Exactly one of the two backgrounds is visible: bgView marks the selected
                        // swatch and bgView1 marks the rest.
                        holder.bgView.setVisibility(selectedColorIndex == position ? View.VISIBLE : View.INVISIBLE);
                        holder.bgView1.setVisibility(selectedColorIndex != position ? View.VISIBLE : View.INVISIBLE);
                        holder.selectionImage.setVisibility(View.GONE);
                        holder.filterImage.setVisibility(View.VISIBLE);
                        String imagePath = colorAt(position - (leadingItemsHidden ? 0 : 2));
                        // The parsed color is applied as a SRC_ATOP filter, so it paints only
                        // where the existing background drawable is drawn.
                        holder.filterImage.getBackground().setColorFilter(
                                ColorUtils.parseColorString(imagePath),
                                PorterDuff.Mode.SRC_ATOP);
                    } else if (position == 0) {
                        holder.bgView.setVisibility(View.GONE);
                        holder.bgView1.setVisibility(View.GONE);
                        holder.selectionImage.setVisibility(View.VISIBLE);
                        holder.filterImage.setVisibility(View.GONE);
                    }
                }
                // The tag carries the adapter position that onClick reads back.
                viewHolder.itemView.setTag(position);
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                // Type 1 is the separator; types 0 and 2 share the swatch layout and send clicks
                // to onClick.
                if (viewType != 0 && viewType != 2) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.template_separator_view, parent, false);
                    return new CountedAdapter.CountedViewHolder(view);
                }
                View view = LayoutInflater.from(activity).inflate(R.layout.color_scroller_item, parent, false);
                view.setOnClickListener(FillColorPicker.this);
                FilterColorHolder holder = new FilterColorHolder(view);

                return holder;
            }

            @Override
            public int getItemViewType(int position) {
                if (leadingItemsHidden) return 2;
                if (position == 0) {
                    return 0;
                } else if (position == 1) {
                    return 1;
                } else return 2;
            }
        });

        binding.recyclerView.setAdapter(colorAdapter);

        // The template row and its spacer appear only for a non-empty template list.
        if (templates != null && templates.size() > 0) {
            binding.dummyView.setVisibility(View.VISIBLE);
            templateAdapter = new CountedAdapter();
            templateAdapter.setData(templates.size(), new ViewHolderAdapter() {
                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                    TemplateColorHolder holder = ((TemplateColorHolder) viewHolder);
                    holder.itemView.setSelected(position == selectedTemplate);
                    holder.itemView.setTag(position);
                    // Any exception while binding a tab is printed, and the tab keeps whatever was
                    // set before it.
                    try {
                        NamedKey template = templates.get(position);
                        holder.binding.imgOptions.setCardBackgroundColor(ColorUtils.parseColorString(template.value));
                        holder.binding.imgText.setVisibility(template.flag ? View.VISIBLE : View.GONE);
                        holder.binding.separatorView.setVisibility(position == defaultTemplateIndex
                                ? View.VISIBLE
                                : View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    RecyclerView.ViewHolder holder = new TemplateColorHolder(TemplateColorTabsBinding.inflate(LayoutInflater.from(activity)));

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The tag set in bindViewHolder is the tab's position.
                            selectedTemplate = (Integer) v.getTag();

                            // Both adapters are rebound so the tab highlight and the swatch
                            // highlight refresh together.
                            applySelection();
                            templateAdapter.notifyDataSetChanged();
                            colorAdapter.notifyDataSetChanged();
                        }
                    });

                    return holder;
                }

                @Override
                public int getItemViewType(int position) {

                    return 0;
                }
            });

            binding.llColorTabs.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));

            binding.llColorTabs.addItemDecoration(new GridSpacingItemDecoration(1,
                    activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_quarter),
                    true));

            binding.llColorTabs.setAdapter(templateAdapter);
            // Read here, so setScrollerVisible takes effect only if called before bind.
            binding.llColorTabs.setVisibility(!scrollerVisible ? View.GONE : View.VISIBLE);
        } else {
            binding.dummyView.setVisibility(View.GONE);
            binding.llColorTabs.setVisibility(View.GONE);
        }

        // Runs the lookup again now that the adapter is attached, so the scroll targets the
        // populated list.
        applySelection();

        return binding.getRoot();
    }

    /**
     * Takes a list index; callers subtract the two leading items first.
     */
    private String colorAt(int position) {
        return colorNames.get(position);
    }

    private String getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int color) {
        // Drops the alpha byte and pads to six uppercase hex digits: 0xFF3366CC becomes "#3366CC"
        // and 0x0000FF becomes "#0000FF".
        selectedColor = String.format("#%06X", (0xFFFFFF & color));
    }

    public void setTemplates(List<NamedKey> templates, List<String> colors) {
        this.templates = templates;
        // Sorts the given list in place with flagged templates first; Collections.sort is stable,
        // so order within each group is kept.
        Collections.sort(templates, new Comparator<NamedKey>() {
            @Override
            public int compare(NamedKey namedKey, NamedKey namedKey1) {
                // Arguments are reversed so true sorts before false.
                return Boolean.compare(namedKey1.flag, namedKey.flag);
            }
        });

        // Starting from -1, each flag adds one, giving the index of the last flagged template: 2
        // flagged out of 5 give 1.
        for (NamedKey key : templates) {
            if (key.flag) defaultTemplateIndex++;
        }
        // When all are flagged (5 of 5 gives 4), the index returns to -1, so no tab shows a
        // separator.
        if (defaultTemplateIndex == templates.size() - 1) defaultTemplateIndex = -1;
    }


    public void setDismissListener(ColorIndexListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setScrollerVisible(boolean scrollerVisible) {
        this.scrollerVisible = scrollerVisible;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        // An open dialog gets the new title at once; otherwise the title is applied when the next
        // dialog opens.
        if (colorDialog != null) this.colorDialog.setCurrentViewTag(this.dialogTitle);
    }

    public void showColorDialog(boolean showScroller, View colorScrollerView) {
        showColorDialogOfType(showScroller, colorScrollerView, TemplateColorDialog.DialogType.ScrollerEnabled);
    }

    public void showColorDialogOfType(boolean showScroller, View colorScrollerView,
                                      TemplateColorDialog.DialogType dialogType) {
        // Nothing happens without a container from setContainer.
        if (container != null) {
            container.removeAllViews();
            // Kept in colorDialog so title changes and swatch clicks reach this dialog.
            colorDialog = new TemplateColorDialog(activity, container, dialogType);
            if (showScroller) {
                colorDialog.setScrollerVisible(true);
                colorDialog.addScrollerView(colorScrollerView);
            }
            // Live changes are masked to six hex digits, stored, re-highlighted and reported, but
            // only while a ColorSelectListener is set; colorAdapter must already exist, so bind
            // has to have run.
            colorDialog.setColorListener(new ProgressCallback() {
                @Override
                public void onColorChanged(int progress) {
                    if (colorListener != null) {
                        String colorHex = String.format("#%06X", (0xFFFFFF & progress));
                        selectedColor = colorHex;
                        applySelection();
                        colorAdapter.notifyDataSetChanged();
                        NamedKey data = new NamedKey(null, colorHex);

                        colorListener.onColorSelected(data);
                    }
                }
            });
            // Confirming a color forwards it to dismissListener and restores the shape options
            // hidden below; the selection is not reported to colorListener here.
            colorDialog.setColorPickedListener(new ColorIndexListener() {
                @Override
                public void onColorPicked(int color) {
                    if (dismissListener != null) {
                        dismissListener.onColorPicked(color);
                    }
                    if (activity instanceof ShapeActivity) ((ShapeActivity) activity).setOptionsVisible(true);
                    String colorHex = String.format("#%06X", (0xFFFFFF & color));
                    NamedKey data = new NamedKey(null, colorHex);
                }
            });
            colorDialog.setColorHex(getSelectedColor());
            colorDialog.setCurrentViewTag(dialogTitle);
            container.setVisibility(View.VISIBLE);
            // Shape options stay hidden while the dialog occupies the container.
            if (activity instanceof ShapeActivity) ((ShapeActivity) activity).setOptionsVisible(false);
        }
    }

    @Override
    public void onClick(View view) {

        int pos = (int) view.getTag();

        // The custom-color button opens a dialog of dialogType in the container; this dialog is
        // not stored in colorDialog, so setDialogTitle does not reach it.
        if (pos == 0 && !leadingItemsHidden) {
            if (container != null) {
                container.removeAllViews();
                // Text-editing buttons are hidden while this dialog is open and shown again when a
                // color is picked.
                if (activity instanceof EditTextActivity)
                    ((EditTextActivity) activity).setButtonsVisible(false);
                TemplateColorDialog dialog = new TemplateColorDialog(activity, container, dialogType);
                dialog.setColorListener(new ProgressCallback() {
                    @Override
                    public void onColorChanged(int progress) {
                        if (colorListener != null) {
                            String colorHex = String.format("#%06X", (0xFFFFFF & progress));
                            selectedColor = colorHex;
                            applySelection();
                            colorAdapter.notifyDataSetChanged();
                            NamedKey data = new NamedKey(null, colorHex);

                            colorListener.onColorSelected(data);
                        }
                    }
                });
                dialog.setColorPickedListener(new ColorIndexListener() {
                    @Override
                    public void onColorPicked(int color) {

                        if (dismissListener != null) {
                            dismissListener.onColorPicked(color);
                        }
                        if (activity instanceof ShapeActivity)
                            ((ShapeActivity) activity).setOptionsVisible(true);
                        if (activity instanceof EditTextActivity)
                            ((EditTextActivity) activity).setButtonsVisible(true);
                        // The tool view created by the two-argument constructor is told its
                        // options are visible again.
                        if (toolView instanceof FreestyleView) {
                            ((FreestyleView) toolView).onOptionVisibilityChanged(true);
                        }
                    }
                });
                dialog.setColorHex(getSelectedColor());
                container.setVisibility(View.VISIBLE);
                if (activity instanceof ShapeActivity) ((ShapeActivity) activity).setOptionsVisible(false);
            }
        } else {
            // Converts the adapter position back to a list index: position 4 with the leading
            // items shown reads colorNames[2].
            NamedKey data = new NamedKey(null, colorAt(pos - (leadingItemsHidden ? 0 : 2)));

            // The raw list string becomes selectedColor, so its format is whatever the color array
            // holds.
            selectedColor = data.value;
            selectIndex(pos);
            colorAdapter.notifyDataSetChanged();
            // colorListener must have been set by bind or setColorListener, since it is called
            // here without a null check.
            colorListener.onColorSelected(data);
            // Keeps an open dialog's color in step with the clicked swatch.
            if (colorDialog != null) colorDialog.setColorHex(selectedColor);
        }
    }

    /**
     * Views of one swatch row; the two backgrounds start GONE until binding picks one.
     */
    public static class FilterColorHolder extends RecyclerView.ViewHolder {
        public ImageView filterImage;
        public View bgView, bgView1;
        public ImageView selectionImage;

        public FilterColorHolder(View itemView) {
            super(itemView);

            filterImage = (ImageView) itemView.findViewById(R.id.imgFilter);
            selectionImage = (ImageView) itemView.findViewById(R.id.imgFilterSelection);
            bgView = (View) itemView.findViewById(R.id.bgView);
            bgView1 = (View) itemView.findViewById(R.id.bgView1);

            bgView.setVisibility(View.GONE);
            bgView1.setVisibility(View.GONE);
        }
    }

    public static class TemplateColorHolder extends RecyclerView.ViewHolder {
        private TemplateColorTabsBinding binding;

        public TemplateColorHolder(TemplateColorTabsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }


    public View bind(ColorSelectListener colorListener, int imageColor) {
        return bindWithColor(colorListener, imageColor, null);
    }

    /**
     * A null or empty colorArray falls back to the fill_color_options string array. The selected
     * color is set before building, so the first highlight matches imageColor.
     */
    public View bindWithColor(ColorSelectListener colorListener, int imageColor, ArrayList<String> colorArray) {
        this.colorListener = colorListener;
        setSelectedColor(imageColor);
        List<String> colorCodes = (colorArray == null || colorArray.size() == 0) ?
                Arrays.asList(activity.getResources().getStringArray(R.array.fill_color_options)) : colorArray;

        return buildColorScroller(colorCodes);
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setDialogType(TemplateColorDialog.DialogType type) {
        this.dialogType = type;
    }

    public void setColorListener(ColorSelectListener listener) {
        this.colorListener = listener;
    }

    /**
     * Must precede bind: the item count is fixed from it when the scroller is built, and binding
     * and clicks read it for the position offset.
     */
    public void setLeadingItemsHidden(boolean leadingItemsHidden) {
        this.leadingItemsHidden = leadingItemsHidden;
    }

    public interface ColorSelectListener {
        void onColorSelected(NamedKey data);
    }

    /**
     * Assigned by both constructors and used for inflation, resources and the activity-specific
     * visibility calls.
     */
    private PhotoEditorBaseActivity activity;
}

/*
 * Builds a horizontal color strip for editing the colors of a list of templates, with an optional
 * tab row for choosing which template is being edited. The first strip item opens
 * TemplateColorDialog. The rest are the templates' own colors followed by preset colors from
 * resources, with separator items between sections. Picking a color writes it into the selected
 * template's value, highlights the matching strip item and reports the template to the
 * TemplateSelectListener. setTemplates must run before createView, because building the strip
 * reads the custom color list. setLayer must come before setTemplates for the layer to be
 * deselected.
 */
package com.altarel.photo.filter.editor.template.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.ProgressCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.ColorScrollerBinding;
import app.databinding.TemplateColorTabsBinding;
import app.design.ColorUtils;
import app.design.SpaceItemDecoration;
import app.editor.layout.GridSpacingItemDecoration;
import app.filter.layers.BaseLayer;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.template.models.NamedKey;

import java.util.Arrays;
import java.util.List;

public class TemplateColorPanel implements View.OnClickListener {

    /**
     * selectedTemplate indexes templates. matchPosition is the adapter position to highlight, or
     * -1 for none. defaultIndex picks a template tab that shows a separator.
     */
    private int selectedTemplate = 0, matchPosition = -1, defaultIndex = -1;
    private CountedAdapter templateAdapter;
    private TemplateSelectListener templateListener;
    private List<NamedKey> templates;
    /**
     * customColors is the same list passed to setTemplates, with the template colors appended to
     * it.
     */
    private List<String> presetColors, customColors;
    private CountedAdapter colorAdapter;
    private BaseLayer layer;
    private PhotoEditorBaseActivity activity;
    private int highlightIndex;
    private ColorScrollerBinding binding;
    /**
     * Read only when the view is built, to show or hide the tab row.
     */
    boolean visible = true;
    private int pendingScroll = -1;

    /**
     * context must be a PhotoEditorBaseActivity. Tapping the picker item also needs it to be a
     * TemplateActivity.
     */
    public TemplateColorPanel(Context context) {
        activity = (PhotoEditorBaseActivity) context;
    }


    /**
     * A position of -1 never drops a custom match, so the selected template's color is searched
     * from the start of the customs.
     */
    private void resetSearch() {
        scrollToMatch(-1);
    }
    // list positions 0 and 1 hold the picker item and a separator, so colors start at 2
    private void scrollToMatch(int position) {
        // Matching is a case-insensitive substring test against the selected template's color, and
        // the first hit wins. A custom match is dropped if the tapped color index lies past it, so
        // a tapped preset is matched in the preset section instead. Example: with customs #FF0000
        // and #00FF00, current color #00FF00 and tapped position 3, the index is 1, the match at 1
        // stands and position 3 is highlighted.
        String currentColor = getCurrentColor();
        matchPosition = -1;
        position = position - 2;
        if(pendingScroll != -1) {
            binding.recyclerView.smoothScrollToPosition(pendingScroll);
            return;
        }
        for(int i = 0; i < customColors.size(); i++) {
            if(customColors.get(i) != null && customColors.get(i).toLowerCase().contains(currentColor.toLowerCase())) {
                matchPosition = i;
                if(position > i)
                    matchPosition = -1;
                break;
            }
        }
        if(matchPosition >= 0) {
            matchPosition += 2;
            binding.recyclerView.smoothScrollToPosition(matchPosition);
            return;
        }

        for(int i = 0; i < presetColors.size(); i++) {
            if(presetColors.get(i) != null && presetColors.get(i).toLowerCase().contains(currentColor.toLowerCase())) {
                matchPosition = i;
                break;
            }
        }
        if(matchPosition >= 0) {
            // Presets come after the picker, the first separator, the customs and, when customs
            // exist, their separator. Example: with two customs, preset 0 sits at 0 + 2 + 2 + 1 =
            // 5.
            matchPosition += (customColors.size() + 2);
            if(customColors.size() > 0)
                matchPosition++;
            binding.recyclerView.smoothScrollToPosition(matchPosition);
        }
        
    }

    private View buildView() {

        binding = ColorScrollerBinding.inflate(LayoutInflater.from(activity));
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        binding.recyclerView.addItemDecoration(new SpaceItemDecoration(activity.getResources().getDimensionPixelSize(R.dimen.dp12), 0, activity.getResources().getDimensionPixelSize(R.dimen.dp12), 0));
         presetColors = Arrays.asList(activity.getResources().getStringArray(R.array.fill_color_options));

        colorAdapter = new CountedAdapter();
        // The count covers the picker, the first separator, every color and the second separator
        // when customs exist. Example: 2 customs and 10 presets give 15 items: 0 picker, 1
        // separator, 2 to 3 customs, 4 separator, 5 to 14 presets.
        int count = presetColors.size() + customColors.size() + 2;
        if(customColors.size() > 0)
            count++;

        colorAdapter.setData(count, new ViewHolderAdapter() {
            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {

                if(holder instanceof ColorItemHolder) {
                    ColorItemHolder cih = (ColorItemHolder) holder;
                    // Color items map to color index position - 2. Only the item at matchPosition
                    // shows its highlight backgrounds.
                    if(position > 1) {
                        cih.background.setVisibility(matchPosition == position ?  View.VISIBLE :  View.INVISIBLE);
                        cih.secondaryBackground.setVisibility(matchPosition == position ?  View.VISIBLE :  View.INVISIBLE);
                        cih.selectionImage.setVisibility(View.GONE);
                        cih.filterImage.setVisibility(View.VISIBLE);
                        String color = getColorAt(position - 2);
                        cih.filterImage.getBackground().setColorFilter(ColorUtils.parseColorString(color), PorterDuff.Mode.SRC_ATOP);

                    } else if(position == 0) {
                        cih.background.setVisibility(View.GONE);
                        cih.secondaryBackground.setVisibility(View.GONE);
                        cih.selectionImage.setVisibility(View.VISIBLE);
                        cih.filterImage.setVisibility(View.GONE);

                    }
                }
                // The tag is the adapter position that onClick reads.
                holder.itemView.setTag(position);
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                // Picker and color items share one layout and send taps to onClick. Separators get
                // no click listener.
                if(viewType == 0 || viewType == 2) {
                    View v = LayoutInflater.from(activity).inflate(R.layout.color_scroller_item, parent, false);
                    v.setOnClickListener(TemplateColorPanel.this);
                    return new ColorItemHolder(v);
                }

                View v = LayoutInflater.from(activity).inflate(R.layout.template_separator_view, parent, false);
                return new CountedAdapter.CountedViewHolder(v);
            }

            @Override
            public int getItemViewType(int position) {
                // Type 0 is the picker, type 1 a separator at position 1 or right after the
                // customs, and type 2 a color.
                if(position == 0 )
                    return 0;

                else if(position == 1 || (customColors.size() > 0 && position == (customColors.size() + 2)))
                    return 1;
                return 2;
            }
        });


        binding.recyclerView.setAdapter(colorAdapter);


        // The tab row appears only when there is more than one template to choose from.
        if(templates != null && templates.size() > 1) {

            binding.dummyView.setVisibility(View.VISIBLE);
            templateAdapter = new CountedAdapter();
            templateAdapter.setData(templates.size(), new ViewHolderAdapter() {
                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {

                    TemplateItemHolder tag = (TemplateItemHolder) holder;
                    tag.itemView.setSelected(position == selectedTemplate);
                    tag.itemView.setTag(position);
                    try {
                        NamedKey key = templates.get(position);
                        tag.binding.imgOptions.setCardBackgroundColor(ColorUtils.parseColorString(key.value));
                        // The icon shows for flagged or enabled keys, using the text icon for
                        // flagged ones.
                        tag.binding.imgText.setVisibility(key.flag ||key.enabled ? View.VISIBLE : View.GONE);
                        tag.binding.imgText.setImageResource(key.flag ? R.drawable.ic_text_selection : R.drawable.ic_global_color);
                        // A separator shows on the defaultIndex tab and the highlightIndex tab.
                        tag.binding.separatorView.setVisibility(position == defaultIndex || position == highlightIndex ? View.VISIBLE : View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    TemplateItemHolder holder = new TemplateItemHolder(TemplateColorTabsBinding.inflate(LayoutInflater.from(activity)));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Switching template searches for its color and rebinds both lists, so
                            // the highlight and the selected tab follow.
                            selectedTemplate = (int)view.getTag();
                            resetSearch();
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

            binding.llColorTabs.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            binding.llColorTabs.addItemDecoration(new GridSpacingItemDecoration(1, activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_quarter), true));
            binding.llColorTabs.setAdapter(templateAdapter);
            binding.llColorTabs.setVisibility(visible? View.VISIBLE : View.GONE);
        } else  {
            binding.dummyView.setVisibility(View.GONE);
            binding.llColorTabs.setVisibility(View.GONE);
        }

        resetSearch();
        return binding.getRoot();
    }

    /**
     * index is the adapter position minus 2. Past the customs, the separator between the sections
     * is skipped. Example: with two customs, index 3 gives preset 3 - 2 - 1 = 0.
     */
    private String getColorAt(int index) {

        if(index < customColors.size())
            return customColors.get(index);

        else {

            if(customColors.size() > 0)
                index = index - customColors.size() - 1; // because there is a separator view between
            else
                index = index - customColors.size();
            return presetColors.get(index);
        }
    }

    /**
     * Falls back to black when there are no templates.
     */
    private String getCurrentColor(){
        return templates.size() > 0 ? templates.get(selectedTemplate).value : "#000000";
    }
    @Override
    public void onClick(View v) {
        // The tag is the adapter position set in bindViewHolder. Separators have no listener, so
        // only the picker and color positions arrive here.
        int index = (int) v.getTag();
        if(index == 0) {
            // The dialog is added to the activity's overlay container. That container is made
            // visible after the dialog is seeded with the current color.
            TemplateColorDialog dialog = new TemplateColorDialog(activity,
                    ((TemplateActivity)activity).getOverlayContainer(), TemplateColorDialog.DialogType.Template);
            dialog.setColorListener(new ProgressCallback() {
                @Override
                public void onColorChanged(int i) {
                    if(templateListener != null) {
                        // Alpha is dropped and the RGB written as six upper-case hex digits, e.g.
                        // 0xFF12AB34 becomes '#12AB34'. Nothing is updated unless a template
                        // listener is set.
                        String selectedColorCode = String.format("#%06X", 0xFFFFFF & i);
                        if(selectedTemplate < templates.size())
                            templates.get(selectedTemplate).value =  selectedColorCode;
                        resetSearch();
                        if(colorAdapter!= null)
                        colorAdapter.notifyDataSetChanged();
                        if(templateAdapter != null)
                            templateAdapter.notifyDataSetChanged();
                        if(selectedTemplate < templates.size())
                            templateListener.onTemplateSelected(templates.get(selectedTemplate));
                    }
                }


            });
            dialog.setColorHex(getCurrentColor());
            ((TemplateActivity)activity).getOverlayContainer().setVisibility(View.VISIBLE);
            ((TemplateActivity)activity).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {

            // The tapped color becomes the selected template's value before the search, so
            // scrollToMatch finds and highlights it.
            if(selectedTemplate < templates.size())
                templates.get(selectedTemplate).value =  getColorAt(index - 2);
            scrollToMatch(index);
            if(colorAdapter!= null)
                colorAdapter.notifyDataSetChanged();
            if(templateAdapter != null)
                templateAdapter.notifyDataSetChanged();
            if(selectedTemplate < templates.size())
                templateListener.onTemplateSelected(templates.get(selectedTemplate));
        }
    }
    public View createView(TemplateSelectListener templateSelectListener) {
        templateListener = templateSelectListener;
        return buildView();
    }

    public void setLayer(BaseLayer layer) {
        this.layer = layer;
    }

    /**
     * Appends every template value to the given customColors list, so the template colors lead the
     * strip. defaultIndex counts up from its current value once per flagged template and goes back
     * to -1 when it reaches the last index. Example: starting from -1, three templates with one
     * flagged give 0; with all three flagged it reaches 2, which equals 3 - 1, so it becomes -1.
     */
    public void setTemplates(List<NamedKey> templates, List<String> customColors) {
        this.templates = templates;
        if(layer != null)
            layer.setSelectedAll(false);
        for(NamedKey key : templates) {
            customColors.add(key.value);
            if(key.flag)
                defaultIndex ++;
        }
        if(defaultIndex == templates.size() -1)
            defaultIndex = -1;
        this.customColors = customColors;
    }

    public void setHighlightIndex(int i) {
        highlightIndex = i;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;

    }

    public interface TemplateSelectListener {
        public void onTemplateSelected(NamedKey value);
    }
    public static class ColorItemHolder extends RecyclerView.ViewHolder {

        public ImageView filterImage, selectionImage;
        public View background, secondaryBackground;

        public ColorItemHolder(View v) {
            super(v);
            filterImage = v.findViewById(R.id.imgFilter);
            selectionImage = v.findViewById(R.id.imgFilterSelection);
            background = v.findViewById(R.id.bgView);
            secondaryBackground = v.findViewById(R.id.bgView1);
            // Highlight backgrounds start hidden; binding shows them only for the matched item.
            background.setVisibility(View.GONE);
            secondaryBackground.setVisibility(View.GONE);
        }
    }
    public static class TemplateItemHolder extends RecyclerView.ViewHolder {

        private TemplateColorTabsBinding binding;
        public TemplateItemHolder(TemplateColorTabsBinding b) {
            super(b.getRoot());
            binding = b;
        }
    }
}

/*
 * Shows the template editor's font picker as one horizontal list: a store header row, then font
 * categories split up by separator rows, with one category highlighted as the current choice.
 * bind() keeps the layer and listener and asks the UI FontManager for store data; when that
 * arrives, refreshItems() builds the item list and finds the layer's current font, then
 * createView() builds the adapter that draws it. Clicks, wheel picks and picker-dialog picks all
 * change the shared selectedCategory/selectedFont pair, send the font to TemplateEditor and
 * recentre the list. A font-count observable on the app FontManager rebuilds the rows whenever
 * fonts are added.
 */
package com.altarel.photo.filter.editor.template.view;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.Observable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.ViewHolderAdapter;
import app.editor.template.FontPickerDialog;
import app.filter.layers.BaseLayer;
import app.filter.layers.GroupLayer;
import app.manager.TemplateEditor;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.managers.FontManager;
import com.altarel.photo.filter.editor.models.Base;
import com.altarel.photo.filter.editor.store.view.HorizontalRecyclerView;
import com.altarel.photo.filter.editor.template.models.FontClass;
import com.altarel.photo.filter.editor.template.models.FontList;
import com.altarel.photo.filter.editor.template.models.FontStoreData;
import com.altarel.photo.filter.editor.template.models.FontsList;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FontCategoryPanel implements View.OnClickListener, FontsWheelView.OnWheelViewListener {
    private TemplateActivity activity;
    private View containerView;
    private HorizontalRecyclerView fontListView;
    private List<Base> headerItems = new ArrayList<>();
    /**
     * Rows before the items list; adapter positions below this count show the store header, so
     * adapter position = items index + headerCount.
     */
    private int headerCount = 1;
    private FontStoreData fontStoreData;
    private BaseLayer templateItem;
    private app.editor.ui.FontManager.FontSelectionListener listener;
    private List<Base> items;
    /**
     * Index into items, not an adapter position, of the highlighted category; stays unchanged when
     * refreshItems finds no match.
     */
    private int selectedCategory;
    /**
     * Index into the selected category's font list; each category switch resets it to 0.
     */
    private int selectedFont;
    private CountedAdapter adapter;
    // Static, so a panel built anew takes the previous panel's callback off the singleton.
    private static Observable.OnPropertyChangedCallback fontCountCallback;

    public FontCategoryPanel(TemplateActivity activity) {
        this.activity = activity;
    }

    /**
     * Total adapter rows, e.g. 1 header + 0 header items + 9 items gives 10; items must already be
     * built by refreshItems or this throws.
     */
    private int itemCount() {
        return headerCount + headerItems.size() + items.size();
    }

    /**
     * Reports to the listener whether the list has scrolled off its start, so the caller can show
     * or hide something.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Returns -1 when no row is fully visible and 0 while the store header is fully
            // visible; both give GONE, and any later row gives VISIBLE.
            int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if (listener != null) {
                listener.onItemChanged(pos > 0 ? View.VISIBLE : View.GONE);
            }
        }
    };

    /**
     * Rebuilds items as plain Base separators around FontClass entries, e.g. free fonts [A,B] and
     * store lists [[C],[D,E]] give [sep, A, B, sep, C, sep, D, E, sep], then matches the layer's
     * current font.
     */
    private void refreshItems() {
        items = new ArrayList<>();
        List<FontClass> freeFonts = FontManager.getInstance().loadFontConfig().getFonts();
        // With no free fonts the leading separator is skipped too, so the list starts with the
        // separator below.
        if (freeFonts.size() > 0) {
            items.add(new Base());
            for (FontClass item : freeFonts) {
                items.add(item);
            }
        }
        // Store categories follow this separator, and each store list also ends with one, so
        // separators sit between groups and at the end.
        items.add(new Base());
        List<FontsList> fontsLists;
        if (fontStoreData != null && fontStoreData.body != null)
            fontsLists = fontStoreData.body.getFontsList();
        else
            fontsLists = new ArrayList<>();
        for (FontsList fonts : fontsLists) {
            items.addAll(fonts.getFontClasses());
            items.add(new Base());
        }
        // Only a selected group layer is read: its first child gives the family and the text used
        // to look up the font; templateItem must be set, so bind() has to run first.
        BaseLayer baseLayer = templateItem.getSelectedChild();
        String lastSelectedFontClass = null;
        String fontSelectedFontList = null;
        if (baseLayer != null && baseLayer.isGroup()) {
            GroupLayer groupItem = (GroupLayer) baseLayer;
            BaseLayer firstChildItem = groupItem.getFirstChild();
            lastSelectedFontClass = firstChildItem.getFontFamily();
            fontSelectedFontList = firstChildItem.getTextContent();
            // Families are compared with underscores as spaces, so "Open_Sans" matches a category
            // named "Open Sans" in any case.
            if (lastSelectedFontClass != null) {
                lastSelectedFontClass = lastSelectedFontClass.replaceAll("_", " ");
            }
        }
        for (int i = 0; i < items.size(); i++) {
            Base base = items.get(i);
            if (base instanceof FontClass) {
                FontClass fontClass = (FontClass) base;
                // Base separators are skipped by the instanceof test; the first matching category
                // wins and ends the scan.
                if (fontClass.getName().replaceAll("_", " ").equalsIgnoreCase(lastSelectedFontClass)) {
                    selectedCategory = i;
                    List<FontList> fontLists = fontClass.getFontList();
                    // If no display name matches, selectedFont keeps its earlier value rather than
                    // falling back to 0.
                    for (int j = 0; j < fontLists.size(); j++) {
                        if (fontLists.get(j).getDisplayName().equalsIgnoreCase(fontSelectedFontList)) {
                            selectedFont = j;
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sends the category name and the font's display name to TemplateEditor for the bound layer;
     * the panel's own fields are set by the callers.
     */
    private void applyFont(FontClass fontClass, FontList fontList) {
        String tempClassName = fontClass.getName();
        String tempFontName = fontList.getDisplayName();
        TemplateEditor.getInstance().setItemFont(templateItem, tempClassName, tempFontName);
    }

    @Override
    public void onItemSelected(FontClass fontClass, FontList fontList, int position) {
        // Wheel picks from a category other than the highlighted one are ignored, so only the
        // visible wheel can change the font; the test compares instances.
        if ((FontClass) items.get(selectedCategory) == fontClass) {
            selectedFont = position;
            applyFont(fontClass, fontList);
        }
    }

    /**
     * The container is inflated once and reused, but each call makes a fresh adapter and
     * re-registers the font-count callback.
     */
    public View createView() {
        if (containerView == null) {
            containerView = LayoutInflater.from(activity).inflate(R.layout.view_horizontal_scroll_font_container_category, null);
        }
        fontListView = (HorizontalRecyclerView) containerView.findViewById(R.id.horizontal_list_view_parent);
        fontListView.setOnScrollListener(scrollListener);
        adapter = new CountedAdapter();
        // The row count is taken from itemCount() here and set again when the font count changes.
        final ViewHolderAdapter holderAdapter = new ViewHolderAdapter() {

            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                if (holder instanceof FontWheelViewHolder) {
                    FontWheelViewHolder fontWheelViewHolder = (FontWheelViewHolder) holder;
                    FontClass fontClass = (FontClass) items.get(position - headerCount);
                    fontWheelViewHolder.dummyView.setTag(position - headerCount);
                    FontsWheelView fontsWheelView = fontWheelViewHolder.wheelView;
                    fontsWheelView.setOffset(1);
                    // Adapter positions are shifted back by headerCount before they are compared
                    // with the items index in selectedCategory.
                    if (position - headerCount == selectedCategory) {
                        fontsWheelView.setSelected(true);
                        fontsWheelView.setData(fontClass, selectedFont);
                        fontsWheelView.setSelection(selectedFont);
                        fontWheelViewHolder.dummyView.setVisibility(View.GONE);
                        // The open wheel gets 8dp side padding and hides its click overlay; closed
                        // wheels reset to the first font and keep the overlay to catch taps.
                        int padding = Utils.dpToPixelsApp(8);
                        holder.itemView.setPadding(padding, 0, padding, 0);
                    } else {
                        fontsWheelView.setSelected(false);
                        fontsWheelView.setData(fontClass, 0);
                        fontsWheelView.setSelection(0);
                        fontWheelViewHolder.dummyView.setVisibility(View.VISIBLE);
                        holder.itemView.setPadding(0, 0, 0, 0);
                    }
                } else if (holder instanceof FontClassViewHolder) {
                    FontClassViewHolder fontClassViewHolder = (FontClassViewHolder) holder;
                    // The arrow is shown only when a category has more than one font, since only
                    // then does a tap open the picker.
                    if (((FontClass) items.get(position - headerCount)).getFontList().size() > 1) {
                        fontClassViewHolder.arrowView.setVisibility(View.VISIBLE);
                        if (position - headerCount == selectedCategory) {
                            fontClassViewHolder.arrowView.setImageResource(R.drawable.ic_down_arrow_selected_12dp);
                        } else
                            fontClassViewHolder.arrowView.setImageResource(R.drawable.ic_down_arrow_12dp);
                    } else
                        fontClassViewHolder.arrowView.setVisibility(View.INVISIBLE);
                    FontClass fontClass = (FontClass) items.get(position - headerCount);
                    String className = fontClass.getName().replaceAll("_", " ");
                    fontClassViewHolder.textView.setText(className);
                    String tempFontName = fontClass.getFontList().get(0).getDisplayName();
                    // The row is drawn in the category's first font, tried from assets and then
                    // through loadFont; if both return null the typeface is left unchanged.
                    Typeface mFontFace = FontUtils.loadFontFromAsset(tempFontName);
                    if (mFontFace == null)
                        mFontFace = FontUtils.loadFont(tempFontName);
                    if (mFontFace != null) {
                        fontClassViewHolder.textView.setTypeface(mFontFace);
                        fontClassViewHolder.fontTypeView.setTypeface(mFontFace);
                    }
                    if (position - headerCount == selectedCategory) {
                        fontClassViewHolder.dummyView.setVisibility(View.GONE);
                        fontClassViewHolder.overlayView.setBackground(activity.getResources().getDrawable(R.drawable.rounded_lightx_blue_drawable_8dp));
                        fontClassViewHolder.textView.setTextColor(activity.getResources().getColor(R.color.white));
                        fontClassViewHolder.fontTypeView.setTextColor(activity.getResources().getColor(R.color.white));
                    } else {
                        fontClassViewHolder.dummyView.setVisibility(View.VISIBLE);
                        fontClassViewHolder.overlayView.setBackground(activity.getResources().getDrawable(R.drawable.rounded_color_bg_selected_8dp));
                        fontClassViewHolder.textView.setTextColor(activity.getResources().getColor(R.color.grey_color_pro));
                        fontClassViewHolder.fontTypeView.setTextColor(activity.getResources().getColor(R.color.grey_color_pro));
                    }
                    int padding = Utils.dpToPixelsApp(1);
                    holder.itemView.setPadding(padding, 0, padding, 0);
                    // Both tags carry the items index, which onClick reads back as the category
                    // position.
                    fontClassViewHolder.rootView.setTag(position - headerCount);
                    fontClassViewHolder.dummyView.setTag(position - headerCount);
                } else if (holder instanceof SeparatorViewHolder) {
                    if (position - headerCount >= items.size() - 1) {
                        //last item
                        ((SeparatorViewHolder) holder).separatorFontView.setVisibility(View.GONE);
                    } else {
                        //non last item
                        ((SeparatorViewHolder) holder).separatorFontView.setVisibility(View.GONE);
                    }
                } else if (holder instanceof FontStoreViewHolder) {
                    ((FontStoreViewHolder) holder).proItemView.setVisibility(PurchaseManager.getInstance().hasPurchased() ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                // Non-negative types give wheel rows; getItemViewType here returns only -3 (store
                // header), -1 (category) or -2 (separator).
                if (viewType > -1) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.view_font_discrete, null);
                    FontWheelViewHolder holder = new FontWheelViewHolder(view);
                    holder.wheelView.setOnWheelViewListener(FontCategoryPanel.this);
                    holder.dummyView.setOnClickListener(FontCategoryPanel.this);
                    return holder;
                } else if (viewType == -1) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.view_font_normal, null);
                    FontClassViewHolder holder = new FontClassViewHolder(view);
                    holder.rootView.setOnClickListener(FontCategoryPanel.this);
                    return holder;
                } else if (viewType == -3) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.template_font_list_store_item_layout, parent, false);
                    return new FontStoreViewHolder(view);
                }

                View view = LayoutInflater.from(activity).inflate(R.layout.template_separator_view, parent, false);
                return new SeparatorViewHolder(view);
            }

            @Override
            public int getItemViewType(int position) {
                // The first headerCount positions always become the store header; items are not
                // read for them.
                if (position < headerCount) {
                    return -3;
                }
                //font categories are -1, separators -2
                return (items.get(position - headerCount) instanceof FontClass && ((FontClass) items.get(position - headerCount)).getFontList().size() >= 1) ? -1 : -2;
            }
        };
        // The row count is fixed here from the current items, so refreshItems must have run before
        // createView.
        adapter.setData(itemCount(), holderAdapter);
        fontListView.setAdapter(adapter);
        scrollToSelected();

        // Detaching the old callback first keeps only one panel's refresh logic registered on the
        // shared font count.
        if (fontCountCallback != null) {
            FontManager.getInstance().getFontCount().removeOnPropertyChangedCallback(fontCountCallback);
        }
        fontCountCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                // On a font-count change the list is rebuilt and the adapter count reset before
                // the full redraw, so new fonts show up as rows.
                refreshItems();
                adapter.setData(itemCount(), holderAdapter);
                adapter.notifyDataSetChanged();
            }
        };
        FontManager.getInstance().getFontCount().addOnPropertyChangedCallback(fontCountCallback);

        return containerView;
    }

    /**
     * Later calls replace the layer and listener; the view is only built, and passed to
     * listener.onItemClick, once the font store data arrives.
     */
    public void bind(BaseLayer templateItem, app.editor.ui.FontManager.FontSelectionListener listener) {
        this.listener = listener;
        this.templateItem = templateItem;
        app.editor.ui.FontManager.getInstance().loadFontStore(new app.editor.ui.FontManager.FontStoreCallback() {
            @Override
            public void onFontStoreLoaded(FontStoreData fontStoreData) {
                FontCategoryPanel.this.fontStoreData = fontStoreData;
                // refreshItems must come before createView, as createView reads itemCount() and so
                // needs items to be non-null.
                refreshItems();
                if (FontCategoryPanel.this.listener != null) {
                    FontCategoryPanel.this.listener.onItemClick(createView());
                }
            }
        });
    }

    public void scrollToSelected() {
        // Looks up the holder at selectedCategory's value; it is null when that row is not laid
        // out, leaving gap at 0.
        RecyclerView.ViewHolder holder = fontListView.findViewHolderForAdapterPosition(selectedCategory);
        int gap = 0;
        if (holder != null) {
            // The offset centres the row using its measured width, e.g. a 1080px screen and 200px
            // row give gap 300 and offset 540 - 300 = 240; without a holder the row's left edge
            // lands at mid-screen (offset 540).
            gap = holder.itemView.getWidth() + holder.itemView.getWidth() / 2;
        }
        ((LinearLayoutManager) fontListView.getLayoutManager()).scrollToPositionWithOffset(selectedCategory, Utils.getScreenWidth(activity) / 2 - gap);
    }

    @Override
    public void onClick(View view) {
        // Category rows and wheel overlays tag themselves with an items index; any other view,
        // such as one clicked in the picker dialog, is read below as a font pick whose tag is a
        // font index.
        if (view.getId() == R.id.rootView || view.getId() == R.id.dummyView) {
            int position = (Integer) view.getTag();
            // Tapping the category that is already selected opens the font picker when it has
            // several fonts; otherwise it only recentres.
            if (selectedCategory == position) {
                FontClass fontClass = (FontClass) items.get(selectedCategory);
                if (fontClass.getFontList().size() > 1) {
                    ((ImageView) view.findViewById(R.id.img_up_down_arrow)).setImageResource(R.drawable.ic_up_arrow_selected_12dp);
                    FontPickerDialog category = new FontPickerDialog();
                    // The dialog is anchored at the tapped row's x position and width and starts
                    // on the current font; its item clicks come back through this same method.
                    category.setAnchor((int) view.getX(), view.getWidth());
                    category.setFontClass(fontClass);
                    category.setSelectedIndex(selectedFont);
                    category.setItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FontCategoryPanel.this.onClick(view);
                        }
                    });
                    category.show(activity.getSupportFragmentManager(), "popupDialogFrgament");
                } else
                    scrollToSelected();
            } else {
                // The old index is kept so both the old and the new rows can be redrawn; adding
                // headerCount turns items indexes into adapter positions.
                int v = selectedCategory;
                selectedCategory = position;
                selectedFont = 0;
                adapter.notifyItemChanged(v + headerCount);
                adapter.notifyItemChanged(selectedCategory + headerCount);
                FontClass fontClass = (FontClass) items.get(selectedCategory);
                // Switching category always applies that category's first font, so a category must
                // hold at least one font.
                applyFont(fontClass, fontClass.getFontList().get(selectedFont));
                scrollToSelected();
            }
        } else {
            // A font pick keeps the current category and applies the tagged font index from its
            // list.
            selectedFont = (Integer) view.getTag();
            FontClass fontClass = (FontClass) items.get(selectedCategory);
            applyFont(fontClass, fontClass.getFontList().get(selectedFont));
            scrollToSelected();
        }
    }

    public static class FontWheelViewHolder extends RecyclerView.ViewHolder {
        public FontsWheelView wheelView;
        public View dummyView;

        public FontWheelViewHolder(View view) {
            super(view);
            wheelView = view.findViewById(R.id.discrete);
            dummyView = view.findViewById(R.id.dummyView);
        }
    }

    public static class FontClassViewHolder extends RecyclerView.ViewHolder {
        public View dummyView;
        public View rootView;
        public TextView textView;
        public View overlayView;
        public ImageView arrowView;
        public TextView fontTypeView;

        public FontClassViewHolder(View view) {
            super(view);
            dummyView = view.findViewById(R.id.dummyView);
            rootView = view.findViewById(R.id.rootView);
            textView = view.findViewById(R.id.textView);
            overlayView = view.findViewById(R.id.overlay);
            arrowView = view.findViewById(R.id.img_up_down_arrow);
            fontTypeView = view.findViewById(R.id.tv_fontType);
        }
    }

    /**
     * Not static because its clicks use the panel's activity and listener.
     */
    public class FontStoreViewHolder extends RecyclerView.ViewHolder {
        private View proItemView;

        public FontStoreViewHolder(View view) {
            super(view);
            proItemView = view.findViewById(R.id.proItemTool);
            // Adding fonts needs a purchase; without one the tap opens the purchase flow from the
            // store promotion banner instead.
            view.findViewById(R.id.add_font_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PurchaseManager.getInstance().hasPurchased()) {
                        activity.pickFont();
                    } else {
                        activity.openPurchase(Constants.PurchaseIntentType.STORE_PROMOTION_BANNER);
                    }
                }
            });
            // The store tile does not change the font; it only tells the listener to clear its
            // selection.
            view.findViewById(R.id.storeContainer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSelectionCleared();
                    }
                }
            });
        }
    }

    /**
     * Both separator views start hidden, and binding sets separatorFontView to GONE again, so
     * separator rows take up only their own layout's space.
     */
    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {
        public View separatorView;
        public View separatorFontView;

        public SeparatorViewHolder(View view) {
            super(view);
            Utils.dpToPixelsApp(8);

            separatorView = view.findViewById(R.id.separatorView);
            separatorFontView = view.findViewById(R.id.separatorViewFont);

            separatorView.setVisibility(View.GONE);
            separatorFontView.setVisibility(View.GONE);
        }
    }
}

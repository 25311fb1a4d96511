/*
 * Builds a bottom panel whose horizontal tab strip lists a set of modes and highlights the
 * selected one. A constructor picks the mode list. Then one of the create*View methods inflates a
 * layout, finds tabLayout and calls setupTabs, which builds the adapter. Taps pass through the
 * holder's click listener and then itemClickListener, which updates filterType, tells
 * filterListener and refreshes the strip. selectedType drives the bold font and selected state at
 * bind time. filterType holds the last chosen filter and is changed by taps and selectFilter.
 */
package app.editor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.LayerFilterCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.TemplateTabBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.models.InstaModes;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.List;

public class BottomViewController {
    protected RecyclerView tabLayout;
    protected RecyclerView recyclerView;

    private View rootView;

    private LayerEnums.FilterType filterType = LayerEnums.FilterType.FOCUS_NONE;

    private CountedAdapter adapter;

    private PhotoEditorBaseActivity activity;

    private List<InstaModes.InstaMode> modes;

    /**
     * This is compared by reference with each mode's getMode() at bind time. Its value decides
     * which tab is bold and selected.
     */
    private Enum selectedType;

    private LinearLayout bottomActionBar;

    private LayerFilterCallback filterListener;

    /**
     * When true, the text constructor loads the font modes and createTextEditView selects the
     * first tab. When false, it loads the edit modes and selects the second.
     */
    private boolean firstTabDefault = false;

    public static class ModeViewHolder extends RecyclerView.ViewHolder {
        private TemplateTabBinding binding;

        public ModeViewHolder(TemplateTabBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }


    public BottomViewController(Context context, LayerEnums.FilterType type, boolean firstTabDefault, LayerEnums.FilterType filterType, LayerFilterCallback filterListener) {
        activity = (PhotoEditorBaseActivity) context;

        this.filterType = filterType;
        this.filterListener = filterListener;
        this.firstTabDefault = firstTabDefault;

        // The mode list comes from firstTabDefault. The type argument plays no part here.
        if (!firstTabDefault) {
            InstaModes instaModes = FilterCreater.buildTextEditModes(context);
            this.modes = instaModes.getModes();

        } else {
            InstaModes instaModes = FilterCreater.buildTextFontModes(context);

            this.modes = instaModes.getModes();
        }
    }

    public BottomViewController(Context context, LayerEnums.FilterType type, LayerFilterCallback filterListener) {
        activity = (PhotoEditorBaseActivity) context;

        this.filterType = type;
        this.filterListener = filterListener;

        // Only SHAPE, TEXT and FREEHAND_IMAGE_OPTIONS assign modes. For any other type, modes
        // stays unset.
        if (type == LayerEnums.FilterType.SHAPE) {
            InstaModes instaModes = FilterCreater.buildShapeMenuModes(context);
            this.modes = instaModes.getModes();

        } else if (type == LayerEnums.FilterType.TEXT) {
            InstaModes instaModes = FilterCreater.buildTextFullModes(context);
            this.modes = instaModes.getModes();
        } else if (type == LayerEnums.FilterType.FREEHAND_IMAGE_OPTIONS) {
            InstaModes instaModes = FilterCreater.buildShapeModes(context);
            this.modes = instaModes.getModes();
        }
    }

    // Function for create tab
    private void setupTabs() {
        // tabLayout must already be assigned, which is why each create*View method finds it before
        // calling this.
        int count = modes.size();
        if (count > 0) {
            // Every call resets the selection to the first mode.
            selectedType = modes.get(0).getMode();
            // The adapter and layout manager are built once. Later calls only update the item
            // count.
            if (adapter == null) {
                adapter = new CountedAdapter();
                adapter.setData(count, new ViewHolderAdapter() {
                    @Override
                    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                        // This guards against an adapter count that is larger than the current
                        // mode list.
                        if (position >= modes.size()) {
                            return;
                        }
                        ModeViewHolder modeHolder = (ModeViewHolder) holder;
                        InstaModes.InstaMode currentMode = modes.get(position);
                        modeHolder.binding.optionsText.setText(currentMode.getLabel());

                        if (currentMode.getMode() == selectedType) {
                            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, modeHolder.binding.optionsText);
                        } else {
                            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, modeHolder.binding.optionsText);
                        }

                        if (currentMode.getMode() == selectedType) {
                            modeHolder.itemView.setSelected(true);
                        } else {
                            modeHolder.itemView.setSelected(false);
                        }
                        modeHolder.itemView.setTag(currentMode);

                        // With three or four modes, the label width is set to a quarter of the
                        // screen width.
                        if (modes.size() == 3 || modes.size() == 4)
                            modeHolder.binding.optionsText.setWidth(Utils.getScreenWidth(activity) / 4);

                    }

                    @Override
                    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                        int size = modes.size();
                        ModeViewHolder mh;
                        // More than four modes get fixed 20dp side margins and their own width, so
                        // the strip scrolls. Four or fewer split the screen width evenly: four
                        // modes on a 1080-pixel screen get 270 each.
                        if (size > 4) {
                            mh = new ModeViewHolder(TemplateTabBinding.inflate(LayoutInflater.from(activity)));
                            ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) mh.binding.optionsText.getLayoutParams();
                            lp.leftMargin = Utils.dpToPixelsApp(20);
                            lp.rightMargin = Utils.dpToPixelsApp(20);
                        } else {
                            mh = new ModeViewHolder(TemplateTabBinding.inflate(LayoutInflater.from(activity)));
                            ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) mh.binding.optionsText.getLayoutParams();
                            lp.leftMargin = 0;
                            lp.rightMargin = 0;
                            lp.width = (Utils.getScreenWidth(activity) / size);
                        }
                        // The tag read here is set in bindViewHolder, so the click depends on the
                        // holder having been bound.
                        mh.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                InstaModes.InstaMode currentMode = (InstaModes.InstaMode) v.getTag();
                                // A TEXT_EDIT tap leaves the highlight as it is, but it is still
                                // passed on to itemClickListener below.
                                if (!currentMode.getMode().name().equals("TEXT_EDIT")) {
                                    selectedType = currentMode.getMode();
                                    // The cast works only if every mode in the list is a
                                    // LayerEnums.FilterType.
                                    filterType = (LayerEnums.FilterType) currentMode.getMode();
                                    adapter.notifyDataSetChanged();
                                }

                                // The field is read when the click happens, by which point the
                                // field initializer has already run.
                                if (itemClickListener != null)
                                    itemClickListener.onClick(v);

                            }
                        });

                        return mh;

                    }

                    @Override
                    public int getItemViewType(int position) {
                        return 0;
                    }
                });
                tabLayout.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                tabLayout.setAdapter(adapter);
            } else {

                adapter.refreshCount(count);
            }
        } else {
            if (adapter != null) {
                adapter.refreshCount(0);
            }
        }
    }

    private void refreshSelection() {
        selectFilter(filterType);
    }

    /**
     * This is the second step of a tap, after the holder's own listener. It reports the new filter
     * through filterListener and then re-runs selectFilter.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InstaModes.InstaMode currentMode = (InstaModes.InstaMode) v.getTag();

            // The cast requires every mode in the list to be a LayerEnums.FilterType.
            filterType = (LayerEnums.FilterType) currentMode.getMode();
            // filterListener comes from the constructor, and this call dereferences it with no
            // null check.
            filterListener.onFilterTypeChanged((LayerEnums.FilterType) currentMode.getMode());

            refreshSelection();
        }
    };

    public LinearLayout getBottomActionBar() {
        return bottomActionBar;
    }

    public View createTextEditView(ViewGroup parent) {
        // The three create*View methods follow the same order: inflate, find views, build tabs,
        // refresh, set selection.
        rootView = LayoutInflater.from(activity).inflate(R.layout.text_edit_bottom_view, parent, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setVisibility(View.GONE);
        tabLayout = (RecyclerView) rootView.findViewById(R.id.tabLayout);
        bottomActionBar = (LinearLayout) rootView.findViewById(R.id.bottomActionBar);

        // setupTabs has to run before refreshSelection, because selectFilter calls
        // notifyDataSetChanged on the adapter.
        setupTabs();
        refreshSelection();
        // This runs after setupTabs reset the selection to the first mode. Rows are bound during
        // the next layout pass, so the value set here is the one they show. The else branch needs
        // at least two modes.
        if (firstTabDefault)
            selectedType = modes.get(0).getMode();
        else
            selectedType = modes.get(1).getMode();
        return rootView;

    }

    public View createShapeMenuView(ViewGroup parent) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.shape_menu_bottom_view, parent, false);
        tabLayout = (RecyclerView) rootView.findViewById(R.id.tabLayoutShape);
        bottomActionBar = (LinearLayout) rootView.findViewById(R.id.bottomActionBar);

        setupTabs();
        refreshSelection();
        // The shape menu keeps the first mode selected.
        selectedType = modes.get(0).getMode();
        return rootView;

    }

    public View createFreestyleView(ViewGroup parent) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.text_freestyle_bottom_view, parent, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setVisibility(View.GONE);
        tabLayout = (RecyclerView) rootView.findViewById(R.id.tabLayoutShape);
        bottomActionBar = (LinearLayout) rootView.findViewById(R.id.bottomActionBar);

        setupTabs();
        refreshSelection();
        // The freestyle view selects the second mode, so its list needs at least two entries.
        selectedType = modes.get(1).getMode();


        return rootView;

    }


    public void selectFilter(LayerEnums.FilterType type) {
        // A TEXT_EDIT request changes nothing. Otherwise filterType is updated and the tabs are
        // redrawn, while selectedType is left as it is.
        if ((!isLocked()) && (!LayerEnums.FilterType.TEXT_EDIT.equals(type))) {
            filterType = type;
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isLocked() {
        return false;
    }
}

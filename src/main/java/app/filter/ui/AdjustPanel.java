/*
 * Builds a horizontal strip of adjustment options for one layer, plus a shared two-way slider that
 * edits whichever option is selected. createView must run first: it stores the layer, loads the
 * options, gives the adapter this object as its row binder and moves the slider to the selected
 * option's stored value. Tapping a row changes selectedOption, moves the slider to that option's
 * value and rebinds every row, so only the selected row is highlighted and can show progress.
 * onItemChecked takes a new value, mirrors it on the selected row and writes it to the layer
 * through BlendLayerManager.
 */
package app.filter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.CountedAdapter;
import app.callback.ItemCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.BlendAdjustmentBinding;
import app.editor.options2.FilterOption;
import app.editor.options2.OptionFactory;
import app.editor.ui.ProgressToolView;
import app.filter.layers.BaseLayer;

import com.altarel.photo.filter.editor.blend.BlendLayerManager;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.protools.view.TwoWaySlider;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.view.BaseToolView2;

import app.layer.Layer;

import java.util.List;

public class AdjustPanel extends BaseToolView2 implements ViewHolderAdapter<CountedAdapter.CountedViewHolder>, ItemCallback {

    /**
     * Layer being edited, set by createView; binding, tapping and value changes all read its
     * settings, so they depend on createView having run.
     */
    private Layer layer;
    private BlendAdjustmentBinding binding;
    private TwoWaySlider slider;
    private BaseLayer host;

    public AdjustPanel(Context activity, ToolFragment fragment) {
        super(activity, fragment);
    }

    private List<FilterOption> options;
    /**
     * Option that the slider and onItemChecked act on; it keeps its value across createView calls,
     * so a reopened panel starts on the last option chosen.
     */
    private FilterCreater.OptionType selectedOption = FilterCreater.OptionType.BRIGHTNESS;

    private CountedAdapter adapter;
    /**
     * Row view of the selected option, captured in bindViewHolder; it stays null until that row
     * has been bound at least once.
     */
    private ProgressToolView selectedItem;



    @Override
    public void onItemChecked(View view, int index, boolean removed) {
        // Keeps the selected row's progress in step with the value that is written to the layer.
        if (selectedItem != null)
            selectedItem.setProgressValue(index);
        BlendLayerManager.getInstance().setLayerOption(layer, selectedOption, index);
    }

    @Override
    public void onItemClick(View view) {
        // Ends the ADJUSTMENT option only while BlendLayerManager.optionsLocked is set; a long
        // press begins it under the same condition.
        if (BlendLayerManager.optionsLocked)
            BlendLayerManager.getInstance().endOption(FilterCreater.OptionType.ADJUSTMENT);
    }

    @Override
    public void onItemLongPress(View view) {
        if (BlendLayerManager.optionsLocked)
            BlendLayerManager.getInstance().beginOption(FilterCreater.OptionType.ADJUSTMENT);
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so every row is a ProgressToolView.
        return 0;
    }

    @Override
    public CountedAdapter.CountedViewHolder createViewHolder(ViewGroup parent, int viewType) {
        ProgressToolView view = new ProgressToolView(parent.getContext());
        view.setEnabled(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the row position set in bindViewHolder, used here as an index into
                // options.
                int tag = (int) v.getTag();
                selectedOption = options.get(tag).getType();
                slider.setProgress(layer.getSettings().getValues().getValue(selectedOption));
                // All rows are rebound because both the old and the new selected row must swap
                // their highlight, progress enabling and the selectedItem reference.
                adapter.notifyDataSetChanged();
            }
        });
        return new CountedAdapter.CountedViewHolder(view);
    }

    @Override
    public void bindViewHolder(int pos, CountedAdapter.CountedViewHolder holder) {
        FilterOption option = options.get(pos);
        holder.itemView.setSelected(option.getType() == selectedOption);
        holder.itemView.setTag(pos);
        ProgressToolView view = (ProgressToolView) holder.itemView;
        view.setTitle(option.getName());
        if (option.getType() == selectedOption)
            selectedItem = view;
        view.applyState(option.getType() == selectedOption, false);
        view.setImageResource(option.getValue());
        // Each row shows its own stored value, not only the selected one.
        view.setProgressValue(layer.getSettings().getValues().getValue(option.getType()));
        view.setEnableProgress(option.getType() == selectedOption);
        view.setTag(pos);
    }

    @Override
    public View getPopulatedView() {
        // Returns no view; createView builds and returns the panel instead.
        return null;
    }

    public View createView(Layer host) {
        this.layer = host;
        binding = BlendAdjustmentBinding.inflate(LayoutInflater.from(activity));
        options = OptionFactory.getEditOptions(this.host, FilterCreater.OptionType.ADJUSTMENT);
        adapter = new CountedAdapter();
        // The adapter receives the row count and this object, which creates and binds each row.
        adapter.setData(options.size(), this);
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        binding.recyclerView.setLayoutManager(manager);
        binding.recyclerView.setAdapter(adapter);

        // The fragment must be an EditorFragment here, otherwise the cast throws
        // ClassCastException.
        slider = ((EditorFragment) fragment).getTwoWaySlider();
        slider.setProgress(host.getSettings().getValues().getValue(selectedOption));
        // The panel itself listens to the slider.
        slider.setOnSeekBarChangeListener(this);
        slider.setVisibility(View.VISIBLE);
        return binding.getRoot();
    }
}

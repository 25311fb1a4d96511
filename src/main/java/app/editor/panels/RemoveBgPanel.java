/*
 * An AdjustmentPanel whose overlay and category lists and progress bar come from one
 * PortraitRemoveBgBinding, inflated once and reused across createView calls. The category list has
 * one header cell; tapping it clears the overlay selection and puts the base bitmap back through
 * setImageWithSave. refresh syncs the adjustment sliders first, then re-reads the base as an
 * Overlay and reapplies it.
 */
package app.editor.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.databinding.PortraitRemoveBgBinding;
import app.filters.EditorViewModel;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.portrait.models.Overlay;

public class RemoveBgPanel extends AdjustmentPanel {
    private PortraitRemoveBgBinding removeBgBinding;
    private RecyclerView.ViewHolder cellHolder;

    /**
     * removeBgBinding stays null until createView, so these getters throw if called earlier.
     */
    @Override
    protected RecyclerView getOverlayRecyclerView() {
        return removeBgBinding.itemRecycler;
    }

    @Override
    protected RecyclerView getCategoryRecyclerView() {
        return removeBgBinding.titleRecycler;
    }

    @Override
    protected ProgressBar getProgressBar() {
        return removeBgBinding.progressBar;
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
    }

    @Override
    public View createView(PhotoEditorBaseActivity activity, int i) {
        this.activity = activity;
        // The binding is kept, so list and slider state survive when the panel is shown again.
        if (removeBgBinding == null) {
            removeBgBinding = PortraitRemoveBgBinding.inflate(LayoutInflater.from(activity));
        }
        // The overlay is re-read from the view model each time the view is created, so it follows
        // the current base.
        overlay = (Overlay) EditorViewModel.getInstance().getBase();
        showProgress(false);
        // Detaching first lets the same root be added to a new container without an
        // IllegalStateException.
        if (removeBgBinding.getRoot().getParent() != null) {
            ((ViewGroup) removeBgBinding.getRoot().getParent()).removeView(removeBgBinding.getRoot());
        }
        return removeBgBinding.getRoot();
    }

    @Override
    public void refresh() {

        // Before createView, refresh does nothing, not even the slider sync in the superclass.
        if (removeBgBinding != null) {
            super.refresh();
            overlay = (Overlay) EditorViewModel.getInstance().getBase();
            applyOverlay(overlay, true);
        }

    }

    @Override
    protected void onCategoryBound(int position) {
        super.onCategoryBound(position);
        // Position 0 is the header cell. Its background and tick are visible only while useDefault
        // is set, marking the no-overlay state.
        if (position == 0) {
            // cellHolder holds the most recently created header holder, which is the one these
            // lookups change.
            cellHolder.itemView.findViewById(R.id.viewBg_cell).setVisibility(useDefault ? View.VISIBLE : View.GONE);
            cellHolder.itemView.findViewById(R.id.img_tick_cell).setVisibility(useDefault ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    protected RecyclerView.ViewHolder createCategoryViewHolder(int position) {
        // Header cell that clears the overlay and restores the base image
        cellHolder = new CountedAdapter.CountedViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_remove_bg_transparent_cell,null,false));
        cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting null with NONE_TAG clears the overlay choice. ensureBaseBitmap runs
                // before baseBitmap is read so that setImageWithSave gets the base image.
                selectOverlay(null, categoryId, NONE_TAG, false, true);
                ensureBaseBitmap();
                EditorViewModel.getInstance().setImageWithSave(baseBitmap, null, categoryId, overlayTag, false, true);
            }
        });
        return cellHolder;
    }

    /**
     * One header, matching the single cell built in createCategoryViewHolder.
     */
    @Override
    protected int getHeaderCount(){return 1;}
    @Override
    protected int getLayoutResId() {
        return 21;
    }
}

/*
 * Builds a stacked view for drawing a custom shape: a GPUImageView showing the current bitmap,
 * with a ShapeDrawView over it that gets the same bitmap and the incoming metadata. The undo and
 * redo taps go to the drawing view, and refreshControls then copies its canUndo and canRedo into
 * the action bar's button states. setupToolbar has to run after shapeView exists for those states
 * to be set at all. Next turns the drawn shape into ShapeEditFragment arguments.
 */
package app.shape.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ui.CutoutActionBar;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.models.ShapeMetadata;
import com.altarel.photo.filter.editor.shape.activities.ShapeActivity;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.view.ShapeDrawView;

import java.util.ArrayList;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Draws a custom shape (line or curve points) over the photo. Next, shown to buyers only (see
 * CutoutActionBar.updateProVisibility), opens ShapeEditFragment with the drawn shape.
 */
public class CustomShapeFragment extends ToolFragment implements View.OnClickListener {
    private ShapeDrawView shapeView;
    private CutoutActionBar actionBar;
    /**
     * Tool entries for the action bar, filled from the catalog on the first view creation only.
     */
    private final ArrayList<Filters.Filter> filters = new ArrayList<>();

    /**
     * Undo and redo of the action bar; the tapped view's tag is the tool's filter.
     */
    public final View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FilterCreater.FilterType type = ((Filters.Filter) view.getTag()).getFilterType();
            if (type == FilterCreater.FilterType.SHAPE_CUSTOM_UNDO) {
                shapeView.undoIfAvailable();
            } else if (type == FilterCreater.FilterType.SHAPE_CUSTOM_REDO) {
                shapeView.redoIfAvailable();
            }
            refreshControls();
        }
    };

    /**
     * Delegates so both shape fragments build their arguments bundle the same way.
     */
    public static Bundle createArguments(ShapeMetadata metadata) {
        return ShapeEditFragment.createArguments(metadata);
    }

    public ArrayList<Filters.Filter> getFilters() {
        return filters;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A recreated view keeps the existing list instead of appending the catalog entries a
        // second time.
        if (filters.isEmpty()) {
            filters.addAll(FilterCatalog.getShapeCustomFilters(getActivity()).getItems());
        }
        // Without arguments the drawing view is built with null metadata.
        ShapeMetadata metadata = getArguments() == null ? null : (ShapeMetadata) getArguments().getSerializable("metadata");
        FrameLayout layout = new FrameLayout(getActivity());
        // The picture shows in a GPUImageView under the overlay, which reads its pan and zoom.
        GPUImageView gpuImageView = new GPUImageView(getActivity());
        gpuImageView.setImage(PhotoApplication.getInstance2().getCurrentBitmap());
        layout.addView(gpuImageView);
        // The overlay and the image view are given the same current bitmap, so both show the same
        // picture.
        shapeView = new ShapeDrawView(getActivity(), this, metadata).setBitmap(PhotoApplication.getInstance2().getCurrentBitmap()).setGpuImageView(gpuImageView);
        layout.addView(shapeView);
        rootView = layout;
        // Runs only after shapeView is assigned, so refreshControls passes its null check and the
        // buttons start with the real undo and redo states.
        setupToolbar();
        return layout;
    }

    @Override
    public void setupToolbar() {
        actionBar = new CutoutActionBar(getActivity(), getString(R.string.string_shape), this, this);
        ((ShapeActivity) getActivity()).setActionBar(actionBar);
        actionBar.updateProVisibility();
        refreshControls();
    }

    public void refreshControls() {
        // Does nothing until both the action bar and the drawing view exist, since either may
        // still be null when this is called.
        if (actionBar != null && shapeView != null) {
            actionBar.setUndoState(shapeView.canUndo());
            actionBar.setRedoState(shapeView.canRedo());
        }
    }

    @Override
    public void onClick(View view) {
        ShapeActivity shapeActivity = (ShapeActivity) getActivity();
        switch (view.getId()) {
            case R.id.btnNext:
                ShapeEditFragment fragment = new ShapeEditFragment();
                // The shape as drawn so far becomes the metadata handed to the editing step.
                fragment.setArguments(ShapeEditFragment.createArguments((ShapeMetadata) shapeView.getMetadataFromShapeInfo()));
                shapeActivity.attachFragment(fragment, true);
                break;
            case R.id.btnBack:
                shapeActivity.onBackPressed();
                break;
        }
    }
}

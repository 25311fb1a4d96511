/*
 * Shows every shape mode in a four-column grid and, on a tap, opens the next editing step. Each
 * cell is an ImageView whose picture is the resource held by the mode's getPosition. select sets
 * the tapped mode's style on the incoming metadata, or on fresh metadata if none came in. It then
 * chooses CustomShapeFragment for the two custom styles and ShapeEditFragment for all others, and
 * attaches that fragment.
 */
package app.shape.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.BaseAdapter;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.InstaModes;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.models.ShapeMetadata;
import com.altarel.photo.filter.editor.shape.activities.ShapeActivity;
import com.altarel.photo.filter.editor.util.FilterCatalog;

import java.util.ArrayList;

/**
 * The list of shapes. A tap on a drawn shape opens ShapeEditFragment with that style, keeping the
 * rest of the given metadata ("metadata"); the line and curve entries open CustomShapeFragment.
 */
public class ShapeSelectionFragment extends ToolFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final ArrayList<InstaModes.InstaMode> modes = FilterCatalog.getShapeModes(getActivity()).getModes();
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(4);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return modes.size();
            }

            @Override
            public Object getItem(int position) {
                return modes.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused only when it is already an ImageView; otherwise a new
                // one is made.
                ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                // The minimum height is eight times the half-margin dimension, so every cell is
                // the same height.
                imageView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half) * 8);
                // getPosition holds a drawable resource id here, not a list index.
                imageView.setImageResource(modes.get(position).getPosition());
                return imageView;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> select(modes.get(position)));
        rootView = grid;
        return grid;
    }

    private void select(InstaModes.InstaMode mode) {
        // Metadata is read from this fragment's own arguments, so the style chosen here is added
        // to whatever the earlier step passed in.
        ShapeMetadata metadata = getArguments() == null ? null : (ShapeMetadata) getArguments().getSerializable("metadata");
        if (metadata == null) {
            metadata = new ShapeMetadata();
        }
        // Every mode in the catalog has to carry a ShapeStyleType, or this cast throws
        // ClassCastException.
        metadata.styleType = (LayerEnums.ShapeStyleType) mode.getMode();
        boolean custom = mode.getMode() == LayerEnums.ShapeStyleType.SHAPE_STYLE_CUSTOM_LINE
                || mode.getMode() == LayerEnums.ShapeStyleType.SHAPE_STYLE_CUSTOM_SPLINE;
        // Only the custom line and custom spline styles go to freehand drawing. Both targets take
        // their arguments in the ShapeEditFragment format.
        ToolFragment fragment = custom ? new CustomShapeFragment() : new ShapeEditFragment();
        fragment.setArguments(ShapeEditFragment.createArguments(metadata));
        ((ShapeActivity) getActivity()).attachFragment(fragment, true);
    }
}

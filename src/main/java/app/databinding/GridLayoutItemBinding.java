/*
 * Gives typed access to the views of grid_layout_item_layout under a ConstraintLayout root. bind
 * requires a background view and an image view to be present. inflate creates the tree and then
 * runs the same bind check, so both entry points fail with the same missing-view exception.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class GridLayoutItemBinding implements ViewBinding {

    @NonNull
    public final View background;
    @NonNull
    private final ConstraintLayout root;

    private GridLayoutItemBinding(@NonNull ConstraintLayout root, @NonNull View background, @NonNull AppCompatImageView image) {
        this.root = root;
        this.background = background;
    }

    @NonNull
    public static GridLayoutItemBinding bind(@NonNull View rootView) {
        // Lookups run background first and then image; id is overwritten before each one, so the
        // message below names the view that was missing.
        int id = R.id.background;
        View background = ViewBindings.findChildViewById(rootView, id);
        if (background != null) {
            id = R.id.image;
            AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image != null) {
                return new GridLayoutItemBinding((ConstraintLayout) rootView, background, image);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static GridLayoutItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only so the inflater can produce matching layout params; adding the
        // view to parent happens separately below.
        View root = inflater.inflate(R.layout.grid_layout_item_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.root;
    }

}

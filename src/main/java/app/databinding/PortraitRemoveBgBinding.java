/*
 * Gives typed access to a progress bar and two recycler views inside a layout rooted in a
 * ConstraintLayout. inflate builds the tree and passes it to bind. bind looks up the three views
 * in order and throws a NullPointerException naming the first id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PortraitRemoveBgBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ProgressBar progressBar;

    public final RecyclerView itemRecycler;

    public final RecyclerView titleRecycler;

    private PortraitRemoveBgBinding(ConstraintLayout rootView
            , ProgressBar progressBar
            , RecyclerView itemRecycler
            , RecyclerView titleRecycler) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.itemRecycler = itemRecycler;
        this.titleRecycler = titleRecycler;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static PortraitRemoveBgBinding inflate(LayoutInflater inflater) {
        // Builds a detached tree: with no parent, the root gets no layout params from one, and
        // nothing is added.
        return inflate(inflater, null, false);
    }

    public static PortraitRemoveBgBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the parent's layout params apply, then added by hand when
        // asked; true with a null parent throws from addView.
        View root = inflater.inflate(R.layout.layout_portrait_remove_bg, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PortraitRemoveBgBinding bind(View rootView) {
        // id is set before each lookup, so the error path below reports the view that was missing.
        int id;
        missingId:
        {
            id = R.id.progressBar_changeBG;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.recy_change_bg_item;
            RecyclerView itemRecycler = ViewBindings.findChildViewById(rootView, id);
            if (itemRecycler == null) {
                break missingId;
            }

            id = R.id.recy_change_bg_title;
            RecyclerView titleRecycler = ViewBindings.findChildViewById(rootView, id);
            if (titleRecycler == null) {
                break missingId;
            }

            // The cast requires the layout root to be a ConstraintLayout.
            return new PortraitRemoveBgBinding((ConstraintLayout) rootView
                    , progressBar
                    , itemRecycler
                    , titleRecycler);
        }
        // Reached only through a break, with id still holding the failed lookup's id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

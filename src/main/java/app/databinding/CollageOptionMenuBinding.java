/*
 * Gives typed access to the views of collage_option_menu_layout so callers need no view lookups by
 * id. inflate builds the view tree and then calls bind, and bind can also wrap a tree that already
 * exists. bind finds the required children and stops at the first one that is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;

public final class CollageOptionMenuBinding implements ViewBinding {

    @NonNull
    public final UiControlButtons bottomButtons;
    @NonNull
    public final LinearLayout moreOptions;
    @NonNull
    private final LinearLayout root;

    private CollageOptionMenuBinding(@NonNull LinearLayout root, @NonNull UiControlButtons bottomButtons, @NonNull LinearLayout moreOptions) {
        this.root = root;
        this.bottomButtons = bottomButtons;
        this.moreOptions = moreOptions;
    }

    /**
     * Looks up bottomButtons and then moreOptions, setting id before each lookup so the exception
     * names whichever view was not found.
     */
    @NonNull
    public static CollageOptionMenuBinding bind(@NonNull View rootView) {
        int id = R.id.bottomButtons;
        UiControlButtons bottomButtons = ViewBindings.findChildViewById(rootView, id);
        if (bottomButtons != null) {
            id = R.id.moreOptions;
            LinearLayout moreOptions = ViewBindings.findChildViewById(rootView, id);
            if (moreOptions != null) {
                // rootView itself must be a LinearLayout; a different root type makes this cast
                // throw ClassCastException.
                return new CollageOptionMenuBinding((LinearLayout) rootView, bottomButtons, moreOptions);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static CollageOptionMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater build layout params that match
        // parent, while attaching stays a separate step.
        View root = inflater.inflate(R.layout.collage_option_menu_layout, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null, or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

}

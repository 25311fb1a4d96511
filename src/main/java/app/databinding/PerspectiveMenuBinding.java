/*
 * Binds perspective_menu_layout: a center guideline, horizontal and vertical text views with their
 * angle texts, the sugessionText view and a viewMain group, all under a ConstraintLayout root.
 * bind resolves each child by id in a fixed order and stops at the first one that is absent,
 * throwing with that id's resource name. inflate builds the tree and hands it to bind, and getRoot
 * returns the root that bind received.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class PerspectiveMenuBinding implements ViewBinding {

    @NonNull
    public final AppCompatTextView horizontal;
    @NonNull
    public final AppCompatTextView horizontalAngle;
    @NonNull
    public final AppCompatTextView suggestionText;
    @NonNull
    public final AppCompatTextView vertical;
    @NonNull
    public final AppCompatTextView verticalAngle;
    /**
     * A ConstraintLayout Group, so changing its visibility applies to every view the group
     * references, not only to one child.
     */
    @NonNull
    public final Group viewMain;
    @NonNull
    private final ConstraintLayout root;

    private PerspectiveMenuBinding(@NonNull ConstraintLayout root, @NonNull Guideline center, @NonNull AppCompatTextView horizontal, @NonNull AppCompatTextView horizontalAngle, @NonNull AppCompatTextView suggestionText, @NonNull AppCompatTextView vertical, @NonNull AppCompatTextView verticalAngle, @NonNull Group viewMain) {
        this.root = root;
        this.horizontal = horizontal;
        this.horizontalAngle = horizontalAngle;
        this.suggestionText = suggestionText;
        this.vertical = vertical;
        this.verticalAngle = verticalAngle;
        this.viewMain = viewMain;
    }

    @NonNull
    public static PerspectiveMenuBinding bind(@NonNull View rootView) {
        // Checks seven ids in this order: center, horizontal, horizontal_angle, sugessionText,
        // vertical, vertical_angle, viewMain. Each nested if runs only when the lookup before it
        // found its view. For example, if vertical_angle is absent the chain stops there, viewMain
        // is never checked, and id still holds R.id.vertical_angle for the message.
        int id = R.id.center;
        Guideline center = ViewBindings.findChildViewById(rootView, id);
        if (center != null) {
            id = com.altarel.photo.filter.editor.R.id.horizontal;
            AppCompatTextView horizontal = ViewBindings.findChildViewById(rootView, id);
            if (horizontal != null) {
                id = com.altarel.photo.filter.editor.R.id.horizontal_angle;
                AppCompatTextView horizontalAngle = ViewBindings.findChildViewById(rootView, id);
                if (horizontalAngle != null) {
                    id = com.altarel.photo.filter.editor.R.id.sugessionText;
                    AppCompatTextView suggestionText = ViewBindings.findChildViewById(rootView, id);
                    if (suggestionText != null) {
                        id = com.altarel.photo.filter.editor.R.id.vertical;
                        AppCompatTextView vertical = ViewBindings.findChildViewById(rootView, id);
                        if (vertical != null) {
                            id = com.altarel.photo.filter.editor.R.id.vertical_angle;
                            AppCompatTextView verticalAngle = ViewBindings.findChildViewById(rootView, id);
                            if (verticalAngle != null) {
                                id = com.altarel.photo.filter.editor.R.id.viewMain;
                                Group viewMain = ViewBindings.findChildViewById(rootView, id);
                                if (viewMain != null) {
                                    // The root passed to bind must itself be a ConstraintLayout,
                                    // or this cast throws ClassCastException.
                                    return new PerspectiveMenuBinding((ConstraintLayout) rootView, center, horizontal, horizontalAngle, suggestionText, vertical, verticalAngle, viewMain);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its full resource name, so the
        // NullPointerException text names the layout entry that is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static PerspectiveMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false keeps control of attaching here, while parent still
        // supplies layout params.
        View root = inflater.inflate(com.altarel.photo.filter.editor.R.layout.perspective_menu_layout, parent, false);
        // A true attachToParent with a null parent fails on addView with NullPointerException.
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

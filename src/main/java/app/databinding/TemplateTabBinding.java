/*
 * Wraps a tab layout rooted in a ConstraintLayout and exposes its single text view as optionsText.
 * inflate builds the view tree and hands it to bind. bind requires that text view and throws a
 * NullPointerException naming its id when it is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.altarel.photo.filter.editor.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TemplateTabBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final TextView optionsText;

    private TemplateTabBinding(ConstraintLayout rootView
            , TextView txtOptions) {
        this.rootView = rootView;
        this.optionsText = txtOptions;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static TemplateTabBinding inflate(LayoutInflater inflater) {
        // Creates a detached tree: no parent, no layout params from one, and nothing is attached.
        return inflate(inflater, null, false);
    }

    public static TemplateTabBinding inflate(LayoutInflater inflater,
                                             ViewGroup parent,
                                             boolean attachToParent) {
        // Inflated without attaching so the parent's layout params apply, then added by hand; true
        // with a null parent throws from addView.
        View root = inflater.inflate(R.layout.template_tab_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TemplateTabBinding bind(View rootView) {
        // With only one required view, the check and the error are written inline instead of in a
        // labeled block.
        int id = R.id.txtOptions;
        TextView txtOptions = ViewBindings.findChildViewById(rootView, id);
        if (txtOptions == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast requires the layout root to be a ConstraintLayout.
        return new TemplateTabBinding((ConstraintLayout) rootView
                , txtOptions);
    }
}

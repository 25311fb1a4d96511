/*
 * Binds the template-categories layout. inflate creates its view tree and delegates to bind. bind
 * requires three ids in order, a RecyclerView, an ImageView and an AppCompatTextView, and throws
 * NullPointerException with the first missing id's resource name. The resulting object keeps the
 * RecyclerView, the title text view and the ConstraintLayout root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TemplateCategoriesHomeBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    
    public final RecyclerView categoryItems;
    
    public final AppCompatTextView tvTitle;

    /**
     * Private and positional, with bind as its only caller, so bind's argument order must match
     * this list.
     */
    private TemplateCategoriesHomeBinding(ConstraintLayout rootView, 
            RecyclerView categoryItems, ImageView textPro,
            AppCompatTextView tvTitle) {
        this.rootView = rootView;
        this.categoryItems = categoryItems;
        this.tvTitle = tvTitle;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static TemplateCategoriesHomeBinding inflate(LayoutInflater inflater) {
        // With a null parent and attach false, the root has no layout parameters from a parent.
        return inflate(inflater, null, false);
    }

    public static TemplateCategoriesHomeBinding inflate(LayoutInflater inflater, 
            ViewGroup parent, boolean attachToParent) {
        // Attach is always false here and done by hand below, so bind gets the inflated root even
        // when attaching; a null parent then throws at addView.
        View root = inflater.inflate(R.layout.template_categories_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TemplateCategoriesHomeBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.category_items;
            RecyclerView categoryItems = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (categoryItems == null) {
                break missingId;
            }
            id = R.id.textPro;
            // textPro must be present and be an ImageView, or binding fails here like for any
            // other required view.
            ImageView textPro = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (textPro == null) {
                break missingId;
            }
            id = R.id.tvTitle;
            AppCompatTextView tvTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            return new TemplateCategoriesHomeBinding((ConstraintLayout) rootView, categoryItems, 
                    textPro, tvTitle);
        }
        // If category_items is missing, the message names category_items and the later checks
        // never run.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

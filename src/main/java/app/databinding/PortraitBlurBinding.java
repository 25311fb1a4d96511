/*
 * Binds layout_portrait_blur: it checks for a contentView LinearLayout and an included
 * layoutIntensity layout. It exposes the include through its own SeekBarItemBinding, so the views
 * inside it are typed as well. Both inflate overloads end in bind, which resolves contentView
 * first and then the include.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class PortraitBlurBinding implements ViewBinding {

    /**
     * A nested binding for the included layout rather than a plain view, so callers reach the seek
     * bar item's children through it.
     */
    @NonNull
    public final SeekBarItemBinding layoutIntensity;
    @NonNull
    private final ConstraintLayout root;

    private PortraitBlurBinding(@NonNull ConstraintLayout root, @NonNull LinearLayout contentView, @NonNull SeekBarItemBinding layoutIntensity) {
        this.root = root;
        this.layoutIntensity = layoutIntensity;
    }

    @NonNull
    public static PortraitBlurBinding bind(@NonNull View rootView) {
        int id = R.id.contentView;
        LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
        if (contentView != null) {
            id = R.id.layoutIntensity;
            // The include is found as a plain View because its binding is built from it on the
            // next line.
            View layoutIntensity = ViewBindings.findChildViewById(rootView, id);
            if (layoutIntensity != null) {
                // The include's root is handed to SeekBarItemBinding.bind, so a view missing
                // inside that layout fails there with its own exception, not with the message
                // below.
                SeekBarItemBinding layoutIntensityBinding = SeekBarItemBinding.bind(layoutIntensity);
                return new PortraitBlurBinding((ConstraintLayout) rootView, contentView, layoutIntensityBinding);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static PortraitBlurBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching; with a null parent the inflater cannot
        // build parent-based layout params for the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PortraitBlurBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_portrait_blur, parent, false);
        if (attachToParent) {
            // attachToParent true requires a non-null parent, otherwise addView throws
            // NullPointerException.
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

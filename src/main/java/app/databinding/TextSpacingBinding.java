/*
 * Binds the layout_template_text_spacing layout, a LinearLayout root with letter-spacing and
 * line-height labels and seek bars, into one object that exposes the two seek bars. inflate builds
 * the tree and passes it to bind. bind looks up four child views by ID in a fixed order and either
 * returns the binding or throws an exception naming the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class TextSpacingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatSeekBar letterSpacingSeekBar;

    @NonNull
    public final SeekBar lineHeightSeekBar;


    private TextSpacingBinding(@NonNull LinearLayout rootView, @NonNull TextView letterSpacing,
            @NonNull AppCompatSeekBar letterSpacingSeekBar, @NonNull TextView lineHeight,
            @NonNull SeekBar lineHeightSeekBar) {
        this.rootView = rootView;
        this.letterSpacingSeekBar = letterSpacingSeekBar;
        this.lineHeightSeekBar = lineHeightSeekBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TextSpacingBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached and with no parent, so no container layout params are applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TextSpacingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false and then calling addView keeps the parent's layout
        // params while attaching by hand. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.layout_template_text_spacing, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextSpacingBinding bind(@NonNull View rootView) {
        int id;
        // A missing view breaks out of this block with id still set to its ID, so the exception
        // names that view. For example, with line_height absent, the message ends with its
        // resource name. All four views, labels included, must exist for bind to succeed.
        missingId: {
            id = R.id.letterSpacing;
            TextView letterSpacing = ViewBindings.findChildViewById(rootView, id);
            if (letterSpacing == null) {
                break missingId;
            }

            id = R.id.letter_spacing_seekbar;
            AppCompatSeekBar letterSpacingSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (letterSpacingSeekBar == null) {
                break missingId;
            }

            id = R.id.line_height;
            TextView lineHeight = ViewBindings.findChildViewById(rootView, id);
            if (lineHeight == null) {
                break missingId;
            }

            id = R.id.line_height_seekbar;
            SeekBar lineHeightSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (lineHeightSeekBar == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a LinearLayout.
            return new TextSpacingBinding((LinearLayout) rootView, letterSpacing,
                    letterSpacingSeekBar, lineHeight, lineHeightSeekBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

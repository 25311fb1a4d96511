/*
 * Wraps an already inflated single-slider layout. bind looks up a FrameLayout, a BaseSeekBar and
 * two TextViews under the given root, in that order, and throws NullPointerException naming the
 * first id it cannot find. On success it keeps those views and the ConstraintLayout root in final
 * fields. There is no inflate method, so the caller supplies the view tree.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.colorpicker.BaseSeekBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SingleSliderBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    
    public final FrameLayout colorLayout;
    
    public final BaseSeekBar singleSlider;
    
    public final TextView tvProgress;
    
    public final TextView tvTitle;

    private SingleSliderBinding(ConstraintLayout rootView, 
            FrameLayout colorLayout, BaseSeekBar singleSlider,
            TextView tvProgress, TextView tvTitle) {
        this.rootView = rootView;
        this.colorLayout = colorLayout;
        this.singleSlider = singleSlider;
        this.tvProgress = tvProgress;
        this.tvTitle = tvTitle;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static SingleSliderBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.colorlayout;
            // The id is colorlayout in lower case, while the field is colorLayout.
            FrameLayout colorLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (colorLayout == null) {
                break missingId;
            }
            id = R.id.singleSlider;
            // The cast requires the view under singleSlider to be a BaseSeekBar or a subclass,
            // otherwise ClassCastException.
            BaseSeekBar singleSlider = (BaseSeekBar) ViewBindings.findChildViewById(rootView, id);
            if (singleSlider == null) {
                break missingId;
            }
            id = R.id.tvProgress;
            TextView tvProgress = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvProgress == null) {
                break missingId;
            }
            id = R.id.tvTitle;
            TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // Casting the root to ConstraintLayout means bind only accepts a tree whose top view
            // has that class.
            return new SingleSliderBinding((ConstraintLayout) rootView, colorLayout, singleSlider, 
                    tvProgress, tvTitle);
        }
        // The message uses the resource name of the id held at the break, for example tvProgress
        // if that check failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds an existing slider row: a title, a progress label and a TwoWaySlider under a
 * ConstraintLayout root. It has no inflate, so it is built only from a view already in the
 * hierarchy, as ProLightBinding does for each included row.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.protools.view.TwoWaySlider;

import androidx.viewbinding.ViewBindings;

public final class SliderItemBinding implements androidx.viewbinding.ViewBinding {
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  public final TextView tvProgress;

  public final TextView tvTitle;

  public final TwoWaySlider twoWaySlider;

  private SliderItemBinding(androidx.constraintlayout.widget.ConstraintLayout rootView,
      TextView tvProgress, TextView tvTitle, TwoWaySlider twoWaySlider) {
    this.rootView = rootView;
    this.tvProgress = tvProgress;
    this.tvTitle = tvTitle;
    this.twoWaySlider = twoWaySlider;
  }

  @Override
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  public static SliderItemBinding bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Lookups run in the order tvProgress, tvTitle, twoWaySlider, and the first one absent is
    // named in the NullPointerException; for example, a row without its slider fails with
    // :id/twoWaySlider.
    missingId: {
      id = R.id.tvProgress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.twoWaySlider;
      TwoWaySlider twoWaySlider = ViewBindings.findChildViewById(rootView, id);
      if (twoWaySlider == null) {
        break missingId;
      }

      // The cast fails with ClassCastException unless the row root is a ConstraintLayout.
      return new SliderItemBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView,
          tvProgress, tvTitle, twoWaySlider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

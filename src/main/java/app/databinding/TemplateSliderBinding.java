/*
 * Binds a slider panel layout that holds several slider widgets, a progress label, an image and
 * two plain views under a ConstraintLayout root. The inflate overloads create the tree and pass it
 * to bind. bind resolves eight children in a fixed order and stops at the first missing one with a
 * NullPointerException naming it. Otherwise it hands them to the private constructor, and the
 * holder then exposes seven of them as final fields for caller code.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.colorpicker.BaseSeekBar;
import com.altarel.photo.filter.editor.colorpicker.TwoWayTemplateSlider;
import com.altarel.photo.filter.editor.protools.view.TwoWaySlider;

/**
 * The holder only keeps references; it attaches no listeners and sets no values, so all slider
 * behaviour comes from the caller.
 */
public final class TemplateSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dummyView;

  @NonNull
  public final AppCompatImageView noneSlider;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TwoWayTemplateSlider twoWaySlider;

  @NonNull
  public final TwoWaySlider twoWaySliderProtool;

  @NonNull
  public final View viewAlphaSeekbar;

  /**
   * Receives eight views and keeps seven of them in fields. Every argument has already passed
   * bind's null checks.
   */
  private TemplateSliderBinding(@NonNull ConstraintLayout rootView,
      @NonNull BaseSeekBar disableSeekBar, @NonNull View dummyView,
      @NonNull AppCompatImageView noneSlider, @NonNull AppCompatSeekBar seekBar,
      @NonNull TextView tvProgress, @NonNull TwoWayTemplateSlider twoWaySlider,
      @NonNull TwoWaySlider twoWaySliderProtool, @NonNull View viewAlphaSeekbar) {
    this.rootView = rootView;
    this.dummyView = dummyView;
    this.noneSlider = noneSlider;
    this.seekBar = seekBar;
    this.tvProgress = tvProgress;
    this.twoWaySlider = twoWaySlider;
    this.twoWaySliderProtool = twoWaySliderProtool;
    this.viewAlphaSeekbar = viewAlphaSeekbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateSliderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the caller must attach the returned root and supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached and added explicitly when asked. A null parent together with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.template_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateSliderBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // The labeled block lets each failed lookup break out with id still set to the missing view,
    // so one throw statement serves all eight checks.
    missingId: {
      // The disable seek bar comes first in the lookup order, so if it is missing it is the one
      // reported even when later views are missing too.
      id = R.id.disableSeekBar;
      BaseSeekBar disableSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (disableSeekBar == null) {
        break missingId;
      }

      id = R.id.dummyView;
      View dummyView = ViewBindings.findChildViewById(rootView, id);
      if (dummyView == null) {
        break missingId;
      }

      id = R.id.noneSlider;
      AppCompatImageView noneSlider = ViewBindings.findChildViewById(rootView, id);
      if (noneSlider == null) {
        break missingId;
      }

      id = R.id.seekBar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.twoWaySlider;
      TwoWayTemplateSlider twoWaySlider = ViewBindings.findChildViewById(rootView, id);
      if (twoWaySlider == null) {
        break missingId;
      }

      id = R.id.twoWaySliderProtool;
      TwoWaySlider twoWaySliderProtool = ViewBindings.findChildViewById(rootView, id);
      if (twoWaySliderProtool == null) {
        break missingId;
      }

      id = R.id.view_alpha_seekbar;
      View viewAlphaSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (viewAlphaSeekbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new TemplateSliderBinding((ConstraintLayout) rootView, disableSeekBar, dummyView,
          noneSlider, seekBar, tvProgress, twoWaySlider, twoWaySliderProtool, viewAlphaSeekbar);
    }
    // getResourceName gives the readable ID name. Because the loop stops at the first gap, a
    // layout with several missing views needs one fix per run to see the next.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

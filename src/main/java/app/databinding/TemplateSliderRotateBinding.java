/*
 * Binds a rotation slider layout with a LinearLayout root: clockwise and counter-clockwise rotate
 * images, a progress label, a two-way slider, a seek bar and a plain view. inflate produces the
 * tree and always passes it to bind. bind looks up six required children in order and either
 * builds the holder or throws naming the first absent ID. The holder keeps final references for
 * the caller to wire up.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.colorpicker.TwoWayTemplateSlider;

public final class TemplateSliderRotateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View dummyView;

  @NonNull
  public final ImageView imgRotateClock;

  @NonNull
  public final ImageView imgRotateCounterClock;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TwoWayTemplateSlider twoWaySlider;

  /**
   * Gets every child bind found, all non-null; five of them plus the root are kept in fields.
   */
  private TemplateSliderRotateBinding(@NonNull LinearLayout rootView, @NonNull View dummyView,
      @NonNull ImageView imgRotateClock, @NonNull ImageView imgRotateCounterClock,
      @NonNull SeekBar seekBar, @NonNull TextView tvProgress,
      @NonNull TwoWayTemplateSlider twoWaySlider) {
    this.rootView = rootView;
    this.dummyView = dummyView;
    this.imgRotateClock = imgRotateClock;
    this.imgRotateCounterClock = imgRotateCounterClock;
    this.tvProgress = tvProgress;
    this.twoWaySlider = twoWaySlider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateSliderRotateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent; the returned root has no parent-derived layout params until it is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateSliderRotateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout's own root, which
    // bind expects. Attaching happens only when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.template_slider_rotate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order below fixes which ID is reported when more than one child is missing.
   */
  @NonNull
  public static TemplateSliderRotateBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.dummyView;
      View dummyView = ViewBindings.findChildViewById(rootView, id);
      if (dummyView == null) {
        break missingId;
      }

      id = R.id.imgRotateClock;
      ImageView imgRotateClock = ViewBindings.findChildViewById(rootView, id);
      if (imgRotateClock == null) {
        break missingId;
      }

      id = R.id.imgRotateCounterClock;
      ImageView imgRotateCounterClock = ViewBindings.findChildViewById(rootView, id);
      if (imgRotateCounterClock == null) {
        break missingId;
      }

      // The seek bar is required: if it is absent, bind throws even though the view is not kept in
      // a field.
      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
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

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new TemplateSliderRotateBinding((LinearLayout) rootView, dummyView, imgRotateClock,
          imgRotateCounterClock, seekBar, tvProgress, twoWaySlider);
    }
    // Reached only through a break, with id set to the lookup that returned null. The resource
    // name makes the exception message identify the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

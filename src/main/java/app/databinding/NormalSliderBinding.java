/*
 * Wraps an inflated view whose root is a LinearLayout and exposes its one BaseSeekBar child by id.
 * When that child is absent, bind throws a NullPointerException naming the missing id's resource
 * name rather than returning a partly filled binding.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.colorpicker.BaseSeekBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NormalSliderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BaseSeekBar normalSlider;

  private NormalSliderBinding(@NonNull LinearLayout rootView, @NonNull BaseSeekBar normalSlider) {
    this.rootView = rootView;
    this.normalSlider = normalSlider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NormalSliderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.normal_slider;
      BaseSeekBar normalSlider = (BaseSeekBar) ViewBindings.findChildViewById(rootView, id);
      if (normalSlider == null) {
        break missingId;
      }

      // The cast assumes the passed root is a LinearLayout; any other view type throws
      // ClassCastException here.
      return new NormalSliderBinding((LinearLayout) rootView, normalSlider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

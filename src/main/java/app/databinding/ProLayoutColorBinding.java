/*
 * Binds a layout whose ConstraintLayout root holds two included slider layouts, one for tint and
 * one for warmth, each wrapped in its own SliderItemBinding. inflate builds the view tree,
 * optionally attaches it, and hands it to bind. bind looks each child up by id in order, stops at
 * the first one that is absent, and throws with that id's resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.altarel.photo.filter.editor.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProLayoutColorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SliderItemBinding tintSlider;

  @NonNull
  public final SliderItemBinding warmthSlider;

  private ProLayoutColorBinding(@NonNull ConstraintLayout rootView,
      @NonNull SliderItemBinding tintSlider, @NonNull SliderItemBinding warmthSlider) {
    this.rootView = rootView;
    this.tintSlider = tintSlider;
    this.warmthSlider = warmthSlider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProLayoutColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProLayoutColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and then calling addView keeps the returned root as the
    // inflated view itself rather than the parent; passing true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.pro_layout_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProLayoutColorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layoutTint;
      View layoutTint = ViewBindings.findChildViewById(rootView, id);
      if (layoutTint != null) {
        SliderItemBinding binding_layoutTint = SliderItemBinding.bind(layoutTint);
        // id is overwritten before each lookup so the failure path reports the id being searched
        // when it broke out.
        id = R.id.layoutWarmth;
        View layoutWarmth = ViewBindings.findChildViewById(rootView, id);
        if (layoutWarmth != null) {
          SliderItemBinding binding_layoutWarmth = SliderItemBinding.bind(layoutWarmth);
          return new ProLayoutColorBinding((ConstraintLayout) rootView, binding_layoutTint,
              binding_layoutWarmth);
        }
        else {
          break missingId;
        }
      }
      else {
        break missingId;
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

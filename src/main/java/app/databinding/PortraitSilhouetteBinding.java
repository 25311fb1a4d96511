/*
 * Wraps the inflated layout_portrait_silhouette tree, exposing colorLayout and the included slider
 * as typed fields. Both inflate overloads end in bind, which requires three child ids to be
 * present. bind also turns the included layoutIntensity view into its own SingleSliderBinding, so
 * callers reach the slider's children through that nested binding.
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

public final class PortraitSilhouetteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout colorLayout;

  @NonNull
  public final SingleSliderBinding layoutIntensity;

  private PortraitSilhouetteBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout colorLayout, @NonNull LinearLayout contentView,
      @NonNull SingleSliderBinding layoutIntensity) {
    this.rootView = rootView;
    this.colorLayout = colorLayout;
    this.layoutIntensity = layoutIntensity;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PortraitSilhouetteBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the tree is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PortraitSilhouetteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the tree; addView below attaches it only when asked. A null
    // parent with attachToParent true throws NullPointerException there.
    View root = inflater.inflate(R.layout.layout_portrait_silhouette, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PortraitSilhouetteBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    missingId: {
      id = R.id.colorLayout;
      LinearLayout colorLayout = ViewBindings.findChildViewById(rootView, id);
      if (colorLayout == null) {
        break missingId;
      }

      // contentView is one of the three required ids, and a layout without it makes bind throw.
      id = R.id.contentView;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.layoutIntensity;
      View layoutIntensity = ViewBindings.findChildViewById(rootView, id);
      if (layoutIntensity == null) {
        break missingId;
      }
      // Only the included layout's root is found here; the nested binding resolves the slider's
      // own children from it.
      SingleSliderBinding binding_layoutIntensity = SingleSliderBinding.bind(layoutIntensity);

      return new PortraitSilhouetteBinding((ConstraintLayout) rootView, colorLayout, contentView,
          binding_layoutIntensity);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

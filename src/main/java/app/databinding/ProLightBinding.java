/*
 * Binds the pro light panel, a ConstraintLayout holding six included slider rows for brightness,
 * contrast, exposure, gamma, highlight and shadow. bind finds the root of each include by id and
 * binds it with SliderItemBinding.bind, so both this layout and every row must contain their
 * required ids. inflate loads R.layout.pro_layout_light and delegates to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altarel.photo.filter.editor.R;

import androidx.viewbinding.ViewBindings;

public final class ProLightBinding implements androidx.viewbinding.ViewBinding {
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  public final SliderItemBinding layoutBrightness;

  public final SliderItemBinding layoutContrast;

  public final SliderItemBinding layoutExposure;

  public final SliderItemBinding layoutGamma;

  public final SliderItemBinding layoutHighlight;

  public final SliderItemBinding layoutShadow;

  private ProLightBinding(androidx.constraintlayout.widget.ConstraintLayout rootView,
      SliderItemBinding layoutBrightness, SliderItemBinding layoutContrast,
      SliderItemBinding layoutExposure, SliderItemBinding layoutGamma,
      SliderItemBinding layoutHighlight, SliderItemBinding layoutShadow) {
    this.rootView = rootView;
    this.layoutBrightness = layoutBrightness;
    this.layoutContrast = layoutContrast;
    this.layoutExposure = layoutExposure;
    this.layoutGamma = layoutGamma;
    this.layoutHighlight = layoutHighlight;
    this.layoutShadow = layoutShadow;
  }

  @Override
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  public static ProLightBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ProLightBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach is false here and addView follows, so inflate returns the new root to bind instead of
    // the parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.pro_layout_light, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProLightBinding bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.layoutBrightness;
      // Only the include's root is found here; its children are checked by SliderItemBinding.bind
      // in the next step.
      View layoutBrightness = ViewBindings.findChildViewById(rootView, id);
      if (layoutBrightness == null) {
        break missingId;
      }
      // This call can throw its own NullPointerException naming a missing row child, such as
      // tvProgress, before the checks for later rows run.
      SliderItemBinding binding_layoutBrightness = SliderItemBinding.bind(layoutBrightness);

      id = R.id.layoutContrast;
      View layoutContrast = ViewBindings.findChildViewById(rootView, id);
      if (layoutContrast == null) {
        break missingId;
      }
      SliderItemBinding binding_layoutContrast = SliderItemBinding.bind(layoutContrast);

      id = R.id.layoutExposure;
      View layoutExposure = ViewBindings.findChildViewById(rootView, id);
      if (layoutExposure == null) {
        break missingId;
      }
      SliderItemBinding binding_layoutExposure = SliderItemBinding.bind(layoutExposure);

      id = R.id.layoutGamma;
      View layoutGamma = ViewBindings.findChildViewById(rootView, id);
      if (layoutGamma == null) {
        break missingId;
      }
      SliderItemBinding binding_layoutGamma = SliderItemBinding.bind(layoutGamma);

      id = R.id.layoutHighlight;
      View layoutHighlight = ViewBindings.findChildViewById(rootView, id);
      if (layoutHighlight == null) {
        break missingId;
      }
      SliderItemBinding binding_layoutHighlight = SliderItemBinding.bind(layoutHighlight);

      // Rows are bound one by one, so when layoutShadow is missing, the five earlier row bindings
      // have already been built and are dropped along with the exception.
      id = R.id.layoutShadow;
      View layoutShadow = ViewBindings.findChildViewById(rootView, id);
      if (layoutShadow == null) {
        break missingId;
      }
      SliderItemBinding binding_layoutShadow = SliderItemBinding.bind(layoutShadow);

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ProLightBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView,
          binding_layoutBrightness, binding_layoutContrast, binding_layoutExposure,
          binding_layoutGamma, binding_layoutHighlight, binding_layoutShadow);
    }
    // Example: if layoutGamma is absent, id holds R.id.layoutGamma and the message ends in
    // :id/layoutGamma.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the vignette options panel under a ConstraintLayout root. It finds a nested slider layout,
 * a radio row holding a radio group with inner and outer buttons, and a mask-not-available
 * container with its text. bind checks seven ids in order and throws, naming the first one
 * missing. The slider layout is wrapped in its own SliderItemBinding rather than stored as a raw
 * view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class VignetteOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding for the included slider layout, built by SliderItemBinding.bind from the view
   * found under layoutIntensity.
   */
  @NonNull
  public final SliderItemBinding intensityLayout;

  @NonNull
  public final LinearLayout maskNotAvailable;

  @NonNull
  public final AppCompatTextView maskNotAvailableText;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton innerRadioButton;

  @NonNull
  public final RadioButton outerRadioButton;

  /**
   * radioLayout is required by bind but not kept; the other views become fields.
   */
  private VignetteOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull SliderItemBinding intensityLayout, @NonNull LinearLayout radioLayout,
      @NonNull LinearLayout maskNotAvailable, @NonNull AppCompatTextView maskNotAvailableText,
      @NonNull RadioGroup radioGroup, @NonNull RadioButton innerRadioButton,
      @NonNull RadioButton outerRadioButton) {
    this.rootView = rootView;
    this.intensityLayout = intensityLayout;
    this.maskNotAvailable = maskNotAvailable;
    this.maskNotAvailableText = maskNotAvailableText;
    this.radioGroup = radioGroup;
    this.innerRadioButton = innerRadioButton;
    this.outerRadioButton = outerRadioButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VignetteOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VignetteOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced false so root is the inflated panel. Any requested attach happens
    // afterwards through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pro_layout_vignette_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VignetteOptionsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.layoutIntensity;
      // Looked up as a plain View and then handed to SliderItemBinding.bind. Whatever that call
      // does with the slider's children happens before the remaining ids here are checked.
      View layoutIntensity = ViewBindings.findChildViewById(rootView, id);
      if (layoutIntensity == null) {
        break missingId;
      }
      SliderItemBinding intensityLayout = SliderItemBinding.bind(layoutIntensity);

      // From here on, id again tracks the current lookup. A missing llRadio is reported even
      // though the binding keeps no field for it.
      id = R.id.llRadio;
      LinearLayout radioLayout = ViewBindings.findChildViewById(rootView, id);
      if (radioLayout == null) {
        break missingId;
      }

      id = R.id.mask_not_available;
      LinearLayout maskNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (maskNotAvailable == null) {
        break missingId;
      }

      id = R.id.mask_not_available_tv;
      AppCompatTextView maskNotAvailableText = ViewBindings.findChildViewById(rootView, id);
      if (maskNotAvailableText == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.vignetteInner;
      RadioButton innerRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (innerRadioButton == null) {
        break missingId;
      }

      id = R.id.vignetteOuter;
      RadioButton outerRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (outerRadioButton == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast; the nested intensityLayout is passed in
      // already bound.
      return new VignetteOptionsBinding((ConstraintLayout) rootView, intensityLayout, radioLayout,
          maskNotAvailable, maskNotAvailableText, radioGroup, innerRadioButton, outerRadioButton);
    }
    // Example: if vignetteInner and vignetteOuter are both absent, id is vignetteInner here, and
    // that is the name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the pro slider layout. inflate builds the view tree, and bind resolves four children by
 * id. The intensity child becomes its own SeekBarItemBinding, so callers reach its views through
 * that nested binding. Any absent child stops bind with an exception naming that id. The root must
 * be a ConstraintLayout for the final cast to succeed.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class ProLayoutSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is a nested binding over the intensity row, not a plain View. Its root is the view found
   * under R.id.layoutIntensity.
   */
  @NonNull
  public final SeekBarItemBinding intensityLayout;

  @NonNull
  public final LinearLayout maskNotAvailableLayout;

  @NonNull
  public final AppCompatImageView resetButton;

  private ProLayoutSliderBinding(@NonNull ConstraintLayout rootView,
      @NonNull SeekBarItemBinding intensityLayout,
      @NonNull LinearLayout maskNotAvailableLayout,
      @NonNull AppCompatTextView maskNotAvailableTv,
      @NonNull AppCompatImageView resetButton) {
    this.rootView = rootView;
    this.intensityLayout = intensityLayout;
    this.maskNotAvailableLayout = maskNotAvailableLayout;
    this.resetButton = resetButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProLayoutSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProLayoutSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pro_layout_slider_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProLayoutSliderBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.layoutIntensity;
      View layoutIntensity = ViewBindings.findChildViewById(rootView, id);
      if (layoutIntensity == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups. Any exception it raises propagates
      // before the other ids are checked and does not pass through the missingId path here.
      SeekBarItemBinding binding_layoutIntensity = SeekBarItemBinding.bind(layoutIntensity);

      id = R.id.mask_not_available;
      LinearLayout maskNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (maskNotAvailable == null) {
        break missingId;
      }

      id = R.id.mask_not_available_tv;
      AppCompatTextView maskNotAvailableTv = ViewBindings.findChildViewById(rootView, id);
      if (maskNotAvailableTv == null) {
        break missingId;
      }

      id = R.id.reset_button;
      AppCompatImageView resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. A root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new ProLayoutSliderBinding((ConstraintLayout) rootView, binding_layoutIntensity,
          maskNotAvailable, maskNotAvailableTv, resetButton);
    }
    // id holds the last id assigned, so the message names the first missing view in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

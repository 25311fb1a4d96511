/*
 * Binds the duo-color options layout under a ConstraintLayout root: a hue slider with its
 * FrameLayout container, a saturation picker square with its cursor ImageView, two color labels
 * and a reset button. Callers either inflate through an inflate overload or wrap an existing tree
 * with bind, and both paths end in bind. bind resolves all seven children by ID and exposes them
 * as public final fields. The two picker views are app-specific widget classes, so the layout must
 * declare those exact types at their IDs; a mismatch throws ClassCastException at the lookup.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.colorpicker.HueColorPickerProSlider;
import com.altarel.photo.filter.editor.colorpicker.SatPickerSquareUiRevmp;

public final class DuoColorOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HueColorPickerProSlider huePickerSquare;

  @NonNull
  public final FrameLayout huePickerSquareContainer;

  @NonNull
  public final AppCompatImageView resetButton;

  @NonNull
  public final SatPickerSquareUiRevmp satPickerSquare;

  @NonNull
  public final TextView tvColor1;

  @NonNull
  public final TextView tvColor2;

  @NonNull
  public final ImageView viewSatCursor;

  /**
   * Private, so instances come only from bind, after every child has been found.
   */
  private DuoColorOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull HueColorPickerProSlider huePickerSquare,
      @NonNull FrameLayout huePickerSquareContainer, @NonNull AppCompatImageView resetButton,
      @NonNull SatPickerSquareUiRevmp satPickerSquare, @NonNull TextView tvColor1,
      @NonNull TextView tvColor2, @NonNull ImageView viewSatCursor) {
    this.rootView = rootView;
    this.huePickerSquare = huePickerSquare;
    this.huePickerSquareContainer = huePickerSquareContainer;
    this.resetButton = resetButton;
    this.satPickerSquare = satPickerSquare;
    this.tvColor1 = tvColor1;
    this.tvColor2 = tvColor2;
    this.viewSatCursor = viewSatCursor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DuoColorOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DuoColorOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView means bind always receives this
    // layout's root rather than the parent it was added to.
    View root = inflater.inflate(R.layout.pro_layout_duo_color_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DuoColorOptionsBinding bind(@NonNull View rootView) {
    int id;
    // The order of checks decides which ID the error reports: the hue slider is checked first and
    // the saturation cursor last.
    missingId: {
      id = R.id.huePickerSquare;
      HueColorPickerProSlider huePickerSquare = ViewBindings.findChildViewById(rootView, id);
      if (huePickerSquare == null) {
        break missingId;
      }

      id = R.id.huePickerSquareContainer;
      FrameLayout huePickerSquareContainer = ViewBindings.findChildViewById(rootView, id);
      if (huePickerSquareContainer == null) {
        break missingId;
      }

      id = R.id.reset_button;
      AppCompatImageView resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.satPickerSquare;
      SatPickerSquareUiRevmp satPickerSquare = ViewBindings.findChildViewById(rootView, id);
      if (satPickerSquare == null) {
        break missingId;
      }

      id = R.id.tvColor1;
      TextView tvColor1 = ViewBindings.findChildViewById(rootView, id);
      if (tvColor1 == null) {
        break missingId;
      }

      id = R.id.tvColor2;
      TextView tvColor2 = ViewBindings.findChildViewById(rootView, id);
      if (tvColor2 == null) {
        break missingId;
      }

      id = R.id.view_sat_cursor;
      ImageView viewSatCursor = ViewBindings.findChildViewById(rootView, id);
      if (viewSatCursor == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the root cast assumes the layout's top
      // element is a ConstraintLayout.
      return new DuoColorOptionsBinding((ConstraintLayout) rootView, huePickerSquare,
          huePickerSquareContainer, resetButton, satPickerSquare, tvColor1, tvColor2,
          viewSatCursor);
    }
    // Resolves the failing numeric ID to its resource name so the message identifies the missing
    // view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

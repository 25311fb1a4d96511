/*
 * Binds the duo options panel under a ConstraintLayout root: two RadioButtons in a RadioGroup, an
 * option LinearLayout, and a mask-not-available LinearLayout with its text view. The inflate
 * overloads build the tree and defer to bind. bind looks up seven children by ID and either
 * returns a populated binding or throws, naming the first one absent. Six of the children end up
 * in public final fields that callers use directly.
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

public final class DuoOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RadioButton duoBlend;

  @NonNull
  public final RadioButton duoColor;

  @NonNull
  public final LinearLayout llOptionLayout;

  @NonNull
  public final LinearLayout maskNotAvailable;

  @NonNull
  public final AppCompatTextView maskNotAvailableTv;

  @NonNull
  public final RadioGroup radioGroup;

  /**
   * Receives llRadio as well, which gets no field. bind still requires llRadio to exist, so
   * removing it from the layout makes bind throw.
   */
  private DuoOptionsBinding(@NonNull ConstraintLayout rootView, @NonNull RadioButton duoBlend,
      @NonNull RadioButton duoColor, @NonNull LinearLayout llOptionLayout,
      @NonNull LinearLayout llRadio, @NonNull LinearLayout maskNotAvailable,
      @NonNull AppCompatTextView maskNotAvailableTv, @NonNull RadioGroup radioGroup) {
    this.rootView = rootView;
    this.duoBlend = duoBlend;
    this.duoColor = duoColor;
    this.llOptionLayout = llOptionLayout;
    this.maskNotAvailable = maskNotAvailable;
    this.maskNotAvailableTv = maskNotAvailableTv;
    this.radioGroup = radioGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DuoOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DuoOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached; when attachToParent is true, the root is added below, and a null parent
    // there throws NullPointerException.
    View root = inflater.inflate(R.layout.pro_layout_duo_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DuoOptionsBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so breaking out carries the ID of the first view that was
    // not found.
    missingId: {
      id = R.id.duoBlend;
      RadioButton duoBlend = ViewBindings.findChildViewById(rootView, id);
      if (duoBlend == null) {
        break missingId;
      }

      id = R.id.duoColor;
      RadioButton duoColor = ViewBindings.findChildViewById(rootView, id);
      if (duoColor == null) {
        break missingId;
      }

      id = R.id.llOptionLayout;
      LinearLayout llOptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (llOptionLayout == null) {
        break missingId;
      }

      // llRadio is looked up only to enforce its presence; no reference to it is kept after
      // construction.
      id = R.id.llRadio;
      LinearLayout llRadio = ViewBindings.findChildViewById(rootView, id);
      if (llRadio == null) {
        break missingId;
      }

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

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      // Reached only when every lookup found a view; the root cast requires the layout's top
      // element to be a ConstraintLayout.
      return new DuoOptionsBinding((ConstraintLayout) rootView, duoBlend, duoColor, llOptionLayout,
          llRadio, maskNotAvailable, maskNotAvailableTv, radioGroup);
    }
    // Builds the message from the resource name of the ID that failed, not from its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

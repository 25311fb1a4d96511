/*
 * Typed access to the pro_popup_dialog_fragment layout: inflate builds it and bind checks for the
 * message, tv_I_am_in and tv_later views in that order, keeping the last two as fields and
 * throwing with the first missing ID otherwise.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class ProPopupDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from the tv_I_am_in ID.
   */
  @NonNull
  public final TextView confirmText;

  @NonNull
  public final TextView laterText;

  /**
   * message is passed in after bind has checked it exists, but no field stores it.
   */
  private ProPopupDialogFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView message, @NonNull TextView confirmText, @NonNull TextView laterText) {
    this.rootView = rootView;
    this.confirmText = confirmText;
    this.laterText = laterText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProPopupDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProPopupDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the layout root, which bind needs; the parent only provides
    // layout params before the manual attach below.
    View root = inflater.inflate(R.layout.pro_popup_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProPopupDialogFragmentBinding bind(@NonNull View rootView) {
    // The first ID without a matching view is reported in the exception below.
    int id;
    // A break leaves id on the failed lookup; with tv_later absent, the first two pass and the
    // exception names tv_later.
    missingId: {
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.tv_I_am_in;
      TextView confirmText = ViewBindings.findChildViewById(rootView, id);
      if (confirmText == null) {
        break missingId;
      }

      id = R.id.tv_later;
      TextView laterText = ViewBindings.findChildViewById(rootView, id);
      if (laterText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new ProPopupDialogFragmentBinding((ConstraintLayout) rootView, message, confirmText,
          laterText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

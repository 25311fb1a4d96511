/*
 * Holds typed references to the views of the app-language screen and builds them from an inflated
 * view tree. Both inflate overloads end in bind, which looks up each required child by ID in a
 * fixed order. bind either returns a fully populated binding or throws, naming the first view it
 * could not find. getRoot returns the ConstraintLayout root so a caller can set it as screen
 * content.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class AppLanguageBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts the view it is given to ConstraintLayout, so a root of
   * any other type fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imgCancelAppLanguage;

  @NonNull
  public final RecyclerView recyAppLanguage;

  @NonNull
  public final TextView tvApply;

  /**
   * Takes seven looked-up children but keeps three in fields. The others still matter, because
   * bind refuses to build the binding when any of them is absent.
   */
  private AppLanguageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imgCancelAppLanguage, @NonNull ConstraintLayout layoutBottom,
      @NonNull ConstraintLayout layoutTop, @NonNull RecyclerView recyAppLanguage,
      @NonNull TextView tvApply, @NonNull TextView txtAppLanguage,
      @NonNull TextView txtChangeAppLanguage) {
    this.rootView = rootView;
    this.imgCancelAppLanguage = imgCancelAppLanguage;
    this.recyAppLanguage = recyAppLanguage;
    this.tvApply = tvApply;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root by hand afterward, so bind receives the layout's own
    // root rather than the parent. When attachToParent is true, parent must be non-null or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_app_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppLanguageBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before looking it up, so a break leaves id naming the first
    // absent view, and the code after the block turns that into an error.
    missingId: {
      id = R.id.img_cancel_app_language;
      AppCompatImageView imgCancelAppLanguage = ViewBindings.findChildViewById(rootView, id);
      if (imgCancelAppLanguage == null) {
        break missingId;
      }

      id = R.id.layout_bottom;
      ConstraintLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.layout_top;
      ConstraintLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.recy_app_language;
      RecyclerView recyAppLanguage = ViewBindings.findChildViewById(rootView, id);
      if (recyAppLanguage == null) {
        break missingId;
      }

      id = R.id.tv_apply;
      TextView tvApply = ViewBindings.findChildViewById(rootView, id);
      if (tvApply == null) {
        break missingId;
      }

      id = R.id.txt_app_language;
      TextView txtAppLanguage = ViewBindings.findChildViewById(rootView, id);
      if (txtAppLanguage == null) {
        break missingId;
      }

      id = R.id.txt_change_app_language;
      TextView txtChangeAppLanguage = ViewBindings.findChildViewById(rootView, id);
      if (txtChangeAppLanguage == null) {
        break missingId;
      }

      return new AppLanguageBinding((ConstraintLayout) rootView, imgCancelAppLanguage, layoutBottom,
          layoutTop, recyAppLanguage, tvApply, txtAppLanguage, txtChangeAppLanguage);
    }
    // getResourceName turns the numeric ID into its full resource name for the message; for
    // example, it ends in id/tv_apply when that view was the one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

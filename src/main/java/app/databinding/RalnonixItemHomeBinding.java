/*
 * Binds the ralnonix_item_home tree, whose root must be a ConstraintLayout, and exposes six of its
 * children as typed fields: three AspectRatioImageView screens, a separator, the textPro image and
 * the title. inflate creates the tree and passes it to bind, which either returns a fully
 * populated holder or throws naming the first absent id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.AspectRatioImageView;

/**
 * Holds the views of ralnonix_item_home. All seven child ids are required for bind to succeed.
 */
public final class RalnonixItemHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View separatorView;

  @NonNull
  public final AspectRatioImageView ralnonixScreen1;

  @NonNull
  public final AspectRatioImageView ralnonixScreen2;

  @NonNull
  public final AspectRatioImageView ralnonixScreen3;

  @NonNull
  public final ImageView textPro;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * staticCardContainer is taken so bind can require it, but no field keeps it; reach it from
   * getRoot() if needed.
   */
  private RalnonixItemHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull View separatorView, @NonNull CardView staticCardContainer,
      @NonNull AspectRatioImageView ralnonixScreen1,
      @NonNull AspectRatioImageView ralnonixScreen2,
      @NonNull AspectRatioImageView ralnonixScreen3, @NonNull ImageView textPro,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.separatorView = separatorView;
    this.ralnonixScreen1 = ralnonixScreen1;
    this.ralnonixScreen2 = ralnonixScreen2;
    this.ralnonixScreen3 = ralnonixScreen3;
    this.textPro = textPro;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RalnonixItemHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the result is unattached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RalnonixItemHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the tree. addView below does so only on request, and throws
    // NullPointerException if parent is null at that point.
    View root = inflater.inflate(R.layout.ralnonix_item_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RalnonixItemHomeBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // The lookup order decides which id the exception names when several are absent. For example,
    // a tree missing both separatorView and tvTitle reports separatorView.
    missingId: {
      id = R.id.separatorView;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      // A CardView is required here; a view of another class with this id fails the checked
      // assignment with ClassCastException instead of producing the missing-id message.
      id = R.id.staticCardContainer;
      CardView staticCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (staticCardContainer == null) {
        break missingId;
      }

      // The three screen ids are looked up one at a time, so a layout with only the first two
      // fails at ralnonix_screen3.
      id = R.id.ralnonix_screen1;
      AspectRatioImageView ralnonixScreen1 = ViewBindings.findChildViewById(rootView, id);
      if (ralnonixScreen1 == null) {
        break missingId;
      }

      id = R.id.ralnonix_screen2;
      AspectRatioImageView ralnonixScreen2 = ViewBindings.findChildViewById(rootView, id);
      if (ralnonixScreen2 == null) {
        break missingId;
      }

      id = R.id.ralnonix_screen3;
      AspectRatioImageView ralnonixScreen3 = ViewBindings.findChildViewById(rootView, id);
      if (ralnonixScreen3 == null) {
        break missingId;
      }

      id = R.id.textPro;
      ImageView textPro = ViewBindings.findChildViewById(rootView, id);
      if (textPro == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The three AspectRatioImageView arguments share a type, so only their position matches them
      // to ralnonixScreen1 through ralnonixScreen3.
      return new RalnonixItemHomeBinding((ConstraintLayout) rootView, separatorView,
          staticCardContainer, ralnonixScreen1, ralnonixScreen2, ralnonixScreen3, textPro,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

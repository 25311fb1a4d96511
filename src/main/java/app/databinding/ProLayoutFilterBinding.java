/*
 * Binds R.layout.pro_layout_filter to typed references for an option image, its label, the label's
 * background image and two overlay views. inflate inflates the layout and hands the root to bind,
 * or bind can take a tree inflated elsewhere. bind looks up all five ids in order and exposes each
 * one, throwing a NullPointerException that names the first id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

/**
 * Built only by bind, so each field refers to a view found under the root that getRoot returns.
 */
public final class ProLayoutFilterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgOptions;

  @NonNull
  public final TextView txtOptions;

  /**
   * An ImageView, despite the text-like name, because bind looks it up with that type.
   */
  @NonNull
  public final ImageView txtOptionsViewBg;

  /**
   * Both this and viewTransparency are typed as plain View, so only their ids, not their classes,
   * are checked by bind.
   */
  @NonNull
  public final View viewSelection;

  @NonNull
  public final View viewTransparency;

  /**
   * The arguments match bind's lookup order, and none is null.
   */
  private ProLayoutFilterBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgOptions,
      @NonNull TextView txtOptions, @NonNull ImageView txtOptionsViewBg,
      @NonNull View viewSelection, @NonNull View viewTransparency) {
    this.rootView = rootView;
    this.imgOptions = imgOptions;
    this.txtOptions = txtOptions;
    this.txtOptionsViewBg = txtOptionsViewBg;
    this.viewSelection = viewSelection;
    this.viewTransparency = viewTransparency;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProLayoutFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProLayoutFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false makes the inflater return the layout's own root, which bind then
    // receives, and the optional add to parent follows.
    View root = inflater.inflate(R.layout.pro_layout_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProLayoutFilterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each search, so a miss reports the right view. If txtOptionsViewBg is
    // absent, the third check breaks and the message names it.
    missingId: {
      id = R.id.imgOptions;
      ImageView imgOptions = ViewBindings.findChildViewById(rootView, id);
      if (imgOptions == null) {
        break missingId;
      }

      id = R.id.txtOptions;
      TextView txtOptions = ViewBindings.findChildViewById(rootView, id);
      if (txtOptions == null) {
        break missingId;
      }

      id = R.id.txtOptionsViewBg;
      ImageView txtOptionsViewBg = ViewBindings.findChildViewById(rootView, id);
      if (txtOptionsViewBg == null) {
        break missingId;
      }

      id = R.id.viewSelection;
      View viewSelection = ViewBindings.findChildViewById(rootView, id);
      if (viewSelection == null) {
        break missingId;
      }

      id = R.id.viewTransparency;
      View viewTransparency = ViewBindings.findChildViewById(rootView, id);
      if (viewTransparency == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException if the layout's top element is not a
      // ConstraintLayout.
      return new ProLayoutFilterBinding((ConstraintLayout) rootView, imgOptions, txtOptions,
          txtOptionsViewBg, viewSelection, viewTransparency);
    }
    // The failing id is converted to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the views of a colour-balance options layout to typed fields, so callers reach them
 * without repeated lookups. inflate builds the view tree from the layout resource and hands its
 * root to bind. bind looks up each required child by id in a fixed order and stops at the first
 * one that is absent. On success every public field holds a non-null view and getRoot returns the
 * top-level ConstraintLayout. On failure bind throws, naming the resource of the missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.colorpicker.ColorGradientSlider;

/**
 * The constructor is private, so instances come only from bind, after every view has been checked.
 * The fields are final, so a binding stays tied to the one view tree it was built from.
 */
public final class BalanceOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RadioButton highlight;

  @NonNull
  public final ImageView imgBlackWhite;

  @NonNull
  public final ImageView imgMagentaGreen;

  @NonNull
  public final ImageView imgRedCyan;

  @NonNull
  public final ImageView imgReset;

  @NonNull
  public final ImageView imgYellowBlue;

  @NonNull
  public final RadioGroup llColorBalanceList;

  @NonNull
  public final RadioButton midtone;

  @NonNull
  public final View separatorView;

  @NonNull
  public final RadioButton shadow;

  @NonNull
  public final ColorGradientSlider twoColorSlider;

  /**
   * Only stores the views it is given. bind has already rejected nulls, and that is what makes the
   * NonNull annotations on these fields hold.
   */
  private BalanceOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioButton highlight, @NonNull ImageView imgBlackWhite,
      @NonNull ImageView imgMagentaGreen, @NonNull ImageView imgRedCyan,
      @NonNull ImageView imgReset, @NonNull ImageView imgYellowBlue,
      @NonNull RadioGroup llColorBalanceList, @NonNull LinearLayout llRadio,
      @NonNull RadioButton midtone, @NonNull View separatorView, @NonNull RadioButton shadow,
      @NonNull ColorGradientSlider twoColorSlider) {
    this.rootView = rootView;
    this.highlight = highlight;
    this.imgBlackWhite = imgBlackWhite;
    this.imgMagentaGreen = imgMagentaGreen;
    this.imgRedCyan = imgRedCyan;
    this.imgReset = imgReset;
    this.imgYellowBlue = imgYellowBlue;
    this.llColorBalanceList = llColorBalanceList;
    this.midtone = midtone;
    this.separatorView = separatorView;
    this.shadow = shadow;
    this.twoColorSlider = twoColorSlider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BalanceOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from. The root's
    // layout_ attributes are then not applied, and the caller must attach getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BalanceOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false. parent is passed only so the root gets layout params that
    // match it. Attaching happens separately below, so bind receives the inflated root itself and
    // not the parent, which inflate returns when it attaches.
    View root = inflater.inflate(R.layout.pro_layout_balance_options, parent, false);
    // attachToParent true needs a non-null parent; with a null parent, addView is called on null
    // and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BalanceOptionsBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so that after a break it still holds the id of the
    // view that was not found.
    int id;
    // Each lookup breaks out of this block on its first null and skips the return, so later ids
    // are never checked. For example, if imgReset is absent, id stays R.id.imgReset and the five
    // views found before it are discarded.
    missingId: {
      id = R.id.highlight;
      RadioButton highlight = ViewBindings.findChildViewById(rootView, id);
      if (highlight == null) {
        break missingId;
      }

      id = R.id.imgBlackWhite;
      ImageView imgBlackWhite = ViewBindings.findChildViewById(rootView, id);
      if (imgBlackWhite == null) {
        break missingId;
      }

      id = R.id.imgMagentaGreen;
      ImageView imgMagentaGreen = ViewBindings.findChildViewById(rootView, id);
      if (imgMagentaGreen == null) {
        break missingId;
      }

      id = R.id.imgRedCyan;
      ImageView imgRedCyan = ViewBindings.findChildViewById(rootView, id);
      if (imgRedCyan == null) {
        break missingId;
      }

      id = R.id.imgReset;
      ImageView imgReset = ViewBindings.findChildViewById(rootView, id);
      if (imgReset == null) {
        break missingId;
      }

      id = R.id.imgYellowBlue;
      ImageView imgYellowBlue = ViewBindings.findChildViewById(rootView, id);
      if (imgYellowBlue == null) {
        break missingId;
      }

      id = R.id.llColorBalanceList;
      RadioGroup llColorBalanceList = ViewBindings.findChildViewById(rootView, id);
      if (llColorBalanceList == null) {
        break missingId;
      }

      // llRadio has to be present for bind to succeed, the same as the views that end up in
      // fields.
      id = R.id.llRadio;
      LinearLayout llRadio = ViewBindings.findChildViewById(rootView, id);
      if (llRadio == null) {
        break missingId;
      }

      id = R.id.midtone;
      RadioButton midtone = ViewBindings.findChildViewById(rootView, id);
      if (midtone == null) {
        break missingId;
      }

      id = R.id.separatorView;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = R.id.shadow;
      RadioButton shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

      id = R.id.twoColorSlider;
      ColorGradientSlider twoColorSlider = ViewBindings.findChildViewById(rootView, id);
      if (twoColorSlider == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new BalanceOptionsBinding((ConstraintLayout) rootView, highlight, imgBlackWhite,
          imgMagentaGreen, imgRedCyan, imgReset, imgYellowBlue, llColorBalanceList, llRadio, midtone,
          separatorView, shadow, twoColorSlider);
    }
    // getResourceName turns the int id into its package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required view therefore fails when it is bound, with the view named,
    // rather than later when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

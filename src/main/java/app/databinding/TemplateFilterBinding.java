/*
 * Binds one filter option item whose root is a LinearLayout. inflate loads
 * R.layout.template_filter_view, and bind looks up nine children in order, failing on the first
 * missing one with a NullPointerException that names it. The exposed fields are the option image,
 * its text and text background, the noneOption and sliderBlur image views, and the viewBgFilter,
 * viewSelection and viewTransparency views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.altarel.photo.filter.editor.R;

import androidx.viewbinding.ViewBindings;

public final class TemplateFilterBinding implements androidx.viewbinding.ViewBinding {
  private final LinearLayout rootView;

  public final ImageView imgOptions;

  public final AppCompatImageView noneOption;

  public final AppCompatImageView sliderBlur;

  public final TextView txtOptions;

  public final ImageView txtOptionsViewBg;

  public final View viewBgFilter;

  public final View viewSelection;

  public final View viewTransparency;

  private TemplateFilterBinding(LinearLayout rootView, ConstraintLayout imgConstraint,
      ImageView imgOptions, AppCompatImageView noneOption,
      AppCompatImageView sliderBlur, TextView txtOptions,
      ImageView txtOptionsViewBg, View viewBgFilter, View viewSelection,
      View viewTransparency) {
    this.rootView = rootView;
    this.imgOptions = imgOptions;
    this.noneOption = noneOption;
    this.sliderBlur = sliderBlur;
    this.txtOptions = txtOptions;
    this.txtOptionsViewBg = txtOptionsViewBg;
    this.viewBgFilter = viewBgFilter;
    this.viewSelection = viewSelection;
    this.viewTransparency = viewTransparency;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static TemplateFilterBinding inflate(LayoutInflater inflater) {
    // Passes no parent, so the root is not attached and the inflater drops its XML layout params.
    return inflate(inflater, null, false);
  }

  public static TemplateFilterBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that inflate returns the new root itself; the view is added to parent
    // only afterwards, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.template_filter_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TemplateFilterBinding bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // imgConstraint is looked up before imgOptions; this order decides which id is reported when
      // several are missing.
      id = R.id.imgConstraint;
      ConstraintLayout imgConstraint = ViewBindings.findChildViewById(rootView, id);
      if (imgConstraint == null) {
        break missingId;
      }

      id = R.id.imgOptions;
      ImageView imgOptions = ViewBindings.findChildViewById(rootView, id);
      if (imgOptions == null) {
        break missingId;
      }

      // The layout id is none while the field is noneOption, so this constant has to follow the
      // XML id.
      id = R.id.none;
      AppCompatImageView noneOption = ViewBindings.findChildViewById(rootView, id);
      if (noneOption == null) {
        break missingId;
      }

      id = R.id.sliderBlur;
      AppCompatImageView sliderBlur = ViewBindings.findChildViewById(rootView, id);
      if (sliderBlur == null) {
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

      // The snake-case XML id view_bg_filter binds to the camelCase field viewBgFilter.
      id = R.id.view_bg_filter;
      View viewBgFilter = ViewBindings.findChildViewById(rootView, id);
      if (viewBgFilter == null) {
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

      // Throws ClassCastException if the root is not a LinearLayout, unlike the ConstraintLayout
      // roots of the other view bindings here.
      return new TemplateFilterBinding((LinearLayout) rootView, imgConstraint, imgOptions, noneOption,
          sliderBlur, txtOptions, txtOptionsViewBg, viewBgFilter, viewSelection, viewTransparency);
    }
    // Example: a layout without viewSelection yields "Missing required view with ID: ", followed
    // by the package and :id/viewSelection.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

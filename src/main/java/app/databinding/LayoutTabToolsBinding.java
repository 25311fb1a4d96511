/*
 * Binds R.layout.layout_tab_tools, exposing its title text, options row, two drawer icons and the
 * RecyclerView held in tabLayout. inflate inflates the layout and passes the root to bind, or bind
 * is called directly on an existing tree. bind checks six ids in order, starting with a constraint
 * Barrier, and throws a NullPointerException naming the first one it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

/**
 * An instance exists only after every required view has been found, so its public fields are never
 * null.
 */
public final class LayoutTabToolsBinding implements ViewBinding {
  /**
   * bind casts its argument to ConstraintLayout, so that must be the layout's top element type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView bottomTitle;

  @NonNull
  public final LinearLayout editOptions;

  @NonNull
  public final ImageView imgDoubleDrawer;

  @NonNull
  public final ImageView imgDropDown;

  /**
   * This is a RecyclerView, whatever the name suggests, because bind looks it up with that type.
   */
  @NonNull
  public final RecyclerView tabLayout;

  /**
   * barriertop is required and passed in along with the five views the binding exposes.
   */
  private LayoutTabToolsBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barriertop,
      @NonNull AppCompatTextView bottomTitle, @NonNull LinearLayout editOptions,
      @NonNull ImageView imgDoubleDrawer, @NonNull ImageView imgDropDown,
      @NonNull RecyclerView tabLayout) {
    this.rootView = rootView;
    this.bottomTitle = bottomTitle;
    this.editOptions = editOptions;
    this.imgDoubleDrawer = imgDoubleDrawer;
    this.imgDropDown = imgDropDown;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTabToolsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTabToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params for the root here, and the root is added to parent just
    // below when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_tab_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTabToolsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups stop at the first null. Because barriertop is checked first, a layout missing it
    // reports that id even if other views are missing too.
    missingId: {
      id = R.id.barriertop;
      // The Barrier must exist as a child view for bind to succeed, although no field exposes it.
      Barrier barriertop = ViewBindings.findChildViewById(rootView, id);
      if (barriertop == null) {
        break missingId;
      }

      id = R.id.bottomTitle;
      AppCompatTextView bottomTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomTitle == null) {
        break missingId;
      }

      id = R.id.editOptions;
      LinearLayout editOptions = ViewBindings.findChildViewById(rootView, id);
      if (editOptions == null) {
        break missingId;
      }

      id = R.id.img_double_drawer;
      ImageView imgDoubleDrawer = ViewBindings.findChildViewById(rootView, id);
      if (imgDoubleDrawer == null) {
        break missingId;
      }

      id = R.id.img_drop_down;
      ImageView imgDropDown = ViewBindings.findChildViewById(rootView, id);
      if (imgDropDown == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      RecyclerView tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded.
      return new LayoutTabToolsBinding((ConstraintLayout) rootView, barriertop, bottomTitle,
          editOptions, imgDoubleDrawer, imgDropDown, tabLayout);
    }
    // Turns the failing numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

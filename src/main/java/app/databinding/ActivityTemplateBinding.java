/*
 * Holds typed references to the views of the activity_template layout so callers need no
 * findViewById lookups. inflate creates the view tree from that layout and hands its root to bind,
 * which looks up each required child by ID in a fixed order and either builds the binding or
 * throws naming the first ID it could not find. Two Barrier views and imgExportPro must be present
 * for bind to succeed, yet the binding keeps no field for them. Once built, every field is final
 * and points into the single tree returned by getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.template.view.RepositionableView;

public final class ActivityTemplateBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; bind casts the passed view to ConstraintLayout to
   * fill it, so the layout's root must be of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actionBarEdit;

  @NonNull
  public final ConstraintLayout actionBarToolbar;

  @NonNull
  public final FrameLayout backgroundOptionToolbarMenu;

  @NonNull
  public final FrameLayout colorOptionToolbarMenu;

  @NonNull
  public final Toolbar globalOptionToolbar;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final ImageView imgDuplicate;

  @NonNull
  public final ImageView imgExport;

  @NonNull
  public final ImageView imgFloatingLock;

  @NonNull
  public final ImageView imgLayer;

  @NonNull
  public final ImageView imgLock;

  @NonNull
  public final ImageView imgRedo;

  @NonNull
  public final ImageView imgThreeDot;

  @NonNull
  public final ImageView imgUndo;

  @NonNull
  public final ImageView imgUngroup;

  @NonNull
  public final FrameLayout mainBottomContainer;

  @NonNull
  public final FrameLayout optionToolbarMenu;

  @NonNull
  public final FrameLayout optionToolbarMenuColor;

  @NonNull
  public final LinearLayout renderingLayout;

  /**
   * Of the app's own RepositionableView type; the lookup in bind casts to it, so the layout must
   * declare that class at this ID.
   */
  @NonNull
  public final RepositionableView repositionView;

  /**
   * Filled from the resize_adjust ID; the field name differs from the resource name, which matters
   * when searching the layout file.
   */
  @NonNull
  public final TextView resizeAdjust;

  /**
   * Filled from the tick_icon ID and typed as AppCompatImageView, so the view at that ID must be
   * of that class or a subclass.
   */
  @NonNull
  public final AppCompatImageView tickIcon;

  /**
   * Only bind calls this; it receives every looked-up view, including those required but not kept,
   * and stores the rest unchanged.
   */
  private ActivityTemplateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionBarEdit, @NonNull ConstraintLayout actionBarToolbar,
      @NonNull FrameLayout backgroundOptionToolbarMenu, @NonNull Barrier barrierRight,
      @NonNull Barrier bottomBarBarrier, @NonNull FrameLayout colorOptionToolbarMenu,
      @NonNull Toolbar globalOptionToolbar, @NonNull ImageView imgBack,
      @NonNull ImageView imgDelete, @NonNull ImageView imgDuplicate, @NonNull ImageView imgExport,
      @NonNull ImageView imgExportPro, @NonNull ImageView imgFloatingLock,
      @NonNull ImageView imgLayer, @NonNull ImageView imgLock, @NonNull ImageView imgRedo,
      @NonNull ImageView imgThreeDot, @NonNull ImageView imgUndo, @NonNull ImageView imgUngroup,
      @NonNull FrameLayout mainBottomContainer, @NonNull FrameLayout optionToolbarMenu,
      @NonNull FrameLayout optionToolbarMenuColor, @NonNull LinearLayout renderingLayout,
      @NonNull RepositionableView repositionView, @NonNull TextView resizeAdjust,
      @NonNull AppCompatImageView tickIcon) {
    this.rootView = rootView;
    this.actionBarEdit = actionBarEdit;
    this.actionBarToolbar = actionBarToolbar;
    this.backgroundOptionToolbarMenu = backgroundOptionToolbarMenu;
    this.colorOptionToolbarMenu = colorOptionToolbarMenu;
    this.globalOptionToolbar = globalOptionToolbar;
    this.imgBack = imgBack;
    this.imgDelete = imgDelete;
    this.imgDuplicate = imgDuplicate;
    this.imgExport = imgExport;
    this.imgFloatingLock = imgFloatingLock;
    this.imgLayer = imgLayer;
    this.imgLock = imgLock;
    this.imgRedo = imgRedo;
    this.imgThreeDot = imgThreeDot;
    this.imgUndo = imgUndo;
    this.imgUngroup = imgUngroup;
    this.mainBottomContainer = mainBottomContainer;
    this.optionToolbarMenu = optionToolbarMenu;
    this.optionToolbarMenuColor = optionToolbarMenuColor;
    this.renderingLayout = renderingLayout;
    this.repositionView = repositionView;
    this.resizeAdjust = resizeAdjust;
    this.tickIcon = tickIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view passed to bind; for a binding made by inflate this is the newly inflated
    // layout root, not the parent.
    return rootView;
  }

  @NonNull
  public static ActivityTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build layout params from it, while false keeps inflate
    // returning the new root; with true it would return the parent and bind would search the wrong
    // tree.
    View root = inflater.inflate(R.layout.activity_template, parent, false);
    // Attaching is done by hand after inflation so the same root view is both added and bound.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplateBinding bind(@NonNull View rootView) {
    // The first ID without a matching view is reported in the exception below.
    int id;
    // Each lookup stores its ID in id before searching, so a break out of this labeled block
    // leaves id naming the view that was not found; reaching the return means all 26 looked-up
    // views were found.
    missingId: {
      id = R.id.actionBarEdit;
      // findChildViewById searches the root's descendants and the result is cast to the local's
      // type, so a view of another class at this ID fails with ClassCastException rather than a
      // missing-view error.
      ConstraintLayout actionBarEdit = ViewBindings.findChildViewById(rootView, id);
      if (actionBarEdit == null) {
        break missingId;
      }

      id = R.id.actionBarToolbar;
      ConstraintLayout actionBarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (actionBarToolbar == null) {
        break missingId;
      }

      id = R.id.backgroundOptionToolbarMenu;
      FrameLayout backgroundOptionToolbarMenu = ViewBindings.findChildViewById(rootView, id);
      if (backgroundOptionToolbarMenu == null) {
        break missingId;
      }

      id = R.id.barrierRight;
      // The barrier is required here even though no field keeps it; removing it from the layout
      // makes bind throw.
      Barrier barrierRight = ViewBindings.findChildViewById(rootView, id);
      if (barrierRight == null) {
        break missingId;
      }

      id = R.id.bottomBarBarrier;
      Barrier bottomBarBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarBarrier == null) {
        break missingId;
      }

      id = R.id.colorOptionToolbarMenu;
      FrameLayout colorOptionToolbarMenu = ViewBindings.findChildViewById(rootView, id);
      if (colorOptionToolbarMenu == null) {
        break missingId;
      }

      id = R.id.globalOptionToolbar;
      Toolbar globalOptionToolbar = ViewBindings.findChildViewById(rootView, id);
      if (globalOptionToolbar == null) {
        break missingId;
      }

      id = R.id.imgBack;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.imgDelete;
      ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.imgDuplicate;
      ImageView imgDuplicate = ViewBindings.findChildViewById(rootView, id);
      if (imgDuplicate == null) {
        break missingId;
      }

      id = R.id.imgExport;
      ImageView imgExport = ViewBindings.findChildViewById(rootView, id);
      if (imgExport == null) {
        break missingId;
      }

      id = R.id.imgExportPro;
      // imgExportPro must exist for bind to succeed, though the binding exposes no field for it.
      ImageView imgExportPro = ViewBindings.findChildViewById(rootView, id);
      if (imgExportPro == null) {
        break missingId;
      }

      id = R.id.imgFloatingLock;
      ImageView imgFloatingLock = ViewBindings.findChildViewById(rootView, id);
      if (imgFloatingLock == null) {
        break missingId;
      }

      id = R.id.imgLayer;
      ImageView imgLayer = ViewBindings.findChildViewById(rootView, id);
      if (imgLayer == null) {
        break missingId;
      }

      id = R.id.imgLock;
      ImageView imgLock = ViewBindings.findChildViewById(rootView, id);
      if (imgLock == null) {
        break missingId;
      }

      id = R.id.imgRedo;
      ImageView imgRedo = ViewBindings.findChildViewById(rootView, id);
      if (imgRedo == null) {
        break missingId;
      }

      id = R.id.imgThreeDot;
      ImageView imgThreeDot = ViewBindings.findChildViewById(rootView, id);
      if (imgThreeDot == null) {
        break missingId;
      }

      id = R.id.imgUndo;
      ImageView imgUndo = ViewBindings.findChildViewById(rootView, id);
      if (imgUndo == null) {
        break missingId;
      }

      id = R.id.imgUngroup;
      ImageView imgUngroup = ViewBindings.findChildViewById(rootView, id);
      if (imgUngroup == null) {
        break missingId;
      }

      id = R.id.mainBottomContainer;
      FrameLayout mainBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainBottomContainer == null) {
        break missingId;
      }

      id = R.id.optionToolbarMenu;
      FrameLayout optionToolbarMenu = ViewBindings.findChildViewById(rootView, id);
      if (optionToolbarMenu == null) {
        break missingId;
      }

      id = R.id.optionToolbarMenuColor;
      FrameLayout optionToolbarMenuColor = ViewBindings.findChildViewById(rootView, id);
      if (optionToolbarMenuColor == null) {
        break missingId;
      }

      id = R.id.renderingLayout;
      LinearLayout renderingLayout = ViewBindings.findChildViewById(rootView, id);
      if (renderingLayout == null) {
        break missingId;
      }

      id = R.id.repositionView;
      RepositionableView repositionView = ViewBindings.findChildViewById(rootView, id);
      if (repositionView == null) {
        break missingId;
      }

      id = R.id.resize_adjust;
      TextView resizeAdjust = ViewBindings.findChildViewById(rootView, id);
      if (resizeAdjust == null) {
        break missingId;
      }

      id = R.id.tick_icon;
      AppCompatImageView tickIcon = ViewBindings.findChildViewById(rootView, id);
      if (tickIcon == null) {
        break missingId;
      }

      // The unchecked cast requires the root passed to bind to be a ConstraintLayout; the other
      // values are already typed by their lookups.
      return new ActivityTemplateBinding((ConstraintLayout) rootView, actionBarEdit, actionBarToolbar,
          backgroundOptionToolbarMenu, barrierRight, bottomBarBarrier, colorOptionToolbarMenu,
          globalOptionToolbar, imgBack, imgDelete, imgDuplicate, imgExport, imgExportPro,
          imgFloatingLock, imgLayer, imgLock, imgRedo, imgThreeDot, imgUndo, imgUngroup,
          mainBottomContainer, optionToolbarMenu, optionToolbarMenuColor, renderingLayout,
          repositionView, resizeAdjust, tickIcon);
    }
    // Reached only by a break; getResourceName turns the ID left in id into its full resource
    // name. For example, if imgLock is absent, the earlier checks pass, id holds R.id.imgLock, and
    // the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

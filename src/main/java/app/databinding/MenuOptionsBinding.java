/*
 * Wraps the menu options template layout, a ConstraintLayout root with five required children: the
 * tool-categories container, a tick icon, a constraint Group, a RecyclerView and a title. bind
 * checks them in that order and throws on the first that is missing. The binding keeps the root
 * and four of the children in public fields.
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
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class MenuOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icSingleTick;

  @NonNull
  public final Group menuOptionsGroup;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView toolTitle;

  private MenuOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clToolCategories, @NonNull ImageView icSingleTick,
      @NonNull Group menuOptionsGroup, @NonNull RecyclerView recyclerView,
      @NonNull TextView toolTitle) {
    this.rootView = rootView;
    this.icSingleTick = icSingleTick;
    this.menuOptionsGroup = menuOptionsGroup;
    this.recyclerView = recyclerView;
    this.toolTitle = toolTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the returned root still has to be added to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates template_menu_options1. Passing false defers attaching to the addView below, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.template_menu_options1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // cl_toolCategories is looked up first, so if it is absent, the error names it and the
      // remaining lookups are skipped.
      id = R.id.cl_toolCategories;
      ConstraintLayout clToolCategories = ViewBindings.findChildViewById(rootView, id);
      if (clToolCategories == null) {
        break missingId;
      }

      id = R.id.ic_single_tick;
      ImageView icSingleTick = ViewBindings.findChildViewById(rootView, id);
      if (icSingleTick == null) {
        break missingId;
      }

      id = R.id.menuOptionsGroup;
      // A constraint Group is a helper view declared in the layout, so it is found by ID like any
      // other child and must be present.
      Group menuOptionsGroup = ViewBindings.findChildViewById(rootView, id);
      if (menuOptionsGroup == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tool_title;
      TextView toolTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, and the located children are passed in the
      // constructor's parameter order.
      return new MenuOptionsBinding((ConstraintLayout) rootView, clToolCategories, icSingleTick,
          menuOptionsGroup, recyclerView, toolTitle);
    }
    // Reached only through a break. id still holds the ID whose lookup returned null, and that
    // ID's name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * View binding for template_background_options under a ConstraintLayout root. bind requires three
 * children, ic_singleDrawer, recy_bacgrounditems and tool_title, and throws a NullPointerException
 * naming the first one that is absent. Only the icon and the RecyclerView are kept as fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;

public final class TemplateBackgroundOptionsBinding implements androidx.viewbinding.ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView iconSingleDrawer;

  public final RecyclerView recyclerBackgrounds;

  /**
   * toolTitle is passed in but not stored, so callers can reach it only through the root.
   */
  private TemplateBackgroundOptionsBinding(ConstraintLayout rootView,
      ImageView iconSingleDrawer, RecyclerView recyclerBackgrounds,
      TextView toolTitle) {
    this.rootView = rootView;
    this.iconSingleDrawer = iconSingleDrawer;
    this.recyclerBackgrounds = recyclerBackgrounds;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TemplateBackgroundOptionsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TemplateBackgroundOptionsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflated root is returned directly; a given parent still shapes
    // its layout parameters.
    View root = inflater.inflate(R.layout.template_background_options, parent, false);
    if (attachToParent) {
      // Added after inflating so bind always receives the layout's own root, not the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  public static TemplateBackgroundOptionsBinding bind(View rootView) {
    int id;
    // Each lookup sets id before searching, so the error path reports exactly the child that
    // failed.
    missingId: {
      id = R.id.ic_singleDrawer;
      ImageView iconSingleDrawer = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (iconSingleDrawer == null) {
        break missingId;
      }

      id = R.id.recy_bacgrounditems;
      RecyclerView recyclerBackgrounds = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (recyclerBackgrounds == null) {
        break missingId;
      }

      id = R.id.tool_title;
      // Checked even though it is not kept, so a layout without tool_title fails to bind.
      TextView toolTitle = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (toolTitle == null) {
        break missingId;
      }

      return new TemplateBackgroundOptionsBinding((ConstraintLayout) rootView, iconSingleDrawer,
          recyclerBackgrounds, toolTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

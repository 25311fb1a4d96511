/*
 * Binds a search suggestion row from R.layout.layout_template_search_suggestion. bind requires
 * closeButton and title_text to be present under a ConstraintLayout root, and getRoot is the only
 * accessor the binding offers.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.altarel.photo.filter.editor.R;

import androidx.viewbinding.ViewBindings;

public final class TemplateSearchSuggestionBinding implements androidx.viewbinding.ViewBinding {
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  private TemplateSearchSuggestionBinding(
      androidx.constraintlayout.widget.ConstraintLayout rootView,
      ImageView closeButton, AppCompatTextView titleText) {
    this.rootView = rootView;
  }

  @Override
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument inflate exists here. It returns the binding for the new root and adds
   * the root to parent afterwards when attachToParent is true, which then needs a non-null parent.
   */
  public static TemplateSearchSuggestionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_template_search_suggestion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TemplateSearchSuggestionBinding bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // The XML id title_text is used with the underscore as written; renaming it in the layout
      // requires changing this constant.
      id = R.id.title_text;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new TemplateSearchSuggestionBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView,
          closeButton, titleText);
    }
    // Example: without closeButton, the message ends in :id/closeButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the listing fragment template. inflate loads R.layout.layout_template_listing_fragment,
 * and bind resolves seven children: the action button, error icon, no-content container,
 * swipe-refresh photo list, progress bar, error header and error message. Each is stored in a
 * final field, and getRoot returns the ConstraintLayout root. A missing child stops binding with a
 * NullPointerException that carries that child's resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.altarel.photo.filter.editor.R;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

import androidx.viewbinding.ViewBindings;

public final class ListingFragmentBinding implements androidx.viewbinding.ViewBinding {
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  public final AppCompatTextView btnAction;

  public final AppCompatImageView imgErrorIcon;

  public final LinearLayout noContentContainer;

  public final SwipeRefreshRecyclerView photosList;

  public final ProgressBar progressBar;

  public final AppCompatTextView tvErrorHeader;

  public final AppCompatTextView tvErrorMessage;

  private ListingFragmentBinding(androidx.constraintlayout.widget.ConstraintLayout rootView,
      AppCompatTextView btnAction, AppCompatImageView imgErrorIcon,
      LinearLayout noContentContainer, SwipeRefreshRecyclerView photosList,
      ProgressBar progressBar, AppCompatTextView tvErrorHeader,
      AppCompatTextView tvErrorMessage) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.imgErrorIcon = imgErrorIcon;
    this.noContentContainer = noContentContainer;
    this.photosList = photosList;
    this.progressBar = progressBar;
    this.tvErrorHeader = tvErrorHeader;
    this.tvErrorMessage = tvErrorMessage;
  }

  @Override
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  public static ListingFragmentBinding inflate(LayoutInflater inflater) {
    // With no parent, the root is inflated without layout params from a container and is not
    // attached; the caller has to add it.
    return inflate(inflater, null, false);
  }

  public static ListingFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent here while attach is false still lets the inflater build layout params for
    // the root from parent, and the addView below keeps inflate returning the root rather than the
    // parent.
    View root = inflater.inflate(R.layout.layout_template_listing_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ListingFragmentBinding bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Checks run in field order, so when several views are absent the message names the first in
    // this sequence, for example btnAction before photosList.
    missingId: {
      id = R.id.btnAction;
      AppCompatTextView btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.imgErrorIcon;
      AppCompatImageView imgErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgErrorIcon == null) {
        break missingId;
      }

      // The XML id no_content_container feeds the field noContentContainer; renaming the id in the
      // layout requires changing this constant.
      id = R.id.no_content_container;
      LinearLayout noContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (noContentContainer == null) {
        break missingId;
      }

      id = R.id.photosList;
      SwipeRefreshRecyclerView photosList = ViewBindings.findChildViewById(rootView, id);
      if (photosList == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvErrorHeader;
      AppCompatTextView tvErrorHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorHeader == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      AppCompatTextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ListingFragmentBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView,
          btnAction, imgErrorIcon, noContentContainer, photosList, progressBar, tvErrorHeader,
          tvErrorMessage);
    }
    // This line is reached only through a break, so id always holds the id of a missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

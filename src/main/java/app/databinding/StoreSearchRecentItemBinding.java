/*
 * Binds one row of a recent-searches list in the store search screen: category title, a clear-all
 * action, status and thumbnail images, and a title. inflate builds the tree and passes it to bind.
 * bind looks up six required children in a fixed order and throws on the first one that is absent.
 * The resulting holder keeps final references to the root and five of the views for the row's
 * adapter code.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class StoreSearchRecentItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView categoryTitle;

  @NonNull
  public final AppCompatTextView clearAllSearches;

  @NonNull
  public final AppCompatImageView statusIcon;

  @NonNull
  public final AppCompatImageView thumbnail;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Called only from bind after every lookup has succeeded, so every argument is non-null here.
   */
  private StoreSearchRecentItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView categoryTitle, @NonNull AppCompatTextView clearAllSearches,
      @NonNull CardView itemCard, @NonNull AppCompatImageView statusIcon,
      @NonNull AppCompatImageView thumbnail, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.categoryTitle = categoryTitle;
    this.clearAllSearches = clearAllSearches;
    this.statusIcon = statusIcon;
    this.thumbnail = thumbnail;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the row's XML layout params are not applied until something adds
   * it to a parent.
   */
  @NonNull
  public static StoreSearchRecentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreSearchRecentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view; attaching is done explicitly so bind always receives the
    // layout's own root. A true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.store_search_recent_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreSearchRecentItemBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out of this block with id left on the missing view. If several
    // views are absent, the one checked first here is the one reported.
    missingId: {
      id = R.id.categoryTitle;
      AppCompatTextView categoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitle == null) {
        break missingId;
      }

      id = R.id.clearAllSearches;
      AppCompatTextView clearAllSearches = ViewBindings.findChildViewById(rootView, id);
      if (clearAllSearches == null) {
        break missingId;
      }

      // The card is still a required child: without it bind throws even if the other five views
      // exist.
      id = R.id.itemCard;
      CardView itemCard = ViewBindings.findChildViewById(rootView, id);
      if (itemCard == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      AppCompatImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      AppCompatImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Casting requires the layout root to be a ConstraintLayout; a different root type throws
      // ClassCastException.
      return new StoreSearchRecentItemBinding((ConstraintLayout) rootView, categoryTitle,
          clearAllSearches, itemCard, statusIcon, thumbnail, title);
    }
    // Turns the numeric ID into its resource name before throwing, so the exception names the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

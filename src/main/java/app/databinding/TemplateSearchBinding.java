/*
 * Binds the template search layout to typed fields: image views, text views, an edit text, a
 * progress bar, linear containers and two SwipeRefreshRecyclerView lists. bind looks up twenty ids
 * under the root in a fixed order and builds the binding only when all of them are found. At the
 * first missing id it stops with a NullPointerException naming that id. Fourteen of the views are
 * kept as public fields, and the other six must still exist for binding to succeed.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

public final class TemplateSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView actionBarBack;

  @NonNull
  public final ImageView crossButton;

  @NonNull
  public final TextView noContentText;

  @NonNull
  public final TextView noTemplatesText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout recentSearches;

  @NonNull
  public final LinearLayout recentSearchesContainer;

  @NonNull
  public final AppCompatEditText searchView;

  /**
   * Typed as plain View, so a view of any class under the separator id satisfies bind.
   */
  @NonNull
  public final View separator;

  /**
   * Bound as SwipeRefreshRecyclerView, so a plain RecyclerView under this id fails bind with
   * ClassCastException.
   */
  @NonNull
  public final SwipeRefreshRecyclerView suggestionList;

  @NonNull
  public final TextView suggestionText;

  /**
   * Same type rule as suggestionList: the view under templateList must be a
   * SwipeRefreshRecyclerView.
   */
  @NonNull
  public final SwipeRefreshRecyclerView templateList;

  @NonNull
  public final LinearLayout trendingSearches;

  @NonNull
  public final LinearLayout trendingSearchesContainer;

  /**
   * Takes all twenty looked-up views plus the root, in the order bind finds them. The six
   * parameters with no matching field are not stored.
   */
  private TemplateSearchBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final AppCompatImageView actionBarBack, @NonNull final ImageView crossButton,
      @NonNull final LinearLayout errorLayout, @NonNull final TextView noContentText,
      @NonNull final LinearLayout noInternetCard, @NonNull final TextView noTemplatesText,
      @NonNull final AppCompatImageView pixabayLogo, @NonNull final ProgressBar progressBar,
      @NonNull final LinearLayout recentSearches,
      @NonNull final LinearLayout recentSearchesContainer,
      @NonNull final AppCompatImageView searchImage, @NonNull final RelativeLayout searchLayout,
      @NonNull final AppCompatEditText searchView, @NonNull final View separator,
      @NonNull final SwipeRefreshRecyclerView suggestionList,
      @NonNull final TextView suggestionText,
      @NonNull final SwipeRefreshRecyclerView templateList, @NonNull final LinearLayout topBar,
      @NonNull final LinearLayout trendingSearches,
      @NonNull final LinearLayout trendingSearchesContainer) {
    this.rootView = rootView;
    this.actionBarBack = actionBarBack;
    this.crossButton = crossButton;
    this.noContentText = noContentText;
    this.noTemplatesText = noTemplatesText;
    this.progressBar = progressBar;
    this.recentSearches = recentSearches;
    this.recentSearchesContainer = recentSearchesContainer;
    this.searchView = searchView;
    this.separator = separator;
    this.suggestionList = suggestionList;
    this.suggestionText = suggestionText;
    this.templateList = templateList;
    this.trendingSearches = trendingSearches;
    this.trendingSearchesContainer = trendingSearchesContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateSearchBinding inflate(@NonNull final LayoutInflater inflater) {
    // Passes no parent, so the root is returned detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateSearchBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent only supplies layout params here. attachToParent true with a null parent throws
    // NullPointerException at addView.
    final View root = inflater.inflate(R.layout.template_search_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateSearchBinding bind(@NonNull final View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups follow the constructor's parameter order. If actionBarBack and topBar are both
      // missing, only actionBarBack is reported.
      id = R.id.actionBarBack;
      final AppCompatImageView actionBarBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBarBack == null) {
        break missingId;
      }

      id = R.id.crossButton;
      final ImageView crossButton = ViewBindings.findChildViewById(rootView, id);
      if (crossButton == null) {
        break missingId;
      }

      id = R.id.errorLayout;
      final LinearLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.noContentTextView;
      final TextView noContentText = ViewBindings.findChildViewById(rootView, id);
      if (noContentText == null) {
        break missingId;
      }

      id = R.id.no_internet_card;
      final LinearLayout noInternetCard = ViewBindings.findChildViewById(rootView, id);
      if (noInternetCard == null) {
        break missingId;
      }

      id = R.id.no_templates_text;
      final TextView noTemplatesText = ViewBindings.findChildViewById(rootView, id);
      if (noTemplatesText == null) {
        break missingId;
      }

      id = R.id.pixabayLogo;
      final AppCompatImageView pixabayLogo = ViewBindings.findChildViewById(rootView, id);
      if (pixabayLogo == null) {
        break missingId;
      }

      id = R.id.progressBar;
      final ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recentSearches;
      final LinearLayout recentSearches = ViewBindings.findChildViewById(rootView, id);
      if (recentSearches == null) {
        break missingId;
      }

      id = R.id.recentSearchesContainer;
      final LinearLayout recentSearchesContainer = ViewBindings.findChildViewById(rootView, id);
      if (recentSearchesContainer == null) {
        break missingId;
      }

      id = R.id.searchImage;
      final AppCompatImageView searchImage = ViewBindings.findChildViewById(rootView, id);
      if (searchImage == null) {
        break missingId;
      }

      id = R.id.searchLayout;
      final RelativeLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.searchView;
      final AppCompatEditText searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.separator;
      final View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // The typed local means a view of another class under this id throws ClassCastException
      // here, before the missing-id path can run.
      id = R.id.suggestionList;
      final SwipeRefreshRecyclerView suggestionList = ViewBindings.findChildViewById(rootView, id);
      if (suggestionList == null) {
        break missingId;
      }

      id = R.id.suggestionText;
      final TextView suggestionText = ViewBindings.findChildViewById(rootView, id);
      if (suggestionText == null) {
        break missingId;
      }

      id = R.id.templateList;
      final SwipeRefreshRecyclerView templateList = ViewBindings.findChildViewById(rootView, id);
      if (templateList == null) {
        break missingId;
      }

      id = R.id.topBar;
      final LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.trendingSearches;
      final LinearLayout trendingSearches = ViewBindings.findChildViewById(rootView, id);
      if (trendingSearches == null) {
        break missingId;
      }

      id = R.id.trendingSearchesContainer;
      final LinearLayout trendingSearchesContainer = ViewBindings.findChildViewById(rootView, id);
      if (trendingSearchesContainer == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view is not a ConstraintLayout.
      return new TemplateSearchBinding((ConstraintLayout) rootView, actionBarBack, crossButton, errorLayout, noContentText, noInternetCard, noTemplatesText, pixabayLogo, progressBar, recentSearches, recentSearchesContainer, searchImage, searchLayout, searchView, separator, suggestionList, suggestionText, templateList, topBar, trendingSearches, trendingSearchesContainer);
    }
    // getResourceName returns the package:type/entry form, for example
    // com.altarel.photo.filter.editor:id/topBar.
    final String missingId = rootView.getResources().getResourceName(id);
    // A missing layout view is reported as NullPointerException, so callers that catch it must
    // expect that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

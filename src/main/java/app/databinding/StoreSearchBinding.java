/*
 * Binds the store search screen under a ConstraintLayout root. It finds twenty views by id and
 * exposes fifteen of them as public fields: lists, groups, the query box, containers and buttons.
 * Both inflate overloads funnel into bind, which does every lookup in a fixed order and throws at
 * the first view that is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class StoreSearchBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the view passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final AppCompatImageView clearSearch;

  @NonNull
  public final LinearLayout errorContainer;

  /**
   * Typed as plain View, so callers get only View methods unless they cast.
   */
  @NonNull
  public final View progressBar;

  /**
   * Group is a ConstraintLayout helper; setting its visibility applies to the views listed in its
   * referenced ids in the layout.
   */
  @NonNull
  public final Group recentGroup;

  @NonNull
  public final RecyclerView recentRecyclerView;

  @NonNull
  public final RecyclerView relatedSearch;

  @NonNull
  public final Group relatedSearchGroup;

  @NonNull
  public final EditText searchQuery;

  @NonNull
  public final RecyclerView searchResult;

  @NonNull
  public final NestedScrollView searchResultContainer;

  @NonNull
  public final Group searchResultGroup;

  @NonNull
  public final LinearLayout seeAllContainer;

  @NonNull
  public final RecyclerView trendingSearches;

  @NonNull
  public final Group trendingSearchesGroup;

  /**
   * Receives all twenty views found by bind, including actionBarContainer and the four title
   * texts, which are not kept as fields. bind still requires those five to exist.
   */
  private StoreSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actionBarContainer, @NonNull AppCompatImageView backButton,
      @NonNull AppCompatImageView clearSearch, @NonNull LinearLayout errorContainer,
      @NonNull View progressBar, @NonNull Group recentGroup,
      @NonNull RecyclerView recentRecyclerView, @NonNull AppCompatTextView recentTitle,
      @NonNull RecyclerView relatedSearch, @NonNull Group relatedSearchGroup,
      @NonNull AppCompatTextView relatedSearchTitle, @NonNull EditText searchQuery,
      @NonNull RecyclerView searchResult, @NonNull NestedScrollView searchResultContainer,
      @NonNull Group searchResultGroup, @NonNull AppCompatTextView searchResultTitle,
      @NonNull LinearLayout seeAllContainer, @NonNull AppCompatTextView trendingTitle,
      @NonNull RecyclerView trendingSearches, @NonNull Group trendingSearchesGroup) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.clearSearch = clearSearch;
    this.errorContainer = errorContainer;
    this.progressBar = progressBar;
    this.recentGroup = recentGroup;
    this.recentRecyclerView = recentRecyclerView;
    this.relatedSearch = relatedSearch;
    this.relatedSearchGroup = relatedSearchGroup;
    this.searchQuery = searchQuery;
    this.searchResult = searchResult;
    this.searchResultContainer = searchResultContainer;
    this.searchResultGroup = searchResultGroup;
    this.seeAllContainer = seeAllContainer;
    this.trendingSearches = trendingSearches;
    this.trendingSearchesGroup = trendingSearchesGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root's own layout_ attributes are not turned into LayoutParams
    // until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here, so root is the inflated ConstraintLayout tree that bind
    // expects. Attaching is done by hand afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_store_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreSearchBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Every lookup sets id before searching, so a break leaves id pointing at the failed view. The
    // order below decides which view is reported when several are missing.
    missingId: {
      id = R.id.action_bar_container;
      LinearLayout actionBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionBarContainer == null) {
        break missingId;
      }

      // Example: if backButton and clearSearch are both absent, the break here leaves id at
      // backButton, and clearSearch is never looked up.
      id = R.id.backButton;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.clearSearch;
      AppCompatImageView clearSearch = ViewBindings.findChildViewById(rootView, id);
      if (clearSearch == null) {
        break missingId;
      }

      id = R.id.errorContainer;
      LinearLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorContainer == null) {
        break missingId;
      }

      // Any View type is accepted for progressBar; the lookup fails only when the id is absent.
      id = R.id.progressBar;
      View progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recentGroup;
      Group recentGroup = ViewBindings.findChildViewById(rootView, id);
      if (recentGroup == null) {
        break missingId;
      }

      id = R.id.recentRecyclerView;
      RecyclerView recentRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recentRecyclerView == null) {
        break missingId;
      }

      // Title views are looked up and required like the others, even though no field keeps them.
      id = R.id.recentTitle;
      AppCompatTextView recentTitle = ViewBindings.findChildViewById(rootView, id);
      if (recentTitle == null) {
        break missingId;
      }

      id = R.id.related_search;
      RecyclerView relatedSearch = ViewBindings.findChildViewById(rootView, id);
      if (relatedSearch == null) {
        break missingId;
      }

      id = R.id.related_search_group;
      Group relatedSearchGroup = ViewBindings.findChildViewById(rootView, id);
      if (relatedSearchGroup == null) {
        break missingId;
      }

      id = R.id.related_search_title;
      AppCompatTextView relatedSearchTitle = ViewBindings.findChildViewById(rootView, id);
      if (relatedSearchTitle == null) {
        break missingId;
      }

      // The resource id is spelled searchQueary. Renaming it in the layout without changing this
      // line breaks the build, because R.id no longer has the constant.
      id = R.id.searchQueary;
      EditText searchQuery = ViewBindings.findChildViewById(rootView, id);
      if (searchQuery == null) {
        break missingId;
      }

      id = R.id.search_result;
      RecyclerView searchResult = ViewBindings.findChildViewById(rootView, id);
      if (searchResult == null) {
        break missingId;
      }

      id = R.id.search_result_container;
      NestedScrollView searchResultContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchResultContainer == null) {
        break missingId;
      }

      id = R.id.search_result_group;
      Group searchResultGroup = ViewBindings.findChildViewById(rootView, id);
      if (searchResultGroup == null) {
        break missingId;
      }

      id = R.id.search_result_title;
      AppCompatTextView searchResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (searchResultTitle == null) {
        break missingId;
      }

      id = R.id.seeAllContainer;
      LinearLayout seeAllContainer = ViewBindings.findChildViewById(rootView, id);
      if (seeAllContainer == null) {
        break missingId;
      }

      id = R.id.trendinTitle;
      AppCompatTextView trendingTitle = ViewBindings.findChildViewById(rootView, id);
      if (trendingTitle == null) {
        break missingId;
      }

      id = R.id.trendingSearches;
      RecyclerView trendingSearches = ViewBindings.findChildViewById(rootView, id);
      if (trendingSearches == null) {
        break missingId;
      }

      // Last lookup: a missing trendingSearchesGroup is reported only after the other nineteen
      // views were found.
      id = R.id.trendingSearchesGroup;
      Group trendingSearchesGroup = ViewBindings.findChildViewById(rootView, id);
      if (trendingSearchesGroup == null) {
        break missingId;
      }

      // Reached only after all twenty lookups pass; the root cast needs a ConstraintLayout.
      return new StoreSearchBinding((ConstraintLayout) rootView, actionBarContainer, backButton,
          clearSearch, errorContainer, progressBar, recentGroup, recentRecyclerView, recentTitle,
          relatedSearch, relatedSearchGroup, relatedSearchTitle, searchQuery, searchResult,
          searchResultContainer, searchResultGroup, searchResultTitle, seeAllContainer,
          trendingTitle, trendingSearches, trendingSearchesGroup);
    }
    // getResourceName turns the numeric id into its resource name, and the NullPointerException
    // message carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

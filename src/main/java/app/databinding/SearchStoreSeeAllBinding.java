/*
 * Binds search_store_see_all_layout under a ConstraintLayout root. It exposes the back button, the
 * title, two RecyclerViews for search results and related searches, the Groups for each section,
 * the scroll container, the error container and the see-all container. bind checks twelve child
 * ids in a fixed order, nests each lookup inside the previous success, and throws with the name of
 * the first id it cannot find. Both inflate overloads build the tree and finish by calling bind,
 * so they share that check.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class SearchStoreSeeAllBinding implements ViewBinding {
    @NonNull
    public final LinearLayout errorContainer;
    @NonNull
    public final AppCompatImageView backButton;
    @NonNull
    public final RecyclerView relatedSearch;
    /**
     * A ConstraintLayout Group: one visibility change applies to every view this group references,
     * so a whole section can be toggled at once.
     */
    @NonNull
    public final Group relatedSearchGroup;
    /**
     * Typed as RecyclerView; bind's generic lookup casts to this type, so a view of another class
     * under search_result throws ClassCastException.
     */
    @NonNull
    public final RecyclerView searchResult;
    /**
     * A NestedScrollView, found and checked separately from the search_result list it is named
     * after.
     */
    @NonNull
    public final NestedScrollView searchResultContainer;
    /**
     * Works like relatedSearchGroup, toggling every view this group references with a single
     * visibility call.
     */
    @NonNull
    public final Group searchResultGroup;
    @NonNull
    public final LinearLayout seeAllContainer;
    @NonNull
    public final AppCompatTextView title;
    @NonNull
    private final ConstraintLayout root;

    /**
     * Private, so only bind creates instances, after all twelve lookups have succeeded; every
     * exposed field is then non-null.
     */
    private SearchStoreSeeAllBinding(@NonNull ConstraintLayout root, @NonNull LinearLayout actionBarContainer,
                                     @NonNull AppCompatImageView backButton, @NonNull LinearLayout errorContainer,
                                     @NonNull RecyclerView relatedSearch, @NonNull Group relatedSearchGroup,
                                     @NonNull AppCompatTextView relatedSearchTitle, @NonNull RecyclerView searchResult,
                                     @NonNull NestedScrollView searchResultContainer, @NonNull Group searchResultGroup,
                                     @NonNull AppCompatTextView searchResultTitle, @NonNull LinearLayout seeAllContainer, @NonNull AppCompatTextView title) {
        this.root = root;
        this.backButton = backButton;
        this.errorContainer = errorContainer;
        this.relatedSearch = relatedSearch;
        this.relatedSearchGroup = relatedSearchGroup;
        this.searchResult = searchResult;
        this.searchResultContainer = searchResultContainer;
        this.searchResultGroup = searchResultGroup;
        this.seeAllContainer = seeAllContainer;
        this.title = title;
    }

    @NonNull
    public static SearchStoreSeeAllBinding bind(@NonNull View rootView) {
        // The lookup order is action_bar_container, backButton, errorContainer, related_search,
        // related_search_group, related_search_title, search_result, search_result_container,
        // search_result_group, search_result_title, seeAllContainer, title. id is reassigned
        // before each lookup, so it always holds the id of the last view tried. For example, if
        // search_result_container is missing, the chain stops after search_result, and later ids
        // such as title are never checked. The exception then names search_result_container.
        int id = R.id.action_bar_container;
        LinearLayout actionBarContainer = ViewBindings.findChildViewById(rootView, id);
        if (actionBarContainer != null) {
            id = R.id.backButton;
            AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton != null) {
                id = R.id.errorContainer;
                LinearLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
                if (errorContainer != null) {
                    id = R.id.related_search;
                    RecyclerView relatedSearch = ViewBindings.findChildViewById(rootView, id);
                    if (relatedSearch != null) {
                        id = R.id.related_search_group;
                        Group relatedSearchGroup = ViewBindings.findChildViewById(rootView, id);
                        if (relatedSearchGroup != null) {
                            id = R.id.related_search_title;
                            AppCompatTextView relatedSearchTitle = ViewBindings.findChildViewById(rootView, id);
                            if (relatedSearchTitle != null) {
                                id = R.id.search_result;
                                RecyclerView searchResult = ViewBindings.findChildViewById(rootView, id);
                                if (searchResult != null) {
                                    id = R.id.search_result_container;
                                    NestedScrollView searchResultContainer = ViewBindings.findChildViewById(rootView, id);
                                    if (searchResultContainer != null) {
                                        id = R.id.search_result_group;
                                        Group searchResultGroup = ViewBindings.findChildViewById(rootView, id);
                                        if (searchResultGroup != null) {
                                            id = R.id.search_result_title;
                                            AppCompatTextView searchResultTitle = ViewBindings.findChildViewById(rootView, id);
                                            if (searchResultTitle != null) {
                                                id = R.id.seeAllContainer;
                                                LinearLayout seeAllContainer = ViewBindings.findChildViewById(rootView, id);
                                                if (seeAllContainer != null) {
                                                    id = R.id.title;
                                                    AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
                                                    if (title != null) {
                                                        // Reached only when all twelve views were found; the
                                                        // root must itself be a ConstraintLayout or this
                                                        // cast throws ClassCastException.
                                                        return new SearchStoreSeeAllBinding((ConstraintLayout) rootView, actionBarContainer, backButton, errorContainer, relatedSearch, relatedSearchGroup, relatedSearchTitle, searchResult, searchResultContainer, searchResultGroup, searchResultTitle, seeAllContainer, title);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Resolves the numeric id to its full resource name, so the NullPointerException text says
        // which required view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SearchStoreSeeAllBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut that inflates with no parent and does not attach the result anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchStoreSeeAllBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only so the inflater can create matching layout params; attaching is
        // decided separately below.
        View root = inflater.inflate(R.layout.search_store_see_all_layout, parent, false);
        // With attachToParent true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.root;
    }

}

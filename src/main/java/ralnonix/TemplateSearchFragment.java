/*
 * Runs the template search screen: typing fetches suggestions, and submitting a query (from the
 * keyboard, a suggestion, a trending row or a recent row) fetches template results into a
 * two-column grid and stores the query in a short recent-search list kept as JSON in preferences.
 * An empty first page or a failed search falls back to loadCategoryTemplates, which fills the same
 * grid. The response callbacks and onTabSelected share the paging state (templateList, pageOffset,
 * loadingMore, reachedEnd, noResults, searchSubmitted), and updateSectionVisibility picks which
 * section is shown from that state. onCreateView must run first because every other method reads
 * searchBinding.
 */
package ralnonix;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.template.models.RecentSearchData;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.models.TemplateDataList;
import com.altarel.photo.filter.editor.template.models.TemplateSearchSuggestionData;
import com.altarel.photo.filter.editor.template.models.TemplateTrendingSearchData;
import com.altarel.photo.filter.editor.template.view.AspectCardView;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.adapter.CountedAdapter;
import app.callback.ViewHolderAdapter;
import app.analytics.AnalyticsTracker;
import app.databinding.TemplateSearchBinding;
import app.databinding.TemplateSearchSuggestionBinding;
import app.resize.ProDialogFragment;
import app.design.TemplateFeeds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Searches templates and shows suggestions, trending and recent searches.
 */
public class TemplateSearchFragment extends TemplateFragment {

    /**
     * Created once in onCreateView and kept for the fragment's life; every other method reads
     * views through it.
     */
    private TemplateSearchBinding searchBinding;
    /**
     * Last suggestion response accepted by loadSuggestions; the suggestion adapter and the
     * suggestion row click both index into it, so it must stay in step with the adapter count.
     */
    private TemplateSearchSuggestionData suggestionData;
    /**
     * Last trending response; trending row clicks read their query from it by row position.
     */
    private TemplateTrendingSearchData trendingData;
    /**
     * In-memory copy of the stored recent searches; save, remove and load each re-read it from
     * preferences before using it.
     */
    RecentSearchData recentSearches;
    /**
     * Grid data: replaced by a non-empty first page, appended to on later pages and by
     * category-template responses, and cleared in place when the view returns to the default
     * lists.
     */
    private TemplateDataList templateList;
    /**
     * Both adapters are built on first use; after that only their counts are reset, and they read
     * the current data fields when binding.
     */
    private CountedAdapter suggestionAdapter;
    private CountedAdapter templateAdapter;
    /**
     * Each of these three bindings holds only the row inflated most recently and is overwritten
     * for every row.
     */
    private TemplateSearchSuggestionBinding suggestionBinding;
    private TemplateSearchSuggestionBinding trendingBinding;
    private TemplateSearchSuggestionBinding recentBinding;
    /**
     * Offset sent with the next page request: 0 for a new search, otherwise the number of
     * templates already loaded.
     */
    private int pageOffset;
    /**
     * True while a next page is in flight; responses then append instead of replacing, and the
     * grid footer shows its spinner.
     */
    private boolean loadingMore = false;
    /**
     * Set when a page comes back empty; onTabSelected then stops asking for more.
     */
    private boolean reachedEnd;
    /**
     * Passed to every feed call; when true, a response stops the list's refresh indicator.
     */
    private boolean refreshing;
    /**
     * Query of the last submitted search, reused when later pages of it are requested.
     */
    private String currentQuery = "";
    /**
     * True once a query is submitted; late suggestion responses are then dropped and paging is
     * allowed. Editing the text sets it back to false.
     */
    boolean searchSubmitted = false;
    /**
     * Extra adapter row after the templates that holds the loading footer.
     */
    private int footerCount = 1;
    /**
     * These two views are made visible again in goBack when they are set.
     */
    private View loadingView;
    private View progressView;
    /**
     * True when the first page of a search was empty; paging then continues with category
     * templates instead of search results.
     */
    boolean noResults = false;
    /**
     * Sent to loadProductTemplates; a positive "param4" argument replaces the default.
     */
    private int placementId = 101;
    /**
     * Raised around a programmatic setText so the text watcher only updates the clear button and
     * neither resets searchSubmitted nor fetches suggestions.
     */
    private boolean ignoreTextChange = false;

    @Override
    protected int getLaunchRequestCode() {
        return -1;
    }

    /**
     * Returns true only when the activity is active and the last response holds at least one
     * suggestion; a null response or body counts as none.
     */
    private boolean hasSuggestions() {
        if (activity.isActivityActive()) {
            if (suggestionData != null) {
                if (suggestionData.body != null) {
                    if (suggestionData.body.suggestions != null && suggestionData.body.suggestions.size() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void goBack() {
        // After the parent handles back, the two optional views are made visible again when they
        // exist.
        super.goBack();
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-reads the list from preferences so the position indexes the stored order, which is the
     * order showRecentSearches used for its row tags. Example: stored ["a","b","c"] with position
     * 1 saves ["a","c"]. A position past the end writes nothing.
     */
    private void removeRecentSearch(int position) {
        String data = PrefsHelper.getStringPref(activity, "PREFERENCE_RECENT_SEARCH_DATA_CONFIG");
        if (!TextUtils.isEmpty(data)) {
            recentSearches = new Gson().fromJson(data, RecentSearchData.class);
        } else {
            recentSearches = new RecentSearchData();
            recentSearches.recentSearches = new ArrayList<>();
        }

        if (recentSearches.recentSearches.size() > position) {
            recentSearches.recentSearches.remove(position);
            // The modifier list given to the builder replaces Gson's default exclusions, so only
            // static and protected fields are left out of the stored JSON.
            Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create();
            String json = gson.toJson(recentSearches);
            PrefsHelper.putStringPref(PhotoApplication.getInstance2(), "PREFERENCE_RECENT_SEARCH_DATA_CONFIG", json);
        }
    }

    /**
     * Keeps the list newest first, with no duplicates and at most three entries. Example:
     * ["c","b","a"] plus "d" drops "a" and gives ["d","c","b"]; adding "b" again leaves the order
     * unchanged but still writes the list back. An empty query writes nothing.
     */
    public void saveRecentSearch(String query) {
        String data = PrefsHelper.getStringPref(activity, "PREFERENCE_RECENT_SEARCH_DATA_CONFIG");
        if (!TextUtils.isEmpty(data)) {
            recentSearches = new Gson().fromJson(data, RecentSearchData.class);
        } else {
            recentSearches = new RecentSearchData();
            recentSearches.recentSearches = new ArrayList<>();
        }

        if (!TextUtils.isEmpty(query)) {
            boolean exists = false;
            for (String s : recentSearches.recentSearches) {
                if (s.equals(query)) {
                    exists = true;
                }
            }

            if (!exists) {
                // Drops the oldest entry before inserting, so the size never grows past three.
                if (recentSearches.recentSearches.size() >= 3) {
                    recentSearches.recentSearches.remove(recentSearches.recentSearches.size() - 1);
                }
                recentSearches.recentSearches.add(0, query);
            }

            Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create();
            String json = gson.toJson(recentSearches);
            PrefsHelper.putStringPref(PhotoApplication.getInstance2(), "PREFERENCE_RECENT_SEARCH_DATA_CONFIG", json);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the action-bar back button is routed here; it hands control to the activity's back
        // handling.
        if (view.getId() == R.id.actionBarBack) {
            activity.onBackPressed();
        }
    }

    /**
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState A Bundle with saved state. Make sure you're able to rebuild the
     *                           Views when restored from this Bundle.
     * @return the UI's root view of this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // On a second call the view built earlier is reused, so it has to be detached from its
        // previous parent first, because a view can have only one parent.
        if (rootView == null) {
            /**
             * Inflate UI
             */
            searchBinding = TemplateSearchBinding.inflate(inflater);
            rootView = searchBinding.getRoot();
            // Templates of different heights fill two vertical columns, and the footer row spans
            // both.
            StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            searchBinding.templateList.setLayoutManager(gridLayoutManager);
            searchBinding.templateList.setOnRefreshListener(this);
            searchBinding.suggestionList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            searchBinding.templateList.setRefreshing(false);

            // The placement id keeps its default unless a positive value is passed in.
            if (getArguments() != null && getArguments().getInt("param4") > 0) {
                placementId = getArguments().getInt("param4");
            }
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // The keyboard's search action submits whatever is in the field; returning true consumes
        // every editor action, including ones other than search.
        searchBinding.searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchSubmitted = true;
                    submitSearch("" + searchBinding.searchView.getText());
                }
                return true;
            }
        });
        // The watcher drives the live part of the screen: each change toggles the clear button,
        // then either fetches suggestions or returns to the default lists.
        searchBinding.searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(charSequence)) {
                    searchBinding.crossButton.setVisibility(View.GONE);
                } else {
                    searchBinding.crossButton.setVisibility(View.VISIBLE);
                }

                // Placed after the clear-button update so a programmatic setText still shows or
                // hides the button correctly.
                if(ignoreTextChange){
                    return;
                }

                // Any typed text clears searchSubmitted, so the suggestion response for this text
                // is accepted; emptying the field restores the trending and recent lists.
                if (!TextUtils.isEmpty(charSequence)) {
                    searchSubmitted = false;
                    loadSuggestions(charSequence.toString());
                } else {
                    showTemplateList();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchBinding.searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Returning false lets every key event continue to the field's normal handling.
                return false;
            }
        });
        searchBinding.searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        // setText("") runs after showTemplateList and fires the watcher with empty text, so
        // showTemplateList (and its trending request) runs a second time.
        searchBinding.crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBinding.searchView.clearFocus();
                showTemplateList();
                searchBinding.searchView.setText("");
            }
        });
        // Paging state is reset each time the view is created, so a reused view starts from the
        // first page.
        reachedEnd = false;
        loadingMore = false;
        pageOffset = 0;

        // The spinner stays up until the trending response or its error hides it.
        searchBinding.progressBar.setVisibility(View.VISIBLE);
        loadTrendingSearches();
        // Only fills the recentSearches field; the rows are drawn later, when the trending
        // response arrives.
        loadRecentSearches();
        activity.setCurrentFragment(this);
        searchBinding.actionBarBack.setOnClickListener(this);
        searchBinding.searchView.requestFocus();
        return rootView;
    }

    /**
     * Hides the keyboard, then either starts a new first-page search or calls showNoNetwork.
     * pageOffset and reachedEnd are reset before the request so paging starts over, and the query
     * is saved even if the search returns nothing.
     */
    private void submitSearch(String searchString) {
        searchBinding.searchView.clearFocus();
        Utils.hideKeyboard(activity, rootView);
        if (Utils.isNetworkConnected()) {
            searchSubmitted = true;
            searchBinding.noContentText.setVisibility(View.GONE);
            currentQuery = searchString;
            pageOffset = 0;
            reachedEnd = false;
            loadSearchResults(searchString);
            saveRecentSearch(searchString);
        } else {
            showNoNetwork();
        }
    }


    public void showNoNetwork() {
    }

    /**
     * Returns to the default state: the result list is cleared in place (the adapter reads the
     * same list), so updateSectionVisibility(false) falls through to the trending or plain branch;
     * trending is then fetched again and the recent rows are drawn or hidden.
     */
    private void showTemplateList() {
        searchBinding.crossButton.setVisibility(View.GONE);
        if (templateList != null && templateList.getTemplates() != null) {
            templateList.getTemplates().clear();
        }

        updateSectionVisibility(false);
        loadTrendingSearches();
        if (hasRecentSearches()) {
            showRecentSearches();
        } else {
            searchBinding.recentSearchesContainer.setVisibility(View.GONE);
            searchBinding.separator.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the grid adapter once, with a count of templates plus one footer; later calls only
     * reset the count. Example: 20 templates give 21 rows, where positions 0 to 19 are templates
     * (type 0) and position 20 is the footer (type 1).
     */
    private void showTemplateResults() {
        if (templateAdapter == null) {
            templateAdapter = new CountedAdapter();
            templateAdapter.setData(getTemplateAdapterCount(), new ViewHolderAdapter() {
                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    if (viewType == 0) {
                        return new TemplateViewHolder(LayoutInflater.from(getActivity())
                                .inflate(R.layout.image_item_layout, null, false));
                    } else {
                        // The footer row uses a blank layout held by ProgressViewHolder, whose
                        // spinner shows only while a next page is loading.
                        return new TemplateListFragment.ProgressViewHolder(inflater.inflate(R.layout.layout_blank_view, parent, false));
                    }
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                    if(position < getTemplateCount()) {
                        Template template = templateList.getTemplates().get(position);
                        ((TemplateViewHolder) viewHolder).imageView.setAspectRatio(1.0f / template.getAspect());
                        ((TemplateViewHolder)viewHolder).cardView.setmAspectRatio(1.0f / template.getAspect());
                        // The click handler in TemplateViewHolder reads this tag to find the
                        // template.
                        viewHolder.itemView.setTag(position);
                        ((TemplateViewHolder)viewHolder).proIconView.setVisibility(template.isPro() && !PurchaseManager.getInstance().hasPurchased() ? View.VISIBLE : View.GONE);
                        // The thumbnail gets rounded corners sized from a dimension resource, and
                        // Glide's disk cache keeps all versions of it.
                        Glide.with(activity)
                                .load(template.getThumbUrl())
                                .apply(new RequestOptions()
                                        .transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half))))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(((TemplateViewHolder) viewHolder).imageView);
                    } else {
                        TemplateListFragment.ProgressViewHolder progressViewHolder= ((TemplateListFragment.ProgressViewHolder) viewHolder);
                        ((StaggeredGridLayoutManager.LayoutParams)progressViewHolder.itemView.getLayoutParams()).setFullSpan(true);
                        progressViewHolder.progressBar.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public int getItemViewType(int position) {
                    if (position < getTemplateCount()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            templateAdapter.setListener(this);
            searchBinding.templateList.setAdapter(templateAdapter);
        } else {
            templateAdapter.resetCount(getTemplateAdapterCount());
        }
        Utils.hideKeyboard(activity ,rootView);
    }

    /**
     * Example: 7 templates and one footer give an adapter count of 8.
     */
    private int getTemplateAdapterCount() {
        return getTemplateCount() + footerCount;
    }

    private int getTemplateCount() {
        // A null list counts as zero, so the adapter still has its footer row.
        return templateList != null ? templateList.getTemplates().size() : 0;
    }

    /**
     * Rebuilds every recent row from the recentSearches field, tagging each row and its close
     * button with its index. Tapping a row sets the field text, which fires the watcher
     * (suggestions requested, searchSubmitted false); submitSearch then sets searchSubmitted so
     * that suggestion response is dropped.
     */
    private void showRecentSearches() {
        searchBinding.recentSearches.removeAllViews();
        // Callers check hasRecentSearches first, so the list is non-null here.
        for (int i = 0; i < recentSearches.recentSearches.size(); i++) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            recentBinding = TemplateSearchSuggestionBinding.inflate(layoutInflater, null, false);
            View itemView = recentBinding.getRoot();
            TextView titleView = (TextView) itemView.findViewById(R.id.title_text);
            titleView.setTextColor(activity.getResources().getColor(R.color.White));
            titleView.setText(recentSearches.recentSearches.get(i));
            FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleView);
            itemView.findViewById(R.id.closeButton).setVisibility(View.VISIBLE);
            itemView.setTag(i);
            itemView.findViewById(R.id.closeButton).setTag(i);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    String query = recentSearches.recentSearches.get(position);
                    searchBinding.searchView.setText(query);
                    submitSearch(query);
                }
            });

            itemView.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    // removeRecentSearch reloads and updates the field, so redrawing from it shows
                    // the list without the removed entry.
                    removeRecentSearch(position);
                    if (hasRecentSearches()) {
                        showRecentSearches();
                    } else {
                        searchBinding.recentSearchesContainer.setVisibility(View.GONE);
                        searchBinding.separator.setVisibility(View.GONE);
                    }
                }
            });
            searchBinding.recentSearches.addView(itemView);
        }
    }

    /**
     * True only when the list exists and holds at least one query.
     */
    private boolean hasRecentSearches() {
        if (recentSearches != null) {
            if (recentSearches.recentSearches != null && recentSearches.recentSearches.size() > 0) {
                return true;
            }
        }

        return false;
    }

    private int getSuggestionAdapterCount() {
        // Suggestions have no footer, so the adapter count is just the number of suggestions.
        return getSuggestionCount();
    }

    private int getSuggestionCount() {
        // Reads body and suggestions without a null check and relies on suggestionData having
        // passed hasSuggestions first.
        return suggestionData != null ? suggestionData.body.suggestions.size() : 0;
    }

    /**
     * Creates the suggestion adapter on first use; afterwards resetCount makes it rebind against
     * the newly stored suggestionData.
     */
    private void showSuggestions() {
        if (suggestionAdapter == null) {
            suggestionAdapter = new CountedAdapter();
            suggestionAdapter.setData(getSuggestionAdapterCount(), new ViewHolderAdapter<SuggestionViewHolder>() {
                @Override
                public SuggestionViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                    suggestionBinding = TemplateSearchSuggestionBinding.inflate(layoutInflater, parent, false);
                    ConstraintLayout itemView = suggestionBinding.getRoot();
                    return new SuggestionViewHolder(itemView);
                }

                @Override
                public void bindViewHolder(int position, SuggestionViewHolder holder) {
                    holder.titleView.setText(suggestionData.body.suggestions.get(position));
                    FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, holder.titleView);

                    // Suggestion rows hide the close button, and the position tag is read by
                    // SuggestionViewHolder's click handler.
                    holder.itemView.findViewById(R.id.closeButton).setVisibility(View.GONE);
                    holder.itemView.setTag(position);
                }

                @Override
                public int getItemViewType(int position) {
                    // Positions are always below the count, so every row is type 0.
                    if (position < getSuggestionCount()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });

            suggestionAdapter.setListener(this);
            searchBinding.suggestionList.setAdapter(suggestionAdapter);
        } else {
            suggestionAdapter.resetCount(getSuggestionAdapterCount());
        }
    }

    /**
     * The trendingSearch word is both shown as the row title and used as the search query when tapped.
     */
    private void showTrendingSearches() {
        // Clears and rebuilds every trending row from trendingData; each row's tag is its index in
        // trendingData's list.
        searchBinding.trendingSearches.removeAllViews();
        for (int i = 0; i < trendingData.body.trendingSearches.size(); i++) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            trendingBinding = TemplateSearchSuggestionBinding.inflate(layoutInflater, null, false);
            View itemView = trendingBinding.getRoot();
            TextView titleView = (TextView) itemView.findViewById(R.id.title_text);
            titleView.setTextColor(activity.getResources().getColor(R.color.White));
            titleView.setText(trendingData.body.trendingSearches.get(i).trendingSearch);
            FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleView);
            itemView.findViewById(R.id.closeButton).setVisibility(View.GONE);
            itemView.setTag(i);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    String query = trendingData.body.trendingSearches.get(position).trendingSearch;
                    // The flag is set for the setText only, so no suggestion request starts and
                    // searchSubmitted, set by submitSearch, is not reset by the watcher.
                    ignoreTextChange = true;
                    searchBinding.searchView.setText(query);
                    submitSearch(query);
                    ignoreTextChange = false;
                }
            });
            searchBinding.trendingSearches.addView(itemView);
        }
    }

    /**
     * Chooses one layout, in priority order: suggestions when asked for, otherwise the results
     * grid when templates exist, otherwise trending plus recent with a separator when trending
     * data exists, otherwise trending plus recent without the separator. The grid branch leaves
     * noTemplatesText unchanged.
     */
    private void updateSectionVisibility(boolean suggestions) {
        if (suggestions) {
            searchBinding.suggestionList.setVisibility(View.VISIBLE);
            searchBinding.suggestionText.setVisibility(View.VISIBLE);
            searchBinding.templateList.setVisibility(View.GONE);
            searchBinding.recentSearchesContainer.setVisibility(View.GONE);
            searchBinding.trendingSearchesContainer.setVisibility(View.GONE);
            searchBinding.noTemplatesText.setVisibility(View.GONE);
            searchBinding.separator.setVisibility(View.GONE);
        } else if (templateList != null && templateList.getTemplates() != null && templateList.getTemplates().size() > 0) {
            searchBinding.suggestionList.setVisibility(View.GONE);
            searchBinding.suggestionText.setVisibility(View.GONE);
            searchBinding.templateList.setVisibility(View.VISIBLE);
            searchBinding.recentSearchesContainer.setVisibility(View.GONE);
            searchBinding.trendingSearchesContainer.setVisibility(View.GONE);
            searchBinding.separator.setVisibility(View.GONE);
        } else if (trendingData != null && trendingData.body != null && trendingData.body.trendingSearches != null && trendingData.body.trendingSearches.size() > 0) {
            searchBinding.suggestionList.setVisibility(View.GONE);
            searchBinding.suggestionText.setVisibility(View.GONE);
            searchBinding.templateList.setVisibility(View.GONE);
            searchBinding.recentSearchesContainer.setVisibility(View.VISIBLE);
            searchBinding.trendingSearchesContainer.setVisibility(View.VISIBLE);
            searchBinding.noTemplatesText.setVisibility(View.GONE);
            searchBinding.separator.setVisibility(View.VISIBLE);
        } else {
            searchBinding.suggestionList.setVisibility(View.GONE);
            searchBinding.suggestionText.setVisibility(View.GONE);
            searchBinding.templateList.setVisibility(View.GONE);
            searchBinding.recentSearchesContainer.setVisibility(View.VISIBLE);
            searchBinding.trendingSearchesContainer.setVisibility(View.VISIBLE);
            searchBinding.noTemplatesText.setVisibility(View.GONE);
            searchBinding.separator.setVisibility(View.GONE);
        }
    }
    /**
     * Loads Template Search results from backend
     */
    protected void loadSearchResults(final String query) {

        // If encoding fails, the raw query is sent; "red rose" encodes to "red+rose".
        String encodedString = query;
        // The full-screen spinner shows only when the grid is empty; later pages rely on the
        // footer spinner.
        if (templateList != null && templateList.getTemplates().size() > 0) {
            searchBinding.progressBar.setVisibility(View.GONE);
        } else {
            searchBinding.progressBar.setVisibility(View.VISIBLE);
        }

        try {
            encodedString = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The response either appends a next page (when loadingMore and a list exists) or treats
        // the reply as a first page; an empty first page sets noResults, clears the old results
        // and starts the category-template fallback.
        TemplateFeeds.searchTemplates(encodedString, pageOffset, new Response.Listener<TemplateDataList>() {
            @Override
            public void onResponse(TemplateDataList templateDataList) {
                searchBinding.progressBar.setVisibility(View.GONE);
                if (refreshing) {
                    searchBinding.templateList.stopRefreshing();
                }
                noResults = false;
                if (loadingMore && templateList != null) {
                    List<Template> templates = templateDataList.getTemplates();
                    if (templates != null
                            && templates.size() > 0) {
                        templateList.getTemplates().addAll(templateDataList.getTemplates());
                    } else {
                        // An empty next page ends paging; the existing results stay shown.
                        reachedEnd = true;
                    }

                    searchBinding.noTemplatesText.setVisibility(View.GONE);

                } else {
                    if (templateDataList.getTemplates() != null && templateDataList.getTemplates().size() > 0) {
                        templateList = templateDataList;
                        searchBinding.noTemplatesText.setVisibility(View.GONE);
                    } else {
                        noResults = true;
                        if(templateList != null && templateList.getTemplates() != null) {
                            templateList.getTemplates().clear();
                        }
                        // The fallback runs with the current pageOffset, which submitSearch set to
                        // 0.
                        loadCategoryTemplates();
                        searchBinding.noTemplatesText.setVisibility(View.VISIBLE);
                    }
                }
                refreshing = false;
                loadingMore = false;
                // With results, the grid is refreshed and shown; without them the other sections
                // are hidden so the fallback response can show the grid.
                if (!noResults && activity.isActivityActive()
                        && templateList != null && templateList.getTemplates() != null) {
                    showTemplateResults();
                    updateSectionVisibility(false);
                } else {
                    searchBinding.suggestionList.setVisibility(View.GONE);
                    searchBinding.suggestionText.setVisibility(View.GONE);
                    searchBinding.recentSearchesContainer.setVisibility(View.GONE);
                    searchBinding.trendingSearchesContainer.setVisibility(View.GONE);
                    searchBinding.separator.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingMore = false;
                searchBinding.progressBar.setVisibility(View.GONE);
                // A failed search also falls back to category templates, without changing
                // noResults.
                loadCategoryTemplates();
            }
        }, refreshing);
    }

    /**
     * Unlike the save and remove paths, an empty preference here creates the object without
     * assigning a list; hasRecentSearches treats a null list as empty.
     */
    protected RecentSearchData loadRecentSearches() {
        String data = PrefsHelper.getStringPref(activity, "PREFERENCE_RECENT_SEARCH_DATA_CONFIG");
        if (!TextUtils.isEmpty(data)) {
            recentSearches = new Gson().fromJson(data, RecentSearchData.class);
        } else {
            recentSearches = new RecentSearchData();
        }

        return recentSearches;
    }

    /**
     * Loads Template Suggestions from backend
     */
    protected void loadSuggestions(final String query) {
        // Called on every text change, so several requests can be in flight and their responses
        // can arrive in any order.
        TemplateFeeds.loadSearchSuggestions(query, 0, new Response.Listener<TemplateSearchSuggestionData>() {
            @Override
            public void onResponse(TemplateSearchSuggestionData data) {
                // Ignore suggestions once a search was submitted or the search field no longer
                // holds their query.
                if (searchSubmitted || !query.equals(searchBinding.searchView.getText().toString())) {
                    return;
                }

                //Suggestions (not search results)
                searchBinding.progressBar.setVisibility(View.GONE);
                if (refreshing) {
                    searchBinding.suggestionList.stopRefreshing();
                }

                suggestionData = data;
                if (data == null || data.body == null || data.body.suggestions == null
                        || data.body.suggestions.size() == 0) {
                    // An empty reply sets reachedEnd, which also stops onTabSelected from paging
                    // until a new search resets it.
                    reachedEnd = true;
                }
                refreshing = false;
                loadingMore = false;
                if (hasSuggestions()) {
                    searchBinding.suggestionText.setText(activity.getResources().getString(R.string.string_suggested));
                    searchBinding.suggestionList.setVisibility(View.VISIBLE);
                    showSuggestions();
                    updateSectionVisibility(true);
                } else {
                    // With no suggestions only the label and list change; the other sections keep
                    // their current visibility.
                    searchBinding.suggestionText.setText(activity.getResources().getString(R.string.no_suggestions_found));
                    searchBinding.suggestionList.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingMore = false;
                searchBinding.progressBar.setVisibility(View.GONE);
            }
        }, refreshing);
    }

    /**
     * Loads the next page of results.
     */
    @Override
    public void onTabSelected(int tabIndex) {
        // The spinner is hidden even when no request follows.
        searchBinding.progressBar.setVisibility(View.GONE);
        // Only a submitted search is paged.
        if (!searchSubmitted) {
            return;
        }

        if (templateList != null) {
            List<Template> templates = templateList.getTemplates();
            // Paging runs only while more may exist: the list is non-empty and its size is a
            // multiple of 20. Example: 40 templates request offset 40, while 35 request nothing.
            if (!reachedEnd
                    && templates != null
                    && templates.size() > 0
                    && templates.size() % 20 == 0) {
                if (!noResults) {
                    loadingMore = true;
                    pageOffset = getTemplateCount();
                    refreshing = false;
                    loadSearchResults(currentQuery);
                } else {
                    refreshing = false;
                    loadingMore = true;
                    pageOffset = getTemplateCount();
                    loadCategoryTemplates();
                }
            }
        }
    }

    /**
     * Fetches category templates at pageOffset with the fixed id and placementId. With an existing
     * list the page is appended and an empty page sets reachedEnd; without one the reply becomes
     * the list. The grid is then shown with noTemplatesText kept visible.
     */
    protected void loadCategoryTemplates() {
        /**
         * Load Templates from API
         */
        TemplateFeeds.loadProductTemplates(324, pageOffset, new Response.Listener<TemplateDataList>() {
            @Override
            public void onResponse(TemplateDataList templateDataList) {
                // After an empty search this is the list cleared in place, so the fallback
                // templates fill it from the start.
                if (templateList != null) {
                    List<Template> templates = templateDataList.getTemplates();
                    if (templates != null && templates.size() > 0) {
                        templateList.getTemplates().addAll(templateDataList.getTemplates());
                        refreshing = false;
                        loadingMore = false;
                    } else {
                        // An empty page ends paging and clears the loading flags. A non-empty
                        // page clears the loading flags as well.
                        reachedEnd = true;
                        refreshing = false;
                        loadingMore = false;
                        searchBinding.progressBar.setVisibility(View.GONE);
                    }
                } else {
                    templateList = templateDataList;
                }

                //Show the templates
                {
                    //Make the display show the templates
                    searchBinding.suggestionList.setVisibility(View.GONE);
                    searchBinding.suggestionText.setVisibility(View.GONE);
                    searchBinding.templateList.setVisibility(View.VISIBLE);
                    searchBinding.recentSearchesContainer.setVisibility(View.GONE);
                    searchBinding.trendingSearchesContainer.setVisibility(View.GONE);
                    showTemplateResults();
                    // The message stays visible above the fallback templates in every case of this
                    // path.
                    searchBinding.noTemplatesText.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingMore = false;
                searchBinding.progressBar.setVisibility(View.GONE);
            }
        }, refreshing, placementId);
    }

    /**
     * Loads trending searches from backend
     */
    protected void loadTrendingSearches() {
        // Requests trending queries with an empty query and offset 0; only a
        // TemplateTrendingSearchData reply is used, and any other response type is ignored.
        TemplateFeeds.loadTrendingSearches("", 0, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                searchBinding.progressBar.setVisibility(View.GONE);
                if (response instanceof TemplateTrendingSearchData) {
                    TemplateTrendingSearchData data = (TemplateTrendingSearchData) response;
                    // The reply is appended only while loadingMore is set and data already exists;
                    // otherwise it replaces trendingData.
                    if (loadingMore && trendingData != null && trendingData.body != null) {
                        if (data != null && data.body.trendingSearches.size() > 0) {
                            trendingData.body.trendingSearches.addAll(data.body.trendingSearches);
                        } else {
                            reachedEnd = true;
                        }
                    } else {
                        trendingData = data;
                    }
                    refreshing = false;
                    loadingMore = false;
                    // Redraws the trending rows, resets the sections (the grid stays hidden unless
                    // it holds templates), then draws or hides the recent rows.
                    if (activity.isActivityActive() && trendingData != null && trendingData.body != null
                            && trendingData.body.trendingSearches != null) {
                        showTrendingSearches();
                        updateSectionVisibility(false);
                        if (hasRecentSearches()) {
                            showRecentSearches();
                        } else {
                            searchBinding.recentSearchesContainer.setVisibility(View.GONE);
                            searchBinding.separator.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingMore = false;
                searchBinding.progressBar.setVisibility(View.GONE);
            }
        }, refreshing);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Each suggestion row spans the screen width; the layout params exist because the row was
     * inflated against the list. A tap sets the field text, which fires the watcher, then submits,
     * and the submission makes that suggestion reply be ignored.
     */
    private class SuggestionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_text);
            itemView.getLayoutParams().width = Utils.getScreenWidth(activity);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    String query = suggestionData.body.suggestions.get(position);
                    searchBinding.searchView.setText(query);
                    submitSearch(query);
                }
            });
        }
    }

    /**
     * Holder class for each image item
     */
    private class TemplateViewHolder extends RecyclerView.ViewHolder {

        private DynamicHeightImageView imageView;
        private AspectCardView cardView;
        private AppCompatImageView proIconView;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            imageView = (DynamicHeightImageView) itemView.findViewById(R.id.image);
            cardView = (AspectCardView) itemView.findViewById(R.id.cardContainer);
            proIconView = (AppCompatImageView) itemView.findViewById(R.id.proIcon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    Template template = templateList.getTemplates().get(position);
                    template.setCategoryId(template.getCategoryId());
                    if (!PurchaseManager.getInstance().hasPurchased() && template.isPro()) {
                        ProDialogFragment dialog = new ProDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("param1", template.getThumbUrl());
                        bundle.putFloat("param", template.getAspect());
                        dialog.setArguments(bundle);
                        dialog.show(getChildFragmentManager(), "TemplateProPopupDialogFragment");
                    } else {
                        AnalyticsTracker.getInstance().logItemWithValue(activity.getString(R.string.ga_action_template), activity.getString(R.string.ga_search), activity.getString(R.string.ga_search), activity.getString(R.string.ga_static));
                        downloadTemplate(template, activity.getString(R.string.ga_search), activity.getString(R.string.ga_search));
                    }
                }
            });
        }
    }
}

/*
 * Runs a store search screen: typing in the query box fetches auto-suggestions from the search
 * service, and an empty box shows trending searches and recently opened items instead. Three loads
 * report back to onResponse: recent stickers through the search cache manager, the trending list,
 * and suggestions. onResponse branches on the reply's runtime type, stores the reply in a field
 * and redraws the matching section. Each section's adapter is built the first time the section is
 * shown, and later only has its item count reset; its bind callbacks read the current field, so
 * they show the newest data. Tapping any result saves it to the recent cache and opens a detail
 * fragment. Back navigation first closes an open result view before it leaves the screen.
 */
package com.altarel.photo.filter.editor.fragments;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.models.AutoSuggestResponseModel;
import com.altarel.photo.filter.editor.models.TrendingSearchResponseModel;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
import com.altarel.photo.filter.editor.view.stickers.StickersList;

import app.adapter.CountedAdapter;
import app.auth.PremiumGate;
import app.cache.SearchStickerCacheManager;
import app.callback.ViewHolderAdapter;
import app.databinding.SeeAllItemBinding;
import app.databinding.StoreSearchBinding;
import app.databinding.StoreSearchRecentItemBinding;
import app.remote.StoreRequests;

import java.util.ArrayList;

/**
 * Serves as the Volley success and error listener for the trending request. A suggestion request
 * wraps its success listener to drop stale replies, but it sends errors straight to this fragment.
 */
public class SearchFragment extends ToolFragment implements Response.ErrorListener, Response.Listener<Object> {
    /**
     * Inflated once in onCreateView and kept along with rootView, so every method below expects
     * onCreateView to have run already.
     */
    private StoreSearchBinding binding;
    /**
     * The last trending list received. It is replaced whole on each trending reply and read by
     * position in the trending adapter's callbacks.
     */
    private ArrayList<TrendingSearchResponseModel.TrendingSearch> trendingItems;
    /**
     * The last accepted suggestion reply. showSuggestions and showCategories expect it to be
     * non-null when they run.
     */
    private AutoSuggestResponseModel suggestions;
    /**
     * The last recent-sticker list received; it stays null until the first StickersList reply
     * arrives.
     */
    private StickersList stickersList;
    /**
     * Each adapter is created the first time its section is shown and then reused; later displays
     * only call resetCount with the new size.
     */
    private CountedAdapter trendingAdapter;
    private CountedAdapter suggestionsAdapter;
    private CountedAdapter secondSuggestionsAdapter;
    private CountedAdapter stickersAdapter;
    /**
     * Nothing here changes this value, so recent stickers are always fetched with the ordinal of
     * TYPE.all.
     */
    private UrlTypes.TYPE searchType = UrlTypes.TYPE.all;
    /**
     * Counts calls to searchSuggestions, so only the newest suggestion response is shown.
     */
    private int suggestRequestId = 0;

    /**
     * Asks the recent-search cache for stored stickers and passes this fragment along. onResponse
     * has a StickersList branch that stores and shows them. Called on first view creation, after
     * clear-all, and when back closes the results.
     */
    private void loadStickers() {
        SearchStickerCacheManager.getInstance()
                .fetchSearchStickers(this, searchType.ordinal());
    }

    /**
     * Requests the trending list once per freshly built view. Success and error both come back to
     * this fragment, and onResponse sends a TrendingSearchResponseModel to showTrending.
     */
    private void loadTrending() {
        FeedRequestParams<TrendingSearchResponseModel> params =
                new FeedRequestParams<>(
                        ServerConfig.baseUrl() + "/search-1.0/store/trending",
                        TrendingSearchResponseModel.class, this, this);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    private void searchSuggestions(String keyword) {
        // Incremented on every call, even for short or empty text, so clearing the box also turns
        // any pending suggestion reply into a stale one.
        final int requestId = ++suggestRequestId;
        // A search needs more than one character after trimming. A single character such as "a"
        // matches neither branch, so the screen stays as it was.
        if(keyword != null && keyword.trim().length() > 1) {
            setLoading(true);
            FeedRequestParams<AutoSuggestResponseModel> params =
                    new FeedRequestParams<>(
                            ServerConfig.baseUrl() + "/search-1.0/store/autoSuggest?query=<query>"
                            .replace("<query>", Uri.encode(keyword)),
                            AutoSuggestResponseModel.class, new Response.Listener<Object>() {
                                @Override
                                public void onResponse(Object response) {
                                    // Example: typing "ca" and then "cat" gives ids 1 and 2. If
                                    // reply 1 arrives after request 2 was sent, 1 does not equal
                                    // 2, so the reply is dropped and only the progress bar is
                                    // hidden.
                                    if (requestId == suggestRequestId) {
                                        SearchFragment.this.onResponse(response);
                                    } else {
                                        setLoading(false);
                                    }
                                }
                            }, this);
            FeedImageLoader.getInstance().requestFeed(params);
        } else if(keyword == null || keyword.trim().length() == 0) {
            binding.trendingSearchesGroup.setVisibility(View.VISIBLE);
            binding.recentGroup.setVisibility((stickersList == null ? 0 : stickersList.getStickers().size()) <= 0 ? View.GONE :
                    View.VISIBLE);
            binding.searchResultContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Row in the horizontal recent list. It keeps the generated binding so bind code can reach
     * every view, including the clear-all label that the last row uses.
     */
    private class StickerViewHolder extends RecyclerView.ViewHolder {

        StoreSearchRecentItemBinding binding;
        public StickerViewHolder(StoreSearchRecentItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * FREE items are always open. With no sku, PAID items stay locked and other types open
         * when the user is logged in or PremiumGate reports the feature as unlocked. With a sku,
         * the purchase record for that sku decides.
         */
        private boolean isUnlocked(Stickers stickers) {
            if(stickers.getProductType() == Stickers.ProductType.FREE) {
                return true;
            } else {
                if(TextUtils.isEmpty(stickers.getSkuId())) {
                    return stickers.getProductType() == Stickers.ProductType.PAID ? false :
                            LoginManager.getInstance().isLoggedIn() || PremiumGate.isUnlockedFeature(-1);
                } else {
                    return PurchaseManager.getInstance().isSkuPurchased(stickers.getSkuId());
                }
            }
        }

        /**
         * Once hasPurchased() is true, no icon shows at all. Otherwise an item with a real sku
         * shows the pro icon until that sku is bought. An item without a sku shows the lock icon
         * only if it is a locked SIGNIN_UNLOCK item and the user is logged out; every other locked
         * item shows nothing.
         */
        protected void updateStatusIcon(Stickers stickers) {
            String sku = stickers.getSkuId();

            if(!PurchaseManager.getInstance().hasPurchased()) {
                // The literal string "null" is treated like an empty sku, so such items fall
                // through to the type-based check below.
                if (!TextUtils.isEmpty(sku) && !sku.equalsIgnoreCase("null")) {
                    if (PurchaseManager.getInstance().isSkuPurchased(sku)) {
                        binding.statusIcon.setVisibility(View.GONE);
                    } else {
                        binding.statusIcon.setVisibility(View.VISIBLE);
                        binding.statusIcon.setImageResource(R.drawable.ic_pro_pattern);
                    }
                } else {
                    // does not require a specific sku
                    if (isUnlocked(stickers)) {
                        // not locked
                        binding.statusIcon.setVisibility(View.GONE);
                    } else {
                        // sticker is locked
                        if (stickers.getProductType() == Stickers.ProductType.SIGNIN_UNLOCK && !LoginManager.getInstance().isLoggedIn()) {
                            binding.statusIcon.setVisibility(View.VISIBLE);
                            binding.statusIcon.setImageResource(R.drawable.ic_locked_pattern);
                        } else {
                            binding.statusIcon.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                binding.statusIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds or refreshes the recent row, then shows its group only when there is at least one
     * stored sticker.
     */
    private void showStickers() {
        if(stickersAdapter == null) {
            binding.recentRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            stickersAdapter = new CountedAdapter();
            // The count is the list size plus one. With three stickers, positions 0 to 2 are
            // stickers and position 3 is the clear-all row. A null list gives a count of 0.
            stickersAdapter.setData(stickersList == null ? 0 : stickersList.getStickers().size() + 1, new ViewHolderAdapter() {

                @Override
                public int getItemViewType(int position) {
                    return 0;
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                    StickerViewHolder holder = (StickerViewHolder) viewHolder;
                    // Positions at or past the list size can only be the trailing clear-all row.
                    if (position < stickersList.getStickers().size()) {
                        holder.binding.clearAllSearches.setVisibility(View.GONE);
                        holder.binding.title.setVisibility(View.VISIBLE);
                        holder.binding.categoryTitle.setVisibility(View.VISIBLE);
                        holder.binding.thumbnail.setVisibility(View.VISIBLE);
                        holder.binding.title.setText(stickersList.getStickers().get(position).getDisplayName());
                        // The sticker's url type is converted by name into UrlTypes.TYPE; valueOf
                        // throws IllegalArgumentException when no constant has that name.
                        holder.binding.categoryTitle.setText(StoreRequests.getCategoryTitleOrNull(activity,
                                UrlTypes.TYPE.valueOf(stickersList.getStickers().get(position).getUrlType().name())));
                        if (!TextUtils.isEmpty(stickersList.getStickers().get(position).getThumbUrl())) {
                            activity.loadImage(holder.binding.thumbnail, stickersList.getStickers().get(position).getThumbUrl());
                        } else {
                            activity.loadResourceImage(holder.binding.thumbnail, R.drawable.ic_placeholder_lightx);
                        }
                        holder.updateStatusIcon(stickersList.getStickers().get(position));
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opening an item saves it to the recent cache first, so it shows
                                // in the recent row the next time the list loads.
                                SearchStickerCacheManager.getInstance().saveSearchSticker(stickersList.getStickers().get(position));
                                Utils.hideKeyboard(getContext(), binding.searchQuery);
                                StickerDetailFragment detailFragment = new StickerDetailFragment();
                                Bundle arguments = StickerDetailFragment.newArguments(
                                        stickersList.getStickers().get(position),
                                        position,
                                        stickersList.getStickers().get(position).getUrlType());
                                // The detail screen is told to show its action bar only when it is
                                // hosted by ProductActivity.
                                arguments.putBoolean("SHOW_ACTION_BAR", activity instanceof com.altarel.photo.filter.editor.activities.ProductActivity);
                                detailFragment.setArguments(arguments);
                                activity.attachFragment(detailFragment);
                            }
                        });
                    } else {
                        // The clear-all row hides every sticker view, including the status icon,
                        // because a reused holder may still show a sticker's state.
                        holder.binding.clearAllSearches.setVisibility(View.VISIBLE);
                        holder.binding.title.setVisibility(View.GONE);
                        holder.binding.statusIcon.setVisibility(View.GONE);
                        holder.binding.categoryTitle.setVisibility(View.GONE);
                        holder.binding.thumbnail.setVisibility(View.GONE);

                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears the cache and reloads. Once the reloaded list comes back
                                // empty, the count drops to 1 and the recentGroup check below
                                // hides the row.
                                SearchStickerCacheManager.getInstance().clearSearch();
                                loadStickers();
                            }
                        });
                    }
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int i) {
                    return new StickerViewHolder(StoreSearchRecentItemBinding.inflate(getLayoutInflater()));
                }

            });

            binding.recentRecyclerView.setAdapter(stickersAdapter);
        } else {
            // Later calls keep the adapter and only reset the count. The bind callback reads
            // stickersList at bind time, so it picks up the newest list.
            stickersAdapter.resetCount(stickersList == null ? 0 : stickersList.getStickers().size() + 1);
        }

        // The group is hidden when the list is null or empty, even though the adapter still holds
        // the clear-all row.
        binding.recentGroup.setVisibility((stickersList == null ? 0 : stickersList.getStickers().size()) <= 0 ? View.GONE :
                View.VISIBLE);
    }

    /**
     * Row used by both suggestion lists. It looks up its views by id instead of through a
     * generated binding.
     */
    private class SuggestionViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView thumbnail;
        private AppCompatImageView statusIcon;
        private AppCompatTextView title;
        private AppCompatTextView categoryName;

        public SuggestionViewHolder(View v) {
            super(v);
            this.thumbnail = v.findViewById(R.id.thumbnail);
            this.statusIcon = v.findViewById(R.id.statusIcon);
            this.title = v.findViewById(R.id.title);
            this.categoryName = v.findViewById(R.id.categoryName);
        }


        /**
         * Uses the same unlock rule as the recent-list holder.
         */
        private boolean isUnlocked(Stickers stickers) {
            if(stickers.getProductType() == Stickers.ProductType.FREE) {
                return true;
            } else {
                if(TextUtils.isEmpty(stickers.getSkuId())) {
                    return stickers.getProductType() == Stickers.ProductType.PAID ? false :
                            LoginManager.getInstance().isLoggedIn() || PremiumGate.isUnlockedFeature(-1);
                } else {
                    return PurchaseManager.getInstance().isSkuPurchased(stickers.getSkuId());
                }
            }
        }

        /**
         * Differs from the recent row in one case: a locked PAID item with no sku shows the pro
         * icon here, where the recent row shows nothing.
         */
        private void updateStatusIcon(Stickers stickers) {
            String sku = stickers.getSkuId();

            if(!PurchaseManager.getInstance().hasPurchased()) {
                if (!TextUtils.isEmpty(sku) && !sku.equalsIgnoreCase("null")) {
                    if (PurchaseManager.getInstance().isSkuPurchased(sku)) {
                        statusIcon.setVisibility(View.GONE);
                    } else {
                        statusIcon.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource(R.drawable.ic_pro_pattern);
                    }
                } else {
                    // does not require a specific sku
                    if (isUnlocked(stickers)) {
                        // not locked
                        statusIcon.setVisibility(View.GONE);
                    } else {
                        // sticker is locked
                        if (stickers.getProductType() == Stickers.ProductType.SIGNIN_UNLOCK &&
                                !LoginManager.getInstance().isLoggedIn()) {
                            statusIcon.setVisibility(View.VISIBLE);
                            statusIcon.setImageResource(R.drawable.ic_locked_pattern);
                        } else if (stickers.getProductType() == Stickers.ProductType.PAID) {
                            statusIcon.setVisibility(View.VISIBLE);
                            statusIcon.setImageResource(R.drawable.ic_pro_pattern);
                        } else {
                            statusIcon.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                statusIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Fills the title, the category name and the lock icon, then loads the thumbnail, or the
         * placeholder drawable when the thumbnail url is empty.
         */
        public void bind(Stickers stickers) {
            this.title.setText(stickers.getDisplayName());
            this.categoryName.setText(StoreRequests.getCategoryTitleOrNull(SearchFragment.this.activity,
                    UrlTypes.TYPE.valueOf(stickers.getUrlType().name())));
            updateStatusIcon(stickers);
            if(!TextUtils.isEmpty(stickers.getThumbUrl())) {
                SearchFragment.this.activity.loadImage(thumbnail, stickers.getThumbUrl());
            } else {
                SearchFragment.this.activity.loadResourceImage(this.thumbnail, R.drawable.ic_placeholder_lightx);
            }
        }
    }

    /**
     * Called with the newest accepted reply. When both product lists are empty, it shows the error
     * container and hides every other group. Otherwise each list's group shows only if that list
     * has items, both adapters are built or recounted, and the category links are rebuilt.
     */
    private void showSuggestions() {
        if(suggestions.getRelatedStoreProducts().size() == 0 &&
                suggestions.getStoreProducts().size() == 0) {
            binding.searchResultContainer.setVisibility(View.VISIBLE);
            binding.searchResultGroup.setVisibility(View.GONE);
            binding.relatedSearchGroup.setVisibility(View.GONE);
            binding.errorContainer.setVisibility(View.VISIBLE);
            binding.trendingSearchesGroup.setVisibility(View.GONE);
            binding.recentGroup.setVisibility(View.GONE);
            // Clearing here keeps see-all links from an earlier query off the no-results screen.
            binding.seeAllContainer.removeAllViews();
        } else {
            binding.searchResultContainer.setVisibility(View.VISIBLE);
            binding.searchResultGroup.setVisibility(suggestions.getStoreProducts().size() == 0 ?
                    View.GONE : View.VISIBLE);
            binding.relatedSearchGroup.setVisibility(suggestions.getRelatedStoreProducts().size() == 0 ?
                    View.GONE : View.VISIBLE);
            binding.errorContainer.setVisibility(View.GONE);
            binding.trendingSearchesGroup.setVisibility(View.GONE);
            binding.recentGroup.setVisibility(View.GONE);

            // The bind callbacks read the suggestions field at bind time, so after resetCount they
            // show the items of the new reply.
            if (this.suggestionsAdapter == null) {
                binding.searchResult.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

                suggestionsAdapter = new CountedAdapter();
                suggestionsAdapter.setData(suggestions.getStoreProducts().size(),
                        new ViewHolderAdapter() {
                            @Override
                            public int getItemViewType(int position) {
                                return 0;
                            }

                            @Override
                            public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                                ((SuggestionViewHolder) viewHolder).bind(suggestions.getStoreProducts().get(position));

                                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Follows the same click path as the recent rows: hide the
                                        // keyboard, save the item to the recent cache, and open
                                        // the detail fragment with the item, its position and its
                                        // url type.
                                        StickerDetailFragment detailFragment = new StickerDetailFragment();
                                        Utils.hideKeyboard(SearchFragment.this.getContext(), SearchFragment.this.binding.searchQuery);
                                        SearchStickerCacheManager.getInstance()
                                                .saveSearchSticker(suggestions.getStoreProducts().get(position));
                                        Bundle arguments = StickerDetailFragment.newArguments(
                                                suggestions.getStoreProducts().get(position),
                                                position,
                                                suggestions.getStoreProducts().get(position).getUrlType());
                                        arguments.putBoolean("SHOW_ACTION_BAR", activity instanceof com.altarel.photo.filter.editor.activities.ProductActivity);
                                        detailFragment.setArguments(arguments);
                                        activity.attachFragment(detailFragment);
                                    }
                                });
                            }

                            @Override
                            public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int i) {
                                return new SuggestionViewHolder(LayoutInflater.from(getActivity())
                                        .inflate(R.layout.store_search_item_layout, viewGroup, false)) {

                                };
                            }

                        });
                binding.searchResult.setAdapter(suggestionsAdapter);
            } else {
                // The count must match getStoreProducts().size() of the current reply, because the
                // bind callback indexes into that list by position.
                suggestionsAdapter.resetCount(suggestions.getStoreProducts().size());
            }

            if (this.secondSuggestionsAdapter == null) {
                binding.relatedSearch.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

                secondSuggestionsAdapter = new CountedAdapter();
                // The related list gets its own adapter and RecyclerView, but it binds through the
                // same SuggestionViewHolder.
                secondSuggestionsAdapter.setData(suggestions.getRelatedStoreProducts().size(),
                        new ViewHolderAdapter() {
                            @Override
                            public int getItemViewType(int position) {
                                return 0;
                            }

                            @Override
                            public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                                ((SuggestionViewHolder) viewHolder).bind(suggestions.getRelatedStoreProducts().get(position));

                                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SearchStickerCacheManager.getInstance()
                                                .saveSearchSticker(suggestions.getRelatedStoreProducts().get(position));
                                        StickerDetailFragment detailFragment = new StickerDetailFragment();
                                        Utils.hideKeyboard(SearchFragment.this.getContext(), binding.searchQuery);
                                        Bundle arguments = StickerDetailFragment.newArguments(
                                                suggestions.getRelatedStoreProducts().get(position),
                                                position,
                                                suggestions.getRelatedStoreProducts().get(position).getUrlType());
                                        arguments.putBoolean("SHOW_ACTION_BAR", activity instanceof com.altarel.photo.filter.editor.activities.ProductActivity);
                                        detailFragment.setArguments(arguments);
                                        activity.attachFragment(detailFragment);
                                    }
                                });
                            }

                            @Override
                            public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int i) {
                                return new SuggestionViewHolder(LayoutInflater.from(getActivity())
                                        .inflate(R.layout.store_search_item_layout, viewGroup, false)) {

                                };
                            }

                        });
                binding.relatedSearch.setAdapter(secondSuggestionsAdapter);
            } else {
                // Recounted from getRelatedStoreProducts() so that its size matches the list the
                // bind callback indexes.
                secondSuggestionsAdapter.resetCount(suggestions.getRelatedStoreProducts().size());
            }

            // Category links are rebuilt only on this path; the no-results path only empties their
            // container.
            showCategories();
        }
    }

    /**
     * Adds one see-all row for each primary category. Old rows are removed first, so repeated
     * replies do not pile up. No rows are built when the categories are null or isFragmentActive()
     * is false.
     */
    private void showCategories() {
        binding.seeAllContainer.removeAllViews();
        if(suggestions.getPrimaryCategories() != null && isFragmentActive()) {
            for(final AutoSuggestResponseModel.PrimaryCategory category : suggestions.getPrimaryCategories()) {
                SeeAllItemBinding seeAllItemBinding = SeeAllItemBinding.inflate(getLayoutInflater());
                final View view = seeAllItemBinding.getRoot();
                // valueOf throws IllegalArgumentException when the category name matches no
                // UrlTypes.TYPE constant.
                seeAllItemBinding.textTitle.setText(getString(R.string.see_all_category_name,
                        StoreRequests.getCategoryTitleOrNull(activity,
                                UrlTypes.TYPE.valueOf(category.getPrimaryCategoryName()))));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StickerSearchFragment fragment = new StickerSearchFragment();
                        Bundle bundle = new Bundle();
                        // The category id arrives as text and is parsed at click time; text that
                        // is not a number throws NumberFormatException.
                        bundle.putInt("primaryCategoryId", Integer.parseInt(category.getPrimaryCategoryId()));
                        // The query is read from the box when the row is clicked, not when the row
                        // was built.
                        bundle.putString("searchQuery", binding.searchQuery.getText().toString());
                        bundle.putString("primaryCategoryName", category.getPrimaryCategoryName());
                        fragment.setArguments(bundle);
                        activity.attachFragment(fragment);
                    }
                });
                binding.seeAllContainer.addView(view);
            }
        }
    }

    /**
     * The one progress bar is shared by every request; whichever reply or error comes first hides
     * it.
     */
    private void setLoading(boolean b) {
        binding.progressBar.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Expects trendingItems to be non-null when the adapter is first built. The final two checks
     * hide both trending views when the list is empty, even though the lines above just made them
     * visible.
     */
    private void showTrending() {
        binding.trendingSearchesGroup.setVisibility(View.VISIBLE);
        binding.trendingSearches.setVisibility(View.VISIBLE);
        if(trendingAdapter == null) {
            binding.trendingSearches.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

            trendingAdapter = new CountedAdapter();
            trendingAdapter.setData(trendingItems.size(),
                    new ViewHolderAdapter() {
                        @Override
                        public int getItemViewType(int position) {
                            return 0;
                        }

                        @Override
                        public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                            ((AppCompatTextView)viewHolder.itemView
                                    .findViewById(R.id.titleTrending)).setText("" + trendingItems.get(position).getTrendingSearch());
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Setting the text fires the TextWatcher, which runs
                                    // searchSuggestions, so a tap works like typing the term.
                                    binding.searchQuery.setText(trendingItems.get(position).getTrendingSearch());
                                }
                            });
                        }

                        @Override
                        public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int i) {
                            return new RecyclerView.ViewHolder(LayoutInflater.from(getActivity())
                                            .inflate(R.layout.search_trending_item_layout, viewGroup, false)) {

                            };
                        }

                    });
            binding.trendingSearches.setAdapter(trendingAdapter);
            binding.trendingSearches.setVisibility(View.VISIBLE);
        } else {
            // The count is refreshed from the new list; the bind callback reads trendingItems at
            // bind time.
            trendingAdapter.resetCount(trendingItems.size());
        }

        binding.trendingSearchesGroup.setVisibility((trendingItems == null ? 0 : trendingItems.size()) <= 0 ? View.GONE :
                View.VISIBLE);
        binding.trendingSearches.setVisibility((trendingItems == null ? 0 : trendingItems.size()) <= 0 ? View.GONE :
                View.VISIBLE);
    }

    /**
     * If results are showing, the first back clears the query and reloads the recent stickers.
     * Clearing the query hides the results and restores the idle view through the TextWatcher.
     * Only a later back reaches the parent.
     */
    @Override
    public void goBack() {
        if(binding.searchResultContainer.getVisibility() == View.VISIBLE) {
            binding.searchQuery.setText("");
            loadStickers();
        } else {
            super.goBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its listeners are built once and reused when the fragment's view is created
        // again.
        if (rootView == null) {
            binding = StoreSearchBinding.inflate(inflater);
            rootView = binding.getRoot();
            // All searching is driven from onTextChanged. The setText calls elsewhere in this
            // code, such as clear, back and trending taps, also pass through it.
            binding.searchQuery.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear button is visible only while the box holds text.
                    binding.clearSearch.setVisibility(s != null && s.length() > 0 ? View.VISIBLE : View.GONE);
                    searchSuggestions(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            binding.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideKeyboard(activity, binding.searchQuery);
                    activity.onBackPressed();
                }
            });
            binding.clearSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binding.searchQuery.setText("");
                }
            } );
            // Both loads start together. Both groups start hidden and are shown by showStickers
            // and showTrending when the replies arrive.
            loadStickers();
            loadTrending();
            binding.recentGroup.setVisibility(View.GONE);
            binding.trendingSearchesGroup.setVisibility(View.GONE);
        } else {
            // A view can have only one parent, so the kept view is detached from its old container
            // before it is returned again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // Registers with the activity as its current fragment on every creation, including when
        // the view is reused.
        activity.setCurrentFragment(this);
        return rootView;
    }

    /**
     * A failed request hides the progress bar and the activity's loading dialog; stored data and
     * visible sections stay as they were.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        setLoading(false);
        activity.dismissLoadingDialog();
    }

    /**
     * The single entry point for every successful load. It branches on the runtime type, stores
     * the reply in the matching field and redraws that section. A reply of any other type is
     * ignored once the progress bar is hidden.
     */
    @Override
    public void onResponse(Object response) {
        setLoading(false);
        if(response instanceof TrendingSearchResponseModel) {
            this.trendingItems = ((TrendingSearchResponseModel) response).getTrendingSearches();
            this.showTrending();
        } else if(response instanceof AutoSuggestResponseModel) {
            this.suggestions = (AutoSuggestResponseModel) response;
            this.showSuggestions();
        } else if(response instanceof StickersList) {
            this.stickersList = (StickersList) response;
            this.showStickers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Follows the same rule as goBack but returns false so the caller stops there. When no results
     * are showing, the parent decides.
     */
    @Override
    public boolean isBackEnabled() {
        if(binding.searchResultContainer.getVisibility() == View.VISIBLE) {
            binding.searchQuery.setText("");
            loadStickers();
            return false;
        }
        return super.isBackEnabled();
    }
}

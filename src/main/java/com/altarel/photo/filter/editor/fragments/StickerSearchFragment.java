/*
 * Shows paged store sticker results for one query within one primary category, both taken from the
 * fragment arguments. loadPage builds an autoSuggest URL and sends it through FeedImageLoader.
 * onResponse keeps the first reply as suggestions and appends each later page's related products
 * to it, then calls updateLists. updateLists creates two CountedAdapters on its first call, one
 * for direct store products and one for related products, and afterwards only resets their counts.
 * Scrolling near the end of the related list requests the next page, guarded by reachedEnd and
 * loadingMore, and tapping a row caches the sticker and opens its detail fragment.
 */
package com.altarel.photo.filter.editor.fragments;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.auth.PremiumGate;
import app.cache.SearchStickerCacheManager;
import app.callback.ViewHolderAdapter;
import app.databinding.SearchStoreSeeAllBinding;
import app.remote.StoreRequests;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.ProductActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.models.AutoSuggestResponseModel;
import com.altarel.photo.filter.editor.view.stickers.Stickers;

public class StickerSearchFragment extends ToolFragment implements Response.ErrorListener, Response.Listener<Object> {
	/**
	 * Holds the first page's reply. Later pages add only their related products to it, so
	 * storeProducts always come from the first page.
	 */
	private AutoSuggestResponseModel suggestions;

	private CountedAdapter stylesAdapter;
	private CountedAdapter productsAdapter;

	private SearchStoreSeeAllBinding binding;
	private String searchQuery;
	private int primaryCategoryId;
	private String primaryCategoryName;

	/**
	 * Set once a later page returns no related products; nothing here resets it.
	 */
	public boolean reachedEnd;

	/**
	 * True while a page after the first is in flight, so scrolling does not send overlapping
	 * requests.
	 */
	private boolean loadingMore;

	/**
	 * Expects non-null arguments. primaryCategoryName must name a UrlTypes.TYPE constant, or
	 * valueOf throws.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			binding = SearchStoreSeeAllBinding.inflate(inflater);
			rootView = binding.getRoot();
			Bundle bundle = getArguments();
			this.searchQuery = bundle.getString("searchQuery", "");
			this.primaryCategoryId = bundle.getInt("primaryCategoryId");
			this.primaryCategoryName = bundle.getString("primaryCategoryName");
			loadPage(0);
			binding.backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					goBack();
				}
			});
			binding.title.setText(getString(R.string.query_in_category, searchQuery, StoreRequests.getCategoryTitleOrNull(activity, UrlTypes.TYPE.valueOf(primaryCategoryName))));
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	/**
	 * start is the row offset. Only the first page shows the blocking loading dialog, and each
	 * page asks for 20 rows. The query is URL-encoded, so "cute cat" becomes "cute%20cat", and a
	 * start of 40 yields "&start=40&rows=20".
	 */
	private void loadPage(int start) {
		if (start == 0) {
			activity.showDefaultLoadingDialog(false);
		}

		FeedRequestParams<AutoSuggestResponseModel> request = new FeedRequestParams<>(ServerConfig.baseUrl() + "/search-1.0/store/autoSuggest?query=<query>&&primaryCategoryId=<id>&start=<start>&rows=20"
				.replace("<query>", Uri.encode(searchQuery))
				.replace("<id>", "" + primaryCategoryId)
				.replace("<start>", "" + start),
				AutoSuggestResponseModel.class, this, this);
		FeedImageLoader.getInstance().requestFeed(request);
	}

	/**
	 * Clearing loadingMore lets the next idle scroll retry the same page.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		loadingMore = false;
		activity.dismissLoadingDialog();
	}

	/**
	 * The first reply is stored as-is even if empty; reachedEnd is only judged on later pages.
	 */
	@Override
	public void onResponse(Object object) {
		loadingMore = false;
		activity.dismissLoadingDialog();
		if (object instanceof AutoSuggestResponseModel) {
			if (suggestions == null) {
				suggestions = (AutoSuggestResponseModel) object;
			} else {
				AutoSuggestResponseModel responseModel = (AutoSuggestResponseModel) object;
				if (responseModel.getRelatedStoreProducts().size() == 0) {
					reachedEnd = true;
				}
				suggestions.getRelatedStoreProducts().addAll(responseModel.getRelatedStoreProducts());
			}
			updateLists();
		}
	}

	/**
	 * When both lists are empty it shows the error container and clears seeAllContainer. Otherwise
	 * each group is shown only if its list has items.
	 */
	private void updateLists() {
		if (suggestions.getRelatedStoreProducts().size() == 0 && suggestions.getStoreProducts().size() == 0) {
			//No Result
			binding.searchResultContainer.setVisibility(View.VISIBLE);
			binding.searchResultGroup.setVisibility(View.GONE);
			binding.relatedSearchGroup.setVisibility(View.GONE);
			binding.errorContainer.setVisibility(View.VISIBLE);
			binding.seeAllContainer.removeAllViews();
		} else {
			binding.searchResultContainer.setVisibility(View.VISIBLE);
			binding.searchResultGroup.setVisibility(suggestions.getStoreProducts().size() == 0 ? View.GONE : View.VISIBLE);
			binding.relatedSearchGroup.setVisibility(suggestions.getRelatedStoreProducts().size() == 0 ? View.GONE : View.VISIBLE);
			binding.errorContainer.setVisibility(View.GONE);
			// Rows read from suggestions when they are bound, so after a page is appended,
			// resetting the count is enough to show the new items.
			if (stylesAdapter == null) {
				binding.searchResult.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
				stylesAdapter = new CountedAdapter();
				stylesAdapter.setData(suggestions.getStoreProducts().size(), new ViewHolderAdapter() {
					@Override
					public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
						return new StickerViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.store_search_item_layout, viewGroup, false)) {
						};
					}

					@Override
					public int getItemViewType(int position) {
						return 0;
					}

					@Override
					public void bindViewHolder(final int position, RecyclerView.ViewHolder holder) {
						StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
						stickerViewHolder.bind(suggestions.getStoreProducts().get(position));

						holder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Caches the tapped sticker, then opens its detail with the
								// product, its position and its URL type. SHOW_ACTION_BAR is true
								// only when hosted in ProductActivity.
								SearchStickerCacheManager.getInstance().saveSearchSticker(suggestions.getStoreProducts().get(position));
								StickerDetailFragment detailFragment = new StickerDetailFragment();
								Bundle bundle = StickerDetailFragment.newArguments(suggestions.getStoreProducts().get(position), position, suggestions.getStoreProducts().get(position).getUrlType());
								bundle.putBoolean("SHOW_ACTION_BAR", activity instanceof ProductActivity);
								detailFragment.setArguments(bundle);
								activity.attachFragment(detailFragment);
							}
						});
					}
				});
				binding.searchResult.setAdapter(stylesAdapter);
			} else {
				stylesAdapter.resetCount(suggestions.getStoreProducts().size());
			}
			if (productsAdapter == null) {
				binding.relatedSearch.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
				productsAdapter = new CountedAdapter();
				productsAdapter.setData(suggestions.getRelatedStoreProducts().size(), new ViewHolderAdapter() {
					@Override
					public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
						return new StickerViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.store_search_item_layout, viewGroup, false)) {
						};
					}

					@Override
					public int getItemViewType(int position) {
						return 0;
					}

					@Override
					public void bindViewHolder(final int position, RecyclerView.ViewHolder holder) {
						StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
						stickerViewHolder.bind(suggestions.getRelatedStoreProducts().get(position));

						holder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								SearchStickerCacheManager.getInstance().saveSearchSticker(suggestions.getRelatedStoreProducts().get(position));
								StickerDetailFragment detailFragment = new StickerDetailFragment();
								Bundle bundle = StickerDetailFragment.newArguments(suggestions.getRelatedStoreProducts().get(position), position, suggestions.getRelatedStoreProducts().get(position).getUrlType());
								bundle.putBoolean("SHOW_ACTION_BAR", activity instanceof ProductActivity);
								detailFragment.setArguments(bundle);
								activity.attachFragment(detailFragment);
							}
						});
					}
				});
				binding.relatedSearch.setAdapter(productsAdapter);
				// Paging is attached only to the related list. When scrolling stops, the next page
				// is requested at offset totalItemCount if the last fully visible row is within 5
				// of the end. For example, with 20 rows, a last visible position of 15 gives 20 >=
				// 20 and loads start=20, while 14 gives 19 and loads nothing.
				binding.relatedSearch.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
						super.onScrollStateChanged(recyclerView, newState);
						if (newState == RecyclerView.SCROLL_STATE_IDLE) {
							LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
							int totalItemCount = manager.getItemCount();
							boolean lastItemVisibleFully = manager.findLastCompletelyVisibleItemPosition() + 5 >= totalItemCount;
							if (totalItemCount > 0 && lastItemVisibleFully) {
								if (!reachedEnd && !loadingMore) {
									loadingMore = true;
									loadPage(totalItemCount);
								}
							}
						}
					}

					@Override
					public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
					}
				});
			} else {
				productsAdapter.resetCount(suggestions.getRelatedStoreProducts().size());
			}
		}
	}

	/**
	 * An inner class so rows can use the fragment's activity for image loading. The category label
	 * is hidden even though bind still fills it.
	 */
	private class StickerViewHolder extends RecyclerView.ViewHolder {
		private AppCompatImageView thumbnail;
		private AppCompatImageView statusIcon;
		private AppCompatTextView title;
		private AppCompatTextView categoryName;

		public StickerViewHolder(View view) {
			super(view);
			this.thumbnail = (AppCompatImageView) view.findViewById(R.id.thumbnail);
			this.statusIcon = (AppCompatImageView) view.findViewById(R.id.statusIcon);
			this.title = (AppCompatTextView) view.findViewById(R.id.title);
			this.categoryName = (AppCompatTextView) view.findViewById(R.id.categoryName);
			this.categoryName.setVisibility(View.GONE);
		}

		/**
		 * Free stickers are always unlocked. Without a SKU a sticker unlocks through sign-in or
		 * PremiumGate feature -1, and with a SKU only through purchasing that SKU.
		 */
		private boolean isUnlocked(Stickers stickers) {
			Stickers.ProductType productType = stickers.getProductType();
			if (productType == Stickers.ProductType.FREE)
				return true;

			if (TextUtils.isEmpty(stickers.getSkuId())) {
				return LoginManager.getInstance().isLoggedIn() || PremiumGate.isUnlockedFeature(-1);
			} else {
				return PurchaseManager.getInstance().isSkuPurchased(stickers.getSkuId());
			}
		}

		/**
		 * Any purchase hides the icon. Otherwise, a SKU that is empty or the literal "null" shows
		 * the lock only for a sign-in sticker while logged out and still locked. A real SKU shows
		 * the pro badge until that SKU is bought.
		 */
		private void updateStatusIcon(Stickers model) {
			String skuId = model.getSkuId();
			if (!PurchaseManager.getInstance().hasPurchased()) {
				if (TextUtils.isEmpty(skuId) || skuId.equalsIgnoreCase("null")) {
					if (isUnlocked(model)) {
						statusIcon.setVisibility(View.GONE);
					} else if (model.getProductType() == Stickers.ProductType.SIGNIN_UNLOCK &&
							!LoginManager.getInstance().isLoggedIn()) {
						statusIcon.setVisibility(View.VISIBLE);
						statusIcon.setImageResource(R.drawable.ic_locked_pattern);
					} else {
						statusIcon.setVisibility(View.GONE);
					}
				} else {
					if (PurchaseManager.getInstance().isSkuPurchased(skuId)) {
						statusIcon.setVisibility(View.GONE);
					} else {
						statusIcon.setVisibility(View.VISIBLE);
						statusIcon.setImageResource(R.drawable.ic_pro_pattern);
					}
				}
			} else {
				statusIcon.setVisibility(View.GONE);
			}
		}

		public void bind(Stickers model) {
			title.setText(model.getDisplayName());
			categoryName.setText(model.getPrimaryCategoryName());
			updateStatusIcon(model);
			// An empty thumbnail URL falls back to the placeholder drawable.
			if (!TextUtils.isEmpty(model.getThumbUrl())) {
				activity.loadImage(thumbnail, model.getThumbUrl());
			} else {
				activity.loadResourceImage(thumbnail, R.drawable.ic_placeholder_lightx);
			}
		}
	}
}

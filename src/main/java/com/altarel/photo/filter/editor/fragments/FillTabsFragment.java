/*
 * Shows a horizontal strip of tab titles above a ViewPager of fill choices: page 0 is a solid
 * color picker and each later page is a grid for one pattern pack fetched from the store. The view
 * is built once and kept in rootView, and later onCreateView calls only detach and return it.
 * Setup first runs with an empty pack list. A store response with packs then replaces the list,
 * and setupTabs resizes both adapters, so each holds one more item than there are packs. The
 * selected index is shared between the strip and the pager, and each one updates the other when it
 * changes.
 */
package com.altarel.photo.filter.editor.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ConfigurablePagerAdapter;
import app.adapter.CountedAdapter;
import app.auth.PremiumGate;
import app.callback.ViewHolderAdapter;
import app.databinding.FillFragmentLayoutBinding;
import app.remote.StoreRequests;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
import com.altarel.photo.filter.editor.view.stickers.StickersList;

import java.util.ArrayList;
import java.util.HashMap;

public class FillTabsFragment extends ToolFragment implements View.OnClickListener, Response.ErrorListener, Response.Listener<Object> {
	private FillFragmentLayoutBinding binding;
	/**
	 * Loaded pattern packs; tab and page index N maps to pack N - 1, because index 0 is the solid
	 * color entry.
	 */
	private ArrayList<Stickers> stickers = new ArrayList<>();
	private ConfigurablePagerAdapter pagerAdapter;
	/**
	 * Cache of created pages keyed by pager position, so getItem returns the same fragment
	 * instance for a position on every call.
	 */
	private HashMap<Integer, Fragment> fragments = new HashMap<>();
	private CountedAdapter tabAdapter;
	/**
	 * Index of the highlighted tab. Both the pager listener and tab clicks write it, and
	 * bindViewHolder reads it to set the selected state and font.
	 */
	private int selectedTab;
	private int defaultType;

	@Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView outlives view recreation, so it is inflated only once; on later calls it is
		// removed from its old parent, because Android rejects adding a view that still has a
		// parent.
		if (rootView == null) {
			binding = FillFragmentLayoutBinding.inflate(inflater);
			rootView = binding.getRoot();
			binding.albumList.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
			// Store category that loadStickers requests, passed as the ordinal of the pattern
			// type.
			defaultType = UrlTypes.TYPE.pattern.ordinal();
			binding.actionBarBack.setOnClickListener(FillTabsFragment.this);
			binding.fillListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Keeps the tab strip in step with swipes: it stores the index, scrolls the
					// strip to it and rebinds every tab so the selected state and semibold font
					// move.
					selectedTab = position;
					binding.albumList.smoothScrollToPosition(position);
					tabAdapter.notifyDataSetChanged();
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			// Tabs and pages are set up before the request, so the solid color tab exists while
			// the list is empty or if the request fails.
			setupTabs();
			loadStickers(true);
		} else {
			if (rootView.getParent() != null)
				((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	private void loadStickers(boolean showLoadingBar) {
		// This fragment is both the success and the error listener, so results arrive in
		// onResponse.
		StoreRequests.fetchCategoryProductDetails(defaultType, 0, this, this, showLoadingBar);
	}

	@Override public String getScreenName2() {
		return activity.getString(R.string.ga_gallery_fill_screen);
	}

	/**
	 * Sets the lock badge on a pack's tab. A user with a purchase never sees one. Otherwise, a
	 * pack whose SKU is empty or the literal text "null" shows the sign-in lock only if it is not
	 * free, is SIGNIN_UNLOCK and the user is logged out. A pack with a real SKU shows the pro
	 * badge until that SKU is bought.
	 */
	private void updateProBadge(Stickers stickers, RecyclerView.ViewHolder holder) {
		String productId = stickers.getSkuId();
		ImageView proIcon = (ImageView) holder.itemView.findViewById(R.id.iconPro);
		if (!PurchaseManager.getInstance().hasPurchased()) {
			if (TextUtils.isEmpty(productId) || productId.equalsIgnoreCase("null")) {
				if (isStickerFree(stickers)) {
					proIcon.setVisibility(View.GONE);
				} else {
					if (stickers.getProductType()== Stickers.ProductType.SIGNIN_UNLOCK) {
						if (LoginManager.getInstance().isLoggedIn()) {
							proIcon.setVisibility(View.GONE);
						} else {
							proIcon.setVisibility(View.VISIBLE);
							proIcon.setImageResource(R.drawable.ic_locked_pattern);
						}
					} else {
						proIcon.setVisibility(View.GONE);
					}
				}
			} else {
				if (!PurchaseManager.getInstance().isSkuPurchased(productId)) {
					proIcon.setVisibility(View.VISIBLE);
					proIcon.setImageResource(R.drawable.ic_pro_pattern);
				} else {
					proIcon.setVisibility(View.GONE);
				}
			}
		} else {
			proIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * A pack counts as free if it is FREE; if it has no SKU and the user is logged in or
	 * PremiumGate.isUnlockedFeature(-1) is true; or if its SKU has been purchased.
	 */
	private boolean isStickerFree(Stickers stickers) {
		if (stickers.getProductType() == Stickers.ProductType.FREE) {
			return true;
		} else {
			if (TextUtils.isEmpty(stickers.getSkuId())) {
				if (LoginManager.getInstance().isLoggedIn() || PremiumGate.isUnlockedFeature(-1)) {
					return true;
				} else {
					return false;
				}
			} else {
				return PurchaseManager.getInstance().isSkuPurchased(stickers.getSkuId());
			}
		}
	}

	private void setupTabs() {
		// The first call creates both adapters. Later calls, such as the one after a store
		// response, only reset their counts to the pack count plus one.
		if (tabAdapter == null) {
			tabAdapter = new CountedAdapter();
			tabAdapter.setData(stickers.size() + 1, new ViewHolderAdapter() {
				@Override public int getItemViewType(int position) {
					return 0;
				}

				@Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
					RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fill_title_item_layout, null, false)) {
					};
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							// The tag set in bindViewHolder holds the position. Moving the pager
							// also fires its page listener, which repeats the same selection
							// update.
							int position = (int) v.getTag();
							selectedTab = position;
							binding.fillListPager.setCurrentItem(position);
							tabAdapter.notifyDataSetChanged();
						}
					});
					return holder;
				}

				@Override public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
					TextView albumTitle = (TextView) holder.itemView.findViewById(R.id.album_title);
					// Position 0 is the solid color tab
					if (position == 0) {
						albumTitle.setText(R.string.string_solid);
						holder.itemView.findViewById(R.id.iconPro).setVisibility(View.GONE);
					} else {
						albumTitle.setText(stickers.get(position - 1).getDisplayName());
						updateProBadge(stickers.get(position - 1), holder);
					}
					holder.itemView.setSelected(position == selectedTab);
					// The click listener reads the position from this tag, since the holder itself
					// stores no index.
					holder.itemView.setTag(position);
					if (holder.itemView.isSelected())
						FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, albumTitle);
					else
						FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, albumTitle);
				}
			});
			binding.albumList.setAdapter(tabAdapter);
		} else {
			tabAdapter.resetCount(stickers.size() + 1);
		}
		if (pagerAdapter == null) {
			pagerAdapter = new ConfigurablePagerAdapter(getChildFragmentManager());
			pagerAdapter.setConfig(stickers.size() + 1, new ConfigurablePagerAdapter.PageProvider() {
				@Override public CharSequence getTitle(int position) {
					return stickers.get(position).getDisplayName();
				}

				@Override public Fragment getItem(int position) {
					// Pages are built lazily and cached. Position 0 gets a color picker that
					// receives this fragment's own arguments, and position N gets a grid for pack
					// N - 1.
					if (!fragments.containsKey(position)) {
						if (position == 0) {
							ColorPickerFragment fragment = new ColorPickerFragment();
							fragment.setArguments(getArguments());
							fragments.put(position, fragment);
						} else {
							StickerGridFragment stickerGridFragment = new StickerGridFragment();
							stickerGridFragment.setStickers(stickers.get(position - 1));
							fragments.put(position, stickerGridFragment);
						}
					}
					return fragments.get(position);
				}
			});
			binding.fillListPager.setAdapter(pagerAdapter);
		} else {
			// Cached pages stay in the map; only the page count changes.
			pagerAdapter.setCount(stickers.size() + 1);
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionBarBack:
				getActivity().onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override public void onErrorResponse(VolleyError error) {

	}

	@Override public void onResponse(Object response) {
		if (response != null) {
			if (response instanceof StickersList) {
				StickersList stickersList = (StickersList) response;
				// A missing or empty list leaves the current tabs unchanged.
				if (stickersList.getStickers() != null && stickersList.getStickers().size() > 0) {
					stickersList.getPromotionalSkuId();
					stickers = stickersList.getStickers();
					setupTabs();
				}
			}
		}
	}
}

/*
 * Shows a three-column grid of stickers for one store item passed in the fragment arguments, with
 * an optional toolbar and a buy panel for unpurchased products. onCreateView reads the arguments
 * on the first inflation and then calls loadData, which picks a StoreRequests call from the item's
 * runtime type. The reply comes back to onResponse or onErrorResponse on this fragment. A
 * non-empty sticker list is stored, and setupGrid builds a DelegatingAdapter that calls back into
 * bindViewHolder and createViewHolder for each cell.
 */
package app.store;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DelegatingAdapter;
import app.callback.ViewHolderAdapter;
import app.remote.StoreRequests;
import app.ui.GenericActionBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.models.BusinessObject;
import com.altarel.photo.filter.editor.models.Category;
import com.altarel.photo.filter.editor.models.Product;
import com.altarel.photo.filter.editor.models.StoreHomeItem;
import com.altarel.photo.filter.editor.models.StoreSearchResults;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.store.view.StickerCardAdapter;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseCardView;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
import com.altarel.photo.filter.editor.view.stickers.StickersList;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

import java.util.ArrayList;

public class StoreGridFragment extends ToolFragment implements ViewHolderAdapter, Response.Listener<Object>, Response.ErrorListener, View.OnClickListener {
	
	/**
	 * Item whose contents the grid shows; it is read from the "param" argument and used both to
	 * choose the request and to fill the buy panel.
	 */
	private BusinessObject businessObject = null;
	/**
	 * String from the "param2" argument, passed as the first argument of the search request when
	 * the item is a search category.
	 */
	private String sourceTag = null;

	private View  purchaseView;
	private TextView emptyText;
	private ProgressBar progressBar;
	private SwipeRefreshRecyclerView recyclerView;


	private View gridRootView;
	/**
	 * Stickers from the last non-empty response; null until one arrives, and getStickerCount
	 * reports 0 then.
	 */
	private ArrayList<Stickers> stickers = null;
	/**
	 * Number of leading positions that span a whole row; it stays 0 here, so every cell takes one
	 * column.
	 */
	private int headerCount = 0;
	private DelegatingAdapter adapter;
	private boolean showActionBar;

	public StoreGridFragment() {

	}

	/**
	 * Returns only the argument bundle, so the caller creates the fragment and sets these
	 * arguments itself; "SHOW_ACTION_BAR" is not written here and so defaults to true when read.
	 */
	public static Bundle newInstance(BusinessObject businessObject, String sourceTag) {
		Bundle args = new Bundle();
		args.putSerializable("param", businessObject);
		args.putString("param2", sourceTag);
		return args;
	}

	/**
	 * Shows the progress bar and starts one request; the refresh flag is passed through to
	 * StoreRequests unchanged.
	 */
	private void loadData(boolean refresh) {

		progressBar.setVisibility(View.VISIBLE);

		if( businessObject instanceof StoreHomeItem ) {
			// Home items and categories take the same path, with the id parsed as an int, so a
			// non-numeric id throws NumberFormatException here.
			StoreRequests.fetchCategoryProducts(Integer.parseInt(businessObject.getId()), 0, this, this, refresh);
		} else if( businessObject instanceof Category ) {
			StoreRequests.fetchCategoryProducts(Integer.parseInt(businessObject.getId()), 0, this, this, refresh);
		} else if( businessObject instanceof StoreSearchResults.StoreSearchCategory ) {
			
			StoreSearchResults.StoreSearchCategory searchCategory = (StoreSearchResults.StoreSearchCategory)businessObject;
			StoreRequests.searchProducts(sourceTag, searchCategory.getCategoryId(), 0, this, this, refresh);

		} else if( businessObject instanceof Product) {
			StoreRequests.fetchProductDetails(businessObject.getId(), 0, this, this, refresh);
		}
	}

    private int getStickerCount() {

        if(stickers != null) {
            return stickers.size();
        }

        return 0;
    }
	
	/**
	 * Called from onResponse once stickers is set, so a fresh layout manager and adapter are built
	 * on every successful reply.
	 */
	private void setupGrid() {
		final GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
		
		// Items before headerCount span the whole row
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			
			@Override
			public int getSpanSize(int position) {
				if ( position < headerCount ) {
					// With a span count of 3, a header fills all three columns; for example,
					// headerCount 1 puts position 0 on its own row and positions 1 to 3 on the
					// next.
					return layoutManager.getSpanCount();
				} else {
					return 1;
				}
			}

		});

		bindPurchaseView(businessObject);

		recyclerView.setVisibility(View.VISIBLE);
		recyclerView.setLayoutManager(layoutManager);
		
		adapter = new DelegatingAdapter();
		// The adapter gets only a count and this fragment, and asks back for view types, holders
		// and binding.
		adapter.setData(getStickerCount(), this);
		
		recyclerView.setAdapter(adapter);
	}
	
	/**
	 * The panel appears only for a Product whose SKU is non-empty and not yet purchased; every
	 * other case hides it.
	 */
	private void bindPurchaseView(BusinessObject businessObject) {
		
		if ( businessObject instanceof Product) {

			final Product product = (Product) businessObject;
			String sku = product.getSkuId();
			if (!TextUtils.isEmpty(sku) && !PurchaseManager.getInstance().isSkuPurchased(sku)) {

				purchaseView.setVisibility(View.VISIBLE);
				// Stored on the view so the click handler reads the product from the clicked view.
				purchaseView.setTag(product);

				TextView listPrice = (TextView) purchaseView.findViewById(R.id.listPrice);
				TextView defaultPrice = (TextView) purchaseView.findViewById(R.id.defaultPrice);
				TextView buyText = (TextView) purchaseView.findViewById(R.id.buyText);

				FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, listPrice, defaultPrice);
				FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, buyText);

				purchaseView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						final Product product = (Product) view.getTag();

						if (Utils.isNetworkConnected()) {

							// Purchase starts only after a login with the START_PURCHASE intent
							// type; once the user is loaded, the activity is recreated if the SKU
							// now counts as purchased, so the panel is rebuilt hidden.
							activity.requireLogin(new LoginManager.LoginCallback() {
								@Override
								public void onUserLoaded(UserInfo userInfo) {

									if (PurchaseManager.getInstance().isSkuPurchased(product.getSkuId())) {
										activity.recreate();
									}

								}
							}, Constants.LoginIntentType.START_PURCHASE);

						} else {
							activity.showGenericError();
						}

					}

				});

				// Each price shows only when above zero; the list price is struck through beside
				// the default price, and String.valueOf prints a double such as 5 as "5.0".
				if (product.getListPrice() > 0.0) {
					listPrice.setVisibility(View.VISIBLE);
					listPrice.setText(String.valueOf(product.getListPrice()));
					listPrice.setPaintFlags(listPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					listPrice.setVisibility(View.GONE);
				}

				if (product.getDefaultPrice() > 0.0) {
					defaultPrice.setVisibility(View.VISIBLE);
					defaultPrice.setText(String.valueOf(product.getDefaultPrice()));
				} else {
					defaultPrice.setVisibility(View.GONE);
				}

			} else {
				purchaseView.setVisibility(View.GONE);
			}

		} else {
			purchaseView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
		
		// The position indexes stickers directly, with no header offset.
		BaseCardView view = (BaseCardView) viewHolder.itemView;
	 	view.bindBusinessItem(position, stickers.get(position), viewHolder);

	}

	@Override
	public void onDataChanged() {
		super.onDataChanged();

		// Any data change rebuilds the whole activity, not just this grid.
		activity.recreate();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {

        return new StickerCardAdapter.StickerCardViewHolder(new StickerCardAdapter(activity));
    }

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if(id == R.id.btnBack) {
			super.goBack();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// The inflated view is kept across calls; later calls detach it from its old parent, since
		// a view can have only one parent, and do not read the arguments again.
		if (gridRootView == null) {

			gridRootView = inflater.inflate(R.layout.fragment_store_grid, container, false);

			Bundle args = getArguments();
			
			if (args != null) {
				businessObject = (BusinessObject) args.getSerializable("param");
				sourceTag = args.getString("param2");
				// With no arguments, showActionBar stays false and the toolbar is hidden.
				showActionBar = args.getBoolean("SHOW_ACTION_BAR", true);
			}

			emptyText = (TextView) gridRootView.findViewById(R.id.tvEmptyContent);
			purchaseView = gridRootView.findViewById(R.id.purchaseView);

			progressBar = (ProgressBar) gridRootView.findViewById(R.id.progressBar);
			recyclerView = (SwipeRefreshRecyclerView) gridRootView.findViewById(R.id.recyclerView);

			Toolbar mToolbar = (Toolbar) gridRootView.findViewById(R.id.toolbar);

			if(showActionBar) {
				mToolbar.setContentInsetsAbsolute(0, 0);
				mToolbar.setVisibility(View.VISIBLE);
				// businessObject must be non-null here, because its display name titles the bar.
				mToolbar.addView(new GenericActionBar(activity, businessObject.getDisplayName(), this));

			} else {
				mToolbar.setVisibility(View.GONE);
			}


		} else {

			// Removing the view from the parent if it was already added
			if (gridRootView.getParent() != null) {
				((ViewGroup) gridRootView.getParent()).removeView(gridRootView);
			}

		}

		initBaseView();

		// Runs on every call, so returning to this fragment reloads its contents.
		loadData(false);

		return gridRootView;
	}
	
	/**
	 * Hands the grid's view to the base fragment, whose panel lookups read rootView.
	 */
	private void initBaseView() {
		rootView = gridRootView;
	}

	@Override
	public void onErrorResponse(VolleyError error) {

		recyclerView.stopRefreshing();
		progressBar.setVisibility(View.GONE);
		// Errors leave any grid already shown in place and only add the empty text.
		emptyText.setVisibility(View.VISIBLE);

	}
	
	@Override
	public void onResponse(Object object) {

		recyclerView.stopRefreshing();
		progressBar.setVisibility(View.GONE);
		
		if ( object != null ) {
			
			// The reply is cast to StickersList; an empty or missing list shows the empty text and
			// keeps the previous stickers.
			StickersList stickerList = (StickersList) object;
			if (stickerList.getStickers() != null && stickerList.getStickers().size() > 0) {

				stickers = stickerList.getStickers();
				setupGrid();

			} else {
				emptyText.setVisibility(View.VISIBLE);
			}
			
		} else {
			
			emptyText.setVisibility(View.VISIBLE);
		}

	}
}

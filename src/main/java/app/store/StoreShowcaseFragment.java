/*
 * Shows the store home as a vertical list of sections, one per entry in the home-items reply, plus
 * a promotion banner and an error view when loading fails. fetchData asks StoreRequests for the
 * entries, with onResponse and onErrorResponse as callbacks. On success, buildSections inserts ad
 * entries, creates one BaseItemView per entry from its view-type string and hands a
 * DelegatingAdapter the section count. The adapter calls back into this fragment, which uses the
 * position as the view type so each section creates and binds its own holder. The refreshing flag
 * links pull-to-refresh, retry and new sections, and is cleared once a reply arrives.
 */
package app.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.DelegatingAdapter;
import app.callback.IndexChangeCallback;
import app.callback.ViewHolderAdapter;
import app.remote.StoreRequests;
import app.analytics.AnalyticsTracker;
import app.store.ui.BaseItemView;
import app.store.ui.CategoryItemView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.fragments.SearchFragment;
import com.altarel.photo.filter.editor.managers.NativeAdManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.BusinessObject;
import com.altarel.photo.filter.editor.models.StoreHomeItem;
import com.altarel.photo.filter.editor.models.StoreHomeItems;
import com.altarel.photo.filter.editor.store.view.StoreSectionAdapter;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.AdsRecyclerAdapter;
import com.altarel.photo.filter.editor.view.EmptyStateView;
import com.altarel.photo.filter.editor.view.LoginCardAdapter;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

import java.util.ArrayList;

import store.carousel.HomeCarouselAdapter;

public class StoreShowcaseFragment extends BaseFragment implements ViewHolderAdapter, Response.Listener<Object>, Response.ErrorListener, SwipeRefreshLayout.OnRefreshListener, EmptyStateView.RetryListener, View.OnClickListener, IndexChangeCallback {
	
	private SwipeRefreshRecyclerView recyclerView;
	private ProgressBar progressBar;
	private LinearLayout emptyContainer;

	private View errorView;
	private View showcaseRootView;
	private DelegatingAdapter adapter = null;
	/**
	 * One view per section, built in buildSections; index i matches adapter position i and view
	 * type i.
	 */
	private ArrayList<BaseItemView> sectionItems = null;
	/**
	 * Entries from the latest non-empty reply, including the inserted ad entries; null until then.
	 */
	private ArrayList<StoreHomeItem> homeItems = null;
	/**
	 * Latest StoreHomeItems reply; once set, fetchData no longer clears the empty view before
	 * fetching.
	 */
	private StoreHomeItems homeItemsResponse = null;

	/**
	 * True while a pull-to-refresh or retry is pending; it is passed to carousel and horizontal
	 * sections built during that reply.
	 */
	private boolean refreshing = false;
	
	public StoreShowcaseFragment() {
	}
	
	public static Bundle newInstance() {
		return new Bundle();
	}

	private void fetchData(boolean refresh) {

		// Only loads before the first reply clear the empty container up front; later loads leave
		// it until a reply decides.
		if (homeItemsResponse == null) {
			clearEmptyView();
		}

		StoreRequests.fetchHomeItems(this, this, refresh);
	}
	
	private int getSectionCount() {
		// Throws if sectionItems is null, so it must not run before buildSections; onItemChanged
		// tests the adapter first, which buildSections sets after the list.
		return sectionItems.size();
	}

	/**
	 * parseContentType yields only the five types handled here, so every entry gets a non-null
	 * section.
	 */
	private BaseItemView createSection(NativeAdManager.ContentType contentType) {

		BaseItemView sectionView = null;

		switch (contentType) {
			case VIEW_TYPE_CAROUSEL: {
				sectionView =	new HomeCarouselAdapter(activity,refreshing);
				break;
			}
			case VIEW_TYPE_HORIZONTAL_SCROLL: {
				sectionView = new StoreSectionAdapter(activity, refreshing);
				break;
			}
			case AD:
				sectionView = new AdsRecyclerAdapter(activity,this);
				break;
			case HEADER_LOGIN:
				sectionView =new LoginCardAdapter(activity);
				break;
			case CATEGORY:
				sectionView =new CategoryItemView(activity);
				break;
		}

		return sectionView;
	}

	private void buildSections() {
		sectionItems = new ArrayList<BaseItemView>();

		// Each step passes three items and the ad just inserted
		for (int i = 2; i < homeItems.size(); i = i + 4) {
			homeItems.add(i, new StoreHomeItem("ADS"));
		}

		for (int i = 0; i < homeItems.size(); i++) {
			StoreHomeItem storeElement = homeItems.get(i);
			// Every entry, ad or not, maps to a section through its view-type string.
			NativeAdManager.ContentType contentType = parseContentType(storeElement.getViewType());
			BaseItemView sectionView = createSection(contentType);
			sectionView.setBusinessObject(storeElement);
			sectionItems.add(sectionView);
		}


		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new DelegatingAdapter();
		adapter.setData(getSectionCount(), this);
		// Pull-to-refresh is wired only after the first successful build.
		recyclerView.setOnRefreshListener(this);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Skips while the activity is inactive or no entries have loaded; otherwise it shows the
	 * banner only when nothing has been purchased.
	 */
	private void updatePurchasePromotion() {
		if (activity == null || !activity.isActivityActive() ||
				(this.homeItems == null || this.homeItems.size() == 0)) {
			return;
		}

		if(showcaseRootView != null && showcaseRootView.findViewById(R.id.bottomPromotionView) != null ) {
			View promotionView = showcaseRootView.findViewById(R.id.bottomPromotionView);
			if (!PurchaseManager.getInstance().hasPurchased() ) {
				TextView buyProText = promotionView.findViewById(R.id.text);
				TextView buyProTextSub = promotionView.findViewById(R.id.subtext);
				if (isAdded()) {
					// The wording switches between a trial offer and the plain upgrade text; text
					// is set only while the fragment is added, since getString needs a context.
					if ((PurchaseManager.getInstance().isPromotionAvailable())) {
						PrefsHelper.getStringPref(getActivity(), "PREF_PURCHASE_FREE_TRIAL_DAYS");
						buyProText.setText(getString(R.string.string_continue_with));
						buyProTextSub.setText(R.string.trial_join_lightx_pro);

					} else {
						buyProText.setText(R.string.get_lightx_pro);
						buyProTextSub.setText(R.string.unlimited_access);
					}
				}

				promotionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((EditorBaseActivity)activity).startPurchaseIntent(
								Constants.PurchaseIntentType.STORE_PROMOTION_BANNER);
					}
				});

				promotionView.setVisibility(View.VISIBLE);
				// Taps are handled in onClick, which checks the network before starting the
				// purchase flow.
				promotionView.setOnClickListener(this);

			} else {
				promotionView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemChanged(int position) {
		// Ignores positions past the last section, and any call before the adapter exists.
		if (adapter != null && getSectionCount() > position) {
			adapter.notifyItemChanged(position);
		}
	}

	@Override
	public void refreshViews() {
		super.refreshViews();
		updatePurchasePromotion();
		if(!isDetached()) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void bindViewHolder(int i, RecyclerView.ViewHolder viewHolder) {

		sectionItems.get(i).bindViewHolder(i, viewHolder, recyclerView);
	}
	
	@Override
	public void onDataChanged() {
		if(!isDetached()) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		updatePurchasePromotion();
	}
	

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
		// viewType equals the position, so the section at that position creates its own holder.
		return sectionItems.get(viewType).createViewHolder2(parent, viewType);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Returning the position gives every section its own view type, so RecyclerView never
		// hands one section's holder to another.
		return position;
	}

	public NativeAdManager.ContentType parseContentType(String contentType) {

		// Every match ignores case except "CATEGORY", so a lower-case "category" becomes a
		// horizontal-scroll section, as do unknown or null values.
		if ( "CAROUSEL".equalsIgnoreCase(contentType) ) {
			return NativeAdManager.ContentType.VIEW_TYPE_CAROUSEL;

		} else if ( "LOGIN".equalsIgnoreCase(contentType) ) {
			return NativeAdManager.ContentType.HEADER_LOGIN;

		} else if ( "ADS".equalsIgnoreCase(contentType) ) {
			return NativeAdManager.ContentType.AD;

		} else if ( "CATEGORY".equals(contentType)) {
			return NativeAdManager.ContentType.CATEGORY;

		} else {
			return NativeAdManager.ContentType.VIEW_TYPE_HORIZONTAL_SCROLL;
		}
	}

	public void clearEmptyView() {
		if (emptyContainer != null) {
			emptyContainer.removeAllViews();
			emptyContainer.setVisibility(View.GONE);
		}
	}

	public void showErrorView() {
		// Does nothing once entries have loaded, so a failed refresh keeps the existing list on
		// screen.
		if (this.homeItems != null && this.homeItems.size() > 0) {
			return;
		}

		// Nothing is shown until one of the response handlers has chosen an error view.
		if (errorView != null) {
			emptyContainer.removeAllViews();
			emptyContainer.addView(errorView);
			emptyContainer.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onIndexChangedTo(int position) {
		onDataChanged();
		updatePurchasePromotion();
	}

	@Override
	public void onRefresh() {

		// Without a network, the spinner stops at once and a generic error is shown instead of
		// fetching.
		if ( Utils.isNetworkConnected() ) {
			recyclerView.setRefreshing(true);
			refreshing = true;
			fetchData(true);
		} else {
			recyclerView.stopRefreshing();
			activity.showGenericError();
		}

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.bottomPromotionView) {

			if ( Utils.isNetworkConnected() ) {

				((EditorBaseActivity)activity).startPurchaseIntent(
						Constants.PurchaseIntentType.STORE_PROMOTION_BANNER);

			} else {
				activity.showGenericError();
			}

		} else if ( id == R.id.searchView) {
			SearchFragment storeSearchFragment = new SearchFragment();
			activity.attachFragment(storeSearchFragment);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The root view is built once; later calls detach it from its old parent and reuse it with
		// its existing sections.
		if (showcaseRootView == null) {
			
			showcaseRootView = inflater.inflate(R.layout.fragment_store_showcase, container, false);
			
			recyclerView = (SwipeRefreshRecyclerView) showcaseRootView.findViewById(R.id.recyclerView);
			progressBar = (ProgressBar) showcaseRootView.findViewById(R.id.progressBar);
			emptyContainer = (LinearLayout) showcaseRootView.findViewById(R.id.llEmptyContent);
			progressBar.setVisibility(View.VISIBLE);

			View searchView = showcaseRootView.findViewById(R.id.searchView);
			searchView.setOnClickListener(this);

			updatePurchasePromotion();
		} else {
			// Removing the view from the parent if it was already added
			if(showcaseRootView.getParent() != null) {
				((ViewGroup)showcaseRootView.getParent()).removeView(showcaseRootView);
			}
			
		}

		// Fetches on every call, passing refreshing so that a pending refresh or retry asks
		// StoreRequests to refresh.
		fetchData(refreshing);

		AnalyticsTracker.getInstance().logScreenView(activity, "StoreHomeScreen");
		return showcaseRootView;
	}

	
	@Override
	public void onErrorResponse(VolleyError error) {
		EmptyStateView emptyStateView = new EmptyStateView(activity, this);
		if (error.networkResponse != null) {
			// A status above 200 while connected gets the network error view, and any other status
			// gets the generic one; an error with no response at all also gets the network view.
			if (error.networkResponse.statusCode > 200 && Utils.isNetworkConnected()) {
				this.errorView = emptyStateView.getNetworkErrorView();
			} else {
				this.errorView = emptyStateView.getGenericErrorView();
			}
		} else {
			this.errorView = emptyStateView.getNetworkErrorView();
		}

		progressBar.setVisibility(View.GONE);
		showErrorView();

		// The spinner is stopped only for a refresh, because the first load shows the progress bar
		// instead.
		if ( refreshing ) {
			recyclerView.stopRefreshing();
			refreshing = false;
		}
	}

	@Override
	public void onResponse(Object response) {

		// Removes any error view from an earlier failure before the reply is handled.
		clearEmptyView();

		BusinessObject businessObject = (BusinessObject) response;
		if ( businessObject != null && businessObject instanceof StoreHomeItems) {

			StoreHomeItems storeHomeItems = (StoreHomeItems) businessObject;
			homeItemsResponse = storeHomeItems;
			// An empty or missing element list keeps the previous entries and sections unchanged.
			if (storeHomeItems.getElements() != null && homeItemsResponse.getElements().size() > 0) {
				homeItemsResponse.getPromotionalSkuId();
				this.homeItems = storeHomeItems.getElements();
				updatePurchasePromotion();
				// Runs while refreshing is still set, so the sections created here receive it; the
				// flag is cleared just below.
				buildSections();
			}
		}

		recyclerView.stopRefreshing();
		progressBar.setVisibility(View.GONE);

		refreshing = false;

		// homeItems is still null only when no reply has ever had elements; the error view then
		// depends on connectivity.
		if (this.homeItems == null) {
			EmptyStateView emptyStateView = new EmptyStateView(activity, this);
			if (Utils.isNetworkConnected()) {
				this.errorView = emptyStateView.getGenericErrorView();
			} else {
				this.errorView = emptyStateView.getNetworkErrorView();
			}
			showErrorView();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Updates the banner and rebinds every section each time the fragment resumes.
		refreshViews();
	}

	@Override
	public void retry() {

		progressBar.setVisibility(View.VISIBLE);

		emptyContainer.setVisibility(View.GONE);
		emptyContainer.removeAllViews();

		// Marks the fetch as a refresh, so StoreRequests gets true and new sections are built with
		// it.
		refreshing = true;
		recyclerView.setVisibility(View.VISIBLE);

		fetchData(refreshing);
	}
}

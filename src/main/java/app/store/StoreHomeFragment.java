/*
 * Hosts the store's two tabs, Store at position 0 and Mine at position 1, and swaps a child
 * fragment into R.id.fragmentLayout to match the chosen tab. onCreateView builds the toolbar, adds
 * both tabs with unselected views, registers the tab listener and then calls initTabs to show the
 * Store tab. Each tab selection runs updateTab, which restyles every tab and calls selectFragment.
 * selectFragment skips the transaction when currentFragment already has the wanted type, so
 * selecting the same tab again does not stack fragments. The child is also told when this fragment
 * starts and stops.
 */
package app.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.ui.GenericActionBar;

import com.android.volley.UrlTypes;
import com.google.android.material.tabs.TabLayout;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.fragments.ProductStoreFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class StoreHomeFragment extends ToolFragment implements View.OnClickListener, 
												BottomNavigationView.OnNavigationItemSelectedListener {
	private View storeHomeRootView;
	/**
	 * Fragment last passed to showFragment; it is used to skip repeat transactions and to forward
	 * visibility changes.
	 */
	private BaseFragment currentFragment;
	private TabLayout tabLayout;

	/**
	 * selectFragment(0) shows the Store child, and the updateTab call that follows finds it
	 * already shown, so only one transaction happens.
	 */
	private void initTabs() {
		createSelectedTab(0);
		selectFragment(0);
		updateTab(tabLayout.getTabAt(0));

	}

	private void setTabListener() {

		// Reselecting a tab is handled like selecting it: the tabs are restyled again, while
		// selectFragment skips the transaction.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			StoreHomeFragment.this.onTabSelected(tab);
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				StoreHomeFragment.this.onTabSelected(tab);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}
		});
	}
    private void onTabSelected(TabLayout.Tab tab)
    {
        updateTab(tab);
    }
	private void addTabs() {

		if(tabLayout != null) {
			TabLayout.Tab selectedTab = tabLayout.newTab();
			TabLayout.Tab unSelectedTab = tabLayout.newTab();
			// Both tabs start with unselected views; initTabs then gives tab 0 its selected view.
			tabLayout.addTab(selectedTab.setCustomView(createUnselectedTab(0)));
			tabLayout.addTab(unSelectedTab.setCustomView(createUnselectedTab(1)));
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {

		selectFragment(menuItem.getItemId());

		// Returning false tells BottomNavigationView not to show the item as selected; the item id
		// is used as the position, so only ids 0 and 1 change anything.
		return false;
	}

	public void showFragment(BaseFragment fragment) {

		// Set before the transaction, so it holds the new fragment even when the commit throws.
		currentFragment = fragment;
		final String backStateName = fragment.getClass().getName();

		try {
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			// The class name serves as both the tag and the back-stack name, so each fragment type
			// has one name.
			transaction.replace(R.id.fragmentLayout, fragment, backStateName);
			transaction.addToBackStack(backStateName).commit();

		} catch (IllegalStateException e) {
			// The transaction is dropped if it cannot be committed
		}
	}

	/**
	 * Builds the highlighted look for a tab, with white text, the selected icon and the semibold
	 * font; the position tag lets the click handler find the matching TabLayout tab.
	 */
	public View createSelectedTab(int position) {

		LayoutInflater mInflater = LayoutInflater.from(activity);

		View tab = mInflater.inflate(R.layout.layout_tab_item,null);
		TextView tabText = (TextView) tab.findViewById(R.id.tabText);
		ImageView tabImage = (ImageView) tab.findViewById(R.id.tabImage);

		if (position == 0) {
			tabText.setText(getText(R.string.store));
			tabImage.setImageResource(R.drawable.ic_action_store);
			tabText.setTextColor(ContextCompat.getColor(activity,R.color.white));
		} else {
			tabText.setText(getText(R.string.string_mine));
			tabImage.setImageResource(R.drawable.ic_manage_device);
			tabText.setTextColor(ContextCompat.getColor(activity,R.color.white));
		}

		tab.setTag(position);

		FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, tabText);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final int tabPosition = (int)view.getTag();
				TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
				// Selecting through TabLayout fires the tab listener, which runs updateTab.
				tab.select();
			}
		});
		return tab;
	}

	/**
	 * Same layout as createSelectedTab, but with grey text, the unselected icon and the regular
	 * font.
	 */
	public View createUnselectedTab(int position) {

		LayoutInflater mInflater = LayoutInflater.from(activity);

		View tab = mInflater.inflate(R.layout.layout_tab_item,null);
		TextView tabText = (TextView) tab.findViewById(R.id.tabText);
		ImageView tabImage = (ImageView) tab.findViewById(R.id.tabImage);

		if (position == 0) {
			tabText.setText(getText(R.string.store));
			tabImage.setImageResource(R.drawable.ic_action_store_unselected);
			tabText.setTextColor(ContextCompat.getColor(activity,R.color.grey_color_pro));
		} else {
			tabText.setText(getText(R.string.string_mine));
			tabImage.setImageResource(R.drawable.ic_manage_device_unselected);
			tabText.setTextColor(ContextCompat.getColor(activity,R.color.grey_color_pro));
		}

		tab.setTag(position);

		FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tabText);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final int tabPosition = (int)view.getTag();
				TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
				tab.select();
			}
		});
		return tab;
	}

	/**
	 * Position 0 shows StoreShowcaseFragment and 1 shows ProductStoreFragment for all types; any
	 * other value does nothing.
	 */
	public void selectFragment(int pos) {
		switch (pos) {

			case 0:
				if(!(currentFragment instanceof StoreShowcaseFragment)) {
					StoreShowcaseFragment storeFragment = new StoreShowcaseFragment();
					storeFragment.setArguments(StoreShowcaseFragment.newInstance());
					showFragment(storeFragment);
				}
				break;

			case 1:
				if(!(currentFragment instanceof ProductStoreFragment)) {
					ProductStoreFragment storeGridFragment = new ProductStoreFragment();
					storeGridFragment.setArguments(ProductStoreFragment.newInstance(UrlTypes.TYPE.all));
					showFragment(storeGridFragment);
				}
				break;
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();

		if(id == R.id.btnBack) {
			// Back finishes the whole activity, not just this fragment.
			activity.finish();
		} else if ( id == R.id.btnSearch) {
			StoreSearchFragment storeSearchFragment = new StoreSearchFragment();
			activity.attachFragment(storeSearchFragment);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// The root view is built once and reused; later calls only detach it from its previous
		// parent so it can be returned again.
		if (storeHomeRootView == null) {

			storeHomeRootView = inflater.inflate(R.layout.fragment_store_home, container, false);

			Toolbar mToolbar = (Toolbar) storeHomeRootView.findViewById(R.id.toolbar);

			mToolbar.setContentInsetsAbsolute(0, 0);
			mToolbar.setVisibility(View.VISIBLE);
			mToolbar.addView(new GenericActionBar(activity, activity.getResources().getString(R.string.store), this));
			tabLayout = storeHomeRootView.findViewById(R.id.sliding_tabs);
			addTabs();
			setTabListener();
			initTabs();

		} else {

			// Removing the view from the parent if it was already added
			if (storeHomeRootView.getParent() != null) {
				((ViewGroup) storeHomeRootView.getParent()).removeView(storeHomeRootView);
			}
		}

		return storeHomeRootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		if (currentFragment != null) {
			currentFragment.onVisibilityChanged(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (currentFragment != null) {
			currentFragment.onVisibilityChanged(false);
		}
	}
	/**
	 * Replaces each tab's custom view with a new unselected one, then gives the chosen tab a new
	 * selected view and shows the fragment for its position.
	 */
	public void updateTab(TabLayout.Tab tabSelected) {

		// Resetting every tab to its unselected look
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			tab.setCustomView(null);
			tab.setCustomView(createUnselectedTab(i));
			ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
			View tabView = vg.getChildAt(i);
			tabLayout.requestLayout();
		}

		tabSelected.setCustomView(null);

		tabSelected.setCustomView(createSelectedTab(tabSelected.getPosition()));

		android.view.ViewGroup.MarginLayoutParams paramsForSelected = (android.view.ViewGroup.MarginLayoutParams) tabSelected.view.getLayoutParams();
		tabLayout.requestLayout();
		selectFragment(tabSelected.getPosition());
	}
	/**
	 * Returns to the Store tab's look and fragment.
	 */
	public void resetTab() {
	    updateTab(tabLayout.getTabAt(0));
    }

}

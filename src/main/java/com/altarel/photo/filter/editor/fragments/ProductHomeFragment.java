/*
 * Hosts a store screen that swaps a child content fragment according to the product type read from
 * its arguments, framed by a toolbar, a custom tab strip and a bottom navigation bar. Tab
 * selections, bottom-menu items and toolbar or delete button clicks all funnel into
 * handleNavigation, which maps tab positions 0-2 and view or menu ids to a child fragment and
 * installs it through setContentFragment. Selecting a tab redraws every tab as unselected, redraws
 * the chosen one as selected, then navigates to its position. When a bitmap is loaded or a URI
 * saved, the host activity receives an OK result carrying the image URI and a sticker entry, then
 * finishes. The inflated root view is kept in a field and reused when the view is created again.
 */
package com.altarel.photo.filter.editor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.callback.ImageLoadCallback;
import app.remote.StoreRequests;
import app.ui.GenericActionBar;

import com.android.volley.UrlTypes;
import com.google.android.material.tabs.TabLayout;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.GoProWarningDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.altarel.photo.filter.editor.view.stickers.Stickers;

public class ProductHomeFragment extends ToolFragment implements BottomNavigationView.OnNavigationItemSelectedListener,View.OnClickListener, ImageLoadCallback {

    private View rootView;
    /**
     * Child fragment currently shown; handleNavigation's instanceof checks against it stop a
     * repeated selection from replacing a child of the same kind, and activity results and
     * visibility changes are forwarded to it.
     */
    private BaseFragment contentFragment;
    private BottomNavigationView bottomNavigation;
    private TabLayout tabLayout;
    /**
     * Defaults to sticker until onCreateView overwrites it from the "type" argument; it decides
     * how many tabs exist, their labels and which child each position opens.
     */
    private UrlTypes.TYPE type =  UrlTypes.TYPE.sticker;
    /**
     * Stays null until onCreateView builds it, so refreshToolbars checks it first.
     */
    private GenericActionBar toolbarSpinner = null;

    /**
     * Called for both the selected and unselected events of the tab listener, so one tab switch
     * runs updateTabs twice.
     */
    private void onTabSelected(TabLayout.Tab tab) {

        updateTabs(tab);
    }

    /**
     * Tab count depends on type: collection gets one tab (position 0), sticker gets three (0, 1,
     * 2) and any other type gets two (0, 1); all three Tab objects are created but only these are
     * added.
     */
    private void addTabs() {

        if (tabLayout != null) {
            TabLayout.Tab tabCollection = tabLayout.newTab();
            TabLayout.Tab tabStore = tabLayout.newTab();
            TabLayout.Tab tabHistory = tabLayout.newTab();

            tabLayout.addTab(tabCollection.setCustomView(createUnselectedTabView(0)));
            if (type != UrlTypes.TYPE.collection)
                tabLayout.addTab(tabStore.setCustomView(createUnselectedTabView(1)));

            if (type == UrlTypes.TYPE.sticker)
                tabLayout.addTab(tabHistory.setCustomView(createUnselectedTabView(2)));
        }
    }

    private void openGallery() {
        activity.openGallery(this, GalleryActivity.PAGE.GALLERY);
    }

    /**
     * Keys must match those read in onCreateView, which casts "type" back to UrlTypes.TYPE.
     */
    public static Bundle createArguments(int selectedFontId, UrlTypes.TYPE type) {
        Bundle args = new Bundle();
        args.putInt("FILTER_ID", selectedFontId);
        args.putSerializable("type", type);
        return args;
    }

    /**
     * Requires tabLayout to hold a tab at position 0, which addTabs always adds; updateTabs also
     * calls handleNavigation(0), which then keeps the child installed by the first call.
     */
    private void resetTabs() {

        createSelectedTabView(0);
        handleNavigation(0);
        updateTabs(tabLayout.getTabAt(0));
    }

    @Override
    public String getScreenName2() {
        // Builds a name such as "Store" + label + "Screen", with the label chosen by StoreRequests
        // for the current type.
        return "Store"+ StoreRequests.getAnalyticsLabel(activity,type)+"Screen";
    }

    /**
     * Redraws the tabs and navigates to position 0 without calling Tab.select(), so TabLayout's
     * own selected index and listener are left unchanged.
     */
    public void selectFirstTab() {
        updateTabs(tabLayout.getTabAt(0));
    }


    @Override
    public void refreshToolbars() {
        super.refreshToolbars();
        if (toolbarSpinner != null) {
            toolbarSpinner.updateAlbumIcon();
        }
    }

    /**
     * A null bitmap is ignored; otherwise the bitmap is saved as the working image and its URI,
     * with the default stickers for the current type, is returned to the caller before the
     * activity finishes.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            Uri uri = BitmapHelper.saveWorkingImage(bitmap);
            Intent intent = new Intent();
            intent.putExtra("IMAGE_URI", uri);
            intent.putExtra("SELECTED_PARENT_STICKER", StoreRequests.createDefaultStickers(type));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            activity.dismissLoadingDialog();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        handleNavigation(item.getItemId());

        // Returning false tells BottomNavigationView not to mark the item as selected itself,
        // which is why handleNavigation checks menu items explicitly with setChecked.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Results arriving at this fragment are passed on so the current child can handle them
        // too.
        if(contentFragment!=null){
            contentFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onClick(View v) {
        // Receives clicks from views given this fragment as their listener, including the
        // GenericActionBar built in onCreateView; ids such as btnAlbum and btnBack are resolved in
        // handleNavigation.
        handleNavigation(v.getId());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The first creation inflates and wires everything; later calls reuse rootView and take
        // the else branch, which detaches it from its old parent because a view with a parent
        // cannot be added to a new container.
        if(rootView==null){
             rootView = inflater.inflate(R.layout.fragment_product_home, container, false);

        Bundle b=getArguments();
        // getArguments must be non-null, so the fragment needs arguments such as those from
        // createArguments.
        type = (UrlTypes.TYPE) b.getSerializable("type");
        b.getInt("FILTER_ID");


        toolbarSpinner = new GenericActionBar(activity, StoreRequests.getCategoryTitle(activity,type), this);
        // The album button is shown only for the backdrop type, the only case where btnAlbum can
        // open the gallery.
        toolbarSpinner.setAlbumVisible(type == UrlTypes.TYPE.backdrop);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // Zero insets let the custom action bar span the full toolbar width.
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.addView(toolbarSpinner);

        bottomNavigation = rootView.findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        bottomNavigation.getMenu().getItem(1).setChecked(true);
        bottomNavigation.setLabelVisibilityMode(3);


        // Tabs are added before the listener is attached, so the automatic selection of the first
        // added tab does not trigger navigation; resetTabs then draws and navigates to position 0
        // explicitly.
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        addTabs();
        addTabListener();
        resetTabs();


        handleNavigation(0);

        // The collection type has a single tab, so the strip is hidden.
        tabLayout.setVisibility(type == UrlTypes.TYPE.collection ? View.GONE : View.VISIBLE);

            // The delete button acts only while the child is a TemplateStoreCollectionFragment;
            // the instanceof test also rules out a null child.
            rootView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentFragment != null && contentFragment instanceof TemplateStoreCollectionFragment)
                        ((TemplateStoreCollectionFragment) contentFragment).deleteSelectedItems();
                }
            });
        }else{
            if(rootView.getParent()!=null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start so the album icon reflects the current state and the child learns it
        // is visible; onStop reports the opposite.
        refreshToolbars();
        if(contentFragment!=null)
            contentFragment.onVisibilityChanged(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(contentFragment!=null)
            contentFragment.onVisibilityChanged(false);
    }

    /**
     * contentFragment is assigned before the transaction, so the re-entrant handleNavigation call
     * caused by setSelectedItemId already sees the new child and does nothing.
     */
    public void setContentFragment(BaseFragment productStoreFragment) {

        contentFragment = productStoreFragment;

        String fragmentTag = productStoreFragment.getClass().getName();
        try {
            androidx.fragment.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            // Each replacement uses the child's class name as tag and is pushed onto the child
            // back stack under that name; an IllegalStateException from the transaction is caught
            // and ignored, leaving contentFragment assigned.
            ft.replace(R.id.fragmentLayout, productStoreFragment, fragmentTag);
            ft.addToBackStack(fragmentTag).commit();
        }
        catch (IllegalStateException e){

        }
    }

    /**
     * The path argument is not used; the loading dialog is shown first, then a background thread
     * builds an album sticker whose primary category id is the ordinal of type and returns it with
     * the URI before finishing the activity.
     */
    @Override
    public void onUriSaved(final Uri uri, final String path) {
        activity.showLoadingDialog(Boolean.TRUE, activity.getString(R.string.string_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Stickers stickers = new Stickers(-1, activity.getString(R.string.album), -1);
                stickers.setPrimaryCategoryId(type.ordinal());
                intent.putExtra("SELECTED_PARENT_STICKER", stickers);
                intent.putExtra("IMAGE_URI", uri);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                activity.dismissLoadingDialog();
            }
        }).start();
    }

    @Override
    public void onPathSaved(String path) {
    }

    /**
     * Builds the highlighted tab view: position 0 reads Collection for the collection type and
     * Store otherwise, position 1 reads Collection for sticker and Mine otherwise, position 2
     * reads Mine; for example a sticker screen shows Store, Collection, Mine.
     */
    public View createSelectedTabView(int position) {
        View tabCustomView = LayoutInflater.from(activity).inflate(R.layout.layout_tab_item, null);
        TextView tabText = (TextView) tabCustomView.findViewById(R.id.tabText);
        ImageView tabImage = (ImageView) tabCustomView.findViewById(R.id.tabImage);

        if (position == 0) {
            if (type == UrlTypes.TYPE.collection) {
                tabText.setText(getText(R.string.string_collection));
                tabImage.setImageResource(R.drawable.ic_collections_selected);
                tabText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white));
            } else {
                tabText.setText(getText(R.string.store));
                tabImage.setImageResource(R.drawable.ic_action_store);
                tabText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white));
            }
        } else if (position == 1) {
            if (type == UrlTypes.TYPE.sticker) {
                tabText.setText(getText(R.string.string_collection));
                tabImage.setImageResource(R.drawable.ic_collections_selected);
                tabText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white));
            } else {
                tabText.setText(getText(R.string.string_mine));
                tabImage.setImageResource(R.drawable.ic_action_mine_selected);
                tabText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white));
            }

        } else if (position == 2) {
            tabText.setText(getText(R.string.string_mine));
            tabImage.setImageResource(R.drawable.ic_action_mine_selected);
            tabText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white));
        }

        // The position stored as tag lets the click listener find its tab; selecting that tab
        // fires the tab listener, which redraws and navigates.
        tabCustomView.setTag(position);
        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, tabText);
        tabCustomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int pos = (int) view.getTag();
                tabLayout.getTabAt(pos).select();
            }
        });
        return tabCustomView;
    }

    /**
     * Same labels and position mapping as createSelectedTabView, with unselected icons, grey text
     * and the regular font.
     */
    public View createUnselectedTabView(int position) {
        View tabCustomView = LayoutInflater.from(activity).inflate(R.layout.layout_tab_item, null);
        TextView tabText = (TextView) tabCustomView.findViewById(R.id.tabText);
        ImageView tabImage = (ImageView) tabCustomView.findViewById(R.id.tabImage);

        if (position == 0) {

            if (type == UrlTypes.TYPE.collection) {
                tabText.setText(getText(R.string.string_collection));
                tabImage.setImageResource(R.drawable.ic_collections_unselected);
                tabText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.grey_color_pro));
            } else {
                tabText.setText(getText(R.string.store));
                tabImage.setImageResource(R.drawable.ic_action_store_unselected);
                tabText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.grey_color_pro));
            }
        } else if (position == 1) {
            if (type == UrlTypes.TYPE.sticker) {
                tabText.setText(getText(R.string.string_collection));
                tabImage.setImageResource(R.drawable.ic_collections_unselected);
                tabText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.grey_color_pro));
            } else {
                tabText.setText(getText(R.string.string_mine));
                tabImage.setImageResource(R.drawable.ic_action_mine_unselected);
                tabText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.grey_color_pro));
            }

        } else if (position == 2) {
            tabText.setText(getText(R.string.string_mine));
            tabImage.setImageResource(R.drawable.ic_action_mine_unselected);
            tabText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.grey_color_pro));
        }

        tabCustomView.setTag(position);
        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tabText);
        tabCustomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int pos = (int) view.getTag();
                tabLayout.getTabAt(pos).select();
            }
        });
        return tabCustomView;
    }

    // Handles tab positions (0-2) as well as menu item and button ids
    public void handleNavigation(int itemId) {
        // Tab positions share cases with resource ids. Case 0 opens the collection list for the
        // collection type and StickerStoreFragment2 otherwise; case 1 opens ProductStoreFragment
        // only for tab position 1 of a non-sticker type, else the collection list; case 2 opens
        // ProductStoreFragment. Each branch replaces the child only when its class differs, so
        // repeated calls keep the current child.
        switch (itemId) {

            case 0:
            case R.id.action_store:
                if (type == UrlTypes.TYPE.collection) {
                    rootView.findViewById(R.id.toolbar).setVisibility(View.GONE);

                    if (!(contentFragment instanceof TemplateStoreCollectionFragment)) {
                        TemplateStoreCollectionFragment collectionFragment = new TemplateStoreCollectionFragment();
                        collectionFragment.setSelectionListener((isVisible,selectedCount) -> {
                            updateDeleteState(isVisible, selectedCount);
                        });
                        collectionFragment.setArguments(TemplateStoreCollectionFragment.newArguments(type));
                        setContentFragment(collectionFragment);
                        createSelectedTabView(1);
                        // setSelectedItemId runs the menu item's action, calling
                        // onNavigationItemSelected and this method again; that nested call finds
                        // the child already in place, and the explicit setChecked follows because
                        // the listener returns false.
                        bottomNavigation.setSelectedItemId(R.id.action_collection);
                        bottomNavigation.getMenu().getItem(1).setChecked(true);

                    }
                } else {
                    if (!(contentFragment instanceof StickerStoreFragment2)) {
                        StickerStoreFragment2 img = new StickerStoreFragment2();
                        img.setArguments(StickerStoreFragment2.bundleForType(type, false));
                        setContentFragment(img);
                        bottomNavigation.setSelectedItemId(R.id.action_store);
                        bottomNavigation.getMenu().getItem(0).setChecked(true);
                        rootView.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);

                    }
                }

                break;
            case 1:
            case R.id.action_collection:
                // itemId == 1 separates tab position 1 from the action_collection menu id; a
                // non-sticker type has no Collection tab, so its second tab shows the Mine list.
                if (itemId == 1 && type != UrlTypes.TYPE.sticker) {
                    if (!(contentFragment instanceof ProductStoreFragment)) {
                        ProductStoreFragment st = new ProductStoreFragment();
                        Bundle args = ProductStoreFragment.newInstance(type);
                        // Falls back to an empty bundle when newInstance returns null, so the
                        // SHOW_ACTION_BAR flag can still be set.
                        if (args == null) {
                            args = new Bundle();
                        }
                        args.putBoolean("SHOW_ACTION_BAR", true);
                        st.setArguments(args);
                        setContentFragment(st);
                        createSelectedTabView(1);
                        bottomNavigation.setSelectedItemId(R.id.action_history);
                        bottomNavigation.getMenu().getItem(1).setChecked(true);
                        rootView.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
                    }
                    break;
                }
                // Reached for action_collection, or for tab position 1 of the sticker type; the
                // toolbar is hidden while the collection list is shown.
                rootView.findViewById(R.id.toolbar).setVisibility(View.GONE);

                if (!(contentFragment instanceof TemplateStoreCollectionFragment)) {
                    TemplateStoreCollectionFragment fr=new TemplateStoreCollectionFragment();
                    fr.setSelectionListener((isVisible,selectedCount) -> {
                        updateDeleteStateAlt(isVisible, selectedCount);
                    });
                    fr.setArguments(TemplateStoreCollectionFragment.newArguments(type));
                    setContentFragment(fr);
                    createSelectedTabView(1);
                    bottomNavigation.setSelectedItemId(R.id.action_collection);
                    bottomNavigation.getMenu().getItem(1).setChecked(true);
                }
                break;
            case 2:
            case R.id.action_history:
                if (!(contentFragment instanceof ProductStoreFragment)) {
                    ProductStoreFragment st = new ProductStoreFragment();
                    Bundle args = ProductStoreFragment.newInstance(type);
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putBoolean("SHOW_ACTION_BAR", true);
                    st.setArguments(args);
                    setContentFragment(st);
                    createSelectedTabView(2);
                    bottomNavigation.setSelectedItemId(R.id.action_history);
                    bottomNavigation.getMenu().getItem(2).setChecked(true);
                    rootView.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btnAlbum:
                // Opening the gallery requires a completed purchase; otherwise the go-pro dialog
                // is shown for the backdrop album purchase type.
                if (PurchaseManager.getInstance().hasPurchased()) {
                    openGallery();
                } else {
                    new GoProWarningDialog(activity).showDialog(activity, GoProWarningDialog.DialogType.REFER, Constants.PurchaseIntentType.BACKDROP_ALBUM,true);
                }
                break;

            case R.id.btnBack:
                activity.finish();
                break;
        }
    }

    /**
     * Shows the delete bar while the collection child reports its selection mode and marks the
     * button selected once at least one item is chosen, for example selectedCount 0 leaves it
     * unselected.
     */
    private void updateDeleteState(boolean isVisible, int selectedCount) {
        rootView.findViewById(R.id.deleteContainer).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btnDelete).setSelected(selectedCount > 0);
    }
    /**
     * Same behaviour as updateDeleteState; it is attached to the collection list opened from case
     * 1.
     */
    private void updateDeleteStateAlt(boolean isVisible, int selectedCount) {
        rootView.findViewById(R.id.deleteContainer).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btnDelete).setSelected(selectedCount > 0);
    }

    private void addTabListener() {

        // TabLayout reports the old tab as unselected before the new one as selected, so
        // updateTabs first runs for the old tab, whose child is already installed, and finally for
        // the new tab, which ends up highlighted and shown.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ProductHomeFragment.this.onTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                ProductHomeFragment.this.onTabSelected(tab);
            }

            // Reselecting the current tab changes nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Every tab is redrawn as unselected and given margins, then the given tab is redrawn as
     * selected and its position is passed to handleNavigation; tab must be non-null.
     */
    public void updateTabs(TabLayout.Tab tab) {

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab t = tabLayout.getTabAt(i);
            t.setCustomView(null);
            t.setCustomView(createUnselectedTabView(i));

            // Child 0 of the TabLayout is the strip holding one view per tab in order, so index i
            // matches tab position i.
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            View tabView = vg.getChildAt(i);
             ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();

            // Example on a 1080 px wide screen at 3x density: (540 - 84) / 2 - 120 = 108 px.
            int margin=((Utils.getScreenWidth(getActivity()) / 2) - Utils.dpToPixelsWithContext(activity, 28)) / 2 - Utils.dpToPixelsWithContext(activity, 40);

            // The first tab gets a left margin and the last tab a right margin, pulling the outer
            // tabs inward; with three sticker tabs position 1 is in the middle and gets none.
            if(i==0) {
                p.setMargins(margin, 0, 0, 0);
            }
            if(i==1) {
                p.setMargins(0, 0, type == UrlTypes.TYPE.sticker?0:margin, 0);
            }
            if(i==2) {
                p.setMargins(0, 0, margin, 0);
            }
            tabLayout.requestLayout();

        }

        // Margins stay on the tab's own view, so swapping only the custom view keeps the spacing
        // set in the loop.
        tab.setCustomView(null);
        View tabCustomView = createSelectedTabView(tab.getPosition());
        tab.setCustomView(tabCustomView);

        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();

        tabLayout.requestLayout();

        handleNavigation(tab.getPosition());


    }

    /**
     * Like selectFirstTab, this redraws and navigates directly, so a tab must exist at position 1.
     */
    public void selectSecondTab() {
        updateTabs(tabLayout.getTabAt(1));
    }

}

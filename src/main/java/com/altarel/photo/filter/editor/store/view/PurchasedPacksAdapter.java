/*
 * A store card that fetches the user's purchased products once, keeps those whose category matches
 * the adapter's type, and shows them as a horizontal row of sticker cards. When nothing matches,
 * it shows a no-internet card or a message card instead. createViewHolder2 inflates the layout and
 * attaches the row's adapter. bindView then records the holder and row and calls loadProducts,
 * which either fetches through PurchaseManager or reuses the cached list, and passes the result to
 * showProducts. The holder, recyclerView, products and purchasesLoaded fields are shared across
 * these calls, so bindView must run before any load or click handling.
 */
package com.altarel.photo.filter.editor.store.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.store.StoreHomeFragment;
import app.store.ui.BaseItemView;

import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.fragments.ProductHomeFragment;
import com.altarel.photo.filter.editor.fragments.ProductStoreFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.BusinessObject;
import com.altarel.photo.filter.editor.models.Product;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.stickers.Stickers;

import java.util.ArrayList;

public class PurchasedPacksAdapter extends BaseItemView {

    /**
     * Looks up every subview of the purchased-item layout once, so binding only changes visibility
     * and text.
     */
    public static class PurchasedPacksHolder extends RecyclerView.ViewHolder {
        public TextView headerText;
        public TextView storeNowButton;
        public TextView retryButton;
        public ProgressBar progressBar;
        public TextView storeViewMessage;
        public TextView storeViewTitle;
        public HorizontalRecyclerView recyclerView;
        public ViewGroup noPurchaseCard;
        public ViewGroup purchaseContent;
        public ViewGroup noInternetCard;

        public PurchasedPacksHolder(View view) {
            super(view);
            this.headerText = (TextView) view.findViewById(R.id.header_text);
            this.storeNowButton = (TextView) view.findViewById(R.id.tvStoreNow);
            this.retryButton = (TextView) view.findViewById(R.id.tvRetry);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            this.storeViewMessage = (TextView) view.findViewById(R.id.tvStoreViewMessage);
            this.storeViewTitle = (TextView) view.findViewById(R.id.tvStoreViewTitle);
            this.recyclerView = (HorizontalRecyclerView) view.findViewById(R.id.horizontal_list_view);
            this.noPurchaseCard = (ViewGroup) view.findViewById(R.id.no_purchase_card);
            this.purchaseContent = (ViewGroup) view.findViewById(R.id.purchaseContent);
            this.noInternetCard = (ViewGroup) view.findViewById(R.id.no_internet_card);

            // The two buttons and the message use the regular font and the title uses the semibold
            // font; the header's font is set separately in createViewHolder2.
            FontUtils.applyFont(view.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, storeNowButton, retryButton, storeViewMessage);
            FontUtils.applyFont(view.getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, storeViewTitle);
        }
    }

    /**
     * The view and holder from the most recent bind; every display method below reads and writes
     * through them.
     */
    private View view = null;
    private PurchasedPacksHolder holder = null;
    /**
     * Copied from the holder in bindView and used by showProducts to push data into the row.
     */
    private HorizontalRecyclerView recyclerView;
    /**
     * Passed to setData as the row's starting position; nothing here changes it from 0.
     */
    private int scrollPosition = 0;
    /**
     * Becomes true once the first fetch returns, so later binds redisplay the cached list instead
     * of fetching again; reset() clears it.
     */
    private boolean purchasesLoaded = false;
    /**
     * The filtered list that was last shown; the item binder reads it by index, and it stays null
     * until a non-empty result arrives.
     */
    private ArrayList<Product> products;
    /**
     * TYPE.all keeps every product; any other value keeps only products whose primaryCategoryId
     * equals its ordinal.
     */
    private UrlTypes.TYPE type;
    private boolean pending = false;

    /**
     * A fetch happens only when nothing has been loaded yet and the network is up. Otherwise the
     * cached list is shown again, and showProducts treats a null cache as empty.
     */
    private void loadProducts() {
        if (!purchasesLoaded && Utils.isNetworkConnected()) {
            holder.progressBar.setVisibility(View.VISIBLE);
            PurchaseManager.getInstance().fetchPurchasedProducts(this.activity, new PurchaseManager.ProductsCallback() {
                @Override
                public void onProductsLoaded(ArrayList<Product> products) {
                    // The flag is set before the products are displayed, so a rebind during
                    // display does not start a second fetch.
                    purchasesLoaded = true;
                    showProducts(products);
                }
            });
        } else
            showProducts(products);
    }

    /**
     * Both the id and the primary category id are parsed as ints, so a non-numeric value throws
     * NumberFormatException here.
     */
    private Stickers toSticker(Product p) {
        Stickers sticker = new Stickers(Integer.parseInt(p.getId()), p.getDisplayName(), -1);

        sticker.setSkuId(p.getSkuId());
        sticker.setPrice(p.getPrice());
        sticker.setPrimaryCategoryId(Integer.parseInt(p.getPrimaryCategoryId()));
        sticker.setThumbUrl(p.getThumbUrl());
        sticker.setGaName(p.getGaName());
        sticker.setDefaultPrice(p.getDefaultPrice());
        sticker.setListPrice(p.getListPrice());
        sticker.setPrimaryCategoryName(p.getPrimaryCategoryName());
        return sticker;
    }

    /**
     * Runs the filter, then picks one of four states: the list, no internet, not purchased, or
     * purchased but nothing to show. For example, with a type whose ordinal is 3, a product in
     * category "3" is kept and one in "2" is dropped, while TYPE.all keeps both. The products
     * field is replaced only when something matched, so an empty result leaves the earlier list
     * cached.
     */
    private void showProducts(ArrayList<Product> products) {
        // Listeners are attached on every call; each view holds one listener, so repeat calls do
        // not stack them.
        holder.storeNowButton.setOnClickListener(this);
        holder.retryButton.setOnClickListener(this);
        ArrayList<Product> result = new ArrayList<>();
        if (products != null && products.size() > 0) {
            for (Product p : products) {
                if (type == UrlTypes.TYPE.all || Integer.parseInt(p.getPrimaryCategoryId()) == type.ordinal())
                    result.add(p);
            }
        }
        if (result.size() > 0) {
            pending = false;
            holder.purchaseContent.setVisibility(View.VISIBLE);
            holder.noInternetCard.setVisibility(View.GONE);
            holder.noPurchaseCard.setVisibility(View.GONE);
            this.products = result;
            holder.progressBar.setVisibility(View.GONE);
            holder.headerText.setVisibility(View.VISIBLE);
            holder.recyclerView.setVisibility(View.VISIBLE);
            // The row asks the binder for each item index up to result.size(), starting at
            // scrollPosition.
            recyclerView.setData(scrollPosition, result.size(), new HorizontalRecyclerView.ItemBinder() {
                @Override
                public View bindView(int position, int index, RecyclerView.ViewHolder h) {
                    // Each card gets the small card width, half-margin spacing on its top and
                    // left, and list padding on its right.
                    int width = (int) getResources().getDimension(R.dimen.card_width_small);
                    int margin = (int) getResources().getDimension(R.dimen.activity_horizontal_margin_half);
                    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(margin, margin, 0, 0);
                    h.itemView.setLayoutParams(lp);
                    h.itemView.setPadding(0, 0,
                            (int) getResources().getDimension(R.dimen.list_padding), 0);
                    // The index points into the filtered list stored just above; only sticker card
                    // holders are bound, and any other holder comes back with layout params only.
                    Product product = PurchasedPacksAdapter.this.products.get(index);
                    if (h instanceof StickerCardAdapter.StickerCardViewHolder) {
                        StickerCardAdapter cardAdapter = (StickerCardAdapter) h.itemView;
                        cardAdapter.bindBusinessItem(index, toSticker(product), h);
                    }
                    return h.itemView;
                }
            });

        } else {
            // Offline takes priority over the purchase check, so a user with no connection always
            // sees the network error card.
            if (!Utils.isNetworkConnected()) {
                pending = false;
                holder.purchaseContent.setVisibility(View.GONE);
                holder.noPurchaseCard.setVisibility(View.GONE);
                holder.noInternetCard.setVisibility(View.VISIBLE);
                holder.storeViewMessage.setText(R.string.NETWORK_ERROR_MESSAGE);
            } else {
                // A user without a purchase gets all three containers hidden, with the no-premium
                // title and the store message set.
                if (!PurchaseManager.getInstance().hasPurchased()) {
                    pending = false;
                    holder.purchaseContent.setVisibility(View.GONE);
                    holder.noPurchaseCard.setVisibility(View.GONE);
                    holder.noInternetCard.setVisibility(View.GONE);
                    holder.storeViewTitle.setText(R.string.no_premium_packs);
                    holder.storeViewMessage.setText(R.string.store_card_message);
                } else {
                    // A user who has purchased, but has nothing matching this type, gets the
                    // no-purchase card with the pro-user text.
                    pending = false;
                    holder.purchaseContent.setVisibility(View.GONE);
                    holder.noPurchaseCard.setVisibility(View.VISIBLE);
                    holder.noInternetCard.setVisibility(View.GONE);
                    holder.storeViewTitle.setText(R.string.pro_user_store_title);
                    holder.storeViewMessage.setText(R.string.pro_user_store_card_message);
                }
            }
        }
    }

    /**
     * The type is fixed here for the adapter's whole life and drives the filter in showProducts.
     */
    public PurchasedPacksAdapter(Context context, ProductStoreFragment fragment, UrlTypes.TYPE type) {
        super(context);
        this.type = type;
    }

    @Override
    public View inflateView(int layoutId, ViewGroup parent) {
        // The layout id argument is ignored and this card's own layout is always inflated, which
        // is why createViewHolder2 can pass -1.
        this.view = super.inflateView(R.layout.layout_purchased_item_view, parent);
        return view;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder2(ViewGroup parent, int type) {
        View view = inflateView(-1, parent);
        this.holder = new PurchasedPacksHolder(view);
        HorizontalRecyclerView.ItemAdapter adapter = holder.recyclerView.getOrCreateAdapter(holder.itemView.getContext(), 0);
        holder.recyclerView.setAdapter(adapter);
        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, holder.headerText);
        return holder;
    }

    public boolean isPending() {
        return pending;
    }

    /**
     * The holder must be a PurchasedPacksHolder. Holder and row are recorded before loadProducts
     * because the load and display code reach the views through these fields.
     */
    public View bindView(RecyclerView.ViewHolder h) {
        this.holder = (PurchasedPacksHolder) h;
        this.view = holder.itemView;
        this.recyclerView = holder.recyclerView;
        loadProducts();
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvStoreNow:
                if (Utils.isNetworkConnected()) {
                    ToolFragment fragment = activity.getToolFragment();
                    if (fragment instanceof StoreHomeFragment)
                        ((StoreHomeFragment)fragment).selectFragment(R.id.action_store);
                    else if (fragment instanceof ProductHomeFragment)
                        ((ProductHomeFragment)fragment).handleNavigation(R.id.action_store);
                } else
                    activity.showNoInternet();
                break;

            case R.id.tvRetry:
                if (Utils.isNetworkConnected()) {
                    // Clearing the loaded flag first makes loadProducts fetch again instead of
                    // reusing the cached list.
                    reset();
                    loadProducts();
                } else
                    activity.showNoInternet();
                break;
        }
    }

    public void reset() {
        this.purchasesLoaded = false;
    }

    /**
     * Stores the object in the inherited businessObject field.
     */
    public void setParameters(BusinessObject businessObject) {
        this.businessObject = businessObject;
    }
}

/*
 * Shows one store section: a header above a horizontal row of cards loaded from the server for a
 * category or a product. setParameters supplies the section object. createViewHolder2 builds the
 * holder, installs an empty HorizontalRecyclerView adapter and refreshes the row whenever premium
 * status changes. bindViewHolder stores the holder and row, fills the header and starts the fetch.
 * The Volley callbacks then hide the progress bar and, on success, pass the stickers to the row
 * with a binder that sizes and fills each card; holder, row and loading are shared fields that
 * each bind overwrites and both callbacks read.
 */
package com.altarel.photo.filter.editor.store.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.remote.StoreRequests;
import app.store.ui.BaseItemView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.fragments.StickerStoreFragment2;
import com.altarel.photo.filter.editor.models.BusinessObject;
import com.altarel.photo.filter.editor.models.Category;
import com.altarel.photo.filter.editor.models.Product;
import com.altarel.photo.filter.editor.models.StoreHomeItem;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.view.BaseCardView;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
import com.altarel.photo.filter.editor.view.stickers.StickersList;

import java.util.ArrayList;

/**
 * Adapter for store items from server.
 */
public class StoreSectionAdapter extends BaseItemView  implements Response.Listener<Object>, Response.ErrorListener {
    /**
     * Every section inflates this container layout, whatever viewType is requested.
     */
    private int layoutId = R.layout.view_horizontal_scroll_container;
    private View currentView = null;
    private RecyclerView.ViewHolder holder = null;
    /**
     * Passed to StoreRequests as the last argument of each fetch; an error sets it true and a
     * success sets it false, so the next fetch receives the updated value.
     */
    private boolean loading = false;
    private HorizontalRecyclerView horizontalList;
    /**
     * Stays 0, so every row builds sticker card holders in HorizontalRecyclerView.
     */
    private int viewType = 0;


    public static class StoreSectionViewHolder extends RecyclerView.ViewHolder {
        public TextView headerText;
        public ProgressBar loadingBar;
        public TextView seeAll;
        public HorizontalRecyclerView horizontalList;

        public StoreSectionViewHolder(View v) {
            super(v);
            RelativeLayout container = (RelativeLayout)v.findViewById(R.id.layout_horzontal_scroll_container);
            seeAll = (TextView)v.findViewById(R.id.seeall);
            loadingBar  = (ProgressBar)v.findViewById(R.id.seeallPgBar);
            headerText = (TextView)v.findViewById(R.id.header_text);
            horizontalList = (HorizontalRecyclerView) v.findViewById(R.id.horizontal_list_view);

        }
    }
    public StoreSectionAdapter(Context context, boolean loading) {
        super(context);
        this.loading = loading;
    }

    /**
     * Integer.parseInt throws NumberFormatException when the id is not a decimal int, so category
     * ids must be numeric.
     */
    private int parseId(BusinessObject item) {
        return Integer.parseInt(item.getId());
    }

    /**
     * A category is fetched by its parsed numeric id and a product by its raw id string, and this
     * object receives both the response and the error; any other entity, including null, sends no
     * request.
     */
    private void loadItems(String entity, BusinessObject bo) {
        if ("CATEGORY".equalsIgnoreCase(entity)) {
                StoreRequests.fetchCategoryProducts(parseId(bo), 0, this, this, loading);
        } else if ("PRODUCT".equalsIgnoreCase(entity)) {
                StoreRequests.fetchProductDetails(bo.getId(), 0, this, this, loading);

        }
    }

    /**
     * Shows the progress bar and hides see-all until a response arrives. The entity comes from the
     * StoreHomeItem itself, or is CATEGORY or PRODUCT by the object's class. businessObject must
     * already be set through setParameters, because its display name is read unconditionally.
     */
    private void bindHeader() {
        ((StoreSectionViewHolder)holder).loadingBar.setVisibility(View.VISIBLE);
        ((StoreSectionViewHolder)holder).seeAll.setVisibility(View.GONE);
        TextView tv = ((StoreSectionViewHolder)holder).headerText;
        String entity = null;
        if(businessObject instanceof StoreHomeItem){
            entity = ((StoreHomeItem)businessObject).getEntity();
        }else if(businessObject instanceof Category){
            entity = "CATEGORY";
        }
        else if(businessObject instanceof Product){
             entity = "PRODUCT";
        }

        if (!TextUtils.isEmpty(businessObject.getDisplayName())) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(businessObject.getDisplayName());
        } else {
            tv.setVisibility(View.GONE);
        }
        loadItems(entity,businessObject);
    }


    @Override
    public View inflateView(int viewType, ViewGroup container) {
        currentView = super.inflateView(layoutId, container);
        return currentView;
    }


    /**
     * Stores the holder and its row before calling bindHeader, because bindHeader and the later
     * response callbacks reach them only through these fields.
     */
    @Override
    public View bindViewHolder(int position, RecyclerView.ViewHolder holder, ViewGroup parent) {
        StoreSectionViewHolder thisHolder = (StoreSectionViewHolder) holder;
        currentView = holder.itemView;
        horizontalList = thisHolder.horizontalList;
        this.holder = holder;
        bindHeader();
        return currentView;
    }

    /**
     * The row's adapter starts with 0 items, so HorizontalRecyclerView.setData has an adapter to
     * give the binder to when items arrive. The premium status observer is tied to the activity's
     * lifecycle and refreshes whichever row was bound last, so price badges rebind after a
     * purchase.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder2(ViewGroup viewGroup, int viewType) {
        View view = inflateView(-1,  viewGroup);
        StoreSectionViewHolder thisHolder =new StoreSectionViewHolder(view);
        holder = thisHolder;
        HorizontalRecyclerView.ItemAdapter adapter = thisHolder.horizontalList.getOrCreateAdapter(
                thisHolder.itemView.getContext(), 0
                );
        thisHolder.horizontalList.setAdapter(adapter);
        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, ((StoreSectionViewHolder)holder).headerText);
        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, ((StoreSectionViewHolder)holder).seeAll);
        PurchaseManager.getInstance().getBillingLifecycle().getPremiumStatus().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isPremiumPurchased) {
                if (horizontalList!=null && horizontalList.getAdapter()!=null){
                    horizontalList.refresh();
                }
            }
        });
            return holder;
    }

    /**
     * Only see-all gets a tag and this listener here. A StoreHomeItem tag opens the full store for
     * its numeric id and display name, and any other tag does nothing.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        BusinessObject bo = (BusinessObject)view.getTag();
        if (bo instanceof StoreHomeItem) {
                StickerStoreFragment2 stickerStore = new StickerStoreFragment2();
                stickerStore.setArguments(StickerStoreFragment2.bundleForId(Integer.parseInt(bo.getId()), bo.getDisplayName()));
                activity.attachFragment(stickerStore);
            }
        }

    /**
     * On error only the progress bar is hidden; see-all stays hidden and the row keeps its
     * previous items.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ((StoreSectionViewHolder)holder).loadingBar.setVisibility(View.GONE);
        loading = true;
    }

    /**
     * The result is cast to StickersList, so a response of any other type throws
     * ClassCastException. A null or empty list leaves the row unchanged but still shows see-all.
     */
    @Override
    public void onResponse(Object result) {
        ((StoreSectionViewHolder)holder).loadingBar.setVisibility(View.GONE);
        ((StoreSectionViewHolder)holder).seeAll.setVisibility(View.VISIBLE);
        ((StoreSectionViewHolder)holder).seeAll.setTag(businessObject);
        ((StoreSectionViewHolder)holder).seeAll.setOnClickListener(this);
        StickersList items = (StickersList)result;
        if(items!=null && items.getStickers()!=null && items.getStickers().size()>0){
            // Each bind looks up its card by position in this list, so the count passed to setData
            // is the list's size.
            final ArrayList<Stickers> stickers=items.getStickers();
            // The binder captures stickers and ignores its viewType argument.
            horizontalList.setData(viewType, stickers.size(), new HorizontalRecyclerView.ItemBinder() {
                @Override
                public View bindView(int viewType, int position,  RecyclerView.ViewHolder holder) {

                    // The card width is fixed and its height wraps.
                    final RecyclerView.LayoutParams lparams =new RecyclerView.LayoutParams((int)getResources().getDimension(R.dimen.store_card_width),
                             ViewGroup.LayoutParams.WRAP_CONTENT);
                    final Stickers item = stickers.get(position);
                    int top = (int)(getResources().getDimension(R.dimen.store_section_top_padding));

                    // Each card gets a left and a top margin but no right or bottom margin, plus
                    // right padding that forms the gap to the next card.
                    lparams.setMargins( (int)getResources().getDimension(R.dimen.activity_horizontal_margin),
                            top,
                            0,0);
                    holder.itemView.setLayoutParams(lparams);
                    holder.itemView.setPadding(0,
                            0,
                            (int)getResources().getDimension(R.dimen.list_padding),
                            0);
                    // Only sticker card holders are filled; their itemView is the
                    // StickerCardAdapter that HorizontalRecyclerView builds for type 0, and that
                    // card binds the item and its position.
                    if(holder instanceof StickerCardAdapter.StickerCardViewHolder){
                         StickerCardAdapter.StickerCardViewHolder holder1 = (StickerCardAdapter.StickerCardViewHolder) holder;
                         BaseCardView cardView = (BaseCardView) holder1.itemView;
                        cardView.bindBusinessItem(position, item, holder1);
                    }
                    return holder.itemView;
                }
            });
        }
        loading = false;
    }


    /**
     * Must be called before the section is bound, because bindHeader and onResponse both read
     * businessObject.
     */
    public void setParameters(BusinessObject object) {
        businessObject = object;
    }
}

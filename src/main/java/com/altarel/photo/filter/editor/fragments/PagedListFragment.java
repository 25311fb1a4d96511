/*
 * Supplies the view-type, view-holder and binding callbacks that a DelegatingAdapter calls, over
 * an untyped items list that subclasses fill, with a trailing load-more row and promotion rows.
 * getItemViewType picks each row's type, and createViewHolder and bindViewHolder route on it; the
 * row count is left to subclasses. setupPromotions inserts promoAds into items and records their
 * original indices in promotedPositions, insertPromotions resumes after the last one, and
 * getRealItemCount subtracts them.
 */
package com.altarel.photo.filter.editor.fragments;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.DelegatingAdapter;
import app.callback.IndexChangeCallback;
import app.callback.ViewHolderAdapter;
import app.auth.EventBusHelper;
import events.PaywallEvent;
import app.store.ui.StickersItemView;
import app.store.ui.TemplateCategoryAdapter;

import com.android.volley.Response;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.models.AdsConfig;
import com.altarel.photo.filter.editor.template.models.TemplateCategory;
import com.altarel.photo.filter.editor.view.AdsRecyclerAdapter;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

import java.util.ArrayList;

public abstract class PagedListFragment extends ToolFragment implements Response.Listener , Response.ErrorListener , ViewHolderAdapter, SwipeRefreshLayout.OnRefreshListener, IndexChangeCallback {

    protected ArrayList items;
    protected DelegatingAdapter adapter;
    protected SwipeRefreshRecyclerView swipeRecyclerView;

    protected AdsRecyclerAdapter promotionHolder;
    protected AdsConfig.Ads promoAds;
    protected ArrayList<Integer> promotedPositions;
    /**
     * Rows counted past the end of items; a subclass's getItemCount may add it so that position
     * items.size() becomes the load-more row of type 1.
     */
    protected int loadingCount = 0;

    @Override
    public void onItemChanged(int pos) {
        // Skips positions at or beyond getItemCount, so a stale index does not notify the adapter.
        if (adapter != null && getItemCount() > pos) {
            adapter.notifyItemChanged(pos);
        }
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        if (holder instanceof StickersItemView.StickersViewHolder) {
            bindItem(position, holder);
        }
        else if (holder instanceof TemplateCategoryAdapter.CategoryViewHolder) {
            bindItem(position, holder);
        }
        else if(holder instanceof AdsRecyclerAdapter.AdViewHolder) {
            // Promotion rows need promotionHolder, which only setupPromotions creates.
            promotionHolder.bindViewHolder(position, holder, swipeRecyclerView);
        }
    }

    public void bindItem(int position, RecyclerView.ViewHolder holder) {
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return createItemViewHolder(parent, viewType);
        }
        else if (viewType == 1) {
            return new LoadMoreViewHolder(inflater.inflate(R.layout.layout_load_more, parent, false));
        }
        // Every type other than 0 and 1, such as 12 for position 2, goes to the promotion adapter.
        return promotionHolder.createViewHolder2(parent, viewType);
    }

    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    // 0: list item, 1: load-more row, position + 10: promotion row
    @Override
    public int getItemViewType(int position) {
        // A null slot inside the list also gets position + 10; e.g. with 5 items, position 5 is
        // the load-more row (1) and a promo at position 2 is 12.
        Object object = getItemAt(position);
        if (object != null && object instanceof Stickers) {
            return 0;
        }
        if (object != null && object instanceof TemplateCategory) {
            return 0;
        }
        else if(position >= items.size()) {
            return 1;
        } else {
            return position + 10;
        }
    }

    /**
     * Base count is 0; subclasses return the row count the adapter is sized with.
     */
    protected int getItemCount() {
        return 0;
    }

    @Override
    public void onIndexChangedTo(int selected) {
        if(selected == -1005 && (this instanceof StickerStoreFragment2)) {
            ((StickerStoreFragment2) this).onVisibilityChanged(false);
        }
    }

    public ArrayList getItems() {
        return items;
    }

    protected TemplateCategory getCategoryAt(int index) {
        if (index >= 0 && index < items.size()) {
            // The cast assumes the slot holds a TemplateCategory; a promotion or other object here
            // throws ClassCastException.
            return (TemplateCategory) items.get(index);
        }
        return null;
    }

    protected Object getItemAt(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    public int getRealItemCount() {
        // List entries minus inserted promotions, e.g. 11 items with 3 promoted gives 8.
        return promotedPositions == null ? items.size() : items.size() - promotedPositions.size();
    }

    /**
     * With 8 items and the paywall due: i=0 inserts at 0; i=4 inserts at 4+1=5; i=8 inserts at
     * 8+2=10, the end; i=12 is not below size 11, so ads sit at 0, 5 and 10 and promotedPositions
     * is [0, 4, 8].
     */
    protected void setupPromotions() {
        promotionHolder = new AdsRecyclerAdapter(activity, this);
        promotionHolder.setBusinessObject(promoAds);

        promotedPositions = new ArrayList<>();

        int promotionPosition = 0;
        if (PurchaseManager.getInstance().shouldShowPaywall()) {
            EventBusHelper.getInstance().post(new PaywallEvent());
            int repeatCount = 4;
            if (promotionPosition > -1) {
                for (int i = promotionPosition; i < items.size(); i += repeatCount) {
                    // Adds the ads already inserted so the original index maps to its shifted slot
                    // in the list.
                    int listPosition = i + promotedPositions.size();
                    if(listPosition > items.size()) {
                        break;
                    }
                    items.add(listPosition, promoAds);
                    promotedPositions.add(i);
                }
            }
        }
    }

    protected void insertPromotions() {
        if (PurchaseManager.getInstance().shouldShowPaywall()) {

            EventBusHelper.getInstance().post(new PaywallEvent());
            // Needs setupPromotions to have run and recorded at least one index; an empty
            // promotedPositions throws IndexOutOfBoundsException here.
            int promotionPosition = promotedPositions.get(promotedPositions.size() - 1);

            if (promotionPosition > -1) {
                int repeatCount = 4;
                for (int i = promotionPosition + repeatCount; i < items.size(); i += repeatCount) {
                    int listPosition = i + promotedPositions.size();
                    if(listPosition > items.size()) {
                        break;
                    }
                    items.add(listPosition, promoAds);
                    promotedPositions.add(i);
                }
            }
        }
    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }
}

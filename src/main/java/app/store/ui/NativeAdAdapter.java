/*
 * Shows one native ad slot in a list. bindAd saves the holder and position. It then fills the slot
 * from the ViewCache entry keyed by the position string. It collapses the slot to a gone container
 * 1 pixel high when no entry exists, or when the paywall check, Constants.flagSix or a null ads
 * config rules ads out. As the AdCallback, onAdLoaded shows a new ad only if the holder's tagged
 * position equals the saved one, and caches any non-null view; onAdClosed shrinks the slot to 1
 * pixel. bindAd must run before either callback, since both read the saved fields.
 */
package app.store.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.AdCallback;

import app.view.ViewCache;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.models.AdsConfig;

public class NativeAdAdapter extends BaseItemView implements AdCallback {
    private AdsConfig.Ads ads;
    private String adUnitId;
    /**
     * Serves as the cache key and as the value onAdLoaded compares against; stays null until
     * bindAd runs.
     */
    private String position = null;
    /**
     * Only the most recently bound holder is kept, so both callbacks act on it alone.
     */
    private NativeAdViewHolder holder;
    private ViewCache cache;

    public NativeAdAdapter(Context context, ViewCache cache, String adUnitId, AdsConfig.Ads ads) {
        super(context, R.layout.view_item_nativead);
        this.adUnitId = adUnitId;
        this.cache = cache;
        this.ads = ads;
    }

    @Override
    public void onAdClosed() {
        // Full width and 1 pixel high keeps the container in the layout while hiding the closed
        // ad.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        holder.adContainer.setLayoutParams(params);
    }

    @Override
    public View bindViewHolder(int position, RecyclerView.ViewHolder convertView, ViewGroup parent) {
        bindAd(position, convertView);
        return super.bindViewHolder(position, convertView, parent);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder2(ViewGroup parent, int viewType) {
        // This view itself serves as the item view
        return new NativeAdViewHolder(this);
    }

    public void bindAd(int position, RecyclerView.ViewHolder viewHolder) {
        holder = (NativeAdViewHolder) viewHolder;
        this.position = String.valueOf(position);

        if (PurchaseManager.getInstance().shouldShowPaywall() && Constants.flagSix && ads != null) {
            if (cache != null && cache.hasView(this.position)
                    && cache.takeView(this.position) != null) {
                holder.adContainer.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                holder.adContainer.setVisibility(View.VISIBLE);
                holder.adContainer.removeAllViews();
                holder.adContainer.addView(cache.takeView(this.position));
            } else {
                holder.adContainer.getLayoutParams().height = 1;
                holder.adContainer.setVisibility(View.GONE);
            }
        } else {
            holder.adContainer.getLayoutParams().height = 1;
            holder.adContainer.setVisibility(View.GONE);
        }

        holder.itemView.setTag(ads);
        // Read back in onAdLoaded as the holder's current position and compared with the saved
        // position string before a loaded view is shown.
        holder.itemView.setTag(R.id.adapter_position, position);
    }

    @Override
    public void onAdLoaded(View view) {
        if (view != null) {
            int adapterPosition = (int) holder.itemView.getTag(R.id.adapter_position);
            if (position.equalsIgnoreCase(String.valueOf(adapterPosition))) {
                holder.adContainer.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                holder.adContainer.setVisibility(View.VISIBLE);
                holder.adContainer.removeAllViews();
                holder.adContainer.addView(view);
            }
            // Cached under the saved position so a later bind of that position can show this view
            // without a new load.
            if (cache != null) {
                cache.putView(position, view);
            }
        }
    }

    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.llParent);
        }
    }
}

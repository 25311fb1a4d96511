/*
 * Supplies ad rows for a RecyclerView. Each bound row position gets one AdSlot in a shared map,
 * and an ad request goes to the "admob" or "fb" loader according to the configured ad server. A
 * slot whose view is ready is wrapped in a native-ad parent layout and placed into the row. The ad
 * configuration arrives through setBusinessObject, or directly through bindAdHolder, and must be
 * present at a position's first bind, or no slot is created. When the paywall check reports false,
 * bound rows are emptied instead, and clearAdViews drops every slot so each row is requested again
 * on its next bind.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.store.ui.BaseItemView;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.models.AdsConfig;
import com.altarel.photo.filter.editor.models.BusinessObject;
import com.altarel.photo.filter.editor.util.FontUtils;

import java.util.concurrent.ConcurrentHashMap;

public class AdsRecyclerAdapter extends BaseItemView {
    /**
     * Keyed by adapter position. A slot is put here before its ad is requested, so later binds of
     * the same position find it and make no second request until clearAdViews empties the map.
     */
    private ConcurrentHashMap<Integer, AdSlot> adViews = new ConcurrentHashMap<>();
    private AdsConfig.Ads ads = null;
    private BaseFragment host;

    /**
     * Per-position ad record: the binds attach adView only when state equals 1, and showAdInSlot
     * acts only while loaded is false.
     */
    class AdSlot {
        private View adView = null;
        private boolean loaded = false;
        private int state = -1;
    }

    public AdsRecyclerAdapter(Context context, BaseFragment host) {
        super(context);
        this.host = host;
    }

    @Override
    public View bindViewHolder(int position, RecyclerView.ViewHolder holder, ViewGroup parent) {
        ViewGroup view = ((ViewGroup)holder.itemView);
        // Ads are shown only while the paywall check is true and Constants.flagSix is set;
        // otherwise the else branch strips the row of any earlier ad view, which matters because
        // holders are recycled.
        if (PurchaseManager.getInstance().shouldShowPaywall() && Constants.flagSix) {
            AdSlot adSlot = adViews.get(position);
            AdViewHolder adHolder = (AdViewHolder) holder;
            adHolder.itemView.setTag(position);
            // First bind of this position registers an empty slot, then requests an ad from the
            // server named in the config; any other server string leaves the slot empty.
            if (adSlot == null) {
                if(ads != null) {
                    adViews.put(position, new AdSlot());
                    String adServer = ads.getAdServer();
                    if (adServer.equals("admob")) {
                        loadAdmobAd(((ViewGroup) adHolder.itemView), position, ads, false);
                    } else if (adServer.equals("fb")) {
                        loadFacebookAd(((ViewGroup) adHolder.itemView), position, ads, false);
                    }
                }
            } else {
                // For an existing slot, the view is attached only once state is 1; other states
                // leave the row untouched.
                if (adSlot.state == 1) {
                    attachAdView(adSlot, view);
                }
            }
        } else {
            view.removeAllViews();
        }
        return holder.itemView;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder2(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.layout_ads, parent, false);
        return new AdViewHolder(view);
    }

    /**
     * Dropping all slots makes the next bind of every position start a fresh request.
     */
    public void clearAdViews() {
        if(adViews !=null){
            adViews.clear();
        }
    }

    /**
     * Acts on a slot not yet marked loaded. With a host fragment it asks the host to rebind the
     * position, so bindViewHolder performs the attach; without a host it attaches straight into
     * the given view.
     */
    private void showAdInSlot(ViewGroup view, AdSlot adSlot, int position) {
        if (adSlot != null && !adSlot.loaded) {
            if(host != null) {
                this.host.onItemChanged(position);
            } else {
                attachAdView(adSlot, view);
            }
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Moves the slot's ad view into container inside a freshly inflated wrapper layout.
     */
    private void attachAdView(AdSlot adSlot, ViewGroup container) {
        View adView = adSlot.adView;
        // Skips the work when the ad view is already the container's first child.
        if (container.getChildAt(0) == adView) return;
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        // An Android View may have only one parent, so the ad view is taken out of any earlier row
        // first; addView would throw otherwise.
        if (adSlot.adView.getParent() != null) {
            ((ViewGroup) adSlot.adView.getParent()).removeAllViews();
        }
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // The bottom margin is set only for RecyclerView row params; other params types are left
        // unchanged.
        if (params instanceof RecyclerView.LayoutParams) {
            ((RecyclerView.LayoutParams) params).bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        }
        // Inflated with a null root, so the wrapper gets its layout params from container.addView
        // below.
        View adParent = LayoutInflater.from(activity).inflate(R.layout.layout_nativead_parent, null);
        ViewGroup vg = adParent.findViewById(R.id.parentAdLayout);
        vg.addView(adSlot.adView);
        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, adParent);
        container.addView(adParent);
    }

    public void loadFacebookAd(ViewGroup container, int position, AdsConfig.Ads ads, boolean isShown) {
        // Heights up to 120 use the native-ad path: for example, a height of 100 goes to
        // loadNativeAd and returns, while 250 falls through.
        if (ads.getHeight() <= 120) {
            loadNativeAd(container, position, ads, isShown);
            return;
        }
        PurchaseManager.getInstance().shouldShowPaywall();
    }

    private void loadAdmobAd(ViewGroup container, int position, AdsConfig.Ads ads, boolean isShown) {
        if(PurchaseManager.getInstance().shouldShowPaywall());

        else {
            return;
        }
    }

    public void loadNativeAd(final ViewGroup adContainer, int position, AdsConfig.Ads ads, boolean isShown) {
        if(PurchaseManager.getInstance().shouldShowPaywall());
        else {
            return;
        }
    }

    /**
     * Variant of bindViewHolder that takes the config from data instead of the ads field, ignores
     * Constants.flagSix, and inlines the attach without the bottom-margin step. Data that is not
     * an AdsConfig.Ads is ignored.
     */
    public void bindAdHolder(RecyclerView.ViewHolder holder, BusinessObject data, int pos) {
        if (!(data instanceof AdsConfig.Ads)) return;
        AdsConfig.Ads ads = (AdsConfig.Ads) data;

        ViewGroup view = ((ViewGroup)holder.itemView);
        if (PurchaseManager.getInstance().shouldShowPaywall()) {
            AdSlot adSlot = adViews.get(pos);
            AdViewHolder adHolder = (AdViewHolder) holder;
            adHolder.itemView.setTag(pos);
            if (adSlot == null) {
                if(ads != null) {
                    adViews.put(pos, new AdSlot());
                    String adServer = ads.getAdServer();
                    if (adServer.equals("admob")) {
                        loadAdmobAd(((ViewGroup) adHolder.itemView), pos, ads, false);
                    } else if (adServer.equals("fb")) {
                        loadFacebookAd(((ViewGroup) adHolder.itemView), pos, ads, false);
                    }
                }
            } else if (adSlot.state == 1) {
                View adView = adSlot.adView;
                if(view.getChildAt(0) == adView) return;
                adHolder.itemView.setTag(pos);
                view.removeAllViews();
                view.setVisibility(View.VISIBLE);
                if(adSlot.adView.getParent() != null) {
                    ((ViewGroup)adSlot.adView.getParent()).removeAllViews();
                }
                View adParent = LayoutInflater.from(activity).inflate(R.layout.layout_nativead_parent, null);
                ViewGroup vg = adParent.findViewById(R.id.parentAdLayout);
                vg.addView(adSlot.adView);
                FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, adParent);
                view.addView(adParent);
            }
        } else {
            view.removeAllViews();
        }
    }

    /**
     * Ads configs are kept for later binds instead of going to the base class; any other object is
     * handed to super.
     */
    @Override
    public void setBusinessObject(BusinessObject data) {
        if (data instanceof AdsConfig.Ads)
            ads = (AdsConfig.Ads) data;
        else
            super.setBusinessObject(data);
    }
}

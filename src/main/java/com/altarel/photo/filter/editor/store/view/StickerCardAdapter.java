/*
 * Fills a store card for a Stickers item and opens a detail fragment for it when tapped. The card
 * is itself the item view: StickerCardViewHolder wraps it and looks up its name, price,
 * description and image views once. bindBusinessItem fills these from the item and from purchase
 * and login state, then stores the item and its position as view tags. onClick reads those tags
 * back, caches the item and attaches StickerDetailFragment through the activity.
 */
package com.altarel.photo.filter.editor.store.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.StickerCacheManager;
import app.remote.StoreRequests;

import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.ProductActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.fragments.StickerDetailFragment;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.models.BusinessObject;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.view.BaseCardView;
import com.altarel.photo.filter.editor.view.stickers.RoundedCornerSquareImageView;
import com.altarel.photo.filter.editor.view.stickers.Stickers;

public class StickerCardAdapter extends BaseCardView {

    /**
     * Looks up the card's child views once and applies the regular font to the three text views,
     * so each bind only has to set content.
     */
    public static class StickerCardViewHolder extends RecyclerView.ViewHolder{
        TextView nameText, priceText, descText;
        RoundedCornerSquareImageView productImage;
        AppCompatImageView priceIcon;
        public StickerCardViewHolder(View itemView) {
            super(itemView);
            productImage = (RoundedCornerSquareImageView)itemView.findViewById(R.id.ivProduct);
            nameText = (TextView)itemView.findViewById(R.id.tvName);
            priceText = (TextView)itemView.findViewById(R.id.tvPrice);
            descText = (TextView)itemView.findViewById(R.id.tvDesc);
            priceIcon = (AppCompatImageView)itemView.findViewById(R.id.priceImageView);
            FontUtils.applyFont(nameText.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, nameText, priceText, descText);
        }
    }

    /**
     * Uses the product_view layout for the card.
     */
    public StickerCardAdapter(Context context) {
        super(context, R.layout.product_view);
    }

    @Override
    public void bindBusinessItem(int position, BusinessObject businessObject,  RecyclerView.ViewHolder holder) {
        Stickers item = (Stickers) businessObject;
        StickerCardViewHolder thisHolder = (StickerCardViewHolder) holder;
        thisHolder.productImage.setBackground(ContextCompat.getDrawable(activity,
                R.drawable.rounded_corner_bg_white_alpha30));
        String url_str = item.getThumbUrl();
        String displayName = item.getDisplayName();
        String skU_Id = item.getSkuId();

        // Sticker and frame items get a third of this dimension as an inset on every side; with a
        // 30 px dimension that is 10 px, and integer division drops any remainder.
        int padding = (int) getResources().getDimension(R.dimen.store_section_top_padding);

        // Both branches set padding because a recycled holder keeps whatever padding the previous
        // item left on it.
        if (item.getUrlType() != null && (UrlTypes.TYPE.sticker == item.getUrlType()
                || UrlTypes.TYPE.frame == item.getUrlType())) {
            thisHolder.productImage.setPadding( padding/3, padding/3, padding/3, padding/3);
        } else {
            thisHolder.productImage.setPadding(0, 0, 0, 0);
        }

        // A null or empty thumbnail URL shows the placeholder drawable instead of loading an
        // image.
        if (!TextUtils.isEmpty(url_str)) {
            activity.loadImage(thisHolder.productImage, url_str);
        } else {
            activity.loadResourceImage(thisHolder.productImage, R.drawable.ic_placeholder_lightx);
        }

        if (!TextUtils.isEmpty(displayName)) {
            thisHolder.nameText.setVisibility(View.VISIBLE);
            thisHolder.nameText.setText(displayName);
        } else {
            thisHolder.nameText.setVisibility(View.GONE);
        }

        // Checked in order: a full purchase hides all pricing. Otherwise the icon shows the first
        // match among a bought SKU, any other SKU (pro), a sign-in item for a logged-out user
        // (locked), or free with no icon. For example, a non-empty SKU not yet bought shows the
        // pro icon even when the product type is SIGNIN_UNLOCK. The price text is hidden in every
        // case; only its string changes.
        if (PurchaseManager.getInstance().hasPurchased()) {
            thisHolder.priceText.setVisibility(View.GONE);
            thisHolder.priceIcon.setVisibility(View.GONE);
        } else {
            thisHolder.priceText.setVisibility(View.GONE);
            thisHolder.priceIcon.setVisibility(View.VISIBLE);
            if (PurchaseManager.getInstance().isSkuPurchased(skU_Id)) {
                thisHolder.priceText.setText(activity.getString(R.string.string_purchased));
                thisHolder.priceIcon.setImageResource(R.drawable.ic_purchased_store);
            } else if (!TextUtils.isEmpty(skU_Id) ) {
                thisHolder.priceText.setText(activity.getString(R.string.pro_string));
                thisHolder.priceIcon.setImageResource(R.drawable.ic_pro_store_item);
            }
            else if(!LoginManager.getInstance().isLoggedIn() && item.getProductType()== Stickers.ProductType.SIGNIN_UNLOCK){
                thisHolder.priceText.setText(activity.getString(R.string.unlock));
                thisHolder.priceIcon.setImageResource(R.drawable.ic_locked_store);
            } else {
                thisHolder.priceText.setText(activity.getString(R.string.string_free));
                thisHolder.priceIcon.setVisibility(View.GONE);
            }
        }
        // The description line shows the category title for the item's URL type and is hidden when
        // that title is null or empty.
        thisHolder.descText.setVisibility(View.VISIBLE);
        String category = StoreRequests.getCategoryTitleOrNull(activity, item.getUrlType());
        if (!TextUtils.isEmpty(category) ) {
            thisHolder.descText.setVisibility(View.VISIBLE);
            thisHolder.descText.setText(category);
        } else {
            thisHolder.descText.setVisibility(View.GONE);
        }

        // onClick reads both tags back; the position tag must be an Integer because it is cast and
        // unboxed there.
        holder.itemView.setTag(item);
        holder.itemView.setTag(R.id.adapter_position, Integer.valueOf(position));
        holder.itemView.setOnClickListener(this);
    }

    /**
     * Caches the tapped item before building the detail fragment; SHOW_ACTION_BAR is true only
     * when the activity is a ProductActivity.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        Stickers item = (Stickers) view.getTag();
        StickerCacheManager.getInstance().saveStickers(item);

        StickerDetailFragment stickerDetailFragment = new StickerDetailFragment();
        Bundle b = StickerDetailFragment.newArguments(item, (Integer)view.getTag(R.id.adapter_position), item.getUrlType() );
        b.putBoolean("SHOW_ACTION_BAR", (activity instanceof ProductActivity));
        stickerDetailFragment.setArguments(b);
        activity.attachFragment(stickerDetailFragment);

    }
}

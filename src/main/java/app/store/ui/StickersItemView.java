/*
 * Renders one store row for a sticker pack: a header, a price or lock label and a horizontal strip
 * of sticker thumbnails, and decides what a tap on either of them does. bindStickers fills a
 * holder built by createViewHolder2 and stores the pack and each sticker as view tags, which
 * onClick and onItemClick read back. Tapping an unlocked sticker ends the hosting activity with
 * the selection as its result. Tapping a locked one leads to the purchase page, a login prompt or
 * a share dialog. Refreshes after purchase or sharing go through the owning fragment,
 * onIndexChangedTo and onComplete.
 */
package app.store.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.PremiumGate;
import app.cache.StickerCacheManager;
import app.callback.ActionCallback2;
import app.callback.BitmapErrorCallback;
import app.callback.IndexChangeCallback;

import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.ProductActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.fragments.StickerStoreFragment2;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.ShareAppResolver;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.store.view.HorizontalRecyclerView;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.ShareOptionDialog;
import com.altarel.photo.filter.editor.view.stickers.LightxImageView;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
import com.altarel.photo.filter.editor.view.svg.SVGImageView;

import java.util.ArrayList;

public class StickersItemView extends BaseItemView implements IndexChangeCallback, ActionCallback2 {

    private int layoutId = R.layout.view_horizontal_scroll_container_details;
    private int columnCount = 1;
    /**
     * Owning fragment; refreshFragment acts on it only when it is a StickerStoreFragment2.
     */
    private BaseFragment fragment;

    public StickersItemView(Context context, BaseFragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        // Called through ActionCallback2 by the share dialog or share resolver that
        // showShareDialog hands this view to; recreating the activity rebuilds the screen from
        // scratch.
        this.activity.recreate();
    }

    @Override
    public View inflateView(int viewId, ViewGroup parent) {
        // Always inflates the details row layout; the viewId passed in is discarded.
        return super.inflateView(layoutId, parent);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder2(ViewGroup parent, int viewType) {

        View view = inflateView(-1, parent);

        StickersViewHolder holder = new StickersViewHolder(view);
        HorizontalRecyclerView.ItemAdapter adapter = holder.listView.getOrCreateAdapter(holder.itemView.getContext(), 0);
        holder.listView.setAdapter(adapter);
        // Only the price label gets this view as its listener here; sticker cells are wired in
        // bindStickers.
        holder.priceView.setOnClickListener(this);

        FontUtils.applyFont(this.activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, holder.priceView, holder.headerText);

        return holder;
    }

    @Override
    public void onIndexChangedTo(int index) {
        // Only index 0 triggers a refresh, and a ProductActivity host is also notified through
        // onProductDone.
        if (index == 0) {
            refreshFragment();

            if (this.activity instanceof ProductActivity) {
                ((ProductActivity) this.activity).onProductDone();
            }

        }

    }

    /**
     * First match wins. A purchase reported by hasPurchased hides the label. A pack with a SKU
     * shows the purchased text if that SKU is owned, else the pro text. A free pack with no SKU
     * hides it. A sign-in pack shows the unlock text while logged out. Every other case hides it.
     * Example: a SKU that is set but not owned gives a visible pro label.
     */
    private void updatePriceLabel(Stickers stickers, RecyclerView.ViewHolder holder) {
        String skuId = stickers.getSkuId();
        if (!PurchaseManager.getInstance().hasPurchased()) {
            if (!TextUtils.isEmpty(skuId)) {
                if (PurchaseManager.getInstance().isSkuPurchased(skuId)) {
                    StickersViewHolder h = (StickersViewHolder) holder;
                    h.priceView.setVisibility(View.VISIBLE);
                    h.priceView.setText(R.string.string_purchased);
                } else {
                    StickersViewHolder h = (StickersViewHolder) holder;
                    h.priceView.setVisibility(View.VISIBLE);
                    h.priceView.setText(this.activity.getResources().getString(R.string.pro_string));
                }
            } else {
                if (isFree(stickers)) {
                    StickersViewHolder h = (StickersViewHolder) holder;
                    h.priceView.setVisibility(View.GONE);
                    // The free text is set, but the label stays hidden.
                    h.priceView.setText(R.string.string_free);
                } else {

                    if (stickers.getProductType() == Stickers.ProductType.SIGNIN_UNLOCK && !LoginManager.getInstance().isLoggedIn()) {
                        StickersViewHolder h = (StickersViewHolder) holder;
                        h.priceView.setVisibility(View.VISIBLE);
                        h.priceView.setText(R.string.unlock);
                    } else {
                        StickersViewHolder h = (StickersViewHolder) holder;
                        h.priceView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            StickersViewHolder h = (StickersViewHolder) holder;
            h.priceView.setVisibility(View.GONE);
        }

    }

    private void onItemClick(View view) {
        // Both tags are set on each cell in bindStickers: id_stickers holds the parent pack and
        // the plain tag holds the Sticker.
        Stickers stickers = (Stickers) view.getTag(R.id.id_stickers);
        if (isFree(stickers)) {
            final Sticker sticker = (Sticker) view.getTag();
            String thumbUrl = sticker.getThumbUrl();
            ImageView imageView = (ImageView) view;
            // The cell's drawing cache becomes the application's working bitmap before the
            // selection is returned.
            Bitmap bitmap = imageView.getDrawingCache();
            PhotoApplication.getInstance2().setWorkingBitmap(bitmap);
            if (!TextUtils.isEmpty(thumbUrl)) {
                // A thumbnail ending in .jpg, .jpeg or .png first loads the full image URL through
                // the activity, and the sticker is returned only when that load succeeds. Any
                // other thumbnail, or none, returns at once.
                if (thumbUrl.endsWith(".jpg") ||
                        thumbUrl.endsWith(".jpeg") ||
                        thumbUrl.endsWith(".png")) {
                    this.activity.loadStickerFromUrl(sticker.getImgUrl(), new BitmapErrorCallback() {
                        @Override
                        public void onBitmapResponse(Bitmap bitmap) {
                            returnSelectedSticker(sticker, stickers);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the activity stays open, the loading dialog is dismissed
                            // and a generic error is shown.
                            StickersItemView.this.activity.dismissLoadingDialog();
                            StickersItemView.this.activity.showGenericError();

                        }
                    });
                } else {
                    returnSelectedSticker(sticker, stickers);
                }
            } else {
                returnSelectedSticker(sticker, stickers);

            }
        } else {
            // A PAID pack goes to the purchase flow. Otherwise, when Constants.flagOne is set,
            // login is required, and afterwards onItemClick runs again on the same view so isFree
            // is checked again with the user logged in. Without the flag a share dialog is shown.
            if (stickers.getProductType() == Stickers.ProductType.PAID) {
                handleLockedSticker(stickers);
            } else if (Constants.flagOne) {
                this.activity.requireLogin(new LoginManager.LoginCallback() {
                    @Override
                    public void onUserLoaded(UserInfo user) {
                        onItemClick(view);
                    }
                }, Constants.LoginIntentType.STORE_CARD);
            } else {
                showShareDialog();

            }
        }
    }


    /**
     * Returns true for FREE packs. A pack with no SKU counts as free when the user is logged in or
     * PremiumGate.isUnlockedFeature(-1) is true. A pack with a SKU counts as free only when that
     * SKU is purchased.
     */
    private boolean isFree(Stickers stickers) {
        if (stickers.getProductType() == Stickers.ProductType.FREE) {
            return true;
        } else {
            if (TextUtils.isEmpty(stickers.getSkuId())) {
                return !(!LoginManager.getInstance().isLoggedIn() && !PremiumGate.isUnlockedFeature(-1));
            } else {
                return PurchaseManager.getInstance().isSkuPurchased(stickers.getSkuId());
            }
        }

    }

    private void handleLockedSticker(Stickers stickers) {
        // Without a network connection only a generic error is shown.
        if (Utils.isNetworkConnected()) {
            // When the pack is not owned, the pro page opens with a label made of the activity
            // class name and the pack's GA name joined by " - ".
            if (!PurchaseManager.getInstance().isSkuPurchased(stickers.getSkuId())) {
                // redirect to purchase
                this.activity.openProPage(this.activity.getClassName() + " - " + stickers.getGaName());

            } else {
                // reload the store
                Toast.makeText(this.activity, this.activity.getString(R.string.already_access_to_product), Toast.LENGTH_SHORT).show();
                refreshFragment();
            }
        } else {
            this.activity.showGenericError();
        }
    }

    private void refreshFragment() {
        if (this.fragment instanceof StickerStoreFragment2) {
            ((StickerStoreFragment2) this.fragment).refreshContent();
        }
    }


    /**
     * Holds the row's subviews; the inflated details layout must contain each of these ids.
     */
    public static class StickersViewHolder extends RecyclerView.ViewHolder {

        public HorizontalRecyclerView listView;
        public TextView priceView;
        public ProgressBar progressBar;
        public TextView headerText;

        public StickersViewHolder(View itemView) {
            super(itemView);

            RelativeLayout layoutContainer = (RelativeLayout) itemView.findViewById(R.id.layout_horzontal_scroll_container);
            priceView = (TextView) itemView.findViewById(R.id.tvPrice);
            progressBar = (ProgressBar) itemView.findViewById(R.id.seeallPgBar);
            headerText = (TextView) itemView.findViewById(R.id.header_text);

            listView = (HorizontalRecyclerView) itemView.findViewById(R.id.horizontal_list_view);
        }
    }

    public void bindStickers(final RecyclerView.ViewHolder holder, final Stickers stickers) {
        StickersViewHolder groupViewHolder = (StickersViewHolder) holder;
        TextView textView = groupViewHolder.headerText;
        // The progress bar is hidden whenever a pack is bound.
        groupViewHolder.progressBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(stickers.getDisplayName())) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(stickers.getDisplayName());
        } else {
            textView.setVisibility(View.GONE);
        }

        // Tagging the price view lets onClick find the pack when the label is tapped.
        groupViewHolder.priceView.setTag(stickers);
        holder.itemView.setTag(stickers);
        updatePriceLabel(stickers, holder);

        // A null or empty sticker list skips binding the strip.
        if (stickers.getStickers() != null && stickers.getStickers().size() > 0) {
            final ArrayList<Sticker> stickerList = stickers.getStickers();

            groupViewHolder.listView.setData(columnCount, stickerList.size(), new HorizontalRecyclerView.ItemBinder() {
                @Override
                public View bindView(int position, int index, RecyclerView.ViewHolder holder) {

                    // Each cell is a 72dp square with an 8dp left margin and a 15dp top margin.
                    // Sticker and frame packs also get 8dp inner padding on all sides; other types
                    // get none.
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams((int) getResources().getDimension(R.dimen.dimen_72dp), (int) getResources().getDimension(R.dimen.dimen_72dp));
                    Sticker sticker = stickerList.get(index);

                    int topMargin = (int) getResources().getDimension(R.dimen.dimen_15dp);
                    int padding = (int) getResources().getDimension(R.dimen.dimen_8dp);
                    params.setMargins(padding, topMargin, 0, 0);

                    if (stickers.getUrlType() != null && (UrlTypes.TYPE.sticker == stickers.getUrlType() || UrlTypes.TYPE.frame == stickers.getUrlType()))
                        holder.itemView.setPadding(padding, padding, padding, padding);
                    else
                        holder.itemView.setPadding(0, 0, 0, 0);

                    holder.itemView.setLayoutParams(params);

                    ((LightxImageView) holder.itemView).setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.itemView.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_bg_white_alpha30));

                    // Each cell must be both a LightxImageView and an SVGImageView. A thumbnail
                    // URL is loaded as a URI; otherwise a local resource is chosen by variant, or
                    // by size when the variant is -1.
                    String url = sticker.getThumbUrl();
                    if (!TextUtils.isEmpty(url)) {
                        ((SVGImageView) holder.itemView).setImageURI(url);

                    } else {
                        if (sticker.getVariant() != -1) {
                            ((LightxImageView) holder.itemView).loadResource(sticker.getVariant());
                        } else {
                            ((LightxImageView) holder.itemView).loadResource(sticker.getSize());
                        }
                    }
                    // onItemClick reads these three tags back; id_position stores the sticker's
                    // index in the pack.
                    holder.itemView.setTag(R.id.id_stickers, stickers);
                    holder.itemView.setTag(R.id.id_position, index);
                    holder.itemView.setTag(sticker);

                    holder.itemView.setOnClickListener(StickersItemView.this);
                    return holder.itemView;
                }
            });
        }
    }

    private void returnSelectedSticker(Sticker sticker, Stickers stickers) {
        Intent resultIntent = new Intent();
        // indexOf returns -1 when the sticker is not in the pack's list.
        int position = stickers.getStickers().indexOf(sticker);
        resultIntent.putExtra("SELECTED_STICKER_POSITION", position);

        // The blend mode extra is added only for packs that have a filter type.
        FilterCreater.FilterType filterType = stickers.getFilterType();
        if (filterType != null) {
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("SELECTED_STICKER_BLENDMODE", filterType);
            resultIntent.putExtras(mBundle);
        }

        // The pack is cached before the result is set.
        StickerCacheManager.getInstance().saveStickers(stickers);
        // The opacity key carries the pack's getStatus() value.
        resultIntent.putExtra("SELECTED_STICKER_OPACITY", stickers.getStatus());

        resultIntent.putExtra("SELECTED_STICKER", sticker);
        resultIntent.putExtra("SELECTED_PARENT_STICKER", stickers);

        // Finishing hands the intent back to the caller.
        this.activity.setResult(Activity.RESULT_OK, resultIntent);
        this.activity.finish();
    }

    @Override
    public void onClick(View v) {
        // The price label and the sticker cells share this listener and are told apart by view id.
        if (v.getId() == R.id.tvPrice) {

            Stickers stickers = (Stickers) v.getTag();
            // Sign-in packs require login and then resume the editor. Other packs go to
            // handleLockedSticker only when they have a SKU, so tapping the label of a pack with
            // no SKU does nothing.
            if (stickers.getProductType() == Stickers.ProductType.SIGNIN_UNLOCK) {
                this.activity.requireLogin(new LoginManager.LoginCallback() {
                    @Override
                    public void onUserLoaded(UserInfo user) {
                        StickersItemView.this.activity.onResumeEditor();
                    }
                }, Constants.LoginIntentType.STORE_CARD);

            } else {
                if (!TextUtils.isEmpty(stickers.getSkuId())) {
                    handleLockedSticker(stickers);
                }
            }

        } else {
            onItemClick(v);
        }
    }

    private void showShareDialog() {
        ShareAppResolver shareAppResolver = new ShareAppResolver(this.activity);
        ResolveInfo shareResolveInfo = shareAppResolver.getResolveInfo();

        // The share tag is "app_" plus the activity class name, lowercased; a class name of
        // StoreActivity gives app_storeactivity.
        String className = this.activity.getClassName();
        // With a resolved share app the option dialog is shown; otherwise the resolver shares the
        // app itself. Either way this view is the callback, so onComplete recreates the activity.
        if (shareResolveInfo != null) {
            ShareOptionDialog dialog = new ShareOptionDialog(this.activity, shareResolveInfo, this, ("app_" + className).toLowerCase());
            dialog.show();
        } else {
            new ShareAppResolver(this.activity, ("app_" + className).toLowerCase()).shareApp(this.activity, this);
        }

    }
}

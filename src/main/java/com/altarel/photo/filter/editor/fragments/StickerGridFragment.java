/*
 * Displays the stickers of one pattern pack in a four-column grid. When the pack is usable, a
 * tapped image is returned to the calling activity as its result. setStickers must be called
 * before the view is created, because onCreateView sizes the adapter from the list it sets. The
 * fragment is its own row adapter: each cell loads its image with Glide and is tagged with its
 * Sticker, which the click handler reads. A tap on a pack that is not free leads to a purchase
 * prompt for paid packs, and otherwise to a login request or a share-app dialog, depending on
 * Constants.flagOne.
 */
package com.altarel.photo.filter.editor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.ActionCallback2;
import app.callback.BitmapErrorCallback;
import app.callback.ViewHolderAdapter;
import app.auth.PremiumGate;
import app.databinding.AlbumItemBinding;

import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.ShareAppResolver;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.ShareOptionDialog;
import com.altarel.photo.filter.editor.view.stickers.RoundedCornerSquareImageView;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.Stickers;

import java.io.File;
import java.util.ArrayList;

public class StickerGridFragment extends ToolFragment implements ViewHolderAdapter, ActionCallback2 {
	private ArrayList<Sticker> stickers = new ArrayList<>();
	private CountedAdapter adapter;
	/**
	 * The whole pack; access checks use it rather than the individual sticker.
	 */
	private Stickers selectedSticker;
	private AlbumItemBinding binding;

	@Override public int getItemViewType(int position) {
		return 0;
	}

	@Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
		return new StickerViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fill_color_item_layiut, null, false));
	}

	@Override public void bindViewHolder(int position, @NonNull RecyclerView.ViewHolder h) {
		StickerViewHolder holder = (StickerViewHolder) h;
		// Center-crops the image and rounds its corners by the half horizontal margin dimension,
		// with a cross-fade and a placeholder while it loads.
		com.bumptech.glide.Glide.with(activity)
				.load(stickers.get(position).getImgUrl())
				.centerCrop()
				.apply(new com.bumptech.glide.request.RequestOptions().transform(new com.bumptech.glide.load.MultiTransformation<>(
						new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
						new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half))
				))).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).placeholder(R.drawable.background_fill_item).into(holder.squareImage);
		// The click listener reads this Sticker back from the tag.
		holder.itemView.setTag(stickers.get(position));
	}

	@Override public void onComplete() {

	}

	public void setStickers(Stickers stickers) {
		this.selectedSticker = stickers;
		this.stickers = stickers.getStickers();
	}

	@Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is built once and reused; on later calls it is detached from its old parent so
		// it can be returned again.
		if (rootView == null) {
			binding = AlbumItemBinding.inflate(inflater);
			rootView = binding.getRoot();
			// 2 * 2 gives four grid columns.
			binding.photosList.setLayoutManager(new GridLayoutManager(getActivity(), 2 * 2));
			adapter = new CountedAdapter();
			adapter.setData(stickers.size(), this);
			binding.photosList.setAdapter(adapter);
			rootView.setPadding(0,0,0,(int)getResources().getDimension(R.dimen.action_bar_menu_back_padding_half));
		} else {
			if (rootView.getParent() != null)
				((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	private class StickerViewHolder extends RecyclerView.ViewHolder {
		RoundedCornerSquareImageView squareImage;

		public StickerViewHolder(View view) {
			super(view);
			squareImage = ((RoundedCornerSquareImageView) view.findViewById(R.id.square_image));
			squareImage.setBackgroundResource(R.drawable.flag_transparent);
			view.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Sticker sticker = (Sticker) v.getTag();
					onStickerClicked(sticker);
				}
			});
		}
	}

	private void onStickerClicked(final Sticker sticker) {
		// A grid with no pack set ignores taps.
		if (selectedSticker == null) {
			return;
		}
		if (isStickerFree(selectedSticker)) {
			String img = sticker.getImgUrl();
			// Only image files can be returned as a fill pattern
			if (!TextUtils.isEmpty(img) && (img.endsWith(".jpg") || img.endsWith(".jpeg") || img.endsWith(".png"))) {
				final String imgUrl = img;
				// Downloads the image for the pattern type. On success the bitmap itself is
				// ignored, and the path of the file StoragePaths gives for that URL is returned
				// instead.
				activity.loadFeedImage(img, UrlTypes.TYPE.pattern, new BitmapErrorCallback() {
					@Override public void onBitmapResponse(Bitmap bitmap) {
						File file = StoragePaths.getInstance().getFileForType(UrlTypes.TYPE.pattern, imgUrl);
						returnImagePath(file.getAbsolutePath());
					}

					@Override public void onErrorResponse(VolleyError error) {
						activity.dismissLoadingDialog();
						activity.showGenericError();
					}
				});
			}
		} else {
			// Paid packs go to the purchase check; other locked packs go to login or sharing.
			if (selectedSticker.getProductType() == Stickers.ProductType.PAID) {
				showProStickerDialog(selectedSticker);
			} else {
				if (Constants.flagOne) {
					// After login the same sticker is tried again. For a pack with no SKU, being
					// logged in now makes isStickerFree true, so the image loads.
					activity.requireLogin(new LoginManager.LoginCallback() {
						@Override public void onUserLoaded(UserInfo userInfo) {
							onStickerClicked(sticker);
						}
					}, Constants.LoginIntentType.STORE_CARD);
				} else {
					shareStickerToApp();
				}
			}
		}
	}

	/**
	 * Sends the file path under "param" and "image/jpeg" under "param1". The result is set and the
	 * activity finished only while the activity is still active.
	 */
	private void returnImagePath(String filePath) {
		Intent intent = new Intent();
		intent.putExtra("param", filePath);
		intent.putExtra("param1", "image/jpeg");
		if (activity.isActivityActive()) {
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

	/**
	 * Same rule as the tab strip's: FREE, or no SKU plus login or the PremiumGate check, or a
	 * purchased SKU.
	 */
	private boolean isStickerFree(Stickers stickers) {
		if (stickers.getProductType() == Stickers.ProductType.FREE) {
			return true;
		} else {
			if (TextUtils.isEmpty(stickers.getSkuId())) {
				if (LoginManager.getInstance().isLoggedIn() || PremiumGate.isUnlockedFeature(-1)) {
					return true;
				} else {
					return false;
				}
			} else {
				return PurchaseManager.getInstance().isSkuPurchased(stickers.getSkuId());
			}
		}
	}

	private void showProStickerDialog(Stickers stickers) {
		// When offline, a generic error is shown. A SKU that is already bought gets a toast
		// instead of the purchase flow.
		if (Utils.isNetworkConnected()) {
			boolean isSkuPurchased = PurchaseManager.getInstance().isSkuPurchased(stickers.getSkuId());
			if (!isSkuPurchased) {
				activity.startPurchaseIntent(Constants.PurchaseIntentType.CHECK_STICKER_PURCHASE);
			} else {
				Toast.makeText(activity, activity.getString(R.string.already_access_to_product), Toast.LENGTH_SHORT).show();
			}
		} else {
			activity.showGenericError();
		}
	}

	/**
	 * If ShareAppResolver finds a target app, a ShareOptionDialog is shown for it. Otherwise a
	 * resolver keyed by "app_" plus the lower-cased activity class name shares directly. This
	 * fragment is the ActionCallback2 in both cases.
	 */
	private void shareStickerToApp() {
		ShareAppResolver shareAppResolver = new ShareAppResolver(activity);
		ResolveInfo info = shareAppResolver.getResolveInfo();
		String activityName = activity.getClassName();
		if (info != null) {
			new ShareOptionDialog(activity, info, this, ("app_" + activityName).toLowerCase()).show();
		} else {
			shareAppResolver = new ShareAppResolver(activity, ("app_" + activityName).toLowerCase());
			shareAppResolver.shareApp(activity, this);
		}
	}
}

/*
 * Receives the automatic foreground mask requested by PreviewRunnable and applies it to the owning
 * MagicCutoutView2. Both callbacks post to the view's main-thread handler before touching views. A
 * loaded bitmap becomes the initial mask, the masked preview is refreshed and the compare controls
 * are updated, and an error closes the loading dialog and shows the message.
 */
package com.altarel.photo.filter.editor.view;

import android.graphics.Bitmap;

import app.callback.GoProDialogListener;
import app.image.callback.BitmapLoadCallback;

import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;

class MaskLoadCallbackImpl implements BitmapLoadCallback {

	/**
	 * Gives access to both the target view and the mode passed to schedulePreview.
	 */
	final PreviewRunnable preview;

	MaskLoadCallbackImpl(PreviewRunnable aPreviewRunnable) {
		preview = aPreviewRunnable;
	}

	@Override
	public void onLoaded(final Bitmap bitmap) {
		preview.view.mainHandler2.post(new Runnable() {

			@Override
			public void run() {
				preview.view.activity7.dismissLoadingDialog();
				preview.view.setInitialMaskBitmap(bitmap);
				// updateView with switchViews true flips both preview flags together.
				if (!preview.view.isShowingOriginal())
					preview.view.updateView(preview.view.gpuImageView, true);
				preview.view.activity7.setCompareButtonVisible(true);

				if (preview.view.ralnonixMode) {
					preview.view.activity7
							.setCompareButtonEnabled(preview.view.canUndo());
					preview.view.activity7.setDoubleTickVisible(preview.view.hasMask());
				}

				// Shown only for mode 0, for non-purchasers, and outside ralnonix mode. Both
				// buttons reset the activity and outside taps do not dismiss the dialog, so it
				// always ends in a reset.
				if (preview.mode == 0
						&& !PurchaseManager.getInstance().hasPurchased()
						&& !preview.view.ralnonixMode)
					new GoProWarningDialog(preview.view.activity7)
							.setOnGoProListener(new GoProDialogListener() {
								@Override
								public void onGoProClicked() {
									preview.view.activity7.resetSwipeStateOnMainThread();
								}

								@Override
								public void onCancelled() {
									preview.view.activity7.resetSwipeStateOnMainThread();
								}
							}).setCancelOutside(false)
							.showDialog(
									preview.view.activity7,
									GoProWarningDialog.DialogType.MAGIC_CUTOUT,
									Constants.PurchaseIntentType.MAGIC_TEMPLATE_QUOTA_EXHAUSTED,
									true);
			}
		});
	}

	@Override
	public void onError(final String error) {
		preview.view.mainHandler2.post(new Runnable() {

			@Override
			public void run() {
				preview.view.activity7.dismissLoadingDialog();
				preview.view.activity7.showMessageDialog(error);
			}
		});
	}

	/**
	 * The loading dialog is closed by onLoaded or onError instead.
	 */
	@Override
	public void onStarted() {

	}

}

/*
 * Takes the result of an automatic foreground-mask request, whether a mask bitmap or an error
 * message, back into the cutout view, closing the activity's loading dialog in both cases.
 */
package com.altarel.photo.filter.editor.view;

import android.graphics.Bitmap;

import app.image.callback.BitmapLoadCallback;

import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;

class MagicCutoutResultCallback implements BitmapLoadCallback {
    final MagicCutoutTask task;

    MagicCutoutResultCallback(MagicCutoutTask task) {
        this.task = task;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        task.view.activity6.dismissLoadingDialog();
        task.view.setInitialMaskBitmap(bitmap);
        // A free user whose task quota is zero or below is shown the upgrade dialog after the mask
        // has already been applied.
        if (task.quota <= 0 && !PurchaseManager.getInstance().hasPurchased()) {
            GoProWarningDialog dialog = new GoProWarningDialog(task.view.activity6);
            dialog.showDialog(task.view.activity6, GoProWarningDialog.DialogType.MAGIC_CUTOUT, Constants.PurchaseIntentType.MAGIC_CUTOUT, true);
        }
    }

    @Override
    public void onError(String message) {
        task.view.activity6.dismissLoadingDialog();
        task.view.activity6.showMessageDialog(message);
    }

    @Override
    public void onStarted() {
    }
}

/*
 * Hands a bitmap from an asynchronous load to the fragment's editor through setOriginalBitmap with
 * the flag true; start and error events are ignored.
 */
package app.filters;

import android.graphics.Bitmap;
import android.util.Log;

import app.image.callback.BitmapLoadCallback;

class MaskCallback implements BitmapLoadCallback {
    final PortraitEditFragment fragment;
    MaskCallback(PortraitEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        Log.d("Test", "Mask fetched.. ");
        fragment.editor.setOriginalBitmap(bitmap, true);
    }

    @Override
    public void onError(String reason) {

    }
}

/*
 * Runs off the main thread, writing the solid-colour bitmap to ImageCache under the colour's
 * decimal key. It then posts ColorApplyRunnable to the main looper so finishWithColor runs again
 * and finds the saved file.
 */
package com.altarel.photo.filter.editor.fragments;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.UrlTypes;
import app.remote.ImageCache;

class ColorSaveTask implements Runnable {
    final ColorPickerFragment colorPickerFragment;
    final int color;
    final Bitmap bitmap;

    ColorSaveTask(ColorPickerFragment pf, int col, Bitmap bmp) {
        colorPickerFragment = pf;
        color = col;
        bitmap = bmp;
    }

    public void run() {
        ImageCache.getInstance().saveBitmap(UrlTypes.TYPE.colors, color + "", bitmap);
        new Handler(Looper.getMainLooper()).post(new ColorApplyRunnable(this));
    }

}

/*
 * Renders a drawable into a new ARGB_8888 bitmap of the given size by setting the drawable's
 * bounds to the full bitmap, which the drawable keeps afterwards.
 */
package com.altarel.photo.filter.editor.colorpicker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableBitmapHelper {

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}

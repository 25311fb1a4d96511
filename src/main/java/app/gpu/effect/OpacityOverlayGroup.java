/*
 * Filter group with a single overlay filter. Its bitmap is a drawable resource scaled to the
 * current bitmap's size and drawn onto a new ARGB_8888 bitmap of that size, and the given opacity
 * is set on the overlay filter.
 */
package app.gpu.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

public class OpacityOverlayGroup extends GPUImageFilterGroup {
    private float opacity = 0.5F;

    public OpacityOverlayGroup(Context context, int resourceId, float opacity) {
        this.opacity = opacity;
        Bitmap baseBitmap = IFilterConfig.getConfig().getCurrentBitmap();
        // The cast requires the resource to resolve to a BitmapDrawable; any other drawable type
        // throws ClassCastException.
        Bitmap overlayImage = ((BitmapDrawable) context.getResources().getDrawable(resourceId)).getBitmap();
        overlayImage = Bitmap.createScaledBitmap(overlayImage, baseBitmap.getWidth(), baseBitmap.getHeight(), true);
        Bitmap overlayBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlayBitmap);
        canvas.drawBitmap(overlayImage, 0, 0, null);

        BitmapOverlayFilter overlayFilter = new BitmapOverlayFilter();
        overlayFilter.setBitmap(overlayBitmap);
        overlayFilter.setOpacity(opacity);
        addFilter(overlayFilter);
    }
}

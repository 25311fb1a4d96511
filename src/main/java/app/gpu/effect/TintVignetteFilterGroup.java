/*
 * Filter group that runs an overlay filter and then a vignette filter. The overlay image is a
 * resource scaled to the current bitmap's size. setOpacity also prerenders the current bitmap with
 * that overlay at the new opacity, blurs the result and hands it to the vignette filter as its
 * bitmap. setTint and updateVignette set the vignette's color, intensity and geometry.
 */
package app.gpu.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;

import app.gpu.effect.BitmapOverlayFilter;
import app.filter2.BlurFilter;
import app.filter2.VignetteFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

public class TintVignetteFilterGroup extends GPUImageFilterGroup {

    private BitmapOverlayFilter overlayFilter;
    private VignetteFilter vignetteFilter;
    private Bitmap overlayBitmap;
    private float opacity = 0;
    private float vignetteRadius = 10F;
    /**
     * Records the opacity last prerendered, and setOpacity skips all work when asked for that same
     * value. Because it starts at 0, a first call with opacity 0 returns at once and the vignette
     * receives no bitmap.
     */
    private float lastOpacity = 0F;

    public TintVignetteFilterGroup(Context context, int resourceId, float opacity) {
        Bitmap baseBitmap = IFilterConfig.getConfig().getCurrentBitmap();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        overlayBitmap = Bitmap.createScaledBitmap(bitmap, baseBitmap.getWidth(), baseBitmap.getHeight(), true);

        this.overlayFilter = new BitmapOverlayFilter();
        this.overlayFilter.setOpacity(opacity);
        this.overlayFilter.setBitmap(overlayBitmap);

        this.vignetteFilter = new VignetteFilter();
        this.opacity = opacity;

        addFilter(overlayFilter);
        addFilter(vignetteFilter);

        setOpacity(this.opacity);
    }

    /**
     * Builds a color from the hue with saturation fixed at 0.5 and value at 0.7, scales its
     * components from 0-255 to 0-1 with alpha 1, and passes the vignetteRadius argument as the
     * intensity. The vignetteRadius field is left unchanged.
     */
    public void setTint(final float hue, float vignetteRadius) {
        float[] hsv = new float[3];
        hsv[0] = hue;
        hsv[1] = 0.5F;
        hsv[2] = 0.70F;
        int color = Color.HSVToColor(hsv);
        vignetteFilter.setVignetteColor(new float[]{
                (float) Color.red(color) / 255.0F,
                (float) Color.green(color) / 255.0F,
                (float) Color.blue(color) / 255.0F,
                1.0F
        });
        vignetteFilter.setIntensity(vignetteRadius);
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;

        if (opacity == this.lastOpacity) {
            return;
        }

        this.overlayFilter.setOpacity(opacity);

        BitmapOverlayFilter opacityLayer = new BitmapOverlayFilter();
        opacityLayer.setOpacity(this.opacity);
        opacityLayer.setBitmap(overlayBitmap);

        Bitmap baseBitmap = IFilterConfig.getConfig().getCurrentBitmap();
        Bitmap processedBitmap = FilterRenderer.getInstance().renderBitmap(opacityLayer, baseBitmap);

        BlurFilter blurFilter = new BlurFilter();
        // Blur size comes from the vignetteRadius field, which stays 10 in this class.
        blurFilter.setBlurSize(vignetteRadius);
        // Passing true lets the intermediate processedBitmap be recycled once uploaded, since it
        // is not needed after this render.
        Bitmap finalOverlay = FilterRenderer.getInstance().renderBitmapAndRecycle(blurFilter, processedBitmap, true);

        this.vignetteFilter.releaseBitmap();
        this.vignetteFilter.setBitmap(finalOverlay);

        this.lastOpacity = this.opacity;
    }

    public void updateVignette(PointF point, float radius, float radius2) {
        Bitmap baseBitmap = IFilterConfig.getConfig().getCurrentBitmap();
        // Without a current bitmap the vignette is left unchanged.
        if (baseBitmap == null) {
            return;
        }

        if (this.vignetteFilter != null) {
            // Aspect ratio is height over width, so a 1920-wide, 1080-high bitmap gives 0.5625.
            // The inner radius is radius minus radius2, so 0.75 and 0.25 give 0.5.
            this.vignetteFilter.setAspectRatio(((float) baseBitmap.getHeight()) / ((float) baseBitmap.getWidth()));
            this.vignetteFilter.setCenter(point);
            this.vignetteFilter.setRadius(radius);
            this.vignetteFilter.setInnerRadius(radius - radius2);
        }
    }
}

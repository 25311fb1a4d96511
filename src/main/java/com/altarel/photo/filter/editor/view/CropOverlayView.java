/*
 * Shows a crop box over an image and maps it back to bitmap pixels. setBitmap stores the bitmap
 * and its width-to-height ratio, and onMeasure uses that ratio to shrink one dimension so the view
 * keeps the image's shape. The first onDraw builds the CropOverlay from the bitmap and the canvas
 * size, and later draws only pass it the new size. Touches reach the overlay once it exists.
 * cropBitmap and scaleBitmap read the corner points of that overlay, and setRatio and applyZoom
 * only update the stored ratio until it has been created.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.altarel.photo.filter.editor.managers.CropOverlay;

public class CropOverlayView extends View implements View.OnTouchListener {

    private Bitmap bitmap;
    private CropOverlay cropOverlay;
    private Context context;
    private CropOverlay.OnSizeChangedListener boxChangeListener;
    /**
     * Width divided by height of the bitmap; 0 means setBitmap has not run, and onMeasure then
     * uses View's default measuring.
     */
    private float bitmapRatio = 0.0f;
    private float ratio = 1f;
    private int viewWidth;
    private int viewHeight;

    public CropOverlayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        setWillNotDraw(false);
        setOnTouchListener(this);
        bindTouchListener();
    }

    private void bindTouchListener() {
        setOnTouchListener(this);
    }

    /**
     * f and f2 are the width and height the corners are measured in, and dividing the bitmap size
     * by them gives scale factors. Example: a 2000x1000 bitmap shown at 500x250 gives 4 on both
     * axes, so a top-left corner at (50, 25) becomes pixel (200, 100).
     */
    public Bitmap cropBitmap(float f, float f2) {
        Bitmap bitmap2 = this.bitmap;
        int height = bitmap2.getHeight();
        int width = this.bitmap.getWidth();
        float f3 = width;
        float f4 = f3 / f;
        float f5 = height;
        float f6 = f5 / f2;
        // Without both corners the whole bitmap is returned uncropped.
        if (this.cropOverlay.getTopLeft() == null || this.cropOverlay.getBottomRight() == null) {
            return bitmap2;
        }
        float f7 = this.cropOverlay.getTopLeft().x * f4;
        float f8 = this.cropOverlay.getTopLeft().y * f6;
        int i = (int) f7;
        int i2 = (int) f8;
        // Width and height of the crop rectangle in bitmap pixels, truncated to int.
        int x = (int) ((f4 * this.cropOverlay.getBottomRight().x) - f7);
        int y = (int) ((f6 * this.cropOverlay.getBottomRight().y) - f8);
        // Clamp so the rectangle stops at the bitmap edge. Example: top 900 with height 150 on a
        // 1000-pixel-high bitmap becomes height 100.
        if (height <= i2 + y) {
            y = height - i2;
        }
        if (width <= i + x) {
            x = width - i;
        }
        // createBitmap throws when the rectangle has zero size or falls outside the source, and
        // the full bitmap is returned instead.
        try {
            return Bitmap.createBitmap(this.bitmap, i, i2, x, y);
        } catch (Exception unused) {
            return this.bitmap;
        }
    }

    /**
     * Resizes the given bitmap to the crop box's on-screen width and height, truncated to int. The
     * input comes back unchanged when there is no overlay or corner.
     */
    public Bitmap scaleBitmap(Bitmap bitmap2) {
        CropOverlay cropOverlay2 = this.cropOverlay;
        if (cropOverlay2 == null || cropOverlay2.getTopLeft() == null || this.cropOverlay.getBottomRight() == null) {
            return bitmap2;
        }
        Bitmap bitmap3 = bitmap2;
        return Bitmap.createScaledBitmap(bitmap3, (int) (this.cropOverlay.getBottomRight().x - this.cropOverlay.getTopLeft().x), (int) (this.cropOverlay.getBottomRight().y - this.cropOverlay.getTopLeft().y), true);
    }

    /**
     * Stores the ratio and passes all four arguments on to the overlay. Before the first draw
     * there is no overlay, so only the field changes.
     */
    public void applyZoom(float f, boolean z, int i, int i2) {
        this.ratio = f;
        CropOverlay cropOverlay2 = this.cropOverlay;
        if (cropOverlay2 != null) {
            cropOverlay2.configure(f, z, i, i2);
        }
    }

    public float getBitmapRatio() {
        return this.bitmapRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas size is read on every draw, so the overlay follows any change in the view's
        // size.
        this.viewWidth = canvas.getWidth();
        this.viewHeight = canvas.getHeight();
        if (this.cropOverlay == null) {
            // Created here because the size is only known once drawing starts. It gets the bitmap
            // and listener that are set at this moment.
            this.cropOverlay = new CropOverlay(this.context, this.bitmap, this.viewHeight, this.viewWidth, this.boxChangeListener);
        } else {
            this.cropOverlay.setImageSize(this.viewWidth, this.viewHeight);
        }
        CropOverlay cropOverlay2 = this.cropOverlay;
        if (cropOverlay2 != null) {
            cropOverlay2.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int i, int i2) {
        // Fits the ratio inside the offered sizes: keep the width and derive the height, unless
        // that height would not fit, then keep the height. Example: ratio 2 offered 1000x800 gives
        // 1000/2=500 < 800, so 1000x500; offered 1000x400 gives 500 >= 400, so the width becomes
        // 400*2=800.
        if (this.bitmapRatio != 0.0f) {
            int size = MeasureSpec.getSize(i);
            i2 = MeasureSpec.getSize(i2);
            if (((float) size) / this.bitmapRatio < ((float) i2)) {
                i2 = Math.round(((float) size) / this.bitmapRatio);
            } else {
                size = Math.round(((float) i2) * this.bitmapRatio);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(i2, MeasureSpec.EXACTLY));
            return;
        }
        super.onMeasure(i, i2);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.cropOverlay == null) {
            return false;
        }
        this.cropOverlay.onTouchEvent(motionEvent);
        // Only moves redraw, and every event is consumed once the overlay
        // exists.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            invalidate();
        }
        return true;
    }

    public void setBitmap(Bitmap bitmap2) {
        // The ratio is ready for the next measure pass, but this method does not request a new
        // layout itself.
        this.bitmapRatio = ((float) bitmap2.getWidth()) / ((float) bitmap2.getHeight());
        this.bitmap = bitmap2;
    }

    public void setOnBoxChangeListener(CropOverlay.OnSizeChangedListener onSizeChangedListener) {
        this.boxChangeListener = onSizeChangedListener;
    }

    /**
     * Reaches the overlay only if a draw has already created it.
     */
    public void setRatio(float f) {
        this.ratio = f;
        CropOverlay cropOverlay2 = this.cropOverlay;
        if (cropOverlay2 != null) {
            cropOverlay2.setAspectRatio(f);
        }
    }
}

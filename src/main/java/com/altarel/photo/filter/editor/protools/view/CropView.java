/*
 * Custom view that sizes itself to the image's aspect ratio and hosts a CropOverlayView, which
 * draws the crop box and takes the touches. The overlay is created on the first onDraw from the
 * view's size. setSize and setImage drop it so the next draw rebuilds it, while ratio, free mode,
 * listener and saved crop wait in fields until it is created. buildCrop captures the box as a Crop
 * in view coordinates. The static cropBitmap later applies such a Crop to a full-size bitmap,
 * using rotateBitmap and the two fit-scale helpers for the canvas rotation.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.models.TrimInfo;
import com.altarel.photo.filter.editor.protools.models.Crop;
import com.altarel.photo.filter.editor.util.Utils;

public class CropView extends View implements View.OnTouchListener {

    private CropOverlayView cropper;
    /**
     * Image width over height; 0 means no size is known yet, and onMeasure then measures normally.
     */
    private double bitmapRatio = 0;
    private double ratio = 1;
    private boolean free;
    private boolean drawEnabled = true;
    private boolean touchEnabled = true;
    private PhotoEditorBaseActivity activity;
    /**
     * Handed to the overlay only when it is created, so a listener set after the first draw takes
     * effect only once the overlay is rebuilt.
     */
    private CropOverlayView.OnCropChangeListener box;
    private int viewHeight;
    private int viewWidth;
    private int imageWidth, imageHeight;
    /**
     * Saved crop handed to the overlay at creation or by reapplyCrop; it may stay null.
     */
    private Crop crop;

    public CropView(Context con, AttributeSet attrs) {
        super(con, attrs);
        // The context must be a PhotoEditorBaseActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (PhotoEditorBaseActivity) con;
        // Clears the will-not-draw flag so onDraw runs and can build and draw the overlay.
        this.setWillNotDraw(false);
        setOnTouchListener(this);
        initTouch();
    }

    /**
     * Returns the width-based enlargement for a bitmap rotated by angleDeg, 1 for zero. Two
     * corners are rotated back about the center, and the length d that the line through them cuts
     * off across the top-left corner (positive angles) or bottom-left corner (negative angles)
     * gives (d·|sin|·|cos|·2 + width) / width.
     */
    public static float fitScaleForWidth(Bitmap bmp, float angleDeg) {
        // h holds the width and v the height, here and in fitScaleForHeight.
        float h = bmp.getWidth();
        float v = bmp.getHeight();

        if (angleDeg == 0)
            return 1.f;

        float angleRad = (float) (angleDeg * java.lang.Math.PI / 180.0);
        float sn = (float) java.lang.Math.sin((double) angleRad);
        float cs = (float) java.lang.Math.cos((double) angleRad);

        float x1 = -h / 2;
        float y1 = -v / 2;
        double backRad = -angleRad;
        // two corners rotated back by the angle, shifted to the top-left origin
        float x2 = (float) java.lang.Math.cos(backRad) * x1
                + (float) java.lang.Math.sin(backRad) * y1 + h / 2;
        float y2 = (float) java.lang.Math.sin(backRad) * -x1
                + y1 * (float) java.lang.Math.cos(backRad) + v / 2;
        float x3 = x1 * (float) java.lang.Math.cos(backRad)
                + (float) java.lang.Math.sin(backRad) * (v / 2) + h / 2;
        float y3 = -x1 * (float) java.lang.Math.sin(backRad)
                + (float) java.lang.Math.cos(backRad) * (v / 2) + v / 2;

        float overflow;
        // Positive angles: px is where the line crosses y = 0 and py where it crosses x = 0, and
        // the square root is the length between those two crossings.
        if (angleRad > 0) {
            float dx = x2 - x3;
            float dy = y2 - y3;
            float px = x2 - dx / dy * y2;
            float py = y2 - dy / dx * x2;
            overflow = (float) java.lang.Math.sqrt(px * px + py * py);
        } else {
            overflow = 0;
        }
        // Negative angles: px is the crossing of the bottom edge y = v, and py is how far above
        // the bottom the line meets x = 0.
        if (angleRad < 0) {
            float dx = x2 - x3;
            float dy = y2 - y3;
            float px = dx / dy * (v - y2) + x2;
            float py = v - (y2 - dy / dx * x2);
            overflow = (float) java.lang.Math.sqrt(px * px + py * py);
        }

        // Example: d = 100 at 30° (|sin|·|cos| ≈ 0.433) and width 1000 give (100·0.433·2 + 1000) /
        // 1000 ≈ 1.087.
        return (overflow * java.lang.Math.abs(sn) * java.lang.Math.abs(cs) * 2.f + h) / h;
    }

    /**
     * Height-based counterpart of fitScaleForWidth: the corner line is measured across the
     * top-right corner, using its crossing of the right edge x = h, and the result is divided by
     * the height. It does not branch on the sign of the angle.
     */
    public static float fitScaleForHeight(Bitmap bmp, float angleDeg) {
        float h = bmp.getWidth();
        float v = bmp.getHeight();

        if (angleDeg == 0)
            return 1.f;

        float angleRad = (float) (angleDeg * java.lang.Math.PI / 180.0);
        float sn = (float) java.lang.Math.sin((double) angleRad);
        float cs = (float) java.lang.Math.cos((double) angleRad);

        float x1 = -h / 2;
        float y1 = -v / 2;
        double backRad = -angleRad;
        float x2 = (float) java.lang.Math.cos(backRad) * x1
                + (float) java.lang.Math.sin(backRad) * y1 + h / 2;
        float y2 = -x1 * (float) java.lang.Math.sin(backRad)
                + (float) java.lang.Math.cos(backRad) * y1 + v / 2;
        float x3 = (float) java.lang.Math.cos(backRad) * (h / 2)
                + (float) java.lang.Math.sin(backRad) * y1;
        float y3 = -(h / 2) * (float) java.lang.Math.sin(backRad)
                + y1 * (float) java.lang.Math.cos(backRad);
        float dx = x2 - (x3 + h / 2);
        float dy = y2 - (y3 + v / 2);
        float px = y2 + dy / dx * (h - x2);
        float py = h - (x2 - dx / dy * y2);

        float scale = (float) java.lang.Math.sqrt(px * px + py * py);

        return (scale * java.lang.Math.abs(sn) * java.lang.Math.abs(cs) * 2.f + v) / v;
    }

    /**
     * A null crop returns the input as is, and a crop without both corners only flips the whole
     * bitmap. Otherwise the free rotation, the canvas rotation, and then the box cut with flips
     * are applied, and the sides are made even.
     */
    public static Bitmap cropBitmap(Bitmap b, Crop crop) {
        if (crop != null) {
            if (crop.getStart() != null && crop.getEnd() != null) {
                // createBitmap with a rotation matrix returns a bitmap sized to the rotated
                // bounds, so the sizes read below are those of the rotated image.
                if (crop.getRotation() != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(crop.getRotation());
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                }
                Bitmap bitmap = rotateBitmap(b, crop.getCanvasRotation());
                int bmpHeight = bitmap.getHeight();
                int bmpWidth = bitmap.getWidth();
                // The start corner is scaled from the device size recorded in the Crop, while the
                // box size below is scaled against the recorded image size.
                float scaleX = (float) (bmpWidth / crop.getDevWidth());
                float scaleY = (float) (bmpHeight / crop.getDevHeight());
                float x = scaleX * crop.getStart().x;
                float y = scaleY * crop.getStart().y;
                int cropheight = (int) Math.abs(crop.getEnd().y - crop.getStart().y);
                int cropwidth = (int) Math.abs(crop.getEnd().x - crop.getStart().x);
                int imageWidth = crop.getImageWidth();
                int imageHeight = crop.getImageHeight();
                // Example: a box 303 wide, image width 800 and bitmap width 2000 give 303·2000/800
                // = 757.5, truncated to 757 and made even as 756.
                int biggerWidth = (int) ((float) (cropwidth * bmpWidth) / imageWidth);
                int biggerHeight = (int) ((float) (cropheight * bmpHeight) / imageHeight);
                if (biggerWidth % 2 != 0) {
                    biggerWidth--;
                }
                if (biggerHeight % 2 != 0) {
                    biggerHeight--;
                }
                // A box that reaches or passes the far edge is clamped to end exactly at it, which
                // can make a side odd again; the rescale below handles that.
                if (bmpHeight <= ((int) y + biggerHeight)) {
                    biggerHeight = bmpHeight - ((int) y);
                }
                if (bmpWidth <= ((int) x + biggerWidth)) {
                    biggerWidth = bmpWidth - ((int) x);
                }
                // A recycled bitmap yields null instead of a crop.
                if (!bitmap.isRecycled()) {
                    Matrix matrix = new Matrix();
                    // Flips are applied as a pre-scale inside the same createBitmap call that cuts
                    // the box.
                    matrix.preScale(crop.getHFlip(), crop.getVFlip());
                    b = Bitmap.createBitmap(bitmap, (int) x, (int) y, biggerWidth, biggerHeight, matrix, true);
                    int finalWidth = b.getWidth(), finalHeight = b.getHeight();
                    // An odd side is rounded down to even by rescaling the cut bitmap by one pixel
                    // on that side.
                    if (finalWidth % 2 == 1 || finalHeight % 2 == 1) {
                        if (finalWidth % 2 == 1) {
                            finalWidth -= 1;
                        }
                        if (finalHeight % 2 == 1) {
                            finalHeight -= 1;
                        }
                        b = Bitmap.createScaledBitmap(b, finalWidth, finalHeight, true);
                    }
                } else {
                    b = null;
                }
            } else {
                Matrix matrix = new Matrix();
                matrix.preScale(crop.getHFlip(), crop.getVFlip());
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            }
        }
        return b;
    }

    /**
     * Draws the bitmap rotated about its center onto a new bitmap with the same config. 90 and 270
     * swap width and height, other nonzero angles keep them, and 0 returns the same instance.
     * Example: 400×300 at 90 gives a 300×400 target centered at (150, 200).
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        if (rotation == 0) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int newW = w, newH = h;
        if (rotation == 90 || rotation == 270) {
            newW = h;
            newH = w;
        }
        Bitmap rotatedBitmap = Bitmap.createBitmap(newW, newH, Utils.getBitmapConfig(bitmap));
        Canvas canvas = new Canvas(rotatedBitmap);
        Rect fromRect = new Rect(0, 0, newW, newH);
        Matrix matrix = new Matrix();
        float centerX = fromRect.exactCenterX();
        float centerY = fromRect.exactCenterY();
        // Order of steps: move the source center to the origin, rotate, scale by the fit factor,
        // then move to the target center; another order would place the image elsewhere.
        matrix.postTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
        matrix.postRotate(rotation);
        float scaleW = fitScaleForWidth(bitmap, rotation);
        float scaleH = fitScaleForHeight(bitmap, rotation);
        // The width-based factor is used unless the bitmap is wider than tall; in that case the
        // height-based factor is used.
        float scale = scaleW;
        if (bitmap.getHeight() < bitmap.getWidth()) {
            scale = scaleH;
        }
        matrix.postScale(scale, scale);
        matrix.postTranslate(centerX, centerY);
        canvas.drawBitmap(bitmap, matrix, null);
        matrix.reset();
        return rotatedBitmap;
    }

    private void initTouch() {
        setOnTouchListener(this);
    }

    public void setDrawEnabled(boolean draw) {
        this.drawEnabled = draw;
    }

    /**
     * Returns null before the overlay exists or while it has no bottom-right corner. The given
     * device size is recorded for scaling in cropBitmap, and rotation, canvas rotation and flips
     * are not set here.
     */
    public Crop buildCrop(int devWidth, int devHeight) {
        if (cropper != null) {
            if (cropper.getBottomRight() != null) {
                Crop crop = new Crop();
                RectF rect = cropper.getCropRect();
                int width = cropper.getImageWidth();
                int height = cropper.getImageHeight();
                crop.setDevWidth(devWidth);
                crop.setDevHeight(devHeight);
                crop.setImageWidth(width);
                crop.setImageHeight(height);
                crop.setRectWidth(rect.width());
                crop.setRectHeight(rect.height());
                crop.setStart(cropper.getTopLeft());
                crop.setEnd(cropper.getBottomRight());
                return crop;
            }
        }
        return null;
    }

    public double getBitmapRatio() {
        return bitmapRatio;
    }

    /**
     * Drops the overlay so the next onDraw rebuilds it for the new size.
     */
    public void setSize(float imageWidth, float imageHeight) {
        this.imageWidth = (int) imageWidth;
        this.imageHeight = (int) imageHeight;
        bitmapRatio = imageWidth / imageHeight;
        cropper = null;
    }

    /**
     * The ratio is computed in float, so 4000 by 3000 gives 1.333 rather than 1.
     */
    public void setImage(Bitmap bitmap) {
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        cropper = null;
    }

    /**
     * The ratio and free flag are stored either way; an overlay built later gets them on its first
     * draw.
     */
    public void applyCropRotation(double ratio,
                                  boolean free,
                                  int outputW,
                                  int outputH) {
        this.ratio = ratio;
        this.free = free;
        // Output width and height reach only an existing overlay and are not stored, so an overlay
        // built later is configured with -1 for both.
        if (cropper != null) {
            cropper.configure(ratio, free, outputW, outputH);
        }
    }
    /**
     * Without an overlay, the saved crop waits for the first onDraw.
     */
    public void reapplyCrop() {
        if (cropper != null && crop != null) {
            cropper.setCrop(crop);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The view's own size, where the image is shown: a canvas can be larger than the view.
        viewWidth = getWidth();
        viewHeight = getHeight();
        // The overlay is sized from the view on first draw. Its constructor takes height before
        // width.
        if (cropper == null) {
            cropper = new CropOverlayView(activity, viewHeight, viewWidth, box);
            // The overlay's output size is the image size from setSize, setImage or setBitmap.
            cropper.setOutputWidth(imageWidth);
            cropper.setOutputHeight(imageHeight);
            cropper.configure(ratio, free, -1, -1);
            cropper.setCrop(crop);
        }
        // With drawing disabled the overlay is still built but not drawn, and onTouch ignores
        // touches.
        if (drawEnabled) {
            cropper.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the largest box of the image's ratio into the requested size. Example: ratio 1.5 in
        // 1080×1920 gives 1080/1.5 = 720 < 1920, so 1080×720; in 1080×600, 720 is not less than
        // 600, so the result is 600·1.5 = 900 by 600.
        if (bitmapRatio != 0) {
            int requestedWidth = MeasureSpec.getSize(widthMeasureSpec);
            int requestedHeight = MeasureSpec.getSize(heightMeasureSpec);

            if (requestedWidth / bitmapRatio < requestedHeight) {
                requestedHeight = (int) Math.round(requestedWidth / bitmapRatio);
            } else {
                requestedWidth = (int) Math.round(requestedHeight * bitmapRatio);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(requestedHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Touches are consumed and the view redrawn only when the overlay exists and drawing and
        // touch are both enabled; otherwise they pass on.
        if (cropper != null && drawEnabled && touchEnabled) {
            cropper.onTouchEvent(e);
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Updates size and ratio like setImage but keeps the current overlay.
     */
    public void setBitmap(Bitmap bt) {
        this.imageWidth = bt.getWidth();
        this.imageHeight = bt.getHeight();
        this.bitmapRatio = (float) bt.getWidth() / (float) bt.getHeight();
    }

    public void setCrop(Crop c) {
        this.crop = c;
    }

    public void setEnableCropTouchMode(boolean enableCropTouchMode) {
        touchEnabled = enableCropTouchMode;
    }

    public void setOnBoxChangeListener(CropOverlayView.OnCropChangeListener b) {
        this.box = b;
    }

    /**
     * Only the aspect ratio reaches an existing overlay; the free flag stays as it is.
     */
    public void setRatio(double ratio) {
        this.ratio = ratio;
        if (cropper != null) {
            cropper.setAspectRatio(ratio);
        }
    }

    /**
     * Receives an applied Crop together with the cropped bitmap and trim details.
     */
    public interface CropCallback {
        void onCropApplied(Crop crop, Bitmap croppedBitmap, TrimInfo trimInfo);
    }
}

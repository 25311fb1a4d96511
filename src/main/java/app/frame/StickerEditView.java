/*
 * Lets the user fill the slots of a frame image with photos. Each photo can be moved, scaled and
 * rotated inside its slot or swapped into another slot, and the result can be rendered at the
 * frame's full pixel size. Slot rects come from the sticker's rect points or, when none parse,
 * from regions a native mask filter finds in the frame; onSizeChanged then maps them from image
 * pixels to view pixels. Each slot keeps a bitmap, null when empty, and a stored transform, while
 * the selected slot's transform lives in the live fields and is written back when the selection
 * changes. setFirstBitmap must run before setSticker, and both before the first layout.
 */
package app.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.auth.TwoFingerGestureDetector;
import app.callback.ImageLoadCallback;

import collage.CropInsets;

import com.lightx.jni.MaskGenerationFilter;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.managers.MediaImageLoader;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.util.Vector2D;
import com.altarel.photo.filter.editor.view.stickers.Sticker;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Serves as its own touch listener and as the image-load callback that receives the photo picked
 * from the gallery for an empty slot.
 */
public class StickerEditView extends View implements View.OnTouchListener, ImageLoadCallback {
    private PhotoEditorBaseActivity activity;
    /**
     * Frame image whose pixel size defines image space; it is drawn over the stickers both on
     * screen and in the export.
     */
    private Bitmap baseBitmap;
    /**
     * Photo placed in slot 0. Its size also sets the fallback slot rect, the drag preview centring
     * and the size requested for gallery photos.
     */
    private Bitmap firstBitmap;
    private int firstWidth, firstHeight;

    /**
     * One entry per slot, index-aligned with stickerRects and stickerTransforms; null marks an
     * empty slot, which is drawn as a plus sign.
     */
    private ArrayList<Bitmap> stickerBitmaps;
    /**
     * Slot rects, in image pixels until scaleRects rewrites them into view pixels.
     */
    private ArrayList<Rect> stickerRects;
    /**
     * Stored transform per slot, packed into CropInsets as left = rotation in radians, top =
     * scale, right = x offset and bottom = y offset in view pixels. The selected slot's entry can
     * be stale, since its current values sit in the live fields.
     */
    private ArrayList<CropInsets> stickerTransforms;
    /**
     * Image-space copies of stickerRects, made on the first scaleRects call.
     */
    private ArrayList<Rect> sourceRects;
    /**
     * Vector from the first to the second finger, refreshed on every multi-touch event before the
     * gesture detector runs.
     */
    private float spanX = 0, spanY = 0;

    private int imageWidth, imageHeight;

    /**
     * Live transform of the selected slot. translateX and translateY are committed offsets, while
     * gestureDx, gestureDy and gestureRotation hold an unfinished drag or pinch and are added on
     * top when drawing.
     */
    private float stickerScale = 1.0f;
    private float rotation = 0;
    private float translateX = 0, translateY = 0, gestureRotation = 0, gestureDx = 0, gestureDy = 0;
    private float pendingScale = 0;

    private int centerX = 0;
    private int centerY = 0;

    private Paint bitmapPaint;
    private Paint borderPaint;
    private Paint dotPaint;
    private Paint linePaint;
    private TwoFingerGestureDetector scaleHelper;

    private float ratioWidth = 1.0f, ratioHeight = 1.0f;

    private float handleRadius;
    /**
     * View pixels per image pixel after the image is fitted inside the view.
     */
    private float fitScale = 1.0f;

    /**
     * Top-left corner of the fitted image within the view, added to every scaled slot rect.
     */
    private int offsetX, offsetY;
    private int viewWidth, viewHeight;

    /**
     * Slot whose transform lives in the live fields; -1 until setFirstBitmap sets it to 0.
     */
    private int selectedIndex;

    // touch handling
    private float touchDownX = 0;
    private float touchDownY = 0;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private boolean touching = false;
    private boolean dragging = false;

    /**
     * Slot picked up by a long press and the slot currently under the finger while dragging;
     * swapStickers exchanges their bitmaps on release.
     */
    private int pressedIndex = -1;
    private int nearestIndex = -1;

    private float dragX = 0, dragY = 0;
    /**
     * Slot waiting for a gallery photo, read by setStickerBitmap.
     */
    private int pendingIndex = -1;

    public StickerEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the view to be inflated in a PhotoEditorBaseActivity; any other
        // context throws ClassCastException.
        this.activity = (PhotoEditorBaseActivity) context;
        this.setWillNotDraw(false);
        this.setOnTouchListener(this);
        selectedIndex = -1;
        new ScaleUtils();
        scaleHelper = new TwoFingerGestureDetector(context, new StickerGestureHandler());
        stickerRects = new ArrayList<>();
        stickerBitmaps = new ArrayList<>();
        stickerTransforms = new ArrayList<>();
        initPaints();
    }

    /**
     * Opens the gallery with this view as callback, so the chosen photo comes back through
     * onUriSaved or onBitmapLoaded.
     */
    private void openGallery() {
        ((EditorBaseActivity) activity).openGallery(this, GalleryActivity.PAGE.GALLERY);
    }

    /**
     * Creates count slots with scale 1 and zero rotation and offset. Slot 0 gets firstBitmap as it
     * is at the moment of the call, so setFirstBitmap must run first; all other slots start empty.
     */
    private void initTransforms(int count) {
        for (int i = 0; i < count; i++) {
            CropInsets stickerTransform = new CropInsets();
            stickerTransform.setLeft(0.0f);
            stickerTransform.setTop(1.0f);
            stickerTransform.setRight(0.0f);
            stickerTransform.setBottom(0.0f);
            stickerTransforms.add(stickerTransform);
        }
        for (int i = 0; i < count; i++) {
            if (i == 0) stickerBitmaps.add(firstBitmap);
            else stickerBitmaps.add(null);
        }
    }

    /**
     * Returns the scale that makes the slot's bitmap cover its rect, the larger of rect over
     * bitmap on the two axes. Example: a 400 by 200 bitmap in a 100 by 100 rect gives ratios 4 and
     * 2. The smaller, 2, is inverted to 0.5, so the bitmap draws at 200 by 100 and the clip trims
     * the sides. The slot must hold a bitmap.
     */
    private float computeFitScale(int newScaleIndex) {
        Bitmap stickerImage = stickerBitmaps.get(newScaleIndex);
        Rect rect = stickerRects.get(newScaleIndex);
        int imageWidth = stickerImage.getWidth();
        int imageHeight = stickerImage.getHeight();
        float measureFitScaleX = (float) imageWidth / rect.width();
        float measureFitScaleY = (float) imageHeight / rect.height();
        float fitScale = (measureFitScaleX < measureFitScaleY) ? measureFitScaleX : measureFitScaleY;
        fitScale = 1.0f / fitScale;
        return fitScale;
    }

    /**
     * Tapping the selected slot does nothing. Otherwise the live transform is first saved into the
     * previously selected slot. Then either the new slot's transform is loaded or, when that slot
     * is empty or past the list, the gallery opens and the selection stays put until
     * setStickerBitmap switches it.
     */
    private void selectSticker(int newIndex) {
        int lastSelection = selectedIndex;
        if (newIndex == lastSelection) return;
        // save change to previous selected sticker
        CropInsets stickerTransform = stickerTransforms.get(lastSelection);
        stickerTransform.setRight(translateX);
        stickerTransform.setBottom(translateY);
        stickerTransform.setTop(stickerScale);
        stickerTransform.setLeft(rotation);
        stickerTransforms.set(selectedIndex, stickerTransform);
        // select new sticker
        if (stickerBitmaps.size() - 1 >= newIndex && stickerBitmaps.get(newIndex) != null) {
            selectedIndex = newIndex;
            // load new sticker transform
            stickerTransform = stickerTransforms.get(selectedIndex);
            rotation = stickerTransform.getLeft();
            stickerScale = stickerTransform.getTop();
            translateX = stickerTransform.getRight();
            translateY = stickerTransform.getBottom();
        } else {
            pendingIndex = newIndex; // remember the empty slot to fill
            openGallery(); // open gallery to get new sticker
        }
        invalidate();
    }

    /**
     * Squared distance from the point to the rect centre, in int arithmetic. Comparing squares
     * avoids a square root and is enough to pick the nearest centre.
     */
    private float distanceSquared(Point touchedPoint, Rect rect) {
        Point center = new Point(rect.left + (rect.right - rect.left) / 2, rect.top + (rect.bottom - rect.top) / 2);
        return (touchedPoint.x - center.x) * (touchedPoint.x - center.x) + (touchedPoint.y - center.y) * (touchedPoint.y - center.y);
    }

    /**
     * Each sticker is centred on its bitmap's midpoint, scaled, rotated, then moved to its slot
     * centre plus its offset. It is clipped to the slot rect so it cannot spill into neighbouring
     * slots. The selected slot uses the live fields, including any unfinished gesture; other slots
     * use their stored CropInsets.
     */
    private void drawStickers(Canvas canvas, boolean baseMode) {
        for (int i = 0; i < stickerBitmaps.size(); i++) {
            Bitmap stickerImage = stickerBitmaps.get(i);
            if (stickerImage != null) {
                Rect rect = stickerRects.get(i);
                Matrix matrix = new Matrix();
                matrix.postTranslate(-stickerImage.getWidth() / 2, -stickerImage.getHeight() / 2);
                float dx = 0, dy = 0;
                float sx = 1.0f, sy = 1.0f;
                float r = 0;
                float rectCenterX = rect.left + rect.width() / 2;
                float rectCenterY = rect.top + rect.height() / 2;
                if (i == selectedIndex) {
                    dx += translateX + gestureDx;
                    dy += translateY + gestureDy;
                    sx *= stickerScale;
                    sy *= stickerScale;
                    r += (rotation + gestureRotation);
                } else {
                    CropInsets stickerTransform = stickerTransforms.get(i);
                    sx *= stickerTransform.getTop();
                    sy *= stickerTransform.getTop();
                    r += stickerTransform.getLeft();
                    dx += stickerTransform.getRight();
                    dy += stickerTransform.getBottom();
                }
                matrix.postScale(sx, sy);
                // Stored rotation is in radians, but Matrix.postRotate takes degrees.
                r = r * 180 / (float) Math.PI;
                matrix.postRotate(r);
                rectCenterX += dx;
                rectCenterY += dy;

                matrix.postTranslate(rectCenterX, rectCenterY);

                canvas.save();
                Path path = new Path();
                path.addRect(new RectF(rect.left, rect.top, rect.right, rect.bottom), Path.Direction.CCW);
                canvas.clipPath(path);
                canvas.drawBitmap(stickerImage, matrix, bitmapPaint);
                canvas.restore();
            } else {
                // Empty slot: a plus sign sized to one fifth of the rect's width and height marks
                // where to tap.
                Rect rect = stickerRects.get(i);
                Point center = new Point(rect.left + (rect.right - rect.left) / 2, rect.top + (rect.bottom - rect.top) / 2);
                int width = rect.width() / 5;
                int height = rect.height() / 5;
                canvas.drawLine(center.x - width / 2, center.y, center.x + width / 2, center.y, linePaint);
                canvas.drawLine(center.x, center.y - height / 2, center.x, center.y + height / 2, linePaint);
            }
        }

        // The frame is fitted and centred in the view and drawn last, so stickers show only where
        // it is not opaque.
        Matrix matrix = new Matrix();
        matrix.postTranslate(-imageWidth / 2, -imageHeight / 2);
        float sx = 1.0f, sy = 1.0f;
        sx *= fitScale;
        sy *= fitScale;
        matrix.postScale(sx, sy);
        matrix.postTranslate(viewWidth / 2, viewHeight / 2);
        canvas.drawBitmap(baseBitmap, matrix, bitmapPaint);
    }

    /**
     * Fits the base image into the view and maps the sticker rects to view coordinates.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float xPad = (float) (getPaddingLeft() + getPaddingRight());
        float yPad = (float) (getPaddingTop() + getPaddingBottom());
        viewWidth = (int) (width - xPad);
        viewHeight = (int) (height - yPad);
        ratioWidth = (float) imageWidth / viewWidth;
        ratioHeight = (float) imageHeight / viewHeight;
        // Picks the larger image-to-view ratio so the whole image fits. Example: a 2000 by 1000
        // image in a 1000 by 1000 view gives ratios 2 and 1, so fitScale is 0.5. The image then
        // draws at 1000 by 500 with offsetX 0 and offsetY 250.
        fitScale = ratioWidth > ratioHeight ? ratioWidth : ratioHeight;
        fitScale = 1 / fitScale;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        int scaledWidth = (int) (imageWidth * fitScale);
        int scaledHeight = (int) (imageHeight * fitScale);
        offsetX = centerX - scaledWidth / 2;
        offsetY = centerY - scaledHeight / 2;
        // Relies on setSticker having filled stickerRects and the image size before the first
        // layout.
        scaleRects();
        // Only on the first layout, the live scale is set to cover slot 0; this needs slot 0 to
        // hold a bitmap.
        if (oldWidth == 0 && oldHeight == 0 && stickerBitmaps != null && stickerBitmaps.size() > 0) {
            stickerScale = computeFitScale(0);
        }
    }

    /**
     * Rects are overwritten in place, so after this they hold view coordinates. Each call scales
     * the image-space values copied before the first call.
     */
    private void scaleRects() {
        // Copies are remade only when the slot count changes, so a later resize rescales from the
        // original image coordinates and not from values already scaled.
        if (sourceRects == null || sourceRects.size() != stickerRects.size()) {
            sourceRects = new ArrayList<>();
            for (Rect source : stickerRects) sourceRects.add(new Rect(source));
        }
        for (int i = 0; i < stickerRects.size(); i++) {
            Rect rect = stickerRects.get(i);
            Rect source = sourceRects.get(i);
            // Example with fitScale 0.5 and offsets 0 and 250: source 100, 200, 500, 600 becomes
            // 50, 350, 250, 550.
            int scaledLeft = (int) (source.left * fitScale);
            int scaledTop = (int) (source.top * fitScale);
            int scaledRight = (int) (source.right * fitScale);
            int scaledBottom = (int) (source.bottom * fitScale);
            rect.left = scaledLeft + offsetX;
            rect.top = scaledTop + offsetY;
            rect.right = scaledRight + offsetX;
            rect.bottom = scaledBottom + offsetY;
            stickerRects.set(i, rect);
        }
    }

    /**
     * Back to identity: no offset, no rotation, no pending gesture and scale 1.
     */
    private void resetTransform() {
        translateX = 0;
        translateY = 0;
        stickerScale = 1.0f;
        rotation = 0;
        gestureDx = 0;
        gestureDy = 0;
        gestureRotation = 0;
    }

    /**
     * Only bitmaps move; transforms stay with their slot index. The live transform is saved to the
     * selected slot, then the drop slot becomes selected and its stored transform is loaded, so
     * the dragged photo takes on that slot's transform.
     */
    private void swapStickers() {
        if (pressedIndex != nearestIndex) {
            Bitmap pressedBitmap = stickerBitmaps.get(pressedIndex);
            Bitmap nearestBitmap = stickerBitmaps.get(nearestIndex);
            stickerBitmaps.set(nearestIndex, pressedBitmap);
            stickerBitmaps.set(pressedIndex, nearestBitmap);
            CropInsets stickerTransform = stickerTransforms.get(selectedIndex);
            stickerTransform.setRight(translateX);
            stickerTransform.setBottom(translateY);
            stickerTransform.setTop(stickerScale);
            stickerTransform.setLeft(rotation);
            selectedIndex = nearestIndex;
            stickerTransform = stickerTransforms.get(selectedIndex);
            rotation = stickerTransform.getLeft();
            stickerScale = stickerTransform.getTop();
            translateX = stickerTransform.getRight();
            translateY = stickerTransform.getBottom();
        }
    }

    /**
     * Sets the frame image and builds the slots. Rect points win when any entry parses; otherwise
     * the image is searched for regions. stickerRects is appended to, so a second call adds to the
     * slots from the first.
     */
    public void setSticker(final Bitmap bitmap, final Sticker sticker) {
        baseBitmap = bitmap;
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        if (sticker.getRectPoints() != null) {
            final int size = sticker.getRectPoints().size();
            for (int i = 0; i < size; i++) {
                Sticker.RectPoints rectPoints = sticker.getRectPoints().get(i);
                String origin = rectPoints.getOrigin();
                int h = rectPoints.getHeight();
                int w = rectPoints.getWidth();
                // Origin is an "x,y" string. Entries with fewer than two parts are skipped, and a
                // non-numeric part makes Integer.parseInt throw NumberFormatException.
                String[] chunks = origin.split(",");
                if (chunks.length > 1) {
                    int x = Integer.parseInt(chunks[0]);
                    int y = Integer.parseInt(chunks[1]);
                    Rect rect = new Rect(x, y, x + w, y + h);
                    stickerRects.add(rect);
                }
            }
            // When no entry parsed, control falls through to region detection.
            if (stickerRects.size() > 0) {
                initTransforms(stickerRects.size());
                return;
            }
        }

        // no usable rect points: detect the sticker slots from the image
        Mat rgbMat;
        Mat rgbaMat = new Mat();
        // The bitmap is copied into a 4-channel Mat and converted to 3-channel RGB before the
        // native filter runs on it.
        rgbaMat.create(imageHeight, imageWidth, CvType.CV_8UC4);
        org.opencv.android.Utils.bitmapToMat(bitmap, rgbaMat);
        rgbMat = new Mat();
        rgbMat.create(rgbaMat.rows(), rgbaMat.cols(), CvType.CV_8UC3);
        Imgproc.cvtColor(rgbaMat, rgbMat, Imgproc.COLOR_RGBA2RGB);
        MaskGenerationFilter g = new MaskGenerationFilter();
        g.generate(rgbMat);
        int size = g.getRegionCount();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Rect rect = g.getRegion(i);
                stickerRects.add(rect);
            }
            initTransforms(size);
        } else {
            Rect rect = new Rect(0, 0, firstWidth, firstHeight);
            stickerRects.add(rect);
        }
        // Frees the native memory of the Mats and the filter; the rect-points path returns before
        // any of them is created.
        rgbaMat.release();
        rgbMat.release();
        g.release();
    }

    /**
     * Renders at the frame's own size. Each sticker is placed as in drawStickers, but with its
     * slot rect and offsets mapped back to image pixels, then the frame is drawn unscaled on top.
     * It uses the current view layout, so onSizeChanged must have run.
     */
    public Bitmap getProcessedBitmap() {
        Bitmap processedBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Utils.getBitmapConfig(baseBitmap));
        Canvas processedCanvas = new Canvas(processedBitmap);

        // These overwrite the ratio fields set in onSizeChanged. exportScale is image pixels per
        // view pixel, the reciprocal of fitScale, so it maps view rects back to image space.
        // For example, 2000 by 1000 in a 1000 by 1000 view gives 2.
        ratioWidth = (float) imageWidth / viewWidth;
        ratioHeight = (float) imageHeight / viewHeight;
        float exportScale = ratioWidth > ratioHeight ? ratioWidth : ratioHeight;

        for (int i = 0; i < stickerBitmaps.size(); i++) {
            Bitmap stickerImage = stickerBitmaps.get(i);
            if (stickerImage != null) {
                // Works on a copy so stickerRects keeps its view coordinates. Example: the view
                // rect 50, 350, 250, 550 with offsetY 250 and exportScale 2 gives back 100, 200,
                // 500, 600.
                Rect rect = new Rect(stickerRects.get(i));
                int scaledLeft = rect.width();
                int scaledTop = rect.height();
                // Undoes scaleRects on a copy: offsets are removed first, then the rect is scaled
                // back to image pixels. scaledRight and scaledBottom hold the old left and top,
                // and scaledLeft and scaledTop hold the right and bottom.
                int scaledRight = (rect.left -= offsetX);
                int scaledBottom = (rect.top -= offsetY);
                scaledLeft = rect.right -= offsetX;
                scaledTop = rect.bottom -= offsetY;
                rect.left = (int) (scaledRight * exportScale);
                rect.top = (int) (scaledBottom * exportScale);
                rect.right = (int) (scaledLeft * exportScale);
                rect.bottom = (int) (scaledTop * exportScale);
                Matrix matrix = new Matrix();
                matrix.postTranslate(-stickerImage.getWidth() / 2, -stickerImage.getHeight() / 2);
                float dx = 0, dy = 0;
                float sx = 1.0f, sy = 1.0f;
                float r = 0;
                float rectCenterX = rect.left + rect.width() / 2;
                float rectCenterY = rect.top + rect.height() / 2;
                if (i == selectedIndex) {
                    dx += translateX + gestureDx;
                    dy += translateY + gestureDy;
                    sx *= stickerScale;
                    sy *= stickerScale;
                    r += (rotation + gestureRotation);
                } else {
                    CropInsets stickerTransform = stickerTransforms.get(i);
                    sx *= stickerTransform.getTop();
                    sy *= stickerTransform.getTop();
                    r += stickerTransform.getLeft();
                    dx += stickerTransform.getRight();
                    dy += stickerTransform.getBottom();
                }
                // Sticker scale and offset are converted from view pixels to image pixels, and the
                // rect was already mapped back above.
                sx *= exportScale;
                sy *= exportScale;
                matrix.postScale(sx, sy);
                r = r * 180 / (float) Math.PI;
                matrix.postRotate(r);
                rectCenterX += dx * exportScale;
                rectCenterY += dy * exportScale;
                matrix.postTranslate(rectCenterX, rectCenterY);
                processedCanvas.save();
                Path path = new Path();
                path.addRect(new RectF(rect.left, rect.top, rect.right, rect.bottom), Path.Direction.CCW);
                processedCanvas.clipPath(path);
                processedCanvas.drawBitmap(stickerImage, matrix, bitmapPaint);
                processedCanvas.restore();
            }
        }
        // Frame last, so stickers show through only where it is not opaque.
        processedCanvas.drawBitmap(baseBitmap, 0, 0, bitmapPaint);
        return processedBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws the slots and the frame first, then the drag preview and the selection handle over
        // them.
        drawStickers(canvas, false);
        if (dragging) {
            // The dragged photo follows the finger at two thirds of the scale that would cover its
            // original slot.
            Bitmap pressedBitmap = stickerBitmaps.get(pressedIndex);
            Rect rect = stickerRects.get(pressedIndex);
            float dMeasureFitScaleX = (float) rect.width() / pressedBitmap.getWidth();
            float dMeasureFitScaleY = (float) rect.height() / pressedBitmap.getHeight();
            float dFitScale;
            if (dMeasureFitScaleX > dMeasureFitScaleY) {
                dFitScale = dMeasureFitScaleX * 0.66f;
            } else {
                dFitScale = dMeasureFitScaleY * 0.66f;
            }
            Point center = new Point(rect.left + (rect.right - rect.left) / 2, rect.top + (rect.bottom - rect.top) / 2);
            Matrix matrix = new Matrix();
            matrix.postTranslate(-firstWidth / 2, -firstHeight / 2);
            matrix.postScale(dFitScale, dFitScale);
            matrix.postTranslate(dragX, dragY);
            canvas.drawBitmap(pressedBitmap, matrix, bitmapPaint);
        }

        // The handle is a filled accent dot with a white ring at the centre of the selected slot,
        // shown only when there is more than one slot.
        if (stickerRects.size() > 1) {
            Rect selectedRect = stickerRects.get(selectedIndex);
            Point selectedCenter = new Point(selectedRect.centerX(), selectedRect.centerY());
            canvas.drawCircle(selectedCenter.x, selectedCenter.y, handleRadius, dotPaint);
            canvas.drawCircle(selectedCenter.x, selectedCenter.y, handleRadius, borderPaint);
        }
    }

    /**
     * handleRadius is 4 dp converted to pixels and the ring stroke is half of that; linePaint
     * draws the plus signs of empty slots.
     */
    private void initPaints() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        // paint for handles
        handleRadius = Utils.dpToPixelsWithContext(activity, 4);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(handleRadius / 2);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(ContextCompat.getColor(activity, R.color.colorAccent));
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(5);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The span is taken before the detector sees the event, so onScaleBegin and onScale read
        // this event's finger vector.
        if (event.getPointerCount() > 1) {
            spanX = event.getX(1) - event.getX(0);
            spanY = event.getY(1) - event.getY(0);
        }
        scaleHelper.onTouchEvent(event);
        final int action = event.getAction();
        switch (action & event.getActionMasked()) {
            // A new gesture starts. touching enables the single-finger move and up handling, and
            // the down point becomes the origin for gestureDx and gestureDy.
            case MotionEvent.ACTION_DOWN: {
                touching = true;
                dragging = false;
                int pointerIndex = event.getActionIndex();
                float x = event.getX(pointerIndex);
                float y = event.getY(pointerIndex);
                touchDownX = x;
                touchDownY = y;
                activePointerId = event.getPointerId(pointerIndex);
                Calendar.getInstance().getTimeInMillis();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // After a second finger went down, touching is false, so the rest of the sequence
                // belongs to the pinch.
                if (!touching) return true;
                int pointerIndex = event.findPointerIndex(activePointerId);
                // ACTION_MOVE reports action index 0, so a move is handled only while the tracked
                // pointer sits at index 0.
                if (event.getActionIndex() != pointerIndex) {
                    return true;
                }
                float x = event.getX(pointerIndex);
                float y = event.getY(pointerIndex);
                // While dragging, the target is the slot whose centre is nearest among those
                // containing the finger; outside all slots the last target is kept.
                if (dragging) {
                    dragX = x;
                    dragY = y;
                    Point touchedPoint = new Point((int) x, (int) y);
                    float minDistance = viewWidth * viewWidth;
                    int newSelectedIndex = -1;
                    for (int i = 0; i < stickerRects.size(); i++) {
                        if (containsPoint(touchedPoint, stickerRects.get(i))) {
                            float distance = distanceSquared(touchedPoint, stickerRects.get(i));
                            if (distance < minDistance) {
                                minDistance = distance;
                                newSelectedIndex = i;
                            }
                        }
                    }
                    if (newSelectedIndex != -1) {
                        nearestIndex = newSelectedIndex;
                    }
                } else {
                    // Plain drag: the offset from the down point stays pending until release.
                    gestureDx = x - touchDownX;
                    gestureDy = y - touchDownY;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!touching) return true;
                // Release either ends a drag by swapping photos or commits the pending offset into
                // translateX and translateY.
                if (dragging) {
                    dragging = false;
                    swapStickers();
                } else {
                    translateX += gestureDx;
                    translateY += gestureDy;
                    gestureDx = 0;
                    gestureDy = 0;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Hands control to the pinch, whose values onScaleEnd commits.
                touching = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                if (!touching) return true;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            }
        }
        invalidate();
        return true;
    }

    /**
     * Pinch moves, scales and rotates the selected photo; a long press starts a photo drag; a tap
     * selects a slot.
     */
    private class StickerGestureHandler extends TwoFingerGestureDetector.EmptyGestureListener {
        private float downX, downY;
        private Vector2D lastVector = new Vector2D();
        private Vector2D currentVector = new Vector2D();

        @Override
        public void onScaleEnd(TwoFingerGestureDetector detector) {
            super.onScaleEnd(detector);
            // The pinch rotation and offset are added into the committed values and the pending
            // ones cleared.
            rotation += gestureRotation;
            translateX += gestureDx;
            translateY += gestureDy;
            gestureRotation = 0;
            gestureDx = gestureDy = 0;
            pendingScale = 1f;
        }

        @Override
        public boolean onScale(TwoFingerGestureDetector detector) {
            // Rotation and offset are recomputed each time from the values saved in onScaleBegin,
            // so they stay pending. stickerScale is multiplied by each reported factor and takes
            // effect at once.
            currentVector.set(spanX, spanY);
            // The angle is measured between the line joining the two fingers at the start and the
            // current one, in radians.
            gestureRotation = Vector2D.angleBetween(lastVector, currentVector);

            // The offset is how far the focus point has moved since the pinch began.
            gestureDx = detector.getPrevFocusX() - downX;
            gestureDy = detector.getPrevFocusY() - downY;

            stickerScale *= detector.getScaleFactor();
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            // Saves the starting focus point and finger vector and clears any pending gesture
            // values.
            downX = detector.getPrevFocusX();
            downY = detector.getPrevFocusY();
            lastVector.set(spanX, spanY);
            pendingScale = 1f;
            gestureRotation = gestureDx = gestureDy = 0;
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // With a single slot there is nothing to swap.
            if (stickerRects.size() == 1) return;

            float x = e.getX();
            float y = e.getY();
            Point touchedPoint = new Point((int) x, (int) y);
            float minDistance = viewWidth * viewWidth;
            int newSelectedIndex = -1;
            for (int i = 0; i < stickerRects.size(); i++) {
                if (containsPoint(touchedPoint, stickerRects.get(i))) {
                    float distance = distanceSquared(touchedPoint, stickerRects.get(i));
                    if (distance < minDistance) {
                        minDistance = distance;
                        newSelectedIndex = i;
                    }
                }
            }
            // Only a filled slot can be picked up. The drop target starts as the picked slot, so a
            // release without moving swaps nothing.
            if (newSelectedIndex != -1 && stickerBitmaps.get(newSelectedIndex) != null) {
                pressedIndex = newSelectedIndex;
                nearestIndex = newSelectedIndex;
                dragging = true;
                dragX = x;
                dragY = y;
            }
            invalidate();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Selects the nearest-centre slot that contains the tap; taps outside every slot are
            // ignored.
            float minDistance = viewWidth * viewWidth;
            int newSelectedIndex = -1;
            Point touchedPoint = new Point((int) e.getX(), (int) e.getY());
            for (int i = 0; i < stickerRects.size(); i++) {
                if (containsPoint(touchedPoint, stickerRects.get(i))) {
                    float distance = distanceSquared(touchedPoint, stickerRects.get(i));
                    if (distance < minDistance) {
                        minDistance = distance;
                        newSelectedIndex = i;
                    }
                }
            }
            if (newSelectedIndex != -1) {
                selectSticker(newSelectedIndex);
            }
            return true;
        }
    }

    private boolean containsPoint(Point touch, Rect rect) {
        // Strict comparisons exclude the edges: with left 0 and right 100, both x 0 and x 100
        // count as outside.
        return touch.x > rect.left && touch.x < rect.right && touch.y > rect.top && touch.y < rect.bottom;
    }

    @Override
    public void onUriSaved(final Uri uri, String filePath) {
        // Shows a loading dialog and decodes the picked photo on a worker thread at a requested
        // size of firstWidth by firstHeight; setStickerBitmap then hides the dialog on the main
        // thread.
        activity.showLoadingDialog(Boolean.TRUE, activity.getString(R.string.string_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaImageLoader imageLoader = MediaImageLoader.getInstance();
                Bitmap bitmap = imageLoader.loadScaledBitmap(uri, firstWidth, firstHeight);
                setStickerBitmap(bitmap);
            }
        }).start();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        setStickerBitmap(bitmap);
    }

    /**
     * Puts the photo into the slot remembered by selectSticker, selects that slot and gives it a
     * fresh transform: no rotation or offset, and the scale that covers the slot. Dismissing the
     * dialog and redrawing are posted to the main looper because this can run on a worker thread.
     */
    private void setStickerBitmap(Bitmap bitmap) {
        selectedIndex = pendingIndex;
        stickerBitmaps.set(selectedIndex, bitmap);
        resetTransform();
        CropInsets stickerTransform = new CropInsets();
        stickerTransform.setLeft(0.0f);
        stickerScale = computeFitScale(selectedIndex);
        stickerTransform.setTop(stickerScale);
        stickerTransform.setRight(0.0f);
        stickerTransform.setBottom(0.0f);
        stickerTransforms.set(selectedIndex, stickerTransform);
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.dismissLoadingDialog();
                invalidate();
            }
        });
    }

    @Override
    public void onPathSaved(String filePath) {
    }

    /**
     * Must run before setSticker so slot 0 receives this bitmap; it also selects slot 0.
     */
    public void setFirstBitmap(Bitmap bitmap) {
        this.firstBitmap = bitmap;
        firstWidth = this.firstBitmap.getWidth();
        firstHeight = this.firstBitmap.getHeight();
        selectedIndex = 0;
    }
}

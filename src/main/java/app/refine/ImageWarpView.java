/*
 * Custom view that turns touches into either pan-and-zoom of an image drawn by a GPUImageView or a
 * single warp stroke. In TOUCH_ZOOM mode, a scale detector and one-finger drags update
 * currentScale and the pan offsets accumulatedX/accumulatedY, and each change is pushed to the
 * GPUImageView and rendered. In any other mode, the touch-down and lift points form a stroke.
 * setWarpAmount maps that stroke from screen to bitmap pixels using the pan, zoom and fit scale,
 * updateCropRegion turns it into a fractional region and displacement, and applyFilter installs a
 * new DisplacementFilter. setBitmap and setGPUImageView must be called before the view is sized or
 * touched, because onSizeChanged and the touch paths read both.
 */
package app.refine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.callback.CancelCallback;
import app.callback.StartCallback;

import app.shader.DisplacementFilter;

import com.altarel.photo.filter.editor.enums.TouchMode;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.core.Point;

public class ImageWarpView extends View implements View.OnTouchListener {

    /**
     * Screen position of the touch-down in warp mode; it is paired with endPoint when the finger
     * lifts.
     */
    private Point startPoint;

    private Point endPoint;

    /**
     * Bitmap pixels per content pixel at the fitted size; onSizeChanged gives scaleX and scaleY
     * the same value.
     */
    private float scaleX = 1;

    private float scaleY = 1;

    private Bitmap bitmap;

    /**
     * Base stroke radius; setWarpAmount multiplies it by downscale to get the radius in bitmap
     * pixels.
     */
    private int brushSize = 30;

    /**
     * Replaced by a new instance on every applied stroke; getFilter returns the latest one, or
     * null before the first.
     */
    private DisplacementFilter filter;

    private GPUImageView gpuImageView;

    private TouchMode touchMode;

    private ScaleGestureDetector scaleDetector;

    /**
     * Content size without padding, used to normalize drag distances and to locate the displayed
     * image.
     */
    private int viewWidth;

    private int viewHeight;

    private CancelCallback undoListener;

    /**
     * Zoom factor; a pinch that ends below 1 snaps it back to 1, and onScale stores 3 once it
     * would reach or pass 3.
     */
    private float currentScale = 1;

    /**
     * Committed pan offset in units where the full content width or height spans 2, with y
     * pointing up.
     */
    private float accumulatedX = 0, accumulatedY = 0;

    /**
     * Pan offset of the drag in progress, committed to accumulatedX/Y on ACTION_UP only if no
     * second finger interrupted it.
     */
    private float tempX = 0, tempY = 0;

    private boolean dragging = false;

    private PointF lastTouch = new PointF(0, 0);

    /**
     * Id of the pointer that started the drag; moves reported for any other pointer are ignored.
     */
    private int pointerId = -1;

    /**
     * Square root of the bitmap area divided by 400x400, with a floor of 1.5; it scales the brush
     * radius and also serves as the warp strength.
     */
    private float downscale;

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * Center of the content area in view pixels; the image sits centered here before panning.
     */
    private float centerX = 0;

    private float centerY = 0;

    public ImageWarpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageWarpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setWillNotDraw(false);
        setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener());
        initialize();
    }

    private void initialize() {

    }

    private StartCallback touchDownListener = null;

    /**
     * Warp region as fractions of bitmap width and height, written by updateCropRegion and read by
     * applyFilter.
     */
    private float cropX = 0;

    private float cropY = 0;

    private float cropWidth = 0;

    private float cropHeight = 0;

    /**
     * Maximum displacement as fractions of bitmap width and height.
     */
    private float filterScaleX = 0;

    private float filterScaleY = 0;

    /**
     * Stroke direction, passed to the filter as increasing x or y.
     */
    private boolean movedRight = false;

    private boolean movedDown = false;

    // Computes the bitmap-relative region and displacement for a drag from startPt to endPt
    private boolean updateCropRegion(Point startPt, Point endPt, int radius, int strength) {

        // A stroke starting on or beyond the top or left edge is rejected, and setWarpAmount then
        // applies no new filter.
        if (startPt.y <= 0 || startPt.x <= 0) {
            return false;
        }

        // The longer axis gets displacement 2*strength and the shorter axis is scaled by the
        // slope; e.g. strength 3, diffX 40, diffY 10 gives 6 and 6*10/40 = 1.5. A zero divisor
        // becomes 1, so a tap gives height 6 and width 0.
        float widthFactor;
        float heightFactor;
        int diffX = (int) Math.abs(endPt.x - startPt.x);
        int diffY = (int) Math.abs(endPt.y - startPt.y);
        if (diffX > diffY) {
            widthFactor = strength * 2;
            heightFactor = widthFactor * diffY / (diffX <= 0 ? 1 : diffX);
        } else {
            heightFactor = strength * 2;
            widthFactor = heightFactor * diffX / (diffY <= 0 ? 1 : diffY);
        }

        // Squares of side 2*radius centered on each endpoint.
        Rect startRect = new Rect((int) (startPt.x - radius), (int) (startPt.y - radius), (int) (startPt.x - radius) + radius * 2, (int) (startPt.y - radius) + radius * 2);

        Rect endRect = new Rect((int) (endPt.x - radius), (int) (endPt.y - radius), (int) (endPt.x - radius) + radius * 2, (int) (endPt.y - radius) + radius * 2);

        // Bounding box of both squares; e.g. radius 50 with lefts 100 and 160 gives x 100 and w
        // 60+100 = 160.
        int w = Math.abs(endRect.left - startRect.left) + startRect.width();
        int h = Math.abs(endRect.top - startRect.top) + startRect.height();
        int x = startRect.left < endRect.left ? startRect.left : endRect.left;
        int y = startRect.top < endRect.top ? startRect.top : endRect.top;

        // Keeps the box inside the bitmap by moving a negative origin to 0 and cutting width or
        // height at the right or bottom edge.
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x + w >= bitmap.getWidth()) {
            w = bitmap.getWidth() - x;
        }
        if (y + h >= bitmap.getHeight()) {
            h = bitmap.getHeight() - y;
        }

        // A start point past the right or bottom edge leaves an empty box, which rejects the
        // stroke.
        Rect intersect = new Rect(x, y, x + w, y + h);
        if (intersect.height() <= 0 || intersect.width() <= 0) {
            return false;
        }

        movedRight = endPt.x > startPt.x;
        movedDown = endPt.y > startPt.y;

        // Stores the region and displacement as fractions of the bitmap size; e.g. a left edge of
        // 100 on a 1000-pixel-wide bitmap gives 0.1.
        cropX = (float) intersect.left / bitmap.getWidth();

        cropY = (float) intersect.top / bitmap.getHeight();

        cropWidth = (float) intersect.width() / bitmap.getWidth();

        cropHeight = (float) intersect.height() / bitmap.getHeight();

        filterScaleX = widthFactor / bitmap.getWidth();

        filterScaleY = heightFactor / bitmap.getHeight();

        return true;
    }

    /**
     * Resets the GPU view to the stored bitmap before setting the new filter, so the result shown
     * is this one stroke applied to that bitmap.
     */
    private void applyFilter() {
        filter = new DisplacementFilter();
        filter.setOriginX(cropX);
        filter.setOriginY(cropY);
        filter.setRectWidth(cropWidth);
        filter.setRectHeight(cropHeight);
        filter.setMaxXDisplacement(filterScaleX);
        filter.setMaxYDisplacement(filterScaleY);
        filter.setXIncreasing(movedRight);
        filter.setYIncreasing(movedDown);

        gpuImageView.resetImage(bitmap);
        gpuImageView.setFilter(filter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float horizontalPadding = getPaddingLeft() + getPaddingRight();
        float verticalPadding = getPaddingTop() + getPaddingBottom();
        viewWidth = (int) (w - horizontalPadding);
        viewHeight = (int) (h - verticalPadding);

        // Both axes take the larger bitmap-to-content ratio so the whole bitmap fits; e.g. a
        // 2000x1000 bitmap in 1000x800 content gives 2.0 and 1.25, and both become 2.0.
        scaleX = bitmap.getWidth() / (float) viewWidth;
        scaleY = bitmap.getHeight() / (float) viewHeight;

        scaleY = scaleX = Math.max(scaleX, scaleY);

        // Integer division, so an odd content width or height loses half a pixel.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event goes to the scale detector first, then one-finger panning is handled.
        if (touchMode == TouchMode.TOUCH_ZOOM) {
            scaleDetector.onTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    int downIndex = event.getActionIndex();
                    lastTouch = new PointF(event.getX(downIndex), event.getY(downIndex));
                    // Resetting the pending offset means a down followed at once by an up commits
                    // no change.
                    tempX = accumulatedX;
                    tempY = accumulatedY;
                    pointerId = event.getPointerId(downIndex);
                    if (touchDownListener != null) {
                        touchDownListener.onStarted();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Panning stops while more than one finger is down and stays off after a
                    // second finger has touched, until the next ACTION_DOWN.
                    if (!dragging || event.getPointerCount() > 1) {
                        break;
                    }
                    int index = event.findPointerIndex(pointerId);
                    if (event.getActionIndex() != index) {
                        break;
                    }
                    int x = (int) event.getX(index);
                    int y = (int) event.getY(index);
                    // The distance is measured from the down position rather than the previous
                    // move, so a drag across the full content width adds 2 to the committed
                    // offset.
                    float dx = (x - lastTouch.x) / (float) viewWidth * 2f;
                    float dy = (lastTouch.y - y) / (float) viewHeight * 2f; // inverted coordinates
                    tempX = accumulatedX + dx;
                    tempY = accumulatedY + dy;
                    gpuImageView.setImageScaleAndTranslation(currentScale, tempX, tempY);
                    gpuImageView.requestRender();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger cancels the drag, so its offset is shown but not committed
                    // on ACTION_UP.
                    dragging = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    dragging = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        accumulatedX = tempX;
                        accumulatedY = tempY;
                    }
                    dragging = true;
                    break;
            }
        } else {
            // Moves between down and up are ignored; lifting the finger applies the whole stroke
            // at once.
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    startPoint = new Point(x, y);
                    if (touchDownListener != null) {
                        touchDownListener.onStarted();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    endPoint = new Point(x, y);

                    setWarpAmount(5);
                    break;
            }
        }
        // Returning true consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Multiplies the zoom by each pinch step, caps it at 3, and when the pinch ends below 1
     * restores zoom 1 and clears the pan.
     */
    private class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // E.g. at 2.8 a factor of 1.2 gives 3.36, which is stored as 3 without a render, so
            // the view keeps the last scale shown.
            currentScale *= detector.getScaleFactor();
            if (currentScale < 3) {
                gpuImageView.setImageScaleAndTranslation(currentScale, accumulatedX, accumulatedY);
                gpuImageView.requestRender();
            } else {
                currentScale = 3;
            }

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            if (currentScale < 1) {
                currentScale = 1;
                accumulatedX = 0;
                accumulatedY = 0;
                gpuImageView.setImageScaleAndTranslation(currentScale, 0, 0);
            } else {
                gpuImageView.setImageScaleAndTranslation(currentScale, accumulatedX, accumulatedY);
            }
            gpuImageView.requestRender();
        }
    }

    public void setTouchDownListener(StartCallback callback) {
        touchDownListener = callback;
    }

    public void setWarpAmount(int level) {
        float smallScale = downscale;

        // Screen position of the displayed image's top-left corner
        float imageX = centerX + (accumulatedX * (viewWidth / 2f)) - bitmap.getWidth() / 2f * currentScale / scaleX;
        // The pan is subtracted here because accumulatedY points up while screen y points down.
        float imageY = centerY - (accumulatedY * (viewHeight / 2f)) - bitmap.getHeight() / 2f * currentScale / scaleY;

        // The offset into the displayed image is divided by the zoom and multiplied by the fit
        // scale; e.g. 200 screen pixels in, at zoom 2 with fit scale 2.0, is bitmap pixel 200.
        float startX = (float) startPoint.x - imageX;
        float startY = (float) startPoint.y - imageY;
        float endX = (float) endPoint.x - imageX;
        float endY = (float) endPoint.y - imageY;
        // Radius and strength grow with the bitmap through downscale; e.g. downscale 3.46 gives
        // radius (int)(30*3.46) = 103 and strength 3.
        if (!updateCropRegion(new Point((startX / currentScale) * scaleX, (startY / currentScale) * scaleY),
                new Point((endX / currentScale) * scaleX, (endY / currentScale) * scaleY),
                (int) (brushSize * downscale), (int) smallScale)) {
            return;
        }
        applyFilter();
        // Fires only after a new filter has been installed; a rejected stroke does not notify the
        // listener.
        if (undoListener != null) {
            undoListener.onCancel();
        }
    }

    public void setUndoListener(CancelCallback listener) {
        undoListener = listener;
    }

    /**
     * The pan and zoom setters only store values, and nothing is rendered until the next gesture.
     */
    public float getAccumulatedX() {
        return accumulatedX;
    }

    public void setAccumulatedX(float accumulatedX) {
        this.accumulatedX = accumulatedX;
    }

    public float getAccumulatedY() {
        return accumulatedY;
    }

    public void setAccumulatedY(float accumulatedY) {
        this.accumulatedY = accumulatedY;
    }

    public void setCurrentScale(float currentScale) {
        this.currentScale = currentScale;
    }

    public float getScaleFactor() {
        return currentScale;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The int product of width and height is divided by 160000; e.g. a 1600x1200 bitmap gives
        // sqrt(12), about 3.46, while a 400x400 bitmap gives 1, which is raised to 1.5.
        downscale = (float) Math.sqrt(this.bitmap.getWidth() * this.bitmap.getHeight() / (400 * 400f));
        downscale = downscale < 1.5f ? 1.5f : downscale;
    }

    /**
     * TOUCH_ZOOM pans and zooms; any other value, including null, makes touches draw warp strokes.
     */
    public void setTouchMode(TouchMode touchMode) {
        this.touchMode = touchMode;
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }
}

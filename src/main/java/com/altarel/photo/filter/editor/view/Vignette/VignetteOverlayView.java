/*
 * Draws a draggable, pinch-resizable circle guide over the photo and mirrors its position and size
 * into an ExcludeCircleFilter shown in a GPUImageView. A drag moves the center in view pixels, and
 * the center is converted to normalized filter coordinates. A pinch scales the inner and outer
 * radius ratios together, and the slider sets brightness. Every change goes through updateFilter,
 * which either builds and installs a new filter or changes the live one and requests a render.
 * setVignetteMode and setGPUImageView must be called before setBitmap, because setBitmap builds
 * the filter from the mode and installs it on the view.
 */
package com.altarel.photo.filter.editor.view.Vignette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.util.Utils;

import app.filter2.ExcludeCircleFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class VignetteOverlayView extends View implements View.OnTouchListener {

    private Context context;
    private Paint strokePaint, innerStrokePaint, fillPaint;
    private Bitmap bitmap;
    private GPUImageView gpuImageView;
    /**
     * radius is the outer guide circle in pixels, recomputed on every draw; viewWidth and
     * viewHeight are read from the canvas on each draw and later divide the touch center.
     */
    private int radius, viewHeight, viewWidth;
    /**
     * center is in view pixels and is set to the view middle on the first draw; lastTouch is the
     * previous finger position; normalizedCenter is the value the filter receives.
     */
    private PointF center, lastTouch, normalizedCenter;
    /**
     * aspectRatio here is bitmap height over width, the inverse of the ratio VignetteView keeps.
     */
    private float strokeWidth, aspectRatio, brightness;
    /**
     * Radii relative to the smaller view side; the filter's fade band is outer minus inner, so the
     * defaults 0.5 and 0.25 give a band of 0.25.
     */
    private float innerRadiusRatio;
    private float outerRadiusRatio;
    private boolean centerSet = false;
    /**
     * Id of the finger that began the drag; moves are applied only for that finger.
     */
    private int pointerId = -1;
    private boolean dragging = false;
    private boolean showGuides = true;
    private ExcludeCircleFilter vignetteFilter;
    private VignetteView.VignetteMode mode;

    // Zoom variables
    private float zoomScale = 1.0f;

    /**
     * Radii at zoomScale 1; each pinch step recomputes the live ratios from these, so zoomScale
     * alone carries the accumulated pinch.
     */
    private float baseInnerRatio;
    private float baseOuterRatio;


    public VignetteOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        setOnTouchListener(this);

        innerRadiusRatio = 0.25f;
        outerRadiusRatio = 0.5f;
        baseInnerRatio = 0.25f;
        baseOuterRatio = 0.5f;
        zoomScale = 1.0f;

        // Declared further down; onTouch passes every event to this detector.
        scaleDetector = new ScaleGestureDetector(this.context, new ScaleListener());

        initPaints();
    }

    private void initPaints() {
        // The outer guide and the dot ring use this width, and the inner stroke uses half of it.
        strokeWidth = Utils.dpToPixelsWithContext(context, 4);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.argb(255, 255, 255, 255));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        fillPaint.setStyle(Paint.Style.FILL);

        innerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerStrokePaint.setColor(Color.argb(255, 255, 255, 255));
        innerStrokePaint.setStyle(Paint.Style.STROKE);
        innerStrokePaint.setStrokeWidth(strokeWidth / 2);
    }

    /**
     * Installs the filter again and refreshes its parameters; nothing happens until setBitmap has
     * created a filter.
     */
    public void applyToGpu()
    {
        if(gpuImageView != null && vignetteFilter != null)
        {
            gpuImageView.setFilter(vignetteFilter);
            updateFilter(false);
        }
    }

    /**
     * Builds a separate filter with the live settings, so the returned instance is not the one the
     * preview renders. Inner mode halves brightness: a slider value of 100 gives 0.5 in outer mode
     * and 0.25 in inner mode.
     */
    public GPUImageFilter getAppliedFilter()
    {
        ExcludeCircleFilter filter = new ExcludeCircleFilter();

        if (mode == VignetteView.VignetteMode.MODE_OUTER) {
            filter.setOutside(true);
            filter.setBrightness(brightness);
        } else {
            filter.setOutside(false);
            filter.setBrightness(brightness/2);
        }

        filter.setAspectRatio(aspectRatio);
        filter.setExcludeCirclePoint(normalizedCenter);
        filter.setExcludeCircleRadius(outerRadiusRatio);
        // The fade band is the ring between the inner and outer radius.
        filter.setExcludeBlurSize(outerRadiusRatio - innerRadiusRatio);

        return filter;
    }

    public void hideGuides()
    {
        showGuides = false;
        invalidate();
    }

    /**
     * With createNew, a filter is built, its outside flag is taken from the mode and it is
     * installed on the view; otherwise the existing filter is changed in place and only a render
     * is requested. Since the outside flag is set only on creation, the mode is fixed for the life
     * of a filter, and VignetteView builds a new overlay on each mode change.
     */
    public void updateFilter(boolean createNew)
    {
        if(createNew)
        {
            vignetteFilter = new ExcludeCircleFilter();
            if (mode == VignetteView.VignetteMode.MODE_OUTER) {
                vignetteFilter.setOutside(true);
                vignetteFilter.setBrightness(brightness);
            } else {
                vignetteFilter.setOutside(false);
                vignetteFilter.setBrightness(brightness/2);
            }



            vignetteFilter.setAspectRatio(aspectRatio);
            vignetteFilter.setExcludeCirclePoint(normalizedCenter);
            vignetteFilter.setExcludeCircleRadius(outerRadiusRatio);
            vignetteFilter.setExcludeBlurSize(outerRadiusRatio - innerRadiusRatio);


            gpuImageView.setFilter(vignetteFilter);


        }
        else
        {
            if (mode == VignetteView.VignetteMode.MODE_OUTER) {
                vignetteFilter.setBrightness(brightness);
            } else {
                vignetteFilter.setBrightness(brightness/2);
            }
            vignetteFilter.setAspectRatio(aspectRatio);
            vignetteFilter.setExcludeCirclePoint(normalizedCenter);
            vignetteFilter.setExcludeCircleRadius(outerRadiusRatio);
            vignetteFilter.setExcludeBlurSize(outerRadiusRatio - innerRadiusRatio);

            gpuImageView.requestRender();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Stored so onTouch can normalize the center against the last drawn size.
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();

        // centerSet makes the middle of the view the starting center only once, so later draws
        // keep the dragged position.
        if (!centerSet) {
            center = new PointF(viewWidth / 2.0f, viewHeight / 2.0f);
            centerSet = true;
        }

        // Cập nhật bán kính ngoài theo mỗi lần vẽ
        radius = (int) (Math.min(viewWidth, viewHeight) * outerRadiusRatio);

        // Draw guides if enabled
        if (showGuides) {
            // The dot radius uses integer division of the width: a 1080 px view gives 21 px, with
            // a stroke ring just outside it.
            canvas.drawCircle(center.x, center.y, viewWidth / 50, fillPaint);
            canvas.drawCircle(center.x, center.y, viewWidth / 50 + strokeWidth / 2, strokePaint);
            // The outer circle uses the smaller side times outerRadiusRatio: a 1080 by 720 view at
            // 0.5 draws a 360 px radius.
            canvas.drawCircle(center.x, center.y, radius, strokePaint);
        }
    }

    private ScaleGestureDetector scaleDetector;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The scale detector sees every event first, so pinches are tracked while the switch below
        // handles drags.
        scaleDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // A first finger starts a drag and shows the guides again after hideGuides.
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                showGuides = true;
                int pointerIndex = event.getActionIndex();
                float x = event.getX(pointerIndex);
                float y = event.getY(pointerIndex);
                lastTouch = new PointF(x, y);
                pointerId = event.getPointerId(pointerIndex);
                break;
            case MotionEvent.ACTION_UP:
                dragging = true;
                break;
            // A second finger stops dragging. This case falls through to POINTER_UP, and dragging
            // stays false until the next ACTION_DOWN, so a pinch does not also move the center.
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = false;
            case MotionEvent.ACTION_POINTER_UP:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return true;
                }

                // A move is applied only when the tracked finger's index equals the event's action
                // index.
                int pointerNumber = event.findPointerIndex(pointerId);

                if (event.getActionIndex() != pointerNumber) {
                    return true;
                }

                int currentX = (int) event.getX(pointerNumber);
                int currentY = (int) event.getY(pointerNumber);

                // The delta from the last position moves the center by the same number of pixels.
                float dx = currentX - lastTouch.x;
                float dy = currentY - lastTouch.y;

                center.x = center.x + dx;
                center.y = center.y + dy;

                // x is divided by the view width; y is divided by the height, then scaled by the
                // height-over-width aspect around 0.5. With an aspect of 0.75 the middle of the
                // view maps to 0.5 and the top edge to 0.125.
                normalizedCenter = new PointF(center.x / viewWidth,
                        (center.y / viewHeight) * aspectRatio + 0.5f - aspectRatio * 0.5f);



                updateFilter(false);

                lastTouch = new PointF(currentX, currentY);
                break;
        }

        // Redraws the guides after every handled event.
        invalidate();
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        // A 1200 wide by 800 high bitmap gives 0.667; the center is reset to the middle before the
        // filter is built.
        aspectRatio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
        normalizedCenter = new PointF(0.5f, 0.5f);

        updateFilter(true);
    }

    public void setCurrentSliderValue(int value) {
        // The slider value is divided by 200, so 100 gives 0.5. Before the view and bitmap are set
        // the value is only stored, and the filter built by setBitmap picks it up.
        brightness = (float) value / 200;
        if (gpuImageView != null && bitmap != null) {
            updateFilter(false);
        }
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public void setVignetteMode(VignetteView.VignetteMode mode) {
        this.mode = mode;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Bắt đầu cử chỉ phóng to
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Phóng to/thu nhỏ theo tỷ lệ
            zoomScale *= detector.getScaleFactor();
            // Both radii scale from their bases, so the fade band scales too: at zoomScale 2 the
            // outer ratio is 1.0, the inner ratio 0.5 and the band 0.5.
            outerRadiusRatio =  baseOuterRatio * zoomScale;
            innerRadiusRatio = baseInnerRatio * zoomScale;

            // Gọi updateFilter() khi zoom để cập nhật lại Shader
            updateFilter(false);

            invalidate(); // Vẽ lại giao diện
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }
}

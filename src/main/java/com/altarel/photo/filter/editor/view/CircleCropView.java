/*
 * Draws a movable, pinch-resizable circle outline with a center dot over an image and reports
 * where it is and how big it is. One-finger drags move a pixel center and convert it into a center
 * normalized to the bitmap, while pinches scale two fractional radii from their starting values;
 * both paths pass the normalized center and radii to the registered PointCallback and redraw.
 * setBitmap supplies the aspect ratio used in that conversion and seeds the normalized center at
 * (0.5, 0.5), and the pixel center is created lazily on the first onDraw.
 */
package com.altarel.photo.filter.editor.view;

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

import app.callback.PointCallback;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.util.Utils;

public class CircleCropView extends View implements View.OnTouchListener {

    private int viewWidth, viewHeight;

    /**
     * Id of the finger that started the drag; -1 until the first ACTION_DOWN.
     */
    private int activePointerId = -1;
    private int circleRadiusPx;
    private boolean centerInitialized = false;
    private boolean dragging = false;
    private float strokeWidth;
    private boolean overlayVisible = true;
    /**
     * Fractions of the view's shorter side, each equal to its starting value times scaleFactor;
     * baseCircleRadius is only reported to the listener, while excludeCircleRadius also sizes the
     * drawn circle.
     */
    private float baseCircleRadius, initialBaseRadius;
    private float excludeCircleRadius, initialExcludeRadius;
    private Context context;
    /**
     * Running product of every pinch step's scale, starting at 1.
     */
    private    float scaleFactor;
    private   ScaleGestureDetector scaleDetector;

    private PointF lastTouch;

    private Paint centerDotPaint;
    private Paint outlinePaint;
    private Paint innerOutlinePaint;


    private PointF center;
    private PointF normalizedCenter;
    private float aspectRatio;

    public CircleCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Lets onDraw run for this view, which draws the whole overlay.
        setWillNotDraw(false);
        setOnTouchListener(this);
        baseCircleRadius = 0.35f;
        excludeCircleRadius = 0.60f;
        initialBaseRadius = 0.35f;
        initialExcludeRadius = 0.60f;
        scaleFactor = 1.0f;

        // The detector is fed every touch event in onTouch, so pinches and drags come from the
        // same event stream.
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        initPaints();
    }

    private void initPaints() {
        // Stroke is 4 dp converted to pixels; the inner outline paint uses half of it.
        strokeWidth = Utils.dpToPixelsWithContext(context, 4);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.argb(255, 255, 255, 255));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth);

        centerDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerDotPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        centerDotPaint.setStyle(Paint.Style.FILL);


        innerOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerOutlinePaint.setColor(Color.argb(255, 255, 255, 255));

        innerOutlinePaint.setStyle(Paint.Style.STROKE);


        innerOutlinePaint.setStrokeWidth(strokeWidth / 2);
    }

    public float getBaseCircleRadius() {
        return baseCircleRadius;
    }

    public float getExcludeCircleRadius() {
        return excludeCircleRadius;
    }

    private PointCallback listener;

    public void setBitmap(Bitmap bitmap) {
        // Height over width, e.g. a 4000x3000 bitmap gives 0.75; used to map the on-screen y into
        // the bitmap's normalized y.
        aspectRatio = (float) bitmap.getHeight() / bitmap.getWidth();
      normalizedCenter=  new PointF(0.5f, 0.5f);;
    }

    public void setOverlayChangeListener(PointCallback listener) {
        this.listener = listener;

    }

    public PointF getNormalizedCenterPoint() {
        return normalizedCenter;
    }

    public void hideOverlay() {
        overlayVisible = false;
        invalidate();

    }

    public void showOverlay() {
        overlayVisible = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();

        // The pixel center is set once, at the view's middle on the first draw, and afterwards
        // only drags move it.
        if (!centerInitialized) {
            center = new PointF(viewWidth / 2.0f, viewHeight / 2.0f);
            centerInitialized = true;
        }
        // Outer circle radius is excludeCircleRadius times the shorter side: a 1080x1920 view with
        // 0.60 gives 648 px.
        if (viewWidth >= viewHeight) {
            circleRadiusPx = (int) (viewHeight * excludeCircleRadius);
        } else {
            circleRadiusPx = (int) (viewWidth * excludeCircleRadius);
        }
        if (overlayVisible) {
            canvas.drawCircle(center.x, center.y, circleRadiusPx, outlinePaint);
            // Dot radius uses integer division, 1080 / 50 = 21 px, and the ring around it sits
            // half a stroke further out.
            canvas.drawCircle(center.x, center.y, viewWidth / 50, centerDotPaint);
            canvas.drawCircle(center.x, center.y, (viewWidth / 50) + strokeWidth / 2, outlinePaint);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event reaches the scale detector first, so a pinch updates the radii even while
        // the drag handling below ignores the event.
        scaleDetector.onTouchEvent(event);

        int pointerIndex;
        int pointerId;
        int xMove, yMove;
        float dx, dy;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // A new touch makes the overlay visible again after hideOverlay.
                overlayVisible = true;
                pointerIndex = event.getActionIndex();
                pointerId = event.getPointerId(pointerIndex);
                float x = event.getX(pointerIndex);
                float y = event.getY(pointerIndex);
                lastTouch = new PointF(x, y);
                activePointerId = pointerId;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger stops dragging so the pinch does not also move the circle;
                // dragging becomes true again only on ACTION_DOWN or ACTION_UP.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning here skips invalidate, so ignored moves cause no redraw.
                if (!dragging) return true;
                pointerIndex = event.findPointerIndex(activePointerId);
                int idx = event.getActionIndex();
                // Only moves whose action index equals the tracked pointer's index shift the
                // circle.
                if (idx != pointerIndex) return true;
                xMove = (int) event.getX(pointerIndex);
                yMove = (int) event.getY(pointerIndex);
                // Deltas use the truncated pixel position, e.g. a move from 100 to 112.7 shifts
                // the center by 12.
                dx = xMove - lastTouch.x;
                dy = yMove - lastTouch.y;
                center.x += dx;
                center.y += dy;
                // Center relative to the view, with y mapped through the bitmap's aspect ratio
                normalizedCenter = (new PointF(center.x / viewWidth, (center.y / viewHeight) * aspectRatio + 0.5f - aspectRatio * 0.5f));
                // With aspectRatio 0.75, a center at the top edge maps to y 0.125 and one at
                // mid-height to 0.5, while x is the plain fraction of the width.
                if (listener != null) listener.onPointMoved(normalizedCenter, baseCircleRadius, excludeCircleRadius);
                lastTouch = new PointF(xMove, yMove);
                break;

            case MotionEvent.ACTION_UP:
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                dragging = false;
                break;
        }
        invalidate();

        return true;
    }


    /**
     * Radii are recomputed from their initial values, so pinch steps compound: factors 1.2 then
     * 1.1 give 1.32 and an exclude radius of 0.60 × 1.32 = 0.792.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on to deliver onScale calls for this gesture.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            excludeCircleRadius = initialExcludeRadius * scaleFactor;
            baseCircleRadius = initialBaseRadius * scaleFactor;
            // Reports the normalized center left by the last drag or by setBitmap, together with
            // the new radii.
            if(listener!=null) listener.onPointMoved(normalizedCenter, baseCircleRadius, excludeCircleRadius);
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }
}

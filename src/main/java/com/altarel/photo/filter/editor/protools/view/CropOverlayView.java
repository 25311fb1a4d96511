/*
 * Draws a crop rectangle over an image area of imageWidth by imageHeight view units and lets touch
 * gestures resize or move it. configure builds a centred rectangle that fills as much of the image
 * as the aspect ratio allows. onTouchEvent then maps a press to one of nine handles and feeds each
 * move delta through resizeRect, whose result clampRect checks against a minimum size and the
 * image bounds. draw paints the area outside the rectangle, a rule-of-thirds grid, the outline and
 * the handles, and does nothing until a positive aspect ratio and a rectangle exist. Each move
 * reports the crop size to the listener, scaled to the output size and rounded up to even numbers.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import app.auth.CropStyles;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.protools.models.Crop;
import android.graphics.PointF;
import com.altarel.photo.filter.editor.util.Utils;

public class CropOverlayView {

    /**
     * Receives the crop size in output pixels, as computed by notifyCropChanged, after each
     * configure and each touch move.
     */
    public interface OnCropChangeListener {
        void onCropSizeChanged(int width, int height);
    }

    private OnCropChangeListener listener;
    /**
     * Half the side of the square hit box around each corner, and the band width for the edge
     * handles. It is static, so the constructor's value of one tenth of the screen width (108 on a
     * 1080-wide screen) applies to every instance.
     */
    private static float handleTouchRadius = 40;
    private RectF cropRect;

    /**
     * When false, corner drags keep the aspect ratio and edge handles 5 to 8 are neither drawn nor
     * hit; when true, corners move freely on both axes.
     */
    private boolean showMidHandles;
    private int outputWidth;
    private int outputHeight;
    /**
     * Size of the image area in the same units as touch coordinates; clampRect keeps the crop rect
     * inside 0..imageWidth by 0..imageHeight.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;
    /**
     * Width divided by height; stays 0 until configure receives a positive value, and while it is
     * 0 draw and onTouchEvent do nothing.
     */
    private double aspectRatio = 0;
    /**
     * Fraction of the bounding side the initial rect takes; nothing here changes it from 1, so the
     * initial rect touches two opposite image edges.
     */
    private float scale = 1f;
    private boolean dragging = false;
    private Context context;

    /**
     * Previous touch position; lastX of -1 means no move has been seen since the last up or
     * cancel, so the next move only records a position.
     */
    float lastX = -1;
    float lastY = -1;
    /**
     * Handle chosen on ACTION_DOWN: 1 to 4 are the corners clockwise from top-left, 5 to 8 the
     * top, right, bottom and left edges, 9 moves the whole rect, and -1 means nothing was hit.
     */
    int touchedHandle = -1;

    private Paint outlinePaint;
    private Paint gridPaint;
    private Paint dimPaint;
    private Paint cornerPaint;
    private final float cornerOffset;
    private final float cornerPadding;
    private final float cornerLength;
    private static final float handleBaseSize = CropStyles.baseHandleSize();
    private static final float handleInset = CropStyles.handleInset();
    /**
     * With a base size of 24 and an inset of 4, this gives 10, and handleTouchOffset below gives
     * 22, both in dp before the constructor converts them to pixels.
     */
    private static final float handleOffset = handleBaseSize / 2 - handleInset / 2;
    private static final float handleTouchOffset = handleBaseSize / 2 + handleOffset;

    /**
     * Takes the image height before the width.
     */
    public CropOverlayView(Context context, int imageHeight, int imageWidth, OnCropChangeListener listener) {
        this(context, imageHeight, imageWidth);
        this.listener = listener;
    }

    public CropOverlayView(Context context, int imageHeight, int imageWidth) {
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        this.context = context;

        // Overwrites the static radius that all instances share.
        handleTouchRadius = Utils.getScreenWidth(context) * 0.1f;

        outlinePaint = CropStyles.createOutlinePaint();
        gridPaint = CropStyles.createGridPaint();
        cornerPaint = CropStyles.createCornerPaint(context);
        dimPaint = CropStyles.createDimPaint(context);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        cornerOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                handleOffset, metrics);
        cornerPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                handleTouchOffset, metrics);
        // Each handle stroke is 20 dp long; clampRect also uses this length to set the minimum
        // rect size.
        cornerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                metrics);

    }

    /**
     * Covers the image outside the crop rect with four bands that do not overlap: full-width
     * strips above and below the rect, and strips to its left and right that span only its height.
     */
    private void drawDimmedArea(Canvas canvas) {
        Paint paint = outlinePaint;
        canvas.drawRect(0, 0, imageWidth, cropRect.top, paint);
        canvas.drawRect(0, cropRect.bottom, imageWidth, imageHeight, paint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, paint);
        canvas.drawRect(cropRect.right, cropRect.top, imageWidth, cropRect.bottom, paint);
    }

    private void drawCornerHandles(Canvas canvas) {
        final float left = cropRect.left;
        final float top = cropRect.top;
        final float right = cropRect.right;
        final float bottom = cropRect.bottom;

        // Handles turn the accent colour while a drag is in progress and white otherwise.
        cornerPaint.setColor(dragging ? ContextCompat.getColor(context, R.color.colorAccent) : Color.WHITE);

        // handles offset from the rect
        float offset = cornerOffset;
        // Each corner is an L of two strokes pushed offset outside the rect: a vertical one
        // running from verticalPadding beyond the corner to length inside it, and a horizontal one
        // running length inward from the corner.
        float verticalPadding = cornerPadding;
        float length = cornerLength;

        // top-left corner
        canvas.drawLine(left - offset, top - verticalPadding, left - offset,
                top + length, cornerPaint);
        canvas.drawLine(left, top - offset, left + length,
                top - offset, cornerPaint);
        // Mid handles are strokes 2 * length long, centred on each edge.
        if (showMidHandles) {
            // top middle
            canvas.drawLine((left + right) / 2 - length, top - offset,
                    (left + right) / 2 + length, top - offset, cornerPaint);
        }
        // top-right corner
        canvas.drawLine(right + offset, top - verticalPadding, right + offset,
                top + length, cornerPaint);
        canvas.drawLine(right, top - offset, right - length, top - offset, cornerPaint);
        if (showMidHandles) {
            // middle right
            canvas.drawLine(right + offset, (top + bottom) / 2 - length,
                    right + offset, (top + bottom) / 2 + length, cornerPaint);
        }
        // bottom-left corner
        canvas.drawLine(left - offset, bottom + verticalPadding,
                left - offset, bottom - length, cornerPaint);
        canvas.drawLine(left, bottom + offset, left + length, bottom + offset, cornerPaint);
        if (showMidHandles) {
            // bottom middle
            canvas.drawLine((left + right) / 2 - length, bottom + offset,
                    (left + right) / 2 + length, bottom + offset, cornerPaint);
        }
        // bottom-right corner
        canvas.drawLine(right + offset, bottom + verticalPadding,
                right + offset, bottom - length, cornerPaint);
        canvas.drawLine(right, bottom + offset, right - length, bottom + offset, cornerPaint);
        if (showMidHandles) {
            // middle left
            canvas.drawLine(left - offset, (top + bottom) / 2 - length,
                    left - offset, (top + bottom) / 2 + length, cornerPaint);
        }
    }

    private void drawGridLines(Canvas canvas) {
        // For a 300-wide rect intervalX is 100, so the loop's two passes draw verticals at left +
        // 100 and left + 200, and horizontals at the same thirds of the height.
        float intervalX = cropRect.width() / 3;
        float intervalY = cropRect.height() / 3;
        for (int count = 1; count < 3; count++) {
            gridPaint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10}, 0));

            canvas.drawLine(cropRect.left + (intervalX * count),
                    cropRect.top,
                    cropRect.left + (intervalX * count),
                    cropRect.bottom,
                    gridPaint);

            canvas.drawLine(cropRect.left,
                    cropRect.top + (intervalY * count),
                    cropRect.right,
                    cropRect.top + (intervalY * count),
                    gridPaint);
        }
    }

    /**
     * Builds a candidate rect by moving only the edges the handle owns by the drag delta, then
     * lets clampRect choose between the candidate and rect; rect itself is not modified.
     */
    private RectF resizeRect(int handle, float dx, float dy, RectF rect) {
        RectF newRect = new RectF();

// define new rect
        switch (handle) {
            case 1:
                // Without mid handles, top follows dx / aspectRatio instead of dy: with ratio 2,
                // dragging the top-left corner right by 10 moves left by 10 and top by 5, so width
                // and height shrink by 10 and 5 and the ratio holds.
                newRect.set(
                        rect.left + dx,
                        (float) (rect.top + (!showMidHandles ? (dx / aspectRatio) : dy)),
                        rect.right,
                        rect.bottom);
                break;
            case 2:
                // For the top-right corner a positive dx grows the width, so top moves by -dx /
                // aspectRatio to grow the height in proportion.
                newRect.set(
                        rect.left,
                        (float) (rect.top + (!showMidHandles ? (-1 * (dx / aspectRatio)) : dy)),
                        rect.right + dx,
                        rect.bottom);
                break;
            case 3:
                newRect.set(
                        rect.left,
                        rect.top,
                        rect.right + dx,
                        (float) (rect.bottom + (!showMidHandles ? (dx / aspectRatio) : dy)));
                break;
            case 4:
                newRect.set(
                        rect.left + dx,
                        rect.top,
                        rect.right,
                        (float) (rect.bottom + (!showMidHandles ? (-1 * (dx / aspectRatio)) : dy)));
                break;
            // When case 5 skips the set, or for any handle with no case such as -1, newRect stays
            // an empty rect of zeros and goes through clampRect's minimum-size check.
            case 5:
                if (showMidHandles)
                    newRect.set(
                            rect.left,
                            rect.top + dy,
                            rect.right,
                            rect.bottom
                    );
                break;
            case 6:
                newRect.set(
                        rect.left,
                        rect.top,
                        rect.right + dx,
                        rect.bottom
                );
                break;
            case 7:
                newRect.set(
                        rect.left,
                        rect.top,
                        rect.right,
                        rect.bottom + dy
                );
                break;
            case 8:
                newRect.set(
                        rect.left + dx,
                        rect.top,
                        rect.right,
                        rect.bottom
                );
                break;
            // Shifts all four edges by the same delta, so the rect moves without changing size.
            case 9:
                newRect.set(
                        rect.left + dx,
                        rect.top + dy,
                        rect.right + dx,
                        rect.bottom + dy
                );
                break;
        }

// limit check
        return clampRect(newRect, rect, handle);
    }

    /**
     * Square hit box of side 2 * handleTouchRadius centred on (x, y).
     */
    private RectF createHandleRect(float x, float y) {
        return new RectF(
                x - handleTouchRadius, y - handleTouchRadius, x + handleTouchRadius, y + handleTouchRadius
        );
    }

    /**
     * Tests corners, then edge bands, then the interior, and returns the first match, so a press
     * near a corner picks the corner even though it also lies in two edge bands. Edge bands test
     * only the distance to the edge's line, not whether the press lies along the edge's extent.
     */
    private int getTouchedHandle(float x, float y, RectF crop) {

        if (createHandleRect(crop.left, crop.top).contains(x, y))
            return 1;
        if (createHandleRect(crop.right, crop.top).contains(x, y))
            return 2;
        if (createHandleRect(crop.right, crop.bottom).contains(x, y))
            return 3;
        if (createHandleRect(crop.left, crop.bottom).contains(x, y))
            return 4;

        if (Math.abs(crop.top - y) < handleTouchRadius && showMidHandles)
            return 5;
        if (Math.abs(crop.right - x) < handleTouchRadius && showMidHandles)
            return 6;
        if (Math.abs(crop.bottom - y) < handleTouchRadius && showMidHandles)
            return 7;
        if (Math.abs(crop.left - x) < handleTouchRadius && showMidHandles)
            return 8;

        if (crop.contains(x, y))
            return 9;

        return -1;
    }

    /**
     * True when the image width divided by the ratio fits the height. For a 1000 by 800 image,
     * ratio 2 gives 500 < 800, so the rect is width-bound; ratio 1 gives 1000, so it is
     * height-bound.
     */
    private boolean isWidthBound() {
        double w = imageWidth * scale;
        return ((w / aspectRatio) < imageHeight);
    }

    private void notifyCropChanged() {
        if (listener != null && cropRect != null) {
            // Scales from view units to output pixels: a 333-wide rect over a 1000-wide image with
            // output width 1920 gives 639.36, truncated to 639 and rounded up to 640 below. The
            // output sizes must be set first, or both values are 0.
            int w = (int) (((cropRect.width() * outputWidth) / imageWidth));
            int h = (int) (((cropRect.height() * outputHeight) / imageHeight));

            if (w % 2 != 0) {
                w += 1;
            }
            if (h % 2 != 0) {
                h += 1;
            }
            listener.onCropSizeChanged(w, h);
        }
    }

    /**
     * Accepts a candidate that lies inside the image; for a move it keeps whichever axes stay
     * inside; otherwise it keeps the old rect, so a step is dropped rather than clipped to the
     * border.
     */
    private RectF clampRect(RectF newRect, RectF oldRect, int handle) {
        // a new rect too small to hold the handles is rejected and the old rect is kept
        if ((cornerPadding + cornerLength * 4) > (newRect.width()) || (cornerPadding + cornerLength * 4) > (newRect.height())) {
            return oldRect;
        }

        RectF maxRect = new RectF(0, 0, imageWidth, imageHeight);
        // A candidate inside the image, with edges allowed to touch its border, is returned as is.
        if (maxRect.contains(newRect))
            return newRect;

        //if the handle is for move
        if (handle == 9) {
            float newRectLeft = oldRect.left;
            float newRectTop = oldRect.top;
            float newRectRight = oldRect.right;
            float newRectBottom = oldRect.bottom;

            //each axis only follows the move while the old and new rects stay inside the image
            if (oldRect.left <= 0 || oldRect.right >= imageWidth || newRect.left <= 0 || newRect.right >= imageWidth) {
            } else {
                newRectLeft = newRect.left;
                newRectRight = newRect.right;
            }

            if (oldRect.top <= 0 || oldRect.bottom >= imageHeight || newRect.top <= 0 || newRect.bottom >= imageHeight) {
            } else {
                newRectTop = newRect.top;
                newRectBottom = newRect.bottom;
            }

            // For example, a move that pushes the rect past the right edge keeps the old left and
            // right but still applies the vertical shift.
            return new RectF(newRectLeft, newRectTop, newRectRight, newRectBottom);
        }

        // A corner or edge drag past the image border drops the whole step, so the rect stays
        // where the previous event left it.
        return oldRect;
    }

    /**
     * Returns the live rect, so changes the caller makes to it show in the overlay; null before
     * configure.
     */
    public RectF getCropRect() {
        return cropRect;
    }

    /**
     * Returns a new PointF on each call, or null before configure.
     */
    public PointF getBottomRight() {
        if (cropRect != null)
            return new PointF(cropRect.right, cropRect.bottom);

        return null;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * Returns a new PointF on each call, or null before configure.
     */
    public PointF getTopLeft() {
        if (cropRect != null)
            return new PointF(cropRect.left, cropRect.top);

        return null;
    }

    /**
     * Later calls paint over earlier ones, so the handles end up on top of the outline and grid.
     */
    public void draw(Canvas canvas) {
        if (aspectRatio > 0 && cropRect != null) {
            drawDimmedArea(canvas);
            drawGridLines(canvas);
            canvas.drawRect(cropRect, dimPaint);
            drawCornerHandles(canvas);
        }
    }

    /**
     * Returns true for every event, even while the ratio is unset. DOWN picks a handle, MOVE
     * applies deltas to it, and UP or CANCEL ends the gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (aspectRatio > 0) {
            final int action = event.getAction();
            float x = event.getX();
            float y = event.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Reads cropRect, so configure must have run before touches arrive; DOWN does
                    // not touch lastX and relies on the last UP or CANCEL having reset it.
                    touchedHandle = getTouchedHandle(x, y, cropRect);
                    break;

                case MotionEvent.ACTION_MOVE:
                    dragging = true;
                    // The first move after a press only records its position, so the distance
                    // travelled between DOWN and that move is not applied.
                    if (lastX != -1) {
                        float dx = x - lastX;
                        float dy = y - lastY;

                        cropRect = resizeRect(touchedHandle, dx, dy, cropRect);
                    }
                    // Reported on every move, including the first one and moves whose step
                    // clampRect rejected.
                    notifyCropChanged();

                    lastX = x;
                    lastY = y;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    // Resetting lastX makes the first move of the next gesture re-anchor instead
                    // of jumping.
                    lastX = -1;
                    break;

                case MotionEvent.ACTION_UP:
                    dragging = false;
                    lastX = -1;
                    break;
            }
        }

        return true;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    /**
     * Copies the start and end corners into the existing rect; does nothing before configure has
     * created one, and applies neither clampRect nor a listener update.
     */
    public void setCrop(Crop crop) {
        if (crop != null && cropRect != null && crop.getEnd() != null && crop.getStart() != null) {
            cropRect.left = crop.getStart().x;
            cropRect.top = crop.getStart().y;
            cropRect.right = crop.getEnd().x;
            cropRect.bottom = crop.getEnd().y;
        }
    }

    /**
     * Keeps the current image size and mid-handle setting and rebuilds the centred rect.
     */
    public void setAspectRatio(double aspectRatio) {
        configure(aspectRatio, showMidHandles, -1, -1);
    }

    /**
     * Builds a new centred rect and discards any user edits; a width of 0 or less keeps the old
     * image size, and a ratio of 0 or less keeps the old ratio.
     */
    public void configure(double aspectRatio, boolean showMidHandles, int width, int height) {
        if (width > 0) {
            imageWidth = width;
            imageHeight = height;
        }

        this.showMidHandles = showMidHandles;

        if (aspectRatio > 0)
            this.aspectRatio = aspectRatio;

        // Trace for a 1000 by 800 image with ratio 2: the rect is width-bound at 1000 by 500, the
        // halves are 500 and 250, and centring at (500, 400) gives (0, 150, 1000, 650).
        float halfWidth = (float) (imageWidth / 2.0);
        float halfHeight = (float) (imageHeight / 2.0);

        float rectWidth;
        float rectHeight;
        // While aspectRatio is still 0 the division yields infinity, so this picks the height
        // branch and the rect gets zero width.
        if (isWidthBound()) {
            rectWidth = (imageWidth * scale);
            rectHeight = (float) (rectWidth / this.aspectRatio);
        } else {
            rectHeight = (imageHeight * scale);
            rectWidth = (float) (rectHeight * this.aspectRatio);
        }

        rectWidth /= 2;
        rectHeight /= 2;

        cropRect = new RectF(
                halfWidth - rectWidth,
                halfHeight - rectHeight,
                halfWidth + rectWidth,
                halfHeight + rectHeight);

        // Reports the size of the rebuilt rect straight away.
        notifyCropChanged();
    }
}

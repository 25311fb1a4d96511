/*
 * Draws a crop frame with a dimmed outside, a thirds grid and handle marks over an image area, and
 * lets the user drag corners, edges or the whole frame. configure (or setAspectRatio) must run
 * first: it sets the aspect ratio and builds cropRect centred in the image, and draw and
 * onTouchEvent do nothing while the ratio is zero. On touch, ACTION_DOWN picks a handle with
 * hitTestHandle, and each ACTION_MOVE passes the delta since the last event to resizeRect, which
 * builds a candidate rectangle that clampRect accepts or rejects. After each move and each
 * configure, notifySizeChanged reports the crop size in bitmap pixels to the listener.
 */
package com.altarel.photo.filter.editor.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;

import app.auth.CropStyles;

import com.altarel.photo.filter.editor.util.Utils;

public class CropOverlay {
	/**
	 * Static, so each constructor overwrites it with 8% of the screen width and every instance
	 * uses the value computed last.
	 */
	private static float handleTouchRadius = 40f;
	private static final float baseHandleSize = CropStyles.baseHandleSize();
	private static final float baseHandleOffset = CropStyles.handleInset();
	/**
	 * For example, a handle size of 20 and an offset of 4 give an inset of 8 and an outer inset of
	 * 18 (in dp, converted in the constructor).
	 */
	private static final float handleInset = baseHandleSize / 2 - baseHandleOffset / 2;
	private static final float handleOuterInset = baseHandleSize / 2 + handleInset;
	private Paint dashPaint;
	private Paint gridPaint;
	private Paint handlePaint;
	private Paint framePaint;
	/**
	 * Pixel values converted from dp; minSize sets both how far corner marks overshoot the frame
	 * and part of the smallest allowed crop size in clampRect.
	 */
	private final float cornerInset;
	private final float minSize;
	private final float handleLength;
	/**
	 * Size of the area cropRect lives in; the mask, the clamping frame and the pixel conversion in
	 * notifySizeChanged all use it.
	 */
	private int imageWidth = -1;
	private int imageHeight = -1;
	/**
	 * Fraction of the image the initial crop fills; 1.0 fits it to the full width or height.
	 */
	private float scale = 1.0f;
	
	private RectF cropRect;
	/**
	 * -1 marks that no previous touch point exists for the current gesture.
	 */
	float touchX = -1;
	float touchY = -1;
	int activeHandle = -1;
	/**
	 * Zero means not configured yet.
	 */
	private float aspectRatio = 0.0f;
	private Bitmap image;
	private OnSizeChangedListener sizeListener;
	private boolean showMidHandles;
	
	public interface OnSizeChangedListener {
		public void onSizeChanged(int width, int height);
	}
	
	/**
	 * Only this constructor sets a listener; the other leaves it null, so no size changes are
	 * reported.
	 */
	public CropOverlay(Context context, Bitmap image, int imageH, int imageW, OnSizeChangedListener listener) {
		this(context, image, imageH, imageW, CropOverlay.handleTouchRadius);
		sizeListener = listener;
	}

	public CropOverlay(Context context, Bitmap image, int imageH, int imageW, float touchRadius) {
		imageHeight = imageH;
		imageWidth = imageW;
		handleTouchRadius = Utils.getScreenWidth(context) * 0.08f;
		dashPaint = CropStyles.createOutlinePaint();
		gridPaint = CropStyles.createGridPaint();
		handlePaint = CropStyles.createCornerPaint(context);
		framePaint = CropStyles.createDimPaint(context);
		this.image = image;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        cornerInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, handleInset, metrics);
        minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, handleOuterInset, metrics);
        handleLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
	}

	/**
	 * Order matters: the mask and grid go first so the frame and handles are painted on top.
	 */
	public void draw(Canvas canvas) {
		if (aspectRatio > 0 && cropRect != null) {
			drawOutsideMask(canvas);
			drawGrid(canvas);
			canvas.drawRect(cropRect, framePaint);
			drawHandles(canvas);
		}
	}
	
	/**
	 * Returns true even before configuration, so touch events are always consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (aspectRatio > 0) {
			int action = event.getAction();
			float curX = event.getX();
			float curY = event.getY();
			switch(action) { 
	            case MotionEvent.ACTION_DOWN: {
	            	// -1 when the touch misses every handle and the inside of the frame.
	            	activeHandle = hitTestHandle(curX, curY, cropRect);
	            	
	            	break; 
	            } 
	            case MotionEvent.ACTION_UP: {
	            	// Clears the last point so the first move of the next gesture does not jump by
	            	// the distance between gestures.
	            	touchX = -1f;
	            	break; 
	            } 
	            case MotionEvent.ACTION_MOVE: {
	            	// The first move after a down only records the point; resizing starts with the
	            	// second move.
	            	if (touchX != -1) {
	            		// With activeHandle -1, resizeRect leaves an empty rectangle that
	            		// clampRect rejects, so cropRect stays unchanged.
	            		cropRect = resizeRect(activeHandle, curX - touchX, curY - touchY, cropRect);
	            	}
	            	// Runs on every move, including the first one and rejected resizes.
	            	notifySizeChanged();
					
					touchX = curX;
					touchY = curY;
					break;
	            } 
			} 
		}
		return true;
	}
	
	public void setAspectRatio(float ratio) {
		// Passing -1 keeps the current image size, and mid handles are turned off.
		configure(ratio, false, -1, -1);
	}
	
	/**
	 * Centers a crop rectangle of the given aspect ratio in the image;
	 * a positive width also replaces the image size.
	 */
	public void configure(float ratio, boolean midHandles, int imageW, int imageH) {
		// Width and height are replaced together, but only when the new width is positive.
		if (imageW > 0) {
			imageWidth = imageW;
			imageHeight = imageH;
		}
		showMidHandles = midHandles;
		// A ratio of zero or less keeps the previous ratio; if none was ever set, fitsByWidth
		// divides by zero and the else branch yields a width of zero.
		if (ratio > 0) {
			aspectRatio = ratio;
		}
		float centerX = (float) (imageWidth / 2.0);
		float centerY = (float) (imageHeight / 2.0);
		
		float width, height;
		// Example: a 1000x800 image at ratio 1.5 gives 1000/1.5 = 666.7 < 800, so the rect is (0,
		// 66.7, 1000, 733.3); at ratio 1, 1000 is not < 800, so it is (100, 0, 900, 800).
		if (fitsByWidth()) {
			width = imageWidth * scale;
			height = width / aspectRatio;
		} else {
			height = imageHeight * scale;
			width = height * aspectRatio;
		}
		
		cropRect = new RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
		notifySizeChanged();
	}
	
	/**
	 * Only stores the size; cropRect is not rebuilt until the next configure.
	 */
	public void setImageSize(int wd, int hg) {
		imageHeight = hg;
		imageWidth = wd;
	}
	
	/**
	 * The four bands cover the image outside cropRect without overlapping: top and bottom span the
	 * full width, and the sides fill only between them.
	 */
	private void drawOutsideMask(Canvas canvas) {
		dashPaint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 0));
		canvas.drawRect(0, 0, imageWidth, cropRect.top, dashPaint);
		canvas.drawRect(0, cropRect.bottom, imageWidth, imageHeight, dashPaint);
		canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dashPaint);
		canvas.drawRect(cropRect.right, cropRect.top, imageWidth, cropRect.bottom, dashPaint);
	}

	/**
	 * Each corner gets an L of two lines set cornerInset outside the frame, with the vertical arm
	 * overshooting by minSize; mid handles add a short bar centred on each edge.
	 */
	private void drawHandles(Canvas canvas) {
		float left = cropRect.left, top = cropRect.top, right = cropRect.right, bottom = cropRect.bottom;
		
		canvas.drawLine(left - cornerInset, top - minSize, left - cornerInset, top + handleLength, handlePaint);
		canvas.drawLine(left, top - cornerInset, left + handleLength, top - cornerInset, handlePaint);
		if (showMidHandles) {
			canvas.drawLine((left + right) / 2 - handleLength, top - cornerInset, (left + right) / 2 + handleLength, top - cornerInset, handlePaint);
		}
		canvas.drawLine(right + cornerInset, top - minSize, right + cornerInset, top + handleLength, handlePaint);
		canvas.drawLine(right, top - cornerInset, right - handleLength, top - cornerInset, handlePaint);
		if (showMidHandles) {
			canvas.drawLine(right + cornerInset, (top + bottom) / 2 - handleLength, right + cornerInset, (top + bottom) / 2 + handleLength, handlePaint);
		}
		canvas.drawLine(left - cornerInset, bottom + minSize, left - cornerInset, bottom - handleLength, handlePaint);
		canvas.drawLine(left, bottom + cornerInset, left + handleLength, bottom + cornerInset, handlePaint);
		if (showMidHandles) {
			canvas.drawLine((left + right) / 2 - handleLength, bottom + cornerInset, (left + right) / 2 + handleLength, bottom + cornerInset, handlePaint);
		}
		canvas.drawLine(right + cornerInset, bottom + minSize, right + cornerInset, bottom - handleLength, handlePaint);
		canvas.drawLine(right, bottom + cornerInset, right - handleLength, bottom + cornerInset, handlePaint);
		if (showMidHandles) {
			canvas.drawLine(left - cornerInset, (top + bottom) / 2 - handleLength, left - cornerInset, (top + bottom) / 2 + handleLength, handlePaint);
		}
	}
	
	private void drawGrid(Canvas canvas) {
		float left, top, right, bottom;
		// Thirds of the crop, giving the two vertical and two horizontal guide lines.
		float dx = cropRect.width() / 3;
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 0));
		left = cropRect.left;
		top = cropRect.top;
		right = cropRect.right;
		bottom = cropRect.bottom;
		canvas.drawLine(left + dx, top, left + dx, bottom, gridPaint);
		canvas.drawLine(right - dx, top, right - dx, bottom, gridPaint);
		float dy = cropRect.height() / 3;
		canvas.drawLine(left, top + dy, right, top + dy, gridPaint);
		canvas.drawLine(left, bottom - dy, right, bottom - dy, gridPaint);
	}
	
	/**
	 * action is a handle code from hitTestHandle, and x and y are the finger delta. Without mid
	 * handles, corners derive the vertical move from x to keep the ratio: at ratio 2, dragging
	 * corner 1 right by 10 moves the top down by 5. Corner 2 negates it, so dragging right by 10
	 * moves the top up by 5.
	 */
	private RectF resizeRect(int action, float x, float y, RectF old) {
		float top = old.top, left = old.left, right = old.right, bottom = old.bottom;
		RectF newRect = new RectF();
		switch (action) {
			case 1: { //move corner #1
				newRect.set(left + x, top + (showMidHandles ? y : x / aspectRatio), right, bottom);
				break;
			}
			case 2: { //move corner #2
				newRect.set(left, top + (showMidHandles ? y : x / aspectRatio * -1), right + x, bottom);
				break;
			}
			case 3: { //move corner #3
				newRect.set(left, top, right + x, bottom + (showMidHandles ? y : x / aspectRatio));
				break;
			}
			case 4: { //move corner #4
				newRect.set(left + x, top, right, bottom + (showMidHandles ? y : x / aspectRatio * -1));
				break;
			}
			case 5: { //move top edge
				// With mid handles off, the rectangle stays empty and clampRect keeps the old one.
				if (showMidHandles) {
					newRect.set(left, top + y, right, bottom);
				}
				break;
			}
			case 6: { //move right edge
				newRect.set(left, top, right + x, bottom);
				break;
			}
			case 7: { //move bottom edge
				newRect.set(left, top, right, bottom + y);
				break;
			}
			case 8: { //move left edge
				newRect.set(left + x, top, right, bottom);
				break;
			}
			case 9: { //move whole rect
				newRect.set(left + x, top + y, right + x, bottom + y);
				break;
			}
		}
		// Any code with no case, such as -1, reaches here as an empty rectangle.
		return clampRect(newRect, old, action);
	}
	
	private RectF getHandleBounds(float x, float y) {
		// A square of side 2*handleTouchRadius centred on the point.
		return new RectF(x - handleTouchRadius, y - handleTouchRadius, x + handleTouchRadius, y + handleTouchRadius);
	}
	
	/**
	 * Returns 1-4 for the corners, 5-8 for the edges, 9 for the inside and -1 for none.
	 */
	private int hitTestHandle(float x0, float y0, RectF rect) {
		// Corners are tested first, so they win over edges, and edges win over the inside. Edge
		// tests measure distance on one axis only, so any point near the line through an edge
		// counts.
		if (getHandleBounds(rect.left, rect.top).contains(x0, y0)) {
			return 1;
		}
		if (getHandleBounds(rect.right, rect.top).contains(x0, y0)) {
			return 2;
		}
		if (getHandleBounds(rect.right, rect.bottom).contains(x0, y0)) {
			return 3;
		}
		if (getHandleBounds(rect.left, rect.bottom).contains(x0, y0)) {
			return 4;
		}
		if (Math.abs(rect.top - y0) < handleTouchRadius && showMidHandles) {
			return 5;
		}
		if (Math.abs(rect.right - x0) < handleTouchRadius && showMidHandles) {
			return 6;
		}
		if (Math.abs(rect.bottom - y0) < handleTouchRadius && showMidHandles) {
			return 7;
		}
		if (Math.abs(rect.left - x0) < handleTouchRadius && showMidHandles) {
			return 8;
		}
		if (rect.contains(x0, y0)) {
			return 9;
		}
		return -1;       
	}
	
	private boolean fitsByWidth() {
		// True when a full-width crop at the current ratio is shorter than the image.
		float fitWidth = imageWidth * scale;
		return fitWidth / aspectRatio < imageHeight;
	}
	
	/**
	 * notify size changed
	 */
	private void notifySizeChanged() {
		if (sizeListener != null && cropRect != null) {
			// Converts from overlay space to bitmap pixels: a 500-wide crop over a 1000-wide area
			// on a 2000-pixel bitmap gives 1000. The cast truncates, then odd values are rounded
			// up to even, so 333 becomes 334.
			int w = (int) (image.getWidth() * cropRect.width() / imageWidth);
			int h = (int) (image.getHeight() * cropRect.height() / imageHeight);
			if (w % 2 != 0) {
				w++;
			}
			if (h % 2 != 0) {
				h++;
			}
			sizeListener.onSizeChanged(w, h);
		}
	}
	
	/**
	 * Keeps the old rectangle when the new one is too small or leaves the image;
	 * a moved rectangle may still slide along the axis that stays inside.
	 */
	private RectF clampRect(RectF rect, RectF old, int action) {
		// Rejects any rectangle smaller than four handle lengths plus minSize on either side.
		if (4 * handleLength + minSize > rect.width() || 4 * handleLength + minSize > rect.height()) {
			Log.d("Translate", "false");
			return old;
		}
		RectF frame = new RectF(0, 0, imageWidth, imageHeight);
		if (frame.contains(rect)) {
			return rect;
		}
		Log.d("Translate", "false");
		// For a whole-rect move, each axis takes the new position only if both the old and new
		// rects lie strictly inside on that axis. For example, dragging left from left = 5 by 10
		// gives -5, so the horizontal position stays while a valid vertical move still applies.
		if (action == 9) {
			RectF clamped = new RectF(old);
			if (clamped.left <= 0 || clamped.right >= imageWidth || rect.left <= 0 || rect.right >= imageWidth) {
				clamped.left = old.left;
				clamped.right = old.right;
			} else {
				clamped.left = rect.left;
				clamped.right = rect.right;
			} 
			
			if (clamped.top <= 0 || clamped.bottom >= imageHeight || rect.top <= 0 || rect.bottom >= imageHeight) {
				clamped.top = old.top;
				clamped.bottom = old.bottom;
			} else {
				clamped.top = rect.top;
				clamped.bottom = rect.bottom;
			}
			return clamped;
		}			          
		
		// A corner or edge drag that leaves the image is rejected entirely.
		return old;
	}
	
	public PointF getTopLeft() {
		// Null until configure has built the rectangle.
		if (cropRect != null) {
			return new PointF(cropRect.left, cropRect.top);
		}
		
		return null;
	}
	
	public PointF getBottomRight() {
		// Null until configure has built the rectangle.
		if (cropRect != null) {
			return new PointF(cropRect.right, cropRect.bottom);
		}
		
		return null;
	}
}

/*
 * Draws a crop rectangle over a GPUImageView and drives a rectangle-warp GPU filter over the part
 * of the image it covers. In zoom touch mode, pinches and one-finger drags update a shared scale
 * and translation (scaleFactor, accumulatedX/Y) and push them to the GPUImageView. In any other
 * mode, touches hit-test the rectangle's corners or inner ellipse and then move or resize it
 * through moveHandle. setWarpAmount maps the rectangle back into normalized bitmap coordinates,
 * using that same scale and translation plus the fit scale from onSizeChanged. setGPUImageView
 * must come before setBitmap, which installs the filter, and setBitmap must come before the first
 * layout, because onSizeChanged reads the bitmap size.
 */
package app.refine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.callback.CancelCallback;
import app.shader.RectWarpFilter;

import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.protools.view.TwoWaySlider;
import com.altarel.photo.filter.editor.util.Utils;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class WarpCropView extends View implements View.OnTouchListener {
	
	private Context context;
	private Paint pathPaint;
    private Paint strokePaint;
    private Paint maskPaint;
	private Bitmap bitmap;
	/**
	 * Pixel size of 4 dp; used as the corner stroke width, the innerRect inset and, times four,
	 * the smallest allowed rectangle side.
	 */
	private float dpUnit;
	private RectF cropRect;
	/**
	 * Result of hitTestHandle taken at ACTION_DOWN and kept for the whole gesture: -1 for none, 0
	 * to move, 1-4 for a corner.
	 */
	private int activeHandle;
	private RectF innerRect;
	private int viewWidth;
	private int viewHeight;
	private int cornerLength;
	private TouchMode touchMode;
	private PointF lastTouch = new PointF(0.0f, 0.0f);
	/**
	 * Bitmap pixels per view pixel; onSizeChanged sets both axes to the larger ratio.
	 */
	private float fitScaleX = 1.0f;
	private float fitScaleY = 1.0f;
	/**
	 * Last amount given to setWarpAmount; a handle release uses it to decide whether to call the
	 * undo listener.
	 */
	private int warpAmount = 0;
	private TwoWaySlider warpSlider;
	private CancelCallback undoListener;
	/**
	 * Square root of the bitmap area over 160000, so the warp range grows with image size.
	 */
	private float sizeFactor;
	private RectWarpFilter filter;
	private GPUImageView gpuImageView;
	private int activePointerId = -1;
	private boolean dragging = false;
	private boolean overlayHidden = false;
	private float scaleFactor = 1.0f;
	/**
	 * Committed translation in normalized device coordinates; pendingX/Y hold the value during a
	 * drag until ACTION_UP commits it.
	 */
	private float accumulatedX = 0.0f;
	private float accumulatedY = 0.0f;
	private float pendingX = 0.0f;
	private float pendingY = 0.0f;
	private float centerX = 0.0f;
	private float centerY = 0.0f;
	
	/**
	 * Warp rectangle and shift as fractions of the bitmap width and height, passed to the filter
	 * by applyWarp.
	 */
	private float warpLeft = 0.0f;
	private float warpTop = 0.0f;
	private float warpWidth = 0.0f;
	private float warpHeight = 0.0f;
	private float warpShift = 0.0f;
	

	private ScaleGestureDetector scaleDetector;

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			
			// The factor multiplies across events, so pinches build on the current zoom.
			scaleFactor *= detector.getScaleFactor();

			// At 3 or more the factor is clamped to 3 and that event pushes nothing to the GPU
			// view.
			if (scaleFactor < 3.0f) {
            gpuImageView.setImageScaleAndTranslation(scaleFactor, accumulatedX, accumulatedY);
            gpuImageView.requestRender();
			} else {
				scaleFactor = 3.0f;
			}

			return true;
			
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			super.onScaleEnd(detector);
			
			// Zooming out past 1 snaps back to the unzoomed view and clears the translation, so
			// the image is never smaller than its fitted size.
			if (scaleFactor < 1.0f) {
				scaleFactor = 1.0f;
				accumulatedX = 0.0f;
				accumulatedY = 0.0f;
				
				gpuImageView.setImageScaleAndTranslation(scaleFactor, 0.0f, 0.0f);
			} else {
				
				gpuImageView.setImageScaleAndTranslation(scaleFactor, accumulatedX, accumulatedY);
			}
			
			gpuImageView.requestRender();
		}

	}

	public WarpCropView(Context context, AttributeSet attributeSet) {
		
		super(context, attributeSet);
		this.context = context;
		setWillNotDraw(false);
		
		this.setOnTouchListener(this);
		
		this.initPaints();
		
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	// returns 0 for the ellipse inside the crop rect, 1-4 for the nearest corner
	// (clockwise from top-left) or -1 when nothing is hit
	private int hitTestHandle(float touchX, float touchY) {
		
		int result = -1;
		// The first threshold is the larger view side, so the nearest corner nearly always wins;
		// strict comparisons mean a tie keeps the earlier corner.
		int minTouchSize = viewWidth > viewHeight ? viewWidth : viewHeight;
		float touchArea = (float)minTouchSize;
		float dist = 0.0f;
		PointF p = null;
		
		p = new PointF(cropRect.left, cropRect.top);
		dist = (float)Math.sqrt((p.x - touchX) * (p.x - touchX) + (p.y - touchY) * (p.y - touchY));
		if (dist < touchArea) {
			
			result = 1;
			touchArea = dist;
		}

		p = new PointF(cropRect.right, cropRect.top);
		dist = (float)Math.sqrt((p.x - touchX) * (p.x - touchX) + (p.y - touchY) * (p.y - touchY));
		if (dist < touchArea) {
			
			result = 2;
			touchArea = dist;
		}

		p = new PointF(cropRect.right, cropRect.bottom);
		dist = (float)Math.sqrt((p.x - touchX) * (p.x - touchX) + (p.y - touchY) * (p.y - touchY));
		if (dist < touchArea) {
			
			result = 3;
			touchArea = dist;
		}

		p = new PointF(cropRect.left, cropRect.bottom);
		dist = (float)Math.sqrt((p.x - touchX) * (p.x - touchX) + (p.y - touchY) * (p.y - touchY));
		if (dist < touchArea) {
			
			result = 4;
			touchArea = dist;
		}

  	p = new PointF((int)(cropRect.right - cropRect.left), 
  		(int)(cropRect.bottom - cropRect.top));
  	// Half the larger side of the rectangle; a touch outside the rectangle must be at least this
  	// close to a corner to count.
  	int minRectSize = (p.x > p.y ? (int)p.x : (int)p.y) / 2;
  	
  	// check if ellipse is being touched
		p = new PointF((cropRect.left + cropRect.right) / 2.0f, 
			(cropRect.top + cropRect.bottom) / 2.0f);
		// Semi-axes of the ellipse inscribed in the rectangle; each side is truncated to an int
		// before halving.
		float w = (int)(cropRect.right - cropRect.left) / 2.0f;
		float h = (int)(cropRect.bottom - cropRect.top) / 2.0f;
		// Inside the rectangle a touch is never rejected: outside the ellipse it keeps the nearest
		// corner whatever its distance. Example: for a 200x100 rectangle, a touch outside it and
		// 120 px from the nearest corner gives -1, because 120 > 100.
		if (touchX > cropRect.left && touchX < cropRect.right &&
			touchY > cropRect.top && touchY < cropRect.bottom) {
			
			float r = (touchX - p.x) * (touchX - p.x) / (w * w) +
				(touchY - p.y) * (touchY - p.y) / (h * h);
			// values below 1 lie inside the ellipse
			if (r < 1.0f) {
				
				result = 0;
			}
		} else {
			
			if (touchArea > (float)minRectSize) {
				
				result = -1;
			}
		}
		
		return result;
	}

	private void initPaints() {
		
    int dp4 = 4;
    dpUnit = Utils.dpToPixelsWithContext(context, dp4);
    
    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setColor(Color.argb(255, 255, 255, 255));
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(dpUnit / 2.0f);
    
    pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    pathPaint.setColor(Color.argb(255, 255, 255, 255));
    pathPaint.setStyle(Paint.Style.STROKE);
    pathPaint.setStrokeWidth(dpUnit);
    
    maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Nearly transparent paint with SRC_IN blending; onDraw does not use it.
    maskPaint.setColor(Color.argb(1, 255, 255, 255));
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    
    // Empty rectangle until onSizeChanged sets the real one, so hitTestHandle and onDraw have
    // something to read before layout.
    cropRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
	} 
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);

		if (overlayHidden) {
			
			return;
		}
		
		// Dims the whole canvas, crop area included, at half opacity before the outline is drawn.
		canvas.drawARGB(127, 0, 0, 0);

		canvas.drawRect(cropRect, strokePaint);
		
		RectF rect = cropRect;
		// top-left
		Path p = new Path();
		// Each corner is an L shape whose two arms are cornerLength long, drawn in the thicker
		// pathPaint.
		p.moveTo(rect.left, rect.top + (float)cornerLength);
		p.lineTo(rect.left, rect.top);
		p.lineTo(rect.left + (float)cornerLength, rect.top);
		canvas.drawPath(p, pathPaint);

		// top-right
		p = new Path();
		p.moveTo(rect.right, rect.top + (float)cornerLength);
		p.lineTo(rect.right, rect.top);
		p.lineTo(rect.right - (float)cornerLength, rect.top);
		canvas.drawPath(p, pathPaint);

		// bottom-right
		p = new Path();
		p.moveTo(rect.right, rect.bottom - (float)cornerLength);
		p.lineTo(rect.right, rect.bottom);
		p.lineTo(rect.right - (float)cornerLength, rect.bottom);
		canvas.drawPath(p, pathPaint);

		// bottom-left
		p = new Path();
		p.moveTo(rect.left, rect.bottom - (float)cornerLength);
		p.lineTo(rect.left, rect.bottom);
		p.lineTo(rect.left + (float)cornerLength, rect.bottom);
		canvas.drawPath(p, pathPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);
		
		int xpad = getPaddingLeft() + getPaddingRight();
		int ypad = getPaddingTop() + getPaddingBottom();

		viewWidth = (int)(w - (float)xpad);
		viewHeight = (int)(h - (float)ypad);
		// The first rectangle is a square 2/5 of the smaller side, centred. Example: 1080x1920
		// gives 432, so it spans 324..756 across and 744..1176 down, with cornerLength 54.
		int size = (viewWidth < viewHeight ? viewWidth : viewHeight);

		size = (size * 2) / 5;
		int hsize = size / 2;
		cropRect = new RectF(
			(float)(viewWidth / 2 - hsize),
			(float)(viewHeight / 2 - hsize),
			(float)(viewWidth / 2 + hsize),
			(float)(viewHeight / 2 + hsize));

		innerRect = new RectF(
			cropRect.left + dpUnit, 
			cropRect.top + dpUnit, 
			cropRect.right - dpUnit, 
			cropRect.bottom - dpUnit);
		
		cornerLength = size / 8;
		
		// Calculate how much the image was actually scaled to fit the viewport
    fitScaleX = (float)bitmap.getWidth() / (float)viewWidth;
    fitScaleY = (float)bitmap.getHeight() / (float)viewHeight;
    float maxFitScale = Math.max(fitScaleX, fitScaleY);
      
    // Use the same scale for X and Y to maintain aspect ratio
    fitScaleX = maxFitScale;
    fitScaleY = maxFitScale;
	
		// Integer division happens before the value becomes a float, so an odd size drops the half
		// pixel.
		centerX = viewWidth / 2;
		centerY = viewHeight / 2;
		
		invalidate();
	}

	public GPUImageFilter getFilter() {
		
		return filter;
	}
	
	public float getAccumulatedX() {
		return accumulatedX;
	}
	
	public float getAccumulatedY() {
		return accumulatedY;
	}
	
	public void hideOverlay() {
		overlayHidden = true;
		invalidate();
	}
	
	// handle 0 moves the whole rect, 1-4 move a corner clockwise from top-left
	public boolean moveHandle(int handle, float offsetX, float offsetY) {
	  
    // Sixteen dp; a corner drag that would make either side this small or smaller is rejected.
    float minSize = dpUnit * 4;
    RectF r = cropRect;
    
    switch (handle) {
        
      // Moving the whole rectangle is not bounds-checked and always succeeds, even off the view.
      case 0:
				r.left += offsetX;
				r.right += offsetX;
				r.top += offsetY;
				r.bottom += offsetY;
          break;
        
      case 1:
			  float right = r.right;
			  float bottom = r.bottom;
			  
  	  	// Both axes are checked together, so one failing axis blocks the whole move and the
  	  	// rectangle stays unchanged; the same holds for corners 2-4.
  	  	if (r.left + offsetX < right - minSize &&
  					r.top + offsetY < bottom - minSize) {
  	  				
  					r.left += offsetX;
  					r.top += offsetY;
  			} else {
  	  				
  					return false;
  			}
          break;
    
      case 2:
  			float left = r.left;
		    bottom = r.bottom;

  			if (r.right + offsetX > left + minSize &&
  					r.top + offsetY < bottom - minSize) {
  	  				
					r.right += offsetX;
					r.top += offsetY;
				} else {
  	  				
					return false;
				}
          break;
        
      case 3:
  			left = r.left;
		    float top = r.top;

			if (r.right + offsetX > left + minSize &&
					r.bottom + offsetY > top + minSize) {
	  				
  				r.right += offsetX;
  				r.bottom += offsetY;
			} else {
	  				
				return false;
			}
          break;

      case 4:
  			right = r.right;
		    top = r.top;

			if (r.left + offsetX < right - minSize &&
					r.bottom + offsetY > top + minSize) {
	  				
  				r.left += offsetX;
  				r.bottom += offsetY;
			} else {
	  				
				return false;
			}
          break;
    }
    
    // An unknown handle such as -1 skips the switch, leaves the rectangle as it is and still
    // returns true.
    innerRect = new RectF(
   		r.left + dpUnit, 
   		r.top + dpUnit, 
   		r.right - dpUnit, 
   		r.bottom - dpUnit);

    // cornerLength becomes the smaller of the smaller view side / 8 and the smaller inner side /
    // 6. Example: an inner 120x300 on a 1080-wide view gives min(20, 135) = 20, so brackets shrink
    // on small rectangles.
    int size = viewWidth < viewHeight ? viewWidth : viewHeight;
    int maxLength = size / 8;
    float width = innerRect.right - innerRect.left;
    float height = innerRect.bottom - innerRect.top;
    float minLength = width < height ? width : height;
    int factor = 6;
    minLength = minLength / (float)factor;
    size = (int)minLength;
  	maxLength = size < maxLength ? size : maxLength;
  	cornerLength = maxLength;

  	return true;
	}

	public void setAccumulatedX(float accumulatedX) {
		this.accumulatedX = accumulatedX;
	}
	
	public void setAccumulatedY(float accumulatedY) {
		this.accumulatedY = accumulatedY;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
			
		// Needs gpuImageView set already; it builds a new filter from the current warp fields,
		// which are all zero at first.
		applyWarp(true);
		
		// Example: 4000x3000 gives 12,000,000 / 160000 = 75, so sizeFactor is about 8.66.
		float ratio = (this.bitmap.getWidth() * this.bitmap.getHeight()) / 160000.0f;
		sizeFactor = (float)Math.sqrt((double)ratio);
	}
	
  public void setCurrentScale(float scale) {
  	// Only stores the value; nothing is pushed to the GPU view until the next gesture.
  	scaleFactor = scale;
  }

  public float getScaleFactor() {
  	return scaleFactor;
  }
	
	public void setGPUImageView(GPUImageView gpuImageView) {
		
		this.gpuImageView = gpuImageView;
	}

	@Override
	public boolean onTouch(View view, final MotionEvent e) {
		
		if (touchMode == TouchMode.TOUCH_ZOOM) {
			
			// Every event goes to the scale detector first, so a pinch and the drag logic below
			// see the same stream.
			scaleDetector.onTouchEvent(e);

			// Handle touch events here...
			switch (e.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN: {

					dragging = true;
					int actionIndex = e.getActionIndex();
					float x = e.getX(actionIndex);
					float y = e.getY(actionIndex);
					lastTouch = new PointF(x, y);
					// Pending starts at the committed value, so a release with no move commits no
					// change.
					pendingX = accumulatedX;
					pendingY = accumulatedY;
					activePointerId = e.getPointerId(actionIndex);

					break;
				}

				// user touched second finger, ignore drag event...
				case MotionEvent.ACTION_POINTER_DOWN: {
					// A second finger stops the drag for the rest of the gesture, so ACTION_UP
					// commits only a one-finger drag.
					dragging = false;
					break;
				}

				case MotionEvent.ACTION_POINTER_UP: {
					dragging = false;
					break;
				}

				case MotionEvent.ACTION_UP: {
					if (dragging) {
						accumulatedX = pendingX;
						accumulatedY = pendingY;
					}
					// Reset so that the next gesture starts as a drag.
					dragging = true; // for next move
					break;
				}

				case MotionEvent.ACTION_MOVE: {

					if (!dragging) {
						return true;
					}

					// do not handle drag events with more than one pointer...
					if (e.getPointerCount() > 1) {
						return true;
					}

					int pointerIndex = e.findPointerIndex(activePointerId);

					int actionIndex = e.getActionIndex();
					if(actionIndex != pointerIndex) {
						return true;
					}

					// Coordinates are truncated to ints before the delta is taken.
					int x = (int)e.getX(pointerIndex);
					int y = (int)e.getY(pointerIndex);

					float offsetX = x - lastTouch.x;
					// screen y grows downwards, the GL translation upwards
					float offsetY = lastTouch.y - y;

					float normalizedDeltaX = offsetX / (float)viewWidth;
					float normalizedDeltaY = offsetY / (float)viewHeight;

					// the view spans 2 units in normalized device coordinates
					pendingX = accumulatedX + (normalizedDeltaX * 2.0f);
					pendingY = accumulatedY + (normalizedDeltaY * 2.0f);

          gpuImageView.setImageScaleAndTranslation(scaleFactor, pendingX, pendingY);
          gpuImageView.requestRender();
	  			break;
				}
			} // action

		} else {
			
			float x = e.getX();
			float y = e.getY();
      
      // Any touch outside zoom mode brings back an overlay hidden by hideOverlay.
      overlayHidden = false;

			// Handle touch events here...
			switch (e.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN: {

					dragging = true;
					int actionIndex = e.getActionIndex();
					lastTouch = new PointF(x, y);
					activeHandle = hitTestHandle(x, y);
					activePointerId = e.getPointerId(actionIndex);
					break;
				}

				// user touched second finger, ignore drag event...
				case MotionEvent.ACTION_POINTER_DOWN: {
					
					dragging = false;
					break;
				}

				case MotionEvent.ACTION_POINTER_UP: {
					
					dragging = false;
					break;
				}

				case MotionEvent.ACTION_UP: {
					
          // Any release after a handle was hit clears the warp, moved or not, since the filter
          // region was built from the old rectangle; the undo listener runs only if a warp was
          // active.
          if (activeHandle != -1) {
              
            if (undoListener != null && warpAmount != 0) {
                
            		undoListener.onCancel();
            }
                
            warpAmount = 0;
      	  	
      	  	if (warpSlider != null) {
                
      	  		warpSlider.setProgress(0.0);
      	  	}
          }
					break;
				}

				case MotionEvent.ACTION_MOVE: {

					if (!dragging) {
						return true;
					}

					// do not handle drag events for other pointers...
					int actionIndex = e.getActionIndex();
					int pointerIndex = e.findPointerIndex(activePointerId);
					if(actionIndex != pointerIndex) {
						return true;
					}

					float offsetX = x - lastTouch.x;
					float offsetY = y - lastTouch.y;

					// lastTouch advances only on an accepted move, so after a rejected resize the
					// next offset is measured from the last accepted point.
					if (moveHandle(activeHandle, offsetX, offsetY)) {
						invalidate();
						lastTouch = new PointF(x, y);
					}
					break;
				}

			}
			
			// Redraws after every event in this mode, even ones that changed nothing.
			invalidate();
		} // not TOUCH_ZOOM
		
		return true;
	}
	
	private void applyWarp(boolean init) {
		// init builds a new filter and installs it on the GPU view; otherwise the existing filter
		// is updated and a render requested, so it must follow an init call.
		if (init) {
			filter = new RectWarpFilter();
			filter.setOriginX(warpLeft);
			filter.setOriginY(warpTop);
			filter.setRectWidth(warpWidth);
			filter.setRectHeight(warpHeight);
			filter.setWarpScale(warpShift);
			gpuImageView.setFilter(filter);
		} else {
			filter.setOriginX(warpLeft);
			filter.setOriginY(warpTop);
			filter.setRectWidth(warpWidth);
			filter.setRectHeight(warpHeight);
			filter.setWarpScale(warpShift);
			gpuImageView.requestRender();
		}
	}
	

	
	public void setTouchMode(TouchMode mode) {
		touchMode = mode;
	}

	public void setUndoListener(CancelCallback undoListener) {
		
		this.undoListener = undoListener;
	}
	
	public void setWarpAmount(int amount) {
		
		float range = sizeFactor * 5.0f;
		float scale = (float)amount / 100.0f;
		// Values move one unit further from zero, and amount 0 gives +1. Example: sizeFactor 8.66,
		// amount 50 gives 43.3 * 0.5 + 1 = 22.65, and -50 gives -22.65.
		float value = (scale < 0.0f ? range * scale - 1.0f : range * scale + 1.0f);
		
		// Image centre in view pixels: the view centre shifted by translation times half the view
		// size; y is subtracted because GL y grows upwards.
		float centerXCurrent = centerX + (accumulatedX * (viewWidth / 2.0f));
		float centerYCurrent = centerY - (accumulatedY * (viewHeight / 2.0f));
		
		// remap into zoomed bitmap space a rect that matches the crop rect in the non zoomed space	
		float originX_zoomedSpace = centerXCurrent - (((float)bitmap.getWidth() / 2.0f) * scaleFactor / fitScaleX);
		float originY_zoomedSpace = centerYCurrent - (((float)bitmap.getHeight() / 2.0f) * scaleFactor / fitScaleY);

		// Converts a crop edge offset back into bitmap pixels. Example: a 4000-wide bitmap at
		// fitScale 3.70, scale 1 and no translation has origin 0, so left 324 maps to 1200 px and
		// warpLeft becomes 0.3.
		float originX = (cropRect.left - originX_zoomedSpace) / scaleFactor * fitScaleX;
		float originY = (cropRect.top - originY_zoomedSpace) / scaleFactor * fitScaleY;
		float width = (cropRect.right - originX_zoomedSpace) / scaleFactor * fitScaleX - originX;
		float height = (cropRect.bottom - originY_zoomedSpace) / scaleFactor * fitScaleY - originY;

    warpLeft = originX / (float)bitmap.getWidth();
    warpTop = originY / (float)bitmap.getHeight();
    warpWidth = width / (float)bitmap.getWidth();
    warpHeight = height / (float)bitmap.getHeight();
    warpShift = value / (float)bitmap.getWidth();
		
    
    applyWarp(false);
    // Stored after the filter update, for the next handle release to check.
    warpAmount = amount;
	}
	
  public void setWarpSlider(TwoWaySlider slider) {
  	
  	warpSlider = slider;
  }

}

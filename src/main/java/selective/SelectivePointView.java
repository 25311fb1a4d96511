/*
 * A touch overlay that lets the user drag a circular region over an image and pinch to resize it,
 * feeding the region to a GPU selective-adjust filter shown in a GPUImageView. setGPUImageView
 * must run before setBitmap, because setBitmap calls updateFilter(true), which builds the filter
 * and installs it on that view. The adjustment setters push new values only after that first
 * build. Drags move the pixel center, normalize it against the size recorded by the last onDraw
 * and re-run updateFilter(false). onDraw draws the ring and, while a color is sampled, a loupe
 * that magnifies the bitmap under the center.
 */
package selective;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.filter2.ScaleTranslateFilter;
import app.filter2.SelectiveAdjustFilter;
import app.gpu.effect.FilterRenderer;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.util.Utils;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The pixel center is created lazily on the first draw, since the view size is unknown before
 * then.
 */
public class SelectivePointView extends View implements View.OnTouchListener {

  // start with the center not initialized
  private boolean centerInitialized = false;
  private int innerWidth;
  private int innerHeight;
  private boolean showRing;

  /**
   * Recomputes the drawable area and the view-to-bitmap scale when the size
   * of this view changes.
   *
   * @param width  Width.
   * @param height Height.
   * @param oldWidth  Previous width.
   * @param oldHeight Previous height.
   */
  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    // innerWidth and innerHeight exclude padding, and the bitmap scales give bitmap pixels per
    // view pixel: a 2000-pixel-wide bitmap in a 1000-pixel inner width gives bitmapScaleX 2.0.
    // setBitmap repeats this computation, so whichever of the two runs last sets the scale.
    super.onSizeChanged(width, height, oldWidth, oldHeight);

    int horizontalPadding = getPaddingLeft() + getPaddingRight();
    int verticalPadding = getPaddingTop() + getPaddingBottom();

    innerWidth = width - horizontalPadding;
    innerHeight = height - verticalPadding;

    bitmapScaleX = (float) bitmapWidth / innerWidth;
    bitmapScaleY = (float) bitmapHeight / innerHeight;
  }

  // touch
  private PointF touchOrigin;
  /**
   * -1 means no pointer is being tracked yet; ACTION_DOWN sets the real id.
   */
  private int activePointerId = -1;
  /**
   * Gates ACTION_MOVE: once a second finger goes down or up this becomes false, and dragging stays
   * off until the next ACTION_DOWN.
   */
  private boolean touching = false;

  // image
  private Bitmap bitmap;
  private int bitmapWidth;
  private int bitmapHeight;
  private float bitmapScaleX;
  private float bitmapScaleY;

  // filter
  private SelectiveAdjustFilter selectiveFilter;

  private ScaleTranslateFilter imageSource;
  private float brightness;
  private float contrast;
  private boolean scaling;
  private float strokeWidth;
  private Paint ringPaint;
  private Paint centerDotPaint;
  private Paint innerRingPaint;
  private Paint crosshairPaint;
  private Bitmap filteredBitmap;
  private float exposure;
  private float saturation;
  private float hue;
  private Context context;
  public void hideRing() {
    showRing = false;
    invalidate();
  }
  public SelectivePointView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;

    // A View with no background skips onDraw unless this flag is cleared.
    setWillNotDraw(false);
    setOnTouchListener(this);

    brightness = 1.0f;
    contrast = 1.0f;
    exposure = 0.0f;
    saturation = 1.0f;
    hue = 0.0f;

    showRing = true;
    highlightEnabled = false;

    // initial radius ratios
    innerRadiusRatio = 200.0f / 1000;
    outerRadiusRatio = 350.0f / 1000;

    // Base ratios stay fixed so pinch scaling multiplies them by the cumulative zoomScale instead
    // of compounding on already scaled values.
    baseInnerRatio=innerRadiusRatio ;
    baseOuterRatio=outerRadiusRatio ;

    zoomScale=1f;

    scaleDetector = new ScaleGestureDetector(context,new ScaleListener());

    initPaints();
  }

  private PointF center;
  private PointF normalizedCenter;
  private float aspectRatio;
  private void initPaints() {
    strokeWidth = Utils.dpToPixelsWithContext(context,4);
    ringWidth = 2 * strokeWidth;
    // Alpha 0 marks "no sampled color"; onDraw draws the loupe only while alpha is above 0.
    sampledColor = Color.argb(0, 255, 255, 255);

    loupeRadius = Utils.dpToPixelsWithContext(context,50);
    ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    ringPaint.setColor(Color.argb(255, 255, 255, 255));
    ringPaint.setStyle(Paint.Style.STROKE);
    ringPaint.setStrokeWidth(strokeWidth);
    centerDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    centerDotPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    centerDotPaint.setStyle(Paint.Style.FILL);
    innerRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    innerRingPaint.setColor(Color.argb(255, 255, 255, 255));
    innerRingPaint.setStyle(Paint.Style.STROKE);
    innerRingPaint.setStrokeWidth(strokeWidth / 2);

    loupeRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    loupeRingPaint.setColor(sampledColor);
    loupeRingPaint.setStyle(Paint.Style.STROKE);
    loupeRingPaint.setStrokeWidth(ringWidth);

    crosshairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    crosshairPaint.setColor(Color.argb(255, 255, 255, 255));
    crosshairPaint.setStyle(Paint.Style.STROKE);
    crosshairPaint.setStrokeWidth(strokeWidth / 2);
  }

  /**
   * Resets the filter center to the middle of the image (0.5, 0.5) and builds the filter chain
   * from this bitmap; aspectRatio here is height over width.
   */
  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    aspectRatio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
    normalizedCenter = new PointF(0.5f, 0.5f);
    bitmapWidth = bitmap.getWidth();
    bitmapHeight = bitmap.getHeight();
    bitmapScaleX = (float) bitmapWidth / innerWidth;
    bitmapScaleY = (float) bitmapHeight / innerHeight;

    updateFilter(true);
  }

  public void setGPUImageView(GPUImageView gpuImageView) {
    this.gpuImageView = gpuImageView;
  }

  /**
   * Every adjustment setter stores its value, but pushes it only once imageSource exists, because
   * updateFilter(false) uses selectiveFilter, which is created only by the first build in
   * setBitmap.
   */
  public void setBrightness(float brightness) {
    this.brightness = brightness;
    if (imageSource != null) {
      updateFilter(false);
    }
  }

  public void setContrast(float contrast) {
    this.contrast = contrast;
    if (imageSource != null) {
      updateFilter(false);
    }
  }

  public void setExposure(float exposure) {
    this.exposure = exposure;
    if (imageSource != null) {
      updateFilter(false);
    }
  }

  public void setSaturation(float saturation) {
    this.saturation = saturation;
    if (imageSource != null) {
      updateFilter(false);
    }
  }

  public void setHue(float hue) {
    this.hue = hue;

    if (imageSource != null) {
      updateFilter(false);
    }
  }

  private boolean highlightEnabled;
  /**
   * With isFirst true, the bitmap is rendered once through a ScaleTranslateFilter into
   * filteredBitmap, a new SelectiveAdjustFilter is set up from that bitmap and installed on the
   * GPUImageView. Otherwise the existing filter gets the current center, radii and adjustments,
   * and a re-render is requested. The falloff is outer minus inner ratio, 0.35 - 0.2 = 0.15 at the
   * start.
   */
  public void updateFilter(boolean isFirst) {
    if (isFirst) {
      imageSource = new ScaleTranslateFilter();
      filteredBitmap = FilterRenderer.getInstance().renderBitmap(imageSource, bitmap);
      selectiveFilter = new SelectiveAdjustFilter();
      selectiveFilter.setBitmap(filteredBitmap);
      selectiveFilter.setAspectRatio(aspectRatio);
      selectiveFilter.setPtCenter(normalizedCenter);
      selectiveFilter.setExcludeRadius(outerRadiusRatio);
      selectiveFilter.setExcludeFallOff(this.outerRadiusRatio - this.innerRadiusRatio);
      selectiveFilter.setBrightness(brightness);
      selectiveFilter.setContrast(contrast);
      selectiveFilter.setExposure(exposure);
      selectiveFilter.setSaturation(saturation);
      selectiveFilter.setPreviewMode(0.0f);
      selectiveFilter.setHue(hue);

      gpuImageView.setFilter(selectiveFilter);
    } else {
      selectiveFilter.setAspectRatio(aspectRatio);
      selectiveFilter.setPtCenter(normalizedCenter);
      selectiveFilter.setExcludeRadius(outerRadiusRatio);
      selectiveFilter.setExcludeFallOff(this.outerRadiusRatio - this.innerRadiusRatio);
      selectiveFilter.setBrightness(brightness);
      selectiveFilter.setContrast(contrast);
      selectiveFilter.setExposure(exposure);
      selectiveFilter.setSaturation(saturation);
      selectiveFilter.setHue(hue);
      if (highlightEnabled) {
        selectiveFilter.setPreviewMode(1.0f);
      } else {
        selectiveFilter.setPreviewMode(0.0f);
      }

      gpuImageView.requestRender();
    }
  }

  public GPUImageFilter getAppliedFilter() {
    return selectiveFilter;
  }

  private GPUImageView gpuImageView;
  private int circleRadius;
  private float ringWidth;
  private int sampledColor;
  private float loupeRadius;
  private Paint loupeRingPaint;

  /**
   * Reinstalls the filter after something else replaced it on the GPUImageView, then pushes all
   * current values again.
   */
  public void attachFilter() {
    if (gpuImageView != null && selectiveFilter != null) {
      gpuImageView.setFilter(selectiveFilter);
      updateFilter(false);
    }
  }

  private float innerRadiusRatio, outerRadiusRatio,baseInnerRatio,baseOuterRatio;
  private int viewWidth;
  private int viewHeight;

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // get the view dimensions

    viewWidth = canvas.getWidth();
    viewHeight = canvas.getHeight();
    // initialize the centerpoint if this hasn't been done yet
    if (!centerInitialized) {
      center = new PointF(viewWidth / 2.0f, viewHeight / 2.0f);
      centerInitialized = true;
    }

    // draw the ring marking the extent of the modified area and the center handle
    int size = viewWidth >= viewHeight ? viewHeight : viewWidth;
    // The ring radius follows the smaller side: a 1080x1440 canvas with ratio 0.35 gives 378
    // pixels.
    circleRadius = (int) (size * outerRadiusRatio);

    if(showRing) {
      canvas.drawCircle(center.x, center.y, circleRadius, ringPaint);

      // viewWidth / 50 is integer division: 1080 gives a dot radius of 21 pixels, with a ring half
      // a stroke outside it.
      canvas.drawCircle(center.x, center.y, viewWidth / 50, centerDotPaint);
      canvas.drawCircle(center.x, center.y, viewWidth / 50 + strokeWidth / 2.0f, ringPaint);
    }

    if (Color.alpha(sampledColor) > 0) {
      loupeRingPaint.setColor(sampledColor);

      PointF loupePoint = new PointF();
      loupePoint.x = center.x;
      // The loupe sits 1.5 loupe radii above the center. If that would push its top edge past the
      // top of the view, it flips below. With radius 150 and center.y 200, 200 - 225 = -25 is
      // under 150, so y becomes 425.
      loupePoint.y = center.y - 3 * loupeRadius / 2;

      if (loupePoint.y < loupeRadius) {
        loupePoint.y = center.y + 3 * loupeRadius / 2;
      }

      canvas.drawCircle(loupePoint.x, loupePoint.y, loupeRadius + strokeWidth, loupeRingPaint);

      Path clipPath = new Path();
      clipPath.addCircle(loupePoint.x, loupePoint.y, loupeRadius, Path.Direction.CCW);

      canvas.save();
      canvas.clipPath(clipPath);

      // source area around the center in bitmap coordinates, clamped to the bitmap
      int left = (int) (center.x * bitmapScaleX - loupeRadius * bitmapScaleX);
      // First pass: a box of half-size loupeRadius scaled into bitmap pixels around the center,
      // clamped to the bitmap bounds.
      int top = (int) (center.y * bitmapScaleY - loupeRadius * bitmapScaleX);
      int right = (int) (center.x * bitmapScaleX + loupeRadius * bitmapScaleX);
      int bottom = (int) (center.y * bitmapScaleY + loupeRadius * bitmapScaleX);

      if (left < 0) left = 0;
      if (top < 0) top = 0;
      if (right >= bitmapWidth) right = bitmapWidth;
      if (bottom >= bitmapHeight) bottom = bitmapHeight;

      int w = right - left;
      int h = bottom - top;
      // Half of the smaller clamped side becomes the half-extent of a square source, recentered on
      // the center. The square maps onto the square destination without stretching and shrinks
      // near the image edges, which enlarges the magnification there.
      float loupeRect = (w < h) ? w / 2 : h / 2;

      left = (int) (center.x * bitmapScaleX - loupeRect);
      top = (int) (center.y * bitmapScaleY - loupeRect);
      right = (int) (center.x * bitmapScaleX + loupeRect);
      bottom = (int) (center.y * bitmapScaleY + loupeRect);

      Rect from = new Rect(left, top, right, bottom);
      Rect to = new Rect(
          (int) (loupePoint.x - loupeRadius),
          (int) (loupePoint.y - loupeRadius),
          (int) (loupePoint.x + loupeRadius),
          (int) (loupePoint.y + loupeRadius)
      );

      canvas.drawBitmap(bitmap, from, to, null);

      canvas.restore();

      // The crosshair arms together span a fifth of the loupe radius: 150 gives 30, so each line
      // runs 15 pixels on each side of the loupe center.
      int crosshairRadius = (int) loupeRadius / 5;
      canvas.drawLine(loupePoint.x - crosshairRadius / 2, loupePoint.y,
          loupePoint.x + crosshairRadius / 2, loupePoint.y,
          crosshairPaint);
      canvas.drawLine(loupePoint.x, loupePoint.y - crosshairRadius / 2,
          loupePoint.x, loupePoint.y + crosshairRadius / 2,
          crosshairPaint);
    }
  }

  private ScaleGestureDetector scaleDetector;
  private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
  {

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      scaling = true ;
      // zoomScale is never reset, so it accumulates across pinches: factors 1.2 then 1.5 give 1.8,
      // and the outer ratio becomes 0.35 * 1.8 = 0.63.
      zoomScale *= detector.getScaleFactor();

      outerRadiusRatio = baseOuterRatio * zoomScale;
      innerRadiusRatio = baseInnerRatio * zoomScale;

      updateFilter(false);
      invalidate();

      return true;
    }
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      scaling = true ;
      return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
      scaling = false ;
      super.onScaleEnd(detector);
    }

  }

  private float zoomScale;
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Every event reaches the scale detector first, so a pinch is recognized even while the switch
    // below ignores it.
    scaleDetector.onTouchEvent(event);

    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        touching = true;
        showRing = true;
        int index = event.getActionIndex();
        touchOrigin = new PointF(event.getX(index), event.getY(index));
        activePointerId = event.getPointerId(index);
        break;
      case MotionEvent.ACTION_UP:
        touching = true;
        // Clearing the sampled color hides the loupe on the redraw at the end of this method.
        sampledColor = Color.argb(0, 255, 255, 255);
        break;
      case MotionEvent.ACTION_POINTER_UP:
        touching = false;
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        touching = false;
        break;
      case MotionEvent.ACTION_MOVE:
        if (!touching) {
          return true;
        }

        // findPointerIndex returns -1 when the tracked pointer is gone. getActionIndex is 0 for
        // ACTION_MOVE, so the move is applied only while the tracked pointer is at index 0. Both
        // early returns skip the invalidate below.
        final int pointerIndex = event.findPointerIndex(activePointerId);

        if (event.getActionIndex() != pointerIndex) {
          return true;
        }

        int currentX = (int) event.getX(pointerIndex);
        int currentY = (int) event.getY(pointerIndex);

        // The drag is relative: the center moves by the finger's change since the last event
        // rather than jumping under the finger.
        float dx = currentX - touchOrigin.x;
        float dy = currentY - touchOrigin.y;

        center.x += dx;
        center.y += dy;

        sampleColor((int) center.x, (int) center.y);

        // The filter takes the center as a fraction of the view size, e.g. (540, 720) in a
        // 1080x1440 view becomes (0.5, 0.5).
        normalizedCenter = new PointF(center.x / viewWidth, center.y / viewHeight);
        updateFilter(false);

        touchOrigin = new PointF(currentX, currentY);
        break;
    }

    invalidate();

    return true;
  }

  private void sampleColor(int tx, int ty) {
    // adjust touch coordinate to bitmap sampling scale
    float ax = tx * bitmapScaleX;
    float ay = ty * bitmapScaleY;

    if (ax < 0 || ax >= bitmapWidth || ay < 0 || ay >= bitmapHeight) {
      sampledColor = Color.argb(0, 255, 255, 255);
      return;
    }

    int color = bitmap.getPixel((int) ax, (int) ay);

    int r = Color.red(color);
    int g = Color.green(color);
    int b = Color.blue(color);

    // Alpha is forced to 255 so the loupe ring shows even over transparent pixels; an alpha of 0
    // would hide the loupe.
    sampledColor = Color.argb(255, r, g, b);
  }


}

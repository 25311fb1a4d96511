/*
 * Draws an interactive shape overlay over an image and turns touch gestures into the parameters of
 * a GPUImageDuoMaskFilter. setBitmap stores the image size and aspect ratio. onSizeChanged derives
 * the image-to-view scale and the starting radii, and the first drawOverlay places the center in
 * the middle of the view. Single-finger events go through handleTouch, which hit-tests handles and
 * edges and then resizes the shape, changes edgeScale, or moves the center. Two-finger gestures
 * from TwoFingerGestureDetector build up temporary rotation, translation and pinch values, and
 * onScaleEnd folds them into the base fields. Most changes end in updateMask, which recomputes the
 * handles, sets the mask type, radii, center and angle on the filter, and asks the callback to
 * apply it.
 */
package com.altarel.photo.filter.editor.view.duo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.customfilter.duomaskfilters.GPUImageDuoMaskFilter;
import com.altarel.photo.filter.editor.customfilter.duomaskfilters.GPUImageDuoMaskFilter.DuoMaskType;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.util.Vector2D;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import app.auth.TwoFingerGestureDetector;

/**
 * Interactive overlay for duo-tone mask control with multiple modes.
 */
public class DuoOverlayView2 extends View implements View.OnTouchListener {

   /**
    * When false, onDraw skips the overlay entirely; setVisible is the only setter.
    */
   private boolean visible = true;
   private TwoFingerGestureDetector gestureDetector;
   /**
    * Flipped by toggleMaskInvert and passed straight to the filter's invert flag.
    */
   private boolean maskInverted = false;
   /**
    * Makes onSizeChanged initialize the radii only once, so later size changes keep the radii the
    * user has adjusted.
    */
   private boolean sized = false;

    // Handle appearance and behavior
   private int touchRadius;
   /**
    * Lower bound used by clampScale: a pinch may not shrink the pinched radius below this pixel
    * length.
    */
   private static final int MIN_HANDLE_SIZE = Utils.dpToPixelsApp(25);
   /**
    * Base distance that the start and end handles sit beyond the shape's top and bottom midpoints;
    * updateHandles adds the edgeScale-based offset to it.
    */
   private static final int HANDLE_OFFSET = Utils.dpToPixelsApp(10);

   private Bitmap bitmap;
   private GPUImageView gpuImageView;
   private GPUImageDuoMaskFilter maskFilter;

   private Paint outlinePaint;
   private Paint fillPaint;
   private float strokeWidth;

   /**
    * Shape center in view pixels, without the live two-finger translation (gestureDx/gestureDy).
    * It stays null until the first drawOverlay.
    */
   private PointF center;
   /**
    * Center in image-relative coordinates, where 0 to 1 spans the fitted image, as produced by
    * toNormalized. The filter receives it through setExcludeCirclePoint, and setBitmap resets it
    * to 0.5,0.5.
    */
   private PointF normalizedCenter;
   /**
    * Half-axes in view pixels before pinchScale is applied; circleRadius replaces both in circle
    * mode.
    */
   private float radiusX, radiusY, circleRadius;

   /**
    * Captured as radiusY * edgeScale on ACTION_DOWN; handle drags compute the new edgeScale
    * relative to it.
    */
   private float startLength;

   /**
    * Image height divided by width; onSizeChanged uses it to derive radiusY from radiusX.
    */
   private float aspectRatio;
   private float rotation; // in radians

   /**
    * Recomputed by updateHandles in rotated view coordinates: the midpoints of the left and right
    * sides, and the handles beyond the top and bottom sides.
    */
   private Point startEdgeMid = null;
   private Point endEdgeMid = null;
   private Point startHandle = null;
   private Point endHandle = null;

   /**
    * Set by hitTest on ACTION_DOWN and read on every move. When all are false, a drag moves the
    * center instead.
    */
   private boolean hitStartEdge = false;
   private boolean hitEndEdge = false;
   private boolean hitStartHandle = false;
   private boolean hitEndHandle = false;
   /**
    * Set by the first drawOverlay, which runs once the view size and panRangeX are known.
    */
   private boolean initialized = false;

   /**
    * Previous move position, used for per-event deltas. downTouch keeps the down position for
    * cumulative handle drags.
    */
   private PointF lastTouch;
   private PointF downTouch;     // 起始触点
   private int activePointerId = MotionEvent.INVALID_POINTER_ID;
   /**
    * Cleared when a second finger lands, so single-finger edits pause. ACTION_DOWN and ACTION_UP
    * set it again.
    */
   private boolean isTracking = false;
   /**
    * True between a move and the next up. drawOverlay uses it to swap the outline and fill colors.
    */
   private boolean isMoving = false;
   /**
    * Cleared by hideControls; ACTION_DOWN and setMode set it again.
    */
   private boolean controlsVisible = true;

   // Duo mode selection
   public enum DuoMode {DUO_NONE, DUO_CIRCLE, DUO_LINEAR, DUO_ELLIPSE, DUO_MIRROR, DUO_RECTANGLE, DUO_FOREGROUND}

   private DuoMode duoMode;

   /**
    * Bitmap size in image pixels, copied in setBitmap.
    */
   private int imageWidth, imageHeight;
   /**
    * Ratio of the feather or handle distance to the radius. Drags floor it at 0.2 in LINEAR mode
    * and 1.2 in other modes, and setMode shifts it by 1 when entering or leaving LINEAR.
    */
   private float edgeScale = 1.2f;
   /**
    * Outer feather ratio used only in circle mode; setMode resets it to 1.2.
    */
   private float circleScale = 1.2f;

   /**
    * Supplies the mask filter and receives applyDuoMode after every updateMask.
    */
   private DuoMaskView callback;
   private Path linePath;

   /**
    * Four rotated corners in the order top-right, top-left, bottom-left, bottom-right.
    * updateHandles and drawOverlay depend on these indices.
    */
   private ArrayList<Point> cornerPoints = new ArrayList<Point>();

   private PhotoEditorBaseActivity editorActivity;

   /**
    * A quarter of the bitmap width, used only to size circlePath.
    */
   private int dotWidth, dotHeight;

   private Path circlePath;
   private Paint pathPaint;

   // Gesture handling
   private float gestureRotation = 0f;
   /**
    * Live translation from the current two-finger gesture. Drawing and the mask add it to center,
    * and onScaleEnd folds it in and zeroes it.
    */
   private float gestureDx = 0f;
   private float gestureDy = 0f;
   private float pinchScale = 1f;
   /**
    * Middle of the padded content area. toNormalized and clampCenter use it as the center of the
    * fitted image.
    */
   private float centerX = 0;
   private float centerY = 0;

   /**
    * Image pixels per view pixel. onSizeChanged sets both to the same value so the image keeps its
    * proportions.
    */
   private float scaleXFactor = 1f;
   private float scaleYFactor = 1f;

   /**
    * Constructor initializes the view, the gesture detector and the mask filter.
    */
   public DuoOverlayView2(Context context, ToolFragment toolFragment, DuoMaskView callback) {
      // Passes a null AttributeSet, so the view is meant to be created in code rather than
      // inflated.
      super(context, null);
      new Handler(Looper.getMainLooper());
      // The context must be a PhotoEditorBaseActivity, or this cast throws ClassCastException.
      editorActivity = (PhotoEditorBaseActivity) context;
      this.callback = callback;
      // Views skip onDraw by default; clearing this flag lets the overlay render.
      setWillNotDraw(false);
      this.pinchScale = 1f;
      duoMode = DuoMode.DUO_NONE;
      gestureDetector = new TwoFingerGestureDetector(context, new TouchGestureListener());
      // The callback must return a GPUImageDuoMaskFilter, or the cast fails.
      maskFilter = (GPUImageDuoMaskFilter) callback.createMaskFilter();
      // Must run after editorActivity is set, because initPaints uses it for dp conversion and
      // colors.
      initPaints();

   }

   /**
    * Sets the feather ratios, then the geometry. Circle mode with circleScale 1.2 gives an inner
    * ratio of 0.8 and an outer ratio of 1.2. With edgeScale 1.9, the inner ratio 0.1 is raised to
    * the floor of 0.2. LINEAR passes edgeScale for both ratios.
    */
   private void updateFilter(float aRadius, float bRadius) {
      if (duoMode == DuoMode.DUO_LINEAR) {
         maskFilter.setInnerRadiusRatio(edgeScale);
         maskFilter.setOuterRadiusRatio(edgeScale);
      } else {
         if (duoMode == DuoMode.DUO_CIRCLE) {
            float innerRadius = 1.0f - (circleScale - 1.0f);
            if (innerRadius < 0.2f) {
               innerRadius = 0.2f;
            }
            maskFilter.setInnerRadiusRatio(innerRadius);
            maskFilter.setOuterRadiusRatio(circleScale);
         } else {
            float innerRadius = 1.0f - (edgeScale - 1.0f);
            if (innerRadius < 0.2f) {
               innerRadius = 0.2f;
            }
            maskFilter.setInnerRadiusRatio(innerRadius);
            maskFilter.setOuterRadiusRatio(edgeScale);
         }
      }

      // Multiplying by scaleXFactor converts the radii from view pixels to image pixels: with a
      // factor of 2, a 100-pixel on-screen radius becomes 200 image pixels.
      maskFilter.setWidth(imageWidth);
      maskFilter.setHeight(imageHeight);
      maskFilter.setARadius(aRadius * scaleXFactor);
      maskFilter.setBRadius(bRadius * scaleYFactor);
      maskFilter.setExcludeCirclePoint(normalizedCenter);
      // Passes the total of the committed and live rotation with its sign flipped, the opposite
      // sign of the one drawEllipse uses for canvas.rotate.
      maskFilter.setAngle(-(rotation + gestureRotation));
   }

   /**
    * Performs hit testing for handles and edges.
    */
   private void hitTest(int ex, int ey) {
      // Until updateHandles has produced the edge midpoints, returns without touching the hit
      // flags.
      if (!(startEdgeMid != null && endEdgeMid != null)) return;

      hitStartEdge = false;
      hitEndEdge = false;
      hitStartHandle = false;
      hitEndHandle = false;

      // Circle mode clears every flag, so any drag moves the center.
      if (duoMode == DuoMode.DUO_CIRCLE) {
         return; // No edge/handle hits in CIRCLE mode
      }

      // Compares squared distances, so no square root is needed. The math is int, matching the
      // Point fields.
      int dStartEdge = (ex - startEdgeMid.x) * (ex - startEdgeMid.x) + (ey - startEdgeMid.y) * (ey - startEdgeMid.y);
      int dEndEdge = (ex - endEdgeMid.x) * (ex - endEdgeMid.x) + (ey - endEdgeMid.y) * (ey - endEdgeMid.y);
      int dStartHandle = (ex - startHandle.x) * (ex - startHandle.x) + (ey - startHandle.y) * (ey - startHandle.y);
      int dEndHandle = (ex - endHandle.x) * (ex - endHandle.x) + (ey - endHandle.y) * (ey - endHandle.y);
      int dCenter = (ex - (int) center.x) * (ex - (int) center.x) + (ey - (int) center.y) * (ey - (int) center.y);

      // Edges compete only in ELLIPSE and RECTANGLE. In other modes minDist starts at
      // Integer.MAX_VALUE, so only the handles and the center are candidates.
      int minDist = Integer.MAX_VALUE;
      if (duoMode == DuoMode.DUO_ELLIPSE || duoMode == DuoMode.DUO_RECTANGLE) {
         minDist = dStartEdge < dEndEdge ? dStartEdge : dEndEdge;
      }
      if (dStartHandle < minDist) {
         minDist = dStartHandle;
      }
      if (dEndHandle < minDist) {
         minDist = dEndHandle;
      }
      // The center competes too, so a touch nearer the center than any handle leaves every flag
      // false, and handleTouch then moves the shape.
      if (dCenter < minDist) {
         minDist = dCenter;
      }

      // With touchRadius 50, the threshold is 2500, so a hit must be less than 50 pixels away.
      // When distances tie, more than one flag can be set.
      if (minDist < touchRadius * touchRadius) {
         if (duoMode == DuoMode.DUO_ELLIPSE || duoMode == DuoMode.DUO_RECTANGLE) {
            hitStartEdge = (minDist == dStartEdge);
            hitEndEdge = (minDist == dEndEdge);
         }
         hitStartHandle = (minDist == dStartHandle);
         hitEndHandle = (minDist == dEndHandle);
      }
   }

   private void drawEllipse(Canvas canvas) {
      // Includes the live pinchScale, so the oval follows the fingers before onScaleEnd commits
      // the pinch.
      float aRadius = radiusX * pinchScale;
      float bRadius = radiusY * pinchScale;

      // Center shifted by the current gesture translation
      Point offsetPoint = new Point((int) (center.x + gestureDx), (int) (center.y + gestureDy));

      // Update RectF for the ellipse
      RectF ellipseRect = new RectF();
      Point topRightPoint = new Point((int) (offsetPoint.x + aRadius), (int) (offsetPoint.y - bRadius));
      Point topLeftPoint = new Point((int) (offsetPoint.x - aRadius), (int) (offsetPoint.y - bRadius));
      Point bottomLeftPoint = new Point((int) (offsetPoint.x - aRadius), (int) (offsetPoint.y + bRadius));
      Point bottomRightPoint = new Point((int) (offsetPoint.x + aRadius), (int) (offsetPoint.y + bRadius));
      // The rectangle's centerX and centerY equal the translated center, which serves as the
      // rotation pivot below.
      ellipseRect.set(topRightPoint.x, topLeftPoint.y, bottomLeftPoint.x, bottomRightPoint.y);
      canvas.save();
      // save and restore keep the rotation from affecting the markers drawn after the oval.
      canvas.rotate((float) Math.toDegrees(rotation + gestureRotation), ellipseRect.centerX(), ellipseRect.centerY());
      canvas.drawOval(ellipseRect, outlinePaint);
      canvas.restore();
   }


   private PointF toNormalized(float screenX, float screenY) {
      // imgLeft and imgTop are the top-left corner of the fitted image in view coordinates. For a
      // 1000x800 view and a 2000x1000 image, the scale is 2, imgLeft is 500-500=0 and imgTop is
      // 400-250=150. The view point (500,400) then maps to (0.5,0.5).
      float imgLeft = centerX - imageWidth / 2f / scaleXFactor;
      float imgTop = centerY - imageHeight / 2f / scaleYFactor;
      float nx = (screenX - imgLeft) * scaleXFactor / imageWidth;
      float ny = (screenY - imgTop) * scaleYFactor / imageHeight;
      return new PointF(nx, ny);
   }

   /**
    * Initializes the paint objects for drawing.
    */
   private void initPaints() {
      // Switches to software rendering because many Android versions draw setShadowLayer on shapes
      // only in the software pipeline.
      setLayerType(LAYER_TYPE_SOFTWARE, null);
      strokeWidth = Utils.dpToPixelsWithContext(editorActivity, 3);

      outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      outlinePaint.setColor(Color.argb(255, 255, 255, 255));
      outlinePaint.setStyle(Paint.Style.STROKE);
      // The outline is 85% of the 3 dp stroke and has a soft dark shadow so it stays visible on
      // light images.
      outlinePaint.setStrokeWidth(strokeWidth * 0.85f);
      outlinePaint.setShadowLayer(5.0f, 2.0f, 2.0f, ContextCompat.getColor(editorActivity, R.color.black_alfa_50));

      fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      fillPaint.setColor(Color.argb(255, 255, 255, 255));
      fillPaint.setStyle(Paint.Style.FILL);
   }

   /**
    * Limits the point to the fitted image rectangle, from imgLeft to imgLeft+panRangeX
    * horizontally and similarly vertically. It changes the passed object and returns it. In the
    * 1000x800 example, x stays in 0..1000 and y in 150..650.
    */
   private PointF clampCenter(PointF c) {
      float imgLeft = centerX - imageWidth / 2f / scaleXFactor;
      float imgTop = centerY - imageHeight / 2f / scaleYFactor;

      if (c.x < imgLeft) c.x = imgLeft;
      else if (c.x > (imgLeft + panRangeX)) c.x = imgLeft + panRangeX;

      if (c.y < imgTop) c.y = imgTop;
      else if (c.y > (imgTop + panRangeY)) c.y = imgTop + panRangeY;
      return c;
   }

   /**
    * Sets a floor but no ceiling: the minimum scale is MIN_HANDLE_SIZE divided by the radius being
    * pinched. If MIN_HANDLE_SIZE were 50 pixels and radiusX 200, pinchScale could not drop below
    * 0.25.
    */
   private float clampScale(float scale) {
      float minAllowedScale;
      if (this.duoMode == DuoMode.DUO_CIRCLE) {
         minAllowedScale = MIN_HANDLE_SIZE / circleRadius;
      } else {
         minAllowedScale = MIN_HANDLE_SIZE / radiusX;
      }

      if (scale < minAllowedScale) return minAllowedScale;
      return scale;
   }

   /**
    * Rotates a point around a pivot.
    */
   private Point rotatePoint(Point p, Point pivot, float angle) {
      // Standard 2D rotation about the pivot, with the result truncated to int. Rotating (10,0)
      // about (0,0) by PI/2 gives (0,10), because the tiny cosine term truncates to 0.
      Point rotatedPoint = new Point();
      double offsetX = p.x - pivot.x;
      double offsetY = p.y - pivot.y;
      double xAfterRotation = offsetX * Math.cos(angle) - offsetY * Math.sin(angle);
      double yAfterRotation = offsetX * Math.sin(angle) + offsetY * Math.cos(angle);
      rotatedPoint.x = (int) (xAfterRotation + pivot.x);
      rotatedPoint.y = (int) (yAfterRotation + pivot.y);
      return rotatedPoint;
   }

   /**
    * Takes the half-width and half-height of the shape, with pinch applied when called from
    * updateMask. It rebuilds the rotated corners, the side midpoints and the two outer handles
    * from center plus the live gesture translation.
    */
   private void updateHandles(float imgAreaWidthHalf, float imgAreaHeightHalf) {
       if (center == null) return;
       // Cleared and refilled on every call, so the list always holds exactly four corners once
       // center exists.
       cornerPoints.clear();

       Point offsetPoint = new Point((int) (center.x + gestureDx), (int) (center.y + gestureDy));
       Point topRight = new Point((int) (offsetPoint.x + imgAreaWidthHalf), (int) (offsetPoint.y - imgAreaHeightHalf));
       Point topLeft = new Point((int) (offsetPoint.x - imgAreaWidthHalf), (int) (offsetPoint.y - imgAreaHeightHalf));
       Point bottomLeft = new Point((int) (offsetPoint.x - imgAreaWidthHalf), (int) (offsetPoint.y + imgAreaHeightHalf));
       Point bottomRight = new Point((int) (offsetPoint.x + imgAreaWidthHalf), (int) (offsetPoint.y + imgAreaHeightHalf));

       cornerPoints.add(topRight);
       cornerPoints.add(topLeft);
       cornerPoints.add(bottomLeft);
       cornerPoints.add(bottomRight);

       // Rotates every corner about the translated center by the total of the committed and live
       // rotation.
       for (int idx = 0; idx < cornerPoints.size(); idx++) {
           Point cornerPoint = cornerPoints.get(idx);
           Point rotatedCorner = rotatePoint(cornerPoint, new Point(offsetPoint.x, offsetPoint.y), rotation + gestureRotation);
           cornerPoints.set(idx, rotatedCorner);
       }
       // startEdgeMid is the midpoint of top-left and bottom-left, the left side before rotation.
       // endEdgeMid is the midpoint of the right side.
       startEdgeMid = new Point((cornerPoints.get(1).x + cornerPoints.get(2).x) / 2, (cornerPoints.get(1).y + cornerPoints.get(2).y) / 2);
       endEdgeMid = new Point((cornerPoints.get(0).x + cornerPoints.get(3).x) / 2, (cornerPoints.get(0).y + cornerPoints.get(3).y) / 2);
       // start and end are the midpoints of the top and bottom sides. The handles are pushed
       // outward from them.
       PointF start = new PointF((cornerPoints.get(0).x + cornerPoints.get(1).x) / 2f, (cornerPoints.get(0).y + cornerPoints.get(1).y) / 2f);
       PointF end = new PointF((cornerPoints.get(2).x + cornerPoints.get(3).x) / 2f, (cornerPoints.get(2).y + cornerPoints.get(3).y) / 2f);
       // The handle distance grows with edgeScale above 1. With a half-height of 100 and edgeScale
       // 1.2, it is 20 plus HANDLE_OFFSET. In LINEAR mode edgeScale can fall below 1, which makes
       // this term negative.
       float scale = imgAreaHeightHalf * (edgeScale - 1);
       double scaleX = HANDLE_OFFSET + scale;
       double scaleY = HANDLE_OFFSET + scale;
       // Equivalent to (scale*sin θ, -scale*cos θ). At θ=0 it is (0,-scale), so startHandle sits
       // above the top midpoint and endHandle sits below the bottom one.
       float dirX = (float) (-scaleX * Math.cos(rotation + gestureRotation + Math.PI / 2));
       float dirY = (float) (-scaleY * Math.sin(rotation + gestureRotation + Math.PI / 2));

       startHandle = new Point((int) (start.x + dirX), (int) (start.y + dirY));
       endHandle = new Point((int) (end.x - dirX), (int) (end.y - dirY));
   }

   /**
    * Creates linePath, which drawOverlay reuses for the chevrons, so it must run before the first
    * draw. setBitmap calls it.
    */
   private void initCirclePath() {
      linePath = new Path();
      pathPaint = new Paint();
      float pathStrokeWidth = Utils.dpToPixelsWithContext(editorActivity, 4);

      pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      pathPaint.setColor(Color.argb(255, 255, 255, 255));
      pathPaint.setStyle(Paint.Style.STROKE);
      pathPaint.setStrokeWidth(pathStrokeWidth);
      circlePath = new Path();
      // Uses integer halves of dotWidth, so an odd width is rounded down.
      circlePath.addCircle(dotWidth / 2, dotHeight / 2, dotWidth / 2, Path.Direction.CCW);
   }

   /**
    * Sets visible state of overlay.
    */
   public void setVisible(boolean visibility) {
      this.visible = visibility;
      invalidate();
   }

   public void hideControls() {
      // drawOverlay returns early until ACTION_DOWN or setMode sets controlsVisible again. The
      // mask is still applied.
      controlsVisible = false;
      invalidate();
   }

   // Touch handling methods
   public boolean handleTouch(View view, MotionEvent motionEvent) {
      final int action = motionEvent.getAction();
      // Masking removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match regardless of
      // which finger caused them.
      final int actionCode = action & MotionEvent.ACTION_MASK;
      int x;
      int y;
      switch (actionCode) {
         case MotionEvent.ACTION_DOWN:
            // A new gesture re-enables tracking and shows the controls.
            isTracking = true;
            controlsVisible = true;
            final int pointerIndex0 = motionEvent.getActionIndex();
            lastTouch = new PointF(motionEvent.getX(pointerIndex0), motionEvent.getY(pointerIndex0));
            downTouch = new PointF(lastTouch.x, lastTouch.y);
            activePointerId = motionEvent.getPointerId(pointerIndex0);
            // Decides, once per gesture, whether the drag resizes an edge, moves a handle or moves
            // the center.
            hitTest((int) motionEvent.getX(pointerIndex0), (int) motionEvent.getY(pointerIndex0));
            // Baseline for handle drags: the current handle extent in pixels.
            startLength = radiusY * edgeScale;
            break;


         case MotionEvent.ACTION_POINTER_DOWN:
            // A second finger hands control to the gesture detector. Single-finger moves are
            // ignored until tracking is set again.
            isTracking = false;
            break;

         case MotionEvent.ACTION_MOVE:
            isMoving = true;
            if (!isTracking) return true;

            final int pointerIndex1 = motionEvent.findPointerIndex(activePointerId);
            // Applies a move only when the tracked pointer's index matches the event's action
            // index. Otherwise the event is consumed without any edit.
            if (motionEvent.getActionIndex() != pointerIndex1) {
               return true;
            }
            x = (int) motionEvent.getX(pointerIndex1);
            y = (int) motionEvent.getY(pointerIndex1);
            // Edge and center drags use per-event deltas. Handle drags use the total offset since
            // ACTION_DOWN, so rounding does not add up.
            float dx = x - lastTouch.x;
            float dy = y - lastTouch.y;
            float dxDown = x - downTouch.x;
            float dyDown = y - downTouch.y;
            if (hitStartEdge || hitEndEdge || hitStartHandle || hitEndHandle) {
               // Projects the step onto the shape's rotated x axis; at rotation 0, a step of (5,3)
               // gives 5. Dragging the left edge leftward gives a negative value and grows
               // radiusX. The value is truncated to int before it is applied.
               double projection = dx * Math.cos(rotation + gestureRotation) + dy * Math.sin(rotation + gestureRotation);
               if (hitStartEdge) {
                  radiusX -= (int) projection;
               } else if (hitEndEdge) {
                  radiusX += (int) projection;
               } else {
                  if (hitStartHandle) {
                     // Projects the total drag onto the axis at θ+PI/2, which at θ=0 is dyDown.
                     // With radiusY 100 and edgeScale 1.2, startLength is 120. Dragging up 30
                     // pixels gives (120+30)/100 = 1.5.
                     double downProjection = dxDown * Math.cos(rotation + gestureRotation + Math.PI / 2) + dyDown * Math.sin(rotation + gestureRotation + Math.PI / 2);
                     edgeScale = (startLength - (float) downProjection) / radiusY;
                     if (duoMode == DuoMode.DUO_LINEAR) {
                        if (edgeScale < 0.2f) edgeScale = 0.2f;
                     } else if (duoMode == DuoMode.DUO_CIRCLE) {
                        if (circleScale < 1.2f) circleScale = 1.2f;
                     } else if (edgeScale < 1.2f) edgeScale = 1.2f;
                  } else {
                     // Uses the opposite axis, so at θ=0 dragging the lower handle down 30 pixels
                     // also adds 30 to startLength.
                     double downProjection = dxDown * Math.cos(rotation + gestureRotation - Math.PI / 2) + dyDown * Math.sin(rotation + gestureRotation - Math.PI / 2);
                     edgeScale = (startLength - (float) downProjection) / radiusY;
                     if (duoMode == DuoMode.DUO_LINEAR) {
                        if (edgeScale < 0.2f) edgeScale = 0.2f;
                     } else if (duoMode == DuoMode.DUO_CIRCLE) {
                        if (circleScale < 1.2f) circleScale = 1.2f;
                     } else if (edgeScale < 1.2f) edgeScale = 1.2f;
                  }

               }
            } else if (center != null) {
               // No handle or edge was hit, so the center follows the finger. It is clamped to the
               // image and its normalized form is refreshed for the filter.
               center.x += dx;
               center.y += dy;
               center = clampCenter(center);
               normalizedCenter = toNormalized(center.x, center.y);
            }
            // Recomputes the handles and pushes the filter on every move, so the preview follows
            // the drag.
            updateMask(false);

            // Updated only after the edit, so the next delta is measured from this event.
            lastTouch = new PointF(x, y);
            break;

         case MotionEvent.ACTION_UP:
            isMoving = false;
            // Lifting the last finger re-enables tracking and pushes the final state once more.
            isTracking = true;
            updateMask(false);
            break;

         case MotionEvent.ACTION_POINTER_UP:
            isMoving = false;
            isTracking = false;
            break;
      }
      // Every event triggers a redraw, and the method always returns true to consume it.
      invalidate();
      return true;
   }

   public void drawOverlay(Canvas canvas) {
      // Nothing is drawn in NONE or FOREGROUND, and the first-draw setup below is also postponed
      // until another mode is chosen.
      if (duoMode == DuoMode.DUO_NONE || duoMode == DuoMode.DUO_FOREGROUND) return; // No drawing in NONE or FOREGROUND modes

      // Runs on the first draw of a shape mode, when the view size is known. It centers the shape
      // and sets touchRadius to a tenth of the displayed image width, for example 100 for a
      // panRangeX of 1000.
      if (!initialized) {
         this.center = new PointF(viewWidth / 2f, viewHeight / 2f);
         initialized = true;
         touchRadius = (int) (panRangeX / 10);
         updateHandles(radiusX, radiusY);
         updateMask(false);
      }
      // Placed after the setup so hidden controls still get the shape centered.
      if (!controlsVisible) return;
      // Draw center anchor circle
      float cx = center.x + gestureDx;
      float cy = center.y + gestureDy;

      // The colors swap while moving: a white outline with a tinted fill becomes a tinted outline
      // with a white fill when idle.
      outlinePaint.setColor(isMoving ? Color.WHITE : ContextCompat.getColor(editorActivity, R.color.svg_icon_color));
      fillPaint.setColor(!isMoving ? ContextCompat.getColor(editorActivity, R.color.svg_icon_color) : Color.WHITE);

      // Draw center handle only outside LINEAR mode
      if (controlsVisible && duoMode != DuoMode.DUO_LINEAR) {
         canvas.drawCircle(cx, cy, strokeWidth * 2.5f, fillPaint);
      }

      if (duoMode == DuoMode.DUO_LINEAR) {
         // The line extends panRangeX on each side of the center along the rotation, so it covers
         // the image at any angle.
         float dx = (float) (panRangeX * Math.cos(rotation + gestureRotation));
         float dy = (float) (panRangeX * Math.sin(rotation + gestureRotation));
         canvas.drawLine(cx + dx, cy + dy, cx - dx, cy - dy, outlinePaint);
         double angle;
         // Chevron size is panRangeX/25. At rotation 0, ax2 and bx2 are diagonals and mx2,my2 is
         // (0,-size). The start chevron therefore points up with its tip one size above
         // startHandle, and the end chevron mirrors it downward.
         double offsetScale = panRangeX / 25f;
         angle = rotation + gestureRotation - Math.PI / 4;
         float ax2 = (float) (offsetScale * Math.cos(angle));
         float ay2 = (float) (offsetScale * Math.sin(angle));
         angle = rotation + gestureRotation + Math.PI / 4;
         float bx2 = (float) (offsetScale * Math.cos(angle));
         float by2 = (float) (offsetScale * Math.sin(angle));
         angle = rotation + gestureRotation + Math.PI / 2;
         float mx2 = (float) -(offsetScale * Math.cos(angle));
         float my2 = (float) -(offsetScale * Math.sin(angle));
         linePath.reset();
         linePath.moveTo(startHandle.x + mx2 - ax2, startHandle.y + my2 - ay2);
         linePath.lineTo(startHandle.x + mx2, startHandle.y + my2);
         linePath.lineTo(startHandle.x + mx2 + bx2, startHandle.y + my2 + by2);
         canvas.drawPath(linePath, outlinePaint);
         linePath.reset();
         linePath.moveTo(endHandle.x - mx2 + ax2, endHandle.y - my2 + ay2);
         linePath.lineTo(endHandle.x - mx2, endHandle.y - my2);
         linePath.lineTo(endHandle.x - mx2 - bx2, endHandle.y - my2 - by2);
         canvas.drawPath(linePath, outlinePaint);
      } else if (duoMode == DuoMode.DUO_MIRROR) {
         float dx = (float) (panRangeX * Math.cos(rotation + gestureRotation));
         float dy = (float) (panRangeX * Math.sin(rotation + gestureRotation));
         // Draws two long parallel lines through the shape's top and bottom midpoints, using the
         // cornerPoints filled by updateHandles.
         PointF start = new PointF((cornerPoints.get(0).x + cornerPoints.get(1).x) / 2f, (cornerPoints.get(0).y + cornerPoints.get(1).y) / 2f);
         PointF end = new PointF((cornerPoints.get(2).x + cornerPoints.get(3).x) / 2f, (cornerPoints.get(2).y + cornerPoints.get(3).y) / 2f);
         canvas.drawLine(start.x + dx, start.y + dy, start.x - dx, start.y - dy, outlinePaint);
         canvas.drawLine(end.x + dx, end.y + dy, end.x - dx, end.y - dy, outlinePaint);
         double angle;
         double offsetScaleX = panRangeX / 25f;
         angle = rotation + gestureRotation - Math.PI / 4;
         float ax2 = (float) (offsetScaleX * Math.cos(angle));
         float ay2 = (float) (offsetScaleX * Math.sin(angle));
         angle = rotation + gestureRotation + Math.PI / 4;
         float bx2 = (float) (offsetScaleX * Math.cos(angle));
         float by2 = (float) (offsetScaleX * Math.sin(angle));
         angle = rotation + gestureRotation + Math.PI / 2;
         float mx2 = (float) -(offsetScaleX * Math.cos(angle));
         float my2 = (float) -(offsetScaleX * Math.sin(angle));
         linePath.reset();
         linePath.moveTo(startHandle.x + mx2 - ax2, startHandle.y + my2 - ay2);
         linePath.lineTo(startHandle.x + mx2, startHandle.y + my2);
         linePath.lineTo(startHandle.x + mx2 + bx2, startHandle.y + my2 + by2);
         canvas.drawPath(linePath, outlinePaint);
         linePath.reset();
         linePath.moveTo(endHandle.x - mx2 + ax2, endHandle.y - my2 + ay2);
         linePath.lineTo(endHandle.x - mx2, endHandle.y - my2);
         linePath.lineTo(endHandle.x - mx2 - bx2, endHandle.y - my2 - by2);
         canvas.drawPath(linePath, outlinePaint);
      } else if (duoMode == DuoMode.DUO_RECTANGLE) {
         // Skipped until updateHandles has filled the corners. The loop closes back to corner 0.
         if (cornerPoints.size() > 0) {
            float scaleX = panRangeX / 25f;
            float smallScaleX = scaleX / 2f;
            linePath.reset();
            linePath.moveTo(cornerPoints.get(0).x, cornerPoints.get(0).y);
            linePath.lineTo(cornerPoints.get(1).x, cornerPoints.get(1).y);
            linePath.lineTo(cornerPoints.get(2).x, cornerPoints.get(2).y);
            linePath.lineTo(cornerPoints.get(3).x, cornerPoints.get(3).y);
            linePath.lineTo(cornerPoints.get(0).x, cornerPoints.get(0).y);
            canvas.drawPath(linePath, outlinePaint);
            double angle;
            angle = rotation + gestureRotation - Math.PI / 4;
            float ax2 = (float) (scaleX * Math.cos(angle));
            float ay2 = (float) (scaleX * Math.sin(angle));
            angle = rotation + gestureRotation + Math.PI / 4;
            float bx2 = (float) (scaleX * Math.cos(angle));
            float by2 = (float) (scaleX * Math.sin(angle));
            angle = rotation + gestureRotation + Math.PI / 2;
            float mx2 = (float) -(scaleX * Math.cos(angle));
            float my2 = (float) -(scaleX * Math.sin(angle));
            linePath.reset();
            linePath.moveTo(startHandle.x + mx2 - ax2, startHandle.y + my2 - ay2);
            linePath.lineTo(startHandle.x + mx2, startHandle.y + my2);
            linePath.lineTo(startHandle.x + mx2 + bx2, startHandle.y + my2 + by2);
            canvas.drawPath(linePath, outlinePaint);
            linePath.reset();
            linePath.moveTo(endHandle.x - mx2 + ax2, endHandle.y - my2 + ay2);
            linePath.lineTo(endHandle.x - mx2, endHandle.y - my2);
            linePath.lineTo(endHandle.x - mx2 - bx2, endHandle.y - my2 - by2);
            canvas.drawPath(linePath, outlinePaint);
            // dx2 steps half a chevron size outward along θ+PI, and dx runs along θ+PI/2. At
            // rotation 0, this draws a short vertical bar just outside the left and right side
            // midpoints.
            float dx = (float) (scaleX * Math.cos(rotation + gestureRotation + Math.PI / 2));
            float dy = (float) (scaleX * Math.sin(rotation + gestureRotation + Math.PI / 2));
            float dx2 = (float) (smallScaleX * Math.cos(rotation + gestureRotation + Math.PI));
            float dy2 = (float) (smallScaleX * Math.sin(rotation + gestureRotation + Math.PI));
            canvas.drawLine(startEdgeMid.x + dx2, startEdgeMid.y + dy2, startEdgeMid.x + dx2 + dx, startEdgeMid.y + dy2 + dy, outlinePaint);
            canvas.drawLine(startEdgeMid.x + dx2, startEdgeMid.y + dy2, startEdgeMid.x + dx2 - dx, startEdgeMid.y + dy2 - dy, outlinePaint);
            canvas.drawLine(endEdgeMid.x - dx2, endEdgeMid.y - dy2, endEdgeMid.x - dx2 + dx, endEdgeMid.y - dy2 + dy, outlinePaint);
            canvas.drawLine(endEdgeMid.x - dx2, endEdgeMid.y - dy2, endEdgeMid.x - dx2 - dx, endEdgeMid.y - dy2 - dy, outlinePaint);
         }
      } else if (duoMode == DuoMode.DUO_ELLIPSE) {
         if (cornerPoints.size() > 0) {
            float scaleX = panRangeX / 25f;
            float dx = (float) (scaleX * Math.cos(rotation + gestureRotation + Math.PI / 2));
            float dy = (float) (scaleX * Math.sin(rotation + gestureRotation + Math.PI / 2));
            float dx2 = (float) (scaleX / 2f * Math.cos(rotation + gestureRotation + Math.PI));
            float dy2 = (float) (scaleX / 2f * Math.sin(rotation + gestureRotation + Math.PI));
            // Same side bars and handle chevrons as RECTANGLE, but around a rotated oval.
            drawEllipse(canvas);
            canvas.drawLine(startEdgeMid.x + dx2, startEdgeMid.y + dy2, startEdgeMid.x + dx2 + dx, startEdgeMid.y + dy2 + dy, outlinePaint);
            canvas.drawLine(startEdgeMid.x + dx2, startEdgeMid.y + dy2, startEdgeMid.x + dx2 - dx, startEdgeMid.y + dy2 - dy, outlinePaint);
            canvas.drawLine(endEdgeMid.x - dx2, endEdgeMid.y - dy2, endEdgeMid.x - dx2 + dx, endEdgeMid.y - dy2 + dy, outlinePaint);
            canvas.drawLine(endEdgeMid.x - dx2, endEdgeMid.y - dy2, endEdgeMid.x - dx2 - dx, endEdgeMid.y - dy2 - dy, outlinePaint);
            double angle;
            angle = rotation + gestureRotation - Math.PI / 4;
            float ax2 = (float) (scaleX * Math.cos(angle));
            float ay2 = (float) (scaleX * Math.sin(angle));
            angle = rotation + gestureRotation + Math.PI / 4;
            float bx2 = (float) (scaleX * Math.cos(angle));
            float by2 = (float) (scaleX * Math.sin(angle));
            angle = rotation + gestureRotation + Math.PI / 2;
            float mx2 = (float) -(scaleX * Math.cos(angle));
            float my2 = (float) -(scaleX * Math.sin(angle));
            linePath.reset();
            linePath.moveTo(startHandle.x + mx2 - ax2, startHandle.y + my2 - ay2);
            linePath.lineTo(startHandle.x + mx2, startHandle.y + my2);
            linePath.lineTo(startHandle.x + mx2 + bx2, startHandle.y + my2 + by2);
            canvas.drawPath(linePath, outlinePaint);
            linePath.reset();
            linePath.moveTo(endHandle.x - mx2 + ax2, endHandle.y - my2 + ay2);
            linePath.lineTo(endHandle.x - mx2, endHandle.y - my2);
            linePath.lineTo(endHandle.x - mx2 - bx2, endHandle.y - my2 - by2);
            canvas.drawPath(linePath, outlinePaint);
         }
      } else if (duoMode == DuoMode.DUO_CIRCLE) {
         if (cornerPoints.size() > 0) {
            // Circle mode draws only the outline, with pinch applied, and no handles, matching
            // hitTest's early return.
            float cRadius = circleRadius * pinchScale;
            canvas.drawCircle(cx, cy, cRadius, outlinePaint);
         }
      }
   }

   public void toggleMaskInvert() {
      // Changes only the filter's invert flag; it does not call updateMask or the callback.
      maskInverted = !maskInverted;
      maskFilter.setInvertEffects(maskInverted);
   }

   public boolean isMaskInverted() {
      return maskInverted;
   }

   /**
    * Recomputes the pinched radii and handles, selects the filter's mask type and geometry, then
    * passes execute to callback.applyDuoMode.
    */
   public void updateMask(boolean execute) {
      float aRadius, bRadius;

      if (duoMode == DuoMode.DUO_CIRCLE) {
         // Circle mode uses circleRadius for both axes, so handles and filter see a round shape.
         aRadius = bRadius = circleRadius * pinchScale;
      } else {
         aRadius = radiusX * pinchScale;
         bRadius = radiusY * pinchScale;
      }
      // Runs before updateFilter so the drawn handles and the filter use the same radii.
      updateHandles(aRadius, bRadius);

      switch (duoMode) {
         case DUO_NONE:
            maskFilter.setDuoMaskType(DuoMaskType.NONE);
            break;
         case DUO_FOREGROUND:
            maskFilter.setDuoMaskType(DuoMaskType.FOREGROUND);
            break;
         case DUO_CIRCLE:
            maskFilter.setDuoMaskType(DuoMaskType.CIRCLE);
            break;
         case DUO_ELLIPSE:
            // ELLIPSE mode maps to the filter's RADIAL type.
            maskFilter.setDuoMaskType(DuoMaskType.RADIAL);
            break;
         case DUO_RECTANGLE:
            maskFilter.setDuoMaskType(DuoMaskType.RECTANGLE);
            break;
         case DUO_LINEAR:
            maskFilter.setDuoMaskType(DuoMaskType.LINEAR);
            break;
         case DUO_MIRROR:
            maskFilter.setDuoMaskType(DuoMaskType.MIRROR);
            break;
      }

      updateFilter(aRadius, bRadius);

      callback.applyDuoMode(execute);
   }

   public GPUImageFilter getAppliedFilter() {
      // Returns the result of maskFilter.clone() rather than the live instance that this view
      // keeps editing.
      return (GPUImageDuoMaskFilter) maskFilter.clone();
   }

   protected GPUImageFilter getDuoMaskFilter() {
      return maskFilter;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (!visible) return;
      drawOverlay(canvas);

   }

   /**
    * viewWidth and viewHeight are the content size minus padding. panRangeX and panRangeY are the
    * displayed image size in view pixels.
    */
   private int viewWidth, viewHeight;
   private int panRangeX, panRangeY;

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);

      float horizontalPadding = getPaddingLeft() + getPaddingRight();
      float verticalPadding = getPaddingTop() + getPaddingBottom();
      viewWidth = (int) (w - horizontalPadding);
      viewHeight = (int) (h - verticalPadding);

      // Takes the larger ratio so the whole image fits. For a 2000x1000 image in a 1000x800 view,
      // the ratios are 2 and 1.25, so the scale is 2 and the image is 1000x500 on screen.
      scaleXFactor = (float) imageWidth / viewWidth;
      scaleYFactor = (float) imageHeight / viewHeight;
      float scale = Math.max(scaleXFactor, scaleYFactor);
      scaleXFactor = scale;
      scaleYFactor = scale;

      // Uses the imageWidth and imageHeight that setBitmap last stored.
      panRangeX = (int) (imageWidth / scale);
      panRangeY = (int) (imageHeight / scale);

      centerX = viewWidth / 2;
      centerY = viewHeight / 2;

      if (!sized) {
         // First sizing only: radiusX is a third of the displayed width. A panRangeX of 1000 gives
         // 333.3, with aspect ratio 0.5 radiusY becomes 166.7, and circleRadius is the smaller of
         // the two.
         radiusX = panRangeX / 3f;
         radiusY = radiusX * aspectRatio;
         circleRadius = Math.min(radiusX, radiusY);
         sized = true;

         updateMask(false);
      }
   }

   @Override
   public boolean onTouch(View view, MotionEvent motionEvent) {
      // The detector sees every event first, then handleTouch runs as well. A second finger
      // therefore also reaches the POINTER_DOWN branch that pauses single-finger edits.
      gestureDetector.onTouchEvent(motionEvent);
      return this.handleTouch(view, motionEvent);
   }

   // 用 bitmap 尺寸更新状态
   public void setBitmap(Bitmap bm) {
      // Resets the normalized center and the rotation but keeps the view-space center and the
      // radii. dotWidth must be set before initCirclePath uses it.
      this.bitmap = bm;
      dotWidth = bm.getWidth() / 4;
      dotHeight = dotWidth;
      imageWidth = bm.getWidth();
      imageHeight = bm.getHeight();
      aspectRatio = (float) bm.getHeight() / bm.getWidth();
      normalizedCenter = new PointF(0.5f, 0.5f);
      rotation = 0f;

      initCirclePath();

      updateMask(false);
   }

   //Updating GPUImageView and preview
   public void setGPUImageView(GPUImageView gpuImageView) {
      this.gpuImageView = gpuImageView;
   }

   public void applyToView() {
      // Installs the filter on the view, then pushes the current parameters.
      if (gpuImageView != null && maskFilter != null) {
         gpuImageView.setFilter(maskFilter);
         updateMask(false);
      }
   }

   /**
    * Converts edgeScale between LINEAR's range (floor 0.2) and the other modes' range (cap 2) by
    * shifting it by 1. For example, LINEAR 0.2 becomes 1.2 in ELLIPSE, and ELLIPSE 1.9 becomes 0.9
    * in LINEAR.
    */
   public void setMode(DuoMode newMode) {
      switch (newMode) {
         case DUO_CIRCLE:
            if (duoMode == DuoMode.DUO_LINEAR) {
               edgeScale += 1f;
               if (edgeScale > 2f) {
                  edgeScale = 2f;
               }
            }
            circleScale = 1.2f;
            // Runs while duoMode still holds the old mode; the updateMask after the switch repeats
            // it with the new mode.
            updateMask(false);
            break;
         case DUO_ELLIPSE:
            if (duoMode == DuoMode.DUO_LINEAR) {
               edgeScale += 1f;
               if (edgeScale > 2f) {
                  edgeScale = 2f;
               }
            }
            break;
         case DUO_MIRROR:
            if (duoMode == DuoMode.DUO_LINEAR) {
               edgeScale += 1f;
               if (edgeScale > 2f) {
                  edgeScale = 2f;
               }
            }
            break;
         case DUO_RECTANGLE:
            if (duoMode == DuoMode.DUO_LINEAR) {
               edgeScale += 1f;
               if (edgeScale > 2f) {
                  edgeScale = 2f;
               }
            }
            break;
         case DUO_LINEAR:
            // Subtracts only when arriving from another mode, so selecting LINEAR again does not
            // shrink edgeScale twice.
            if (duoMode != DuoMode.DUO_LINEAR) {
               edgeScale -= 1f;
               if (edgeScale < 0.2f) {
                  edgeScale = 0.2f;
               }
            }
            break;
         case DUO_FOREGROUND:
         case DUO_NONE:
            if (duoMode == DuoMode.DUO_LINEAR) {
               edgeScale += 1f;
               if (edgeScale > 2f) {
                  edgeScale = 2f;
               }
            }
            break;
      }
      duoMode = newMode;
      // A new mode always shows the controls and pushes the new mask.
      controlsVisible = true;
      updateMask(false);
      invalidate();
   }

   /**
    * Turns two-finger gestures into the live gestureRotation, gestureDx, gestureDy and pinchScale.
    * onScaleEnd commits them to the base fields.
    */
   private class TouchGestureListener extends TwoFingerGestureDetector.EmptyGestureListener {
      /**
       * Focus position at gesture start, the reference for the live rotation and translation.
       */
      private Vector2D startVector = new Vector2D();
      private Vector2D currentVector = new Vector2D();
      private float startX, startY;

      /**
       * Commits the live rotation and translation to rotation and center, then zeroes them.
       * Outside LINEAR it also multiplies the radii by pinchScale and resets pinchScale to 1, so
       * radiusX 200 after a 1.5x pinch becomes 300.
       */
      @Override
      public void onScaleEnd(TwoFingerGestureDetector detector) {
         super.onScaleEnd(detector);
         // Before the first drawOverlay there is no center to move.
         if (center == null) {
            return;
         }
         rotation += gestureRotation;
         center.x += gestureDx;
         center.y += gestureDy;
         // The committed center is clamped to the image and its normalized value refreshed.
         center = clampCenter(center);
         normalizedCenter = toNormalized(center.x, center.y);
         gestureRotation = 0f;
         gestureDx = 0f;
         gestureDy = 0f;

         if (duoMode != DuoMode.DUO_LINEAR) {
            circleRadius *= pinchScale;

            radiusX *= pinchScale;
            radiusY *= pinchScale;

            pinchScale = 1f;
         }
         updateMask(false);
         invalidate();
      }

      @Override
      public boolean onScale(TwoFingerGestureDetector detector) {
         if (center == null) return true;
         currentVector.set(detector.getFocusX(), detector.getFocusY());
         // The live rotation is Vector2D.angleBetween of the start and current focus vectors.
         gestureRotation = Vector2D.angleBetween(startVector, currentVector);
         // Translation is measured from the focus recorded in onScaleBegin.
         gestureDx = detector.getPrevFocusX() - startX;
         gestureDy = detector.getPrevFocusY() - startY;

         if (duoMode != DuoMode.DUO_LINEAR) {
            // Scale factors multiply, so two steps of 1.1 give 1.21. LINEAR ignores the pinch.
            pinchScale *= detector.getScaleFactor();
         }

         // The floor applies in every mode, including LINEAR.
         pinchScale = clampScale(pinchScale);

         float newCenterX = center.x + gestureDx;
         float newCenterY = center.y + gestureDy;
         PointF c = new PointF(newCenterX, newCenterY);
         clampCenter(c);
         // Uses the live center so the filter shows the moving position during the gesture.
         normalizedCenter = toNormalized(newCenterX, newCenterY);

         updateMask(false);
         invalidate();
         return true;
      }

      @Override
      public boolean onScaleBegin(TwoFingerGestureDetector detector) {
         // Records the starting focus that onScale measures its rotation and translation from.
         startX = detector.getPrevFocusX();
         startY = detector.getPrevFocusY();
         startVector.set(detector.getFocusX(), detector.getFocusY());
         return true;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent motionEvent) {
         // Consumes single taps so the detector treats them as handled.
         return true;
      }
   }
}

/*
 * Draws the on-screen controls for an image mask (line, mirror lines, rectangle, oval, lens,
 * point, vignette arcs) over a fitted image, turns touches and two-finger gestures into mask
 * geometry, and writes that geometry into a shared MaskFilter2 parameter object. setImageSize
 * should run before the first layout, because onSizeChanged derives the image-to-view scale and
 * the starting shape size from the image dimensions. The first onDraw runs initFromParams, which
 * reads the stored center, angle and width into view state. Drags go through handleTouch and
 * pinches or rotations through MaskScaleListener; each ends in commitChange, which rebuilds
 * corners, pushes values to the parameters and notifies the ResultListener.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.protools.project.Project;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.util.Vector2D;

import java.util.ArrayList;

import app.lantania.export.EditorController;
import app.lantania.export.ResultListener;
import app.editor.tools.MaskFilter2;
import app.auth.TwoFingerGestureDetector;
import app.editor.LayerItem;

/**
 * Registers itself as its own OnTouchListener in the constructor, so touches reach onTouch rather
 * than the overridden onTouchEvent.
 */
public class MaskView extends View implements View.OnTouchListener {

    /**
     * Extra gap in pixels between a rectangle's long side and its handle, added to the handle
     * offset in buildCorners and buildRectangleAt.
     */
    private static final int HANDLE_SIZE = Utils.dpToPixelsApp(10);
    private ShapeTouchListener shapeTouchListener;
    protected boolean drawEnabled = true;
    /**
     * Midpoints of the two short sides of cornerPoints, set by buildCorners and used by drawRadial
     * for its perpendicular arrows.
     */
    private Point edgeMidA = null;
    private Point edgeMidB = null;
    /**
     * Hit flags set by updateHitTest on touch down; ACTION_MOVE checks them in the order A edge, B
     * edge, A handle, B handle to pick which dimension a drag changes.
     */
    private boolean hitCornerA = false;
    private boolean hitCornerB = false;
    private boolean hitHandleA = false;
    private boolean hitHandleB = false;
    /**
     * Hit-test radius in view pixels, set to scaledWidth / 10 in initFromParams and compared in
     * squared form.
     */
    private int hitRadius;

    private MaskFilter2 maskParams;
    /**
     * Mask center in normalized image coordinates, where 0..1 spans the image width and height, as
     * produced by viewToImage.
     */
    private PointF imageCenter;
    /**
     * Committed angle in radians; rotationDelta holds the angle of a gesture in progress and is
     * added on top everywhere until onScaleEnd folds it in.
     */
    private float rotation;
    private float shapeWidth;
    private float shapeHeight;
    private PhotoEditorBaseActivity activity;

    /**
     * Outer and inner radii start from the parameters' height and softness; during a pinch they
     * are recomputed from the start values times scaleFactor.
     */
    private float outerRadius, innerRadius, startOuterRadius, startInnerRadius;
    private Paint handlePaint;
    private Paint strokePaint;

    private Paint fillPaint, crossPaint, outlinePaint;
    /**
     * Bitmap size in image pixels, set by setImageSize; the scaled pair is the same image measured
     * in view pixels after fitting.
     */
    private int imageWidth, imageHeight;
    private int scaledWidth, scaledHeight;
    /**
     * Smaller of shapeWidth and shapeHeight, used as both half-extents for the LENS type in
     * updateMask.
     */
    private float minSize;
    /**
     * Quadrilateral set by setPointArray that bounds dragging; while corner0 is null,
     * clampTouchPoint bounds the drag by the fitted image rectangle instead.
     */
    private PointF corner0, corner1, corner2, corner3, viewCenter;
    private float polygonArea;

    private boolean initialized = false;
    private float rotationDelta = 0;

    /**
     * Pointer id recorded on ACTION_DOWN; moves are followed only for this pointer.
     */
    private int activePointerId = 255;
    /**
     * Move events are ignored while false; a second finger clears it so a pinch does not also drag
     * the mask.
     */
    private boolean tracking = false;
    /**
     * True during a drag; selects the enabled colours in drawMask and shows the ring and magnifier
     * for the POINT type.
     */
    private boolean active = false;
    /**
     * primaryScale multiplies shapeHeight to place the handles and is written as width and offset;
     * secondScale plays that role for POINT and VIGNETTE in pushToParams.
     */
    private float primaryScale = 1.2f;
    private float secondScale = 1.2f;
    private Path guidePath;
    /**
     * lastTouch gives the step since the previous move, downTouch the total since the finger went
     * down.
     */
    private PointF lastTouch;
    /**
     * Offset between viewCenter and the parameters' center at touch down; clampTouchPoint removes
     * it before bounding so the limit applies to the stored center.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private int clipRadius, circleHeight, circleDiameter;
    private float baseStroke;
    private Project.MaskType mMaskType;
    private ResultListener changeListener;
    private ArrayList<Point> cornerPoints = new ArrayList<>();
    private float viewCenterX = 0, viewCenterY = 0;
    /**
     * Bounds for scaleFactor; these defaults are replaced by updateScaleBounds on the first size
     * change.
     */
    private float minScale = Utils.dpToPixelsApp(25), maxScale = Utils.dpToPixelsApp(100);
    private PointF downTouch;
    /**
     * shapeHeight * primaryScale captured on touch down; handle drags measure their total movement
     * against this length.
     */
    private float baseLength;
    /**
     * Content size minus padding, captured only while still 0, so later size changes keep the
     * first measured size.
     */
    private int viewWidth;
    private int viewHeight;
    private Path clipPath;
    /**
     * Image pixels per view pixel; onSizeChanged always sets both to the same value.
     */
    private float scaleX = 1, scaleY = 1;
    private boolean sizeInitialized = false;
    /**
     * Pinch multiplier since the current gesture began; onScaleEnd bakes it into the shape size
     * and resets it to 1.
     */
    private float scaleFactor;
    /**
     * Rectangle corners in view pixels, rebuilt from the parameters on every draw by
     * buildRectangleAt.
     */
    private ArrayList<Point> rectCorners = new ArrayList<Point>();
    private Point rectEdgeA = null;
    private Point rectEdgeB = null;
    /**
     * Handle positions just beyond the rectangle's two long sides, set by buildRectangleAt.
     */
    private Point handleA = null;
    private Point handleB = null;
    /**
     * Reused as the argument to clampTouchPoint, which may modify the point it receives.
     */
    private PointF scratchPoint = new PointF();
    private TwoFingerGestureDetector gestureDetector;
    /**
     * Colour sampled under the POINT center; an alpha of 0 means no sample, and drawMagnifier
     * draws only when alpha is above 0.
     */
    private int maskColor;
    private float fillStrokeWidth;


    /**
     * The context is cast to PhotoEditorBaseActivity, so this view can only be created from such
     * an activity.
     */
    public MaskView(Context context, MaskFilter2 maskParams, ResultListener listener) {
        super(context);
        this.maskParams = maskParams;
        activity = (PhotoEditorBaseActivity) context;
        setWillNotDraw(false);
        setOnTouchListener(this);
        changeListener = listener;
        scaleFactor = 1;
        mMaskType = maskParams.getMaskType();
        // When the filter reports no mask type, its shape decides which controls are drawn.
        if (maskParams.getMaskType() == Project.MaskType.NONE) {
            mMaskType = maskParams.getShape();
        }
        gestureDetector = new TwoFingerGestureDetector(context, new MaskScaleListener());
        // Softness is read as the inner radius and height as the outer radius; the start copies
        // are the base that pinch scaling multiplies.
        this.innerRadius = maskParams.getSoftness();
        this.outerRadius = maskParams.getHeight();
        this.startInnerRadius = innerRadius;
        this.startOuterRadius = outerRadius;
        // Creates strokePaint and handlePaint and sets baseStroke, which initPaints later needs
        // when setImageSize calls it.
        initView();
    }

    /**
     * Runs once, on the first draw, because it needs scaledWidth and the shape size that
     * onSizeChanged sets up.
     */
    private void initFromParams() {
        if (!initialized) {
            imageCenter = new PointF(maskParams.getCenter().x, maskParams.getCenter().y);
            rotation = maskParams.getAngle();
            // Converts the stored normalized center to view pixels, which is where the controls
            // and drags work.
            viewCenter = imageToView(imageCenter.x, imageCenter.y);
            primaryScale = maskParams.getWidth();
            initialized = true;

            // For example, a fitted image 1000 pixels wide gives a hit radius of 100 pixels.
            int dim = scaledWidth / 10;
            hitRadius = dim;
            buildCorners(shapeWidth, shapeHeight);

            // Writes the freshly read state back into the parameters, then the selected layer is
            // reapplied to show the result.
            updateMask();

            EditorController.getInstance().getSelectedLayer().reapply();
        }
    }

    /**
     * Called from setImageSize; uses baseStroke from initView, so the constructor must already
     * have run initView.
     */
    private void initPaints() {
        guidePath = new Path();
        // Starts fully transparent so the magnifier stays hidden until sampleColor finds a pixel.
        maskColor = Color.argb(0, 255, 255, 255);

        clipRadius = Utils.dpToPixelsWithContext(activity, 50);
        // The magnifier's coloured ring is twice the base stroke; the crosshair is half of it.
        fillStrokeWidth = baseStroke * 2;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(maskColor);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(fillStrokeWidth);

        crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crossPaint.setColor(Color.argb(255, 255, 255, 255));
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(baseStroke / 2);

        outlinePaint = new Paint();
        int strokeWidthPixels = Utils.dpToPixelsWithContext(activity, 4);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.argb(255, 255, 255, 255));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidthPixels);

        clipPath = new Path();
        // Circle whose diameter is a quarter of the image width, matching circleDiameter and
        // circleHeight from setImageSize.
        clipPath.addCircle(circleDiameter / 2, circleHeight / 2, circleDiameter / 2, Path.Direction.CCW);
    }

    /**
     * Copies view state into the filter parameters; the mask width and height arrive in view
     * pixels and are multiplied by the scale to give image pixels.
     */
    private void pushToParams(float maskWidth, float maskHeight) {
        if (mMaskType == Project.MaskType.LINEAR) {
            maskParams.setCurvature(primaryScale);
            maskParams.setOffset(primaryScale);
        } else if (mMaskType == Project.MaskType.POINT) {
            // Curvature is 1 - (s - 1), that is 2 - s, with a floor of 0.2; for example s = 1.2
            // gives 0.8, while s = 1.8 or s = 2.5 both give 0.2.
            float radial_curvature = 1 - (secondScale - 1);
            if (radial_curvature < 0.2f) {
                radial_curvature = 0.2f;
            }
            maskParams.setCurvature(radial_curvature);
            maskParams.setOffset(secondScale);
        } else if (mMaskType == Project.MaskType.VIGNETTE) {
            float radial_curvature = 1 - (secondScale - 1);
            if (radial_curvature < 0.2f) {
                radial_curvature = 0.2f;
            }
            maskParams.setCurvature(radial_curvature);
            maskParams.setOffset(secondScale);
        } else {
            float radial_curvature = 1 - (primaryScale - 1);
            if (radial_curvature < 0.2f) {
                radial_curvature = 0.2f;
            }
            maskParams.setCurvature(radial_curvature);
            maskParams.setOffset(primaryScale);
        }

        // The image's pixel width and height are stored through setStyle and setOpacity, and the
        // mask extents through setScale and setSoftness.
        maskParams.setStyle(imageWidth);
        maskParams.setOpacity(imageHeight);
        maskParams.setScale(maskWidth * scaleX);
        maskParams.setSoftness(maskHeight * scaleY);

        // The angle written includes rotationDelta, so a rotation still in progress reaches the
        // filter live.
        maskParams.setCenter(imageCenter);
        maskParams.setFeather(rotation + rotationDelta);
        maskParams.setWidth(primaryScale);

        // The sampled colour, the outer radius and the gap between the outer and inner radii are
        // stored here.
        maskParams.setBlendMode(maskColor);
        maskParams.setRotation(outerRadius);
        maskParams.setHeight(outerRadius - innerRadius);
    }

    /**
     * Marks the edge or handle closest to the touch point, if it lies within the hit radius.
     */
    private void updateHitTest(int x, int y) {

        // Returns while buildRectangleAt has not yet run; it sets the edge points and both handles
        // together, so the handles exist whenever the edges do.
        if (rectEdgeA == null || rectEdgeB == null) {
            return;
        }
        // Cleared on every touch down so a target from an earlier drag never carries over.
        hitCornerA = false;
        hitCornerB = false;
        hitHandleA = false;
        hitHandleB = false;
        // Squared distances avoid square roots and are compared against hitRadius squared.
        int distA = (x - rectEdgeA.x) * (x - rectEdgeA.x) + (y - rectEdgeA.y) * (y - rectEdgeA.y);
        int distB = (x - rectEdgeB.x) * (x - rectEdgeB.x) + (y - rectEdgeB.y) * (y - rectEdgeB.y);
        int hDistA = (x - handleA.x) * (x - handleA.x) + (y - handleA.y) * (y - handleA.y);
        int hDistB = (x - handleB.x) * (x - handleB.x) + (y - handleB.y) * (y - handleB.y);
        // The center takes part in the race, so a touch nearest the center sets no flag and the
        // drag moves the mask.
        PointF center = imageToView(maskParams.getCenter().x, maskParams.getCenter().y);
        int distCenter = (x - (int) center.x) * (x - (int) center.x) + (y - (int) center.y) * (y - (int) center.y);

        int min = distA < distB ? distA : distB;
        min = min < hDistA ? min : hDistA;
        min = min < hDistB ? min : hDistB;
        min = min < distCenter ? min : distCenter;

        // Only the nearest candidate within the radius counts; edges are hit only for RADIAL and
        // RECTANGLE, handles for every type, and on equal distances more than one flag can be set.
        if (min < hitRadius * hitRadius) {
            if (mMaskType == Project.MaskType.RADIAL || mMaskType == Project.MaskType.RECTANGLE) {
                hitCornerA = min == distA;
                hitCornerB = min == distB;
            }
            hitHandleA = min == hDistA;
            hitHandleB = min == hDistB;
        }
    }

    /**
     * Builds an unrotated box of the given half-extents around the center, then rotates the canvas
     * about that center by the current angle in degrees; save and restore keep the rotation from
     * reaching later drawing.
     */
    private void drawRotatedOval(Canvas canvas, float hRadius, float vRadius, PointF center) {
        Point a = new Point((int) center.x, (int) center.y);
        Point b = new Point((int) (a.x + hRadius), (int) (a.y - vRadius));
        Point c = new Point((int) (a.x - hRadius), (int) (a.y - vRadius));
        Point d = new Point((int) (a.x - hRadius), (int) (a.y + vRadius));
        Point e = new Point((int) (a.x + hRadius), (int) (a.y + vRadius));
        RectF oval = new RectF(b.x, c.y, d.x, e.y);

        canvas.save();
        float degrees = (float) Math.toDegrees(rotation + rotationDelta);
        canvas.rotate(degrees, oval.centerX(), oval.centerY());
        canvas.drawOval(oval, strokePaint);
        canvas.restore();
    }

    /**
     * Lens
     */
    private void drawLens(Canvas canvas, PointF center) {
        // Draws nothing until buildCorners has filled cornerPoints.
        if (cornerPoints.size() > 0) {

            //draw circle
            float radiusCircle = maskParams.getOpacity() / scaleX;
            canvas.drawCircle(center.x, center.y, radiusCircle, strokePaint);
            //draw arrows
            float arrowLineLength = (float) scaledWidth / 25;
            // (x0, y0) and (x1, y1) lie at the angle minus and plus 45 degrees, and (x2, y2) is
            // minus the unit direction at angle plus 90 degrees. At angle 0 with length L, the
            // chevron's tip sits L above handleA with arms down-left and down-right, and mirrors
            // to L below handleB, so both point away from the shape.
            float x0 = (float) (arrowLineLength * Math.cos(rotation + rotationDelta - 0.7853981633974483));
            float y0 = (float) (arrowLineLength * Math.sin(rotation + rotationDelta - 0.7853981633974483));
            float x1 = (float) (arrowLineLength * Math.cos(rotation + rotationDelta + 0.7853981633974483));
            float y1 = (float) (arrowLineLength * Math.sin(rotation + rotationDelta + 0.7853981633974483));
            float x2 = -(float) (arrowLineLength * Math.cos(rotation + rotationDelta + 1.5707963267948966));
            float y2 = -(float) (arrowLineLength * Math.sin(rotation + rotationDelta + 1.5707963267948966));

            guidePath.reset();
            guidePath.moveTo(handleA.x + x2 - x0, handleA.y + y2 - y0);
            guidePath.lineTo(handleA.x + x2, handleA.y + y2);
            guidePath.lineTo(handleA.x + x2 + x1, handleA.y + y2 + y1);
            canvas.drawPath(guidePath, strokePaint);

            guidePath.reset();
            guidePath.moveTo(handleB.x - x2 + x0, handleB.y - y2 + y0);
            guidePath.lineTo(handleB.x - x2, handleB.y - y2);
            guidePath.lineTo(handleB.x - x2 - x1, handleB.y - y2 - y1);
            canvas.drawPath(guidePath, strokePaint);
        }
    }

    /**
     * Linear
     */
    private void drawLinear(Canvas canvas, PointF center) {
        // Half-length is the fitted image width, so the guide line spans the image at any angle.
        float dx = (float) (scaledWidth * Math.cos(rotation + rotationDelta));
        float dy = (float) (scaledWidth * Math.sin(rotation + rotationDelta));

        canvas.drawLine(viewCenter.x + dx, viewCenter.y + dy, viewCenter.x - dx, viewCenter.y - dy, strokePaint);
        //draw diagonal arrows
        float arrowLineLength = (float) scaledWidth / 25;
        float x0 = (float) (arrowLineLength * Math.cos(rotation + rotationDelta - 0.7853981633974483));
        float y0 = (float) (arrowLineLength * Math.sin(rotation + rotationDelta - 0.7853981633974483));
        float x1 = (float) (arrowLineLength * Math.cos(rotation + rotationDelta + 0.7853981633974483));
        float y1 = (float) (arrowLineLength * Math.sin(rotation + rotationDelta + 0.7853981633974483));
        float x2 = -(float) (arrowLineLength * Math.cos(rotation + rotationDelta + 1.5707963267948966));
        float y2 = -(float) (arrowLineLength * Math.sin(rotation + rotationDelta + 1.5707963267948966));

        guidePath.reset();
        guidePath.moveTo(handleA.x + x2 - x0, handleA.y + y2 - y0);
        guidePath.lineTo(handleA.x + x2, handleA.y + y2);
        guidePath.lineTo(handleA.x + x2, handleA.y + y2);
        guidePath.lineTo(handleA.x + x2 + x1, handleA.y + y2 + y1);
        canvas.drawPath(guidePath, strokePaint);

        guidePath.reset();
        guidePath.moveTo(handleB.x - x2 + x0, handleB.y - y2 + y0);
        guidePath.lineTo(handleB.x - x2, handleB.y - y2);
        guidePath.lineTo(handleB.x - x2 - x1, handleB.y - y2 - y1);
        canvas.drawPath(guidePath, strokePaint);

        // Center dot for dragging the line, drawn at the parameters' center rather than at
        // viewCenter.
        canvas.drawCircle(center.x, center.y, baseStroke * 1.8f, handlePaint);
    }

    /**
     * Mirror
     */
    private void drawMirror(Canvas canvas, PointF center) {
        // The two parallel lines pass through the midpoints of the sides from corners 0 to 1 and
        // from corners 2 to 3, the two long sides of cornerPoints.
        float dx = (float) (scaledWidth * Math.cos(rotation + rotationDelta));
        float dy = (float) (scaledWidth * Math.sin(rotation + rotationDelta));
        // Indexes cornerPoints without a size check; reached through drawMask, initFromParams has
        // already filled it with four points.
        PointF mirrorStart = new PointF((cornerPoints.get(0).x + cornerPoints.get(1).x) / 2f, (cornerPoints.get(0).y + cornerPoints.get(1).y) / 2f);
        PointF mirrorEnd = new PointF((cornerPoints.get(2).x + cornerPoints.get(3).x) / 2f, (cornerPoints.get(2).y + cornerPoints.get(3).y) / 2f);
        canvas.drawLine(mirrorStart.x + dx, mirrorStart.y + dy, mirrorStart.x - dx, mirrorStart.y - dy, strokePaint);
        canvas.drawLine(mirrorEnd.x + dx, mirrorEnd.y + dy, mirrorEnd.x - dx, mirrorEnd.y - dy, strokePaint);
        //draw diagonal arrows
        float arrowLineLength = (float) scaledWidth / 25;
        float x0 = (float) (arrowLineLength * Math.cos(rotation + rotationDelta - 0.7853981633974483));
        float y0 = (float) (arrowLineLength * Math.sin(rotation + rotationDelta - 0.7853981633974483));
        float x1 = (float) (arrowLineLength * Math.cos(rotation + rotationDelta + 0.7853981633974483));
        float y1 = (float) (arrowLineLength * Math.sin(rotation + rotationDelta + 0.7853981633974483));
        float x2 = -(float) (arrowLineLength * Math.cos(rotation + rotationDelta + 1.5707963267948966));
        float y2 = -(float) (arrowLineLength * Math.sin(rotation + rotationDelta + 1.5707963267948966));

        guidePath.reset();
        guidePath.moveTo(handleA.x + x2 - x0, handleA.y + y2 - y0);
        guidePath.lineTo(handleA.x + x2, handleA.y + y2);
        guidePath.lineTo(handleA.x + x2 + x1, handleA.y + y2 + y1);
        canvas.drawPath(guidePath, strokePaint);

        guidePath.reset();
        guidePath.moveTo(handleB.x - x2 + x0, handleB.y - y2 + y0);
        guidePath.lineTo(handleB.x - x2, handleB.y - y2);
        guidePath.lineTo(handleB.x - x2 - x1, handleB.y - y2 - y1);
        canvas.drawPath(guidePath, strokePaint);
    }

    /**
     * Magnifier
     */
    private void drawMagnifier(Canvas canvas) {
        // Only after sampleColor found an opaque pixel under the center.
        if (Color.alpha(maskColor) > 0) {
            fillPaint.setColor(maskColor);
            PointF pos = new PointF();
            pos.x = viewCenter.x;
            // Placed 1.5 clip radii above the center, and moved below when that would push the
            // circle past the top; for example, with a radius of 150 and a center y of 200, the y
            // of -25 becomes 425.
            pos.y = viewCenter.y - 3 * (clipRadius) / 2;
            if (pos.y < clipRadius) {
                pos.y = viewCenter.y + 3 * (clipRadius) / 2;
            }
            // A stroked ring in the sampled colour, just outside the clipped picture.
            canvas.drawCircle(pos.x, pos.y, (float) clipRadius + baseStroke, fillPaint);
            Path clipPath = new Path();
            clipPath.addCircle(pos.x, pos.y, clipRadius, Path.Direction.CCW);
            canvas.save();
            canvas.clipPath(clipPath);
            // The source square is in bitmap pixels, view coordinates less the image's origin
            // times the scale, and is clamped to the image.
            float scaledClipRadius = clipRadius * scaleX;
            float imageX = (viewCenter.x - getXOrigin()) * scaleX;
            float imageY = (viewCenter.y - getYOrigin()) * scaleY;
            int left = (int) (imageX - scaledClipRadius);
            int top = (int) (imageY - scaledClipRadius);
            int right = (int) (imageX + scaledClipRadius);
            int bottom = (int) (imageY + scaledClipRadius);
            if (left < 0) {
                left = 0;
            }
            if (top < 0) {
                top = 0;
            }
            if (right >= imageWidth) {
                right = imageWidth;
            }
            if (bottom >= imageHeight) {
                bottom = imageHeight;
            }

            int clipWidth = right - left;
            int clipHeight = bottom - top;
            // After clamping, the source becomes a square whose half-size is half the smaller
            // clamped side, centred on the touch. Unclamped, that half-size is clipRadius * scaleX
            // image pixels, matching the fitted image's density; near an edge it shrinks and the
            // view zooms in. For example, imageX = 30 with a half-size of 100 clamps to a width of
            // 130, giving a 65 pixel half-size.
            int clipDim = clipWidth < clipHeight ? clipWidth / 2 : clipHeight / 2;
            int clip0 = (int) (imageX - clipDim);
            int clip1 = (int) (imageY - clipDim);
            int clip2 = (int) (imageX + clipDim);
            int clip3 = (int) (imageY + clipDim);
            canvas.drawBitmap(PhotoApplication.getInstance2().getCurrentBitmap(), new Rect(clip0, clip1, clip2, clip3), new Rect((int) (pos.x - clipRadius), (int) (pos.y - clipRadius), (int) (pos.x + clipRadius), (int) (pos.y + clipRadius)), null);
            canvas.restore();

            // Crosshair one fifth of the radius long, centred in the circle.
            int crossLength = clipRadius / 5;
            canvas.drawLine(pos.x - crossLength / 2, pos.y, pos.x + crossLength / 2, pos.y, crossPaint);
            canvas.drawLine(pos.x, pos.y - crossLength / 2, pos.x, pos.y + crossLength / 2, crossPaint);
        }
    }

    /**
     * Point
     */
    private void drawPoint(Canvas canvas, PointF center) {
        // Radius in view pixels from the stored image-pixel size.
        float radius = maskParams.getOpacity() / scaleX;
        maskParams.getStyle();

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int Dim = width < height ? width : height;

        // The center dot is filled in the accent colour, then outlined at the same radius;
        // handlePaint is left as a stroke of this width, and drawMask later resets only its
        // colour.
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(ContextCompat.getColor(activity, R.color.colorAccent));
        canvas.drawCircle(center.x, center.y, baseStroke * 3.5f, handlePaint);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(baseStroke * 0.7f);
        handlePaint.setColor(ContextCompat.getColor(activity, R.color.effect_enable_color));
        canvas.drawCircle(center.x, center.y, baseStroke * 3.5f, handlePaint);

        // The size ring and magnifier appear only while a finger is dragging.
        if (cornerPoints.size() > 0 && active) {
            canvas.drawCircle(center.x, center.y, radius, strokePaint);
            drawMagnifier(canvas);
        }
    }

    /**
     * Radial
     */
    private void drawRadial(Canvas canvas, PointF center) {
        // The oval, the diagonal handle arrows and the perpendicular edge arrows all share the
        // current angle including rotationDelta.
        if (cornerPoints.size() > 0) {

            float arrowLineLength = (float) scaledWidth / 25;

            // The oval's half-extents are shapeWidth and shapeHeight in view pixels.
            drawRotatedOval(canvas, shapeWidth, shapeHeight, center);

            //diagonal control arrows
            float x0 = (float) (arrowLineLength * Math.cos(rotation + rotationDelta - 0.7853981633974483));
            float y0 = (float) (arrowLineLength * Math.sin(rotation + rotationDelta - 0.7853981633974483));
            float x1 = (float) (arrowLineLength * Math.cos(rotation + rotationDelta + 0.7853981633974483));
            float y1 = (float) (arrowLineLength * Math.sin(rotation + rotationDelta + 0.7853981633974483));
            float x2 = -(float) (arrowLineLength * Math.cos(rotation + rotationDelta + 1.5707963267948966));
            float y2 = -(float) (arrowLineLength * Math.sin(rotation + rotationDelta + 1.5707963267948966));

            guidePath.reset();
            guidePath.moveTo(handleA.x + x2 - x0, handleA.y + y2 - y0);
            guidePath.lineTo(handleA.x + x2, handleA.y + y2);
            guidePath.lineTo(handleA.x + x2 + x1, handleA.y + y2 + y1);
            canvas.drawPath(guidePath, strokePaint);

            guidePath.reset();
            guidePath.moveTo(handleB.x - x2 + x0, handleB.y - y2 + y0);
            guidePath.lineTo(handleB.x - x2, handleB.y - y2);
            guidePath.lineTo(handleB.x - x2 - x1, handleB.y - y2 - y1);
            canvas.drawPath(guidePath, strokePaint);

            //perpendicular control arrows
            x0 = (float) (arrowLineLength * Math.cos(rotation + rotationDelta + 1.5707963267948966));
            y0 = (float) (arrowLineLength * Math.sin(rotation + rotationDelta + 1.5707963267948966));

            x2 = (float) (arrowLineLength / 2 * Math.cos(rotation + rotationDelta + Math.PI));
            y2 = (float) (arrowLineLength / 2 * Math.sin(rotation + rotationDelta + Math.PI));

            // edgeMidA and edgeMidB come from buildCorners around viewCenter, while handleA and
            // handleB come from buildRectangleAt, which drawMask runs just before.
            canvas.drawLine(edgeMidA.x + x2, edgeMidA.y + y2, edgeMidA.x + x2 + x0, edgeMidA.y + y2 + y0, strokePaint);
            canvas.drawLine(edgeMidA.x + x2, edgeMidA.y + y2, edgeMidA.x + x2 - x0, edgeMidA.y + y2 - y0, strokePaint);

            canvas.drawLine(edgeMidB.x - x2, edgeMidB.y - y2, edgeMidB.x - x2 + x0, edgeMidB.y - y2 + y0, strokePaint);
            canvas.drawLine(edgeMidB.x - x2, edgeMidB.y - y2, edgeMidB.x - x2 - x0, edgeMidB.y - y2 - y0, strokePaint);
        }
    }

    /**
     * Rectangle
     */
    private void drawRectangle(Canvas canvas, PointF center) {
        // Empty until buildRectangleAt has run from drawMask.
        if (rectCorners.size() > 0) {
            float arrowLineLength = (float) scaledWidth / 25;

            float x0 = (float) (arrowLineLength * Math.cos(rotation + rotationDelta - 0.7853981633974483));
            float y0 = (float) (arrowLineLength * Math.sin(rotation + rotationDelta - 0.7853981633974483));
            float x1 = (float) (arrowLineLength * Math.cos(rotation + rotationDelta + 0.7853981633974483));
            float y1 = (float) (arrowLineLength * Math.sin(rotation + rotationDelta + 0.7853981633974483));
            float x2 = -(float) (arrowLineLength * Math.cos(rotation + rotationDelta + 1.5707963267948966));
            float y2 = -(float) (arrowLineLength * Math.sin(rotation + rotationDelta + 1.5707963267948966));

            guidePath.reset();
            // Closed outline through the four rotated corners, in the order set by
            // buildRectangleAt.
            guidePath.moveTo(rectCorners.get(0).x, rectCorners.get(0).y);
            guidePath.lineTo(rectCorners.get(1).x, rectCorners.get(1).y);
            guidePath.lineTo(rectCorners.get(2).x, rectCorners.get(2).y);
            guidePath.lineTo(rectCorners.get(3).x, rectCorners.get(3).y);
            guidePath.lineTo(rectCorners.get(0).x, rectCorners.get(0).y);
            canvas.drawPath(guidePath, strokePaint);

            guidePath.reset();
            guidePath.moveTo(handleA.x + x2 - x0, handleA.y + y2 - y0);
            guidePath.lineTo(handleA.x + x2, handleA.y + y2);
            guidePath.lineTo(handleA.x + x2 + x1, handleA.y + y2 + y1);
            canvas.drawPath(guidePath, strokePaint);

            guidePath.reset();
            guidePath.moveTo(handleB.x - x2 + x0, handleB.y - y2 + y0);
            guidePath.lineTo(handleB.x - x2, handleB.y - y2);
            guidePath.lineTo(handleB.x - x2 - x1, handleB.y - y2 - y1);
            canvas.drawPath(guidePath, strokePaint);

            x0 = (float) (arrowLineLength * Math.cos(rotation + rotationDelta + 1.5707963267948966));
            y0 = (float) (arrowLineLength * Math.sin(rotation + rotationDelta + 1.5707963267948966));

            x2 = (float) (arrowLineLength / 2 * Math.cos(rotation + rotationDelta + Math.PI));
            y2 = (float) (arrowLineLength / 2 * Math.sin(rotation + rotationDelta + Math.PI));

            // Bars just outside the rectangle's short sides, built the same way as in drawRadial
            // but anchored at rectEdgeA and rectEdgeB.
            canvas.drawLine(rectEdgeA.x + x2, rectEdgeA.y + y2, rectEdgeA.x + x2 + x0, rectEdgeA.y + y2 + y0, strokePaint);
            canvas.drawLine(rectEdgeA.x + x2, rectEdgeA.y + y2, rectEdgeA.x + x2 - x0, rectEdgeA.y + y2 - y0, strokePaint);

            canvas.drawLine(rectEdgeB.x - x2, rectEdgeB.y - y2, rectEdgeB.x - x2 + x0, rectEdgeB.y - y2 + y0, strokePaint);
            canvas.drawLine(rectEdgeB.x - x2, rectEdgeB.y - y2, rectEdgeB.x - x2 - x0, rectEdgeB.y - y2 - y0, strokePaint);
        }
    }

    /**
     * Vignette
     */
    private void drawVignette(Canvas canvas, PointF center) {
        if (cornerPoints.size() > 0) {

            int width = canvas.getWidth();
            int height = canvas.getHeight();
            int Dim = width < height ? width : height;

            guidePath.reset();
            // Radius comes from the stored image-pixel size, centred on viewCenter.
            float radius = maskParams.getOpacity() / scaleX;
            RectF rect = new RectF(viewCenter.x - radius, viewCenter.y - radius, viewCenter.x + radius, viewCenter.y + radius);
            // Four 30 degree arcs starting at 30, 120, 210 and 300 degrees, leaving 60 degree gaps
            // between them.
            canvas.drawArc(rect, 30, 30 / 1, false, strokePaint);
            canvas.drawArc(rect, 120, 30 / 1, false, strokePaint);
            canvas.drawArc(rect, 210, 30 / 1, false, strokePaint);
            canvas.drawArc(rect, 300, 30 / 1, false, strokePaint);
        }
    }


    /**
     * Moves to the fitted image's origin, scales to image pixels, then normalizes. Example: origin
     * (0, 200), scale 2, image 2000 by 1500; the view point (500, 575) becomes (1000 / 2000, 750 /
     * 1500) = (0.5, 0.5).
     */
    private PointF viewToImage(float x, float y) {
        float temp;
        temp = x - getXOrigin();
        temp *= scaleX;
        float x1 = temp;
        temp = y - getYOrigin();
        temp *= scaleY;
        float y1 = temp;
        x1 /= (float) imageWidth;
        y1 /= (float) imageHeight;
        return new PointF(x1, y1);
    }

    /**
     * Exact reverse of viewToImage: denormalize, divide by the scale, then add the image origin.
     */
    private PointF imageToView(float x, float y) {
        float temp;
        temp = x;
        temp *= imageWidth;
        temp /= scaleX;
        temp += getXOrigin();
        float x1 = temp;
        temp = y;
        temp *= imageHeight;
        temp /= scaleY;
        temp += getYOrigin();
        float y1 = temp;
        return new PointF(x1, y1);
    }

    /**
     * Shoelace formula for the quadrilateral taken in the order 1, 2, 3, 4; the absolute value
     * makes the result independent of winding.
     */
    private float computePolygonArea(PointF point1, PointF point2, PointF point3, PointF point4) {
        return Math.abs((point1.x * point2.y + point2.x * point3.y + point3.x * point4.y + point4.x * point1.y - (point2.x * point1.y + point3.x * point2.y + point4.x * point3.y + point1.x * point4.y)) / 2);
    }

    /**
     * Shoelace formula for a triangle, always non-negative.
     */
    private float triangleArea(PointF point1, PointF point2, PointF point3) {
        return Math.abs((point1.x * (point2.y - point3.y) + point2.x * (point3.y - point1.y) + point3.x * (point1.y - point2.y)) / 2);
    }

    /**
     * Handles are shown for every type that LayerItem does not class as a shape mask; drawMask
     * draws the center dot only for shape masks.
     */
    private boolean shouldShowHandles() {
        return !LayerItem.isShapeMask(mMaskType);
    }

    private void initView() {
        // Software layer, so the shadow layer set on strokePaint is drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        baseStroke = Utils.dpToPixelsWithContext(activity, 3);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.argb(255, 255, 255, 255));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(baseStroke * 0.7f);
        // strokePaint gets a soft offset shadow so the white guides stay visible over light areas.
        strokePaint.setShadowLayer(5.0f, 2.0f, 2.0f, ContextCompat.getColor(activity, R.color.black_alfa_50));
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.argb(255, 255, 255, 255));
        handlePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * For a convex quadrilateral, the four triangles from p to each side sum to the
     * quadrilateral's area exactly when p lies inside, and exceed it outside. A unit square's
     * center gives 4 * 0.25 = 1, so it passes.
     */
    private boolean isInside(PointF p) {
        float a0 = triangleArea(corner0, corner1, p);
        float a1 = triangleArea(corner1, corner2, p);
        float a2 = triangleArea(corner2, corner3, p);
        float a3 = triangleArea(corner3, corner0, p);
        return (polygonArea >= a0 + a1 + a2 + a3);
    }

    /**
     * With a quadrilateral, a point outside first slides only vertically, keeping viewCenter's x,
     * then only horizontally, keeping viewCenter's y. If neither lands inside, the current
     * viewCenter object itself is returned. The point passed in is modified either way.
     */
    private PointF clampTouchPoint(PointF touchPoint) {
        if (corner0 != null) {
            float tempx = touchPoint.x;
            boolean inside = isInside(touchPoint);
            if (!inside) {
                touchPoint.x = viewCenter.x;
                inside = isInside(touchPoint);
                if (!inside) {
                    touchPoint.x = tempx;
                    touchPoint.y = viewCenter.y;
                    inside = isInside(touchPoint);
                }
            }

            if (inside) {
                return new PointF(touchPoint.x, touchPoint.y);
            } else {
                return viewCenter;
            }
        } else {

            // Without a quadrilateral, the bound is the fitted image rectangle; its left and top
            // equal getXOrigin and getYOrigin.
            float xMin = viewCenterX - (imageWidth / 2f) / scaleX;
            float yMin = viewCenterY - (imageHeight / 2f) / scaleY;
            float xMax = xMin + (float) scaledWidth;
            float yMax = yMin + (float) scaledHeight;

            // The offset is removed before clamping and added back after, so the parameters'
            // center, not the finger, is kept on the image.
            touchPoint.x -= touchOffsetX;
            touchPoint.y -= touchOffsetY;

            if (touchPoint.x < xMin) {
                touchPoint.x = xMin;
            } else if (touchPoint.x > xMax) {
                touchPoint.x = xMax;
            }

            if (touchPoint.y < yMin) {
                touchPoint.y = yMin;
            } else if (touchPoint.y > yMax) {
                touchPoint.y = yMax;
            }

            return new PointF(touchPoint.x + touchOffsetX, touchPoint.y + touchOffsetY);
        }
    }

    private float clampScale(float scale) {
        float result = scale;

        // The negated test also sends NaN to maxScale, since any comparison with NaN is false.
        if (!(result < maxScale)) {
            result = maxScale;
        } else if (result < minScale) {
            result = minScale;
        }

        return result;
    }

    /**
     * Rotates a point around the given center by the angle in radians.
     */
    private Point rotatePoint(Point point, Point center, float angle) {
        // Standard rotation matrix; with y pointing down on screen, a positive angle turns
        // clockwise. For example, (10, 0) about (0, 0) by pi/2 gives (0, 10), directly below.
        // Results are truncated to whole pixels.
        Point rotatedPoint = new Point();

        double translatedX = point.x - center.x;
        double translatedY = point.y - center.y;

        rotatedPoint.x = (int) (translatedX * Math.cos(angle) - translatedY * Math.sin(angle) + center.x);
        rotatedPoint.y = (int) (translatedX * Math.sin(angle) + translatedY * Math.cos(angle) + center.y);

        return rotatedPoint;
    }

    /**
     * With r = scaledWidth / 8, the bounds keep shapeWidth * scaleFactor between scaledWidth / 16
     * and scaledWidth. For example, scaledWidth 1080 and shapeWidth 180 give bounds of 0.375 and
     * 6.
     */
    private void updateScaleBounds() {
        float r = scaledWidth / 8f;
        minScale = 0.5f * r / shapeWidth;
        maxScale = r * 8f / shapeWidth;
    }

    /**
     * Does nothing until initFromParams has set viewCenter.
     */
    private void buildCorners(float hRadius, float vRadius) {
        if (viewCenter == null) {
            return;
        }

        cornerPoints.clear();

        // Before rotation, index 0 is top-right, 1 top-left, 2 bottom-left and 3 bottom-right; all
        // four then turn about viewCenter by the current angle.
        Point a = new Point((int) viewCenter.x, (int) viewCenter.y);
        Point b = new Point((int) (a.x + hRadius), (int) (a.y - vRadius));
        Point c = new Point((int) (a.x - hRadius), (int) (a.y - vRadius));
        Point d = new Point((int) (a.x - hRadius), (int) (a.y + vRadius));
        Point e = new Point((int) (a.x + hRadius), (int) (a.y + vRadius));

        cornerPoints.add(b);
        cornerPoints.add(c);
        cornerPoints.add(d);
        cornerPoints.add(e);

        for (int index = 0; index < cornerPoints.size(); index++) {
            Point point = rotatePoint(cornerPoints.get(index), new Point(a.x, a.y), rotation + rotationDelta);
            cornerPoints.set(index, point);
        }

        // edgeMidA is the side from 1 to 2, left at angle 0; edgeMidB is the side from 0 to 3,
        // right at angle 0.
        edgeMidA = new Point((cornerPoints.get(1).x + cornerPoints.get(2).x) / 2, (cornerPoints.get(1).y + cornerPoints.get(2).y) / 2);
        edgeMidB = new Point((cornerPoints.get(0).x + cornerPoints.get(3).x) / 2, (cornerPoints.get(0).y + cornerPoints.get(3).y) / 2);

        PointF midA = new PointF((cornerPoints.get(0).x + cornerPoints.get(1).x) / 2f, (cornerPoints.get(0).y + cornerPoints.get(1).y) / 2f);
        PointF midB = new PointF((cornerPoints.get(2).x + cornerPoints.get(3).x) / 2f, (cornerPoints.get(2).y + cornerPoints.get(3).y) / 2f);

        double handleOffset = vRadius * (primaryScale - 1) + HANDLE_SIZE;
        float dx = -(float) (handleOffset * Math.cos(rotation + rotationDelta + 1.5707963267948966));
        float dy = -(float) (handleOffset * Math.sin(rotation + rotationDelta + 1.5707963267948966));

        new Point((int) (midA.x + dx), (int) (midA.y + dy));
        new Point((int) (midB.x - dx), (int) (midB.y - dy));
    }

    /**
     * Takes half-extents in image pixels and divides them by the scale; the viewCenter parameter
     * is the parameters' center and hides the field of the same name.
     */
    private void buildRectangleAt(float hRadius, float vRadius, PointF viewCenter) {
        if (viewCenter == null) {
            return;
        }
        hRadius /= scaleX;
        vRadius /= scaleY;
        rectCorners.clear();
        Point a = new Point((int) viewCenter.x, (int) viewCenter.y);
        Point b = new Point((int) (a.x + hRadius), (int) (a.y - vRadius));
        Point c = new Point((int) (a.x - hRadius), (int) (a.y - vRadius));
        Point d = new Point((int) (a.x - hRadius), (int) (a.y + vRadius));
        Point e = new Point((int) (a.x + hRadius), (int) (a.y + vRadius));

        rectCorners.add(b);
        rectCorners.add(c);
        rectCorners.add(d);
        rectCorners.add(e);
        // Same corner order and rotation as buildCorners, so indexes mean the same corners in both
        // lists.
        for (int index = 0; index < rectCorners.size(); index++) {
            Point point = rotatePoint(rectCorners.get(index), new Point(a.x, a.y), rotation + rotationDelta);
            rectCorners.set(index, point);
        }
        // Edge points are the midpoints of the short sides; midA and midB are the midpoints of the
        // long sides, top and bottom at angle 0.
        rectEdgeA = new Point((rectCorners.get(1).x + rectCorners.get(2).x) / 2, (rectCorners.get(1).y + rectCorners.get(2).y) / 2);
        rectEdgeB = new Point((rectCorners.get(0).x + rectCorners.get(3).x) / 2, (rectCorners.get(0).y + rectCorners.get(3).y) / 2);
        PointF midA = new PointF((rectCorners.get(0).x + rectCorners.get(1).x) / 2f, (rectCorners.get(0).y + rectCorners.get(1).y) / 2f);
        PointF midB = new PointF((rectCorners.get(2).x + rectCorners.get(3).x) / 2f, (rectCorners.get(2).y + rectCorners.get(3).y) / 2f);


        // Handles sit beyond the long sides by vRadius * (primaryScale - 1) plus the fixed gap.
        // For example, vRadius 100, primaryScale 1.2 and a 30 pixel gap place handleA 50 pixels
        // above the top side and handleB 50 pixels below the bottom.
        double handleOffset = vRadius * (primaryScale - 1) + HANDLE_SIZE;
        float dx = -(float) (handleOffset * Math.cos(rotation + rotationDelta + 1.5707963267948966));
        float dy = -(float) (handleOffset * Math.sin(rotation + rotationDelta + 1.5707963267948966));


        handleA = new Point((int) (midA.x + dx), (int) (midA.y + dy));

        Point handleBPoint = new Point((int) (midB.x - dx), (int) (midB.y - dy));
        handleB = handleBPoint;

    }

    /**
     * Converts the view point to bitmap pixels; outside the image the colour becomes transparent,
     * which hides the magnifier. Inside, it copies the pixel's colour with full opacity.
     */
    private void sampleColor(float x, float y) {
        float compensateX = (x - getXOrigin()) * scaleX;
        float compensateY = (y - getYOrigin()) * scaleY;
        if (compensateX < 0 || compensateX >= imageWidth || compensateY < 0 || compensateY >= imageHeight) {
            maskColor = Color.argb(0, 255, 255, 255);
        } else {
            int c = PhotoApplication.getInstance2().getCurrentBitmap().getPixel((int) (compensateX), (int) (compensateY));
            int red = Color.red(c);
            int blue = Color.blue(c);
            maskColor = Color.argb(255, red, Color.green(c), blue);
        }
    }

    /**
     * Left edge of the fitted image in view pixels. For example, a 1000 by 2000 image in a 1000 by
     * 1000 view has scale 2 and fitted width 500, so the origin is 500 - 250 = 250.
     */
    private float getXOrigin() {
        return viewCenterX - (imageWidth / 2f) / scaleX;
    }

    private float getYOrigin() {
        return viewCenterY - (imageHeight / 2f) / scaleY;
    }

    /**
     * Multiplying by scaleFactor previews a pinch before onScaleEnd bakes it into the shape size;
     * LENS stays square, using the smaller side.
     */
    private void updateMask() {
        float dx, dy;
        if (mMaskType == Project.MaskType.LENS) {
            dx = minSize * scaleFactor;
            dy = minSize * scaleFactor;
        } else {
            dx = shapeWidth * scaleFactor;
            dy = shapeHeight * scaleFactor;
        }

        buildCorners(dx, dy);
        pushToParams(dx, dy);
    }

    public boolean handleTouch(View v, MotionEvent ev) {
        // Before the first draw there is no geometry, so events are consumed and ignored.
        if (viewCenter == null) {
            return true;
        }

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                // Records how far viewCenter sits from the stored center, for use by
                // clampTouchPoint while dragging.
                PointF center = imageToView(maskParams.getCenter().x, maskParams.getCenter().y);
                touchOffsetX = viewCenter.x - center.x;
                touchOffsetY = viewCenter.y - center.y;
                tracking = true;
                final int pointerIndex = ev.getActionIndex();
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);
                lastTouch = new PointF(x, y);
                downTouch = new PointF(lastTouch.x, lastTouch.y);
                activePointerId = ev.getPointerId(pointerIndex);
                updateHitTest((int) x, (int) y);
                // Handle drags are measured from this length, so primaryScale follows the total
                // movement rather than adding up small steps.
                baseLength = shapeHeight * primaryScale;
                // Called without a null check, so setShapeTouchListener must be called before any
                // touch arrives.
                shapeTouchListener.onTouchDown();
                if (EditorController.getInstance().isVisible()) {
                    EditorController.getInstance().toggleVisibility();
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Set even when the move is ignored below, so the enabled colours show during a
                // pinch too.
                active = true;
                if (!tracking) {
                    return true;
                }

                final int pointerIndex = ev.findPointerIndex(activePointerId);

                // getActionIndex reports 0 for move events, so this continues only while the
                // tracked pointer is at index 0; an unknown pointer gives -1 and is also skipped.
                if (ev.getActionIndex() != pointerIndex) {
                    return true;
                }

                // Coordinates are truncated to whole pixels before the deltas are taken.
                final float x = (int) ev.getX(pointerIndex);
                final float y = (int) ev.getY(pointerIndex);
                final float dx = x - lastTouch.x;
                final float dy = y - lastTouch.y;
                final float dx2 = x - downTouch.x;
                final float dy2 = y - downTouch.y;

                if (hitCornerA || hitCornerB || hitHandleA || hitHandleB) {
                    double projection;
                    // Step projected onto the shape's own horizontal axis. For example, at angle
                    // 0, dragging the A edge 12 pixels left gives -12, so shapeWidth grows by 12.
                    projection = dx * Math.cos(rotation + rotationDelta) + dy * Math.sin(rotation + rotationDelta);
                    if (hitCornerA) {
                        shapeWidth -= (int) projection;
                    } else if (hitCornerB) {
                        shapeWidth += (int) projection;
                    } else if (hitHandleA) {
                        // Total movement projected onto angle plus 90 degrees, which is down at
                        // angle 0, so dragging handleA up lengthens it. For example, shapeHeight
                        // 100 and a baseLength of 150 with a 30 pixel upward drag give (150 + 30)
                        // / 100 = 1.8; the result never ends below 1.2.
                        projection = dx2 * Math.cos(rotation + rotationDelta + 1.5707963267948966) + dy2 * Math.sin(rotation + rotationDelta + 1.5707963267948966);
                        primaryScale = (baseLength - (float) projection) / shapeHeight;
                        if (mMaskType == Project.MaskType.LINEAR) {
                            if (primaryScale < 0.2f) {
                                primaryScale = 0.2f;
                            }
                        }
                        if (primaryScale < 1.2f) {
                            primaryScale = 1.2f;
                        }
                    } else {
                        // Projects onto angle minus 90 degrees instead, so handleB grows as it is
                        // dragged away downward.
                        projection = dx2 * Math.cos(rotation + rotationDelta - 1.5707963267948966) + dy2 * Math.sin(rotation + rotationDelta - 1.5707963267948966);
                        primaryScale = (baseLength - (float) projection) / shapeHeight;
                        if (mMaskType == Project.MaskType.LINEAR) {
                            if (primaryScale < 0.2f) {
                                primaryScale = 0.2f;
                            }
                        }
                        if (primaryScale < 1.2f) {
                            primaryScale = 1.2f;
                        }
                    }
                } else if (viewCenter != null) {
                    // Moves the center by this step, keeps it inside the allowed region, and
                    // converts it back to normalized image coordinates.
                    scratchPoint.x = viewCenter.x + dx;
                    scratchPoint.y = viewCenter.y + dy;
                    viewCenter = clampTouchPoint(scratchPoint);
                    imageCenter = viewToImage(viewCenter.x, viewCenter.y);
                    if (mMaskType == Project.MaskType.POINT) {
                        double projection;
                        // For POINT, the total drag also sets secondScale, with a floor of 1.2,
                        // and resamples the colour under the new center.
                        projection = dx2 * Math.cos(rotation + rotationDelta - 1.5707963267948966) + dy2 * Math.sin(rotation + rotationDelta - 1.5707963267948966);
                        secondScale = (baseLength - (float) projection) / shapeHeight;

                        if (secondScale < 1.2f) {
                            secondScale = 1.2f;
                        }
                        sampleColor(viewCenter.x, viewCenter.y);
                    }
                }
                // Commits on every move; lastTouch is updated after, so the next step is measured
                // from here.
                commitChange();
                lastTouch = new PointF(x, y);
                break;
            }

            case MotionEvent.ACTION_UP: {
                active = false;
                tracking = true;
                commitChange();
                // The commit before the callback means the listener sees the final parameters.
                shapeTouchListener.onTouchUp();
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // From a second finger until the next ACTION_DOWN, moves are left to the gesture
                // detector.
                tracking = false;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                active = false;
                tracking = false;
                break;
            }
        }

        // Redraws after every event this method handles.
        invalidate();
        return true;
    }

    public void drawMask(Canvas canvas) {
        // Runs once only; every later call returns at once.
        initFromParams();

        PointF center = imageToView(maskParams.getCenter().x, maskParams.getCenter().y);
        // The rectangle, its edge points and both handles are rebuilt from the stored values on
        // every frame, so they follow drags and pinches.
        buildRectangleAt(maskParams.getOpacity(), maskParams.getStyle(), center);
        // Draw circle in the middle.
        if (mMaskType != Project.MaskType.POINT) {
            handlePaint.setColor(active ? ContextCompat.getColor(activity, R.color.effect_enable_color) : ContextCompat.getColor(activity, R.color.effect_disable_color));
            strokePaint.setColor(active ? ContextCompat.getColor(activity, R.color.effect_enable_color) : ContextCompat.getColor(activity, R.color.effect_disable_color));
            if (!shouldShowHandles()) {
                canvas.drawCircle(center.x, center.y, baseStroke * 1.8f, handlePaint);
            }
        }

        switch (mMaskType) {
            case LINEAR:
                drawLinear(canvas, center);
                break;
            case MIRROR:
                drawMirror(canvas, center);
                break;
            case RECTANGLE:
                drawRectangle(canvas, center);
                break;
            case RADIAL:
                drawRadial(canvas, center);
                break;
            case LENS:
                drawLens(canvas, center);
                break;
            case POINT:
                drawPoint(canvas, center);
                break;
            case VIGNETTE:
                drawVignette(canvas, center);
                break;
            default:
                break;
        }
    }

    /**
     * Circle sizes are a quarter of the image width; initPaints then builds the paints and clip
     * path from them.
     */
    public void setImageSize(int width, int height) {
        int dim = width / 4;
        circleHeight = dim;
        circleDiameter = dim;
        imageWidth = width;
        imageHeight = height;
        initPaints();
    }

    /**
     * Every change path goes through here, so the listener sees the parameters only after
     * updateMask has written them.
     */
    public void commitChange() {
        updateMask();

        if (changeListener != null) {
            changeListener.onResult(maskParams);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a mask type is known.
        if (mMaskType == null) {
            return;
        }

        if (drawEnabled) {
            drawMask(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float maxHeightRatio = 0;
        float maxWidthRatio = 0;
        float pl = getPaddingLeft() + getPaddingRight();
        float pt = getPaddingTop() + getPaddingBottom();
        if (viewWidth == 0) {
            viewWidth = (int) (w - pl);
            viewHeight = (int) (h - pt);
        }
        // Uses the larger of the two image-to-view ratios so the whole image fits. For example,
        // 4000 by 3000 in a 1000 by 1000 view gives ratios 4 and 3, so the scale is 4 and the
        // fitted size is 1000 by 750.
        maxHeightRatio = imageWidth / (float) viewWidth;
        maxWidthRatio = imageHeight / (float) viewHeight;
        scaleX = Math.max(maxHeightRatio, maxWidthRatio);
        scaleY = Math.max(maxHeightRatio, maxWidthRatio);
        scaledWidth = (int) (imageWidth / scaleX);
        scaledHeight = (int) (imageHeight / scaleY);
        viewCenterX = viewWidth / 2f;
        viewCenterY = viewHeight / 2f;
        // Shape size is set only on the first size change.
        if (!sizeInitialized) {
            shapeWidth = maskParams.getOpacity();
            // A stored size of 0 or less gives a square one sixth of the fitted width, multiplied
            // by its magnitude when negative. For example, width 1000 and -1.5 give about 250; 0
            // gives about 166.7.
            if (shapeWidth <= 0) {
                float absOpacity = Math.abs(shapeWidth);
                shapeWidth = scaledWidth / 6f;
                if (absOpacity > 0) {
                    shapeWidth = shapeWidth * absOpacity;
                }
                shapeHeight = shapeWidth;
            } else {
                // A positive stored size is in image pixels and is divided by the scale for the
                // view.
                shapeWidth = maskParams.getOpacity() / scaleX;
                shapeHeight = maskParams.getStyle() / scaleY;
            }

            updateScaleBounds();

            minSize = shapeWidth <= shapeHeight ? shapeWidth : shapeHeight;
            sizeInitialized = true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the selected layer is itself a mask, touches are consumed and nothing changes.
        if (EditorController.getInstance() != null && EditorController.getInstance().getSelectedLayer().isMask()) {
            return true;
        }
        // The same event goes to the two-finger detector first and then to handleTouch.
        gestureDetector.onTouchEvent(event);
        return handleTouch(v, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Changes only the type; geometry and parameters are rewritten on the next commit and draw.
     */
    public void setMaskType(Project.MaskType maskType) {
        this.mMaskType = maskType;
    }

    /**
     * Needs at least 12 floats; it reads the x, y pairs at indexes 0-1, 2-3, 6-7 and 10-11 as four
     * corners in that order. From then on clampTouchPoint bounds drags by this quadrilateral.
     */
    public void setPointArray(float[] result) {
        corner0 = new PointF(result[0], result[1]);
        corner1 = new PointF(result[2], result[3]);
        corner2 = new PointF(result[6], result[7]);
        corner3 = new PointF(result[10], result[11]);
        polygonArea = computePolygonArea(corner0, corner1, corner2, corner3);
    }

    public void setShapeTouchListener(ShapeTouchListener shapeTouchListener) {
        this.shapeTouchListener = shapeTouchListener;
    }

    /**
     * Turns two-finger gestures into rotation and size changes; values stay provisional until
     * onScaleEnd.
     */
    private class MaskScaleListener extends TwoFingerGestureDetector.EmptyGestureListener {

        private Vector2D startFocus = new Vector2D();
        private Vector2D currentFocus = new Vector2D();

        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            startFocus.set(detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScale(TwoFingerGestureDetector detector) {
            if (viewCenter == null) {
                return true;
            }

            currentFocus.set(detector.getFocusX(), detector.getFocusY());

            // rotationDelta becomes the angle that Vector2D.angleBetween reports between the
            // starting and current focus points; it is added to rotation, which is used as
            // radians.
            float diff = Vector2D.angleBetween(startFocus, currentFocus);
            rotationDelta = diff;

            // The LINEAR type rotates but does not resize.
            if (mMaskType != Project.MaskType.LINEAR) {
                scaleFactor *= detector.getScaleFactor();
            }

            scaleFactor = clampScale(scaleFactor);

            float x = viewCenter.x;
            float y = viewCenter.y;
            PointF xy = clampTouchPoint(new PointF(x, y));
            // Only imageCenter is updated here; viewCenter changes in onScaleEnd.
            imageCenter = viewToImage(xy.x, xy.y);

            // Radii are scaled from the gesture's start values, so repeated callbacks do not
            // compound.
            outerRadius = startOuterRadius * scaleFactor;
            innerRadius = startInnerRadius * scaleFactor;

            commitChange();
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(TwoFingerGestureDetector detector) {
            super.onScaleEnd(detector);

            if (viewCenter == null) {
                return;
            }
            // Folds the gesture's rotation into the committed angle and resets the delta.
            rotation += rotationDelta;
            scratchPoint.x = viewCenter.x;
            scratchPoint.y = viewCenter.y;
            viewCenter = clampTouchPoint(scratchPoint);
            imageCenter = viewToImage(viewCenter.x, viewCenter.y);
            rotationDelta = 0;
            // Bakes the pinch into the shape size and start radii and resets scaleFactor to 1, so
            // the next pinch starts from the current size.
            if (mMaskType != Project.MaskType.LINEAR) {
                minSize *= scaleFactor;
                shapeWidth *= scaleFactor;
                shapeHeight *= scaleFactor;
                scaleFactor = 1;
                startOuterRadius = outerRadius;
                startInnerRadius = innerRadius;
            }
            commitChange();
            invalidate();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

    /**
     * onTouchDown is called on ACTION_DOWN and onTouchUp on ACTION_UP, after the final commit.
     */
    public interface ShapeTouchListener {
        void onTouchDown();

        void onTouchUp();
    }
}

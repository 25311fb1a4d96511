/*
 * Overlays the photo drawn by a GPUImageView so the user can build a custom open or closed shape
 * by tapping and dragging vertices, or pinch and pan the image in zoom mode. Vertices live in
 * shapePoints in bitmap pixel coordinates. toImagePoint maps touches from view to bitmap space
 * through ScaleUtils, and drawShape maps vertices back with the renderer's translation and
 * zoomFactor before stroking them as a polyline or a smoothed spline. onTouch sends events either
 * to the zoom and pan code, which drives the GPUImageView, or to handleLineTouch or
 * handleSplineTouch by style type. Each editing gesture that leaves points pushes a Shape snapshot
 * onto the undo list, and getMetadataFromShapeInfo packs points and history into a ShapeMetadata
 * the constructor can restore.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.units.VectorLoader;
import app.shape.edit.CustomShapeFragment;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.models.InstaModes;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.models.Metadata;
import com.altarel.photo.filter.editor.models.Point;
import com.altarel.photo.filter.editor.models.Shape;
import com.altarel.photo.filter.editor.models.ShapeInfo;
import com.altarel.photo.filter.editor.models.ShapeMetadata;
import com.altarel.photo.filter.editor.models.UndoRedoTasks;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

public class ShapeDrawView extends View implements View.OnTouchListener {

    /**
     * Size of the view minus padding, set in onSizeChanged; renderer translations are turned into
     * pixels with it.
     */
    public int viewWidth, viewHeight;

    private Paint strokePaint, pointPaint;
    /**
     * Outline in view coordinates, rebuilt by each drawShape that has two or more vertices;
     * setShapes reads its bounds. Stays null until then.
     */
    public Path path = null;

    private Context context;

    /**
     * Outline width, 3 dp in pixels; hitRadius and hitThreshold are derived from it.
     */
    private float baseStrokeWidth;

    /**
     * Zoom-mode pan state: the tracked pointer and where it went down. Pan offsets are measured
     * from this press, not from the previous move.
     */
    private int pointerId = -1;
    private PointF lastTouch = new PointF(0, 0);

    /**
     * Image size once fitted inside the view, in view pixels.
     */
    private float fitWidth = 0;
    private float fitHeight = 0;

    /**
     * Bitmap pixels per view pixel at zoom 1; onSizeChanged sets both axes to the same value.
     */
    private float imageScaleX = 1f;
    private float imageScaleY = 1f;
    /**
     * View center in pixels, where the fitted image sits before any translation.
     */
    private float centerX = 0;
    private float centerY = 0;
    /**
     * Translation of the zoom-mode drag in progress, committed to scaleUtils on ACTION_UP.
     */
    private float translateX = 0;
    private float translateY = 0;

    /**
     * Magnifier state: setBitmap sets cursorSize and cursorRadius equal, touchPosition is the raw
     * view position of the latest editing event, and showCursor is on only during a one-finger
     * editing gesture.
     */
    private Paint cursorPaint;
    private int cursorSize;
    private int cursorRadius;
    private Path circlePath;
    private Point touchPosition;
    private Bitmap bitmap;
    private boolean showCursor = false;

    /**
     * Pointer whose moves edit the shape; after ACTION_CANCEL it is -1, so findPointerIndex finds
     * nothing and moves are dropped.
     */
    private int activePointerId = -1;
    /**
     * True while a gesture is being handled; a second finger clears it so later moves and the lift
     * are ignored until the next ACTION_DOWN. Shared by zoom and editing modes.
     */
    private boolean isDrawing = false;
    /**
     * Vertices in bitmap pixels, in drawing order. Undo and redo replace it with a new list.
     */
    private ArrayList<Point> shapePoints = new ArrayList<>();

    /**
     * Image zoom, capped at 4 during a pinch; it may dip below 1 mid-pinch and is raised back to 1
     * when the pinch ends.
     */
    private float zoomFactor = 1f;

    /**
     * Handles are drawn with 1.5 times this radius, 15 view pixels.
     */
    private int minPointDistance;
    private ScaleGestureDetector scaleDetector;
    private ScaleUtils scaleUtils;
    private int bitmapWidth;
    private int bitmapHeight;
    private GPUImageView gpuImageView;
    private ShapeInfo shapeInfo;
    private ShapeMetadata metadata;
    /**
     * Together with nearestPointIndex, holds the vertex nearest the last press, or -1 when there
     * is none; both are set by findNearestPointDistance.
     */
    private int nearestIndex;
    /**
     * Tap snap radius, compared in bitmap pixels and not scaled by zoom.
     */
    private int hitRadius;
    /**
     * Vertex slot written by the current line gesture.
     */
    private int startIndex;
    /**
     * Last on-image position of the gesture in bitmap pixels; a dragged vertex moves by the change
     * from it.
     */
    private Point lastPoint;
    private Point touchPoint;
    /**
     * True when the press landed near a vertex, so moves drag that vertex instead of placing a new
     * one.
     */
    private boolean movingExisting;
    /**
     * Snapshot for the gesture in progress, made on each ACTION_DOWN and pushed onto the undo list
     * on ACTION_UP when it holds points.
     */
    private Shape currentShape;
    /**
     * Hit distance in view pixels; it is multiplied by 2 * imageScaleX / zoomFactor before being
     * compared with bitmap-space distances.
     */
    private float hitThreshold;
    private int nearestPointIndex;
    /**
     * Undo and redo lists with the newest task at index 0.
     */
    private UndoRedoTasks undoRedoTasks;
    /**
     * Press time; a release within 200 ms of it counts as a tap.
     */
    private long touchDownTime;
    private BaseFragment fragment;
    /**
     * Called on every editing-mode touch event, before the event changes the shape.
     */
    public interface ShapeChangeListener{
        void onShapeChanged();
    }
    private ShapeChangeListener changeListener;
    /**
     * TOUCH_ZOOM sends touches to pinch and pan; any other mode, TOUCH_PAN by default, edits the
     * shape.
     */
    private TouchMode touchMode = TouchMode.TOUCH_PAN;


    public ShapeDrawView(Context context, BaseFragment fragment, Metadata metadata) {
        super(context);
        // Lets onDraw run for this view, which does all its drawing there.
        setWillNotDraw(false);
        this.fragment = fragment;
        minPointDistance = 10;
        scaleUtils = new ScaleUtils();
        this.context = context;
        // With null metadata, points stay an empty list and a new UndoRedoTasks is made below.
        this.metadata = (ShapeMetadata) metadata;
        this.shapeInfo = new ShapeInfo(this.metadata);
        if (this.metadata != null) {
            // Restores the vertices and history that getMetadataFromShapeInfo wrote.
            if (this.metadata.shape != null)
                if (this.metadata.shape.getPoints() != null)
                    shapePoints = this.metadata.shape.getPoints();
            if(this.metadata.undoRedoTasks != null)
                undoRedoTasks = this.metadata.undoRedoTasks;
        }
        if (undoRedoTasks == null)
            undoRedoTasks = new UndoRedoTasks();

        // The detector only gets events from onTouch in zoom mode.
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.setOnTouchListener(this);
        // initDimensions must run before initPaints, which reads baseStrokeWidth for the outline.
        initDimensions();
        initPaints();
    }

    /**
     * Only a CustomShapeFragment host is asked to refresh its controls; any other host is left
     * alone.
     */
    private void notifyHost() {
        if(fragment instanceof CustomShapeFragment)
            ((CustomShapeFragment)fragment).refreshControls();
    }

    /**
     * Spline insertion: samples the smoothed curve through the vertices at 150 evenly spaced
     * lengths, finds the sample nearest vertex nearestPointIndex and the sample nearest the tap,
     * then inserts the tap right after that vertex if its sample lies further along the curve, or
     * right before it if earlier. A tap farther from the curve than the threshold becomes the new
     * last vertex; one whose nearest sample is the vertex's own sample adds nothing.
     */
    private void addShapePoint(double x, double y) {
        Path path = VectorLoader.smoothCurvePath(getCurrentShapePoints());
        PathMeasure pm = new PathMeasure(path, false);
        int samples = 150;
        float length = pm.getLength();
        float step = length / samples;
        ArrayList<Point> mPoints = new ArrayList<>();
        // Both searches start from the squared diagonal of the fitted image; if no sample beats it
        // the index stays 0.
        float distance = fitWidth * fitWidth + fitHeight * fitHeight;
        float vertexSampleIndex = 0;
        Point current = getCurrentShapePoints().get(nearestPointIndex);
        for (int i = 0; i < samples; i++) {
            float[] pos = new float[2];
            pm.getPosTan(step * i, pos, null);
            mPoints.add(new Point(pos[0], pos[1]));
            //get index of nearest point;
            float dist = (float) ((pos[0] - current.x) * (pos[0] - current.x) + (pos[1] - current.y) * (pos[1] - current.y));
            if (dist < distance) {
                distance = dist;
                vertexSampleIndex = i;
            }
        }
        int index = 0;
        distance = fitWidth * fitWidth + fitHeight * fitHeight;
        for (int i = 0; i < mPoints.size(); i++) {
            //get index of nearest point;
            float dist = (float) ((mPoints.get(i).x - x) * (mPoints.get(i).x - x) + (mPoints.get(i).y - y) * (mPoints.get(i).y - y));
            if (dist < distance) {
                distance = dist;
                index = i;
            }
        }
        // Threshold in bitmap pixels: with hitThreshold 36, imageScaleX 3 and zoom 1, a tap within
        // 216 bitmap pixels (72 view pixels) of the curve counts as on it; at zoom 2 it shrinks to
        // 108.
        if (((float) Math.sqrt(distance)) < hitThreshold * 2f * imageScaleX / zoomFactor) {
            if (index != vertexSampleIndex) {
                if (index > vertexSampleIndex)
                    getCurrentShapePoints().add(nearestPointIndex + 1, new Point(x,y));
                else
                    getCurrentShapePoints().add(nearestPointIndex, new Point(x,y));
            }
        } else
            getCurrentShapePoints().add(new Point(x, y));
    }

    /**
     * Returns the live list, so callers edit shapePoints directly.
     */
    private ArrayList<Point> getCurrentShapePoints() {
        return shapePoints;
    }

    /**
     * Finds the vertex nearest (x, y) in bitmap pixels and stores its index in both nearestIndex
     * and nearestPointIndex, or -1 when the list is empty or no vertex lies within the squared
     * bitmap diagonal. Returns that vertex's distance, or the bitmap diagonal when there is none,
     * so the caller's threshold test fails.
     */
    private float findNearestPointDistance(int x, int y) {
        int distance = bitmapWidth * bitmapWidth + bitmapHeight * bitmapHeight;
        int index = -1;
        int result = -1;
        index = findNearestIndex(shapePoints, new Point(x, y));
        if (index > -1) {
            Point current = shapePoints.get(index);
            int dist = (int) ((x-current.x) * (x-current.x) + (y-current.y) * (y-current.y));
            if (dist < distance) {
                distance = dist;
                result = index;
            } else
                index = -1;
        } else
            index = -1;
        nearestIndex = index;
        nearestPointIndex = result;
        return (float) Math.sqrt(distance);
    }

    /**
     * Handles keep a fixed 15-pixel radius in view space, so they do not grow with zoom.
     */
    private void drawPoints(Canvas canvas, ArrayList<Point> points) {
        if (points != null && points.size() > 0) {
            for (Point point : points) {
                canvas.drawCircle((float) point.x, (float) point.y, minPointDistance * 1.5f, pointPaint);
            }
        }
    }

    /**
     * Magnifier in the view's top-left corner while one finger edits: the touch is mapped to
     * bitmap pixels with the same offsets drawShape uses, a dark disc is drawn, and the bitmap
     * around the touch is drawn over it. A ring of radius cursorSize/7 then marks the touch at the
     * disc's center.
     */
    private void drawBrushPreview(Canvas canvas) {
        if(showCursor) {
            float distanceX = gpuImageView.getGPUImage().getRenderer().getXTranslation() * viewWidth / 2f;
            float distanceY = gpuImageView.getGPUImage().getRenderer().getYTranslation() * viewHeight / 2f;
            float finalX = centerX + distanceX;
            float finalY = centerY - distanceY;
            float distanceWidth = bitmapWidth / 2f * zoomFactor / imageScaleX;
            float distanceHeight = bitmapHeight / 2f * zoomFactor / imageScaleY;
            float drawX = finalX - distanceWidth;
            float drawY = finalY - distanceHeight;
            float differenceX = (float) touchPosition.x - drawX;
            float differenceY = (float) touchPosition.y - drawY;
            float differenceActualX = differenceX / zoomFactor * imageScaleX;
            float differenceActualY = differenceY / zoomFactor * imageScaleY;

            Paint paint1  = new Paint();
            paint1.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint1.setColor(0xFF424242);
            canvas.drawCircle(cursorSize / 2, cursorSize / 2, cursorRadius / 2, paint1);
            // SRC_IN keeps the next bitmap draw only where the disc was painted, so the enlarged
            // image shows as a round lens.
            paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            Rect rect1 = new Rect((int) (differenceActualX - cursorSize / 4f),
                    (int) (differenceActualY - cursorRadius / 4f),
                    (int) (differenceActualX + cursorSize / 4f),
                    (int) (differenceActualY + cursorRadius / 4f));
            // The source is cursorSize/2 by cursorRadius/2 bitmap pixels and the target cursorSize
            // by cursorRadius, a 2x enlargement: with cursorSize 270, 135 bitmap pixels fill 270
            // view pixels.
            Rect rect2 = new Rect(0, 0, cursorSize, cursorRadius);
            canvas.drawBitmap(bitmap, rect1, rect2, paint1);
            canvas.drawCircle(cursorSize / 2, cursorSize / 2, (cursorSize / 7), cursorPaint);
        }
    }

    private void drawShape(Canvas canvas) {
        //non-dragged components position
        float distanceX = gpuImageView.getGPUImage().getRenderer().getXTranslation() * viewWidth / 2f;
        // Renderer translation is in half-view units, so 1 moves the image by viewWidth/2 pixels;
        // Y is subtracted because a positive renderer Y moves the image up on screen.
        float distanceY = gpuImageView.getGPUImage().getRenderer().getYTranslation() * viewHeight / 2f;
        float finalX = centerX + distanceX;
        float finalY = centerY - distanceY;

        //final image size after fixed scaling
        float distanceWidth = bitmapWidth / 2f * zoomFactor / imageScaleX;
        float distanceHeight = bitmapHeight / 2f * zoomFactor / imageScaleY;

        //now position of image after fix scaling
        float drawX = finalX - distanceWidth;
        float drawY = finalY - distanceHeight;

        if (shapePoints != null) {
            ArrayList<Point> finalPoints = new ArrayList<>();
            for (int i = 0; i < shapePoints.size(); i++) {
                Point distPoint = shapePoints.get(i);
                // Bitmap to view mapping, the inverse of toImagePoint: with imageScaleX 3 and zoom
                // 1, vertex x 1500 lands 500 pixels right of the image's left edge.
                double dragX = distPoint.x * zoomFactor / imageScaleX;
                double dragY = distPoint.y * zoomFactor / imageScaleY;
                double translateX = drawX + dragX;
                double translateY = drawY + dragY;
                finalPoints.add(i, new Point(translateX, translateY));
            }


            //now draw shape
            if (shapePoints.size() > 1) {
                // Rebuilt on every draw from view coordinates; a style other than spline or line
                // leaves it empty.
                path = new Path();
                Path localPath = buildPath(finalPoints);
                if(localPath!=null)
                    path.addPath(localPath);
                // A closed shape joins the last vertex back to the first; setClosed toggles this.
                if(shapeInfo.rounded)
                    path.close();
                canvas.drawPath(path, strokePaint);
            }
            // Handles are drawn even for a single vertex, before any outline exists.
            drawPoints(canvas, finalPoints);
        }
    }

    /**
     * Linear search on squared distance with coordinates truncated to int; the first of equally
     * near vertices wins, and -1 means the list is empty or every vertex is farther than the
     * bitmap diagonal.
     */
    private  int findNearestIndex(ArrayList<Point> points, Point lastPoint) {
        int distance = bitmapWidth * bitmapWidth + bitmapHeight * bitmapHeight;
        int index = -1;
        for (int i = 0; i < points.size(); i++) {
            Point current = points.get(i);
            int dist = (int) ((lastPoint.x - current.x) * (lastPoint.x - current.x) + (lastPoint.y - current.y) * (lastPoint.y - current.y));
            if (dist < distance) {
                distance = dist;
                index = i;
            }
        }
        // index is found by shape points index
        return index;
    }

    /**
     * Maps a view position to bitmap pixels using scaleUtils' accumulated translation and scale,
     * returning null outside the displayed image. Example: view 1000 by 1500, bitmap 3000 by 3000,
     * scale 1, no pan: imageScale is 3, the image spans x 0 to 1000 and y 250 to 1250, and a touch
     * at (250, 500) becomes (750, 750).
     */
    private Point toImagePoint(Point touchedPoint){
        float finalX = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
        float finalY = centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
        float distanceWidth = bitmapWidth / 2f * scaleUtils.getCurrentScale() / imageScaleX;
        float distanceHeight = bitmapHeight / 2f * scaleUtils.getCurrentScale() / imageScaleY;
        float drawX = finalX - distanceWidth;
        float drawY = finalY - distanceHeight;
        // Edges count as inside, so a touch exactly on them maps to 0 or the full bitmap size.
        if (touchedPoint.x < drawX || touchedPoint.y < drawY
                || touchedPoint.x > finalX + distanceWidth
                || touchedPoint.y > finalY + distanceHeight)
            return null;
        float differenceX = (float) touchedPoint.x - drawX;
        float differenceY = (float) touchedPoint.y - drawY;
        differenceX = differenceX / scaleUtils.getCurrentScale() * imageScaleX;
        differenceY = differenceY/ scaleUtils.getCurrentScale() * imageScaleY;
        return new Point(differenceX, differenceY);
    }

    /**
     * Returns null for any style other than the two custom ones.
     */
    private Path buildPath(ArrayList<Point> finalPoints) {
        if(shapeInfo.styleType == LayerEnums.ShapeStyleType.SHAPE_STYLE_CUSTOM_SPLINE)
            return VectorLoader.smoothCurvePath(finalPoints);
        else if(shapeInfo.styleType == LayerEnums.ShapeStyleType.SHAPE_STYLE_CUSTOM_LINE)
            return VectorLoader.linePath(finalPoints);
        return null;
    }


    /**
     * Line-mode editing: a release within 200 ms places a vertex at the release point, a press
     * near a vertex drags it, and a press elsewhere drags a new vertex into slot startIndex once
     * the shape already has a vertex. A second finger aborts the gesture.
     */
    private boolean handleLineTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        touchPoint = toImagePoint(new Point(event.getX(), event.getY()));
        touchPosition = new Point(event.getX(), event.getY());
        // ANDing with the masked action leaves the masked action, so pointer-indexed events still
        // match these cases.
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                isDrawing = true;
                showCursor = true;
                lastPoint = toImagePoint(new Point(event.getX(), event.getY()));
                // The pointer is tracked even for a press off the image, so moves that later reach
                // the image still count.
                activePointerId = event.getPointerId(0);
                // Vertex slot this gesture writes to, also when it starts off the image. The first
                // move onto the image appends at the end, and later moves replace that same entry.
                startIndex = getCurrentShapePoints().size();
                // Off-image presses skip the tap timer and the vertex hit test.
                if(lastPoint != null) {
                    touchDownTime = Calendar.getInstance().getTimeInMillis();
                    movingExisting = false;
                    float distance = findNearestPointDistance((int) lastPoint.x, (int) lastPoint.y);
                    // Same bitmap-space threshold as addShapePoint: 216 bitmap pixels with
                    // hitThreshold 36, imageScaleX 3 and zoom 1.
                    if(distance < hitThreshold * 2f * imageScaleX / zoomFactor)
                        movingExisting = true;
                }
                currentShape = new Shape(bitmapWidth, bitmapHeight);
                break;
            }

            // With isDrawing cleared, later moves are dropped and the lift only redraws, so no
            // undo entry is made.
            case MotionEvent.ACTION_POINTER_DOWN: {
                showCursor = false;
                isDrawing = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                if (isDrawing) {
                } else
                    return true;
                break;
            // With no tracked pointer, later moves find no pointer index and change nothing.
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
            case MotionEvent.ACTION_UP: {
                  showCursor = false;
                if (isDrawing) {
                } else {
                    invalidate();
                    return true;
                }
                // Only a quick release places a vertex; a longer press just ends a drag.
                if (Calendar.getInstance().getTimeInMillis() - touchDownTime < 200) {
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex != -1) {
                        final float x = event.getX(pointerIndex);
                        final float y = event.getY(pointerIndex);
                        Point point = toImagePoint(new Point((int) x, (int) y));
                        if (point != null) {
                            //snap to the first existing point that is near enough
                            for (int i = 0; i < getCurrentShapePoints().size(); i++) {
                                int x1 = (int) getCurrentShapePoints().get(i).x;
                                int y1 = (int) getCurrentShapePoints().get(i).y;
                                double sum = (x1 - (int) point.x) * (x1 - (int) point.x) + (y1 - (int) point.y) * (y1 - (int) point.y);

                                // Compared in bitmap pixels without zoom scaling: with hitRadius
                                // 28, a tap within 28 bitmap pixels of a vertex takes that
                                // vertex's exact coordinates.
                                if (sum < hitRadius * hitRadius) {
                                    point.x = x1;
                                    point.y = y1;
                                    break;
                                }
                            }
                            // A shape that was empty at press time gets its first vertex here;
                            // moves never add one while startIndex is 0.
                            if (startIndex == 0){
                                getCurrentShapePoints().add(point);
                                setShapes(currentShape);
                            }
                            // Otherwise the tap fills slot startIndex: it replaces the vertex a
                            // drag in this gesture already appended, or appends a new one.
                            if (startIndex > 0) {
                                if (getCurrentShapePoints().size() > startIndex) {
                                    getCurrentShapePoints().set(startIndex, point);
                                } else {
                                    getCurrentShapePoints().add(point);
                                }
                                setShapes(currentShape);
                            }
                        }
                    }
                    activePointerId = -1;

                }
            {
                // Records the gesture: its Shape goes to the front of the undo list, redo is
                // cleared because a new edit follows, and the host refreshes. A Shape with null or
                // empty points adds nothing; points reach it only through setShapes.
                if(undoRedoTasks != null)
                    if (currentShape.getPoints() != null && currentShape.getPoints().size() > 0) {
                        UndoRedoTasks.Task task = new UndoRedoTasks.Task(currentShape);
                        undoRedoTasks.getUndoTasks().add(0, task);
                        undoRedoTasks.getRedoTasks().clear();
                        notifyHost();
                    }
            }

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (isDrawing) {
                } else
                    return true;
                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex != -1) {
                    int x = (int) event.getX(pointerIndex);
                    int y = (int) event.getY(pointerIndex);
                    this.touchPoint = toImagePoint(new Point(x, y));
                    if (this.touchPoint != null) {
                        // Dragging a vertex: it shifts by the whole-pixel change since the
                        // previous move, and lastPoint follows the finger.
                        if (movingExisting && lastPoint != null) {
                            Point point = shapePoints.get(nearestIndex);
                            int differenceX = (int) this.touchPoint.x - (int) lastPoint.x;
                            int differenceY = (int) this.touchPoint.y - (int) lastPoint.y;
                            shapePoints.set(nearestIndex, new Point(point.x  + differenceX, point.y + differenceY));
                            lastPoint.x = this.touchPoint.x;
                            lastPoint.y = this.touchPoint.y;
                            setShapes(currentShape);
                        } else {
                            // Needs a vertex to exist before the press; on an empty shape moves do
                            // nothing and the release adds the first vertex.
                            if (this.startIndex > 0) {
                                if (getCurrentShapePoints().size() > startIndex) {
                                    getCurrentShapePoints().set(startIndex, this.touchPoint);
                                } else {
                                    getCurrentShapePoints().add(this.touchPoint);
                                }
                                setShapes(currentShape);
                            }
                        }
                    }
                }
                break;
            }


        }
        // Redraws after every event so the outline and magnifier follow the finger.
        invalidate();
        return true;
    }

    /**
     * Stores the live point list in the shape and, once a path exists, sets its position to the
     * bitmap-space center of the bounds of the last drawn outline; a center off the image leaves
     * the position unchanged.
     */
    private void setShapes(Shape currentShape) {
        if(currentShape != null){
            currentShape.setPoints(shapePoints);
            if(path != null){
                RectF rectF = new RectF();
                path.computeBounds(rectF, false);
                Point position = toImagePoint(new Point((rectF.left + rectF.right) / 2f, (rectF.top + rectF.bottom) / 2f));
                if(position != null) {
                    currentShape.setPosition(position);
                }
            }
        }
    }

    /**
     * Spline-mode editing: a tap adds the press point, with the first two vertices appended and
     * later ones inserted along the curve by addShapePoint, and a press near a vertex drags it.
     * Unlike handleLineTouch, the pointer is tracked only when the press lands on the image,
     * startIndex is not assigned on press, and ACTION_CANCEL and ACTION_POINTER_UP change nothing.
     */
    private boolean handleSplineTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        touchPosition = new Point(event.getX(), event.getY());
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                showCursor = true;
                isDrawing = true;
                lastPoint = toImagePoint(new Point(event.getX(), event.getY()));
                if(lastPoint != null) {
                    touchDownTime = Calendar.getInstance().getTimeInMillis();
                    movingExisting = false;
                    activePointerId = event.getPointerId(0);
                    float distance = findNearestPointDistance((int) lastPoint.x, (int) lastPoint.y);
                    if(distance < hitThreshold * 2f * imageScaleX / zoomFactor)
                        movingExisting = true;
                    }
                currentShape = new Shape(bitmapWidth, bitmapHeight);
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                showCursor = false;
                isDrawing = false;
                break;
            }
            case MotionEvent.ACTION_UP: {
                showCursor = false;
                if (isDrawing) {
                } else {
                    invalidate();
                    return true;
                }
                // lastPoint starts at the press point and follows moves, so a quick tap that slid
                // adds its last on-image position.
                if (lastPoint != null) {
                    if (Calendar.getInstance().getTimeInMillis() - touchDownTime < 200) {
                        // A curve needs two vertices before anything can be inserted into it, so
                        // the first two are appended in order.
                        if (getCurrentShapePoints().size() < 2)
                            getCurrentShapePoints().add(this.lastPoint);
                        else
                            addShapePoint(this.lastPoint.x, this.lastPoint.y);
                        setShapes(currentShape);
                        if (getCurrentShapePoints().size() > 1) {
                            VectorLoader.smoothCurvePath(getCurrentShapePoints());
                        }
                    }
                }

                {
                    if(undoRedoTasks != null)
                        if (currentShape.getPoints() != null && currentShape.getPoints().size() > 0) {
                            UndoRedoTasks.Task task = new UndoRedoTasks.Task(currentShape);
                            undoRedoTasks.getUndoTasks().add(0, task);
                            undoRedoTasks.getRedoTasks().clear();
                            notifyHost();
                        }
                }

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (isDrawing) {
                } else
                    return true;
                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex != -1) {
                    int x = (int) event.getX(pointerIndex);
                    int y = (int) event.getY(pointerIndex);
                    this.touchPoint = toImagePoint(new Point(x, y));
                    if (this.touchPoint != null) {
                        if (movingExisting && lastPoint != null) {
                            Point point = shapePoints.get(nearestIndex);
                            // The vertex shifts by the move delta truncated to whole pixels.
                            int differenceX = (int) (this.touchPoint.x - lastPoint.x);
                            int differenceY = (int) (this.touchPoint.y - lastPoint.y);
                            shapePoints.set(nearestIndex, new Point(point.x  + differenceX, point.y + differenceY));
                            setShapes(currentShape);
                        } else {
                            // startIndex is assigned only by handleLineTouch, so while it is 0
                            // this branch adds nothing.
                            if (this.startIndex > 0) {
                                if (getCurrentShapePoints().size() > startIndex) {
                                    getCurrentShapePoints().set(startIndex, this.touchPoint);
                                } else {
                                    getCurrentShapePoints().add(this.touchPoint);
                                }
                                setShapes(currentShape);
                            }
                        }
                        // lastPoint follows the finger in both branches, so each delta is measured
                        // from the previous move.
                        if(lastPoint != null) {
                            lastPoint.x = this.touchPoint.x;
                            lastPoint.y = this.touchPoint.y;
                        }
                    }
                }
                VectorLoader.smoothCurvePath(getCurrentShapePoints());
                break;
            }


        }
        invalidate();
        return true;
    }

    private void initDimensions() {
        // The software layer lets the SRC_IN draw in drawBrushPreview composite against this
        // view's own pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        baseStrokeWidth = Utils.dpToPixelsWithContext(context, 3);
        // The cast binds before the multiply: at 2.625 pixels per dp, 3 dp is 7.875 px, so
        // hitRadius is 7 * 4 = 28 while hitThreshold is 31.5.
        hitRadius = (int) baseStrokeWidth * 4;
        hitThreshold = baseStrokeWidth * 4;
    }

    private void initPaints() {
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(baseStrokeWidth);

        cursorPaint = new Paint();
        float cursorStrokeWidth = Utils.dpToPixelsWithContext(context, 4);
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(Color.argb(255, 255, 255, 255));
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(cursorStrokeWidth);
        circlePath = new Path();
        // cursorSize and cursorRadius are still 0 when the constructor calls this, because
        // setBitmap sets them later.
        circlePath.addCircle(cursorSize / 2, cursorRadius / 2, cursorSize / 2, Path.Direction.CCW);
    }

    private void refresh() {
        invalidate();
    }

    /**
     * Must run before the view is sized: onSizeChanged reads bitmapWidth and bitmapHeight, so a
     * later call leaves the image scales unchanged until the next size change.
     */
    public ShapeDrawView setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        // The magnifier is square, a quarter of the screen width on each side.
        cursorRadius = cursorSize = Utils.getScreenWidth(context) / 4;
        return this;
    }

    public ShapeDrawView setChangeListener(ShapeChangeListener changeListener){
        this.changeListener = changeListener;
        return this;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The magnifier is drawn after the shape so it sits on top.
        drawShape(canvas);
        drawBrushPreview(canvas);
        super.onDraw(canvas);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Example: 3.8 times a factor of 1.1 gives 4.18, which is clamped to 4, and the
            // renderer keeps its previous scale for that event.
            zoomFactor *= detector.getScaleFactor();
            if (zoomFactor < 4) {
                scaleUtils.setCurrentFactor(zoomFactor);
                gpuImageView.setImageScaleAndTranslation(zoomFactor, scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                gpuImageView.requestRender();
            } else {
                zoomFactor = 4f;
                scaleUtils.setCurrentFactor(zoomFactor);
            }
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // A pinch ending below 1 resets zoom to 1 and resets scaleUtils; the final scale and
            // translation then go to the renderer either way.
            if (zoomFactor < 1) {
                zoomFactor = 1;
                scaleUtils.reset();
            }
            gpuImageView.setImageScaleAndTranslation(zoomFactor, scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
            gpuImageView.requestRender();
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Account for padding
        float xpad = (float) (getPaddingLeft() + getPaddingRight());
        float ypad = (float) (getPaddingTop() + getPaddingBottom());

        viewWidth = (int) (w - xpad);
        viewHeight = (int) (h - ypad);
        scaleUtils.setViewDimen(viewWidth, viewHeight, bitmapWidth, bitmapHeight);
        // Fit-inside scale, the larger bitmap-to-view ratio: a 3000 by 3000 bitmap in a 1000 by
        // 1500 view gives ratios 3 and 2, so both become 3 and the fitted image is 1000 by 1000.
        imageScaleX = (float) bitmapWidth / viewWidth;
        imageScaleY = (float) bitmapHeight / viewHeight;
        float scale = Math.max(imageScaleX, imageScaleY);
        imageScaleX = scale;
        imageScaleY = scale;

        //center translations
        centerX = viewWidth/2;
        centerY = viewHeight/2;

        //calculate final image dimensions
        fitHeight = (int) (bitmapHeight /scale);
        fitWidth = (int) (bitmapWidth /scale);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Zoom mode: the scale detector sees every event, and a single finger pans the image.
        if(touchMode == TouchMode.TOUCH_ZOOM){
            scaleDetector.onTouchEvent(event);
            final int action = event.getAction();
            final int pointerIndex;
            final int actionIndex;
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    isDrawing = true;
                    actionIndex = event.getActionIndex();
                    lastTouch = new PointF(event.getX(actionIndex), event.getY(actionIndex));
                    pointerId = event.getPointerId(actionIndex);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isDrawing) {
                    } else
                        return true;
                    // Moves with more than one finger are left to the scale detector.
                    if (event.getPointerCount() > 1)
                        return true;
                    pointerIndex = event.findPointerIndex(pointerId);
                    actionIndex = event.getActionIndex();
                    // For ACTION_MOVE getActionIndex is 0, so panning follows the tracked pointer
                    // only while it sits at index 0.
                    if(actionIndex != pointerIndex)
                        return true;
                    // Offsets run from the press point, and Y is flipped to match the renderer's
                    // upward Y, as in drawShape.
                    float xDist = (int) event.getX(pointerIndex) - lastTouch.x;
                    float yDist = lastTouch.y - (int) event.getY(pointerIndex);
                    translateX = scaleUtils.getXTranslation(xDist);
                    translateY = scaleUtils.getYTranslation(yDist);
                    gpuImageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(), translateX, translateY);
                    gpuImageView.requestRender();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (isDrawing) {
                        scaleUtils.setCurrentTranslation(translateX, translateY);
                    }
                    isDrawing = true;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    isDrawing = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    isDrawing = false;
                    break;
            }
            return true;
        }
        else
        {
            // The listener and host are told before the handler changes the shape.
            if (changeListener != null)
            {
                changeListener.onShapeChanged();
                notifyHost();
            }

            // Any style other than custom spline uses the line handler.
            if (shapeInfo.styleType == LayerEnums.ShapeStyleType.SHAPE_STYLE_CUSTOM_SPLINE)
            {
                return handleSplineTouch(v, event);
            }
            else
            {
                return handleLineTouch(v, event);
            }
        }
    }

    public String getScreenName() {
        return context.getResources().getString(R.string.ga_doodle_shape);
    }


    public boolean isClosed() {
        return shapeInfo.rounded;
    }

    /**
     * Redraws so the outline opens or closes at once.
     */
    public void setClosed(boolean closed) {
        shapeInfo.rounded = closed;
        this.invalidate();
    }

    /**
     * Asks FilterCatalog for the mode of the current style; false when there is no such mode.
     */
    public boolean hasInstaMode(){
        if(shapeInfo != null)
        {
            InstaModes.InstaMode mode = FilterCatalog.getShapeMode(context, shapeInfo.styleType);
            if(mode != null)
                return mode.isHighlighted();
        }
        return false;
    }

    public boolean canUndo() {
        return undoRedoTasks != null && undoRedoTasks.getUndoTasks() != null && undoRedoTasks.getUndoTasks().size() > 0;
    }

    public boolean canRedo(){
        return undoRedoTasks != null && undoRedoTasks.getRedoTasks() != null && undoRedoTasks.getRedoTasks().size() > 0;
    }
    /**
     * Only this wrapper notifies the host; undo itself just redraws.
     */
    public void undoIfAvailable(){
        if(canUndo()){
            undo();
            notifyHost();
        }
    }

    /**
     * The undo list holds one snapshot per gesture, newest at index 0. Undo moves the newest to
     * the front of the redo list and shows the points of the next one, the state before that
     * gesture, in a new list, or an empty shape when none is left. Example: undo [C, B, A] puts C
     * at the front of redo and shows B.
     */
    public void undo(){
        if(undoRedoTasks != null){
            ArrayList<UndoRedoTasks.Task> tasks = undoRedoTasks.getUndoTasks();
            ArrayList<UndoRedoTasks.Task> redoTasks = undoRedoTasks.getRedoTasks();
            if(tasks.size() > 0) {
                UndoRedoTasks.Task task1 = tasks.remove(0);
                redoTasks.add(0, task1);
            if(tasks.size() > 0) {
                shapePoints = new ArrayList<>();
                    UndoRedoTasks.Task task = tasks.get(0);
                shapePoints.addAll(task.shape.getPoints());
            }
            else{
                shapePoints = new ArrayList<>();
            }
                refresh();
            }
        }
    }

    public void redoIfAvailable(){
        if(canRedo()){
            redo();
            notifyHost();
        }
    }

    /**
     * Moves the newest redo task back to the front of the undo list and shows its points in a new
     * list: redo [C] with undo [B, A] gives undo [C, B, A] and shows C.
     */
    public void redo() {
        if(undoRedoTasks != null){
        ArrayList<UndoRedoTasks.Task> tasks = undoRedoTasks.getUndoTasks();
        ArrayList<UndoRedoTasks.Task> redoTasks = undoRedoTasks.getRedoTasks();
        if(redoTasks.size() > 0) {
            UndoRedoTasks.Task task = redoTasks.get(0);
            redoTasks.remove(0);
            tasks.add(0, task);
            shapePoints = new ArrayList<>();
                shapePoints.addAll(task.shape.getPoints());
                refresh();
            }
        }
    }

    /**
     * Packs the style from shapeInfo, a Shape with the current points and position, and the undo
     * history into the form the constructor reads back.
     */
    public Metadata getMetadataFromShapeInfo() {
        ShapeMetadata shapeMetadata = shapeInfo.toMetadata();
        if (shapePoints != null) {
            shapeMetadata.shape = new Shape(bitmapWidth, bitmapHeight);
            setShapes(shapeMetadata.shape);
        }
        if(undoRedoTasks != null)
            shapeMetadata.undoRedoTasks = undoRedoTasks;
        return shapeMetadata;
    }

    public LayerEnums.ShapeStyleType getShapeStyle() {
        if(shapeInfo != null){
            return shapeInfo.styleType;
        }
        return null;
    }

    /**
     * Toggles between zoom and editing; TOUCH_PAN is the editing mode here.
     */
    public void updateTouchMode() {
        if(isZoomMode())
            touchMode = TouchMode.TOUCH_PAN;
        else
            touchMode = TouchMode.TOUCH_ZOOM;
    }

    public boolean isZoomMode(){
        return touchMode == TouchMode.TOUCH_ZOOM;
    }

    /**
     * Must be set before the first draw or pinch, since drawShape, drawBrushPreview and
     * ScaleListener use it without a null check.
     */
    public ShapeDrawView setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    return this;
    }

    /**
     * Live list in bitmap pixels; edits made through it show on the next draw.
     */
    public ArrayList<Point> getCustomDrawPoints() {
        return shapePoints;
    }
}

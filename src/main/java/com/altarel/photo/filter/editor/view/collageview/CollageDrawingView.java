/*
 * Renders an editable photo collage on an Android view: one of ten layout routines divides a
 * centred frame into cells separated by border gaps, each cell holds an optional bitmap with its
 * own rotation, scale and offset, and draggable handles move the dividers. Each touch goes first
 * to a two-finger gesture detector, whose callbacks select a cell on tap, start a swap drag on
 * long press and pinch, rotate or move the selected image; onTouch then moves handles, tracks swap
 * drags and pans. The selected cell's transform lives in the scale, rotation and offset fields,
 * while every other cell's is stored in cellTransforms, and selectCell swaps them. Tapping an
 * empty cell opens the gallery, and a picked image returns through the load callbacks and is
 * posted onto the main thread into the pending cell. getProcessedBitmap replays the same drawing
 * into an off-screen bitmap, without selection marks or plus signs.
 */
package com.altarel.photo.filter.editor.view.collageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.callback.ImageLoadCallback;

import collage.CropInsets;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.managers.MediaImageLoader;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.util.Vector2D;

import app.auth.TwoFingerGestureDetector;

import java.util.ArrayList;

/**
 * The view is its own touch listener and image-load callback. onSizeChanged must run before
 * anything useful is drawn, because it sets the centre, the frame size and, through
 * setCollageType, the cell and handle lists that drawCollage and onTouch read.
 */
public class CollageDrawingView extends View implements View.OnTouchListener, ImageLoadCallback {
    /**
     * Size of the bitmap given to setBitmap. It is the target size when a picked image is decoded
     * in onUriSaved, and the pivot of the drag-preview matrix in onDraw.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Live transform of the selected cell only. selectCell writes it back into cellTransforms
     * before loading another cell's values, so a change made here reaches storage only on a later
     * selectCell call.
     */
    private float scale = 1.0f;//pinch
    private float rotation = 0;//rotation in radians
    private float offsetX = 0;
    private float offsetY = 0;
    /**
     * In-progress gesture amounts, drawn on top of rotation and offsetX/offsetY for the selected
     * cell. onScaleEnd folds all three in, and ACTION_UP folds in the pan deltas; until then the
     * stored values stay unchanged.
     */
    private float rotationDelta = 0;
    private float deltaX = 0;
    private float deltaY = 0;
    private float pinchScale;
    /**
     * Centre of the padded content area, set in onSizeChanged. The frame is centred here, and
     * rotateRect and applyRotationToLayout rotate around it.
     */
    private float centerX = 0;//center of view
    private float centerY = 0;
    /**
     * Handle radius in pixels, viewWidth / 50; for a 1080 px wide view it is 21. A touch whose
     * squared distance is under 6·r² grabs a handle, which is roughly 2.45 radii.
     */
    private int handleRadius;
    /**
     * downX/downY mark where the current touch began and are the origin of the pan delta.
     * lastX/lastY hold the previous move position, so a handle drag adds only the motion since the
     * last event.
     */
    private float downX = 0;
    private float downY = 0;
    private float lastX = 0;
    private float lastY = 0;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Cleared by ACTION_POINTER_DOWN, so single-finger moves and ups are ignored once a second
     * finger lands. Only the next ACTION_DOWN sets it again.
     */
    private boolean touching = false;
    /**
     * dragging is a long-press swap of cell images; controlDragging is a handle move. The two are
     * exclusive, since onLongPress clears controlDragging.
     */
    private boolean dragging = false;
    private boolean controlDragging = false;
    /**
     * Index of the selected cell, or -1 for none. The scale, rotation and offset fields belong to
     * this cell.
     */
    private int selectedIndex = -1;
    /**
     * Cell whose image is being dragged and the cell it would land in. Both are set to the pressed
     * cell on long press, so a drop without movement makes swapCells do nothing.
     */
    private int dragSourceIndex = -1;
    private int dragTargetIndex = -1;
    private float dragX = 0;
    private float dragY = 0;
    /**
     * Cell that was tapped while empty. postBitmapToCell puts the next loaded image here and
     * selects it.
     */
    private int pendingIndex = -1;
    private int activeControlIndex = -1;
    /**
     * Inset of the selection outline from the cell edge in pixels (4 dp). It is also the outline's
     * stroke width.
     */
    private int selectionInset;
    /**
     * Gap in pixels between cells and between the cells and the frame edge. Round cells also use
     * it as their border stroke.
     */
    private int borderThickness = 5;
    /**
     * Corner setting; corners are drawn with a radius of 5 × this value, so 0 gives square
     * corners.
     */
    private int borderRadius = 0;
    private int borderColor = Color.WHITE;
    /**
     * Collage rotation in radians, added to by setCollageOrientation and reset to 0 by
     * setCollageType. It drives rotateRect, applyRotationToLayout and the rotation of handle drags
     * back into layout axes.
     */
    private float rotationAngle = 0.0f;
    /**
     * Requested frame aspect ratio as width:height. setCollageType resets it to 1:1; fitCanvasSize
     * turns it into collageWidth and collageHeight.
     */
    private int aspectWidth = 1;
    private int aspectHeight = 1;
    private int viewWidth;
    private int viewHeight;
    /**
     * Frame size in pixels, fitted inside the padded view by fitCanvasSize. The layout routines
     * subtract border gaps from it to get the cell space.
     */
    private int collageWidth;
    private int collageHeight;
    private int minSize;
    /**
     * Four handle radii. A handle move is refused if it would come within this distance of another
     * handle or of the frame's inner edge.
     */
    private int touchSlop;

    /**
     * Selects the layout routine in relayout and setCollageType. It is kept across size changes
     * because onSizeChanged passes it back into setCollageType.
     */
    FilterCreater.FilterType collageType = FilterCreater.FilterType.COLLAGE_TWO;

    private float lineWidth;

    /**
     * Image that seeds the first cell when setupCellTransforms runs with no cells yet.
     */
    private Bitmap sourceBitmap;
    private boolean handlesVisible = false;
    private Paint pointStrokePaint;
    private Paint pointOuterPaint;
    private Paint pointPaint;
    /**
     * Fills the whole frame in the border colour, so the gaps between cells show it.
     */
    private Paint backgroundPaint;
    private Paint borderPaint;
    private Paint clipPaint;
    private Paint overlayPaint;
    private Paint guidePaint;
    private Paint selectionPaint;
    private Paint bitmapPaint;

    /**
     * Degrees added 90 at a time by setCollageOrientation. getProcessedBitmap swaps the export
     * width and height when (orientation / 90) is odd.
     */
    private int orientation = 0;

    /**
     * cellRects, cellBitmaps, cellTransforms and cellPaths are parallel lists indexed by cell.
     * controlPoints, controlOffsets and controlModes are parallel lists indexed by handle.
     */
    private ArrayList<Rect> cellRects;
    private ArrayList<Bitmap> cellBitmaps;
    private ArrayList<Point> controlPoints;
    /**
     * How far the user has dragged each handle from its default spot. Each layout routine creates
     * these entries when the list is empty, and relayout reuses them so drags survive a rebuild;
     * setCollageType clears them.
     */
    private ArrayList<Point> controlOffsets;
    /**
     * Each layout routine appends one mode per handle in a fixed order. shiftControlPoints and
     * onTouch read the modes by handle index.
     */
    private ArrayList<ControlPointMode> controlModes;
    /**
     * A CropInsets object is used as a transform holder: left is the rotation in radians, top is
     * the scale, right is the x offset and bottom is the y offset in pixels.
     */
    private ArrayList<CropInsets> cellTransforms;
    /**
     * Null for a rectangular cell. A non-null path, set only by layoutFiveOneTwoFour for its
     * centre cell, makes drawCollage clip the cell to a circle.
     */
    private ArrayList<Path> cellPaths;

    // Collage view touch gesture detectors
    private TwoFingerGestureDetector gestureDetector;

    // Activity
    private PhotoEditorBaseActivity activity;

    /**
     * The context is cast to PhotoEditorBaseActivity, so inflating this view in any other context
     * throws ClassCastException.
     */
    public CollageDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        activity = (PhotoEditorBaseActivity) context;

        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);

        // Register for touch notifications
        setOnTouchListener(this);

        // Create gesture detector
        gestureDetector = new TwoFingerGestureDetector(context, new GestureHandler());

        // Create array of cells
        cellRects = new ArrayList<Rect>();
        ArrayList<Rect> displayCellRects = new ArrayList<Rect>();
        cellBitmaps = new ArrayList<Bitmap>();

        controlPoints = new ArrayList<Point>();
        controlOffsets = new ArrayList<Point>();
        controlModes = new ArrayList<ControlPointMode>();
        cellTransforms = new ArrayList<CropInsets>();
        cellPaths = new ArrayList<>();

        // Create the paints
        initPaints();
    }

    /**
     * Open the gallery
     */
    private void openGallery() {
        ((EditorBaseActivity) activity).openGallery(CollageDrawingView.this, GalleryActivity.PAGE.GALLERY);
    }

    /**
     * shift contol point by thickness/2 to align with the real border
     */
    private void shiftControlPoints() {
        // Moves each handle half a border thickness onto the middle of its gap. HORIZONTAL handles
        // move in x and the rest move in y; with thickness 5 the integer shift is 2. This runs
        // before applyRotationToLayout, so the shift is applied in unrotated layout space.
        for (int i = 0; i < controlPoints.size(); i++) {
            Point point = controlPoints.get(i);
            if (controlModes.get(i) == ControlPointMode.HORIZONTAL) {
                point.x += borderThickness / 2;
            } else {
                point.y += borderThickness / 2;
            }
            controlPoints.set(i, point);
        }
    }

    /**
     * Reset cell transforms and bitmaps
     *
     * @param size the size to regenerate
     */
    private void setupCellTransforms(int size) {
        // Adds size identity transforms, each with rotation 0 and scale 1. setCollageType clears
        // cellTransforms just before this, so the list ends up with exactly size entries.
        // cellPaths is refilled with nulls, which makes every cell rectangular until a layout
        // routine sets a path.
        cellPaths.clear();
        for (int i = 0; i < size; ++i) {
            CropInsets item = new CropInsets();
            item.setLeft(0.0f);//Initial rotation is 0
            item.setTop(1.0f);//Default scale is 1.0
            item.setRight(0.0f);
            item.setBottom(0.0f);
            cellTransforms.add(item);
            cellPaths.add(null);
        }

        // Try to reuse
        ArrayList<Bitmap> old = new ArrayList<Bitmap>();
        // Packs the non-empty bitmaps in order. For example, [A, null, B] moved into a two-cell
        // layout becomes [A, B].
        for (int i = 0; i < cellBitmaps.size(); ++i) {
            if (cellBitmaps.get(i) != null) {
                old.add(cellBitmaps.get(i));
            }
        }

        // On the first setup there are no cells yet, so the source image is offered to cell 0. If
        // setBitmap has not run, this adds a null, which leaves cell 0 empty.
        if (cellBitmaps.size() == 0) {
            old.add(sourceBitmap);
        }

        // Refills the list to exactly size entries. Extra images are dropped (five images in a
        // two-cell layout keep the first two), and any missing ones become null.
        cellBitmaps.clear();
        for (int i = 0; i < size; ++i) {
            if (i < old.size()) {
                cellBitmaps.add(old.get(i));
            } else {
                cellBitmaps.add(null);
            }
        }
    }

    /**
     * Returns the scale at which the image just covers its cell: the image-to-cell ratio is taken
     * per axis and the smaller one is inverted. A 2000×1000 image in a 500×500 cell gives ratios 4
     * and 2, so the scale is 0.5 and the image is drawn 1000×500, filling the cell. An empty cell
     * returns 1.
     */
    private float computeCellScale(int imageIndex) {
        float newCellScale = 1.0f;

        Bitmap image = cellBitmaps.get(imageIndex);
        if (image != null) {
            Rect painted = cellRects.get(imageIndex);

            int width = image.getWidth();
            int height = image.getHeight();

            float scaleX = (float) width / painted.width();
            float scaleY = (float) height / painted.height();

            newCellScale = 1.0f / (scaleX < scaleY ? scaleX : scaleY);
        }
        return newCellScale;
    }

    /**
     * Select a pane
     *
     * @param index the pane to select
     */
    private void selectCell(int index) {
        // Tapping the cell that is already selected does nothing, so its live transform is not
        // reloaded.
        if (index == selectedIndex) {
            return;
        }

        if (selectedIndex >= cellTransforms.size()) {
            return;
        }

        // With no selection, the live transform is saved into cell 0 so it has somewhere to go.
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }

        // Save transform from current cell
        CropInsets item = cellTransforms.get(selectedIndex);
        // Saves the live transform of the outgoing cell before the fields are overwritten; without
        // this, any pan, pinch or rotation made on it would be lost.
        item.setRight(offsetX);
        item.setBottom(offsetY);
        item.setTop(scale);
        item.setLeft(rotation);
        cellTransforms.set(selectedIndex, item);

        // An occupied cell becomes selected and its stored transform is loaded. An empty cell
        // leaves the selection where it is, records pendingIndex and opens the gallery; the
        // selection moves only when postBitmapToCell receives an image.
        if (cellBitmaps.size() - 1 >= index && cellBitmaps.get(index) != null) {
            // Select the new cell
            selectedIndex = index;

            // Set the transform
            item = cellTransforms.get(index);

            rotation = item.getLeft();
            scale = item.getTop();
            offsetX = item.getRight();
            offsetY = item.getBottom();
        } else {
            // Place holder
            pendingIndex = index;

            // Open the gallery activity
            openGallery();
        }
        invalidate();
    }

    /**
     * Squared distance from the point to the rectangle's centre, using integer halves. Hit tests
     * use it to choose among overlapping cells; in layoutFiveOneTwoFour the round centre cell
     * overlaps all four quadrants, and a tap near the middle resolves to it because its centre is
     * nearest.
     */
    private float distanceSquared(Point a, Rect b) {
        Point bCenter = new Point(b.left + (b.right - b.left) / 2, b.top + (b.bottom - b.top) / 2);
        return (a.x - bCenter.x) * (a.x - bCenter.x) + (a.y - bCenter.y) * (a.y - bCenter.y);
    }

    /**
     * Draws the frame background, then each cell clipped to its rectangle or circle. A filled cell
     * shows its transformed image, and an empty one shows a black placeholder. When forExport is
     * false, the selection outline and the plus signs on empty cells are added.
     */
    private void drawCollage(Canvas canvas, boolean forExport) {
        // Builds the frame rectangle centred on the view and passes it through rotateRect, so
        // after a quarter turn a 600×450 frame is filled as 450×600.
        Rect collageRect = new Rect((int) centerX - (collageWidth / 2), (int) centerY - (collageHeight / 2), (int) centerX + (collageWidth / 2), (int) centerY + (collageHeight / 2));
        collageRect = rotateRect(collageRect);
        // The frame is filled only when there is a gap or rounding for it to show through.
        if (borderRadius != 0 || borderThickness != 0)
            canvas.drawRect(collageRect, backgroundPaint);
        for (int i = 0; i < cellBitmaps.size(); i++) {
            Bitmap image = cellBitmaps.get(i);
            if (image != null) {
                Rect painted = cellRects.get(i);

                // The matrix centres the bitmap on the origin, then scales, then rotates about the
                // bitmap centre, and only after that moves it to the cell centre plus the cell's
                // offset. This order makes scaling and rotation pivot on the image centre.
                Matrix m = new Matrix();
                m.postTranslate(-image.getWidth() / 2, -image.getHeight() / 2);

                float translateX = painted.left + (painted.width() / 2);
                float translateY = painted.top + (painted.height() / 2);

                // The selected cell uses the live fields plus any in-progress gesture deltas, so
                // pans and pinches show before they are committed. Other cells use their stored
                // transforms.
                if (i == selectedIndex) {
                    translateX += (offsetX + deltaX);
                    translateY += (offsetY + deltaY);
                    m.postScale(scale, scale);
                    // Rotation is kept in radians but Matrix.postRotate takes degrees; for
                    // example, π/2 becomes 90.
                    m.postRotate((rotation + rotationDelta) * 180.0f / (float) Math.PI);
                } else {
                    CropInsets item = cellTransforms.get(i);
                    translateX += item.getRight();
                    translateY += item.getBottom();
                    m.postScale(item.getTop(), item.getTop());
                    m.postRotate(item.getLeft() * 180.0f / (float) Math.PI);
                }

                m.postTranslate(translateX, translateY);

                // Each cell's clip is undone by the matching restore, so one cell's clip never
                // limits the next cell.
                canvas.save();
                Path path = cellPaths.get(i);
                if (path == null) {
                    Path rounding = new Path();
                    RectF fillRect = new RectF(painted.left, painted.top, painted.right, painted.bottom);
                    // Rounded clip with radius 5 × borderRadius. The black fill under the image
                    // shows wherever a shrunk or moved image leaves the cell uncovered.
                    rounding.addRoundRect(fillRect, 5 * borderRadius, 5 * borderRadius, Path.Direction.CCW);
                    canvas.clipPath(rounding);
                    canvas.drawRect(cellRects.get(i), clipPaint);
                    canvas.drawBitmap(image, m, bitmapPaint);
                    // draw a rectangle around the normal place holder to
                    // indicate active

                    if (i == selectedIndex && !forExport) {
                        // The outline rectangle is inset by selectionInset + 1 on each side, so
                        // the stroke, which is centred on the path and as wide as selectionInset,
                        // stays inside the rounded clip.
                        RectF selectRect = new RectF(painted.left + selectionInset + 1, painted.top + selectionInset + 1, painted.right - selectionInset - 1, painted.bottom - selectionInset - 1);
                        canvas.drawRoundRect(selectRect, 5 * borderRadius, 5 * borderRadius, selectionPaint);
                    }
                } else {
                    // Round cell: the circular path is both the clip and the black background.
                    canvas.clipPath(path);
                    canvas.drawPath(path, clipPaint);
                    canvas.drawBitmap(image, m, bitmapPaint);

                    // Yields the smaller of the two sides in full, so a radius of half of it
                    // matches the circle built in layoutFiveOneTwoFour. For a 300×200 cell this
                    // gives 200 and a radius of 100.
                    int canvasWidth = painted.width() / 2 < painted.height() / 2 ? painted.width() : painted.height();
                    if (borderThickness > 0)
                        canvas.drawCircle(painted.left + ((painted.right - painted.left) / 2), painted.top + ((painted.bottom - painted.top) / 2), canvasWidth / 2, borderPaint);
                    if (i == selectedIndex && !forExport) {
                        canvas.drawCircle(painted.left + ((painted.right - painted.left) / 2), painted.top + ((painted.bottom - painted.top) / 2), canvasWidth / 2 - selectionInset, selectionPaint);
                    }
                }
                canvas.restore();
            } else {
                canvas.save();
                Path path = cellPaths.get(i);
                if (cellPaths.get(i) == null) {
                    Rect painted = cellRects.get(i);
                    Path rounding = new Path();
                    RectF fillRect = new RectF(painted.left, painted.top, painted.right, painted.bottom);
                    rounding.addRoundRect(fillRect, borderRadius * 5, borderRadius * 5, Path.Direction.CCW);
                    canvas.clipPath(rounding);
                    canvas.drawRect(cellRects.get(i), clipPaint);
                } else {
                    canvas.clipPath(path);
                    canvas.drawPath(path, clipPaint);
                    Rect painted = cellRects.get(i);
                    int newRadius = painted.width() / 2 < painted.height() / 2 ? painted.width() : painted.height();
                    // The circle radius is reduced by half the border thickness so the stroke lies
                    // just inside the clip circle.
                    int bounds = newRadius / 2 - borderThickness / 2;
                    if (borderThickness > 0)
                        canvas.drawCircle(painted.left + ((painted.right - painted.left) / 2), painted.top + ((painted.bottom - painted.top) / 2), bounds, borderPaint);
                }
                canvas.restore();
                // The plus sign is drawn after restore, so it is not clipped. It is omitted from
                // exports.
                if (!forExport) {
                    // draw a plus sign in the empty place holder
                    Rect painted = cellRects.get(i);

                    Point cellCenter = new Point(painted.left + (painted.right - painted.left) / 2, painted.top + (painted.bottom - painted.top) / 2);

                    // Each arm of the plus is one fifth of the cell's shorter side; a 300×200 cell
                    // gets 40 px.
                    int size = painted.width() / 5;

                    size = painted.height() / 5 < size ? painted.height() / 5 : size;

                    canvas.drawLine(cellCenter.x - (size / 2), cellCenter.y, cellCenter.x + (size / 2), cellCenter.y, guidePaint);

                    canvas.drawLine(cellCenter.x, cellCenter.y - (size / 2), cellCenter.x, cellCenter.y + (size / 2), guidePaint);
                }
            }
        }

    }

    /**
     * Four quadrant cells with a fifth, round cell centred over them. Handle 0 moves the split
     * between the two left cells and handle 1 the split between the two right cells; both are
     * VERTICAL mode and move in y only.
     */
    private void layoutFiveOneTwoFour() {
        cellRects.clear();
        controlPoints.clear();
        // Top-left of the cell area, inset from the frame edge by one border thickness.
        int currentLeft = (int) centerX - collageWidth / 2 + borderThickness;
        int currentTop = (int) centerY - collageHeight / 2 + borderThickness;
        // Three thicknesses are removed: two outer borders and one inner gap. With collageWidth
        // 600 and thickness 5, W is 585; the left cell spans 0..292 from currentLeft, the gap is
        // 5, and the right cell spans 297..590, leaving a 5 px border on the right.
        int tempCollageW = collageWidth - borderThickness * 3;
        int tempCollageH = collageHeight - borderThickness * 3;
        // Offsets are created only the first time. Later relayouts, triggered by handle drags,
        // thickness or rotation changes, reuse them so the dividers keep their dragged positions.
        if (controlOffsets.size() == 0) {
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
        }
        // The handle x is a quarter across, so it sits on the left cells' horizontal divider; the
        // y is the middle plus the user's drag.
        Point point1 = new Point(currentLeft + (tempCollageW / 4) - borderThickness, currentTop + (tempCollageH / 2) + controlOffsets.get(0).y);
        controlPoints.add(point1);
        controlModes.add(ControlPointMode.VERTICAL);
        Point point2 = new Point(currentLeft + tempCollageW * 3 / 4 + borderThickness * 2, currentTop + (tempCollageH / 2) + controlOffsets.get(1).y);
        controlPoints.add(point2);
        controlModes.add(ControlPointMode.VERTICAL);
        Rect rect1 = new Rect(currentLeft, currentTop, currentLeft + (tempCollageW / 2), point1.y);
        Rect rect2 = new Rect(currentLeft + (tempCollageW / 2) + borderThickness, currentTop, currentLeft + tempCollageW + borderThickness, point2.y);
        Rect rect3 = new Rect(currentLeft, point1.y + borderThickness, currentLeft + (tempCollageW / 2), currentTop + tempCollageH + borderThickness);
        Rect rect4 = new Rect(currentLeft + (tempCollageW / 2) + borderThickness, point2.y + borderThickness, currentLeft + borderThickness + tempCollageW, currentTop + tempCollageH + borderThickness);
        // The centre cell covers the middle half of the frame in both directions and overlaps the
        // four quadrants.
        Rect rect5 = new Rect(currentLeft + (tempCollageW / 4), currentTop + (tempCollageH / 4), currentLeft + tempCollageW * 3 / 4 + borderThickness, currentTop + tempCollageH * 3 / 4 + borderThickness);
        cellRects.add(rect1);
        cellRects.add(rect2);
        cellRects.add(rect3);
        cellRects.add(rect4);
        cellRects.add(rect5);
        Path path = new Path();
        // Takes the shorter side of the centre rectangle in full; half of it is the circle radius,
        // so the circle just fits.
        int newRadius = rect5.width() / 2 < rect5.height() / 2 ? rect5.width() : rect5.height();
        int newRadius2 = newRadius / 2;
        path.addCircle(rect5.left + ((rect5.right - rect5.left) / 2), rect5.top + ((rect5.bottom - rect5.top) / 2), newRadius2, Path.Direction.CCW);
        // Index 4 must already exist, which holds because setCollageType calls
        // setupCellTransforms(5) before this layout.
        cellPaths.set(4, path);
        // Shifting happens in unrotated space, then the rotation is applied to both cells and
        // handles, so their relative placement survives.
        shiftControlPoints();
        if (rotationAngle != 0) {
            applyRotationToLayout();
        }
    }

    /**
     * 2×2 grid. Handle 0 (HORIZONTAL) moves the centre vertical divider in x. Handles 1 and 2
     * (VERTICAL) move the left and right column splits in y, independently.
     */
    private void layoutFourEqual() {
        cellRects.clear();
        controlPoints.clear();
        int currentLeft = (int) centerX - collageWidth / 2 + borderThickness;
        int currentTop = (int) centerY - collageHeight / 2 + borderThickness;
        int tempCollageW = collageWidth - (borderThickness * 3);
        int tempCollageH = collageHeight - (borderThickness * 3);
        if (controlOffsets.size() == 0) {
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
        }
        Point point1 = new Point(currentLeft + (tempCollageW / 2) + controlOffsets.get(0).x, currentTop + (tempCollageH / 2) + controlOffsets.get(0).y);
        controlPoints.add(point1);
        controlModes.add(ControlPointMode.HORIZONTAL);
        // Placed halfway across the left column, so it follows the centre divider when that moves.
        Point point2 = new Point((point1.x - currentLeft) / 2 + currentLeft, currentTop + (tempCollageH / 2) + controlOffsets.get(1).y);
        controlPoints.add(point2);
        controlModes.add(ControlPointMode.VERTICAL);
        // Placed halfway across the right column, past the gap.
        Point point3 = new Point((currentLeft + tempCollageW - point1.x) / 2 + point1.x + borderThickness, currentTop + (tempCollageH / 2) + controlOffsets.get(2).y);
        controlPoints.add(point3);
        controlModes.add(ControlPointMode.VERTICAL);
        Rect rect1 = new Rect(currentLeft, currentTop, point1.x, point2.y);
        Rect rect2 = new Rect(point1.x + borderThickness, currentTop, currentLeft + tempCollageW + borderThickness, point3.y);
        Rect rect3 = new Rect(currentLeft, point2.y + borderThickness, point1.x, currentTop + tempCollageH + borderThickness);
        Rect rect4 = new Rect(point1.x + borderThickness, point3.y + borderThickness, currentLeft + tempCollageW + borderThickness, currentTop + tempCollageH + borderThickness);
        cellRects.add(rect1);
        cellRects.add(rect2);
        cellRects.add(rect3);
        cellRects.add(rect4);
        shiftControlPoints();
        if (rotationAngle != 0) {
            applyRotationToLayout();
        }
    }

    /**
     * One full-height cell on the left and the right column split into three. Four thicknesses are
     * removed vertically: two outer borders and the two gaps between the three right cells.
     */
    private void layoutFourOneTwoThree() {
        cellRects.clear();
        controlPoints.clear();
        int currentLeft = (int) centerX - collageWidth / 2 + borderThickness;
        int currentTop = (int) centerY - collageHeight / 2 + borderThickness;
        int tempCollageW = collageWidth - (borderThickness * 3);
        int tempCollageH = collageHeight - (borderThickness * 4);
        if (controlOffsets.size() == 0) {
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
        }
        Point point1 = new Point(currentLeft + (tempCollageW / 2) + controlOffsets.get(0).x, currentTop + (tempCollageH / 2) + controlOffsets.get(0).y);
        controlPoints.add(point1);
        controlModes.add(ControlPointMode.HORIZONTAL);
        // The right-column splits start at one third and two thirds of the reduced height. The
        // second is pushed down one extra thickness for the first gap.
        Point point2 = new Point((currentLeft + tempCollageW - point1.x) / 2 + point1.x + borderThickness, currentTop + (tempCollageH / 3) + controlOffsets.get(1).y);
        controlPoints.add(point2);
        controlModes.add(ControlPointMode.VERTICAL);
        Point point3 = new Point((currentLeft + tempCollageW - point1.x) / 2 + point1.x + borderThickness, currentTop + (tempCollageH * 2 / 3) + borderThickness + controlOffsets.get(2).y);
        controlPoints.add(point3);
        controlModes.add(ControlPointMode.VERTICAL);
        // The left cell's bottom, top + H + 2t, matches the bottom of the right column, which
        // includes its two gaps.
        Rect rect1 = new Rect(currentLeft, currentTop, point1.x, currentTop + tempCollageH + 2 * borderThickness);
        Rect rect2 = new Rect(point1.x + borderThickness, currentTop, currentLeft + tempCollageW + borderThickness, point2.y);
        Rect rect3 = new Rect(rect2.left, rect2.bottom + borderThickness, rect2.right, point3.y);
        Rect rect4 = new Rect(rect3.left, rect3.bottom + borderThickness, rect3.right, currentTop + tempCollageH + 2 * borderThickness);
        cellRects.add(rect1);
        cellRects.add(rect2);
        cellRects.add(rect3);
        cellRects.add(rect4);
        shiftControlPoints();
        if (rotationAngle != 0) {
            applyRotationToLayout();
        }
    }

    /**
     * One full-height cell on the left and the right column split in two. Handle 0 moves the
     * column divider in x and handle 1 moves the right split in y.
     */
    private void layoutThreeOneTwo() {
        cellRects.clear();
        controlPoints.clear();
        int currentLeft = (int) centerX - collageWidth / 2 + borderThickness;
        int currentTop = (int) centerY - collageHeight / 2 + borderThickness;
        int tempCollageW = collageWidth - (borderThickness * 3);
        int tempCollageH = collageHeight - (borderThickness * 3);
        if (controlOffsets.size() == 0) {
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
        }
        Point point1 = new Point(currentLeft + (tempCollageW / 2) + controlOffsets.get(0).x, currentTop + (tempCollageH / 2) + controlOffsets.get(0).y);
        controlPoints.add(point1);
        controlModes.add(ControlPointMode.HORIZONTAL);
        // Starts from point1.y. Point1 is a HORIZONTAL handle, so its y offset stays 0 and the
        // split begins at the middle.
        Point point2 = new Point((currentLeft + tempCollageW - point1.x) / 2 + point1.x + borderThickness, point1.y + controlOffsets.get(1).y);
        controlPoints.add(point2);
        controlModes.add(ControlPointMode.VERTICAL);
        Rect rect1 = new Rect(currentLeft, currentTop, point1.x, currentTop + tempCollageH + borderThickness);
        Rect rect2 = new Rect(point1.x + borderThickness, currentTop, currentLeft + tempCollageW + borderThickness, point2.y);
        Rect rect3 = new Rect(rect2.left, rect2.bottom + borderThickness, rect2.right, currentTop + tempCollageH + borderThickness);
        cellRects.add(rect1);
        cellRects.add(rect2);
        cellRects.add(rect3);
        shiftControlPoints();
        if (rotationAngle != 0) {
            applyRotationToLayout();
        }
    }

    /**
     * A left column two thirds wide, split into two cells at two thirds of its height, and a right
     * column one third wide, split into three.
     */
    private void layoutFiveOneThreeOne() {
        cellRects.clear();
        controlPoints.clear();
        int currentLeft = (int) centerX - collageWidth / 2 + borderThickness;
        int currentTop = (int) centerY - collageHeight / 2 + borderThickness;
        int tempCollageW = collageWidth - (3 * borderThickness);
        int tempCollageH = collageHeight - (3 * borderThickness);
        // The right column has two inner gaps, so its height reserves four thicknesses, while the
        // left column reserves three.
        int tempCollageH2 = collageHeight - (4 * borderThickness);
        int horizontalOneThird = (tempCollageW * 2 / 3);
        int horizontalTwoThird = (tempCollageW / 3);

        if (controlOffsets.size() == 0) {
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
        }
        // The column divider sits two thirds across the reduced width, plus its drag.
        Point point1 = new Point(currentLeft + horizontalOneThird + controlOffsets.get(0).x, currentTop + (tempCollageH / 2) + controlOffsets.get(0).y);
        controlPoints.add(point1);
        controlModes.add(ControlPointMode.HORIZONTAL);
        Point point2 = new Point((point1.x - currentLeft) / 2 + currentLeft, currentTop + (tempCollageH * 2 / 3) + controlOffsets.get(1).y);
        controlPoints.add(point2);
        controlModes.add(ControlPointMode.VERTICAL);
        Point point3 = new Point((currentLeft + tempCollageW - point1.x) / 2 + point1.x + borderThickness, currentTop + (tempCollageH2 / 3) + controlOffsets.get(2).y);
        controlPoints.add(point3);
        controlModes.add(ControlPointMode.VERTICAL);
        Point point4 = new Point((currentLeft + tempCollageW - point1.x) / 2 + point1.x + borderThickness, currentTop + (tempCollageH2 * 2 / 3) + borderThickness + controlOffsets.get(3).y);
        controlPoints.add(point4);
        controlModes.add(ControlPointMode.VERTICAL);

        Rect rect1 = new Rect(currentLeft, currentTop, point1.x, point2.y);
        Rect rect2 = new Rect(currentLeft, point2.y + borderThickness, point1.x, currentTop + tempCollageH + borderThickness);
        Rect rect3 = new Rect(point1.x + borderThickness, currentTop, currentLeft + tempCollageW + borderThickness, point3.y);
        Rect rect4 = new Rect(rect3.left, rect3.bottom + borderThickness, rect3.right, point4.y);
        Rect rect5 = new Rect(rect4.left, rect4.bottom + borderThickness, rect4.right, currentTop + tempCollageH2 + 2 * borderThickness);

        cellRects.add(rect1);
        cellRects.add(rect2);
        cellRects.add(rect3);
        cellRects.add(rect4);
        cellRects.add(rect5);
        shiftControlPoints();
        if (rotationAngle != 0) {
            applyRotationToLayout();
        }
    }

    /**
     * Two columns of three cells each. Handle 0 moves the column divider; handles 1–2 and 3–4 move
     * the left and right row splits.
     */
    private void layoutSix() {
        cellRects.clear();
        controlPoints.clear();
        int currentLeft = (int) centerX - collageWidth / 2 + borderThickness;
        int currentTop = (int) centerY - collageHeight / 2 + borderThickness;
        int tempCollageW = collageWidth - (borderThickness * 3);
        int tempCollageH = collageHeight - (borderThickness * 4);
        int tempCollageH2 = collageHeight - (borderThickness * 4);
        if (controlOffsets.size() == 0) {
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
        }
        Point point1 = new Point(currentLeft + (tempCollageW / 2) + controlOffsets.get(0).x, currentTop + (tempCollageH / 2) + controlOffsets.get(0).y);
        controlPoints.add(point1);
        controlModes.add(ControlPointMode.HORIZONTAL);
        Point point2 = new Point(currentLeft + (point1.x - currentLeft) / 2, currentTop + (tempCollageH / 3) + controlOffsets.get(1).y);
        controlPoints.add(point2);
        controlModes.add(ControlPointMode.VERTICAL);
        // The lower split is pushed down one extra thickness to leave room for the gap above it.
        Point point3 = new Point((currentLeft + (point1.x - currentLeft) / 2), currentTop + (tempCollageH * 2 / 3) + borderThickness + controlOffsets.get(2).y);
        controlPoints.add(point3);
        controlModes.add(ControlPointMode.VERTICAL);
        Point point4 = new Point((currentLeft + tempCollageW - point1.x) / 2 + point1.x + borderThickness, currentTop + (tempCollageH2 / 3) + controlOffsets.get(3).y);
        controlPoints.add(point4);
        controlModes.add(ControlPointMode.VERTICAL);
        Point point5 = new Point((currentLeft + tempCollageW - point1.x) / 2 + point1.x + borderThickness, currentTop + (tempCollageH2 * 2 / 3) + borderThickness + controlOffsets.get(4).y);
        controlPoints.add(point5);
        controlModes.add(ControlPointMode.VERTICAL);
        Rect rect1 = new Rect(currentLeft, currentTop, point1.x, point2.y);
        Rect rect2 = new Rect(currentLeft, rect1.bottom + borderThickness, point1.x, point3.y);
        // Bottom cells end at top + H + 2t, where H already excludes four thicknesses.
        Rect rect3 = new Rect(currentLeft, rect2.bottom + borderThickness, point1.x, currentTop + tempCollageH + 2 * borderThickness);
        Rect rect4 = new Rect(point1.x + borderThickness, currentTop, currentLeft + tempCollageW + borderThickness, point4.y);
        Rect rect5 = new Rect(rect4.left, rect4.bottom + borderThickness, rect4.right, point5.y);
        Rect rect6 = new Rect(rect5.left, rect5.bottom + borderThickness, rect5.right, currentTop + tempCollageH2 + 2 * borderThickness);

        cellRects.add(rect1);
        cellRects.add(rect2);
        cellRects.add(rect3);
        cellRects.add(rect4);
        cellRects.add(rect5);
        cellRects.add(rect6);
        shiftControlPoints();
        if (rotationAngle != 0) {
            applyRotationToLayout();
        }
    }

    /**
     * Same as layoutFiveOneThreeOne, except the lower-left cell is split in two by handle 4, a
     * HORIZONTAL handle that moves in x.
     */
    private void layoutSixOneTwoFive() {
        cellRects.clear();
        controlPoints.clear();
        int currentLeft = (int) centerX - collageWidth / 2 + borderThickness;
        int currentTop = (int) centerY - collageHeight / 2 + borderThickness;
        int tempCollageW = collageWidth - (borderThickness * 3);
        int tempCollageH = collageHeight - (borderThickness * 3);
        int tempCollageH2 = collageHeight - (borderThickness * 4);
        int horizontalOneThird = (tempCollageW * 2 / 3);
        int horizontalTwoThird = (tempCollageW / 3);

        if (controlOffsets.size() == 0) {
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
        }
        Point point1 = new Point(currentLeft + horizontalOneThird + controlOffsets.get(0).x, currentTop + (tempCollageH / 2) + controlOffsets.get(0).y);
        controlPoints.add(point1);
        controlModes.add(ControlPointMode.HORIZONTAL);
        Point point2 = new Point((point1.x - currentLeft) / 2 + currentLeft, currentTop + (tempCollageH * 2 / 3) + controlOffsets.get(1).y);
        controlPoints.add(point2);
        controlModes.add(ControlPointMode.VERTICAL);
        Point point3 = new Point((currentLeft + tempCollageW - point1.x) / 2 + point1.x + borderThickness, currentTop + (tempCollageH2 / 3) + controlOffsets.get(2).y);
        controlPoints.add(point3);
        controlModes.add(ControlPointMode.VERTICAL);
        Point point4 = new Point((currentLeft + tempCollageW - point1.x) / 2 + point1.x + borderThickness, currentTop + (tempCollageH2 * 2 / 3) + borderThickness + controlOffsets.get(3).y);
        controlPoints.add(point4);
        controlModes.add(ControlPointMode.VERTICAL);
        // Handle 4's x is halfway across the left column plus its drag. Its y is halfway down the
        // lower-left cell, so the handle sits on that cell's divider.
        Point point5 = new Point((point1.x - currentLeft) / 2 + currentLeft + controlOffsets.get(4).x, point2.y + borderThickness + (currentTop + tempCollageH - point2.y) / 2);
        controlPoints.add(point5);
        controlModes.add(ControlPointMode.HORIZONTAL);

        Rect rect1 = new Rect(currentLeft, currentTop, point1.x, point2.y);
        // The lower-left cell ends at point5.x, and cell 6 starts one thickness to its right and
        // ends at the column divider.
        Rect rect2 = new Rect(currentLeft, point2.y + borderThickness, point5.x, currentTop + tempCollageH + borderThickness);
        Rect rect3 = new Rect(point1.x + borderThickness, currentTop, currentLeft + tempCollageW + borderThickness, point3.y);
        Rect rect4 = new Rect(rect3.left, rect3.bottom + borderThickness, rect3.right, point4.y);
        Rect rect5 = new Rect(rect4.left, rect4.bottom + borderThickness, rect4.right, currentTop + tempCollageH2 + 2 * borderThickness);
        Rect rect6 = new Rect(point5.x + borderThickness, point2.y + borderThickness, point1.x, currentTop + tempCollageH + borderThickness);

        cellRects.add(rect1);
        cellRects.add(rect2);
        cellRects.add(rect3);
        cellRects.add(rect4);
        cellRects.add(rect5);
        cellRects.add(rect6);

        shiftControlPoints();
        if (rotationAngle != 0) {
            applyRotationToLayout();
        }
    }

    /**
     * Three side-by-side cells. Four thicknesses are removed horizontally (two borders, two gaps)
     * and two vertically; both handles are HORIZONTAL and move the dividers in x.
     */
    private void layoutThreeVertical() {
        cellRects.clear();
        controlPoints.clear();
        int currentLeft = (int) centerX - collageWidth / 2 + borderThickness;
        int currentTop = (int) centerY - collageHeight / 2 + borderThickness;
        int tempCollageW = collageWidth - (borderThickness * 4);
        int tempCollageH = collageHeight - (borderThickness * 2);
        if (controlOffsets.size() == 0) {
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
        }
        Point point1 = new Point(currentLeft + (tempCollageW / 3) + controlOffsets.get(0).x, currentTop + (tempCollageH / 2) + controlOffsets.get(0).y);
        controlPoints.add(point1);
        controlModes.add(ControlPointMode.HORIZONTAL);
        // The second divider is two thirds across, plus one thickness for the first gap.
        Point point2 = new Point(currentLeft + (tempCollageW * 2 / 3) + borderThickness + controlOffsets.get(1).x, currentTop + (tempCollageH / 2) + controlOffsets.get(1).y);
        controlPoints.add(point2);
        controlModes.add(ControlPointMode.HORIZONTAL);
        Rect rect1 = new Rect(currentLeft, currentTop, point1.x, currentTop + tempCollageH);
        Rect rect2 = new Rect(point1.x + borderThickness, currentTop, point2.x, currentTop + tempCollageH);
        // The last cell ends one thickness inside the frame's right edge, which absorbs rounding
        // from the integer thirds.
        Rect rect3 = new Rect(point2.x + borderThickness, currentTop, (int) centerX + collageWidth / 2 - borderThickness, currentTop + tempCollageH);
        cellRects.add(rect1);
        cellRects.add(rect2);
        cellRects.add(rect3);
        shiftControlPoints();
        if (rotationAngle != 0) {
            applyRotationToLayout();
        }
    }

    /**
     * Two cells stacked on the left and three on the right. Handle 0 moves the column divider;
     * handle 1 moves the left split and handles 2–3 the right splits.
     */
    private void layoutFiveTwoTwoThree() {
        cellRects.clear();
        controlPoints.clear();
        int currentLeft = (int) centerX - collageWidth / 2 + borderThickness;
        int currentTop = (int) centerY - collageHeight / 2 + borderThickness;
        int tempCollageW = collageWidth - (borderThickness * 3);
        int tempCollageH = collageHeight - (borderThickness * 3);
        int tempCollageH2 = collageHeight - (borderThickness * 4);
        if (controlOffsets.size() == 0) {
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
            controlOffsets.add(new Point(0, 0));
        }
        Point point1 = new Point(currentLeft + (tempCollageW / 2) + controlOffsets.get(0).x, currentTop + (tempCollageH / 2) + controlOffsets.get(0).y);
        controlPoints.add(point1);
        controlModes.add(ControlPointMode.HORIZONTAL);
        Point point2 = new Point((point1.x - currentLeft) / 2 + currentLeft, currentTop + (tempCollageH / 2) + controlOffsets.get(1).y);
        controlPoints.add(point2);
        controlModes.add(ControlPointMode.VERTICAL);
        Point point3 = new Point((currentLeft + tempCollageW - point1.x) / 2 + point1.x + borderThickness, currentTop + (tempCollageH2 / 3) + controlOffsets.get(2).y);
        controlPoints.add(point3);
        controlModes.add(ControlPointMode.VERTICAL);
        Point point4 = new Point((currentLeft + tempCollageW - point1.x) / 2 + point1.x + borderThickness, currentTop + (tempCollageH2 * 2 / 3) + borderThickness + controlOffsets.get(3).y);
        controlPoints.add(point4);
        controlModes.add(ControlPointMode.VERTICAL);
        Rect rect1 = new Rect(currentLeft, currentTop, point1.x, point2.y);
        Rect rect2 = new Rect(currentLeft, rect1.bottom + borderThickness, point1.x, currentTop + tempCollageH + borderThickness);
        Rect rect3 = new Rect(point1.x + borderThickness, currentTop, currentLeft + tempCollageW + borderThickness, point3.y);
        Rect rect4 = new Rect(rect3.left, rect3.bottom + borderThickness, rect3.right, point4.y);
        Rect rect5 = new Rect(rect4.left, rect4.bottom + borderThickness, rect4.right, currentTop + tempCollageH2 + 2 * borderThickness);
        cellRects.add(rect1);
        cellRects.add(rect2);
        cellRects.add(rect3);
        cellRects.add(rect4);
        cellRects.add(rect5);
        shiftControlPoints();
        if (rotationAngle != 0) {
            applyRotationToLayout();
        }
    }

    /**
     * Two side-by-side cells split by one HORIZONTAL handle that moves in x.
     */
    private void layoutTwo() {
        cellRects.clear();
        controlPoints.clear();
        int currentLeft = (int) centerX - collageWidth / 2 + borderThickness;
        int currentTop = (int) centerY - collageHeight / 2 + borderThickness;
        int tempCollageW = collageWidth - (borderThickness * 3);
        int tempCollageH = collageHeight - (borderThickness * 2);
        if (controlOffsets.size() == 0) {
            controlOffsets.add(new Point(0, 0));
        }
        Point point1 = new Point(currentLeft + (tempCollageW / 2) + controlOffsets.get(0).x, currentTop + (tempCollageH / 2) + controlOffsets.get(0).y);
        controlPoints.add(point1);
        controlModes.add(ControlPointMode.HORIZONTAL);

        Rect rect1 = new Rect(currentLeft, currentTop, point1.x, currentTop + tempCollageH);
        // The right cell's edge comes from the frame edge, not from W, so odd widths lose no
        // pixel.
        Rect rect2 = new Rect(point1.x + borderThickness, currentTop, (int) centerX + collageWidth / 2 - borderThickness, currentTop + tempCollageH);
        cellRects.add(rect1);
        cellRects.add(rect2);
        shiftControlPoints();
        if (rotationAngle != 0) {
            applyRotationToLayout();
        }
    }

    /**
     * Rotates two opposite corners about the view centre and returns the rectangle they span,
     * sorted so left ≤ right and top ≤ bottom. With centre (300,300) and a 90° turn,
     * (100,200,500,400) maps its corners to (400,100) and (200,500), giving (200,100,400,500). The
     * result is an axis-aligned Rect, so only quarter turns keep the true outline.
     */
    private Rect rotateRect(Rect rect) {
        float cosA = (float) Math.cos(rotationAngle);
        float sinA = (float) Math.sin(rotationAngle);
        PointF pointF1 = new PointF(rect.left, rect.top);
        PointF pointF2 = new PointF(rect.right, rect.bottom);
        float newX1 = cosA * (pointF1.x - centerX) - sinA * (pointF1.y - centerY) + centerX;
        float newY1 = sinA * (pointF1.x - centerX) + cosA * (pointF1.y - centerY) + centerY;
        float newX2 = cosA * (pointF2.x - centerX) - sinA * (pointF2.y - centerY) + centerX;
        float newY2 = sinA * (pointF2.x - centerX) + cosA * (pointF2.y - centerY) + centerY;
        //check if left < right / top < bottom
        int correctLeft = newX1 < newX2 ? (int) newX1 : (int) newX2;
        // Truncation to int can shift an edge by one pixel when cos and sin are not exact, such as
        // cos(π/2) in float.
        int correctRight = newX1 < newX2 ? (int) newX2 : (int) newX1;
        int correctTop = newY1 < newY2 ? (int) newY1 : (int) newY2;
        int correctBottom = newY1 < newY2 ? (int) newY2 : (int) newY1;
        return new Rect(correctLeft, correctTop, correctRight, correctBottom);
    }

    /**
     * Initialise the drawing paints
     */
    private void initPaints() {
        // The handle ring stroke and the selection inset are both 4 dp converted to pixels for
        // this screen.
        lineWidth = Utils.dpToPixelsWithContext(activity, 4);
        selectionInset = Utils.dpToPixelsWithContext(activity, 4);
        pointStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointStrokePaint.setColor(Color.argb(255, 255, 255, 255));
        pointStrokePaint.setStyle(Paint.Style.STROKE);
        pointStrokePaint.setStrokeWidth(lineWidth);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        pointOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointOuterPaint.setColor(Color.argb(255, 255, 255, 255));
        pointOuterPaint.setStyle(Paint.Style.STROKE);
        pointOuterPaint.setStrokeWidth(lineWidth);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The handle fill uses the app's accent colour; pointOuterPaint draws the white ring
        // around it.
        pointPaint.setColor(ContextCompat.getColor(activity, R.color.colorAccent));
        pointPaint.setStyle(Paint.Style.FILL);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(borderColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        // Opaque black. It fills each cell's clip under the image, so uncovered areas and empty
        // cells are black.
        clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint.setColor(Color.argb(255, 0, 0, 0));
        clipPaint.setStyle(Paint.Style.FILL);
        // Half-transparent white, laid over the target cell during a swap drag.
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(Color.argb(127, 255, 255, 255));
        overlayPaint.setStyle(Paint.Style.FILL);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(Color.argb(255, 255, 255, 255));
        guidePaint.setStyle(Paint.Style.STROKE);
        // The plus sign stroke is a fixed 5 px and is not scaled by density.
        guidePaint.setStrokeWidth(5);
        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Half-transparent blue outline; its stroke width equals the inset, so it reaches from the
        // cell edge inward.
        selectionPaint.setColor(Color.argb(127, 0, 0, 255));
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(selectionInset);
    }

    /**
     * Strict comparisons, so points on a rectangle's edge, or in the gaps between cells, hit no
     * cell.
     */
    private boolean containsPoint(Point point, Rect rect) {
        return ((point.x > rect.left) && (point.x < rect.right) && (point.y > rect.top) && (point.y < rect.bottom));
    }

    /**
     * onUriSaved calls this from a worker thread, so the cell update, dialog dismissal and
     * invalidate are posted to the main looper. The image goes into pendingIndex, becomes the
     * selection, and its transform is reset to rotation 0, no offset and the scale that covers the
     * cell.
     */
    private void postBitmapToCell(final Bitmap bitmap) {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.dismissLoadingDialog();
                // Select the new cell
                selectedIndex = pendingIndex;
                // The size check covers a layout change with fewer cells between opening the
                // gallery and the image arriving.
                if (cellBitmaps != null && selectedIndex < cellBitmaps.size()) {
                    cellBitmaps.set(selectedIndex, bitmap);
                    // resetTransform zeroes the live fields, and scale is then set to the cover
                    // scale, so the live transform and the stored one agree.
                    resetTransform();
                    CropInsets item = new CropInsets();
                    item.setLeft(0.0f);//Initial rotation is 0
                    scale = computeCellScale(selectedIndex);
                    item.setTop(scale);
                    item.setRight(0);
                    item.setBottom(0);
                    cellTransforms.set(selectedIndex, item);
                    invalidate();
                }
            }
        });
    }

    /**
     * Fits the largest rectangle of the requested ratio inside the view. For a 1080×1500 view and
     * 4:3, the ratio is 0.75 and the view ratio 1.39, so the width is fitted: 1080×810. For 1:2
     * the ratio 2 exceeds 1.39, so the height is fitted: 750×1500.
     */
    private void fitCanvasSize() {
        // compare the view's ratio with the requested aspect ratio
        float aspectRatio = (float) aspectHeight / (float) aspectWidth;
        float viewRatio = (float) viewHeight / (float) viewWidth;

        // when the view is relatively taller - we will fit to width
        if (viewRatio >= aspectRatio) {
            collageWidth = viewWidth;
            collageHeight = (int) (collageWidth * aspectRatio);
        } else {
            collageHeight = viewHeight;
            collageWidth = (int) (collageHeight / aspectRatio);
        }
    }

    /**
     * Update current transformation parameters tot he default - no rotation, no
     * offset
     */
    private void resetTransform() {
        // Clears both the committed transform and any in-progress deltas, so nothing half-finished
        // shows on the next draw.
        offsetX = 0.0F;
        offsetY = 0.0F;
        scale = 1.0f;
        rotation = 0.0F;

        deltaX = 0.0F;
        deltaY = 0.0F;
        rotationDelta = 0.0F;
    }

    /**
     * Swap the two selected cells
     */
    private void swapCells() {
        // Swap bitmaps
        if (dragSourceIndex != dragTargetIndex) {
            // Only the bitmaps trade places; each cell keeps its own stored transform. The
            // selection index moves to the drop cell without going through selectCell, so the live
            // fields are not reloaded.
            Bitmap source = cellBitmaps.get(dragSourceIndex);
            Bitmap target = cellBitmaps.get(dragTargetIndex);

            cellBitmaps.set(dragTargetIndex, source);
            cellBitmaps.set(dragSourceIndex, target);

            selectedIndex = dragTargetIndex;
        }
    }

    /**
     * Apply rotation to the control points (pan handles) and cell rectangles
     */
    private void applyRotationToLayout() {
        //Apply to all rects
        float cosA = (float) Math.cos(rotationAngle);
        float sinA = (float) Math.sin(rotationAngle);
        // Cells go through rotateRect, which returns axis-aligned bounds. Handles are rotated one
        // by one about the centre, and their integer cast drops fractions.
        for (int i = 0; i < cellRects.size(); ++i) {
            Rect rect = cellRects.get(i);
            Rect newRect = rotateRect(rect);
            cellRects.set(i, newRect);
        }
        //Apply to all controlPoints
        for (int i = 0; i < controlPoints.size(); ++i) {
            Point pointF = controlPoints.get(i);
            // Standard 2D rotation about (centerX, centerY).
            Point pointNew = new Point((int) (cosA * (pointF.x - centerX) - sinA * (pointF.y - centerY) + centerX), (int) (sinA * (pointF.x - centerX) + cosA * (pointF.y - centerY) + centerY));
            controlPoints.set(i, pointNew);
        }
    }

    /**
     * Gives every cell a fresh transform: no rotation, no offset and the scale that covers its
     * current rectangle, so a resize or rotation never leaves a gap. The selected cell's live
     * scale is updated to match.
     */
    private void updateCellTransforms() {
        for (int i = 0; i < cellRects.size(); ++i) {
            CropInsets item = new CropInsets();

            item.setLeft(0.0f);//Initial rotation is 0

            // re-compute the scale
            float newCellScale = computeCellScale(i);
            item.setTop(newCellScale);

            if (i == selectedIndex) {
                scale = newCellScale;
            }

            item.setRight(0);
            item.setBottom(0);

            cellTransforms.set(i, item);
        }
    }

    /**
     * Calculate the cell rectangles for the current aspect ratio
     * and the selected collage layout. Ensure collageWidth and collageHeight
     * represent the current aspect ratio, before calling this method
     */
    private void relayout() {
        // Rebuilds the cells and handles for the current type, reusing controlOffsets. Bitmaps,
        // transforms and paths are untouched, so a call requires setCollageType to have set up
        // lists of the right length.
        switch (collageType) {
            case COLLAGE_TWO:
                layoutTwo();
                break;
            case COLLAGE_THREE_ONE_2_TWO:
                layoutThreeOneTwo();
                break;
            case COLLAGE_THREE_VERTICAL:
                layoutThreeVertical();
                break;
            case COLLAGE_FOUR_EQUAL:
                layoutFourEqual();
                break;
            case COLLAGE_FOUR_ONE_2_THREE:
                layoutFourOneTwoThree();
                break;
            case COLLAGE_FIVE_ONE_2_FOUR:
                layoutFiveOneTwoFour();
                break;
            case COLLAGE_FIVE_TWO_2_THREE:
                layoutFiveTwoTwoThree();
                break;
            case COLLAGE_SIX:
                layoutSix();
                break;
            case COLLAGE_SIX_ONE_2_FIVE:
                layoutSixOneTwoFive();
                break;
            case COLLAGE_FIVE_ONE_THREE_ONE:
                layoutFiveOneThreeOne();
                break;
        }
    }

    /**
     * Hook called after each pinch update; it has no body.
     */
    private void onPinchUpdate() {
    }

    /**
     * Hook called after each pan update; it has no body.
     */
    private void onPanUpdate() {
    }

    /**
     * Also controls handle hit testing: with handles hidden, ACTION_DOWN never starts a handle
     * drag.
     */
    public void setHandlesVisible(boolean visible) {
        handlesVisible = visible;
        invalidate();
    }

    public int getBorderRadius() {
        return borderRadius;
    }

    public int getBorderThickness() {
        return borderThickness;
    }

    public int getCollageViewHeight() {
        return collageHeight;
    }

    public int getCollageViewWidth() {
        return collageWidth;
    }

    /**
     * Exports the collage at frame size, swapping the sides after an odd number of quarter turns;
     * a 600×450 frame at orientation 90 gives 450×600. The canvas is shifted so the frame's
     * top-left, in view coordinates, lands at (0,0).
     */
    public Bitmap getProcessedBitmap() {
        int width = ((orientation / 90) % 2) == 0 ? collageWidth : collageHeight;
        int height = ((orientation / 90) % 2) == 0 ? collageHeight : collageWidth;
        Bitmap result = Bitmap.createBitmap(width, height, Utils.getBitmapConfig(sourceBitmap));
        Canvas bitmapCanvas = new Canvas(result);
        // The frame's top-left in view coordinates; the translate below moves it to the bitmap
        // origin.
        int left = (int) (centerX - (width / 2));
        int top = (int) (centerY - (height / 2));
        bitmapCanvas.translate(-left, -top);
        drawCollage(bitmapCanvas, true);
        return result;
    }

    public int getmBorderColor() {
        return borderColor;
    }

    /**
     * Empties the selected cell, then selects the first cell that still has an image and loads its
     * stored transform. The selection becomes -1 if none remain. The emptied cell's stored
     * transform is left as it was.
     */
    public void clearSelectedCell() {
        if (selectedIndex < 0 || selectedIndex >= cellBitmaps.size()) {
            return;
        }
        cellBitmaps.set(selectedIndex, null);
        selectedIndex = -1;
        for (int i = 0; i < cellBitmaps.size(); i++) {
            if (cellBitmaps.get(i) != null) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex > -1 && cellTransforms != null && selectedIndex < cellTransforms.size()) {
            CropInsets cropInsets = cellTransforms.get(selectedIndex);
            if (cropInsets != null) {
                rotation = cropInsets.getLeft();
                scale = cropInsets.getTop();
                offsetX = cropInsets.getRight();
                offsetY = cropInsets.getBottom();
            }
        }
        invalidate();
    }

    /**
     * Path results are ignored; cells are filled only through onUriSaved and onBitmapLoaded.
     */
    @Override
    public void onPathSaved(String savedPath) {

    }

    /**
     * Shows a loading dialog, then on a new thread decodes the picked image scaled to the source
     * bitmap's size and rotated by its EXIF data. postBitmapToCell dismisses the dialog and fills
     * the pending cell.
     */
    @Override
    public void onUriSaved(final Uri uri, String mode) {
        PhotoEditorBaseActivity photoEditorBaseActivity = activity;
        photoEditorBaseActivity.showLoadingDialog(Boolean.TRUE, activity.getString(R.string.string_loading));
        (new Thread(new Runnable() {
            public void run() {
                Bitmap bitmapSelected = MediaImageLoader.getInstance().loadScaledBitmap(uri, bitmapWidth, bitmapHeight);
                Bitmap resultBitmap = Utils.rotateBitmapByExif(bitmapSelected, uri);
                postBitmapToCell(resultBitmap);
            }
        })).start();
    }

    /**
     * Loaded bitmaps take the same main-thread path as decoded URIs.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        postBitmapToCell(bitmap);
    }

    /**
     * Draws the collage, then the handles when visible, then the swap preview on top, so the
     * dragged image is never hidden by cells.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCollage(canvas, false);
        if (handlesVisible)
            for (int i = 0; i < controlPoints.size(); i++) {
                Point pt = controlPoints.get(i);
                canvas.drawCircle(pt.x, pt.y, handleRadius, pointPaint);
                // The ring radius is the handle radius plus half the stroke, so the stroke's inner
                // edge meets the filled dot.
                canvas.drawCircle(pt.x, pt.y, (float) (handleRadius + (lineWidth / 2.0f)), pointOuterPaint);
            }

        // Swap preview: the drop cell is tinted, and the dragged image is drawn under the finger
        // at half the larger cell-to-image ratio. For a 400×300 cell and an 800×800 image, the
        // ratios are 0.5 and 0.375, giving a draw scale of 0.25.
        if (dragging) {
            Bitmap image = cellBitmaps.get(dragSourceIndex);
            Rect painted = cellRects.get(dragSourceIndex);

            float scaleX = (float) painted.width() / image.getWidth();
            float scaleY = (float) painted.height() / image.getHeight();
            float drawScale = scaleX > scaleY ? scaleX / 2.0f : scaleY / 2.0f;

            Point cellCenter = new Point(painted.left + (painted.right - painted.left) / 2, painted.top + (painted.bottom - painted.top) / 2);

            Matrix m = new Matrix();
            // The preview pivot comes from bitmapWidth and bitmapHeight, the size recorded by
            // setBitmap.
            m.postTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
            m.postScale(drawScale, drawScale);
            m.postTranslate(dragX, dragY);
            // A rectangular drop cell is tinted with its rectangle; a round one with its circle
            // path.
            if (cellPaths.get(dragTargetIndex) == null) {
                Rect rect = cellRects.get(dragTargetIndex);
                Path path = new Path();
                RectF oval = new RectF(rect.left, rect.top, rect.right, rect.bottom);
                int radius = borderRadius * 5;
                path.addRoundRect(oval, radius, radius, Path.Direction.CCW);
                canvas.drawRect(rect, overlayPaint);
            } else {
                Path path = cellPaths.get(dragTargetIndex);
                canvas.drawPath(path, overlayPaint);
            }
            canvas.drawBitmap(image, m, bitmapPaint);
        }
    }

    /**
     * Padding is subtracted from the size, but the centre is not shifted by the left or top
     * padding. The frame starts as a square of the shorter side, and setCollageType rebuilds
     * everything, reusing the cell images but clearing handle offsets and rotation.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float horizontalPadding = getPaddingLeft() + getPaddingRight();
        float verticalPadding = getPaddingTop() + getPaddingBottom();

        viewWidth = (int) (w - horizontalPadding);
        viewHeight = (int) (h - verticalPadding);

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        minSize = viewWidth < viewHeight ? viewWidth : viewHeight;
        collageWidth = minSize;
        collageHeight = minSize;
        setCollageType(collageType);

        // Handle size scales with view width; for 1080 px the radius is 21 and the slop is 84.
        handleRadius = viewWidth / 50;
        touchSlop = 4 * handleRadius;
    }

    /**
     * The gesture detector sees every event first, then this method runs its own single-finger
     * logic. It returns true so the whole event stream keeps arriving, and redraws after every
     * event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Let the gesture detector handle touches and delegate to its
        // callbacks - this also delegates from here
        gestureDetector.onTouchEvent(event);

        final int action = event.getAction();
        // The mask strips the pointer index bits, so secondary-pointer actions match their plain
        // constants.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touching = true;
                dragging = false;

                final int pointerIndex = event.getActionIndex();
                downX = event.getX(pointerIndex);
                downY = event.getY(pointerIndex);
                lastX = downX;
                lastY = downY;

                activePointerId = event.getPointerId(pointerIndex);

                //check if control point is touched
                if (handlesVisible) {
                    // All handles are checked and the last one in range wins. controlDragging is
                    // only cleared here when handles are hidden; otherwise it was cleared by the
                    // previous up.
                    for (int i = 0; i < controlPoints.size(); i++) {
                        float dX = controlPoints.get(i).x - downX;
                        float dY = controlPoints.get(i).y - downY;
                        if (dX * dX + dY * dY < handleRadius * 6 * handleRadius) {
                            controlDragging = true;
                            activeControlIndex = i;
                        }
                    }
                } else {
                    controlDragging = false;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!touching) {
                    // Safety
                    return true;
                }
                // For ACTION_MOVE the action index is 0, so moves are used only while the tracked
                // pointer is at index 0.
                int pointerIndex = event.findPointerIndex(activePointerId);
                if (event.getActionIndex() != pointerIndex) {
                    return true;
                }
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                // Handle drag: the finger motion is rotated back by the collage angle into layout
                // axes, and only the axis allowed by the handle's mode is added to its offset. The
                // check for closeness uses the screen position, moved by the raw motion.
                if (controlDragging) {
                    Point controlOffset = controlOffsets.get(activeControlIndex);
                    ControlPointMode mode = controlModes.get(activeControlIndex);
                    float dX = x - lastX;
                    float dY = y - lastY;
                    // With rotationAngle π/2, a drag of (10, 0) becomes (0, −10). On a
                    // quarter-turned collage, moving right therefore moves a VERTICAL handle up in
                    // layout space.
                    float rotatedX = (float) Math.cos(-rotationAngle) * dX - (float) Math.sin(-rotationAngle) * dY;
                    float rotatedY = (float) Math.sin(-rotationAngle) * dX + (float) Math.cos(-rotationAngle) * dY;
                    float newPositionX = controlOffset.x + (mode == ControlPointMode.HORIZONTAL ? rotatedX : 0);
                    float newPositionY = controlOffset.y + (mode == ControlPointMode.VERTICAL ? rotatedY : 0);
                    float newPointX = controlPoints.get(activeControlIndex).x + dX;
                    float newPointY = controlPoints.get(activeControlIndex).y + dY;
                    boolean tooClose = false;
                    // Refuses the move if the handle would come within touchSlop of any other
                    // handle, which keeps cells from collapsing.
                    for (int i = 0; i < controlPoints.size(); i++) {
                        if (i != activeControlIndex) {
                            float deltaX = controlPoints.get(i).x - newPointX;
                            float deltaY = controlPoints.get(i).y - newPointY;
                            if (deltaX * deltaX + deltaY * deltaY < touchSlop * touchSlop) {
                                tooClose = true;
                                break;
                            }
                        }
                    }
                    // The inner frame edges are taken unrotated. A move is refused within
                    // touchSlop of them.
                    int collageLeft = ((int) centerX - collageWidth / 2 + borderThickness);
                    int collageTop = ((int) centerY - collageHeight / 2 + borderThickness);
                    int collageRight = (int) centerX + collageWidth / 2 - borderThickness;
                    int collageBottom = (int) centerY + collageHeight / 2 - borderThickness;
                    if (newPointX - collageLeft <= touchSlop || collageRight - newPointX <= touchSlop || newPointY - collageTop <= touchSlop || collageBottom - newPointY <= touchSlop) {
                        tooClose = true;
                    }
                    if (!tooClose) {
                        // The int cast drops the fractional part of each step. On a refused step,
                        // lastX still advances below, so that motion is not applied later.
                        controlOffset.x = (int) newPositionX;
                        controlOffset.y = (int) newPositionY;
                        controlOffsets.set(activeControlIndex, controlOffset);
                        relayout();
                    }
                } else if (dragging) {
                    // Swap drag: the target is the nearest-centred cell containing the finger.
                    // Outside every cell, or in a gap, the previous target is kept.
                    this.dragX = x;
                    this.dragY = y;

                    // Find the pane intersection
                    Point point = new Point((int) x, (int) y);
                    // viewWidth² is a starting distance larger than any in-view centre distance
                    // along a row, so the first containing cell replaces it.
                    float minDistance = viewWidth * viewWidth;
                    int targetIndex = -1;
                    // find the closest cell containing the point
                    for (int i = 0; i < cellRects.size(); ++i) {
                        if (containsPoint(point, cellRects.get(i))) {
                            float distance = distanceSquared(point, cellRects.get(i));
                            if (distance < minDistance) {
                                targetIndex = i;
                                minDistance = distance;
                            }
                        }
                    }

                    if (targetIndex != -1) {
                        dragTargetIndex = targetIndex;
                    }
                } else {
                    // The pan is measured from the down point, not added per event, so the
                    // selected image tracks the finger exactly until ACTION_UP commits it.
                    deltaX = x - downX;
                    deltaY = y - downY;
                    // Here we know there is no pinching involved, though one
                    // finger may be down
                    onPanUpdate();
                }
                lastX = x;
                lastY = y;
                break;
            }
            // A cancel only drops the tracked pointer; any pan delta stays and is drawn until the
            // next gesture resets it.
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            // The up either finishes a swap or commits the pan. After a pinch, touching is false,
            // so the early return leaves onScaleEnd's commit in place.
            case MotionEvent.ACTION_UP: {
                controlDragging = false;
                if (!touching) {
                    // Safety
                    return true;
                }

                if (dragging) {
                    dragging = false;
                    swapCells();
                } else {
                    offsetX += deltaX;
                    offsetY += deltaY;

                    deltaX = 0.0F;
                    deltaY = 0.0F;

                    onPanUpdate();
                }

                break;
            }
            // Lifting a secondary finger ends any handle drag.
            case MotionEvent.ACTION_POINTER_UP: {
                controlDragging = false;
                if (!touching) {
                    return true;
                }
                break;
            }
            // A second finger hands control to the pinch handler: single-finger moves are ignored
            // until the next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_DOWN: {
                touching = false;
                controlDragging = false;
                break;
            }
        }
        invalidate();
        return true;
    }

    /**
     * Refits the frame to the new ratio and rebuilds the cells, keeping handle offsets. Every
     * cell's transform is reset to the scale that covers its new shape.
     */
    public void setAspectRatio(int widthRatio, int heightRatio) {
        this.aspectWidth = widthRatio;
        this.aspectHeight = heightRatio;
        fitCanvasSize();
        relayout();
        updateCellTransforms();
        invalidate();
    }

    /**
     * A null bitmap throws here. The image reaches a cell only when setupCellTransforms runs with
     * no cells, so it must be set before the first layout, which happens in onSizeChanged.
     */
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        // Reset the cell placeholder index
        bitmap.getWidth();
        bitmap.getHeight();
        selectedIndex = 0;
    }

    /**
     * Both the frame fill and the round-cell stroke use the border colour.
     */
    public void setBorderColor(int color) {
        borderColor = color;
        backgroundPaint.setColor(borderColor);
        borderPaint.setColor(borderColor);
        invalidate();
    }

    /**
     * The radius is read only at draw time, so no relayout is needed.
     */
    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
        invalidate();
    }

    /**
     * Rebuilds the layout because every cell edge depends on the thickness. The stroke width of
     * round-cell borders is updated too.
     */
    public void setBorderThickness(int borderThickness) {
        this.borderThickness = borderThickness;
        borderPaint.setStrokeWidth(borderThickness);
        relayout();
        invalidate();
    }

    /**
     * Adds the given angle in radians, but always adds 90 to the orientation degrees used for
     * export sizing. The layout is rebuilt rotated, and every cell transform returns to its cover
     * scale.
     */
    public void setCollageOrientation(float rotation) {
        rotationAngle += rotation;
        orientation += 90;
        relayout();
        updateCellTransforms();
        invalidate();
    }

    /**
     * Full reset for the new layout: cells, transforms, handles, offsets, rotation and aspect
     * ratio (back to 1:1) are cleared, and existing images are packed into the new cell count.
     */
    public void setCollageType(FilterCreater.FilterType type) {
        collageType = type;
        cellRects.clear();
        cellTransforms.clear();
        controlPoints.clear();
        controlModes.clear();
        controlOffsets.clear();
        rotationAngle = 0.0f;
        resetTransform();
        aspectWidth = 1;
        aspectHeight = 1;
        fitCanvasSize();
        switch (collageType) {
            case COLLAGE_TWO:
                setupCellTransforms(2);
                layoutTwo();
                break;
            case COLLAGE_THREE_ONE_2_TWO:
                setupCellTransforms(3);
                layoutThreeOneTwo();
                break;

            case COLLAGE_THREE_VERTICAL:
                setupCellTransforms(3);
                layoutThreeVertical();
                break;
            case COLLAGE_FOUR_EQUAL:
                setupCellTransforms(4);
                layoutFourEqual();
                break;
            case COLLAGE_FOUR_ONE_2_THREE:
                setupCellTransforms(4);
                layoutFourOneTwoThree();
                break;
            case COLLAGE_FIVE_TWO_2_THREE:
                setupCellTransforms(5);
                layoutFiveTwoTwoThree();
                break;
            case COLLAGE_FIVE_ONE_2_FOUR:
                setupCellTransforms(5);
                layoutFiveOneTwoFour();
                break;
            case COLLAGE_SIX:
                setupCellTransforms(6);
                layoutSix();
                break;
            case COLLAGE_SIX_ONE_2_FIVE:
                setupCellTransforms(6);
                layoutSixOneTwoFive();
                break;
            case COLLAGE_FIVE_ONE_THREE_ONE:
                setupCellTransforms(5);
                layoutFiveOneThreeOne();
                break;
        }
        // Always reset the cell index to zero
        selectedIndex = 0;
        // Each cell gets the scale that covers its rectangle, and cell 0's live scale matches.
        updateCellTransforms();
        invalidate();
    }

    /**
     * HORIZONTAL handles slide in x and move a vertical divider; VERTICAL handles slide in y and
     * move a horizontal divider.
     */
    public enum ControlPointMode {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * Receives the detector's callbacks: a tap selects or fills a cell, a long press starts a swap
     * drag, and the scale callbacks pinch, rotate and move the selected image.
     */
    private class GestureHandler extends TwoFingerGestureDetector.EmptyGestureListener {
        /**
         * Focus positions at the start and during the gesture. The angle Vector2D.angleBetween
         * reports between them becomes the rotation delta.
         */
        private Vector2D startVector = new Vector2D();
        private Vector2D currentVector = new Vector2D();

        private float downFocusX;
        private float downFocusY;

        /**
         * Starts a swap drag only from an occupied cell, using the same nearest-centre hit test as
         * taps. It also cancels any handle drag started by the same press.
         */
        @Override
        public void onLongPress(MotionEvent event) {
            float pressedX = event.getX();
            float pressedY = event.getY();
            Point testPoint = new Point((int) pressedX, (int) pressedY);
            float minDistance = viewWidth * viewWidth;
            int sourceIndex = -1;

            // find the closest cell containing the point
            for (int i = 0; i < cellRects.size(); ++i) {
                if (containsPoint(testPoint, cellRects.get(i))) {
                    float distance = distanceSquared(testPoint, cellRects.get(i));
                    if (distance < minDistance) {
                        sourceIndex = i;
                        minDistance = distance;
                    }
                }
            }

            // Only if the pane is occupied
            if (sourceIndex != -1) {
                if (cellBitmaps.get(sourceIndex) != null) {
                    dragSourceIndex = sourceIndex;
                    dragTargetIndex = sourceIndex;
                    dragging = true;
                    controlDragging = false;
                    dragX = pressedX;
                    dragY = pressedY;
                }
            }
            invalidate();
        }

        /**
         * A tap in a gap or outside the frame finds no cell and is ignored; the event is still
         * reported as handled.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // find the cell under the tap
            float minDistance = viewWidth * viewWidth;
            Point testPoint = new Point((int) event.getX(), (int) event.getY());
            int targetIndex = -1;

            // find the closest cell containing the point
            for (int i = 0; i < cellRects.size(); ++i) {
                if (containsPoint(testPoint, cellRects.get(i))) {
                    float distance = distanceSquared(testPoint, cellRects.get(i));
                    if (distance < minDistance) {
                        targetIndex = i;
                        minDistance = distance;
                    }
                }
            }
            // Select the new cell
            if (targetIndex != -1) {
                selectCell(targetIndex);
            }
            return true;
        }

        /**
         * Records the start focus and clears the deltas, so each pinch starts fresh even if a pan
         * delta was left by the first finger.
         */
        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            downFocusX = detector.getPrevFocusX();
            downFocusY = detector.getPrevFocusY();
            startVector.set(detector.getFocusX(), detector.getFocusY());

            pinchScale = 1.0f;
            rotationDelta = 0.0F;
            deltaX = 0.0F;
            deltaY = 0.0F;

            return true;
        }

        /**
         * Scale is multiplied straight into the live field (factors 1.1 then 1.05 give 1.155),
         * while rotation and translation stay as deltas from the start until onScaleEnd.
         */
        @Override
        public boolean onScale(TwoFingerGestureDetector detector) {
            currentVector.set(detector.getFocusX(), detector.getFocusY());
            rotationDelta = Vector2D.angleBetween(startVector, currentVector);
            deltaX = detector.getPrevFocusX() - downFocusX;
            deltaY = detector.getPrevFocusY() - downFocusY;
            scale *= detector.getScaleFactor();
            onPinchUpdate();
            invalidate();
            return true;
        }

        /**
         * Folds the gesture's rotation and translation into the live transform and clears the
         * deltas. The stored transform in cellTransforms changes only on the next selectCell.
         */
        @Override
        public void onScaleEnd(TwoFingerGestureDetector detector) {
            super.onScaleEnd(detector);

            // Update parameters to match the current transform state
            rotation += rotationDelta;
            offsetX += deltaX;
            offsetY += deltaY;

            rotationDelta = 0.0F;
            deltaX = 0.0F;
            deltaY = 0.0F;

            pinchScale = 1.0f;
        }
    }
}

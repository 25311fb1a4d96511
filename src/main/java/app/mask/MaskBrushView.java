/*
 * Lets the user paint a mask over an image shown in a bound GPUImageView, and feeds that mask plus
 * gradient geometry and colours to a blend filter. The expected call order is setGPUImageView,
 * then setBitmap, then setBlendBitmap, because setupCanvas calls imageView.setFilter and
 * setBlendBitmap reads sourceBitmap. Touches are routed by selectionMode. Pan mode moves, scales
 * and rotates the filter's gradient through updateTransform. Zoom mode changes the view's scale
 * and translation through scaleUtils. Any other mode maps the finger to image pixels and brushes
 * or erases on the GaussianMaskFilter, whose mask refreshMaskBitmap copies into maskBitmap before
 * re-rendering. The shared transform fields are written both by onTouch and by the inner
 * GestureListener.
 */
package app.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lightx.jni.GaussianMaskFilter;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.util.Vector2D;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

import app.blend.GradientEffectFilter;
import blend.GradientBurnBlendFilter;
import blend.GradientColorBlendFilter;
import blend.GradientDarkenBlendFilter;
import blend.GradientDodgeBlendFilter;
import blend.GradientExclusionBlendFilter;
import blend.GradientHardLightBlendFilter;
import blend.GradientHueBlendFilter;
import blend.GradientLightenBlendFilter;
import blend.GradientLuminosityBlendFilter;
import blend.GradientMultiplyBlendFilter;
import blend.GradientNormalBlendFilter;
import blend.GradientOverlayBlendFilter;
import blend.GradientScreenBlendFilter;
import blend.GradientSoftLightBlendFilter;

import app.filter2.RotationFilter;

import app.gpu.blend.HardLightBlendFilter;
import app.gpu.blend.LightenBlendFilter;
import app.gpu.blend.DodgeBlendFilter;
import app.gpu.blend.OverlayBlendFilter;
import app.gpu.blend.ScreenBlendFilter;
import app.gpu.blend.HueBlendFilter;
import app.gpu.blend.MultiplyBlendFilter;
import app.gpu.blend.SoftLightBlendFilter;
import app.gpu.blend.BurnBlendFilter;
import app.gpu.blend.ColorBlendFilter;
import app.gpu.blend.ExclusionBlendFilter;
import app.gpu.blend.DarkenBlendFilter;
import app.gpu.blend.LuminosityBlendFilter;

import app.auth.TwoFingerGestureDetector;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * Mask-painting view for blend-type filters.  Responsibilities:
 *
 *   - load the subject bitmap and the blend bitmap;
 *   - apply blend mode/opacity/colours as a GPU filter on the
 *     bound {@link GPUImageView};
 *   - handle brush/erase/pan/pinch/rotate touches and feed the
 *     {@link GaussianMaskFilter} mask painter with canvas coordinates;
 *   - track mask-stroke undo/redo and push availability to the editor fragment.
 */
public class MaskBrushView extends View implements View.OnTouchListener {

    private Context       context;
    /**
     * Cast to EditorFragment when a stroke ends and in the notify callbacks, so it must be an
     * EditorFragment at those points.
     */
    private ToolFragment editorFragment;
    private Bitmap        sourceBitmap;
    /** Mask bitmap fed to GradientEffectFilter — same size as {@link #sourceBitmap}. */
    protected Bitmap      maskBitmap;
    /**
     * Kept so updateSaveFilter can build a second filter of the same type.
     */
    private FilterCreater.FilterType          blendMode;
    private GradientEffectFilter              blendFilter;
    private GPUImageView                      imageView;

    /**
     * Pixel size of sourceBitmap, set in setBitmap; onSizeChanged needs these to fit the image.
     */
    private int imageWidth, imageHeight;
    /**
     * View size minus padding, from onSizeChanged.
     */
    private int viewWidth, viewHeight;

    /**
     * Zoom factor of the GPUImageView; onScale caps it at 4 and onScaleEnd raises anything below 1
     * back to 1.
     */
    private float scale        = 1.0f;
    /**
     * Multiplied by each pinch factor in pan mode; scales the gradient size and divides brush
     * coordinates in paintAtScreenPoint.
     */
    private float brushScale   = 1.0f;
    /**
     * Committed gradient angle in radians (fed to Math.cos/sin); rotationDelta holds the live part
     * of the current gesture.
     */
    private float rotation     = 0.0f;
    /**
     * Committed gradient translation in image pixels; dragDeltaX/Y hold the live part until the
     * gesture ends.
     */
    private float translateX   = 0.0f;
    private float translateY   = 0.0f;

    /**
     * Image pixels per view pixel; onSizeChanged sets both axes to the larger ratio so the whole
     * image fits.
     */
    private float contentScaleX = 1.0f;
    private float contentScaleY = 1.0f;
    /**
     * Size in view pixels of the fitted, unzoomed image.
     */
    private float contentWidth  = 0.0f;
    private float contentHeight = 0.0f;

    /**
     * View translation during a zoom-mode drag, folded into scaleUtils on ACTION_UP.
     */
    private float imageTx = 0.0f;
    private float imageTy = 0.0f;
    /**
     * Gradient width and height passed to the filter, measured in units of the source width
     * (baseScale times brushScale).
     */
    private float scaleX  = 1.0f;
    private float scaleY  = 1.0f;

    /**
     * Gradient size at brushScale 1, the base that updateTransform multiplies.
     */
    private float baseScaleX  = 1.0f;
    private float baseScaleY  = 1.0f;

    /**
     * Live, uncommitted parts of a gesture, added onto rotation and translateX/Y when the gesture
     * ends.
     */
    private float rotationDelta = 0.0f;
    private float dragDeltaX    = 0.0f;
    private float dragDeltaY    = 0.0f;

    /**
     * Margins of the fitted image inside the view.
     */
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;

    /**
     * originPoint and centerPoint are in image pixels; filterOffset is the transformed origin, and
     * normalizedOffset is that offset divided by the source width on both axes.
     */
    private PointF originPoint     = new PointF(0.0f, 0.0f);
    private PointF normalizedOffset = new PointF(0.0f, 0.0f);
    private PointF filterOffset    = new PointF(0.0f, 0.0f);
    private PointF centerPoint     = new PointF(0.0f, 0.0f);

    /**
     * Chooses how touches act; lastSelectionMode is only stored and returned here.
     */
    private TouchMode selectionMode     = TouchMode.TOUCH_PAN;
    private TouchMode lastSelectionMode = TouchMode.TOUCH_ERASE;

    /**
     * startX/Y anchor pan deltas; panStartX/Y anchor zoom-mode translation.
     */
    private float startX = 0.0f, startY = 0.0f;
    private float panStartX = 0.0f, panStartY = 0.0f;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * While false, MOVE and UP are ignored, so a gesture stays inert until the next ACTION_DOWN.
     */
    private boolean touchActive  = false;
    /**
     * Set by a second finger; sends events to the gesture detector and keeps ACTION_UP from ending
     * a stroke.
     */
    private boolean multiTouch   = false;
    /**
     * Set by setBlendBitmap or setPreviewParams; gates cursor drawing and the transform update in
     * onScale.
     */
    private boolean active       = false;
    private boolean showCursor   = true;

    private float opacity = 0.9f;

    /**
     * Cursor position in view pixels, tracked by updateTransform.
     */
    private PointF cursorPoint = new PointF(0.0f, 0.0f);

    /**
     * In applyFilterParams, feather becomes the filter's rotation, lightness its start point and
     * contrast its end point.
     */
    private float feather  = 0.0f;
    private float lightness = 0.0f;
    private float contrast = 1.0f;

    /**
     * Four-channel scratch Mat used to convert the mask before copying below API 23.
     */
    private Mat workMat;

    /**
     * Holds the accumulated zoom translation and factor shared between touch and gesture handling.
     */
    private ScaleUtils scaleUtils;
    private Handler    mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Start and end gradient colours; the alpha channel is dropped when they are passed to the
     * filter.
     */
    private int   brushColor = Color.BLUE;
    private int   overlayColor = Color.YELLOW;
    /**
     * Cursor ring width, 4 dp converted to pixels in initPaints.
     */
    private float strokeWidth;
    /**
     * Base radii handed to the mask painter, which pairs them with sqrt(scale).
     */
    private int   brushRadius = 10;
    private int   eraseRadius = 10;

    /**
     * Single-channel 8-bit mask matrix, filled from the painter and copied into maskBitmap.
     */
    private Mat                  maskMat;
    private Paint                dotPaint;
    private Paint                ringPaint;
    private Paint                guidePaint;

    private Bitmap scaledBlendBitmap;  // blend image scaled and cropped to the source size
    /**
     * Owns the mask content and the stroke undo/redo history; maskMat is read out of it with
     * getMask.
     */
    private GaussianMaskFilter maskFilter;
    private TwoFingerGestureDetector gestureDetector;
    /**
     * Image height divided by width, passed to the filter.
     */
    private float aspectRatio = 1.0f;
    /**
     * Reciprocals of scaleX/scaleY, recomputed together with them.
     */
    private float invScaleX   = 1.0f;
    private float invScaleY   = 1.0f;

    /**
     * setWillNotDraw(false) lets onDraw run so the cursor can be drawn; the view listens to its
     * own touches, and two-finger gestures go to GestureListener.
     */
    public MaskBrushView(Context context, ToolFragment editorFragment, AttributeSet attrs) {
        super(context, attrs);
        this.editorFragment = editorFragment;
        this.context        = context;
        setWillNotDraw(false);
        setOnTouchListener(this);
        this.scaleUtils = new ScaleUtils();
        this.gestureDetector = new TwoFingerGestureDetector(context, new GestureListener());
    }

    /* ------------------------------------------------------------------ *
     * Touch handling
     * ------------------------------------------------------------------ */

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // First pass over the masked action only updates touch flags before the events are routed.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger calls commitStroke, which hands maskMat to the painter's
                // cancelStroke and refreshes the bitmap, then the pinch takes over.
                multiTouch = true;
                commitStroke();
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the last finger after a multi-touch gesture returns early, so the code
                // below neither ends a stroke nor commits a pan.
                if (multiTouch) {
                    multiTouch  = false;
                    touchActive = false;
                    return true;
                }
                break;
        }

        // Pan mode always feeds the detector (pinch and rotate the gradient); zoom mode or any
        // multi-touch feeds it for view zoom; single-finger brush or erase bypasses it.
        if (selectionMode == TouchMode.TOUCH_PAN) {
            gestureDetector.onTouchEvent(event);
            showCursor = true;
        } else if (selectionMode == TouchMode.TOUCH_ZOOM || multiTouch) {
            gestureDetector.onTouchEvent(event);
        }

        // Second pass does the mode-specific work for each action.
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchActive     = true;
                startX          = event.getX();
                startY          = event.getY();
                panStartX       = startX;
                panStartY       = startY;
                // Only the first pointer's id is tracked for moves.
                activePointerId = event.getPointerId(0);
                onTouchDown();
                break;

            case MotionEvent.ACTION_MOVE:
                // After a second finger went down, touchActive is false, so moves stop here; the
                // detector has already received the event above.
                if (!touchActive) return true;
                final int pointerIndex = event.findPointerIndex(activePointerId);
                // findPointerIndex returns -1 once the tracked pointer has left the event.
                if (pointerIndex != -1) {
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);
                    if (selectionMode == TouchMode.TOUCH_PAN) {
                        // View-pixel delta to image pixels: divide by zoom, multiply by
                        // contentScale. With contentScale 2 and scale 1, a 50 px drag moves the
                        // gradient 100 image px.
                        dragDeltaX = ((x - startX) / scale) * contentScaleX;
                        dragDeltaY = ((y - startY) / scale) * contentScaleY;
                        updateTransform();
                    } else if (selectionMode == TouchMode.TOUCH_ZOOM || multiTouch) {
                        // The y difference is taken start minus current; scaleUtils turns both
                        // into view translation.
                        float tx = x - panStartX;
                        float ty = panStartY - y;
                        imageTx = scaleUtils.getXTranslation(tx);
                        imageTy = scaleUtils.getYTranslation(ty);
                        imageView.setImageScaleAndTranslation(scale, imageTx, imageTy);
                        imageView.requestRender();
                    } else {
                        // Brush or erase: map the raw touch point to mask coordinates and paint.
                        paintAtScreenPoint(event.getX(), event.getY());
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!touchActive) return true;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (selectionMode == TouchMode.TOUCH_PAN) {
                    // Pan ends: fold the live drag into the committed translation.
                    translateX += dragDeltaX;
                    translateY += dragDeltaY;
                    dragDeltaX = 0.0f;
                    dragDeltaY = 0.0f;
                } else if (selectionMode == TouchMode.TOUCH_ZOOM || multiTouch) {
                    // Zoom drag ends: scaleUtils keeps the translation so later drags and
                    // paintAtScreenPoint build on it.
                    scaleUtils.setCurrentTranslation(imageTx, imageTy);
                    imageTx = 0.0f;
                    imageTy = 0.0f;
                } else {
                    // Brush or erase stroke ends: it is closed on the painter, undo is enabled and
                    // redo disabled in the editor.
                    maskFilter.endStroke();
                    ((EditorFragment) editorFragment).updateUndoIcon(true);
                    ((EditorFragment) editorFragment).setRedoState(false);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second pointer disables single-finger handling until the next ACTION_DOWN.
                touchActive = false;
                break;
        }
        return true;
    }

    /**
     * Called when the first finger goes down on the canvas; does nothing here.
     */
    public void onTouchDown() { }

    /**
     * Clears touchActive and passes maskMat to the painter's cancelStroke, then re-copies the
     * mask; it does nothing to the mask before the painter exists.
     */
    private void commitStroke() {
        touchActive = false;
        if (maskFilter != null) {
            maskFilter.cancelStroke(maskMat);
            refreshMaskBitmap(false);
        }
    }

    /**
     * Inverse of the cursor mapping in updateTransform. View 1000x1000, image 2000x1000
     * (contentScale 2, content 1000x500, offsetY 250), scale 1, no zoom pan, filterOffset 0: a
     * touch at (500,500) gives left 0, top 250 and pos (1000,500), the image centre.
     */
    private void paintAtScreenPoint(float screenX, float screenY) {
        // The fitted image's top-left corner, shifted by the accumulated zoom pan, which
        // scaleUtils keeps in half-view units.
        float left = offsetX + scaleUtils.getAccumulatedX() * viewWidth  / 2.0f;
        float top  = offsetY - scaleUtils.getAccumulatedY() * viewHeight / 2.0f;
        float centerX = contentWidth  / 2.0f + left;
        float centerY = contentHeight / 2.0f + top;

        // Undo the zoom about the content centre, convert to image pixels, then measure from the
        // gradient origin.
        float posX = (screenX - ((left - centerX) * scale + centerX)) / scale * contentScaleX - filterOffset.x;
        float posY = (screenY - ((top  - centerY) * scale + centerY)) / scale * contentScaleY - filterOffset.y;

        // Rotate into the gradient frame using the committed rotation only, not the live
        // rotationDelta.
        float rotX = posX * (float) Math.cos(rotation) + posY * (float) Math.sin(rotation);
        float rotY = posY * (float) Math.cos(rotation) - posX * (float) Math.sin(rotation);

        // Dividing by brushScale keeps brush coordinates in the gradient's unscaled frame.
        paintAt(new Point(rotX / brushScale, rotY / brushScale));
    }

    /* ------------------------------------------------------------------ *
     * Draw overlay (touch cursor)
     * ------------------------------------------------------------------ */

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a blend bitmap or preview params have activated the view.
        if (!active) return;
        // Cursor only in pan mode. The dot radius is viewWidth/50 in integer division, e.g. 1080 →
        // 21 px; the ring sits half a stroke further out, so its inner edge meets the dot.
        if (selectionMode == TouchMode.TOUCH_PAN && showCursor) {
            canvas.drawCircle(cursorPoint.x, cursorPoint.y, viewWidth / 50,            dotPaint);
            canvas.drawCircle(cursorPoint.x, cursorPoint.y, viewWidth / 50 + strokeWidth / 2.0f, ringPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Padding is excluded from the usable area.
        viewWidth  = (int) (w - (float) (getPaddingLeft() + getPaddingRight()));
        viewHeight = (int) (h - (float) (getPaddingTop()  + getPaddingBottom()));
        scaleUtils.setViewDimen(viewWidth, viewHeight, imageWidth, imageHeight);
        // Fit-inside: both axes take the larger ratio. Image 2000x1000 in a 1000x1000 view gives
        // ratios 2 and 1, so 2; content 1000x500, offsetX 0, offsetY 250. Relies on
        // imageWidth/imageHeight already being set.
        contentScaleX = (float) imageWidth  / viewWidth;
        contentScaleY = (float) imageHeight / viewHeight;
        float maxSM = Math.max(contentScaleX, contentScaleY);
        contentScaleX = maxSM;
        contentScaleY = maxSM;
        contentHeight = (int) (imageHeight / maxSM);
        contentWidth  = (int) (imageWidth  / maxSM);
        offsetX      = (viewWidth  - contentWidth)  / 2.0f;
        offsetY      = (viewHeight - contentHeight) / 2.0f;
        // Cursor starts at the view centre.
        cursorPoint  = new PointF(viewWidth / 2, viewHeight / 2);
    }

    /* ------------------------------------------------------------------ *
     * Bitmap management
     * ------------------------------------------------------------------ */

    public void setBlendMode(FilterCreater.FilterType blendMode) {
        // Replaces the live filter; setupCanvas then reuses the existing mask unless none exists,
        // and rebinds it.
        blendFilter = createBlendFilter(blendMode);
        this.blendMode = blendMode;
        setupCanvas();
    }

    public void setBlendBitmap(Bitmap blendBitmap) {
        // Loading a blend image switches to pan mode so the user first places the gradient.
        selectionMode = TouchMode.TOUCH_PAN;
        fitBlendBitmap(blendBitmap);
        // Resets the transform from the fitted blend image, but only while no mask exists yet.
        if (maskBitmap == null) {
            scaleX = scaledBlendBitmap.getWidth()  / (float) sourceBitmap.getWidth();
            // Both scales are divided by the source width, matching the width-based units of
            // normalizedOffset.
            scaleY = scaledBlendBitmap.getHeight() / (float) sourceBitmap.getWidth();
            baseScaleX  = scaleX;
            baseScaleY  = scaleY;
            brushScale  = 1.0f;
            translateX  = 0.0f;
            translateY  = 0.0f;
            rotation    = 0.0f;
            centerPoint = new PointF(0.5f, 0.5f);
            invScaleX   = 1.0f / scaleX;
            invScaleY   = 1.0f / scaleY;
            aspectRatio = imageHeight / (float) imageWidth;

            // Origin that centres the fitted blend image over the source.
            originPoint = new PointF(
                    (sourceBitmap.getWidth()  - scaledBlendBitmap.getWidth()) / 2.0f,
                    (sourceBitmap.getHeight() - scaledBlendBitmap.getHeight()) / 2.0f);
            centerPoint    = new PointF(sourceBitmap.getWidth()  / 2.0f, sourceBitmap.getHeight() / 2.0f);
            filterOffset   = new PointF(originPoint.x, originPoint.y);
            normalizedOffset = new PointF(
                    originPoint.x / sourceBitmap.getWidth(),
                    originPoint.y / sourceBitmap.getWidth());
        }
        setupCanvas();
        // Enables the cursor and transform updates during pinches.
        active = true;
    }

    public void setBitmap(Bitmap bitmap) {
        // Source size drives the mask size, the painter size and the fit in onSizeChanged.
        this.sourceBitmap = bitmap;
        this.imageWidth   = bitmap.getWidth();
        this.imageHeight  = bitmap.getHeight();

        int halfW = bitmap.getWidth()  / 2;
        int halfH = bitmap.getHeight() / 2;

        // Default blend is overlay; setupCanvas needs a filter and imageView already set.
        blendFilter = new GradientOverlayBlendFilter();  // default: overlay
        blendMode = FilterCreater.FilterType.BLEND_OVERLAY;
        setupCanvas();
        // Paints are created after setupCanvas; onDraw uses them only once the view is active.
        initPaints();
    }

    private void initPaints() {
        // Ring stroke width is 4 dp; the guide paint uses half of it.
        strokeWidth = Utils.dpToPixelsWithContext(context, 4);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(ContextCompat.getColor(context, com.altarel.photo.filter.editor.R.color.colorAccent));
        dotPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(Color.argb(0xff, 0x7f, 0x7f, 0x7f));
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(strokeWidth / 2.0f);
    }

    /**
     * Creates the mask (once) and binds the blend filter with it to the image view.
     */
    public void setupCanvas() {
        // Allocate the mask and reset the transform only once.
        if (maskBitmap == null) {
            // Gradient size is in units of the source width: for 2000x1000, scaleX 1, scaleY 0.5,
            // invScaleY 2.
            scaleX      = 1.0f;
            scaleY      = sourceBitmap.getHeight() / (float) sourceBitmap.getWidth();
            baseScaleX  = scaleX;
            baseScaleY  = scaleY;
            brushScale  = 1.0f;
            translateX  = 0.0f;
            translateY  = 0.0f;
            rotation    = 0.0f;
            centerPoint = new PointF(0.5f, 0.5f);
            invScaleX   = 1.0f / scaleX;
            invScaleY   = 1.0f / scaleY;
            aspectRatio = imageHeight / (float) imageWidth;

            originPoint = new PointF(0, 0);
            centerPoint = new PointF(
                    sourceBitmap.getWidth()  / 2.0f,
                    sourceBitmap.getHeight() / 2.0f);
            filterOffset     = new PointF(originPoint.x, originPoint.y);
            normalizedOffset = new PointF(
                    originPoint.x / sourceBitmap.getWidth(),
                    originPoint.y / sourceBitmap.getWidth());

            // Mask Mats and the ARGB mask bitmap match the source size.
            maskMat    = new Mat();
            workMat    = new Mat();
            maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            // The painter is created only once, so its stroke history persists if this block runs
            // again.
            if (maskFilter == null) {
                maskFilter = new GaussianMaskFilter();
                maskFilter.setSize(imageWidth, imageHeight);
                // Brush and erase size factors use sqrt(scale); setBrushRadius and setEraseRadius
                // resend them after zoom.
                maskFilter.setBrushParams(brushRadius, (float) Math.sqrt(scale));
                maskFilter.setEraseParams(eraseRadius, (float) Math.sqrt(scale));
                // The painter and maskMat both start with every pixel at 255.
                maskFilter.fillMask(255);
            }
            // maskMat becomes an 8-bit single-channel image; matToBitmap copies it into maskBitmap
            // so the filter starts from the same full mask.
            maskMat.create(maskBitmap.getHeight(), maskBitmap.getWidth(), CvType.CV_8UC1);
            maskMat.setTo(new Scalar(255.0));
            workMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, workMat, 9);
            org.opencv.android.Utils.matToBitmap(maskMat, maskBitmap);
        }

        // Runs on every call: rebinds the mask, copies all params and sets the filter on the view.
        blendFilter.setBitmap(maskBitmap);
        applyFilterParams(blendFilter);
        imageView.setFilter(blendFilter);
    }

    /**
     * Binds the current {@link #blendFilter} to the {@code imageView}, if both are set.
     */
    public void attachFilterToView() {
        // Null-guarded, so it can be called before setup has finished.
        if (blendFilter != null && imageView != null) {
            imageView.setFilter(blendFilter);
        }
    }

    /**
     * Builds a fresh {@link GradientEffectFilter} for the current blend type,
     * primes it with the current params and the mask scaled to the given size,
     * and hands it to the {@link GPUImageView} for save-time render.
     */
    public void updateSaveFilter(int width, int height) {
        // A fresh filter leaves the live preview filter untouched.
        GradientEffectFilter fresh = createBlendFilter(blendMode);
        applyFilterParams(fresh);
        // The mask is resized (filtered) to the output size, e.g. a 1000x800 mask for a 4000x3200
        // save.
        Bitmap scaledMask = Bitmap.createScaledBitmap(maskBitmap, width, height, true);
        fresh.setBitmap(scaledMask);
        imageView.updateSaveFilter(fresh);
    }

    /* ------------------------------------------------------------------ *
     * Stroke-on-mask painting, brush or erase depending on selectionMode
     * ------------------------------------------------------------------ */

    private void paintAt(org.opencv.core.Point canvasPt) {
        // Only brush and erase modes change the mask; the factor is sqrt(brushScale*scale), e.g.
        // brushScale 1 and scale 4 give 2.
        switch (selectionMode) {
            case TOUCH_BRUSH:
                maskFilter.brush((float) canvasPt.x, (float) canvasPt.y, (float) Math.sqrt(brushScale * scale));
                break;
            case TOUCH_ERASE:
                maskFilter.erase((float) canvasPt.x, (float) canvasPt.y, (float) Math.sqrt(brushScale * scale));
                break;
        }
        // Each touch point is copied back to maskBitmap and re-rendered.
        refreshMaskBitmap(false);
    }

    /* ------------------------------------------------------------------ *
     * Filter rebuild / apply
     * ------------------------------------------------------------------ */

    private void refreshFilter(boolean forceResetMask) {
        // The mask is rebound only when forced or outside pan mode; pan changes only geometry and
        // colour params.
        if (forceResetMask || selectionMode != TouchMode.TOUCH_PAN) {
            blendFilter.resetBitmap();
            blendFilter.setBitmap(maskBitmap);
        }
        applyFilterParams(blendFilter);
        // Requests a GPU frame with the new params.
        imageView.requestRender();
    }

    private void refreshMaskBitmap(boolean reapply) {
        // Pulls the painter's current mask into maskMat.
        maskFilter.getMask(maskMat);
        // From API 23 the single-channel Mat is copied directly; below it goes through a
        // four-channel workMat first.
        if (Utils.isApi23OrAbove()) {
            org.opencv.android.Utils.matToBitmap(maskMat, maskBitmap);
        } else {
            workMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, workMat, 9);
            org.opencv.android.Utils.matToBitmap(workMat, maskBitmap);
            // workMat is released each time, which is why create() runs before the conversion.
            workMat.release();
        }
        // reapply forces the filter to rebind the mask even in pan mode.
        refreshFilter(reapply);
    }

    /* ------------------------------------------------------------------ *
     * Undo / redo wrappers + editor availability callbacks
     * ------------------------------------------------------------------ */

    public void undoStroke() {
        // Undo only when history allows; the refresh below runs either way, with a forced mask
        // rebind.
        if (maskFilter.canUndo()) {
            maskFilter.undo();
            notifyCanRedo(maskFilter.canRedo());
            notifyCanUndo(maskFilter.canUndo());
        }
        refreshMaskBitmap(true);
    }

    public void redoStroke() {
        // Redo and the refresh happen only when history allows.
        if (maskFilter.canRedo()) {
            maskFilter.redo();
            if (!maskFilter.canRedo()) maskFilter.fillMask(255); // refill the mask once the history is exhausted
            notifyCanRedo(maskFilter.canRedo());
            notifyCanUndo(maskFilter.canUndo());
            refreshMaskBitmap(true);
        }
    }

    /* ------------------------------------------------------------------ *
     * Selection mode
     * ------------------------------------------------------------------ */

    public TouchMode getSelectionMode() { return selectionMode; }
    public void setSelectionMode(TouchMode mode) {
        // Redraw so the cursor appears or disappears with the mode.
        selectionMode = mode;
        invalidate();
    }

    public TouchMode getLastSelectionMode() { return lastSelectionMode; }
    public void setLastSelectionMode(TouchMode mode) { lastSelectionMode = mode; }

    /**
     * Hiding redraws at once; showCursor only sets the flag and shows on the next draw.
     */
    public void hideCursor()  { showCursor = false; invalidate(); }
    public void showCursor()  { showCursor = true;  }

    /* ------------------------------------------------------------------ *
     * Slider setters
     * ------------------------------------------------------------------ */

    public void setOpacityFactor(float opacityFactor) {
        // Params only; the mask is not rebound in pan mode.
        this.opacity = opacityFactor;
        refreshFilter(false);
    }

    /**
     * Sets the tint colours and the remaining filter params in one filter apply.
     */
    public void setPreviewParams(int brushColor, int eraserColor,
                                  float blend, float rotation, float zoom) {
        // Parameters map by position: blend → lightness (filter start point), rotation → contrast
        // (end point), zoom → feather (filter rotation). The call also activates the view.
        active  = true;
        this.brushColor   = brushColor;
        this.overlayColor = eraserColor;
        this.lightness    = blend;
        this.contrast     = rotation;
        this.feather      = zoom;
        refreshFilter(false);
        invalidate();
    }

    public void setBrushRadius(int size) {
        this.brushRadius = size;
        // Before the painter exists, the radius is only stored and is used when setupCanvas
        // creates it.
        if (maskFilter != null) maskFilter.setBrushParams(size, (float) Math.sqrt(scale));
    }

    public int getmBrushRadius() { return brushRadius; }

    public void setEraseRadius(int size) {
        this.eraseRadius = size;
        if (maskFilter != null) maskFilter.setEraseParams(size, (float) Math.sqrt(scale));
    }

    public void setGPUImageView(GPUImageView view) {
        imageView = view;
    }

    /**
     * Copies this view's live transform + colour/lightness/contrast/feather
     * state into the given filter.
     */
    private void applyFilterParams(GradientEffectFilter filter) {
        // Copies every setting at once, so the live filter and the save filter get identical
        // state.
        filter.setAspectRatio(aspectRatio);
        filter.setXScale(invScaleX);
        filter.setYScale(invScaleY);
        filter.setWidth(scaleX);
        filter.setHeight(scaleY);
        // The angle is the committed rotation plus the live gesture part.
        filter.setAngle(rotation + rotationDelta);
        filter.setOpacity(opacity);
        filter.setOrigin(normalizedOffset);
        // setRotation is called again at the end with feather, so the filter's rotation ends up as
        // feather.
        filter.setRotation(0.0f);
        // Colours become 0–1 RGB triples; Color.BLUE gives {0, 0, 1}.
        filter.setStartColor(new float[]{
                Color.red(brushColor)   / 255.f,
                Color.green(brushColor) / 255.f,
                Color.blue(brushColor)  / 255.f});
        filter.setEndColor(new float[]{
                Color.red(overlayColor)   / 255.f,
                Color.green(overlayColor) / 255.f,
                Color.blue(overlayColor)  / 255.f});
        filter.setStartPoint(lightness);
        filter.setEndPoint(contrast);
        filter.setRotation(feather);
    }

    /**
     * Handles two-finger pinch and rotate: in pan mode it transforms the gradient, otherwise it
     * zooms the view.
     */
    private class GestureListener extends TwoFingerGestureDetector.EmptyGestureListener {

        /**
         * Span vectors at the start and now; the angle between them is the live rotation.
         */
        private Vector2D startVector   = new Vector2D();
        private Vector2D currentVector = new Vector2D();
        /**
         * Gesture focus at the start, separate from the outer startX/startY.
         */
        private float startX, startY;

        @Override
        public void onScaleEnd(TwoFingerGestureDetector detector) {
            super.onScaleEnd(detector);
            if (selectionMode == TouchMode.TOUCH_PAN) {
                rotation   += rotationDelta;
                translateX += dragDeltaX;
                translateY += dragDeltaY;
                rotationDelta = 0.0f;
                dragDeltaX    = 0.0f;
                dragDeltaY    = 0.0f;
            } else {
                if (scale < 1.0f) {
                    scale = 1.0f;
                    scaleUtils.reset();
                    imageView.setImageScaleAndTranslation(scale, 0.0f, 0.0f);
                } else {
                    imageView.setImageScaleAndTranslation(scale,
                            scaleUtils.getScaledXTranslation(),
                            scaleUtils.getScaledYTranslation());
                }
                setBrushRadius(brushRadius);
                setEraseRadius(eraseRadius);
                imageView.requestRender();
            }
        }

        @Override
        public boolean onScale(TwoFingerGestureDetector detector) {
            if (selectionMode == TouchMode.TOUCH_PAN) {
                // Live rotation, focus drag in image pixels (same conversion as single-finger pan)
                // and brushScale multiplied by each step's factor.
                currentVector.set(detector.getCurrentSpanX(), detector.getCurrentSpanY());
                rotationDelta = Vector2D.angleBetween(startVector, currentVector);
                float dx = (detector.getFocusX() - startX) / scale;
                float dy = (detector.getFocusY() - startY) / scale;
                dragDeltaX  = dx * contentScaleX;
                dragDeltaY  = dy * contentScaleY;
                brushScale *= detector.getScaleFactor();
            } else {
                // Zoom accumulates step factors. Reaching 4 clamps without rendering: 3.8 × 1.1 =
                // 4.18 → 4.0.
                scale *= detector.getScaleFactor();
                if (scale < 4.0f) {
                    imageView.setImageScaleAndTranslation(scale, scaleUtils.getScaledXTranslation(),
                                                               scaleUtils.getScaledYTranslation());
                    imageView.requestRender();
                } else {
                    scale = 4.0f;
                }
                // scaleUtils needs the current factor to compute scaled translations.
                scaleUtils.setCurrentFactor(scale);
            }
            // The transform is rebuilt only after the view is activated.
            if (active) updateTransform();
            return true;
        }

        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            // Anchors drag and rotation measurements for this gesture.
            startX = detector.getFocusX();
            startY = detector.getFocusY();
            startVector.set(detector.getCurrentSpanX(), detector.getCurrentSpanY());
            return true;
        }
    }

    /**
     * Rebuilds live transform fields (filterOffset / normalizedOffset /
     * inverse scales / scaleX / scaleY / cursorPoint) whenever drag or
     * zoom/rotate changes, then reapplies the filter.
     */
    public void updateTransform() {
        // Base size times brushScale: base (1, 0.5) with brushScale 2 gives scaleX 2, scaleY 1,
        // inverse scales 0.5 and 1.
        float zoomW = baseScaleX * brushScale;
        float zoomH = baseScaleY * brushScale;
        scaleX    = zoomW;
        scaleY    = zoomH;
        invScaleX = 1.0f / zoomW;
        invScaleY = 1.0f / zoomH;

        // Live translation is the committed value plus the current drag.
        float totalTx = translateX + dragDeltaX;
        float totalTy = translateY + dragDeltaY;
        PointF origin = new PointF(originPoint.x + totalTx, originPoint.y + totalTy);
        PointF center = new PointF(centerPoint.x + totalTx, centerPoint.y + totalTy);

        // Keep cursorPoint live for draw cursor placement.
        float ox = offsetX + scaleUtils.getAccumulatedX() * viewWidth  / 2.0f;
        float oy = offsetY - scaleUtils.getAccumulatedY() * viewHeight / 2.0f;
        float cx = contentWidth  / 2.0f + ox;
        float cy = contentHeight / 2.0f + oy;
        cursorPoint.x = cx + (ox - cx) * scale + center.x * scale / contentScaleX;
        cursorPoint.y = cy + (oy - cy) * scale + center.y * scale / contentScaleY;

        // Rotates the origin about the centre by -(rotation + rotationDelta) and scales by
        // brushScale; with angle 0, brushScale 2 and origin 100 px left of centre, filterOffset
        // ends 200 px left.
        float dx = origin.x - center.x;
        float dy = origin.y - center.y;
        double angle = -(rotation + rotationDelta);
        float posX  = dx * (float) Math.cos(angle) * brushScale + dy * (float) Math.sin(angle) * brushScale;
        float posY = -dx * (float) Math.sin(angle) * brushScale + dy * (float) Math.cos(angle) * brushScale;

        filterOffset     = new PointF(center.x + posX, center.y + posY);
        // Both axes are divided by the source width, the same unit as scaleX and scaleY.
        normalizedOffset = new PointF(
                filterOffset.x / sourceBitmap.getWidth(),
                filterOffset.y / sourceBitmap.getWidth());

        // Without forcing, pan updates leave the mask binding alone.
        refreshFilter(false);
        invalidate();
    }

    /**
     * Scales the blend bitmap up to cover the source image if needed (aspect
     * preserved, even dimensions) and crops it centred to the source size.
     */
    private void fitBlendBitmap(Bitmap src) {
        // A blend image at least as large in both dimensions is used unscaled; otherwise it is
        // scaled to cover the source, keeping its aspect ratio.
        int targetW = src.getWidth(), targetH = src.getHeight();
        Bitmap scaled;
        if (targetW >= sourceBitmap.getWidth() && targetH >= sourceBitmap.getHeight()) {
            scaled = src;
        } else {
            float sx = src.getWidth()  / (float) sourceBitmap.getWidth();
            float sy = src.getHeight() / (float) sourceBitmap.getHeight();
            // The smaller ratio decides which side matches the source. Source 1000x800, blend
            // 500x500: sx 0.5 < sy 0.625, so the target is 1000x1000.
            if (sx < sy) { targetW = sourceBitmap.getWidth();  targetH = (int) (targetH / sx); }
            else         { targetH = sourceBitmap.getHeight(); targetW = (int) (targetW / sy); }
            // Odd target dimensions are rounded down to even.
            if ((targetW % 2) == 1) targetW--;
            if ((targetH % 2) == 1) targetH--;
            scaled = Bitmap.createScaledBitmap(src, targetW, targetH, true);
        }
        // The excess is cropped half from each side; 1000x1000 over 1000x800 crops 100 px top and
        // bottom.
        int cropX = (targetW - sourceBitmap.getWidth())  < 0 ? 0 : targetW - sourceBitmap.getWidth();
        int cropY = (targetH - sourceBitmap.getHeight()) < 0 ? 0 : targetH - sourceBitmap.getHeight();
        scaledBlendBitmap = Bitmap.createBitmap(scaled, cropX / 2, cropY / 2, targetW - cropX, targetH - cropY);
        // Only the intermediate scaled copy is recycled; the caller's bitmap is left alone.
        if (scaled != src) scaled.recycle();
    }

    private GradientEffectFilter createBlendFilter(FilterCreater.FilterType mode) {
        // Any mode not listed falls back to the normal blend.
        GradientEffectFilter f = new GradientNormalBlendFilter();
        switch (mode) {
            case BLEND_MULTIPLY:    f = new GradientMultiplyBlendFilter(); break;
            case BLEND_NORMAL:      f = new GradientNormalBlendFilter(); break;
            case BLEND_SCREEN:      f = new GradientScreenBlendFilter(); break;
            case BLEND_OVERLAY:     f = new GradientOverlayBlendFilter(); break;
            case BLEND_SOFTLIGHT:   f = new GradientSoftLightBlendFilter(); break;
            case BLEND_HARDLIGHT:   f = new GradientHardLightBlendFilter(); break;
            case BLEND_DARKEN:      f = new GradientDarkenBlendFilter(); break;
            case BLEND_LIGHTEN:     f = new GradientLightenBlendFilter(); break;
            case BLEND_DODGE:       f = new GradientDodgeBlendFilter(); break;
            case BLEND_BURN:        f = new GradientBurnBlendFilter(); break;
            case BLEND_EXCLUSION:   f = new GradientExclusionBlendFilter(); break;
            case BLEND_LUMINOSITY:  f = new GradientLuminosityBlendFilter(); break;
            case BLEND_COLOR:       f = new GradientColorBlendFilter(); break;
            case BLEND_HUE:         f = new GradientHueBlendFilter(); break;
        }
        return f;
    }

    public GPUImageFilter createGpuFilter(FilterCreater.FilterType mode) {
        // Normal and any unlisted mode map to RotationFilter.
        switch (mode) {
            case BLEND_NORMAL:      return new RotationFilter();
            case BLEND_MULTIPLY:    return new MultiplyBlendFilter();
            case BLEND_SCREEN:      return new ScreenBlendFilter();
            case BLEND_OVERLAY:     return new OverlayBlendFilter();
            case BLEND_SOFTLIGHT:   return new SoftLightBlendFilter();
            case BLEND_HARDLIGHT:   return new HardLightBlendFilter();
            case BLEND_DARKEN:      return new DarkenBlendFilter();
            case BLEND_LIGHTEN:     return new LightenBlendFilter();
            case BLEND_DODGE:       return new DodgeBlendFilter();
            case BLEND_BURN:        return new BurnBlendFilter();
            case BLEND_EXCLUSION:   return new ExclusionBlendFilter();
            case BLEND_LUMINOSITY:  return new LuminosityBlendFilter();
            case BLEND_COLOR:       return new ColorBlendFilter();
            case BLEND_HUE:         return new HueBlendFilter();
            default:                return new RotationFilter();
        }
    }

    public void resetImageFilter(GPUImageView view) {
        // Null-safe; puts a plain GPUImageFilter on the view.
        if (view != null) view.setFilter(new GPUImageFilter());
    }

    /**
     * Passes the redo availability to the editor fragment on the main thread.
     */
    public void notifyCanRedo(final boolean canRedo) {
        // Posted to the main looper, so the fragment is updated on the UI thread whichever thread
        // calls this.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((EditorFragment) editorFragment).updateUndoIcon(canRedo);
            }
        });
    }

    /**
     * Posts to the main looper and hands the flag to the fragment's setRedoState.
     */
    public void notifyCanUndo(final boolean canUndo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((EditorFragment) editorFragment).setRedoState(canUndo);
            }
        });
    }
}

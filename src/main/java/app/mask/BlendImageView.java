/*
 * Overlays a second bitmap on a base image through a GPU blend filter, and lets the user move,
 * rotate and scale that overlay, paint or erase a mask that limits where it shows, and zoom the
 * preview. setBitmap must run first, then setGPUImageView, then setBlendBitmap, which fits the
 * overlay to the base size and builds the mask; setBlendMode swaps the filter. onTouch routes
 * one-finger moves to an overlay drag, to mask strokes (strokeAt, then drawStroke, then
 * maskFilter), or to a preview pan, and sends pinches to GestureListener. updateTransform merges
 * the transform state and pushes it to the shared blendFilter through updateFilterParams. Mask
 * edits travel from maskFilter into maskMat, then into overlayBitmap, which the filter uses as its
 * mask.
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

import app.auth.TwoFingerGestureDetector;
import app.callback.BackCallback;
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

import com.lightx.jni.GaussianMaskFilter;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.util.Vector2D;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class BlendImageView extends View implements View.OnTouchListener {

    /**
     * Set only by setBlendMode and switched on by createFilterForSave, so a save before any
     * setBlendMode switches on null.
     */
    private FilterCreater.FilterType blendMode;
    /**
     * Mask bitmap, the same size as cropBitmap. updateFilter builds it while it is null, and
     * setBlendBitmap resets the overlay placement only while it is null.
     */
    protected Bitmap overlayBitmap;
    /**
     * Pinch scale of the overlay: updateTransform multiplies the base scales by it, and strokeAt
     * divides mask coordinates by it.
     */
    private float brushScale;
    /**
     * Committed overlay rotation in radians, since it goes straight into cos and sin.
     * rotationDelta holds the live pinch rotation until onScaleEnd adds it in.
     */
    private float rotation;
    /**
     * Committed overlay offset in base-bitmap pixels. dragDeltaX/Y hold the live drag until
     * touch-up or scale end adds it in.
     */
    private float translateX;
    private float translateY;
    private float rotationDelta;
    private float dragDeltaX;
    private float dragDeltaY;
    private boolean hasMask;
    private BackCallback singleTapListener;
    /**
     * Preview zoom factor. onScale caps it at 4, and onScaleEnd raises any value below 1 back to
     * 1.
     */
    private float zoom;
    /**
     * Preview pan computed during a zoom-mode move. It is handed to scaleUtils on touch-up and
     * then zeroed.
     */
    private float pendingTranslateX;
    private float pendingTranslateY;
    private int brushRadius;
    private int eraseRadius;
    /**
     * View size minus padding, set in onSizeChanged.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Base height divided by base width, set in setBlendBitmap.
     */
    private float aspectRatio;
    private float inverseScaleX;
    private float inverseScaleY;
    private float scaleX;
    private float scaleY;
    /**
     * Crop size over base width at setBlendBitmap time. scaleX/scaleY are these values times
     * brushScale, and inverseScaleX/Y are their reciprocals.
     */
    private float baseScaleX;
    private float baseScaleY;
    /**
     * Top-left corner of the fitted image inside the view. fitWidth/fitHeight give its size, so
     * offset plus half the fit size is the zoom pivot.
     */
    private float offsetX;
    private float offsetY;
    private float fitWidth;
    private float fitHeight;
    /**
     * Top-left of the crop when it is centered on the base, in base pixels. It is the unrotated
     * starting point for position.
     */
    private PointF initialPosition;
    /**
     * position with both components divided by base width, as the filter receives it.
     */
    private PointF normalizedPosition;
    private PointF position;
    /**
     * Center of the base bitmap. The overlay rotates and scales around this point plus the current
     * translation.
     */
    private PointF center;
    private Bitmap baseBitmap;
    private RotationFilter blendFilter;
    private ScaleUtils scaleUtils;
    private TouchMode touchMode;
    private TouchMode lastTouchMode;
    private Bitmap cropBitmap;
    private GaussianMaskFilter maskFilter;
    private float strokeWidth;
    /**
     * Single-channel 8-bit copy of the mask that refreshMask reads out of maskFilter.
     */
    private Mat maskMat;
    private int baseWidth;
    private int baseHeight;
    private Paint accentFillPaint;
    private Paint whiteStrokePaint;
    private Paint grayStrokePaint;
    private float downX;
    private float downY;
    private float moveStartX;
    private float moveStartY;
    /**
     * Pointer id tracked for moves; -1 means none.
     */
    private int activePointerId;
    /**
     * Cleared by a second finger or by endStroke, so moves are ignored until the next first-finger
     * down.
     */
    private boolean touchActive;
    private Context context;
    private boolean multiTouch;
    private boolean showIndicator;
    private GPUImageView gpuImageView;
    private float opacity;
    /**
     * Base pixels per view pixel. onSizeChanged sets both axes to the larger ratio, so they are
     * always equal after layout.
     */
    private float scaleFactorX;
    private float scaleFactorY;
    private TwoFingerGestureDetector multiTouchDetector;
    /**
     * View coordinates of the overlay center, where onDraw paints the drag indicator.
     */
    private PointF touchCenter;
    private Mat rgbaMat;
    private PointF touchPoint;
    private ToolFragment editorFragment;
    protected Handler mainHandler;

    public BlendImageView(Context context, ToolFragment editorFragment, AttributeSet attrs) {
        super(context, attrs);
        brushScale = 1;
        rotation = 0;
        translateX = 0;
        translateY = 0;
        rotationDelta = 0;
        dragDeltaX = 0;
        dragDeltaY = 0;
        hasMask = false;
        zoom = 1;
        pendingTranslateX = 0;
        pendingTranslateY = 0;
        brushRadius = 10;
        eraseRadius = 10;
        aspectRatio = 1;
        inverseScaleX = 1;
        inverseScaleY = 1;
        scaleX = 1;
        scaleY = 1;
        baseScaleX = 1;
        baseScaleY = 1;
        offsetX = 0;
        offsetY = 0;
        fitWidth = 0;
        fitHeight = 0;
        touchPoint = new PointF(0.5f, 0.5f);
        initialPosition = new PointF(0, 0);
        normalizedPosition = new PointF(0, 0);
        position = new PointF(0, 0);
        center = new PointF(0, 0);
        touchMode = TouchMode.TOUCH_PAN;
        lastTouchMode = TouchMode.TOUCH_ERASE;
        downX = 0;
        downY = 0;
        moveStartX = 0;
        moveStartY = 0;
        activePointerId = -1;
        touchActive = false;
        multiTouch = false;
        showIndicator = true;
        opacity = 0.9f;
        scaleFactorX = 1.0f;
        scaleFactorY = 1.0f;
        touchCenter = new PointF(0, 0);
        touchPoint = new PointF(0, 0);
        mainHandler = new Handler(Looper.getMainLooper());
        this.editorFragment = editorFragment;
        this.context = context;
        // A plain View skips onDraw unless this flag is cleared, and the indicator needs onDraw.
        setWillNotDraw(false);
        setOnTouchListener(this);
        multiTouchDetector = new TwoFingerGestureDetector(context, new GestureListener());
        scaleUtils = new ScaleUtils();
    }

    /**
     * Draw calls on maskFilter need it to exist. updateFilter creates it whenever cropBitmap is
     * set, so the cropBitmap check stands in for both.
     */
    private void drawStroke(Point point) {
        if (cropBitmap == null) {
            return;
        }
        switch (touchMode) {
            case TOUCH_BRUSH:
                // Strength factor grows with the square root of overlay scale times zoom. For
                // example, brushScale 1 and zoom 4 give 2.
                maskFilter.brush((float) point.x, (float) point.y, (float) Math.sqrt(brushScale * zoom));
                break;
            case TOUCH_ERASE:
                maskFilter.erase((float) point.x, (float) point.y, (float) Math.sqrt(brushScale * zoom));
                break;
            default:
                break;
        }
        // Runs in every mode, including pan and zoom, where no stroke is added.
        refreshMask(false);
    }

    // Scales the blend bitmap so it covers the base bitmap, then crops it centered to the base size.
    private void fitBitmap(Bitmap src) {
        int inWidth = src.getWidth();
        int inHeight = src.getHeight();
        Bitmap scaled;
        // A source at least as large as the base on both sides is only center-cropped, not scaled.
        if (src.getWidth() >= baseBitmap.getWidth() && src.getHeight() >= baseBitmap.getHeight()) {
            scaled = src;
        } else {
            float widthRatio = (float) src.getWidth() / baseBitmap.getWidth();
            float heightRatio = (float) src.getHeight() / baseBitmap.getHeight();
            // Scales by the smaller ratio so both sides cover the base. Base 1000x800 and source
            // 500x600 give ratios 0.5 and 0.75, so the source scales to 1000x1200, shiftY is 400,
            // and the crop starts at (0,200) with size 1000x800.
            if (widthRatio < heightRatio) {
                inWidth = baseBitmap.getWidth();
                inHeight = (int) (inHeight / widthRatio);
            } else {
                inHeight = baseBitmap.getHeight();
                inWidth = (int) (inWidth / heightRatio);
            }
            // Rounds odd sizes down by one. When the matched side was odd, the crop ends one pixel
            // smaller than the base on that side.
            if (inWidth % 2 == 1) {
                inWidth--;
            }
            if (inHeight % 2 == 1) {
                inHeight--;
            }
            scaled = Bitmap.createScaledBitmap(src, inWidth, inHeight, true);
        }
        // Clamped at zero so the crop never reaches outside the scaled bitmap.
        int shiftX = (inWidth - baseBitmap.getWidth()) < 0 ? 0 : inWidth - baseBitmap.getWidth();
        int shiftY = (inHeight - baseBitmap.getHeight()) < 0 ? 0 : inHeight - baseBitmap.getHeight();
        cropBitmap = Bitmap.createBitmap(scaled, shiftX / 2, shiftY / 2, inWidth - shiftX, inHeight - shiftY);
        // Only the temporary scaled copy is recycled; the caller's bitmap is left alone.
        if (scaled != src) {
            scaled.recycle();
        }
    }

    private void initPaints() {
        // A 4 dp ring width in pixels. The gray paint uses half of it.
        strokeWidth = Utils.dpToPixelsWithContext(context, 4);

        accentFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentFillPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        accentFillPaint.setStyle(Paint.Style.FILL);

        whiteStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteStrokePaint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
        whiteStrokePaint.setStyle(Paint.Style.STROKE);
        whiteStrokePaint.setStrokeWidth(strokeWidth);

        grayStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        grayStrokePaint.setColor(Color.argb(0xff, 0x7f, 0x7f, 0x7f));
        grayStrokePaint.setStyle(Paint.Style.STROKE);
        grayStrokePaint.setStrokeWidth(strokeWidth / 2);
    }

    /**
     * Called when a second finger lands. It cancels the stroke in progress, passing maskMat, and
     * redraws the mask so a pinch does not leave a partial stroke.
     */
    private void endStroke() {
        touchActive = false;
        if (maskFilter != null) {
            maskFilter.cancelStroke(maskMat);
            refreshMask(false);
        }
    }

    // Maps a view coordinate into the rotated and scaled mask space.
    private void strokeAt(float x, float y) {
        // Reverses the mapping in updateTransform. centerX/Y is the image's top-left after the
        // preview pan, and originalX/Y is the fitted image center that zoom pivots around.
        float centerX = offsetX + scaleUtils.getAccumulatedX() * viewWidth / 2.0f;
        float centerY = offsetY - scaleUtils.getAccumulatedY() * viewHeight / 2.0f;
        float originalX = centerX + fitWidth / 2.0f;
        float originalY = centerY + fitHeight / 2.0f;
        // Undoes the zoom about the pivot, converts view pixels to base pixels, then makes the
        // point relative to the overlay origin. With zoom 1, no pan, offsetX 0, scaleFactorX 2,
        // position.x 100 and x 300, touchX is 500.
        float touchX = (x - (originalX + zoom * (centerX - originalX))) / zoom * scaleFactorX - position.x;
        float touchY = ((y - (originalY + zoom * (centerY - originalY))) / zoom * scaleFactorY) - position.y;
        // Rotates into the overlay's frame using the committed rotation only. Dividing by
        // brushScale then gives crop-bitmap pixels, so touchX 500 with brushScale 2 lands on mask
        // x 250.
        float maskX = (float) Math.cos(rotation) * touchX + (float) Math.sin(rotation) * touchY;
        float maskY = (float) Math.cos(rotation) * touchY - (float) Math.sin(rotation) * touchX;
        drawStroke(new Point(maskX / brushScale, maskY / brushScale));
    }

    private void updateFilterParams(boolean updateAlphaChannel) {
        if (cropBitmap == null) {
            return;
        }

        // Mask paint modes always re-upload the mask. A drag or opacity change in pan mode only
        // refreshes geometry unless the caller forces the upload.
        boolean shouldUpdateAlphaChannel = updateAlphaChannel ||
                touchMode == TouchMode.TOUCH_BRUSH ||
                touchMode == TouchMode.TOUCH_ERASE;

        if (shouldUpdateAlphaChannel) {
            blendFilter.resetMask();
            blendFilter.setMaskBitmap(overlayBitmap);
        }
        blendFilter.setAspectRatio(aspectRatio);
        blendFilter.setXscale(inverseScaleX);
        blendFilter.setYscale(inverseScaleY);
        blendFilter.setWidth(scaleX);
        blendFilter.setHeight(scaleY);
        // Adds the live pinch rotation so the preview follows the fingers before onScaleEnd
        // commits it.
        blendFilter.setAngle(rotation + rotationDelta);
        blendFilter.setOpacity(opacity);
        blendFilter.setOrigin(normalizedPosition);
        gpuImageView.requestRender();
    }

    /**
     * Needs maskFilter to exist. undo and redo call this without checking.
     */
    private void refreshMask(boolean updateAlphaChannel) {
        maskFilter.getMask(maskMat);
        // On API 23 and up the one-channel Mat is copied straight into the bitmap. Older levels
        // first expand it to RGBA in rgbaMat, which is released again after each refresh.
        if (Utils.isApi23OrAbove()) {
            org.opencv.android.Utils.matToBitmap(maskMat, overlayBitmap);
        }
        else {
            rgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);

            org.opencv.android.Utils.matToBitmap(rgbaMat, overlayBitmap);
            rgbaMat.release();
        }
        updateFilterParams(updateAlphaChannel);
    }

    /**
     * Has no effect before setBlendBitmap provides cropBitmap, so setBlendMode alone only changes
     * which filter will be installed later.
     */
    public void updateFilter() {
        if (cropBitmap == null) {
            return;
        }

        blendFilter.setBitmap(cropBitmap);

        // Runs on the first call and again after clearMask. It builds new Mats and a new mask
        // bitmap sized to the crop, and replaces any existing maskFilter.
        if (overlayBitmap == null) {
            maskMat = new Mat();
            rgbaMat = new Mat();
            overlayBitmap = Bitmap.createBitmap(cropBitmap.getWidth(),
                    cropBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            if (maskFilter != null) {
                maskFilter.release();
                maskFilter = null;
            }

            if (maskFilter == null) {
                maskFilter = new GaussianMaskFilter();
                maskFilter.setSize(cropBitmap.getWidth(), cropBitmap.getHeight());

                // Brush and erase sizes are tied to the square root of zoom, as in setBrushRadius.
                maskFilter.setBrushParams(brushRadius, (float) Math.sqrt(zoom));
                maskFilter.setEraseParams(eraseRadius, (float) Math.sqrt(zoom));
                maskFilter.fillMask(255);
            }
            // OpenCV takes rows first, so height comes before width. Every pixel starts at 255, as
            // the new maskFilter's mask does.
            maskMat.create(overlayBitmap.getHeight(), overlayBitmap.getWidth(), CvType.CV_8UC1);
            maskMat.setTo(new Scalar(255));
            rgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);

            Imgproc.cvtColor(maskMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
            org.opencv.android.Utils.matToBitmap(maskMat, overlayBitmap);
        }
        blendFilter.setMaskBitmap(overlayBitmap);

        blendFilter.setAspectRatio(aspectRatio);
        blendFilter.setXscale(inverseScaleX);
        blendFilter.setYscale(inverseScaleY);
        blendFilter.setWidth(scaleX);
        blendFilter.setHeight(scaleY);
        blendFilter.setAngle(rotation);
        blendFilter.setOrigin(normalizedPosition);
        blendFilter.setOpacity(opacity);
        // Installs the filter on the GPU view, so gpuImageView must be set before setBlendBitmap
        // or setBlendMode with a bitmap present.
        gpuImageView.setFilter(blendFilter);
    }

    public void hideIndicator() {
        showIndicator = false;
        invalidate();
    }

    public void showIndicator() {
        showIndicator = true;
    }

    /**
     * Builds a fresh filter on each call. BLEND_NORMAL and any unlisted mode both give a
     * RotationFilter.
     */
    public GPUImageFilter createBlendFilter(FilterCreater.FilterType blendMode) {
        switch (blendMode) {
            case BLEND_NORMAL:
                return new RotationFilter();

            case BLEND_MULTIPLY:
                return new MultiplyBlendFilter();

            case BLEND_SCREEN:
                return new ScreenBlendFilter();

            case BLEND_OVERLAY:
                return new OverlayBlendFilter();

            case BLEND_SOFTLIGHT:
                return new SoftLightBlendFilter();

            case BLEND_HARDLIGHT:
                return new HardLightBlendFilter();

            case BLEND_DARKEN:
                return new DarkenBlendFilter();

            case BLEND_LIGHTEN:
                return new LightenBlendFilter();

            case BLEND_DODGE:
                return new DodgeBlendFilter();

            case BLEND_BURN:
                return new BurnBlendFilter();

            case BLEND_EXCLUSION:
                return new ExclusionBlendFilter();

            case BLEND_LUMINOSITY:
                return new LuminosityBlendFilter();

            case BLEND_COLOR:
                return new ColorBlendFilter();

            case BLEND_HUE:
                return new HueBlendFilter();

            default:
                return new RotationFilter();
        }
    }

    /**
     * Empty hook, called on each first-finger down.
     */
    public void onGestureStart() {
    }

    /**
     * Replaces the preview filter with a pass-through GPUImageFilter. A null view is ignored.
     */
    public void resetFilter(GPUImageView gpuImageView) {
        if (gpuImageView != null) {
            gpuImageView.setFilter(new GPUImageFilter());
        }
    }

    /**
     * Steps back only when maskFilter allows it, but always refreshes and re-uploads the mask.
     */
    public void undo() {
        if (maskFilter.canUndo()) {
            maskFilter.undo();
            notifyRedoAvailable(maskFilter.canRedo());
            notifyUndoAvailable(maskFilter.canUndo());
        }
        refreshMask(true);
    }

    /**
     * Posts to the main looper so it can be called from any thread. The fragment must be an
     * EditorFragment, and this one calls setRedoState.
     */
    public void notifyUndoAvailable(boolean available) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                ((EditorFragment) editorFragment).setRedoState(available);
            }
        });
    }

    /**
     * The next setBlendBitmap then resets the overlay placement, and updateFilter builds a fresh
     * mask.
     */
    public void clearMask() {
        overlayBitmap = null;
    }

    /**
     * After the last available redo, the whole mask is refilled with 255 before it is read back.
     */
    public void redo() {
        if (!maskFilter.canRedo()) {
            return;
        }
        maskFilter.redo();
        if (!maskFilter.canRedo()) {
            maskFilter.fillMask(255);
        }
        refreshMask(true);
        notifyRedoAvailable(maskFilter.canRedo());
        notifyUndoAvailable(maskFilter.canUndo());
    }

    /**
     * Calls updateUndoIcon on the fragment from the main looper.
     */
    public void notifyRedoAvailable(boolean available) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((EditorFragment) editorFragment).updateUndoIcon(available);
            }
        });
    }

    public void updateTransform() {
        // Example: baseScaleX 1 and brushScale 2 give scaleX 2 and inverseScaleX 0.5.
        scaleX = baseScaleX * brushScale;
        scaleY = baseScaleY * brushScale;
        inverseScaleX = 1.0f / scaleX;
        inverseScaleY = 1.0f / scaleY;

        PointF translation = new PointF(translateX + dragDeltaX, translateY + dragDeltaY);

        PointF newCenter = new PointF(center.x + translation.x, center.y + translation.y);


        PointF newTouchPoint = new PointF(initialPosition.x + translation.x, initialPosition.y + translation.y);

        float centerX = offsetX + (float) viewWidth * scaleUtils.getAccumulatedX() / 2.0f;

        float centerY = offsetY - (float) viewHeight * scaleUtils.getAccumulatedY() / 2.0f;

        float originalX = centerX + fitWidth / 2.0f;
        float originalY = centerY + fitHeight / 2.0f;
        // Maps the overlay center from base pixels to view pixels by dividing by scaleFactor, then
        // applies zoom about the same pivot strokeAt uses.
        touchCenter.x = originalX + zoom * (centerX - originalX) + (newCenter.x) * zoom / scaleFactorX;
        touchCenter.y = originalY + zoom * (centerY - originalY) + (newCenter.y) * zoom / scaleFactorY;

        // Rotates the vector from center to the unscaled top-left by the negative total rotation
        // and scales it by brushScale, so the overlay turns and scales about its center. Base
        // 1000x800, crop 1000x800, brushScale 0.5 and no rotation or offset give position
        // (250,200).
        float dx = newTouchPoint.x - newCenter.x;
        float dy = newTouchPoint.y - newCenter.y;
        float totalRotation = rotation + rotationDelta;
        float softx = ((float) Math.cos(-totalRotation) * dx * brushScale) + ((float) Math.sin(-totalRotation) * dy * brushScale);
        float softy = (-dx * (float) Math.sin(-totalRotation) * brushScale) + (dy * (float) Math.cos(-totalRotation) * brushScale);
        float px = softx + newCenter.x;
        float py = softy + newCenter.y;
        position = new PointF(px, py);
        // Both components are divided by base width, matching setBlendBitmap.
        normalizedPosition = new PointF(px / baseBitmap.getWidth(), py / baseBitmap.getWidth());

        updateFilterParams(false);

        invalidate();
    }


    /**
     * Builds the save filter for the current blendMode. It replaces baseBitmap with src and refits
     * the second argument into cropBitmap, overwriting the preview crop.
     */
    public void createFilterForSave(Bitmap src, Bitmap mask) {

        RotationFilter blendFilter = new RotationFilter();
        switch (blendMode) {
            case BLEND_NORMAL:
                blendFilter = new RotationFilter();
                break;

            case BLEND_MULTIPLY:
                blendFilter = new MultiplyBlendFilter();
                break;

            case BLEND_SCREEN:
                blendFilter = new ScreenBlendFilter();
                break;

            case BLEND_OVERLAY:
                blendFilter = new OverlayBlendFilter();
                break;

            case BLEND_SOFTLIGHT:
                blendFilter = new SoftLightBlendFilter();
                break;

            case BLEND_HARDLIGHT:
                blendFilter = new HardLightBlendFilter();
                break;

            case BLEND_DARKEN:
                blendFilter = new DarkenBlendFilter();
                break;

            case BLEND_LIGHTEN:
                blendFilter = new LightenBlendFilter();
                break;

            case BLEND_DODGE:
                blendFilter = new DodgeBlendFilter();
                break;

            case BLEND_BURN:
                blendFilter = new BurnBlendFilter();
                break;

            case BLEND_EXCLUSION:
                blendFilter = new ExclusionBlendFilter();
                break;

            case BLEND_LUMINOSITY:
                blendFilter = new LuminosityBlendFilter();
                break;

            case BLEND_COLOR:
                blendFilter = new ColorBlendFilter();
                break;

            case BLEND_HUE:
                blendFilter = new HueBlendFilter();
                break;

            default:
                blendFilter = new RotationFilter();
                break;

        }
        this.baseBitmap = src;
        fitBitmap(mask);

        blendFilter.setBitmap(cropBitmap);
        // The painted mask is rescaled to the new crop size so it lines up at the save resolution.
        // The transform fields are reused as they are.
        blendFilter.setMaskBitmap(Bitmap.createScaledBitmap(overlayBitmap, cropBitmap.getWidth(),
                cropBitmap.getHeight(), true));

        blendFilter.setAspectRatio(aspectRatio);
        blendFilter.setXscale(inverseScaleX);
        blendFilter.setYscale(inverseScaleY);
        blendFilter.setWidth(scaleX);
        blendFilter.setHeight(scaleY);
        blendFilter.setAngle(rotation);
        blendFilter.setOrigin(normalizedPosition);
        blendFilter.setOpacity(opacity);
        gpuImageView.updateSaveFilter(blendFilter);
    }

    public TouchMode getLastTouchMode() {
        return lastTouchMode;
    }

    public TouchMode getTouchMode() {
        return touchMode;
    }

    public int getmBrushRadius() {
        return brushRadius;
    }

    /**
     * Draws nothing until setBlendBitmap has set hasMask.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasMask) {
            return;
        }

        if (touchMode == TouchMode.TOUCH_PAN && showIndicator) {
            PointF point = touchCenter;
            // Dot radius is viewWidth/50 using integer division (1080 gives 21). The white ring
            // sits half a stroke outside it.
            canvas.drawCircle(point.x, point.y, (viewWidth / 50), this.accentFillPaint);
            canvas.drawCircle(point.x, point.y, (viewWidth / 50) + (this.strokeWidth / 2.0f), this.whiteStrokePaint);
        }
    }

    /**
     * Reads baseWidth/baseHeight, so setBitmap must run before layout or the ratios divide zero by
     * the view size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float horizontalPadding = (float) (getPaddingLeft() + getPaddingRight());
        float verticalPadding = (float) (getPaddingTop() + getPaddingBottom());
        viewWidth = (int) (((float) w) - horizontalPadding);
        viewHeight = (int) (((float) h) - verticalPadding);
        scaleUtils.setViewDimen(viewWidth, viewHeight, baseWidth, baseHeight);
        scaleFactorX = ((float) baseWidth) / ((float) viewWidth);
        scaleFactorY = ((float) baseHeight) / ((float) viewHeight);

        // Uses the larger ratio so the whole base fits. Base 2000x1000 in a 1000x1000 view gives
        // factor 2, a 1000x500 fit, and offsetY 250.
        float maxScale = Math.max(scaleFactorX, scaleFactorY);
        scaleFactorX = maxScale;
        scaleFactorY = maxScale;

        fitHeight = (int) (((float) baseHeight) / maxScale);
        fitWidth = (int) (((float) baseWidth) / maxScale);

        offsetX = (viewWidth - fitWidth) / 2.0f;
        offsetY = (viewHeight - fitHeight) / 2.0f;

        // Puts the indicator back at the view center until the next updateTransform.
        touchCenter = new PointF((int) (((float) viewWidth) / 2), (int) (((float) viewHeight) / 2));

    }

    @Override

    public boolean onTouch(View view, MotionEvent motionEvent) {
        int actionMasked = motionEvent.getAction();
        switch (actionMasked & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                onGestureStart();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                endStroke();
                break;
            case MotionEvent.ACTION_UP:
                if (multiTouch) {
                    multiTouch = false;
                    touchActive = false;
                    return true;
                }
                break;
        }


        // Pan mode always feeds the pinch detector; other modes feed it only in zoom mode or while
        // two fingers are down.
        if (touchMode == TouchMode.TOUCH_PAN) {
            multiTouchDetector.onTouchEvent(motionEvent);
            showIndicator = true;

        } else if (touchMode == TouchMode.TOUCH_ZOOM || multiTouch) {
            multiTouchDetector.onTouchEvent(motionEvent);
        }
        // ANDing the raw action with its masked form leaves the masked code, because the masked
        // bits are a subset of the raw ones.
        int maskedAction = motionEvent.getAction() & motionEvent.getActionMasked();

        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                moveStartX = motionEvent.getX();
                moveStartY = motionEvent.getY();
                downX = moveStartX;
                downY = moveStartY;
                activePointerId = motionEvent.getPointerId(0);
                onGestureStart();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!touchActive) {
                    return true;
                }
                int pointerIndex = motionEvent.findPointerIndex(activePointerId);
                if (pointerIndex != -1) {
                    float x = motionEvent.getX(pointerIndex);
                    float y = motionEvent.getY(pointerIndex);
                    if (touchMode == TouchMode.TOUCH_PAN) {
                        // moveStartX/Y stays fixed from the down event, so the delta is the total
                        // drag since touch-down, converted to base pixels at the current zoom.
                        float dx = x - moveStartX;
                        dragDeltaX = (dx / zoom) * scaleFactorX;
                        float dy = y - moveStartY;
                        dragDeltaY = (dy / zoom) * scaleFactorY;
                        updateTransform();
                        return true;
                    }
                    // Paint modes stroke only with a single finger outside zoom mode.
                    if (touchMode != TouchMode.TOUCH_ZOOM && !multiTouch) {
                        strokeAt(motionEvent.getX(), motionEvent.getY());
                        return true;
                    }
                    // Preview pan is measured from the down point, with the y axis flipped before
                    // scaleUtils converts it.
                    float xDiff = x - downX;
                    float yDiff = downY - y;
                    pendingTranslateX = scaleUtils.getXTranslation(xDiff);
                    pendingTranslateY = scaleUtils.getYTranslation(yDiff);
                    gpuImageView.setImageScaleAndTranslation(zoom, pendingTranslateX, pendingTranslateY);
                    gpuImageView.requestRender();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!touchActive) {
                    return true;
                }
                activePointerId = -1;


                // Commits the drag into translateX/Y and zeroes the live delta, so the next drag
                // starts from the new place.
                if (touchMode == TouchMode.TOUCH_PAN) {
                    translateX += dragDeltaX;
                    translateY += dragDeltaY;
                    dragDeltaX = 0;
                    dragDeltaY = 0;
                    return true;
                } else if (touchMode == TouchMode.TOUCH_ZOOM || multiTouch) {
                    scaleUtils.setCurrentTranslation(pendingTranslateX, pendingTranslateY);
                    pendingTranslateX = 0;
                    pendingTranslateY = 0;

                    return true;
                } else {

                    // Closes the stroke in maskFilter. The fragment is then told undo is available
                    // and redo is not.
                    if (cropBitmap != null) {
                        maskFilter.endStroke();
                    }
                    ((EditorFragment) editorFragment).updateUndoIcon(true);
                    ((EditorFragment) editorFragment).setRedoState(false);

                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Reached through the masked action code, so moves are ignored after a second
                // finger lands until the next first-finger down.
                touchActive = false;
                break;
        }

        return true;

    }

    /**
     * Must run before setBlendBitmap and layout, since fitBitmap and onSizeChanged read baseBitmap
     * and its size. blendFilter stays ScreenBlendFilter until setBlendMode.
     */
    public void setBitmap(Bitmap bitmap) {
        this.baseBitmap = bitmap;
        baseWidth = bitmap.getWidth();
        baseHeight = bitmap.getHeight();
        bitmap.getWidth();
        bitmap.getHeight();
        blendFilter = new ScreenBlendFilter();
        initPaints();
    }

    /**
     * Forces pan mode so the new overlay can be placed first. The geometry below is reset only
     * while no mask exists, so swapping the blend bitmap keeps the painted mask and placement.
     */
    public void setBlendBitmap(Bitmap bitmap) {
        touchMode = TouchMode.TOUCH_PAN;
        fitBitmap(bitmap);
        if (overlayBitmap == null) {
            // Both ratios are divided by base width. A 1000x800 crop on a 1000x800 base gives
            // scaleX 1 and scaleY 0.8, so inverseScaleY is 1.25.
            scaleX = ((float) cropBitmap.getWidth()) / ((float) baseBitmap.getWidth());
            float heightRatio = ((float) cropBitmap.getHeight()) / ((float) baseBitmap.getWidth());
            scaleY = heightRatio;
            baseScaleX = scaleX;
            baseScaleY = heightRatio;
            brushScale = 1;
            translateX = 0;
            translateY = 0;
            rotation = 0;
            touchPoint = new PointF(0.5f, 0.5f);
            inverseScaleX = 1f / scaleX;
            inverseScaleY = 1f / baseScaleY;
            aspectRatio = (float) baseHeight / (float) baseWidth;
            initialPosition = new PointF((baseBitmap.getWidth() - cropBitmap.getWidth()) / 2.0f, (baseBitmap.getHeight() - cropBitmap.getHeight()) / 2.0f);
            center = new PointF((float) baseBitmap.getWidth() / 2.0f, ((float) baseBitmap.getHeight()) / 2.0f);
            position = new PointF(initialPosition.x, initialPosition.y);
            normalizedPosition = new PointF(initialPosition.x / baseBitmap.getWidth(), initialPosition.y / baseBitmap.getWidth());
        }
        updateFilter();
        // Set after updateFilter so onDraw and onScale start using the overlay only once its
        // filter is installed.
        hasMask = true;
    }

    /**
     * Replaces the filter and reapplies every parameter from the fields through updateFilter.
     * Before a blend bitmap is set, that call does nothing.
     */
    public void setBlendMode(FilterCreater.FilterType blendMode) {
        this.blendMode = blendMode;
        switch (blendMode) {
            case BLEND_NORMAL:
                blendFilter = new RotationFilter();
                break;

            case BLEND_MULTIPLY:
                blendFilter = new MultiplyBlendFilter();
                break;

            case BLEND_SCREEN:
                blendFilter = new ScreenBlendFilter();
                break;

            case BLEND_OVERLAY:
                blendFilter = new OverlayBlendFilter();
                break;

            case BLEND_SOFTLIGHT:
                blendFilter = new SoftLightBlendFilter();
                break;

            case BLEND_HARDLIGHT:
                blendFilter = new HardLightBlendFilter();
                break;

            case BLEND_DARKEN:
                blendFilter = new DarkenBlendFilter();
                break;

            case BLEND_LIGHTEN:
                blendFilter = new LightenBlendFilter();
                break;

            case BLEND_DODGE:
                blendFilter = new DodgeBlendFilter();
                break;

            case BLEND_BURN:
                blendFilter = new BurnBlendFilter();
                break;

            case BLEND_EXCLUSION:
                blendFilter = new ExclusionBlendFilter();
                break;

            case BLEND_LUMINOSITY:
                blendFilter = new LuminosityBlendFilter();
                break;

            case BLEND_COLOR:
                blendFilter = new ColorBlendFilter();
                break;

            case BLEND_HUE:
                blendFilter = new HueBlendFilter();
                break;

            default:
                blendFilter = new RotationFilter();
                break;

        }
        updateFilter();
    }

    /**
     * Stored for the next maskFilter and pushed at once with the square-root-of-zoom factor.
     * onScaleEnd calls it again so a new zoom takes effect.
     */
    public void setBrushRadius(int brushRadius) {
        this.brushRadius = brushRadius;
        if (maskFilter != null) {
            maskFilter.setBrushParams(brushRadius, (float) Math.sqrt(zoom));
        }
    }

    public void setEraseRadius(int eraseRadius) {
        this.eraseRadius = eraseRadius;
        if (maskFilter != null) {
            maskFilter.setEraseParams(eraseRadius, (float) Math.sqrt(zoom));
        }
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public void setLastSelectionMode(TouchMode touchMode) {
        this.lastTouchMode = touchMode;
    }

    public void setOnSingleTapListener(BackCallback listener) {
        this.singleTapListener = listener;
    }

    /**
     * Applies at once when a crop exists; otherwise it is used by the next updateFilter.
     */
    public void setOpacityFactor(float opacity) {
        this.opacity = opacity;
        updateFilterParams(false);
    }

    /**
     * Redraws so the indicator shows only in pan mode.
     */
    public void setSelectionMode(TouchMode touchMode) {
        this.touchMode = touchMode;
        invalidate();
    }

    /**
     * Reinstalls the current filter, for example after resetFilter swapped in a plain one.
     */
    public void attachFilter() {

        if (blendFilter != null && gpuImageView != null) {
            gpuImageView.setFilter(blendFilter);
        }
    }

    /**
     * Pinch handler. In pan mode it moves, rotates and scales the overlay; in other modes it zooms
     * the preview.
     */
    private class GestureListener extends TwoFingerGestureDetector.EmptyGestureListener {

        private float startX;
        private float startY;

        private Vector2D startVector = new Vector2D();
        private Vector2D currentVector = new Vector2D();

        @Override
        public void onScaleEnd(TwoFingerGestureDetector detector) {
            super.onScaleEnd(detector);

            // Commits the live rotation and drag into the stored transform and zeroes the deltas.
            if (touchMode == TouchMode.TOUCH_PAN) {
                rotation += rotationDelta;
                translateX += dragDeltaX;
                translateY += dragDeltaY;
                rotationDelta = 0;
                dragDeltaX = 0;
                dragDeltaY = 0;
            } else {
                // Zoom below 1 snaps back to 1 with no pan, and scaleUtils resets. Re-sending the
                // radii rescales the brush by the new square-root-of-zoom factor, so zoom 4 gives
                // 2.
                if (zoom < 1.0f) {
                    zoom = 1.0f;
                    scaleUtils.reset();
                    gpuImageView.setImageScaleAndTranslation(zoom, 0.0f, 0.0f);
                } else {
                    gpuImageView.setImageScaleAndTranslation(zoom, scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                }
                setBrushRadius(brushRadius);
                setEraseRadius(eraseRadius);
                gpuImageView.requestRender();
            }
        }

        @Override
        public boolean onScale(TwoFingerGestureDetector detector) {
            if (touchMode == TouchMode.TOUCH_PAN) {
                currentVector.set(detector.getFocusX(), detector.getFocusY());

                // Rotation is the angle between the focus point at scale begin and now. The drag
                // uses the previous focus point, divided by zoom and converted to base pixels.
                rotationDelta = Vector2D.angleBetween(startVector, currentVector);
                float x = (detector.getPrevFocusX() - startX) / zoom;
                float y = (detector.getPrevFocusY() - startY) / zoom;
                dragDeltaX = x * scaleFactorX;
                dragDeltaY = y * scaleFactorY;
                // Multiplied on every event, so the scale factors compound over one pinch.
                brushScale *= detector.getScaleFactor();
            } else {
                // Rendering is skipped at the cap. Once zoom reaches 4 it is held there, and
                // scaleUtils always gets the stored value.
                zoom *= detector.getScaleFactor();
                if (zoom < 4.0f) {
                    gpuImageView.setImageScaleAndTranslation(zoom, scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                    gpuImageView.requestRender();
                } else {
                    zoom = 4.0f;
                }
                scaleUtils.setCurrentFactor(zoom);
            }

            // Before setBlendBitmap there is no overlay geometry to update.
            if (hasMask) {
                updateTransform();
            }
            return true;
        }


        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            // The focus point stored here is the reference for the drag and the rotation during
            // this pinch.
            startX = detector.getPrevFocusX();
            startY = detector.getPrevFocusY();

            startVector.set(detector.getFocusX(), detector.getFocusY());

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap is forwarded to the listener's onBackPressed, if one is set.
            if (singleTapListener != null) {
                singleTapListener.onBackPressed();
            }
            return true;
        }
    }


}

package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.callback.CompletionCallback;
import app.callback.OpacityCallback;
import app.callback.PageCallback;
import app.callback.SaveCallback2;

import com.lightx.jni.EdgePreservingGrabCutPointFilter;
import com.altarel.photo.filter.editor.activities.CutoutOrOriginalActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Touch view for GrabCut editing over a GPUImageView. It maps view touches to image pixels through
 * zoomFactor, pan and scaleX/scaleY, drives the native filter on a single-thread executor, and
 * keeps maskMat and overlayBitmap in step with it. Subclasses supply onStrokeBegin and
 * refreshView.
 */
public abstract class AbstractGrabCutView extends View implements View.OnTouchListener, OpacityCallback, PageCallback {
    /** Executor for async handling of GrabCut refinement tasks. */
    protected ExecutorService executor;

    /** Reference to Activity for UI modification. */
    private PhotoEditorBaseActivity activity;
    private BaseFragment fragment;

    /** Radius of brush shape. */
    private int brushRadius = 10;

    /** Brush radius(set by the user) ranges from 0 to 100. */
    private int brushRadiusProgress = (100 * brushRadius) / 20;

    /** Edge strength on grabcut filter. */
    private int edgeStrength = 10;

    /** Edge strength(set by the user) ranges from 0 to 100. */
    private int edgeStrengthProgress = (100 * edgeStrength) / 20;

    /** Smoothness radius determines smoothness factor of output cutout.*/
    protected int smoothnessRadius = 7;

    /** Flag that determines whether cursor is shown on image. */
    private boolean showCursor = false;

    /** Callback that is notified when the grabcut filter initialization is done. */
    private CompletionCallback completeListener;

    /** Reference to GrabCutFilter native filter. */
    protected EdgePreservingGrabCutPointFilter grabCutFilter;

    /** Matrix that contains image data without alpha channel. */
    private Mat sourceMat;

    /** RGBA Mat used to convert the grayscale mask to the overlay bitmap. */
    private Mat tempMat;

    /** List of points used in foreground and background modes to call native methods. */
    private ArrayList<Point> touchPoints;

    /** Paint used to display ForeGround selection strokes. */
    private Paint fgStrokePaint;

    /** Paint used to display BackGround selection strokes. */
    private Paint bgStrokePaint;

    /** Paint used to display Magic Brush strokes. */
    private Paint magicBrushPaint;

    /** Paint used to display Manual Select strokes. */
    private Paint manualSelectPaint;

    /** Paint used to display Magic Erase strokes. */
    private Paint magicErasePaint;

    /** Paint used to display Manual Erase strokes. */
    private Paint manualErasePaint;

    /** Point paint, not used for drawing. */
    private Paint pointPaint;

    /** Store previous X, Y touch co-ordinates for Touch strokes. */
    private float lastX, lastY;

    /** Long to store time of last touch event. */
    private long lastTouchTime;

    /** Path/Shape that is drawn on canvas based on touch strokes. */
    private Path strokePath;

    /** Width and Height of loaded bitmap. */
    protected int imageWidth, imageHeight;

    /** Width and Height of View on screen. */
    protected int viewWidth, viewHeight;

    /** Current touch mode. */
    protected TouchMode touchMode;

    /** [Height x Width x channels(1)] Matrix containing output grabcut mask. */
    protected Mat maskMat;

    /** Bitmap that is displayed over original image for stroke display. */
    protected Bitmap overlayBitmap;

    /** Cursor size, a quarter of the screen width. */
    private int cursorWidth,  cursorHeight;

    /** Paint used to draw current touch location on screen. */
    private Paint cursorPaint;

    /** Current touch co-ordinates per screen. */
    android.graphics.Point touchPoint;

    /** Flag that indicates if onSizeChanged was called before. */
    private boolean layoutDone = false;

    /*
     *   ImageView which displays original bitmap + overlay bitmap.
     *   This helps with zooming functionality.
     */
    protected GPUImageView gpuImageView;

    /**
     * Zoom (Touch + Gestures) Related Variables
     */
    private ScaleGestureDetector scaleDetector;
    /**
     * translateX/Y hold the pan in progress; scaleUtils keeps the committed one.
     */
    private float translateX = 0;
    private float translateY = 0;
    private ScaleUtils scaleUtils;
    private float zoomFactor = 1;
    private float centerX = 0, centerY = 0;
    /**
     * Image pixels per view pixel at zoom 1, set in onSizeChanged; both always hold the same
     * value.
     */
    private float scaleX = 1, scaleY = 1;
    private PointF pointerDownPos = new PointF(0, 0);
    private boolean dragging = false;
    private boolean multiTouch = false;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /** Matrix holding input bitmap data in RGB color format. */
    private Mat rgbMat;

    /** Scaled down matrix used during grabcut for performance improvement. */
    private Mat smallMat;

    /** Reference to input (loaded) bitmap. */
    private Bitmap inputBitmap;

    /** Refrence to main thread handler. Used to create on UI main thread runnables. */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Reference to Original Bitmap. */
    protected Bitmap originalBitmap;

    /**
     * When set, resetMaskAsync and applyFilterAsync also store the cutout via saveCutout.
     */
    private boolean saveOnApply = false;

    protected LayoutInflater layoutInflater = null;

    @Override
    public void onPageSelected(int progress) {
        edgeStrengthProgress = progress;
        int finalProgress;
        if (progress == 0) {
            finalProgress = 1;
        } else if (progress == 100) {
            finalProgress = 20;
        } else {
            // Maps progress 1..99 to 1..20 as ceil(progress / 5). For example 37 gives 8, and 36
            // to 40 all give 8. Zero is forced to 1 because the ceil would give 0.
            finalProgress = (int) Math.ceil((float) progress * 20 / 100);
        }
        // Several progress values share one strength, so the native filter is called only when the
        // resulting value changes.
        if (edgeStrength != finalProgress) {
            setEdgeStrength(finalProgress);
        }
    }

    @Override
    public void onOpacityChanged(int progress) {
        brushRadiusProgress = progress;
        int finalProgress;
        if (progress == 0) {
            finalProgress = 1;
        } else if (progress == 100) {
            finalProgress = 20;
        } else {
            // Same mapping as edge strength: 0 gives 1, 37 gives 8, 100 gives 20. The default
            // radius 10 corresponds to progress 50.
            finalProgress = (int) Math.ceil((float) progress * 20 / 100);
        }
        if (brushRadius != finalProgress) {
            setBrushRadius(finalProgress);
        }
    }

    public int getBrushRadiusProgress() {
        return brushRadiusProgress;
    }

    public int getEdgeStrengthProgress() {
        return edgeStrengthProgress;
    }

    public int getSmoothnessRadius() {
        return smoothnessRadius;
    }

    public TouchMode getTouchMode() {
        return touchMode;
    }

    /** Child classes should provide functionality that is executed on stroke begin. */
    public abstract void onStrokeBegin();

    /** Child classes refresh the displayed image and overlay. */
    protected abstract void refreshView(boolean animate);

    private class ZoomGestureListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale factors multiply across the gesture. The zoom may drop below 1 until
            // onScaleEnd but is capped at 3.
            zoomFactor *= detector.getScaleFactor();
            if (zoomFactor < 3.00f) {
                scaleUtils.setCurrentFactor(zoomFactor);
                gpuImageView.setImageScaleAndTranslation(zoomFactor, scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                gpuImageView.requestRender();
            } else {
                // At the cap this event renders nothing; onScaleEnd renders the clamped value.
                zoomFactor = 3.00f;
                scaleUtils.setCurrentFactor(zoomFactor);
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // Releasing below 1x snaps back to 1x and resets scaleUtils.
            if (zoomFactor < 1.00f) {
                zoomFactor = 1.00f;
                scaleUtils.reset();
            }
            gpuImageView.setImageScaleAndTranslation(zoomFactor, scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
            // The native brush size depends on sqrt(zoomFactor), so it is sent again after every
            // pinch.
            setBrushRadius(brushRadius);
            gpuImageView.requestRender();
        }
    }


    public AbstractGrabCutView(Context context, AttributeSet set) {
        super(context,set);

        // The context must be a PhotoEditorBaseActivity; any other context throws
        // ClassCastException here.
        activity = (PhotoEditorBaseActivity) context;
        layoutInflater = LayoutInflater.from(activity);

        // Captured once at construction; the notify methods cast it when the activity is not a
        // CutoutOrOriginalActivity.
        fragment = activity.getCurrentFragment();

        // A single worker thread runs the queued filter tasks in submission order. The init task
        // from setBitmap therefore runs before any later stroke task, and queued tasks never touch
        // maskMat at the same time.
        executor = ExecutorFactory.newSingleThreadExecutor();

        // Without this, a View with no background may skip onDraw, and neither strokes nor cursor
        // would appear.
        this.setWillNotDraw(false);

        setOnTouchListener(this);
        initPaints();

        scaleDetector = new ScaleGestureDetector(context, new ZoomGestureListener());
        scaleUtils = new ScaleUtils();
    }


    /** Creates Mats used in GrabCut computation. */
    private void prepareMats() {
        Mat rgbaMat = new Mat();
        rgbMat = new Mat();
        smallMat = new Mat();

        //Load input bitmap into RGBA matrix.
        Utils.bitmapToMat(originalBitmap, rgbaMat);

        //Create RGB Mat from RGBA matrix. GrabCut only works on RGB images.
        Imgproc.cvtColor(rgbaMat, rgbMat, Imgproc.COLOR_RGBA2RGB);
        rgbaMat.release();

		/* If resolution greater than ~1.2mp, compute scale factor to achieve this resolution.
           (This helps in getting output in stipulated time and optimal memory). */
        float maxPixels = 1228800f;
        // This is the side-length ratio that brings the pixel count down to maxPixels. Example:
        // 4000x3000 is 12,000,000 pixels, sqrt(12000000 / 1228800) = 3.125, giving 1280x960. At or
        // below maxPixels the factor is at most 1 and the size is kept.
        double scaleFactor = Math.sqrt((rgbMat.cols() * rgbMat.rows()) / maxPixels);

        //Initialize scaled down dimensions to scale factor or 1( if scale factor is smaller than 1).
        int numCols = rgbMat.cols();
        int numRows = rgbMat.rows();

        if (scaleFactor > 1) {
            numCols = (int) ((float) rgbMat.cols() / scaleFactor);
            numRows = (int) ((float) rgbMat.rows() / scaleFactor);

            //Use even dimensions.
            if (numCols % 2 == 1) {
                numCols += 1;
            }

            if (numRows % 2 == 1) {
                numRows += 1;
            }
        }

        Imgproc.resize(rgbMat, smallMat, new Size(numCols, numRows));
    }

    /**
     * Returns Bitmap with Mask applied on it.
     * @param originalbitmap - Original bitmap.
     * @param Mask - Mask bitmap
     * @param alphaColorRemoveColor - Mask color whose pixels become transparent in the output.
     * @return Final bitmap.
     */
    public static Bitmap applyMaskToBitmap(Bitmap originalbitmap, Bitmap Mask,
                                           int alphaColorRemoveColor) {
        int width = originalbitmap.getWidth();
        int height = originalbitmap.getHeight();
        // Both arrays and the rows read from Mask use originalbitmap's size, so Mask must be at
        // least that large or getPixels throws.
        int[] pixels = new int[width * height];
        int[] pixelsMask = new int[width * height];
        // The copy is a mutable ARGB_8888 bitmap so setPixels can write into it; originalbitmap is
        // never modified.
        Bitmap cutoutBitmap = originalbitmap.copy(Bitmap.Config.ARGB_8888, true);
        cutoutBitmap.setHasAlpha(true);
        originalbitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Mask.getPixels(pixelsMask, 0, width, 0, 0, width, height);

        for (int i = 0; i < pixels.length; i++) {
            // Only an exact ARGB match clears the pixel. With Color.BLACK that means opaque black,
            // 0xFF000000.
            if (pixelsMask[i] == alphaColorRemoveColor) {
                pixels[i] = 0x0;
            } else {
                // Shifting the mask pixel left by 24 keeps only its lowest (blue) byte as the new
                // alpha. OR with 0xFFFFFF keeps the colour bits, so the AND limits alpha and
                // leaves RGB as it was. Example: mask 0xFF808080 gives 0x80FFFFFF, so pixel
                // 0xFF112233 becomes 0x80112233. For a gray mask the output alpha equals the gray
                // level.
                int nAlpha = (pixelsMask[i] << 24) | 0xFFFFFF;
                pixels[i] = pixels[i] & nAlpha;
            }
        }

        cutoutBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return cutoutBitmap;
    }

    /** Clears the current stroke and refreshes the mask from the grabcut filter. */
    private void clearStrokeAndRefresh() {
        if (strokePath != null) {
            strokePath.reset();
        }
        if (touchPoints != null) touchPoints.clear();
        showCursor = false;

        executor.submit(new Runnable() {
            public void run() {
                grabCutFilter.cancelStroke(maskMat);
                syncMaskToBitmap();
            }
        });


    }

    /**
     * Contains the main grabcut refine functionality based on mode(tool) selected and strokes by the user.
     */
    private void commitStroke() {

        //Manual modes apply the drawn overlay directly.
        if (touchMode == TouchMode.MANUAL_SELECT_MODE
                || touchMode == TouchMode.MANUAL_ERASE_MODE) {

            touchPoints.clear();
            // Both manual modes first copy the painted overlay into maskMat as gray. The local
            // maskMat shadows the field, so the field is reached through AbstractGrabCutView.this.
            switch (touchMode) {
                case MANUAL_SELECT_MODE: {
                    executor.submit(new Runnable() {
                        public void run() {
                            Mat maskMat = new Mat();
                            Utils.bitmapToMat(overlayBitmap, maskMat);
                            Imgproc.cvtColor(maskMat, AbstractGrabCutView.this.maskMat, Imgproc.COLOR_RGBA2GRAY);
                            grabCutFilter.applyManualSelect(AbstractGrabCutView.this.maskMat);
                            syncMaskToBitmap();
                            refreshOverlay();
                            notifyRedoAvailable(true);
                            notifyUndoAvailable(false);
                            // Only the local RGBA copy is released; the field maskMat stays
                            // allocated for later tasks.
                            maskMat.release();
                        }
                    });
                }
                break;
                case MANUAL_ERASE_MODE: {
                    executor.submit(new Runnable() {
                        public void run() {
                            Mat maskMat = new Mat();
                            Utils.bitmapToMat(overlayBitmap, maskMat);
                            Imgproc.cvtColor(maskMat, AbstractGrabCutView.this.maskMat, Imgproc.COLOR_RGBA2GRAY);
                            grabCutFilter.applyManualErase(AbstractGrabCutView.this.maskMat);
                            syncMaskToBitmap();
                            refreshOverlay();
                            notifyRedoAvailable(true);
                            notifyUndoAvailable(false);
                            maskMat.release();
                        }
                    });
                }
                break;
                default:
                    break;
            }
            return;
        }

        //Holds the polygon contour which is the region smart tool labelling will be based on.
        ArrayList<Point> contourPoints = new ArrayList<Point>();
        for (int i = 0; i < touchPoints.size(); i++) {
            //Offset of the displayed image's top-left corner; points outside the displayed image are skipped.
            final float topleftX = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2.0f);
            final float topleftY = centerY - (scaleUtils.getAccumulatedY() * (viewHeight / 2.0f));

            final float displayOffsetX = topleftX - (imageWidth / 2.0f) * zoomFactor / scaleX;
            final float displayOffsetY = topleftY - (imageHeight / 2.0f) * zoomFactor / scaleY;

            // A point is kept only inside the displayed image and maps to image pixels as (touch -
            // offset) / zoomFactor * scale. Example: view 1080 wide, image 2160 wide, zoom 1, no
            // pan: scaleX is 2, the offset is 0, and touch x 270 maps to 540.
            if (touchPoints.get(i).x < displayOffsetX
                    || touchPoints.get(i).y < displayOffsetY
                    || touchPoints.get(i).x > topleftX
                    + (imageWidth / 2.0f) * zoomFactor / scaleX
                    || touchPoints.get(i).y > topleftY
                    + (imageHeight / 2.0f) * zoomFactor / scaleY) {
                continue;
            }
            //Filling in mapped contour Points.
            contourPoints.add(new Point(
                    (((float) touchPoints.get(i).x - displayOffsetX) / zoomFactor)
                            * scaleX,
                    (((float) touchPoints.get(i).y - displayOffsetY) / zoomFactor)
                            * scaleY));
        }

        //If all potential contour points are outside boundaries, do not make api call.
        if (contourPoints.size() == 0) {
            return;
        }
        touchPoints.clear();

        //Convert ArrayList object to native Point type
        Point[] pointsArray = new Point[contourPoints.size()];
        for (int i = 0; i < contourPoints.size(); i++) {
            pointsArray[i] = contourPoints.get(i);
        }

        //Holds the polygon contour which is the region smart tool labelling will be based on.
        final MatOfPoint contour = new MatOfPoint(pointsArray);

        switch (touchMode) {
            //Smart toolbar 'selection' refinement based on initial labelling.
            case TOUCH_MAGIC_BRUSH: {
                executor.submit(new Runnable() {
                    public void run() {
                        Mat maskMat = new Mat();
                        Utils.bitmapToMat(overlayBitmap, maskMat);
                        Imgproc.cvtColor(maskMat, AbstractGrabCutView.this.maskMat, Imgproc.COLOR_RGBA2GRAY);
                        grabCutFilter.brushContour(contour);
                        grabCutFilter.renderMask(AbstractGrabCutView.this.maskMat, smoothnessRadius);
                        syncMaskToBitmap();
                        notifyRedoAvailable(true);
                        notifyUndoAvailable(false);
                        maskMat.release();
                    }
                });
            }
            break;
            //Smart toolbar 'erase' refinement based on initial labelling.
            case TOUCH_MAGIC_ERASE: {
                executor.submit(new Runnable() {
                    public void run() {
                        Mat maskMat = new Mat();
                        Utils.bitmapToMat(overlayBitmap, maskMat);
                        Imgproc.cvtColor(maskMat, AbstractGrabCutView.this.maskMat, Imgproc.COLOR_RGBA2GRAY);
                        grabCutFilter.eraseContour(contour);
                        grabCutFilter.renderMask(AbstractGrabCutView.this.maskMat, smoothnessRadius);
                        syncMaskToBitmap();
                        notifyRedoAvailable(true);
                        notifyUndoAvailable(false);
                        maskMat.release();
                    }
                });
            }
            break;
            //Grabcut filter call to mark pixels as forground - based on initial labelling.
            case FG_MODE: {
                // The loading dialog shown here is dismissed by notifyActivityUpdate at the end of
                // the task.
                disableActivityControls();
                executor.submit(new Runnable() {
                    public void run() {
                        grabCutFilter.markForeground(contour);
                        refreshMaskBitmap();
                        notifyRedoAvailable(true);
                        notifyUndoAvailable(false);
                        notifyActivityUpdate();
                    }
                });
            }
            break;
            //Grabcut filter call to mark pixels as background.
            case BG_MODE: {
                disableActivityControls();
                executor.submit(new Runnable() {
                    public void run() {
                        grabCutFilter.markBackground(contour);
                        refreshMaskBitmap();
                        notifyRedoAvailable(true);
                        notifyUndoAvailable(false);
                        notifyActivityUpdate();
                    }
                });
            }
            break;
            //If any other mode(tool), do nothing.
            default:
                break;
        }

    }

    /** Refresh manual select/(unselect) overlay bitmap.*/
    private void refreshOverlay() {
        grabCutFilter.renderMask(maskMat, smoothnessRadius);
        refreshView(false);
    }

    /** Converts updated mask(grayscale) to alpha layer in RGBA color overlay bitmap.*/
    private void syncMaskToBitmap() {
        // The else branch expands the gray mask to four channels before converting. tempMat is
        // released afterwards, so create() reallocates it on each call.
        if (com.altarel.photo.filter.editor.util.Utils.isApi23OrAbove()) {
            Utils.matToBitmap(maskMat, overlayBitmap);
        } else {
            tempMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat,tempMat,Imgproc.COLOR_GRAY2RGBA);
            Utils.matToBitmap(tempMat, overlayBitmap);
            tempMat.release();
        }
        // Here the bitmap is written before grabCutFilter.renderMask runs on maskMat; refreshMaskBitmap
        // runs renderMask first.
        grabCutFilter.renderMask(maskMat, smoothnessRadius);
        refreshView(false);
    }

    /** Refresh Magic Tool mask bitmap.*/
    private void refreshMaskBitmap() {
        grabCutFilter.renderMask(maskMat, smoothnessRadius);
        Utils.matToBitmap(maskMat, overlayBitmap);
        refreshView(false);
    }

    /**
     * Runs on the UI thread for each magic brush touch and queues the native filter call on the
     * executor.
     * Touches outside the displayed image are dropped before they are mapped to image pixels.
     */
    private void applyBrushAt(Point point) {
        //Ignore touches beyond currently displayed canvas boundary.
        final float topleftX = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2.0f);
        final float topleftY = centerY - (scaleUtils.getAccumulatedY() * (viewHeight / 2.0f));
        final float displayOffsetX = topleftX - (imageWidth / 2.0f) * zoomFactor / scaleX;
        final float displayOffsetY = topleftY - (imageHeight / 2.0f) * zoomFactor / scaleY;
        if (point.x < displayOffsetX
                || point.y < displayOffsetY
                || point.x > topleftX + (imageWidth / 2.0f) * zoomFactor / scaleX
                || point.y > topleftY + (imageHeight / 2.0f) * zoomFactor / scaleY) {
            return;
        }

        //Mapping selected points back to canvas dimensions.
        final float smallX = (((float) point.x - displayOffsetX) / zoomFactor)
                * scaleX;
        final float smallY = (((float) point.y - displayOffsetY) / zoomFactor)
                * scaleY;

        final TouchMode mode = touchMode;

        executor.submit(new Runnable() {
            public void run() {
                switch (mode) {
                    case TOUCH_MAGIC_BRUSH:
                        grabCutFilter.brushAt(smallX, smallY);
                        break;
                    case TOUCH_MAGIC_ERASE:
                        grabCutFilter.eraseAt(smallX, smallY);
                        break;
                    default:
                        break;
                }

                grabCutFilter.copyMask(maskMat);
                syncMaskToBitmap();
            }
        });
    }

    /** Stores the original resolution output cutout in the application. */
    protected void saveCutout() {
        Mat finalMat = new Mat();
        finalMat.create(sourceMat.rows(), sourceMat.cols(), CvType.CV_8UC3);
        finalMat.setTo(new Scalar(0, 0, 0));
        // copyTo writes only where maskMat is nonzero; the rest stays black from setTo.
        sourceMat.copyTo(finalMat, maskMat);
        Bitmap finalBitmap = Bitmap.createBitmap(inputBitmap.getWidth(),
                inputBitmap.getHeight(), com.altarel.photo.filter.editor.util.Utils
                        .getBitmapConfig(inputBitmap));
        Utils.matToBitmap(finalMat, finalBitmap, true);
        // Pixels whose overlay is opaque black become transparent; the others take their alpha
        // from the overlay's gray level.
        Bitmap outputBitmap = applyMaskToBitmap(finalBitmap, overlayBitmap,
                Color.BLACK);
        PhotoApplication.getInstance2().setWorkingBitmap(outputBitmap);
        finalMat.release();
    }

    /**
     * Runs on the executor, after the stroke and initialisation tasks queued before it.
     * It works from originalBitmap at full resolution.
     */
    public void applyCutoutAsync(final SaveCallback2 callback2) {
        activity.showDefaultLoadingDialog(false);

        executor.submit(new Runnable() {
            @Override
            public void run() {
                Mat outputMaskMat = new Mat();
                Mat displayMat = new Mat();
                // prepareMats allocates rgbMat and smallMat on every call; both are released below
                // once the small mask is computed.
                prepareMats();
                outputMaskMat.create(rgbMat.rows(), rgbMat.cols(), CvType.CV_8UC1);
                displayMat.create(smallMat.rows(), smallMat.cols(), CvType.CV_8UC1);

                //Initialize mask to all background.
                outputMaskMat.setTo(new Scalar(Imgproc.GC_BGD));

                //Refine output mask.
                if (grabCutFilter != null) {
                    grabCutFilter.refineMask(displayMat, smallMat);
                }

                //Dealloctae rgb and small matrices.
                rgbMat.release();
                smallMat.release();

                //Scale up mask to original bitmap dimensions with smooth interpolation(for smoother edge output).
                Imgproc.resize(displayMat, outputMaskMat, outputMaskMat.size(),
                        0, 0, Imgproc.INTER_CUBIC);

                //Convert output mask to bitmap.
                Bitmap maskBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
                        originalBitmap.getHeight(), com.altarel.photo.filter.editor.util.Utils.getBitmapConfig(originalBitmap));
                Utils.matToBitmap(outputMaskMat, maskBitmap);
                outputMaskMat.release();
                displayMat.release();

                //Apply bitmap to original bitmap.
                Bitmap outputBitmap = applyMaskToBitmap(originalBitmap,
                        maskBitmap, Color.BLACK);
                gpuImageView.setImage(outputBitmap);
                PhotoApplication.getInstance2().setWorkingBitmap(outputBitmap);
                // Recycled only after applyMaskToBitmap has read its pixels.
                maskBitmap.recycle();
                activity.dismissLoadingDialog();
                if (callback2 != null) {
                    callback2.onComplete();
                }
            }
        });
    }

    public void enableSaveOnApply() {
        saveOnApply = true;
    }

    /** Selects the GrabCut brush for the next strokes. */
    protected void beginBrushStroke() {
        if (grabCutFilter != null) {
            grabCutFilter.selectBrush();
        }
    }

    /** Selects the GrabCut eraser for the next strokes. */
    protected void beginEraseStroke() {
        if (grabCutFilter != null) {
            grabCutFilter.selectEraser();
        }
    }

    /** Dismisses the activity's loading dialog. */
    void notifyActivityUpdate() {
        activity.dismissLoadingDialog();
    }

    /**
     * Requires grabCutFilter, which setBitmap creates; unlike beginBrushStroke and
     * beginEraseStroke there is no null check.
     */
    public boolean canUndo() {
        return grabCutFilter.canUndo();
    }

    boolean canRedo() {
        return grabCutFilter.canRedo();
    }

    /**
     * callback must not be null; it runs on the main thread after refreshView.
     */
    public void resetMaskAsync(final SaveCallback2 callback) {
        executor.submit(new Runnable() {
            public void run() {
                disableActivityControls();
                grabCutFilter.undo();
                grabCutFilter.copyMask(maskMat);
                notifyUndoAvailable(grabCutFilter.canRedo());
                Utils.matToBitmap(maskMat, overlayBitmap);
                if (saveOnApply) {
                    saveCutout();
                }
                notifyActivityUpdate();
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        refreshView(false);
                        callback.onComplete();

                    }
                });

            }
        });
    }

    public void notifyUndoAvailable(final boolean enabled) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // When the activity is not a CutoutOrOriginalActivity, fragment must be an
                // EditorFragment or this cast throws on the main thread.
                if (activity instanceof CutoutOrOriginalActivity) {
                    ((CutoutOrOriginalActivity) activity)
                            .setDoubleTickVisible(enabled);
                } else {
                    // The callers pass the redo state here (false after a stroke, the filter's
                    // canRedo after undo and redo), and the undo state to notifyRedoAvailable.
                    ((EditorFragment) fragment).setRedoState(enabled);
                }
            }
        });
    }

    /**
     * Each call must be followed by notifyActivityUpdate, which dismisses this dialog.
     */
    void disableActivityControls() {
        activity.showDefaultLoadingDialog(false);
    }

    /** Apply complete filter. */
    public void applyFilterAsync(final SaveCallback2 callback) {
        executor.submit(new Runnable() {
            public void run() {
                disableActivityControls();
                grabCutFilter.redo();
                grabCutFilter.copyMask(maskMat);
                notifyUndoAvailable(grabCutFilter.canRedo());
                Utils.matToBitmap(maskMat, overlayBitmap);
                if(saveOnApply) {
                    saveCutout();
                }
                notifyActivityUpdate();
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        refreshView(false);
                        callback.onComplete();
                    }
                });

            }
        });

    }

    public void notifyRedoAvailable(final boolean enabled) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof CutoutOrOriginalActivity) {
                    ((CutoutOrOriginalActivity) activity)
                            .setCompareButtonEnabled(enabled);
                } else {
                    ((EditorFragment) fragment)
                            .updateUndoIcon(enabled);
                }
            }
        });
    }

    /** Default view Callback on draw functionality. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x = 0,y = 0;
        switch (touchMode) {
            case MANUAL_SELECT_MODE: {

                //Draw to overlay bitmap.
                final float topleftX = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2.0f);
                final float topleftY = centerY - (scaleUtils.getAccumulatedY() * (viewHeight / 2.0f));
                final float displayOffsetX = topleftX - (imageWidth / 2.0f) * zoomFactor / scaleX;
                final float displayOffsetY = topleftY - (imageHeight / 2.0f) * zoomFactor / scaleY;
                // Manual strokes are painted into overlayBitmap itself. Scaling by scale /
                // zoomFactor after translating by the offset maps view point p to (p - offset) *
                // scale / zoomFactor, the same mapping commitStroke uses. The whole path is
                // redrawn on every frame until ACTION_UP resets it.
                Canvas canvasOverlay = new Canvas(overlayBitmap);
                canvasOverlay.scale(scaleX / zoomFactor, scaleY / zoomFactor);
                canvasOverlay.translate(-displayOffsetX, -displayOffsetY);
                canvasOverlay.drawPath(strokePath, manualSelectPaint);
                refreshView(false);
            }
            break;
            case MANUAL_ERASE_MODE: {
                //Draw to overlay bitmap.
                final float topleftX = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2.0f);
                final float topleftY = centerY - (scaleUtils.getAccumulatedY() * (viewHeight / 2.0f));
                final float displayOffsetX = topleftX - (imageWidth / 2.0f) * zoomFactor / scaleX;
                final float displayOffsetY = topleftY - (imageHeight / 2.0f) * zoomFactor / scaleY;
                Canvas canvasOverlay = new Canvas(overlayBitmap);
                canvasOverlay.scale(scaleX / zoomFactor, scaleY / zoomFactor);
                canvasOverlay.translate(-displayOffsetX, -displayOffsetY);
                canvasOverlay.drawPath(strokePath, manualErasePaint);
                refreshView(false);
            }
            break;
            //Draw Foreground and Background strokes.
            case FG_MODE:
                // FG and BG strokes appear only on the view, never in the overlay; commitStroke
                // sends their touchPoints to the filter.
                canvas.drawPath(strokePath, fgStrokePaint);
                break;
            case BG_MODE:
                canvas.drawPath(strokePath, bgStrokePaint);
                break;
            default:
                break;

        }

        // Draw the magnifier cursor around the touch point.
        if (showCursor) {
            final float topleftX = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2.0f);
            final float topleftY = centerY - (scaleUtils.getAccumulatedY() * (viewHeight / 2.0f));
            final float displayOffsetX = topleftX - (imageWidth / 2.0f) * zoomFactor / scaleX;
            final float displayOffsetY = topleftY - (imageHeight / 2.0f) * zoomFactor / scaleY;
            // x and y are measured from the displayed image's left and top edges; dividing by
            // zoomFactor and multiplying by scale below gives inputBitmap pixels.
            x = (touchPoint.x - displayOffsetX);
            y = (touchPoint.y - displayOffsetY);
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            mPaint.setColor(0xff424242);
            // The magnifier is drawn in the view's top-left corner, not under the finger.
            canvas.drawCircle(cursorWidth / 2, cursorWidth / 2, cursorHeight / 2, mPaint);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            // The source square spans half the cursor size around the touch and fills the full
            // cursor, a 2x magnification. On a 1080 px wide screen, 134 image pixels fill 270.
            canvas.drawBitmap(inputBitmap, new Rect((int) (x / zoomFactor * scaleX)
                            - cursorWidth / 4,
                            (int) (y / zoomFactor * scaleY) - cursorHeight / 4,
                            (int) (x / zoomFactor * scaleX) + cursorWidth / 4,
                            (int) (y / zoomFactor * scaleY) + cursorHeight / 4),
                    new Rect(0, 0, cursorWidth,
                            cursorHeight), mPaint);

            // The small ring, a tenth of the cursor width in radius, marks the touch point at the
            // magnifier's center.
            canvas.drawCircle(cursorWidth / 2, cursorWidth / 2, cursorWidth / 10, cursorPaint);
        }


    }

    /**
     * On creation of layout get height of main view
     * and use that to determine offset which will be used in onTouchEvent
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();

        viewWidth = (int) (w - horizontalPadding);
        viewHeight = (int) (h - verticalPadding);

        //Scale from view to image coordinates, the same on both axes.
        scaleUtils.setViewDimen(viewWidth, viewHeight, imageWidth, imageHeight);
        // Image pixels per view pixel at zoom 1, the larger ratio so the whole image fits inside
        // the view. Example: a 4000x3000 image in a 1080x1920 view gives max(3.70, 1.56) = 3.70.
        // Before setBitmap, imageWidth and imageHeight are 0, and so is this scale.
        scaleX = scaleY = Math.max((float) imageWidth / viewWidth, (float) imageHeight / viewHeight);
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        // The first size change only records the layout; later ones redraw at the new size.
        if (layoutDone) {
            //Refresh to correct size.
            refreshView(true);
        }
        layoutDone = true;


    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        /* multiTouch handles the case when pinch is canceled but single touch comes again on same place
         * without being lifted */
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Single Touch going down
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                break;

            // Single Touch going up
            case MotionEvent.ACTION_UP:
                // The lift that ends a pinch is consumed here so it never commits a stroke.
                if (multiTouch) {
                    multiTouch = false;
                    dragging = false;
                    return true;
                }
                break;

            // Multi Touch : Terminate current drawing
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches the rest of this gesture to zoom and pan until
                // ACTION_UP, discarding the stroke in progress.
                multiTouch = true;
                //Terminate current drawings on second thumb entry.
                clearStrokeAndRefresh();
                invalidate();
                break;
        }

        if (touchMode == TouchMode.TOUCH_ZOOM
                || multiTouch) {

            scaleDetector.onTouchEvent(event);
            int x, y;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // Single Touch going down
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    final int pointerIndexDown = event.getActionIndex();
                    pointerDownPos = new PointF(event.getX(pointerIndexDown), event.getY(pointerIndexDown));
                    activePointerId = event.getPointerId(pointerIndexDown);
                    break;

                // Single Touch going up
                case MotionEvent.ACTION_UP:
                    // Commit the current translation.
                    if (dragging) {
                        // Pan deltas are measured from the down point; the translation is stored
                        // in scaleUtils only on lift.
                        scaleUtils.setCurrentTranslation(translateX, translateY);
                    }
                    dragging = true;
                    break;

                // Single touch moving location
                case MotionEvent.ACTION_MOVE:
                    // For ACTION_MOVE getActionIndex() is 0, so panning happens only with one
                    // finger down and the tracked pointer at index 0.
                    if (dragging && event.getPointerCount() <= 1) {
                        // Only move if the ScaleGestureDetector isn't processing a gesture.
                        final int pointerIndexMove = event.findPointerIndex(activePointerId);
                        final int pointerActionIndex = event.getActionIndex();
                        if (pointerActionIndex != pointerIndexMove)
                            break;
                        x = (int) event.getX(pointerIndexMove);
                        y = (int) event.getY(pointerIndexMove);
                        final float dx = (float) x - pointerDownPos.x;
                        final float dy = pointerDownPos.y - (float) y;
                        translateX = scaleUtils.getXTranslation(dx);
                        translateY = scaleUtils.getYTranslation(dy);

                        gpuImageView.setImageScaleAndTranslation(zoomFactor, translateX, translateY);
                        gpuImageView.requestRender();

                    }
                    break;


                // Multi Touch : Terminate current drawing
                case MotionEvent.ACTION_POINTER_DOWN:
                    dragging = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    dragging = false;
                    break;

            }
        } else {

            if (touchMode == TouchMode.MANUAL_SELECT_MODE
                    || touchMode == TouchMode.MANUAL_ERASE_MODE) {

                int x = (int) event.getX();
                int y = (int) event.getY();
                // Every event, including DOWN, UP and points outside the image, is appended in
                // view coordinates; commitStroke filters and maps them later.
                touchPoints.add(new Point(x, y));
                touchPoint = new android.graphics.Point(x, y);
                showCursor = true;

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        //Reset stroke path to avoid redundant paths.
                        strokePath.reset();

                        //Start the stroke at the touch point.
                        strokePath.moveTo(x, y);
                        onStrokeBegin();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float topleftX = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2.0f);
                        final float topleftY = centerY - (scaleUtils.getAccumulatedY() * (viewHeight / 2.0f));
                        final float displayOffsetX = topleftX - (imageWidth / 2.0f) * zoomFactor / scaleX;
                        final float displayOffsetY = topleftY - (imageHeight / 2.0f) * zoomFactor / scaleY;

                        //Ignore touches beyond currently displayed canvas boundary.
                        if (x < displayOffsetX
                                || y < displayOffsetY
                                || x > topleftX + (imageWidth / 2.0f) * zoomFactor / scaleX
                                || y > topleftY + (imageHeight / 2.0f) * zoomFactor / scaleY) {
                            // Returning here skips invalidate and leaves lastX/lastY at the last
                            // point inside the image, so the next segment starts from there.
                            return true;
                        }
                        // The previous point is the control point and the midpoint the end, giving
                        // a smooth curve through the samples. Example: last (100,100) and now
                        // (110,120) end the segment at (105,110).
                        strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                        break;
                    case MotionEvent.ACTION_UP:
                        strokePath.reset();
                        showCursor = false;

                        //Registering latest touch stroke with grabcut.
                        commitStroke();
                        break;
                }

                //Redraw view to reflect stroke path changes.
                invalidate();
                lastX = x;
                lastY = y;
            } else if (touchMode == TouchMode.TOUCH_MAGIC_BRUSH
                    || touchMode == TouchMode.TOUCH_MAGIC_ERASE) {

                int x = (int) event.getX();
                int y = (int) event.getY();

                long currentTime = System.currentTimeMillis();
                touchPoints.add(new Point(x, y));
                touchPoint = new android.graphics.Point(x, y);
                showCursor = true;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        // A DOWN within 100 ms of the previous event, including the last UP, does
                        // not paint at the down point. The abs keeps the test working if the wall
                        // clock moves back.
                        if (Math.abs(currentTime - lastTouchTime) > 100) {
                            applyBrushAt(new Point(x, y));
                        }
                        onStrokeBegin();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Magic tools update the mask on every move, not only at ACTION_UP.
                        applyBrushAt(new Point(x, y));
                        break;
                    case MotionEvent.ACTION_UP:
                        showCursor = false;
                        commitStroke();
                        break;

                }

                //Redraw view to reflect stroke path changes.
                invalidate();
                lastX = x;
                lastY = y;
                lastTouchTime = currentTime;
            } else {
                int x = (int) event.getX();
                int y = (int) event.getY();

                touchPoints.add(new Point(x, y));
                touchPoint = new android.graphics.Point(x, y);
                showCursor = true;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        //Reset stroke path to avoid redundant paths.
                        strokePath.reset();

                        //Start the stroke at the touch point.
                        strokePath.moveTo(x, y);
                        onStrokeBegin();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float dx = Math.abs(x - lastX);
                        final float dy = Math.abs(y - lastY);

                        //If x and y difference are less than 5 pixels, do not consider it as new stroke value.
                        if (dx >= 5 || dy >= 5) {
                            //Add the given touch values to stroke path.
                            strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The path is cleared before commitStroke, which works from touchPoints,
                        // not strokePath.
                        strokePath.reset();
                        //Registering latest touch stroke with grabcut.
                        commitStroke();
                        showCursor = false;
                        break;
                }

                //Redraw view to reflect stroke path changes.
                invalidate();
                lastX = x;
                lastY = y;
            }
        }
        return true;
    }

    /** Sets bitmap for GrabCut processing.*/
    public void setBitmap(Bitmap bitmap) {
        inputBitmap = bitmap;
        // originalBitmap keeps the first bitmap ever set; later calls replace only inputBitmap,
        // and applyCutoutAsync reads originalBitmap.
        if (originalBitmap == null) {
            originalBitmap = bitmap;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        //Cursor size is a quarter of the screen width.
        cursorHeight = (displayMetrics.widthPixels) / 4;
        // E.g. a 1080 px wide screen gives a 270 px cursor.
        cursorWidth = (displayMetrics.widthPixels) / 4;

        //Acquire dimensions of loaded image.
        imageWidth = inputBitmap.getWidth();
        imageHeight = inputBitmap.getHeight();


        Mat rgbaMat = new Mat();
        rgbaMat.create(imageHeight, imageWidth, CvType.CV_8UC4);

        Utils.bitmapToMat(bitmap, rgbaMat);

        sourceMat = new Mat();

        //Filter applied only on RGB.
        Imgproc.cvtColor(rgbaMat, sourceMat, Imgproc.COLOR_RGBA2RGB);

        rgbaMat.release();

        //If GrabCut object is uninitialized, create and initialize it.
        if (grabCutFilter == null) {
            // The filter is created and loaded only once; later setBitmap calls rebuild sourceMat
            // and maskMat but do not reload it. Initialization runs on the executor ahead of every
            // later task, and completeListener is called on that worker thread.
            grabCutFilter = new EdgePreservingGrabCutPointFilter();
            executor.submit(new Runnable() {
                public void run() {
                    /*
         		 * Load the input image(source). Here, input image is rgb matrix
				 * (rgb ie 24bpp) with values ranging from 0-255(unsigned char).
				 */
                    grabCutFilter.setImage(sourceMat);
                    // Brush radius is sent with sqrt(zoomFactor): 1 at no zoom, 1.5 at 2.25x.
                    grabCutFilter.setBrushRadius(brushRadius,
                            (float) Math.sqrt(zoomFactor));
                    grabCutFilter.setEraseRadius(brushRadius,
                            (float) Math.sqrt(zoomFactor));
                    grabCutFilter.setEdgeStrength(edgeStrength);
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }

                }
            });
        }

        /*
         * Create matrix that will be overlayed on source(ie images that are
		 * displayed on screen) . Overlay matrix/bitmap will store mask values
		 * computed in native code. Later native mask values are used to
		 * represent overlay on screen.
		 */
        maskMat = new Mat();

        // Create Mat.
        tempMat = new Mat();

        // Create overlay bitmap.
        overlayBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), com.altarel.photo.filter.editor.util.Utils.getBitmapConfig(
                        bitmap));

        // Intialize Mat dimensions to be same as it's associated bitmap.
        maskMat.create(overlayBitmap.getHeight(), overlayBitmap.getWidth(),
                CvType.CV_8UC1);

        // Intialize Mat dimensions to be same as it's associated bitmap.
        tempMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);

        // Initialize mask to all background.
        maskMat.setTo(new Scalar(Imgproc.GC_BGD));

        Utils.matToBitmap(maskMat, overlayBitmap);


        //Initialize touchpoints array.
        touchPoints = new ArrayList<Point>();

        //Refresh view.
        refreshView(true);

    }

    /** Sets Brush Radius for native filter.*/
    public void setBrushRadius(int brushRadius) {
        this.brushRadius = brushRadius;
        if (grabCutFilter != null) {
            grabCutFilter
                    .setBrushRadius(brushRadius, (float) Math.sqrt(zoomFactor));
            grabCutFilter
                    .setEraseRadius(this.brushRadius, (float) Math.sqrt(zoomFactor));
        }

        // Tool stroke widths are brushRadius times 4 dp, e.g. radius 10 at density 2.625 gives 105
        // px. FG and BG lines keep the fixed 4 dp from initPaints.
        final float UNIT = com.altarel.photo.filter.editor.util.Utils.dpToPixelsWithContext(activity, 4);
        if (manualErasePaint != null) {
            manualErasePaint.setStrokeWidth(this.brushRadius * UNIT);
        }
        if (magicBrushPaint != null) {
            magicBrushPaint.setStrokeWidth(this.brushRadius * UNIT);
        }
        if (manualSelectPaint != null) {
            manualSelectPaint.setStrokeWidth(this.brushRadius * UNIT);
        }
        if (magicErasePaint != null) {
            magicErasePaint.setStrokeWidth(this.brushRadius * UNIT);
        }
    }

    /** Sets edge strength(pixel intensity) for native filter.*/
    public void setEdgeStrength(int edgeStrength) {
        this.edgeStrength = edgeStrength;
        if (grabCutFilter != null) {
            grabCutFilter.setEdgeStrength(edgeStrength);
        }
    }

    /** Sets executorCompleteListener for this view. */
    public void setExecuterCompleteListener(CompletionCallback listener) {
        completeListener = listener;
    }

    protected void setSmoothnessRadius(int smoothnessRadius) {
        // Only a changed radius reprocesses the mask, behind the loading dialog.
        if (this.smoothnessRadius != smoothnessRadius) {
            this.smoothnessRadius = smoothnessRadius;
            disableActivityControls();
            executor.submit(new Runnable() {
                public void run() {
                    refreshMaskBitmap();
                    notifyActivityUpdate();
                }
            });
        }
    }

    /** Sets the current touch mode.*/
    public void setToolMode(TouchMode mode) {
        this.touchMode = mode;
    }

    /** Applies given Mask bitmap to current mask and refreshes view. */
    public void applyMaskBitmap(Bitmap bitmap) {
        Mat bitmapMat = new Mat();
        Utils.bitmapToMat(bitmap, bitmapMat);
        Mat tempBitmapMat = new Mat();
        Imgproc.cvtColor(bitmapMat, tempBitmapMat, Imgproc.COLOR_RGBA2GRAY);

        Mat tempMat = new Mat();
        tempMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC1);
        // The incoming mask is resized to maskMat's size. Every nonzero gray value then becomes
        // 255, giving a binary mask; the local tempMat shadows the field.
        Imgproc.resize(tempBitmapMat, tempMat, tempMat.size());
        maskMat.setTo(new Scalar(0));
        maskMat.setTo(new Scalar(255), tempMat);

        Utils.matToBitmap(maskMat, overlayBitmap);

        disableActivityControls();
        // maskMat and overlayBitmap are updated on the caller's thread before the task is queued.
        // The local Mats are released right after submit because the task uses only the field
        // maskMat.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                grabCutFilter.setMask(maskMat);
                refreshMaskBitmap();
                notifyActivityUpdate();
            }
        });
        bitmapMat.release();
        tempBitmapMat.release();
        tempMat.release();
    }

    /** Initializes the stroke paints and the stroke path. */
    protected void initPaints() {
        float UNIT = com.altarel.photo.filter.editor.util.Utils.dpToPixelsWithContext(activity, 4);

        fgStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fgStrokePaint.setColor(Color.argb(255, 255, 255, 255));
        fgStrokePaint.setStyle(Paint.Style.STROKE);
        fgStrokePaint.setStrokeWidth(UNIT);

        bgStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgStrokePaint.setColor(Color.argb(255, 0, 0, 0));
        bgStrokePaint.setStyle(Paint.Style.STROKE);
        bgStrokePaint.setStrokeWidth(UNIT);

        magicBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        magicBrushPaint.setColor(Color.argb(255, 255, 0, 0));
        magicBrushPaint.setStyle(Paint.Style.STROKE);
        magicBrushPaint.setStrokeWidth(brushRadius * UNIT);
        // setAlpha must come after setColor, which resets alpha; 50 of 255 is about 20% opacity.
        magicBrushPaint.setAlpha(50);
        magicBrushPaint.setStrokeCap(Paint.Cap.ROUND);


        manualSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        manualSelectPaint.setColor(Color.argb(255, 255, 255, 255));
        manualSelectPaint.setStyle(Paint.Style.STROKE);
        manualSelectPaint.setStrokeWidth(brushRadius * UNIT);
        manualSelectPaint.setStrokeCap(Paint.Cap.ROUND);


        magicErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        magicErasePaint.setColor(Color.argb(255, 0, 0, 0));
        magicErasePaint.setStyle(Paint.Style.STROKE);
        magicErasePaint.setStrokeWidth(brushRadius * UNIT);
        magicErasePaint.setAlpha(50);
        magicErasePaint.setStrokeCap(Paint.Cap.ROUND);


        manualErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        manualErasePaint.setColor(Color.argb(255, 0, 0, 0));
        manualErasePaint.setStyle(Paint.Style.STROKE);
        manualErasePaint.setStrokeWidth(brushRadius * UNIT);
        manualErasePaint.setStrokeCap(Paint.Cap.ROUND);

        // Point paint, not used for drawing.
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setStrokeWidth(2);
        pointPaint.setColor(Color.RED);
        pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pointPaint.setAntiAlias(true);

        strokePath = new Path();

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(Color.argb(255, 255, 255, 255));
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(UNIT);
    }

}

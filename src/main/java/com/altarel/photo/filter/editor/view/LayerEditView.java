/*
 * Edits bitmap layers (text, sticker or shape, chosen by layerType) over a downscaled copy of the
 * photo, and keeps one edge-preserving mask that decides where those layers show through.
 * setBitmap builds the scaled image, the mask filter, the mask bitmap and the LayerList that the
 * GPUImageView renders, so setGPUImageView must be called before it. Picked or downloaded bitmaps
 * go through addLayerFromBitmap or replaceLayerBitmap into the LayerList; their callbacks post
 * runnables that make the new layer current. Outside mask mode, touches and pinches move, rotate
 * and scale currentLayer.bounds. In mask mode they zoom, pan or paint the mask, and each change
 * flows from maskFilter to maskMat to outputBitmap to layerStack.setMaskBitmap and then a render
 * request. setResultListener rebuilds the layers and mask at source resolution and renders the
 * final image.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.lightx.jni.EdgePreservingMaskFilter;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.enums.LayerType;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.models.Metadata;
import com.altarel.photo.filter.editor.models.Point;
import com.altarel.photo.filter.editor.models.Shape;
import com.altarel.photo.filter.editor.models.ShapeMetadata;
import com.altarel.photo.filter.editor.models.StickerMetadata;
import com.altarel.photo.filter.editor.text.TextOverlayView;
import com.altarel.photo.filter.editor.text.textmodel.LinearTextDrawModel;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.util.Vector2D;
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import app.analytics.AnalyticsTracker;
import app.callback.BitmapCallback;
import app.callback.BitmapErrorCallback;
import app.callback.BlendModeListener;
import app.callback.MetadataProcessor;
import app.callback.OpacityCallback;
import app.callback.PageCallback;
import app.model.Quadrilateral;
import app.auth.PremiumGate;
import app.auth.TwoFingerGestureDetector;
import app.filter2.LayerList;
import app.listeners.OnTaskDoneListener;
import app.gpu.effect.FilterRenderer;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Serves as its own listener for touch-mode tabs, both sliders, blend menu actions and raw
 * touches, so every UI control in this tool calls back into this one object.
 */
public abstract class LayerEditView extends BaseToolView2 implements
        UiControlTools.OnTouchModeListener, OpacityCallback, PageCallback,
        View.OnTouchListener, BlendModeListener, SeekBar.OnSeekBarChangeListener,
        BlendFilterMenu.BlendHost {
    /**
     * The Current layer.
     */
    BitmapWithMetadata currentLayer;
    /**
     * The Image height.
     */
    private int imageHeight;
    /**
     * The Image width.
     */
    private int imageWidth;
    /**
     * The Fit scale x.
     */
    private float fitScaleX = 1;
    /**
     * The Fit scale y.
     */
    private float fitScaleY = 1;

    /**
     * The Layer panel.
     */
    private LayerListPanel layerPanel;
    /**
     * The Layer stack.
     */
    LayerList layerStack;
    /**
     * The View width.
     */
    private int viewWidth;
    /**
     * The View height.
     */
    private int viewHeight;

    /**
     * The Touch mode.
     */
    protected TouchMode touchMode;
    /**
     * The Default touch mode.
     */
    protected TouchMode defaultTouchMode;
    /**
     * The Controls.
     */
    protected UiControlButtons controlButtons = null;
    /**
     * The Ui control tools.
     */
    protected UiControlTools uiControlTools = null;
    /**
     * The Panel container.
     */
    protected LinearLayout panelContainer = null;
    /**
     * The Layer container.
     */
    protected LinearLayout layerContainer = null;
    /**
     * The Blend menu.
     */
    protected BlendFilterMenu blendMenu = null;
    /**
     * The Sticker panel.
     */
    private StickerPanel stickerPanel = null;
    /**
     * The Output bitmap.
     */
    protected Bitmap outputBitmap;
    /**
     * The Scaled bitmap.
     */
    private Bitmap scaledBitmap;
    /**
     * The Source bitmap.
     */
    protected Bitmap sourceBitmap;
    /**
     * The Mask mat.
     */
    protected Mat maskMat;
    /**
     * The Rgba mat.
     */
    private Mat rgbaMat;
    /**
     * The Frame counter.
     */
    private int frameCounter = 0;
    /**
     * Whether the mask is shown.
     */
    protected boolean maskVisible;
    /**
     * The Mask filter.
     */
    protected EdgePreservingMaskFilter maskFilter = null;
    /**
     * The RGB image mat.
     */
    private Mat rgbImageMat = null;
    /**
     * The Aspect ratio.
     */
    private float aspectRatio = 1;
    /**
     * The Layer dirty flag.
     */
    private boolean layerDirty;
    /**
     * The Scaled image width.
     */
    private float scaledImageWidth = 0;
    /**
     * The Scaled image height.
     */
    private float scaledImageHeight = 0;
    /**
     * The Gpu view.
     */
    private GPUImageView gpuView;
    /**
     * The Corner buffer.
     */
    private ByteBuffer cornerBuffer;
    /**
     * The Handle radius.
     */
    private float handleRadius;
    /**
     * The Outline paint.
     */
    private Paint outlinePaint;
    /**
     * The Handle paint.
     */
    private Paint handlePaint;
    /**
     * The Stroke width.
     */
    private float strokeWidth;
    /**
     * The Opacity value.
     */
    private float opacityValue = 1.0f;
    /**
     * The Zoom level.
     */
    private float zoomLevel = 1.0f;
    /**
     * The Touch start x.
     */
    private float touchStartX = 0.0f;
    /**
     * The Touch start y.
     */
    private float touchStartY = 0.0f;
    /**
     * The Line coordinates of the selection box.
     */
    private float[] lineCoords = new float[16];
    /**
     * The Active pointer id.
     */
    private int activePointerId = -1;
    /**
     * The Touch active flag.
     */
    private boolean touchActive = false;
    /**
     * The Pointer down flag.
     */
    private boolean pointerDown = false;
    /**
     * The Pan x.
     */
    private float panX = 0.0f;
    /**
     * The Pan y.
     */
    private float panY = 0.0f;
    /**
     * The Center x.
     */
    private float centerX = 0.0f;
    /**
     * The Center y.
     */
    private float centerY = 0.0f;
    /**
     * The index of the touched corner handle, or -1.
     */
    private int hitIndex = -1;
    /**
     * The Layer type.
     */
    protected com.altarel.photo.filter.editor.enums.LayerType layerType = com.altarel.photo.filter.editor.enums.LayerType.TEXT;
    /**
     * Receives the bitmap picked for a new or edited layer.
     */
    private MetadataProcessor layerPickListener = new MetadataProcessor() {
        // Called with the bitmap rendered for a new or edited layer. A null bitmap is dropped
        // silently, so a cancelled pick changes nothing.
        @Override
        public void process(Bitmap bitmap, Metadata metadata) {
            if (bitmap != null) {
                // Switches the UI to layer options and creates the mask state on first use, before
                // the layer reaches the stack.
                prepareMaskState();
                // A missing metadata is replaced by a fresh Metadata, so isNewLayer and the posted
                // runnables never get null.
                addLayerFromBitmap(bitmap, metadata == null ? new Metadata() : metadata);
            }
        }

        @Override
        public void updateMetadata(Metadata metadata) {
            // Metadata-only updates, such as a sticker picked by URL, are downloaded first by
            // loadStickerLayer and then added.
            loadStickerLayer(metadata);
        }
    };
    /**
     * The Brush radius.
     */
    private int brushRadius;
    /**
     * The Edge strength.
     */
    private int edgeStrength;
    /**
     * The Brush radius progress.
     */
    private int brushRadiusProgress;
    /**
     * The Edge strength progress.
     */
    private int edgeStrengthProgress;
    /**
     * The Gesture detector.
     */
    private TwoFingerGestureDetector gestureDetector;
    /**
     * The Scale utils.
     */
    private ScaleUtils scaleUtils;

    /**
     * Instantiates a new layer edit view.
     *
     * @param activity the activity
     * @param fragment the fragment
     */
    public LayerEditView(final Context activity, final ToolFragment fragment) {
        super(activity, fragment);
        isZoom = false;
        setWillNotDraw(false);
        setOnTouchListener(this);
        brushRadius = 10;
        edgeStrength = 10;
        // Maps the brush radius to the 0-100 slider scale, where 20 is the top. The default of 10
        // gives 10 * 100 / 20 = 50, and the edge strength line below does the same.
        brushRadiusProgress = brushRadius * 100 / 20;
        edgeStrengthProgress = edgeStrength * 100 / 20;
        gestureDetector = new TwoFingerGestureDetector(activity, new ScaleGestureListener());
        scaleUtils = new ScaleUtils();
        // Magic erase is the starting mode only for premium users. setupPaints later sets both
        // modes back to manual erase when the view is populated.
        touchMode = PremiumGate.isPremium() ? TouchMode.TOUCH_MAGIC_ERASE : TouchMode.MANUAL_ERASE_MODE;
        defaultTouchMode = PremiumGate.isPremium() ? TouchMode.TOUCH_MAGIC_ERASE : TouchMode.MANUAL_ERASE_MODE;
        // The sticker panel is created once here and reused by showShapePanel and refreshLayerUi.
        stickerPanel = new StickerPanel(this.activity, this);
    }

    /**
     * Can apply can apply.
     *
     * @return the can apply
     */
    @Override
    public boolean canApply() {
        // The apply action is never blocked by this view.
        return true;
    }

    /**
     * Adds a new layer from the given bitmap and metadata
     */
    private void addLayerFromBitmap(Bitmap bitmap, Metadata metadata) {
        // Default layer size is the bitmap width relative to half the displayed image width. A 400
        // px bitmap on an image shown 1000 px wide gives mScale = 400 / 500 = 0.8, and 1 / 0.8 =
        // 1.25 is passed to addLayer.
        float mScale = ((float) bitmap.getWidth()) / (scaledImageWidth / 2);
        // Without shape data the layer is placed at the image centre, 0.5 / 0.5 in normalised
        // coordinates.
        float mX = 0.5f;
        float mY = 0.5f;
        // Shapes carry their own canvas size, so position and scale are converted from that canvas
        // into this image instead of using the width rule above.
        if (metadata instanceof ShapeMetadata) {
            Shape shape = ((ShapeMetadata) metadata).shape;
            if (shape != null) {
                Point position = shape.getPosition();
                float viewW = shape.getWidth();
                float viewH = shape.getHeight();
                // Normalises the shape position by its own canvas size, so a shape at 300,200 on a
                // 600x400 canvas lands at 0.5, 0.5.
                mX = position.x / viewW;
                mY = position.y / viewH;
                float visibleArea = shape.getWidth() * shape.getHeight();
                float screenArea = imageWidth * imageHeight;
                // Scale is the shape's scale times two square-root area ratios, shape canvas to
                // image and bitmap to image. Example: a 1000x1000 canvas, a 500x500 bitmap, a
                // 2000x2000 image and scale 1 give 1 * 0.5 * 0.25 = 0.125.
                mScale = shape.getScale() * (float) Math.sqrt(visibleArea / screenArea) * (float) Math.sqrt((bitmap.getWidth() * bitmap.getHeight()) / screenArea);
            }
        }
        // A new layer gets a fresh BitmapWithMetadata. An edit passes currentLayer so the existing
        // layer object is reused. NewLayerCallback finishes the selection on the main thread.
        layerStack.addLayer(bitmap, new NewLayerCallback(this, metadata, bitmap), isNewLayer(metadata) ? new BitmapWithMetadata() : currentLayer, 1f / mScale, mX, mY);
        // This size check runs right after addLayer returns. With zero layers the filter is
        // reattached, otherwise only a redraw is asked for.
        if (layerStack.size() == 0) {
            gpuView.setFilter(layerStack);
        } else {
            gpuView.requestRender();
        }
    }

    /**
     * Refreshes the preview with the latest composed layers.
     */
    private void refreshPreview() {
        // Hands the current mask bitmap to the layer filter before rendering, so the preview uses
        // the latest mask.
        layerStack.setMaskBitmap(outputBitmap);
        gpuView.requestRender();
    }

    /**
     * Pushes the current mask state into the preview bitmap.
     */
    private void updateMaskPreview() {
        // Copies the filter's mask into maskMat, writes it into outputBitmap and renders. Undo,
        // redo and tool opening use this path.
        maskFilter.getMask(maskMat);
        // From API 23 the single-channel mask is written straight into the bitmap. Below that it
        // is first expanded to four-channel RGBA in rgbaMat, which is released right after, so
        // only the bitmap keeps the pixels.
        if (Utils.isApi23OrAbove()) {
            org.opencv.android.Utils.matToBitmap(maskMat, outputBitmap);
        } else {
            rgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
            org.opencv.android.Utils.matToBitmap(rgbaMat, outputBitmap);
            rgbaMat.release();
        }
        refreshPreview();
    }

    /**
     * Syncs mask data into bitmap without triggering a render.
     */
    private void syncMaskToBitmap() {
        // Same conversion as updateMaskPreview but without reading the mask or rendering. Callers
        // must have filled maskMat already, as cancelStroke and invertMask do.
        if (Utils.isApi23OrAbove()) {
            org.opencv.android.Utils.matToBitmap(maskMat, outputBitmap);
        } else {
            rgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
            org.opencv.android.Utils.matToBitmap(rgbaMat, outputBitmap);
            rgbaMat.release();
        }
    }

    /**
     * Draws bounding box and handles around the current layer overlay.
     */
    private void drawSelectionBox(Canvas canvas, Quadrilateral mQuadrilateral) {
        // The box is drawn only while layers are being arranged, never over the mask painting
        // view.
        if (!isMaskMode()) {
            // Shifts the view centre by the accumulated pan, which is in half-view units. X is
            // added and Y subtracted because positive Y in those units points up on screen.
            float centerX = this.centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
            float centerY = this.centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
            // Left and top edge of the displayed image. With centre 540, a 2000 px image, fit
            // scale 2 and zoom 1 this is 540 - 1000 / 2 = 40.
            final float startX = centerX - (imageWidth / 2f) * zoomLevel / fitScaleX;
            final float startY = centerY - (imageHeight / 2f) * zoomLevel / fitScaleY;
            // Corners are normalised 0..1 image coordinates, taken in the order top-left,
            // top-right, bottom-right, bottom-left so that the outline closes properly.
            final org.opencv.core.Point p1 = mQuadrilateral.getCorners().get(0);
            final org.opencv.core.Point p2 = mQuadrilateral.getCorners().get(1);
            final org.opencv.core.Point p3 = mQuadrilateral.getBottomRight();
            final org.opencv.core.Point p4 = mQuadrilateral.getBottomLeft();
            // Converts a normalised corner to view pixels. On a 1000 px displayed width, with
            // startX 40 and zoom 1, x = 0.25 gives 40 + 250 = 290.
            final float x1 = startX + (float) p1.x * scaledImageWidth * zoomLevel;
            final float y1 = startY + (float) p1.y * scaledImageHeight * zoomLevel;
            final float x2 = startX + (float) p2.x * scaledImageWidth * zoomLevel;
            final float y2 = startY + (float) p2.y * scaledImageHeight * zoomLevel;
            final float x3 = startX + (float) p3.x * scaledImageWidth * zoomLevel;
            final float y3 = startY + (float) p3.y * scaledImageHeight * zoomLevel;
            final float x4 = startX + (float) p4.x * scaledImageWidth * zoomLevel;
            final float y4 = startY + (float) p4.y * scaledImageHeight * zoomLevel;
            // drawLines takes separate segments of four floats each, so the 16 values hold the
            // edges 1-2, 2-3, 3-4 and 4-1, and each shared corner is written twice.
            lineCoords[0] = x1;
            lineCoords[1] = y1;
            lineCoords[2] = x2;
            lineCoords[3] = y2;
            lineCoords[4] = x2;
            lineCoords[5] = y2;
            lineCoords[6] = x3;
            lineCoords[7] = y3;
            lineCoords[8] = x3;
            lineCoords[9] = y3;
            lineCoords[10] = x4;
            lineCoords[11] = y4;
            lineCoords[12] = x4;
            lineCoords[13] = y4;
            lineCoords[14] = x1;
            lineCoords[15] = y1;

            canvas.drawLines(lineCoords, outlinePaint);

            // Corner handles appear only in pan mode, the same mode in which findLayerAt tests for
            // handle hits.
            if (touchMode == TouchMode.TOUCH_PAN) {
                canvas.drawCircle(x1, y1, handleRadius, handlePaint);
                canvas.drawCircle(x2, y2, handleRadius, handlePaint);
                canvas.drawCircle(x3, y3, handleRadius, handlePaint);
                canvas.drawCircle(x4, y4, handleRadius, handlePaint);
            }
        }
    }

    /**
     * New layer check.
     *
     * @param metadata the metadata
     * @return the boolean
     */
    final boolean isNewLayer(Metadata metadata) {
        // Index -1 marks a layer that is not yet in the stack, both for picks and for duplicates.
        return metadata.layerIndex == -1;
    }

    /**
     * Replaces the bitmap of an existing layer.
     */
    private void replaceLayerBitmap(Bitmap bitmap, Metadata metadata, LayerList.Layer layer) {
        // Same flow as addLayerFromBitmap, but the given existing layer is handed to replaceLayer
        // and ReplaceLayerCallback finishes on the main thread.
        layerStack.replaceLayer(bitmap, new ReplaceLayerCallback(this, metadata, bitmap), isNewLayer(metadata) ? new BitmapWithMetadata() : currentLayer, layer);
        if (layerStack.size() == 0) {
            gpuView.setFilter(layerStack);
        } else {
            gpuView.requestRender();
        }
    }

    /**
     * Sets up the selection box paints and resets the touch mode to manual erase.
     */
    private void setupPaints() {
        // Forces software rendering for this view's own drawing of the outline and handles.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The outline is drawn at half the 4 dp stroke width.
        strokeWidth = Utils.dpToPixelsWithContext(activity, 4);
        int color = ContextCompat.getColor(activity, R.color.colorAccent);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(color);
        handlePaint.setStyle(Paint.Style.FILL);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(color);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth * 0.5f);
        // Handle radius follows the brush radius at the time of this call: 1.5 * 10 = 15 px by
        // default. Later brush changes do not update it.
        handleRadius = 1.5f * brushRadius;
        cornerBuffer = ByteBuffer.allocateDirect(8);
        cornerBuffer.put(new byte[]{-1, 1, -1, -1, 1, 1, 1, -1}).position(0);
        // Resets both modes to manual erase regardless of premium status and of the choice made in
        // the constructor.
        defaultTouchMode = TouchMode.MANUAL_ERASE_MODE;
        touchMode = defaultTouchMode;
        ((EditorFragment) fragment).showOpacitySlider(this, getBrushRadiusProgress(), true);
        ((EditorFragment) fragment).setSeekbarContainerVisible(false);
    }

    /**
     * Shows the List of Layer on the Right panel
     */
    final void showLayerPanel() {
        // A new panel is built on every call and replaces whatever the right panel held, so the
        // layerPanel field always points to the visible one.
        layerPanel = new LayerListPanel(activity, this);
        ((EditorFragment) this.fragment).getRightPanel().removeAllViews();
        ((EditorFragment) this.fragment).getRightPanel().addView(layerPanel.createView());
        ((EditorFragment) this.fragment).slideLayerPanel(true, false);
    }

    /**
     * Prepares mask state and UI selection for eraser operations.
     */
    private void prepareMaskState() {
        // Shows the layer options row and hides the add prompt. It is called before each layer is
        // added.
        isZoom = false;
        contentView.findViewById(R.id.optionLayout).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.addLayout).setVisibility(View.GONE);
        if (uiControlTools != null) {
            uiControlTools.selectTouchMode(touchMode);
        }

        ((EditorFragment) fragment).setOptionsVisible(false);
        ((EditorFragment) fragment).setEraserButtonVisible(false);
        // Runs only while outputBitmap is still null. Once setBitmap or an earlier call has
        // created it, the existing mask and filter are kept.
        if (outputBitmap == null) {
            maskMat = new Mat();
            rgbaMat = new Mat();
            Mat bitmapMat = new Mat();
            org.opencv.android.Utils.bitmapToMat(scaledBitmap, bitmapMat);
            rgbImageMat = new Mat();
            Imgproc.cvtColor(bitmapMat, rgbImageMat, Imgproc.COLOR_RGBA2RGB);
            bitmapMat.release();

            // The mask bitmap matches the scaled editing image, not the full-size source.
            outputBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Utils.getBitmapConfig(scaledBitmap));
            if (maskFilter != null) {
                maskFilter = null;
            }
            if (maskFilter == null) {
                maskFilter = new EdgePreservingMaskFilter();
                maskFilter.setSourceImage(rgbImageMat);
                maskFilter.fillMask(255);
                maskFilter.setFilled(true);
                // Brush size is passed with the square root of the zoom, the same rule that
                // setBrushRadius uses.
                maskFilter.setBrushSize(brushRadius, (float) Math.sqrt(zoomLevel));
                maskFilter.setEdgeStrength(edgeStrength);
            }

            // The mask is one channel of rows = height by columns = width, so it lines up pixel
            // for pixel with outputBitmap.
            maskMat.create(outputBitmap.getHeight(), outputBitmap.getWidth(), CvType.CV_8UC1);
            maskFilter.getMask(maskMat);

            rgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);

            org.opencv.android.Utils.matToBitmap(maskMat, outputBitmap);
        }
    }

    /**
     * Draws the current layer preview and optionally invalidates the view.
     */
    private void requestPreviewRender(boolean invalidateView) {
        // Throttles gesture redraws to one in three calls. invalidateView also redraws the
        // selection box.
        if (shouldRedrawFrame()) {
            gpuView.requestRender();
            if (invalidateView) {
                invalidate();
            }
        }
    }

    /**
     * Resets the active touch interaction state.
     */
    private void resetTouchState() {
        // Called when a second finger lands. It cancels the half-painted stroke so a pinch does
        // not leave brush marks, then copies the restored mask into the bitmap.
        touchActive = false;
        if (maskFilter != null) {
            maskFilter.cancelStroke(maskMat);
            syncMaskToBitmap();
        }
    }

    /**
     * Locates the topmost layer containing the given point.
     */
    private LayerList.Layer findLayerAt(float x, float y, boolean selectLayer) {
        // Maps a view point to pixel coordinates of the scaled image, the inverse of
        // drawSelectionBox. With left 40, zoom 1 and fit scale 2, x = 540 gives sx = 500 * 2 =
        // 1000, the middle of a 2000 px image.
        float cx = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
        float cy = centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
        final float left = cx - (imageWidth / 2f) * zoomLevel / fitScaleX;
        final float top = cy - (imageHeight / 2f) * zoomLevel / fitScaleY;
        float sx = ((x - left) / zoomLevel) * fitScaleX;
        float sy = ((y - top) / zoomLevel) * fitScaleY;
        // check handles
        hitIndex = -1;
        // The handle hit box is a square around each corner with a half size of handleRadius * 8 /
        // zoom image pixels, 15 * 8 = 120 at zoom 1. If boxes overlap, the later corner index wins
        // because the loop does not stop.
        if (touchMode == TouchMode.TOUCH_PAN) {
            Quadrilateral quadrilateral = currentLayer.bounds;
            double crossSize = 8.0 / zoomLevel;
            for (int i = 0; i < quadrilateral.getCorners().size(); i++) {
                final org.opencv.core.Point pt = quadrilateral.getCorners().get(i);
                double leftPos = pt.x * imageWidth - handleRadius * crossSize;
                double rightPos = pt.x * imageWidth + handleRadius * crossSize;
                double topPos = pt.y * imageHeight - handleRadius * crossSize;
                double bottomPos = pt.y * imageHeight + handleRadius * crossSize;
                if (rightPos >= sx && bottomPos >= sy && leftPos <= sx && topPos <= sy) {
                    hitIndex = i;
                }
            }
        }
        // A handle hit, or a call that only tests handles, keeps the current layer. This lets a
        // drag that starts on a handle never switch layers.
        if (!selectLayer || hitIndex != -1) {
            return currentLayer;
        }
        // Walks from the last layer down so that the topmost layer wins. It tests the axis-aligned
        // box around the four corners, so a rotated layer also catches taps in its empty corners.
        // If nothing is hit, currentLayer stays unchanged.
        for (int i = layerStack.getLayers().size() - 1; i >= 0; i--) {
            final LayerList.Layer layer = layerStack.getLayer(i);
            final Quadrilateral quadrilateral = layer.bounds;
            ArrayList<org.opencv.core.Point> corners = quadrilateral.getCorners();
            double x1 = corners.get(0).x * imageWidth;
            double y1 = corners.get(0).y * imageHeight;
            double x2 = corners.get(1).x * imageWidth;
            double y2 = corners.get(1).y * imageHeight;
            double x3 = corners.get(2).x * imageWidth;
            double y3 = corners.get(2).y * imageHeight;
            double x4 = corners.get(3).x * imageWidth;
            double y4 = corners.get(3).y * imageHeight;
            double maxX = Math.max(Math.max(x1, x2), Math.max(x3, x4));
            double minX = Math.min(Math.min(x1, x2), Math.min(x3, x4));
            if (sx >= minX && sx <= maxX) {
                double maxY = Math.max(Math.max(y1, y2), Math.max(y3, y4));
                double minY = Math.min(Math.min(y1, y2), Math.min(y3, y4));
                if (sy >= minY && sy <= maxY) {
                    currentLayer = (BitmapWithMetadata) layer;
                    break;
                }
            }
        }
        return currentLayer;
    }

    /**
     * Returns true on every third call, to throttle redraws.
     */
    private boolean shouldRedrawFrame() {
        // The first call returns true and then every third one does (counter 0, 3, 6 and so on).
        final boolean redraw = (frameCounter % 3f == 0);
        frameCounter++;
        return redraw;
    }

    /**
     * Applies the selected eraser mode at the provided touch point.
     */
    private void applyMaskBrush(float x, float y) {
        // Same mapping from view to image as findLayerAt. Points outside the displayed image are
        // ignored, so nothing is painted in the letterbox.
        float centerX = this.centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
        float centerY = this.centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
        final float left = centerX - ((imageWidth / 2f) * zoomLevel) / fitScaleX;
        final float top = centerY - ((imageHeight / 2f) * zoomLevel) / fitScaleY;
        final float right = centerX + ((imageWidth / 2f) * zoomLevel) / fitScaleX;
        final float bottom = centerY + ((imageHeight / 2f) * zoomLevel) / fitScaleY;
        if (x < left || y < top || x > right || y > bottom) {
            return;
        }
        x = ((x - left) / zoomLevel) * fitScaleX;
        y = ((y - top) / zoomLevel) * fitScaleY;
        // Modes without a case here, such as zoom or pan, change nothing, but the mask is still
        // copied and rendered below.
        switch (touchMode) {
            case MANUAL_ERASE_MODE:
                maskFilter.manualErase(x, y);
                break;
            case MANUAL_SELECT_MODE:
                maskFilter.manualSelect(x, y);
                break;
            case TOUCH_MAGIC_ERASE:
                maskFilter.magicErase(x, y);
                break;
            case TOUCH_MAGIC_BRUSH:
                maskFilter.magicBrush(x, y);
                break;
        }
        // Every brush step pushes the whole mask to the GPU. This runs once per move event.
        maskFilter.getMask(maskMat);
        if (Utils.isApi23OrAbove()) {
            org.opencv.android.Utils.matToBitmap(maskMat, outputBitmap);
        } else {
            rgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
            org.opencv.android.Utils.matToBitmap(rgbaMat, outputBitmap);
            rgbaMat.release();
        }
        layerStack.setMaskBitmap(outputBitmap);
        gpuView.requestRender();
    }

    /**
     * Clear layer editor ui.
     */
    public abstract void clearLayerUi();

    /**
     * Refresh layer edit ui.
     */
    final void refreshLayerUi() {
        // Refreshes the sticker panel when the layer tool is active. Otherwise it refreshes and
        // closes the blend menu if one exists, or hides the default panel. The view is always
        // redrawn so the selection box follows currentLayer.
        if (isLayerToolActive() && stickerPanel != null) {
            stickerPanel.refresh();
        } else if (isPanelOpen()) {
            if (blendMenu != null) {
                blendMenu.refreshBlendList();
                blendMenu.closeBlendPanel();
            } else {
                hideDefaultPanel();
            }
        } else {
            hideDefaultPanel();
        }
        invalidate();
    }

    /**
     * Called after a new layer has been added.
     */
    public abstract void onFirstLayerAdded();

    /**
     * Inflate layout.
     */
    public abstract void inflateLayout();

    /**
     * Checks if a panel is currently open.
     *
     * @return true if a panel is currently displayed, false otherwise
     */
    public abstract boolean isPanelOpen();

    /**
     * Hide default panel boolean.
     *
     * @return the boolean
     */
    public abstract boolean hideDefaultPanel();

    /**
     * Is layer tool active?
     *
     * @return true if the layer tool is active
     */
    public abstract boolean isLayerToolActive();

    /**
     * Gets Normalized opacity progress.
     *
     * @return the int
     */
    private int getNormalizedOpacityProgress() {
        // Inverse of progressToOpacity: opacity 0.6 gives (0.4 * 100) / 0.8 = 50.
        return (int) (((opacityValue - 0.2f) * 100f / 0.8f));
    }

    /**
     * Called after a touch-down has selected a layer; subclasses may override.
     */
    public void onTouchHint() {

    }

    /**
     * Update layer from stack.
     *
     * @param layer the layer
     */
    final void updateLayerInStack(LayerList.Layer layer) {
        // Pushes a changed layer's transform, blend or visibility into the filter, then redraws.
        layerStack.updateLayer(layer);
        gpuView.requestRender();
    }

    /**
     * On back pressed 2 boolean.
     *
     * @return the boolean
     */
    @Override
    public boolean onBackPressed2() {
        // If the base class did not handle Back and layers exist, the unsaved-changes dialog is
        // shown and the press is consumed.
        boolean isProcessed = super.onBackPressed2();
        if (!isProcessed) {
            if (layerStack != null && layerStack.size() > 0) {
                ((EditorFragment) this.fragment).showUnsavedDialog();
                return true;
            }
        }

        // In mask mode Back saves and is consumed even when the base class already handled it.
        if (isMaskMode()) {
            onSaveComplete();
            return true;
        }

        return isProcessed;
    }

    /**
     * Is mask mode boolean.
     *
     * @return the boolean
     */
    public abstract boolean isMaskMode();

    /**
     * Reset filter.
     *
     * @param gpuView the gpu image view
     */
    @Override
    public void resetFilter(GPUImageView gpuView) {
        // Resetting shows the photo with a pass-through filter and drops the layer stack from the
        // view.
        gpuView.setFilter(new GPUImageFilter());
    }

    /**
     * On show.
     */
    @Override
    public void onShow() {
        // The layer panel slides away each time the tool is shown.
        super.onShow();
        ((EditorFragment) this.fragment).slideLayerPanel(false, false);
    }

    /**
     * On reset 2.
     */
    @Override
    public void onReset2() {
        super.onReset2();
    }

    /**
     * On redo.
     */
    @Override
    public void onRedo() {
        // Does nothing when there is nothing to redo. Otherwise the undo and redo buttons are
        // updated before the preview is redrawn.
        if (maskFilter.canRedo()) {
            maskFilter.redo();
            ((EditorFragment) fragment).updateUndoIcon(maskFilter.canUndo());
            ((EditorFragment) fragment).setRedoState(maskFilter.canRedo());
            updateMaskPreview();
        }
    }

    /**
     * Show blend panel for the current layer.
     */
    protected void showStickerPanel() {
        // Replaces the layer container's content with a fresh blend menu. Nothing happens without
        // a container or a selected layer.
        if (layerContainer != null && currentLayer != null) {
            layerContainer.removeAllViews();
            blendMenu = new BlendFilterMenu(activity, this);
            blendMenu.setBlendListener(this);
            layerContainer.addView(blendMenu.createBlendView());
        }
    }

    /**
     * Show shape panel.
     */
    protected void showShapePanel() {
        // Hides the touch-mode tool strip and shows the shared sticker panel layout in the layer
        // container instead.
        if (layerContainer != null && currentLayer != null) {
            layerContainer.removeAllViews();
            layerContainer.setVisibility(View.VISIBLE);
            uiControlTools.setVisibility(View.GONE);
            updateToolButtons();
            layerContainer.addView(stickerPanel.buildLayout());
        }
    }

    /**
     * On touch mode changed.
     *
     * @param touchMode        the touch mode
     * @param triggeredFromTab true to also show the matching slider
     */
    @Override
    public void onTouchModeChanged(TouchMode touchMode, boolean triggeredFromTab) {
        // Manual modes are always allowed. Magic modes need premium. Each accepted brush mode also
        // becomes the default that zoom and pan return to. Only a tab tap opens the matching
        // slider: brush radius for manual modes, edge strength for magic ones.
        switch (touchMode) {
            case MANUAL_ERASE_MODE:
                this.touchMode = TouchMode.MANUAL_ERASE_MODE;
                defaultTouchMode = this.touchMode;
                if (triggeredFromTab) {
                    ((EditorFragment) fragment).showOpacitySlider(this, getBrushRadiusProgress(), true);
                }
                break;
            case MANUAL_SELECT_MODE:
                this.touchMode = TouchMode.MANUAL_SELECT_MODE;
                defaultTouchMode = this.touchMode;
                if (triggeredFromTab) {
                    ((EditorFragment) fragment).showOpacitySlider(this, getBrushRadiusProgress(), true);
                }
                break;
            case TOUCH_MAGIC_ERASE:
                if (PremiumGate.isPremium()) {
                    this.touchMode = TouchMode.TOUCH_MAGIC_ERASE;
                    defaultTouchMode = this.touchMode;
                    if (triggeredFromTab) {
                        ((EditorFragment) fragment).setupPageSlider(this, getEdgeStrengthProgress(), true);
                    }
                } else {
                    // Not premium: the upsell dialog opens and the tool strip goes back to the
                    // mode that is still active, so the UI does not show a mode that was refused.
                    GoProWarningDialog
                            goProWarningDialog = new GoProWarningDialog(activity);
                    goProWarningDialog.showWithSource(activity, Constants.PurchaseIntentType.MAGIC_ERASE.name() + " - " + getScreenName(), true);
                    uiControlTools.selectTouchMode(getTouchMode());
                }
                break;
            case TOUCH_ZOOM:
                // Zoom does not replace defaultTouchMode, so leaving zoom goes back to the last
                // brush mode.
                this.touchMode = TouchMode.TOUCH_ZOOM;
                ((EditorFragment) fragment).setSeekbarContainerVisible(false);
                break;
            case TOUCH_MAGIC_BRUSH:
                if (PremiumGate.isPremium()) {
                    this.touchMode = TouchMode.TOUCH_MAGIC_BRUSH;
                    defaultTouchMode = this.touchMode;
                    if (triggeredFromTab) {
                        ((EditorFragment) fragment).setupPageSlider(this, getEdgeStrengthProgress(), true);
                    }
                } else {
                    GoProWarningDialog
                            goProWarningDialog = new GoProWarningDialog(activity);
                    goProWarningDialog.showWithSource(activity, Constants.PurchaseIntentType.MAGIC_ERASE.name() + " - " + getScreenName(), true);
                    uiControlTools.selectTouchMode(getTouchMode());
                }
                break;
        }
    }

    /**
     * Add new layer based touch mode.
     */
    public void addNewLayer() {
        // Same entry point as the add button: it obeys the four-layer limit in editOrAddLayer.
        editOrAddLayer(false);
    }

    /**
     * Toggle mask
     */
    protected void toggleMaskVisibility() {
        // Inverts the mask in place, so erased and kept areas swap, then copies and renders it.
        // Nothing happens before the mask exists.
        if (maskFilter != null && maskMat != null) {
            maskFilter.invertMask(maskMat);
            syncMaskToBitmap();
            layerStack.setMaskBitmap(outputBitmap);
            gpuView.requestRender();
        }
    }

    /**
     * On blend mode change.
     */
    @Override
    public void onBlendChanged() {
        // Ignored when no layer is selected.
        if (currentLayer != null) {
            layerStack.updateLayer(currentLayer);
            gpuView.requestRender();
        }
    }

    /**
     * Alternates on each call to shouldShowAd().
     */
    private boolean adEnabled = true;

    @Override
    public boolean shouldShowAd() {
        // Flips before returning, so the first call returns false and calls then alternate true,
        // false and so on.
        adEnabled = !adEnabled;
        return adEnabled;
    }

    /**
     * Apply blend mode to current layer.
     *
     * @param blendMode the blend mode
     */
    @Override
    public void onBlendModeSelected(final FilterCreater.BlendModes blendMode) {
        if (currentLayer != null) {
            // Stores the enum ordinal, so the order of BlendModes constants is the stored value
            // and reordering them changes existing layers.
            currentLayer.setBlendMode(blendMode.ordinal());
            onBlendChanged();
        }
    }

    /**
     * Switches between pan mode and the previous touch mode.
     */
    @Override
    public void toggleBgZoom() {
        // Entering pan saves the current mode and clears the tool selection. Leaving pan restores
        // and reselects the saved mode.
        super.toggleBgZoom();
        if (touchMode == TouchMode.TOUCH_PAN) {
            touchMode = defaultTouchMode;
            uiControlTools.restoreSelection();
            uiControlTools.selectTouchMode(touchMode);
        } else {
            defaultTouchMode = touchMode;
            touchMode = TouchMode.TOUCH_PAN;
            uiControlTools.clearSelection();
        }
        // Any open blend menu is closed so it does not cover the pan.
        if (isPanelOpen() && blendMenu != null) {
            blendMenu.closeBlendPanel();
        }
        ((EditorFragment) fragment).updatePanIcon();
        invalidate();
    }

    /**
     * Switches between zoom mode and the default touch mode.
     */
    @Override
    public void toggleZoom() {
        // Uses the zoom state already toggled by the base class.
        super.toggleZoom();
        if (getIsZoom()) {
            touchMode = TouchMode.TOUCH_ZOOM;
        } else {
            touchMode = defaultTouchMode;
        }
        invalidate();
    }

    /**
     * Opens the layer picker, either to edit the current layer or to add a new one.
     *
     * @param editCurrent true to edit the current layer
     */
    @Override
    public void editOrAddLayer(boolean editCurrent) {
        // Editing is not limited. Adding stops at four layers and shows an error that tells the
        // user to discard one.
        if (isPanelOpen() && blendMenu != null) {
            blendMenu.closeBlendPanel();
        }
        if (editCurrent) {
            openLayerEditor(true);
        } else if (layerStack.size() < 4) {
            openLayerEditor(false);
        } else {
            activity.showErrorMessage(activity.getString(R.string.error_max_layer_reached) + " " + activity.getString(R.string.discard_layer));
        }
    }

    /**
     * Opens the layer picker, passing the current layer's metadata when editing.
     *
     * @param editCurrent true to edit the current layer
     */
    public void openLayerEditor(boolean editCurrent) {
        // Null metadata tells the picker to create a new layer. It is also used when editing is
        // asked for but no layer is selected.
        Metadata metadata;
        if (editCurrent && currentLayer != null) {
            metadata = currentLayer.metadata;
        } else {
            metadata = null;
        }
        ((EditorBaseActivity) activity).openLayerEditor(layerType, metadata, layerPickListener);
    }

    /**
     * Selects the layer at the given index.
     *
     * @param index the layer index
     */
    @Override
    public void selectLayer(int index) {
        // The index is not checked here, so it must be a valid position in layerStack.
        currentLayer = (BitmapWithMetadata) layerStack.getLayer(index);
        refreshLayerUi();
    }

    /**
     * Shows a dialog offering more layers with a premium purchase.
     */
    @Override
    public void onBlendReset() {
        // The negative button only closes the dialog. Only the positive button leads to the pro
        // page, tagged with the layer-limit source.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        builder.setTitle(activity.getString(R.string.want_more_layer));
        builder.setMessage(activity.getString(R.string.go_premium_increase_layer));
        builder.setPositiveButton(activity.getString(R.string.go_pro_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((EditorBaseActivity) activity).openProPage(Constants.PurchaseIntentType.LAYER_LIMIT + " - " + getScreenName());
            }
        });
        builder.setNegativeButton(activity.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Sets the edge strength from a 0-100 progress value.
     *
     * @param position the progress
     */
    @Override
    public void onPageSelected(int position) {
        // Maps progress 0-100 to edge strength 1-20. Ends are pinned, and values between are
        // scaled and rounded up: 37 gives 7.4, then 8, and 1 to 5 all give 1. The filter is
        // updated only on a real change.
        edgeStrengthProgress = position;
        float p = position;
        if (p == 0) {
            p = 1;
        } else if (p == 100) {
            p = 20;
        } else {
            p = 20f * p / 100f;
            p = (int) Math.ceil(p);
        }
        if (edgeStrength != p) {
            setEdgeStrength((int) p);
        }
    }

    /**
     * Resets the zoom and translation when requested.
     *
     * @param reset true to reset
     */
    protected void resetZoom(boolean reset) {
        // Returns zoom to 1 and clears pan in both the tracker and the GPU view. Passing false
        // does nothing.
        if (reset) {
            zoomLevel = 1.0f;
            scaleUtils.reset();
            gpuView.setImageScaleAndTranslation(zoomLevel, scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
            gpuView.requestRender();
        }
    }

    /**
     * Update tool buttons.
     */
    protected void updateToolButtons() {
        // Shows the layer button only outside mask mode with at least one layer, and shows invert,
        // eraser, options and undo only in mask mode.
        final boolean isMaskMode = isMaskMode();
        if (layerStack != null) {
            ((EditorFragment) this.fragment).updatePanIcon();
            ((EditorFragment) this.fragment).setLayerButtonVisible(!isMaskMode && getLayerCount() > 0);
            ((EditorFragment) this.fragment).setInvertMaskVisible(isMaskMode);
            ((EditorFragment) this.fragment).setEraserButtonVisible(isMaskMode);
            ((EditorFragment) this.fragment).setOptionsVisible(isMaskMode);
            ((EditorFragment) this.fragment).getInvertMaskButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored flag before inverting, so the icon and the mask stay in
                    // step.
                    maskVisible = !maskVisible;
                    // update preview image
                    toggleMaskVisibility();
                    ((EditorFragment) fragment).updateInvertMaskIcon(maskVisible, true);
                }
            });
            ((EditorFragment) this.fragment).setUndoControlsEnabled(isMaskMode);
            if (isMaskMode) {
                if (maskFilter != null) {
                    ((EditorFragment) this.fragment).updateUndoIcon(maskFilter.canUndo());
                    ((EditorFragment) this.fragment).setRedoState(maskFilter.canRedo());
                }
            }
        }
    }

    /**
     * Duplicates the current layer as a new layer, up to four layers.
     */
    @Override
    public void duplicateCurrentLayer() {
        // Duplicating obeys the same four-layer limit as adding.
        if (layerStack.size() < 4) {
            if (currentLayer != null && currentLayer.getMetadata() != null) {
                // Works on a clone so the duplicate's metadata changes do not touch the original
                // layer.
                final Metadata metadata = (Metadata) currentLayer.getMetadata().clone();
                // For text layers fontPath holds the JSON of the text model. The preview is
                // re-rendered from it without a network round trip.
                if (metadata.fontPath != null) {
                    LinearTextDrawModel linearTextDrawModel = null;
                    try {
                        JSONObject jsonObject = new JSONObject(metadata.fontPath);
                        linearTextDrawModel = new LinearTextDrawModel(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (linearTextDrawModel != null) {
                        final TextOverlayView textView = new TextOverlayView(activity);
                        textView.loadTextModel(linearTextDrawModel, true, linearTextDrawModel.getTextModel().getText(), false);
                        Bitmap bitmap = linearTextDrawModel.getPreviewBitmap();
                        linearTextDrawModel.setFontPath(metadata.fontPath);
                        // Index -1 makes replaceLayerBitmap use a fresh BitmapWithMetadata, and
                        // makes the posted runnable treat the result as a first layer.
                        metadata.layerIndex = -1;
                        if (bitmap != null) {
                            prepareMaskState();
                            replaceLayerBitmap(bitmap, metadata, currentLayer);
                            return;
                        }
                    }
                }
                // load the layer's bitmap again and add it as a new layer
                final Metadata metadata1 = (Metadata) currentLayer.getMetadata().clone();
                metadata1.layerIndex = -1;
                metadata1.applyFont(activity, new BitmapErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onBitmapResponse(Bitmap bitmap) {
                        if (bitmap != null) {
                            prepareMaskState();
                            replaceLayerBitmap(bitmap, metadata1, currentLayer);
                        }
                    }
                });
            }
        } else {
            activity.showErrorMessage(activity.getString(R.string.error_max_layer_reached) + " " + activity.getString(R.string.discard_layer));
        }
    }

    /**
     * Sets the brush radius from a 0-100 progress value.
     *
     * @param progress the progress
     */
    @Override
    public void onOpacityChanged(int progress) {
        // Maps progress 0-100 to brush radius 1-20 with the same pinned ends and rounding up as
        // onPageSelected: 50 gives 10, 51 gives 10.2 then 11.
        brushRadiusProgress = progress;
        int radius;
        if (progress == 0) {
            radius = 1;
        } else if (progress == 100) {
            radius = 20;
        } else {
            radius = (int) Math.ceil(progress * 20f / 100f);
        }
        if (brushRadius != radius) {
            setBrushRadius(radius);
        }
    }

    /**
     * Gets touch mode.
     *
     * @return the touch mode
     */
    @Override
    public TouchMode getTouchMode() {
        return touchMode;
    }

    /**
     * Gets default touch mode.
     *
     * @return the default touch mode
     */
    @Override
    public TouchMode getDefaultTouchMode() {
        return defaultTouchMode;
    }

    /**
     * Gets brush radius progress.
     *
     * @return the brush radius progress
     */
    public int getBrushRadiusProgress() {
        return brushRadiusProgress;
    }

    /**
     * Gets edge strength progress.
     *
     * @return the edge strength progress
     */
    public int getEdgeStrengthProgress() {
        return edgeStrengthProgress;
    }

    /**
     * Gets fragment.
     *
     * @return the fragment
     */
    @Override
    public ToolFragment getFragment() {
        return fragment;
    }

    /**
     * Gets current layer.
     *
     * @return the current layer
     */
    @Override
    public BitmapWithMetadata getCurrentLayer() {
        return currentLayer;
    }

    /**
     * Gets layer count.
     *
     * @return the layer count
     */
    protected int getLayerCount() {
        // Safe before setBitmap has created the stack: it reports 0.
        return layerStack != null ? layerStack.size() : 0;
    }

    /**
     * Gets current list.
     *
     * @return the current list
     */
    @Override
    public ArrayList<LayerList.Layer> getLayerList() {
        // Returns the stack's own list, so callers see later additions and removals.
        return layerStack.getLayers();
    }

    /**
     * Gets overlapping view.
     *
     * @return the overlapping view
     */
    @Override
    public View getOverlappingView() {
        // Each request logs a screen view.
        AnalyticsTracker.getInstance().logScreenView(activity, getScreenName());
        return this;
    }

    /**
     * Gets populated view.
     *
     * @return the populated view
     */
    @Override
    public View getPopulatedView() {
        // The layout is inflated before setupPaints, so the paints and mode reset apply to a
        // freshly populated view.
        inflateLayout();
        setupPaints();
        return contentView;
    }

    /**
     * On tool opened.
     */
    @Override
    public void onToolOpened() {
        // When the tool is reopened with layers already present, the layer filter and current mask
        // are attached again.
        if (layerStack != null && layerStack.size() > 0) {
            gpuView.setFilter(layerStack);
            updateMaskPreview();
        }
    }

    /**
     * Is loading boolean.
     *
     * @return the boolean
     */
    @Override
    public boolean isLoading() {
        // Reports loading only while the stack exists and is still loading.
        return layerStack != null && layerStack.isLoading();
    }

    /**
     * Gets screen name.
     *
     * @return the screen name
     */
    @Override
    public String getScreenName() {
        return activity.getResources().getString(R.string.ga_layers);
    }

    /**
     * On scroll end.
     */
    @Override
    public void onScrollEnd() {
        // The tool strip is rebuilt once scrolling ends.
        super.onScrollEnd();
        if (uiControlTools != null) {
            uiControlTools.rebuild();
        }
    }

    /**
     * Toggles the current layer's hidden flag and refreshes the layer list.
     */
    @Override
    public void onBlendHide() {
        // Requires both a selected layer and an open layer panel. Hiding only flips a flag, so the
        // layer stays in the stack and can be shown again.
        currentLayer.toggleHidden();
        onBlendChanged();
        layerPanel.refresh();
        refreshLayerUi();
    }

    /**
     * Removes the current layer and selects the last remaining one.
     */
    @Override
    public void deleteCurrentLayer() {
        // Removal completes asynchronously. The completion callback re-renders, rebuilds the layer
        // panel on the main looper and selects the last remaining layer.
        layerStack.removeLayer(currentLayer, new OnTaskDoneListener() {
            @Override
            public void onTaskDone() {
                if (layerStack.size() > 0) {
                    gpuView.requestRender();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showLayerPanel();

                            currentLayer = (BitmapWithMetadata) layerStack.getLayer(layerStack.size() - 1);

                            refreshLayerUi();
                        }
                    });
                }
            }
        });
        // This check runs as soon as removeLayer returns. With layers left, Apply stays enabled.
        if (layerStack.size() > 0) {
            gpuView.setFilter(layerStack);
            ((EditorFragment) fragment).setApplyEnabled(true);
        } else {
            // Last layer removed: selection is cleared, the plain filter is restored, the add
            // prompt returns and all layer and mask controls are hidden and disabled.
            currentLayer = null;
            gpuView.setFilter(new GPUImageFilter());
            contentView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
            contentView.findViewById(R.id.addLayout).setVisibility(View.VISIBLE);
            ((EditorFragment) this.fragment).setOptionsVisible(false);
            ((EditorFragment) this.fragment).setLayerButtonVisible(false);
            ((EditorFragment) this.fragment).setInvertMaskVisible(false);
            ((EditorFragment) this.fragment).setOptionsVisible(false);
            ((EditorFragment) this.fragment).setEraserButtonVisible(false);
            ((EditorFragment) this.fragment).setUndoControlsEnabled(false);

            ((EditorFragment) this.fragment).slideLayerPanel(false, false);
            ((EditorFragment) this.fragment).setGenericButtonVisible(false);
            ((EditorFragment) this.fragment).setApplyEnabled(false);
            clearLayerUi();
            ((EditorFragment) this.fragment).setSeekbarContainerVisible(false);
            ((EditorFragment) this.fragment).setLayerButtonVisible(false);

            invalidate();
        }
    }

    /**
     * Reloads the layer stack and refreshes the current layer shortly after.
     *
     * @param fromPosition the first value
     * @param toPosition   the second value
     */
    @Override
    public void onLayerMoved(int fromPosition, int toPosition) {
        // The stack is reloaded in its new order and the filter is reattached. The current layer
        // is refreshed after 100 ms on the handler of the calling thread.
        layerStack.reloadLayers();
        gpuView.setFilter(layerStack);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLayerInStack(currentLayer);
                gpuView.requestRender();
                layerPanel.refresh();
                invalidate();
            }
        }, 100);
    }

    /**
     * SHAPE and any type other than STICKER or TEXT use the shape label.
     */
    protected int getAddLayoutText() {
        switch (layerType) {
            case STICKER:
                return R.string.add_sticker;
            case TEXT:
                return R.string.add_text;
            default:
                return R.string.add_shape;
        }
    }

    /**
     * Draw.
     *
     * @param canvas the canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Mask mode draws only the GPU output. Otherwise the selected layer's outline is drawn on
        // top.
        super.onDraw(canvas);
        if (isMaskMode()) {
            return;
        }
        if (currentLayer != null) {
            drawSelectionBox(canvas, currentLayer.bounds);
        }
    }

    /**
     * On progress changed.
     *
     * @param seekBar  the seek bar
     * @param progress the progress
     * @param fromUser the from user
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The slider sets layer opacity only outside mask mode. The view is redrawn in both cases.
        if (!isMaskMode()) {
            opacityValue = progressToOpacity(progress);
        }
        invalidate();
    }

    /**
     * On start tracking touch.
     *
     * @param seekBar the seek bar
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // needed to override interface for opacity slider;
    }

    /**
     * On stop tracking touch.
     *
     * @param seekBar the seek bar
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // needed to override interface for opacity slider;
    }

    /**
     * On size changed.
     *
     * @param w    the w
     * @param h    the h
     * @param oldw the oldw
     * @param oldh the oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Padding is removed, so all geometry uses the inner content area.
        super.onSizeChanged(w, h, oldw, oldh);
        final float paddingWidth = getPaddingLeft() + getPaddingRight();
        final float paddingHeight = getPaddingTop() + getPaddingBottom();
        viewWidth = (int) (w - paddingWidth);
        viewHeight = (int) (h - paddingHeight);
        scaleUtils.setViewDimen(viewWidth, viewHeight, imageWidth, imageHeight);
        // One factor for both axes keeps the aspect ratio and fits the whole image. A 2000x1500
        // image in a 1000x1000 view gives max(2, 1.5) = 2, so it is shown at 1000x750. imageWidth
        // must already be set by setBitmap.
        float factor = Math.max((float) imageWidth / viewWidth, (float) imageHeight / viewHeight);
        fitScaleX = factor;
        fitScaleY = factor;
        scaledImageHeight = (int) (imageHeight / fitScaleX);
        scaledImageWidth = (int) (imageWidth / fitScaleX);
        // Integer division, so an odd width puts the centre half a pixel to the left.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
    }

    /**
     * On touch.
     *
     * @param view  the view
     * @param event the event
     * @return the boolean
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // With no layer selected, touches are not consumed and reach views below.
        if (currentLayer == null) {
            return false;
        }
        // First pass: bookkeeping for multi-touch before the gesture detector sees the event.
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                pointerDown = true;
                // A second finger cancels the stroke under way, so a pinch paints nothing.
                resetTouchState();
            }
            break;
            case MotionEvent.ACTION_UP: {
                // Ends a multi-touch sequence without ending a stroke or committing pan, and skips
                // the gesture detector for this event.
                if (pointerDown) {
                    pointerDown = false;
                    touchActive = false;
                    return true;
                }
            }
            break;
        }
        // Every other event goes to the pinch, rotate and tap detector before the single-pointer
        // handling below.
        gestureDetector.onTouchEvent(event);
        final int actionCode = event.getAction() & event.getActionMasked();
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                touchStartX = event.getX();
                touchStartY = event.getY();
                activePointerId = event.getPointerId(0);
                // Passing false only tests corner handles and keeps the current layer. Changing
                // the selection is left to a single tap.
                currentLayer = (BitmapWithMetadata) findLayerAt(touchStartX, touchStartY, false);
                if (layerPanel != null) {
                    layerPanel.refresh();
                }
                refreshLayerUi();
                onTouchHint();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves after a second finger landed are ignored until the next ACTION_DOWN.
                if (!touchActive) return true;
                int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex != -1) {
                    float currentX = event.getX(pointerIndex);
                    float currentY = event.getY(pointerIndex);
                    // Arranging mode: the drag moves the handle found on touch-down, or the layer
                    // when no handle was hit.
                    if (!isMaskMode()) {
                        // Calculate total deltas.
                        float dx = currentX - touchStartX;
                        float dy = currentY - touchStartY;
                        dx = dx / zoomLevel;
                        dy = dy / zoomLevel;
                        // Deltas are per event (the start point is advanced below), taken back
                        // through zoom and normalised by displayed image size to match the 0..1
                        // corners.
                        currentLayer.bounds.moveCorner(dx / scaledImageWidth, dy / scaledImageHeight, hitIndex);
                        // Redraws are throttled through requestPreviewRender, but the layer data
                        // is updated on every move.
                        layerStack.updateLayer(currentLayer);
                        requestPreviewRender(true);
                        // Update current position for next move event.
                        touchStartX = currentX;
                        touchStartY = currentY;
                    } else {
                        // Zoom mode pans the image. The start point is not advanced, so the offset
                        // counts from touch-down, and Y is flipped to match the tracker's
                        // up-positive units.
                        if (touchMode == TouchMode.TOUCH_ZOOM || pointerDown) {
                            float dx = currentX - touchStartX;
                            float dy = touchStartY - currentY;
                            panX = scaleUtils.getXTranslation(dx);
                            panY = scaleUtils.getYTranslation(dy);
                            gpuView.setImageScaleAndTranslation(zoomLevel, panX, panY);
                            gpuView.requestRender();
                            invalidate();
                        } else {
                            // Any other mode paints the mask at the raw touch point.
                            applyMaskBrush(event.getX(), event.getY());
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // In zoom mode the pan is committed as the new base translation. Otherwise the
                // stroke is closed into undo history and the undo and redo buttons are refreshed.
                if (touchActive) {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    if (isMaskMode()) {
                        if (touchMode == TouchMode.TOUCH_ZOOM || pointerDown) {
                            scaleUtils.setCurrentTranslation(panX, panY);
                        } else if (layerStack.size() > 0) {
                            maskFilter.endStroke();
                            ((EditorFragment) fragment).setRedoState(maskFilter.canRedo());
                            ((EditorFragment) fragment).updateUndoIcon(maskFilter.canUndo());
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel only drops the pointer. A stroke under way is neither ended nor cancelled
                // here.
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Blocks single-finger moves while two fingers are down.
                touchActive = false;
                break;
        }

        return true;
    }

    /**
     * Handles pinch, rotation and single tap gestures
     */
    private class ScaleGestureListener extends TwoFingerGestureDetector.EmptyGestureListener {
        /**
         * The Start vector.
         */
        private Vector2D startVector = new Vector2D();
        /**
         * The Current vector.
         */
        private Vector2D currentVector = new Vector2D();

        /**
         * Scale end.
         *
         * @param d the d
         */
        @Override
        public void onScaleEnd(TwoFingerGestureDetector d) {
            // A zoom that ended below 1 snaps back to 1 with the pan cleared, so the image cannot
            // shrink inside the view. The brush is set again because its size depends on the
            // current scale.
            super.onScaleEnd(d);
            if (isMaskMode()) {

                if (zoomLevel < 1f) {
                    zoomLevel = 1f;
                    scaleUtils.reset();
                }
                // commit zoom
                gpuView.setImageScaleAndTranslation(zoomLevel, scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                setBrushRadius(brushRadius);
                gpuView.requestRender();
            }
        }

        /**
         * On scaling an image.
         *
         * @param d the d
         * @return the boolean
         */
        @Override
        public boolean onScale(TwoFingerGestureDetector d) {
            // Arranging mode: each step rotates by the angle between the previous and current
            // focus vectors and scales by the step's factor. The start vector then moves forward,
            // so the changes add up step by step.
            if (!isMaskMode()) {
                currentVector.set(d.getFocusX(), d.getFocusY());
                final float degree = Vector2D.angleBetween(startVector, currentVector);
                if (currentLayer != null) {
                    currentLayer.bounds.transform(degree, d.getScaleFactor(), aspectRatio);
                    startVector.set(currentVector.x, currentVector.y);
                    layerDirty = false;
                    layerStack.updateLayer(currentLayer);
                    requestPreviewRender(true);
                }
            } else {
                // pinch to zoom
                zoomLevel *= d.getScaleFactor();
                if (zoomLevel < 4) {
                    scaleUtils.setCurrentFactor(zoomLevel);
                    gpuView.setImageScaleAndTranslation(zoomLevel, scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                    gpuView.requestRender();
                } else {
                    zoomLevel = 4;
                }
                scaleUtils.setCurrentFactor(zoomLevel);
                invalidate();
            }
            return true;
        }

        /**
         * On scaling an image begins.
         *
         * @param d the d
         * @return the boolean
         */
        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector d) {
            // Sets the reference vector for the first rotation step of this gesture.
            startVector.set(d.getFocusX(), d.getFocusY());
            return true;
        }

        /**
         * On single tap.
         *
         * @param mEvent the m event
         * @return the boolean
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent mEvent) {
            // A confirmed tap picks the topmost layer under the finger, or a corner handle of the
            // current one.
            currentLayer = (BitmapWithMetadata) findLayerAt(mEvent.getX(), mEvent.getY(), true);
            if (layerPanel != null) {
                layerPanel.refresh();
            }
            refreshLayerUi();
            return true;
        }
    }

    /**
     * Downloads the sticker image and adds it as a new layer.
     *
     * @param metadata the sticker metadata
     */
    @Override
    public void loadStickerLayer(final Metadata metadata) {
        // Sticker metadata carries the image URL in its font URL field. A successful download is
        // added as a layer, and a failure only shows a network error.
        activity.loadStickerFromUrl(((StickerMetadata) metadata).getFontUrl(), new BitmapErrorCallback() {
            @Override
            public void onBitmapResponse(Bitmap bitmap) {
                activity.dismissLoadingDialog();
                prepareMaskState();
                addLayerFromBitmap(bitmap, metadata);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                activity.dismissLoadingDialog();
                activity.showErrorResource(R.string.network_error);
            }
        });
    }

    /**
     * Sets the output bitmap listener and generates the final composited image.
     *
     * @param onBitmapReady the callback for receiving the processed bitmap
     */
    @Override
    public void setResultListener(final BitmapCallback onBitmapReady) {
        // The final output is rendered at the full source size, not at the scaled editing size.
        final Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Mat maskMat = new Mat();
        maskMat.create(sourceBitmap.getHeight(), sourceBitmap.getWidth(), CvType.CV_8UC1);
        // The edited mask is upscaled with Lanczos to source size. A 1000x750 mask on a 4000x3000
        // source is scaled by 4 on each axis.
        Imgproc.resize(this.maskMat, maskMat, maskMat.size(), 0, 0, Imgproc.INTER_LANCZOS4);
        org.opencv.android.Utils.matToBitmap(maskMat, bitmap);
        // This local stack hides the field. It holds the full-size copy, and the layer transforms
        // are copied in when layers are added.
        LayerList layerStack = new LayerList();
        layerStack.setImageHeight(sourceBitmap.getHeight());
        layerStack.setImageWidth(sourceBitmap.getWidth());
        layerStack.setAspectRatio(aspectRatio);
        layerStack.setMaskBitmap(bitmap);
        final LayerList finalStack = layerStack;
        // Stickers are downloaded again by URL at full resolution. MaskLayerCallback renders and
        // delivers the result when the download ends.
        if (layerType == com.altarel.photo.filter.editor.enums.LayerType.STICKER) {
            ArrayList<String> stickers = new ArrayList<>();
            for (LayerList.Layer layer : this.layerStack.getLayers()) {
                stickers.add(((BitmapWithMetadata) layer).getMetadata().getFontUrl());
            }
            FeedImageLoader.getInstance().loadImages(activity, stickers, UrlTypes.TYPE.frame, new MaskLayerCallback(this, finalStack, maskMat, bitmap, onBitmapReady));
        } else if (layerType == com.altarel.photo.filter.editor.enums.LayerType.SHAPE) {
            ArrayList<Bitmap> shapes = new ArrayList<>();
            for (LayerList.Layer layer : this.layerStack.getLayers()) {
                final ShapeMetadata shapeMetadata = (ShapeMetadata) ((BitmapWithMetadata) layer).getMetadata();
                if (shapeMetadata != null) {
                    Shape shape = shapeMetadata.shape;
                    if (shape != null) {
                        // Scales each shape by the square root of the area ratio from its canvas
                        // to the source. A 1000x750 canvas on a 4000x3000 source gives sqrt(4 * 4)
                        // = 4.
                        float currentScaleFactor = (float) Math.sqrt((sourceBitmap.getWidth() / (float) shape.getWidth()) * (sourceBitmap.getHeight() / (float) shape.getHeight()));
                        Shape newShape = new Shape(shape.getWidth(), shape.getHeight());
                        newShape.copyScaledFrom(shape, currentScaleFactor);
                        // Writes the scaled geometry back into the layer's own metadata, so the
                        // stored shape is changed in place.
                        shapeMetadata.shape.copyFrom(newShape);
                    }
                }
                ShapeBrushView shapeBrushView = new ShapeBrushView(activity, fragment, shapeMetadata);
                final Bitmap bitmap1 = shapeBrushView.withInteractive(true)
                        .withZoom(1)
                        .withBitmap(sourceBitmap)
                        .attachTouch()
                        .getBitmap();
                shapes.add(bitmap1);
            }
            // When layers are added, the stack copies the on-screen layers' transforms and the
            // temporary shape bitmaps are recycled.
            layerStack.addLayers(shapes, new LayerList.OnLayerAddedListener() {
                @Override
                public void onLayerAdded(LayerList.Layer layer) {
                    layerStack.copyLayersFrom(LayerEditView.this.layerStack);
                    if (shapes != null) {
                        for (Bitmap bmp : shapes) {
                            if (bmp != null && !bmp.isRecycled()) bmp.recycle();
                        }
                    }
                }
            });
            // Renders as soon as addLayers returns, then frees the mask copies and delivers the
            // bitmap.
            final Bitmap bmp = FilterRenderer.getInstance().renderBitmap(finalStack, sourceBitmap);
            maskMat.release();
            bitmap.recycle();
            if (onBitmapReady != null) {
                onBitmapReady.onBitmapReady(bmp);
            }
        } else if (layerType == com.altarel.photo.filter.editor.enums.LayerType.TEXT) {
            // Text previews are re-rendered from their JSON models. Layers with an empty or
            // unparsable fontPath add no bitmap, so this list can be shorter than the layer list.
            ArrayList<Bitmap> texts = new ArrayList<>();
            for (LayerList.Layer layer : this.layerStack.getLayers()) {
                final Metadata metadata = ((BitmapWithMetadata) layer).getMetadata();
                LinearTextDrawModel linearTextDrawModel = null;

                try {
                    if (!TextUtils.isEmpty(metadata.fontPath)) {
                        JSONObject jsonObject = new JSONObject(metadata.fontPath);
                        linearTextDrawModel = new LinearTextDrawModel(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (linearTextDrawModel != null) {
                    final TextOverlayView textView = new TextOverlayView(activity);
                    textView.setBitmapCreating(true);
                    textView.loadTextModel(linearTextDrawModel, true, linearTextDrawModel.getTextModel().getText(), false);
                    final Bitmap bitmap1 = linearTextDrawModel.getPreviewBitmap();
                    texts.add(bitmap1);
                }
            }
            layerStack.addLayers(texts, new LayerList.OnLayerAddedListener() {
                @Override
                public void onLayerAdded(LayerList.Layer layer) {
                    layerStack.copyLayersFrom(LayerEditView.this.layerStack);
                    if (texts != null) {
                        for (Bitmap bmp : texts) {
                            if (bmp != null && !bmp.isRecycled()) bmp.recycle();
                        }
                    }
                }
            });
            final Bitmap bmp = FilterRenderer.getInstance().renderBitmap(finalStack, sourceBitmap);
            maskMat.release();
            bitmap.recycle();
            if (onBitmapReady != null) {
                onBitmapReady.onBitmapReady(bmp);
            }
        }
    }

    /**
     * Sets bitmap.
     *
     * @param bitmap the bitmap
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        // The full-size source is kept for the final render, and a megapixel-limited copy is used
        // for all editing and preview.
        sourceBitmap = bitmap;
        scaledBitmap = BitmapHelper.limitToMegapixel(bitmap);
        if (PurchaseManager.getInstance().hasPurchased()) {
            defaultTouchMode = TouchMode.TOUCH_MAGIC_ERASE;
        } else {
            defaultTouchMode = TouchMode.MANUAL_ERASE_MODE;
        }
        maskMat = new Mat();
        rgbaMat = new Mat();
        outputBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Utils.getBitmapConfig(scaledBitmap));
        Mat bitmapMat = new Mat();
        org.opencv.android.Utils.bitmapToMat(scaledBitmap, bitmapMat);
        rgbImageMat = new Mat();
        Imgproc.cvtColor(bitmapMat, rgbImageMat, Imgproc.COLOR_RGBA2RGB);
        bitmapMat.release();
        // The filter is created only once, so a later call keeps the existing filter and its mask
        // history.
        if (maskFilter == null) {
            maskFilter = new EdgePreservingMaskFilter();
            maskFilter.setSourceImage(rgbImageMat);
            maskFilter.fillMask(255);
            maskFilter.setFilled(false);
            maskFilter.setBrushSize(brushRadius, (float) Math.sqrt(scaleUtils.getCurrentScale()));
            maskFilter.setEdgeStrength(edgeStrength);
        }

        maskMat.create(outputBitmap.getHeight(), outputBitmap.getWidth(), CvType.CV_8UC1);
        maskFilter.getMask(maskMat);

        rgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);

        org.opencv.android.Utils.matToBitmap(maskMat, outputBitmap);

        // Image size comes from the scaled copy. aspectRatio is height over width, so 1000x750
        // gives 0.75.
        imageWidth = scaledBitmap.getWidth();
        imageHeight = scaledBitmap.getHeight();

        aspectRatio = (float) imageHeight / (float) imageWidth;
        // Each call starts a new, empty layer stack.
        layerStack = new LayerList();
        layerStack.setImageHeight(imageHeight);
        layerStack.setImageWidth(imageWidth);
        layerStack.setAspectRatio(aspectRatio);

        layerStack.setMaskBitmap(outputBitmap);
        // Needs gpuView from setGPUImageView.
        gpuView.resetImage(scaledBitmap);
        gpuView.setFilter(layerStack);
    }

    /**
     * Sets brush radius.
     *
     * @param brushRadius the brush radius
     */
    public void setBrushRadius(int brushRadius) {
        // The filter gets the radius plus the square root of the current scale. At scale 4 the
        // factor is 2.
        this.brushRadius = brushRadius;
        if (maskFilter != null) {
            maskFilter.setBrushSize(brushRadius, (float) Math.sqrt(scaleUtils.getCurrentScale()));
        }
    }

    /**
     * Sets edge strength.
     *
     * @param edgeStrength the edge strength
     */
    public void setEdgeStrength(int edgeStrength) {
        this.edgeStrength = edgeStrength;
        if (maskFilter != null) {
            maskFilter.setEdgeStrength(edgeStrength);
        }
    }

    /**
     * Sets eraser mode.
     *
     * @param eraseMode the erase mode
     */
    protected void setEraserMode(float eraseMode) {
        // Passed through to the layer filter and rendered at once.
        layerStack.setEraserMode(eraseMode);
        gpuView.requestRender();
    }

    /**
     * Sets gpu image view.
     *
     * @param gpuImageView the gpu image view
     */
    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        gpuView = gpuImageView;
    }

    /**
     * Sets layer type.
     *
     * @param layerTool the layer tool
     */
    public void setLayerType(com.altarel.photo.filter.editor.enums.LayerType layerTool) {
        layerType = layerTool;
    }

    /**
     * Undoes the last mask change.
     */
    @Override
    public void onUndo() {
        // Does nothing when nothing is left to undo.
        if (maskFilter.canUndo()) {
            maskFilter.undo();
            ((EditorFragment) fragment).updateUndoIcon(maskFilter.canUndo());
            ((EditorFragment) fragment).setRedoState(maskFilter.canRedo());
            // Once history is empty the mask is filled with 255 again, giving the fully filled
            // starting state.
            if (!maskFilter.canUndo()) {
                maskFilter.fillMask(255);
            }
            updateMaskPreview();
        }
    }

    /**
     * On restore.
     */
    @Override
    public void onRestore() {
        // Opens the tutorial that matches the layer type on restore. A null type opens none.
        super.onRestore();

        if (layerType != null) {
            switch (layerType) {
                case SHAPE:
                    TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.SHAPE);
                    break;
                case STICKER:
                    TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.STICKERS);
                    break;
                case TEXT:
                    TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.TEXT);
                    break;
            }
        }
    }

    /**
     * Progress to opacity float.
     *
     * @param progress the progress
     * @return the float
     */
    private float progressToOpacity(int progress) {
        // Maps slider 0-100 to opacity 0.2-1.0: 0 gives 0.2, 50 gives 0.6 and 100 gives 1.0, so a
        // layer never becomes fully transparent.
        return progress / 100f * 0.8f + 0.2f;
    }

}

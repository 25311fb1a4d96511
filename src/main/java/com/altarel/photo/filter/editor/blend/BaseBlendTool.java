/*
 * Lets the user place, move, rotate, distort and mask-paint image layers that are drawn over a
 * photo by a GPUImageView. Layer state is kept in the BlendLayerManager singleton. A data-binding
 * callback on its current-layer field keeps currentLayer in sync, swaps the GPU filter and
 * switches between the options panel and the add panel. When hasChanges() is false, touches and
 * two-finger gestures reshape the selected layer's quad inside a beginOption/endOption pair. When
 * it is true, a single finger paints the layer mask through a perspective matrix built by
 * warpToQuad, while zoom mode or two fingers pan and zoom the GPU view. onSizeChanged derives all
 * screen geometry from the bitmap size stored by setBitmap.
 */
package com.altarel.photo.filter.editor.blend;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.Observable;

import app.callback.BitmapCallback;
import app.callback.OpacityCallback;
import app.callback.PageCallback;

import app.analytics.AnalyticsTracker;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.util.Vector2D;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import app.renderer.MaskFilterRenderer;

import app.layer.Layer;

import app.filter.ui.LayerActions;
import app.filter.ui.LayerPanel;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

import app.auth.TwoFingerGestureDetector;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

import app.model.Quadrilateral;

/**
 * This class is responsible for handling adding new layers and adjusting their position
 */

public abstract class BaseBlendTool extends BaseToolView2 implements
        UiControlTools.OnTouchModeListener, PageCallback, OpacityCallback, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, LayerActions {

    // Static constants
    protected static final int DEFAULT_BRUSH_RADIUS = 10;
    /**
     * Default edge strength on the internal 1..20 scale; with EXPORT_MAX_VALUE of 100 it starts
     * the slider at 10*100/20 = 50.
     */
    protected static final int DEFAULT_EDGE_STRENGTH = 10;
    //Zoom and Erase Mode Max and Min values
    protected static final int MAX_VALUE = 20;
    /**
     * Internal brush and edge values never go below this, so slider progress 0 maps to 1 and not
     * to 0.
     */
    protected static final int MIN_VALUE = 1;
    /**
     * Slider progress runs 0..100 and is scaled down to the internal MIN_VALUE..MAX_VALUE range.
     */
    protected static final int EXPORT_MAX_VALUE = 100;
    protected static final int EXPORT_MIN_VALUE = 0;
    //Erase Opacity limits
    protected static final float MIN_OPACITY = 0.2f;
    /**
     * progressToOpacity maps slider progress 0..100 linearly onto 0.2..1.
     */
    protected static final float MAX_OPACITY = 1f;
    // Parameters
    public int bitmapWidth;
    /**
     * Pixel size of the bitmap passed to setBitmap; all layer corner coordinates are fractions of
     * this size.
     */
    public int bitmapHeight;
    /**
     * View size minus padding, set in onSizeChanged.
     */
    public int viewWidth, viewHeight;
    // Effect layers
    protected LayerPanel overlay;
    // Graphics
    public int offsetX, offsetY;
    // GPU renderer
    public GPUImageView gpuImageView;
    /**
     * Updated by the manager callback and by findLayerAt; while null, onTouch returns false and
     * ignores every event.
     */
    private Layer currentLayer;
    /**
     * Counts refresh requests made through markDirty.
     */
    private int renderCount = 0;
    /**
     * Height divided by width of the bitmap, passed to setLayerTranslation during two-finger
     * gestures on a layer.
     */
    private float bitmapAspect = 1;
    private float strokeWidth, handleRadius;
    /**
     * Size of the bitmap once fitted into the view, as set in onSizeChanged, before zoom is
     * applied.
     */
    public float scaledWidth = 0, scaledHeight = 0;
    /**
     * Set from the seek bar through progressToOpacity, but only while hasChanges() is false.
     */
    private float opacityFactor = 1;
    /**
     * Bitmap pixels per view pixel; onSizeChanged sets scaleX and scaleY to the same value, so the
     * aspect ratio is kept.
     */
    public float scaleX = 1;
    public float scaleY = 1;
    /**
     * GPU view zoom; GestureHandler clamps it to at most 4 and snaps it back to 1 at scale end if
     * it falls below 1.
     */
    public float zoom = 1;
    // Coordinates of last touched area
    private float lastTouchX = 0, lastTouchY = 0;
    // Selection box paints
    private Paint fillPaint, linePaint;
    /**
     * Sixteen floats hold four line segments as (x0, y0, x1, y1) pairs for Canvas.drawLines.
     */
    private float[] matrixValues = new float[4 * 4];
    /**
     * Pointer id taken at ACTION_DOWN; moves read coordinates through findPointerIndex on this id,
     * and it is reset on up or cancel.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    // Detects if user is dragging the layer
    private boolean dragging = false;
    /**
     * Set when a second finger lands and cleared on the next ACTION_UP; while set, moves in edit
     * mode pan the view instead of painting.
     */
    private boolean multiTouch = false;
    // Pan translation while zoomed
    private float translateX = 0, translateY = 0;
    /**
     * Centre of the padded view area, computed in onSizeChanged; every view-space position is
     * measured from it.
     */
    public float centerX = 0, centerY = 0;
    // Index of the selected point
    private int selectedPointIndex = -1;
    //managing warped effect
    public BlendLayerManager layerManager;
    // UI and adjustment customizations
    protected int brushRadius = DEFAULT_BRUSH_RADIUS;
    /**
     * Edge strength on the internal 1..20 scale; onPageSelected updates it.
     */
    protected int edgeStrength = DEFAULT_EDGE_STRENGTH;
    /**
     * Slider progress matching brushRadius; the default gives 10*100/20 = 50.
     */
    protected int brushRadiusProgress = brushRadius * EXPORT_MAX_VALUE / MAX_VALUE;
    private int edgeStrengthProgress = edgeStrength * EXPORT_MAX_VALUE / MAX_VALUE;
    /**
     * Current touch behaviour; toggleZoom switches it between TOUCH_ZOOM and defaultTouchMode.
     */
    protected TouchMode touchMode;
    /**
     * Mode restored when zoom is toggled off; setBitmap picks it from the purchase state.
     */
    protected TouchMode defaultTouchMode;
    /**
     * Flipped on every shouldShowAd call.
     */
    private boolean autoMode = true;
    /**
     * Row-major 3x3 perspective matrix written by warpToQuad and loaded into transformMatrix for
     * each painting move.
     */
    private float[] transformValues = new float[9];
    /**
     * Reused two-element buffer for Matrix.mapPoints, so painting moves do not allocate.
     */
    private float[] touchPoints = new float[2];
    private Matrix transformMatrix = new Matrix();
    // General utility class for scaling values
    public ScaleUtils scaleUtils;
    private TwoFingerGestureDetector scaleDetector;

    public BaseBlendTool(Context context, ToolFragment fragment) {
        super(context, fragment);
        TextView titleView = findViewById(R.id.textView);
        isZoom = false;
        setWillNotDraw(false);
        setOnTouchListener(this);
        scaleUtils = new ScaleUtils();
        // The starting touch mode also becomes the default until setBitmap replaces the default.
        touchMode = TouchMode.TOUCH_MAGIC_ERASE;

        defaultTouchMode = touchMode;
        scaleDetector = new TwoFingerGestureDetector(context,
                new GestureHandler());
        layerManager = BlendLayerManager.getInstance();
        // Runs each time the manager's current layer changes, so selection changes made anywhere
        // else in the app are reflected here.
        layerManager.getCurrentLayerField().addOnPropertyChangedCallback(
                new Observable.OnPropertyChangedCallback() {
                    @Override
                    public void onPropertyChanged(Observable sender, int propertyId) {
                        currentLayer = layerManager.getCurrentLayer();
                        if (currentLayer != null) {
                            // An existing MaskFilterRenderer is left in place; otherwise the
                            // manager's full renderer is installed so the layers become visible.
                            if(!(gpuImageView.getFilter() instanceof MaskFilterRenderer)){
                                gpuImageView.setFilter(layerManager.getRenderer());
                            }
                            onLayerChanged();
                            overlay.updateLayerCount();
                        } else {
                            // No layer is left, so show the add panel and render only the base
                            // filter without layers.
                            showAddPanel();
                            gpuImageView.setFilter(layerManager.getRenderer().getBaseFilter());
                        }
                    }
                });
    }

    /**
     * Hook for subclasses; it is called after the current layer changes, is hidden, or when the
     * last layer is deleted.
     */
    protected void onLayerChanged() {

    }


    /**
     * Applies the current touch mode to the mask of the current layer
     * at the given touch point.
     */
    private void dragCurrentLayer(float ex, float ey) {
        // Mask texture size; imgScale is mask pixels per displayed pixel, e.g. a 1000 px wide mask
        // shown 500 px wide gives 2.
        int texWidth = getCurrentLayer().getMask().getWidth();
        int texHeight = getCurrentLayer().getMask().getHeight();
        float imgScaleX = getCurrentLayer().getMask().getWidth() / scaledWidth;
        float imgScaleY = getCurrentLayer().getMask().getHeight() / scaledHeight;
        // Image centre on screen, shifted by the accumulated pan in half-size units; Y is
        // subtracted because pan Y grows upward.
        float xView = centerX + scaleUtils.getAccumulatedX() * (scaledWidth / 2f);
        float yView = centerY - scaleUtils.getAccumulatedY() * (scaledHeight / 2f);
        // Top-left of the mask on screen. Example: xView 250, mask 1000, zoom 1, imgScaleX 2 gives
        // 250 - 500/2 = 0.
        float txView = xView - texWidth / 2f * zoom / imgScaleX;
        float tyView = yView - texHeight / 2f * zoom / imgScaleY;
        // Transform coordinates of the picture to the base view coordinates
        transformMatrix.setValues(transformValues);
        touchPoints[0] = ex;
        touchPoints[1] = ey;
        transformMatrix.mapPoints(touchPoints);
        float x = touchPoints[0];
        float y = touchPoints[1];
        // Ignore touches outside the layer texture
        boolean surpassImage = (x < txView || y < tyView)
                || (x > xView + texWidth / 2f * zoom / imgScaleX)
                || (y > yView + texHeight / 2f * zoom / imgScaleY);
        if (!surpassImage) {
            // Converts to mask pixels by removing the offset and zoom, then scaling by imgScale;
            // e.g. x 100, txView 0, zoom 1, imgScale 2 gives 200.
            getCurrentLayer().applyTouch(touchMode,
                    ((x - txView) / zoom) * imgScaleX, ((y - tyView) / zoom) * imgScaleY);
            // Pushes the edited mask back to the manager after every accepted move.
            saveCurrentLayer();
        }
    }

    /**
     * Applies the layer's settings through the manager, then asks the GPU view to redraw.
     */
    private void refreshLayer(Layer layer) {
        layerManager.applyLayerSettings(layer);
        gpuImageView.requestRender();
    }

    /**
     * Inverse of progressToOpacity: an opacity of 0.6 gives (0.6-0.2)*100/0.8 = 50.
     */
    private int getNormalizedOpacityProgress() {
        return (int) ((opacityFactor - MIN_OPACITY) * 100f / (MAX_OPACITY - MIN_OPACITY));
    }

    /**
     * Draws the quad outline only outside edit mode; corners are fractions of the image and map to
     * the screen as txView + fraction*scaledWidth*zoom, e.g. 0.5*600*1 gives 300 px from the left
     * edge.
     */
    private void drawSelectionBox(Canvas canvas, Quadrilateral quad) {
        if (!hasChanges()) {
            // Change base view coordinates to view coordinates
            float xView = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
            float yView = centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
            float txView = xView - bitmapWidth / 2f * zoom / scaleX;
            float tyView = yView - bitmapHeight / 2f * zoom / scaleY;
            Point tl = quad.getCorners().get(0);
            Point tr = quad.getCorners().get(1);
            Point bl = quad.getCorners().get(2);
            Point br = quad.getCorners().get(3);
            float leftX = txView + (float) tl.x * scaledWidth * zoom;
            float leftY = tyView + (float) tl.y * scaledHeight * zoom;
            float topX = txView + (float) tr.x * scaledWidth * zoom;
            float topY = tyView + (float) tr.y * scaledHeight * zoom;
            float rightX = txView + (float) bl.x * scaledWidth * zoom;
            float rightY = tyView + (float) bl.y * scaledHeight * zoom;
            float bottomX = txView + (float) br.x * scaledWidth * zoom;
            float bottomY = tyView + (float) br.y * scaledHeight * zoom;
            // Points along the lines
            matrixValues[0] = leftX;
            matrixValues[1] = leftY;
            matrixValues[2] = topX;
            matrixValues[3] = topY;
            matrixValues[4] = topX;
            matrixValues[5] = topY;
            matrixValues[6] = rightX;
            matrixValues[7] = rightY;
            matrixValues[8] = rightX;
            matrixValues[9] = rightY;
            matrixValues[10] = bottomX;
            matrixValues[11] = bottomY;
            matrixValues[12] = bottomX;
            matrixValues[13] = bottomY;
            matrixValues[14] = leftX;
            matrixValues[15] = leftY;
            canvas.drawLines(matrixValues, linePaint);
            // Points on the corners
            if (getIsBgZoom()) {
                canvas.drawCircle(leftX, leftY, handleRadius, fillPaint);
                canvas.drawCircle(topX, topY, handleRadius, fillPaint);
                canvas.drawCircle(rightX, rightY, handleRadius, fillPaint);
                canvas.drawCircle(bottomX, bottomY, handleRadius, fillPaint);
            }
        }
    }

    /**
     * markDirty returns true, so a GPU render is requested on every call; the Canvas overlay is
     * invalidated only when forceRefresh is set.
     */
    private void refreshView(boolean forceRefresh) {
        if (markDirty()) {
            gpuImageView.requestRender();
            if (forceRefresh) {
                invalidate();
            }
        }
    }

    private void clearDragFlag() {
        dragging = false;
    }

    /**
     * Converts the touch into bitmap pixels by reversing the mapping used by drawSelectionBox. It
     * always updates selectedPointIndex; only with performSelection does it change currentLayer.
     * It returns the possibly unchanged current layer.
     */
    private Layer findLayerAt(float touchX, float touchY, boolean performSelection) {
        float xView = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
        float yView = centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
        float txView = xView - bitmapWidth / 2f * zoom / scaleX;
        float tyView = yView - bitmapHeight / 2f * zoom / scaleY;
        float x = ((touchX - txView) / zoom) * scaleX;
        float y = ((touchY - tyView) / zoom) * scaleY;
        selectedPointIndex = -1;
        if (getIsBgZoom()) {
            // In zoom mode, let's find selected point according to the drag location
            Quadrilateral quad = currentLayer.getQuad();
            // Hit box half-size in bitmap pixels is handleRadius*8/zoom, e.g. 15*8/2 = 60 at zoom
            // 2; if boxes overlap, the last matching corner wins.
            double zoomFactor = 8d / zoom;
            for (int i = 0; i < quad.getCorners().size(); i++) {
                Point corner = quad.getCorners().get(i);
                double left = corner.x * bitmapWidth - handleRadius * zoomFactor;
                double bottom = corner.y * bitmapHeight + handleRadius * zoomFactor;
                double right = corner.x * bitmapWidth + handleRadius * zoomFactor;
                double top = corner.y * bitmapHeight - handleRadius * zoomFactor;
                if (right >= x && bottom >= y && left <= x && top <= y) {
                    // User is hitting selection point (corner)
                    selectedPointIndex = i;
                }
            }
        }
        // A layer is picked only when no corner was hit, so grabbing a handle keeps the current
        // layer.
        if (performSelection) {
            if (selectedPointIndex == -1) {
                // User is having the surface selected
                for (int i = layerManager.getLayerCount() - 1; i >= 0; i--) {
                    Layer layer = layerManager.getProject().getLayers().getItems().get(i);
                    ArrayList<Point> points = layer.getQuad().getCorners();
                    double edgeLeftX = points.get(0).x * bitmapWidth;
                    double edgeLeftY = points.get(0).y * bitmapHeight;
                    double edgeTopX = points.get(1).x * bitmapWidth;
                    double edgeTopY = points.get(1).y * bitmapHeight;
                    double edgeRightX = points.get(2).x * bitmapWidth;
                    double edgeRightY = points.get(2).y * bitmapHeight;
                    double edgeBottomX = points.get(3).x * bitmapWidth;
                    double edgeBottomY = points.get(3).y * bitmapHeight;
                    double maxX = Math.max(Math.max(edgeLeftX, edgeTopX),
                            Math.max(edgeRightX, edgeBottomX));
                    double minX = Math.min(Math.min(edgeLeftX, edgeTopX),
                            Math.min(edgeRightX, edgeBottomX));
                    if (x >= minX && x <= maxX) {
                        double maxY = Math.max(Math.max(edgeLeftY, edgeTopY),
                                Math.max(edgeRightY, edgeBottomY));
                        double minY = Math.min(Math.min(edgeLeftY, edgeTopY),
                                Math.min(edgeRightY, edgeBottomY));
                        if (y >= minY && y <= maxY) {
                            // Change selected layer but continue
                            // with the drag update
                            currentLayer = layer;
                            break;
                        }
                    }
                }
            }
        }
        return currentLayer;
    }

    /**
     * Counts the refresh and reports that a redraw is needed; it currently returns true every
     * time.
     */
    private boolean markDirty() {
        renderCount++;
        return true;
    }

    /**
     * For a locked layer, shows the title view and turns off clicks on the option views. The empty
     * click listener makes the title view clickable, so taps stop there.
     */
    protected void updateToolbarState() {
        if (getCurrentLayer() != null) {
            if (getCurrentLayer().isLocked()) {
                contentView.findViewById(R.id.titleView).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.optionLayout).setClickable(false);
                contentView.findViewById(R.id.optionList).setClickable(false);
                contentView.findViewById(R.id.titleView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                contentView.findViewById(R.id.titleView).setVisibility(View.GONE);
            }
        }
        // The overlay is null until initOverlay has run.
        if (overlay != null) {
            overlay.updateAddButton();
        }


        invalidate();
    }

    /**
     * Hands the current layer's edited mask to the manager; it needs a non-null current layer.
     */
    protected void saveCurrentLayer() {
        layerManager.refreshLayerMask(getCurrentLayer());
    }

    /**
     * Makes the current layer visible again, reversing onToolOpened.
     */
    @Override
    public void resetFilter(GPUImageView gpuImageView) {
        layerManager.setLayerVisible(getCurrentLayer(), true);
    }

    /**
     * Hides the layer overlay whenever the tool is shown.
     */
    @Override
    public void onShow() {
        super.onShow();
        ((EditorFragment) fragment).setOverlayVisibility(false, false);
    }

    /**
     * Switches to the layer options, enables export and shows the overlay and options only while
     * hasChanges() is false.
     */
    protected void showOptionsPanel() {
        contentView.findViewById(R.id.optionLayout).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.addLayout).setVisibility(View.GONE);
        ((EditorFragment) fragment).getExportImageView().setImageResource(R.drawable.ic_save_lantania);
        ((EditorFragment) fragment).getExportImageView().setClickable(true);
        ((EditorFragment) fragment).setOptionsVisible(!hasChanges());
        ((EditorFragment) fragment).setEraserButtonVisible(false);
        ((EditorFragment) fragment).updateUndoIcon(
                layerManager.canRedo());
        ((EditorFragment) fragment).setRedoState(
                layerManager.canUndo());
        ((EditorFragment) fragment).setLayerButtonVisible(true);
        ((EditorFragment) fragment).setOverlayVisibility(!hasChanges(),
                !hasChanges() && ((EditorFragment) fragment).getOverlayContainer().getVisibility() != View.VISIBLE);
        updateToolbarState();
    }

    /**
     * Shown when no layer exists: export is disabled, and all layer controls and the seek bar are
     * hidden before the subclass refreshes its panel.
     */
    protected void showAddPanel() {
        contentView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
        contentView.findViewById(R.id.addLayout).setVisibility(View.VISIBLE);
        ((EditorFragment) fragment).getExportImageView().setImageResource(R.drawable.ic_export_disable);
        ((EditorFragment) fragment).getExportImageView().setClickable(false);
        ((EditorFragment) fragment).setOptionsVisible(false);
        ((EditorFragment) fragment).setEraserButtonVisible(false);
        ((EditorFragment) fragment).setOverlayVisibility(false, false);
        ((EditorFragment) fragment).setLayerButtonVisible(false);
        ((EditorFragment) fragment).setSeekbarContainerVisible(false);
        ((EditorFragment) fragment).updateUndoIcon(
                layerManager.canRedo());
        ((EditorFragment) fragment).setRedoState(
                layerManager.canUndo());
        refreshOptionsPanel();
        updateToolbarState();
    }


    @Override
    public void onReset2() {
        super.onReset2();
    }

    /**
     * Redoes a stroke on the current layer's eraser, pushes the mask and updates the redo and undo
     * button states.
     */
    @Override
    public void onRedo() {
        getEraser().redo();
        saveCurrentLayer();
        ((EditorFragment) fragment).setRedoState(getEraser().canRedo());
        ((EditorFragment) fragment).updateUndoIcon(getEraser().canUndo());
    }

    /**
     * Alternates its answer on each call; because autoMode starts true, the first call returns
     * false, the second true, and so on.
     */
    @Override
    public boolean shouldShowAd() {
        autoMode = !autoMode;
        return autoMode;
    }

    /**
     * Zoom mode replaces painting with panning; leaving it restores defaultTouchMode, not the mode
     * that was active before.
     */
    @Override
    public void toggleZoom() {
        super.toggleZoom();
        if (getIsZoom()) {
            touchMode = TouchMode.TOUCH_ZOOM;
        } else {
            touchMode = defaultTouchMode;
        }
        invalidate();
    }

    /**
     * Hides the current layer in the manager, then refreshes the layer list and the subclass hook.
     */
    @Override
    public void toggleLayerVisibility() {
        layerManager.hideLayer(getCurrentLayer());
        overlay.refreshLayers();
        onLayerChanged();
    }

    /**
     * Steps the current layer's eraser back one stroke, pushes the mask and refreshes the button
     * states.
     */
    @Override
    public void onTouchUp() {
        getEraser().undo();
        saveCurrentLayer();
        ((EditorFragment) fragment).setRedoState(getEraser().canRedo());
        ((EditorFragment) fragment).updateUndoIcon(getEraser().canUndo());
    }

    /**
     * The layer cap is 4 when purchased and 2 otherwise. At the cap, purchased users see an error
     * and others see the upsell dialog; e.g. 2 layers without a purchase opens the dialog.
     */
    @Override
    public void duplicateLayer() {
        AnalyticsTracker.getInstance().logItemWithType(activity.getResources().getString(R.string.ga_blend_tool_category), activity.getResources().getString(R.string.ga_duplicate), activity.getResources().getString(R.string.ga_blend));
        if (PurchaseManager.getInstance().hasPurchased() && layerManager.getLayerCount() >= 4) {
            activity.showErrorMessage(activity.getString(R.string.error_max_layer_reached) + " " + activity.getString(R.string.discard_layer));
        } else if (!PurchaseManager.getInstance().hasPurchased() && layerManager.getLayerCount() >= 2) {
            onLayerLimitReached();
        } else {
            layerManager.duplicateLayer(currentLayer);
        }
    }

    /**
     * Selection goes through the manager, and the current-layer callback then updates this view.
     */
    @Override
    public void selectLayer(int frontLayer) {
        layerManager.selectLayerAt(frontLayer);
    }

    /**
     * Maps progress 0..100 to edge strength 1..20 by rounding up, with both ends pinned; e.g. 37
     * gives ceil(7.4) = 8. The eraser is updated only when the value changes.
     */
    @Override
    public void onPageSelected(int i) {
        edgeStrengthProgress = i;
        int edgeStrength;
        if (i == EXPORT_MIN_VALUE) {
            edgeStrength = MIN_VALUE;
        } else if (i == EXPORT_MAX_VALUE) {
            edgeStrength = MAX_VALUE;
        } else {
            edgeStrength = (int) Math.ceil(i * (MAX_VALUE) / (float) EXPORT_MAX_VALUE);
        }
        if (this.edgeStrength != edgeStrength) {
            setEdgeStrength(edgeStrength);
        }

    }

    /**
     * The positive button opens the pro page tagged with the layer-limit purchase type and this
     * screen's name; the negative button only dismisses the dialog.
     */
    @Override
    public void onLayerLimitReached() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        alertDialogBuilder.setTitle(activity.getString(R.string.want_more_layer));
        alertDialogBuilder
                .setMessage(activity.getString(R.string.go_premium_increase_layer));
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.go_pro_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int id) {
                        ((EditorBaseActivity) activity).openProPage(Constants.PurchaseIntentType.LAYER_LIMIT + " - " + getScreenName());
                    }
                });
        alertDialogBuilder.setNegativeButton(activity.getString(R.string.no_thanks),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * Despite the callback name, this sets the brush radius, using the same 0..100 to 1..20
     * round-up mapping; e.g. 99 gives ceil(19.8) = 20.
     */
    @Override
    public void onOpacityChanged(int i) {
        brushRadiusProgress = i;
        int brushRadius;
        if (i == EXPORT_MIN_VALUE) {
            brushRadius = MIN_VALUE;
        } else if (i == EXPORT_MAX_VALUE) {
            brushRadius = MAX_VALUE;
        } else {
            brushRadius = (int) Math.ceil(i * ((float) MAX_VALUE) / EXPORT_MAX_VALUE);
        }
        if (this.brushRadius != brushRadius) {
            setBrushRadius(brushRadius);
        }
    }

    public int getBrushRadiusProgress() {
        return brushRadiusProgress;
    }

    @Override
    public Layer getCurrentLayer() {
        return currentLayer;
    }

    @Override
    public TouchMode getDefaultTouchMode() {
        return defaultTouchMode;
    }

    public int getEdgeStrengthProgress() {
        return edgeStrengthProgress;
    }

    /**
     * Reads the eraser from the current layer, so callers need a non-null current layer.
     */
    public BlendMaskEditor getEraser() {
        return getCurrentLayer().getEraser();
    }

    public ToolFragment getFragment() {
        return fragment;
    }

    protected int getLayerCount() {
        return layerManager.getLayerCount();
    }

    @Override
    public List<Layer> getLayerList() {
        return layerManager.getProject().getLayers().getItems();
    }

    /**
     * Logs a screen view on every call before returning this view.
     */
    @Override
    public View getOverlappingView() {
        AnalyticsTracker.getInstance().logScreenView(activity, getScreenName());

        return this;
    }

    /**
     * Subclasses build their options before initPaints runs, because initPaints uses brushRadius
     * and shows the slider.
     */
    @Override
    public View getPopulatedView() {
        setupOptionsView();
        initPaints();
        return contentView;
    }

    @Override
    public String getScreenName() {
        return activity.getResources().getString(R.string.ga_layers);
    }

    @Override
    public TouchMode getTouchMode() {
        return touchMode;
    }

    /**
     * After deletion, a remaining layer set reinstalls the full renderer; with none left, the hook
     * runs and the selection is cleared through the manager.
     */
    @Override
    public void deleteLayer() {
        AnalyticsTracker.getInstance().logItemWithType(activity.getResources().getString(R.string.ga_blend_tool_category), activity.getResources().getString(R.string.ga_delete), activity.getResources().getString(R.string.ga_blend));
        layerManager.deleteLayer(currentLayer);
        if (layerManager.getLayerCount() > 0) {
            gpuImageView.setFilter(layerManager.getRenderer());
            ((EditorFragment) fragment).setLayerButtonVisible(true);
        } else {
            onLayerChanged();
            layerManager.selectLayer(null);
        }
    }


    /**
     * Reinstalls the renderer now and posts a full refresh 100 ms later on the calling thread's
     * looper; the from and to indices are not read here.
     */
    @Override
    public void moveLayer(int from, int to) {
        layerManager.onResumed();
        gpuImageView.setFilter(layerManager.getRenderer());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayer(currentLayer);
                gpuImageView.requestRender();
                overlay.refreshLayers();
                invalidate();
            }
        }, 100);
    }

    /**
     * Hides the current layer while the tool is open; resetFilter shows it again.
     */
    @Override
    public void onToolOpened() {
        layerManager.setLayerVisible(getCurrentLayer(), false);
    }

    /**
     * Maps the unit square to the screen, so offsetX and offsetY are the displayed image width and
     * height, scaledWidth*zoom and scaledHeight*zoom, truncated to int; e.g. 600*1.5 gives 900.
     */
    public void computeLayerOffsets() {
        //Create base rectangle
        Quadrilateral baseQuad = new Quadrilateral();
        baseQuad.setTopLeft(new Point(0, 0));
        baseQuad.setTopRight(new Point(1, 0));
        baseQuad.setBottomLeft(new Point(1, 1));
        baseQuad.setBottomRight(new Point(0, 1));
        // Change base view coordinates to view coordinates
        float xView = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
        float yView = centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
        float txView = xView - bitmapWidth / 2f * zoom / scaleX;
        float tyView = yView - bitmapHeight / 2f * zoom / scaleY;
        Point baseLeft = baseQuad.getCorners().get(0);
        Point baseTop = baseQuad.getCorners().get(1);
        Point baseRight = baseQuad.getCorners().get(2);
        Point baseBot = baseQuad.getCorners().get(3);
        float baseLeftX = txView + (float) baseLeft.x * scaledWidth * zoom;
        float baseLeftY = tyView + (float) baseLeft.y * scaledHeight * zoom;
        float baseTopX = txView + (float) baseTop.x * scaledWidth * zoom;
        float baseTopY = tyView + (float) baseTop.y * scaledHeight * zoom;
        float baseRightX = txView + (float) baseRight.x * scaledWidth * zoom;
        float baseRightY = tyView + (float) baseRight.y * scaledHeight * zoom;
        float baseBottomX = txView + (float) baseBot.x * scaledWidth * zoom;
        float baseBottomY = tyView + (float) baseBot.y * scaledHeight * zoom;
        offsetX = (int) (baseTopX - baseLeftX);
        offsetY = (int) (baseRightY - baseTopY);
    }

    /**
     * In edit mode only the base drawing is done; otherwise the current layer's selection box is
     * drawn on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hasChanges()) {
            return;
        }

        if (currentLayer != null) {
            drawSelectionBox(canvas, currentLayer.getQuad());
        }
    }

    /**
     * Opacity changes only outside edit mode, but the view is invalidated in both cases.
     */
    @Override
    public void onProgressChanged(SeekBar seeBar, int progress,
                                  boolean fromUser) {
        if (!hasChanges()) {
            opacityFactor = progressToOpacity(progress);
        }
        invalidate();
    }

    /**
     * Fits the bitmap inside the padded view using the larger of the two ratios. Example: bitmap
     * 2000x1000 in a 1000x800 view gives ratios 2 and 1.25, so the scale is 2 and the scaled size
     * is 1000x500.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Account for padding area
        float hPadding = getPaddingLeft() + getPaddingRight();
        float vPadding = getPaddingTop() + getPaddingBottom();
        // Update view dimensions to real ones
        viewWidth = (int) (w - hPadding);
        viewHeight = (int) (h - vPadding);
        scaleUtils.setViewDimen(viewWidth, viewHeight, bitmapWidth, bitmapHeight);
        scaleX = bitmapWidth / (float) viewWidth;
        scaleY = bitmapHeight / (float) viewHeight;
        float scale = Math.max(scaleX, scaleY);
        scaleX = scale;
        scaleY = scale;
        scaledHeight = (int) (bitmapHeight / scale);
        scaledWidth = (int) (bitmapWidth / scale);
        // Compute the dead centers
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // The view size also becomes the project's minimum size.
        layerManager.getProject().setMinWidth(viewWidth);
        layerManager.getProject().setMinHeight(viewHeight);
    }


    /**
     * The first switch tracks drag and multi-touch state. The ACTION_UP that ends a multi-touch
     * gesture returns early, so it neither commits a stroke nor ends an option and is not passed
     * to the scale detector.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (currentLayer == null) {
            return false;
        }
        final int touchAction = event.getAction() & MotionEvent.ACTION_MASK;
        switch (touchAction) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                multiTouch = true;
                clearDragFlag();
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (multiTouch) {
                    multiTouch = false;
                    dragging = false;
                    return true;
                }
            }
        }
        scaleDetector.onTouchEvent(event);
        // This equals the masked action, because the low byte of getAction() is that value.
        final int action = event.getAction() & event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Moves act only while dragging and while the pointer recorded at ACTION_DOWN is
                // still present.
                if (dragging) {
                    final int pointerIndex = event
                            .findPointerIndex(activePointerId);
                    if (pointerIndex != -1) {
                        // Called when the user dragged the master image
                        // or existing layers
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);
                        if (!hasChanges()) {
                            // The delta is normalised to the displayed image size and undone for
                            // zoom. Example: a 50 px move at zoom 2 on a 1000 px wide image gives
                            // 0.025. lastTouch is updated after the call, so each move passes only
                            // the increment.
                            float accumulatedX = ((x - lastTouchX) / zoom) / scaledWidth;
                            float accumulatedY = ((y - lastTouchY) / zoom) / scaledHeight;
                            layerManager.setLayerShape(currentLayer, accumulatedX, accumulatedY, selectedPointIndex);
                            refreshView(true);
                            lastTouchX = x;
                            lastTouchY = y;
                        } else {
                            // Are we zooming or dragging with 2 fingers?
                            if (touchMode == TouchMode.TOUCH_ZOOM || multiTouch) {
                                // Change the zoom level
                                float accumulatedX = x - lastTouchX;
                                float accumulatedY = lastTouchY - y;
                                translateX = scaleUtils.getXTranslation(accumulatedX);
                                translateY = scaleUtils.getYTranslation(accumulatedY);
                                gpuImageView.setImageScaleAndTranslation(zoom, translateX, translateY);
                                gpuImageView.requestRender();
                                invalidate();
                            } else {
                                // Update position according to current touch
                                dragCurrentLayer(event.getX(), event.getY());
                            }
                        }
                    }
                }
                break;
            // Clearing the pointer id makes later moves fail findPointerIndex until the next
            // ACTION_DOWN.
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            // In edit mode, ACTION_UP either commits the pan or commits the stroke so it can be
            // undone. Otherwise it closes the option opened at ACTION_DOWN, chosen the same way
            // from getIsBgZoom().
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    if (hasChanges()) {
                        if (touchMode == TouchMode.TOUCH_ZOOM || multiTouch) {
                            scaleUtils.setCurrentTranslation(translateX, translateY);
                        } else {
                            if (layerManager.getLayerCount() > 0) {
                                // Set current edit finished
                                getEraser().commitStroke();
                                ((EditorFragment) fragment).updateUndoIcon(getEraser().canUndo());
                                ((EditorFragment) fragment).setRedoState(getEraser().canRedo());
                            }
                        }
                    } else {
                        layerManager.endOption(getIsBgZoom() ? FilterCreater.OptionType.BLEND_DISTORT : FilterCreater.OptionType.TRANSFORM);
                    }
                    refreshView(true);
                }
                break;

            // Records the start point and pointer. Outside edit mode it refreshes the corner hit
            // without changing layers and opens an undoable option. In edit mode it builds the
            // warp matrix that later moves map through.
            case MotionEvent.ACTION_DOWN: {
                dragging = true;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                activePointerId = event.getPointerId(0);
                if (!hasChanges()) {
                    currentLayer = findLayerAt(lastTouchX, lastTouchY, false);
                    layerManager.beginOption(getIsBgZoom() ? FilterCreater.OptionType.BLEND_DISTORT : FilterCreater.OptionType.TRANSFORM);
                } else {
                    onTouchEditStart();
                    warpToQuad(getCurrentLayer().getQuad());
                }

                break;
            }
            // A second finger stops single-finger dragging, matching the first switch.
            case MotionEvent.ACTION_POINTER_DOWN: {
                dragging = false;
                break;
            }
        }
        return true;
    }

    /**
     * Hook for subclasses, run at the start of each edit-mode touch before the warp matrix is
     * built.
     */
    protected void onTouchEditStart() {

    }

    /**
     * Builds a perspective transform that takes the quad's on-screen corners, in list order, to
     * the displayed image's top-left, top-right, bottom-right and bottom-left; a unit-square quad
     * yields the identity.
     */
    protected void warpToQuad(Quadrilateral quad) {
        // Change base view coordinates to view coordinates
        float xView = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
        float yView = centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
        float txView = xView - bitmapWidth / 2f * zoom / scaleX;
        float tyView = yView - bitmapHeight / 2f * zoom / scaleY;
        Point tl = quad.getCorners().get(0);
        Point tr = quad.getCorners().get(1);
        Point bl = quad.getCorners().get(2);
        Point br = quad.getCorners().get(3);
        float leftX = txView + (float) tl.x * scaledWidth * zoom;
        float leftY = tyView + (float) tl.y * scaledHeight * zoom;
        float topX = txView + (float) tr.x * scaledWidth * zoom;
        float topY = tyView + (float) tr.y * scaledHeight * zoom;
        float rightX = txView + (float) bl.x * scaledWidth * zoom;
        float rightY = tyView + (float) bl.y * scaledHeight * zoom;
        float bottomX = txView + (float) br.x * scaledWidth * zoom;
        float bottomY = tyView + (float) br.y * scaledHeight * zoom;
        Point[] srcPts, dstPts;
        srcPts = new Point[]{new Point(leftX, leftY),
                new Point(topX, topY), new Point(rightX, rightY),
                new Point(bottomX, bottomY)};
        Mat startM = new MatOfPoint2f(srcPts);
        Mat endM = new MatOfPoint2f(new Point[]{
                new Point(txView + 0, tyView + 0),
                new Point(txView + scaledWidth * zoom, tyView + 0),
                new Point(txView + scaledWidth * zoom, tyView
                        + scaledHeight * zoom),
                new Point(txView + 0, tyView + scaledHeight * zoom)});
        Mat warpMat = Imgproc.getPerspectiveTransform(startM, endM);
        // Copies the 3x3 result into transformValues in row-major order at index a*3+b; Mat.get
        // returns the element's channel values, and the first one is used.
        for (int a = 0; a < warpMat.rows(); a++) {
            int index = a * 3;
            for (int b = 0; b < warpMat.cols(); b++) {
                double data[] = warpMat.get(a, b);
                if (data != null && data.length > 0) {
                    transformValues[index + b] = (float) data[0];
                }
            }
        }
        // OpenCV Mats hold native memory, so each one is released once its values have been
        // copied.
        startM.release();
        warpMat.release();
        endM.release();
    }

    /**
     * Passes the result callback to the manager, which delivers the finished bitmap.
     */
    @Override
    public void setResultListener(BitmapCallback bitmapListener) {
        layerManager.onFinished(bitmapListener);
    }

    /**
     * Only the size and aspect are kept from the bitmap, e.g. 3000x4000 gives an aspect of 1.333;
     * the chosen default mode takes effect the next time zoom is toggled off.
     */
    @Override
    public void setBitmap(Bitmap bitmapToSet) {
        if (PurchaseManager.getInstance().hasPurchased()) {
            defaultTouchMode = TouchMode.TOUCH_MAGIC_ERASE;
        } else {
            defaultTouchMode = TouchMode.MANUAL_ERASE_MODE;
        }
        bitmapWidth = bitmapToSet.getWidth();
        bitmapHeight = bitmapToSet.getHeight();
        bitmapAspect = bitmapHeight / (float) bitmapWidth;
    }

    /**
     * Passes the radius with the view's current scale; onScaleEnd calls this again so the brush
     * follows zoom changes.
     */
    public void setBrushRadius(int i) {
        brushRadius = i;
        getEraser().setBrushSize(brushRadius, scaleUtils.getCurrentScale());
    }

    /**
     * Passes the edge strength with the view's current scale to the current layer's eraser.
     */
    public void setEdgeStrength(int i) {
        edgeStrength = i;
        getEraser().setBrushMode(edgeStrength, scaleUtils.getCurrentScale());
    }

    /**
     * The mode value is not used; only a GPU redraw is requested.
     */
    protected void setEraserMode(float mode) {
        gpuImageView.requestRender();
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Uses software rendering for this view, a 4 dp stroke with lines at half that width, and
     * handles 1.5 times brushRadius (15 px by default). It then binds the slider to this view's
     * callbacks and hides its container.
     */
    protected void initPaints() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        strokeWidth = Utils.dpToPixelsWithContext(activity, 4);
        final int color = ContextCompat.getColor(activity, R.color.colorAccent);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(color);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth * 0.5f);
        handleRadius = brushRadius * 1.5f;
        ((EditorFragment) fragment).showOpacitySlider(this,
                getBrushRadiusProgress(), true);
        ((EditorFragment) fragment).setSeekbarContainerVisible(false);
    }

    /**
     * Replaces the overlay container's contents with a new layer panel and shows it.
     */
    protected void initOverlay() {
        overlay = new LayerPanel(activity, this);
        ((EditorFragment) fragment).getOverlayContainer().removeAllViews();
        ((EditorFragment) fragment).getOverlayContainer().addView(overlay.createView());
        ((EditorFragment) fragment).setOverlayVisibility(true, false);

    }

    /**
     * Called from showAddPanel after the add layout is shown.
     */
    public abstract void refreshOptionsPanel();

    /**
     * Opens the blend tutorial each time the tool is restored.
     */
    @Override
    public void onRestore() {
        super.onRestore();
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.BLEND);
    }

    /**
     * Converts progress to opacity
     */
    private float progressToOpacity(int progress) {
        return MIN_OPACITY
                + (MAX_OPACITY - MIN_OPACITY) * ((float) progress / 100f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Called from getPopulatedView before the paints are created.
     */
    public abstract void setupOptionsView();

    /**
     * Outside edit mode, two-finger gestures rotate and scale the selected layer; in edit mode
     * they zoom the GPU view. A confirmed single tap selects a layer.
     */
    private class GestureHandler extends TwoFingerGestureDetector.EmptyGestureListener {
        /**
         * Focus point from the previous step; the angle between it and the current focus is passed
         * on as the rotation for that step.
         */
        private Vector2D vector = new Vector2D();
        private Vector2D currentVector = new Vector2D();

        /**
         * A zoom below 1 snaps back to 1 and clears the pan; the brush radius is then reapplied at
         * the new scale.
         */
        @Override
        public void onScaleEnd(TwoFingerGestureDetector detector) {
            super.onScaleEnd(detector);
            if (hasChanges()) {
                if (zoom < 1) {
                    zoom = 1;
                    scaleUtils.reset();
                }
                gpuImageView.setImageScaleAndTranslation(zoom, scaleUtils.getScaledXTranslation(),
                        scaleUtils.getScaledYTranslation());
                setBrushRadius(brushRadius);
                gpuImageView.requestRender();
            }
        }

        /**
         * Edit-mode zoom multiplies by each step's factor and is clamped at 4. Example: 3.5*1.2 =
         * 4.2 becomes 4, and the GPU view is not updated on that step.
         */
        @Override
        public boolean onScale(TwoFingerGestureDetector detector) {
            if (!hasChanges()) {
                currentVector.set(detector.getFocusX(), detector.getFocusY());
                final float angle = Vector2D.angleBetween(vector, currentVector);
                if (currentLayer != null) {
                    layerManager.setLayerTranslation(
                            currentLayer, angle, detector.getScaleFactor(), bitmapAspect);
                    // The current focus becomes the reference for the next step, so each call
                    // passes only the incremental angle.
                    vector.set(currentVector.x, currentVector.y);
                    refreshView(true);
                }
            } else {
                zoom *= detector.getScaleFactor();
                if (zoom < 4) {
                    scaleUtils.setCurrentFactor(zoom);
                    gpuImageView.setImageScaleAndTranslation(zoom,
                            (scaleUtils.getScaledXTranslation()), (scaleUtils.getScaledYTranslation()));
                    gpuImageView.requestRender();
                } else {
                    zoom = 4;
                }
                scaleUtils.setCurrentFactor(zoom);
                invalidate();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            vector.set(detector.getFocusX(), detector.getFocusY());
            return true;
        }

        /**
         * Selects the topmost layer under the tap; if none is hit, findLayerAt returns the
         * existing current layer and that layer is selected again.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (!hasChanges()) {
                Layer layer = findLayerAt(event.getX(), event.getY(), true);
                layerManager.selectLayer(layer);
            }
            return true;
        }
    }
}

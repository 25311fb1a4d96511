/*
 * Draws one editable shape, either a vector outline from VectorLoader or a point list joined as
 * lines or a smooth curve, with a plain, linear-gradient, radial-gradient or neon brush plus
 * optional glow and drop shadow, both on screen and into an export bitmap. All style values live
 * in a ShapeInfo built from the passed ShapeMetadata and go back out through
 * getMetadataFromShapeInfo. Setters change ShapeInfo, then applyBrushStyle rebuilds the Paint
 * objects and lays out the gradient and shadow handles from the current shapePath; onDraw rebuilds
 * shapePath each frame and paints shadow, fill and glow in that order, then the handle overlay.
 * Touches go first to a pinch detector that resizes the brush, then to the gradient or shadow
 * handle logic chosen by selectedButton and the brush style, and a quick tap toggles fill.
 * brushPaint and the dot paints are not made by the constructor, so drawing needs onSizeChanged,
 * the redraw posted by attachTouch or a style setter to have run first.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.callback.BitmapCallback;
import app.callback.GradientHandleListener;
import app.auth.TwoFingerGestureDetector;
import app.units.VectorLoader;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.models.Metadata;
import com.altarel.photo.filter.editor.models.Point;
import com.altarel.photo.filter.editor.models.Shape;
import com.altarel.photo.filter.editor.models.ShapeInfo;
import com.altarel.photo.filter.editor.models.ShapeMetadata;
import com.altarel.photo.filter.editor.models.UndoRedoTasks;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.util.Vector2D;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

public class ShapeBrushView extends View implements View.OnTouchListener
{
    /**
     * Upper clamp for shapeInfo.blurRadius during a pinch; with the lower clamp of 0.1 the brush
     * spans one to ten draw widths.
     */
    private static float           maxBrushScale = 1f;
    private PhotoEditorBaseActivity activity;
    /**
     * Rebuilt by getShapePath on every onDraw and in getBitmap; gradient and shadow layouts
     * measure its bounds, so they reflect the path as it was at the last applyBrushStyle.
     */
    public  Path  shapePath         = null;
    private ShapeMetadata metadata;
    private ShapeInfo    shapeInfo;
    /**
     * Unzoomed drawing size; getViewWidth and getViewHeight multiply it by zoom. loadMetadata sets
     * it to 0.85 of the screen width and onSizeChanged replaces it.
     */
    public  int   viewWidth;
    public  int   viewHeight;
    private int   bitmapWidth;
    private int   bitmapHeight;
    /**
     * Bitmap-to-view ratio; onSizeChanged gives both fields the larger of the width and height
     * ratios.
     */
    private float scaleX             = 1.0f;
    private float scaleY             = 1.0f;
    /**
     * Last handled pointer position, the origin of the next move delta in the handle drag
     * handlers.
     */
    private float touchX             = 0;
    private float touchY             = 0;
    /**
     * Pointer followed during a drag; MOVE events look it up by id, so an added finger does not
     * take over the drag.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Set on ACTION_DOWN and cleared when a second finger lands, so a pinch stops handle dragging
     * until the next fresh touch.
     */
    private boolean             touchActive;
    /**
     * Decides which overlay onDraw shows and which handle logic onTouch uses; changing it does not
     * invalidate the view.
     */
    public FilterCreater.FilterType selectedButton  = FilterCreater.FilterType.SHAPE;
    // When set, no touch listener is attached to the view.
    private boolean              interactive;
    /**
     * When true, onMeasure forces a fixed square and onSizeChanged sizes both sides from the
     * height.
     */
    private boolean                             squareLayout    = true;
    /**
     * Multiplies the view size and the brush width; getBitmap sets it to 1 or 4 and it keeps that
     * value afterwards.
     */
    private float                               zoom            = 1f;

    private Bitmap        sourceBitmap;
    /**
     * Receives the view and bitmap sizes on every size change.
     */
    private ScaleUtils    scaleUtils;
    private Paint         brushPaint;
    private Paint         whitePaint;
    private Paint         glowPaint;
    private Paint         neonPaint;
    private Paint         shadowPaint;
    private Paint         shadowRingPaint;
    private Paint         handlePaint;
    private Paint         shadowBlurPaint;
    private TwoFingerGestureDetector            scaleDetector;
    /**
     * Ends of the linear gradient line, gradientRadius on each side of center.
     */
    private Point                               gradientStart;
    private Point                               gradientEnd;
    private Paint startDotPaint;
    private Paint endDotPaint;
    /**
     * Point list of a custom line or spline shape; when null, getShapePath takes the VectorLoader
     * branch.
     */
    private Shape shape;
    /**
     * Brush width at blurRadius 1 when the view is built; only used to derive touchThreshold.
     */
    private float baseBrushSize;
    private Paint accentPaint;
    /**
     * Twice the larger half-extent of the path bounds, measured by layoutShadow; the shadow handle
     * length is kept within it.
     */
    private int shapeExtent;
    private Point centerPoint;
    /**
     * Draggable shadow direction handle, arrowLength from centerPoint at shapeInfo.angle.
     */
    private Point shadowHandle;
    /**
     * Draggable gradient handles; for linear gradients they lie on the gradient line, for radial
     * ones straight below center.
     */
    public Point handleStart;
    public Point handleEnd;
    /**
     * Distance within which a touch grabs a handle, 1.5 brush widths. With a 9 px draw width the
     * base brush is 90 px and a touch within 135 px of a handle picks it.
     */
    private int touchThreshold;
    private boolean shadowHandleTouched;
    /**
     * Bounds center used by the gradient layouts and handlers; centerPoint plays the same part for
     * the shadow.
     */
    public Point center;
    /**
     * 3 dp in pixels, the unit for handle dots, rings and their outline width.
     */
    private float unitSize;
    /**
     * Handle distances from center captured on ACTION_DOWN; while one linear handle is dragged the
     * other is kept at its captured distance on the opposite side.
     */
    private float startInitialDistance;
    private float endInitialDistance;
    /**
     * Twice the larger half-extent of the shape bounds; the farthest a handle may move from center
     * and the half-length of the linear gradient line.
     */
    private float gradientRadius;
    /**
     * True when the start handle was the nearer one at the last hit; picks the colour
     * getGradientColor and setGradientColor use and which handle gets the selection ring.
     */
    private boolean startSelected;
    private boolean handleTouched;
    private int arrowLength;
    /**
     * Time of the last ACTION_DOWN, compared by isTap on ACTION_UP.
     */
    private long lastTapTime;
    private UndoRedoTasks undoRedoTasks;
    /**
     * Told which handle was picked, 0 for start and 1 for end; may be null.
     */
    GradientHandleListener gradientHandleListener;

    /**
     * Builds shapeInfo and a first path but no brush paints; those appear on the first style
     * rebuild.
     */
    public ShapeBrushView(Context context, BaseFragment fragment, Metadata metadata)
    {
        super(context);
        new ArrayList<Point>();
        // A plain View may skip onDraw; clearing that flag makes the shape paint.
        setWillNotDraw(false);
        scaleUtils = new ScaleUtils();
        // The context must be a PhotoEditorBaseActivity, or this cast throws ClassCastException.
        activity = (PhotoEditorBaseActivity) context;
        this.metadata = (ShapeMetadata) metadata;
        // Order matters: initDimensions needs activity for dp conversion, loadMetadata builds
        // shapeInfo and the path, and initPaints needs unitSize.
        initDimensions();
        loadMetadata(this.metadata);
        initPaints();
    }

    /**
     * Only restyles existing paints; a custom shape under three points stays stroked because
     * getFillType overrides solid.
     */
    private void toggleFilled() {
        shapeInfo.solid = !shapeInfo.solid;
        applyFillStyle();
        invalidate();
    }

    /**
     * Time-only tap test: true only on ACTION_UP less than 200 ms after the last ACTION_DOWN,
     * however far the finger moved. Every other action returns false.
     */
    private boolean isTap(View view, MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTapTime = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_UP:
                long endTime = Calendar.getInstance().getTimeInMillis();

                if (endTime - lastTapTime < 200L) {
                    return true;
                }
        }
        return false;
    }

    private void initDimensions()
    {
        // Software layer so the BlurMaskFilter glow, neon and shadow paints take effect, as
        // hardware-accelerated canvases ignore mask filters on some Android versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        unitSize = Utils.dpToPixelsWithContext(activity, 3);
        // zoom is still 1 here, so this is ten 3 dp widths whatever zoom is set later.
        baseBrushSize = getDrawBrushWidth() * 10.0f;
        touchThreshold = (int) (baseBrushSize * 1.5f);
    }

    private void initPaints()
    {
        // Handle and ring paints that do not depend on the brush style; white outlines are half a
        // unit wide.
        int accentColor = ContextCompat.getColor(activity, R.color.colorAccent);
        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setColor(accentColor);
        accentPaint.setStyle(Paint.Style.FILL);
        shadowRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowRingPaint.setColor(Color.WHITE);
        shadowRingPaint.setStyle(Paint.Style.STROKE);
        shadowRingPaint.setStrokeWidth(unitSize * 0.5f);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(unitSize * 0.5f);
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);
    }

    private void loadMetadata(ShapeMetadata metadata) {
        shapeInfo = new ShapeInfo(metadata);
        // viewWidth is still 0 when called from the constructor, so the first path is built for a
        // square of 0.85 of the screen width; onSizeChanged replaces it.
        if (viewWidth <= 0) {
            int i = (int) (Utils.getScreenWidth(activity) * 0.85f);
            viewWidth = i;
            viewHeight = i;
        }
        // Other styles leave shape null, so getShapePath loads their outline from a resource
        // instead of points.
        if (metadata != null && metadata.shape != null) {
            // Only custom drawn shapes keep their own point list
            if (metadata.styleType == LayerEnums.ShapeStyleType.SHAPE_STYLE_CUSTOM_SPLINE
                    || (metadata.styleType
                    ==
                    LayerEnums.ShapeStyleType.SHAPE_STYLE_CUSTOM_LINE)) {
                shape = metadata.shape;
                undoRedoTasks = metadata.undoRedoTasks;
            }

        }
        // Builds shapePath now so layout code has bounds to measure before the first draw.
        getShapePath();
    }

    /**
     * Rebuilds the style's paints and handle layouts for the current size, then schedules a draw.
     */
    private void redraw() {
        applyBrushStyle();
        invalidate();
    }

    /**
     * Same work as redraw; run from the message attachTouch posts.
     */
    private void redrawBrush() {
        applyBrushStyle();
        invalidate();
    }

    /**
     * Any of these paints may still be null before the first style rebuild, so each is checked;
     * glowPaint is left alone because the next draw rebuilds it from brushPaint.
     */
    private void applyFillStyle()
    {
        Paint.Style style = getFillType();
        if (brushPaint != null) {
            brushPaint.setStyle(style);
        }
        if (neonPaint != null) {
            neonPaint.setStyle(style);
        }
        if (shadowBlurPaint != null) {
            shadowBlurPaint.setStyle(style);
        }
    }

    /**
     * Builder setter; affects getViewWidth, getViewHeight and brush widths from the next path and
     * paint rebuild.
     */
    public ShapeBrushView withZoom(float f)
    {
        zoom = f;
        return this;
    }

    /**
     * Same width formula as getBrushThickness with strength in place of blurRadius; brushPaint
     * must already exist.
     */
    private void applyStrokeWidth(float strength)
    {
        float brushWidth = getDrawBrushWidth() * strength * 10.0f;
        brushPaint.setStrokeWidth(brushWidth);
    }

    /**
     * Renders the shape without handles into a new ARGB_8888 bitmap at export zoom, 1 for point
     * shapes and 4 for resource shapes. Each side grows by twice side/200 in integer maths: a 918
     * px view at zoom 4 is 3672, 3672/200 is 18, so the bitmap is 3708 wide. Path and paints are
     * rebuilt first because both depend on zoom.
     */
    public Bitmap getBitmap()
    {
        if (isCustomShape()) {
            zoom = 1f;
        } else {
            zoom = 4f;
        }
        int i = getViewWidth();
        int i1 = getViewHeight();
        Bitmap bitmap = Bitmap.createBitmap(i + (i / 200 * 2), i1 + (i1 / 200 * 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        getShapePath();
        applyBrushStyle();
        // Same layer order as onDraw: shadow beneath, then fill, then glow.
        drawShadow(canvas);
        drawGradientBrush(canvas);
        drawBrush(canvas);
        canvas.save();
        canvas.restore();
        return bitmap;
    }

    public LayerEnums.ShapeBrushStyleType getBrushStyle()
    {
        return shapeInfo.brushStyle;
    }

    /**
     * Rebuilds paints for the new style; gradient styles also recompute center, handles and
     * gradientRadius from the current path.
     */
    public void setBrushStyle(LayerEnums.ShapeBrushStyleType style)
    {
        shapeInfo.brushStyle = style;
        applyBrushStyle();
        invalidate();
    }

    /**
     * Glow on or off is kept in shapeInfo.mirrored.
     */
    public boolean getGlowEnabled()
    {
        return shapeInfo.mirrored;
    }

    /**
     * updateGlowPaint copies brushPaint, so brushPaint must exist.
     */
    public void setGlowEnabled(boolean enabled)
    {
        shapeInfo.mirrored = enabled;
        updateGlowPaint();
        invalidate();
    }

    /**
     * hardness 0..1 shown as a percentage; 0.5 reads as 50.
     */
    public int getGlowStrength()
    {
        return (int) (shapeInfo.hardness * 100f);
    }

    /**
     * Only the glow paint is rebuilt; hardness widens the glow blur and lowers its alpha to 1 −
     * hardness/4 of the opacity.
     */
    public void setGlowStrength(int strength)
    {
        shapeInfo.hardness = strength / 100f;
        refreshGlow();
        invalidate();
    }

    /**
     * Plain brush colour, kept in shapeInfo.colorIndex; its alpha is replaced by the opacity
     * setting when paints are built.
     */
    public int getBrushColor()
    {
        return shapeInfo.colorIndex;
    }

    public void setBrushColor(int color)
    {
        shapeInfo.colorIndex = color;
        applyBrushStyle();
        invalidate();
    }

    private void refreshGlow()
    {
        updateGlowPaint();
    }

    /**
     * Colour of the handle last selected: secondaryColor for start, tertiaryColor for end.
     */
    public int getGradientColor()
    {
        if (startSelected) {
            return shapeInfo.secondaryColor;
        }
        return shapeInfo.tertiaryColor;
    }

    /**
     * Only the selected side changes; with the end handle selected the new colour becomes
     * tertiaryColor and secondaryColor keeps its value.
     */
    public void setGradientColor(int primaryColor)
    {
        int prevSecondary = shapeInfo.secondaryColor;
        int prevTeritiary = shapeInfo.tertiaryColor;

        // Update the appropriate color based on which gradient handle is selected
        int newStart = startSelected ? primaryColor : prevSecondary;
        int newEnd = startSelected ? prevTeritiary : primaryColor;
        setGradientColors(newStart, newEnd);
        invalidate();
    }

    /**
     * startDotPaint and endDotPaint exist only after a gradient layout has run createBrushPaints;
     * the gradient shader picks up the colours on the next drawGradientBrush, which rebuilds it.
     */
    private void setGradientColors(int start, int end) {
        shapeInfo.secondaryColor = start;
        shapeInfo.tertiaryColor = end;
        startDotPaint.setColor(start);
        endDotPaint.setColor(shapeInfo.tertiaryColor);
    }

    /**
     * Neon glow colour, kept in primaryColor; the neon core is always white.
     */
    public int getNeonBrushColor()
    {
        return shapeInfo.primaryColor;
    }

    public void setNeonBrushColor(int color)
    {
        shapeInfo.primaryColor = color;
        applyBrushStyle();
        invalidate();
    }

    /**
     * fadeAmount 0..1 shown as a percentage.
     */
    public int getNeonSpread()
    {
        return (int) (shapeInfo.fadeAmount * 100f);
    }

    /**
     * fadeAmount widens the neon outer blur and lowers its alpha by up to a tenth.
     */
    public void setNeonSpread(int spread)
    {
        shapeInfo.fadeAmount = spread / 100f;
        refreshNeon();
        invalidate();
    }

    private void refreshNeon()
    {
        updateNeonPaint();
    }

    /**
     * Shadow on or off is kept in shapeInfo.dashed.
     */
    public boolean getShadowEnabled()
    {
        return shapeInfo.dashed;
    }

    /**
     * layoutShadow runs even when switching the shadow off, so shadow geometry and paints are
     * refreshed either way.
     */
    public void setShadowEnabled(boolean enabled)
    {
        shapeInfo.dashed = enabled;
        layoutShadow();
        invalidate();
    }

    public int getShadowColor()
    {
        return shapeInfo.shadowColor;
    }

    /**
     * applyBrushStyle rebuilds the shadow paints only while the shadow is on.
     */
    public void setShadowColor(int color)
    {
        shapeInfo.shadowColor = color;
        applyBrushStyle();
        invalidate();
    }

    /**
     * Shadow opacity is kept in cornerRadius, 0..1, and becomes the blurred shadow's alpha.
     */
    public int getShadowOpacity()
    {
        return (int) (shapeInfo.cornerRadius * 100f);
    }

    public void setShadowOpacity(int opacity)
    {
        shapeInfo.cornerRadius = opacity / 100f;
        refreshShadow();
        invalidate();
    }

    /**
     * Shadow spread is kept in spacing; the shadow blur is 40 × spacing + 2 before zoom.
     */
    public int getShadowSpread()
    {
        return (int) (shapeInfo.spacing * 100f);
    }

    public void setShadowSpread(int spread)
    {
        shapeInfo.spacing = spread / 100f;
        refreshShadow();
        invalidate();
    }

    private void refreshShadow()
    {
        updateShadowPaint();
    }

    /**
     * Runs after each drag step: re-projects the handle onto its direction from centerPoint and
     * saves angle and relative length for layoutShadow and drawShadow. Example: shapeExtent 700
     * and a handle dragged 50 px out gives max(50, 100) = 100 and lineWidth about 0.143; dragged
     * 900 px out it gives 700 and lineWidth 1.
     */
    private void updateShadowHandle()
    {
        double deltaY = shadowHandle.y - centerPoint.y;
        double deltaX = shadowHandle.x - centerPoint.x;
        double magnitude = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // Keep the handle between a seventh of the shape extent and the full extent
        int length = (int) magnitude;
        if (length > shapeExtent) {
            length = shapeExtent;
        }
        arrowLength = length < shapeExtent / 7 ? shapeExtent / 7 : length;
        // If the handle lands exactly on centerPoint, magnitude is 0, the ratios are NaN and the
        // int casts give 0, so the handle sits on the center and angle becomes atan2(0, 0) = 0.
        shadowHandle.x = centerPoint.x + ((int) (arrowLength * (deltaX / magnitude)));
        shadowHandle.y = centerPoint.y + ((int) (arrowLength * (deltaY / magnitude)));
        shapeInfo.angle = (float) Math.atan2(deltaY, deltaX);
        shapeInfo.lineWidth = arrowLength / (float) shapeExtent;
    }

    /**
     * Percentage from opacity; the int cast truncates.
     */
    public int getOpacity()
    {
        return getNormalizedOpacityProgress();
    }

    /**
     * Example: progress 50 gives opacity 0.6 and alpha 153. Only brushPaint changes here, and it
     * must already exist; glow and neon paints read opacity again when rebuilt.
     */
    public void setOpacity(int progress)
    {
        // Map progress to the 0.2..1.0 opacity range
        shapeInfo.opacity = opacityFromProgress(progress);
        brushPaint.setAlpha((int) (shapeInfo.opacity * 255));
        invalidate();
    }

    /**
     * Rebuilds the glow as a blurred copy of brushPaint, so it inherits stroke width, style and,
     * for gradient styles, the shader; with a shader only the alpha of the colour set below takes
     * effect. brushPaint must exist.
     */
    private void updateGlowPaint()
    {
        float f = 0.25f;
        float alphaBoost = 1f;
        float multiplier = 10.0f;
        float v = multiplier / (shapeInfo.blurRadius / 0.3f);
        float brushWidth = getBrushThickness();
        // The brush width already contains blurRadius, so the blurRadius terms cancel and
        // glowRadius = 15 × draw width × hardness + 1. A 9 px draw width with hardness 0.5 gives
        // 68.5, which is used as the mask radius. The +1 keeps the blur radius
        // positive when hardness is 0.
        float glowRadius = (v * brushWidth * shapeInfo.hardness / 2.0f) + 1.0f;

        if (glowPaint == null) {
            glowPaint = new Paint();
        }

        glowPaint.set(brushPaint);
        // Alpha factor 1 − hardness/4: hardness 0.5 gives 0.875, so at full opacity the glow alpha
        // is 223.
        f = alphaBoost - (shapeInfo.hardness * f);
        // Opacity passes through the integer progress, so it is stepped: 0.65 becomes progress 56
        // and comes back as 0.648.
        int alpha = (int) (opacityFromProgress(getNormalizedOpacityProgress()) * 255.0f * f);
        // Neon takes the neon colour, every other style the brush colour; both lose their own
        // alpha.
        if (shapeInfo != null && shapeInfo.brushStyle == LayerEnums.ShapeBrushStyleType.BRUSH_NEON) {
            glowPaint.setColor(Color.argb(alpha, Color.red(shapeInfo.primaryColor),
                    Color.green(shapeInfo.primaryColor), Color.blue(shapeInfo.primaryColor)));
        } else {
            glowPaint.setColor(Color.argb(alpha, Color.red(shapeInfo.colorIndex), Color.green(shapeInfo.colorIndex),
                    Color.blue(shapeInfo.colorIndex)));
        }
        glowPaint.setMaskFilter(new BlurMaskFilter(glowRadius, BlurMaskFilter.Blur.NORMAL));
    }

    public String getScreenName()
    {
        return activity.getResources().getString(R.string.ga_doodle_shape);
    }

    /**
     * Stroke width is draw width × blurRadius × 10; 9 px and blurRadius 0.5 give 45 px.
     */
    private float getBrushThickness() {
        return (getDrawBrushWidth() * shapeInfo.blurRadius * 10.0f);
    }

    /**
     * 3 dp scaled by zoom and truncated; with 3 dp at 9 px, zoom 4 gives 36.
     */
    private int getDrawBrushWidth() {
        int dpToPixelsApp = Utils.dpToPixelsApp(3);
        float result = zoom * dpToPixelsApp;
        return (int) result;
    }

    /**
     * A custom shape with fewer than three points is always stroked, whatever solid says.
     */
    private Paint.Style getFillType() {
        if (hasTooFewPoints()) {
            return Paint.Style.STROKE;
        }
        if (shapeInfo.solid) {
            return Paint.Style.FILL;
        }
        return Paint.Style.STROKE;
    }

    /**
     * Inverse of opacityFromProgress, truncated: opacity 0.2 gives 0 and 0.6 gives 50.
     */
    private int getNormalizedOpacityProgress() {
        return (int) ((shapeInfo.opacity - 0.2f) * 100f / 0.8f);
    }

    /**
     * Rebuilds shapePath in zoomed view coordinates. A point shape is joined by buildCustomPath,
     * shrunk about its own center when its larger side exceeds half the view width, then moved so
     * its bounds center is the view center; a resource shape comes from VectorLoader with half and
     * a quarter of the zoomed view size as arguments.
     */
    private void getShapePath()
    {
        shapePath = new Path();
        if (shape != null) {
            Path customShapePath = buildCustomPath(shape.getPoints());
            if (customShapePath != null) {
                shapePath.addPath(customShapePath);
            }

            RectF rectF = new RectF();
            shapePath.computeBounds(rectF, false);
            int mag = (int) Math.max(rectF.right - rectF.left, rectF.bottom - rectF.top);
            float magHalf = getViewWidth() / 2;
            float f = 1.0f;
            float f1 = 1.0f;
            // Example: view width 918 and a 600 px side: 600 > 459, so the factor is 0.85 × 918 /
            // 1200, about 0.650, and the side becomes about 390 px, 0.425 of the view. Sides up to
            // half the view keep their size.
            if (mag > magHalf) {
                float viewWidth = getViewWidth();
                float f2 = 0.85f * viewWidth / (mag * 2.0f);
                f1 = f2;
            }
            f = f1;
            if (f < 1.0f) {
                Matrix matrix = new Matrix();
                float f2 = (rectF.left + rectF.right) / 2.0f;
                float f3 = (rectF.top + rectF.bottom) / 2.0f;
                matrix.setScale(f, f, f2, f3);
                shapePath.transform(matrix);
                if (shape != null) {
                    shape.copyScaledFrom(shape, f);
                }
            }
            RectF rectF2 = new RectF();
            shapePath.computeBounds(rectF2, false);
            Matrix matrix = new Matrix();
            float f2 = (rectF2.left + rectF2.right) / 2.0f;
            float f3 = (rectF2.top + rectF2.bottom) / 2.0f;
            // Centring comes after scaling, so the scale pivot does not change where the shape
            // ends up.
            matrix.setTranslate(getViewWidth() / 2 - f2, getViewHeight() / 2 - f3);
            shapePath.transform(matrix);
        } else {
            ShapeInfo info = shapeInfo;
            // The resource id is the catalogue entry's position for the current styleType.
            int drawableResId = FilterCatalog.getShapeMode(activity, info.styleType).getPosition();
            shapePath = VectorLoader.getInstance()
                    .getPath(drawableResId, getViewWidth() / 2, getViewHeight() / 2, getViewWidth() /
                                    4,
                            getViewHeight() / 4, false);
        }
        // The rounded flag closes the last contour back to its start.
        if (shapeInfo.rounded) {
            shapePath.close();
        }
    }

    private int getViewHeight() {
        return (int) (zoom * viewHeight);
    }

    private int getViewWidth() {
        return (int) (zoom * viewWidth);
    }

    /**
     * Keeps the photo's size for onSizeChanged's scale ratios; the bitmap must not be null.
     */
    public ShapeBrushView withBitmap(Bitmap bitmap)
    {
        sourceBitmap = bitmap;

        TouchMode touchMode;
        touchMode = TouchMode.TOUCH_PAN;
        if (PurchaseManager.getInstance().hasPurchased()) {
            touchMode = TouchMode.TOUCH_MAGIC_ERASE;
        } else {
            touchMode = TouchMode.MANUAL_ERASE_MODE;
        }
        // Read by onSizeChanged, so these only count if set before the view is sized.
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        return this;
    }

    /**
     * Draws nothing until styleType is set. The path is rebuilt every frame, but handles and
     * gradient geometry come from the last style rebuild.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (shapeInfo.styleType == null) {
            return;
        }
        getShapePath();
        drawShadow(canvas);
        drawGradientBrush(canvas);
        drawBrush(canvas);
        // The shadow overlay is drawn only when the shadow button is chosen and the shadow is on;
        // otherwise the gradient overlay is considered.
        if (selectedButton != FilterCreater.FilterType.SHAPE_EFFECT_SHADOW || !shapeInfo.dashed) {
            FilterCreater.FilterType filterType = selectedButton;
            // Returns unless a colour-gradient button is active and the brush is a linear or
            // radial gradient; the two need not match, so the linear button also shows radial
            // handles.
            if (filterType != FilterCreater.FilterType.SHAPE_COLOR_LINEAR &&
                    filterType !=
                    FilterCreater.FilterType.SHAPE_COLOR_RADIAL
                    ||
                    (shapeInfo.brushStyle != LayerEnums.ShapeBrushStyleType.BRUSH_COLOR_GRADIENT &&
                            (shapeInfo.brushStyle !=
                                    LayerEnums.ShapeBrushStyleType.BRUSH_COLOR_RADIAL_GRADIENT))) {
                return;
            }
            // Handle line and dots: 2-unit dots filled with each colour, a 2.1-unit white outline
            // and a 3-unit ring round the selected handle; with unitSize 9 px that is 18, 18.9 and
            // 27 px radii.
            canvas.drawLine((float) handleStart.x, (float) handleStart.y, (float) handleEnd.x, (float) handleEnd.y,
                    handlePaint);
            canvas.drawCircle((float) handleStart.x, (float) handleStart.y, unitSize * 2.0f, startDotPaint);
            canvas.drawCircle((float) handleEnd.x, (float) handleEnd.y, unitSize * 2.0f, endDotPaint);
            canvas.drawCircle((float) handleStart.x, (float) handleStart.y, unitSize * 2.1f, handlePaint);
            canvas.drawCircle((float) handleEnd.x, (float) handleEnd.y, unitSize * 2.1f, handlePaint);

            if (startSelected) {
                canvas.drawCircle((float) handleStart.x, (float) handleStart.y, unitSize * 3.0f, handlePaint);
            } else {
                canvas.drawCircle((float) handleEnd.x, (float) handleEnd.y, unitSize * 3.0f, handlePaint);
            }
        } else {
            // The ring of radius arrowLength shows the handle's current reach; the dot uses
            // shadowPaint in the full shadow colour.
            canvas.drawCircle((float) centerPoint.x, (float) centerPoint.y, arrowLength, shadowRingPaint);
            float dpToPixelsApp = unitSize * 3;
            canvas.drawCircle((float) shadowHandle.x, (float) shadowHandle.y, dpToPixelsApp, shadowPaint);
            float f2 = unitSize * 3.1f;
            canvas.drawCircle((float) shadowHandle.x, (float) shadowHandle.y, f2, handlePaint);
        }
    }

    /**
     * In square layout the view is 0.85 of the screen width on both sides, ignoring the parent's
     * measure specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (squareLayout) {
            int width = (int) (0.85f * Utils.getScreenWidth(activity));
            setMeasuredDimension(width, width);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        int pl = getPaddingLeft() + getPaddingRight();
        int pt = getPaddingTop() + getPaddingBottom();
        int vw = (int) (w - pl);
        int vh = (int) (h - pt);
        // Both sides take the padded height, capped at the screen width.
        if (squareLayout) {
            if (vh < Utils.getScreenWidth(activity)) {
                viewWidth = vh;
                viewHeight = vh;
            } else {
                viewWidth = Utils.getScreenWidth(activity);
                viewHeight = Utils.getScreenWidth(activity);
            }
        } else {
            viewWidth = vw;
            viewHeight = vh;
        }
        scaleUtils.setViewDimen(viewWidth, viewHeight, bitmapWidth, bitmapHeight);
        // Scale Square picture to current view size
        scaleY = scaleX = Math.max(scaleX = (float) bitmapWidth / (float) viewWidth,
                scaleY = (float) bitmapHeight / (float) viewHeight);
        // Paints and handle layouts are rebuilt from shapePath as last built; the next onDraw
        // rebuilds the path itself for the new size.
        redraw();
    }

    /**
     * Glow pass, only when glow is on: neon draws the glow beneath a second white core pass, other
     * styles draw brushPaint again and lay the glow over it.
     */
    private void drawBrush(Canvas canvas) {
        if (shapeInfo.mirrored) {
            if (shapeInfo.brushStyle == LayerEnums.ShapeBrushStyleType.BRUSH_NEON) {
                canvas.drawPath(shapePath, glowPaint);
                canvas.drawPath(shapePath, brushPaint);
                return;
            }
            canvas.drawPath(shapePath, brushPaint);
            canvas.drawPath(shapePath, glowPaint);
        }
    }

    /**
     * Offsets a copy of the path toward shapeInfo.angle by a sixth of lineWidth × shapeExtent,
     * which is about arrowLength. Example: arrowLength 300 at angle 0 moves it by (50, 0).
     * layoutShadow must have run for the paint and extent.
     */
    private void drawShadow(Canvas canvas)
    {
        if (shapeInfo.dashed) {
            Path shadowPath = new Path(shapePath);
            shadowPath.offset(
                    (int) (Math.cos(shapeInfo.angle) * shapeExtent * shapeInfo.lineWidth) / 6,
                    (int) (Math.sin(shapeInfo.angle) * shapeExtent * shapeInfo.lineWidth) / 6);
            canvas.drawPath(shadowPath, shadowBlurPaint);
        }
    }

    /**
     * Draws the main fill for the current style, rebuilding gradient shaders from the handle
     * positions on every call; styles outside the switch draw nothing here.
     */
    private void drawGradientBrush(Canvas canvas)
    {
        Paint.Style style = getFillType();
        brushPaint.setStyle(style);
        switch (shapeInfo.brushStyle) {
            case BRUSH_NORMAL:
                canvas.drawPath(shapePath, brushPaint);
                break;
            case BRUSH_COLOR_GRADIENT:
                // On the line from gradientStart to gradientEnd, 2R long, handleStart sits at (R −
                // startDist)/(2R) and handleEnd at (R + endDist)/(2R). With R 400, startDist 200
                // and endDist 100, secondaryColor fills 0..0.25, blends to tertiaryColor at 0.625
                // and holds to 1. Both stops are clamped to 0..1.
                float startDist = (float) Math.sqrt(
                        (handleStart.x - center.x) * (handleStart.x - center.x) + (handleStart.y - center.y) *
                                (handleStart.y - center.y));
                float endDist = (float) Math.sqrt(
                        (handleEnd.x - center.x) * (handleEnd.x - center.x) + (handleEnd.y - center.y) *
                                (handleEnd.y - center.y));
                float positionRatio = ((gradientRadius - startDist) / (gradientRadius + gradientRadius));
                float startPos = positionRatio < 0.0f ? 0.0f : positionRatio;
                LinearGradient linearGradient = new LinearGradient((float) gradientStart.x, (float) gradientStart.y,
                        (float) gradientEnd.x, (float) gradientEnd.y,
                        new int[] {
                                this.shapeInfo.secondaryColor, this.shapeInfo.secondaryColor,
                                this.shapeInfo.tertiaryColor, this.shapeInfo.tertiaryColor
                        }, new float[] {
                        0.0f, startPos, (endDist + gradientRadius) / (gradientRadius + gradientRadius) > 1.0f ?
                        1.0f : (endDist +
                                gradientRadius) / (gradientRadius + gradientRadius), 1.0f
                }, Shader.TileMode.CLAMP);
                brushPaint.setShader(linearGradient);
                canvas.drawPath(shapePath, brushPaint);
                break;
            // Coloured blurred neonPaint first, white blurred core on top.
            case BRUSH_NEON:
                canvas.drawPath(shapePath, neonPaint);
                canvas.drawPath(shapePath, brushPaint);
                break;
            case BRUSH_COLOR_RADIAL_GRADIENT:
                float startDist2 = (float) Math.sqrt(
                        (handleStart.x - center.x) * (handleStart.x - center.x) + (handleStart.y - center.y) *
                                (handleStart.y - center.y));
                float endDist2 = (float) Math.sqrt((handleEnd.x - center.x) * (handleEnd.x - center.x) +
                        (handleEnd.y - center.y) * (handleEnd.y - center.y));
                // The distance ratio picks the layout: if the start is farther, the radius is
                // startDist2 with tertiaryColor solid to the end handle and blending to
                // secondaryColor at the rim; otherwise the radius is endDist2 with secondaryColor
                // solid to the ratio, then blending to tertiaryColor. Example: 100 and 300 give a
                // 300 px radius, solid to 0.333. CLAMP repeats the rim colour outside.
                float pos = (startDist2 / endDist2);
                if (pos > 1.0f) {
                    RadialGradient radialGradient = new RadialGradient((float) center.x, (float) center.y,
                            startDist2,
                            new int[] {
                                    this.shapeInfo.tertiaryColor, this.shapeInfo.tertiaryColor,
                                    this.shapeInfo.secondaryColor
                            }, new float[] {
                            0.0f, endDist2 / startDist2, 1.0f
                    }, Shader.TileMode.CLAMP);
                    brushPaint.setShader(radialGradient);
                    canvas.drawPath(shapePath, brushPaint);
                    break;
                } else {
                    RadialGradient radialGradient = new RadialGradient((float) center.x, (float) center.y,
                            endDist2,
                            new int[] {
                                    this.shapeInfo.secondaryColor, this.shapeInfo.secondaryColor,
                                    this.shapeInfo.tertiaryColor
                            }, new float[] {0.0f, pos, 1.0f}, Shader.TileMode.CLAMP);
                    brushPaint.setShader(radialGradient);
                    canvas.drawPath(shapePath, brushPaint);
                    break;
                }
        }
        // The glow is rebuilt after every fill so it copies the latest brushPaint and shader, even
        // while glow is off.
        refreshGlow();
    }

    /**
     * Returns null for non-custom styles, which adds nothing to the path.
     */
    private Path buildCustomPath(ArrayList<Point> arrayList)
    {
        if (shapeInfo.styleType == LayerEnums.ShapeStyleType.SHAPE_STYLE_CUSTOM_SPLINE) {
            return VectorLoader.smoothCurvePath(arrayList);
        }
        if (shapeInfo.styleType == LayerEnums.ShapeStyleType.SHAPE_STYLE_CUSTOM_LINE) {
            return VectorLoader.linePath(arrayList);
        }
        return null;
    }

    /**
     * Starts from ShapeInfo's own conversion and attaches the point shape and undo history only
     * when present, so toMetadata's values for them stay when these are null.
     */
    public Metadata getMetadataFromShapeInfo()
    {
        ShapeMetadata metadata = shapeInfo.toMetadata();
        if (shape != null) {
            metadata.shape = shape;
        }
        if (undoRedoTasks != null) {
            metadata.undoRedoTasks = undoRedoTasks;
        }
        return metadata;
    }

    /**
     * Maps progress 0..100 to opacity 0.2..1.0: 0 gives 0.2, 50 gives 0.6, 100 gives 1.0.
     */
    private float opacityFromProgress(int i)
    {
        return (i / 100f * 0.8f) + 0.2f;
    }

    /**
     * Pinch listener that scales the brush size kept in shapeInfo.blurRadius.
     */
    private class ScaleGestureHandler
            extends TwoFingerGestureDetector.EmptyGestureListener
    {
        private Vector2D pointerVector;

        private ScaleGestureHandler()
        {
            pointerVector = new Vector2D();
        }

        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector)
        {
            pointerVector.set(detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScale(TwoFingerGestureDetector detector)
        {
            // Example: blurRadius 0.5 and factor 1.5 give 0.75, a 67.5 px brush at a 9 px draw
            // width; results are held within 0.1..maxBrushScale.
            float scale = shapeInfo.blurRadius * detector.getScaleFactor();
            if (scale > maxBrushScale) {
                scale = maxBrushScale;
            } else if (scale < 0.1f) {
                scale = 0.1f;
            }
            shapeInfo.blurRadius = scale;
            applyStrokeWidth(shapeInfo.blurRadius);
            // Every style in applyBrushStyle's switch then creates a new brushPaint from the new
            // blurRadius, with matching blur radii.
            applyBrushStyle();
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(TwoFingerGestureDetector detector)
        {
            super.onScaleEnd(detector);

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return true;
        }
    }

    /**
     * Central rebuild: the style's paint, plus center, handles and gradientRadius from shapePath
     * for gradients, then glow and shadow while on. Glow must follow the brush because it copies
     * brushPaint.
     */
    private void applyBrushStyle()
    {
        switch (shapeInfo.brushStyle) {
            case BRUSH_NORMAL:
                updateNormalPaint();
                break;
            case BRUSH_COLOR_GRADIENT:
                layoutLinearGradient();
                break;
            case BRUSH_NEON:
                updateNeonPaint();
                break;
            case BRUSH_COLOR_RADIAL_GRADIENT:
                layoutRadialGradient();
                break;
        }
        if (shapeInfo.mirrored) {
            updateGlowPaint();
        }
        if (shapeInfo.dashed) {
            layoutShadow();
        }
    }

    /**
     * brushPaint gets no colour here; drawGradientBrush sets the gradient shader before drawing.
     * Dot paints take the current gradient colours.
     */
    private void createBrushPaints() {
        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushPaint.setDither(true);
        brushPaint.setStyle(getFillType());
        float brushWidth = getBrushThickness();
        brushPaint.setStrokeWidth(brushWidth);
        startDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        startDotPaint.setColor(shapeInfo.secondaryColor);
        startDotPaint.setStyle(Paint.Style.FILL);
        endDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        endDotPaint.setColor(shapeInfo.tertiaryColor);
        endDotPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Places the gradient line and handles from the path bounds, the saved angle offsetX and the
     * ratios scaleX (start) and scaleY (end). Example: 400 × 300 bounds give gradientRadius 400;
     * with offsetX 0, scaleX 0.5 and scaleY 0.25, gradientStart is 400 px left of center,
     * gradientEnd 400 px right, handleStart 200 px left and handleEnd 100 px right. Nothing is
     * built while shapePath is null.
     */
    private void layoutLinearGradient()
    {
        if (shapePath != null) {
            RectF rectF = new RectF();
            shapePath.computeBounds(rectF, false);
            Point point = new Point((rectF.left + rectF.right) / 2.0f, (rectF.top + rectF.bottom) / 2.0f);
            int centerX = (int) point.x;
            int centerY = (int) point.y;
            this.center = new Point(centerX, centerY);
            float maxRadius = ((float) (centerX - rectF.left) > (float) (centerY - rectF.top) ? (float) (centerX -
                    rectF.left) : (float) (centerY - rectF.top)
            );
            gradientRadius = maxRadius * 2.0f;
            int diameter = (int) gradientRadius;
            int radius = (int) (shapeInfo.scaleX * diameter * Math.cos(shapeInfo.offsetX));
            int y = (int) (shapeInfo.scaleX * diameter * Math.sin(shapeInfo.offsetX));
            int x = (int) (shapeInfo.scaleY * diameter * Math.cos(shapeInfo.offsetX));
            int y2 = (int) (diameter * shapeInfo.scaleY * Math.sin(shapeInfo.offsetX));
            int x2 = (int) (Math.cos(shapeInfo.offsetX) * diameter);
            int offsetY = (int) (diameter * Math.sin(shapeInfo.offsetX));
            gradientStart = new Point(center.x - x2, center.y - offsetY);
            gradientEnd = new Point(center.x + x2, center.y + offsetY);
            handleStart = new Point(center.x - radius, center.y - y);
            handleEnd = new Point(center.x + (x), center.y + y2);
            createBrushPaints();
        }
    }

    /**
     * Builds the white core, blurred by an eighth of its width but at least 2 dp × zoom, and
     * neonPaint, a copy in the neon colour with a wider blur. Example: a 45 px width gives 45/8 =
     * 5, so if 2 dp is 6 px the 6 px minimum wins.
     */
    private void updateNeonPaint() {
        shapeInfo.brushStyle = LayerEnums.ShapeBrushStyleType.BRUSH_NEON;
        float brushWidth = getBrushThickness();
        // As with the glow, blurRadius cancels: neonRadius = 18 × draw width × fadeAmount.
        // Example: 9 px draw width, blurRadius 0.5 (a 45 px brush) and fadeAmount 1 give an outer
        // blur of 162 / 2 + 22.5, which is 103.5.
        float neonRadius = 6 / (shapeInfo.blurRadius / 0.3f) * brushWidth * shapeInfo.fadeAmount;
        float innerGlow = brushWidth * 0.5f;
        float blurRadius = (neonRadius / 2) + innerGlow;
        float outerGlow = blurRadius;
        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushPaint.setDither(true);
        brushPaint.setColor(Color.argb(255, 255, 255, 255));
        brushPaint.setStyle(getFillType());
        brushPaint.setStrokeWidth(brushWidth);
        int min_blur = (int) (Utils.dpToPixelsApp((int) 2) * zoom);
        int blur = (int) brushWidth / 8;
        if (blur < min_blur) {
            blur = min_blur;
        }
        brushPaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        // fadeAmount 1 at full opacity gives 255 × 0.9, so alpha 229.
        float opacity = 1f - (0.1f * shapeInfo.fadeAmount);
        int alpha = (int) (255 * opacityFromProgress(getNormalizedOpacityProgress()) * opacity);
        neonPaint = new Paint();
        neonPaint.set(brushPaint);
        neonPaint.setDither(true);
        neonPaint.setAntiAlias(true);
        neonPaint.setColor(Color.argb(alpha, Color.red(shapeInfo.primaryColor),
                Color.green(shapeInfo.primaryColor), Color.blue(shapeInfo.primaryColor)));
        neonPaint.setMaskFilter(new BlurMaskFilter(outerGlow, BlurMaskFilter.Blur.NORMAL));
    }

    /**
     * Solid brush in colorIndex's RGB, with alpha from the opacity setting instead of the colour's
     * own.
     */
    private void updateNormalPaint()
    {
        shapeInfo.brushStyle = LayerEnums.ShapeBrushStyleType.BRUSH_NORMAL;
        float brushWidth = getBrushThickness();
        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushPaint.setDither(true);
        int alpha = (int) (opacityFromProgress(getNormalizedOpacityProgress()) * 255.0f);
        brushPaint.setColor(Color.argb(alpha, Color.red(shapeInfo.colorIndex),
                Color.green(shapeInfo.colorIndex), Color.blue(shapeInfo.colorIndex)));
        brushPaint.setStyle(getFillType());
        brushPaint.setStrokeWidth(brushWidth);
    }

    /**
     * Same center and gradientRadius as the linear layout; both handles sit straight below center,
     * as screen y grows downward, at skewX and alpha times gradientRadius. Example: gradientRadius
     * 400 and skewX 0.25 put handleStart 100 px below center.
     */
    private void layoutRadialGradient()
    {
        if (shapePath != null) {
            RectF rectF = new RectF();
            shapePath.computeBounds(rectF, false);
            Point point =
                    new Point((rectF.left + rectF.right) / 2.0f, (rectF.top + rectF.bottom) / 2.0f);
            int centerX = (int) point.x;
            int centerY = (int) point.y;
            Point point2 = new Point(centerX, centerY);
            this.center = point2;
            gradientRadius = ((float) (centerX - rectF.left) > (float) (centerY - rectF.top) ?
                    (float)
                            (centerX - rectF.left) : (float) (centerY - rectF.top)) * 2.0f;
            int diameter = (int) gradientRadius;
            handleStart = new Point(point2.x, point2.y + shapeInfo.skewX * diameter);
            handleEnd = new Point(center.x, center.y + shapeInfo.alpha * diameter);
            createBrushPaints();
        }
    }

    /**
     * shadowPaint fills the handle dot in the full shadow colour; shadowBlurPaint draws the offset
     * copy in shadow RGB at opacity cornerRadius, styled and sized like the brush so outlines cast
     * outline shadows. Blur is (40 × spacing + 2) × zoom: spacing 0.5 at zoom 4 gives 88.
     */
    private void updateShadowPaint() {
        float blurRadius = 40 * shapeInfo.spacing;
        float shadowRadius = blurRadius + 2.0f;
        int alpha = (int) (shapeInfo.cornerRadius * 255.0f);
        int shadowColor = Color.argb(alpha, Color.red(shapeInfo.shadowColor), Color.green(shapeInfo.shadowColor),
                Color.blue(shapeInfo.shadowColor));
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(shapeInfo.shadowColor);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowBlurPaint = new Paint();
        shadowBlurPaint.setStyle(getFillType());
        shadowBlurPaint.setColor(Color.argb(alpha, Color.red(shadowColor), Color.green(shadowColor),
                Color.blue(shadowColor)));
        float brushWidth = getBrushThickness();
        shadowBlurPaint.setStrokeWidth(brushWidth);
        shadowBlurPaint.setMaskFilter(new BlurMaskFilter(shadowRadius * zoom, BlurMaskFilter.Blur.NORMAL));
    }

    /**
     * Measures the path for centerPoint and shapeExtent, then places shadowHandle from the saved
     * angle and lineWidth. Example: 400 × 300 bounds give shapeExtent 400; lineWidth 0.25 at angle
     * π/4 gives arrowLength 100 and the handle about (70, 70) from center.
     */
    private void layoutShadow()
    {
        RectF rectF = new RectF();
        shapePath.computeBounds(rectF, false);
        Point point = new Point((rectF.left + rectF.right) / 2.0f, (rectF.top + rectF.bottom) / 2.0f);
        int centerX = (int) point.x;
        int centerY = (int) point.y;
        this.centerPoint = new Point(centerX, centerY);
        float radius = (
                (float) (centerX - rectF.left) > (float) (centerY - rectF.top) ? (float) (centerX - rectF.left) :
                        (float) (centerY - rectF.top)
        );
        shapeExtent = (int) (radius * 2);
        arrowLength = (int) (shapeInfo.lineWidth * shapeExtent);
        int x = (int) (Math.cos(shapeInfo.angle) * arrowLength);
        int y = (int) (Math.sin(shapeInfo.angle) * arrowLength);
        shadowHandle = new Point(centerX + x, centerY + y);
        updateShadowPaint();
    }

    /**
     * Drags one linear handle freely: the other is mirrored through center at its captured
     * distance, the gradient line turns with them, and angle and distance ratios go back into
     * shapeInfo. Returns true for every event.
     */
    private boolean onLinearGradientTouch(View view, MotionEvent event)
    {
        // ANDing getAction with getActionMasked leaves the masked action, without pointer-index
        // bits.
        int actionMasked = event.getAction() & event.getActionMasked();
        switch (actionMasked) {
            // A second finger ends handle dragging until the next ACTION_DOWN; the pinch detector
            // takes over.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchActive = false;
                break;
            case MotionEvent.ACTION_DOWN: {
                touchActive = true;
                touchX = event.getX();
                touchY = event.getY();
                shadowHandleTouched = false;
                activePointerId = event.getPointerId(0);
                double dx = touchX - handleStart.x;
                double dy = touchY - handleStart.y;
                double dxEnd = touchX - handleEnd.x;
                double dyEnd = touchY - handleEnd.y;
                float distStart = (float) Math.sqrt(dx * dx + dy * dy);
                float distEnd = (float) Math.sqrt(dxEnd * dxEnd + dyEnd * dyEnd);
                handleTouched = false;
                // The nearer handle wins when both are in reach; a touch away from both leaves
                // handleTouched false and moves nothing.
                if (distStart < touchThreshold || distEnd < touchThreshold) {
                    startSelected = distStart < distEnd;
                    handleTouched = true;
                    dx = handleStart.x - center.x;
                    dy = handleStart.y - center.y;
                    startInitialDistance = (float) Math.sqrt(dx * dx + dy * dy);
                    dxEnd = handleEnd.x - center.x;
                    dyEnd = handleEnd.y - center.y;
                    endInitialDistance = (float) Math.sqrt(dxEnd * dxEnd + dyEnd * dyEnd);
                    if (gradientHandleListener != null) {
                        gradientHandleListener.onHandleSelected(!startSelected ? 1 : 0);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!touchActive) return true;
                int pointerIndex = event.findPointerIndex(activePointerId);
                // The followed pointer is not in this event, so only a redraw happens.
                if (pointerIndex == -1) {
                    invalidate();
                    return true;
                }
                int rawX = (int) event.getX(pointerIndex);
                int rawY = (int) event.getY(pointerIndex);
                if (handleTouched) {
                    // Deltas are measured from the last handled position; touchX and touchY
                    // advance only while a handle is dragged.
                    int moveX = rawX - (int) touchX;
                    int moveY = rawY - (int) touchY;
                    if (startSelected) {
                        // Moving start handle
                        int newX = (int) (handleStart.x + moveX);
                        int newY = (int) (handleStart.y + moveY);
                        float distStart = (float) Math.sqrt(
                                (newX - center.x) * (newX - center.x) + (newY - center.y) * (newY - center.y));
                        float dy = (float) (newY - center.y);
                        float dx = (float) (newX - center.x);
                        float len = (float) Math.sqrt(dx * dx + dy * dy);
                        float dirY = dy / len;
                        float dirX = dx / len;
                        float radius = gradientRadius;
                        // Pulls the point back along its direction onto the gradientRadius circle;
                        // with radius 400, a point 500 px out moves 100 px inward.
                        if (distStart > radius) {
                            newX = (int) (newX - (distStart - radius) * dirX);
                            newY = (int) (newY - (distStart - radius) * dirY);
                        }
                        handleStart.x = newX;
                        handleStart.y = newY;
                        handleEnd.x = center.x - (int) (endInitialDistance * dirX);
                        handleEnd.y = center.y - (int) (endInitialDistance * dirY);
                        gradientEnd.x = center.x - (int) (radius * dirX);
                        gradientEnd.y = center.y - (int) (radius * dirY);
                        gradientStart.x = center.x + (int) (dirX * radius);
                        gradientStart.y = center.y + (int) (radius * dirY);
                        // offsetX points from center toward the end side, the angle
                        // layoutLinearGradient expects; scaleX is the start distance over
                        // gradientRadius, at most 1.
                        shapeInfo.offsetX = (float) (Math.atan2(dy, dx) + Math.PI);
                        shapeInfo.scaleX = distStart / gradientRadius > 1 ? 1 : distStart / gradientRadius;
                    } else {
                        // Moving end handle
                        int newX = (int) (handleEnd.x + moveX);
                        int newY = (int) (handleEnd.y + moveY);
                        float distEnd = (float) Math.sqrt(
                                (newX - center.x) * (newX - center.x) + (newY - center.y) * (newY - center.y));
                        float dy = (float) (newY - center.y);
                        float dx = (float) (newX - center.x);
                        float len = (float) Math.sqrt(dx * dx + dy * dy);
                        float dirY = dy / len;
                        float dirX = dx / len;
                        float radius = gradientRadius;
                        if (distEnd > radius) {
                            newX = (int) (newX - (distEnd - radius) * dirX);
                            newY = (int) (newY - (distEnd - radius) * dirY);
                        }
                        handleEnd.x = newX;
                        handleEnd.y = newY;
                        handleStart.x = center.x - (int) (startInitialDistance * dirX);
                        handleStart.y = center.y - (int) (startInitialDistance * dirY);
                        gradientStart.x = center.x - (int) (radius * dirX);
                        gradientStart.y = center.y - (int) (radius * dirY);
                        gradientEnd.x = center.x + (int) (dirX * radius);
                        gradientEnd.y = center.y + (int) (radius * dirY);
                        // Here offsetX is the end handle's own direction and scaleY its distance
                        // ratio.
                        shapeInfo.offsetX = (float) Math.atan2(dy, dx);
                        shapeInfo.scaleY = distEnd / gradientRadius > 1.0f ? 1.0f : distEnd / gradientRadius;
                    }
                    touchX = rawX;
                    touchY = rawY;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_UP:
                if (!touchActive) return true;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (!touchActive) return true;
        }
        invalidate();
        return true;
    }

    /**
     * Like the linear handler, but each handle moves on its own, only vertically and only below
     * center; horizontal movement is ignored.
     */
    private boolean onRadialGradientTouch(View view, MotionEvent event)
    {
        int actionMasked = event.getAction() & event.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_POINTER_DOWN:
                touchActive = false;
                break;
            case MotionEvent.ACTION_DOWN: {
                touchActive = true;
                touchX = event.getX();
                touchY = event.getY();
                shadowHandleTouched = false;
                activePointerId = event.getPointerId(0);
                double dx = touchX - handleStart.x;
                double dy = touchY - handleStart.y;
                double dxEnd = touchX - handleEnd.x;
                double dyEnd = touchY - handleEnd.y;
                float distStart = (float) Math.sqrt(dx * dx + dy * dy);
                float distEnd = (float) Math.sqrt(dxEnd * dxEnd + dyEnd * dyEnd);
                handleTouched = false;
                if (distStart < touchThreshold || distEnd < touchThreshold) {
                    startSelected = distStart < distEnd;
                    handleTouched = true;
                    if (gradientHandleListener != null) {
                        gradientHandleListener.onHandleSelected(!startSelected ? 1 : 0);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!touchActive) return true;
                int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    invalidate();
                    return true;
                }
                int rawX = (int) event.getX(pointerIndex);
                int rawY = (int) event.getY(pointerIndex);
                if (handleTouched) {
                    int moveY = rawY - (int) touchY;
                    if (startSelected) {
                        // Moving start handle
                        int newY = (int) (handleStart.y + moveY);
                        // Offsets beyond gradientRadius are pulled back to it; the start handle
                        // may rest on center, the end handle must stay strictly below. A rejected
                        // move keeps the old y and the ratio is recomputed from it.
                        float distance = (int) (newY - center.y);
                        if (distance > gradientRadius) {
                            newY -= (distance - gradientRadius);
                        }
                        if (newY >= center.y) {
                            handleStart.y = newY;
                        }
                        // Example: gradientRadius 400 and the handle 150 px below center give
                        // 0.375.
                        shapeInfo.skewX = ((float) (handleStart.y - center.y)) / gradientRadius;
                    } else {
                        // Moving end handle
                        int newY = (int) (handleEnd.y + moveY);
                        float distance = (int) (newY - center.y);
                        if (distance > gradientRadius) {
                            newY -= (distance - gradientRadius);
                        }
                        if (newY > center.y) {
                            handleEnd.y = newY;
                        }
                        shapeInfo.alpha = ((float) (handleEnd.y - center.y)) / gradientRadius;
                    }
                    touchX = rawX;
                    touchY = rawY;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                if (!touchActive) return true;
                break;
            case MotionEvent.ACTION_UP:
                if (!touchActive) return true;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Drags the shadow handle: each move adds the finger delta, then updateShadowHandle clamps it
     * and saves angle and length. Unlike the gradient handlers it redraws only after moves; it
     * returns true for every event.
     */
    private boolean onShadowTouch(View view, MotionEvent event)
    {
        int actionMasked = event.getAction() & event.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_POINTER_DOWN:
                touchActive = false;
                break;
            case MotionEvent.ACTION_DOWN: {
                touchActive = true;
                touchX = event.getX();
                touchY = event.getY();
                shadowHandleTouched = false;
                activePointerId = event.getPointerId(0);
                double dx = touchX - shadowHandle.x;
                double dy = touchY - shadowHandle.y;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                if (distance < touchThreshold) {
                    shadowHandleTouched = true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!touchActive) return true;
                int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    return true;
                }
                int rawX = (int) event.getX(pointerIndex);
                int rawY = (int) event.getY(pointerIndex);
                if (shadowHandleTouched) {
                    int moveX = rawX - (int) touchX;
                    int moveY = rawY - (int) touchY;
                    shadowHandle.x += moveX;
                    shadowHandle.y += moveY;
                    touchX = rawX;
                    touchY = rawY;
                    updateShadowHandle();
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_UP:
                if (!touchActive) return true;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        return true;
    }

    /**
     * True for the two point-based styles, whose outline comes from shape instead of a resource.
     */
    public boolean isCustomShape()
    {
        return (shapeInfo.styleType == LayerEnums.ShapeStyleType.SHAPE_STYLE_CUSTOM_LINE ||
                shapeInfo.styleType == LayerEnums.ShapeStyleType.SHAPE_STYLE_CUSTOM_SPLINE);
    }

    public boolean isFilled() {
        if (shapeInfo != null) {
            return shapeInfo.solid;
        }
        return false;
    }

    /**
     * Every event reaches the pinch detector first, so resizing works in every mode; the detector
     * exists whenever this listener is registered. A quick tap toggles fill, except when a handle
     * handler ran and its ACTION_DOWN grabbed a handle; styles without handles toggle on any quick
     * tap.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        scaleDetector.onTouchEvent(event);
        if (selectedButton != FilterCreater.FilterType.SHAPE_EFFECT_SHADOW) {
            boolean isTap = isTap(view, event);
            boolean touchResult = false;
            switch (shapeInfo.brushStyle) {
                case BRUSH_COLOR_GRADIENT:
                    touchResult = onLinearGradientTouch(view, event);
                    break;
                case BRUSH_COLOR_RADIAL_GRADIENT:
                    touchResult = onRadialGradientTouch(view, event);
                    break;
            }
            if (isTap && !(handleTouched && touchResult)) {
                toggleFilled();
            }
        } else {
            boolean isTap = isTap(view, event);
            boolean touchResult = onShadowTouch(view, event);
            if (isTap && !(shadowHandleTouched && touchResult)) {
                toggleFilled();
            }
        }
        return true;
    }

    /**
     * Null points count as enough; only a custom shape with 0 to 2 points qualifies.
     */
    public boolean hasTooFewPoints()
    {
        return (isCustomShape() && shape != null && shape.getPoints() != null &&
                shape.getPoints().size() < 3);
    }

    /**
     * Read by attachTouch, so call this first.
     */
    public ShapeBrushView withInteractive(boolean interactive)
    {
        this.interactive = interactive;
        return this;
    }

    /**
     * Registers this view as its own touch listener with a pinch detector unless interactive is
     * set, then posts redrawBrush to the main looper so paints are built after the current
     * main-thread work.
     */
    public ShapeBrushView attachTouch()
    {
        if (!interactive) {
            setOnTouchListener(this);
            scaleDetector = new TwoFingerGestureDetector(activity,
                    new ScaleGestureHandler());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                redrawBrush();
            }
        });
        return this;
    }


    public FilterCreater.FilterType getSelectedControlButton()
    {
        return selectedButton;
    }

    /**
     * No invalidate here, so the overlay changes on the next draw.
     */
    public void setSelectedControlButton(FilterCreater.FilterType type)
    {
        this.selectedButton = type;
    }

    /**
     * onDraw rebuilds the path for the new style, but gradient handles and shadow geometry keep
     * their old layout until applyBrushStyle runs again.
     */
    public void setShapeStyle(LayerEnums.ShapeStyleType type)
    {
        shapeInfo.styleType = type;
        invalidate();
    }

    // Renders the shape on the main thread after pending work and hands the bitmap to the callback
    public void renderAsync(final BitmapCallback callback)
    {
        activity.showDefaultLoadingDialog(false);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // getBitmap runs on the main thread, after the current main-thread work, and the
                // callback is called there as well.
                final Bitmap bitmap = getBitmap();
                // The dialog is closed before the callback runs; a null callback just drops the
                // bitmap.
                activity.dismissLoadingDialog();
                if (callback != null) {
                    callback.onBitmapReady(bitmap);
                }
            }
        });
    }
}

/*
 * Draws and edits a two-color linear gradient. In color-select mode a rounded track shows colorA
 * fading to colorB between two draggable arrow handles. In angle mode a circle with a radial line
 * shows the gradient rotation. onSizeChanged lays out the positions from the view size, onTouch
 * moves the handles, wheel point, brightness or angle, and refresh redraws and then reports the
 * shared colors, brightness, handle positions and angle through notifyColorChange to the
 * GestureListener. A tap without a drag opens a FillColorPicker for the active color, whose
 * callbacks write the chosen color back and refresh.
 */
package com.altarel.photo.filter.editor.view.colormixing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.callback.ColorIndexListener;
import app.callback.GestureListener;

import app.mask.ColorMixView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.utils.UniqueColorList;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.FillColorPicker;

import animation.ViewAnimations;

import java.util.ArrayList;

/**
 * Handles its own touches by registering itself as OnTouchListener; all geometry is in view pixels
 * with y growing downward.
 */
public class ColorSelectionSliderView extends View implements View.OnTouchListener {

    /**
     * What the current touch gesture drags: chosen on ACTION_DOWN and read on ACTION_MOVE. With
     * SELECTION_NONE a move changes nothing but still refreshes.
     */
    public enum SelectionMode {
        SELECTION_NONE,
        SELECTION_LINE,
        SELECTION_COLOR,
        SELECTION_BRIGHTNESS,
        SELECTION_ANGLE
    }

    /**
     * Chooses both the drawing branch in onDraw and the touch branch in onTouch; any other mode
     * draws nothing and consumes touches without effect.
     */
    private ColorMixingView.ColorSelectionMode selectionMode = ColorMixingView.ColorSelectionMode.COLOR_SELECT;

    private Context       context;
    /**
     * Null when built with the two-argument constructor; then a picker dismissal does not call
     * showGradientPicker.
     */
    private ColorMixView  callback;

    // Sizes
    private int contentWidth;
    private int contentHeight;

    // Positions of the two gradient stop handles.
    private PointF lineStart = new PointF(0,0);
    private PointF lineEnd = new PointF(0,0);

    // Start and end points for the gradient.
    private PointF trackStart = new PointF(0,0);
    private PointF trackEnd = new PointF(0,0);

    // Paints
    private Paint borderPaint, fillPaint, strokePaint, outlineFillPaint, anglePaint;
    private Paint textPaint;

    /**
     * Track length in pixels, equal to contentWidth; it stays zero until onSizeChanged, and while
     * it is zero notifyColorChange keeps the previous stops.
     */
    private int gradientWidth = 0;
    private int gradientHeight = 0;

    // Gradient properties
    private int colorA = 0xff0000ff; // Blue
    private int colorB = 0xffffff00; // Yellow
    /**
     * Stop fractions reported to the listener; drawing uses the handle positions instead, and
     * notifyColorChange overwrites these from the handles once gradientWidth is set.
     */
    private float stopA = 0.0f;
    private float stopB = 1.0f;

    /**
     * Hue/saturation wheel geometry used by touch handling; wheelPoint marks the picked spot and
     * is updated only for touches inside the wheel radius.
     */
    private PointF wheelCenter = new PointF(0,0);
    private PointF wheelPoint = new PointF(0,0);
    private int wheelRadius = 0;
    /**
     * Top of the brightness strip and its draggable handle; the strip spans 2*wheelRadius downward
     * from brightnessEnd.y.
     */
    private PointF brightnessEnd = new PointF(0,0);
    private PointF brightnessHandle = new PointF(0,0);

    private PointF angleCenter = new PointF(0,0);
    private int angleRadius = 0;

    /**
     * Gradient rotation in radians. Because screen y grows downward it is measured clockwise from
     * the positive x axis, and touch handling keeps it in [0, 2π).
     */
    private float angle = 0;

    private boolean showPointers = true;

    private int pointerHeight;
    private int pointerWidth;

    private int spacing;

    private int sliderHeight;

    /**
     * 0 selects colorA and the left handle, 1 selects colorB and the right one. It is kept between
     * gestures, so a tap reopens the picker for the last chosen handle.
     */
    private int activeIndex = 0;

    private SelectionMode dragMode = SelectionMode.SELECTION_LINE;
    private int pickedColor = 0xffffffff;
    /**
     * Value component (0 to 1) that notifyColorChange puts into both colors before reporting them.
     */
    private float brightness = 1.0f;

    private GestureListener gestureListener; // For notifying changes to color/stops

    /**
     * Previous touch position; set on ACTION_DOWN so each ACTION_MOVE applies only the delta since
     * the last event.
     */
    private Point lastTouch;

    private float downX;
    private float downY;
    /**
     * Per-axis distance in pixels within which a down/up pair counts as a tap.
     */
    private int   touchTolerance = 50;


    public ColorSelectionSliderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        setWillNotDraw(false);
        // Routes this view's touch events to onTouch below.
        setOnTouchListener(this);

        initPaints();
    }

    public ColorSelectionSliderView(Context context, AttributeSet attributeSet, ColorMixView callback) {
        super(context, attributeSet);
        this.context = context;
        this.callback = callback;
        setWillNotDraw(false);
        setOnTouchListener(this);

        initPaints();
    }

    /**
     * Creates the shared paints once, with stroke widths of 4dp and 2dp converted to pixels.
     */
    private void initPaints() {

        float pointerSize = Utils.dpToPixelsWithContext(context, 4);
        float outlineSize = Utils.dpToPixelsWithContext(context, 2);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.argb(255,255,255,255));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(pointerSize);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.argb(255,255,255,255));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(pointerSize);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.argb(255,255,255,255));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(outlineSize);

        outlineFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlineFillPaint.setColor(Color.argb(255,255,255,255));
        outlineFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        outlineFillPaint.setStrokeWidth(outlineSize);

        anglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        anglePaint.setColor(Color.argb(255,255,255,255));
        anglePaint.setStyle(Paint.Style.STROKE);
        anglePaint.setStrokeWidth(outlineSize);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        // Text size 40 is in raw pixels, not dp.
        textPaint.setTextSize(40);

        textPaint.setStyle(Paint.Style.FILL);
    }



    /**
     * Maps a color to a point on the wheel: hue in degrees becomes the angle in radians, and
     * saturation (0 to 1) becomes the fraction of wheelRadius; value is ignored. With y growing
     * downward, hue increases clockwise, so hue 90 with saturation 1 lands wheelRadius below the
     * center.
     */
    private PointF colorToPoint(int color) {
        float hsv[] = new float[3];

        Color.colorToHSV(color, hsv);

        float fraction = hsv[0];
        float angle = (float)Math.PI*fraction/180;

        float radius = hsv[1];

        PointF point = new PointF();

        point.x = (float)(wheelCenter.x + wheelRadius*radius*Math.cos(angle));
        point.y = (float)(wheelCenter.y + wheelRadius*radius*Math.sin(angle));

        return point;
    }


    /**
     * True when both the x and y distances are at most touchTolerance; a 40 px horizontal and 60
     * px vertical move is not a tap.
     */
    private boolean isNearTouch(float startX, float endX, float startY, float endY) {

        float xDelta = Math.abs(startX - endX );
        float yDelta = Math.abs(startY - endY);

        if (xDelta > touchTolerance || yDelta > touchTolerance) return false;
        return true;
    }


    /**
     * Hit test for the angle gesture: the touch must lie within wheelRadius + 2*spacing of
     * angleCenter, measured as Euclidean distance.
     */
    private boolean isOnAngleHandle(int touchX, int touchY) {

        float dx = touchX - angleCenter.x;
        float dy = touchY - angleCenter.y;

        return Math.sqrt( dx*dx + dy*dy ) < (wheelRadius + 2*spacing);
    }


    /**
     * True for touches within wheelRadius + spacing of wheelCenter. Since wheelCenter.x is
     * trackEnd.x + 2*spacing + wheelRadius, this region starts at x = trackEnd.x + spacing.
     */
    private boolean isOnWheelCenter(int touchX, int touchY) {
        float dx = touchX - wheelCenter.x;
        float dy = touchY - wheelCenter.y;

        return Math.sqrt(dx*dx + dy*dy) < wheelRadius + spacing;
    }

    /**
     * Converts a touch into the HSV color under it, with the current brightness as value, and
     * stores it in pickedColor without applying it. dy is flipped so atan2 works in math
     * orientation. Saturation is distance over wheelRadius, so it exceeds 1 outside the wheel.
     */
    private void selectColorAt(int touchX, int touchY) {
        double angle = 0;

        int dx = touchX - (int) wheelCenter.x;
        int dy = (int)wheelCenter.y - touchY;

        angle = Math.atan2(dy, dx);

        // atan2 returns (-π, π]; adding 2π to negative results gives the range 0 to 2π.
        if (angle < 0) angle = 2*Math.PI + angle;

        float hue = (float) angle * 180 / (float) Math.PI;
        float distance = (float)Math.sqrt(dx*dx + dy*dy);
        float saturation = distance/wheelRadius;

        // Mirror the hue to match the screen orientation used by colorToPoint.
        hue = 360 - hue;

        // Take a touch straight below the center: dx is 0 and dy is negative, so atan2 gives -π/2,
        // which wraps to 270° and mirrors to 90°. colorToPoint maps 90° back below the center.
        int selectedColor = Color.HSVToColor(new float[] {hue, saturation, brightness});

        pickedColor = selectedColor;
    }


    /**
     * Reports only when a listener is set. Each color keeps its hue and saturation but takes
     * brightness as its value and comes back opaque, so with brightness 1.0 a dark color is
     * reported at full value. Stops are handle offsets over track width: trackStart.x 20, width
     * 400 and lineStart.x 120 give stopA 0.25.
     */
    public void notifyColorChange() {
        if (gestureListener != null) {
            float hsv[] = new float[3];

            Color.RGBToHSV(Color.red(colorA), Color.green(colorA), Color.blue(colorA), hsv);
            hsv[2] = brightness;
            int newColorA = Color.HSVToColor(hsv);

            Color.RGBToHSV(Color.red(colorB), Color.green(colorB), Color.blue(colorB), hsv);
            hsv[2] = brightness;
            int newColorB = Color.HSVToColor(hsv);

            if (gradientWidth != 0) {
                stopA = (lineStart.x - trackStart.x)/gradientWidth;
                stopB = (lineEnd.x - trackStart.x)/gradientWidth;
            }

            gestureListener.onGradientChanged(newColorA, newColorB, stopA, stopB, angle);
        }
    }


    /**
     * Stores values only; it neither redraws nor moves lineStart/lineEnd, which are what onDraw
     * reads. Rotation is in radians.
     */
    public void configure(int aColor, int bColor, float aStop, float bStop, float rotation) {
        colorA = aColor;
        colorB = bColor;
        stopA = aStop;
        stopB = bStop;
        angle = rotation;
    }


    /**
     * Builds a FillColorPicker and shows it inside the activity's frame container, so the context
     * must be the activity class cast below, or the casts throw ClassCastException. index is
     * passed on to bind; callers pass the current color value.
     */
    public void showColorPicker(int index, String title)  {

        FillColorPicker colorPicker = new FillColorPicker(context);
        UniqueColorList templates = new UniqueColorList();
        colorPicker.setScrollerVisible(false);
        colorPicker.setTemplates(templates, new ArrayList<>());
        colorPicker.setContainer(((LightxActivity)this.context).getFrameLayoutContainer());
        colorPicker.setLeadingItemsHidden(true);
        colorPicker.setDialogTitle(title);

        // On dismissal the delivered int is stored directly as the active color. The view then
        // refreshes and, when a callback exists, asks it to show the gradient picker.
        colorPicker.setDismissListener(new ColorIndexListener() {
            @Override
            public void onColorPicked(int colorIndex) {
                if (activeIndex == 0) colorA = colorIndex;
                else                  colorB = colorIndex;
                refresh();
                if (callback != null) callback.showGradientPicker();
            }
        });

        // Each selection parses the NamedKey's hex value with Color.parseColor, which throws
        // IllegalArgumentException on an unknown color string, and applies it live to the active
        // color.
        colorPicker.showColorDialog(true, colorPicker.bind(new FillColorPicker.ColorSelectListener() {

            @Override
            public void onColorSelected(NamedKey namedKey) {

                String hexColor = namedKey.value;
                int newColor = Color.parseColor(hexColor);

                if (activeIndex == 0) colorA = newColor;
                else                  colorB = newColor;

                refresh();
            }
        }, index));

        // Animates the shared container into view once the dialog is set up.
        ViewAnimations.slideIn(((LightxActivity) context).getFrameLayoutContainer());

    }



    /**
     * Redraws and reports. Touch moves, picker results and setColorAngleView all go through here,
     * so the listener is called once per such event.
     */
    public void refresh() {
        invalidate();
        notifyColorChange();
    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        switch(selectionMode) {

            case COLOR_ANGLE:

                canvas.drawCircle(angleCenter.x, angleCenter.y, angleRadius, anglePaint);

                // Line end on the circle; with y growing downward, larger angles turn clockwise.
                float circleX = angleCenter.x + (float) angleRadius * (float) Math.cos(angle);
                float circleY = angleCenter.y + (float) angleRadius * (float) Math.sin(angle);

                canvas.drawLine(angleCenter.x, angleCenter.y, circleX, circleY, anglePaint);

                // Shown degrees count the other way: angle π/2 (pointing down) is 90 and is shown
                // as 270, while 0 stays 0 instead of becoming 360.
                int angleInt = (int) (angle * 180 / (float) Math.PI);
                angleInt = angleInt == 0 ? 0 : 360 - angleInt;

                String angleText = String.format("%d", angleInt);
                canvas.drawText(angleText, angleCenter.x + angleRadius + spacing, angleCenter.y, textPaint);

                break;

            case COLOR_SELECT:

                int colorAr = Color.red(colorA);
                int colorAg = Color.green(colorA);
                int colorAb = Color.blue(colorA);
                int colorBr = Color.red(colorB);
                int colorBg = Color.green(colorB);
                int colorBb = Color.blue(colorB);

                float pointerTop = lineStart.x;
                // The track is sliderHeight tall and centered on trackStart.y.
                float trackTop = trackStart.y - sliderHeight/2;

                Path clipPath = new Path();
                int borderRadius = Utils.dpToPixelsWithContext(this.getContext(), 8);


                clipPath.reset();
                // Rounded rectangle with 8dp corners spanning the full track width, filled with
                // the gradient below.
                clipPath.addRoundRect(new RectF(trackStart.x, trackTop, trackStart.x + gradientWidth, trackTop + sliderHeight), borderRadius, borderRadius, Path.Direction.CW);
                clipPath.close();

                int sc = canvas.save();

                // borderPaint is reused as the fill for the track.
                borderPaint.setStyle(Paint.Style.FILL);
                // Handle positions as fractions of track width; width 400 with handles 100 and 300
                // px from trackStart gives 0.25 and 0.75.
                float startFraction = (float) (lineStart.x - trackStart.x) / ((float) gradientWidth);
                float endFraction = (float) (lineEnd.x -  trackStart.x) / ((float) gradientWidth);

                Log.e("DrawingPsotions", startFraction + " : " + endFraction+" : "+contentWidth);
                // Four stops give solid colorA left of the first handle, a blend between the
                // handles and solid colorB right of the second; with both handles together the
                // blend becomes a hard edge.
                borderPaint.setShader(new LinearGradient(trackStart.x, trackTop, trackStart.x + gradientWidth, trackTop, new int[] {colorA, colorA, colorB, colorB}, new float[]{0f, startFraction, endFraction, 1f},Shader.TileMode.CLAMP));

                canvas.drawPath(clipPath, borderPaint);

                canvas.restoreToCount(sc);

                if (showPointers) {
                    for (int i = 0; i < 2; i++) {

                        // Draw the pointers
                        Path pointerPath = new Path();
                        Path pointerShadowPath = new Path();

                        // The tip sits a quarter pointer height above the track's bottom edge, so
                        // the arrow overlaps the track and extends below it. Both handles share
                        // lineStart.y.
                        PointF pointerBottom = new PointF(lineStart.x, lineStart.y + sliderHeight / 2 - pointerHeight / 4);

                        if (i == 1) pointerBottom = new PointF(lineEnd.x, pointerBottom.y);

                        // Five-point arrow: the base is pointerHeight below the tip, the vertical
                        // sides rise to half height, and both edges then meet at the tip centered
                        // on the handle.
                        int left = (int) pointerBottom.x - pointerWidth / 2;

                        pointerPath.moveTo((float) left, (float) (pointerBottom.y + pointerHeight));
                        pointerPath.lineTo((float) left, (float) (pointerBottom.y + pointerHeight / 2));
                        pointerPath.lineTo((float) (left + pointerWidth / 2), (float) pointerBottom.y);
                        pointerPath.lineTo(left + pointerWidth, pointerBottom.y + pointerHeight / 2);
                        pointerPath.lineTo(left + pointerWidth, pointerBottom.y + pointerHeight);
                        pointerPath.close();

                        // Same outline shifted up 1 px for the shadow; y is restored afterward.
                        pointerBottom.y -= 1;
                        pointerShadowPath.moveTo((float) left, (float) (pointerBottom.y + pointerHeight));
                        pointerShadowPath.lineTo((float) left, (float) (pointerBottom.y + pointerHeight / 2));
                        pointerShadowPath.lineTo((float) (left + pointerWidth / 2), (float) pointerBottom.y);
                        pointerShadowPath.lineTo(left + pointerWidth, pointerBottom.y + pointerHeight / 2);
                        pointerShadowPath.lineTo(left + pointerWidth, pointerBottom.y + pointerHeight);
                        pointerShadowPath.close();
                        pointerBottom.y += 1;

                        float strokeThickness = Utils.dpToPixelsWithContext(this.context, 2);

                        // Fresh paints replace outlineFillPaint on each pass. First a 50-alpha
                        // black stroke draws the shadow, then the handle's own color fills with
                        // half the stroke width, then a white rounded outline goes on top.
                        outlineFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                        CornerPathEffect cornerEffect = new CornerPathEffect(strokeThickness / 2f);
                        outlineFillPaint.setPathEffect(cornerEffect);

                        outlineFillPaint.setStyle(Paint.Style.STROKE);
                        outlineFillPaint.setStrokeWidth(strokeThickness);
                        outlineFillPaint.setColor(Color.argb(50, 0, 0, 0));

                        canvas.drawPath(pointerShadowPath, outlineFillPaint);

                        // Reset/fix up style for arrow fill/stroke
                        outlineFillPaint.setStrokeWidth(strokeThickness / 2f);

                        if (i == 0) outlineFillPaint.setColor(colorA);
                        else if (i == 1) outlineFillPaint.setColor(colorB);

                        outlineFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

                        canvas.drawPath(pointerPath, outlineFillPaint);

                        outlineFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        outlineFillPaint.setColor(Color.argb(255, 255, 255, 255));
                        outlineFillPaint.setStyle(Paint.Style.STROKE);
                        outlineFillPaint.setStrokeWidth(strokeThickness);

                        cornerEffect = new CornerPathEffect(strokeThickness / 2f);
                        outlineFillPaint.setPathEffect(cornerEffect);

                        canvas.drawPath(pointerPath, outlineFillPaint);


                    }


                }


                break;
        }
    }


    /**
     * Derives the sizes and positions from the new view size and resets both handles to the track
     * ends, so any earlier handle drag is lost on resize.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        float horizontalPadding = getPaddingLeft() + getPaddingRight();
        float verticalPadding = getPaddingTop() + getPaddingBottom();

        contentWidth = (int) (w - horizontalPadding);
        contentHeight = (int) (h - verticalPadding);

        // Content height 90 gives a 30 px track, a 15 px pointer height and a 10 px pointer width;
        // integer division truncates.
        sliderHeight = 3*contentHeight/9;
        pointerHeight = sliderHeight/2;
        pointerWidth = pointerHeight*2/3;

        gradientHeight = contentHeight;
        gradientWidth = contentWidth;

        spacing = gradientWidth/20;

        // Set up offset for color selector UI
        int left = getPaddingLeft();

        // Each radius is the smaller of a height share (2/5 and 9/20) and half the width.
        wheelRadius = gradientHeight*2/5 < gradientWidth/2 ? gradientHeight*2/5 : gradientWidth/2;
        angleRadius = gradientHeight*9/20 < contentWidth/2 ? gradientHeight*9/20 : contentWidth/2;

        int centerLine = getPaddingTop() + gradientHeight/2;

        lineStart = new PointF(left, centerLine);
        trackStart = new PointF(left, centerLine);
        lineEnd = new PointF(left + gradientWidth, centerLine);
        trackEnd = new PointF(left + gradientWidth, centerLine);

        // The wheel sits right of the track end, past 2*spacing, with the brightness strip further
        // right.
        wheelCenter = new PointF(trackEnd.x + 2*spacing + wheelRadius, centerLine);

        // The horizontal center uses contentWidth/2 without adding left padding.
        angleCenter = new PointF(contentWidth/2, centerLine);

        brightnessEnd = new PointF(wheelCenter.x + wheelRadius + 2*spacing, wheelCenter.y - wheelRadius);
        brightnessHandle = new PointF(brightnessEnd.x, brightnessEnd.y);

        // The wheel marker starts at colorA, matching activeIndex's default of 0.
        wheelPoint = colorToPoint(colorA);

        invalidate();

    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {}

    /**
     * Returns true for every event so this view keeps receiving the whole gesture. ACTION_DOWN
     * picks a dragMode and possibly a handle, ACTION_MOVE applies deltas, and ACTION_UP treats a
     * short movement as a tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int touchX = (int)event.getX();
        int touchY = (int)event.getY();


        if (selectionMode == ColorMixingView.ColorSelectionMode.COLOR_SELECT) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    downX = event.getX();
                    downY = event.getY();

                    // Cleared first so a touch that hits no region moves nothing.
                    dragMode = SelectionMode.SELECTION_NONE;

                    if (isOnWheelCenter(touchX, touchY)) {
                        dragMode = SelectionMode.SELECTION_COLOR;
                    } else if (touchX > (wheelCenter.x + wheelRadius + spacing)) {
                        dragMode = SelectionMode.SELECTION_BRIGHTNESS;
                    } else if (touchX < (wheelCenter.x - wheelRadius - spacing)) {
                        // Only touches below the track's top edge grab a handle.
                        if (touchY > (wheelCenter.y - sliderHeight / 2)) {
                            dragMode = SelectionMode.SELECTION_LINE;

                            int distA = (int) Math.abs(touchX - lineStart.x);
                            int distB = (int) Math.abs(touchX - lineEnd.x);

                            // When the handles are farther apart than spacing, the nearer one
                            // wins, with ties going to handle B.
                            if (Math.abs(lineStart.x - lineEnd.x) > spacing) {
                                activeIndex = distA >= distB ? 1 : 0;
                            } else {
                                // When the handles are close together, the one with more room to
                                // move outward is chosen. If both sit at trackEnd, A is far from
                                // trackStart and is picked; it can still move left, while B cannot
                                // move right.
                                activeIndex = Math.abs(trackStart.x - lineStart.x) > Math.abs(trackEnd.x - lineEnd.x) ? 0 : 1;
                            }

                            // Shows the chosen handle's color on the wheel.
                            if (activeIndex == 0) { wheelPoint = colorToPoint(colorA) ;}
                            else { wheelPoint = colorToPoint(colorB); }


                        }
                    }

                    // Recorded for every down, including misses, so ACTION_MOVE always has a
                    // previous point.
                    lastTouch = new Point(touchX, touchY);
                    break;

                case MotionEvent.ACTION_MOVE:

                    // Move by the delta since the previous touch point.
                    float dx = (touchX - lastTouch.x);
                    float dy = (touchY - lastTouch.y);

                    switch (dragMode) {

                        // Handle A stays between trackStart and lineEnd and handle B between
                        // lineStart and trackEnd, so they never cross.
                        case SELECTION_LINE:
                            if (activeIndex == 0) {
                                lineStart.x += dx;
                                if (lineStart.x < trackStart.x) lineStart.x = trackStart.x;
                                if (lineStart.x > lineEnd.x) lineStart.x = lineEnd.x;
                            } else {
                                lineEnd.x += dx;
                                if (lineEnd.x > trackEnd.x) lineEnd.x = trackEnd.x;
                                if (lineEnd.x < lineStart.x) lineEnd.x = lineStart.x;
                            }

                            break;

                        // The picked color is applied even outside the wheel, but the marker
                        // follows only touches strictly inside wheelRadius.
                        case SELECTION_COLOR:
                            selectColorAt(touchX, touchY);

                            if (activeIndex == 0) colorA = pickedColor;
                            else colorB = pickedColor;

                            int x = (int) (touchX - wheelCenter.x);
                            int y = (int) (touchY - wheelCenter.y);

                            int d = x * x + y * y;
                            int r2 = wheelRadius * wheelRadius;

                            if (d < r2) {
                                wheelPoint.x = touchX;
                                wheelPoint.y = touchY;
                            }

                            break;

                        // Dragging down lowers brightness, with the handle clamped to the strip;
                        // wheelRadius 100 and 50 px below the top give 1 - 50/200 = 0.75.
                        case SELECTION_BRIGHTNESS:

                            brightnessHandle.y += dy;

                            if (brightnessHandle.y < brightnessEnd.y) brightnessHandle.y = brightnessEnd.y;
                            if (brightnessHandle.y > brightnessEnd.y + 2 * wheelRadius) brightnessHandle.y = brightnessEnd.y + 2 * wheelRadius;

                            brightness = 1 - (brightnessHandle.y - brightnessEnd.y) / (2 * wheelRadius);

                    }


                    // Runs for every move, including SELECTION_NONE, so the listener hears each
                    // move event.
                    refresh();

                    lastTouch.x = touchX;
                    lastTouch.y = touchY;

                    break;

                case MotionEvent.ACTION_UP: {

                    float upX = event.getX();
                    float upY = event.getY();

                    // A release within touchTolerance of the press on both axes counts as a tap
                    // and opens the picker for activeIndex, whatever region was pressed.
                    boolean isNearTouch = isNearTouch(downX, upX, downY, upY);

                    if (isNearTouch) {

                        if (activeIndex == 0) {
                            //  Show color picker for color A
                            showColorPicker(colorA, getResources().getString(R.string.color_1));
                        } else {
                            // Show color picker for color B
                            showColorPicker(colorB, getResources().getString(R.string.color_2));
                        }
                    }





                }
                break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_OUTSIDE:

                default:
                    break;

            }
        }
        else if (selectionMode == ColorMixingView.ColorSelectionMode.COLOR_ANGLE) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:

                    // dragMode is set only on a hit and is not cleared otherwise, so it keeps its
                    // previous value on a miss.
                    if (isOnAngleHandle(touchX, touchY)) {
                        dragMode = SelectionMode.SELECTION_ANGLE;
                    }

                    break;

                case MotionEvent.ACTION_MOVE:

                    if (dragMode == SelectionMode.SELECTION_ANGLE) {
                        double dx = touchX - angleCenter.x;
                        double dy = touchY - angleCenter.y;

                        // Angle from the center to the finger in screen coordinates, wrapped to
                        // [0, 2π); a touch straight right gives 0 and straight down gives π/2.
                        angle = (float)Math.atan2(dy, dx);
                        if (angle < 0) angle = (float) (angle + 2*Math.PI);

                        refresh();

                    }

                    break;

            }

        }

        return true;
    }


    /**
     * Takes a rotation in radians, truncates it to whole degrees, stores its mirror 360 - d (0
     * stays 0) and refreshes. π/2 becomes 90 and is stored as 270° (3π/2); onDraw mirrors it again
     * and shows 90.
     */
    public void setColorAngleView(float rotation) {
        angle = rotation;
        int angleInt = (int) (angle * 180 / (float) Math.PI);
        angleInt = angleInt == 0 ? 0 : 360 - angleInt;
        angle = (float) (angleInt * Math.PI / 180);
        refresh();
    }


    /**
     * Without a listener, refresh only redraws.
     */
    public void setColorChangeListener (GestureListener listener) {
        gestureListener = listener;
    }


    /**
     * Redraws without notifying the listener; dragMode is left as is.
     */
    public void setSelectionMode(ColorMixingView.ColorSelectionMode mode) {
        selectionMode = mode;
        invalidate();
    }

    /**
     * Hides or shows the two arrows; the handles still react to touches while hidden.
     */
    public void setShowPointers(boolean val) {
        showPointers = val;
        invalidate();
    }


}

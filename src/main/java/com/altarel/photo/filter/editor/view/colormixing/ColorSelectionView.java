/*
 * Draws and edits a two-colour gradient in colour-select mode, or a rotation angle in angle mode,
 * and reports the result to a listener. In colour-select mode it paints a horizontal bar between
 * two movable stops, an HSV colour wheel and a vertical brightness strip. In angle mode it paints
 * a dial with a radius line and a degree label. onSizeChanged builds every point and size that
 * onDraw and onTouch read, so it must run before either. On ACTION_DOWN, onTouch picks the control
 * being dragged; each ACTION_MOVE then edits that control and calls updateView, which redraws and
 * sends brightness-adjusted colours, stop ratios and angle to onGradientChanged.
 */
package com.altarel.photo.filter.editor.view.colormixing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.callback.GestureListener;

public class ColorSelectionView extends View implements View.OnTouchListener {
    public enum SelectionMode {
        SELECTION_NONE, SELECTION_LINE, SELECTION_COLOR, SELECTION_BRIGHTNESS, SELECTION_ANGLE,
    }

    /**
     * Set on ACTION_DOWN by hit-testing and read on ACTION_MOVE to decide which value the drag
     * edits.
     */
    private SelectionMode activeSelection;
    /**
     * 0 means colorA and barStart, 1 means colorB and barEnd; it changes only when a touch lands
     * on the bar, so the wheel edits whichever stop was chosen last.
     */
    private int activeColorIndex;

    private int markerWidth, markerHeight;
    private int barWidth, barHeight; // 线的宽高
    private int wheelRadius;// 色环半径
    private int angleRadius;// 角度圆半径
    private int handleSize;// 调节块大小
    private int viewHeight;// view的高度
    private int handleMargin;// 手柄之间的距离

    // 选色步骤
    private int colorA, colorB;
    /**
     * Built once on the first draw and reused for every later frame.
     */
    private Bitmap wheelBitmap;
    // 选亮度步骤，亮度从0.0-1.0
    private float brightness;
    // 整体旋转角度，弧度0-2pi
    private float angle;
    /**
     * Fractions of barWidth where the start and end stops sit; they keep their last values while
     * barWidth is still 0.
     */
    private float startRatio = 0;
    private float endRatio = 0;

    private int contentHeight, contentWidth;
    /**
     * Scratch result of pickColorAt, copied into colorA or colorB by the move handler.
     */
    private int pickedColor;// 专色选择

    private Paint barPaint, markerPaint, activeMarkerPaint, linePaint, textPaint, brightnessPaint, thumbPaint;
    /**
     * Created lazily in onDraw and kept on brightnessPaint as its shader.
     */
    private LinearGradient brightnessGradient;

    // 所有坐标都以view左上角为(0,0)点
    private PointF barStart, barEnd;// 起点、终点
    /**
     * Fixed ends of the bar; barStart and barEnd are clamped between these while dragged.
     */
    private PointF barLeft, barRight;// 移动时的左侧边界值和右侧边界值
    /**
     * Centre of the thumb circle drawn on the wheel.
     */
    private PointF pickerPoint;
    private PointF wheelCenter;
    /**
     * brightnessTop is the strip's top-left corner; only the y of brightnessHandle moves, from
     * that top down to 2 * wheelRadius below it.
     */
    private PointF brightnessTop, brightnessHandle;
    private PointF angleCenter;
    /**
     * Previous touch position, so moves are applied as deltas rather than absolute positions.
     */
    private Point lastTouch;
    private GestureListener colorChangeListener;

    private ColorMixingView.ColorSelectionMode mode;

    /**
     * Starts in colour selection on the blue to yellow pair the colour mixing filter starts with,
     * at full brightness, and registers itself as its touch listener.
     */
    public ColorSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorA = Color.BLUE;
        colorB = Color.YELLOW;
        brightness = 1f;
        mode = ColorMixingView.ColorSelectionMode.COLOR_SELECT;
        // Stroke widths and text size are scaled by density so they look the same on every screen
        // density.
        float density = getResources().getDisplayMetrics().density;

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);
        brightnessPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brightnessPaint.setStyle(Paint.Style.FILL);
        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(Color.LTGRAY);
        markerPaint.setStyle(Paint.Style.FILL);
        activeMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activeMarkerPaint.setColor(Color.WHITE);
        activeMarkerPaint.setStyle(Paint.Style.FILL);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3 * density);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * density);

        // A plain View skips onDraw by default; this makes sure onDraw runs.
        setWillNotDraw(false);
        setOnTouchListener(this);
    }

    /**
     * Called on every drag step, so the listener receives a value each time the picture changes.
     */
    public void updateView() {
        invalidate();
        notifyColorChange();
    }

    /**
     * The view has no children, so there is nothing to place.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    /**
     * Fills a 2r by 2r pixel array row by row, with hue from the angle around the centre and
     * saturation from the distance to it; pixels outside the circle stay transparent. The null
     * check means only the first radius passed is ever used.
     */
    private void buildWheelBitmap(int radius) {
        if (wheelBitmap == null) {
            int[] pixels = new int[4 * radius * radius];
            float[] hsv = new float[]{0f, 0f, 1f};
            for (int y = -radius; y < radius; y++) {
                for (int x = -radius; x < radius; x++) {
                    // Row-major index with row width 2r; for r = 100 the centre (0,0) lands at 100
                    // + 100 * 200 = 20100.
                    int pos = (x + radius) + (y + radius) * 2 * radius;
                    float distanceToCenter = (float) Math.sqrt(x * x + y * y);
                    if (distanceToCenter > radius) {
                        pixels[pos] = Color.TRANSPARENT;
                    } else {
                        // Assign color according to the angle and distance to center
                        double angle = Math.atan2(y, x);
                        // atan2 returns -π to π; shifting negatives by 2π gives 0 to 360 degrees
                        // of hue. Screen y grows downward, so hue increases clockwise on screen.
                        if (angle < 0) {
                            angle += 2 * Math.PI;
                        }
                        // Value is held at 1; brightness is applied separately in
                        // notifyColorChange.
                        hsv[0] = (float) (angle * 180 / Math.PI);   // hue
                        hsv[1] = distanceToCenter / radius;         // saturation
                        pixels[pos] = Color.HSVToColor(hsv);
                    }
                }
            }
            this.wheelBitmap = Bitmap.createBitmap(pixels, 2 * radius, 2 * radius, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Inverse of the wheel mapping: hue gives the angle and saturation the fraction of
     * wheelRadius, while the colour's value is ignored. Color.YELLOW, with hue 60 and saturation
     * 1, maps to the rim 60 degrees clockwise from the right.
     */
    private PointF pointForColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        float radian = hsv[0] * (float) Math.PI / 180;
        float radius = hsv[1];
        PointF point = new PointF();
        point.x = (float) (wheelCenter.x + radius * wheelRadius * Math.cos(radian));
        point.y = (float) (wheelCenter.y + radius * wheelRadius * Math.sin(radian));
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = 0;
        switch (mode) {
            case COLOR_SELECT: {
                // The bar is drawn as 50 equal slices starting at barLeft, each filled with one
                // flat colour.
                step = (float) barWidth / 50;
                // 绘制渐变块
                // 每次绘制都得从起点重新开始颜色变化
                int startRed = Color.red(colorA);
                int startGreen = Color.green(colorA);
                int startBlue = Color.blue(colorA);
                int endRed = Color.red(colorB);
                int endGreen = Color.green(colorB);
                int endBlue = Color.blue(colorB);
                float changeRatioRed = 0;
                float changeRatioGreen = 0;
                float changeRatioBlue = 0;
                // The guard avoids dividing by zero when both stops coincide; in that case no
                // slice can fall strictly between them.
                if (barStart.x != barEnd.x) {
                    // Per-channel slope per pixel. For blue to yellow over 200 px, red rises by
                    // 255 / 200 = 1.275, so a slice 100 px past barStart gets red (int) 127.5 =
                    // 127.
                    changeRatioRed = (float) (endRed - startRed) / (barEnd.x - barStart.x);
                    changeRatioGreen = (float) (endGreen - startGreen) / (barEnd.x - barStart.x);
                    changeRatioBlue = (float) (endBlue - startBlue) / (barEnd.x - barStart.x);
                }
                // barLeft.y is the bar's vertical centre, so the slices span half a barHeight
                // above and below it.
                float top = barLeft.y - barHeight / 2;
                for (int i = 0; i < 50; i++) {
                    int color = colorA;
                    float left = barLeft.x + i * step;
                    // Slices before the start stop, including one exactly at it, keep colorA;
                    // slices at or past the end stop take colorB.
                    if (left > barStart.x && left < barEnd.x) {
                        color = Color.argb(
                                         255,
                                // （offset-start）* changeRatio + startColor
                                (int) (startRed + (left - barStart.x) * changeRatioRed),
                                (int) (startGreen + (left - barStart.x) * changeRatioGreen),
                                (int) (startBlue + (left - barStart.x) * changeRatioBlue));
                    } else if (left >= barEnd.x) {
                        color = colorB;
                    }
                    barPaint.setColor(color);
                    RectF rect = new RectF(left, top, left + step, top + barHeight);
                    canvas.drawRect(rect, barPaint);
                }

                // 绘制色环与亮度
                buildWheelBitmap(wheelRadius);
                RectF wheelRect = new RectF(wheelCenter.x - wheelRadius,
                        wheelCenter.y - wheelRadius,
                        wheelCenter.x + wheelRadius,
                        wheelCenter.y + wheelRadius);
                // 构建色环
                canvas.drawBitmap(wheelBitmap, null, wheelRect, null);
                // 亮度指示条
                if (brightnessGradient == null) {
                    // The gradient runs white to black over canvas y 0 to 2 * wheelRadius and is
                    // clamped beyond that range.
                    brightnessGradient = new LinearGradient(0, 0, 0, 2 * wheelRadius, Color.WHITE,
                            Color.BLACK, Shader.TileMode.CLAMP);
                    brightnessPaint.setShader(brightnessGradient);
                }
                RectF brightnessRect = new RectF(brightnessTop.x,
                        brightnessTop.y,
                        handleSize + brightnessTop.x,
                        brightnessTop.y + 2 * wheelRadius);
                canvas.drawRect(brightnessRect, brightnessPaint);
                // 亮度手柄,左右两个竖杠，中间一个横杠
                canvas.drawLine(brightnessHandle.x - handleSize / 4, brightnessHandle.y - handleSize / 4, brightnessHandle.x - handleSize / 4, brightnessHandle.y + handleSize / 4, linePaint);
                canvas.drawLine(brightnessHandle.x - handleSize / 4, brightnessHandle.y, brightnessHandle.x + handleSize + handleSize / 4, brightnessHandle.y, linePaint);
                canvas.drawLine(handleSize + brightnessHandle.x + handleSize / 4, brightnessHandle.y - handleSize / 4, brightnessHandle.x + handleSize + handleSize / 4, brightnessHandle.y + handleSize / 4, linePaint);

                // 设置颜色选择的marker
                for (int i = 0; i < 2; i++) {
                    Path markerPath = new Path();
                    // barStart.y is the bar centre, so adding half the bar height puts each
                    // marker's tip on the bar's bottom edge.
                    PointF curPoint = new PointF(barStart.x, barStart.y + barHeight / 2);
                    if (i == 1) {
                        curPoint = new PointF(barEnd.x, curPoint.y);
                    }
                    int markerLeft = (int) curPoint.x - markerWidth / 2;
                    // Traces an upward-pointing house shape: flat bottom markerHeight below the
                    // tip, with vertical sides up to half that height.
                    markerPath.moveTo(markerLeft, curPoint.y + markerHeight);
                    markerPath.lineTo(markerLeft, curPoint.y + markerHeight / 2);
                    markerPath.lineTo(markerLeft + markerWidth / 2, curPoint.y);
                    markerPath.lineTo(markerLeft + markerWidth, curPoint.y + markerHeight / 2);
                    markerPath.lineTo(markerLeft + markerWidth, curPoint.y + markerHeight);
                    markerPath.close();
                    // The stop currently being edited is drawn white and the other light grey.
                    if (i == activeColorIndex) {
                        canvas.drawPath(markerPath, activeMarkerPaint);
                    } else {
                        canvas.drawPath(markerPath, markerPaint);
                    }
                }
                // Radius is 15 raw pixels and is not scaled by density.
                canvas.drawCircle(pickerPoint.x, pickerPoint.y, 15, thumbPaint);
            }
            break;
            case COLOR_ANGLE: {
                // 顺时针
                canvas.drawCircle(angleCenter.x, angleCenter.y, angleRadius, linePaint);
                // Screen y points down, so larger angles turn the line clockwise.
                float endX = angleCenter.x + angleRadius * (float) Math.cos(angle);
                float endY = angleCenter.y + angleRadius * (float) Math.sin(angle);
                canvas.drawLine(angleCenter.x, angleCenter.y, endX, endY, linePaint);
                int intAngle = (int) (angle * 180 / (float) Math.PI);
                // 显示的数字为逆时针角度
                String angleText = String.format("%d", intAngle == 0 ? 0 : 360 - intAngle);
                canvas.drawText(angleText, angleCenter.x + angleRadius + handleMargin, angleCenter.y, textPaint);
            }
            break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // All layout is derived from the size inside the padding.
        float horizontalDeltaSize = (getPaddingLeft() + getPaddingRight());
        float verticalDeltaSize = (getPaddingTop() + getPaddingBottom());

        contentWidth = (int) (w - horizontalDeltaSize);
        contentHeight = (int) (h - verticalDeltaSize);

        viewHeight = contentHeight;
        // Example with a 1000 by 300 content area: barHeight 60, markerHeight 30, markerWidth 20,
        // barWidth 400 and handleMargin 50.
        barHeight = viewHeight / 5;
        markerHeight = barHeight / 2;
        markerWidth = markerHeight * 2 / 3;
        barWidth = contentWidth * 2 / 5;
        handleMargin = contentWidth / 20;
        // 横向以左右间隔2/5为标准
        // 注意使用Barleft和Barright
        int barLeft = getPaddingLeft();
        // Smaller of 2/5 of the height and half the bar width; in the example, min(120, 200) =
        // 120.
        wheelRadius = viewHeight * 2 / 5 < barWidth / 2 ? viewHeight * 2 / 5 : barWidth / 2;
        // Smaller of 9/20 of the height and half the width; in the example, min(135, 500) = 135.
        angleRadius = viewHeight * 9 / 20 < contentWidth / 2 ? viewHeight * 9 / 20 : contentWidth / 2;
        // Every control shares this y as its vertical centre.
        int barTop = getPaddingTop() + viewHeight / 2;
        // Each resize puts the stops back at the two ends of the bar.
        barStart = new PointF(barLeft, barTop);
        this.barLeft = new PointF(barLeft, barTop);
        barEnd = new PointF(barLeft + barWidth, barTop);
        barRight = new PointF(barLeft + barWidth, barTop);
        // The wheel sits two margins right of the bar; in the example its centre is paddingLeft +
        // 400 + 100 + 120 = paddingLeft + 620.
        wheelCenter = new PointF(barRight.x + handleMargin * 2 + wheelRadius, barTop);
        // Unlike the other points, this x does not add the left padding.
        angleCenter = new PointF(contentWidth / 2, barTop);

        // The strip starts two margins right of the wheel and is as tall as the wheel's diameter.
        brightnessTop = new PointF(wheelCenter.x + wheelRadius + handleMargin * 2, wheelCenter.y - wheelRadius);
        handleSize = contentWidth / 20;
        // The handle starts at the top of the strip, which stands for brightness 1.
        brightnessHandle = new PointF(brightnessTop.x, brightnessTop.y);
        pickerPoint = pointForColor(colorA);
        invalidate();
    }


    /**
     * Counts a touch as on the dial when it falls within wheelRadius plus two margins of
     * angleCenter.
     */
    private boolean isOnAngleHandle(int touchX, int touchY) {
        double length = Math.sqrt((touchX - angleCenter.x) * (touchX - angleCenter.x)
                + (touchY - angleCenter.y) * (touchY - angleCenter.y));
        // 圆环区触摸允许误差为2倍margin
        return length < wheelRadius + handleMargin * 2;
    }

    /**
     * Accepts touches up to one handleMargin beyond the wheel rim, so the rim is easier to grab.
     */
    private boolean isOnPicker(int touchX, int touchY) {
        double length = Math.sqrt((touchX - wheelCenter.x) * (touchX - wheelCenter.x)
                + (touchY - wheelCenter.y) * (touchY - wheelCenter.y));
        return length < wheelRadius + handleMargin;
    }

    /* 选取颜色值 */
    private void pickColorAt(int touchX, int touchY) {
        int offsetX = touchX - (int) wheelCenter.x;
        // Flipping y makes atan2 count counter-clockwise; 360 minus that angle then gives the
        // clockwise hue used by buildWheelBitmap. A touch straight below the centre gives 270,
        // which becomes hue 90.
        int offsetY = (int) wheelCenter.y - touchY;
        double atan = Math.atan2(offsetY, offsetX);
        atan = atan < 0 ? 2 * Math.PI + atan : atan;
        float angleInDegree = (float) atan * 180 / (float) Math.PI;
        // Saturation is the distance divided by wheelRadius, so touches in the extra margin beyond
        // the rim give values above 1. Value is fixed at 1.
        float[] newHsv = new float[]{360 - angleInDegree, (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY) / wheelRadius, 1f};
        pickedColor = Color.HSVToColor(newHsv);
    }

    public void notifyColorChange() {
        if (colorChangeListener != null) {
            float[] hsv = new float[3];
            // Keeps each colour's hue and saturation but replaces its value with the current
            // brightness.
            Color.RGBToHSV(Color.red(colorA), Color.green(colorA), Color.blue(colorA), hsv);
            hsv[2] = brightness;
            int adjustColorA = Color.HSVToColor(hsv);
            Color.RGBToHSV(Color.red(colorB), Color.green(colorB), Color.blue(colorB), hsv);
            hsv[2] = brightness;
            int adjustColorB = Color.HSVToColor(hsv);
            if (barWidth != 0) {
                // For example, a start 100 px and an end 300 px past barLeft on a 400 px bar give
                // ratios 0.25 and 0.75.
                startRatio = ((barStart.x - barLeft.x) / barWidth);
                endRatio = ((barEnd.x - barLeft.x) / barWidth);
            }
            // The angle is sent in radians, in the range 0 to 2π.
            colorChangeListener.onGradientChanged(adjustColorA, adjustColorB, startRatio, endRatio, angle);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        if (mode == ColorMixingView.ColorSelectionMode.COLOR_SELECT) {
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Hit tests run in order: wheel first, then anything right of the wheel counts
                    // as brightness, then anything left of it and below the bar's top edge counts
                    // as a bar stop.
                    activeSelection = SelectionMode.SELECTION_NONE;
                    if (isOnPicker(touchX, touchY)) {
                        activeSelection = SelectionMode.SELECTION_COLOR;
                    } else if (touchX > wheelCenter.x + wheelRadius + handleMargin) {
                        activeSelection = SelectionMode.SELECTION_BRIGHTNESS;
                    } else if (touchX < wheelCenter.x - wheelRadius - handleMargin) {
                        // wheelCenter.y equals the bar's centre line, so this tests for the bar's
                        // top edge.
                        if (touchY > wheelCenter.y - barHeight / 2) {
                            activeSelection = SelectionMode.SELECTION_LINE;
                            int deltaStart = (int) Math.abs(touchX - barStart.x);
                            int deltaEnd = (int) Math.abs(touchX - barEnd.x);
                            // 即开始颜色和结束颜色块离得远时，按距离判断移动的滑块
                            // 否则根据距离左右间隙判断要移动的边界值
                            if (Math.abs(barStart.x - barEnd.x) > handleMargin) {
                                activeColorIndex = deltaStart < deltaEnd ? 0 : 1;
                            } else {
                                activeColorIndex = Math.abs(barLeft.x - barStart.x) > Math.abs(barRight.x - barEnd.x) ? 0 : 1;
                            }
                            // Moves the wheel thumb to the chosen stop's colour so that later
                            // wheel edits start from it.
                            if (activeColorIndex == 0) {
                                pickerPoint = pointForColor(colorA);
                            } else {
                                pickerPoint = pointForColor(colorB);
                            }
                        }
                    }
                    // Recorded on every down, so the first move measures its delta from here.
                    lastTouch = new Point(touchX, touchY);
                    break;

                case MotionEvent.ACTION_MOVE:
                    switch (activeSelection) {
                        case SELECTION_LINE:
                            if (activeColorIndex == 0) {
                                // The start is clamped to lie between barLeft and barEnd, and the
                                // end between barStart and barRight, so start ≤ end always holds.
                                barStart.x += touchX - lastTouch.x;
                                barStart.x = barStart.x < barLeft.x ? barLeft.x : barStart.x;
                                barStart.x = barStart.x > barEnd.x ? barEnd.x : barStart.x;
                            } else {
                                barEnd.x += touchX - lastTouch.x;
                                barEnd.x = barEnd.x > barRight.x ? barRight.x : barEnd.x;
                                barEnd.x = barEnd.x < barStart.x ? barStart.x : barEnd.x;
                            }
                            break;
                        case SELECTION_COLOR:
                            pickColorAt(touchX, touchY);
                            if (activeColorIndex == 0) {
                                colorA = pickedColor;
                            } else {
                                colorB = pickedColor;
                            }
                            // The colour updates anywhere in the hit area, but the thumb follows
                            // only while the touch is strictly inside the rim.
                            if ((int) (touchX - wheelCenter.x) * (int) (touchX - wheelCenter.x) + (int) (touchY - wheelCenter.y) * (int) (touchY
                                    - wheelCenter.y) < wheelRadius * wheelRadius) {
                                pickerPoint.x = touchX;
                                pickerPoint.y = touchY;
                            }
                            break;
                        case SELECTION_BRIGHTNESS:
                            brightnessHandle.y += touchY - lastTouch.y;
                            if (brightnessHandle.y < brightnessTop.y) {
                                brightnessHandle.y = brightnessTop.y;
                            }
                            if (brightnessHandle.y > brightnessTop.y + 2 * wheelRadius) {
                                brightnessHandle.y = brightnessTop.y + 2 * wheelRadius;
                            }
                            // Top of the strip gives 1 and bottom gives 0; with wheelRadius 120, a
                            // handle 60 px below the top gives 1 - 60 / 240 = 0.75.
                            brightness = 1 - (brightnessHandle.y - brightnessTop.y) / (2 * wheelRadius);
                            break;
                    }
                    updateView();
                    // Updated after the view is refreshed, so the next move measures from this
                    // touch.
                    lastTouch.x = touchX;
                    lastTouch.y = touchY;
                    break;
            }
        } else if(mode == ColorMixingView.ColorSelectionMode.COLOR_ANGLE){

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (isOnAngleHandle(touchX, touchY)) {
                        activeSelection = SelectionMode.SELECTION_ANGLE;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (activeSelection == SelectionMode.SELECTION_ANGLE) {
                        // Uses screen coordinates, normalised to 0 to 2π, matching the clockwise
                        // line drawn in onDraw.
                        double atan = Math.atan2(touchY - angleCenter.y, touchX - angleCenter.x);
                        angle = (float) atan;
                        angle = angle < 0 ? (float) (angle + 2 * Math.PI) : angle;
                        updateView();
                    }
                    break;
            }
        }
        // Consumes every event so this view keeps receiving the rest of the gesture.
        return true;
    }

    public void setColorChangeListener(GestureListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }

    /**
     * Switches between the colour and angle layouts; the next draw and touch use the new mode.
     */
    public void setSelectionMode(ColorMixingView.ColorSelectionMode mode) {
        this.mode = mode;
        invalidate();
    }
}

/*
 * Draws a hue and saturation color wheel with a vertical brightness bar beside it, and turns drags
 * on them into one color for a GestureListener. onSizeChanged lays out the wheel center, radius,
 * bar position and handle from the padded size. onDraw paints the cached wheel bitmap, the
 * gradient bar, the bar handle and a marker circle. onTouch picks a mode on ACTION_DOWN from where
 * the finger lands, then each ACTION_MOVE updates either selectedColor and the marker, or
 * brightness and the handle. notifyColorChanged merges the two, taking hue and saturation from
 * selectedColor and value from brightness.
 */
package com.altarel.photo.filter.editor.view.colormixing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.callback.GestureListener;

import com.altarel.photo.filter.editor.util.Utils;

public class SingleColorSelectionView  extends View implements View.OnTouchListener
  {
    private Context          context;

    private Point            lastTouchPoint;

    private int              width;
    private int              height;

    private int              unit, halfUnit;
    /**
     * gap is width/15. It spaces the layout and is also the slack past the wheel's rim allowed for
     * hit-testing.
     */
    private int              offset, gap;

    private PointF           leftAnchor;
    private PointF           wheelCenter;
    /**
     * Center of the knob circle drawn on the wheel; it follows the finger only while the finger is
     * strictly inside the wheel radius.
     */
    private PointF           markerPosition;
    private int              wheelRadius = 0;
    private PointF           brightnessBarOrigin;

    private LinearGradient   brightnessGradient;
    private Bitmap           hueBitmap;
    private Paint            ringPaint, knobPaint;
    private Paint            outlinePaint;
    private Paint            handlePaint;

    private Paint            arrowPaint;
    private Paint            textPaint;
    private Paint            brightnessPaint;

    private int              arrowSize = 0;
    /**
     * Left end of the bar handle; its y runs from brightnessBarOrigin.y (brightness 1) down to
     * that plus 2*wheelRadius (brightness 0).
     */
    private PointF           brightnessHandle;
    private int              contentHeight;

    public static enum       SelectionMode
    {
        SELECTION_NONE, SELECTION_LINE, SELECTION_COLOR, SELECTION_BRIGHTNESS, SELECTION_ANGLE
    };

    /**
     * Decides what ACTION_MOVE edits and is overwritten on each ACTION_DOWN.
     */
    private SelectionMode selectionMode = SelectionMode.SELECTION_COLOR;

    // initially it's white [255,255,255]
    private int           selectedColor = Color.WHITE;
    /**
     * Value component in [0,1], applied only when reporting; selectedColor keeps whatever value
     * its source gave it.
     */
    private float         brightness    = 1.0f;
    private GestureListener colorChangeListener;

    public SingleColorSelectionView(Context context, AttributeSet attrs)
      {
        super(context, attrs);
        this.context = context;
        leftAnchor = new PointF(0, 0);
        wheelCenter = new PointF(0, 0);
        markerPosition = new PointF(0, 0);
        brightnessBarOrigin = new PointF(0, 0);
        brightnessHandle = new PointF(0, 0);

        setWillNotDraw(false);
        // Routes this view's own touches to onTouch below.
        setOnTouchListener(this);

        initPaints();
    }

    private void initPaints()
      {
        // Stroke widths scale with screen density through dp, while the text size and the marker
        // radius in onDraw are raw pixels.
        float circleLineWidth = Utils.dpToPixelsWithContext(context, 4);
        float lineWidth = Utils.dpToPixelsWithContext(context, 2);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.argb(255, 255, 255, 255));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(circleLineWidth);

        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(Color.argb(255, 255, 255, 255));
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setStrokeWidth(circleLineWidth);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.argb(255, 255, 255, 255));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(lineWidth);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.argb(255, 255, 255, 255));
        handlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        handlePaint.setStrokeWidth(lineWidth);

        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setColor(Color.argb(255, 255, 255, 255));
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeWidth(lineWidth);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(40);
        textPaint.setStyle(Paint.Style.FILL);

        // Its shader is attached lazily in onDraw, once wheelRadius is known.
        brightnessPaint = new Paint();
    }

    /**
     * Fills a w-by-w ARGB pixel array once and caches it as a bitmap; later calls do nothing even
     * if w changes, and onDraw scales the cached bitmap into the current wheel rectangle.
     */
    private void buildHueBitmap(int w)
      {
        if (hueBitmap == null)
          {
            int h = w;
            int[] data = new int[w * h];
            // Pixel coordinates are centred on zero: for w = 4, x and y run from -2 to 1, and
            // index = (x + 2) + 4 * (y + 2), row-major.
            int left = -(w / 2);
            int top = left;
            float[] hsv = { 0f, 0f, 1f };
            for (int y = top; y < top + h; y++)
              {
                for (int x = left; x < left + w; x++)
                  {
                    int index = x - left + w * (y - top);
                    float distance = (float) Math.sqrt(x * x + y * y);

                    // Pixels outside the inscribed circle, such as the square's corners, stay
                    // transparent; w / 2 is integer division.
                    if (distance > w / 2)
                      {
                        data[index] = Color.TRANSPARENT;
                      }

                    else
                      {
                        // compute the hue
                        double angle = Math.atan2(y, x);
                        // atan2 returns (-pi, pi], so shifting negatives gives a hue in [0, 360);
                        // with y growing downward, a pixel straight below the centre gets hue 90.
                        if (angle < 0)
                            angle += Math.PI * 2.0;

                        hsv[0] = (float) ((180.0 * angle) / Math.PI);
                        // Saturation grows linearly from 0 at the centre to 1 at the rim, and
                        // value stays 1, so brightness is never baked into the bitmap.
                        hsv[1] = distance / (w / 2);
                        data[index] = Color.HSVToColor(hsv);
                      }
                  }
              }

            hueBitmap = Bitmap.createBitmap(data, w, h, Bitmap.Config.ARGB_8888);
        }
    }

    // maps the hue and saturation of a color to a point on the wheel
    private PointF colorToPoint(int color)
      {
        PointF p = new PointF();
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Mirrors the bitmap mapping: hue degrees become radians measured with y downward, and
        // saturation becomes a fraction of wheelRadius; the color's value is ignored. Before
        // onSizeChanged the centre and radius are zero, so every color lands at (0,0).
        float a = (hsv[0] * (float) Math.PI / 180f);
        float r = hsv[1];
        p.x = (float) (wheelCenter.x + (r * wheelRadius * Math.cos(a)));
        p.y = (float) (wheelCenter.y + (r * wheelRadius * Math.sin(a)));

        return p;
    }

    /**
     * Accepts touches up to gap pixels beyond the drawn rim, so drags starting just outside the
     * wheel still select color.
     */
    private boolean isInsideWheel(int x, int y)
      {
        return (Math.sqrt((x - wheelCenter.x) * (x - wheelCenter.x) + (y - wheelCenter.y)
                * (y - wheelCenter.y)) < wheelRadius + gap);
    }

    /**
     * y0 is flipped to point up, and 360 minus the angle flips it back, so hue matches the
     * bitmap's downward-y angle. A touch straight below the centre gives atan2 = -pi/2, shifted to
     * 270 degrees, so hue is 360 - 270 = 90. Saturation is distance over wheelRadius and can
     * exceed 1 in the gap band; value is fixed at 1.
     */
    private void updateColorFromTouch(int x, int y)
      {
        int x0 = x - (int) wheelCenter.x;
        int y0 = (int) wheelCenter.y - y;
        double angle = Math.atan2(y0, x0);
        if (angle < 0)
            angle += Math.PI * 2.0f;

        float a = 360.0f - (float) angle * 180.0f / (float) Math.PI;
        float r = (float) Math.sqrt(x0 * x0 + y0 * y0) / (float) wheelRadius;

        float[] hsv = { a, r, 1f };
        selectedColor = Color.HSVToColor(hsv);
    }

    /**
     * Repaints, then reports selectedColor with its value replaced by brightness; selectedColor
     * itself is not changed, and nothing is reported without a listener.
     */
    private void notifyColorChanged()
      {
        invalidate();
        if (colorChangeListener != null)
          {
            float[] hsv = new float[3];
            Color.RGBToHSV(Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor), hsv);
            hsv[2] = brightness;
            int color = Color.HSVToColor(hsv);
            colorChangeListener.onSingleColorChanged(color);
          }
    }

    @Override
    protected void onDraw(Canvas canvas)
      {
        super.onDraw(canvas);

        // Size comes from the current radius but only matters on the first draw.
        buildHueBitmap(wheelRadius * 2);

        // draw hue wheel
        RectF dstRect = new RectF(wheelCenter.x - wheelRadius, wheelCenter.y - wheelRadius, wheelCenter.x + wheelRadius,
                wheelCenter.y + wheelRadius);
        canvas.drawBitmap(hueBitmap, null, dstRect, null);

        // Created once, spanning y = 0 to 2*wheelRadius in view coordinates with white at the top;
        // CLAMP extends the end colors beyond that range.
        if (brightnessGradient == null)
          {
            int startColor = Color.WHITE;
            int endColor = Color.BLACK;
            brightnessGradient = new LinearGradient(0, 0, 0, wheelRadius * 2, startColor, endColor, Shader.TileMode.CLAMP);

            brightnessPaint.setShader(brightnessGradient);
          }

        // draw brightness bar
        RectF rectF = new RectF(brightnessBarOrigin.x, brightnessBarOrigin.y, brightnessBarOrigin.x + arrowSize,
                brightnessBarOrigin.y + wheelRadius * 2);
        canvas.drawRect(rectF, brightnessPaint);

        // draw a line at the end of rectangle to make it look like knob
        canvas.drawLine(brightnessHandle.x - arrowSize / 4, brightnessHandle.y - arrowSize / 4, brightnessHandle.x
                - arrowSize / 4, brightnessHandle.y + arrowSize / 4, arrowPaint);

        // With arrowSize 20, the handle is a horizontal line from x-5 to x+25 across the bar,
        // capped by 10-pixel vertical ticks at both ends.
        canvas.drawLine(brightnessHandle.x - arrowSize / 4, brightnessHandle.y, brightnessHandle.x + arrowSize
                + arrowSize / 4, brightnessHandle.y, arrowPaint);

        canvas.drawLine(brightnessHandle.x + arrowSize + arrowSize / 4, brightnessHandle.y - arrowSize / 4,
                brightnessHandle.x + arrowSize + arrowSize / 4, brightnessHandle.y + arrowSize / 4, arrowPaint);

        // draw small circle
        canvas.drawCircle(markerPosition.x, markerPosition.y, 15, knobPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
      {
        super.onSizeChanged(w, h, oldw, oldh);

        // Layout works in the padded content area, and positions add getPaddingLeft and
        // getPaddingTop back.
        float horzPadding = getPaddingLeft() + getPaddingRight();
        float vertPadding = getPaddingTop() + getPaddingBottom();

        width = (int) (w - horzPadding);
        contentHeight = (int) (h - vertPadding);
        height = contentHeight;

        unit = height / 5;
        halfUnit = unit / 2;
        int verticalMargin = halfUnit * 2 / 3;
        offset = 0;

        int availableSpace = width * 2 / 5;
        gap = width / 15;

        int frontPortionBegin = getPaddingLeft();
        int frontIncrement = availableSpace / 2;
        // Radius is the smaller of 2/5 of the height and 1/5 of the width. For 600 by 300 with no
        // padding, availableSpace is 240 and height*2/5 is 120, which is not less than 120, so
        // radius is 120. Then gap is 40, the wheel centre is (200, 150), the bar origin is (400,
        // 30), arrowSize is 30, and the bar is 240 tall.
        if (height * 2 / 5 < availableSpace / 2)
          {
            wheelRadius = height * 2 / 5;
        }
        else
          {
            wheelRadius = frontIncrement;
        }

        int barHeight;
        if (height * 9 / 20 < width / 2)
          {
            barHeight = height * 9 / 20;
        }
        else
          {
            barHeight = width / 2;
        }

        leftAnchor = new PointF(frontPortionBegin + offset, getPaddingTop() + height / 2);

        wheelCenter = new PointF(leftAnchor.x + gap * 2 + wheelRadius, getPaddingTop() + height / 2);
        brightnessBarOrigin = new PointF(wheelCenter.x + wheelRadius + gap * 2, getPaddingTop() + height / 2 - wheelRadius);

        arrowSize = width / 20;
        // Each resize puts the handle back at the top of the bar without changing brightness.
        brightnessHandle = new PointF(brightnessBarOrigin.x, brightnessBarOrigin.y);

        // size changed, re-compute position of the marker on the wheel
        markerPosition = colorToPoint(selectedColor);
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
      {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // ACTION_MASK strips the pointer index so multi-touch variants compare equal to the base
        // actions.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
          {
            case MotionEvent.ACTION_DOWN:
                // Mode is fixed once per gesture from where the finger goes down; a drag that
                // later crosses into the other control keeps editing the first one.
                selectionMode = SelectionMode.SELECTION_NONE;
                if (isInsideWheel(x, y))
                  {
                    selectionMode = SelectionMode.SELECTION_COLOR;
                }
                // brightness check
                else if (x > wheelCenter.x + wheelRadius + gap)
                  {
                    // Any touch right of the wheel's hit band counts as brightness, at any height,
                    // not only on the bar.
                    selectionMode = SelectionMode.SELECTION_BRIGHTNESS;
                  }

                // remember last touched point
                lastTouchPoint = new Point(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                switch (selectionMode)
                  {
                    case SELECTION_COLOR:
                      updateColorFromTouch(x, y);

                      // update the location of small circle
                      int x0 = x - (int) wheelCenter.x;
                      int y0 = y - (int) wheelCenter.y;
                      // Color still updates in the gap band, but the marker moves only while
                      // strictly inside the drawn radius, so it stays at the last inside point.
                      if (x0 * x0 + y0 * y0 < wheelRadius * wheelRadius)
                        {
                          markerPosition.x = x;
                          markerPosition.y = y;
                      }

                      break;

                    case SELECTION_BRIGHTNESS:

                      // Moves by the finger's vertical delta since the previous event rather than
                      // to its absolute position, so after clamping the handle can sit away from
                      // the finger.
                      brightnessHandle.y += (float) (y - lastTouchPoint.y);

                      if (brightnessHandle.y < brightnessBarOrigin.y)
                          brightnessHandle.y = brightnessBarOrigin.y;

                      if (brightnessHandle.y > brightnessBarOrigin.y + wheelRadius * 2)
                          brightnessHandle.y = brightnessBarOrigin.y + wheelRadius * 2;

                      // Top of the bar is 1 and the bottom is 0: with radius 120 and the handle 60
                      // pixels down, brightness = 1 - 60/240 = 0.75.
                      brightness = 1f - (brightnessHandle.y - brightnessBarOrigin.y) / (float) (wheelRadius * 2);
                      break;

                    default:
                      break;
                  }
                // Runs on every move, including SELECTION_NONE, so the listener may receive the
                // same color repeatedly.
                notifyColorChanged();

                // update last touched point
                lastTouchPoint.x = x;
                lastTouchPoint.y = y;

                break;
        }

        // Consuming every event, including ACTION_DOWN, keeps the following MOVE events of the
        // gesture coming to this listener.
        return true;
    }

    /**
     * Sets the hue and saturation source and moves the marker without notifying the listener;
     * brightness and the bar handle are left as they are.
     */
    public void setColor(int color)
      {
        selectedColor = color;
        markerPosition = colorToPoint(color);
        invalidate();
    }

    public void setColorChangeListener(GestureListener listener)
      {
        this.colorChangeListener = listener;
    }
  }

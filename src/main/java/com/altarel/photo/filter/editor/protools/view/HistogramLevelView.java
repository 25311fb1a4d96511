/*
 * Draws an OpenCV histogram as vertical bars above a slider track and lets the user drag three
 * handles per color channel (RGB, red, green, blue) to set level values. Handle positions are kept
 * in pixels inside a shared Level object. onSizeChanged works out the plot geometry, creates
 * default handles at the plot's left, center and right when the Level lacks them, and rescales the
 * histogram. A touch picks the nearest handle and moves it by each drag step; when a listener is
 * set, each move turns all four channels' handles into fractions and passes the Level to it.
 */
package com.altarel.photo.filter.editor.protools.view;

import com.altarel.photo.filter.editor.util.Utils;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;


import com.altarel.photo.filter.editor.protools.models.Level;
import com.altarel.photo.filter.editor.models.Point;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;

/**
 * Class which handle histogram drawing + levels editing.
 */
public class HistogramLevelView extends View implements View.OnTouchListener {

    /**
     * Callbacks fire in touch order: onLevelPressed on finger down, onLevelChanged after each drag
     * step and on reset, and onLevelReleased on finger up.
     */
    public interface LevelChangeListener {
        void onLevelChanged(Level level);
        void onLevelPressed(Level level);
        void onLevelReleased(Level level);
    }

    /**
     * setHistogram maps these to channel values -1, 0, 1 and 2, which pick both the bar paint and
     * the handle list.
     */
    public enum HistType {HIST_RGB, HIST_RED, HIST_GREEN, HIST_BLUE}

    /** Graph width (reusable in drawing). */
    private int plotWidth;

    /** Graph height. */
    private int plotHeight;

    /** Y-coordinate of level slider. */
    private int levelY;

    /** Paints for histogram bars. */
    private Paint whitePaint;
    private Paint redPaint;
    private Paint greenPaint;
    private Paint bluePaint;

    /** Bar width for drawing. */
    private float barWidth;

    /** Histogram data from OpenCV. */
    private Mat histogram;

    /** Scaled histogram values. */
    private List<Float> histValues;

    /** Paint for thumbs. */
    private Paint handlePaint;
    /**
     * Its stroke width and corner rounding are set in onSizeChanged, because both scale with the
     * handle width.
     */
    private Paint outlinePaint;

    /** Width of every handle. */
    private int handleWidth;

    /** Height of the slider area below the plot. */
    private int trackHeight;

    /** Color channel to calculate the histogram. -1 -> all channels. */
    private int channel;

    /** Left edge of the plot. */
    private int plotLeft;

    /** Horizontal center of the plot. */
    private int plotCenterX;

    /** Right edge of the plot. */
    private int plotRight;

    /** Bottom of the histogram plot. */
    private int plotBottom;

    /**
     * Holds the pixel handle positions for all four channels and receives the fractional level
     * values. Handle positions depend on the plot size, so they are created only after
     * onSizeChanged has run.
     */
    private Level level;


    /** Slider points of the current channel. */
    private List<Point> points;

    /** Index of selected slider. */
    private int selectedIndex;

    /** Last touch point while dragging a slider. */
    private Point dragPoint;

    /** Listener to notify user about level changes. */
    private LevelChangeListener listener;

    /**
     * Paints are built here, before any size change, because onSizeChanged sets stroke and path
     * effect on outlinePaint.
     */
    public HistogramLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setOnTouchListener(this);
    }

    /**
     * Keeps an initialized level untouched; otherwise replaces the field with a new Level. Each
     * channel gets handles at plotLeft, plotCenterX and plotRight, at levelY, so the plot bounds
     * must already be computed.
     */
    private  void ensureLevel(Level level) {
        if (level == null || !level.isInitialized()) {
            this.level = Level.create();
            this.level.getRgbSliderPositions().add(new Point(plotLeft, levelY));
            this.level.getRgbSliderPositions().add(new Point(plotCenterX, levelY));
            this.level.getRgbSliderPositions().add(new Point(plotRight, levelY));

            this.level.getRedSliderPositions().add(new Point(plotLeft, levelY));
            this.level.getRedSliderPositions().add(new Point(plotCenterX, levelY));
            this.level.getRedSliderPositions().add(new Point(plotRight, levelY));

            this.level.getGreenSliderPositions().add(new Point(plotLeft, levelY));
            this.level.getGreenSliderPositions().add(new Point(plotCenterX, levelY));
            this.level.getGreenSliderPositions().add(new Point(plotRight, levelY));

            this.level.getBlueSliderPositions().add(new Point(plotLeft, levelY));
            this.level.getBlueSliderPositions().add(new Point(plotCenterX, levelY));
            this.level.getBlueSliderPositions().add(new Point(plotRight, levelY));
        }
    }

    /**
     * Init all paints.
     */
    private void initPaints() {

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.argb(192, 255, 255, 255));
        whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setColor(Color.argb(192, 255, 0, 0));
        redPaint.setStyle(Paint.Style.FILL);

        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(Color.argb(192, 0, 255, 0));
        greenPaint.setStyle(Paint.Style.FILL);

        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setColor(Color.argb(192, 0, 0, 255));
        bluePaint.setStyle(Paint.Style.FILL);

        // This color is replaced in onDraw, which sets handlePaint's color before the track and
        // before each handle.
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.argb(255, 127, 127, 127));
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setStrokeWidth(2.0f);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.argb(255, 160, 159, 175));
        outlinePaint.setStyle(Paint.Style.STROKE);

    }

    /**
     * Convert points positions into float values for filter.
     */
    private List<Float> toFloatValues(List<Point> points) {
        List<Float> values = new ArrayList<>();

        // Positions become fractions of the plot width. For example, with plotLeft 0 and plotWidth
        // 200, a left handle at x 50 gives 0.25.
        float left = (points.get(0).x - plotLeft) / plotWidth;
        // The midtone is measured from the center and mapped so that the center gives 1.0. A
        // handle 20 px right of center gives 20/200 = 0.1, so 1 - 0.2 = 0.8; one 20 px left of
        // center gives 1.2.
        float center = (points.get(1).x - plotCenterX) / plotWidth;
        center = 1.0f - center * 2.0f;
        // Measured from plotLeft like the left handle, so a right handle at plotRight gives 1.0.
        float right = (points.get(2).x - plotLeft) / plotWidth;

        values.add(new Float(left));
        values.add(new Float(center));
        values.add(new Float(right));

        return values;
    }

    /**
     * Channel -1 starts the view on the combined RGB handles.
     */
    private void init() {
        initPaints();
        this.channel = -1;
        selectedIndex = 0;
    }

    /**
     * Package all slider position into level and notify listener.
     */
    private void applyLevels() {
        // Without a listener nothing is converted, so the Level's float values go stale until a
        // listener exists.
        if (listener != null) {
            level.setRgbLevels(toFloatValues(level.getRgbSliderPositions()));
            level.setRedLevels(toFloatValues(level.getRedSliderPositions()));
            level.setGreenLevels(toFloatValues(level.getGreenSliderPositions()));
            level.setBlueLevels(toFloatValues(level.getBlueSliderPositions()));

            listener.onLevelChanged(level);
        }
    }

    /**
     * Move slider offsetX distance
     */
    private void moveSelectedPoint(int offsetX) {
        // selectedIndex is in 0..2, chosen on finger down.
        Point point = points.get(selectedIndex);
        int selectedX = (int) point.x + offsetX;
        // A step that would leave the plot is dropped rather than clamped. With plotRight 500, a
        // handle at 495 and an offset of 10, it stays at 495.
        if(selectedX < plotLeft || selectedX > plotRight) {
            selectedX = (int) point.x;
        }

        // points aliases one of the Level's lists, so replacing the entry updates the Level
        // directly.
        points.set(selectedIndex, new Point(selectedX, point.y));
        applyLevels();
        invalidate();
    }

    /**
     * Restore level values to default and notify listener.
     */
    public void resetLevel() {
        // Passing null always builds a fresh Level with default handles.
        ensureLevel(null);
        applyLevels();
        // points must be pointed at the new Level's list; otherwise later drags would edit the
        // discarded Level.
        points = channel == 0 ? level.getRedSliderPositions()
                : channel == 1 ? level.getGreenSliderPositions()
                : channel == 2 ? level.getBlueSliderPositions()
                : level.getRgbSliderPositions();
        invalidate();
    }

    /**
     * Set new histogram values.
     * @param data -- NxMat() histogram values from OpenCV
     * @param type -- Type of histogram: RGB, RED, GREEN, BLUE
     */
    public void setHistogram(Mat data, HistType type) {
        if (data == null) return;

        //Update histogram.
        histogram = data;
        // Bar heights are the values times plotHeight. Called before onSizeChanged, plotHeight is
        // 0, so onSizeChanged calls this again to rescale.
        histValues = new ArrayList<>();
        for (int i = 0; i < histogram.rows(); i ++) {
            //Values are read from column 0.
            histValues.add((float) (histogram.get(i, 0)[0] * plotHeight));
        }

        //Select the slider points of the chosen channel.
        if (level != null) {
            // Channel and points change only when a Level exists.
            switch (type) {
                case HIST_RGB:
                    this.channel = -1;
                    points = level.getRgbSliderPositions();
                    break;
                case HIST_RED:
                    this.channel = 0;
                    points = level.getRedSliderPositions();
                    break;
                case HIST_GREEN:
                    this.channel = 1;
                    points = level.getGreenSliderPositions();
                    break;
                case HIST_BLUE:
                    this.channel = 2;
                    points = level.getBlueSliderPositions();
                    break;
            }
        }

        histogram.rows();
        // For example, 256 rows across 512 px gives bars 2 px wide.
        barWidth = (float)plotWidth / histogram.rows();

        invalidate();
    }

    /**
     * Get half of the histogram height.
     */
    public int getHistHeight() {
        // Integer division, so an odd height rounds down: 193 gives 96.
        return plotHeight / 2;
    }

    /**
     * Only stores the values, with no redraw. onSizeChanged reads both to create handles and scale
     * bars, and it always resets the view to the RGB channel.
     */
    public void setData(Level level, Mat histData) {
        this.level = level;
        this.histogram = histData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Draw hist bars.
        Paint paint = whitePaint;
        // This local list shadows the field and is chosen again from channel below.
        List<Point> points = level.getRgbSliderPositions();
        switch (channel) {
            case -1:
                paint = whitePaint;
                points = level.getRgbSliderPositions();
                break;
            case 0:
                paint = redPaint;
                points = level.getRedSliderPositions();
                break;
            case 1:
                paint = greenPaint;
                points = level.getGreenSliderPositions();
                break;
            case 2:
                paint = bluePaint;
                points = level.getBlueSliderPositions();
                break;
        }
        if (histValues != null) {
            for (int i = 0; i < histValues.size(); i++) {
                float left = 1f * i * barWidth + plotLeft;
                // Bars shorter than 5 px are drawn 5 px tall, so empty bins still show.
                float top = histValues.get(i) < 5 ? 5 : histValues.get(i);
                RectF frame = new RectF(left, plotBottom - top, left + barWidth, plotBottom);
                canvas.drawRect(frame, paint);
            }
        }

        //Draw track bar.
        handlePaint.setColor(Color.argb(255, 220, 219, 230));
        // The track starts at the left handle and ends the same distance from the right edge, so
        // it is inset equally on both sides.
        if(points.size() > 0) {
            int leftRect = (int) points.get(0).x;
            canvas.drawRect(new Rect(leftRect, plotBottom - 4, canvas.getWidth() - leftRect, plotBottom), handlePaint);
        } else {
            canvas.drawRect(new Rect(0, plotBottom - 4, canvas.getWidth(), plotBottom), handlePaint);
        }

        //Draw levels.
        for (int i = 0; i < points.size(); i++) {
            Path path = new Path();
            Point point = points.get(i);

            // Each handle is a five-sided tab whose point sits at point.y and whose body runs
            // trackHeight below it. Coordinates are inset by half the stroke width so the outline
            // stays inside that band.
            int leftX = (int) point.x - handleWidth / 2;
            path.moveTo(leftX, point.y + trackHeight - outlinePaint.getStrokeWidth() / 2);
            path.lineTo(leftX, point.y + trackHeight / 2 - outlinePaint.getStrokeWidth() / 2);
            path.lineTo(leftX + handleWidth / 2, point.y + outlinePaint.getStrokeWidth() / 2);
            path.lineTo(leftX + handleWidth, point.y + trackHeight / 2 - outlinePaint.getStrokeWidth() / 2);
            path.lineTo(leftX + handleWidth, point.y + trackHeight - outlinePaint.getStrokeWidth() / 2);
            path.close();

            // Index 0 (shadows) is black, 1 (midtones) dark gray and 2 (highlights) light.
            if(i == 2) {
                handlePaint.setColor(Color.argb(255, 220, 219, 230));
            } else if(i == 1) {
                handlePaint.setColor(Color.argb(255, 73, 75, 94));
            } else if(i == 0) {
                handlePaint.setColor(Color.argb(255, 0, 0, 0));
            }

            canvas.drawPath(path, handlePaint);
            canvas.drawPath(path, outlinePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float innerWidth = w - (getPaddingLeft() + getPaddingRight());
        float innerHeight = h - (getPaddingTop() + getPaddingBottom());

        plotWidth = (int)innerWidth;
        plotHeight = (int)innerHeight;

        // Multiplying before dividing keeps integer precision. An inner height of 228 gives a plot
        // of 192 and a track of 36.
        plotHeight = plotHeight * 96 / 114;
        trackHeight = (int)innerHeight - plotHeight;

        // Outline stroke is 20% and corner rounding 10% of the handle width.
        handleWidth = Utils.dpToPixelsApp(14);
        outlinePaint.setPathEffect(new CornerPathEffect(handleWidth * 0.1f));
        outlinePaint.setStrokeWidth(handleWidth * 0.2f);

        plotLeft = getPaddingLeft();
        plotCenterX = plotLeft + plotWidth /2;
        plotRight = plotLeft + plotWidth;

        // levelY equals plotBottom, so the handle points touch the bottom of the bars.
        plotBottom = plotHeight + getPaddingTop();
        levelY = plotHeight + getPaddingTop();

        // Must follow the geometry above, since default handles use plotLeft, plotCenterX,
        // plotRight and levelY.
        ensureLevel(level);
        setHistogram(histogram, HistType.HIST_RGB);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();

        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                //auto-select nearest level.
                int dist = plotWidth;
                // The search starts at plotWidth, so if every handle is farther away than that,
                // index 0 is chosen. The strict comparison keeps the lower index on ties: handles
                // at 0, 100 and 200 with a touch at 150 select index 1.
                int nearest = 0;
                for (int i = 0; i < points.size(); i++) {
                    int currDist = (int) Math.abs(points.get(i).x - x);
                    if (currDist < dist) {
                        dist = currDist;
                        nearest = i;
                    }
                }

                selectedIndex = nearest;
                dragPoint = new Point(x, y);

                // listener and points are used without a null check, so both must be set before
                // touches arrive.
                listener.onLevelPressed(level);
                break;

            case MotionEvent.ACTION_MOVE:
                // Only the horizontal change since the last event is applied. dragPoint.x is then
                // updated, so each move adds just its own step.
                int dx = x - (int) dragPoint.x;
                moveSelectedPoint(dx);
                dragPoint.x = x;
                break;

            case MotionEvent.ACTION_UP:
                listener.onLevelReleased(level);
        }

        // Returning true consumes every event, so MOVE and UP keep arriving after DOWN.
        return true;
    }

    /**
     * Replaces the Level only. points and the drawing still use the old lists until setHistogram,
     * resetLevel or a size change picks them again.
     */
    public void setLevel(Level level) {
        this.level = level;
    }

    public void setLevelChangeListener(LevelChangeListener listener) {
        this.listener = listener;
    }
}

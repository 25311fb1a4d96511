/*
 * Draws a levels histogram, either combined or for one colour channel, as bars with three
 * draggable triangular markers under it. onSizeChanged works out the geometry, resets the markers
 * of all four channels and reapplies the stored histogram. setHistogram scales the Mat rows into
 * bar heights and makes one channel's markers the active set. onTouch picks the nearest active
 * marker on down and shifts it by the horizontal drag on move. Each move turns all four marker
 * sets into normalized levels and sends them to the CurveCallback.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.opencv.core.Mat;

import app.callback.CurveCallback;

public class HistogramLevelView extends View implements View.OnTouchListener
{
    /**
     * Each type maps to a selectedChannel value in setHistogram: RGB -1, red 0, green 1, blue 2.
     */
    public enum HistType{
        HIST_RGB,
        HIST_RED,
        HIST_GREEN,
        HIST_BLUE
    }

    private Mat histogramMat;
    private ArrayList<Float> histogramValues;
    /**
     * activePoints refers to one of the four channel lists, so editing it changes that channel's
     * list directly.
     */
    private ArrayList<Point> activePoints;
    private ArrayList<Point> rgbPoints;
    private ArrayList<Point> redPoints;
    private ArrayList<Point> greenPoints;
    private ArrayList<Point> bluePoints;
    /**
     * -1 selects the combined view with backgroundPaint; 0, 1 and 2 select red, green and blue in
     * onDraw.
     */
    private int selectedChannel;
    private Paint redPaint,greenPaint,bluePaint,grayStrokePaint,whiteStrokePaint,backgroundPaint;

    private Point lastTouch;
    private int viewWidth,histHeight,markerWidth,markerHeight;
    /**
     * selectedIndex is 0, 1 or 2 and indexes activePoints: shadows, midtones, highlights.
     */
    private int leftX,midX,rightX,baseY,pointY,selectedIndex;
    private float barWidth;

    private CurveCallback levelChangeListener;

    public HistogramLevelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initState();
        setOnTouchListener(this);
    }

    private void initPaints(){
        backgroundPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.argb(192, 255, 255, 255));
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        redPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setColor(Color.argb(192, 255, 0, 0));
        redPaint.setStyle(Paint.Style.FILL);

        greenPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(Color.argb(192, 0, 255, 0));
        greenPaint.setStyle(Paint.Style.FILL);

        bluePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setColor(Color.argb(192, 0, 0, 255));
        bluePaint.setStyle(Paint.Style.FILL);

        grayStrokePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        grayStrokePaint.setColor(Color.argb(255, 127, 127, 127));
        grayStrokePaint.setStyle(Paint.Style.STROKE);
        grayStrokePaint.setStrokeWidth(5);

        whiteStrokePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteStrokePaint.setColor(Color.argb(255, 255, 255, 255));
        whiteStrokePaint.setStyle(Paint.Style.STROKE);
        whiteStrokePaint.setStrokeWidth(5);
    }

    /**
     * Places three markers per channel at the left, middle and right edges. It runs on every size
     * change, so a resize resets all levels to their defaults.
     */
    private void initPoints(){
        rgbPoints=new ArrayList<Point>();
        redPoints=new ArrayList<Point>();
        greenPoints=new ArrayList<Point>();
        bluePoints=new ArrayList<Point>();

        rgbPoints.add(new Point(leftX, pointY));
        rgbPoints.add(new Point(midX, pointY));
        rgbPoints.add(new Point(rightX, pointY));

        redPoints.add(new Point(leftX, pointY));
        redPoints.add(new Point(midX, pointY));
        redPoints.add(new Point(rightX, pointY));

        greenPoints.add(new Point(leftX, pointY));
        greenPoints.add(new Point(midX, pointY));
        greenPoints.add(new Point(rightX, pointY));

        bluePoints.add(new Point(leftX, pointY));
        bluePoints.add(new Point(midX, pointY));
        bluePoints.add(new Point(rightX, pointY));
    }

    /**
     * Shadows and highlights are fractions of the width from the left edge; midtones is 1 at the
     * centre and falls by 2 per full width to the right. Example: with width 600, left 0 and
     * middle 300, markers at 60, 450 and 600 give 0.1, 0.5 and 1.0.
     */
    private ArrayList<Float> toFloatList(ArrayList<Point> source){
        ArrayList<Float> arrayList=new ArrayList<Float>();
        float shadows=((float)(source.get(0).x-leftX))/viewWidth;
        float midtones=1.0f-((float)(source.get(1).x-midX))/viewWidth*2.0f;
        float highlights=((float)(source.get(2).x-leftX))/viewWidth;
        arrayList.add(new Float(shadows));
        arrayList.add(new Float(midtones));
        arrayList.add(new Float(highlights));
        return arrayList;
    }

    private void initState(){
        initPaints();
        selectedChannel=-1;
        selectedIndex=0;
    }

    private void movePoint(int delta){
        Point point=activePoints.get(selectedIndex);
        int newX=point.x+delta;
        // A move that would leave the range from leftX to rightX is dropped whole rather than
        // clamped. With rightX 600, a marker at 590 dragged by +20 stays at 590.
        newX=(newX>=leftX&&newX<=rightX)?newX:point.x;
        activePoints.set(selectedIndex, new Point(newX, point.y));
        if (levelChangeListener!=null) {
            // All four channels are reported on every move, not only the one being edited.
            ArrayList<Float> rgbLevels=toFloatList(rgbPoints);
            ArrayList<Float> redLevels=toFloatList(redPoints);
            ArrayList<Float> greenLevels=toFloatList(greenPoints);
            ArrayList<Float> blueLevels=toFloatList(bluePoints);
            levelChangeListener.onCurveUpdated(rgbLevels,redLevels,greenLevels,blueLevels);
        }
        this.invalidate();
    }

    /**
     * @param histogramMat Mat with histogram data ready for drawing
     * @param histType     histogram type, can be red, green, blue, rgb combined
     */
    public void setHistogram(Mat histogramMat,HistType histType)
    {
        // A null Mat keeps the previous histogram; this lets onSizeChanged call it before any Mat
        // has been supplied.
        if(histogramMat == null) return;
        this.histogramMat=histogramMat;

        histogramValues = new ArrayList<>();
        for(int i = 0; i<this.histogramMat.rows(); i++)
        {
            // Each row's first value is scaled by histHeight, so a row value of 1.0 fills the full
            // bar height. With histHeight 500, a value of 0.5 gives a 250 px bar.
            float value = (float) (this.histogramMat.get(i,0)[0]*histHeight);
            histogramValues.add(value);
        }

        switch (histType){
            case HIST_RGB :
                selectedChannel=-1;
                activePoints=rgbPoints;
                break;
            case HIST_RED :
                selectedChannel=0;
                activePoints=redPoints;
                break;
            case HIST_GREEN :
                selectedChannel=1;
                activePoints=greenPoints;
                break;
            case HIST_BLUE :
                selectedChannel=2;
                activePoints=bluePoints;
                break;
        }

        this.histogramMat.rows();

        // The width is shared evenly among the rows; 256 rows over 768 px gives bars 3 px wide.
        barWidth = (float) viewWidth / (float)this.histogramMat.rows();
        this.invalidate();
    }

    public int getHistHeight()
    {
        // Returns half of the bar area height.
        return(histHeight/2);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Paint histogramPaint=backgroundPaint;
        ArrayList<Point> histPoint=rgbPoints;
        switch (selectedChannel){
            case 0 :
                histogramPaint=redPaint;
                histPoint=redPoints;
                break;
            case 1 :
                histogramPaint=greenPaint;
                histPoint=greenPoints;
                break;
            case 2 :
                histogramPaint=bluePaint;
                histPoint=bluePoints;
                break;
        }

        // draw histogram bars
        for(int i=0; i<histogramValues.size(); i++)
        {
            float startX=leftX+i*barWidth;
            float startY;

            // Bins lower than 5 px are drawn at 5 px, so empty bins still show as a thin bar.
            if (histogramValues.get(i) < 5.0f) startY = 5.0f;
            else startY = histogramValues.get(i);

            // Bars grow upward from baseY.
            canvas.drawRect(new RectF(startX,baseY-startY,startX+barWidth,baseY),histogramPaint);
        }

        // draw level points for individual colours below histogram
        for (int i=0;i<histPoint.size();i++){
            Path pathToDraw=new Path();
            Point currentPoint=histPoint.get(i);
            // Builds a pentagon markerWidth wide whose tip is at the marker point and which
            // extends markerHeight below it. With width 66 and height 100 at x 300, it spans x 267
            // to 333.
            pathToDraw.moveTo(currentPoint.x-markerWidth/2,currentPoint.y+markerHeight);
            pathToDraw.lineTo(currentPoint.x-markerWidth/2,currentPoint.y+markerHeight/2);
            pathToDraw.lineTo(currentPoint.x-markerWidth/2+markerWidth/2,currentPoint.y);
            pathToDraw.lineTo(currentPoint.x-markerWidth/2+markerWidth,currentPoint.y+markerHeight/2);
            pathToDraw.lineTo(currentPoint.x-markerWidth/2+markerWidth,currentPoint.y+markerHeight);
            pathToDraw.close();
            // The outer shadow and highlight markers are drawn white; the midtone marker is drawn
            // gray.
            if (i==0||i==2) canvas.drawPath(pathToDraw,whiteStrokePaint);
            else canvas.drawPath(pathToDraw,grayStrokePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        float pWidth = getPaddingLeft() + getPaddingRight();
        float pHeight = getPaddingTop() + getPaddingBottom();

        viewWidth=(int)(w-pWidth);
        int viewHeight=(int)(h-pHeight);
        // The padded height is split five sixths for bars and one sixth for markers. A 600 px
        // content height gives histHeight 500, markerHeight 100 and markerWidth 66 after integer
        // division.
        histHeight=viewHeight*5/6;
        markerWidth=2*(markerHeight=viewHeight/6)/3;

        leftX=getPaddingLeft();
        midX=leftX+viewWidth/2;
        rightX=leftX+viewWidth;
        baseY=getPaddingTop()+histHeight;
        // Markers start at the bars' baseline, so their tips touch the bottom of the histogram.
        pointY=getPaddingTop()+histHeight;
        // initPoints must run after the edges are computed, because it copies leftX, midX, rightX
        // and pointY.
        initPoints();
        //calculate histogram for RGB on 0th level
        setHistogram(histogramMat, HistType.HIST_RGB);
    }

    /**
     * Implements base class View.OnTouchListener
     *
     * @param view View that was touched
     * @param ev   MotionEvent object on which touch event was detected
     * @return true if touch event was handled
     */
    @Override
    public boolean onTouch(View view, MotionEvent ev)
    {
        int x=(int)ev.getX();
        int y=(int)ev.getY();
        int action=ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action){
            case MotionEvent.ACTION_DOWN :
                // The search starts at viewWidth, and only a strictly smaller distance wins. Ties
                // therefore keep the lower index, and index 0 is chosen when no marker is closer
                // than the full width.
                int distance=viewWidth;
                int activePoint=0;
                for (int i=0;i<activePoints.size();i++){
                    int localDist=Math.abs(activePoints.get(i).x-x);
                    if (localDist<distance){
                        distance=localDist;
                        activePoint=i;
                    }
                }
                selectedIndex=activePoint;
                lastTouch=new Point(x, y);
                break;
            case MotionEvent.ACTION_MOVE :
                // The marker moves by the change since the previous touch, not to the finger's
                // position. lastTouch is updated even when movePoint rejects the move.
                movePoint(x-lastTouch.x);
                lastTouch.x=x;
                break;
        }
        // Every event is consumed, including up and cancel, which change nothing.
        return true;
    }

    public void setLevelChangeListener(CurveCallback levelChangeListener)
    {
        this.levelChangeListener = levelChangeListener;
    }

}

/*
 * Lets the user pan and zoom an image or doodle over it on a transparent layer bitmap sized from
 * the source image. In draw mode onTouch maps touches from view pixels to layer pixels. Line
 * styles build bitmapPath, which is shown live through a scratch bitmap until release; shape
 * styles are stamped onto the layer as the finger moves, and DOODLE_STYLE7 goes through Bezier
 * smoothing with a speed-dependent width. Each finished stroke becomes one index across parallel
 * history lists, which undo and redo move to and from matching redo lists. Those calls only set
 * flags: onDraw replays history and uses computeDrawRect to show the visible part.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FilterCreater.FilterType;
import com.altarel.photo.filter.editor.util.Utils;

import app.callback.ClearCallback;
import app.callback.EndCallback;
import app.callback.LoadCallback;
import com.altarel.photo.filter.editor.view.FilterListView.FilterListListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.core.Point;

import com.github.gcacace.signaturepad.utils.Bezier;
import com.github.gcacace.signaturepad.utils.ControlTimedPoints;
import com.github.gcacace.signaturepad.utils.TimedPoint;
import com.github.gcacace.signaturepad.utils.SvgBuilder;

public class AddDoodleView extends View implements View.OnTouchListener, FilterListListener {

    private Paint paint, bitmapPaint;
    /**
     * screenPath follows the finger in view pixels and bitmapPath follows the same stroke in layer
     * pixels; onDraw paints bitmapPath. linePath is the stretch of a shape stroke not yet stamped,
     * and previewPath is the wave built by buildWavePath.
     */
    private Path screenPath,linePath, bitmapPath, previewPath;
    /**
     * strokeWidth is the doodle size in layer pixels, set by configurePaint. The src values are
     * the visible crop of the layer and the dst values are where it goes in the view;
     * computeDrawRect recomputes both before each blit.
     */
    float strokeWidth,srcLeft,srcTop,srcRight,srcBottom,srcWidth,srcHeight,dstLeft,dstTop,dstRight,dstBottom,dstWidth,dstHeight;
    /**
     * Previous touch position in view pixels and in layer pixels. ACTION_MOVE uses it as the
     * quadratic control point, so the path runs through the midpoints between touches.
     */
    private float lastX, lastY,lastBitmapX,lastBitmapY;

    /**
     * Previous point of a shape stroke in layer pixels, kept by addStrokePoint to extend linePath.
     */
    private float prevX, prevY;
    /**
     * History lists. Every list here, plus firstColorList and secondColorList, gets exactly one
     * entry per finished stroke in onTouch, so index i describes the same stroke in all of them.
     * undo and restoreLastRedo move the last index as a unit, and a list of a different length
     * would shift every later replay.
     */
    private ArrayList<Path>pathList=new ArrayList<Path>();
    private ArrayList<Paint>paintList=new ArrayList<Paint>();
    /**
     * Both lists receive the same value for each stroke: replay decides between shape and line
     * from filterTypeList and draws with the style in subFilterTypeList.
     */
    private ArrayList<FilterCreater.FilterType>filterTypeList=new ArrayList<FilterCreater.FilterType>();
    private ArrayList<FilterCreater.FilterType>subFilterTypeList=new ArrayList<FilterCreater.FilterType>();
    private ArrayList<Integer> sizeList=new ArrayList<Integer>();
    private ArrayList<Integer> transparencyList=new ArrayList<Integer>();
    private ArrayList<Float>distanceList=new ArrayList<Float>();
    private ArrayList<Float>blurList=new ArrayList<Float>();
    /**
     * For each stroke, the layer position of every stamp or Bezier dot and, in strokeWidthsList,
     * the width it was drawn with. A shape replay redraws exactly these points, so it does not
     * depend on the touch path again.
     */
    private ArrayList<ArrayList<Point>> pointsList = new ArrayList<ArrayList<Point>>();
    private ArrayList<ArrayList<Float>> strokeWidthsList = new ArrayList<ArrayList<Float>>();
    /**
     * Line-style parameters per stroke. Shape strokes store null here, which replay never reads
     * because shapes go through drawShapeAt.
     */
    private ArrayList<Float> pathInterval1List=new ArrayList<Float>();
    private ArrayList<Float> pathInterval2List=new ArrayList<Float>();
    private ArrayList<Float> pathInterval3List=new ArrayList<Float>();
    private ArrayList<Float> pathInterval4List=new ArrayList<Float>();
    private ArrayList<Float> pathParam5List=new ArrayList<Float>();
    private ArrayList<Float> pathParam6List=new ArrayList<Float>();
    // *TimedPoint 리스트 (누적된 포인트)*
    private List<TimedPoint> pointBuffer;
    /**
     * Width at the end of the last Bezier segment, which becomes the starting width of the next
     * one; resetStroke sets it to 0.
     */
    private float lastStrokeWidth;
    /**
     * Exponentially smoothed segment length that addSmoothedPoint uses as the speed.
     */
    private float smoothedWidth;
    /**
     * Width bounds in pixels for DOODLE_STYLE7, which configurePaint derives from doodleSize and
     * from three times doodleSize.
     */
    private int minStrokeWidth;
    private int maxStrokeWidth;
    /**
     * Weight of the newest segment in the speed smoothing; configurePaint sets it to 0.9.
     */
    private float smoothFactor;
    /**
     * Receives each Bezier segment with the mean of its two widths; resetStroke clears it.
     */
    private final SvgBuilder strokeRenderer = new SvgBuilder();
    /**
     * Spare TimedPoint objects that obtainPoint reuses instead of allocating one for every touch
     * sample.
     */
    private List<TimedPoint> pointPool = new ArrayList<TimedPoint>();

    /**
     * Gives the two control points that smooth the curve through p1. The midpoints of p0–p1 and
     * p1–p2 are shifted together so that the point dividing them in the ratio of the segment
     * lengths lands on p1. For p0 (0,0), p1 (10,0) and p2 (10,10), the midpoints are (5,0) and
     * (10,5) and k is 0.5. The dividing point is (7.5,2.5) and the shift is (2.5,−2.5), so the
     * controls are (7.5,−2.5) and (12.5,2.5).
     */
    private ControlTimedPoints computeControlPoints(TimedPoint p0, TimedPoint p1, TimedPoint p2) {

        float v1x = p0.x - p1.x;
        float v1y = p0.y - p1.y;

        float v2x = p1.x - p2.x;
        float v2y = p1.y - p2.y;

        float mid1x = (p0.x + p1.x) / 2f;
        float mid1y = (p0.y + p1.y) / 2f;

        float mid2x = (p1.x + p2.x) / 2f;
        float mid2y = (p1.y + p2.y) / 2f;

        float len1 = (float) Math.sqrt(v1x * v1x + v1y * v1y);
        float len2 = (float) Math.sqrt(v2x * v2x + v2y * v2y);

        float k = len2 / (len1 + len2);
        // When all three points coincide, both lengths are 0 and 0/0 gives NaN. k falls back to 0
        // and both controls collapse onto p1.
        if (Float.isNaN(k)) {
            k = 0f;
        }
        float dx = mid1x - mid2x;
        float dy = mid1y - mid2y;

        float centerX = mid2x + dx * k;
        float centerY = mid2y + dy * k;

        float tx = p1.x - centerX;
        float ty = p1.y - centerY;

        // Both controls come from the pool, so the caller must recycle whichever one it does not
        // keep.
        TimedPoint c1 = obtainPoint(mid1x + tx, mid1y + ty);
        TimedPoint c2 = obtainPoint(mid2x + tx, mid2y + ty);

        // The result is the shared controlPointPair, so the next call overwrites it. Read the
        // control you need before calling again.
        return controlPointPair.set(c1, c2);
    }

    /**
     * Draws one line stroke in the given style onto canvas, setting the mask filter, path effect
     * or colour on paint as it goes. These settings stay on the Paint, which during replay is one
     * stored in history. Every style that draws returns early on a null path. The shape styles
     * other than DOODLE_STYLE7 match no case and draw nothing here.
     */
    protected void drawDoodleStroke(Canvas canvas, Path path, Paint paint, Point point, FilterType subFilterType, float blurRadius, float doodleSize, int transparency, float pathInterval1, float pathInterval2, float pathInterval3, float pathInterval4, float pathParam5, float pathParam6, int doodleFirstColor, int doodleSecondColor) {
        List<Point> doodlePoints = new ArrayList<Point>();
        switch (subFilterType) {
            case DOODLE_STYLE1:
                if (path==null) return;
                // 펜 스타일
                Log.d("paintAlpha", Float.toString(paint.getAlpha()));
                // Plain stroke, drawn with paint as given.
                canvas.drawPath(path, paint);
                break;

            case DOODLE_STYLE2:
                if (path==null) return;
                // 펜 스타일
                paint.setMaskFilter(embossFilter);
                // Relief look from the EmbossMaskFilter that configurePaint builds for this style.
                // If configurePaint never ran with DOODLE_STYLE2, the field is null and setting
                // null removes any mask filter.
                canvas.drawPath(path, paint);
                break;

            case DOODLE_STYLE3:
                if (path==null) return;
                // 블러 필터 적용
                int dp= Utils.dpToPixelsWithContext(context, (int) doodleSize);
                // The blur radius grows with the stroke: doodleSize passed through
                // dpToPixelsWithContext, times the fraction blurRadius. If that call returns 20
                // and blurRadius is 0.4, the radius is 20 × 0.4 + 0.001 = 8.001. The added 0.001
                // keeps the radius above zero when blurRadius is 0.
                float radius=(float) (dp*blurRadius+0.001);
                paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
                canvas.drawPath(path, paint);
                break;

            case DOODLE_STYLE4:
                if (path==null) return;
                // 펜 스타일
                paint.setPathEffect(new DiscretePathEffect(1, 1));
                // DiscretePathEffect(1, 1) cuts the path into 1-pixel pieces and moves each one by
                // up to 1 pixel, giving a slightly rough line.
                canvas.drawPath(path, paint);
                break;

            case DOODLE_STYLE5:
                if (path==null) return;
                // 펜 스타일
                if (doodleBitmap!=null) {
                    // This style draws only when the layer exists. When pointSelectionOn is set,
                    // the phase is rescaled by layer width over view width and stored back in
                    // dashPhase.
                    if (pointSelectionOn) {
                        dashPhase = dashPhase * doodleBitmap.getWidth() / viewWidth;
                    }
                    // Dash pattern: pathInterval1 pixels drawn, then pathInterval2 skipped (50 and
                    // 10 by default). ComposePathEffect applies its second argument first, so
                    // corners are rounded with radius 10 before the dashes are cut.
                    float[] intervals = new float[]{pathInterval1, pathInterval2};
                    dashPathEffect = new DashPathEffect(intervals, dashPhase);
                    paint.setPathEffect(new ComposePathEffect(dashPathEffect, cornerPathEffect));
                    canvas.drawPath(path, paint);
                }

                break;

            case DOODLE_STYLE6:
                if (path==null) return;
                // 펜 스타일
                float[] intervals1 = new float[]{pathParam5, pathInterval3};
                // Two dash patterns in series. The inner one, applied first, keeps pathParam5
                // pixels and drops pathInterval3. The outer one cuts what remains into pathParam6
                // on and pathParam6 × pathInterval4 off. With pathParam6 at 20 and
                // setPathInterval4(50) giving 0.5, the outer pattern is 20 on and 10 off.
                dashPathEffect2 = new DashPathEffect(intervals1, dashPhase);
                float[] intervals3 = new float[]{pathParam6, pathParam6*pathInterval4};
                dashPathEffect3 = new DashPathEffect(intervals3, dashPhase);
                paint.setPathEffect(new ComposePathEffect(dashPathEffect3,dashPathEffect2));
                canvas.drawPath(path, paint);
                break;

            // Nothing is drawn for DOODLE_STYLE7 here; addBezier puts its dots onto the layer
            // while the finger moves.
            case DOODLE_STYLE7:

                break;

            case DOODLE_STYLE8:
                if (path==null) return;
                // Samples the path at the spacing that dpToPixelsWithContext returns for 1 and
                // colours each sample separately, so the stroke shows a gradient.
                doodlePoints = samplePath(path, Utils.dpToPixelsWithContext(context, (int) 1));

                int doodleFirstColor1=Color.argb(Color.alpha(doodleFirstColor), Color.red(doodleFirstColor), Color.green(doodleFirstColor), Color.blue(doodleFirstColor));
                int doodleSecondColor2=Color.argb(Color.alpha(doodleSecondColor), Color.red(doodleSecondColor), Color.green(doodleSecondColor), Color.blue(doodleSecondColor));
                for (int i = 0; i < doodlePoints.size(); i++) {
                    // factor runs from 0 toward 1 without reaching it, so the last sample stays
                    // slightly short of the second colour. With 5 samples the factors are 0, 0.2,
                    // 0.4, 0.6 and 0.8, and a red channel going from 255 to 0 is 153 at the third
                    // sample.
                    float factor = (float) i / doodlePoints.size();
                    int color = Color.argb(
                            (int) (Color.alpha(doodleFirstColor1) * (1 - factor) + Color.alpha(doodleSecondColor2) * factor),
                            (int) (Color.red(doodleFirstColor1) * (1 - factor) + Color.red(doodleSecondColor2) * factor),
                            (int) (Color.green(doodleFirstColor1) * (1 - factor) + Color.green(doodleSecondColor2) * factor),
                            (int) (Color.blue(doodleFirstColor1) * (1 - factor) + Color.blue(doodleSecondColor2) * factor)
                    );

                    paint.setColor(color);
                    // setAlpha after setColor replaces the interpolated alpha. The gradient
                    // therefore blends only the colour channels, and every dot has the same
                    // transparency.
                    paint.setAlpha(transparency);
                    canvas.drawPoint((float) doodlePoints.get(i).x, (float) doodlePoints.get(i).y, paint);
                }

                break;
        }

    }

    /**
     * Stamps one shape of the given style at point. doodleSize means something different for each
     * shape: the circle's radius, the diamond's full diagonal, half the triangle's base, and the
     * diameter of each heart lobe. DOODLE_STYLE7 draws a dot sized by the paint's stroke width.
     * Line styles match no case.
     */
    protected void drawShapeAt(Canvas canvas, Path path, Paint paint, Point point, FilterType subFilterType, float blurRadius, float doodleSize) {
        List<PointF> doodlePoints = new ArrayList<PointF>();
        float strokeWidth=paint.getStrokeWidth();
        switch (subFilterType) {
            case DOODLE_STYLE7:
                // The dot's size is the stroke width that replay restores from strokeWidthsList
                // before each call.
                canvas.drawPoint((float) point.x, (float) point.y, paint);
                break;

            case DOODLE_RECTANGLE:

                // Position and size are truncated to int, so a fractional position snaps to a
                // whole pixel.
                drawDiamond(canvas, paint, (int) point.x, (int) point.y, (int) doodleSize);
                break;

            case DOODLE_CIRCLE:
                float radius = doodleSize;
                canvas.drawCircle((float) point.x, (float) point.y, radius, paint);
                break;

            case DOODLE_HEART:
                drawHeart(canvas, paint, (int) point.x, (int) point.y, doodleSize);
                break;
            case DOODLE_TRIANGLE:
                float originX = (float) point.x;
                float originY = (float) point.y;
                drawTriangle(canvas, paint, originX, originY, doodleSize, 0);
                break;

        }
    }

    /**
     * With size s and centre (centerX, centerY), the vertices are (centerX, centerY − s),
     * (centerX − s, centerY + s) and (centerX + s, centerY + s): base 2s and height 2s.
     */
    public void drawTriangle(Canvas canvas, Paint paint, float centerX, float centerY, float doodleSize1, float defaultRotation) {
        float triangleSize = doodleSize1;
        // √2 · s is the distance from the centre to the two base corners at (±s, +s).
        float diagonalSize = (float) Math.sqrt(2) * triangleSize; // 내부 삼각형 크기

        Path path = new Path();

        // 첫 번째 정삼각형 그리기
        path.moveTo(centerX - triangleSize * (float) Math.sin(0), centerY - triangleSize * (float) Math.cos(0));
        path.lineTo(centerX - diagonalSize * (float) Math.sin(Math.PI / 4 - 0), centerY + diagonalSize * (float) Math.cos(Math.PI / 4 - 0));
        path.lineTo(centerX + diagonalSize * (float) Math.cos(0 - Math.PI / 4), centerY - diagonalSize * (float) Math.sin(0 - Math.PI / 4));
        path.lineTo(centerX - triangleSize * (float) Math.sin(0), centerY - triangleSize * (float) Math.cos(0));
        path.close();

        // Leaves paint in FILL style; drawDiamond and drawHeart do the same. A later path drawn
        // with this Paint object is filled unless its style is set again.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }


    /**
     * Returns the mask filter that configurePaint built for DOODLE_STYLE2 (emboss) or
     * DOODLE_STYLE3 (blur), and null for any other style. Either field stays null until
     * configurePaint has run with its style.
     */
    public MaskFilter maskFilterFor(FilterCreater.FilterType subFilterType) {
        switch (subFilterType) {
            case DOODLE_STYLE2:
                return embossFilter;
            case DOODLE_STYLE3:
                return blurFilter;
        }
        return null;
    }

    /**
     * Returns points spread evenly from the start to the very end of path: floor(length /
     * interval) + 1 of them, so the actual gap stretches a little beyond interval. A length of 95
     * with interval 40 gives 3 points, at 0, 47.5 and 95.
     */
    protected ArrayList<Point> samplePath(Path path, float interval) {
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float pathLength = pathMeasure.getLength();
        int numPoints = (int) (pathLength / interval) + 1; // 포함할 포인트 개수
        float[] pos = new float[2]; // 포인트 좌표를 저장할 배열
        ArrayList<Point> sampledPoints = new ArrayList<Point>();
        for (int i = 0; i < numPoints; i++) {
            float distance = i * pathLength / (numPoints - 1); // 간격 기반으로 계산
            pathMeasure.getPosTan(distance, pos, null);
            sampledPoints.add(new Point(pos[0], pos[1]));
        }
        return sampledPoints;
    }

    /**
     * Distance along linePath where the next stamp goes: 0 at the start of a stroke, and
     * distanceShape after linePath restarts at a stamp.
     */
    float accumulatedLength = 0f;
    /**
     * Touch positions in layer pixels, appended while drawing.
     */
    private ArrayList<Point> trailPoints;
    /**
     * Start-of-stroke flag for shape strokes, read by addStrokePoint.
     */
    Boolean firstSegment=true;

    /**
     * Hides the doodles for comparison. The layer is wiped to transparent, and compareOn makes the
     * next onDraw skip its final layer pass, after which onDraw clears the flag. The strokes stay
     * in the history lists, so an undo or an applyDoodle replay can redraw them. Does nothing when
     * there is no history.
     */
    public void showCompare()
    {
        if (filterTypeList.size()>0)
        {
            compareOn=true;
            if (doodleBitmap!=null)
            {
                // PorterDuff CLEAR with a transparent colour sets every pixel to zero alpha.
                drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }


            invalidate();
        }
    }

    /**
     * Moves the newest redo entry onto the end of every history list, then removes it from the
     * redo lists. onDraw calls this after painting that entry from the redo lists, while
     * redoRequested is set; redo() sets that flag only when the redo lists are non-empty. Every
     * pair of lists must move together so the indexes stay aligned.
     */
    public void restoreLastRedo()
    {
        filterTypeList.add(redoFilterTypeList.get(redoFilterTypeList.size() - 1));
        pathList.add(redoPathList.get(redoPathList.size() - 1));
        paintList.add(redoPaintList.get(redoPaintList.size() - 1));
        subFilterTypeList.add(redoSubFilterTypeList.get(redoSubFilterTypeList.size() - 1));
        sizeList.add(redoSizeList.get(redoSizeList.size() - 1));
        distanceList.add(redoDistanceList.get(redoDistanceList.size() - 1));
        pointsList.add(redoPointsList.get(redoPointsList.size() - 1));
        strokeWidthsList.add(redoStrokeWidthsList.get(redoStrokeWidthsList.size() - 1));
        blurList.add(redoBlurList.get(redoBlurList.size() - 1));
        transparencyList.add(redoTransparencyList.get(redoTransparencyList.size() - 1));
        pathInterval1List.add(redoPathInterval1List.get(redoPathInterval1List.size() - 1));
        pathInterval2List.add(redoPathInterval2List.get(redoPathInterval2List.size() - 1));
        pathInterval3List.add(redoPathInterval3List.get(redoPathInterval3List.size() - 1));
        pathInterval4List.add(redoPathInterval4List.get(redoPathInterval4List.size() - 1));
        pathParam5List.add(redoPathParam5List.get(redoPathParam5List.size() - 1));
        pathParam6List.add(redoPathParam6List.get(redoPathParam6List.size() - 1));
        firstColorList.add(redoFirstColorList.get(redoFirstColorList.size() - 1));
        secondColorList.add(redoSecondColorList.get(redoSecondColorList.size() - 1));

        redoFilterTypeList.remove(redoFilterTypeList.size() - 1);
        redoPathList.remove(redoPathList.size() - 1);
        redoPaintList.remove(redoPaintList.size() - 1);
        redoSubFilterTypeList.remove(redoSubFilterTypeList.size() - 1);
        redoSizeList.remove(redoSizeList.size() - 1);
        redoDistanceList.remove(redoDistanceList.size() - 1);
        redoPointsList.remove(redoPointsList.size() - 1);
        redoStrokeWidthsList.remove(redoStrokeWidthsList.size() - 1);
        redoBlurList.remove(redoBlurList.size() - 1);
        redoTransparencyList.remove(redoTransparencyList.size() - 1);
        redoPathInterval1List.remove(redoPathInterval1List.size() - 1);
        redoPathInterval2List.remove(redoPathInterval2List.size() - 1);
        redoPathInterval3List.remove(redoPathInterval3List.size() - 1);
        redoPathInterval4List.remove(redoPathInterval4List.size() - 1);
        redoPathParam5List.remove(redoPathParam5List.size() - 1);
        redoPathParam6List.remove(redoPathParam6List.size() - 1);
        redoFirstColorList.remove(redoFirstColorList.size() - 1);
        redoSecondColorList.remove(redoSecondColorList.size() - 1);

        // An empty redo stack is reported through redoCompleteListener.onClear.
        if (redoFilterTypeList.size()==0)
        {
            if (redoCompleteListener != null) {
                redoCompleteListener.onClear();
            }
        }
    }

    /**
     * Fills a heart whose bottom tip sits at (centerX, centerY) rather than centred on it. angle
     * has cosine and sine of about 0.7071. Each lobe is a half circle of diameter heartSize,
     * centred ±0.354·heartSize across and 1.061·heartSize up. The notch lies 1.414·heartSize above
     * the tip. arcTo adds a straight edge from the tip to (−0.707, −0.707)·heartSize, each arc
     * sweeps 180° over the top, and lineTo closes back to the tip.
     */
    public void drawHeart( Canvas canvas, Paint paint,float centerX, float centerY, float heartSize)
    {
        Path path = new Path();
        Random rand=new Random();
        double angle=0.7853982f;
        float cosd1 =(float)Math.cos(angle);
        float sind1 =(float)Math.sin(angle);
        float x=cosd1;
        path.moveTo(centerX, centerY);
        path.arcTo(new RectF(centerX-(x+1)/2*heartSize, centerY-(x+1+1/sind1)/2*heartSize, centerX+(1-x)/2*heartSize, centerY-(1/sind1-(1-x))/2*heartSize), 135, 180);
        path.arcTo(new RectF(centerX-(1-x)/2*heartSize, centerY-(x+1+1/sind1)/2*heartSize, centerX+(1+x)/2*heartSize, centerY-(1/sind1-(1-x))/2*heartSize), 225, 180);
        path.lineTo(centerX, centerY);
        path.close();

        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

    }

    /**
     * Only turns preview mode on; setIsPreview can also turn it off.
     */
    public void enablePreview()
    {
        this.isPreview=true;
    }

    /**
     * Allocates a new view-sized scratch bitmap on each call. onDraw calls this every preview
     * frame, so nothing from the previous frame survives.
     */
    private void initPreviewCanvas() {

        previewBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        previewCanvas = new Canvas(previewBitmap);
        drawPaint = new Paint(Paint.DITHER_FLAG);
    }

    /**
     * Builds an S-shaped wave from the left edge to the right at mid-height from five quadratic
     * curves. It bulges toward the top and then the bottom, pulled doodleSize/2 toward the middle.
     * For an 800 × 200 view and doodleSize 10, it passes (0,100), (100,55), (300,55), (500,145)
     * and (700,145) and ends at (800,100). The divisions are integer divisions.
     */
    private void buildWavePath() {

        previewPath = new Path();

        int w = getWidth();

        int h = getHeight();
        int half=doodleSize/2;
        previewPath.moveTo(0, h / 2);
        previewPath.quadTo(0, h / 2, w / 8, h / 4+(doodleSize/2));
        previewPath.quadTo(w / 4, doodleSize, (3*w) / 8, (int) (h / 4+(doodleSize/2)));
        previewPath.quadTo(w / 2, h/2, (5 * w)/8, 3*h / 4-(doodleSize/2));
        previewPath.quadTo(3*w / 4, h-doodleSize, (7*w)/8, 3*h / 4-(doodleSize/2));
        previewPath.quadTo(7*w / 8, (3*h/4)-(doodleSize/2), w, h / 2);
    }

    /**
     * Preview mode paints the current settings along the wave and does not touch the layer.
     * Otherwise the steps run in order. A live line stroke is composited from a scratch copy. Undo
     * or apply replays all history onto the new blank layer. Redo paints the newest redo entry
     * onto the layer. Finally the layer is shown; outside zoom mode the last line stroke is drawn
     * onto it first. Several steps can run in one frame, and each blits the crop from
     * computeDrawRect.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.d("isBool1PointSelectionOn",Boolean.toString(pointSelectionOn));
        Log.d("isBool1Compare",Boolean.toString(compareOn));
        Log.d("isBoolUndo", Boolean.toString(undoRequested));
        Log.d("isBoolApply",Boolean.toString(applyRequested));
        Log.d("isBoolCanvasDrawingOn",Boolean.toString(canvasDrawingOn));
        Log.d("isBoolDrawAllowable",Boolean.toString(isDrawAllowable));
        if (isPreview)//preview일때
        {
            // setIsPreviewDrawAllowable(false) leaves the preview blank.
            if (!isPreviewDrawAllowable) {
                return;
            }

            // The path, scratch bitmap and paint are rebuilt every frame, so the preview reflects
            // the latest setter values.
            buildWavePath();
            initPreviewCanvas();

            configurePaint();
            // Among shape styles, DOODLE_STYLE7 shows its width oscillation; the other shapes are
            // stamped along the wave every distanceShape pixels.
            if (isShapeType(subFilterType))
            {
                if (this.subFilterType == FilterType.DOODLE_STYLE7) {
                    drawTaperedStroke(canvas);
                } else {

                    ArrayList<Point> sampledPoints = samplePath(previewPath, distanceShape);
                    for (int i = 0; i < sampledPoints.size(); i++) {
                        Point point = sampledPoints.get(i);
                        paint.setStyle(Paint.Style.FILL);
                        drawShapeAt(canvas, previewPath, paint, point, subFilterType, distanceShape, doodleSize);
                    }
                }
            }
            else
            {
                // paintPreview is the same object as paint, so the mask filter stays on paint. The
                // stroke is drawn into the scratch bitmap, which is then blitted at the view
                // origin.
                if ((subFilterType==FilterType.DOODLE_STYLE3)||(subFilterType==FilterType.DOODLE_STYLE2))
                {
                    Paint paintPreview=paint;
                    paintPreview.setMaskFilter(maskFilterFor(subFilterType));
                    previewCanvas.drawPath(previewPath, paintPreview);
                    canvas.drawBitmap(previewBitmap, 0, 0, bitmapPaint);
                }
                else
                {
                    drawDoodleStroke(canvas, previewPath, paint, null, subFilterType, blurRadius, doodleSize, transparency, pathInterval1, pathInterval2, pathInterval3, pathInterval4, pathParam5, pathParam6, selectedFirstColor, selectedSecondColor);
                }
            }

        }
        else // 미리보기 아닐때
        {
            // From here on the layer must exist: doodleBitmap sizes a scratch bitmap allocated
            // every frame. initDoodleBitmap must therefore have run with a source bitmap before
            // any non-preview draw.
            if (!isDrawAllowable) {
                return;
            }
            Bitmap bitmap;
            Canvas tempCanvas;
            bitmap = Bitmap.createBitmap(doodleBitmap.getWidth(), doodleBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            tempCanvas= new Canvas(bitmap);
            // During a line stroke, the stroke is drawn into the empty scratch bitmap instead of
            // the layer. The committed layer and the scratch bitmap are blitted through the same
            // crop, so the live stroke sits on top without being written into the layer before
            // release.
            if (canvasDrawingOn)//캔버스가 인터렉션중
            {
                computeDrawRect();

                if ((subFilterType==FilterType.DOODLE_STYLE3)||(subFilterType==FilterType.DOODLE_STYLE2))
                {
                    Paint paintPreview=paint;
                    paintPreview.setMaskFilter(maskFilterFor(subFilterType));
                    canvas.drawBitmap(doodleBitmap, new Rect((int)srcLeft, (int)srcTop, (int)srcRight, (int)srcBottom), new Rect((int)dstLeft, (int)dstTop, (int)dstRight, (int)dstBottom), bitmapPaint);
                    tempCanvas.save();

                    // strokeWidth is in layer pixels, matching bitmapPath. The scratch bitmap is
                    // scaled with the layer when blitted, so the line appears at the zoomed size.
                    paint.setStrokeWidth(strokeWidth);

                    tempCanvas.drawPath(bitmapPath,paint);
                    canvas.drawBitmap(bitmap, new Rect((int)srcLeft, (int)srcTop, (int)srcRight, (int)srcBottom), new Rect((int)dstLeft, (int)dstTop, (int)dstRight, (int)dstBottom), bitmapPaint);
                    tempCanvas.restore();
                }
                else
                {
                // configurePaint creates a new Paint here; the emboss and blur branch above keeps
                // the existing one.
                configurePaint();
                float widthOntouch=paint.getStrokeWidth();

                Log.d("paintAlphaCanvas", Float.toString(paint.getAlpha()));
                canvas.drawBitmap(doodleBitmap, new Rect((int)srcLeft, (int)srcTop, (int)srcRight, (int)srcBottom), new Rect((int)dstLeft, (int)dstTop, (int)dstRight, (int)dstBottom), bitmapPaint);
                tempCanvas.save();

                paint.setStrokeWidth(strokeWidth);
                drawDoodleStroke(tempCanvas, bitmapPath, paint, null, subFilterType, blurRadius, doodleSize, transparency, pathInterval1, pathInterval2, pathInterval3, pathInterval4, pathParam5, pathParam6, selectedFirstColor, selectedSecondColor);
                canvas.drawBitmap(bitmap, new Rect((int)srcLeft, (int)srcTop, (int)srcRight, (int)srcBottom), new Rect((int)dstLeft, (int)dstTop, (int)dstRight, (int)dstBottom), bitmapPaint);
                tempCanvas.restore();
                }
            }

            // undo and applyDoodle each install a blank layer in the same call that sets their
            // flag, so this loop repaints every remaining stroke from history. Shape strokes
            // redraw each recorded stamp with its recorded width; line strokes redraw their whole
            // path with their stored parameters. pointSelectionOn is then set so the final pass
            // shows the layer.
            if ((undoRequested)||(applyRequested))
            {
                drawCanvas.save();
                computeDrawRect();

                for (int i=0;i<filterTypeList.size();i++)
                {
                    if (isShapeType(filterTypeList.get(i))) {
                        for (int j = 0; j < pointsList.get(i).size(); j++) {
                            // Stored Paints are live objects, so the width is set again from
                            // strokeWidthsList for each stamp.
                            paintList.get(i).setStrokeWidth(strokeWidthsList.get(i).get(j));
                            drawShapeAt(drawCanvas, pathList.get(i), paintList.get(i), pointsList.get(i).get(j), subFilterTypeList.get(i), distanceList.get(i), sizeList.get(i));
                        }
                    }
                    else
                    {
                        drawDoodleStroke(drawCanvas, pathList.get(i), paintList.get(i), null, subFilterTypeList.get(i), blurList.get(i), sizeList.get(i), transparencyList.get(i), pathInterval1List.get(i), pathInterval2List.get(i), pathInterval3List.get(i), pathInterval4List.get(i), pathParam5List.get(i), pathParam6List.get(i), firstColorList.get(i), secondColorList.get(i));
                    }

                }

                canvas.drawBitmap(doodleBitmap, new Rect((int)srcLeft, (int)srcTop, (int)srcRight, (int)srcBottom), new Rect((int)dstLeft, (int)dstTop, (int)dstRight, (int)dstBottom), bitmapPaint);
                drawCanvas.restore();
                pointSelectionOn=true;
                undoRequested=false;
                applyRequested=false;
            }

            // Redo draws only the newest redo entry on top of the layer, which still holds every
            // current history stroke, and then restoreLastRedo moves that entry into history.
            // redoRequested is a single flag, so two redo() calls before a frame restore only one
            // entry.
            if (redoRequested)
            {
                drawCanvas.save();
                computeDrawRect();

                int index=redoFilterTypeList.size()-1;
                if (isShapeType(redoFilterTypeList.get(index))) {
                    for (int j = 0; j < redoPointsList.get(index).size(); j++) {
                        redoPaintList.get(index).setStrokeWidth(redoStrokeWidthsList.get(index).get(j));
                        drawShapeAt(drawCanvas, redoPathList.get(index), redoPaintList.get(index), redoPointsList.get(index).get(j), redoSubFilterTypeList.get(index), redoDistanceList.get(index), redoSizeList.get(index));
                    }
                }
                else
                {
                    drawDoodleStroke(drawCanvas, redoPathList.get(index), redoPaintList.get(index), null, redoSubFilterTypeList.get(index), redoBlurList.get(index), redoSizeList.get(index), redoTransparencyList.get(index), redoPathInterval1List.get(index), redoPathInterval2List.get(index), redoPathInterval3List.get(index), redoPathInterval4List.get(index), redoPathParam5List.get(index), redoPathParam6List.get(index), redoFirstColorList.get(index), redoSecondColorList.get(index));
                }

                canvas.drawBitmap(doodleBitmap, new Rect((int)srcLeft, (int)srcTop, (int)srcRight, (int)srcBottom), new Rect((int)dstLeft, (int)dstTop, (int)dstRight, (int)dstBottom), bitmapPaint);
                restoreLastRedo();
                drawCanvas.restore();
                // With pointSelectionOn false, the final pass below is skipped in this frame; the
                // layer was already blitted above.
                pointSelectionOn=false;
                redoRequested=false;
                applyRequested=false;

            }


            // Final pass. In zoom mode it only shows the layer. In draw mode it first draws
            // bitmapPath, the most recent line stroke, onto the layer in the current style; this
            // is how a released line stroke gets into the layer, and it repeats on each such
            // frame. For shape styles drawDoodleStroke has no drawing case, so only the blit
            // happens.
            if ((pointSelectionOn)&&(!compareOn))
            {
                paint.setStrokeWidth(strokeWidth);
                Log.d("StrokeWidth1",Float.toString(paint.getStrokeWidth()));
                paint.setAntiAlias(true);
                computeDrawRect();

                if (touchMode== TouchMode.TOUCH_ZOOM)
                {
                    canvas.drawBitmap(doodleBitmap, new Rect((int)srcLeft, (int)srcTop, (int)srcRight, (int)srcBottom), new Rect((int)dstLeft, (int)dstTop, (int)dstRight, (int)dstBottom), bitmapPaint);
                }
                else
                {

                    drawDoodleStroke(drawCanvas, bitmapPath, paint, null, subFilterType, blurRadius, doodleSize, transparency, pathInterval1, pathInterval2, pathInterval3, pathInterval4, pathParam5, pathParam6, selectedFirstColor, selectedSecondColor);

                    canvas.drawBitmap(doodleBitmap, new Rect((int)srcLeft, (int)srcTop, (int)srcRight, (int)srcBottom), new Rect((int)dstLeft, (int)dstTop, (int)dstRight, (int)dstBottom), bitmapPaint);
                }

            }
            // compareOn lasts a single frame.
            compareOn=false;

        }


    }

    /**
     * These styles are stamped point by point through addStrokePoint and drawShapeAt; every other
     * style is a line drawn from a path by drawDoodleStroke. onTouch, onDraw and replay all branch
     * on this test.
     */
    private boolean isShapeType(FilterType subFilterType) {
        return subFilterType == FilterType.DOODLE_STYLE7 ||
                subFilterType == FilterType.DOODLE_TRIANGLE ||
                subFilterType == FilterType.DOODLE_CIRCLE ||
                subFilterType == FilterType.DOODLE_HEART ||
                subFilterType == FilterType.DOODLE_RECTANGLE;
    }


    /**
     * Preview of DOODLE_STYLE7: dots every pixel along the wave. Across four equal parts of the
     * samples, the width rises from doodleSize to twice that, falls back, and repeats. With
     * doodleSize 10 and 400 samples, the width is 10 at sample 0, 20 at 100, 10 at 200, 20 at 300
     * and 10 again at the end. When the count is not a multiple of 4, the trailing samples get
     * part 4, match no branch and keep the last width.
     */
    public void drawTaperedStroke(Canvas canvas) {
        // Sets the shared spacing field, which stays at 1 for later stamping until
        // setDoodleDistanceShape changes it.
        distanceShape=1;
        float startSize = doodleSize;
        float maxSize = 2*doodleSize;
        float deltaSize = maxSize - startSize;
        float width=9;

        ArrayList<Point> sampledPoints = samplePath(previewPath, 1);
        int n=sampledPoints.size();
        for (int i = 0; i < sampledPoints.size(); i++) {
            int part=i/(n/4);
            if (part==0)
            {width= i*4*deltaSize/n+startSize;}
            if (part==1)
            {width=2*maxSize-startSize-i*4*deltaSize/n;}
            if (part==2)
            {width=-2*maxSize+startSize*3+i*4*deltaSize/n;}
            if (part==3)
            {width=4*maxSize-startSize*3-i*4*deltaSize/n;}
            Point point = sampledPoints.get(i);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(width);
            canvas.drawPoint((float) point.x, (float) point.y, paint);

        }

    }

    /**
     * Fills a diamond centred on the point, with vertices halfSize away above, below, left and
     * right, so doodleSize is the full diagonal. The integer halving drops an odd remainder: 25
     * gives a diagonal of 24.
     */
    public void drawDiamond(Canvas canvas, Paint paint, int centerX, int centerY, int doodleSize1) {
        int halfSize=doodleSize1/2;
        Path path = new Path();
        path.moveTo(centerX, centerY+halfSize);
        path.lineTo(centerX-halfSize, centerY);
        path.lineTo(centerX, centerY-halfSize);
        path.lineTo(centerX+halfSize, centerY);
        path.lineTo(centerX, centerY+halfSize);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    public Bitmap getDoodleBitmap() {
        return doodleBitmap;
    }

    /**
     * If the view is larger than the source in both directions, the layer is an empty ARGB layer
     * the size BitmapHelper.scaleToFit gives at the view size; otherwise it is an empty ARGB layer
     * the size of the source. Either way, strokes on the old layer are dropped, which undo relies
     * on.
     */
    public void initDoodleBitmap()
    {
        if (sourceBitmap == null) return;  // 현재 이미지가 없으면 무시

        if ((viewWidth > sourceBitmap.getWidth()) && (viewHeight > sourceBitmap.getHeight())) {
            // 스케일 업 처리
            Bitmap scaledSource = BitmapHelper.scaleToFit(sourceBitmap, viewWidth, viewHeight);
            doodleBitmap = Bitmap.createBitmap(scaledSource.getWidth(), scaledSource.getHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(doodleBitmap);
        } else {
            doodleBitmap=Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas= new Canvas(doodleBitmap);
        }

        // The layer size is set only here. computeDrawRect, the touch mapping and onSizeChanged's
        // fit scale all read it.
        bitmapWidth=doodleBitmap.getWidth();
        bitmapHeight=doodleBitmap.getHeight();
        // Also resets the Bezier smoothing state.
        resetStroke();
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public float getDistanceShape() {
        return distanceShape;
    }

    public float getPathInterval1() {
        return pathInterval1;
    }

    public float getPathInterval2() {
        return pathInterval2;
    }

    public float getPathInterval3() {
        return pathInterval3;
    }

    public float getPathInterval4() {
        return pathInterval4;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public int getSelectedFirstColor() {
        return selectedFirstColor;
    }

    public int getSelectedSecondColor() {
        return selectedSecondColor;
    }

    public int getSize() {
        return doodleSize;
    }

    public int getTransparency() {
        return transparency;
    }

    /**
     * Starts a replay when there is history. The layer is replaced by a blank one sized as in
     * initDoodleBitmap, and applyRequested makes the next onDraw repaint every stroke onto it. The
     * flag is set before the source check, so with no source the flag stays set and the old layer
     * is kept.
     */
    public void applyDoodle() {
        if (filterTypeList.size()>0)
        {
            applyRequested=true;
            if (sourceBitmap == null) return;  // 현재 이미지가 없으면 무시

            if ((viewWidth > sourceBitmap.getWidth()) && (viewHeight > sourceBitmap.getHeight())) {
                // 스케일 업 처리
                Bitmap scaledSource = BitmapHelper.scaleToFit(sourceBitmap, viewWidth, viewHeight);
                doodleBitmap = Bitmap.createBitmap(scaledSource.getWidth(), scaledSource.getHeight(), Bitmap.Config.ARGB_8888);
                drawCanvas = new Canvas(doodleBitmap);
            } else {
                doodleBitmap=Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                drawCanvas= new Canvas(doodleBitmap);
            }

            invalidate();
        }

    }

    /**
     * setWillNotDraw(false) lets onDraw run for this View, and the view handles its own touches.
     * pointBuffer and paint stay unset until initDoodleBitmap and configurePaint run.
     */
    public AddDoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        setOnTouchListener(this);
        drawPathPreview = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        trailPoints=new ArrayList<Point>();

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    private Context context;
    /**
     * Spacing between shape stamps, in layer pixels.
     */
    float distanceShape=40;
    /**
     * Blur radius as a fraction of the stroke width; setGaussianBlurRadius stores percent / 100.
     */
    float blurRadius=0.4f;
    private int selectedColor = Color.argb(255, 255, 255, 255);
    private int selectedFirstColor = Color.argb(255, 255, 255, 255);
    private int selectedSecondColor = Color.argb(255, 000, 000, 000);
    private DashPathEffect dashPathEffect;
    private DashPathEffect dashPathEffect2;
    private DashPathEffect dashPathEffect3;

    /**
     * Reused holder that computeControlPoints fills and returns.
     */
    private ControlTimedPoints controlPointPair = new ControlTimedPoints();
    /**
     * Default line-style parameters; drawDoodleStroke shows how each one enters the dash patterns.
     */
    private float pathInterval1=50;
    private float pathInterval2=10;
    private float pathInterval3=50;
    private float pathInterval4=20;
    /**
     * Phase shared by the two dashed styles.
     */
    float dashPhase=0f;
    /**
     * When false, both non-preview drawing and touch handling stop.
     */
    private Boolean isDrawAllowable=true;
    private Boolean isPreviewDrawAllowable=true;

    float cornerRadius=10;
    float pathParam5=120;
    float pathParam6=20;
    /**
     * Built once from the initial cornerRadius, so changing cornerRadius later does not change
     * this effect.
     */
    private CornerPathEffect cornerPathEffect=new CornerPathEffect(cornerRadius);
    private DiscretePathEffect discretePathEffect=new DiscretePathEffect(5,5);
    
    /**
     * Size as stored after setDoodleSize's per-style scaling.
     */
    private int doodleSize = 10;
    /**
     * Alpha in the range 0–255.
     */
    private int transparency=255;
    /**
     * Requests carried from undo, redo, showCompare and applyDoodle to the next onDraw, which acts
     * on them and clears them.
     */
    private boolean undoRequested=false;
    private boolean redoRequested=false;
    private boolean compareOn=false;
    private boolean applyRequested=false;
    
    /**
     * Canvas on doodleBitmap, replaced together with it.
     */
    private Canvas drawCanvas;// 캔버스(메모리)

    /**
     * undoCompleteListener fires when undo leaves no history; redoCompleteListener fires when the
     * redo lists become empty.
     */
    private LoadCallback undoCompleteListener;
    private ClearCallback redoCompleteListener;
    /**
     * The redo lists mirror the history lists entry for entry: undo pushes onto them and
     * restoreLastRedo pops from them.
     */
    private ArrayList<Path> redoPathList=new ArrayList<Path>();
    private ArrayList<Paint> redoPaintList=new ArrayList<Paint>();
    private ArrayList<FilterCreater.FilterType> redoFilterTypeList=new ArrayList<FilterCreater.FilterType>();
    private ArrayList<FilterCreater.FilterType> redoSubFilterTypeList=new ArrayList<FilterCreater.FilterType>();
    private ArrayList<Integer> redoSizeList=new ArrayList<Integer>();
    private ArrayList<Integer> redoTransparencyList=new ArrayList<Integer>();
    private ArrayList<Float>redoDistanceList=new ArrayList<Float>();
    private ArrayList<Float>redoBlurList=new ArrayList<Float>();
    private ArrayList<ArrayList<Point>> redoPointsList = new ArrayList();
    private ArrayList<ArrayList<Float>> redoStrokeWidthsList = new ArrayList();
    private ArrayList<Float> redoPathInterval1List=new ArrayList<Float>();
    private ArrayList<Float> redoPathInterval2List=new ArrayList<Float>();
    private ArrayList<Float> redoPathInterval3List=new ArrayList<Float>();
    private ArrayList<Float> redoPathInterval4List=new ArrayList<Float>();
    private ArrayList<Float> redoPathParam5List=new ArrayList<Float>();
    private ArrayList<Float> redoPathParam6List=new ArrayList<Float>();
    private ArrayList<Integer> redoFirstColorList=new ArrayList<Integer>();
    private ArrayList<Integer> redoSecondColorList=new ArrayList<Integer>();
    /**
     * Built by configurePaint for DOODLE_STYLE3 and DOODLE_STYLE2 respectively.
     */
    private MaskFilter blurFilter;
    private MaskFilter embossFilter;
    private ArrayList<Integer> firstColorList=new ArrayList<Integer>();
    private ArrayList<Integer> secondColorList=new ArrayList<Integer>();
    /**
     * One Bezier object, reused by addSmoothedPoint for every segment.
     */
    private Bezier bezierCurve = new Bezier();

    private Canvas previewCanvas;
    private Bitmap previewBitmap;
    private Bitmap doodleBitmap;            // 현재 그리는 중인 비트맵

    /**
     * pointSelectionOn tells onDraw's final pass to show the layer, and in draw mode to commit
     * bitmapPath first. canvasDrawingOn marks a line stroke in progress between ACTION_DOWN and
     * ACTION_UP.
     */
    private boolean pointSelectionOn=false;
    private boolean canvasDrawingOn=false;
    /**
     * Starts in zoom mode, so touches pan and zoom until setTouchMode changes the mode.
     */
    private TouchMode touchMode = TouchMode.TOUCH_ZOOM;
    /**
     * At 1 the whole layer is shown fitted; a pinch limits it to 3.
     */
    private float zoomScale = 1.0f;
    /**
     * Offsets are in half-view units: 1 moves the image by half the view's width or height, and
     * positive Y moves it up. base holds the committed pan, offset holds the pan under the finger,
     * and display is what computeDrawRect uses.
     */
    private float baseOffsetX = 0.0f, baseOffsetY = 0.0f;
    private float displayOffsetX = 0.0f, displayOffsetY = 0.0f;
    private float offsetX = 0.0f, offsetY = 0.0f;
    private GPUImageView gpuImageView;
    private Bitmap tempBitmap = null;
    /**
     * Layer pixels per view pixel at zoom 1, the same on both axes.
     */
    private float fitScaleX=1;
    private float fitScaleY=1;
    private ScaleGestureDetector scaleDetector;

    /**
     * These setters change the settings for coming strokes; they redraw at once only in preview
     * mode.
     */
    public void setDoodleColor(int selectedColor) {
        this.selectedColor = selectedColor;
        if (isPreview)
        {
            invalidate();
        }
    }

    public void setDoodleDistanceShape(int distanceShape) {
        this.distanceShape = distanceShape;
        if (isPreview)
        {
            invalidate();
        }
    }

    public void setDoodleFirstColor(int selectedFirstColor) {
        this.selectedFirstColor = selectedFirstColor;
        if (isPreview)
        {
            invalidate();
        }
    }

    public void setDoodleSecondColor(int selectedSecondColor) {
        this.selectedSecondColor = selectedSecondColor;
        if (isPreview)
        {
            invalidate();
        }
    }

    /**
     * The stored size depends on the current style, so setSubFilterType must be called first. For
     * input 50, DOODLE_STYLE7 gives 10; heart, circle and triangle give 33 + 5 = 38; the diamond
     * gives 75 + 10 = 85; any line style gives 50.
     */
    public void setDoodleSize(int doodleSize) {

        if (subFilterType==FilterType.DOODLE_STYLE7)
        {this.doodleSize = (int) (doodleSize / 5.0f);}
        else
        {
        if ((subFilterType==FilterType.DOODLE_HEART)||(subFilterType==FilterType.DOODLE_CIRCLE)||(subFilterType==FilterType.DOODLE_TRIANGLE))
        {this.doodleSize = (int) (doodleSize / 1.5f) + 5;}
        else
        {
            if (subFilterType==FilterType.DOODLE_RECTANGLE)
            {this.doodleSize = (int) (doodleSize*1.5f) +10;}
            else
            {this.doodleSize = doodleSize;}
        }
        }
        if (isPreview)
        {
            invalidate();
        }
    }
    /**
     * Converts percent to alpha: 100 gives 255, and 50 gives 127 after truncation.
     */
    public void setDoodleTransparency(int transparency) {
        this.transparency = (int) (transparency * 2.55f);
        if (isPreview)
        {
            invalidate();
        }
    }

    /**
     * Converts percent to a fraction of the stroke width: 40 gives 0.4.
     */
    public void setGaussianBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius/100f;
        if (isPreview)
        {
            invalidate();
        }
    }


    private Bitmap sourceBitmap;
    private Boolean isPreview=false;

    Path drawPathPreview;
    Paint drawPaint;
    /**
     * Stores the source after BitmapHelper.limitToMegapixel. The layer is built from it later by
     * initDoodleBitmap, which onSizeChanged calls, so a source set after layout needs
     * initDoodleBitmap before it takes effect.
     */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = BitmapHelper.limitToMegapixel(bitmap);
        int w=bitmap.getWidth();
        int h=bitmap.getHeight();
    }

    private int viewWidth;
    private int viewHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Pointer that started the pan; a move whose action index differs from this pointer's index is
     * ignored.
     */
    private int activePointerId = -1;
    private PointF panStartPoint = new PointF(0.0F, 0.0F);
    private boolean panning;

    public View getOverlappingView()
    {
        return this;
    }

    /**
     * Only flags the request; onDraw draws the entry and moves it back into history.
     */
    public void redo()
    {

        int size=redoFilterTypeList.size();
        if (redoFilterTypeList.size()>0)
        {
            redoRequested=true;
            invalidate();
        }


    }

    /**
     * Removes the newest stroke. The layer is replaced by a blank one, the stroke's entry moves
     * from every history list onto the redo lists, and undoRequested makes the next onDraw repaint
     * what remains. The listeners are told when history or the redo lists are empty, even when
     * there was nothing to undo.
     */
    public void undo() {

        if (filterTypeList.size()>0)
        {
            if (doodleBitmap!=null)
            {
                initDoodleBitmap();
            }
            // bitmapPath still holds the last line stroke, which onDraw's final pass draws onto
            // the layer. Clearing it makes that pass draw nothing, because drawDoodleStroke
            // returns on a null path.
            bitmapPath=null;
            redoFilterTypeList.add(filterTypeList.get(filterTypeList.size() - 1));
            redoPathList.add(pathList.get(pathList.size() - 1));
            redoPaintList.add(paintList.get(paintList.size() - 1));
            redoSubFilterTypeList.add(subFilterTypeList.get(subFilterTypeList.size() - 1));
            redoSizeList.add(sizeList.get(sizeList.size() - 1));
            redoDistanceList.add(distanceList.get(distanceList.size() - 1));
            redoPointsList.add(pointsList.get(pointsList.size() - 1));
            redoStrokeWidthsList.add(strokeWidthsList.get(strokeWidthsList.size() - 1));
            redoBlurList.add(blurList.get(blurList.size() - 1));
            redoTransparencyList.add(transparencyList.get(transparencyList.size() - 1));
            redoPathInterval1List.add(pathInterval1List.get(pathInterval1List.size() - 1));
            redoPathInterval2List.add(pathInterval2List.get(pathInterval2List.size() - 1));
            redoPathInterval3List.add(pathInterval3List.get(pathInterval3List.size() - 1));
            redoPathInterval4List.add(pathInterval4List.get(pathInterval4List.size() - 1));
            redoPathParam5List.add(pathParam5List.get(pathParam5List.size() - 1));
            redoPathParam6List.add(pathParam6List.get(pathParam6List.size() - 1));
            redoFirstColorList.add(firstColorList.get(firstColorList.size() - 1));
            redoSecondColorList.add(secondColorList.get(secondColorList.size() - 1));

            filterTypeList.remove(filterTypeList.size() - 1);
            pathList.remove(pathList.size() - 1);
            paintList.remove(paintList.size() - 1);
            subFilterTypeList.remove(subFilterTypeList.size() - 1);
            sizeList.remove(sizeList.size() - 1);
            distanceList.remove(distanceList.size() - 1);
            pointsList.remove(pointsList.size() - 1);
            strokeWidthsList.remove(strokeWidthsList.size() - 1);
            blurList.remove(blurList.size() - 1);
            transparencyList.remove(transparencyList.size() - 1);
            pathInterval1List.remove(pathInterval1List.size() - 1);
            pathInterval2List.remove(pathInterval2List.size() - 1);
            pathInterval3List.remove(pathInterval3List.size() - 1);
            pathInterval4List.remove(pathInterval4List.size() - 1);
            pathParam5List.remove(pathParam5List.size() - 1);
            pathParam6List.remove(pathParam6List.size() - 1);
            firstColorList.remove(firstColorList.size() - 1);
            secondColorList.remove(secondColorList.size() - 1);

            undoRequested=true;
            invalidate();

        }
        // Re-arms firstTouchPending, so the next finished stroke fires firstTouchListener again.
        if (filterTypeList.size()==0)
        {
            firstTouchPending=true;
            if (undoCompleteListener != null) {
                undoCompleteListener.onLoaded();
            }
        }
        if (redoFilterTypeList.size()==0)
        {
            if (redoCompleteListener != null) {
                redoCompleteListener.onClear();
            }
        }

    }

    public void setFirstTouchListener(EndCallback listener) {
        this.firstTouchListener = listener;
    }

    public void setIsDrawAllowable(Boolean isDrawAllowable) {
        this.isDrawAllowable = isDrawAllowable;
    }
    public void setIsPreviewDrawAllowable(Boolean isPreviewDrawAllowable) {
        this.isPreviewDrawAllowable = isPreviewDrawAllowable;
    }

    /**
     * Fired at the first stroke release, and again after undo empties history.
     */
    protected EndCallback firstTouchListener;
    protected boolean firstTouchPending = true; // 초기에는 대기 상태

    public void setIsPreview(Boolean isPreview) {
        this.isPreview = isPreview;
    }

    private FilterType subFilterType = FilterType.DOODLE_STYLE1;

    /**
     * Allocates a view-sized bitmap the first time only.
     */
    private void ensureTempBitmap() {
        if (tempBitmap == null) {
            tempBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(tempBitmap);
        }
    }

    /**
     * Returns a point to the pool; the caller must drop its reference.
     */
    private void recyclePoint(TimedPoint p) {
        pointPool.add(p);
    }

    /**
     * Reuses a pooled TimedPoint when one is free. A recycled point can be handed out again at any
     * time, so nothing may keep a reference to it after recyclePoint.
     */
    private TimedPoint obtainPoint(float x, float y) {
        if (pointPool.isEmpty()) {
            return new TimedPoint().set(x, y);
        } else {
            return pointPool.remove(pointPool.size() - 1).set(x, y);
        }
    }

    /**
     * Width grows linearly with speed from minStrokeWidth and is capped at maxStrokeWidth. With
     * bounds 20 and 60, speed 0.5 gives 30, and speed 5 gives 120, which is capped to 60.
     */
    private float computeStrokeWidth(float speed) {
        return Math.min(minStrokeWidth * (1f + speed), maxStrokeWidth);
    }

    /**
     * Draws a Bezier segment onto the layer as floor(length) dots, for t from 0 up to but not
     * including 1; the segment's end dot is the next segment's start. The width moves from speed0
     * to speed1 along t³, staying near speed0 for most of the segment: at t 0.5 with 20 and 40 it
     * is 20 + 0.125 × 20 = 22.5. Each dot's position and width are recorded for replay. A segment
     * shorter than 1 draws nothing.
     */
    private void addBezier(Bezier b, float speed0, float speed1) {
        // The SVG record gets the mean of the two widths.
        strokeRenderer.append(b, (speed0+speed1)/2);
        ensureTempBitmap();
        float originalWidth = paint.getStrokeWidth();
        float stepCount = (float) Math.floor(b.length());

        drawCanvas.save();
        for (int i = 0; i < stepCount; ++i) {
            float t0 = i / stepCount;
            float t1 = t0 * t0;
            float t2 = t1 * t0;
            float t3 = 1 - t0;
            float t4 = t3 * t3;
            float t5 = t4 * t3;
            // Cubic Bezier in Bernstein form, with t3 = 1 − t: (1−t)³·start + 3(1−t)²t·c1 +
            // 3(1−t)t²·c2 + t³·end.
            float x = t5 * b.startPoint.x
                    + 3 * t4 * t0 * b.control1.x
                    + 3 * t3 * t1 * b.control2.x
                    + t2 * b.endPoint.x;
            float y = t5 * b.startPoint.y
                    + 3 * t4 * t0 * b.control1.y
                    + 3 * t3 * t1 * b.control2.y
                    + t2 * b.endPoint.y;
            float width = speed0 + t2 * (speed1 - speed0);

            paint.setStrokeWidth(width);
            Log.d("addBezier",Float.toString(width));
            strokePoints.add(new Point(x,y));
            strokeWidthList.add(width);
            drawCanvas.drawPoint(x, y, paint);
        }
        drawCanvas.restore();

        // Restores the width, so later drawing with paint is not affected by the per-dot widths.
        paint.setStrokeWidth(originalWidth);
    }




    /**
     * Takes one shape-stroke point in layer pixels. DOODLE_STYLE7 points only feed the Bezier
     * smoother. For other shapes the point extends linePath. Once linePath is longer than
     * distanceShape, shapes are stamped onto the layer every distanceShape along it, each stamp is
     * recorded for replay, and linePath restarts at the last stamp. pointBuffer must already
     * exist; resetStroke creates it.
     */
    private void addStrokePoint(TimedPoint point, FilterType subFilterType1) {
        pointBuffer.add(point);
        if (subFilterType==FilterType.DOODLE_STYLE7)
        {
            addSmoothedPoint(point);
        }

        if (subFilterType==FilterType.DOODLE_STYLE7)
        {
            return;
        }
        else
        {
            int x = (int) point.x;
            int y = (int) point.y;

            // The first point of a stroke only starts linePath and resets the stamp offset;
            // ACTION_UP sets firstSegment back to true.
            if (firstSegment) {
                accumulatedLength = 0f;
                linePath = new Path();
                linePath.moveTo(point.x, point.y);
                firstSegment = false;
            } else {

                float dx = Math.abs(x - prevX);
                float dy = Math.abs(y - prevY);

                // The control is the previous point and the end is the midpoint, so the curve is
                // smooth through each midpoint; the newest point is reached only by the next call.
                linePath.quadTo(prevX, prevY,(x + prevX) / 2, (y + prevY) / 2);
                trailPoints.add(new Point(x, y));

                // Measures all of linePath, which holds only the stretch since the last stamp.
                PathMeasure measure = new PathMeasure(linePath, false);
                float len = measure.getLength();
                float[] pos = new float[2];
                ArrayList<PointF> doodlePoints = new ArrayList<PointF>();

                // Stamps only once linePath is longer than one spacing; with spacing 40, a path of
                // 40 or less waits for more points.
                if (len > distanceShape) {
                    // A spacing of 0 would divide by zero in numPoints, so it becomes 1 pixel, and
                    // the field keeps that value.
                    if (distanceShape==0)
                    {
                        distanceShape=1;
                    }
                    // Stamps go at accumulatedLength, then every d along linePath: from 0 on a new
                    // stroke, from d after a restart. A first length of 95 with spacing 40 gives 3
                    // stamps, at 0, 40 and 80.
                    int numPoints = (int) ((len - accumulatedLength) / distanceShape) + 1;
                    drawCanvas.save();
                    for (int i = 0; i < numPoints; i++) {

                        measure.getPosTan(accumulatedLength + i * distanceShape, pos, null);
                        Point p = new Point((float) pos[0], (float) pos[1]);
                        strokePoints.add(new Point(p.x, p.y));
                        strokeWidthList.add(strokeWidth);

                        // For one doodleSize s the stamps differ in size: the triangle and circle
                        // are 2s across, the heart about 1.7s, and the diamond s.
                        switch (subFilterType1) {
                            case DOODLE_TRIANGLE:
                                float originX = (float) p.x;
                                float originY = (float) p.y;
                                drawTriangle(drawCanvas, paint, originX, originY, doodleSize, 0);
                                break;
                            case DOODLE_RECTANGLE:
                                drawDiamond(drawCanvas, paint, (int) p.x, (int) p.y, doodleSize);
                                break;

                            case DOODLE_CIRCLE:
                                float circleRadius = doodleSize;
                                // The circle is drawn directly with Canvas.drawCircle, which,
                                // unlike drawTriangle, drawDiamond and drawHeart, leaves the paint
                                // style unchanged.
                                paint.setStyle(Paint.Style.FILL);
                                drawCanvas.drawCircle((float) p.x, (float) p.y, circleRadius, paint);
                                break;

                            case DOODLE_HEART:
                                int heartSize = doodleSize;
                                drawHeart(drawCanvas, paint, (int) p.x, (int) p.y, heartSize);
                                break;

                            default:
                                break;
                        }
                    }
                    // After the loop pos still holds the last stamp's position, so linePath
                    // restarts exactly at that stamp.
                    linePath.reset();
                    linePath.moveTo(pos[0], pos[1]);

                    drawCanvas.restore();
                    // linePath now starts at a stamp, so the next stamp lies one spacing along it.
                    accumulatedLength=distanceShape;

                }
            }

            // Saved after the first point too, so the second point has something to curve from.
            prevX = point.x;
            prevY = point.y;
        }
    }




    /**
     * Keeps a sliding window in pointBuffer, and the first point is duplicated so the window can
     * fill. Once the window holds four points p0..p3, the segment p1→p2 is drawn as a cubic whose
     * controls come from (p0,p1,p2) and (p1,p2,p3), and then p0 is dropped. For touches A, B, C: A
     * gives [A,A'], B waits, and C draws A'→B. The curve therefore lags one point behind the
     * finger.
     */
    private void addSmoothedPoint(TimedPoint newPoint) {
        int n = pointBuffer.size();

        if (n > 3) {
            // cp1's second control is read before the second call, because both calls return the
            // same shared holder.
            ControlTimedPoints cp1 = computeControlPoints(pointBuffer.get(0), pointBuffer.get(1), pointBuffer.get(2));
            TimedPoint c1 = cp1.c2;
            recyclePoint(cp1.c1); // 안 쓰는 쪽 풀로 반환

            ControlTimedPoints cp2 = computeControlPoints(pointBuffer.get(1), pointBuffer.get(2), pointBuffer.get(3));
            TimedPoint c2 = cp2.c1;
            recyclePoint(cp2.c2);

            Bezier bz = bezierCurve.set(pointBuffer.get(1), c1, c2, pointBuffer.get(2));


            Path pathBz=new Path();
            pathBz.moveTo(pointBuffer.get(1).x, pointBuffer.get(1).y);
            pathBz.cubicTo(
                    c1.x, c1.y,
                    c2.x, c2.y,
                    pointBuffer.get(2).x, pointBuffer.get(2).y
            );
            TimedPoint p0=bz.startPoint;
            TimedPoint pe=bz.endPoint;
            // Speed is the distance TimedPoint.distanceTo reports between the segment's ends, not
            // divided by time. With smoothFactor 0.9, a distance of 8 after a smoothed 4 gives 0.9
            // × 8 + 0.1 × 4 = 7.6.
            float distance = pe.distanceTo(p0);
            float speedRaw = Float.isNaN(distance)?0:distance;
            float speed = smoothFactor * speedRaw + (1 - smoothFactor) * smoothedWidth;
            float wi=computeStrokeWidth(speed);
            Log.d("addBeziermLastWidth",Float.toString(lastStrokeWidth));
            Log.d("addBeziernewWidth",Float.toString(wi));

            // The segment tapers from the previous segment's end width to the new width, so the
            // widths join without a step.
            addBezier(bz,lastStrokeWidth,wi);


            smoothedWidth = speed;
            lastStrokeWidth=wi;
            // Dropping p0 leaves three points for the next sample. The removed point and both
            // controls go back to the pool only after addBezier has used them.
            TimedPoint r0 = pointBuffer.remove(0);
            recyclePoint(r0);
            recyclePoint(c1);
            recyclePoint(c2);
        } else if (n == 1) {
            // 첫 점일 경우, 자기 자신을 복제해서 초기화
            TimedPoint p = pointBuffer.get(0);
            pointBuffer.add(obtainPoint(p.x, p.y));
        }

    }



    /**
     * Clears the smoothing state: an empty buffer, zero smoothed speed and an end width of 0, so
     * the first segment after a reset grows from nothing. initDoodleBitmap calls this; between
     * shape strokes the speed and width carry over, since ACTION_DOWN clears only the buffer.
     */
    public void resetStroke() {
        strokeRenderer.clear();
        pointBuffer = new ArrayList<TimedPoint>();
        smoothedWidth=0;
        lastStrokeWidth = (minStrokeWidth + maxStrokeWidth) / 2;
        lastStrokeWidth=0;
        invalidate();
    }


    /**
     * The usable size excludes padding, and the centre is taken within it. After the layer is
     * built, fitScaleX becomes the larger of the two layer-to-view ratios, so the whole layer fits
     * at zoom 1. A 2000 × 1000 layer in a 1000 × 800 view gives ratios 2 and 1.25, so the scale is
     * 2 and the layer shows at 1000 × 500.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 실제 사용 가능한 크기 (padding 제외)
        viewWidth = (int) (w - (getPaddingLeft() + getPaddingRight()));
        viewHeight = (int) (h - (getPaddingTop() + getPaddingBottom()));
        // Integer halves of the usable size.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        initDoodleBitmap();

        float scaleX = (float) bitmapWidth / viewWidth;
        float scaleY =(float) bitmapHeight / viewHeight;

        fitScaleX = Math.max(scaleX, scaleY);
        fitScaleY = fitScaleX;

    }

    /**
     * Finds the part of the layer that is on screen (src, in layer pixels) and where it goes (dst,
     * in view pixels), from the centre, displayOffset, zoomScale and fitScaleX. A layer edge
     * beyond the view's left or top is cropped off the source. Take the 1000 × 800 view and 2000 ×
     * 1000 layer at zoom 2 with no offset. The left edge lies 500 view pixels off screen and the
     * top edge 100, so src (500,100)–(1500,900) maps to dst (0,0)–(1000,800).
     */
    public void computeDrawRect(){

        // View position of the layer's left and top edges. The forms ending in 1 divide left and
        // top by the view-per-layer scale zoomScale / fitScaleX, while right and bottom stay in
        // view pixels.
        float out_canvasLeft=centerX+displayOffsetX*(viewWidth/2f)- bitmapWidth/2f*zoomScale/fitScaleX;
        float out_canvasTop=centerY-displayOffsetY*(viewHeight/2f)- bitmapHeight/2f*zoomScale/fitScaleY;
        float out_canvasLeft1 = (centerX + displayOffsetX * (viewWidth / 2f) - bitmapWidth / 2f * zoomScale / fitScaleX) * fitScaleX / zoomScale;
        float out_canvasTop1 = (centerY - displayOffsetY * (viewHeight / 2f) - bitmapHeight / 2f * zoomScale / fitScaleY) * fitScaleY / zoomScale;
        float out_canvasRight1 = centerX + displayOffsetX * (viewWidth / 2f) + bitmapWidth / 2f * zoomScale / fitScaleX;
        float out_canvasBottom1 = centerY - displayOffsetY * (viewHeight / 2f) + bitmapHeight/ 2f * zoomScale / fitScaleY;

        // Left edge at or past the view's left side: the hidden width is cropped off the source.
        if (out_canvasLeft1<=0)
        {
            if (out_canvasTop1>0)
            {
                srcLeft=-(out_canvasLeft1);
                srcTop=0;
                if (out_canvasRight1>viewWidth)
                {
                    srcWidth=centerX*2*fitScaleX/zoomScale;
                    dstWidth=centerX*2;
                }
                else
                {
                    srcWidth=bitmapWidth+out_canvasLeft1;
                    dstWidth=(bitmapWidth+out_canvasLeft1)*zoomScale/fitScaleX;
                }



                if (out_canvasBottom1>viewHeight)
                {
                    srcHeight=viewHeight*fitScaleY/zoomScale-out_canvasTop1;
                    dstHeight=viewHeight-out_canvasTop;
                }
                else
                {
                    srcHeight=bitmapHeight;
                    dstHeight=bitmapHeight*zoomScale/fitScaleY;
                }

                dstLeft=0;
                dstTop=out_canvasTop;
            }
            else
            {
                srcLeft=-(out_canvasLeft1);
                srcTop=-(out_canvasTop1);

                dstLeft=0;
                dstTop=0;

                dstWidth=centerX*2;
                dstHeight=centerY*2+(out_canvasTop1)*zoomScale/fitScaleY;

                if (out_canvasRight1>viewWidth)
                {
                    srcWidth=centerX*2*fitScaleX/zoomScale;
                    dstWidth=centerX*2;
                }
                else
                {
                    srcWidth=bitmapWidth+out_canvasLeft1;
                    dstWidth=(bitmapWidth+out_canvasLeft1)*zoomScale/fitScaleX;
                }



                if (out_canvasBottom1>viewHeight)
                {
                    srcHeight=centerY*2*fitScaleY/zoomScale;
                    dstHeight=centerY*2;
                }
                else
                {
                    srcHeight=bitmapHeight+out_canvasTop1;
                    dstHeight=(bitmapHeight+out_canvasTop1)*zoomScale/fitScaleY;
                }
            }


        }
        // Left edge inside the view: the full width is drawn starting from that edge.
        if (out_canvasLeft1>0)
        {
            if (out_canvasTop1>0)
            {
                srcLeft=0;
                srcTop=0;
                srcWidth=bitmapWidth;
                srcHeight=bitmapHeight;
                dstLeft=out_canvasLeft;
                dstTop=out_canvasTop;
                dstWidth=bitmapWidth*zoomScale/fitScaleX;
                dstHeight=bitmapHeight*zoomScale/fitScaleY;
            }
            else
            {
                srcLeft=0;
                srcTop=0-(out_canvasTop1);
                srcWidth=bitmapWidth;
                srcHeight=bitmapHeight+(out_canvasTop1);
                dstLeft=out_canvasLeft;
                dstTop=0;
                dstWidth=bitmapWidth*zoomScale/fitScaleX;
                dstHeight=(bitmapHeight+out_canvasTop1)*zoomScale/fitScaleY;
            }


        }
        // Right and bottom follow from the corners and sizes chosen above.
        srcRight=srcLeft+srcWidth;
        srcBottom=srcTop+srcHeight;
        dstRight=dstLeft+dstWidth;
        dstBottom=dstTop+dstHeight;
    }

    private float centerX = 0.0f, centerY = 0.0f;

    /**
     * Stamps of the stroke in progress. They are cleared at each shape stroke's ACTION_DOWN and
     * copied into pointsList and strokeWidthsList at ACTION_UP.
     */
    private ArrayList<Point> strokePoints=new ArrayList<Point>();
    private ArrayList<Float> strokeWidthList=new ArrayList<Float>();

    /**
     * Zoom mode feeds the pinch detector and pans with one finger; draw mode converts the touch
     * into layer pixels and builds a stroke. Returns false only when drawing is disabled; every
     * other event is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (!isDrawAllowable) return false;
        Log.d("isBoolTouchDrawAllwable", Boolean.toString(isDrawAllowable));
        Log.d("isBoolTouchPtSelection", Boolean.toString(pointSelectionOn));
        if (touchMode==TouchMode.TOUCH_ZOOM)
        {
            // The detector sees every event first, so a pinch can change zoomScale whatever the
            // pan state.
            scaleDetector.onTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // A second finger ends the pan for the rest of the gesture.
                    panning = false;
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    panning = true;
                    final int actionIndex = event.getActionIndex();
                    panStartPoint = new PointF(event.getX(actionIndex), event.getY(actionIndex));
                    activePointerId = event.getPointerId(actionIndex);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (panning && event.getPointerCount() <= 1) {
                        pointSelectionOn = true;
                        int pointerIndex = event.findPointerIndex(activePointerId);
                        // Ignores a move unless its action index equals the panning pointer's
                        // index.
                        if (event.getActionIndex() != pointerIndex) {
                            return true;
                        }
                        int curX = (int) event.getX(pointerIndex);
                        int curY = (int) event.getY(pointerIndex);
                        // The drag is measured as a fraction of half the view: 250 pixels across a
                        // 1000-pixel view is 0.5, and computeDrawRect turns that back into a
                        // 250-pixel shift. Y is negated so that dragging up gives a positive
                        // offset.
                        float dx = (curX - panStartPoint.x) / viewWidth * 2;
                        float dy = (panStartPoint.y - curY) / viewHeight * 2;
                        offsetX = baseOffsetX + dx;
                        offsetY = baseOffsetY + dy;

                        displayOffsetX = offsetX;
                        displayOffsetY = offsetY;

                        invalidate();

                        // The GPU image view gets the same scale and offset, so the image under
                        // the doodles moves with them.
                        if (gpuImageView != null) {
                            gpuImageView.setImageScaleAndTranslation(zoomScale, offsetX, offsetY);
                            gpuImageView.requestRender();
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (panning) {
                        // Releasing commits the pan as the base for the next drag.
                        baseOffsetX = offsetX;
                        baseOffsetY = offsetY;
                        displayOffsetX = baseOffsetX;
                        displayOffsetY = baseOffsetY;
                        invalidate();
                    }
                    panning = true;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                    panning = false;
                    break;
            }
        }
        else
        {
            int mx = (int) event.getX();
            int my = (int) event.getY();

            // View position of the layer centre from the committed pan. The touch is taken
            // relative to the layer's top-left corner and divided by the view-per-layer scale. In
            // a 1000 × 800 view with a 2000 × 1000 layer at zoom 1, the layer's top-left is at
            // (0,150), so a touch at (300,400) maps to layer (600,500).
            float w= centerX+baseOffsetX*(viewWidth/2f);
            float h=centerY-baseOffsetY*(viewHeight/2f);

            // 화면 좌표를 비트맵 좌표로 변환
            float bx1=(int)(mx-(w-bitmapWidth/2f*zoomScale/fitScaleX))/zoomScale*fitScaleX;
            float by1=(int)(my-(h-bitmapHeight/2f*zoomScale/fitScaleY))/zoomScale*fitScaleY;
            int bitmapX=(int)bx1;
            int bitmapY=(int)by1;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A shape stroke starts fresh: buffered points and recorded stamps are
                    // cleared, and the first point goes to addStrokePoint.
                    if (isShapeType(subFilterType))
                    {
                        pointSelectionOn=true;
                        undoRequested=false;
                        if (pointBuffer != null) {
                            pointBuffer.clear();
                        }
                        strokePoints.clear();
                        strokeWidthList.clear();
                        addStrokePoint(obtainPoint(bitmapX, bitmapY), subFilterType);
                    }
                    else
                    {
                        // A line stroke starts new paths in both coordinate systems and sets
                        // canvasDrawingOn, so onDraw shows the stroke live.
                        pointSelectionOn=false;
                        canvasDrawingOn=true;
                        undoRequested=false;
                        screenPath = new Path();
                        bitmapPath=new Path();
                        screenPath.moveTo(mx, my);
                        bitmapPath.moveTo(bitmapX, bitmapY);
                        trailPoints.add(new Point(bitmapX,bitmapY));
                    }


                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(mx - lastX);
                    float dy = Math.abs(my - lastY);

                    if (isShapeType(subFilterType))
                    {
                        addStrokePoint(obtainPoint(bitmapX, bitmapY), subFilterType);
                    }
                    else
                    {

                        // Each move adds a quadratic whose control is the previous touch and whose
                        // end is the midpoint to the new touch.
                        screenPath.quadTo(lastX, lastY, (mx + lastX)/2, (my + lastY)/2);
                        bitmapPath.quadTo(lastBitmapX, lastBitmapY, (bitmapX + lastBitmapX) / 2, (bitmapY + lastBitmapY) / 2);
                        trailPoints.add(new Point(bitmapX,bitmapY));

                    }

                    break;
                case MotionEvent.ACTION_UP:
                    if (isShapeType(subFilterType))
                    {
                        // The release point is added before the entry is recorded, so its stamps
                        // are included; firstSegment is reset for the next shape stroke.
                        addStrokePoint(obtainPoint(bitmapX, bitmapY), subFilterType);
                        firstSegment=true;

                        filterTypeList.add(subFilterType);
                        // Shape entries hold no path and null line parameters; replay draws them
                        // from pointsList instead.
                        pathList.add(null);
                        // The live Paint is stored, not a copy. configurePaint later replaces the
                        // field with a new Paint, so the entry keeps this object, and changes made
                        // through the paint field before that replacement reach the entry too.
                        paintList.add(paint);
                        subFilterTypeList.add(subFilterType);
                        sizeList.add(doodleSize);
                        distanceList.add(distanceShape);
                        blurList.add(blurRadius);
                        transparencyList.add(transparency);
                        pathInterval1List.add(null);
                        pathInterval2List.add(null);
                        pathInterval3List.add(null);
                        pathInterval4List.add(null);
                        pathParam5List.add(null);
                        pathParam6List.add(null);
                        firstColorList.add(null);
                        secondColorList.add(null);


                    }
                    else
                    {
                        // pointSelectionOn makes the next onDraw draw this path onto the layer;
                        // until now the stroke existed only in the scratch bitmap.
                        pointSelectionOn=true;
                        canvasDrawingOn=false;
                        pathList.add(bitmapPath);
                        paintList.add(paint);
                        subFilterTypeList.add(subFilterType);
                        sizeList.add(doodleSize);
                        distanceList.add(distanceShape);
                        blurList.add(blurRadius);
                        filterTypeList.add(subFilterType);
                        transparencyList.add(transparency);
                        pathInterval1List.add(pathInterval1);
                        pathInterval2List.add(pathInterval2);
                        pathInterval3List.add(pathInterval3);
                        pathInterval4List.add(pathInterval4);
                        pathParam5List.add(pathParam5);
                        pathParam6List.add(pathParam6);
                        firstColorList.add(selectedFirstColor);
                        secondColorList.add(selectedSecondColor);

                    }

                    // firstTouchListener fires on the first completed stroke, and again after undo
                    // empties history.
                    if (firstTouchPending) {
                        firstTouchPending = false;

                        if (firstTouchListener != null) {
                            firstTouchListener.onEnd();
                        }
                    }

                    // These are copies, because strokePoints and strokeWidthList are cleared at
                    // the next shape stroke's start. For line strokes replay draws the path and
                    // does not use these copies.
                    pointsList.add(new ArrayList<Point>(strokePoints));
                    strokeWidthsList.add(new ArrayList<Float>(strokeWidthList));

                    break;
            }

            // Kept after every event, including ACTION_UP, as the control point for the next
            // ACTION_MOVE.
            lastX = mx;
            lastY = my;
            lastBitmapY = bitmapY;
            lastBitmapX = bitmapX;
            invalidate();
        }
        return true;
    }


    public void setSubFilterType(FilterType subFilterType) {
        this.subFilterType = subFilterType;
    }

    public void setTouchMode(TouchMode touchMode) {
        this.touchMode = touchMode;
    }

    public void setUndoCompleteListener(LoadCallback listener) {
        this.undoCompleteListener = listener;
    }

    public void setRedoCompleteListener(ClearCallback listener) {
        this.redoCompleteListener = listener;
    }

    /**
     * Required by FilterListListener; builds no filter and returns null.
     */
    @Override
    public GPUImageFilter generateThumbnail(FilterType subFilterType) {
        return null;
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }



    /**
     * Rebuilds paint as a new object from the current colour, alpha and size, and sets the widths
     * and mask filters that drawing reads. Outside a line stroke the width is scaled to the
     * screen: 20 layer pixels at zoom 1, in a 1000-pixel view over a 2000-pixel layer, becomes 20
     * × 1 × 1000 / 2000 = 10. During a stroke the width stays in layer pixels, because the stroke
     * is drawn into a layer-sized scratch bitmap.
     */
    public void configurePaint()
    {
        strokeWidth=Utils.dpToPixelsWithContext(context, doodleSize);
        paint = new Paint();
        paint.setColor(selectedColor);
        paint.setStyle(Paint.Style.STROKE);

        paint.setAlpha(transparency);
        float widthMax=0;
        if ((doodleBitmap!=null)&&(!canvasDrawingOn))
        {widthMax = strokeWidth * zoomScale*viewWidth/doodleBitmap.getWidth();}
        else
        {widthMax = strokeWidth;
        }
        paint.setStrokeWidth(widthMax);
        paint.setAntiAlias(true);
        int size=doodleSize;
        minStrokeWidth=Utils.dpToPixelsWithContext(context, size/1);
        maxStrokeWidth=Utils.dpToPixelsWithContext(context, (int) (size*3));
        smoothFactor=0.9f;

        if (subFilterType==FilterType.DOODLE_STYLE3) {
            // Blur radius as a fraction of the layer-pixel stroke width, plus 0.001 to keep it
            // above zero.
            blurFilter = new BlurMaskFilter((float) (strokeWidth * blurRadius+0.001), BlurMaskFilter.Blur.NORMAL);
        }

        if (subFilterType==FilterType.DOODLE_STYLE2) {
            // Light from direction (1,1,1), with ambient 0.6, specular 6 and blur radius 6.
            embossFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 }, .6f, 6, 6);
        }


    }

    /**
     * Lengths for the dashed styles. Intervals 1 and 2 are stored as given, interval 3 is halved,
     * and interval 4 is divided by 100 to become DOODLE_STYLE6's gap-to-dash ratio, so 50 gives
     * 0.5.
     */
    public void setPathInterval1(int size) {
        this.pathInterval1 = size;
        if (isPreview)
        {
            invalidate();
        }

    }

    public void setPathInterval2(int size) {
        this.pathInterval2 = size;
        if (isPreview)
        {
            invalidate();
        }
    }

    public void setPathInterval3(int size) {
        this.pathInterval3 = size/2f;
        if (isPreview)
        {
            invalidate();
        }
    }

    public void setPathInterval4(int size) {
        this.pathInterval4 = (float)size/100f;
        if (isPreview)
        {
            invalidate();
        }
    }

    /**
     * Pinch zoom: multiplies zoomScale by each step's factor and holds it at 3 at the top. When
     * the pinch ends, any zoom below 1 snaps back to 1 with the pan reset to the centre.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            zoomScale *= scaleFactor;
            // Below 3 and with a GPU view, the image follows at once; otherwise zoomScale is set
            // to 3.
            if (zoomScale < 3 && gpuImageView != null) {
                gpuImageView.setImageScaleAndTranslation(zoomScale, baseOffsetX, baseOffsetY);
                gpuImageView.requestRender();
            }
            else
            {
                zoomScale = 3.0f;
            }
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // Zooming out past the fitted size returns to the fitted, centred view.
            if (zoomScale < 1) {
                zoomScale = 1.0f;
                baseOffsetX = 0.0f;
                baseOffsetY = 0.0f;
                displayOffsetX = 0;
                displayOffsetY = 0;
                invalidate();
                if (gpuImageView != null) {
                    gpuImageView.setImageScaleAndTranslation(zoomScale, 0.0f, 0.0f);
                }
                invalidate();
            }
            else
            {
                if (gpuImageView != null) {
                    gpuImageView.setImageScaleAndTranslation(zoomScale, baseOffsetX, baseOffsetY);
                }
                invalidate();
            }
            if (gpuImageView != null) {
                gpuImageView.requestRender();
            }
        }
    }
}

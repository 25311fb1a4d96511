/*
 * Lets one finger move the layout, two fingers pinch-scale and rotate it, and a short tap act as a
 * click, all by rewriting its own FrameLayout.LayoutParams. On the first touch, captureParams
 * saves the current size and margins as the base. The touch listener then tracks drag offsets and
 * the angle between two pointers, and feeds each event to a ScaleGestureDetector whose onScale
 * multiplies scale. applyTransform rebuilds size, margins and rotation from that state.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Calendar;

public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

    private long downTime;

    private enum Mode {
        NONE,
        DRAG,
        ZOOM
    }

    private Mode mode = Mode.NONE;

    private float scale = 1.0f;
    /**
     * This holds the factor of the last applied scale step, or 0 when there is none.
     */
    private float lastScaleFactor = 0F;

    private float dragStartX = 0F;
    private float dragStartY = 0F;

    private float translateX = 0f;
    private float translateY = 0f;

    private float savedTranslateX = 0f;
    private float savedTranslateY = 0f;

    /**
     * The current and last applied angles between the two pointers, in degrees. Only their
     * difference is added to the rotation.
     */
    private float angle = 0;
    private float startAngle = 0;

    private float scaleFactor=1f;

    private android.widget.FrameLayout.LayoutParams layoutParams;
    private int baseWidth;
    private int baseHeight;
    private int baseLeftMargin;
    private int baseTopMargin;


    private float angleBetween(MotionEvent e) {
        double delta_x = (e.getX(0) - e.getX(1));
        double delta_y = (e.getY(0) - e.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public ZoomLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);

        setupTouch(context);
    }

    private void applyTransform() {

        int widthByScale = (int) (baseWidth * scale);
        int heightByScale = (int) (baseHeight * scale);

        FrameLayout.LayoutParams layoutParams = this.layoutParams;
        // The margins move back by half the growth, so the center stays put before the drag offset
        // is added. A base width of 200 at scale 1.5 becomes 300, and the left margin shifts by
        // -50 + translateX. This assumes the captured width and height are pixel sizes.
        layoutParams.leftMargin = baseLeftMargin - (widthByScale - baseWidth) / 2 + (int) translateX;
        layoutParams.topMargin = baseTopMargin - (heightByScale - baseHeight) / 2 + (int) translateY;
        layoutParams.width = widthByScale;
        layoutParams.height = heightByScale;

        setLayoutParams(layoutParams);
        // Adds only the turn since the last call, then makes this angle the new start: going from
        // 10 to 25 degrees rotates by 15.
        setRotation(getRotation() + angle - startAngle);
        startAngle = angle;
    }

    private void setupTouch(final Context context) {
        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(context, this);


        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = Calendar.getInstance().getTimeInMillis();
                        mode = Mode.DRAG;
                        // Raw screen coordinates do not change when the layout itself moves. With
                        // a saved offset of 30 and a press at 100, the start is 70, and a move to
                        // 150 gives translateX 80.
                        dragStartX = event.getRawX() - savedTranslateX;
                        dragStartY = event.getRawY() - savedTranslateY;
                        // With both angle and startAngle at 0 from the last release, a drag adds
                        // no rotation.
                        angle=0;
                       if(layoutParams==null){
                           captureParams();
                       }
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        mode = Mode.ZOOM;
                        startAngle = angleBetween(event);
                        angle = startAngle;
                        if(layoutParams==null){
                            captureParams();
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // Two pointers before this one lifts means one finger remains. Dropping to
                        // NONE lets the next move restart the drag from the current offset without
                        // a jump.
                        if (event.getPointerCount() == 2) {
                            mode = Mode.NONE;
                        }
                        startAngle = angle;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mode == Mode.NONE && event.getPointerCount() == 1) {
                            mode = Mode.DRAG;
                            dragStartX = event.getRawX() - translateX;
                            dragStartY = event.getRawY() - translateY;
                        }
                        if (mode == Mode.DRAG) {
                            translateX = event.getRawX() - dragStartX;
                            translateY = event.getRawY() - dragStartY;
                        } else if (event.getPointerCount() == 2) {
                            angle = angleBetween(event);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        Log.i("ZoomLayout","UP");
                        mode = Mode.NONE;
                        savedTranslateX = translateX;
                        savedTranslateY = translateY;
                        angle=0;
                        startAngle = 0F;
                        // A short press counts as a click
                        if(Calendar.getInstance().getTimeInMillis()-downTime<200L&& clickListener !=null){
                            // The tap test uses only the time since the press, not how far the
                            // finger moved.
                            clickListener.onClick(view);
                        }
                        break;
                }

                scaleGestureDetector.onTouchEvent(event);

                // A drag moves the layout only while scale is at least 0.5, while zoom frames
                // always apply. Blocking parent interception keeps containers from taking over the
                // gesture.
                if ((mode == Mode.DRAG && scale >= 0.5f) || mode == Mode.ZOOM) {

                    getParent().requestDisallowInterceptTouchEvent(true);

                    applyTransform();
                }



                return true;
            }
        });

    }

    public void captureParams(){
        // The cast needs the parent to be a FrameLayout. Scale and offsets are reset here, but the
        // rotation is not.
        android.widget.FrameLayout.LayoutParams layoutParams= (android.widget.FrameLayout.LayoutParams)getLayoutParams();
        this.layoutParams =layoutParams;
        baseWidth = layoutParams.width;
        baseHeight = layoutParams.height;
        baseLeftMargin = layoutParams.leftMargin;
        baseTopMargin = layoutParams.topMargin;
        scale = 1.0f;
        lastScaleFactor = 0F;
        translateX = 0f;
        translateY = 0f;
        savedTranslateX = 0f;
        savedTranslateY = 0f;
    }
    public void applyParams(LayoutParams layoutParams){
           setLayoutParams(layoutParams);
           captureParams();
    }
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scaleFactor=detector.getScaleFactor( );
        Log.i("ZoomLayout","onScale"+scaleFactor);
        // A factor whose sign differs from the last applied one is skipped and the memory is
        // cleared, so the following factor is applied. Otherwise scale compounds: 1.2 times 1.05
        // gives 1.26.
        if (!(lastScaleFactor == 0 ||
                (Math.signum(scaleFactor) == Math.signum(lastScaleFactor)))) {

            lastScaleFactor = 0;
            return true;
        }

        scale *= scaleFactor;

        lastScaleFactor = scaleFactor;
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.i("ZoomLayout","onScaleBegin");
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.i("ZoomLayout","onScaleEnd");
    }


    private OnClickListener clickListener;
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is kept for the tap test instead of being passed to View, so clicks come
        // only from that test.
        clickListener=l;
    }
}

/*
 * Touch handler that resizes and rotates a ZoomLayout as one point is dragged. ACTION_DOWN records
 * the layout's size, margins, rotation and center. Each later move scales that recorded size by
 * how far the touch now is from the center compared with the start, and turns the layout by the
 * angle the finger swept around the center since the previous move.
 */
package com.altarel.photo.filter.editor.view;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class ZoomRotateListener implements android.view.View.OnTouchListener {
    /**
     * -1 marks that no previous raw position is recorded, which skips the small-move filter.
     */
    private float lastRawX = -1.0f;
    private float lastRawY = -1.0f;
    private ZoomLayout zoomLayout;
    private FrameLayout.LayoutParams layoutParams;
    private PointF startPoint;
    private PointF pivot;
    private double rotation;
    private int initialWidth;
    private int initialHeight;
    private int initialLeftMargin;
    private int initialTopMargin;

    public ZoomRotateListener(ZoomLayout zoomLayout, String tag) {
        this.zoomLayout = zoomLayout;

    }

    /**
     * Euclidean distance truncated to two decimals, e.g. 12.3456 becomes 1234 / 100 = 12.34.
     */
    private float distance(PointF a, PointF b) {
        double d = (double) ((((a.x - b.x) * (a.x - b.x)) + ((a.y - b.y) * (a.y - b.y))));


        return (float) ((int) (Math.sqrt(d) * 100)) / 100.00f;
    }


    private PointF touchPoint(MotionEvent event) {
        // Event coordinates are relative to the touched view and are offset by the layout's right
        // and bottom edges in parent coordinates.
        return new PointF(zoomLayout.getRight() + (int) event.getX(), zoomLayout.getBottom() + (int) event.getY());
    }

    /**
     * The pivot is the layout's center in parent coordinates, taken from its bounds at touch down.
     */
    private void computePivot() {
        int pivotX = zoomLayout.getLeft() + (zoomLayout.getWidth() / 2);
        int pivotY = zoomLayout.getTop() + (zoomLayout.getHeight() / 2);
        pivot = new PointF(pivotX, pivotY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float dx;
        float dy;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                layoutParams = (FrameLayout.LayoutParams) zoomLayout.getLayoutParams();
                startPoint = touchPoint(event);
                initialWidth = layoutParams.width;
                initialHeight = layoutParams.height;
                initialLeftMargin = layoutParams.leftMargin;
                initialTopMargin = layoutParams.topMargin;
                // Rotation is truncated to whole degrees at touch down, then accumulated on each
                // move.
                rotation = (int) zoomLayout.getRotation();

                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                computePivot();

                break;
            }

            case MotionEvent.ACTION_MOVE: {

                float x = event.getRawX();
                float y = event.getRawY();
                if (lastRawX != -1f) {
                    dx = Math.abs(x - lastRawX);
                    dy = Math.abs(y - lastRawY);
                    // Moves under 5 px on both axes from the last handled point are dropped with
                    // false and leave the last point unchanged.
                    if (dx < 5 && dy < 5) {
                        return false;
                    }
                }

                PointF newPoint = touchPoint(event);


                // Scale by the ratio of the current to the initial distance from the pivot
                float oldDist = distance(pivot, startPoint);
                float newDist = distance(pivot, newPoint);
                float scale = newDist / oldDist;


                // Size and margins scale from the touch-down snapshot, not the previous move:
                // 200x100 at scale 1.5 becomes 300x150, and the margins shrink by 50 and 25 so the
                // center stays put.
                int newWidth = (int) (initialWidth * (scale));
                int newHeight = (int) (initialHeight * (scale));

                int dw = (newWidth - initialWidth) / 2;
                int dh = (newHeight - initialHeight) / 2;

                layoutParams.leftMargin = initialLeftMargin - dw;
                layoutParams.topMargin = initialTopMargin - dh;
                layoutParams.width = newWidth;
                layoutParams.height = newHeight;

                zoomLayout.setLayoutParams(layoutParams);
                zoomLayout.captureParams();

                int[] parentLoc = new int[2];
                ((View) zoomLayout.getParent()).getLocationOnScreen(parentLoc);
                double a = Math.atan2(y - parentLoc[1] - pivot.y, x - parentLoc[0] - pivot.x);
                double b = Math.atan2(lastRawY - parentLoc[1] - pivot.y, lastRawX - parentLoc[0] - pivot.x);


                double angle = Math.toDegrees(a - b);
                // The angle is the change since the last handled move, in degrees, added to the
                // running rotation and kept within (-360, 360) by the remainder.
                rotation = (rotation + angle) % 360;
                zoomLayout.setRotation((float) rotation);

                lastRawX = x;
                lastRawY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {

                break;
            }
        }


        return true;
    }
}

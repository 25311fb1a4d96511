/*
 * Every touch event goes first to a platform ScaleGestureDetector. It reaches a GestureDetector
 * only while no scale is in progress, so a pinch does not also fire taps. The scale callbacks keep
 * the current focus point and the one before it, so a listener can compute a pan as getFocusX()
 * minus getPrevFocusX(). Tap callbacks reach the listener through its SimpleOnGestureListener
 * base, and scale callbacks through the three extra methods of EmptyGestureListener.
 */
package app.auth;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch (scale and focus movement) from two pointers, plus the taps of one pointer, reported to a
 * single listener.
 */
public class TwoFingerGestureDetector {

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;
    private float focusX, focusY, prevFocusX, prevFocusY;

    public TwoFingerGestureDetector(Context context, final EmptyGestureListener listener) {
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // At the start, previous and current focus are equal, so the first pan delta is
                // zero.
                focusX = prevFocusX = detector.getFocusX();
                focusY = prevFocusY = detector.getFocusY();
                return listener.onScaleBegin(TwoFingerGestureDetector.this);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The current focus moves into previous before the new one is read. Example: focus
                // x at 100 and then 112 gives a pan delta of 12 px.
                prevFocusX = focusX;
                prevFocusY = focusY;
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
                // The listener's result goes back to ScaleGestureDetector. With the default false,
                // the detector keeps accumulating movement, so getScaleFactor grows across events
                // until true is returned.
                return listener.onScale(TwoFingerGestureDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                listener.onScaleEnd(TwoFingerGestureDetector.this);
            }
        });
        // Only two pointers scale; a double tap followed by a drag does not.
        this.scaleDetector.setQuickScaleEnabled(false);
        this.tapDetector = new GestureDetector(context, listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // Taps are fed in only outside a pinch, and the result is the OR of what both detectors
        // handled.
        if (!scaleDetector.isInProgress()) {
            handled |= tapDetector.onTouchEvent(event);
        }
        return handled;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public float getPrevFocusX() {
        return prevFocusX;
    }

    public float getPrevFocusY() {
        return prevFocusY;
    }

    public float getScaleFactor() {
        return scaleDetector.getScaleFactor();
    }

    public float getCurrentSpanX() {
        return scaleDetector.getCurrentSpanX();
    }

    public float getCurrentSpanY() {
        return scaleDetector.getCurrentSpanY();
    }

    /**
     * Does nothing by itself; subclasses override the callbacks they need.
     */
    public static class EmptyGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true lets the pinch go on to onScale calls.
         */
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            return true;
        }

        public boolean onScale(TwoFingerGestureDetector detector) {
            return false;
        }

        public void onScaleEnd(TwoFingerGestureDetector detector) {
        }
    }
}

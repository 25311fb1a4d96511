/*
 * Drives TwoFingerGestureDetector with synthetic finger events: one finger down, a second finger
 * down, then two moves spreading them apart. The listener multiplies every scale factor it
 * receives into a shared value, which is checked together with the detector's focus and span after
 * the last move.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwoFingerGestureDetectorTest {

    /**
     * Each x becomes a finger whose pointer id equals its index, all at y 500; the down time is
     * shared and the event time is the current uptime.
     */
    private static MotionEvent event(long down, int action, float... xs) {
        int count = xs.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 500;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Precision is 1 and the meta, button, device, edge, source and flag fields are all zero.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void spreadingTwoPointersScalesUpAroundTheirMidpoint() {
        // One-element array so the anonymous listener can write into it.
        final float[] scale = {1f};
        TwoFingerGestureDetector detector = new TwoFingerGestureDetector(RuntimeEnvironment.getApplication(),
                new TwoFingerGestureDetector.EmptyGestureListener() {
                    @Override
                    public boolean onScale(TwoFingerGestureDetector d) {
                        scale[0] *= d.getScaleFactor();
                        return true;
                    }
                });
        long down = SystemClock.uptimeMillis();
        detector.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, 300));
        // The pointer index 1 is packed into the action's index bits, so the second finger goes
        // down at x 700, a span of 400.
        detector.onTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 700));
        // The first move starts the gesture (past the slop), the second one scales: span 500 to 750.
        detector.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 250, 750));
        detector.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 125, 875));

        // Only the last move scales: span 750 (125 to 875) over 500 (250 to 750) gives 1.5.
        assertEquals(1.5f, scale[0], 0.01f);
        // The focus is the midpoint of the last move, (125 + 875) / 2 = 500.
        assertEquals(500f, detector.getFocusX(), 0.01f);
        // The last move's horizontal span is 750.
        assertTrue(detector.getCurrentSpanX() > 500);
    }
}

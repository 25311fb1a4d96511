/*
 * Drives a RangeSeekBar under Robolectric with synthetic touch events and checks which listener
 * callbacks fire, in what order, and where the dragged thumb ends up.
 */
package com.altarel.photo.filter.editor.lantania_video.videos.trim;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RangeSeekBarTest {

    /** A drag of the end thumb reports start, drags, end and release in that order, and stops at the start thumb. */
    @Test
    public void endThumbDragIsReportedInOrderAndStopsAtTheStart() {
        RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication(), null);
        // Gives the bar a 1000 by 100 pixel frame without a parent layout, so the touch
        // coordinates below land on it.
        bar.layout(0, 0, 1000, 100);
        // Index 0 is the start thumb and index 1 the end thumb, matching the thumb numbers the
        // callbacks report.
        bar.setThumbValue(0, 40f);
        bar.setThumbValue(1, 100f);
        // Each callback logs its kind and thumb index, so order and thumb are compared as one
        // string.
        final List<String> calls = new ArrayList<>();
        bar.setRangeListener(new TrimEncoder.RangeListener() {
            @Override
            public void onRangeStart(RangeSeekBar seekBar, int thumb, float value, float other) {
                calls.add("start" + thumb);
            }

            @Override
            public void onRangeEnd(RangeSeekBar seekBar, int thumb, float value, float other) {
                calls.add("end" + thumb);
            }

            @Override
            public void onRangeDrag(RangeSeekBar seekBar, int thumb, float value, float other) {
                calls.add("drag" + thumb);
            }

            @Override
            public void onRangeReleased(RangeSeekBar seekBar, int thumb, float value, float other) {
                calls.add("released" + thumb);
            }
        });

        // Down at x=990, near the right edge of the 1000-pixel width, picks up the end thumb; one
        // move and an up follow, 10 ms apart.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 990, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 50, 0));

        assertEquals("[start1, drag1, end1, released1]", calls.toString());
        assertEquals(40f, bar.getThumbValue(1), 0.001f);
    }
}

/*
 * Places a FrameLayout under a CoordinatorLayout with a LockableBottomSheetBehavior that peeks 200
 * px, lays the parent out, then sends a down, move and up gesture through the parent. The test
 * requires the parent not to consume the down and the behavior to stay collapsed after a 400 px
 * upward drag.
 */
package com.altarel.photo.filter.editor.template.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * CoordinatorLayout hands the sheet's touches to the behavior's onInterceptTouchEvent and
 * onTouchEvent; the locked behavior takes none of them, so a drag leaves the sheet collapsed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PhotoApplication is still pending
public class LockableBottomSheetBehaviorTest {

    @Test
    public void coordinatorTouchesDoNotReachTheLockedSheet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        FrameLayout sheet = new FrameLayout(activity);
        LockableBottomSheetBehavior<FrameLayout> behavior = new LockableBottomSheetBehavior<>();
        // Peek 200 in a 600 px sheet: collapsed, the sheet's top lies 200 px above the parent's
        // bottom, so a touch at y 700 of the 800 px tall layout requested below lands on the
        // peeking strip.
        behavior.setPeekHeight(200);
        CoordinatorLayout.LayoutParams params =
                new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600);
        params.setBehavior(behavior);
        parent.addView(sheet, params);
        activity.setContentView(parent, new ViewGroup.LayoutParams(500, 800));
        // Idling the main looper runs the pending layout, so the behavior has placed the sheet
        // before any touch arrives.
        Shadows.shadowOf(activity.getMainLooper()).idle();

        long now = SystemClock.uptimeMillis();
        assertFalse(parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 700, 0)));
        // From y 700 to 300 is 400 px upwards, far beyond the touch slop an unlocked sheet needs
        // to start dragging.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 250, 300, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 250, 300, 0));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
    }
}

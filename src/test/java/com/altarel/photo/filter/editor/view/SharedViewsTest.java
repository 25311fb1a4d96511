/*
 * Tests, under a plain Application, for three shared widgets built directly in code rather than
 * from layouts: the button row UiControlButtons, SwipeableButton and FolderPickerSheet. Each test
 * drives the widget with taps, raw touch events or a click, then reads its selection, checked
 * state or dialog state.
 */
package com.altarel.photo.filter.editor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The layouts that hold these views are not in the build yet, so each is built with a Context.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tappedButtonIsSelectedAndReportedUnlessDisabled() {
        // shown in a window of their own, as a screen holds them
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().visible().get();
        UiControlButtons buttons = new UiControlButtons(screen);
        for (int i = 0; i < 3; i++) {
            buttons.addView(new Button(screen));
        }
        screen.setContentView(buttons);
        EditorHost.settle();
        // A one-element array lets the lambda record the last index reported; -1 means nothing has
        // been reported yet.
        final int[] reported = {-1};
        buttons.setOnCheckedChangeListener(index -> reported[0] = index);

        EditorHost.tap(buttons.getChildAt(1));
        assertEquals(1, reported[0]);
        assertEquals(1, buttons.getSelectedIndex());
        assertTrue(buttons.getChildAt(1).isSelected());

        // Once index 2 is disabled, a tap on it reports nothing (the value stays 1) and does not
        // select that button.
        buttons.setDisableButtonIndex(2);
        EditorHost.tap(buttons.getChildAt(2));
        assertEquals(1, reported[0]);
        assertFalse(buttons.getChildAt(2).isSelected());
    }

    @Test
    public void swipeButtonTurnsOnOnlyWhenReleasedPastTheMiddle() {
        SwipeableButton button = new SwipeableButton(context);
        // Laid out 200 px wide, so the middle that the swipe must pass is at x = 100.
        button.layout(0, 0, 200, 40);
        final int[] on = {0};
        button.setOnSwipedOnListener(() -> {
            on[0]++;
            return null;
        });

        // The finger goes down at x = 20 and lifts at x = 80, short of the middle, so the button
        // stays off.
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        button.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 80, 20, 0));
        assertFalse(button.isChecked());

        button.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // This time the finger lifts at x = 170, past 100, so the button turns on and the listener
        // runs exactly once.
        button.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 170, 20, 0));
        assertTrue(button.isChecked());
        assertEquals(1, on[0]);
    }

    @Test
    public void folderPickerSheetClosesOnItsBackArrow() {
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().visible().get();
        FolderPickerSheet sheet = new FolderPickerSheet(screen);
        sheet.show();
        // A bare view carrying the backArrow id is passed to onClick, as if the sheet's back arrow
        // had been tapped.
        View back = new View(screen);
        back.setId(R.id.backArrow);
        sheet.onClick(back);
        assertFalse(sheet.isShowing());
    }
}

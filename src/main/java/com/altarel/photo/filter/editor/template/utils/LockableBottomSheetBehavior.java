/*
 * A bottom sheet behavior that ignores user dragging while locked is true. Each touch and
 * nested-scroll callback either returns false or skips the superclass call, so the sheet neither
 * takes touches nor reacts to a nested scrolling child. When unlocked, each callback falls through
 * to BottomSheetBehavior unchanged.
 */
package com.altarel.photo.filter.editor.template.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Starts locked, so a new instance blocks dragging from the outset.
     */
    private boolean locked = true;

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V v, View view) {
        if (!this.locked) {
            super.onStopNestedScroll(coordinatorLayout, v, view);
        }
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout coordinatorLayout, V v, MotionEvent motionEvent) {
        // Returning false leaves the touch unconsumed, so it can go to other views.
        if (this.locked) {
            return false;
        }
        return super.onTouchEvent(coordinatorLayout, v, motionEvent);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout coordinatorLayout, V v, MotionEvent motionEvent) {
        // Not intercepting keeps gestures with the sheet's children instead of starting a drag.
        if (this.locked) {
            return false;
        }
        return super.onInterceptTouchEvent(coordinatorLayout, v, motionEvent);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V v, View view, float f, float f2) {
        // Returning false lets the scrolling child keep the fling.
        if (this.locked) {
            return false;
        }
        return super.onNestedPreFling(coordinatorLayout, v, view, f, f2);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V v, View view, int i, int i2, int[] iArr) {
        if (!this.locked) {
            super.onNestedPreScroll(coordinatorLayout, v, view, i, i2, iArr);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V v, View view, View view2, int i) {
        // Declining here means the nested scroll callbacks below do not fire for this scroll.
        if (this.locked) {
            return false;
        }
        return super.onStartNestedScroll(coordinatorLayout, v, view, view2, i);
    }

    public LockableBottomSheetBehavior() {}

    /**
     * CoordinatorLayout uses this constructor when the behavior is declared in a layout's XML
     * attributes.
     */
    public LockableBottomSheetBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}

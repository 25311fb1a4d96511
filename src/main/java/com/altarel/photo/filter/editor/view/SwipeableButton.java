/*
 * Tracks the knob as a fraction from 0 to 1 that follows the finger. On release or cancel it snaps
 * to on when past the middle and calls onSwipedOn or onSwipedOff, but only if the state changed.
 * onDraw colours the track by the checked state and draws the knob at the current fraction. The
 * knob's diameter spans the view's height.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A switch turned by dragging its knob across: released past the middle it is on, otherwise off.
 * A change made by the user is reported; setChecked reports nothing.
 */
public class SwipeableButton extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Function0<Unit> onSwipedOn;
    private Function0<Unit> onSwipedOff;
    /**
     * Changes only on release, cancel or setChecked. During a drag only the position moves, so the
     * track keeps its old colour.
     */
    private boolean checked;
    /**
     * Knob position from 0 (off, left) to 1 (on, right).
     */
    private float position;

    public SwipeableButton(Context context) {
        this(context, null);
    }

    public SwipeableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        knobPaint.setColor(Color.WHITE);
    }

    public void setOnSwipedOnListener(Function0<Unit> listener) {
        this.onSwipedOn = listener;
    }

    public void setOnSwipedOffListener(Function0<Unit> listener) {
        this.onSwipedOff = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        position = checked ? 1f : 0f;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The knob can travel the width minus its diameter, which is the height. A view that is
        // not wider than it is tall ignores touches.
        float travel = getWidth() - getHeight();
        if (!isEnabled() || travel <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Maps the finger to the knob centre. Example: width 200, height 60 give travel
                // 140, and x = 100 gives (100 - 30) / 140 = 0.5.
                position = Math.max(0f, Math.min(1f, (event.getX() - getHeight() / 2f) / travel));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                position = Math.max(0f, Math.min(1f, (event.getX() - getHeight() / 2f) / travel));
                // fall through: the knob's last place decides
            case MotionEvent.ACTION_CANCEL:
                // Exactly 0.5 counts as off, so the example above, released there, stays off.
                boolean on = position > 0.5f;
                boolean changed = on != checked;
                // setChecked also snaps the knob to 0 or 1.
                setChecked(on);
                if (changed) {
                    // The state is already updated, so isChecked inside a listener returns the new
                    // value.
                    Function0<Unit> listener = on ? onSwipedOn : onSwipedOff;
                    if (listener != null) {
                        listener.invoke();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        trackPaint.setColor(checked ? Color.parseColor("#2E7D32") : Color.DKGRAY);
        canvas.drawRoundRect(rect, h / 2, h / 2, trackPaint);
        float cx = h / 2 + position * (getWidth() - h);
        // The radius is 0.4 of the height, which leaves a gap to the track edge.
        canvas.drawCircle(cx, h / 2, h / 2 - h / 10, knobPaint);
    }
}

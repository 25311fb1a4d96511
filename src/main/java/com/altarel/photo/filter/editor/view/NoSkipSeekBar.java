/*
 * Seek bar whose value can only be dragged from a press that starts on or near the thumb, so a tap
 * elsewhere on the track does not jump the value. setThumb keeps the drawable, and onTouchEvent
 * tests each press against its bounds before passing the gesture to the stock handling.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class NoSkipSeekBar extends AppCompatSeekBar {
    Drawable thumb;



    public Drawable getSeekBarThumb(){
        return thumb;
    }


    private boolean touching;
    public NoSkipSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private boolean pendingUp=false;

    // Hit area around the thumb, widened by 50px to the left, right and bottom
    private boolean isOnThumb(MotionEvent e){
        Rect thumbRect=getSeekBarThumb().getBounds();
        // clip.top stays 0, so the hit area also reaches from the thumb up to the view's top edge.
        Rect clip=new Rect();
        clip.left=thumbRect.left-50;
        clip.right=thumbRect.right+50;
        clip.bottom=thumbRect.bottom+50;
        return clip.contains((int)e.getX(),(int)e.getY());

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled bar, or one with no thumb recorded through setThumb, keeps the stock
        // behavior.
        if (!isEnabled()||getSeekBarThumb()==null) {
            return super.onTouchEvent(event);
        }


        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                if(isOnThumb(event)){
                    touching = true;
                    pendingUp=true;
                    return super.onTouchEvent(event);
                }
                // A press off the thumb ends at return false, so the bar does not take the
                // gesture.
                break;

            case MotionEvent.ACTION_MOVE:
                if (!touching) {
                    // Moves with no thumb press are consumed without changing the value.
                    return true;
                }
                else{
                    return super.onTouchEvent(event);
                }
            case MotionEvent.ACTION_UP:
                touching=false;
                // pendingUp lets the release of a thumb press reach super even when the finger is
                // outside the hit area.
                if (pendingUp){
                    pendingUp=false;
                    return super.onTouchEvent(event);
                }
                if(isOnThumb(event)){
                    return super.onTouchEvent(event);

                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touching=false;
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);


        }
        return false;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumb = thumb;
    }


}

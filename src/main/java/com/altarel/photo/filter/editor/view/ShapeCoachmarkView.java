/*
 * Coach mark overlay that shows an icon and a message, then after a short delay draws a circular
 * pulse around the icon. It is dismissed by a press anywhere on the overlay, by a click on the
 * message, or when the pulse finishes. Each of these paths goes through hide, which stops a
 * running pulse, hides the views and calls the listener given to show. The constructor inflates
 * the layout and needs an Activity as its context.
 */
package com.altarel.photo.filter.editor.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ripple.RippleEffect;
import com.dorvivel.layouts.PulsingView;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.util.FontUtils;

public class ShapeCoachmarkView extends RelativeLayout implements View.OnTouchListener,View.OnClickListener {

    private Activity activity;


    /**
     * show can be called again: it replaces the listener and content, and each call posts its own
     * delayed pulse.
     */
    public void show(int icon, String message, DismissListener listener) {
        this.listener=listener;
        this.icon.setImageDrawable(ContextCompat.getDrawable(activity,icon));
        label.setText(message);
        label.setOnClickListener(this);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                pulseView.attachPulse(activity, findViewById(R.id.imgCoachmark))
                        .setCircular(true)
                        .setColor(ContextCompat.getColor(activity,R.color.svg_icon_color))
                        .setStrokeWidth(4)
                        .setDuration(150000L)
                        .setRippleDuration(1050L)
                        .setMinInterval(700L)
                        .setAlphaInterpolator(new AccelerateInterpolator())
                        .setScaleInterpolator(new LinearInterpolator())
                        .setFinishListener(new RippleEffect.OnRippleFinishedListener() {
                            @Override
                            public void onRippleFinished(View view) {
                                hide();
                            }
                        });
            }
        }, 250);


    }

    @Override
    public void onClick(View v) {
        hide();
    }


    public interface DismissListener{
        void onDismiss();

    }

    private PulsingView pulseView;
    private TextView label;
    private ImageView icon;
    private DismissListener listener;

    public ShapeCoachmarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void hide(){
        if(pulseView!=null) {
            RippleEffect effect=pulseView.getPulseController();
            if(effect!=null&&effect.isRunning())effect.clear();
        }
        icon.setVisibility(GONE);
        label.setVisibility(GONE);
        setVisibility(GONE);
        // The listener is null until show sets one, so a press before show only hides the views.
        if(listener!=null){
            listener.onDismiss();
        }
    }

    public ShapeCoachmarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cast requires an Activity context. The activity is also used to load the drawables,
        // colors and fonts.
        this.activity = (Activity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_swipe_coachmark, this);
        label=(TextView) findViewById(R.id.tvCoachmark);
        icon = (ImageView) findViewById(R.id.imgCoachmark);
        pulseView=(PulsingView)findViewById(R.id.pulsingView);
        setOnTouchListener(this);
        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, label);

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Hides on the first touch of any gesture but returns false, so the event is not consumed
        // here.
        if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
            hide();
        }
        return false;
    }


}

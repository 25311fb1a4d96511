package com.altarel.photo.filter.editor.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.callback.SliderCallback;

import com.altarel.photo.filter.editor.feed.Enums;

/**
 * SeekBar that reports to a SliderCallback: a touch start gives onSliderValueChanged, moves give
 * onSliderDragged with the value, and the release gives onSliderReleased. The int passed to
 * setPosition identifies the slider in each call. With setProgressRunTime(false) the value is
 * sent once, on release, instead of while dragging.
 */
public class BaseSeekBar extends AppCompatSeekBar {
    private final Enums.SliderType sliderType;
    private SliderCallback callback;
    private SeekBar.OnSeekBarChangeListener listener;
    private int position;
    private boolean progressRunTime = true;

    public BaseSeekBar(Context context) {
        this(context, null);
    }

    public BaseSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, Enums.SliderType.NORMAL);
    }

    protected BaseSeekBar(Context context, AttributeSet attrs, Enums.SliderType sliderType) {
        super(context, attrs);
        this.sliderType = sliderType;
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(seekBar, toValue(progress), fromUser);
                }
                if (callback != null && fromUser && progressRunTime) {
                    callback.onSliderDragged(BaseSeekBar.this.sliderType, position, toValue(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(seekBar);
                }
                if (callback != null) {
                    callback.onSliderValueChanged(BaseSeekBar.this.sliderType, position);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(seekBar);
                }
                if (callback != null) {
                    if (!progressRunTime) {
                        callback.onSliderDragged(BaseSeekBar.this.sliderType, position, toValue(getProgress()));
                    }
                    callback.onSliderReleased(BaseSeekBar.this.sliderType, position);
                }
            }
        });
    }

    /** The value a bar progress stands for; the bar itself always runs from 0 to getMax(). */
    protected int toValue(int progress) {
        return progress;
    }

    /** Listeners get values, as toValue maps them, not raw bar progress. */
    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setOnProgressUpdateListener(SliderCallback callback) {
        this.callback = callback;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProgressRunTime(boolean progressRunTime) {
        this.progressRunTime = progressRunTime;
    }
}

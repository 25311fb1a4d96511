package com.altarel.photo.filter.editor.view;

import com.altarel.photo.filter.editor.text.CircularTwowayProgressBar;
import com.altarel.photo.filter.editor.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;


/**
 * Circular progress bar with a percentage label centred on top of it. The label is refreshed
 * through the progress listener on every change.
 */
public class LightxProgressBar extends FrameLayout implements CircularTwowayProgressBar.ProgressChangeListener{

    private CircularTwowayProgressBar circularProgressBar;
    private TextView percentText;

    public LightxProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // progress bar
        circularProgressBar = new CircularTwowayProgressBar(getContext(), null);
        this.addView(circularProgressBar);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        circularProgressBar.setLayoutParams(layoutParams);
        // text view
        percentText = new TextView(getContext());
        this.addView(percentText);
        // Both children share one params object, so both are wrap-content and centred.
        percentText.setLayoutParams(layoutParams);
        percentText.setGravity(Gravity.CENTER);
        percentText.setTextColor(ContextCompat.getColor(context, R.color.text));
        // Without a unit, TextView treats this size as sp.
        percentText.setTextSize(12);

        circularProgressBar.setOnProgressChangeListener(this);
        circularProgressBar.setPrimaryColor(ContextCompat.getColor(context, R.color.primary));
        percentText.setText(String.valueOf(0));
        // This replaces the text colour applied earlier, so the label starts in the primary
        // colour.
        setTextColor(ContextCompat.getColor(context, R.color.primary));
    }

    @Override
    public void onProgressChanged(int progress, int max, float percent) {
        // percent is multiplied by 100 and truncated, so 0.456 shows as 45.
        percentText.setText(String.valueOf((int) (percent * 100)));
    }

    public CircularTwowayProgressBar getCircularProgressBar() {
        return circularProgressBar;
    }

    public void setMax(int max){
        circularProgressBar.setMax(max);
    }

    public void setProgress(int progress) {
        circularProgressBar.setProgress(progress);
    }

    public void setTextColor(int color) {
        percentText.setTextColor(color);
    }

    public void setTextSize(float size) {
        percentText.setTextSize(size);
    }
}

/*
 * An icon-and-title button like the plain bottom variant, with a dot under it and a pro label,
 * each shown or hidden by a flag. The dot flag comes from XML or setBottomdotEnable, while the pro
 * flag comes only from setProEnable. Selecting the button changes the title's style and color.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.model.EditorAttrs;

import com.altarel.photo.filter.editor.R;

public class BottomTextImagePointButton extends ScalingFrameLayout {

    private String text;
    private Drawable iconDrawable;
    private boolean bottomDotEnabled;
    private boolean proEnabled;

    public BottomTextImagePointButton(Context context) {
        this(context, null);
    }

    public BottomTextImagePointButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTextImagePointButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public void initView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The two-argument inflate attaches the layout to this view because the root is not null.
        LayoutInflater.from(context).inflate(R.layout.view_text_button_select_layout, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, EditorAttrs.cornerAttrs);
        text = ta.getString(2);
        iconDrawable = ta.getDrawable(1);
        // Index 0 is the dot flag, which is off when the attribute is absent.
        bottomDotEnabled = ta.getBoolean(0, false);

        ((TextView) findViewById(R.id.title)).setText(text);
        if (iconDrawable != null) ((ImageView) findViewById(R.id.icon)).setImageDrawable(iconDrawable);

        findViewById(R.id.bottomdot).setVisibility(bottomDotEnabled ? VISIBLE : GONE);
        // proEnabled is still false at this point, so the pro label starts hidden until
        // setProEnable(true) is called.
        findViewById(R.id.textPro).setVisibility(proEnabled ? VISIBLE : GONE);
    }

    public void setBottomdotEnable(boolean enabled) {
        bottomDotEnabled = enabled;
        findViewById(R.id.bottomdot).setVisibility(bottomDotEnabled ? VISIBLE : GONE);

    }

    public void setImageResource(@DrawableRes int id) {
        iconDrawable = getContext().getResources().getDrawable(id);
        ((ImageView) findViewById(R.id.icon)).setImageDrawable(iconDrawable);
    }

    public void setProEnable(boolean enable) {
        this.proEnabled = enable;
        findViewById(R.id.textPro).setVisibility(proEnabled ? VISIBLE : GONE);
    }


    @Override
    public void setSelected(boolean selected) {
        // Calls the base first so the frame's own selected state is updated along with its
        // children.
        super.setSelected(selected);

        ((AppCompatTextView) findViewById(R.id.title)).setTextAppearance(getContext(),selected ? R.style.latoSemiBold : R.style.latoRegular);
        // The color below is set after the text appearance so that white or the default color
        // replaces any color the style brings.
        findViewById(R.id.title).setSelected(selected);
        ((AppCompatTextView) findViewById(R.id.title)).setTextColor(getResources().getColor(selected ? R.color.pure_white : R.color.color_default));

        findViewById(R.id.icon).setSelected(selected);
    }

    public void setText(String text) {
        this.text = text;
        ((AppCompatTextView) findViewById(R.id.title)).setText(text);
    }
}

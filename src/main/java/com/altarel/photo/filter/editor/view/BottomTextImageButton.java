/*
 * A ScalingFrameLayout that holds an icon above a title, filled from XML attributes at creation
 * and changed later through setters for the icon, text, font and selected look. Both child views
 * are looked up by id on every call, so the inflated layout must keep the title and icon ids.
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
import com.altarel.photo.filter.editor.util.FontUtils;

public class BottomTextImageButton extends ScalingFrameLayout {

    private String text;
    private Drawable iconDrawable;

    public BottomTextImageButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTextImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public void initView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.bottom_text_image_button, this, true);
        // Reads the shared corner attribute set: index 2 gives the title text and index 1 gives
        // the icon.
        TypedArray ta = context.obtainStyledAttributes(attrs, EditorAttrs.cornerAttrs);
        text = ta.getString(2);
        iconDrawable = ta.getDrawable(1);

        ((TextView) findViewById(R.id.title)).setText(text);
        // The icon is only replaced when the attribute is set; otherwise the layout's own image
        // stays.
        if (iconDrawable != null) ((ImageView) findViewById(R.id.icon)).setImageDrawable(iconDrawable);

    }


    public void setImageResource(@DrawableRes int id) {
        iconDrawable = getContext().getResources().getDrawable(id);
        ((ImageView) findViewById(R.id.icon)).setImageDrawable(iconDrawable);
    }

    /**
     * A selected title switches to the semibold style and an unselected one to regular. The state
     * is also passed to the title and icon so that their own state-dependent drawables and colors
     * can follow.
     */
    @Override
    public void setSelected(boolean selected) {
        ((AppCompatTextView) findViewById(R.id.title)).setTextAppearance(getContext(),selected ? R.style.latoSemiBold : R.style.latoRegular);
        findViewById(R.id.title).setSelected(selected);
        findViewById(R.id.icon).setSelected(selected);
    }

    public void setText(String text) {
        this.text = text;
        ((AppCompatTextView) findViewById(R.id.title)).setText(text);
    }

    public void setFontFamily(boolean normalFont) {
        // true picks the regular font and false the semibold one.
        FontUtils.applyFont(getContext(), normalFont ? FontUtils.Fonts.CUSTOM_FONT_REGULAR : FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD,
                (TextView) findViewById(R.id.title));
    }
}

package com.altarel.photo.filter.editor.view.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of buttons of which one is selected at a time. The buttons are the children the layout
 * gives; the first is selected until another is chosen. A tap on child i, or setSelectedIndex(i),
 * selects it and tells the listener i.
 */
public class UiControlButtons extends LinearLayout {

    public interface ButtonCheckListener {
        void onButtonChecked(int index);
    }

    private ButtonCheckListener listener;
    private int selectedIndex = 0;
    private int disabledIndex = -1;

    public UiControlButtons(Context context) {
        super(context);
    }

    public UiControlButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UiControlButtons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setSelected(indexOfChild(child) == selectedIndex);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = indexOfChild(v);
                if (index != disabledIndex) {
                    setSelectedIndex(index);
                }
            }
        });
    }

    public void setOnCheckedChangeListener(ButtonCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Marks child index as selected (and the others not) and tells the listener.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        if (listener != null) {
            listener.onButtonChecked(index);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Disables child index; -1 enables every child.
     */
    public void setDisableButtonIndex(int index) {
        disabledIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(i != index);
            getChildAt(i).setAlpha(i != index ? 1f : 0.4f);
        }
    }
}

/*
 * Lets the user pick one colour and hands it to a ProgressCallback. Two sources feed the same
 * selectedColor: the palette row built by ColorOptionsPanel, which calls onColorChanged, and
 * SingleColorSelectionView, which calls onSingleColorChanged. Each change repaints the preview
 * swatch. Cancel closes without reporting; Accept reports the colour to the callback and then
 * closes.
 */
package com.altarel.photo.filter.editor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import app.callback.GestureListener;
import app.callback.ProgressCallback;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.colorpicker.ColorOptionsPanel;
import com.altarel.photo.filter.editor.view.colormixing.SingleColorSelectionView;

/**
 * Colour picker dialog. The chosen colour starts as white and is reported once, through
 * listener.onColorChanged, only on Accept.
 */
public class ColorFillDialog extends Dialog implements  View.OnClickListener, ProgressCallback, GestureListener {
    private View resultColorView;
    /**
     * May be null; onClick checks it before reporting, so the dialog can also run with no
     * receiver.
     */
    private ProgressCallback listener;
    private SingleColorSelectionView colorSelectionView;
    private int selectedColor = Color.WHITE;
    private LinearLayout colorScroller;
    private ColorOptionsPanel colorPicker;


    public ColorFillDialog(Context context,ProgressCallback callback) {
        super(context);
        listener = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_color_fill);
        // Must run after setContentView, because initViews looks up views in the inflated layout.
        initViews();

    }

    private void initViews() {
        resultColorView = findViewById(R.id.resultColor);
        colorSelectionView = (SingleColorSelectionView) findViewById(R.id.colorSelectionView);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnAccept).setOnClickListener(this);
        colorScroller = (LinearLayout) findViewById(R.id.llColorSelectionScroller);
        colorPicker = new ColorOptionsPanel(getContext(), colorScroller);
        colorSelectionView.setColorChangeListener(ColorFillDialog.this);
        colorPicker.setFirstItemEnabled(false);
        // The palette reports picks through onColorChanged on this dialog, and the selection view
        // reports through onSingleColorChanged.
        colorScroller.addView(colorPicker.createPicker(this));
        // Paints the swatch with the starting value before any pick is made.
        updateResultColor();

    }

    private void updateResultColor() {
        resultColorView.setBackgroundColor(selectedColor);
    }

    @Override
    public void onSingleColorChanged(int color) {
        // The palette is not updated here, so a pick in the selection view leaves the palette as
        // it was.
        selectedColor = color;
        updateResultColor();
    }

    @Override
    public void onColorChanged(int color) {
        selectedColor = color;
        // Pushes a palette pick into the selection view so both controls show the same colour.
        colorSelectionView.setColor(color);
        updateResultColor();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                this.dismiss();
                break;
            case R.id.btnAccept:
                if (listener != null) {
                    listener.onColorChanged(selectedColor);

                }
                // Accept dismisses whether or not a listener exists.
                this.dismiss();
                break;
        }
    }

    @Override
    public void onGradientChanged(int startColor, int endColor, float startStop, float endStop, float angle) {

    }
}

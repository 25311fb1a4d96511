/*
 * Combines a saturation/value square, a hue slider and an embedded FillColorPicker into one
 * inflated view that reports colors through a ProgressCallback. The current color lives in the
 * shared hsv array: slider drags replace its hue, and touches on the square replace saturation and
 * value. Each such change rebuilds the ARGB color and notifies the listener. Picks from the
 * embedded picker bypass hsv and are forwarded as they are. The cursor over the square is placed
 * from hsv after the first layout and again after each touch.
 */
package com.altarel.photo.filter.editor.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.callback.ProgressCallback;
import app.callback.SliderCallback;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.feed.Enums.SliderType;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.utils.UniqueColorList;
import com.altarel.photo.filter.editor.view.FillColorPicker;

import java.util.ArrayList;

public class HueSatColorPicker implements SliderCallback {
    /**
     * Hue in degrees, with saturation and value in 0..1; buildColor and updateCursorPosition read
     * it, so the setters must run before either.
     */
    final float[] hsv = new float[3];
    final SatPickerSquareUiRevmp satSquare;
    final HueColorPickerProSlider hueSlider;
    final ImageView satCursor;
    final ViewGroup container;
    private View rootView;
    /**
     * Alpha byte merged back by buildColor; the constructor forces the start color opaque, so it
     * begins at 255.
     */
    private int alpha;

    private ProgressCallback colorListener;

    public HueSatColorPicker(Context context, int init, ProgressCallback listener) {
        this.colorListener = listener;

        // force a fully opaque start color
        init = init | 0xff000000;
        Color.colorToHSV(init, hsv);
        alpha = Color.alpha(init);

        rootView = LayoutInflater.from(context).inflate(R.layout.layout_hue_sat, null);
        satSquare = rootView.findViewById(R.id.view_sat_square);
        satCursor = rootView.findViewById(R.id.view_sat_cursor);
        container = rootView.findViewById(R.id.view_container);
        hueSlider = rootView.findViewById(R.id.hueColorPicker);
        hueSlider.setOnProgressUpdateListener(this);

        // The embedded FillColorPicker is built over an empty UniqueColorList, with its scroller
        // and leading items hidden. Its picks are parsed with Color.parseColor and sent to the
        // listener without touching hsv, so the square and the slider keep their previous state.
        FillColorPicker scroller = new FillColorPicker(context);
        UniqueColorList uniqueColorList = new UniqueColorList();
        scroller.setScrollerVisible(false);
        scroller.setTemplates(uniqueColorList, new ArrayList<>());
        scroller.setLeadingItemsHidden(true);
        scroller.setContainer(rootView.findViewById(R.id.color_controler));
        View binded = scroller.bind(new FillColorPicker.ColorSelectListener() {
            @Override
            public void onColorSelected(NamedKey color) {
                if (colorListener != null) {
                    colorListener.onColorChanged(Color.parseColor(color.value));
                }
            }
        }, 0);

        FrameLayout view = rootView.findViewById(R.id.color_controler);
        view.addView(binded);

        satSquare.setHue(getHue());

        // Down, move and up all update the color; other actions return false and are not consumed.
        satSquare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    float x = event.getX();
                    float y = event.getY();
                    // Clamping keeps saturation and value inside 0..1 when the finger drifts off
                    // the square.
                    if (x < 0) x = 0;
                    if (x > satSquare.getMeasuredWidth()) x = satSquare.getMeasuredWidth();
                    if (y < 0) y = 0;
                    if (y > satSquare.getMeasuredHeight()) y = satSquare.getMeasuredHeight();

                    // Saturation grows from left to right and value falls from top to bottom. On a
                    // 200 by 200 square, a touch at (50, 150) gives saturation 0.25 and value 1 -
                    // 150/200 = 0.25.
                    setSaturation(1f / satSquare.getMeasuredWidth() * x);
                    setValue(1f - (1f / satSquare.getMeasuredHeight() * y));
                    updateCursorPosition();
                    notifyColorChanged();
                    return true;
                }
                return false;
            }
        });

        // Measured sizes are zero before layout, so the cursor is placed once the first layout
        // pass completes, and the listener then removes itself so later layouts don't reposition
        // it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateCursorPosition();
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }


    /**
     * HSVToColor returns an opaque color, so masking keeps only its RGB bits and the stored alpha
     * is shifted into the top byte. Because & binds tighter than |, this reads as (rgb & 0xffffff)
     * | (alpha << 24).
     */
    private int buildColor() {
        return Color.HSVToColor(hsv) & 0xffffff | alpha << 24;
    }

    private float getHue() {
        return hsv[0];
    }

    private float getSaturation() {
        return hsv[1];
    }

    private float getValue() {
        return hsv[2];
    }

    private void notifyColorChanged() {
        if (colorListener != null) {
            colorListener.onColorChanged(buildColor());
        }
    }

    /**
     * The slider value is used directly as the hue in degrees. The square is re-tinted to that hue
     * and the new color is reported, while saturation and value stay as they were.
     */
    @Override
    public void onSliderDragged(SliderType sliderType, int oldValue, int newValue) {
        setHue(newValue);
        satSquare.setHue(getHue());
        notifyColorChanged();
    }

    @Override
    public void onSliderReleased(SliderType sliderType, int value) {

    }

    @Override
    public void onSliderValueChanged(SliderType sliderType, int value) {

    }

    private void setHue(float value) {
        hsv[0] = value;
    }

    private void setSaturation(float value) {
        hsv[1] = value;
    }

    private void setValue(float value) {
        hsv[2] = value;
    }

    public View getAcceptButton() {
        return rootView.findViewById(R.id.btnAccept);
    }


    public View getRootView() {
        return rootView;
    }

    /**
     * Centers the cursor on the point for the current saturation and value, converting square
     * coordinates into margins inside the padded container. For example, saturation 0.5 on a
     * 200-pixel square at left 16, with a 20-pixel cursor and left padding 16, gives 16 + 100 - 10
     * - 16 = 90. The cast needs the cursor's parent to be a RelativeLayout.
     */
    protected void updateCursorPosition() {
        float satX = getSaturation() * satSquare.getMeasuredWidth();
        float satY = (1f - getValue()) * satSquare.getMeasuredHeight();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) satCursor.getLayoutParams();
        lp.leftMargin = (int) (satSquare.getLeft() + satX - Math.floor(satCursor.getMeasuredWidth() / 2) - container.getPaddingLeft());
        lp.topMargin = (int) (satSquare.getTop() + satY - Math.floor(satCursor.getMeasuredHeight() / 2) - container.getPaddingTop());
        satCursor.setLayoutParams(lp);
    }
}

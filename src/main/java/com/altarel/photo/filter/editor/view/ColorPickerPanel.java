/*
 * Builds a color panel inside a toolbar and keeps one HSV triple in sync across a hue slider, a
 * saturation/value square with a cursor, a palette strip and a hex text box. Each input writes
 * hsv, then updates the other views, and refreshColor rewrites the hex text and reports the ARGB
 * value to the optional ProgressCallback. Cursor placement depends on measured view sizes, so it
 * is first run after layout. The tick button reports the final color and slides the host container
 * out. A listener set with setColorListener before interaction receives every change.
 */
package com.altarel.photo.filter.editor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.colorpicker.HueColorPickerProSlider;
import com.altarel.photo.filter.editor.colorpicker.SatPickerSquareUiRevmp;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.utils.UniqueColorList;

import app.callback.ProgressCallback;
import app.callback.SliderCallback;
import app.design.ColorUtils;
import animation.ViewAnimations;

import java.util.ArrayList;

public class ColorPickerPanel implements SliderCallback {
    private HueColorPickerProSlider huePicker;
    private SatPickerSquareUiRevmp satPicker;
    /**
     * Shared color state: hue in degrees at index 0, saturation and value in 0..1 at indexes 1 and
     * 2.
     */
    private float[] hsv = new float[3];
    private View rootView;
    /**
     * Combined with the HSV color in getArgb; setArgb sets it to 255.
     */
    private int alpha = 255;
    private ImageView satCursor;

    private ProgressCallback colorListener;
    private String allowedHexChars = "#1234567890ABCDEFabcdef"; // Characters to be allowed in the hex editbox
    /**
     * Wires every sub-view to the shared hsv array, then attaches the inflated panel to the
     * toolbar as its last step.
     */
    public ColorPickerPanel(Context context, final LinearLayout container, Toolbar toolBarOptions, int selectedColorPosition) {
        // The toolbar is passed only for layout params (attachToRoot false); the view is added to
        // the toolbar once all listeners are set.
        rootView = LayoutInflater.from(context).inflate(R.layout.lightx_ui_revamp_template_color_dialog, toolBarOptions,false);

        satPicker = rootView.findViewById(R.id.satPickerSquare);
        satCursor = rootView.findViewById(R.id.view_sat_cursor);
        rootView.findViewById(R.id.clView).setVisibility(View.VISIBLE);

        huePicker = rootView.findViewById(R.id.huePickerSquare);
        huePicker.setOnProgressUpdateListener(this);

        FillColorPicker picker = new FillColorPicker(context);
        final UniqueColorList colorList = new UniqueColorList();
        picker.setScrollerVisible(false);
        picker.setTemplates(colorList, new ArrayList<>());
        picker.setLeadingItemsHidden(true);
        picker.setContainer(rootView.findViewById(R.id.color_controler));
        // A palette tap notifies the listener with the tapped color at once, then syncs the
        // slider, hsv, square, cursor and hex text; refreshColor then notifies the listener a
        // second time with the ARGB value.
        View view = picker.bind(new FillColorPicker.ColorSelectListener() {
            @Override
            public void onColorSelected(NamedKey namedKey) {
                if (colorListener != null) {
                    colorListener.onColorChanged(Color.parseColor(namedKey.value));
                }
                // Color.parseColor throws IllegalArgumentException for an unrecognized string;
                // nothing here catches it.
                int selectedColor = Color.parseColor(namedKey.value);
                huePicker.setColor(selectedColor);
                Color.colorToHSV(selectedColor, hsv);
                satPicker.setHue(getHue());
                updateCursorPosition();
                refreshColor();
            }
        }, selectedColorPosition);
        rootView.findViewById(R.id.colorScrollerContainer).setVisibility(View.VISIBLE);
        ((FrameLayout) rootView.findViewById(R.id.colorScrollerContainer)).addView(view);

        // Handle what happens when user interacts with saturation/value panel
        satPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Down, move and up all update the color, so a single tap selects a point.
                if (e.getAction() == MotionEvent.ACTION_MOVE || e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_UP) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        // Move focus to the hue slider
                        huePicker.requestFocus();
                    }
                    float x = e.getX();
                    float y = e.getY();

                    // Coerce touch coordinates to inside of view bounds
                    x = x < 0 ? 0 : x;
                    x = x > satPicker.getMeasuredWidth() ? satPicker.getMeasuredWidth() : x;
                    y = y < 0 ? 0 : y;
                    y = y > satPicker.getMeasuredHeight() ? satPicker.getMeasuredHeight() : y;

                    // Saturation is the clamped x as a fraction of width; with width 200 and x 50
                    // it is 0.25.
                    setSaturation(1.f/satPicker.getMeasuredWidth() * x);
                    // Value is inverted, so the top edge is full brightness; with height 100 and y
                    // 25 it is 0.75.
                    setValue(1.f - (1.f/satPicker.getMeasuredHeight() * y));
                    updateCursorPosition();
                    refreshColor();
                    return true;
                }

                // Other actions such as cancel are not consumed.
                return false;
            }
        });

        // Update cursor when view is finished being laid out
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Measured sizes are zero before layout, so the cursor is placed once here and the
                // listener removes itself so it runs only once.
                updateCursorPosition();
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Handle click of "ok" button
        rootView.findViewById(R.id.imgColorTick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the final ARGB, including the alpha field, before the panel slides away.
                if (colorListener != null) {
                    colorListener.onColorChanged(getArgb());
                }
                hideKeyboard(v, context);
                ViewAnimations.slideOut(container);
                ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        });
        // Tapping the panel background pulls focus away from the hex box onto the hue slider.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                huePicker.requestFocus();
            }
        });

        EditText edtNew = rootView.findViewById(R.id.edtNew);

        // Allow user to type in custom hex value
        edtNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The empty check uses trimmed text, but the other checks use the raw text.
                    String enteredText = s.toString().trim();
                    if (!TextUtils.isEmpty(enteredText)) {
                        // Missing '#' is repaired by removing any '#' and prepending one; the
                        // setText call fires this watcher again with the fixed text, and the
                        // selection is moved to the end so typing continues after it.
                        if (!s.toString().startsWith("#")) {
                            String val = "#" + s.toString().replaceAll("#", "");
                            ((EditText) rootView.findViewById(R.id.edtNew)).setText(val);
                            edtNew.setSelection(edtNew.length());
                        } else if (s.length() == 7 && before != count) {
                            setColorFromHex(enteredText);
                        }
                    }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Handle hex edit text, character filtering
        edtNew.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The uppercased copy is a String, so lowercase hex input comes out as uppercase.
                CharSequence checkedSeq = source.toString().toUpperCase();
                if (checkedSeq instanceof SpannableStringBuilder) {
                    SpannableStringBuilder sps = (SpannableStringBuilder) checkedSeq;
                    for (int i = end - 1; i >= start; i--) {
                        char currentChar = checkedSeq.charAt(i);
                        if (!allowedHexChars.contains(String.valueOf(checkedSeq.charAt(i)))) {
                            sps.delete(i, i + 1);
                        }
                    }
                    return checkedSeq;
                } else {
                    // Keeps only characters from allowedHexChars in source order and drops the
                    // rest, so pasting "#12zz34" yields "#1234".
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = start; i < end; i++) {
                        char currentChar = checkedSeq.charAt(i);
                        if (allowedHexChars.contains(String.valueOf(checkedSeq.charAt(i)))) {
                            stringBuilder.append(currentChar);
                        }
                    }
                    return stringBuilder.toString();
                }
            }
        }, new InputFilter.LengthFilter(7)});

        // Add the panel to the toolbar
        toolBarOptions.addView(rootView);
    }

    @Override
    public void onSliderDragged(Enums.SliderType type, int position, int value) {
        // The slider value is stored directly as the hue with no scaling, and the square is
        // re-tinted to match.
        setHue(value);
        satPicker.setHue(getHue());

        refreshColor();
        huePicker.requestFocus(); // If moving hue slider, ensure hue picker keeps focus

    }

    @Override
    public void onSliderReleased(Enums.SliderType type, int position) {

    }

    @Override
    public void onSliderValueChanged(Enums.SliderType type, int position) {

    }

    /**
     * Rebuilds the hex string from hsv, writes it to the box, and then notifies the listener.
     */
    private void updateHexText() {
        int color = Color.HSVToColor(hsv);

        // Format hex and ensure correct length
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));
        // Pads single hex digits to two, so a channel of 10 gives "a", which becomes "0a".
        red = red.length() == 1 ? "0" + red : red;
        green = green.length() == 1 ? "0" + green : green;
        blue = blue.length() == 1 ? "0" + blue : blue;

        ((EditText)rootView.findViewById(R.id.edtNew)).setText("#" + red + green + blue);
        if (colorListener != null) {
            colorListener.onColorChanged(getArgb());
        }
    }

    /**
     * Keeps only the RGB bits of the HSV color and puts alpha in the top byte; alpha 128 with RGB
     * 336699 gives 0x80336699.
     */
    private int getArgb() { return Color.HSVToColor(hsv) & 0xFFFFFF | alpha << 24; }
    private float getHue() { return hsv[0]; }
    private float getSaturation() { return hsv[1]; }
    private float getValue() { return hsv[2]; }


    private void refreshColor() {
        updateHexText();
    }

    /**
     * Full sync from an external color: slider, hsv, square tint, cursor, then hex text and
     * listener.
     */
    public void setColor(int selectedColor) {
        huePicker.setColor(selectedColor);
        Color.colorToHSV(selectedColor, hsv);
        satPicker.setHue(getHue());
        updateCursorPosition();
        refreshColor();
    }
    /**
     * Needs a leading '#' and more than two characters. Parse failures throw
     * IllegalArgumentException, which is caught, so the color stays unchanged. The typed text is
     * left as is and is not rewritten.
     */
    private void setColorFromHex(String hexColorStr) {
        try {
            if (hexColorStr.startsWith("#") && hexColorStr.length() > 2) {
                int parsedColor = ColorUtils.parseColorString(hexColorStr);
                setArgb(parsedColor);
                updateCursorPosition();
                huePicker.setHue(getHue());
            }
        } catch(IllegalArgumentException e) {

        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View v, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void setHue(float hue) { hsv[0] = hue; }
    private void setSaturation(float saturation) {
        hsv[1] = saturation;
    }
    private void setValue(float value) {
        hsv[2] = value;
    }

    /**
     * Maps saturation to x and inverted value to y inside the square, then offsets by the square's
     * position in its parent. With saturation 0.25, width 200, square left 16 and cursor width 20,
     * the left margin is 16 + 50 - 10 = 56. The half-width uses integer division before floor.
     */
    protected void updateCursorPosition() {
        // Find measurements of how much saturation/value there is
        float x = getSaturation() * satPicker.getMeasuredWidth();
        float y = (1 - getValue()) * satPicker.getMeasuredHeight();

        // Find layout parameters of cursor view
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)satCursor.getLayoutParams();

        // Move cursor accordingly (compensate for own half-width to ensure it lines up precisely with the touch)
        int leftMargin = (int) (satPicker.getLeft() + x - Math.floor(satCursor.getMeasuredWidth()/2));
        int topMargin = (int) (satPicker.getTop() + y - Math.floor(satCursor.getMeasuredHeight()/2));
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        satCursor.setLayoutParams(params);

    }

    /** Sets the selected argb **/
    public void setArgb(int color)
    {
        // OR-ing in 0xFF000000 forces the alpha to full, so the alpha field becomes 255 whatever
        // alpha the input had.
        color = 0xFF000000 | color; // ignore transparency
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        // Only the square's hue is updated here; callers move the cursor and the slider
        // themselves.
        satPicker.setHue(getHue());
    }

    /**
     * The listener may be null; every call site checks for null before notifying.
     */
    public void setColorListener(ProgressCallback colorListener) {
        this.colorListener = colorListener;
    }

    /**
     * Swaps the tick button's image to a different drawable.
     */
    public void showTickIcon(){
        ((ImageView) rootView.findViewById(R.id.imgColorTick)).setImageResource(R.drawable.ic_tick_triple);
    }
}

/*
 * Shows a hue/saturation/value color picker inflated into a caller's container, keeping the
 * current color in an hsv array plus a separate alpha. Touches on the saturation square set
 * saturation and value, and the hue slider reports back through the SliderCallback methods. A hex
 * text field both mirrors the color and drives it. Each change goes through
 * refreshColor/updatePreview, which rewrite the hex field, tint the preview card and pass the ARGB
 * color to the ProgressCallback. Tapping the tick or done view reports the final color, hides the
 * container and resets the window's soft input mode. All three listeners are optional and
 * null-checked before use.
 */
package com.altarel.photo.filter.editor.template.view;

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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.callback.ColorIndexListener;
import app.callback.OptionSelectionListener;
import app.callback.ProgressCallback;
import app.callback.SliderCallback;
import app.design.ColorUtils;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.colorpicker.HueColorPickerProSlider;
import com.altarel.photo.filter.editor.colorpicker.SatPickerSquareUiRevmp;
import com.altarel.photo.filter.editor.feed.Enums;

public class TemplateColorDialog implements SliderCallback, View.OnClickListener {

    private ProgressCallback colorListener;
    private ColorIndexListener colorPickedListener;
    private OptionSelectionListener sliderTouchListener;
    private View rootView;
    /**
     * Index 0 is hue as set from the slider or a parsed color; 1 is saturation and 2 is value,
     * each 0 to 1. The touch handler, the slider callback and hex parsing all write here.
     */
    private float[] hsv = new float[3];
    /**
     * Top byte of getColor. setColor ORs in full opacity before reading it, so after setColor this
     * is 255.
     */
    private int alpha = 255;
    private HueColorPickerProSlider huePicker;
    private SatPickerSquareUiRevmp satPicker;
    private ImageView satCursor;
    private boolean scrollerVisible = false;
    private Context context;
    private FrameLayout scrollerContainer;
    private ViewGroup container;
    /**
     * Characters the hex field's input filter lets through.
     */
    private String hexChars =  "#1234567890ABCDEFabcdef";
    /**
     * Exactly one layout is inflated per DialogType. The saturation square, its cursor, the hue
     * slider and the edtNew field are used without null checks, so every layout has to provide
     * them. The finished view is added to the given container.
     */
    public TemplateColorDialog(Context context, ViewGroup container, DialogType dialogType) {
        this.context = context;
        this.container = container;
        if(dialogType == DialogType.Template) {
            rootView  = LayoutInflater.from(context).inflate(R.layout.template_hue_sat_dialog_revamp, null);
        }

        else if(dialogType == DialogType.Default) {
            rootView = LayoutInflater.from(context).inflate(R.layout.lightx_color_picker_dialog, null);
        }

        else if(dialogType == DialogType.Portrait)
            rootView = LayoutInflater.from(context).inflate(R.layout.lightx_color_picker_dialog_portrait, null);

        else if(dialogType == DialogType.FreeHand)
            rootView = LayoutInflater.from(context).inflate(R.layout.lightx_color_picker_dialog_freehand, null);

        else if(dialogType == DialogType.ScrollerEnabled) {
            rootView = LayoutInflater.from(context).inflate(R.layout.lightx_color_picker_dialog_with_scroller, null);
        }

        if(dialogType == DialogType.ScrollerOnly) {
            rootView = LayoutInflater.from(context).inflate(R.layout.lightx_color_picker_dialog_only_scroller, null);
        }
        satPicker = (SatPickerSquareUiRevmp) rootView.findViewById(R.id.satPickerSquare);
        satCursor = (ImageView) rootView.findViewById(R.id.view_sat_cursor);



        huePicker = (HueColorPickerProSlider) rootView.findViewById(R.id.huePickerSquare);
        // Slider drags, releases and value changes come back to this object's SliderCallback
        // methods.
        huePicker.setOnProgressUpdateListener(this);

        // Only some layouts have the scroller container. When it is absent the field stays null,
        // and addScrollerView cannot be used.
        if(rootView.findViewById(R.id.colorScrollerContainer) != null)
        scrollerContainer = (FrameLayout) rootView.findViewById(R.id.colorScrollerContainer);

        if(scrollerVisible)
            scrollerContainer.setVisibility(View.VISIBLE);

        satPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent me) {

                // Other actions, such as cancel, return false so they are not consumed.
                if (me.getAction() != MotionEvent.ACTION_MOVE && me.getAction() != MotionEvent.ACTION_DOWN
                        && me.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                // Requesting focus for the hue slider on touch-down moves focus off the hex field
                // when the slider can take it.
                if (me.getAction() == MotionEvent.ACTION_DOWN) {
                    huePicker.requestFocus();
                }

                if (sliderTouchListener != null) {

                    if (me.getAction() == MotionEvent.ACTION_DOWN) {
                        sliderTouchListener.onChangeStarted();
                    } else if (me.getAction() == MotionEvent.ACTION_UP) {
                        sliderTouchListener.onChangeFinished();
                    }
                }


                float x = me.getX();
                float y = me.getY();

                // Clamp to the square so that dragging outside pins the color at an edge.
                if (x < 0)
                    x = 0;
                if (x > satPicker.getMeasuredWidth())
                    x = satPicker.getMeasuredWidth();
                if (y < 0)
                    y = 0;
                if (y > satPicker.getMeasuredHeight())
                    y = satPicker.getMeasuredHeight();

                // x maps to saturation and y to value, inverted so the top is brightest. Example:
                // a 300x200 square touched at (450, 50) clamps x to 300, giving saturation 1.0,
                // and value is 1 - 50/200 = 0.75.
                setSaturation(1.0F / satPicker.getMeasuredWidth() * x);
                setValue(1.0F - 1.0F / satPicker.getMeasuredHeight() * y);

                updateSatCursor();

                refreshColor();
                updatePreview();

                return true;
            }
        });

        // Measured sizes are zero until the first layout pass. The cursor is placed once at that
        // point, and then the listener removes itself.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateSatCursor();
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        if(rootView.findViewById(R.id.imgColorTick) != null)
            rootView.findViewById(R.id.imgColorTick).setOnClickListener(this);
        if(rootView.findViewById(R.id.tvDone) != null)
            rootView.findViewById(R.id.tvDone).setOnClickListener(this);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                huePicker.requestFocus();
            }
        });


        EditText et = rootView.findViewById(R.id.edtNew);
        CardView colorPreview = rootView.findViewById(R.id.selected_color_card);
        TextWatcher hexTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    // Text without a leading '#' is rewritten with one in front and any other '#'
                    // removed, so 'F' becomes '#F'. The setText re-enters this watcher, so return
                    // here.
                    if (!s.toString().startsWith("#")) {
                        text = "#" + s.toString().replaceAll("#","");
                        ((EditText) rootView.findViewById(R.id.edtNew)).setText(text);
                        et.setSelection(et.length());
                        return;
                    } else if (s.length() == 7 && before != count) {
                        if (sliderTouchListener != null)
                            sliderTouchListener.onChangeStarted();
                        applyHexText(text);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // Let the window resize for the keyboard while the hex field is editable; onClick sets
        // ADJUST_NOTHING back.
        if (context instanceof LightxActivity){
            ((LightxActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }else if (context instanceof TemplateActivity){
            ((TemplateActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        et.addTextChangedListener(hexTextWatcher);

        // now we have to check the characters:

        et.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Input is uppercased first, and then each character outside hexChars is dropped.
                // The length filter after it caps the field at '#' plus six digits.
                CharSequence allCaps = source.toString().toUpperCase();
                if(allCaps instanceof SpannableStringBuilder) {
                    SpannableStringBuilder ssb = (SpannableStringBuilder) allCaps;
                    for (int index = end - 1; index >= start; index--) {
                        char c = allCaps.charAt(index);
                        if(!hexChars.contains(String.valueOf(allCaps.charAt(index)))) {
                            ssb.delete(index, index + 1);
                        }
                    }
                    return allCaps;

                } else {

                    StringBuilder sb = new StringBuilder();
                    for(int i = start; i < end; i++) {

                        char c = allCaps.charAt(i);
                        if(hexChars.contains(String.valueOf(allCaps.charAt(i)))) {
                            sb.append(c);

                        }
                    }
                    return sb.toString();
                }
            }
        },
                new InputFilter.LengthFilter(7)

        });

        container.addView(rootView);
    }

    private void setSaturation(float saturation) {
        hsv[1] = saturation;
    }

    private void setValue(float v) {
        hsv[2] = v;
    }

    private void updatePreview() {

        // Each channel is padded to two hex digits, e.g. red 10 gives '0a' rather than 'a'. This
        // keeps the field at '#RRGGBB' and lets Color.parseColor read it for the card.
        int newHexCode = Color.HSVToColor(hsv);
        String redHex = Integer.toHexString(Color.red(newHexCode));
        String greenHex = Integer.toHexString(Color.green(newHexCode));
        String blueHex = Integer.toHexString(Color.blue(newHexCode));


        if(redHex.length() == 1)
            redHex = "0" + redHex;

        if(greenHex.length() == 1)
            greenHex = "0" + greenHex;

        if(blueHex.length() == 1)
            blueHex = "0" + blueHex;

        ((EditText) rootView.findViewById(R.id.edtNew)).setText("#" + redHex + greenHex + blueHex);

        CardView colorPreview = rootView.findViewById(R.id.selected_color_card);
        if(colorPreview!= null)
            colorPreview.setCardBackgroundColor(Color.parseColor("#" + redHex + greenHex + blueHex));
        if(colorListener != null) {
            colorListener.onColorChanged(getColor());
        }
    }

    /**
     * Keeps the RGB from hsv and puts alpha in the top byte. With alpha 255 this is 0xFF000000
     * ORed with the RGB.
     */
    private int getColor() {
        return (Color.HSVToColor(hsv) & 0x00FFFFFF)| (alpha << 24);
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

    /**
     * Strings without a leading '#', or of length two or less, are skipped. Otherwise the parsed
     * color replaces hsv, the cursor moves and the hue slider is set to the hue truncated to whole
     * degrees. Color.parseColor throws IllegalArgumentException for strings it cannot read.
     */
    private void applyHexText(String text){
        try {
            if(text.startsWith("#")){
                if(text.length() > 2){
                    int newCode = ColorUtils.parseColorString(text);
                    if(rootView.findViewById(R.id.selected_color_card) != null)
                        ((CardView) rootView.findViewById(R.id.selected_color_card)).setCardBackgroundColor(Color.parseColor(text));
                    setColor(newCode);
                    updateSatCursor();
                    huePicker.setHue((int)getHue());
                }
            }
        }catch (IllegalArgumentException ex){
            // text that is not a valid color is ignored
        }
    }

    private void setHue(float h) {
        hsv[0] = h;
    }

    /**
     * value is taken as the hue. The square is repainted for that hue, and refreshColor pushes the
     * new color to the field, the card and the listener.
     */
    @Override
    public void onSliderDragged(Enums.SliderType type, int position, int value) {
        setHue(value);
        satPicker.setHue(getHue());
        refreshColor();
        huePicker.requestFocus();
    }

    public void setCurrentViewTag(String s) {
        ((TextView) rootView.findViewById(R.id.tvCurrentViewTag)).setText(s);
    }

    /**
     * Releasing the slider ends the change begun in onSliderValueChanged.
     */
    @Override
    public void onSliderReleased(Enums.SliderType type, int value) {
        if(sliderTouchListener != null)
            sliderTouchListener.onChangeFinished();
    }

    public void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Puts the cursor's centre on the current saturation/value point, in the parent FrameLayout's
     * coordinates. Example: a 300-wide square at left 20, with saturation 0.5 and a 24-wide
     * cursor, gives leftMargin 20 + 150 - 12 = 158.
     */
    protected void updateSatCursor() {

        float x = getSaturation() * satPicker.getMeasuredWidth();
        float y = (1-getValue()) * satPicker.getMeasuredHeight();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)satCursor.getLayoutParams();

        int absoluteX = (int) (satPicker.getLeft() + x - Math.floor(satCursor.getMeasuredWidth()/2));
        int absoluteY = (int) (satPicker.getTop() + y - Math.floor(satCursor.getMeasuredHeight()/2));

        layoutParams.leftMargin = absoluteX;
        layoutParams.topMargin = absoluteY;
        satCursor.setLayoutParams(layoutParams);
    }

    /**
     * The color listener hears the color before the container hides. context must be an Activity
     * for the soft input reset.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgColorTick || id == R.id.tvDone) {
            if(colorListener != null)
                colorListener.onColorChanged(getColor());
            hideKeyboard(view, context);
            container.setVisibility(View.GONE);
            if(colorPickedListener != null)
                colorPickedListener.onColorPicked(getColor());
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    public void refreshColor() {
        updatePreview();
    }

    /**
     * Forces full opacity, so alpha becomes 255. Only hsv and the square's hue change; the cursor,
     * hue slider and preview are left to the caller, as in applyHexText.
     */
    public void setColor(int color) {
        color |= 0xFF000000;
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        satPicker.setHue(getHue());
        int colorToApply = Color.HSVToColor(hsv);
    }

    /**
     * Writes s to the field, where the watcher may already apply it, then tints the card and
     * applies it directly. Empty strings are ignored. The card tint calls Color.parseColor outside
     * any try, so when the card exists s must be a string it accepts.
     */
    public void setColorHex(String s) {
        if(!TextUtils.isEmpty(s)) {
            ((EditText) rootView.findViewById(R.id.edtNew)).setText(s);
            if(rootView.findViewById(R.id.selected_color_card) != null)
                ((CardView) rootView.findViewById(R.id.selected_color_card)).setCardBackgroundColor(Color.parseColor(s));
            applyHexText(s);
        }
    }
    public enum  DialogType { Default, Template, ScrollerEnabled, FreeHand, ScrollerOnly, Portrait }
    /**
     * Needs a layout with colorScrollerContainer; otherwise scrollerContainer is null.
     */
    public void addScrollerView(View view) {
        scrollerContainer.addView(view);
    }

    /**
     * Only shows the container. Passing false stores the flag but does not hide it.
     */
    public void setScrollerVisible(boolean visible) {
        scrollerVisible = visible;
        if(scrollerVisible && scrollerContainer != null)
            scrollerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Reports the start of a slider change; onSliderReleased reports the end.
     */
    @Override
    public void onSliderValueChanged(Enums.SliderType type, int value) {
        if(sliderTouchListener!= null)
            sliderTouchListener.onChangeStarted();
    }

    public void setSliderTouchListener(OptionSelectionListener optionSelectionListener) {
        this.sliderTouchListener = optionSelectionListener;
    }

    public void setColorListener(ProgressCallback colorListener) {
        this.colorListener = colorListener;
    }

    public void setColorPickedListener(ColorIndexListener callback) {
        this.colorPickedListener = callback;
    }
}

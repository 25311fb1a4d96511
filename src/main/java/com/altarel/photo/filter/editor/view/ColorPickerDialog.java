/*
 * Shows a hue/saturation color picker dialog that keeps the chosen color in the hsv array plus an
 * alpha byte. There are three inputs: touches on the square set saturation from x and value from
 * y, the hue slider reports through onSliderDragged, and the hex field accepts a typed #RRGGBB.
 * Each input writes hsv and then refreshes the cursor, the preview card and the hex text. Cursor
 * placement needs measured view sizes, so it first runs from a one-shot layout listener. The tick
 * button sends the ARGB color to the listener given to setColorListener, and setColor seeds the
 * state from outside.
 */
package com.altarel.photo.filter.editor.view;

import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import app.callback.ProgressCallback;
import app.callback.SliderCallback;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.colorpicker.HueColorPickerSliderUIRevamp;
import com.altarel.photo.filter.editor.colorpicker.SatPickerSquareUiRevmp;
import com.altarel.photo.filter.editor.feed.Enums;

public class ColorPickerDialog extends Dialog implements SliderCallback {
    /**
     * Holds hue in degrees and saturation and value in 0..1, the layout Color.HSVToColor and
     * Color.colorToHSV use; every update path reads and writes it.
     */
    private float[] hsv = new float[3];
    /**
     * Alpha byte ORed into the result of getArgbColor; setColor sets it to 255.
     */
    private int alpha = 255;
    private ImageView satCursor;
    private SatPickerSquareUiRevmp satPicker;
    private CardView selectedColorView;
    private ProgressCallback colorListener;
    private ViewGroup container;
    private com.altarel.photo.filter.editor.colorpicker.HueColorPickerSliderUIRevamp huePicker;
    /**
     * Characters the hex field's input filter lets through: '#', the digits, and A-F in both
     * cases.
     */
    private String hexChars = "#1234567890ABCDEFabcdef";
    private View root;

    public ColorPickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = LayoutInflater.from(context).inflate(R.layout.layout_hue_sat_dialog, null);
        setContentView(root);


        //============ init views ============//
        //satPicker
        satPicker = findViewById(R.id.satPickerSquare);
        satCursor = findViewById(R.id.view_sat_cursor);
        container = findViewById(R.id.view_container);

        //Hue Picker
        huePicker = findViewById(R.id.huePickerSquare);
        // Hue changes from the slider come back through onSliderDragged.
        huePicker.setOnProgressUpdateListener(this);

        //selected color View

        selectedColorView = (CardView) root.findViewById(R.id.viewSelectedColor);
        //============= events =====================//
        //satPicker

        satPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any other action, such as a cancel, is left unhandled and not consumed.
                if (!(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Moving focus to the hue picker when a drag starts takes it away from the hex
                    // field.
                    huePicker.requestFocus();
                }
                float x = event.getX();
                float y = event.getY();
                // Clamping keeps a drag that leaves the square pinned to its edge, so saturation
                // and value stay within 0..1.
                if (x < 0.f) {
                    x = 0.f;
                }
                if (x > satPicker.getMeasuredWidth()) {
                    x = satPicker.getMeasuredWidth();
                }

                if (y < 0.f) {
                    y = 0.f;
                }

                if (y > satPicker.getMeasuredHeight()) {
                    y = satPicker.getMeasuredHeight();
                }
                // Saturation grows left to right and value falls top to bottom; on a 300x200
                // square, a touch at (150, 50) gives saturation 0.5 and value 0.75.
                setSaturation(1f / satPicker.getMeasuredWidth() * x);
                setValue(1f - (1f / satPicker.getMeasuredHeight() * y));
                updateSatCursorPosition();
                updateSelectedColor();
                updateHexText();

                return true;
            }
        });

        // Measured sizes are zero until the first layout pass, so the cursor is placed then; the
        // listener removes itself so it runs only once.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateSatCursorPosition();

                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        //tick event
        root.findViewById(R.id.imgColorTick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is optional, and without one the tick does nothing; either way the
                // dialog stays open.
                if (colorListener != null) {
                    colorListener.onColorChanged(getArgbColor());
                }

            }
        });

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the background moves focus off the hex field.
                huePicker.requestFocus();
            }
        });
        EditText editText = root.findViewById(R.id.edtNew);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String colorString = s.toString().trim();
                if (!TextUtils.isEmpty(colorString)) {
                    // Text that does not start with '#' is rewritten with one leading '#' and all
                    // other '#' removed, so "A" becomes "#A", and the cursor goes to the end. The
                    // rewrite re-enters this method and then takes the other branch.
                    if (!s.toString().startsWith("#")) {
                        colorString = "#" + s.toString().replaceAll("#", "");
                        ((EditText) ColorPickerDialog.this.root.findViewById(R.id.edtNew)).setText(colorString);
                        editText.setSelection(editText.length());
                    } else if (s.length() == 7&&before!=count) {
                        applyHexText(colorString);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Only '#' and hex digits may be typed
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Input is uppercased before it is checked against hexChars.
                CharSequence s = source.toString().toUpperCase();
                if (s instanceof SpannableStringBuilder) {
                    SpannableStringBuilder builderinner = (SpannableStringBuilder) s;
                    for (int i = end - 1; i >= start; i--) {
                        char currentChar = s.charAt(i);
                        if (!hexChars.contains(String.valueOf(s.charAt(i)))) {
                            builderinner.delete(i, i + 1);
                        }
                    }
                    s = builderinner;
                } else {
                    // Keeps only the allowed characters of source[start, end); pasting "ff0g1z"
                    // returns "FF01".
                    StringBuilder builder1 = new StringBuilder();

                    for (int i2 = start; i2 < end; i2++) {
                        char currentChar = s.charAt(i2);
                        if (hexChars.contains(String.valueOf(s.charAt(i2)))) {
                            builder1.append(currentChar);
                        }
                    }
                    s = builder1.toString();
                }
                return s;
            }
        },new InputFilter.LengthFilter(7)});


    }


    private int getArgbColor() {
        // HSVToColor returns an opaque color, so masking to the low 24 bits and ORing in alpha <<
        // 24 sets the alpha; pure red with alpha 255 gives 0xFFFF0000.
        return Color.HSVToColor(hsv) & 0xFFFFFF | (alpha << 24);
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

    private void updateSelectedColor() {
        selectedColorView.setCardBackgroundColor(getArgbColor());
        updateHexText();
    }

    private void applyHexText(String hexString) {
        try {
            // A length above 2 rules out "#" alone and "#X". Any other string that parseColor
            // rejects throws IllegalArgumentException, which is swallowed, so partial input leaves
            // the color unchanged.
            if (hexString.startsWith("#")&&hexString.length()>2){

                // setColor fills hsv and the preview; the cursor and hue slider are then moved to
                // match.
                setColor(Color.parseColor(hexString));
                updateSatCursorPosition();
                huePicker.setHue(getHue());

            }
        } catch (IllegalArgumentException ignored) {

        }
    }

    private void setHue(float hue) {
        hsv[0] = hue;
    }

    private void setSaturation(float sat) {
        hsv[1] = sat;
    }

    private void setValue(float val) {
        hsv[2] = val;
    }

    private void updateHexText() {
        String strRed = "", strGreen = "", strBlue = "";
        int color = Color.HSVToColor(hsv);

        String r = Integer.toHexString(Color.red(color));
        String g = Integer.toHexString(Color.green(color));
        String b = Integer.toHexString(Color.blue(color));

        // Each channel is zero-padded to two hex digits, so red 10 gives "0a" rather than "a" and
        // the text is always 7 characters long.
        strRed = r.length() == 1 ? "0" + r : r;
        strGreen = g.length() == 1 ? "0" + g : g;
        strBlue = b.length() == 1 ? "0" + b : b;


        ((EditText) root.findViewById(R.id.edtNew)).setText("#" + strRed + strGreen + strBlue);

    }


    @Override
    public void onSliderDragged(Enums.SliderType value, int seekbarid, int progress) {
        // Slider progress is taken directly as the hue in degrees and passed to the saturation
        // square.
        setHue(progress);
        satPicker.setHue(getHue());
        updateSelectedColor();
        huePicker.requestFocus();
    }

    @Override
    public void onSliderValueChanged(Enums.SliderType value, int seekbarid) {

    }

    @Override
    public void onSliderReleased(Enums.SliderType value, int seekbarid) {

    }

    protected void updateSatCursorPosition() {
        // Maps saturation and value back to pixel offsets inside the square, the inverse of the
        // touch mapping.
        float saturation = getSaturation() * satPicker.getMeasuredWidth();
        float brighness = (1f - getValue()) * satPicker.getMeasuredHeight();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) satCursor.getLayoutParams();
        // Subtracting half the cursor size centers the cursor on the point, so left 20, width 300,
        // saturation 0.5 and a 24px cursor give a margin of 158. The cast requires the cursor's
        // parent to be a FrameLayout.
        int mv = (int) (satPicker.getLeft() + saturation - Math.floor(satCursor.getMeasuredWidth() / 2));
        int mh = (int) (satPicker.getTop() + brighness - Math.floor(satCursor.getMeasuredHeight() / 2));

        params.leftMargin = mv;
        params.topMargin = mh;
        satCursor.setLayoutParams(params);
    }

    public void setColor(int color) {
        // Setting the top byte makes the color opaque before conversion, so alpha becomes 255.
        color = color | 0xff000000;
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        satPicker.setHue(getHue());
        // Only the preview is updated, not the hex text or the cursor; applyHexText moves the
        // cursor itself after this call.
        selectedColorView.setCardBackgroundColor(color);
    }

    @Override
    public void show() {
        super.show();
        // Copies the current window attributes, then widens the dialog to full width while its
        // height follows the content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

         getWindow().setAttributes(layoutParams);
    }

    public void setColorListener(ProgressCallback listener){
        colorListener=listener;
    }


}

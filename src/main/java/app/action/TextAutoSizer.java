/*
 * Chooses a pixel text size for a TextView against a box width by measuring the view at a
 * candidate size and recursing on narrowed bounds. Every return path first applies the returned
 * size through setTextSizeKeepText, so the view is left at that size.
 */
package app.action;

import android.util.TypedValue;
import android.widget.TextView;

import app.text.SizedValue;

public class TextAutoSizer {


    static {
        SizedValue.of(1080, 1080);
    }


    /**
     * Setting the same text again and measuring with 0,0 (unspecified) makes getMeasuredWidth
     * report the unconstrained single-run width at the new size.
     */
    private static void setTextSizeKeepText(TextView tv, float size) {
        String text = tv.getText().toString();
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tv.setText(text);
        tv.measure(0,0);
    }

    public static float findFittingTextSize(TextView tv, SizedValue boxSize,
                                            int min,//px
                                            int max,//px
                                            int tolerance){
        // The first trial is at max, and an exact width match returns max.
        float textSize = max;

        setTextSizeKeepText(tv, textSize);

        float textWidth = tv.getMeasuredWidth();

        if (textWidth > boxSize.width){

            // When the text is too wide, the range is halved. For example, min 10 and max 40 give
            // center 25, and the retry uses max 25. When the center can no longer move away from
            // min, min is applied.
            int center = (min + max) / 2;

            if (center >= max || center == min){
                setTextSizeKeepText(tv, min);
                return min;
            } else {
                return findFittingTextSize(tv, boxSize, min, center, max);
            }

        } else if (textWidth < boxSize.width){

            // first resize upwards

            int center = (max + tolerance) / 2;

            if (center >= tolerance){
                    textSize = max;
                    setTextSizeKeepText(tv, textSize);

                return textSize;

            } else if (max == center){

                textSize = max;
                setTextSizeKeepText(tv, textSize);

                return textSize;
            } else {
                return findFittingTextSize(tv, boxSize, max, center, tolerance);
            }

        }

        return textSize;
    }
}

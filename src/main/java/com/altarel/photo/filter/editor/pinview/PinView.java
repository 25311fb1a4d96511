/*
 * Sets up an EditText for a code of up to PIN_LENGTH characters, with a number input type applied
 * in the constructor.
 */
package com.altarel.photo.filter.editor.pinview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Field for a one-time code: digits only, at most six.
 */
public class PinView extends AppCompatEditText {

    public static final int PIN_LENGTH = 6;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces the whole filter array, so a maxLength given in layout XML is
        // dropped for this limit.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
    }
}

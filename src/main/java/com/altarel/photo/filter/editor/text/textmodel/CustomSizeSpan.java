/*
 * Scales the size of the text it covers by a fixed proportion given at construction.
 */
package com.altarel.photo.filter.editor.text.textmodel;

import android.text.style.RelativeSizeSpan;

public class CustomSizeSpan extends RelativeSizeSpan {

    public CustomSizeSpan(float proportion) {
        super(proportion);
    }

    public void setSizeChange(float proportion) {

    }
}

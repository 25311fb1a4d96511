/*
 * Dialog that shows a given layout without a title bar. The first constructor can fill one of its
 * text views with a message; the second uses a translucent full-screen theme instead.
 */
package com.altarel.photo.filter.editor.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.altarel.photo.filter.editor.util.FontUtils;

public class MessageDialog extends Dialog {

    public MessageDialog(Context context, String message, int layoutResourceId, int viewId) {
        super(context);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(layoutResourceId);

        // A null or empty message, or a missing view id, leaves the text view as the layout
        // defines it.
        if (findViewById(viewId) != null && !TextUtils.isEmpty(message)) {
            TextView tv = (TextView) findViewById(viewId);
            FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tv);
            tv.setVisibility(View.VISIBLE);
            tv.setText(message);
        }
    }

    public MessageDialog(Context context, int layoutResourceId) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResourceId);
    }
}

/*
 * Builds the action bar for the text-editing screen by inflating a fixed layout into this
 * LinearLayout and showing the given title. Clicks on the next, sub-text, back and font buttons
 * all go to the one listener the caller supplies, which must tell them apart by view id.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.util.FontUtils;

public class EditTextActionBar extends LinearLayout {

    public EditTextActionBar(Context context, String title, OnClickListener clickListener) {
        super(context);
        setup(context, title, clickListener);
    }

    private void setup(Context context, String title, OnClickListener clickListener) {
        LayoutInflater.from(context).inflate(R.layout.actionbar_edittext, this);
        ((TextView) findViewById(R.id.tvCurrentViewTag)).setText(title);
        // This second lookup of the same title view exists only so the bold custom font can be
        // applied to it.
        TextView tvCurrentViewTag = (TextView) findViewById(R.id.tvCurrentViewTag);
        findViewById(R.id.btnNext).setOnClickListener(clickListener);
        findViewById(R.id.btnSubText).setOnClickListener(clickListener);
        findViewById(R.id.btnBack).setOnClickListener(clickListener);
        findViewById(R.id.btnFont).setOnClickListener(clickListener);

        FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_BOLD, tvCurrentViewTag);
    }

}

/*
 * Builds an action bar by inflating the template text editing layout into this LinearLayout. Its
 * next, sub-text and back buttons are wired to one listener supplied by the caller, and the tag
 * label is styled in the bold custom font.
 */
package ralnonix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.util.FontUtils;

public class TemplateEditActionBar extends LinearLayout {
    public TemplateEditActionBar(Context context, String tag, View.OnClickListener clickListener) {
        super(context);
        init(context, tag, clickListener);
    }

    private void init(Context context, String tag, View.OnClickListener clickListener) {
        LayoutInflater.from(context).inflate(R.layout.actionbar_template_edit_text, this);
        ((TextView) findViewById(R.id.tvCurrentViewTag)).setText(tag);
        TextView tagTextView = ((TextView) findViewById(R.id.tvCurrentViewTag));
        // All three buttons share clickListener, so it must branch on the clicked view's id.
        findViewById(R.id.btnNext).setOnClickListener(clickListener);
        findViewById(R.id.btnSubText).setOnClickListener(clickListener);
        findViewById(R.id.btnBack).setOnClickListener(clickListener);
        FontUtils.applyFont(context,FontUtils.Fonts.CUSTOM_FONT_BOLD,tagTextView);
        ((TextView) findViewById(R.id.tvCurrentViewTag)).setText("");
        tagTextView.setVisibility(VISIBLE);
    }
}

/*
 * Inflates the basic action bar layout, sets its title in the regular custom font, and sends
 * clicks on both the left and right buttons to the single listener passed in. That listener must
 * tell the two buttons apart by view id. All setup happens in the constructor.
 */
package app.ui;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.altarel.photo.filter.editor.R;

import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.util.FontUtils;

public class ResourceActionBar extends LinearLayout {

    public ResourceActionBar(PhotoEditorBaseActivity context, String title, OnClickListener clickListener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.actionbar, this);
        ((TextView) findViewById(R.id.title)).setText(title);
        findViewById(R.id.left_button).setOnClickListener(clickListener);
        findViewById(R.id.right_button).setOnClickListener(clickListener);
        FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, (TextView) findViewById(R.id.title));
    }
}

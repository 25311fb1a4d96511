package app.ui;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ResId;

import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.util.FontUtils;

/**
 * Bar built from LayoutIds and ResId rather than R. The left and right buttons share one listener,
 * which must tell them apart by view id.
 */
public class ResourceActionBar extends LinearLayout {

    public ResourceActionBar(PhotoEditorBaseActivity context, String title, OnClickListener clickListener) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutIds.actionbar, this);
        ((TextView) findViewById(ResId.title)).setText(title);
        findViewById(ResId.leftButton).setOnClickListener(clickListener);
        findViewById(ResId.rightButton).setOnClickListener(clickListener);
        FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, (TextView) findViewById(ResId.title));
    }
}

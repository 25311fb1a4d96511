/*
 * Inflates the profile bar with a title and a back button that share one click listener. The
 * more-options button is exposed only to logged-in users.
 */
package app.ui;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.util.FontUtils;

public class ProfileActionBar extends LinearLayout {

    public ProfileActionBar(PhotoEditorBaseActivity context, String title, OnClickListener clickListener) {
        super(context);
        setup(context, title, clickListener);
    }

    private void setup(PhotoEditorBaseActivity context, String title, OnClickListener clickListener) {
        LayoutInflater.from(context).inflate(R.layout.actionbar_profile, this);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        findViewById(R.id.btnBack).setOnClickListener(clickListener);
        // When logged out, more-options gets no listener and keeps the layout's own visibility.
        // The login check runs only once, at construction.
        if (LoginManager.getInstance().isLoggedIn()) {
            findViewById(R.id.btnMoreOptions).setOnClickListener(clickListener);
            findViewById(R.id.btnMoreOptions).setVisibility(VISIBLE);
        }
        FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, (TextView) findViewById(R.id.tvTitle));
    }

}

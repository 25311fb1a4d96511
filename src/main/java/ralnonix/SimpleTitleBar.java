/*
 * A full-width title bar inflated from the actionbar_project layout. It applies the regular custom
 * font to the title, and its back button calls the host activity's onBackPressed. The constructor
 * casts the context, so it must be a PhotoEditorBaseActivity.
 */
package ralnonix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.util.FontUtils;

public class SimpleTitleBar extends LinearLayout implements View.OnClickListener {

    private PhotoEditorBaseActivity activity;

    public SimpleTitleBar(final Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        this.activity = (PhotoEditorBaseActivity) context;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Passing this as the root attaches the layout's views as children, which lets
        // findViewById on this bar find them.
        LayoutInflater.from(context).inflate(R.layout.actionbar_project, this);
        TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);

        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, actionBarTitle);

        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.btnBack) {
            activity.onBackPressed();
        }
    }

    public void setTitle(String text) {
        // The title view is looked up on every call rather than held in a field.
        TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        actionBarTitle.setText(text);
    }
}

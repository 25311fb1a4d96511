/*
 * Inflates the search bar with a bold title and a cancel button. The cancel button uses the
 * caller's listener when one is given. With a null listener, the bar handles the click itself by
 * finishing the activity as cancelled.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.util.FontUtils;

public class SearchActionBar extends LinearLayout implements OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private OnClickListener clickListener;

    public SearchActionBar(Context context, String title, OnClickListener clickListener) {
        super(context);
        setup(context, title, clickListener);
    }

    private void setup(Context context, String title, OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.actionbar_search, this);

        // The fallback sends cancel clicks to this bar's own onClick, which needs the context to
        // be an Activity.
        if (this.clickListener == null) {
            this.clickListener = this;
        }

        ((ImageView) this.findViewById(R.id.btnCancel)).setOnClickListener(this.clickListener);
        TextView tvCurrentViewTag = (TextView) this.findViewById(R.id.tvCurrentViewTag);
        tvCurrentViewTag.setText(title);
        FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_BOLD, tvCurrentViewTag);
    }

    /**
     * RESULT_CANCELED is set before finish so the calling activity receives a cancelled result.
     */
    @Override
    public void onClick(View v) {

        ((Activity) this.context).setResult(Activity.RESULT_CANCELED);
        ((Activity) this.context).finish();
    }

}

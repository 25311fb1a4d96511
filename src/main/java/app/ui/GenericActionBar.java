/*
 * Inflates a general-purpose bar with back, album and selection buttons plus a title. The caller
 * can supply its own click listener, or fall back to the bar's own handling of back and selection.
 * The album button's icon depends on whether the purchase manager reports a purchase, so
 * updateAlbumIcon must be called again when that status changes. When the bar handles its own
 * clicks, the stored context is cast to Activity on back, so it must be created with an activity
 * context.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.SettingsBaseActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.util.FontUtils;

public class GenericActionBar extends LinearLayout implements OnClickListener {

    private Context context;

    /**
     * Uses the bar itself as the listener, so back and selection clicks are handled by onClick
     * below.
     */
    public GenericActionBar(Context context, String title) {
        super(context);
        setup(context, title, this);
    }

    public GenericActionBar(Context context, String title, OnClickListener clickListener) {
        super(context);
        setup(context, title, clickListener);
    }

    private TextView titleView;
    private void setup(Context context, String title, OnClickListener clickListener) {

        this.context = context;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.actionbar_generic, this);
        findViewById(R.id.btnBack).setOnClickListener(clickListener);
        findViewById(R.id.btnAlbum).setOnClickListener(clickListener);
        SelectionButton = (TextView) findViewById(R.id.SelectionButton);
        SelectionButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.tvTitle);
        // A null or empty title keeps whatever text the inflated layout already holds.
        if(!TextUtils.isEmpty(title))
            titleView.setText(title);

        updateAlbumIcon();
        FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, titleView);
    }

    public void updateAlbumIcon() {
        // The null check lets a layout without an album button pass silently. Purchased users see
        // the album icon; everyone else sees the pro crown.
        if (findViewById(R.id.btnAlbum) != null) {
            if (PurchaseManager.getInstance().hasPurchased())
                ((TextView) findViewById(R.id.btnAlbum)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photo_album_black, 0, 0, 0);
            else
                ((TextView) findViewById(R.id.btnAlbum)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_crown_pro_blue, 0, 0, 0);
        }
    }

    public void setTitleTextSize(){
        // The title becomes 16sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
    }

    public void setAlbumVisible(boolean shouldShow) {

        if (findViewById(R.id.btnAlbum) != null)
            findViewById(R.id.btnAlbum).setVisibility(shouldShow ? VISIBLE : GONE);
    }

    private TextView SelectionButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // Settings screens get goBack(true). Any other context is treated as an Activity
                // and gets a normal back press; a non-Activity context throws on the cast.
                if (this.context instanceof SettingsBaseActivity)
                    ((SettingsBaseActivity) this.context).goBack(true);
                else
                    ((Activity) this.context).onBackPressed();
                break;
            case R.id.SelectionButton:
                Toast.makeText(this.context, "hi", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Has the same effect as setAlbumVisible, including the null check for a missing album button.
     */
    public void setBtnAlbumVisibility(boolean shouldShow) {
        if (findViewById(R.id.btnAlbum) != null)
            findViewById(R.id.btnAlbum).setVisibility(shouldShow ? VISIBLE : GONE);
    }
}

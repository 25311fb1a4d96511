/*
 * Lists tutorials mixed with ad rows. createViewHolder builds a tutorial card for view type 0 and
 * an ad holder for any other type. bindViewHolder sends each holder either to bindTutorial or to
 * the AdsRecyclerAdapter this class creates. bindTutorial fills the title and thumbnail and tags
 * the card with its Tutorial, which onClick reads back after the base class has handled the click.
 * releaseAds clears the ad views held by that ads adapter.
 */
package app.store.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.Base;
import com.altarel.photo.filter.editor.models.BusinessObject;
import com.altarel.photo.filter.editor.models.Tutorial;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.AdsRecyclerAdapter;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.youtube.YoutubeActivity;

public class TutorialAdapter extends BaseToolView2 {
    /**
     * Built with the same context and fragment; it binds ad rows, and releaseAds clears its ad
     * views.
     */
    private AdsRecyclerAdapter adsAdapter;

    public TutorialAdapter(Context context, ToolFragment fragment) {
        super(context, fragment);
        adsAdapter = new AdsRecyclerAdapter(context, fragment);
    }

    private void bindTutorial(TutorialViewHolder holder, Base item) {
        Tutorial tutorial = (Tutorial) item;
        // The display name wins, then the text; if both are empty the title keeps whatever a
        // recycled holder last showed.
        if (!TextUtils.isEmpty(tutorial.getDisplayName())) {
            holder.title.setText(tutorial.getDisplayName());
        } else if (!TextUtils.isEmpty(tutorial.getText())) {
            holder.title.setText(tutorial.getText());
        } else if (!TextUtils.isEmpty(tutorial.getText())) {
            holder.title.setText(tutorial.getText());
        }
        String imgUrl = (tutorial.getImgUrl() == null ? "" : tutorial.getImgUrl()).replace("http://", "https://");
        String thumbUrl = (tutorial.getThumbUrl() == null ? "" : tutorial.getThumbUrl()).replace("http://", "https://");
        // Emptiness is checked on the raw values: the full image is preferred over the thumbnail,
        // and with neither, an empty string is passed to loadImage.
        if (!TextUtils.isEmpty(tutorial.getImgUrl())) {
            activity.loadImage(holder.thumbnail, imgUrl);
        } else if (!TextUtils.isEmpty(tutorial.getThumbUrl())) {
            activity.loadImage(holder.thumbnail, thumbUrl);
        } else {
            activity.loadImage(holder.thumbnail, "");
        }
        // onClick reads this tag to recognise a tutorial card.
        holder.itemView.setTag(tutorial);
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a tutorial card; any other type becomes an ad row.
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.view_item_tutorial, parent, false);
            RecyclerView.ViewHolder holder = new TutorialViewHolder(v);
            // Only tutorial cards get this adapter as their click listener.
            holder.itemView.setOnClickListener(this);
            return holder;
        } else {
            return new AdsRecyclerAdapter.AdViewHolder(inflater.inflate(R.layout.layout_ads, parent, false));
        }
    }

    @Override
    public View getPopulatedView() {
        return null;
    }

    public void releaseAds() {
        // Does nothing when there is no ads adapter.
        if (adsAdapter != null)
            adsAdapter.clearAdViews();
    }

    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, Object item, int position) {
        // Holders and items must match: tutorial holders need a Base that is a Tutorial, ad
        // holders a BusinessObject, or the casts throw ClassCastException.
        if (viewHolder instanceof TutorialViewHolder) {
            bindTutorial((TutorialViewHolder) viewHolder, (Base) item);
        } else if (viewHolder instanceof AdsRecyclerAdapter.AdViewHolder) {
            adsAdapter.bindAdHolder(viewHolder, (BusinessObject) item, position);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; tutorial handling follows.
        super.onClick(v);

        Object o = v.getTag();
        if (o instanceof Tutorial) {
            Tutorial tutorial = (Tutorial) o;
            // Only tutorials whose deep link is "ytdeeplink" act here. Their deeplinkUrl is the
            // YouTube video id, passed to the player screen, or, when the app is missing, appended
            // to a watch URL handed to openInCustomTab.
            if ("ytdeeplink".equalsIgnoreCase(tutorial.getDeepLink())) {
                // With the app installed, the video id goes to YoutubeActivity; otherwise the
                // browser tab is titled with the tutorials string.
                if (Utils.isYoutubeInstalled(activity)) {
                    Intent intent = new Intent(activity, YoutubeActivity.class);
                    intent.putExtra("video_url_key", tutorial.getDeeplinkUrl());
                    activity.startActivity(intent);
                } else {
                    activity.openInCustomTab("https://www.youtube.com/watch?v=" + tutorial.getDeeplinkUrl(), activity.getString(R.string.tutorials));
                }
            }
        }
    }

    /**
     * Non-static so the constructor can pass the outer activity to FontUtils when applying the
     * title font.
     */
    private class TutorialViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;

        public TutorialViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txtItem);
            thumbnail = (ImageView) itemView.findViewById(R.id.imgItem);
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[] {title });
        }
    }
}

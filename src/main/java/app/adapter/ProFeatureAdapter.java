/*
 * Lists pro features as icon-and-title rows in a RecyclerView. The constructor builds a fixed list
 * of seven features from app resources and then repeats it, so the list holds several copies of
 * the same seven. Binding reads only the title and the icon of each entry.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.util.FontUtils;

import java.util.ArrayList;

public class ProFeatureAdapter extends RecyclerView.Adapter<ProFeatureAdapter.ProFeatureViewHolder> {


    private Context context;
    private ArrayList<ProFeatureItem> items;

    public int getFeatureCount() {
        return items.size();
    }

    public ProFeatureAdapter(Context context, View.OnClickListener onClickListener) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<>();
        items.add(new ProFeatureItem(R.raw.video_propage, R.drawable.magic_cutout, context.getString(R.string.string_creative_cutout_lasso_magic), R.string.string_creative_cutout_lasso_magic, false));
        items.add(new ProFeatureItem(R.raw.video_propage, R.drawable.hi_res, context.getString(R.string.hi_res), R.string.hi_res, false));
        items.add(new ProFeatureItem(R.raw.video_propage, R.drawable.ad_free, context.getString(R.string.ads_free), R.string.ads_free, false));
        items.add(new ProFeatureItem(R.raw.video_propage, R.drawable.thousand_templates, context.getString(R.string.thousand_templates), R.string.thousand_templates, false));
        items.add(new ProFeatureItem(R.raw.video_propage, R.drawable.unlimited_access, context.getString(R.string.unlimited_store), R.string.unlimited_store, false));
        items.add(new ProFeatureItem(R.raw.video_propage, R.drawable.text_templates_img, context.getString(R.string.text_templates), R.string.text_templates, false));
        items.add(new ProFeatureItem(R.raw.video_propage, R.drawable.change_background, context.getString(R.string.background_change), R.string.background_change, false));
        // Each addAll doubles the list, because ArrayList copies the argument before appending
        // even when it is the list itself: 7 becomes 14, then 28, then 56. Position p therefore
        // shows the same feature as p % 7.
        items.addAll(items);
        items.addAll(items);
        items.addAll(items);
    }

    @Override
    public void onBindViewHolder(final ProFeatureViewHolder holder, final int position) {
        holder.message.setText(items.get(position).title);
        holder.icon.setImageResource(items.get(position).iconRes);
    }


    @Override
    public ProFeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the root's layout_ attributes from the XML are not applied to the
        // row.
        return new ProFeatureViewHolder(LayoutInflater.from(context).inflate(R.layout.pro_feature_layout, null, false));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class ProFeatureViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView message;

        public ProFeatureViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iconImg);
            message = itemView.findViewById(R.id.tvMessage);
            FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR,
                    message);
        }

    }


    /**
     * Only the icon drawable and the title are kept; the video resource, the title resource ID and
     * the boolean passed in are not stored.
     */
    public static class ProFeatureItem {
        String title;
        int iconRes;


        public ProFeatureItem(int videoRes, int drawable, String title, int title_res, boolean isTestButton) {
            this.iconRes = drawable;
            this.title = title;
        }

    }

}

/*
 * Renders one store row that lists a fixed set of five categories in a horizontal strip with two
 * columns, and opens a sticker store screen for the category that is tapped. createViewHolder2
 * inflates the row layout and gives its HorizontalRecyclerView an adapter. bindViewHolder then
 * supplies the item count and a binder that tags each cell with its Category and routes clicks
 * back to this view's onClick.
 */
package app.store.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.StickerStoreFragment2;
import com.altarel.photo.filter.editor.models.BusinessObject;
import com.altarel.photo.filter.editor.models.Category;
import com.altarel.photo.filter.editor.store.view.HorizontalRecyclerView;

import java.util.ArrayList;

public class CategoryItemView extends BaseItemView {

    private int layoutId = R.layout.view_horizontal_scroll_container_category;
    private int columnCount = 2;
    private ArrayList<Category> categories = new ArrayList<Category>();

    public CategoryItemView(Context context) {
        super(context);

            // The list is built once, in display order, from string resources; onClick later
            // parses the ids back into an int.
            categories.add(new Category(1, activity.getResources().getString(R.string.string_social_backdrop)));

            categories.add(new Category(2, activity.getResources().getString(R.string.string_cutout_effect)));
            categories.add(new Category(3, activity.getResources().getString(R.string.string_social_frames)));
            categories.add(new Category(4, activity.getResources().getString(R.string.pattern)));
            categories.add(new Category(5, activity.getResources().getString(R.string.string_social_stickers)));


    }

    @Override
    public View inflateView(int viewId, ViewGroup parent) {
        // Ignores viewId and always inflates the category layout, so typeId ends up as that layout
        // id.
        return super.inflateView(layoutId, parent);
    }

    @Override
    public View bindViewHolder(int position, final RecyclerView.ViewHolder holder, ViewGroup parent) {
        CategoryViewHolder groupViewHolder = (CategoryViewHolder) holder;
        groupViewHolder.listView.setData(columnCount, categories.size(), new HorizontalRecyclerView.ItemBinder() {
            @Override
            public View bindView(int position, int index, RecyclerView.ViewHolder holder) {
                holder.itemView.setTag(categories.get(index));
                holder.itemView.setOnClickListener(CategoryItemView.this);

                TextView textView = (TextView) holder.itemView.findViewById(R.id.categoryName);
                textView.setText(categories.get(index).getDisplayName());

                return holder.itemView;
            }
        });

        // Returns the base result, which is null.
        return super.bindViewHolder(position, holder, parent);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder2(ViewGroup parent, int viewType) {

        // The -1 is discarded by the inflateView override.
        View view = inflateView(-1, parent);

        CategoryViewHolder holder = new CategoryViewHolder(view);
        HorizontalRecyclerView.ItemAdapter adapter = holder.listView.getOrCreateAdapter(holder.itemView.getContext(), 0);
        holder.listView.setAdapter(adapter);

        return holder;
    }

    @Override
    public void onClick(View v) {

        // Only cells tagged by the binder carry a Category; a view with no tag gives null and the
        // click does nothing.
        BusinessObject category = (BusinessObject) v.getTag();
        if(category!=null){
            StickerStoreFragment2 stickerStoreFragment2 =  new StickerStoreFragment2();
            // getId() must parse as an int, otherwise Integer.parseInt throws
            // NumberFormatException.
            stickerStoreFragment2.setArguments(StickerStoreFragment2.bundleForId(Integer.parseInt(category.getId()),category.getDisplayName()));
            activity.attachFragment(stickerStoreFragment2);
        }

    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public HorizontalRecyclerView listView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            listView = (HorizontalRecyclerView) itemView.findViewById(R.id.horizontal_list_view);
        }
    }

}

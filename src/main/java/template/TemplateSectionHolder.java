/*
 * Home-page section row that lists template categories in a horizontal RecyclerView. The
 * CountedAdapter is given this holder as its ViewHolderAdapter, so it calls back here to create
 * TemplateCategoryHolder items. It also calls back to bind each position to the matching entry of
 * the current section's store products. bind(section, ...) swaps the section and resets the
 * adapter count, and every item uses view type 0.
 */
package template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.ViewHolderAdapter;
import app.databinding.TemplateCategoriesHomeBinding;
import app.databinding.TemplateCategoriesItemBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.HomeFragment;
import com.altarel.photo.filter.editor.models.HomePageTemplateProductsModel;
import com.altarel.photo.filter.editor.template.models.TemplateCategory;

/**
 * Section view holder showing a horizontal list of template categories.
 */
public class TemplateSectionHolder extends HomeFragment.HomeViewHolder implements ViewHolderAdapter<TemplateCategoryHolder> {

    HomePageTemplateProductsModel.HomeSection section;
    TemplateCategoriesHomeBinding binding;

    private Context context;
    private final LayoutInflater inflater;
    CountedAdapter adapter;

    @Override
    public void bind(int position) {

    }

    public TemplateSectionHolder(Context context, TemplateCategoriesHomeBinding binding) {
        super(binding);
        this.binding = binding;

        this.context = context;
        inflater = LayoutInflater.from(context);
        binding.categoryItems.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        adapter = new CountedAdapter();
        // Registers this holder as the adapter's source of item views and item data.
        adapter.setData(0, this);
        binding.categoryItems.setClipToPadding(false);
        binding.categoryItems.setAdapter(adapter);
    }

    public void bind(HomePageTemplateProductsModel.HomeSection section, boolean isLastSection) {
        // A null section keeps the previous section and count, so the row goes on showing its old
        // items.
        if (section != null) {
            this.section = section;
            binding.getRoot().setTag(section);
            binding.tvTitle.setText(section.getTitle());
            context.getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
            context.getResources().getDimensionPixelSize(R.dimen.dimen_20dp);
            if (section.getStoreProducts() != null) {
                // The count must match the list that bindViewHolder indexes. A null list shows
                // no items.
                adapter.resetCount(section.getStoreProducts().size());

            } else {
                adapter.resetCount(0);
            }
        }

    }

    @Override
    public TemplateCategoryHolder createViewHolder(ViewGroup parent, int viewType) {
        // The item is inflated with no parent, so the root layout parameters from its XML are not
        // applied and the RecyclerView supplies defaults.
        return new TemplateCategoryHolder(context, TemplateCategoriesItemBinding.inflate(inflater));
    }

    @Override
    public void bindViewHolder(int position, TemplateCategoryHolder viewHolder) {
        // position indexes the current section's list. The count set in bind from the same list
        // keeps it in range, as long as the list is not changed afterwards.
        viewHolder.bind(section.getStoreProducts().get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}

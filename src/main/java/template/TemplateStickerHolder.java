/*
 * Shows one home-page template category as a titled row with a single-row, horizontally scrolling
 * staggered grid of thumbnails. bind reads the category from the section, works out the row height
 * from its format and hands the template list to the recycler with this holder as ItemBinder. The
 * recycler then calls bindItem for each item to size and load its thumbnail. Tapping a thumbnail
 * opens the pro dialog for a locked pro template or launches the cutout editor, and the see-all
 * controls open the template drawer for the category.
 */
package template;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.fragments.HomeFragment;
import com.altarel.photo.filter.editor.models.HomePageTemplateProductsModel;
import com.altarel.photo.filter.editor.store.view.RalnonixRecyclerView;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.models.TemplateCategory;
import com.altarel.photo.filter.editor.util.Utils;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.databinding.TemplateHomeItemBinding;
import app.resize.ProDialogFragment;
import store.carousel.ProImageViewHolder;
import com.bumptech.glide.Glide;
import app.action.CutoutLauncher;

/**
 * Section view holder showing a template section in a horizontal staggered layout on the home page.
 */

public class TemplateStickerHolder extends HomeFragment.HomeViewHolder implements View.OnClickListener, RalnonixRecyclerView.ItemBinder {

    private Context context;
    private final LayoutInflater inflater;
    private final RalnonixRecyclerView.TemplateAdapter adapter;
    /**
     * The row height set on the recycler, including dp10 padding.
     */
    private int rowHeight;
    TemplateHomeItemBinding binding;
    /**
     * Set by bind and read by bindItem. Clicks instead use the copy stored in each view's tag.
     */
    private TemplateCategory category;


    /**
     * Reacts only to the two see-all view ids and reads the category from the see_all tag that
     * bind puts on the subtitle and right icon. It does nothing unless the context is the activity
     * type checked below.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ic_see_all || id == R.id.tv_see_all) {
                TemplateCategory productModel = (TemplateCategory) v.getTag(R.id.see_all);
                int categoryId = productModel.getProductId();
                if (context instanceof LightxActivity) {
                    ((LightxActivity) context).showTemplateDrawer(categoryId);

                }
            }
        }
    };

    public TemplateStickerHolder(Context context, TemplateHomeItemBinding binding) {
        super(binding);
        this.binding = binding;
        this.context = context;


        inflater = LayoutInflater.from(context);

        binding.setSelected(PhotoApplication.getInstance2().isEnglish());

        // Asks the recycler for adapter type 0. The field is final, so this one adapter serves
        // every later bind.
        adapter = binding.templateRecycler.getOrCreateAdapter(context, 0);

        binding.templateRecycler.setForHome(true);
        // One span laid out horizontally gives a single scrolling row whose items can differ in
        // width.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL);

        binding.templateRecycler.setLayoutManager(layoutManager);

        binding.templateRecycler.setAdapter(adapter);
        binding.subtitleText.setOnClickListener(clickListener);
        binding.rightIcon.setOnClickListener(clickListener);

    }

    /**
     * Returns the recycler height in pixels for a category format: the screen width minus three
     * horizontal margins, scaled by a ratio for each format, plus the dp10 padding. Formats other
     * than 1, 2 and 3 fall through to the case 4 rule. Example for format 1 with a 1080 px screen
     * and a 32 px margin: (1080 − 96) × 0.5625 / 1.15 = 481.3, cut to 481, then dp10 is added.
     */
    private int computeRowHeight(int format) {
        int padding;
        int width = Utils.getScreenWidth(inflater.getContext());
        int margin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        switch (format) {
            case 1: {
                int itemHeight = (int) ((width - margin * 3.0) * 0.5625 / 1.15f);

                padding = context.getResources().getDimensionPixelSize(R.dimen.dp10);

                return itemHeight + padding;
            }

            case 2: {

                // With the same example sizes: 984 × 1.0 / 2.25 = 437.3, giving 437 px before
                // padding.
                int itemHeight = (int) ((width - margin * 3.0) * 1.0 / 2.25);

                padding = context.getResources().getDimensionPixelSize(R.dimen.dp10);

                return itemHeight + padding;
            }

            case 3: {

                // Example: 984 × 1.7777778 / 2.25 = 777.5, giving 777 px before padding.
                int itemHeight = (int) ((width - margin * 3.0) * 1.7777777910232544 / 2.25);


                padding = context.getResources().getDimensionPixelSize(R.dimen.dp10);


                return itemHeight + padding;

            }

            default:
            case 4: {
                // Example: 984 × 1.7777778 / 3.25 = 538.3, giving 538 px before padding.
                int itemHeight = (int) ((width - margin * 3.0) * 1.7777777910232544 / 3.25);

                padding = context.getResources().getDimensionPixelSize(R.dimen.dp10);
                return itemHeight + padding;

            }
        }


    }


    @Override
    public View bindItem(int position, int listPosition, RecyclerView.ViewHolder holder) {
        // Only ProImageViewHolder items are filled in; any other holder is returned unchanged.
        if (holder instanceof ProImageViewHolder) {
            Template item = category.getTemplate(listPosition);
            ((ProImageViewHolder) holder).image.setAspectRatio(1 / item.getAspect());
            holder.itemView.setTag(listPosition);
            ((ProImageViewHolder) holder).proBadge.setVisibility(item.isPro() && !PurchaseManager.getInstance().hasPurchased() ? View.VISIBLE : View.GONE);
            ((ProImageViewHolder) holder).image.setVisibility(View.VISIBLE);
            Glide.with(inflater.getContext())
                    .load(item.getThumbUrl())
                    .apply(new RequestOptions().transform(new RoundedCorners(inflater.getContext().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half))))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(((ProImageViewHolder) holder).image);

            // The holder itself handles clicks, and onClick reads the category and list position
            // back from the keyed tags, so a recycled view acts on its latest binding.
            holder.itemView.setOnClickListener(this);
            holder.itemView.setTag(R.id.id_stickers, category);
            // After this, the image and card are sized to the row height minus dp10, and the image
            // width to that height divided by the template aspect. Example: a 491 px row with a 10
            // px dp10 and aspect 1.5 gives an image of 320 × 481 px.
            holder.itemView.setTag(R.id.id_position, listPosition);

            ((ProImageViewHolder) holder).image.setAspectRatio(1 / item.getAspect());
            ((ProImageViewHolder) holder).image.setX(0);
            ((ProImageViewHolder) holder).image.setY(0);
            ((ProImageViewHolder) holder).image.getLayoutParams().height = rowHeight - context.getResources().getDimensionPixelSize(R.dimen.dp10);
            ((ProImageViewHolder) holder).cardContainer.getLayoutParams().height = rowHeight - context.getResources().getDimensionPixelSize(R.dimen.dp10);
            ((ProImageViewHolder) holder).image.getLayoutParams().width = (int) ((rowHeight - context.getResources().getDimensionPixelSize(R.dimen.dp10)) / category.getTemplate(listPosition).getAspect());

        }
        return holder.itemView;
    }

    /**
     * A null section leaves the row unchanged. Otherwise the store product and its template list
     * are dereferenced at once, so both must be present.
     */
    public void bind(HomePageTemplateProductsModel.HomeSection section, boolean isLastItem) {
        if (section != null) {
            category = section.getStoreProduct();

            binding.titleText.setText(category.getDisplayName());

            // rowHeight is computed before setData, so bindItem sizes the new items against the
            // new height and not the previous category's.
            rowHeight = computeRowHeight(category.getFormat());

            binding.leftIcon.setVisibility(category.isNew() ? android.view.View.VISIBLE : android.view.View.GONE);

            binding.templateRecycler.getLayoutParams().height = rowHeight;
            adapter.setItemCount(category.getTemplates().size());


            binding.subtitleText.setTag(R.id.see_all, category);

            binding.rightIcon.setTag(R.id.see_all, category);
            binding.templateRecycler.setData(category.getTemplates(), category.getTemplates().size(), this);

        }

    }


    private void onStickerClicked(View v) {
        TemplateCategory productModel = (TemplateCategory) v.getTag(R.id.id_stickers);
        int listPosition = (int) v.getTag(R.id.id_position);

        Template item = (Template) productModel.getTemplates().get(listPosition);
        // The template records its category id before either the pro dialog or the launcher
        // receives it.
        item.setCategoryId(productModel.getProductId());


        // Pro templates are gated only for users without a purchase. The dialog receives the
        // thumbnail URL and aspect, and the context must be a PhotoEditorBaseActivity to supply
        // the fragment manager.
        if (!PurchaseManager.getInstance().hasPurchased() && item.isPro()) {
            ProDialogFragment proDialogFragment = new ProDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("param1", item.getThumbUrl());
            bundle.putFloat("param", item.getAspect());

            proDialogFragment.setArguments(bundle);
            proDialogFragment.show(((PhotoEditorBaseActivity) context).getSupportFragmentManager(), "TemplateProPopupDialogFragment");
        } else {
            if (listPosition >= 0) {
                CutoutLauncher cutoutLauncher = new CutoutLauncher();
                cutoutLauncher.launch(productModel, productModel.getTemplates().get(listPosition), (EditorBaseActivity) context, true);
            }
        }

    }

    @Override
    public void onClick(View v) {
        onStickerClicked(v);
    }

    @Override
    public void bind(int position) {

    }
}

/*
 * Shows one template category as a title and a centre-cropped, cross-faded thumbnail loaded with
 * Glide, and stores the category as the root view's tag. The click listener is set once in the
 * constructor and reads that tag back, so a tap acts on whichever category was bound last. A tap
 * opens a TemplateHomeFragment for the category id through the host activity and logs an analytics
 * event with the category's analytics name. The position-based bind does nothing, so items are
 * filled only through bind(TemplateCategory).
 */
package template;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.fragments.HomeFragment;
import ralnonix.TemplateHomeFragment;
import com.altarel.photo.filter.editor.template.models.TemplateCategory;

import app.analytics.AnalyticsTracker;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.databinding.TemplateCategoriesItemBinding;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

/**
 * Item view holder of {@link TemplateSectionHolder} showing a template category.
 */
public class TemplateCategoryHolder extends HomeFragment.HomeViewHolder {
    private Context context;
    TemplateCategoriesItemBinding binding;

    @Override
    public void bind(int position) {

    }

    public TemplateCategoryHolder(Context context, TemplateCategoriesItemBinding binding) {
        super(binding);
        this.context = context;
        this.binding = binding;
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the category stored by bind(TemplateCategory); the listener never
                // sees the adapter position.
                TemplateCategory productModel = (TemplateCategory) view.getTag();
                int categoryId = productModel.getProductId();
                openTemplate(categoryId);
                String tt = "ActionHomeTemplate";
                String lb = productModel.getGaName();
                String l2 = context.getString(R.string.ga_template);
                String l3 = context.getString(R.string.ga_static);
                AnalyticsTracker.getInstance().logItemWithValue(tt, lb, l2, l3);
            }
        });

    }

    public void bind(TemplateCategory category) {
        // A null category leaves the previous title, image and tag in place, so a recycled view
        // keeps showing its old data.
        if (category != null) {
            binding.title.setText(category.getDisplayName());
            Glide.with(context)
                    .load(category.getThumbUrl())
                    .centerCrop().transition(DrawableTransitionOptions.withCrossFade()).listener(new RequestListener<Drawable>() {
                // Returning false from both callbacks lets Glide carry on with its own handling
                // and update the target itself.
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            })
                    .into(binding.thumbnail);
            binding.getRoot().setTag(category);
        }
    }

    public void openTemplate(int categoryId) {
        TemplateHomeFragment fragment = new TemplateHomeFragment();

        Bundle bundle = new Bundle();
        // Both arguments are strings: the category id and the template drawer resource id, written
        // in decimal.
        bundle.putString("param", "" + categoryId);
        bundle.putString("param1", String.valueOf(R.id.drawer_template));

        // The context must be a PhotoEditorBaseActivity, because the next line casts it to one to
        // hand over the fragment.
        fragment.setArguments(bundle);
        ((PhotoEditorBaseActivity) context).onFragmentEvent(fragment, TemplateHomeFragment.class.getName(), true);

    }
}

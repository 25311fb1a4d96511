/*
 * Binds a store row of templates: a header, a price text and a horizontal RalnonixRecyclerView
 * whose cards are drawn by an ItemBinder supplied in bindCategory. createViewHolder2 inflates the
 * fixed container layout, sets up a one-row horizontal staggered grid and keeps that row's adapter
 * for getHorizontalRecyclerAdapter. Template cards and the price text send clicks to onClick,
 * which reads the category and position tags written during binding. Cutout state comes from
 * PhotoApplication's output URI and current bitmap; the URI decides between starting the cutout
 * flow, pushing a fragment and starting an activity.
 */
package app.store.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.callback.ActionCallback2;
import app.callback.IndexChangeCallback;

import app.action.CutoutLauncher;
import app.resize.ProDialogFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import store.carousel.ImageCardViewHolder;
import store.carousel.ProImageViewHolder;
import ralnonix.RalnonixFragment;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.ProductActivity;
import com.altarel.photo.filter.editor.activities.RalnonixActivity;
import com.altarel.photo.filter.editor.activities.RalnonixViewAllActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.fragments.StickerStoreFragment2;
import com.altarel.photo.filter.editor.fragments.RalnonixStoreFragment;
import com.altarel.photo.filter.editor.managers.DeeplinkManager;
import com.altarel.photo.filter.editor.store.view.RalnonixRecyclerView;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.models.TemplateCategory;
import com.altarel.photo.filter.editor.util.FontUtils;

import java.util.List;

public class TemplateCategoryAdapter extends BaseItemView implements IndexChangeCallback, ActionCallback2 {

    /**
     * inflateView discards the id it is given and inflates this layout for every row.
     */
    private int layoutId = R.layout.view_custom_tempatizer_container;
    /**
     * Replaced on each createViewHolder2 call, so it refers to the adapter of the most recently
     * created row.
     */
    private RalnonixRecyclerView.TemplateAdapter horizontalAdapter;
    /**
     * Its concrete type decides whether refreshFragment reloads content and whether onClick can
     * find the category's index.
     */
    private BaseFragment fragment;

    public TemplateCategoryAdapter(Context context, BaseFragment fragment, String stickerUrl) {
        super(context);
        this.fragment = fragment;
    }

    /**
     * Reads the category and index that bindItem tagged on the card; both tags must be set, since
     * unboxing a missing position throws. A non-purchaser tapping a pro template gets the pro
     * dialog. With no cutout yet, one is requested and the ralnonix opens only after it
     * completes; otherwise the template opens directly with the existing cutout.
     */
    private void handleTemplateClick(final View view) {
        TemplateCategory category = (TemplateCategory) view.getTag(R.id.id_stickers);
        int position = (int) view.getTag(R.id.id_position);
        Template template = category.getTemplates().get(position);
        // The category's product id is copied onto the template before it is opened or passed on.
        template.setCategoryId(category.getProductId());
        if (!PurchaseManager.getInstance().hasPurchased() && template.isPro()) {
            ProDialogFragment templateProPopupDialogFragment = new ProDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("param1", template.getThumbUrl());
            bundle.putFloat("param", template.getAspect());
            templateProPopupDialogFragment.setArguments(bundle);
            // The dialog receives the thumbnail URL and aspect ratio and is shown on the
            // activity's fragment manager.
            templateProPopupDialogFragment.show(activity.getSupportFragmentManager(), "TemplateProPopupDialogFragment");
        } else if (PhotoApplication.getInstance2().getOutputUri() == null) {
            // openRalnonix calls getOutputUri().getPath(), so it must run only from onComplete,
            // once the cutout flow has produced the URI.
            CutoutLauncher.getInstance().launch(activity, new ActionCallback2() {
                @Override
                public void onComplete() {
                    openRalnonix();
                }
            });
        } else if (position >= 0) {
            // A separate launcher, not the shared singleton, is flagged with
            // setCutoutAvailable(true) before the template is opened.
            CutoutLauncher cutoutLauncher = new CutoutLauncher();
            cutoutLauncher.setCutoutAvailable(true);
            cutoutLauncher.openTemplate(category, category.getTemplates().get(position), activity);
        }
    }

    /**
     * Without a cutout the ralnonix fragment is pushed inside the current activity; with one,
     * the view-all activity starts with its path. pagerIndex may be -1 when the category is not in
     * the store list.
     */
    private void openViewAll(int pagerIndex) {
        if (PhotoApplication.getInstance2().getOutputUri() == null) {
            RalnonixFragment ralnonixFragment = new RalnonixFragment();
            Bundle bundle = new Bundle();
            // The fragment receives the current deep link along with the pager index.
            bundle.putString("param", DeeplinkManager.getInstance().getDeeplink());
            bundle.putInt("param4", 101);
            bundle.putInt("param2", pagerIndex);
            bundle.putString("ralnonix_cutout_uri", PhotoApplication.getInstance2().getOutputUri() != null ? PhotoApplication.getInstance2().getOutputUri().getPath() : "");
            ralnonixFragment.setArguments(bundle);
            // Displaying the fragment is left to the activity's onFragmentEvent.
            activity.onFragmentEvent(ralnonixFragment, null, false);
        } else {
                String cutoutImagePath = PhotoApplication.getInstance2().getOutputUri().getPath();
                Intent intent = new Intent(activity, RalnonixViewAllActivity.class);
                intent.putExtra("param2", pagerIndex);
                // TextUtils.isEmpty treats null as empty, so a missing path is sent as an empty
                // string.
                intent.putExtra("cutoutUri", !TextUtils.isEmpty(cutoutImagePath) ? cutoutImagePath : "");
                intent.putExtra("isCutoutHappenedOnScroller", true);
                // SINGLE_TOP reuses the activity if it is already on top of the task instead of
                // stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
        }
    }

    /**
     * Needs a non-null output URI, which callers guarantee by invoking it only after the cutout
     * flow completes.
     */
    private void openRalnonix() {
        final String cutoutImagePath = PhotoApplication.getInstance2().getOutputUri().getPath();
        Intent intent = new Intent(activity, RalnonixActivity.class);
        intent.putExtra("cutoutUri", TextUtils.isEmpty(cutoutImagePath) ? "" : cutoutImagePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Only a StickerStoreFragment2 host has its content reloaded; any other host is left as it is.
     */
    private void refreshFragment() {
        if (this.fragment instanceof StickerStoreFragment2) {
            StickerStoreFragment2 bld = (StickerStoreFragment2) this.fragment;
            bld.refreshContent();
        }
    }

    @Override
    public void onComplete() {
        // Finishing the cutout recreates the whole activity, rebuilding its views and fragments.
        activity.recreate();
    }

    @Override
    public View inflateView(int layoutId, ViewGroup parent) {
        return super.inflateView(this.layoutId, parent);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder2(ViewGroup parent, int viewType) {
        // The id argument is ignored by the inflateView override, so every row uses layoutId.
        View view = this.inflateView(-1, parent);
        TemplateCategoryAdapter.CategoryViewHolder holder = new TemplateCategoryAdapter.CategoryViewHolder(view);
        // Asks the row's list for its adapter and stores it, overwriting the one saved for any
        // earlier row.
        horizontalAdapter = holder.templateList.getOrCreateAdapter(holder.itemView.getContext(), 0);

        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        holder.templateList.setLayoutManager(staggeredGridLayoutManager);
        holder.templateList.setAdapter(horizontalAdapter);
        holder.priceText.setOnClickListener(this);

        // The price and header text get the regular custom font once, when the holder is created.
        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{holder.priceText, holder.headerText});
        return holder;
    }

    public void bindCategory(final RecyclerView.ViewHolder holder, TemplateCategory category) {
        // A null category returns early and leaves the row showing what it was last bound with.
        if (category == null) {
            return;
        }
        final CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
        TextView headerText = categoryHolder.headerText;
        categoryHolder.loadingBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(category.getDisplayName())) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(category.getDisplayName());
        } else {
            headerText.setVisibility(View.GONE);
        }
        // The price text carries the category for onClick; the row tag is what bindItem reads back
        // for each card.
        categoryHolder.priceText.setTag(category);

        categoryHolder.priceText.setOnClickListener(this);
        holder.itemView.setTag(category);
        // With no templates, setData is not called and the list's data is left untouched.
        if (category.getTemplates() != null && category.getTemplates().size() > 0) {
            List<Template> templates = category.getTemplates();
            categoryHolder.templateList.setData(templates, templates.size(), new RalnonixRecyclerView.ItemBinder() {

                @Override
                public View bindItem(int viewType, int pos, RecyclerView.ViewHolder convertView) {
                    // Reading the category from the row tag at card bind time means a recycled row
                    // binds cards from its current category.
                    TemplateCategory categoryItem = (TemplateCategory) categoryHolder.itemView.getTag();
                    Template template = categoryItem.getTemplate(pos);
                    // Plain cards show one thumbnail; card-style holders layer a background, the
                    // user's cutout and a foreground.
                    if (convertView instanceof ProImageViewHolder) {
                        // Positions past the template count hide the image instead of binding a
                        // template.
                        if (pos < categoryItem.getTemplateCount()) {
                            ((ProImageViewHolder) convertView).image.setAspectRatio(1.0f / template.getAspect());
                            // The untagged slot holds the position; click handling reads the keyed
                            // tags set below.
                            convertView.itemView.setTag(pos);
                            ((ProImageViewHolder) convertView).proBadge.setVisibility(template.isPro() ? !PurchaseManager.getInstance().hasPurchased() ? View.VISIBLE : View.GONE : View.GONE);
                            ((ProImageViewHolder) convertView).image.setVisibility(View.VISIBLE);
                            // The thumbnail is drawn with corners rounded by half the horizontal
                            // margin and fades in when loaded.
                            Glide.with(TemplateCategoryAdapter.this.activity).load(template.getThumbUrl())
                                    .apply(new RequestOptions()
                                            .transform(new RoundedCorners(TemplateCategoryAdapter.this.getResources()
                                                    .getDimensionPixelSize(R.dimen.activity_horizontal_margin_half)))).transition(DrawableTransitionOptions.withCrossFade()).into(((ProImageViewHolder) convertView).image);
                            final View itemView = convertView.itemView;
                            itemView.setTag(R.id.id_stickers, category);
                            itemView.setTag(R.id.id_position, pos);
                            itemView.setOnClickListener(TemplateCategoryAdapter.this);
                            // Height is fixed at dimen_150dp and width is height divided by
                            // aspect; e.g. 450 px of height with an aspect of 1.5 gives a width of
                            // 300 px.
                            int w = TemplateCategoryAdapter.this.activity.getResources().getDimensionPixelOffset(R.dimen.dimen_150dp);
                            ((ProImageViewHolder) convertView).image.getLayoutParams().height = w;
                            ((ProImageViewHolder) convertView).image.getLayoutParams().width = (int) ((w / template.getAspect()));
                        } else {
                            ((ProImageViewHolder) convertView).image.setVisibility(View.GONE);
                        }
                    } else if (convertView instanceof ImageCardViewHolder) {
                        // As with plain cards, a position past the template count leaves this card
                        // unbound.
                        if (pos < categoryItem.getTemplateCount()) {
                            convertView.itemView.setTag(pos);
                            ((ImageCardViewHolder) convertView).proBadge.setVisibility(template.isPro() ? !PurchaseManager.getInstance().hasPurchased() ? View.VISIBLE : View.GONE : View.GONE);
                            ((ImageCardViewHolder) convertView).image.setVisibility(View.VISIBLE);

                            ((ImageCardViewHolder) convertView).backgroundImage.setAspectRatio(1.0f / template.getAspect());
                            ((ImageCardViewHolder) convertView).foregroundImage.setAspectRatio(1.0f / template.getAspect());
                            // The card container gets the same fixed height and aspect-derived
                            // width as plain cards.
                            int mw = TemplateCategoryAdapter.this.activity.getResources().getDimensionPixelOffset(R.dimen.dimen_150dp);
                            ((ImageCardViewHolder) convertView).cardContainer.getLayoutParams().height = mw;
                            ((ImageCardViewHolder) convertView).cardContainer.getLayoutParams().width = (int) ((mw / template.getAspect()));
                            // Only templates with a coordinate string get the composite preview;
                            // the string is split on "|" into x, y, width fraction, box ratio and
                            // an optional rotation.
                            if (!TextUtils.isEmpty(template.getCoordinate())) {
                                String coordinateString = template.getCoordinate();
                                String[] coordinates = coordinateString.split("\\|");
                                // With fewer than four fields, the cutout and layer views keep
                                // whatever visibility they already had.
                                if (coordinates != null && coordinates.length >= 4) {
                                    // Places the cutout on the card from the template's relative position, size, ratio and rotation
                                    int cardWidth = (int) (TemplateCategoryAdapter.this.activity.getResources().getDimensionPixelOffset(R.dimen.dimen_150dp) / template.getAspect());
                                    int cardHeight = TemplateCategoryAdapter.this.activity.getResources().getDimensionPixelOffset(R.dimen.dimen_150dp);

                                    // The cutout size comes from PhotoApplication's current
                                    // bitmap, which must be non-null on this path.
                                    int cutoutWidth = PhotoApplication.getInstance2().getCurrentBitmap2().getWidth();
                                    int cutoutHeight = PhotoApplication.getInstance2().getCurrentBitmap2().getHeight();
                                    float cardCoordsX = Float.parseFloat(coordinates[0]);
                                    int cardPosY = (int) (cardHeight * Float.parseFloat(coordinates[1]));
                                    int contentWidth = (int) (cardWidth * Float.parseFloat(coordinates[2]));
                                    // The box is contentWidth wide and contentWidth divided by the
                                    // ratio field high, both derived from fractions of the card
                                    // size.
                                    int contentHeight = (int) (contentWidth / Float.parseFloat(coordinates[3]));
                                    Float.parseFloat(coordinates[3]);
                                    int halfContentWidth = contentWidth / 2;
                                    int halfContentHeight = contentHeight / 2;
                                    // The cutout is scaled to the box width and shifted up so it
                                    // is centred vertically on the box. E.g. card 300x450 with
                                    // "0.1|0.2|0.5|2": cardPosY 90, contentWidth 150,
                                    // contentHeight 75. A 400x800 cutout is then 300 high, and
                                    // posY1 is 90 - (300 - 75) / 2 = 90 - 112 = -22 after integer
                                    // division.
                                    float posY1 = cardPosY - ((int) (contentWidth * ((float) cutoutHeight / (float) cutoutWidth)) - contentHeight) / 2;

                                    ((ImageCardViewHolder) convertView).cutoutImage.getLayoutParams().height = (int) (cutoutHeight * (contentWidth / (float) cutoutWidth));
                                    ((ImageCardViewHolder) convertView).cutoutImage.getLayoutParams().width = contentWidth;

                                    ((ImageCardViewHolder) convertView).cutoutImage.setX((float) ((int) (cardCoordsX * cardWidth) + halfContentWidth) - halfContentWidth);
                                    ((ImageCardViewHolder) convertView).cutoutImage.setY(posY1);

                                    ((ImageCardViewHolder) convertView).cutoutImage.setImageBitmap(PhotoApplication.getInstance2().getCurrentBitmap2());
                                    // The optional fifth field is radians and is converted to
                                    // degrees for setRotation, so 1.5708 gives about 90; without
                                    // it the rotation is 0.
                                    float rotation = coordinates.length > 4 ? Float.parseFloat(coordinates[4]) : 0f;
                                    ((ImageCardViewHolder) convertView).cutoutImage.setRotation((float) (rotation * 180 / Math.PI));
                                    ((ImageCardViewHolder) convertView).cutoutImage.setVisibility(View.VISIBLE);
                                    ((ImageCardViewHolder) convertView).backgroundImage.setVisibility(View.VISIBLE);
                                    ((ImageCardViewHolder) convertView).foregroundImage.setVisibility(View.VISIBLE);
                                    ((ImageCardViewHolder) convertView).image.setVisibility(View.GONE);
                                }
                            } else {
                                ((ImageCardViewHolder) convertView).image.setAspectRatio(1.0f / template.getAspect());
                                ((ImageCardViewHolder) convertView).cutoutImage.setVisibility(View.GONE);
                                ((ImageCardViewHolder) convertView).backgroundImage.setVisibility(View.GONE);
                                ((ImageCardViewHolder) convertView).foregroundImage.setVisibility(View.GONE);
                                ((ImageCardViewHolder) convertView).image.setVisibility(View.VISIBLE);
                            }

                            // The foreground loads into its view with the same rounded corners and
                            // cross-fade as plain thumbnails.
                            Glide.with(TemplateCategoryAdapter.this.activity).load(template.getTemplateThumbFgUrl()).apply(new RequestOptions().transform(
                                    new RoundedCorners(TemplateCategoryAdapter.this.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half)))
                            ).transition(DrawableTransitionOptions.withCrossFade()).into(((ImageCardViewHolder) convertView).foregroundImage);

                            // The background arrives as a bitmap and is set only once loaded;
                            // a new load into the same view replaces the earlier one, and a
                            // cleared load removes its bitmap from the view.
                            Glide.with(TemplateCategoryAdapter.this.activity)
                                    .asBitmap()
                                    .load(template.getTemplateThumbBgUrl()).into(new CustomViewTarget<View, Bitmap>(((ImageCardViewHolder) convertView).backgroundImage) {

                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            ((ImageCardViewHolder) convertView).backgroundImage.setImageBitmap(resource);
                                        }

                                        // A failed background load leaves the view showing
                                        // whatever it had before.
                                        @Override
                                        public void onLoadFailed(Drawable errorDrawable) {
                                        }

                                        @Override
                                        protected void onResourceCleared(Drawable placeholder) {
                                            ((ImageCardViewHolder) convertView).backgroundImage.setImageDrawable(placeholder);
                                        }
                                    });

                            // Composite cards get the same keyed tags and listener as plain cards,
                            // so handleTemplateClick serves both kinds.
                            final View itemView = convertView.itemView;
                            itemView.setTag(R.id.id_stickers, category);
                            itemView.setTag(R.id.id_position, pos);
                            itemView.setOnClickListener(TemplateCategoryAdapter.this);
                        }
                    }
                    // The item view is returned for every holder type, including ones this binder
                    // does not fill.
                    return convertView.itemView;
                }
            });
        }
    }

    /**
     * Holds the adapter of the last row created; it is null until createViewHolder2 first runs.
     */
    public RalnonixRecyclerView.TemplateAdapter getHorizontalRecyclerAdapter() {
        return horizontalAdapter;
    }

    @Override
    public void onIndexChangedTo(int index) {
        // Only a change to index 0 refreshes the host fragment and, inside ProductActivity,
        // reports the product as done.
        if (index == 0) {
            refreshFragment();
            if (activity instanceof ProductActivity) {
                ((ProductActivity) activity).onProductDone();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The price text opens the category's full list, with its index looked up only when hosted
        // by RalnonixStoreFragment and -1 under any other host; every other click is a template
        // card.
        if (view.getId() == R.id.tvPrice) {
            Object tag = view.getTag();
            // The price text's tag is the category set in bindCategory.
            TemplateCategory category = (TemplateCategory) tag;
            int pos = -1;
            if (fragment instanceof RalnonixStoreFragment) {
                // List.indexOf gives -1 when the category is not in the fragment's items.
                pos = ((RalnonixStoreFragment) this.fragment).getItems().indexOf(category);
            }
            openViewAll(pos);
        } else {
            handleTemplateClick(view);
        }
    }

    /**
     * Fields are looked up once from the row layout so binding does not repeat findViewById.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public RalnonixRecyclerView templateList;
        public TextView headerText;
        public TextView priceText;
        public ProgressBar loadingBar;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            RelativeLayout layoutHorzontalScrollContainer = itemView.findViewById(R.id.layout_horzontal_scroll_container);
            priceText = itemView.findViewById(R.id.tvPrice);
            loadingBar = itemView.findViewById(R.id.seeallPgBar);
            headerText = itemView.findViewById(R.id.header_text);
            templateList = itemView.findViewById(R.id.horizontal_list_view);
        }
    }
}

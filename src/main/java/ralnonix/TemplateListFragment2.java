/*
 * Shows one template category as a two-column staggered grid of thumbnails with a footer row and
 * page-by-page loading from a product feed. onCreateView resets the paging state and calls
 * hideErrorView, which also requests a feed page for the category at the current offset. The
 * response either replaces or extends templateData and then builds or resizes the adapter. The
 * flags loadingMore, refreshing and endReached, plus offset, are shared between the feed
 * callbacks, onRefresh and onTabSelected to decide what is requested next. Tapping a card either
 * opens the pro dialog or goes to the cutout flow and then opens the template.
 */
package ralnonix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.RalnonixViewAllActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.managers.DeeplinkManager;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.models.TemplateCategory;
import com.altarel.photo.filter.editor.template.models.TemplateDataList;
import com.altarel.photo.filter.editor.template.view.AspectCardView;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;

import app.action.CutoutLauncher;
import app.adapter.CountedAdapter;
import app.callback.ActionCallback2;
import app.callback.ViewHolderAdapter;
import app.databinding.ListingFragmentBinding;
import app.design.TemplateFeeds;
import app.editor.ui.FontManager;
import app.resize.ProDialogFragment;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;

import java.util.List;

public class TemplateListFragment2 extends TemplateFragment {


    /**
     * True while a next-page request is in flight; the response appends instead of replacing, and
     * the footer spinner is shown.
     */
    private boolean loadingMore = false;
    /**
     * Set by pull-to-refresh so the feed request is flagged as a refresh and the refresh indicator
     * is stopped when it answers.
     */
    private boolean refreshing;
    /**
     * Set once a next-page request returns no templates, which stops onTabSelected from asking for
     * more.
     */
    private boolean endReached;
    private TemplateDataList templateData;
    private TemplateCategory category;
    private CountedAdapter adapter;
    /**
     * Index of the first template to request; 0 for the first load or a refresh, and the current
     * template count for a next page.
     */
    private int offset;
    /**
     * One extra row after the templates, used as the full-width footer with the progress bar.
     */
    private int footerCount = 1;
    /**
     * Taken from the ralnonix_cutout_uri argument; empty means no cutout was passed in.
     */
    private String cutoutUri = "";
    /**
     * Read from the param2 argument and forwarded to the view-all screen as param2.
     */
    private int sourceType = 0;


    /**
     * Adapter item count: templates plus the footer, e.g. 20 templates give 21 items, and no data
     * gives 1 (footer only).
     */
    private int getTotalItemCount() {
        return getTemplateCount() + footerCount;
    }

    /**
     * Returns 0 while templateData is still null, so the adapter can be sized before the first
     * response.
     */
    private int getTemplateCount() {
        return templateData != null ? templateData.getTemplates().size() : 0;
    }

        /**
         * Starts a font store load through the shared FontManager; no callback is given, so
         * nothing here waits for it.
         */
        private void loadFontStore() {
            FontManager.getInstance().loadFontStore(null);
        }

    private void launchRalnonix() {
        // With no output URI, the ralnonix fragment is opened in place. Otherwise the view-all
        // screen is started with the cutout path.
        if (PhotoApplication.getInstance2().getOutputUri() == null) {
            RalnonixFragment ralnonixFragment = new RalnonixFragment();
            Bundle bundle = new Bundle();
            // The fragment gets the current deeplink, request code 101 and the cutout path (empty
            // when there is no output URI).
            bundle.putString("param", DeeplinkManager.getInstance().getDeeplink());
            bundle.putInt("param4", 101);
            bundle.putString("ralnonix_cutout_uri", PhotoApplication.getInstance2().getOutputUri() != null ? PhotoApplication.getInstance2().getOutputUri().getPath() : "");
            ralnonixFragment.setArguments(bundle);
            // Hands the new fragment to the host activity, which performs the fragment change.
            activity.onFragmentEvent(ralnonixFragment, null, false);
        } else {
            String cutoutUri = PhotoApplication.getInstance2().getOutputUri().getPath();
            Intent intent = new Intent(activity, RalnonixViewAllActivity.class);
            intent.putExtra("param2", sourceType);
            // Guards against an empty path so the extra is always a non-null string.
            intent.putExtra("cutoutUri", !TextUtils.isEmpty(cutoutUri) ? cutoutUri : "");
            // SINGLE_TOP reuses the view-all activity if it is already at the top of the stack
            // instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * Builds the adapter on the first successful response; on later responses it keeps the same
     * adapter and only updates its item count.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new CountedAdapter();
            // The count given here is fixed when the adapter is created; later changes go through
            // changeCount at the bottom of this method.
            adapter.setData(getTotalItemCount(), new ViewHolderAdapter() {

                @Override
                public int getItemViewType(int i) {
                    // Positions below the template count are image cards (type 0); the rest are
                    // footer rows (type 1). With 20 templates, position 20 is the footer.
                    if (i < getTemplateCount()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int type) {
                    if (type == 0) {
                        return new ImageViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.image_item_layout, null, false));
                    } else {
                        // The footer layout is inflated against the grid but not attached; the
                        // RecyclerView attaches it.
                        return new ProgressViewHolder(inflater.inflate(R.layout.layout_blank_view, viewGroup, false));
                    }

                }

                @Override
                public void bindViewHolder(final int position, RecyclerView.ViewHolder viewHolder) {
                    if (position < getTemplateCount()) {

                        ((ImageViewHolder) viewHolder).staticImage.setVisibility(View.GONE);
                        ((ImageViewHolder) viewHolder).image.setVisibility(View.VISIBLE);
                        // A fresh layout params object per bind with full span off, so each card
                        // takes exactly one of the two columns.
                        StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setFullSpan(false);

                        viewHolder.itemView.setLayoutParams(lp);
                        Template template = templateData.getTemplates().get(position);
                        // The position is stored on the item view so the click handler in
                        // ImageViewHolder can look the template up again.
                        viewHolder.itemView.setTag(position);
                        ((ImageViewHolder) viewHolder).cardContainer.setmAspectRatio(1.0f / template.getAspect());
                        ((ImageViewHolder) viewHolder).proBadge.setVisibility(template.isPro() && !PurchaseManager.getInstance().hasPurchased() ? View.VISIBLE : View.GONE);
                        // The composite preview (background, foreground and the user's cutout) is
                        // used only for background templates while a working bitmap exists; every
                        // other card shows the plain thumbnail.
                        if (template.isBackgroundTemplate() && PhotoApplication.getInstance2().getWorkingBitmap() != null) {
                            ((ImageViewHolder) viewHolder).backgroundImage.setTag(template);
                            ((ImageViewHolder) viewHolder).backgroundImage.setVisibility(View.VISIBLE);
                            ((ImageViewHolder) viewHolder).foregroundImage.setVisibility(View.VISIBLE);

                            ((ImageViewHolder) viewHolder).foregroundImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                            ((ImageViewHolder) viewHolder).backgroundImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

                            ((ImageViewHolder) viewHolder).backgroundImage.setAspectRatio(1.0f / template.getAspect());
                            ((ImageViewHolder) viewHolder).foregroundImage.setAspectRatio(1.0f / template.getAspect());
                            ((ImageViewHolder) viewHolder).cardContainer.setmAspectRatio(1.0f / template.getAspect());

                            // Without a foreground URL the foreground layer is hidden, so only the
                            // background and cutout show.
                            if (!TextUtils.isEmpty(template.getTemplateThumbFgUrl())) {
                                Glide.with(activity).load(template.getTemplateThumbFgUrl())
                                        .apply(new RequestOptions()
                                                .transform(new RoundedCorners(getResources()
                                                        .getDimensionPixelSize(R.dimen.activity_horizontal_margin_half)
                                                ))).transition(DrawableTransitionOptions.withCrossFade()).into(((ImageViewHolder) viewHolder).foregroundImage);

                                ((ImageViewHolder) viewHolder).foregroundImage.setVisibility(View.VISIBLE);
                            } else {
                                ((ImageViewHolder) viewHolder).foregroundImage.setVisibility(View.GONE);
                            }

                            // The background is loaded only when a URL exists; otherwise the view
                            // keeps whatever it already holds.
                            if (!TextUtils.isEmpty(template.getTemplateThumbBgUrl())) {
                                Glide.with(activity).load(template.getTemplateThumbBgUrl())
                                        .apply(new RequestOptions()
                                                .transform(new RoundedCorners(getResources()
                                                        .getDimensionPixelSize(R.dimen.activity_horizontal_margin_half)
                                                ))).transition(DrawableTransitionOptions.withCrossFade()).into(((ImageViewHolder) viewHolder).backgroundImage);
                            }

                            // Posting defers the placement until the background view has been laid
                            // out, so getWidth and getHeight return measured sizes instead of 0.
                            if (!TextUtils.isEmpty(template.getCoordinate())) {
                                ((ImageViewHolder) viewHolder).backgroundImage.post(() -> {
                                    // The template is read back from the view's tag rather than
                                    // captured, so if the holder is rebound before this runs, the
                                    // latest bound template is used. Fields are separated by a
                                    // pipe character.
                                    String[] coords = ((Template) ((ImageViewHolder) viewHolder).backgroundImage.getTag()).getCoordinate().split("\\|");

                                    // Needs at least x, y, width and aspect; a fifth field is read
                                    // as rotation.
                                    if (coords != null && coords.length >= 4) {
                                        int viewWidth = ((ImageViewHolder) viewHolder).backgroundImage.getWidth();
                                        int viewHeight = ((ImageViewHolder) viewHolder).backgroundImage.getHeight();

                                        int actualWidth = PhotoApplication.getInstance2().getCurrentBitmap2().getWidth();
                                        int actualHeight = PhotoApplication.getInstance2().getCurrentBitmap2().getHeight();

                                        // All four values are fractions or ratios relative to the
                                        // background view, not pixels.
                                        float fractionX = Float.parseFloat(coords[0]);
                                        float fractionY = Float.parseFloat(coords[1]);
                                        float fractionWidth = Float.parseFloat(coords[2]);
                                        float ratio = Float.parseFloat(coords[3]);

                                        // Example: a 400x600 view with "0.25|0.5|0.5|2" gives
                                        // viewX 100, viewY 300, width 200 and slot height 200 / 2
                                        // = 100.
                                        int viewX = (int) (fractionX * viewWidth);
                                        int viewY = (int) (fractionY * viewHeight);

                                        int width = (int) (fractionWidth * viewWidth);
                                        // Integer width divided by the float ratio; the result is
                                        // truncated to whole pixels.
                                        int height = (int) (width / ratio);
                                        // the rotation part is optional
                                        float rotation = coords.length > 4 ? Float.parseFloat(coords[4]) : 0f;

                                        // Height the cutout takes when drawn at the slot width
                                        // with the bitmap's own aspect. For a 1000x2000 bitmap and
                                        // width 200 this is 400, so with slot height 100 viewY
                                        // moves from 300 to 150.
                                        int cutoutHeight = (int) (width * ((float) actualHeight / actualWidth));

                                        // Shift the cutout up by half the extra height it takes
                                        // when its width is kept and the bitmap's own aspect is
                                        // used, so it stays centred on the slot. Example: slot
                                        // height 100, cutoutHeight 300, so viewY moves up by 100.
                                        viewY = viewY - ((cutoutHeight - height) / 2);

                                        ((ImageViewHolder) viewHolder).cutoutImage.getLayoutParams().height = (int) (actualHeight * (width / (actualWidth * 1f)));
                                        ((ImageViewHolder) viewHolder).cutoutImage.getLayoutParams().width = width;

                                        ((ImageViewHolder) viewHolder).cutoutImage.setX((viewX + (width / 2)) - (width / 2));
                                        ((ImageViewHolder) viewHolder).cutoutImage.setY(viewY);
                                        ((ImageViewHolder) viewHolder).cutoutImage.setImageBitmap(PhotoApplication.getInstance2().getCurrentBitmap2());
                                        ((ImageViewHolder) viewHolder).cutoutImage.setRotation((float) (rotation * 180.0f / Math.PI));
                                        ((ImageViewHolder) viewHolder).cutoutImage.setVisibility(View.VISIBLE);
                                        ((ImageViewHolder) viewHolder).image.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } else {
                            ((ImageViewHolder) viewHolder).cutoutImage.setVisibility(View.GONE);
                            ((ImageViewHolder) viewHolder).backgroundImage.setVisibility(View.GONE);
                            ((ImageViewHolder) viewHolder).foregroundImage.setVisibility(View.GONE);
                            ((ImageViewHolder) viewHolder).image.setVisibility(View.VISIBLE);
                            ((ImageViewHolder) viewHolder).image.setAspectRatio(1.0f / template.getAspect());
                            ((ImageViewHolder) viewHolder).image.setX(0);
                            ((ImageViewHolder) viewHolder).image.setY(0);
                            ((ImageViewHolder) viewHolder).image.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            ((ImageViewHolder) viewHolder).image.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                            // The same one-column params are applied again after the size changes
                            // on this path.
                            viewHolder.itemView.setLayoutParams(lp);
                            ((ImageViewHolder) viewHolder).image.setImageBitmap(null);
                            // The old bitmap is cleared first so a recycled card does not show the
                            // previous template while Glide loads this thumbnail.
                            Glide.with(activity).load(template.getThumbUrl())
                                    .apply(new RequestOptions()
                                            .transform(new RoundedCorners(getResources()
                                                    .getDimensionPixelSize(R.dimen.activity_horizontal_margin_half)
                                            ))).transition(DrawableTransitionOptions.withCrossFade()).into(((ImageViewHolder) viewHolder).image);
                        }
                    } else {
                        // The footer reuses the params the grid already attached and sets full
                        // span, so it stretches across both columns.
                        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) ((ProgressViewHolder) viewHolder).itemView.getLayoutParams();
                        lp.setFullSpan(true);
                        ((ProgressViewHolder) viewHolder).progressBar.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
                    }
                }
            });
            // The fragment is the adapter's listener; onTabSelected below is where the next page
            // is requested.
            adapter.setListener(this);
            binding.photosList.setAdapter(adapter);
        } else {
            // Clearing the recycled pool makes cached holders be created again before the count
            // changes, instead of being reused from earlier binds.
            binding.photosList.getRecyclerView().getRecycledViewPool().clear();
            adapter.changeCount(getTotalItemCount());
        }
    }

    /**
     * Must be set before the first load; with no category, hideErrorView shows the error view
     * instead of requesting a feed.
     */
    public void setCategory(TemplateCategory category) {
        this.category = category;
    }

    @Override
    public void onRefresh() {
        // When online, the paging state is reset and the first page is requested again through
        // hideErrorView; when offline, the refresh indicator is stopped and a generic error is
        // shown.
        if (Utils.isNetworkConnected()) {
            refreshing = true;
            endReached = false;
            offset = 0;
            hideErrorView();
        } else {
            binding.photosList.stopRefreshing();
            activity.showGenericError();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the change-cutout control is handled; other clicks are ignored.
        int id = view.getId();
        if (id == R.id.changeCutoutLayout) {
            CutoutLauncher.getInstance().changeCutout(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation; a reused root is first detached from its
        // old parent, since Android does not allow a view to have two parents.
        if (rootView == null) {
            binding = ListingFragmentBinding.inflate(inflater);
            rootView = binding.getRoot();

            // Two columns, laid out vertically; templates fill one column each and the footer
            // spans both.
            int numColumns = 2;
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(numColumns,
                    StaggeredGridLayoutManager.VERTICAL);

            binding.photosList.setLayoutManager(layoutManager);
            binding.photosList.setOnRefreshListener(this);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        if (getArguments() != null) {
            // Defaults to 0 when the key is missing.
            sourceType = getArguments().getInt("param2");
        }

        int requestCode = getArguments().getInt("param4");
        if (requestCode > 0) {
            requestCode = getArguments().getInt("param4");
        }
        // Defaults to an empty string when no cutout URI was passed.
        cutoutUri = getArguments().getString("ralnonix_cutout_uri", "");

        // Without a cutout, the shared working bitmap is cleared so cards bind through the
        // plain-thumbnail branch.
        if (TextUtils.isEmpty(cutoutUri)) {
            PhotoApplication.getInstance2().setWorkingBitmap(null);
        }

        // Every view creation restarts from the first page: the spinner is shown, paging flags are
        // reset and hideErrorView issues the request.
        binding.progressBar.setVisibility(View.VISIBLE);
        endReached = false;
        loadingMore = false;
        offset = 0;
        hideErrorView();
        loadFontStore();
        // Registers this fragment with the host activity as the one currently shown.
        activity.setCurrentFragment(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rebinding on resume makes pro badges and previews reflect purchase state and bitmaps
            // that may have changed while paused.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Besides hiding the error view, this is the single place that requests a feed page, using
     * offset and refreshing as they stand.
     */
    @Override
    protected void hideErrorView() {
        super.hideErrorView();
        if (category != null) {
            TemplateFeeds.loadProductFeed(category.getProductId(), offset, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    // Runs on each response: the spinner is hidden and any active refresh
                    // indicator is stopped.
                    binding.progressBar.setVisibility(View.GONE);

                    if (refreshing) {
                        binding.photosList.stopRefreshing();
                    }

                    // A next-page response is appended to the existing list; an empty or null page
                    // marks the end. Any other response replaces templateData outright.
                    if (loadingMore == true && templateData != null) {
                        TemplateDataList data = (TemplateDataList) response;
                        List<Template> templates = data.getTemplates();
                        if (templates != null && templates.size() > 0) {
                            templateData.getTemplates().addAll(data.getTemplates());
                        } else {
                            endReached = true;
                        }
                    } else {
                        templateData = (TemplateDataList) response;
                    }

                    // Both flags are cleared before the adapter is touched, so the footer binds
                    // with its progress bar hidden.
                    refreshing = false;
                    loadingMore = false;

                    // The grid is only built while the activity is active and the data holds a
                    // template list; otherwise the error view is shown.
                    if (activity.isActivityActive() && templateData != null
                            && templateData.getTemplates() != null) {
                        setErrorVisible(false);
                        setupAdapter();
                    } else {
                        setErrorVisible(true);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed next page leaves the loaded list visible; only a failed first load
                    // or refresh shows the error view.
                    if (!loadingMore) {
                        setErrorVisible(true);
                    }
                    if (refreshing) {
                        binding.photosList.stopRefreshing();
                    }
                    refreshing = false;
                    loadingMore = false;
                    binding.progressBar.setVisibility(View.GONE);
                }
            }, refreshing);
        } else {
            // Without a category nothing is requested; the error view is shown unless a next page
            // was being loaded.
            if (!loadingMore) {
                setErrorVisible(true);
            }
            loadingMore = false;
            binding.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabSelected(int position) {
        List<Template> templates = templateData.getTemplates();
        // A next page is asked for only when the list length is a multiple of 20, e.g. 40
        // templates set offset to 40; with 37 templates no request is made.
        if (!endReached && !loadingMore && templates != null && templates.size() > 0 && (templates.size() % 20 == 0)) {
            loadingMore = true;
            offset = getTemplateCount();
            refreshing = false;
            hideErrorView();
        }
    }

    @Override
    protected int getLaunchRequestCode() {
        // The category's product id, which the click handler also stores as the template's
        // category id.
        return category.getProductId();
    }

    /**
     * Footer row holder; its progress bar is shown while loadingMore is true.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Card holder for one template, covering the plain thumbnail, the composite layers, the pro
     * badge and the click handling.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private DynamicHeightImageView foregroundImage;
        private DynamicHeightImageView backgroundImage;
        private DynamicHeightImageView image;
        private AppCompatImageView staticImage;
        public ImageView cutoutImage;
        private AspectCardView cardContainer;
        private AppCompatImageView proBadge;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            staticImage = itemView.findViewById(R.id.staticImageItem);
            cutoutImage = itemView.findViewById(R.id.imageViewCutout);
            foregroundImage = itemView.findViewById(R.id.imageViewFg);
            backgroundImage = itemView.findViewById(R.id.imageViewBg);
            cardContainer = itemView.findViewById(R.id.cardContainer);
            proBadge = itemView.findViewById(R.id.textPro);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position stored at bind time, so it matches the template currently
                    // shown in this card.
                    int position = (int) view.getTag();
                    Template template = (Template) templateData.getTemplates().get(position);
                    // Pro templates without a purchase open the pro dialog with the thumbnail URL
                    // and aspect instead of the template.
                    if (!PurchaseManager.getInstance().hasPurchased() && template.isPro()) {
                        ProDialogFragment proDialogFragment = new ProDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("param1", template.getThumbUrl());
                        bundle.putFloat("param", template.getAspect());
                        proDialogFragment.setArguments(bundle);
                        proDialogFragment.show(activity.getSupportFragmentManager(), "TemplateProPopupDialogFragment");
                    } else {
                        // The category's product id is copied onto the template before it is
                        // opened.
                        template.setCategoryId(getLaunchRequestCode());
                        if (!PurchaseManager.getInstance().hasPurchased() && template.isPro()) {
                            ProDialogFragment proDialogFragment = new ProDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("param1", template.getThumbUrl());
                            bundle.putFloat("param", template.getAspect());
                            proDialogFragment.setArguments(bundle);
                            proDialogFragment.show(getChildFragmentManager(), "TemplateProPopupDialogFragment");
                        } else {
                            // With no output URI a cutout is requested first, and the ralnonix
                            // is launched once it completes. With a URI, the chosen template opens
                            // directly.
                            if (PhotoApplication.getInstance2().getOutputUri() == null) {
                                CutoutLauncher.getInstance().launch(activity, new ActionCallback2() {
                                    @Override
                                    public void onComplete() {
                                        launchRalnonix();
                                    }
                                });
                            } else {
                                // A separate launcher instance is flagged as coming from templates
                                // and opens the chosen template within this category.
                                CutoutLauncher cutoutLauncher = new CutoutLauncher();
                                cutoutLauncher.setFromTemplates(true);
                                cutoutLauncher.openTemplate(category, template, activity);
                            }
                        }
                    }
                }
            });
        }
    }
}

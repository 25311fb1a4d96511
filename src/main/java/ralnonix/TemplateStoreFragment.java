/*
 * Lists one category's store templates in a staggered grid with paged loading, and returns the
 * chosen template to the calling activity. Every load goes through hideErrorView, which fetches a
 * category first if none is set and then requests the page at pageOffset. onCreateView, onRefresh
 * and onTabSelected reset the paging state and then call it. The flags pageOffset, isRefreshing,
 * isLoadingMore and hasReachedEnd are shared between those callers and the response listeners. A
 * tap either starts a purchase for a pro template or logs the choice and passes the template to
 * handleTemplateChosen. That method stores the template on the application, puts the option type
 * in the result intent and finishes, after loading media for some types.
 */
package ralnonix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapter.CountedAdapter;
import app.analytics.AnalyticsTracker;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.callback.BooleanCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.ListingFragmentBinding;
import app.design.CacheFiles;
import app.design.TemplateFeeds;
import com.bumptech.glide.Glide;
import app.manager.TemplateEditor;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.models.TemplateCategory;
import com.altarel.photo.filter.editor.template.models.TemplateCategoryList;
import com.altarel.photo.filter.editor.template.models.TemplateDataList;
import com.altarel.photo.filter.editor.util.FilterCreater.OptionType;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;

import java.util.ArrayList;
import java.util.List;

public class TemplateStoreFragment extends TemplateFragment {
    /**
     * Stays null until setCategory is called or hideErrorView fetches the first category for the
     * option type.
     */
    private TemplateCategory category;

    private boolean isUserTemplates;

    /**
     * onCreateView replaces this default when its arguments carry an option type.
     */
    private OptionType optionType = OptionType.TEMPLATE_TEXT;

    /**
     * The number of templates already loaded, sent as the page offset. Load-more sets it to the
     * current template count.
     */
    private int pageOffset;
    private boolean isRefreshing;
    private boolean hasReachedEnd;
    private boolean isLoadingMore = false;
    private TemplateDataList templateList;
    private CountedAdapter adapter;
    /**
     * One extra row after the templates holds the load-more progress footer.
     */
    private int footerCount = 1;

    /**
     * Sent with every page request; callers may change it with setPlacementId before loading starts.
     */
    private int placementId = 101;

    private void handleTemplateChosen(final Template template) {
        if (!activity.isActivityActive()) {
            return;
        }

        if (template == null) {
            return;
        }

        // For illustrations and stickers, only the main image URL is cached, then its bitmaps are
        // loaded before finishing. If the activity is no longer active when the callback runs,
        // nothing happens, not even dismissing the dialog.
        if (optionType == OptionType.TEMPLATE_ILLUSTRATIONS || optionType == OptionType.TEMPLATE_STICKER) {
            final ArrayList<String> paths = new ArrayList<>();
            paths.add(template.getImgUrl());
            activity.showDefaultLoadingDialog(true);
            CacheFiles.downloadAll(paths, new BooleanCallback() {
                @Override
                public void onResult(boolean success) {
                    if (activity.isActivityActive()) {
                        if (success) {
                            downloadAndFinish(template, paths);
                        } else {
                            activity.showErrorResource(R.string.error_loading_media);
                        }
                        activity.dismissLoadingDialog();
                    }
                }
            });
            return;
        }

        // A TEMPLATE without image data is returned straight away, with no media loaded.
        if (template.getImageData() == null && optionType == OptionType.TEMPLATE) {
            Intent returnIntent = new Intent();
            PhotoApplication.getInstance2().setTemplate(template);
            returnIntent.putExtra("param2", optionType);
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
            return;
        }

        // Every other type except TEMPLATE_TEXT needs image data to continue.
        if (template.getImageData() == null) {
            activity.showErrorResource(R.string.error_loading_media);
            return;
        }

        // Only TEMPLATE passes this test, so a TEMPLATE with image data also returns directly.
        // Every other type reaches the processing below.
        if(optionType != OptionType.TEMPLATE_TEXT && optionType == OptionType.TEMPLATE) {
            Intent returnIntent = new Intent();
            PhotoApplication.getInstance2().setTemplate(template);
            returnIntent.putExtra("param2", optionType);

            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
            return;
        }

        showProcessingDialog(activity, template);

        // prepareTemplate hands the prepared template to applyTemplate, which loads all of its
        // image URLs before finishing.
        prepareTemplate(chosen -> applyTemplate(chosen), activity, template);
    }

    private int getAdapterItemCount() {
        // For example, 40 templates plus the footer give 41 rows.
        return getTemplateCount() + footerCount;
    }

    /**
     * Used as the analytics value for the chosen template's type.
     */
    private String getOptionTypeLabel() {
        switch (optionType) {
            case TEMPLATE_TEXT:
                return "Text";
            case TEMPLATE_SHAPE:
                return "Shape";
            case TEMPLATE_ILLUSTRATIONS:
                return "Illustrations";
            case TEMPLATE_STICKER:
                return "Stickers";
            case TEMPLATE:
                return "Template";
            case FONT_STORE:
                return "Font";
            default:
                return "Others";
        }
    }

    private int getTemplateCount() {
        return templateList != null ? templateList.getTemplates().size() : 0;
    }

    /**
     * Shapes, illustrations and stickers use 3 columns; every other type uses 2.
     */
    private int getSpanCount() {
        int spanCount;

        switch (optionType) {
            case TEMPLATE_SHAPE:
            case TEMPLATE_ILLUSTRATIONS:
            case TEMPLATE_STICKER: {
                spanCount = 3;
                break;
            }
            default: {
                spanCount = 2;
                break;
            }
        }
        return spanCount;
    }

    private void applyTemplate(Template template) {
        downloadAndFinish(template, template.collectImageUrls());
    }

    /**
     * The result is set the same way whatever the success flag is.
     */
    private void finishWithTemplate(Template template, boolean success) {
        Intent returnIntent = new Intent();
        PhotoApplication.getInstance2().setTemplate(template);
        returnIntent.putExtra("param2", optionType);
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }

    private void downloadAndFinish(Template template, List<String> paths) {
        // With null paths no load starts and the result is not set. The cast below requires the
        // list to be an ArrayList.
        if (paths != null) {
            TemplateEditor.getInstance().getProject()
                    .loadBitmapsAsync((ArrayList<String>) paths, success -> finishWithTemplate(template, success));
        }
    }

    private void setupAdapter() {
        // The adapter is built on the first successful response. Later responses only reset the
        // row count.
        if (adapter == null) {
            adapter = new CountedAdapter();
            adapter.setData(getAdapterItemCount(), new ViewHolderAdapter() {
                @Override
                public int getItemViewType(final int position) {
                    // Rows below the template count are template cells (type 0); the single row
                    // after them is the footer (type 1).
                    if (position < getTemplateCount()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, final int viewType) {
                    RecyclerView.ViewHolder viewHolder;

                    if (viewType == 0) {
                        viewHolder = new TemplateViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.template_store_item_layout, null, false));
                    } else {
                        // Uses the inherited inflater field, which must already be set when the
                        // list creates the footer.
                        viewHolder = new TemplateListFragment.ProgressViewHolder(inflater.inflate(R.layout.layout_blank_view, parent, false));
                    }

                    return viewHolder;
                }

                @Override
                public void bindViewHolder(final int position, final RecyclerView.ViewHolder holder) {
                    if (position < getTemplateCount()) {
                        TemplateViewHolder viewHolder = (TemplateViewHolder) holder;
                        Template template = templateList.getTemplates().get(position);

                        // The view gets the inverse of the template aspect, so aspect 0.5 gives 2.
                        // The cell gets its height before the thumbnail arrives.
                        viewHolder.thumbnail.setAspectRatio(1f / template.getAspect());
                        // The click listener reads the position back from this tag.
                        viewHolder.itemView.setTag(position);

                        // The pro badge appears only on pro templates, and only for users who have
                        // not purchased.
                        viewHolder.itemView.findViewById(R.id.proIconStoreItem).setVisibility(template.isPro() && !PurchaseManager.getInstance().hasPurchased() ? View.VISIBLE : View.GONE);

                        Glide.with(activity)
                                .load(template.getThumbUrl())
                                .apply(new RequestOptions().transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half))))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(viewHolder.thumbnail);

                    } else {
                        TemplateListFragment.ProgressViewHolder viewHolder = (TemplateListFragment.ProgressViewHolder) holder;

                        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
                        // The footer spans every column of the staggered grid.
                        layoutParams.setFullSpan(true);
                        // The spinner is visible only while a load-more request is in flight.
                        viewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
                    }
                }
            });

            adapter.setListener(this);
            binding.photosList.setAdapter(adapter);

        } else {
            adapter.resetCount(getAdapterItemCount());
        }
    }

    private class TemplateViewHolder extends RecyclerView.ViewHolder {
        private DynamicHeightImageView thumbnail;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    Template template = templateList.getTemplates().get(position);

                    // Pro templates open the upgrade purchase flow for non-purchasers instead of
                    // being chosen.
                    if (!PurchaseManager.getInstance().hasPurchased() && template.isPro()) {
                        activity.startPurchaseIntent(Constants.PurchaseIntentType.UPGRADE_TO_PRO);
                    } else {
                        // category is set here, because templates are listed only after a category
                        // has been loaded.
                        AnalyticsTracker.getInstance().logItemWithValue(
                                "ActionTemplateStore",
                                category.getGaName(),
                                getOptionTypeLabel(),
                                "Static"
                        );

                        handleTemplateChosen(template);
                    }
                }
            });
        }
    }

    public void setCategory(TemplateCategory cat) {
        this.category = cat;
    }

    public void setUserTemplates(boolean userTemplates) {
        isUserTemplates = userTemplates;
    }

    public void setOptionType(OptionType optionType) {
        this.optionType = optionType;
    }

    public void setPlacementId(int placementId) {
        this.placementId = placementId;
    }

    /**
     * Restarts from offset 0. isRefreshing makes the response replace the list and stop the
     * pull-to-refresh spinner. When offline, the spinner is stopped and a generic error is shown.
     */
    @Override
    public void onRefresh() {
        if (Utils.isNetworkConnected()) {
            isRefreshing = true;
            hasReachedEnd = false;
            pageOffset = 0;
            hideErrorView();
        } else {
            binding.photosList.stopRefreshing();
            activity.showGenericError();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments override the option type and the user-template flag each time the view is
        // created.
        if (getArguments() != null && getArguments().getSerializable("param1") != null) {
            optionType = (OptionType) getArguments().getSerializable("param1");
            isUserTemplates = getArguments().getBoolean("param3");
        }
        if (rootView == null) {
            binding = ListingFragmentBinding.inflate(inflater);

            rootView = binding.getRoot();

            // The span count depends on the option type read just above.
            final StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(getSpanCount(), StaggeredGridLayoutManager.VERTICAL);

            binding.photosList.setLayoutManager(manager);
            binding.photosList.setOnRefreshListener(this);

        } else {
            // rootView is already inflated and attached to its
            // parent. Removing it before returning to avoid
            // "The specified child already has a parent" exception.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // Runs on every onCreateView, even when the view is reused: it resets paging and issues a
        // fresh first-page load through hideErrorView.
        hasReachedEnd = isLoadingMore = false;
        pageOffset = 0;
        binding.progressBar.setVisibility(View.VISIBLE);
        hideErrorView();

        return rootView;
    }

    /**
     * Besides hiding the error, this issues the page request at pageOffset. Refresh, first load
     * and load-more all rely on that. Without a category, the store's categories for the option
     * type (categoryId = its ordinal) are requested first and the first one is listed.
     */
    @Override
    protected void hideErrorView() {
        super.hideErrorView();
        if (category == null) {
            // Requests the categories for the option type. On success with at least one category,
            // it calls itself again to load that category's templates. On failure, the error view
            // is shown.
            TemplateFeeds.loadCategoryProducts(optionType.ordinal(), response -> {
                if (((TemplateCategoryList) response).getCount() > 0) {
                    category = ((TemplateCategoryList) response).getCategory(0);
                    hideErrorView();
                }
            }, error -> setErrorVisible(true), isRefreshing, false);
            return;
        }

        Response.Listener<TemplateDataList> successListener = new Response.Listener<TemplateDataList>() {

            @Override
            public void onResponse(TemplateDataList response) {
                binding.progressBar.setVisibility(View.GONE);

                if (isRefreshing) binding.photosList.stopRefreshing();

                // A load-more appends the new page, and an empty page marks the end. Any other
                // response replaces the whole list.
                if (isLoadingMore && templateList != null) {
                    List<Template> templates = response.getTemplates();
                    if (templates != null && templates.size() > 0) {
                        templateList.getTemplates().addAll(response.getTemplates());
                    } else {
                        hasReachedEnd = true;
                    }
                } else {
                    templateList = response;
                }

                isRefreshing = false;
                isLoadingMore = false;

                // The list is shown only while the activity is active and a template list exists;
                // otherwise the error view is shown.
                if(activity.isActivityActive() && templateList != null && templateList.getTemplates() != null) {
                    setErrorVisible(false);
                    setupAdapter();
                } else {
                    setErrorVisible(true);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load-more keeps the current list visible instead of showing the error
                // view.
                if(!isLoadingMore) {
                    setErrorVisible(true);
                }
                if (isRefreshing) binding.photosList.stopRefreshing();
                isRefreshing = false;
                isLoadingMore = false;
                binding.progressBar.setVisibility(View.GONE);
            }
        };

        // User templates and product templates use different feeds. Both send the same offset and
        // placement id.
        if (isUserTemplates) {
            TemplateFeeds.loadProductTemplates(category.getProductId(), pageOffset, successListener, errorListener, isRefreshing, placementId);
        } else {
            TemplateFeeds.loadProduct(category.getProductId(), pageOffset, successListener, errorListener, isRefreshing, placementId);
        }

    }

    @Override
    public void onTabSelected(int tab) {
        // Acts as the load-more trigger. templateList must already be loaded, since it is read
        // without a null check.
        List<Template> templates = templateList.getTemplates();

        // More is requested only when the list size is a multiple of 20, meaning the last page was
        // full. For example, 40 templates request offset 40, while 35 request nothing more.
        if (!hasReachedEnd && !isLoadingMore && templates != null && templates.size() > 0 && templates.size() % 20 == 0) {
            isLoadingMore = true;
            pageOffset = getTemplateCount();
            isRefreshing = false;
            hideErrorView();
        }
    }
}

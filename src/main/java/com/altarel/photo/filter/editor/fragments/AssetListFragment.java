/*
 * Shows the signed-in user's saved designs in a two-column staggered grid and opens a tapped
 * design in the template editor. The designs come from DesignViewModel, either all of them or a
 * folder's, chosen by the "param1" argument. onResume calls onRefresh to create the view model and
 * start a load, then setupAdapter subscribes to its design-page and fetch-status LiveData;
 * onDesignsLoaded appends each page and resizes the adapter, and several boolean fields decide
 * when a reload may start. Opening a design fetches it by asset id, finds the fonts it uses that
 * are missing locally, looks up their URLs in the font store, downloads media and fonts, then
 * starts TemplateActivity. Each card's options sheet offers delete, rename and move to folder, and
 * a response with status code 2000 updates the local state.
 */
package com.altarel.photo.filter.editor.fragments;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.CountedAdapter;
import app.auth.LongCacheKey;
import app.callback.BooleanCallback;
import app.callback.FolderCallback;
import app.callback.PathsCallback;
import app.callback.TabCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.SyncDesignBinding;
import app.design.CacheFiles;
import app.design.DesignUtilsKt;
import app.design.TemplateFeeds;
import app.editor.ui.FontManager;
import app.manager.TemplateEditor;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.FolderRequestManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.Base;
import com.altarel.photo.filter.editor.models.Design;
import com.altarel.photo.filter.editor.models.FoldersResponseModel;
import com.altarel.photo.filter.editor.models.MyDesignsResponseModel;
import com.altarel.photo.filter.editor.protools.view.ToastHelper;
import com.altarel.photo.filter.editor.template.models.DesignItem;
import com.altarel.photo.filter.editor.template.models.DownloadedFontJsonData;
import com.altarel.photo.filter.editor.template.models.FontClass;
import com.altarel.photo.filter.editor.template.models.FontList;
import com.altarel.photo.filter.editor.template.models.FontStoreData;
import com.altarel.photo.filter.editor.template.models.FontsList;
import com.altarel.photo.filter.editor.template.models.GlobalCanvas;
import com.altarel.photo.filter.editor.template.models.ImageData;
import com.altarel.photo.filter.editor.template.models.LineStyle;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.models.WordStyle;
import com.altarel.photo.filter.editor.template.utils.NotNullList;
import com.altarel.photo.filter.editor.template.view.AspectCardView;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;
import com.altarel.photo.filter.editor.view.SyncBottomSheet;
import com.altarel.photo.filter.editor.view.TextInputDialog;
import com.altarel.photo.filter.editor.viewmodel.DesignViewModel;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ralnonix.SimpleTitleBar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AssetListFragment extends ToolFragment implements View.OnClickListener, TabCallback, SwipeRefreshLayout.OnRefreshListener
{

    /**
     * View binding for the grid, the toolbar and the empty state; its recyclerView also takes the
     * swipe-refresh listener and stopRefreshing calls, and setEnabled receives true when the
     * design count is zero.
     */
    private SyncDesignBinding binding;
    /**
     * Added to the design count in getItemCount; with its value of 1 it adds one trailing row, the
     * loading footer.
     */
    private int currentPage = 1;
    /**
     * Cleared in onDesignsLoaded; while true, a loaded page resets the adapter count instead of
     * changing it.
     */
    boolean isLoadingMore = false;
    /**
     * Set by onTabSelected for a tab-triggered reload; it shows the footer progress bar and stops
     * onFetchStatusChanged from opening the blocking loading dialog.
     */
    private boolean isRefreshing = false;
    /**
     * True from onResume/onRefresh until designs arrive, then cleared 10 ms after the page is
     * handled; it is also passed to the view model's load calls and blocks onTabSelected reloads.
     */
    private boolean isFetching = false;
    /**
     * True after onCreateView and again after an empty page or a page of fewer than 10 designs;
     * setupAdapter clears it; while true, onTabSelected does not reload.
     */
    private boolean isInitialLoad;
    /**
     * Cleared once a non-empty page arrives, so an empty later page does not switch on the empty
     * state.
     */
    private boolean isFirstPage = true;
    /**
     * Kept in a field so that onMoveResponse can dismiss the sheet after a successful move.
     */
    private FolderDialogFragment folderSheet;
    /**
     * The options sheet for the design whose menu was last opened; deleteDesign and the rename
     * response act on it, so it must exist before those run.
     */
    private SyncBottomSheet optionsDialog;
    private DesignViewModel designViewModel;
    private CountedAdapter adapter;
    /**
     * Asset id of the design most recently fetched for opening; openTemplate starts the editor
     * only when a finished download belongs to this id, so an earlier, slower download cannot open
     * the wrong design.
     */
    private String lastAssetId = "";
    private SimpleTitleBar headerView;
    /**
     * Set before the font lookup in loadTemplateData; openTemplate launches the editor only while
     * it is true.
     */
    private boolean isTemplateOpening;
    /**
     * Font store groups from the last successful fetchFontUrls response; applyCachedFonts does
     * nothing while this is null.
     */
    private List<FontsList> fontGroups;

    /**
     * This method is to collect all fonts which is not available in the app
     * and convert it to the string list
     *
     * @param result result list
     * @param layers list of layers
     */
    private void collectMissingFonts(List<String> result, List<GlobalCanvas> layers)
    {
        // A null layer list adds nothing; the result list is shared, so names from several calls
        // pile up in it.
        if (layers != null)
        {
            for (GlobalCanvas layer : layers)
            {
                // A layer's line style is checked first; its word style is only read when it has
                // no line style.
                if (layer.getLineStyle() != null)
                {
                    LineStyle singleStyle = layer.getLineStyle();
                    if (FontUtils.loadFont(singleStyle.getFontName()) == null)
                    {
                        // Fonts that FontUtils cannot load are recorded with spaces turned into
                        // underscores, e.g. "Open Sans" becomes "Open_Sans", the form that
                        // applyCachedFonts and fetchFontUrls match against store font names.
                        String fontKey = singleStyle.getFontName().replaceAll(" ", "_");
                        // The contains check keeps each missing font once, even if many layers or
                        // both callers of this method use it.
                        if (!result.contains(fontKey))
                            result.add(fontKey);
                    }
                }
                else if (layer.getWordStyle() != null)
                {
                    WordStyle wordStyle = layer.getWordStyle();
                    if (FontUtils.loadFont(wordStyle.getFontName()) == null)
                    {
                        String fontKey = wordStyle.getFontName().replaceAll(" ", "_");
                        if (!result.contains(fontKey))
                            result.add(fontKey);
                    }
                }
            }
        }
    }

    /**
     * method to set up adapter
     */
    private void setupAdapter()
    {
        // A new adapter is built on every onResume, so each resume rebinds the grid from the
        // current view model contents.
        adapter = new CountedAdapter();
        // The adapter's size is the design count plus the footer row from getItemCount.
        adapter.setData(getItemCount(), new ViewHolderAdapter<RecyclerView.ViewHolder>()
        {
            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder holder)
            {
                if (holder instanceof DesignViewHolder)
                {
                    DesignViewHolder imageViewHolder = (DesignViewHolder) holder;
                    // Adapter positions map straight onto view model indices; only positions below
                    // the last one reach this branch.
                    Design designItem = designViewModel.getDesign(position);

                    // The pro badge and overlay show only when the design is pro or has pro
                    // elements and no purchase exists; every other case hides both, so a recycled
                    // holder never keeps a stale badge.
                    if (designItem.getProperties().getPro() == 1 || designItem.getProperties().getHasProElements() == 1)
                    {
                        if (PurchaseManager.getInstance().hasPurchased())
                        {
                            imageViewHolder.textPro.setVisibility(View.GONE);
                            imageViewHolder.alphaView.setVisibility(View.GONE);
                        }
                        else
                        {
                            imageViewHolder.textPro.setVisibility(View.VISIBLE);
                            imageViewHolder.alphaView.setVisibility(View.VISIBLE);
                        }

                    }
                    else
                    {
                        imageViewHolder.textPro.setVisibility(View.GONE);
                        imageViewHolder.alphaView.setVisibility(View.GONE);
                    }

                    // The view takes the inverse of the design's ratio, e.g. a design ratio of 2
                    // gives the image and card an aspect value of 0.5.
                    imageViewHolder.imageView.setAspectRatio((float) 1 / (float) DesignUtilsKt.getAspectRatio(designItem));
                    imageViewHolder.cardContainer.setmAspectRatio((float) 1 / (float) DesignUtilsKt.getAspectRatio(designItem));
                    imageViewHolder.itemView.setTag(designItem);
                    imageViewHolder.projectName.setText(designItem.getName());
                    // Uses the updated timestamp, or the updated date when the timestamp is 0.
                    imageViewHolder.lastEdited.setText(getString(R.string.updated_on) + DesignUtilsKt.getTModified(designItem.getUpdatedTimestamp() == 0 ? designItem.getUpdatedDate(): designItem.getUpdatedTimestamp()));
                    imageViewHolder.moreOptions.setTag(designItem);
                    // Clears the recycled holder's previous image before Glide loads the new
                    // thumbnail.
                    imageViewHolder.imageView.setImageURI(null);
                    String url = designItem.getThumbUrl();
                    // The signature built from the updated timestamp changes Glide's cache key
                    // when a design is edited, so a stale cached thumbnail is not reused even with
                    // DiskCacheStrategy.ALL.
                    Glide.with(activity).load(url).apply(new RequestOptions()
                                    .transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.corner_radius_8dp)))).
                            placeholder(R.color.galleryCurrentItemOverlay)
                            .signature(new LongCacheKey(designItem.getUpdatedTimestamp()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageViewHolder.imageView);
                }
                else if (holder instanceof LoadingViewHolder)
                {
                    LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                    // span across complete width
                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) loadingViewHolder.itemView.getLayoutParams(); // Get LayoutParams from current item view.
                    // The footer must span both grid columns, so its StaggeredGridLayoutManager
                    // params are switched to full span on each bind.
                    layoutParams.setFullSpan(true); // Set current item LayoutParams to true. So with that current item occupy the complete width.
                    // The footer spinner is visible only during a tab-triggered refresh.
                    loadingViewHolder.progressBar.setVisibility((isRefreshing) ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType)
            {
                // View type 0 is a design card; any other type gets the blank footer layout.
                if (viewType == 0)
                    return new DesignViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.image_item_layout_draft, null, false));

                return new LoadingViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.layout_blank_view, parent, false));
            }

            @Override
            public int getItemViewType(int position)
            {
                // The last position is the footer: with 5 designs the count is 6, positions 0 to 4
                // are cards and position 5 is the footer.
                if (position < (getItemCount() - 1))
                    return 0;

                return 1;
            }

        });
        adapter.setListener(this);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setEnabled(true);
        // The listener is cleared before it is set again, so repeated onResume calls leave one
        // registration.
        binding.recyclerView.setOnRefreshListener(null);
        binding.recyclerView.setOnRefreshListener(this);
        // Old design-page observers are removed first, so repeated resumes do not add observers
        // that would call onDesignsLoaded once each and append the same page several times.
        designViewModel.getDesignPage().removeObservers(getViewLifecycleOwner());
        // Cleared so that onTabSelected can reload once designs are present.
        isInitialLoad = false;
        designViewModel.getDesignPage().observe(getViewLifecycleOwner(), designs -> onDesignsLoaded(designs));
        designViewModel.getFetchStatus().observe(getViewLifecycleOwner(), status -> onFetchStatusChanged(status));
    }

    /**
     * method to get item count of adapter
     *
     * @return item count
     */
    private int getItemCount()
    {
        // E.g. 12 designs with currentPage 1 gives 13 adapter rows, the last being the footer.
        return getDesignCount() + (currentPage);
    }

    /**
     * method to get design count
     *
     * @return design count on current type
     */
    private int getDesignCount()
    {
        // Returns 0 before onRefresh has created the view model.
        return (designViewModel != null) ? designViewModel.getDesignCount() : 0;
    }

    /**
     * Method to handle designs load to show on screen
     *
     * @param designs designs list
     */
    private void onDesignsLoaded(ArrayList designs)
    {
        // Designs are appended before posting, so the counts read in the runnable already include
        // this page.
        designViewModel.addDesigns(designs);
        // The work is posted to the grid's message queue so the adapter changes run after any
        // layout pass in progress.
        binding.recyclerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The no-argument Handler binds to the main looper here because this runnable runs
                // on the UI thread; after 10 ms it clears isFetching and stops the swipe spinner.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        isFetching = false;
                        binding.recyclerView.stopRefreshing();
                    }
                }, 10);
                // An empty page switches on the empty state only on the first page or initial
                // load, then resets the flags and leaves the adapter size unchanged.
                if (designs.size() == 0)
                {
                    if (isInitialLoad || isFirstPage)
                    {
                        binding.setEnabled(getDesignCount() == 0);
                    }
                    isInitialLoad = true;
                    isFetching = false;
                    isLoadingMore = false;
                    isRefreshing = false;
                    return;
                }
                isFirstPage = false;
                // Right after onRefresh, isFetching is still true here because the 10 ms reset has
                // not run yet, so a fresh load goes through resetCount; changeCount is used only
                // when neither flag is set.
                if (adapter != null && !isLoadingMore && !isFetching)
                {
                    adapter.changeCount(getItemCount());
                }
                else
                {
                    adapter.resetCount(getItemCount());
                }
                isFetching = false;
                isInitialLoad = false;
                isLoadingMore = false;
                isRefreshing = false;
                // A page of fewer than 10 designs sets isInitialLoad, which stops onTabSelected
                // from requesting another page.
                if (designs.size() < 10)
                {
                    isInitialLoad = true;
                }
                binding.setEnabled(designViewModel.getDesignCount() == 0);
                isLoadingMore = false;
            }
        });

    }

    /**
     * Callback on changing fetch status
     *
     * @param status fetch status
     */
    private void onFetchStatusChanged(DesignViewModel.FETCH_STATUS status)
    {
        // FETCHING opens the blocking dialog unless one is already showing or a tab-triggered
        // refresh shows the footer spinner instead; ERROR and SUCCESS both dismiss it.
        switch (status)
        {
            case FETCHING:
                if (!activity.isLoadingDialogShowing() && !isRefreshing)
                    activity.showDefaultLoadingDialog(false);
                break;
            case ERROR:
                activity.dismissLoadingDialog();
                break;
            case SUCCESS:
                activity.dismissLoadingDialog();
                break;
        }
    }

    /**
     * Method to handle delete design response
     *
     * @param design design to delete
     * @param base   response
     */
    private void onDeleteResponse(Design design, Base base)
    {
        // The dialog opened by deleteDesign is dismissed on every outcome.
        activity.dismissLoadingDialog();
        // Status code 2000 is treated as success; any other code shows a generic error and keeps
        // the design.
        if (base.getStatusCode() == 2000)
        {
            // The index is read before removeDesign, because afterwards the design can no longer
            // be found.
            int sameIndex = designViewModel.indexOfDesign(design);
            designViewModel.copyText(design.getAssetId());
            designViewModel.removeDesign(design);
            // The adapter size changes only if the deleted design was in the loaded list.
            if (sameIndex != -1)
            {
                if (adapter != null)
                    adapter.changeCount(designViewModel.getDesignCount());
                else
                    adapter.resetCount(designViewModel.getDesignCount());
            }
            binding.setEnabled(designViewModel.getDesignCount() == 0);
        }
        else
            activity.showErrorMessage(getString(R.string.something_went_wrong));
    }

    /**
     * Method to handle any error occur during delete request
     *
     * @param error volley error
     */
    private void onDeleteError(VolleyError error)
    {
        // The VolleyError is not inspected; every network failure shows the same generic message.
        activity.dismissLoadingDialog();
        activity.showErrorMessage(getString(R.string.something_went_wrong));
    }

    /**
     * Method to handle fetched design response
     *
     * @param design original design object
     * @param model  fetched response
     */
    private void onDesignFetched(Design design, MyDesignsResponseModel model)
    {
        // Only status code 2000 opens the design; otherwise the server's description is shown as
        // the error.
        if (model.getStatusCode() == 2000)
        {
            activity.dismissLoadingDialog();
            // get(0) requires the response body to hold at least one design; an empty list throws
            // IndexOutOfBoundsException.
            Design importedModel = model.getBody().getDesigns().get(0);
            binding.setEnabled(designViewModel.getDesignCount() == 0);
            // Recorded before loadTemplateData starts its downloads, because openTemplate compares
            // this id with the fetched design's id when they finish.
            lastAssetId = design.getAssetId();
            loadTemplateData(importedModel);
        }
        else
        {
            activity.dismissLoadingDialog();
            activity.showErrorMessage(model.getDescription());
        }
    }

    /**
     * Method to handle design fetch error
     *
     * @param error volley error
     */
    private void onDesignFetchError(VolleyError error)
    {
        activity.dismissLoadingDialog();
        activity.showErrorMessage(getString(R.string.something_went_wrong));
    }

    /**
     * Method to handle option item selection to show in a menu item
     *
     * @param design  design object
     * @param option  option item view id
     */
    private void onOptionSelected(Design design, View option)
    {
        // Dispatches on the id of the tapped view inside the options sheet; ids not listed are
        // ignored.
        switch (option.getId())
        {
            case R.id.downArrow:
                optionsDialog.dismiss();
                break;
            case R.id.menuDelete:
                // A confirmation dialog whose message warns of permanent deletion; only its
                // positive button calls deleteDesign.
                TextInputDialog inputDialog2 = new TextInputDialog();
                inputDialog2 = new TextInputDialog();
                inputDialog2.setTitle(getString(R.string.delete_project));
                inputDialog2.setInputText(getString(R.string.project_will_deleted_permanently));
                inputDialog2.setHint(getString(R.string.delete));
                inputDialog2.setMultiLine(false);
                inputDialog2.setPositiveListener(new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deleteDesign(design);
                    }
                });
                inputDialog2.show(getChildFragmentManager(), TextInputDialog.class.getName());
                break;
            case R.id.menuMoveToFolder:
                showMoveToFolderDialog(design);
                break;
            case R.id.rename:
                showRenameDialog(design);
                break;
        }
    }

    /**
     * Method to delete design from server and local
     *
     * @param design
     */
    private void deleteDesign(Design design)
    {
        // The loading dialog opens before the sheet closes, and stays until onDeleteResponse or
        // onDeleteError dismisses it.
        activity.showDefaultLoadingDialog(false);
        optionsDialog.dismiss();
        designViewModel.deleteDesign(design, b -> onDeleteResponse(design, b), e -> onDeleteError(e));
    }

    /**
     * Holder for one design card; its click handlers read the Design stored as a view tag by
     * bindViewHolder instead of keeping a position.
     */
    private class DesignViewHolder extends RecyclerView.ViewHolder
    {
        private DynamicHeightImageView imageView;
        private LinearLayout lastEditedContainer;
        private AspectCardView cardContainer;
        private AppCompatImageView moreOptions;
        private AppCompatTextView lastEdited, projectName;
        private ImageView textPro;
        private View alphaView;

        public DesignViewHolder(View rootView)
        {
            super(rootView);
            imageView = (DynamicHeightImageView) rootView.findViewById(R.id.image);
            lastEditedContainer = (LinearLayout) rootView.findViewById(R.id.lastEditedContainer);
            cardContainer = (AspectCardView) rootView.findViewById(R.id.cardContainer);
            moreOptions = (AppCompatImageView) rootView.findViewById(R.id.moreOptions);
            lastEdited = (AppCompatTextView) rootView.findViewById(R.id.lastEdited);
            projectName = (AppCompatTextView) rootView.findViewById(R.id.projectName);
            textPro = (ImageView) rootView.findViewById(R.id.textPro);
            lastEditedContainer.setVisibility(View.VISIBLE);
            projectName.setVisibility(View.VISIBLE);
            alphaView = rootView.findViewById(R.id.alphaView);
            // The instanceof check skips a card that has not yet been bound, whose tag is not a
            // Design.
            rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (v.getTag() instanceof Design)
                    {
                        Design model = (Design) v.getTag();
                        openDesign(model);
                    }

                }
            });
            // The options button is handled by the fragment's onClick, which reads the Design from
            // the tag set in bindViewHolder.
            moreOptions.setOnClickListener(AssetListFragment.this);
        }


    }

    /**
     * Method to process design open request to open template
     *
     * @param design
     */
    private void openDesign(Design design)
    {
        // The same pro rule as the card badge: a locked design shows a notice whose buttons do
        // nothing, and no fetch is made.
        if ((design.getProperties().getHasProElements() == 1 || design.getProperties().getPro() == 1) &&
                !PurchaseManager.getInstance().hasPurchased())
        {
            TextInputDialog inputDialog3 = new TextInputDialog();
            inputDialog3.setTitle(getString(R.string.pro_template));
            inputDialog3.setInputText(getString(R.string.pro_template_upgrade_mg));
            inputDialog3.setHint(getString(R.string.upgrade));
            inputDialog3.setNegativeText(getString(R.string.string_got_it));
            inputDialog3.setMultiLine(false);
            inputDialog3.setPositiveListener(new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
            inputDialog3.setNegativeListener(new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
            inputDialog3.show(getChildFragmentManager(), TextInputDialog.class.getName());
            return;
        }
        // The loading dialog stays open across the request and the downloads until
        // onDesignFetched, onDesignFetchError or openTemplate dismisses it.
        activity.showDefaultLoadingDialog(false);
        // POSTs a JSON body holding the asset id and hands the parsed reply to onDesignFetched
        // with the tapped design.
        FeedRequestParams<MyDesignsResponseModel> params = new FeedRequestParams<MyDesignsResponseModel>(ServerConfig.baseUrl() + "/api-1.0/project/getDesignById",
                MyDesignsResponseModel.class, model -> onDesignFetched(design, model), e -> onDesignFetchError(e));
        params.setMethod(Request.Method.POST);
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("assetId", design.getAssetId());
        }
        catch (JSONException e)
        {
            // A JSONException is only printed, and the request is still sent with whatever the
            // object holds.
            e.printStackTrace();
        }
        FeedImageLoader.getInstance().requestText(params, obj.toString());
    }

    /**
     * This method is used to apply cached fonts while loading the design
     *
     * @param fontArrayList font list
     */
    private void applyCachedFonts(List<String> fontArrayList)
    {
        // Does nothing until fetchFontUrls has stored the store's font groups.
        if (fontGroups != null)
        {
            for (String font : fontArrayList)
            {
                boolean fontFound = false;;
                // Each requested name is matched against store font names across all groups; the
                // first match is flagged as cached, tagged with its group's display name, saved
                // through FontManager and into preferences, and both breaks end the search for
                // that name.
                for (FontsList fontsList : fontGroups)
                {
                    for (FontClass fontClass : fontsList.getFontClasses())
                    {
                        if (fontClass.getName().equals(font))
                        {
                            fontFound = true;
                            fontClass.setFromCache(true);
                            fontClass.setCategoryName(fontsList.getDisplayName());
                            FontManager.getInstance().saveFontClass(fontClass, activity);
                            saveDownloadedFont(fontClass);
                            break;
                        }
                    }
                    if (fontFound)
                        break;
                }
            }
        }
    }

    /**
     * This method init template, download design images and change images
     *
     * @param design
     */
    protected void loadTemplateData(Design design)
    {
        // Image URLs and the font list are both gathered before the activity check, because the
        // downloads need them.
        List<String> imagesList = DesignUtilsKt.getImageUrls(design);
        // The first scene item is taken as the canvas; get(0) needs the scene list to be
        // non-empty.
        ImageData canvas = design.getMetadata().getData().getSceneItems().get(0);
        List<String> fontArrayList = collectFontNames(design, canvas);

        if (activity.isActivityActive() && canvas != null)
        {
            if (!(fontArrayList == null))
            {
                // Set before the asynchronous font lookup, so openTemplate's check passes when its
                // download finishes.
                isTemplateOpening = true;
                // fetch font paths only if required
                fetchFontUrls(fontArrayList, new PathsCallback()
                {
                    @Override
                    public void onPathsLoaded(List<String> fontPathsList)
                    {
                        openTemplate(design, imagesList, fontPathsList, fontArrayList);
                    }
                });
            }
            else
            {
                openTemplate(design, imagesList, null, fontArrayList);
            }
        }
    }

    /**
     * This method used to fetchFontUrls in category wise and save as single module
     *
     * @param nList
     * @param callback
     */
    private void fetchFontUrls(List<String> nList, PathsCallback callback)
    {
        // Collects the unique file URLs of every store font whose name matches a requested name,
        // e.g. a requested "Open_Sans" with regular and bold files adds both URLs once.
        List<String> nFontList = new ArrayList<>();
        TemplateFeeds.loadFonts(new Response.Listener()
        {
            @Override
            public void onResponse(Object response)
            {
                // A null response or an empty font list leaves the URL list empty, and the
                // callback still runs.
                FontStoreData fontStoreData = (FontStoreData) response;
                if (fontStoreData != null && fontStoreData.body.getFontsList().size() > 0)
                {
                    List<FontsList> fontsList = fontStoreData.body.getFontsList();
                    // Cached for applyCachedFonts, which runs after the downloads finish.
                    fontGroups = fontsList;

                    for (String nFont : nList)
                    {
                        for (int i = 0; i < fontsList.size(); i++)
                        {
                            for (FontsList fontGroup : fontsList)
                            {
                                for (FontClass fontClass : fontGroup.getFontClasses())
                                {

                                    if (fontClass.getName().equals(nFont))
                                    {
                                        for (FontList font: fontClass.getFontList())
                                        {
                                            // The contains check keeps each URL once, however
                                            // often the same font is matched.
                                            if (!nFontList.contains(font.getUrl()))
                                                nFontList.add(font.getUrl());
                                        }
                                    }
                                }

                            }
                        }

                    }
                }

                // getting callback
                if (callback != null)
                    callback.onPathsLoaded(nFontList);

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // getting callback
                if (callback != null)
                    callback.onPathsLoaded(nFontList);
            }
        });
    }

    /**
     * Method to show move to folder dialog
     *
     * @param design original design object
     */
    private void showMoveToFolderDialog(Design design)
    {
        // The loading dialog covers the folder-list request; each response path dismisses it
        // first.
        activity.showDefaultLoadingDialog(false);
        FolderRequestManager.getInstance().getFolders(new Response.Listener<FoldersResponseModel>()
        {
            @Override
            public void onResponse(FoldersResponseModel folderList)
            {
                activity.dismissLoadingDialog();
                if (folderList.getStatusCode() == 2000)
                {
                    // A new sheet is built on each request and preselects the folders the design
                    // is already in.
                    folderSheet = new FolderDialogFragment();
                    folderSheet.setSelectedAssetIds(design.getFolderIds());
                    folderSheet.initWithFolders(activity, new FolderCallback()
                    {
                        @Override
                        public void onFolderSelected(String assetId)
                        {
                            activity.showDefaultLoadingDialog(false);
                            // A chosen folder starts a move request for this single design.
                            FolderRequestManager.getInstance().moveDesignsToFolder(assetId, design.getAssetId(), b -> onMoveResponse(assetId, design, b),
                                    e -> onMoveError(e));

                        }

                        private void onMoveResponse(String assetId, Design design, Base base)
                        {
                            activity.dismissLoadingDialog();
                            if (base.getStatusCode() == 2000)
                            {
                                // On success the design's folder list is replaced by just the
                                // target folder, so reopening the sheet preselects only that one.
                                List<String> list = new ArrayList<>();
                                list.add(assetId);
                                design.setFolderIds(list);
                                ToastHelper.showToolsToast(getString(R.string.design_moved), 1000, false);
                                folderSheet.dismiss();
                            }
                            else
                                activity.showErrorMessage(base.getDescription());
                        }

                        private void onMoveError(VolleyError error)
                        {
                            activity.dismissLoadingDialog();
                            activity.showErrorMessage(getString(R.string.something_went_wrong));
                        }
                    }, (ArrayList) folderList.getBody().getFolders());
                    folderSheet.show(activity.getSupportFragmentManager(), "bottom_sheet");
                }
                else
                    activity.showErrorMessage(folderList.getDescription());
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                activity.dismissLoadingDialog();
                activity.showErrorMessage(getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * This method navigates to editor to edit templates and change images
     *
     * @param design
     * @param imagesList
     * @param fontArrayList
     */
    private void openTemplate(Design design, List<String> imagesList, List<String> fontUrls, List<String> fontArrayList)
    {
        // Returns at once if the activity is no longer active, so no downloads start.
        if (!activity.isActivityActive())
            return;
        // Downloads images and fonts together; fontUrls may be null or empty when no font files
        // are needed.
        CacheFiles.downloadAllWithFonts(imagesList, fontUrls, new BooleanCallback()
        {
            @Override
            public void onResult(boolean result)
            {
                if (activity.isActivityActive())
                {
                    // Only the latest requested design may launch the editor: if A then B are
                    // tapped and A finishes last, lastAssetId holds B and A's result is ignored
                    // here.
                    if (lastAssetId.equals(design.getAssetId()) && isTemplateOpening)
                    {
                        if (result)
                        {
                            // The editor state is built from the design before TemplateActivity
                            // starts.
                            TemplateEditor.createForDesign(design);
                            // all media is downloaded opening the template editor now
                            Intent intent = new Intent(activity, TemplateActivity.class);
                            activity.startActivity(intent);
                        }
                        else
                        {
                            // some of the media is not downloaded and show error dialog
                            activity.showErrorResource(R.string.error_loading_media);
                        }
                        activity.dismissLoadingDialog();
                    }

                    // Fonts are recorded after every successful download, even when this result no
                    // longer launches the editor.
                    if (result)
                        applyCachedFonts(fontArrayList);
                }
            }
        });

    }

    /**
     * Method to collect all fonts which are not available in the app
     *
     * @param design
     * @param data
     * @return
     */
    public List<String> collectFontNames(Design design, ImageData data)
    {
        // Scans each canvas item of the scene and then the canvas of the design converted to a
        // Template; both feed one list, so a font used in both appears once.
        List<String> fontNames = new NotNullList();
        List<DesignItem> canvasObjectList = data.getDesignItems();
        if (canvasObjectList != null)
        {
            for (DesignItem item : canvasObjectList)
            {
                if (item.isCanvas())
                    collectMissingFonts(fontNames, item.getCanvas().getGlobalCanvases());

            }
        }

        Template template = DesignUtilsKt.toTemplate(design);
        if (template.getCanvasItem() != null)
        {
            collectMissingFonts(fontNames, template.getCanvasItem().getGlobalCanvases());
        }
        return fontNames;
    }

    @Override
    public void setupToolbar()
    {
        // The title text comes from the "param" argument.
        headerView = new SimpleTitleBar(activity);
        headerView.setTitle(getArguments().getString("param"));
        setToolbarContent(headerView);
    }

    @Override
    public void setToolbarContent(LinearLayout toolbar)
    {
        // Earlier toolbar content is removed first, since onResume calls setupToolbar each time.
        binding.toolbar.removeAllViews();
        binding.toolbar.addView(toolbar);
        binding.toolbar.setVisibility(View.VISIBLE);
        currentLayout = toolbar;
    }

    /**
     * Method to show rename dialog
     *
     * @param design original design object
     */
    public void showRenameDialog(Design design)
    {
        // Multi-line input, limited to 25 characters, with its positive button labelled save.
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle(getString(R.string.rename_project));
        dialog.setTitle(design.getName());
        dialog.setHint(getString(R.string.save));
        dialog.setMultiLine(true);
        dialog.setPositiveListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int id)
            {
                String name = dialog.getInputText();
                // An empty name is ignored and no request is sent.
                if (!TextUtils.isEmpty(name))
                {
                    activity.showDefaultLoadingDialog(false);
                    designViewModel.updateDesign(design, name, b -> onRenameResponse(design, name, b), e -> onRenameError(e));

                }
            }

            private void onRenameResponse(Design design, String name, Base base)
            {
                activity.dismissLoadingDialog();
                if (base.getStatusCode() == 2000)
                {
                    // The name is updated both in the view model and on the Design object the
                    // cards are tagged with, then the sheet title and every card are refreshed.
                    designViewModel.applyNewName(design, name);
                    design.setName(name);
                    optionsDialog.setMessage(design.getName());
                    adapter.notifyDataSetChanged();
                }
                else
                    activity.showErrorMessage(getString(R.string.something_went_wrong));
            }

            private void onRenameError(VolleyError e)
            {
                activity.dismissLoadingDialog();
                activity.showErrorMessage(getString(R.string.something_went_wrong));
            }
        });
        dialog.setMaxLength(25);
        dialog.focusInputDelayed();
        dialog.show(getChildFragmentManager(), TextInputDialog.class.getName());
    }

    /**
     * This method is to save downloaded fonts information for further use
     *
     * @param fontObj selected font object
     */
    public void saveDownloadedFont(FontClass fontObj)
    {
        // Downloaded fonts are stored as one JSON document under a single preference key.
        String fontList = PrefsHelper.getStringPref(PhotoApplication.getInstance2(), "PREFERENCE_FONT_DOWNLOADED_CONFIG");
        DownloadedFontJsonData fontData;
        // A missing or empty preference starts a new, empty font list.
        if (!TextUtils.isEmpty(fontList))
        {
            fontData = new Gson().fromJson(fontList, DownloadedFontJsonData.class);
        }
        else
        {
            fontData = new DownloadedFontJsonData();
            fontData.setFonts(new ArrayList<>());
        }

        int found = 0;
        for (FontClass item : fontData.getFonts())
        {
            if (item.getName().equals(fontObj.getName()))
            {
                found++;
                break;
            }
        }

        // A font is added only when no stored font has its name, so saving the same font again
        // leaves the list unchanged.
        if (found == 0)
        {
            fontData.getFonts().add(fontObj);
        }

        // Gson's excludeFieldsWithModifiers replaces its default exclusions, so static and
        // protected fields are left out of the stored JSON while transient fields are written.
        String gsonString = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create().toJson(fontData);
        PrefsHelper.putStringPref(PhotoApplication.getInstance2(), "PREFERENCE_FONT_DOWNLOADED_CONFIG", gsonString);
    }

    @Override
    public void onRefresh()
    {
        // Set before the load calls below, which receive it.
        isFetching = true;

        // A new two-column vertical layout manager is installed on each refresh.
        binding.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // ViewModelProvider scoped to this fragment returns the same DesignViewModel on later
        // calls, so loaded designs stay in one instance.
        designViewModel = new ViewModelProvider(this).get(DesignViewModel.class);
        binding.toolbar.setContentInsetsAbsolute(0, 0);

        // "param1" equal to "all", ignoring case, loads every design; any other value is passed to
        // loadFolderAssets.
        if (getArguments().getString("param1").equalsIgnoreCase("all"))
        {
            designViewModel.loadDesigns(activity, isFetching);
        }
        else
        {
            designViewModel.loadFolderAssets(activity, getArguments().getString("param1"), isFetching);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the options button is handled; the card's own click goes through DesignViewHolder.
        if (v.getId() == R.id.moreOptions)
        {
            // An open sheet is closed before its field is replaced, so only one is on screen.
            if (optionsDialog != null && optionsDialog.isShowing())
            {
                optionsDialog.dismiss();
            }
            Design model = (Design) v.getTag();
            optionsDialog = new SyncBottomSheet(activity, model.getName(), false, option -> onOptionSelected(model, option));
            // The sheet is interactive only for a logged-in user.
            optionsDialog.setInteractive(LoginManager.getInstance().isLoggedIn());
            optionsDialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        binding = SyncDesignBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();
        // The empty state starts off and isInitialLoad blocks tab reloads until setupAdapter runs.
        binding.setListener(this);
        binding.setEnabled(false);
        isInitialLoad = true;
        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Loaded designs are cleared because onDesignsLoaded appends, and onResume reloads from
        // the start.
        designViewModel.clearDesigns();
        // Removing both observers here stops pages delivered while paused from reaching this
        // fragment.
        designViewModel.getDesignPage().removeObservers(getViewLifecycleOwner());
        designViewModel.getFetchStatus().removeObservers(getViewLifecycleOwner());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Order matters: onRefresh creates the view model that setupAdapter reads and observes, so
        // calling setupAdapter first on the first resume would use a null view model.
        isFetching = true;
        onRefresh();
        setupToolbar();
        setupAdapter();

    }

    @Override
    public void onTabSelected(int tabPosition)
    {
        // A reload is skipped during a fetch, while isInitialLoad holds, or when no designs are
        // loaded; the swipe spinner is stopped instead.
        if ((isFetching || isInitialLoad) || designViewModel.getDesignCount() <= 0)
        {
            if (binding.recyclerView != null)
                binding.recyclerView.stopRefreshing();
        }
        else
        {
            // Marks this as a tab-triggered load, so the footer spinner shows instead of the
            // loading dialog.
            isRefreshing = true;
            if (getArguments().getString("param1").equalsIgnoreCase("all"))
            {
                designViewModel.loadDesigns(activity, isFetching);
            }
            else
            {
                designViewModel.loadFolderAssets(activity, getArguments().getString("param1"), isFetching);
            }
        }
    }

    /**
     * view holder class for progress loader
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder
    {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView)
        {
            super(itemView);
            // The footer's spinner, shown or hidden in bindViewHolder by isRefreshing.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}

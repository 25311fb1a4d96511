/*
 * Builds the home screen as one vertical list whose rows are chosen by position: tool-category
 * rows up to ToolsUtils' last category index, then template-product sections once they arrive,
 * then a banner row and an app-promotion row. onCreateView inflates everything once and keeps
 * rootView for later calls, starts the network requests, shows or hides the premium strip and
 * routes any pending deeplink to a picker or tool. Images picked in the gallery come back through
 * the ImageLoadCallback methods, which store a bitmap or resolve a file path and open the
 * activity's filter screen. While the fragment is resumed, a repeating handler tick raises
 * animationFloat, and the portrait and product rows use it to run their looping preview animations
 * on the fragment-level fields animationProgress and animateForward.
 */
package com.altarel.photo.filter.editor.fragments;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.CountedAdapter;
import app.analytics.AnalyticsTracker;
import callback.AttachListener;
import app.callback.ImageLoadCallback;
import app.callback.ViewHolderAdapter;
import common.CameraPermissionEvent;
import app.auth.DocumentFileUtils;
import app.auth.EventBusHelper;
import app.auth.PurchaseChangeEvent;
import app.databinding.LantaniaHomepageBinding;
import app.databinding.DiscoverBinding;
import app.databinding.HomeAppPromotionBinding;
import app.databinding.HomeDiscoverBinding;
import app.databinding.LayoutHomeRecentBinding;
import app.databinding.PortraitHomepageBinding;
import app.databinding.PortraitHomepageBinding2;
import app.databinding.PremiumHomeBinding;
import app.databinding.SplashEditBinding;
import app.databinding.SplashTrendingBinding;
import app.databinding.TemplateCategoriesHomeBinding;
import app.databinding.TemplateHomeItemBinding;
import app.databinding.RalnonixItemHomeBinding;
import app.databinding.TrendingToolsBinding;
import app.design.TemplateFeeds;
import app.lantania.export.FilterResources;
import app.filters.PortraitEditFragment;
import app.filters.PortraitFragment;
import template.TemplateSectionHolder;
import template.TemplateStickerHolder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.CrossPromotionActivity;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.managers.DeeplinkManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.Banner;
import com.altarel.photo.filter.editor.models.HomeCards;
import com.altarel.photo.filter.editor.models.HomePageTemplateProductsModel;
import com.altarel.photo.filter.editor.models.Link;
import com.altarel.photo.filter.editor.protools.LantaNiaFragment;
import com.altarel.photo.filter.editor.scalablevideo.ScalableVideoView;
import com.altarel.photo.filter.editor.template.observables.LightxObservableFloat;
import com.altarel.photo.filter.editor.util.DrawerMenu;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.ToolsUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.GalleryScrollView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is itself the Volley listener and error listener, the click listener for header,
 * premium, banner and promotion buttons, the gallery result callback, the main list's
 * ViewHolderAdapter and the pull-to-refresh listener, so each of those paths ends in a method of
 * this class.
 */
public class HomeFragment extends ToolFragment implements com.android.volley.Response.Listener, com.android.volley.Response.ErrorListener, View.OnClickListener, ImageLoadCallback, ViewHolderAdapter, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Root layout binding. Besides holding the views, a non-null value marks that onCreateView has
     * built the screen; onResume, onReselected and onDataChanged check it before touching views.
     */
    private SplashEditBinding homeBinding;
    /**
     * Recent-photos header, inflated once in onCreateView and handed to PromoViewHolder for view
     * type 3, so that single layout is reused rather than inflated per holder.
     */
    private LayoutHomeRecentBinding headerBinding;
    private PremiumHomeBinding premiumBinding;

    /**
     * Main list adapter; its count comes from countAdapterItems and is reset when template
     * sections arrive.
     */
    private CountedAdapter adapter;
    /**
     * The two fixed rows after the template sections (banner row, then promotion row);
     * countAdapterItems adds them and getItemViewType subtracts them to find those rows.
     */
    private int headerOffset = 2;

    /**
     * Last banner-cards response, kept after banners not meant for the current user type have been
     * removed in onResponse.
     */
    private HomeCards homeCards;
    /**
     * Banners shown by the horizontal strip in the banner row; set by the loadBanners response and
     * read at bind time by setupBannerList's adapter.
     */
    private List<Banner> banners;
    /**
     * Null until the template-products response arrives; while null, countAdapterItems adds no
     * section rows.
     */
    private HomePageTemplateProductsModel templateProducts;
    /**
     * True for 2 seconds after the first back press; a second press inside that window finishes
     * the activity.
     */
    private boolean backPressed;
    /**
     * Set only by a successful pull-to-refresh start; the first response or error after it stops
     * the spinner and clears the flag. It is also passed to TemplateFeeds.loadEmptyFeed.
     */
    private boolean refreshPending;
    /**
     * Set in onResume and cleared in onPause; scheduleAnimationTick stops re-posting itself once
     * this is false.
     */
    private boolean resumed;
    /**
     * Direction of the shared portrait animation: true while animationProgress falls toward 0,
     * false while it rises back to 1. PortraitToolViewHolder also reads it to pick its easing
     * curve.
     */
    private boolean animateForward = true;

    /**
     * Created in onCreateView on the thread that runs it, and used for the delayed deeplink start,
     * the animation ticks and the delayed separator reveal.
     */
    private Handler handler;
    /**
     * Counter that scheduleAnimationTick raises by 1 on each tick; the portrait and product
     * holders register property-changed callbacks on it, so each tick runs their animation step.
     */
    private LightxObservableFloat animationFloat;

    /**
     * Shared portrait animation position, moved by 0.01 per tick between 0 and 1. It starts at 1,
     * and scheduleAnimationTick waits 1000 ms instead of 20 ms while it is exactly 1, which gives
     * a pause at the resting end. Since the clamp sets it back to exactly 1, the equality test
     * holds at each return.
     */
    private float animationProgress = 1;

    /**
     * Click handler for the portrait section's title and image; either view-all id opens
     * PortraitFragment, other ids do nothing.
     */
    private View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_see_all:
                case R.id.tv_view_all:
                    PortraitFragment portraitFragment = new PortraitFragment();
                    activity.attachFragment(portraitFragment);
                    break;
            }
        }
    };

    @Override
    public String getScreenName2() {
        return "HomeEditScreen";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container,  null);

        if (rootView == null) {
            // The count is read before it is stored incremented below, so sessionCount holds the
            // number of earlier sessions: a stored 4 gives sessionCount 4 and writes 5.
            BaseApplication.sessionCount = PrefsHelper.getIntPref(activity, "PREEF_SESSION", 0);
            homeBinding = SplashEditBinding.inflate(inflater);
            headerBinding = LayoutHomeRecentBinding.inflate(inflater);
            headerBinding.tvAllPhotos.setOnClickListener(this);
            headerBinding.enableLibAccess.setOnClickListener(this);

            homeBinding.recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            adapter = new CountedAdapter();
            // Passing this makes the adapter call back into this fragment's getItemViewType,
            // createViewHolder and bindViewHolder. The first count has no template sections
            // because templateProducts is still null.
            adapter.setData(countAdapterItems(), this);
            homeBinding.recyclerView.setAdapter(adapter);
            homeBinding.recyclerView.setOnRefreshListener(this);
            rootView = homeBinding.getRoot();

            // Starts both the banner-cards request and the template feed request; their results
            // arrive later in onResponse.
            fetchHomeCards();

            premiumBinding = PremiumHomeBinding.inflate(inflater);
            premiumBinding.imgCross.setOnClickListener(this);
            // The strip is shown only for users without a purchase while the application's editing
            // flag is false; closing it with imgCross sets that flag, so later builds keep it
            // hidden while the flag stays set.
            if(!PurchaseManager.getInstance().hasPurchased() && !PhotoApplication.getInstance2().isEditing()){
                homeBinding.premiumLayout.addView(premiumBinding.getRoot());
                premiumBinding.llLayout.setOnClickListener(this);
                if (PurchaseManager.getInstance().isPromotionAvailable()){
                    PrefsHelper.getStringPref(getActivity(), "PREF_PURCHASE_FREE_TRIAL_DAYS");
                    premiumBinding.text.setText(activity.getResources().getString(R.string.string_continue_with));
                    premiumBinding.subtext.setText(R.string.trial_join_lightx_pro);
                }else{
                    premiumBinding.text.setText(R.string.get_lightx_pro);
                    premiumBinding.subtext.setText(R.string.unlimited_access);
                }
            }else {
                homeBinding.premiumLayout.removeAllViews();
            }

            // Stores the incremented session count read at the top of this branch.
            PrefsHelper.putIntPref(activity, "PREEF_SESSION", BaseApplication.sessionCount + 1);

            // A value of -1 means no tool deeplink; anything else picks the tool to open straight
            // away.
            int deeplinkId = DeeplinkManager.getInstance().getToolId(activity);
            handler = new Handler();
            animationFloat = new LightxObservableFloat(handler);
            if (deeplinkId != -1) {
                switch (deeplinkId) {
                    case R.id.drawer_ralnonix:
                        // Starts the cutout tool 250 ms later and clears the deeplink only inside
                        // that delayed run.
                        handler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.initCutoutRalnonix();
                                        DeeplinkManager.getInstance().clearDeeplink();
                                    }
                                },
                                250
                        );
                        break;
                    case R.id.drawer_lightx_plus:
                        // The deeplink is not cleared here, because the picker callback reads the
                        // tool id from it when building LantaNiaFragment.
                        openLantaniaPicker();
                        break;
                    case R.id.drawer_portrait:
                        // The deeplink's entity id is looked up as a tool name; openPortraitTool
                        // then maps that tool's view id to a portrait type, falling back to EDITOR
                        // for ids it does not list.
                        openPortraitTool(ToolsUtils.getInstance().getToolByName(DeeplinkManager.getInstance().getEntityId()));
                        DeeplinkManager.getInstance().clearDeeplink();
                        break;
                    default:
                        // Any other tool id opens the gallery with the generic new-edit item.
                        // Because its id is trending_tools_new, a uri result is applied with the
                        // deeplink's tool id (see openGalleryForTool), and applyFilePath clears
                        // the deeplink after use.
                        openGalleryForTool(new DrawerMenu.DrawerItem(
                                R.id.trending_tools_new,
                                R.string.string_edit,
                                R.drawable.ic_add_plus_hometool,
                                R.string.ga_string_edit
                        ));
                        break;
                }
            } else {
                // A page link (feedback, rate, share, video tutorials) opens its page.
                DeeplinkManager.getInstance().openDeeplink(activity);
            }
        } else {
            // The cached view may still be attached to the container of an earlier creation and
            // must be removed before it is returned again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        activity.showLeftDrawerFragment();
        // The ad view is hidden on this screen whenever the view is created or reused.
        if (getAdView() != null) {
            getAdView().setVisibility(View.GONE);
        }
        FilterResources.init(activity);
        return rootView;
    }

    /**
     * Starts the animation loop 200 ms after resuming, and only once the layout exists; onPause
     * clears resumed, which ends the loop at its next tick.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (homeBinding != null) {
            resumed = true;
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            scheduleAnimationTick();
                        }
                    },
                    200
            );
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reselecting the home tab scrolls the list back to the top when the view exists.
     */
    @Override
    public void onReselected() {
        super.onReselected();
        if (!isDetached() && homeBinding != null) {
            homeBinding.recyclerView.scrollToTop();
        }
    }

    /**
     * Reuses the purchase event handler, so a purchase update triggers the same card refetch as a
     * PurchaseChangeEvent from the event bus.
     */
    @Override
    public void onPurchaseUpdated() {
        super.onPurchaseUpdated();
        purchaseFinished(new PurchaseChangeEvent());
    }

    /**
     * Ignores uris that DeeplinkManager rejects. Template links carry the template id after the
     * fixed prefix: prefix plus "42" gives id "42", which opens HomeFragment2 with the template
     * drawer id. Otherwise, a pending tool deeplink opens the gallery with this fragment as
     * callback, and any other valid link is opened as a page.
     */
    private void handleDeeplink(String uri) {
        if (DeeplinkManager.getInstance().isValidDeeplink(Uri.parse(uri))) {
            if (uri.contains("http://photo.example/template/")) {
                String id = uri.substring("http://photo.example/template/".length());
                HomeFragment2 fragment = new HomeFragment2();
                Bundle bundle = new Bundle();
                bundle.putString("param", id);
                // The drawer id is stored as its decimal string, not as an int.
                bundle.putString("param1", String.valueOf(R.id.drawer_template));
                fragment.setArguments(bundle);
                activity.onFragmentEvent(fragment, HomeFragment2.class.getName(), true);
                DeeplinkManager.getInstance().clearDeeplink();
            } else if (DeeplinkManager.getInstance().getToolId(activity) != -1 || DeeplinkManager.getInstance().hasPendingDeeplink()) {
                activity.openGallery(this, GalleryActivity.PAGE.GALLERY);
            } else {
                DeeplinkManager.getInstance().openDeeplink(activity);
            }
        }
    }

    /**
     * Stores the captured bitmap globally and opens the filter screen without a uri, using the
     * deeplink's tool id.
     */
    public void onBitmapCaptured(Bitmap bitmap, boolean isNewCapture) {
        BaseApplication.getInstance().setCurrentBitmap(bitmap);
        activity.showFilterFragment(null, DeeplinkManager.getInstance().getToolId(activity));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Event-bus delivery (camera permission, purchase change) is only active between onStart
        // and onStop.
        EventBusHelper.getInstance().registerSafely(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.getInstance().unregisterSafely(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops scheduleAnimationTick from posting further ticks.
        resumed = false;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Reached when this fragment itself is the gallery callback; the tool comes from the
        // deeplink.
        applyBitmapResult(bitmap, DeeplinkManager.getInstance().getToolId(activity));
    }

    @Override
    public void onPathSaved(String path) {
    }

    /**
     * Opens the gallery in LANTANIA tool mode. Only a non-null uri matters: the uri is not put
     * into the bundle, and FILTER_ID is the deeplink's tool id, the same value onCreateView
     * compares with -1, which is why that path leaves the deeplink uncleared.
     */
    private void openLantaniaPicker() {
        activity.openGalleryWithTool(new ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bm) {}

            @Override
            public void onUriSaved(Uri uri, String path) {
                if (uri != null) {
                    LantaNiaFragment fragment = new LantaNiaFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FILTER_ID", DeeplinkManager.getInstance().getToolId(activity));
                    fragment.setArguments(bundle);
                    activity.attachFragment(fragment);
                }
            }

            @Override
            public void onPathSaved(String path) {

            }
        }, GalleryActivity.PAGE.GALLERY, FilterCreater.TOOLS.LANTANIA);
    }

    /**
     * A bitmap result uses the tapped tool's id directly. A uri result is resolved to a file path
     * first, and the generic new-edit item takes the deeplink's tool id instead of its own.
     */
    private void openGalleryForTool(final DrawerMenu.DrawerItem tool) {
        activity.openGallery(new ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bm) {
                applyBitmapResult(bm, tool.viewId);
            }

            @Override
            public void onUriSaved(Uri uri, String path) {
                if (uri != null) {
                    String filePath = DocumentFileUtils.getPath(activity, uri);
                    int toolId = tool.viewId;
                    if (toolId == R.id.trending_tools_new) {
                        applyFilePath(filePath, DeeplinkManager.getInstance().getToolId(activity));
                    } else {
                        applyFilePath(filePath, toolId);
                    }
                }
            }

            @Override
            public void onPathSaved(String path) {

            }
        }, GalleryActivity.PAGE.GALLERY);
    }

    /**
     * The portrait type is derived from the tool's view id twice: once for the gallery mode and
     * once for the FILTER_ID argument of PortraitEditFragment, which also gets
     * PORTRAIT_CUTOUT_USED set to true.
     */
    private void openPortraitTool(final DrawerMenu.DrawerItem tool) {
        activity.openGalleryWithTool(new ImageLoadCallback() {
            @Override
            public void onUriSaved(Uri uri, String path) {
                if (uri != null) {
                    PortraitEditFragment fragment = new PortraitEditFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("FILTER_ID", getPortraitToolType(tool.viewId));
                    bundle.putSerializable("PORTRAIT_CUTOUT_USED", Boolean.TRUE);
                    fragment.setArguments(bundle);
                    activity.attachFragment(fragment);
                }
            }

            @Override
            public void onBitmapLoaded(Bitmap bm) {}

            @Override
            public void onPathSaved(String path) {

            }
        }, GalleryActivity.PAGE.GALLERY, getPortraitToolType(tool.viewId));
    }

    /**
     * Maps each portrait tool view id to its TOOLS value; any other id, including ones from
     * unrelated menus, yields EDITOR.
     */
    private FilterCreater.TOOLS getPortraitToolType(int toolId) {
        switch (toolId) {
            case R.id.portrait_tools_blend:
                return FilterCreater.TOOLS.P_BLEND;
            case R.id.portrait_tools_blur:
                return FilterCreater.TOOLS.P_BLUR;
            case R.id.portrait_tools_double_exposure:
                return FilterCreater.TOOLS.P_DOUBLE_EXP;
            case R.id.portrait_tools_remove_bg:
                return FilterCreater.TOOLS.P_REMOVE_BG;
            case R.id.portrait_tools_silhouette:
                return FilterCreater.TOOLS.P_SILLHOUETTE;
            case R.id.portrait_tools_video_bg:
                return FilterCreater.TOOLS.P_VIDEO_BG;
            default:
                return FilterCreater.TOOLS.EDITOR;
        }
    }

    /**
     * Gallery result when this fragment is the callback (All Photos, deeplink paths); the path
     * argument is not used and the uri is resolved to a file path instead.
     */
    @Override
    public void onUriSaved(Uri uri, String ignored) {
        if (uri != null) {
            applyFilePath(
                    DocumentFileUtils.getPath(activity, uri),
                    DeeplinkManager.getInstance().getToolId(activity)
            );
        }
    }

    /**
     * A captured uri goes straight to the filter screen with the deeplink's tool id; a null uri is
     * ignored.
     */
    public void onUriCaptured(Uri uri) {
        if (uri != null) {
            activity.showFilterFragment(uri, DeeplinkManager.getInstance().getToolId(activity));
        }
    }

    /**
     * A null bitmap is dropped without any message; otherwise it becomes the shared current bitmap
     * and the filter screen opens with no uri.
     */
    private void applyBitmapResult(Bitmap bitmap, int tool) {
        if (bitmap != null) {
            BaseApplication.getInstance().setCurrentBitmap(bitmap);
            activity.showFilterFragment(null, tool);
        }
    }

    private void applyUriResult(Uri uri, int tool) {
        // Clears the shared bitmap before passing the uri, so a bitmap stored by an earlier bitmap
        // result is not left set alongside this uri.
        BaseApplication.getInstance().setCurrentBitmap(null);
        activity.showFilterFragment(uri, tool);
    }

    /**
     * An empty or null path, for example when DocumentFileUtils cannot resolve the picked uri,
     * shows the loading error and stops. After dispatching, a pending deeplink is consumed: the
     * gallery scroll state is reset and the deeplink cleared.
     */
    private void applyFilePath(String path, int tool) {
        if (TextUtils.isEmpty(path)) {
            activity.showErrorResource(R.string.error_loading_media);
            return;
        }
        Uri uri = Uri.fromFile(new File(path));
        if (uri != null) {
            applyUriResult(uri, tool);
            if (DeeplinkManager.getInstance().hasPendingDeeplink()) {
                GalleryScrollView.getInstance(activity).reset();
                DeeplinkManager.getInstance().clearDeeplink();
            }
        }
    }

    /**
     * Without a network the spinner is stopped at once and refreshPending stays false; with one,
     * the flag is set before the request so the reply can stop the spinner.
     */
    @Override
    public void onRefresh() {
        if (Utils.isNetworkConnected()) {
            refreshPending = true;
            requestCardsRefresh();
        } else {
            homeBinding.recyclerView.stopRefreshing();
            activity.showGenericError();
        }
    }

    /**
     * Shared by the cards request and the template feed; nothing happens once the activity is no
     * longer active. Whichever reply comes first after a pull-to-refresh stops the spinner.
     */
    @Override
    public void onResponse(Object response) {
        if (activity.isActivityActive()) {
            if (refreshPending) {
                homeBinding.recyclerView.stopRefreshing();
                refreshPending = false;
            }
            if (response instanceof HomeCards) {
                HomeCards fetchedCards = (HomeCards) response;
                if (fetchedCards != null
                        && fetchedCards.getBanners() != null
                        && fetchedCards.getBanners().size() > 0) {

                    // Banners are kept when their user type matches the current one or is "all".
                    // The loop runs backwards so removals do not shift entries still to be
                    // visited: for a non-purchased user, [pro, all, nonpro] becomes [all, nonpro].
                    String userType = PurchaseManager.getInstance().hasPurchased() ? "pro" : "nonpro";

                    List<Banner> bannerList = fetchedCards.getBanners();
                    for (int i = bannerList.size() - 1; i >= 0; i--) {
                        Banner banner = bannerList.get(i);
                        if (!userType.equals(banner.getUserType())
                                && !"all".equals(banner.getUserType())) {
                            fetchedCards.getBanners().remove(banner);
                        }
                    }
                    // The filtered cards are stored even if every banner was removed; a response
                    // with no banners at all leaves the previous cards in place.
                    homeCards = fetchedCards;

                    countBanners();
                    // the cards' row alone: rebuilding every row drops a tool's tap under way
                    adapter.notifyItemChanged(countAdapterItems() - headerOffset);
                }
            } else if (response instanceof HomePageTemplateProductsModel) {
                this.templateProducts = (HomePageTemplateProductsModel) response;
                // Section rows change the total count, so the adapter count is reset rather than
                // one row refreshed.
                adapter.resetCount(countAdapterItems());
            }
        }
    }

    /**
     * A failed request only stops a running refresh spinner; the rows already shown stay as they
     * are.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (refreshPending) {
            homeBinding.recyclerView.stopRefreshing();
            refreshPending = false;
        }
    }

    /**
     * Loads the raw background clip into the view and re-runs this method whenever the view is
     * attached again, so playback restarts after a detach. Once prepared, the clip loops muted
     * through setVolume(0, 0). On IOException or IllegalStateException the error is printed and
     * the view is still made visible.
     */
    private void playBackgroundVideo(final ScalableVideoView videoView) {
        try {
            videoView.setRawData(R.raw.video_background);
            videoView.setVisibility(View.VISIBLE);
            videoView.setAtachlistener(
                    new AttachListener() {
                        @Override
                        public void onAttached() {
                            playBackgroundVideo(videoView);
                        }
                    }
            );
            videoView.prepare(
                    new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            try {
                                videoView.setVisibility(View.VISIBLE);
                                videoView.setLooping(true);
                                mediaPlayer.setVolume(0, 0);
                                videoView.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } catch (IOException e) {
            e.printStackTrace();
            videoView.setVisibility(View.VISIBLE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            videoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread; when permission is granted the camera capture starts with this
     * fragment passed in, and a denial does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cameraPermissionChanged(CameraPermissionEvent event) {
        if (event.isGranted()) {
            activity.captureImage(this);
        }
    }

    /**
     * One handler for the header, premium strip, banner buttons and app-promotion buttons,
     * dispatched on the clicked view's id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvAllPhotos:
                activity.openGallery(this, GalleryActivity.PAGE.GALLERY);
                break;
            case R.id.imgSwitchToPro:
            case R.id.imgPro:
                AnalyticsTracker.getInstance().logSimpleItem(activity.getResources().getString(R.string.ga_action_home_menu),
                        "Pro icon - Click");
                activity.startPurchaseIntent(
                        Constants.PurchaseIntentType.HOME_ICON
                );
                break;
            case R.id.enableLibAccess:
                activity.requestStoragePermission();
                break;
            case R.id.imgLeftMenu:
                AnalyticsTracker.getInstance().logSimpleItem(activity.getResources().getString(R.string.ga_action_home_menu),
                        activity.getResources().getString(R.string.ga_left_menu));
                activity.openLeftDrawer();
                break;
            case R.id.tv_read_more:
            case R.id.tv_try_now:
                // bindBanner stores the Link as the view's tag and the banner text under
                // tvCurrentViewTag. "in" links go through handleDeeplink, "out" links open an
                // external VIEW intent and are dropped if nothing can handle them, "inBrowser"
                // links open the in-app page with the banner text; other types only log the
                // analytics event, labelled like "Try - out".
                Link link = (Link) view.getTag();
                String viewTag = (String) view.getTag(R.id.tvCurrentViewTag);
                if (link != null) {
                    String type = link.getType();
                    AnalyticsTracker.getInstance().logItemWithType("ActionHomeDiscover", link.getUrl(),
                            (view.getId() == R.id.tv_try_now ? "Try" : "Read") + " - " + type);
                    if ("in".equals(type)) {
                        handleDeeplink(link.getUrl());
                    } else if ("out".equals(type)) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
                        } catch (ActivityNotFoundException ignore) {
                        }
                    } else if ("inBrowser".equals(type)) {
                        activity.openWebPageSettings(link.getUrl(), viewTag);
                    }
                }
                break;
            case R.id.imgCross:
                AnalyticsTracker.getInstance().logSimpleItem("ActionHomeMenu", "Close Premium -Click");
                // Removes the strip now and sets the editing flag that onCreateView checks, so the
                // strip is not added back on a later build.
                homeBinding.premiumLayout.removeAllViews();
                PhotoApplication.getInstance2().setEditing(true);
                break;
            case R.id.llLayout:
                AnalyticsTracker.getInstance().logSimpleItem(activity.getResources().getString(R.string.ga_action_home_menu),
                        "Pro Banner - Click");
                activity.startPurchaseIntent(
                        Constants.PurchaseIntentType.HOME_BOTTOM_BANNER);
                break;
            case R.id.tvGetStoryZ:
                // Installed companion app: launch it, or fall back to the promotion screen when it
                // has no launch intent. Not installed: log "Get" and show the promotion screen.
                if (Utils.isPackageInstalled(activity, "com.altarel.photo.filter.editor.storyz")) {
                    AnalyticsTracker.getInstance().
                            logItemWithType(activity.getResources().getString(R.string.ga_action_home_others),
                                    activity.getResources().getString(R.string.ga_storyz), "Open");
                    Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(
                            "com.altarel.photo.filter.editor.storyz");
                    if (launchIntent != null) {
                        activity.startActivity(launchIntent);
                    } else {
                        openCrossPromotion(R.id.drawer_animate_photo);
                    }
                } else {
                    AnalyticsTracker.getInstance().
                            logItemWithType(activity.getResources().getString(R.string.ga_action_home_others),
                                    activity.getResources().getString(R.string.ga_storyz), "Get");
                    openCrossPromotion(R.id.drawer_animate_photo);
                }
                break;
            case R.id.tvGetVmx:
                // Same flow for the video app, sending the promotion screen the video-editor
                // drawer id when the app is missing.
                if (Utils.isPackageInstalled(activity, "com.altarel.photo.filter.editor.videomix")) {
                    AnalyticsTracker.getInstance().
                            logItemWithType(activity.getResources().getString(R.string.ga_action_home_others),
                                    activity.getResources().getString(R.string.ga_vmx), "Open");
                    String packageName = "com.altarel.photo.filter.editor.videomix";
                    Intent launchIntent = activity.getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    activity.startActivity(launchIntent);
                } else {
                    AnalyticsTracker.getInstance().
                            logItemWithType(activity.getResources().getString(R.string.ga_action_home_others),
                                    activity.getResources().getString(R.string.ga_vmx), "Get");
                    openCrossPromotion(R.id.drawer_video_editor);
                }
                break;
        }
    }

    /**
     * Only the animate-photo drawer id selects the first promotion video; every other id gets the
     * second. The raw resource id travels as an int extra.
     */
    public void openCrossPromotion(int id) {
        int videoId = (id == R.id.drawer_animate_photo) ? R.raw.storyz_cross
                : R.raw.vmx_cross;
        Intent intent = new Intent(activity, CrossPromotionActivity.class);
        intent.putExtra("video_url_key", videoId);
        startActivity(intent);
    }

    private void requestCardsRefresh() {
        // This fragment is passed as listener and error listener, so the feed's results arrive in
        // onResponse and onErrorResponse.
        TemplateFeeds.loadEmptyFeed(refreshPending, this, this);
    }

    /**
     * Returns 0 when there are no cards or no banner list.
     */
    private int countBanners() {
        if (homeCards != null && homeCards.getBanners() != null) {
            return homeCards.getBanners().size();
        }
        return 0;
    }

    /**
     * Only a purchase causes a refetch, and that refetch filters banners for the "pro" user type.
     * The premium strip is removed in onDataChanged, not here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void purchaseFinished(PurchaseChangeEvent event) {
        if (PurchaseManager.getInstance().hasPurchased()) {
            fetchHomeCards();
        }
    }

    /**
     * Requests the banner cards and then the template feed; both replies come back to this
     * fragment's onResponse.
     */
    private void fetchHomeCards() {
        FeedRequestParams requestParams = new FeedRequestParams<>(
                ServerConfig.baseUrl() + "/engagement-1.0/banner/cards",
                HomeCards.class,
                this,
                this
        );
        FeedImageLoader.getInstance().requestFeed(requestParams);
        requestCardsRefresh();
    }

    /**
     * Rows are the categories 0 through the last category index, one per template section, then
     * the two fixed rows. With last index 2 and 3 sections: 2 + 1 + 2 + 3 = 8 rows.
     */
    private int countAdapterItems() {
        int count = ToolsUtils.getInstance().getLastCategoryIndex() + 1 + headerOffset;
        count += (templateProducts == null ? 0 : templateProducts.getSectionCount());
        return count;
    }

    /**
     * Base for the list's holders: it keeps the binding it was built from, subclasses cast
     * viewBinding back to their own binding type, and the fragment's bindViewHolder calls
     * bind(position) for holders it does not bind another way.
     */
    public abstract static class HomeViewHolder extends RecyclerView.ViewHolder {
        protected androidx.viewbinding.ViewBinding viewBinding;

        public HomeViewHolder(androidx.viewbinding.ViewBinding binding) {
            super(binding.getRoot());
            viewBinding = binding;
        }

        public abstract void bind(int position);
    }

    /**
     * Banner row holder; each bind calls loadBanners, which issues a fresh cards request and
     * rebuilds the horizontal strip when it answers.
     */
    public class TemplateViewHolder extends HomeViewHolder {

        public TemplateViewHolder(DiscoverBinding binding) {
            super(binding);
        }

        @Override
        public void bind(int position) {
            DiscoverBinding binding = (DiscoverBinding) viewBinding;
            loadBanners(binding);
        }
    }

    /**
     * App-promotion row. The info texts lose their line breaks, and each button reads "Open" or
     * "Get" by the same package check that onClick uses to choose between launching and promoting.
     */
    public class StoryzVmxViewHolder extends HomeViewHolder {

        public StoryzVmxViewHolder(HomeAppPromotionBinding binding) {
            super(binding);
        }

        @Override
        public void bind(int position) {
            HomeAppPromotionBinding binding = (HomeAppPromotionBinding) viewBinding;

            Resources resources = PhotoApplication.getInstance2().getResources();
            binding.tvSubTitleStoryZ.setText(resources.getString(R.string.string_storyz_info_text).
                    replace("\n", ""));
            binding.tvSubTitleVmx.setText(resources.getString(R.string.string_vmx_info_text).
                    replace("\n", ""));

            if (Utils.isPackageInstalled(activity, "com.altarel.photo.filter.editor.storyz")) {
                binding.tvGetStoryZ.setText(activity.getResources().getString(R.string.open));
            } else {
                binding.tvGetStoryZ.setText(activity.getResources().getString(R.string.string_get));
            }

            if (Utils.isPackageInstalled(activity, "com.altarel.photo.filter.editor.videomix")) {
                binding.tvGetVmx.setText(activity.getResources().getString(R.string.open));
            } else {
                binding.tvGetVmx.setText(activity.getResources().getString(R.string.string_get));
            }
        }
    }

    /**
     * Horizontal banner item, bound through bindBanner from setupBannerList; bind(position) has
     * nothing to do.
     */
    public class BannerViewHolder extends HomeViewHolder {

        public BannerViewHolder(HomeDiscoverBinding binding) {
            super(binding);
        }

        /**
         * For each link, "proButton" centers the feature text and adds no button; any other type
         * sets left gravity, "link" goes to the read-more button and all remaining types to the
         * try-now button. The last link processed decides the gravity, and a later link of the
         * same kind overwrites the text and tag of an earlier one. onClick reads the Link from the
         * tag.
         */
        public void bindBanner(Banner banner) {
            HomeDiscoverBinding binding = (HomeDiscoverBinding) viewBinding;
            loadUrlImage(banner.getImageUrl(), binding.bgDiscoverImg);

            List<Link> links = banner.getLinks();
            for (Link link : links) {
                TextView textView;
                String type = link.getType();
                if ("proButton".equals(type)) {
                    binding.featureText.setGravity(Gravity.CENTER_HORIZONTAL);
                    continue;
                } else {
                    binding.featureText.setGravity(Gravity.LEFT);
                    if ("link".equals(type)) {
                        textView = (links.size() > 1) ? binding.readMoreText : binding.readMoreText;
                    } else {
                        textView = binding.tryNowText;
                    }
                }
                textView.setText(link.getText());
                textView.setVisibility(View.VISIBLE);
                textView.setTag(link);
                textView.setTag(R.id.tvCurrentViewTag, banner.getText());
            }

            binding.featureText.setText(banner.getText());
            binding.readMoreText.setOnClickListener(HomeFragment.this);
            binding.tryNowText.setOnClickListener(HomeFragment.this);
        }

        @Override
        public void bind(int position) {
        }
    }

    /**
     * Editor tools row; the four-column grid and its adapter are built only on the first bind of
     * this holder, so later binds keep the tool list read at that time.
     */
    public class EditorSectionViewHolder extends HomeViewHolder {
        private CountedAdapter editorAdapter;
        private List<DrawerMenu.DrawerItem> editorTools;

        public EditorSectionViewHolder(TrendingToolsBinding binding) {
            super(binding);
        }

        @Override
        public void bind(int position) {
            TrendingToolsBinding binding = (TrendingToolsBinding) viewBinding;

            if (editorAdapter == null) {
                editorAdapter = new CountedAdapter();
                editorTools = ToolsUtils.getInstance().getEditorTools();
                binding.trendingToolsRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
                // A null tool list gives an empty grid instead of a failure.
                editorAdapter.setData(editorTools == null ? 0 : editorTools.size(),
                        new ViewHolderAdapter() {
                            @Override
                            public int getItemViewType(int position) {
                                return 0;
                            }

                            @Override
                            public void bindViewHolder(int position, RecyclerView.ViewHolder hViewHolder) {
                                EditorToolViewHolder holder = (EditorToolViewHolder)
                                        hViewHolder;
                                holder.bindEditorTool(editorTools.get(position));
                                holder.itemView.setTag(editorTools.get(position));
                            }

                            @Override
                            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                                EditorToolViewHolder holder = new EditorToolViewHolder
                                        (SplashTrendingBinding.inflate(LayoutInflater.from
                                                (activity)));
                                // The tool comes from the item view's tag set at bind time. The
                                // "more" item opens the activity's bottom sheet, which needs the
                                // activity to be a LightxActivity; every other tool opens the
                                // gallery for that tool.
                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DrawerMenu.DrawerItem tag = (DrawerMenu.DrawerItem) v
                                                .getTag();
                                        AnalyticsTracker.getInstance().
                                                logItemWithType(activity.getResources()
                                                        .getString(R.string.ga_action_home),
                                                        activity.getResources().
                                                                getString(tag.analyticsLabel),
                                                        activity.getResources()
                                                                .getString(R.string.ga_photo_editor));
                                        if (tag.viewId == R.id.trending_tools_more) {
                                            EditorBaseActivity activityLightx = activity;
                                            if (activityLightx != null) {
                                                ((LightxActivity) activityLightx).showBottomSheet();
                                            }
                                        } else {
                                            openGalleryForTool(tag);
                                        }
                                    }
                                });

                                return holder;
                            }
                        });
                binding.trendingToolsRecyclerView.setAdapter(editorAdapter);
                PrefsHelper.getIntPref(activity, "PREFF_HOME_TOOLBAR_COUNT", 0);
            }
        }
    }

    public class EditorToolViewHolder extends HomeViewHolder {

        public EditorToolViewHolder(SplashTrendingBinding binding) {
            super(binding);
        }

        /**
         * Tiles get a square background of (screen width − 104 dp) / 4 with 12 dp side margins,
         * and a 32 dp icon centered by equal margins. For a 1080 px screen where 104 dp is 312 px
         * and 32 dp is 96 px, the tile is 192 px and each icon margin (192 − 96) / 2 = 48 px. Only
         * the new-edit tool gets the special background.
         */
        public void bindEditorTool(DrawerMenu.DrawerItem tool) {
            SplashTrendingBinding binding = (SplashTrendingBinding) viewBinding;

            RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) binding.viewBg.getLayoutParams();
            ly.width = ly.height = (Utils.getScreenWidth(activity) - Utils.dpToPixelsApp(104))/4;
            ly.setMargins(activity.getResources()
                    .getDimensionPixelSize(R.dimen.dimen_12dp),0,activity.getResources()
                    .getDimensionPixelSize(R.dimen.dimen_12dp),0);
            binding.viewBg.setLayoutParams(ly);


            RelativeLayout.LayoutParams ly2 = (RelativeLayout.LayoutParams) binding.imgView.getLayoutParams();
            ly2.width = ly2.height = activity.getResources().getDimensionPixelSize(R.dimen
                    .dimen_32dp);
            int marginDif = ly.width - ly2.width;
            ly2.setMargins(marginDif/2,marginDif/2,marginDif/2,marginDif/2);
            binding.imgView.setLayoutParams(ly2);

            if (tool.viewId == R.id.trending_tools_new) {
                binding.viewBg.setBackgroundResource(R.drawable.ic_edit_background);
            }
            binding.imgView.setImageResource(tool.iconRes);
            binding.textView.setText(tool.titleRes);
            binding.getRoot().setTag(tool);
        }

        @Override
        public void bind(int position) {
        }
    }

    /**
     * Portrait section row; its constructor registers the callback that moves the shared animation
     * position once per tick.
     */
    public class PortraitSectionViewHolder extends HomeViewHolder {
        private CountedAdapter toolAdapter;
        private List<DrawerMenu.DrawerItem> portraitTools;

        public PortraitSectionViewHolder(PortraitHomepageBinding2 binding) {
            super(binding);
            animationFloat.addOnPropertyChangedCallback(
                    new Observable.OnPropertyChangedCallback() {
                        @Override
                        public void onPropertyChanged(Observable dataBindingObservable, int i) {
                            // Ping-pong between 0 and 1 in steps of 0.01: going forward from 0.005
                            // gives −0.005, which is clamped to 0 and reverses direction; going
                            // back past 1 is clamped to exactly 1, the value scheduleAnimationTick
                            // waits on.
                            if (animateForward) {
                                animationProgress -= 0.01f;
                                if (animationProgress < 0) {
                                    animationProgress = 0;
                                    animateForward = false;
                                }
                            } else {
                                animationProgress += 0.01f;
                                if (animationProgress > 1) {
                                    animationProgress = 1;
                                    animateForward = true;
                                }
                            }
                        }
                    }
            );
        }

        @Override
        public void bind(int position) {
            // The binding's editing variable receives isEnglish(). The title and image open
            // PortraitFragment, and the horizontal tool list is built only on the first bind of
            // this holder.
            PortraitHomepageBinding2 binding = (PortraitHomepageBinding2) viewBinding;
            binding.setEditing(PhotoApplication.getInstance2().isEnglish());
            binding.titleText.setOnClickListener(toolClickListener);
            binding.portraitImage.setOnClickListener(toolClickListener);
            if (toolAdapter == null) {
                toolAdapter = new CountedAdapter();
                portraitTools = ToolsUtils.getInstance().getPortraitTools();
                binding.toolsRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
                toolAdapter.setData(portraitTools.size(),
                        new ViewHolderAdapter() {
                            @Override
                            public int getItemViewType(int position) {
                                return 0;
                            }

                            @Override
                            public void bindViewHolder(int position, RecyclerView.ViewHolder hViewHolder) {
                                PortraitToolViewHolder holder = (PortraitToolViewHolder)
                                        hViewHolder;
                                // The last tool is flagged so bindPortraitTool gives it a 16 dp
                                // right margin.
                                holder.bindPortraitTool(portraitTools.get(position),
                                        position == portraitTools.size() - 1);
                                holder.itemView.setTag(portraitTools.get(position));
                            }

                            @Override
                            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                                PortraitToolViewHolder holder = new PortraitToolViewHolder
                                        (PortraitHomepageBinding.inflate(LayoutInflater.from
                                                (activity)));
                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The clicked tool comes from the tag set at bind time; it
                                        // is logged and then opened through openPortraitTool.
                                        DrawerMenu.DrawerItem tag = (DrawerMenu.DrawerItem) v
                                                .getTag();
                                        AnalyticsTracker.getInstance().
                                                logItemWithType(activity.getResources()
                                                        .getString(R.string.ga_action_home),
                                                        getResources().
                                                                getString(tag.analyticsLabel),
                                                        activity.getResources()
                                                                .getString(R.string.ga_portrait));
                                        openPortraitTool(tag);
                                    }
                                });
                                return holder;
                            }
                        });
                binding.toolsRecycler.setAdapter(toolAdapter);
            }
        }
    }

    /**
     * One portrait tool card. The image or video of the result is revealed over the tool's image,
     * driven by the shared animation callback registered in the constructor.
     */
    public class PortraitToolViewHolder extends HomeViewHolder {
        private PortraitHomepageBinding binding;

        public PortraitToolViewHolder(PortraitHomepageBinding binding) {
            super(binding);
            animationFloat.addOnPropertyChangedCallback(
                    new Observable.OnPropertyChangedCallback() {
                        @Override
                        public void onPropertyChanged(Observable dataBindingObservable, int i) {
                            updateCardAnimation();
                        }
                    }
            );
            // Shows the separator 200 ms after construction, but only if bindPortraitTool has set
            // binding by then; otherwise the separator keeps its layout visibility.
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (PortraitToolViewHolder.this.binding != null) {
                                PortraitToolViewHolder.this.binding.separatorView.setVisibility(View.VISIBLE);
                            }
                        }
                    },
                    200
            );
        }

        /**
         * Skips work until the binding exists and isReady() holds. Scale grows by at most 8%:
         * leftAnim 1 gives 1.08. The result views are clipped to width × rightAnim, never under 1
         * px, so the rect is never empty: width 400 and rightAnim 0.5 keep 200 px.
         */
        private void applyCardScale(PortraitHomepageBinding binding, float leftAnim, float rightAnim) {
            if (binding == null || !isReady()) {
                return;
            }
            final float maxScale = 0.08f;
            binding.portraitUpdateImage.setScaleX(1 + leftAnim * maxScale);
            binding.portraitUpdateVideo.setScaleY(1 + leftAnim * maxScale);
            binding.imgPortraitTool.setScaleX(1 + rightAnim * maxScale);
            binding.portraitUpdateImage.setClipBounds(
                    new Rect(
                            0,
                            0,
                            Math.max(1, (int) (binding.portraitUpdateImage.getWidth() * rightAnim)),
                            binding.portraitUpdateImage.getHeight()
                    )
            );
            binding.portraitUpdateVideo.setClipBounds(
                    new Rect(
                            0,
                            0,
                            Math.max(1, (int) (binding.portraitUpdateVideo.getWidth() * rightAnim)),
                            binding.portraitUpdateVideo.getHeight()
                    )
            );
            // The separator follows the clip edge. For the image case with width 400, 1 dp = 3 px,
            // rightAnim 0.25 and leftAnim 0.75: 403 × 0.25 − 400 × 0.06 / 2 = 100.75 − 12 = 88.75,
            // stored as 88. The video case divides the scale term by 10 instead of 2.
            if(binding.portraitUpdateImage.getVisibility() == View.GONE){
                int width = binding.portraitUpdateVideo.getWidth();

                int offset = width + activity.getResources()
                        .getDimensionPixelSize(R.dimen.dimen_1dp);
                binding.separatorView.setX(
                        offset * rightAnim -
                                width * (leftAnim * maxScale) / 10
                );
            }else {
                int width = binding.portraitUpdateImage.getWidth();

                int offset = width + activity.getResources()
                        .getDimensionPixelSize(R.dimen.dimen_1dp);
                binding.separatorView.setX(
                        (int) (
                                offset * rightAnim -
                                        width * (leftAnim * maxScale) / 2
                        )
                );
            }
        }

        /**
         * Picks the easing by the shared direction. At animationProgress 0.5 going forward, the
         * reveal is 1 − 0.5⁴ = 0.9375, so the right side gets 0.9375 and the left 0.0625. At the
         * resting value 1 the reveal is 1: the result is fully shown and nothing is scaled.
         */
        private void updateCardAnimation() {
            float revealProgress = animateForward ?
                    easeOutCubic(animationProgress) : easeInQuart(animationProgress);
            float leftProgress = 1 - revealProgress;
            float rightProgress = 1 - leftProgress;

            applyCardScale(binding, leftProgress, rightProgress);
        }

        /**
         * Keeps the binding for the animation callbacks. Cards are (screen width − 60 dp) / 2 wide
         * and 1.5 times as tall: a 1080 px screen where 60 dp is 180 px gives 450 × 675. The same
         * params object is set on all three views so they stay the same size.
         */
        public void bindPortraitTool(DrawerMenu.DrawerItem tool, boolean last) {
            binding = (PortraitHomepageBinding) viewBinding;

            LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) binding.llParent.getLayoutParams();
            if(par != null){
                int marginRight = last ? activity.getResources().
                        getDimensionPixelSize(R.dimen.dimen_16dp) : 0;
                par.rightMargin = marginRight;
                binding.llParent.setLayoutParams(par);
            }
            ViewGroup.LayoutParams ly = binding.imgPortraitTool.getLayoutParams();
            ly.width = (int)((Utils.getScreenWidth(activity) -
                    Utils.dpToPixelsApp(60))/2f);
            ly.height = (int)(ly.width * 1.5);

            binding.imgPortraitTool.setLayoutParams(ly);
            binding.portraitUpdateImage.setLayoutParams(ly);
            binding.portraitUpdateVideo.setLayoutParams(ly);

            // The video background tool shows the looping video and hides the still image; every
            // other tool does the reverse.
            binding.portraitUpdateImage.setVisibility
                    (tool.viewId == R.id.portrait_tools_video_bg ? View.GONE : View.VISIBLE);
            binding.portraitUpdateVideo.setVisibility
                    (tool.viewId == R.id.portrait_tools_video_bg ? View.VISIBLE : View.GONE);

            if (tool.viewId == R.id.portrait_tools_video_bg) {
                playBackgroundVideo(binding.portraitUpdateVideo);
                binding.portraitUpdateVideo.setVisibility(View.VISIBLE);
                binding.portraitUpdateImage.setVisibility(View.GONE);
            }
            // The separator is a 1 dp line as tall as the card.
            ViewGroup.LayoutParams lySeparator = binding.separatorView.getLayoutParams();
            lySeparator.height = ly.height;
            lySeparator.width = activity.getResources().getDimensionPixelSize(R.dimen.dimen_1dp);
            binding.separatorView.setLayoutParams(lySeparator);

            // The tool icon fills the base image and the tool's extra resource fills the overlaid
            // result image.
            loadResourceImage(tool.iconRes, binding.imgPortraitTool);
            loadResourceImage(tool.extraRes, binding.portraitUpdateImage);
            binding.tvPortraitToolName.setText(tool.titleRes);
            binding.getRoot().setTag(tool);
        }

        @Override
        public void bind(int position) {
        }
    }

    /**
     * Template product row whose three overlapped preview panels reveal each other in turn. The
     * constructor registers advanceAnimation on the shared tick.
     */
    public class ProductViewHolder extends HomeViewHolder {
        private RalnonixItemHomeBinding productBinding;
        /**
         * Direction of this holder's own animation: false while animationValue rises to 1, true
         * while it falls back to 0.
         */
        private boolean flipped = false;
        private float animationValue = 0;
        /**
         * Which pair of panels is animating: 0, 1 or 2, advanced at each end of the value's sweep
         * and wrapped back to 0 after 2.
         */
        private int animationStep = 0;

        public ProductViewHolder(RalnonixItemHomeBinding binding) {
            super(binding);
            this.productBinding = binding;
            animationFloat.addOnPropertyChangedCallback(
                    new Observable.OnPropertyChangedCallback() {
                        @Override
                        public void onPropertyChanged(Observable dataBindingObservable, int i) {
                            advanceAnimation();
                        }
                    }
            );
        }

        /**
         * Does nothing once the holder has no binding, the fragment is detached or isReady() is
         * false. The right panel grows to 1 + progress × 0.08 and is clipped to width × (1 −
         * progress), never under 1 px. The separator sits at that edge: right width 300, 1 dp = 3
         * px and progress 0.5 give 151.5 − 6 = 145.5, stored as 145.
         */
        private void applyPairScale(View left, View right, View separator, float progress) {
            if (viewBinding == null || isDetached() || !isReady()) {
                return;
            }
            final float maxScale = 0.08f;
            right.setScaleX(1 + progress * maxScale);
            right.setScaleY(1 + progress * maxScale);
            left.setScaleX(1 + (1 - progress) * maxScale);
            left.setScaleY(1 + (1 - progress) * maxScale);
            int nudge = right.getWidth() + activity.getResources()
                    .getDimensionPixelSize(R.dimen.dimen_1dp);
            right.setClipBounds(
                    new Rect(
                            0,
                            0,
                            Math.max(1, (int) (right.getWidth() * (1 - progress))),
                            right.getHeight()
                    )
            );
            separator
                    .setX(
                            (int) (
                                    nudge * (1 - progress) -
                                            right.getWidth() * (progress * maxScale) / 2
                            )
                    );
        }

        /**
         * Z-shuffles the three overlapped preview panels using {@link #animationStep} and then zooms the
         * two that are forming the current pair on top.
         */
        private void applyPairElevation(RalnonixItemHomeBinding binding, float progress) {
            if (binding == null || isDetached()) {
                return;
            }
            switch (animationStep) {
                case 0: {
                    binding.ralnonixScreen3.setElevation(0);
                    binding.ralnonixScreen1.setElevation(1);
                    binding.ralnonixScreen2.setElevation(2);
                    applyPairScale(binding.ralnonixScreen1, binding.ralnonixScreen2, binding.separatorView,
                            flipped ? 1 - progress : progress);
                    break;
                }
                case 1: {
                    binding.ralnonixScreen1.setElevation(0);
                    binding.ralnonixScreen2.setElevation(1);
                    binding.ralnonixScreen3.setElevation(2);
                    applyPairScale(binding.ralnonixScreen2, binding.ralnonixScreen3, binding.separatorView,
                            flipped ? 1 - progress : progress);
                    break;
                }
                case 2: {
                    // Final pair: panel 3 over panel 1; panel 2 drops behind.
                    binding.ralnonixScreen2.setElevation(0);
                    binding.ralnonixScreen1.setElevation(1);
                    binding.ralnonixScreen3.setElevation(2);
                    // The progress direction is inverted compared with the first two pairs, so
                    // this pair runs opposite to them within the same sweep.
                    applyPairScale(binding.ralnonixScreen1, binding.ralnonixScreen3, binding.separatorView,
                            flipped ? progress : 1 - progress);
                    break;
                }
            }
        }

        /**
         * Applies the frame for the current value before stepping it. At each end the value is
         * clamped, the direction flips and the step advances; after the third flip the step wraps
         * to 0, giving the cycle pair 1/2, pair 2/3, pair 1/3.
         */
        private void advanceAnimation() {
            float progress = 1 - (flipped ? easeOutCubic(animationValue) : easeInQuart(animationValue));
            applyPairElevation(productBinding, progress);
            if (flipped) {
                animationValue -= 0.01f;
                if (animationValue < 0) {
                    animationValue = 0;
                    flipped = false;
                    animationStep++;
                }
            } else {
                animationValue += 0.01f;
                if (animationValue > 1) {
                    animationValue = 1;
                    flipped = true;
                    animationStep++;
                }
            }
            if (animationStep == 3) {
                animationStep = 0;
            }
        }

        /**
         * Sets the section title and shows the pro label only for sections marked new.
         */
        public void bindTemplate(HomePageTemplateProductsModel.HomeSection templateItem) {
            RalnonixItemHomeBinding binding = (RalnonixItemHomeBinding) viewBinding;
            binding.tvTitle.setText(templateItem.getTitle());
            binding.textPro.setVisibility(templateItem.isNew() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void bind(int position) {
        }
    }

    /**
     * Lantania banner row; its image and click handler are set up in createViewHolder, so bind has
     * nothing to do.
     */
    public class LantaniaViewHolder extends HomeViewHolder {

        public LantaniaViewHolder(LantaniaHomepageBinding binding) {
            super(binding);
        }

        @Override
        public void bind(int position) {
        }
    }

    /**
     * Holder for category rows with no matching layout. It wraps a bare View, and the fragment's
     * bindViewHolder leaves it alone because it is not a HomeViewHolder.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
            ImageView imgView = (ImageView) view.findViewById(R.id.imgView);
            ImageView imageViewBlur = (ImageView) view.findViewById(R.id.imageViewBlur);
        }
    }

    /**
     * Wraps the shared header binding created in onCreateView.
     */
    public static class PromoViewHolder extends HomeViewHolder {
        public PromoViewHolder(LayoutHomeRecentBinding binding) {
            super(binding);
        }

        @Override
        public void bind(int position) {
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (position) {
            case 3:
                return new PromoViewHolder(headerBinding);
            case 4: {
                ProductViewHolder holder = new ProductViewHolder(RalnonixItemHomeBinding.inflate
                        (inflater));
                // Tapping a product row logs the event and starts the cutout tool, whatever
                // section it shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.getInstance().logItemWithType((activity.getResources()
                                        .getString(R.string.ga_action_home)),
                                activity.getResources().getString(R.string.ga_ralnonix),
                                activity.getResources().getString(R.string.ga_ralnonix));
                        activity.initCutoutRalnonix();
                    }
                });

                return holder;
            }
            case 5:
                return new TemplateViewHolder(DiscoverBinding.inflate(inflater));
            case 6:
                HomeAppPromotionBinding homeAppGetBinding = HomeAppPromotionBinding.inflate(inflater);
                homeAppGetBinding.tvGetStoryZ.setOnClickListener(this);
                homeAppGetBinding.tvGetVmx.setOnClickListener(this);
                return new StoryzVmxViewHolder(homeAppGetBinding);
            case 7: {
                return new TemplateSectionHolder(activity, TemplateCategoriesHomeBinding.inflate
                        (inflater));
            }
            case 8:
                return new TemplateStickerHolder(activity, TemplateHomeItemBinding.inflate(inflater));
            default: {
                // The Lantania banner is loaded once here, rounded by 12 dp, and its click opens
                // the Lantania gallery picker.
                if (ToolsUtils.getInstance().findCategoryIndex("lantania") == position) {
                    LantaniaHomepageBinding binding = LantaniaHomepageBinding.inflate(inflater);
                    LantaniaViewHolder holder = new LantaniaViewHolder(binding);
                    ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.img_lantaNia_banner);
                    loadRoundedResourceImage(R.drawable.img_lantania_banner_new, imageView,
                            activity.getResources().getDimensionPixelSize(R.dimen.dimen_12dp));

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsTracker.getInstance().logItemWithType((activity.getResources()
                                            .getString(R.string.ga_action_home)),
                                    activity.getResources().getString(R.string.ga_dark_room),
                                    activity.getResources().getString(R.string.ga_dark_room));
                            openLantaniaPicker();
                        }
                    });

                    return holder;
                } else if (ToolsUtils.getInstance().findCategoryIndex("editor") == position) {
                    return new EditorSectionViewHolder(TrendingToolsBinding.inflate(inflater));
                } else if (ToolsUtils.getInstance().findCategoryIndex("portrait") == position) {
                    return new PortraitSectionViewHolder(PortraitHomepageBinding2.inflate(inflater));
                } else
                {
                    return new EmptyViewHolder(new View(activity));
                }
                }
        }
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder hViewHolder) {
        // Template holders receive their section by position − last category index − 1: with last
        // index 2, position 4 is section 1, and it is flagged last when it equals the section
        // count − 1. Other HomeViewHolders get bind(position).
        if (hViewHolder instanceof TemplateSectionHolder) {
            int tPosition = position - ToolsUtils.getInstance().getLastCategoryIndex() - 1;
            ((TemplateSectionHolder) hViewHolder).bind(templateProducts.getSection(tPosition), templateProducts.getSections().size() - 1 == tPosition);
        } else if (hViewHolder instanceof ProductViewHolder) {
            int tPosition = position - ToolsUtils.getInstance().getLastCategoryIndex() - 1;
            ((ProductViewHolder) hViewHolder).bindTemplate(templateProducts.getSection(tPosition));
        } else if (hViewHolder instanceof TemplateStickerHolder) {
            int tPosition = position - ToolsUtils.getInstance().getLastCategoryIndex() - 1;
            ((TemplateStickerHolder) hViewHolder).bind(templateProducts.getSection(tPosition), templateProducts.getSections().size() - 1 == tPosition);
        } else if (hViewHolder instanceof HomeViewHolder) {
            ((HomeViewHolder) hViewHolder).bind(position);
        }
    }

    @Override
    public int getItemViewType(int itemPosition) {
        // With last index 2 and 3 sections (8 rows): positions 0–2 return their own index, 3–5
        // take the model's view type for sections 0–2, 6 returns 5 (banner row) and 7 returns 6
        // (promotion row).
        if (itemPosition <= ToolsUtils.getInstance().getLastCategoryIndex()) {
            return itemPosition;
        } else if (itemPosition < countAdapterItems() - headerOffset) {
            int tPosition = itemPosition - ToolsUtils.getInstance().getLastCategoryIndex() - 1;
            // The model's view type is matched against the fixed cases in createViewHolder.
            return templateProducts.getSectionViewType(tPosition);
        } else if (itemPosition == countAdapterItems() - headerOffset) {
            return 5;
        }
        return 6;
    }

    /**
     * Loads a drawable resource center-cropped, with a cross-fade.
     */
    private void loadResourceImage(int resId, ImageView imageView) {
        com.bumptech.glide.Glide.with(activity)
                .load(resId)
                .centerCrop()
                .apply(
                        new RequestOptions().
                                transform(
                                        new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop()))
                )
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * Same loading for an image URL.
     */
    private void loadUrlImage(String url, ImageView imageView) {
        com.bumptech.glide.Glide.with(activity)
                .load(url)
                .centerCrop()
                .apply(
                        new RequestOptions().
                                transform(
                                        new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop()))
                )
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * Decodes at screen width − 32 dp by half that width, center-cropped, then rounds the corners
     * by the given pixel radius: a 1080 px screen where 32 dp is 96 px loads 984 × 492.
     */
    private void loadRoundedResourceImage(int resId, ImageView imageView, int corner) {
        int width = Utils.getScreenWidth(activity) - Utils.dpToPixelsApp(32);
        int height = width / 2;
        com.bumptech.glide.Glide.with(activity)
                .load(resId)
                .centerCrop()
                .override(width, height)
                .apply(
                        new RequestOptions()
                                .transform(
                                        new com.bumptech.glide.load.MultiTransformation<>(
                                                new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(corner)
                                        )
                                )
                )
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * Shows the progress bar and requests the cards again for this row. The bar is hidden on any
     * response, before the activity check; a non-empty banner list replaces banners and rebuilds
     * the strip. These banners are taken as received, without the user-type filter used in
     * onResponse.
     */
    private void loadBanners(DiscoverBinding binding) {
        binding.progressBar.setVisibility(View.VISIBLE);
        {
            FeedRequestParams requestParams = new FeedRequestParams<>(ServerConfig.baseUrl() + "/engagement-1.0/banner/cards",
                    HomeCards.class, new com.android.volley.Response.Listener() {
                @Override
                public void onResponse(Object object) {
                    binding.progressBar.setVisibility(View.GONE);
                    if (activity.isActivityActive()) {
                        HomeCards fetchedCards = (HomeCards) object;
                        if (fetchedCards != null
                                && fetchedCards.getBanners() != null
                                && fetchedCards.getBanners().size() > 0) {
                            {
                                PurchaseManager.getInstance().hasPurchased();
                                banners = fetchedCards.getBanners();
                                setupBannerList(binding);
                            }

                        }
                    }
                }

            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            FeedImageLoader.getInstance().requestFeed(requestParams);
        }
    }

    /**
     * Builds a new horizontal adapter on each call. It reads the banners field at bind time, so a
     * later loadBanners response changes what newly bound items show. Item taps do nothing; the
     * read-more and try-now buttons handle links.
     */
    private void setupBannerList(DiscoverBinding binding) {
        CountedAdapter adapter = new CountedAdapter();
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter.setData(banners.size(), new ViewHolderAdapter() {
            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder hViewHolder) {
                BannerViewHolder holder = (BannerViewHolder) hViewHolder;
                Banner banner = banners.get(position);
                holder.bindBanner(banner);
                holder.itemView.setTag(banner);
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int position) {
                BannerViewHolder holder = new BannerViewHolder(HomeDiscoverBinding.inflate(LayoutInflater.from(activity)));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                return holder;
            }
        });
        binding.recyclerView.setAdapter(adapter);
    }

    /**
     * First press shows a hint and arms backPressed for 2000 ms; a second press within that time
     * finishes the activity.
     */
    @Override
    public void goBack() {
        if (backPressed) {
            activity.finish();
            return;
        }
        activity.showSnackbar(activity.getResources().getString(R.string.press_again_to_exit));
        backPressed = true;
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressed = false;
            }
        }, 2000);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // Once a purchase exists, the premium strip is removed when data changes.
        if(homeBinding != null && PurchaseManager.getInstance().hasPurchased()){
            homeBinding.premiumLayout.removeAllViews();
        }
    }

    public void applyChanges() {

    }

    public void discardChanges() {

    }

    /**
     * Each tick adds 1 to animationFloat, which runs the holders' callbacks, then posts the next
     * tick. The loop stops when there is no handler or the fragment is no longer resumed. The
     * delay is 1000 ms while animationProgress is exactly 1 and 20 ms otherwise, so with 0.01 per
     * tick a sweep across the range takes about 100 ticks.
     */
    private void scheduleAnimationTick() {
        if (handler == null || !resumed) {
            return;
        }
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        animationFloat.set(
                                animationFloat.get() + 1
                        );
                        scheduleAnimationTick();
                    }
                },
                animationProgress == 1? 1000:20
        );
    }

    /**
     * Returns value⁴: 0.5 gives 0.0625, so the curve starts slowly.
     */
    private float easeInQuart(float value) {
        return value * value * value * value;
    }

    /**
     * Computes (value − 1)³ × (1 − value) + 1, which equals 1 − (1 − value)⁴: 0.5 gives 0.9375 and
     * 1 gives 1.
     */
    private float easeOutCubic(float value) {
        float inverse = value - 1;
        return inverse * inverse * inverse * (1 - value) + 1;
    }
}

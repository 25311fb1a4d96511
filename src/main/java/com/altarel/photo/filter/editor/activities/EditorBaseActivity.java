/*
 * A base activity that routes between the editor's screens. It swaps fragments into the content
 * frame, drives the drawers, and starts child screens (gallery, crop, trimmer, cutout, stickers,
 * text, shapes, login, store, search) with fixed request codes, storing the matching callback in a
 * field so onActivityResult can hand the result back. A picked image flows openMediaFile →
 * routeMediaToEditor → loadScaledBitmap → ImageLoadListener → startCropWithMode → crop screen →
 * CropResultListener, and videos go through the trimmer and video crop first. Session counters in
 * preferences decide when pro, trial and email prompts appear. Between onStart and onStop it
 * receives device-limit events from the event bus.
 */
package com.altarel.photo.filter.editor.activities;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import drawable.LetterDrawable;
import app.auth.DeviceLimitEvent;
import app.auth.DeviceLinkDialog;
import app.auth.EventBusHelper;
import app.auth.LongCacheKey;
import app.auth.RequestSigner;
import app.callback.BitmapErrorCallback;
import app.callback.ImageLoadCallback;
import app.callback.IndexChangeCallback;
import app.callback.MetadataProcessor;
import app.action.CutoutLauncher;
import app.lantania.export.EditorController;
import app.design.CacheFiles;
import app.filters.EditorViewModel;
import app.export.ImageSaver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.blend.CropActivityBottom;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.lantania_video.VideoCropActivity;
import com.altarel.photo.filter.editor.lantania_video.VideoTrimmerActivity;
import com.altarel.photo.filter.editor.enums.LayerType;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.fragments.ContentFragment;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.HomeFragment2;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.BlurTransformation;
import com.altarel.photo.filter.editor.managers.DeeplinkManager;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.managers.FontManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.Categories;
import com.altarel.photo.filter.editor.models.Metadata;
import com.altarel.photo.filter.editor.models.PurchaseAllowed;
import com.altarel.photo.filter.editor.models.StickerMetadata;
import com.altarel.photo.filter.editor.models.TrimInfo;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.protools.LantaNiaFragment;
import com.altarel.photo.filter.editor.protools.models.Crop;
import com.altarel.photo.filter.editor.protools.view.CropActivity;
import com.altarel.photo.filter.editor.protools.view.CropView;
import com.altarel.photo.filter.editor.shape.activities.ShapeActivity;
import com.altarel.photo.filter.editor.text.EditTextActivity;
import com.altarel.photo.filter.editor.util.EditorActions;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.EmailUpdateDialog;
import com.altarel.photo.filter.editor.view.MessageDialog;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.Stickers;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * base activity will handle all tools and activities transition
 */
public abstract class EditorBaseActivity extends PhotoEditorBaseActivity {

    static {
        // Runs once when the class loads, before any subclass instance inflates a layout, turning
        // on AppCompat's support for vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected LayoutInflater layoutInflater;
    /**
     * Created by showLeftDrawerFragment and null until then, which is why updateFragmentState and
     * onResumeEditor check it first.
     */
    ContentFragment leftDrawerFragment;
    /**
     * Assigned in setContentView, and the drawer methods use it without a null check, so
     * setContentView must have run before any of them is called.
     */
    DrawerLayout drawerLayout;
    /**
     * Set by openMediaFile and by the trimmer result (1032). launchCropOrVideoCrop passes it as
     * EXTRA_VIDEO_PATH when the video crop screen starts.
     */
    private String pendingVideoPath;
    /**
     * Set by startCutoutActivity. It receives cutout results (2117) and also video-background
     * trimmer results (1032).
     */
    private ImageLoadCallback ralnonixCallback;
    /**
     * Receiver for crop results (1019). Each crop launch overwrites it, so only the latest caller
     * is answered.
     */
    private CropView.CropCallback cropCallback;
    /**
     * Stored by requireLogin only when a login screen must open, and answered from the 1009
     * result.
     */
    private LoginManager.LoginCallback loginCallback;
    /**
     * showInAppPopup uses this request code, and onActivityResult has no case for it, so its
     * result goes to the superclass's default handling.
     */
    public int inAppRequestCode = 1232;

    /**
     * Only a purchased user gets the preference set to 1. Otherwise the stored value is left as it
     * was.
     */
    public void enableHighResolutionOptions() {
        if (PurchaseManager.getInstance().hasPurchased()) {
            PrefsHelper.putIntPref(this, "pref_key_high_resolution_options", 1);
        }
    }

    /**
     * Builds a new ContentFragment on every call and replaces whatever the left drawer container
     * holds. The instance is kept so later state updates reach it.
     */
    public void showLeftDrawerFragment() {
        leftDrawerFragment = new ContentFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.llleft_drawer, leftDrawerFragment).commit();
    }

    /**
     * Shows a round letter avatar at once, then replaces it with the blurred image from url
     * through Glide when url is present and the activity is active. The letter drawable is also
     * Glide's error image. With a user logged in, the user's updated time becomes the cache
     * signature, so a changed updated time forces a fresh load even with DiskCacheStrategy.ALL.
     * Any exception is swallowed and leaves whatever the view shows.
     */
    public void loadProfileAvatar(ImageView iv, String name, String url, RequestListener<Drawable> requestListener) {
        String firstLetter = "U";
        try {
            // The first character is used only when name has at least two characters. Example:
            // "Al" gives "A", while "A" or an empty name keeps "U".
            if (!TextUtils.isEmpty(name) && name.length() > 1) {
                firstLetter = name.substring(0, 1);
            }
            LetterDrawable avatarLetterDrawable = LetterDrawable.builder().beginConfig().width(60).height(60).toUpperCase().endConfig().buildRound(firstLetter, getResources().getColor(R.color.colorAccent));
            iv.setImageDrawable(avatarLetterDrawable);
            // With no url the letter avatar stays in place, as the else branch sets it again.
            if (!TextUtils.isEmpty(url)) {
                if (isActivityActive()) {
                    if (LoginManager.getInstance().getUserInfo() != null) {
                        Glide.with(this).load(url)
                                .addListener(requestListener)
                                .apply(new RequestOptions()
                                        .transform(new BlurTransformation(this))
                                        .signature(new LongCacheKey(LoginManager.getInstance().getUserInfo().getUpdatedTime()))
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .error(avatarLetterDrawable)
                                        .placeholder(R.drawable.ic_profile)
                                )
                                .into(iv);

                    } else {
                        Glide.with(this).load(url)
                                .addListener(requestListener)
                                .apply(new RequestOptions()
                                        .transform(new BlurTransformation(this))
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .error(avatarLetterDrawable)
                                        .placeholder(R.drawable.ic_profile)
                                )
                                .into(iv);

                    }
                }
            } else {
                iv.setImageDrawable(avatarLetterDrawable);
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Runs when the purchase state changes (see onCreate), so the current fragment can reload its
     * content.
     */
    protected void refreshCurrentFragment() {
        if (fragment != null) {
            fragment.onDataChanged();
        }
    }

    public void openLeftDrawer() {
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.openDrawer(Gravity.START);
        }

    }

    /**
     * A non-null uri clears the application's current bitmap first. A null uri, as the empty-path
     * gallery result sends, keeps it.
     */
    public void showFilterFragment(Uri imageUri, int keyId) {
        if (imageUri != null) {
            PhotoApplication.getInstance2().setCurrentBitmap(null);
        }
        EditorFragment editorFragment = new EditorFragment();
        Bundle bundle = EditorFragment.newInstance(imageUri, -1);
        bundle.putBoolean("param", true);
        bundle.putInt("FILTER_ID", keyId);
        editorFragment.setArguments(bundle);
        // attachFragment replaces the content frame and puts the fragment on the back stack under
        // its class name. The back stack is not cleared.
        attachFragment(editorFragment);
    }


    /**
     * Passes toolSpecific to the drawer fragment, then refreshes the toolbars of an EditorFragment
     * or the purchase views of a HomeFragment2. Any other current fragment gets nothing.
     */
    public void updateFragmentState(boolean toolSpecific) {
        if (leftDrawerFragment != null) {
            leftDrawerFragment.setActiveState(toolSpecific);
        }
        if (null != fragment && fragment instanceof EditorFragment) {
            ((EditorFragment) fragment).refreshToolbars();
        } else if (null != fragment && fragment instanceof HomeFragment2) {
            ((HomeFragment2) fragment).refreshPurchaseVisibility();
        }
    }

    /**
     * attachFragment leaves this field alone, so the fragment that onActivityResult and the
     * dispatch methods reach is whatever was last stored here.
     */
    public void setCurrentFragment(ToolFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Applies to every drawer. Any non-negative value locks them closed and a negative value
     * unlocks them, for example 0 locks and -1 unlocks.
     */
    public void setDrawerLocked(int drawer) {
        if (drawer >= 0) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }


    /**
     * Closes open drawers, then starts the popup for a result under inAppRequestCode. bundleType
     * chooses the popup's view type.
     */
    public void showInAppPopup(int bundleType) {
        closeDrawers();
        Intent intent = new Intent(this, InAppPopupActivity.class);
        intent.putExtra("bundle_key_deeplink", R.id.InAppDialog);
        intent.putExtra("bundle_key_view_type", bundleType);
        startActivityForResult(intent, inAppRequestCode);
    }


    public boolean isEditorFragmentShown() {
        if (fragment instanceof EditorFragment) {
            return true;
        }
        return false;
    }


    /**
     * May be called from any thread, because the update is posted to the UI thread. It is dropped
     * when no loading dialog is showing or the dialog lacks the progress views. Example: 42 sets
     * the bar to 42 and the label to "42 %".
     */
    @Override
    public void updateProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    ProgressBar progressBar = (ProgressBar) loadingDialog.findViewById(R.id.percentProgress);
                    TextView progressCountView = (TextView) loadingDialog.findViewById(R.id.progress_count);
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                    if (progressCountView != null) {
                        progressCountView.setText(progress + " %");
                    }
                }
            }
        });
    }


    /**
     * Does nothing when the activity is inactive. Otherwise it posts through handler a step that
     * replaces any showing loading dialog with the export-progress layout. Only a video export can
     * be cancelled by the user, and exceptions while showing are swallowed.
     */
    public void showExportProgressDialog(final boolean isVideo) {
        if (isActivityActive()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        loadingDialog = new MessageDialog(
                                EditorBaseActivity.this, R.layout.pro_layout_export_dialog_progress);
                        loadingDialog.setCancelable(isVideo);
                        // Checked again because the activity may have stopped between posting and
                        // running.
                        if (isActivityActive() && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * The chosen backdrop returns under 1006 and reaches mediaCallback as a file uri built from
     * the sticker's image url.
     */
    public void openSocialBackdrop(ImageLoadCallback mediaCallback) {
        this.mediaCallback = mediaCallback;

        Intent intent = new Intent(this, ProductActivity.class);
        intent.putExtra("type", UrlTypes.TYPE.collection);
        intent.putExtra("drawer_id", R.id.drawer_social_backdrop);
        intent.putExtra("entity_id", DeeplinkManager.getInstance().getEntityId());
        startActivityForResult(intent, 1006);
    }

    /**
     * In legacy mode only the in-app notification popup is considered. Otherwise the email prompt
     * is decided first. Then, for a user who has not purchased and has network, products are
     * loaded, and the response may open a pro page if the activity is still active and the user
     * still has not purchased. Load errors are ignored.
     */
    protected void showProInterstitialIfEligible() {
        if (PhotoApplication.isLegacyMode) {
            showInAppNotificationIfAny();
        } else {
            final boolean shouldShowEmailPopup = showEmailPromptIfNeeded();
            if (!PurchaseManager.getInstance().hasPurchased() && Utils.isNetworkConnected()) {
                PurchaseManager.getInstance().loadProducts(this, new com.android.volley.Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        if (isActivityActive() && !PurchaseManager.getInstance().hasPurchased()) {
                            int lastShown = PrefsHelper.getIntPref(EditorBaseActivity.this, "PREFF_SESSION_COUNTER_LAST_PRO_SHOWN", -1);

                            // Eligible when nothing was stored (-1), when the session gap is even,
                            // or when it is over 2. Example: last shown at session 3 gives gap 1
                            // at session 4 (not eligible), gap 2 at session 5 (eligible) and gap 3
                            // at session 6 (eligible, over 2).
                            boolean eligibleToShow = lastShown == -1 || (BaseApplication.sessionCount - lastShown) % 2 == 0 || ((BaseApplication.sessionCount - lastShown) > 2);
                            // An email prompt scheduled during this same call blocks the pro page
                            // for the session.
                            if (shouldShowTrialPopup() && eligibleToShow && !shouldShowEmailPopup) {

                                // Session 1 is stored as 0 and any other session stores itself. So
                                // after session 1, session 2 has gap 2 and is eligible.
                                PrefsHelper.putIntPref(EditorBaseActivity.this, "PREFF_SESSION_COUNTER_LAST_PRO_SHOWN", BaseApplication.sessionCount != 1 ? BaseApplication.sessionCount : 0);

                                // The first eligible time (stored value -1) only records the
                                // counter and opens nothing, so the page first appears in a later
                                // session. The trial variant is chosen when a promotion is
                                // available.
                                if (lastShown != -1 && Utils.isNetworkConnected()) {
                                    openProTrialPage(PurchaseManager.getInstance().isPromotionAvailable() ? Constants.PurchaseIntentType.PRO_INTERSTITIAL_TRIAL : Constants.PurchaseIntentType.PRO_INTERSTITIAL);
                                }


                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
        }
    }

    /**
     * Only the session count decides the result: any positive count returns true and session 0
     * returns false.
     */
    private boolean shouldShowTrialPopup() {
        long lastTrialPopupTime = PrefsHelper.getLongPref(this, "PREFF_SESSION_TIME_LAST_TRIAL_POPUP_SHOWN", 0L);
        long diff = System.currentTimeMillis() - lastTrialPopupTime;
        TimeUnit.MILLISECONDS.toHours(diff);
        return BaseApplication.sessionCount > 0;
    }

    /**
     * Returns true when the email dialog was scheduled during this call, and the caller uses that
     * to hold back the pro page. Session 0 returns false at once, and only logged-in mobile-only
     * accounts are considered.
     */
    private boolean showEmailPromptIfNeeded() {
        if (BaseApplication.sessionCount == 0) {
            return false;
        }
        boolean shouldAskProFirst = false;

        int lastShown = PrefsHelper.getIntPref(this, "PREFF_SESSION_COUNTER_LAST_PRO_SHOWN", -1);
        if (LoginManager.getInstance().isLoggedIn() && (LoginManager.getInstance().getUserInfo().getUser() != null) && LoginManager.getInstance().getUserInfo().getUser().isMobileOnlyAccount()) {
            int lastEmailPromptTime = PrefsHelper.getIntPref(EditorBaseActivity.this, "PREFF_SESSION_COUNTER_LAST_EMAIL_SHOW", 0);

            // Shown when the gap since the last pro page is not a multiple of 3 (or the user has
            // purchased), the gap since the last email prompt is a multiple of 4, and legacy mode
            // is off. Example: session 8 with last pro 6 and last email 4 gives gaps 2 and 4, so
            // it shows. With no stored pro value (-1), session 8 gives gap 9, which blocks a user
            // who has not purchased.
            boolean shouldShow = ((BaseApplication.sessionCount - lastShown) % 3 != 0 || PurchaseManager.getInstance().hasPurchased())
                    && (BaseApplication.sessionCount - lastEmailPromptTime) % 4 == 0 && !PhotoApplication.isLegacyMode;

            if (shouldShow) {
                PrefsHelper.putIntPref(EditorBaseActivity.this, "PREFF_SESSION_COUNTER_LAST_EMAIL_SHOW", BaseApplication.sessionCount);

                shouldAskProFirst = true;
                // Delayed 500 ms and checked again. The dialog appears only if the user is still
                // logged in with an empty or null email, and it cannot be cancelled.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (LoginManager.getInstance().isLoggedIn() && (LoginManager.getInstance().getUserInfo().getUser() != null)) {
                            String email = LoginManager.getInstance().getUserInfo().getUser().getEmail();
                            if (email == null || email.equalsIgnoreCase("")) {
                                EmailUpdateDialog emailUpdateDialog = new EmailUpdateDialog(EditorBaseActivity.this);
                                emailUpdateDialog.setCancelable(false);
                                emailUpdateDialog.show();
                            }
                        }
                    }
                }, 500);

            }
        }


        return shouldAskProFirst;
    }

    /**
     * Runs once the user is logged in, at once if already. It asks the server whether this user
     * may subscribe. Subscription types 2, 3 or 4 together with existing premium access stop with
     * the already-subscribed message. Status 2000 launches the store billing flow for sku and
     * reports index 0 to productReadyCallback. Any other response only closes the loading dialog,
     * and a network error shows the generic error.
     */
    public void startSubscriptionPurchase(final String sku, final IndexChangeCallback productReadyCallback) {
        requireLogin(new LoginManager.LoginCallback() {
            @Override
            public void onUserLoaded(UserInfo userInfo) {
                showDefaultLoadingDialog(true);
                FeedRequestParams<PurchaseAllowed> params = new FeedRequestParams<>(ServerConfig.baseUrl() + "/andor-login-1.0/subscription/systemUserSubscription", PurchaseAllowed.class,
                        new Response.Listener<PurchaseAllowed>() {

                            @Override
                            public void onResponse(PurchaseAllowed response) {
                                dismissLoadingDialog();
                                if (response != null) {
                                    int purchaseType = response.getSystemUserSubscription();

                                    if (purchaseType == 2 || purchaseType == 3
                                            || purchaseType == 4) {
                                        if (LoginManager.getInstance().checkPremiumAccess()) {
                                            showErrorResource(R.string.ALREADY_SUBSCRIBED);
                                            return;
                                        }
                                    }
                                }
                                // Allowed: the store's purchase flow opens for the product.
                                if (response != null && response.getStatusCode() == 2000) {
                                    PurchaseManager.getInstance().getBillingLifecycle().launchBillingFlow(EditorBaseActivity.this, sku);
                                    if (productReadyCallback != null) {
                                        productReadyCallback.onIndexChangedTo(0);
                                    }
                                }

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoadingDialog();
                        showErrorResource(R.string.generic_error);
                    }
                });
                // Caching is off, so each attempt asks the server again. The cache key is a hash
                // of the user's system reference key, read through getUserInfo on the logged-in
                // path.
                params.setShouldCache(false);
                params.setCacheKey(RequestSigner.hashValue(LoginManager.getInstance().getUserInfo().getSystemRefKey()));
                FeedImageLoader.getInstance().requestFeed(params);

            }
        }, Constants.LoginIntentType.START_PURCHASE);

    }

    /**
     * A logged-in user's callback runs synchronously. Otherwise the callback is stored and
     * answered from the 1009 result, and a cancelled login that leaves no user reports
     * "Cancelled". A second call before that result replaces the stored callback.
     */
    public void requireLogin(final LoginManager.LoginCallback callback, Constants.LoginIntentType type) {
        if (LoginManager.getInstance().isLoggedIn()) {
            callback.onUserLoaded(LoginManager.getInstance().getUserInfo());
        } else {
            LoginManager.getInstance().setLoginIntent(type);
            loginCallback = callback;
            Intent login_activity = new Intent(this, LoginActivity.class);
            login_activity.putExtra("LOGIN_WITH_RESULT", true);//true-Login return result
            startActivityForResult(login_activity, 1009);
        }
    }

    @Override
    public void attachFragment(BaseFragment fragment) {
        onFragmentEvent(fragment, "", false);
    }

    /**
     * Either open side triggers DrawerLayout.closeDrawers, which closes every drawer.
     */
    public void closeDrawers() {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * An empty tag defaults to the fragment's class name. With isBackStack the whole back stack is
     * popped first, and the new fragment always goes onto the back stack under its tag. An
     * IllegalStateException from the transaction is printed, and the drawers close in every case.
     */
    @Override
    public void onFragmentEvent(BaseFragment fragment, String tag, boolean isBackStack) {
        if (TextUtils.isEmpty(tag)) {
            tag = fragment.getClass().getName();
        }

        try {
            // Popping after state is saved would throw, so in that case the old entries stay and
            // the new fragment is stacked on top.
            if (isBackStack && !getSupportFragmentManager().isStateSaved()) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment, tag);
            ft.addToBackStack(tag).commit();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        closeDrawers();
    }

    /**
     * Forwards to startCutoutActivity with mask generation off.
     */
    public void openRalnonixCutout(ImageLoadCallback callback, String entityId, boolean isForRalnonix, String maskPath, boolean isForRalnonixFilterOnly) {

        startCutoutActivity(callback, entityId, isForRalnonix, maskPath, isForRalnonixFilterOnly, false);

    }

    /**
     * The pick returns under 1008, where handleStickerResult loads the chosen image and hands it
     * to mediaCallback.
     */
    public void openPatternPicker(ImageLoadCallback callback, String entityId) {
        this.mediaCallback = callback;
        Intent intent = new Intent(this, ProductActivity.class);
        intent.putExtra("type", UrlTypes.TYPE.pattern);
        intent.putExtra("drawer_id", R.id.social_pattern);
        intent.putExtra("entity_id", entityId);
        startActivityForResult(intent, 1008);
    }

    /**
     * Stores callback as photoListener with metadata attached, so the 1015, 1003 and 1014 results
     * can update the same layer. STICKER, TEXT and SHAPE each start their screen, pass any
     * existing metadata as "param", and mark the current fragment busy, which requires that
     * fragment to be an EditorFragment for the cast. Other layer types leave the intent null, and
     * exceptions from starting are ignored.
     */
    public void openLayerEditor(LayerType layerType, Metadata metadata, MetadataProcessor callback) {
        photoListener = callback;
        callback.metadata = metadata;
        Intent intent = null;
        int requestCode = -1;
        switch (layerType) {
            case STICKER:
                intent = new Intent(this, ProductActivity.class);
                intent.putExtra("type", UrlTypes.TYPE.sticker);
                intent.putExtra("drawer_id", R.id.drawer_social_stickers);
                if(null!=metadata) {
                    intent.putExtra("param", metadata);
                }
                requestCode = 1015;
                ((EditorFragment) fragment).setBusy(true);
                break;

            case TEXT:
                intent = new Intent(this, EditTextActivity.class);
                if(null!=metadata) {
                    intent.putExtra("param", metadata);
                }
                requestCode = 1003;
                ((EditorFragment) fragment).setBusy(true);
                break;

            case SHAPE:
                intent = new Intent(this, ShapeActivity.class);
                if(null!=metadata) {
                    intent.putExtra("param", metadata);
                }
                requestCode = 1014;
                ((EditorFragment) fragment).setBusy(true);
                break;
        }
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception ignored) {

        }


    }

    /**
     * Loads imageUrl as a bitmap into the target only while the activity is active. A logged-in
     * user's updated time serves as the cache signature, as in loadProfileAvatar.
     */
    public void loadImageBitmap(String imageUrl, SimpleTarget<Bitmap> imageViewTarget) {
        if (isActivityActive()) {
            if (LoginManager.getInstance().getUserInfo() != null) {
                Glide.with(this)
                        .asBitmap()
                        .load(imageUrl)
                        .apply(new RequestOptions().signature(new LongCacheKey(LoginManager.getInstance().getUserInfo().getUpdatedTime())))
                        .into(imageViewTarget);

            } else {
                Glide.with(this)
                        .asBitmap()
                        .load(imageUrl)
                        .apply(new RequestOptions())
                        .into(imageViewTarget);

            }
        }
    }

    /**
     * The result returns under 2117 to ralnonixCallback. "param4" carries isForRalnonix,
     * while "is_for_ralnonix" carries the filter-only flag; the receiving screen reads these
     * keys.
     */
    public void startCutoutActivity(ImageLoadCallback callback, String entityId, boolean isForRalnonix, String maskPath, boolean isForRalnonixFilterOnly, boolean shouldGenerateMask) {
        // Overwrites any earlier cutout receiver. The 1032 video-background result also reports to
        // this field.
        this.ralnonixCallback = callback;
        dismissLoadingDialog();
        Intent intent = new Intent(this, CutoutOrOriginalActivity.class);
        intent.putExtra("param", entityId);
        intent.putExtra("param4", isForRalnonix);
        intent.putExtra("is_for_ralnonix", isForRalnonixFilterOnly);
        intent.putExtra("param_cutout_mask_path", maskPath);
        intent.putExtra("param_generate_mask", shouldGenerateMask);
        startActivityForResult(intent, 2117);
    }

    public void openGallery(ImageLoadCallback callback, GalleryActivity.PAGE entryType) {
        openGalleryWithTool(callback, entryType, FilterCreater.TOOLS.EDITOR);
    }

    /**
     * The sub-tool is always EDITOR from here, and only startGalleryActivity lets a caller choose
     * it.
     */
    public void openGalleryWithTool(ImageLoadCallback callback, GalleryActivity.PAGE entryType, FilterCreater.TOOLS tool) {
        startGalleryActivity(callback, entryType, tool, FilterCreater.TOOLS.EDITOR);
    }

    /**
     * The result returns under 1007, where the chosen search image is downloaded and given to
     * mediaCallback as a bitmap.
     */
    @Override
    public void openSearch(ImageLoadCallback callback) {
        this.mediaCallback = callback;
        startActivityForResult(new Intent(this, SearchActivity.class), 1007);
    }

    /**
     * A null page opens the GALLERY page. This stores the given callback, and the 1016 handling
     * depends on it: a non-null callback gets the picked file, while null sends the pick into the
     * editor.
     */
    public void startGalleryActivity(ImageLoadCallback callback, GalleryActivity.PAGE pageToOpen, FilterCreater.TOOLS tool, FilterCreater.TOOLS subTool) {
        this.mediaCallback = callback;
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("param", pageToOpen == null ? GalleryActivity.PAGE.GALLERY : pageToOpen);
        intent.putExtra("param2", tool);
        intent.putExtra("param3", subTool);
        startActivityForResult(intent, 1016);
    }

    /**
     * The store's result returns under 1013. Pattern stickers go to mediaCallback via
     * handleStickerResult and everything else goes to the current fragment.
     */
    @Override
    public void openStore(ImageLoadCallback callback) {
        this.mediaCallback = callback;
        Intent intent = new Intent(this, LightxFragmentActivity.class);
        intent.putExtra("bundle_key_deeplink", R.id.Store);
        startActivityForResult(intent, 1013);
    }

    /**
     * A null fragment returns null, while a non-null fragment that is not a ToolFragment makes the
     * cast throw.
     */
    public ToolFragment getToolFragment() {
        return (ToolFragment) fragment;
    }

    /**
     * Ignored unless an EditorFragment is current.
     */
    public void selectEditorTool(int toolIndex) {
        if (fragment instanceof EditorFragment) {
            ((EditorFragment) fragment).openTool(toolIndex);
        }
    }

    /**
     * Ignored unless an EditorFragment is current.
     */
    public void applyEditorAction(EditorActions.Action action) {
        if (fragment instanceof EditorFragment) {
            ((EditorFragment) fragment).applyToolAction(action);
        }
    }

    /**
     * A missing sticker does nothing. A sticker with an image url is downloaded, and when a frame
     * file for that url already exists in storage the callback gets that file's uri as "photo"
     * instead of the downloaded bitmap. A sticker without a url is decoded from the resource whose
     * id is getSize().
     */
    private void handleStickerResult(Intent data, final ImageLoadCallback callback) {
        final Sticker sticker = (Sticker) data.getSerializableExtra("SELECTED_STICKER");
        if (sticker != null) {
            if (!TextUtils.isEmpty(sticker.getImgUrl())) {
                loadStickerFromUrl(sticker.getImgUrl(), new BitmapErrorCallback() {
                    @Override
                    public void onBitmapResponse(Bitmap response) {
                        dismissLoadingDialog();
                        // prefer the cached frame file when it has been downloaded
                        File file = StoragePaths.getInstance().getFileForType(UrlTypes.TYPE.frame, sticker.getImgUrl());
                        if (file.exists()) {
                            if (callback != null) {
                                callback.onUriSaved(Uri.fromFile(file), "photo");
                                return;
                            }
                        }
                        if (callback != null) {
                            callback.onBitmapLoaded(response);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoadingDialog();
                    }
                });
            } else {
                // Decoded synchronously on the calling thread, with no loading dialog involved.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), sticker.getSize());
                if (callback != null) {
                    callback.onBitmapLoaded(bitmap);
                }
            }
        }
    }

    /**
     * A null uri is ignored. Lantania video (mediaType 1) and any video-background sub-tool go
     * through the trimmer (1032). Everything else is decoded as a scaled bitmap and then cropped
     * through ImageLoadListener.
     */
    private void routeMediaToEditor(Uri uri, FilterCreater.TOOLS tool, int mediaType, FilterCreater.TOOLS subType) {
        if (null == uri) {
            return;
        }
        // Example: LANTANIA with mediaType 0 takes the bitmap branch below, while any tool with
        // sub-type P_VIDEO_BG goes to the trimmer whatever its mediaType.
        if ((tool == FilterCreater.TOOLS.LANTANIA && mediaType == 1) || subType == FilterCreater.TOOLS.P_VIDEO_BG) {
            Intent intent = new Intent(this, VideoTrimmerActivity.class);
            intent.putExtra("EXTRA_VIDEO_PATH", uri.getPath());
            intent.putExtra("param1", false);
            intent.putExtra("EXTRA_TOOL", tool);
            intent.putExtra("EXTRA_TOOL_SUB_TYPE", subType);
            intent.putExtra("EXTRA_MEDIA_TYPE", mediaType);

            startActivityForResult(intent, 1032);

        } else {
            // The listener keeps tool, uri and mediaType for the crop step. false selects the
            // Glide load rather than the native decoder.
            loadScaledBitmap(uri, new ImageLoadListener(this, tool, uri, mediaType), false);
        }
    }


    /**
     * Dispatches on request code, and each case reads the receiver field stored when its screen
     * was started. Codes not listed go to the superclass. Most cases act only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 99:
                // Login result 99 goes to LoginManager whatever the result code.
                LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
                break;

            // Consumed here so it never reaches the superclass.
            case 10001:
                break;

            // OK and cancelled results are both passed to the current fragment unchanged, and
            // other result codes are dropped.
            case 1004:
                if (resultCode == Activity.RESULT_OK) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 1003://text
                // A new Metadata built from the returned text replaces the listener's and keeps
                // the edited layer's index when one was set (not -1). Without data, process
                // receives null metadata. A cancelled text screen runs onBackPressed on this
                // activity.
                if (resultCode == Activity.RESULT_OK) {
                    Metadata metadata = null;
                    if (photoListener != null) {
                        if (data != null) {
                            metadata = new Metadata();
                            metadata.setText((String) data.getSerializableExtra("param"));
                            if (photoListener.metadata != null && (photoListener.metadata.layerIndex != -1)) {
                                metadata.layerIndex = photoListener.metadata.layerIndex;
                            }
                            photoListener.metadata = metadata;
                        }
                        photoListener.process(PhotoApplication.getInstance2().getWorkingBitmap(), metadata);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    onBackPressed();
                }
                break;
            // Both 1011 and 1012 only resume the editor.
            case 1011:
                onResumeEditor();
                break;

            case 1012:

                onResumeEditor();
                break;


            case 1009:
                // On success the stored login callback gets the user. Otherwise the request signer
                // session is reinitialised with the logged-in user's key, or with an empty key and
                // a "Cancelled" error to the callback when no one is logged in. Either way the
                // editor resumes and the purchase login intent is reset.
                if (resultCode == RESULT_OK) {
                    if (loginCallback != null)
                        loginCallback.onUserLoaded(LoginManager.getInstance().getUserInfo());
                } else {
                    if (LoginManager.getInstance().isLoggedIn()) {
                        RequestSigner.initSession(LoginManager.getInstance().getUserInfo().getSystemRefKey());
                    } else {
                        RequestSigner.initSession("");
                        if (loginCallback != null)
                            loginCallback.onError("Cancelled");
                    }
                }
                onResumeEditor();
                LoginManager.getInstance().resetStartPurchaseIntent();
                break;

            // mediaCallback takes priority. Without it, a "param4" result opens LantaNiaFragment,
            // and anything else goes to onImageResult. An empty path opens the filter editor with
            // the deeplink filter and no uri.
            case 1016:
                // A non-OK result resets the EditorViewModel option value to -1 when a view model
                // exists. An OK result with null data does nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (!TextUtils.isEmpty(data.getStringExtra("param"))) {
                        Uri fileUri = Uri.fromFile(new File(data.getStringExtra("param")));
                        // param1 is passed on unchanged as the tool string to onUriSaved or
                        // onImageResult.
                        String tool = data.getStringExtra("param1");

                        if (null != mediaCallback) {
                            mediaCallback.onUriSaved(fileUri, tool);
                        } else {
                            if (data.getBooleanExtra("param4", false)) {
                                LantaNiaFragment lantaNiaFragment = new LantaNiaFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("FILTER_ID", DeeplinkManager.getInstance().getToolId(EditorBaseActivity.this));
                                lantaNiaFragment.setArguments(bundle);
                                attachFragment(lantaNiaFragment);
                            } else {
                                onImageResult(fileUri, tool);
                            }

                        }
                    } else {
                        showFilterFragment(null, DeeplinkManager.getInstance().getToolId(EditorBaseActivity.this));
                    }

                } else if (resultCode != Activity.RESULT_OK && EditorViewModel.getInstance() != null) {
                    EditorViewModel.getInstance().getOptionValue().set(-1);
                }
                break;

            case 1013:
                // Only pattern stickers go through handleStickerResult to mediaCallback. Any other
                // selection, including a missing parent sticker, goes to the current fragment.
                if (resultCode == Activity.RESULT_OK && null != fragment) {
                    Stickers sticker = (Stickers) data.getSerializableExtra("SELECTED_PARENT_STICKER");
                    if (sticker != null && sticker.getUrlType() != null && sticker.getUrlType() == UrlTypes.TYPE.pattern) {
                        handleStickerResult(data, mediaCallback);
                    } else {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;

            case 1008:
                // The pattern picker's result uses the same sticker handling as store patterns.
                if (resultCode == Activity.RESULT_OK) {
                    handleStickerResult(data, mediaCallback);
                }
                break;

            case 1007:
                // The search item's web-format url is downloaded and the bitmap given to
                // mediaCallback. The loading dialog closes on success and on failure.
                if (resultCode == Activity.RESULT_OK) {
                    Categories.Category searchItem = (Categories.Category) data.getSerializableExtra("SEARCH_IMAGE_RESPONSE");
                    if (searchItem != null) {
                        loadStickerFromUrl(searchItem.getWebformatUrl(), new BitmapErrorCallback() {
                            @Override
                            public void onBitmapResponse(Bitmap response) {
                                dismissLoadingDialog();
                                if (mediaCallback != null)
                                    mediaCallback.onBitmapLoaded(response);
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dismissLoadingDialog();
                            }
                        });
                    }
                }
                break;

            case 1006:
                if (resultCode == Activity.RESULT_OK) {
                    // The sticker's image url is used as a local file path and passed to
                    // mediaCallback as a file uri of type "image".
                    Sticker sticker = (Sticker) data.getSerializableExtra("SELECTED_STICKER");
                    if (sticker != null && !TextUtils.isEmpty(sticker.getImgUrl())) {
                        if (mediaCallback != null) {
                            mediaCallback.onUriSaved(Uri.fromFile(new File(sticker.getImgUrl())), "image");
                        }
                    }
                }
                break;

            case 1019:
                // On OK, the crop and trim info from data, plus the bitmap from getCurrentBitmap2,
                // go to cropCallback. Any other result reports three nulls, which
                // CropResultListener ignores.
                if (resultCode == Activity.RESULT_OK) {
                    Crop crop = data != null ? (Crop) data.getSerializableExtra("param") : null;
                    TrimInfo trimInfo = data != null ? (TrimInfo) data.getSerializableExtra("param1") : null;
                    if (null != cropCallback) {
                        cropCallback.onCropApplied(crop, PhotoApplication.getInstance2().getCurrentBitmap2(), trimInfo);
                    }
                    // Cleared even when no callback is set, so the application does not keep
                    // holding the bitmap.
                    PhotoApplication.getInstance2().setCurrentBitmap2(null);
                } else {
                    if (null != cropCallback) {
                        cropCallback.onCropApplied(null, null, null);
                    }
                }
                break;

            case 2117:
                // Without a path, the returned file is copied to the cache, then the callback gets
                // the original path when given, or the returned file otherwise, both as
                // "ralnonix_cutout". A copy failure is printed and the callback is not called.
                // With a path, only onPathSaved is called. With no stored callback the result goes
                // to onImageResult with a null uri.
                if (resultCode == RESULT_OK) {
                    Uri uri = Uri.fromFile(new File(data.getStringExtra("param")));
                    String originalPath = data.getStringExtra("param3");
                    String tool = data.getStringExtra("param1");
                    String path = data.getStringExtra("param2");

                    if (ralnonixCallback != null) {
                        if (TextUtils.isEmpty(path)) {

                            try {
                                CacheFiles.copyToCache(uri.getPath());
                                if (TextUtils.isEmpty(originalPath)) {
                                    ralnonixCallback.onUriSaved(uri, "ralnonix_cutout");
                                } else {
                                    ralnonixCallback.onUriSaved(Uri.parse(originalPath), "ralnonix_cutout");
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ralnonixCallback.onPathSaved(path);
                        }

                    } else {
                        onImageResult(null, tool);
                    }

                }
                break;

            case 1032:
                // TrimInfo is built from the ints param1 and param2, each 0 when missing. A
                // video-background trim records the trim info for the path, sends the whole video
                // to ralnonixCallback, and finishes with the path as the result. Otherwise the
                // trimmed path goes on to a crop screen chosen by mediaType (0 photo, 1 video),
                // whose callback only updates the current bitmap.
                if (resultCode == Activity.RESULT_OK) {

                    int mediaType = data.getIntExtra("EXTRA_MEDIA_TYPE", 0);
                    String videoCropPath = data.getStringExtra("EXTRA_VIDEO_TRIM_PATH");
                    FilterCreater.TOOLS subType = (FilterCreater.TOOLS) data.getSerializableExtra("EXTRA_TOOL_SUB_TYPE");
                    pendingVideoPath = data.getStringExtra("EXTRA_VIDEO_PATH");
                    TrimInfo trimInfo = new TrimInfo(data.getIntExtra("param1", 0), data.getIntExtra("param2", 0));
                    if (subType == FilterCreater.TOOLS.P_VIDEO_BG) {
                        EditorViewModel ev = EditorViewModel.getInstance();
                        ev.setTrimInfo(pendingVideoPath, trimInfo);

                        if (null != ralnonixCallback) {
                            ralnonixCallback.onUriSaved(Uri.fromFile(new File(pendingVideoPath)), "video");
                        }
                        // Reuses this activity's own launch intent as the result, with the video
                        // path added under "param".
                        Intent intent = getIntent();
                        intent.putExtra("param", pendingVideoPath);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        launchCropOrVideoCrop(videoCropPath, trimInfo, PhotoApplication.getInstance2().getCurrentBitmap2(), new CropView.CropCallback() {
                            @Override
                            public void onCropApplied(Crop crop, Bitmap bitmap, TrimInfo trimInfo) {
                                if (null != bitmap)
                                    PhotoApplication.getInstance2().setCurrentBitmap(bitmap);
                            }
                        }, mediaType);
                    }

                }
                break;
            case 1031:
                // A GalleryActivity finishes with this result, and "param4" true makes its
                // caller's 1016 case open LantaNiaFragment. Other activities only set the result.
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra("param", EditorController.getInstance().getProject().getImagePath());
                    intent.putExtra("param1", "image/jpeg");
                    intent.putExtra("param4", true);
                    setResult(Activity.RESULT_OK, intent);
                    if (this instanceof GalleryActivity) {
                        finish();
                    }
                }
                break;

            case 1020:
                // The picked font's content uri is added through FontManager.
                if (resultCode == Activity.RESULT_OK) {
                    Uri fontUri = data.getData();
                    FontManager.getInstance().addFont(this, fontUri, false);
                }
                break;

            case 1015:
                // Existing sticker metadata is updated in place, and new StickerMetadata is
                // created when none was attached. Metadata of any other type is passed on
                // unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    if (photoListener != null) {
                        int index = data.getIntExtra("SELECTED_STICKER_POSITION", 0);
                        Stickers parentSticker = (Stickers) data.getSerializableExtra("SELECTED_PARENT_STICKER");
                        Metadata metadata = photoListener.metadata;
                        if (metadata == null) {
                            metadata = new StickerMetadata(index, parentSticker);
                        } else if (metadata instanceof StickerMetadata) {
                            ((StickerMetadata) metadata).setIndex(index);
                            ((StickerMetadata) metadata).setStickers(parentSticker);
                        }
                        photoListener.updateMetadata(metadata);

                    }

                }
                break;
            case 1014:
                // The returned Metadata replaces the listener's and takes the edited layer's index
                // when one was set. Without data, process receives null metadata.
                if (resultCode == Activity.RESULT_OK) {
                    Metadata metadata = null;
                    if (photoListener != null) {
                        if (data != null) {
                            metadata = (Metadata) data.getSerializableExtra("param");
                            if (metadata != null && photoListener.metadata != null && (photoListener.metadata.layerIndex != -1)) {
                                metadata.layerIndex = photoListener.metadata.layerIndex;
                            }
                            photoListener.metadata = metadata;
                        }
                        photoListener.process(PhotoApplication.getInstance2().getWorkingBitmap(), metadata);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup below runs only when PhotoApplication reports its native libraries loaded.
        if (PhotoApplication.nativeLibsLoaded) {
            // Bound to this activity's lifecycle, so purchase changes refresh the fragment only
            // while the activity is at least started, and the observer is removed on destroy.
            PurchaseManager.getInstance().getPurchaseLiveData().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean purchased) {
                    refreshCurrentFragment();
                }
            });
            Window window = getWindow();
            // Bar colours need API 21. Drawing system bar backgrounds and clearing translucent
            // status are both needed for the colours set below to show.
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                Resources resources = getResources();
                boolean isRalnonix = this instanceof RalnonixActivity;
                // The ralnonix uses black bars; every other screen uses the action bar color.
                window.setStatusBarColor(resources.getColor(isRalnonix ? R.color.black : R.color.actionbar_color));
                window.setNavigationBarColor(getResources().getColor(!isRalnonix ? R.color.actionbar_color : R.color.black));
            }
            // Touches the LoginManager singleton so it exists once the activity is created.
            LoginManager.getInstance();
        }
    }

    /**
     * Sticky, so a device-limit event posted before registration is still delivered when this
     * activity registers. It runs on the main thread because it shows a dialog.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDeviceLimitExceeded(DeviceLimitEvent event) {
        DeviceLinkDialog.getInstance().showDeviceLimitDialog(this, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop. A stopped activity gets no events, but the
        // latest sticky one arrives at the next start.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBusHelper.getInstance().unregister(this);
    }

    /**
     * The bottom-editor path stores the callback and bitmap itself and passes cropMeta to
     * CropActivityBottom. The other path opens the full photo crop without cropMeta. Both return
     * under 1019.
     */
    public void openCropEditor(Bitmap bitmap, Crop cropMeta, CropView.CropCallback cropCallback, boolean isOpenBottomEditor) {
        if (isOpenBottomEditor) {
            this.cropCallback = cropCallback;
            PhotoApplication.getInstance2().setCurrentBitmap2(bitmap);
            Intent intent = new Intent(this, CropActivityBottom.class);
            intent.putExtra("PARAM_CROP", cropMeta);
            startActivityForResult(intent, 1019);
        } else {
            startCropWithMode(bitmap, cropCallback, 0);
        }
    }

    public void cropBitmap(Bitmap bitmap, CropView.CropCallback callBack) {
        startCropWithMode(bitmap, callBack, 0);
    }

    /**
     * mediaType 0 opens the photo crop and 1 the video crop. Any other value stores the callback
     * and bitmap but starts nothing.
     */
    public void startCropWithMode(Bitmap originalBitmap, CropView.CropCallback callback, int mediaType) {
        launchCropOrVideoCrop(null, null, originalBitmap, callback, mediaType);
    }

    /**
     * Runs after the login (1009) and 1011/1012 results. It releases the drawer fragment's view
     * and lets the current fragment refresh.
     */
    @Override
    public void onResumeEditor() {
        if (leftDrawerFragment != null) {
            leftDrawerFragment.releaseView();
        }

        if (fragment != null) {
            fragment.onResumeFragment();
        }
    }

    /**
     * The bitmap is kept through setCurrentBitmap2 so the 1019 result can read it back and clear
     * it. The photo crop (0) returns under 1019. The video crop (1) returns under 1031, which only
     * sets this activity's result and never calls the stored callback.
     */
    public void launchCropOrVideoCrop(String videoCropPath, TrimInfo videoCropInfo, Bitmap originalBitmap, CropView.CropCallback callback, int mediaCode) {
        this.cropCallback = callback;
        PhotoApplication.getInstance2().setCurrentBitmap2(originalBitmap);
        if (mediaCode == 0) {
            Intent intent = new Intent(this, CropActivity.class);
            intent.putExtra("param1", true);
            startActivityForResult(intent, 1019);
        } else if (mediaCode == 1) {
            Intent intent = new Intent(this, VideoCropActivity.class);
            // Holds whatever openMediaFile or the last trimmer result stored, and is left out of
            // the intent when null.
            if (null != pendingVideoPath) {
                intent.putExtra("EXTRA_VIDEO_PATH", pendingVideoPath);
            }
            if (null != videoCropPath) {
                intent.putExtra("EXTRA_VIDEO_TRIM_PATH", videoCropPath);
            }
            if (null != videoCropInfo) {
                intent.putExtra("EXTRA_VIDEO_TRIM_INFO", videoCropInfo);
            }
            startActivityForResult(intent, 1031);
        }
    }

    /**
     * Each subclass layout is added into the base layout's coordinator instead of becoming the
     * content view. It is inflated without a parent, so its root layout params from XML are not
     * applied. drawerLayout can be looked up only after the base layout is set.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_app_base);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(layoutResID, null);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activityLayout);

        coordinatorLayout.addView(view);
        drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    /**
     * Returns null here, as do the other toolbar and container getters below, so callers must
     * handle null.
     */
    public Toolbar getToolbarPrimary() {
        return null;
    }

    public Toolbar getToolbarSecondary() {
        return null;
    }

    public Toolbar getToolbarTertiary() {
        return null;
    }

    public Toolbar getToolbarQuaternary() {
        return null;
    }

    public FrameLayout getFrameLayoutContainer() {
        return null;
    }

    public Toolbar getToolbarQuinary() {
        return null;
    }


    /**
     * Needs network, and does nothing offline. type is the first notification's view type when
     * notifications exist, 0 when the notification object exists but is empty, and 1 when there is
     * none. The popup is shown in all three cases.
     */
    public void showInAppNotificationIfAny() {
        if (Utils.isNetworkConnected()) {
            int type = 0;
            if (PhotoApplication.getInstance2().getSecondaryInAppNotification() != null) {
                if (PhotoApplication.getInstance2().getSecondaryInAppNotification().hasNotifications()) {
                    type = PhotoApplication.getInstance2().getSecondaryInAppNotification().getNotificationBody().getItems().get(0).getViewType();
                }
            } else {
                type = 1;
            }
            showInAppPopup(type);
        }
    }

    @Override
    protected void onSettingsReturned() {
        super.onSettingsReturned();
        // After the settings screen returns, a home fragment re-selects its current page.
        if (fragment != null && fragment instanceof HomeFragment2) {
            ((HomeFragment2) fragment).onPageReselected();
        }
    }

    /**
     * An empty path shows an error. The MIME type is guessed from the URL-encoded file name. An
     * mp4 guess or type 0 goes on to routeMediaToEditor. Anything else, such as type 1 with a name
     * whose guess is not video/mp4, shows the unsupported-video message.
     */
    public void openMediaFile(String path, FilterCreater.TOOLS tool, int type, FilterCreater.TOOLS subType) {
        if (TextUtils.isEmpty(path)) {
            showErrorResource(R.string.error_loading_media);
            return;
        }
        Uri fileUri = Uri.fromFile(new File(path));
        if (fileUri != null) {
            FileNameMap fileNameMap = URLConnection.getFileNameMap();
            String encodedName = "";
            try {
                encodedName = URLEncoder.encode(new File(path).getName(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String mimeType = fileNameMap.getContentTypeFor(encodedName);
            // Stored before the type check, so even a rejected file's path is what the next video
            // crop receives.
            pendingVideoPath = path;
            if ((mimeType != null && mimeType.contains("video/mp4")) || type == 0) {
                routeMediaToEditor(fileUri, tool, type, subType);
            } else {
                showErrorMessage(getString(R.string.video_not_supported));
            }
        }
    }

    /**
     * Only locks the start drawer closed, and opens nothing.
     */
    @SuppressLint("WrongConstant")
    public void openLeftDrawerAnimated() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
    }

    /**
     * Only locks the end drawer closed, and opens nothing.
     */
    @SuppressLint("WrongConstant")
    public void openRightDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
    }

    public void showNoInternet() {
        showMessageDialog(getResources().getString(R.string.check_internet_connection));
    }

    /**
     * The enum constant's name becomes the deeplink type.
     */
    public void startPurchaseIntent(Constants.PurchaseIntentType intentType) {
        openProPage(intentType.name());
    }

    /**
     * The purchase intent is tracked even when offline, but the pro page opens only with network.
     */
    public void openProPage(String deeplinkType) {
        PurchaseManager.getInstance().trackPurchaseIntent(deeplinkType);
        if (Utils.isNetworkConnected()) {
            Intent intent = new Intent(this, LightxFragmentActivity.class);
            intent.putExtra("bundle_key_deeplink", R.id.ProPage);
            startActivity(intent);
        } else {
            showGenericError();
        }
    }

    /**
     * Unlike openProPage, an offline call neither tracks the intent nor shows an error.
     */
    public void openProTrialPage(Constants.PurchaseIntentType intentType) {

        if (Utils.isNetworkConnected()) {
            PurchaseManager.getInstance().trackPurchaseIntent(intentType.name());
            Intent intent = new Intent(this, LightxFragmentActivity.class);
            intent.putExtra("bundle_key_deeplink", R.id.ProPageTrial);
            startActivity(intent);
        }
    }

    /**
     * The first call ever launches the cutout flow normally and records that in preferences. Later
     * calls clear the working bitmap and output uri and launch with an empty path.
     */
    public void initCutoutRalnonix() {
        if (!PrefsHelper.getBooleanPref(this, "PREF_CUTOUT_RALNONIX_FIRSTTIME", false)) {
            CutoutLauncher.getInstance().launch(this);
            PrefsHelper.putBooleanPref(this, "PREF_CUTOUT_RALNONIX_FIRSTTIME", true);
        } else {
            PhotoApplication.getInstance2().setWorkingBitmap(null);
            PhotoApplication.getInstance2().setOutputUri(null);
            CutoutLauncher.getInstance().launchWithPath("", this);
        }
    }

    /**
     * Opens the web-page section of the settings screen with two extra params, and shows the
     * generic error when offline.
     */
    public void openWebPageSettings(String extraParam1, String extraParam2) {
        if (Utils.isNetworkConnected()) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("bundle_key_deeplink", R.id.WebPage);
            intent.putExtra("bundle_key_deeplink_extraparam1", extraParam1);
            intent.putExtra("bundle_key_deeplink_extraparam2", extraParam2);
            startActivity(intent);
        } else {
            showGenericError();
        }
    }

    /**
     * A null uri does nothing. Otherwise it reads the file's bounds without decoding pixels and
     * swaps width and height for 90/270 rotation. Files whose bounds cannot be read get their
     * first video frame on a new thread. Images are capped to the filter resolution limits keeping
     * their ratio, trimmed to even sides, and decoded natively or through Glide. The listener is
     * called once, with a bitmap or an error.
     */
    public void loadScaledBitmap(final Uri photoURI, final BitmapErrorCallback mListener, final boolean returnNativeBitmap) {

        if (photoURI != null) {
            showLoadingDialog(true, getString(R.string.string_loading));
            // Cleared first so no earlier image remains current while this one loads.
            PhotoApplication.getInstance2().setCurrentBitmap(null);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoURI.getPath(), options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            int orientation = OpenGlUtils.getImageOrientation(PhotoApplication.getInstance2(), photoURI);
            if (orientation == 90 || orientation == 270) {
                int temp = imageWidth;
                imageWidth = imageHeight;
                imageHeight = temp;
            }

            // BitmapFactory reports -1 bounds when the file cannot be decoded as an image, which
            // is how a video file reaches the frame branch.
            if (imageWidth == -1 || imageHeight == -1) {
                // not decodable as an image: take the first video frame instead
                Thread frameThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(photoURI.getPath());
                            // getFrameAtIndex needs API 28, so older versions take the frame at
                            // time 0.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                bitmap = retriever.getFrameAtIndex(0);
                            } else {
                                bitmap = retriever.getFrameAtTime(0);
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        try {
                            retriever.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            mListener.onBitmapResponse(bitmap);
                        } else {
                            mListener.onErrorResponse(new VolleyError(getString(R.string.video_not_supported)));
                        }
                        dismissLoadingDialog();
                    }
                });
                frameThread.start();
            } else {
                // If the limits were 2000 high and 1000 wide (ratio 2), height 3000 × width 1000
                // (ratio 3) would keep the height cap and become 2000 × 666. Height 1500 × width
                // 3000 (ratio 0.5) would cap the width and become 500 × 1000.
                if (imageHeight > IFilterConfig.MAX_SUPPORTED_RESOLUTION_HEIGHT || imageWidth > IFilterConfig.MAX_SUPPORTED_RESOLUTION_WIDTH) {
                    final float imageRatio = (float) imageHeight / imageWidth;
                    final float maxRatio = (float) IFilterConfig.MAX_SUPPORTED_RESOLUTION_HEIGHT / IFilterConfig.MAX_SUPPORTED_RESOLUTION_WIDTH;

                    if (imageRatio > maxRatio) {
                        imageHeight = imageHeight > IFilterConfig.MAX_SUPPORTED_RESOLUTION_HEIGHT ? IFilterConfig.MAX_SUPPORTED_RESOLUTION_HEIGHT : imageHeight;
                        imageWidth = (int) (imageHeight / imageRatio);
                    } else {
                        imageWidth = imageWidth > IFilterConfig.MAX_SUPPORTED_RESOLUTION_WIDTH ? IFilterConfig.MAX_SUPPORTED_RESOLUTION_WIDTH : imageWidth;
                        imageHeight = (int) (imageWidth * imageRatio);
                    }
                }

                // Odd sides lose one pixel, for example 666 × 501 becomes 666 × 500.
                if (imageWidth % 2 != 0) {
                    imageWidth -= 1;
                }

                if (imageHeight % 2 != 0) {
                    imageHeight -= 1;
                }
                if (returnNativeBitmap) {
                    // ImageSaver decodes at the computed size, and the listener is called
                    // synchronously on the calling thread.
                    Bitmap nativeBitmapScaled = ImageSaver.loadScaledBitmap(photoURI, imageWidth, imageHeight);
                    mListener.onBitmapResponse(nativeBitmapScaled);
                } else {
                    RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap().load(photoURI);
                    // Always true here, since -1 bounds took the frame branch. override sets
                    // Glide's target size to the computed even dimensions.
                    if (imageWidth != -1 && imageHeight != -1) {
                        requestBuilder.apply(new RequestOptions().override(imageWidth, imageHeight));
                    }
                    requestBuilder.listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            dismissLoadingDialog();
                            mListener.onErrorResponse(new VolleyError(getString(R.string.video_not_supported)));
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets the target below receive the bitmap.
                            return false;
                        }
                    }).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            dismissLoadingDialog();
                            mListener.onBitmapResponse(bitmap);
                        }
                    });
                }
            }
        }
    }

    public void onEditorVisibilityChanged(boolean visible) {
    }

    public void onMessageShown(String messageId, String message, int entityType) {
    }
}

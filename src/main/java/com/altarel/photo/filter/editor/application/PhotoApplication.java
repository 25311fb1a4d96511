/*
 * Acts as the process-wide application object: onCreate sets up native libraries, crash reporting,
 * the event bus, cached feature flags, the request language and the caches, then starts an
 * asynchronous remote-config fetch and a pro-status check. Feature flags move in one direction:
 * the remote-config callback writes them to static Constants fields and to preferences, and the
 * next launch seeds Constants from those preferences before the fetch runs. Editing state such as
 * bitmaps, URIs, the filter state and the template lives in plain fields reached through
 * getInstance2, so any screen holding the application sees the same values. The remaining
 * overrides answer BaseApplication's questions about URLs, keys, resolution limits and dialogs,
 * mostly by asking LoginManager, PurchaseManager and PrefsHelper.
 */
package com.altarel.photo.filter.editor.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import app.auth.EventBusHelper;
import app.auth.IntValue;
import app.auth.RequestSigner;
import app.callback.IndexChangeCallback;
import app.net.url.AppUrlBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lightx.AESCryptor;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.activities.SettingsActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.CheckUpdateResponseModel;
import com.altarel.photo.filter.editor.models.InAppNotificationData;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.util.Utils;

import com.bumptech.glide.disklrucache.DiskLruCache;
import filter.FilterState;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most getters and setters here only read or replace one field, with no copying or checks; the
 * real work is in onCreate, the remote-config callback and the resolution methods.
 */
public class PhotoApplication extends BaseApplication {

    public static boolean isLegacyMode = false;
    /**
     * Starts true and is set false only when one of the System.loadLibrary calls in
     * loadNativeLibraries fails; the later OpenCV load never touches it.
     */
    public static boolean nativeLibsLoaded = true;
    public DiskLruCache diskCache;
    /**
     * ExoPlayer cache built in initCaches; the null check there keeps it from being replaced if
     * that method runs again.
     */
    public Cache cache;
    private boolean isPendingUpdate = false;

    private boolean isEnglish;
    private Uri sourceUri;
    private Bitmap processedBitmap;
    /**
     * Backs both getCurrentBitmap2/setCurrentBitmap2 and getWorkingBitmap/setWorkingBitmap, so a
     * write through either pair changes what the other pair returns.
     */
    private Bitmap currentBitmap2;
    private String currentActivityName = "";
    private GPUImageView gpuImageView;
    private FilterState filterState;
    private boolean isEditing = false;
    private InAppNotificationData inAppNotification, secondaryInAppNotification;
    private Uri outputUri;
    private Template template;

    /**
     * Casts the static instance that onCreate assigns right after super.onCreate; the
     * remote-config callback and getValidInAppNotification reach the application through it.
     */
    public static PhotoApplication getInstance2() {
        return (PhotoApplication) instance;
    }

    /**
     * Runs only for a logged-in user. When the server's pro flag disagrees with the local purchase
     * state, for example the server says pro but hasPurchased() is false, it asks LoginManager to
     * fetch user details again. The result callback, responses of any other type and request
     * errors are all ignored here.
     */
    private void syncUserInfo() {
        if (LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().checkProUser(new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    if (response instanceof CheckUpdateResponseModel) {
                        CheckUpdateResponseModel checkUpdateResponseModel = (CheckUpdateResponseModel) response;
                        if (checkUpdateResponseModel.isProUser() != PurchaseManager.getInstance().hasPurchased())
                            LoginManager.getInstance().fetchUserDetail(new LoginManager.UserInfoCallback() {
                                @Override
                                public void onResult(UserInfo userInfo) {
                                }
                            });
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }


    /**
     * The ExoPlayer evictor caps its cache at 20 * 5 * 1024 * 1024 = 104,857,600 bytes (100 MiB),
     * and the Glide DiskLruCache is capped at 52,428,800 bytes (50 MiB); both use getCacheDir().
     */
    private void initCaches() {
        LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(20 * 5 * 1024 * 1024L);
        if (cache == null)
            cache = new SimpleCache(getCacheDir(), evictor, new ExoDatabaseProvider(this));
        try {
            // Opened with app version 1 and one value per entry. If opening throws IOException,
            // the error is only printed and diskCache keeps its previous value, which is null on
            // first launch.
            diskCache = DiskLruCache.open(getCacheDir(),
                    1, 1, 50 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The in-code default covers only force_update_required; the other keys read below fall back
     * to the library's static defaults (false or 0) when they are absent.
     */
    private void initRemoteConfig() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaultConfigMap = new HashMap<>();
        defaultConfigMap.put("force_update_required", false);
        remoteConfig.setDefaultsAsync(defaultConfigMap);
        // fetchAndActivate completes asynchronously, so the values below arrive after onCreate has
        // returned and after it has already seeded Constants from preferences.
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    // Nothing is applied unless the remote status flag is true. A failed fetch or
                    // a false status leaves Constants and preferences unchanged; for example, the
                    // ad flags keep the values read at startup.
                    if (remoteConfig
                            .getBoolean("status")) {
                        Constants.isBannerAdEnabled = remoteConfig.getBoolean("is_banner_enabled");
                        Constants.flagSix = remoteConfig.getBoolean("is_inpage_enabled");
                        Constants.isInterstitialAdEnabled = remoteConfig.getBoolean("is_interstitial_enabled");
                        Constants.isEmailAddForced = remoteConfig.getBoolean("is_force_email_add");
                        Constants.forcedUpdateVersion = remoteConfig.getLong("app_update_forced_version");
                        // The cutout_quota value is narrowed from long to int, stored in
                        // Constants.versionCode, and then persisted under
                        // PREFF_APP_FREE_CUTOUT_QUOTA below.
                        Constants.versionCode = ((int) remoteConfig.getLong("cutout_quota"));
                        Constants.launchLoginAfterOnboarding = remoteConfig.getBoolean("launch_login_after_onboarding");
                        // Each flag is also written to preferences so that the next launch's
                        // onCreate can restore it before the remote fetch completes.
                        PrefsHelper.putBooleanPref(getInstance2(), "PREFF_BANNER_AD_ENABLED", Constants.isBannerAdEnabled);
                        PrefsHelper.putBooleanPref(getInstance2(), "PREFF_INPAGE_AD_ENABLED", Constants.flagSix);
                        PrefsHelper.putBooleanPref(getInstance2(), "PREFF_INTERSTITIAL_AD_ENABLED", Constants.isInterstitialAdEnabled);
                        PrefsHelper.putBooleanPref(getInstance2(), "PREFF_FORCE_EMAIL_ADD", Constants.isEmailAddForced);
                        PrefsHelper.putLongPref(getInstance2(), "PREFF_FORCE_APP_UPDATE_VERSION", Constants.forcedUpdateVersion);
                        PrefsHelper.putIntPref(getInstance2(), "PREFF_APP_FREE_CUTOUT_QUOTA", Constants.versionCode);
                        PrefsHelper.putBooleanPref(getInstance2(), "LAUNCH_LOGIN_AFTER_ONBOARDING", Constants.launchLoginAfterOnboarding);

                    }
                }

            }
        });
    }


    /**
     * The four libraries load in order inside one try, so a failure on one skips the ones after
     * it; any such failure sets nativeLibsLoaded to false.
     */
    private void loadNativeLibraries() {
        try {
            System.loadLibrary("w2png");
            System.loadLibrary("opencv_java3");
            System.loadLibrary("opencv_wrapper");
            System.loadLibrary("ViewAnim");
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            nativeLibsLoaded = false;
            unsatisfiedLinkError.printStackTrace();
        }
        // OpenCV's Java build for this machine, loaded before any Mat is made.
        try {
            nu.pattern.OpenCV.loadLocally();
        } catch (RuntimeException | LinkageError e) {
            e.printStackTrace();
        }
    }

    public FilterState getFilterState() {
        return filterState;
    }

    public Template getTemplate() {
        return template;
    }


    public Bitmap getCurrentBitmap2() {
        return currentBitmap2;
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    public Bitmap getProcessedBitmap() {
        return processedBitmap;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public DiskLruCache getDiskCache() {
        return diskCache;
    }

    public GPUImageView getGpuImageView() {
        return gpuImageView;
    }

    /**
     * Returns the primary notification only when it exists, reports hasNotifications(), and the
     * item list of its first body item has at least one entry; otherwise it returns null. It reads
     * through getInstance2() rather than this.
     */
    public InAppNotificationData getValidInAppNotification() {
        InAppNotificationData inAppData = getInstance2().getInAppNotification();
        if (null != inAppData && inAppData.hasNotifications()) {
            if (inAppData.getNotificationBody().getItems().get(0).items.size() > 0) {
                return inAppData;
            }
        }
        return null;
    }

    public InAppNotificationData getInAppNotification() {
        return inAppNotification;
    }

    public InAppNotificationData getSecondaryInAppNotification() {
        return secondaryInAppNotification;
    }

    public Bitmap getWorkingBitmap() {
        return currentBitmap2;
    }

    public boolean isPendingUpdate() {
        return isPendingUpdate;
    }

    public boolean isEnglish() {
        return isEnglish;
    }

    public boolean isEditing() {
        return isEditing;
    }

    public void setPendingUpdate(boolean pendingUpdate) {
        isPendingUpdate = pendingUpdate;
    }

    public void setFilterState(FilterState filterState) {
        this.filterState = filterState;
    }

    /**
     * Prefers the stored language. For example, "pt" with country "BR" gives Locale("pt", "BR"),
     * "pt" with an empty country gives Locale("pt"), and an empty language falls back to the
     * device default whatever the country is.
     */
    @Override
    public Locale getDefaultLocale(Context context) {
        String lang = PrefsHelper.getStringPref(context, "PREFF_LANGUAGE");
        String country = PrefsHelper.getStringPref(context, "PREFF_LANGUAGE_COUNTRY");
        if (!TextUtils.isEmpty(lang)) {
            if (TextUtils.isEmpty(country))
                return new Locale(lang);
            else
                return new Locale(lang, country);
        }
        return Locale.getDefault();
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs after super.attachBaseContext so that the application already has
        // its base context when secondary dex files are installed.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    // 5002: log out and relaunch the app; 5003: renew the access token
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void authValidityChanges(IntValue value) {
        // Any other value is ignored. ThreadMode.MAIN has EventBus deliver this on the main
        // thread, where startActivity is called, and events arrive only after onCreate registers
        // this object through EventBusHelper.
        int changeType = value.getValue();
        if (changeType == 5002) {
            LoginManager.getInstance().logout();
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            // The launch intent opens the app's launcher activity; FLAG_ACTIVITY_CLEAR_TOP clears
            // any activities above it if it is already in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (changeType == 5003) {
            LoginManager.getInstance().renewAccessToken();
        }
    }

    @Override
    public void setActivityListener(PhotoEditorBaseActivity context) {
        // Observes the purchase LiveData scoped to the activity's lifecycle, so the observer is
        // dropped when that activity is destroyed; onChanged does nothing.
        PurchaseManager.getInstance().getPurchaseLiveData().observe(context, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
            }
        });
    }

    public void setCurrentBitmap2(Bitmap currentBitmap) {
        this.currentBitmap2 = currentBitmap;
    }

    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }

    public void setProcessedBitmap(Bitmap processedBitmap) {
        this.processedBitmap = processedBitmap;
    }

    @Override
    public String getBaseUrl() {
        return AESCryptor.syncNow();
    }

    public void setSourceUri(Uri source) {
        this.sourceUri = source;
    }

    @Override
    public String getApiKey() {


        // The second check means a logged-in state with no cached UserInfo still yields the empty
        // string instead of reading a token from null.
        if (LoginManager.getInstance().isLoggedIn() && LoginManager.getInstance().getUserInfo() != null) {
            return LoginManager.getInstance().getUserInfo().getAccessToken();
        } else
            return "";
    }

    public void setEnglish(boolean isEnglish) {
        this.isEnglish = isEnglish;
    }

    @Override
    public String getUserAgent() {
        return getResources().getString(R.string.appname);
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Returns a pixel count, not a side length. Non-purchasers always get quality 0; purchasers
     * use the stored option, which defaults to 1. So 1 gives 1920 * 2560 = 4,915,200, 2 gives 3264
     * * 2448 = 7,990,272, and 0 or any other value gives 1280 * 960 = 1,228,800.
     */
    @Override
    public int getMaxResolution() {
        int preferredQuality = 0;
        if (PurchaseManager.getInstance().hasPurchased()) {
            preferredQuality = (PrefsHelper.getIntPref(this, "pref_key_high_resolution_options", 1));
        }
        switch (preferredQuality) {
            case 1:
                return 1920 * 2560;
            case 2:
                return 3264 * 2448;
            default:
                return 1280 * 960;
        }
    }

    /**
     * Uses the same quality lookup as getMaxResolution. For every case, this height times
     * getMaxResolutionWidth equals that pixel count; for example, quality 2 gives 2448 high by
     * 3264 wide.
     */
    @Override
    public int getMaxResolutionHeight() {
        int preferredQuality = 0;
        if (PurchaseManager.getInstance().hasPurchased()) {
            preferredQuality = (PrefsHelper.getIntPref(this, "pref_key_high_resolution_options", 1));
        }
        switch (preferredQuality) {
            case 2:
                return 2448;
            case 1:
                return 1920;
            default:
                return 960;
        }
    }

    /**
     * Gives the wider side for each quality level; when adding a level, keep it in step with
     * getMaxResolutionHeight and getMaxResolution.
     */
    @Override
    public int getMaxResolutionWidth() {
        int preferredQuality = 0;
        if (PurchaseManager.getInstance().hasPurchased()) {
            preferredQuality = (PrefsHelper.getIntPref(this, "pref_key_high_resolution_options", 1));
        }
        switch (preferredQuality) {
            case 1:
                return 2560;
            case 2:
                return 3264;
            default:
                return 1280;
        }
    }

    @Override
    public String getStringResource(String serverPath) {
        return RequestSigner.addApiHash(serverPath);
    }

    public void setInAppNotification(InAppNotificationData inAppNotification) {
        this.inAppNotification = inAppNotification;
    }

    public void setSecondaryInAppNotification(InAppNotificationData secondaryInAppNotification) {
        this.secondaryInAppNotification = secondaryInAppNotification;
    }

    /**
     * Updates only the static request language and suffix plus isEnglish. It writes no preference,
     * so the next onCreate and getDefaultLocale still read PREFF_LANGUAGE. Any language starting
     * with "en", such as "en_GB", counts as English.
     */
    public void applyLocale(String lang, String country) {

        AppUrlBuilder.language = lang;
        AppUrlBuilder.suffix = country;

        if (AppUrlBuilder.language.startsWith("en"))
            setEnglish(true);
        else
            setEnglish(false);
    }

    @Override
    public String getFileProviderAuthority() {
        return getString(R.string.app_fileprovider_auth);
    }

    public void setCurrentActivityName(String currentActivityName) {
        // A null argument throws once a non-empty name is stored. In every other case the
        // value is stored as given, including null or empty.
        if (!TextUtils.isEmpty(this.currentActivityName) && currentActivityName.equals(this.currentActivityName))
            return;
        this.currentActivityName = currentActivityName;
    }

    @Override
    public String getUserToken() {
        return getResources().getString(R.string.google_server_client_id);
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    public void setWorkingBitmap(Bitmap workingBitmap) {
        this.currentBitmap2 = workingBitmap;
    }

    @Override
    public Class<?> getMainActivityClass() {
        return LightxActivity.class;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters: instance is assigned before anything that may call getInstance2, native
     * libraries load first, cached flags are read from preferences before initRemoteConfig can
     * overwrite them, and RequestSigner gets its session before syncUserInfo sends its request.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        loadNativeLibraries();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(PurchaseManager.getInstance().getBillingLifecycle());
        FirebaseApp.initializeApp(this);

        // Crashlytics collection is switched on only after EU consent; checkForUnsentReports runs
        // either way.
        if (Utils.isEuConsentAccepted()) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }
        FirebaseCrashlytics.getInstance().checkForUnsentReports();
        initCrashReporting();
        initAnalytics();
        // Registration lets authValidityChanges receive IntValue events.
        EventBusHelper.getInstance().registerSafely(this);
        // One-time upgrade step: login history is saved for a logged-in user, and the done flag is
        // set even when no one is logged in, so later launches skip this while the flag stays set.
        if (!PrefsHelper.getBooleanPref(this, "userinfo_upgrade_done", false)) {
            if (LoginManager.getInstance().isLoggedIn())
                LoginManager.getInstance().saveLoginHistory(this);
            PrefsHelper.putBooleanPref(this, "userinfo_upgrade_done", true);
        }

        // Seeds the flags from the values the last successful remote-config fetch stored. On a
        // first launch, ads default to enabled, forced email to false and forced version to 0,
        // while the quota and onboarding flag keep their current static values.
        Constants.isBannerAdEnabled = PrefsHelper.getBooleanPref(this, "PREFF_BANNER_AD_ENABLED", true);
        Constants.isInterstitialAdEnabled = PrefsHelper.getBooleanPref(this, "PREFF_INTERSTITIAL_AD_ENABLED", true);
        Constants.flagSix = PrefsHelper.getBooleanPref(this, "PREFF_INPAGE_AD_ENABLED", true);
        Constants.isEmailAddForced = PrefsHelper.getBooleanPref(this, "PREFF_FORCE_EMAIL_ADD", false);
        Constants.forcedUpdateVersion = PrefsHelper.getLongPref(this, "PREFF_FORCE_APP_UPDATE_VERSION", 0L);
        Constants.versionCode = PrefsHelper.getIntPref(this, "PREFF_APP_FREE_CUTOUT_QUOTA", Constants.versionCode);
        Constants.launchLoginAfterOnboarding = PrefsHelper.getBooleanPref(this, "LAUNCH_LOGIN_AFTER_ONBOARDING", Constants.launchLoginAfterOnboarding);

        AppUrlBuilder.language = PrefsHelper.getStringPref(this, "PREFF_LANGUAGE");
        AppUrlBuilder.suffix = PrefsHelper.getStringPref(this, "PREFF_LANGUAGE_COUNTRY");

        // With no stored language, the device locale string is used; for example, "en_US" makes
        // isEnglish true, while the stored country suffix may still be empty.
        if (TextUtils.isEmpty(AppUrlBuilder.language))
            AppUrlBuilder.language = Locale.getDefault().toString();
        if (AppUrlBuilder.language.startsWith("en"))
            setEnglish(true);
        else
            setEnglish(false);

        RequestSigner.initSession(LoginManager.getInstance().getSystemRefKey());
        initRemoteConfig();
        syncUserInfo();
        // initServices runs only for a logged-in user whose stored PREFF_VERSION_CODE, the key
        // VersionCodeListener writes, differs from the installed version code; initServices itself
        // is empty here.
        if (LoginManager.getInstance().isLoggedIn()) {
            int previousCode = PrefsHelper.getIntPref(this, "PREFF_VERSION_CODE", 0);
            if (previousCode != Utils.getVersionCode(this)) {
                initServices();
            }
        }
        initCaches();
        // Written as 1 on every launch, overwriting any earlier value.
        PrefsHelper.putIntPref(this, "PREFF_RATE_STATUS_NEW", 1);
    }

    @Override
    public void showMessage(PhotoEditorBaseActivity context, String message, String type) {
        // When online, opens SettingsActivity on the WebPage deeplink with type and message as
        // extras; offline, it shows the activity's generic error instead.
        if (Utils.isNetworkConnected()) {
            Intent intent = new Intent(context, SettingsActivity.class);
            intent.putExtra("bundle_key_deeplink", R.id.WebPage);
            intent.putExtra("bundle_key_deeplink_extraparam1", type);
            intent.putExtra("bundle_key_deeplink_extraparam2", message);
            context.startActivity(intent);
        } else
            context.showGenericError();
    }

    @Override
    public void reportError(Exception ex) {
        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    @Override
    public void showDialog(Activity context, IndexChangeCallback callback) {
        // The callback gets index 0 at once when LoginManager reports an active subscription or
        // when there is no active purchase. Only an active purchase without a subscription goes to
        // linkPurchasesAndContinue, which receives the callback.
        if (LoginManager.getInstance().hasActiveSubscription()) {
            callback.onIndexChangedTo(0);
        } else {
            if (PurchaseManager.getInstance().hasActivePurchase()) {
                PurchaseManager.getInstance().linkPurchasesAndContinue(context, callback);
            } else {
                callback.onIndexChangedTo(0);
            }
        }
    }

    @Override
    public void initDependencies() {
        // Only resets the purchase check state held by PurchaseManager.
        PurchaseManager.getInstance().clearPurchaseCheck();
    }

    @Override
    public void initServices() {
    }

    @Override
    public boolean isRelease() {
        return true;
    }


    private void initCrashReporting() {
    }

    private void initAnalytics() {

    }

    @Override
    public Context getAppContext() {
        return this;
    }

    @Override
    public float getRendererColor(int index) {
        // Indices 0, 1 and 2 return 0.0, and every other index, including negative ones, returns
        // 1.0.
        if (index == 0) {
            return 0.0f;
        } else if (index == 1) {
            return 0.0f;
        } else if (index == 2) {
            return 0.0f;
        }
        return 1.0f;
    }

    @Override
    public String getAppVersionName() {
        return "YOUR_APP_KEY";
    }

    @Override
    public boolean isAppInDataSaveMode() {
        return false;
    }
}

/*
 * Each call to with builds a new checker, which is then given a listener and checked in one chain.
 * check reads the values FirebaseRemoteConfig already holds and starts no fetch here. showUpdate
 * is passed the store url, the remote version and the what's-new text. The installed version is
 * compared to the remote version as an exact string.
 */
package app.auth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Asks the listener to offer an update when remote config requires one and names a version other
 * than the installed one.
 */
public class ForceUpdateChecker {
    public static final String KEY_UPDATE_REQUIRED = "force_update_required";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    public static final String KEY_UPDATE_URL = "force_update_store_url";
    public static final String KEY_WHATS_NEW = "force_update_whats_new";

    public interface UpdateListener {
        void showUpdate(String url, String version, String whatsnew);
    }

    private final Context context;
    private UpdateListener listener;

    private ForceUpdateChecker(Context context) {
        this.context = context;
    }

    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker(context);
    }

    public ForceUpdateChecker setListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    public void check() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Nothing happens without a listener or while the flag is off. getBoolean yields false for
        // a key that has no value.
        if (listener == null || !remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
            return;
        }
        String latestVersion = remoteConfig.getString(KEY_CURRENT_VERSION);
        // Example: a remote "2.1" against an installed "2.0" calls showUpdate, and so would a
        // remote "1.9". An empty remote version never triggers it.
        if (!TextUtils.isEmpty(latestVersion) && !latestVersion.equals(installedVersion())) {
            listener.showUpdate(remoteConfig.getString(KEY_UPDATE_URL), latestVersion, remoteConfig.getString(KEY_WHATS_NEW));
        }
    }

    private String installedVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the installed version matches no non-empty remote
            // version, so the update is offered.
            return "";
        }
    }
}

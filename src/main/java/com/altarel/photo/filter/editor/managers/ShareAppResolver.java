/*
 * Builds a plain-text ACTION_SEND intent with a Play Store link naming this package and a referrer
 * of utm_source plus the tag. getResolveInfo looks for the preferred package among the activities
 * that handle that intent. shareWith sends the intent straight to one target, and shareApp wraps
 * it in the system chooser.
 */
package com.altarel.photo.filter.editor.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import app.callback.ActionCallback2;

/**
 * Shares a link to this app, tagged with where the share started, either straight to the
 * preferred messenger or through the system chooser.
 */
public class ShareAppResolver {
    /**
     * The share target offered first, when it is installed.
     */
    private static final String PREFERRED_PACKAGE = "com.facebook.katana";

    private final Context context;
    /**
     * The one-argument constructor sets this to "app_share".
     */
    private final String tag;

    public ShareAppResolver(Context context) {
        this(context, "app_share");
    }

    public ShareAppResolver(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    /**
     * The preferred app's share activity, or null when it is not installed.
     */
    public ResolveInfo getResolveInfo() {
        List<ResolveInfo> targets = context.getPackageManager().queryIntentActivities(createShareIntent(), 0);
        for (ResolveInfo info : targets) {
            // The first activity that belongs to the preferred package is returned. Entries
            // without activityInfo are skipped.
            if (info.activityInfo != null && PREFERRED_PACKAGE.equals(info.activityInfo.packageName)) {
                return info;
            }
        }
        return null;
    }

    public void shareWith(Activity activity, ResolveInfo target, ActionCallback2 callback) {
        Intent intent = createShareIntent();
        // Naming both package and class sends the intent straight to that activity. target must
        // not be null, for example a value returned by getResolveInfo.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        start(activity, intent, callback);
    }

    public void shareApp(Activity activity, ActionCallback2 callback) {
        start(activity, Intent.createChooser(createShareIntent(), null), callback);
    }

    private void start(Activity activity, Intent intent, ActionCallback2 callback) {
        try {
            // onComplete only means the activity started, not that anything was shared. A launch
            // that throws is only logged, and the callback is not called.
            activity.startActivity(intent);
            if (callback != null) {
                callback.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Intent createShareIntent() {
        // For the tag "app_share" the query holds referrer=utm_source%3Dapp_share, because
        // appendQueryParameter encodes the '='.
        Uri link = Uri.parse("https://play.google.com/store/apps/details").buildUpon()
                .appendQueryParameter("id", context.getPackageName())
                .appendQueryParameter("referrer", "utm_source=" + tag)
                .build();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link.toString());
        return intent;
    }
}

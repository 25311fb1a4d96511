package customtabs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * Opens a link in a Custom Tab of a browser that offers them (the plain intent protocol of
 * Custom Tabs), or hands it to the fallback when none does.
 */
public class CustomTabLauncher {
    private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";
    private static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";
    private static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";
    private static final String EXTRA_TITLE_VISIBILITY = "android.support.customtabs.extra.TITLE_VISIBILITY";

    /**
     * There is no connection to a Custom Tabs service here (that needs the browser library), so
     * nothing is loaded ahead; openCustomTab starts the tab directly.
     */
    public void warmUp(Activity activity, String url) {
    }

    public static void openCustomTab(Activity activity, CustomTabsOptions options, Uri uri, CustomTabCallback fallback) {
        String browser = findCustomTabsBrowser(activity);
        if (browser == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Bundle session = new Bundle();
        session.putBinder(EXTRA_SESSION, null);
        intent.putExtras(session);
        intent.putExtra(EXTRA_TOOLBAR_COLOR, options.getToolbarColor());
        intent.putExtra(EXTRA_TITLE_VISIBILITY, options.isShowTitle() ? 1 : 0);
        intent.setPackage(browser);
        activity.startActivity(intent);
    }

    private static String findCustomTabsBrowser(Activity activity) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<ResolveInfo> browsers = activity.getPackageManager().queryIntentActivities(view, 0);
        for (ResolveInfo info : browsers) {
            Intent service = new Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(info.activityInfo.packageName);
            if (activity.getPackageManager().resolveService(service, 0) != null) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }
}

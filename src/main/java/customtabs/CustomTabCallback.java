package customtabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.altarel.photo.filter.editor.activities.WebViewActivity;

/**
 * Where a link goes when no browser on the device offers Custom Tabs: the app's own
 * WebViewActivity, under the given title.
 */
public class CustomTabCallback {
    private final String title;

    public CustomTabCallback(String title) {
        this.title = title;
    }

    public void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("param", uri.toString());
        intent.putExtra("param1", title);
        activity.startActivity(intent);
    }
}

/*
 * Shows a web page whose URL and title are set before the fragment is shown and are carried
 * through the saved-state bundle across recreation. Creating the view builds a new WebView with
 * JavaScript and DOM storage on and loads the URL; each resume puts the title on the activity.
 * goBack walks the page history first and falls back to the settings screen's own back; destroying
 * the view destroys the WebView and clears the field, which makes canGoBack false from then on.
 */
package webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altarel.photo.filter.editor.fragments.SettingsBaseFragment;

/**
 * Shows a web page (terms, privacy policy) inside the settings screens; back goes back in the
 * page's history first.
 */
public class WebViewFragment extends SettingsBaseFragment {
    private WebView webView;
    private String url;
    private String title;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the setters are not called again, so the bundle is the only source of
        // these values.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putString("title", title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        // The same settings as WebViewActivity, whose pages these are too.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links loading in this view rather than handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        // With no URL the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, and skipped while the fragment has no activity.
        if (title != null && getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    public boolean canGoBack() {
        // False before the view exists and after it is destroyed, so goBack then goes to super.
        return webView != null && webView.canGoBack();
    }

    @Override
    public void goBack() {
        if (canGoBack()) {
            webView.goBack();
        } else {
            super.goBack();
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            // Cleared after destroy so later canGoBack and goBack calls never touch a destroyed
            // WebView.
            webView = null;
        }
        super.onDestroyView();
    }
}

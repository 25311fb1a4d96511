/*
 * Shows a web page in a WebView. onCreate reads the URL, title and a close-button flag from intent
 * extras. initViews wires the title bar and, when a URL is present, configures the WebView and
 * loads the page with the application's header parameters. Page JavaScript can call performAction
 * on the JsBridge, exposed as "InappNotificationInterface", to return an ACTION_VIEW intent as the
 * activity result and close the screen. The inner client hides the progress bar on page finish,
 * cancels SSL-error loads and reloads redirects itself, while lifecycle methods pause, resume and
 * destroy the WebView.
 */
package com.altarel.photo.filter.editor.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.R;

public class WebViewActivity extends PhotoEditorBaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    private String title;
    /**
     * Read from the "param2" extra. When true, the back button replaces the default button and
     * pages load without cache.
     */
    private boolean showCloseButton;
    /**
     * Nothing in this class sets it to true, so every finished page hides the progress bar.
     */
    private boolean progressHidden = false;

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);
        ((TextView) findViewById(R.id.title_text)).setText(title);

        // The back button runs the same handling as the system back key.
        if (showCloseButton) {
            findViewById(R.id.default_button).setVisibility(View.GONE);
            findViewById(R.id.back_button).setVisibility(View.VISIBLE);
            findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A null or empty URL leaves the WebView unconfigured and nothing is loaded.
        if (!TextUtils.isEmpty(url)) {
            setupWebView();
        }
    }

    private void setupWebView() {

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.setWebViewClient(new InappWebViewClient());
        if (showCloseButton) {
            // LOAD_NO_CACHE fetches each resource from the network instead of using cached copies.
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // The bridge is added before loadUrl, because interfaces take effect on the next page load
        // and the first page must see InappNotificationInterface.
        webView.addJavascriptInterface(new JsBridge(this), "InappNotificationInterface");
        // Headers from BaseApplication's getHeaderParams are sent with this initial request.
        webView.loadUrl(url, BaseApplication.getInstance().getHeaderParams());
    }

    @Override
    public void onBackPressed() {
        // With no history the activity finishes; otherwise the WebView steps back one page.
        if (this.webView.canGoBack()) {
            // Going back to the in-app notification page closes the screen
            if (this.webView.getUrl().equalsIgnoreCase("https://www.app-host.example/engagement-1.0/inappNotification")) {
                finish();
            }
            this.webView.goBack();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_layout);
        this.url = this.getIntent().getStringExtra("param");
        this.title = this.getIntent().getStringExtra("param1");
        this.showCloseButton = this.getIntent().getBooleanExtra("param2", false);
        this.initViews();
    }

    @Override
    public void onDestroy() {
        // Nulling the field after destroy lets the null checks in onPause and onResume skip the
        // dead WebView.
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // pauseTimers pauses JavaScript timers for every WebView in the process, and resumeTimers
        // in onResume restarts them.
        if (this.webView != null) {
            this.webView.onPause();
            this.webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.resumeTimers();
            this.webView.onResume();
        }
    }

    @Override
    public void attachFragment(BaseFragment FragmentXX) {

    }

    private class InappWebViewClient extends WebViewClient {
        private InappWebViewClient() {
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Runs on every finished page, including later navigations. The null checks cover
            // callbacks that arrive after the views are gone.
            if (!progressHidden) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (WebViewActivity.this.webView != null) {
                    WebViewActivity.this.webView.setVisibility(View.VISIBLE);
                }
            }
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // cancel stops the load, so a page whose certificate fails is not shown.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Before Android N, or for a request that is not a redirect, the default handling
            // applies. On N and later, a redirect is loaded directly into this WebView and
            // reported as handled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !request.isRedirect()) {
                return super.shouldOverrideUrlLoading(view, request);
            }
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning false lets the WebView load every URL itself on this older callback path.
            return false;
        }
    }

    public class JsBridge {
        public JsBridge(Context context) {
        }

        @JavascriptInterface
        public void performAction(String action, String s) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("param2", s);
            intent.setData(Uri.parse(action));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}

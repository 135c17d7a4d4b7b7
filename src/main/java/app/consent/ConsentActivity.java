/*
 * Shows a privacy policy or EULA page inside a WebView under a styled toolbar, and switches to a
 * retry panel when loading fails. onCreate reads the URL, page type and toolbar resource ids from
 * the launching intent's extras, then runs initViews, configureWebView, loadPage and
 * registerConnectivityReceiver in that order, because configuring and loading both use the views
 * that initViews finds. The WebViewClient moves between the loading panel, the page and the retry
 * panel as a load starts, finishes or fails. The connectivity receiver retries through onRetry
 * once a network is back, and onDestroy unregisters the receiver and tears down the WebView.
 */
package app.consent;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bralevex.boom.Boom;

public class ConsentActivity extends AppCompatActivity {

    /**
     * Top navigation toolbar
     */
    public Toolbar toolbar;
    /**
     * Progress panel that covers the page during a load, and the retry panel that showError shows
     * in place of the WebView.
     */
    public LinearLayout loadingLayout, retryLayout;
    /**
     * Retry control that the connectivity receiver passes to onRetry when it triggers a reload.
     */
    public View retryView;
    /**
     * Toolbar title text view
     */
    public TextView toolbarTitle;
    public WebView webView;

    /**
     * Consent page, support "policy" , "eula"
     */
    public String type;
    /**
     * Consent page url
     */
    public String url;

    /**
     * res id for toolbar back icon
     */
    public int backIconRes;
    /**
     * res id for toolbar background color
     */
    public int actionBarColorRes;
    /**
     * res id for toolbar title color
     */
    public int titleColorRes;

    /**
     * res id for toolbar title text size
     */
    public int titleTextSizeRes;
    /**
     * Listens for connectivity changes while the activity lives; it stays null until
     * registerConnectivityReceiver runs.
     */
    public ConnectivityReceiver connectivityReceiver;

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(String nameResId) {
        return (T) super.getDelegate().findViewById(Boom.getId(this, nameResId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout is looked up by name; an inflation failure is only logged, and onCreate
            // carries on.
            setContentView("activity_consent");
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        // The extras are expected to come from ConsentOptions.getConsentIntent. URL and type
        // default to empty strings, and each resource id defaults to the library's own resource,
        // found by name.
        Bundle extras = getIntent().getExtras();
        url = extras.getString(ConsentOptions.URL, "");
        type = extras.getString(ConsentOptions.TYPE, "");
        backIconRes = extras.getInt(ConsentOptions.BACK_ICON_RES, Boom.getDrawableId(this, "consent_ic_back"));
        actionBarColorRes = extras.getInt(ConsentOptions.ACTION_BAR_COLOR_RES, Boom.getColorId(this, "consent_action_bar_color"));
        titleColorRes = extras.getInt(ConsentOptions.TITLE_COLOR_RES, Boom.getColorId(this, "consent_action_bar_title_color"));
        titleTextSizeRes = extras.getInt(ConsentOptions.TITLE_TEXT_SIZE_RES, Boom.getDimenId(this, "consent_action_bar_title_text_size"));
        // Order matters: configureWebView and loadPage use webView, which initViews assigns. The
        // receiver is registered after the views exist because its callback touches retryLayout
        // and webView.
        initViews();
        configureWebView();
        loadPage();
        registerConnectivityReceiver();
    }

    public final void registerConnectivityReceiver() {
        try {
            connectivityReceiver = new ConnectivityReceiver();
            // CONNECTIVITY_ACTION broadcasts reach ConnectivityReceiver.onReceive on the main
            // thread, and from there they may call onRetry.
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void unregisterConnectivityReceiver() {
        try {
            // Skips the call when registration never happened; the catch also absorbs an
            // unregister of a receiver that the system no longer holds.
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tear-down mirrors setup: the receiver is removed first, then the WebView is destroyed.
        unregisterConnectivityReceiver();
        destroyWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground reloads the current page; with no WebView, the activity
        // closes instead.
        if (webView != null) {
            webView.reload();
        } else super.finish();
    }

    /**
     * Retries only while a network is active: it hides the retry panel and loads url again.
     * Otherwise the panel stays visible. The view argument is never read.
     */
    public void onRetry(View view) {
        if (isNetworkAvailable()) {
            retryLayout.setVisibility(View.GONE);
            loadPage();
        } else {
            retryLayout.setVisibility(View.VISIBLE);
        }
    }

    public final class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that report no network are ignored, so the retry panel stays up until
            // connectivity returns or the user retries.
            if (isNetworkAvailable()) {
                onRetry(retryView);
            }
        }
    }

    public void setContentView(String layoutName) {
        super.setContentView(Boom.getLayoutId(this, layoutName));
    }

    public final void destroyWebView() {
        try {
            // There is nothing to release when initViews never assigned the view.
            if (webView == null) {
               return;
            }
            // The WebView is detached from its parent before destroy(); a parent that is not a
            // ViewManager raises an exception that is only logged.
            webView.removeAllViews();
            ((ViewManager) webView.getParent()).removeView(webView);
            webView.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void initViews() {
        toolbar = findViewById("consent_toolbar");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's navigation icon closes the page.
                finish();
            }
        });
        toolbarTitle = findViewById("consent_toolbar_title");
        webView = findViewById("consent_web_view");
        loadingLayout = findViewById("consent_layout_loading");
        retryLayout = findViewById("consent_layout_retry");
        retryView = findViewById("consent_tv_retry");
        // Only the two Type values get a title. Any other type finishes the activity and skips the
        // styling below, although onCreate still goes on to configure and load the WebView.
        switch (type) {
            case Type.EULA:
                toolbarTitle.setText(Boom.getStringId(this, "consent_end_user_license_agreement_title"));
                break;
            case Type.POLICY:
                toolbarTitle.setText(Boom.getStringId(this, "consent_privacy_policy_title"));
                break;
            default:
                super.finish();
                return;
        }
        // Each customization applies only when the id from the extras resolves to an existing
        // resource; an id that does not resolve leaves the layout's default.
        if (Boom.isResourceExists(this, titleColorRes)) {
            toolbarTitle.setTextColor(Boom.getColorById(this, titleColorRes));
        }
        if (Boom.isResourceExists(this, titleTextSizeRes)) {
            // COMPLEX_UNIT_PX treats the dimension value as a raw pixel size, so it is not scaled
            // a second time.
            toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Boom.getDimenById(this, titleTextSizeRes));
        }
        if (Boom.isResourceExists(this, actionBarColorRes)) {
            toolbar.setBackgroundColor(Boom.getColorById(this, actionBarColorRes));
        }
        try {
            // Without an action bar, the back icon setup is skipped.
            if (getSupportActionBar() == null) {
                return;
            }
            boolean haveBackIconRes = Boom.isResourceExists(this, backIconRes);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Falls back to the library's consent_ic_back drawable when the supplied id does not
            // resolve.
            getSupportActionBar().setHomeAsUpIndicator(haveBackIconRes ? backIconRes : Boom.getDrawableId(this, "consent_ic_back"));
            // The built-in title is blanked because toolbarTitle already shows the page name.
            getSupportActionBar().setTitle("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        // Pages use normal HTTP caching. JavaScript is enabled, which the script injected in
        // onPageFinished needs. Wide viewport with single-column layout fits the page to the
        // screen width.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(false);
        webSettings.setNeedInitialFocus(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            // This callback routes straight to showError without calling super; on API 23 and
            // later it also fires for failed subresources, so one failed image replaces the whole
            // page with the retry panel.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                showError(view);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showError(view);
            }

            @TargetApi(21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
                // Delegates to the String overload below, so both API paths apply the same scheme
                // rule.
                return shouldOverrideUrlLoading(webView, req.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading panel covers the page from the start of each load until
                // onPageFinished hides it.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingLayout.setVisibility(View.GONE);
                // Runs a script that hides the page's elements with ids footer and header once the
                // page has loaded.
                view.loadUrl("javascript:(function() { " +
                        "document.getElementById('footer').style.display='none'; " +
                        "document.getElementById('header').style.display='none';" +
                        "})()");
                // The blank page that showError loads keeps the view hidden behind the retry layout.
                if (!TextUtils.equals(url, "about:blank")) {
                    view.setVisibility(View.VISIBLE);
                }
                view.loadUrl("javascript:(function() { " +
                        "document.getElementById('footer').style.display='none'; " +
                        "document.getElementById('header').style.display='none';" +
                        "})()");
            }

            // Replaces the failed content with about:blank, hides the WebView and the loading
            // panel, and shows the retry panel; if any of these steps throws, the activity closes.
            public final void showError(WebView view) {
                try {
                    view.loadUrl("about:blank");
                    view.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    ConsentActivity.super.finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with an http or https scheme open outside the app, and returning true
                // stops the WebView from navigating, so a tapped https link leaves this page in
                // place. Other schemes, or no scheme at all, fall through to the default handling.
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                boolean validScheme = TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https");
                if (validScheme) {
                    // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserIntent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                // The default handler cancels the load, so a certificate error ends in the retry
                // panel rather than showing the page.
                super.onReceivedSslError(view, handler, error);
                showError(view);
            }
        });
    }

    /**
     * Returns true only when an active network is connected or connecting; no active network, or
     * any exception, yields false.
     */
    public final boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnectedOrConnecting());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public final void loadPage() {
        try {
            // An empty url from missing extras is passed through unchanged; an exception while
            // loading closes the activity.
            webView.loadUrl(url);
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }
}

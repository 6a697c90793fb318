/*
 * Owns the app's main web view: it configures the view once, wires in the page client, the chrome
 * client and a script bridge, and decides what the view loads. On start, a URL from the launching
 * intent wins; failing that, a saved back-forward history is restored, and failing that, the
 * Android base URL loads. Later intents, search queries and search suggestions go through the same
 * loading path. URLs from intents load in the view only when they belong to the app's base URLs or
 * whitelisted domains, and otherwise go to the external browser. The host must forward its
 * lifecycle calls, and onDestroy must run to unregister the gallery receiver registered in the
 * constructor.
 */
package ro.ixvibex.mobile.app.web;

import util.StringUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collections;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.app.IAppComponentsHelper;
import ro.ixvibex.mobile.app.screens.INativePagesManager;
import ro.ixvibex.mobile.core.AppUtils;
import ro.ixvibex.mobile.core.ApplicationInitData;
import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.IAdsManager;
import ro.ixvibex.mobile.core.mainscreen.IMainScreenManager;
import ro.ixvibex.mobile.core.updatabledata.IUpdatableDataService;

public class IxvibexWebViewManager implements IIxvibexWebViewManager {

    private static final String LOG_TAG = "WebViewManager";

    private final Context context;

    private final BroadcastReceiver galleryPageViewBroadcastReceiver;

    private final WebView webView;

    private final IMainScreenManager mainScreenManager;

    private final INativePagesManager nativePagesManager;

    public IxvibexWebViewManager(Context context, WebView webView
            , IMainScreenManager mainScreenManager, INativePagesManager nativePagesManager
            , IAppComponentsHelper appComponentsHelper) {
        this.context = context;
        this.webView = webView;
        this.mainScreenManager = mainScreenManager;
        this.nativePagesManager = nativePagesManager;

        // The view is configured before the receiver is registered, so no broadcast can reach the
        // manager before setup is done.
        setupWebView(context, appComponentsHelper);

        this.galleryPageViewBroadcastReceiver = new GalleryPageViewBroadcastReceiver(this);
        // Local broadcasts reach only receivers in this app's process; the receiver is given this
        // manager so it can act on the web view.
        IntentFilter galleryPageViewIntentFilter = new IntentFilter("ixvibex.mobile.gallery.GALLERY_PAGE_VIEW");
        LocalBroadcastManager.getInstance(context).registerReceiver(this.galleryPageViewBroadcastReceiver
                , galleryPageViewIntentFilter);
    }

    private void loadStartupUrl(Intent intent, Bundle savedInstanceState) {
        String startupUrl = null;
        // The custom open-URL action prefers the startupUrl extra and falls back to the intent's
        // data URI; a plain VIEW intent uses its data URI.
        if ("ixvibex.mobile.ACTION_OPEN_URL".equals(intent.getAction())) {
            startupUrl = intent.getStringExtra("startupUrl");
            if (TextUtils.isEmpty(startupUrl)) {
                startupUrl = intent.getDataString();
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            startupUrl = intent.getData().toString();
        }

        Log.d(LOG_TAG, "startupUrl: " + startupUrl);

        if (StringUtils.isEmpty(startupUrl)) {
            // With no URL, a restored history with at least one entry is kept as is; an empty or
            // failed restore falls through to the base URL.
            if (savedInstanceState != null) {
                WebBackForwardList restored = this.webView.restoreState(savedInstanceState);
                if (restored != null && restored.getSize() > 0) {
                    return;
                }
            }

            loadPage(IxvibexUrls.getIxvibexAndroidBaseUrl());
        } else {
            loadIntentUrl(startupUrl);
        }
    }

    /**
     * True for URLs that start with either base URL, or whose host equals a whitelisted domain or
     * is a subdomain of one. Without a host, or when the initApp.json data or its whitelist is
     * absent, only the base-URL prefixes count.
     */
    private boolean isAppPageUrl(String url) {
        if (url.startsWith(IxvibexUrls.getIxvibexAndroidBaseUrl())
                || url.startsWith(IxvibexUrls.getIxvibexBaseUrl())) {
            return true;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        ApplicationInitData applicationInitData = SharedServices.getService(IUpdatableDataService.class)
                .getData("initApp.json", ApplicationInitData.class);
        String[] domainWhitelist = applicationInitData == null ? null : applicationInitData.getDomainWhitelist();
        if (domainWhitelist != null) {
            for (String domain : domainWhitelist) {
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void loadIntentUrl(String url) {
        if (isAppPageUrl(url)) {
            loadPage(url);
        } else {
            AppUtils.openUrlInBrowser(this.context, url);
        }
    }

    /**
     * Replaces the base URL with the Android base URL wherever it occurs in the suggestion, so
     * suggestions open the Android pages.
     */
    private void openSearchSuggestion(String suggestionUrl) {
        String url = suggestionUrl.replace(IxvibexUrls.getIxvibexBaseUrl()
                , IxvibexUrls.getIxvibexAndroidBaseUrl());
        Log.d(LOG_TAG, "openSearchSuggestion(): " + url);
        if (!StringUtils.isEmpty(url)) {
            loadIntentUrl(url);
        }
    }

    private WebView setupWebView(Context context, IAppComponentsHelper appComponentsHelper) {
        this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        JavascriptInterfaceImpl javascriptInterface = new JavascriptInterfaceImpl(context, this, mainScreenManager, appComponentsHelper);
        // Page scripts reach the bridge object under the name Phone.
        this.webView.addJavascriptInterface(javascriptInterface, "Phone");

        this.webView.setWebViewClient(new IxvibexWebViewClient(context, appComponentsHelper
                , mainScreenManager, nativePagesManager));

        this.webView.setWebChromeClient(new IxvibexWebChromeClient(this.mainScreenManager
                , this.nativePagesManager));

        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Needed for the chrome client's onCreateWindow, which sends new windows to the external
        // browser.
        settings.setSupportMultipleWindows(true);
        // A stored ticket's image is a file URL (TicketsManager.getTicketUrl); from target API 30
        // the web view refuses files unless allowed.
        settings.setAllowFileAccess(true);
        // The extended user agent is also stored in the shared application data, so other code can
        // send the same string.
        String userAgent = settings.getUserAgentString() + " " + AppUtils.getUserAgentExtension(context);
        settings.setUserAgentString(userAgent);

        SharedServices.getService(IApplicationData.class).setWebViewUserAgent(userAgent);

        Log.d(LOG_TAG, "UA: " + settings.getUserAgentString());

        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        return this.webView;
    }

    public void clearCache(boolean includeDiskFiles) {
        this.webView.clearCache(includeDiskFiles);
    }

    public String getCurrentPageUrl() {
        return this.webView.getUrl();
    }

    public WebView getWebView() {
        return this.webView;
    }

    /**
     * Loads through convertUrl with the X-Ixvibex-AE header set to "1" when ads are enabled and
     * "0" otherwise, the same rule the page client uses for in-page links.
     */
    public void loadPage(String url) {
        String convertedUrl = WebViewUrlUtil.convertUrl(url, nativePagesManager);

        Log.d(LOG_TAG, "loadPage(" + convertedUrl + ")");
        this.webView.loadUrl(convertedUrl
                , Collections.singletonMap("X-Ixvibex-AE"
                        , String.valueOf(SharedServices.getService(IAdsManager.class).isAdsEnabled() ? 1 : 0)));
    }

    /**
     * Returns false when there is no history left, so the caller can handle back itself.
     */
    public boolean onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this.galleryPageViewBroadcastReceiver);
    }

    /**
     * Returns true for the three actions this manager handles and false for any other, so the
     * caller can treat those itself. An open-URL intent may ask for the history to be cleared
     * first; a VIEW intent always clears it.
     */
    public boolean onNewIntent(Intent intent) {
        String action = intent.getAction();
        if ("ixvibex.mobile.ACTION_OPEN_URL".equals(action)) {
            String startupUrl = intent.getStringExtra("startupUrl");
            if (TextUtils.isEmpty(startupUrl)) {
                startupUrl = intent.getDataString();
            }

            boolean clearHistory = intent.getBooleanExtra("clearHistory", false);
            if (clearHistory) {
                this.webView.clearHistory();
            }

            // A missing URL still counts as handled, so clearHistory may be the only effect.
            if (startupUrl != null) {
                loadIntentUrl(startupUrl);
            }

            return true;
        } else if ("ixvibex.mobile.ACTION_SEARCH_SUGGESTION_CLICK".equals(action)) {
            openSearchSuggestion(intent.getData().toString());
            return true;
        } else if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null) {
            this.webView.clearHistory();
            loadIntentUrl(intent.getData().toString());
            return true;
        }

        return false;
    }

    public void onPause() {
        this.webView.onPause();
    }

    public void onResume() {
        this.webView.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        this.webView.saveState(outState);
    }

    public void onStart(Intent intent, Bundle savedInstanceState) {
        loadStartupUrl(intent, savedInstanceState);
    }

    public void performSearch(String query) {
        if (!StringUtils.isEmpty(query)) {
            loadPage(IxvibexUrls.getSearchUrl(query));
        }
    }

    public void reloadCurrentPage() {
        this.webView.reload();
    }

    /**
     * The view is resumed only after it is shown and paused before it is hidden, so a hidden view
     * is always paused.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            this.webView.setVisibility(View.VISIBLE);
            this.webView.onResume();
        } else {
            this.webView.onPause();
            this.webView.setVisibility(View.INVISIBLE);
        }
    }
}

/*
 * Shows a self-served ad as a WebView inside a sized FrameLayout, with a transparent view laid
 * over it so that a tap opens the ad's url instead of following links in the page. The constructor
 * builds the WebView first, then the container that holds it; loadAd then fills the WebView from
 * the params content. The load callback is wrapped so it runs at most once, whether it fires from
 * onPageFinished or directly for HTML content.
 */
package ro.ixvibex.mobile.core.ads;

import io.reactivex.functions.Action;

import android.content.Context;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.ixvibex.mobile.core.AppUtils;
import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.SharedServices;

public class IxvibexAdView implements IAdView {

    private final WebView webView;
    private final FrameLayout contentView;
    private final AdData<IxvibexAdParams> adData;
    private final Runnable notifyLoadFinishedIfNeeded;

    public IxvibexAdView(Context context, AdData<IxvibexAdParams> adData, Action adLoadedCallback) {
        this.adData = adData;
        // Guard shared by both load paths, because onPageFinished can fire more than once and the
        // HTML path also triggers the callback up front.
        AtomicBoolean loadFinished = new AtomicBoolean(false);
        this.notifyLoadFinishedIfNeeded = () -> {
            if (loadFinished.compareAndSet(false, true)) {
                try {
                    adLoadedCallback.run();
                } catch (Exception e) {
                    // Action.run declares Exception, which a Runnable cannot throw, so it is
                    // rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
        };
        this.webView = initWebView(context, adData.getParams(), notifyLoadFinishedIfNeeded);
        // Must follow initWebView, since the container adds the WebView as its child.
        this.contentView = initContentView(context, webView, adData.getParams());
    }

    private static FrameLayout initContentView(Context context, WebView webView, IxvibexAdParams params) {
        FrameLayout adContainer = new FrameLayout(context);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // A width of 0 means full parent width; otherwise dp become pixels, for example 320 dp at
        // density 2.0 gives 640 px.
        int adWidth = params.getViewWidth() == 0
                ? ViewGroup.LayoutParams.MATCH_PARENT
                : Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, params.getViewWidth(), displayMetrics));

        // Height has no zero case, so a height of 0 gives a zero-height container.
        int adHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, params.getViewHeight(), displayMetrics));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(adWidth, adHeight);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        adContainer.setLayoutParams(layoutParams);
        adContainer.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Added after the WebView, so it lies on top and takes every tap.
        View clickView = new View(context);
        clickView.setOnClickListener(v -> {
            // A null target fails this check and opens the url in the app.
            if (IxvibexAdParams.Target.BLANK.equals(params.getTarget())) {
                AppUtils.openUrlInBrowser(context, params.getUrl());
            } else {
                AppUtils.openUrlInApp(context, params.getUrl(), false);
            }
        });
        adContainer.addView(clickView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return adContainer;
    }

    private static WebView initWebView(Context context, IxvibexAdParams params, Runnable notifyLoadFinished) {
        WebView webView = new WebView(context);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                notifyLoadFinished.run();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating to any link by itself.
                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        String userAgent = settings.getUserAgentString() + " " + AppUtils.getUserAgentExtension(context);
        settings.setUserAgentString(userAgent);
        // The extended user agent is also stored in the shared application data.
        SharedServices.getService(IApplicationData.class).setWebViewUserAgent(userAgent);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        return webView;
    }

    @Override
    public void destroy() {
        webView.destroy();
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public void loadAd() {
        // A null content type matches neither branch, so nothing loads and the callback never
        // runs.
        if (IxvibexAdParams.ContentType.URL.equals(adData.getParams().getContentType())) {
            webView.loadUrl(adData.getParams().getContent());
        } else if (IxvibexAdParams.ContentType.HTML.equals(adData.getParams().getContentType())) {
            // The callback is notified before loading, and the guard ignores the later
            // onPageFinished call.
            notifyLoadFinishedIfNeeded.run();
            // Base64, so a '#' or '%' in the HTML is not read as part of a URL.
            webView.loadData(Base64.encodeToString(adData.getParams().getContent().getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),
                    "text/html", "base64");
        }
    }

    @Override
    public void onHide() {
        webView.onPause();
    }

    @Override
    public void onShow() {
        webView.onResume();
    }

}

/*
 * Steers page loading in the app's web view. Each page start updates the main screen (tabs,
 * search, progress) and shows or hides the native screen that stands in for certain URLs; requests
 * for those URLs get a tiny placeholder page instead of going to the network. Link clicks are
 * sorted: phone links open the dialer and mp4 links open the video player. Other URLs outside the
 * Android base URL load in the view only if their host is whitelisted in initApp.json, and
 * otherwise go to the external browser. Loads started here carry an ads flag header, and each
 * finished web page gets the preferred font size applied through a script call.
 */
package ro.ixvibex.mobile.app.web;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.app.IAppComponentsHelper;
import ro.ixvibex.mobile.app.screens.INativePagesManager;
import ro.ixvibex.mobile.core.AppUtils;
import ro.ixvibex.mobile.core.ApplicationInitData;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.IAdsManager;
import ro.ixvibex.mobile.core.mainscreen.IMainScreenManager;
import ro.ixvibex.mobile.core.updatabledata.IUpdatableDataService;

public class IxvibexWebViewClient extends WebViewClient  {

    private static final String LOG_TAG = "IxvibexWebViewClient";

    /**
     * UTF-8 bytes of "<html/>", served in place of a native page's real content; each response
     * wraps them in a new stream.
     */
    private final byte[] nativePlaceholderPage;

    private final IAppComponentsHelper appComponentsHelper;

    private final IMainScreenManager mainScreenManager;

    private final INativePagesManager nativePagesManager;

    private final SharedPreferences preferences;

    public IxvibexWebViewClient(Context context, IAppComponentsHelper appComponentsHelper
            , IMainScreenManager mainScreenManager, INativePagesManager nativePagesManager) {

        this.appComponentsHelper = appComponentsHelper;
        this.mainScreenManager = mainScreenManager;
        this.nativePagesManager = nativePagesManager;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            // Java always supports UTF-8, so the catch only satisfies the checked exception.
            this.nativePlaceholderPage = "<html/>".getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Reads the font size preference as a string, default "1", and calls the page's
     * change_font_size script function: 0 gives 's', 1 gives 'n', 2 gives 'l', and any other
     * number does nothing. For example a stored "2" runs change_font_size('l'). A non-numeric
     * value throws NumberFormatException, which is caught and logged so page loading goes on.
     */
    private void applyPreferredFontSize(WebView view) {
        try {
            int fontSizePreference = Integer.parseInt(preferences.getString(
                    view.getContext().getString(R.string.pref_key_font_size), "1"));
            switch (fontSizePreference) {
                case 0:
                    view.loadUrl("javascript:change_font_size('s')");
                    break;
                case 1:
                    view.loadUrl("javascript:change_font_size('n')");
                    break;
                case 2:
                    view.loadUrl("javascript:change_font_size('l')");
                    break;
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage(), ex);
        }
    }

    /**
     * A missing handler for the intent becomes an alert on the main screen instead of a crash.
     */
    private void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            this.mainScreenManager.showAlert(context.getString(R.string.no_activity_found_error));
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Font size and title come from the web page only for non-native URLs; progress is
        // completed and hidden for both kinds.
        if (!this.nativePagesManager.isNativePage(url)) {
            applyPreferredFontSize(view);

            this.mainScreenManager.setTitle(view.getTitle());
        }
        this.mainScreenManager.getPageLoadProgressHandler().setProgress(100);
        this.mainScreenManager.getPageLoadProgressHandler().hideProgress();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Skips all screen updates once the main screen is finishing.
        if (this.mainScreenManager.isFinishing()) {
            return;
        }

        this.mainScreenManager.showTabs();
        this.mainScreenManager.hideSearch();

        this.mainScreenManager.getPageLoadProgressHandler().showProgress();

        Uri pageUri = Uri.parse(url);
        if (this.nativePagesManager.isNativePage(pageUri)) {
            this.nativePagesManager.displayNativePage(pageUri);
        } else {
            this.nativePagesManager.hideNativePage();
        }

        // Keeps the screen awake while a URL containing either marker is shown, and releases it on
        // any other page.
        if (url.contains("/bilete/--") || url.contains("ticket_")) {
            view.setKeepScreenOn(true);
        } else {
            view.setKeepScreenOn(false);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Native pages are drawn natively, so the web view gets the placeholder instead of loading
        // the real page.
        if (this.nativePagesManager.isNativePage(url)) {
            return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(this.nativePlaceholderPage));
        }

        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the web view load the URL itself.
        if (url == null) {
            return false;
        }

        Context context = view.getContext();

        Uri uri = Uri.parse(url);
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(context, intent);
        }
        else if (url.contains("format=mp4")) {
            this.appComponentsHelper.openVideoPlayer(uri);
        }
        else if (!url.startsWith(IxvibexUrls.getIxvibexAndroidBaseUrl())) {
            String host = uri.getHost();
            boolean found = false;
            if (host != null) {
                ApplicationInitData applicationInitData =
                        SharedServices.getService(IUpdatableDataService.class)
                                .getData("initApp.json"
                                , ApplicationInitData.class);
                String[] domainWhitelist = applicationInitData.getDomainWhitelist();
                if (domainWhitelist != null) {
                    for (String domain : domainWhitelist) {
                        // A host matches a domain exactly or as a subdomain: for the domain
                        // example.com, the hosts example.com and m.example.com match, while
                        // badexample.com does not, because the dot is required.
                        if (host.equals(domain) || host.endsWith("." + domain)) {
                            found = true;
                            break;
                        }
                    }
                }
            }

            // Hosts not on the whitelist, and URLs with no host, leave the app for the external
            // browser.
            if (!found) {
                AppUtils.openUrlInBrowser(context, url);
                return true;
            }

            Log.d(LOG_TAG, "loadPage(" + url + ")");
            // The URL is loaded again through loadUrl instead of being left to the web view, so it
            // passes through convertUrl and carries the X-Ixvibex-AE header: "1" when ads are
            // enabled, "0" otherwise.
            view.loadUrl(WebViewUrlUtil.convertUrl(url, this.nativePagesManager)
                    , Collections.singletonMap("X-Ixvibex-AE"
                    , String.valueOf(SharedServices.getService(IAdsManager.class).isAdsEnabled() ? 1 : 0)));

            return true;
        } else {
            Log.d(LOG_TAG, "loadPage(" + url + ")");
            view.loadUrl(WebViewUrlUtil.convertUrl(url, this.nativePagesManager)
                    , Collections.singletonMap("X-Ixvibex-AE"
                    , String.valueOf(SharedServices.getService(IAdsManager.class).isAdsEnabled() ? 1 : 0)));

            return true;
        }

        // Phone and video links end here too, so the web view never loads them itself.
        return true;
    }

    /**
     * On API 21 and later the web view calls this overload with a request object; it applies the
     * same placeholder rule as the string version above.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (this.nativePagesManager.isNativePage(request.getUrl())) {
            return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(this.nativePlaceholderPage));
        }
        return super.shouldInterceptRequest(view, request);
    }
}

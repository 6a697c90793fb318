/*
 * Normalises a URL before it is loaded: custom auth schemes become https, anything outside http,
 * https, javascript and file is replaced by the Android base URL, and the native pages manager
 * makes the final choice through overrideUrl.
 */
package ro.ixvibex.mobile.app.web;

import android.net.Uri;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.app.screens.INativePagesManager;

public class WebViewUrlUtil {

    public static String convertUrl(String originalUrl, INativePagesManager nativePagesManager) {
        String rewrittenUrl = originalUrl;
        if (originalUrl.startsWith("cnmgauths://")) {
            rewrittenUrl = "https://" + originalUrl.substring("cnmgauths://".length());
        } else if (originalUrl.startsWith("cnmgauth://")) {
            rewrittenUrl = "https://" + originalUrl.substring("cnmgauth://".length());
        }
        Uri webPageUri = Uri.parse(rewrittenUrl);
        // A URL without a scheme, such as a relative path, has a null scheme and also falls back
        // to the base URL.
        if (!WebConstants.URI_SCHEME_HTTP.equals(webPageUri.getScheme()) && !WebConstants.URI_SCHEME_HTTPS.equals(webPageUri.getScheme()) && !"javascript".equals(webPageUri.getScheme()) && !"file".equals(webPageUri.getScheme())) {
            rewrittenUrl = IxvibexUrls.getIxvibexAndroidBaseUrl();
        } else {
            rewrittenUrl = webPageUri.toString();
        }
        // Applied to every result, including the fallback base URL.
        rewrittenUrl = nativePagesManager.overrideUrl(rewrittenUrl);
        return rewrittenUrl;
    }

}

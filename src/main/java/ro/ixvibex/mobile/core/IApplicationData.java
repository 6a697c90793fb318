/*
 * Contract for per-install data: the favorite city and its id, the install UUID, and settable HTTP
 * and WebView user-agent strings.
 */
package ro.ixvibex.mobile.core;

import ro.ixvibex.mobile.core.location.City;

public interface IApplicationData {
    City getFavoriteCity();

    String getFavoriteCityId();

    String getHttpConnectionUserAgent();

    String getUuid();

    String getWebViewUserAgent();

    void setHttpConnectionUserAgent(String httpConnectionUserAgent);

    void setWebViewUserAgent(String webViewUserAgent);
}

/*
 * Lets OkHttp read and write cookies through Android's WebView CookieManager, so both use one
 * cookie store.
 */
package app.http;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * WebViewCookieJar is a cookie jar which share session cookies
 * with android webview
 */
public class WebViewCookieJar implements CookieJar {
    private CookieManager cookieManager;
    /**
     * Synchronized so that concurrent OkHttp threads fetch the CookieManager only once.
     */
    private synchronized CookieManager getCookieManager() {
        if (cookieManager == null) {
            cookieManager = CookieManager.getInstance();
        }
        return cookieManager;
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl httpUrl) { 
        String strCookies = getCookieManager().getCookie(httpUrl.toString());
        if (!TextUtils.isEmpty(strCookies)) {
            // getCookie returns pairs such as "a=1; b=2"; each piece is parsed against the request
            // URL, and pieces that Cookie.parse rejects are dropped.
            String[] pairs =  strCookies.split(";");
            List<Cookie> cookies = new ArrayList<>();
            for (String s : pairs) {
                Cookie cookie = Cookie.parse(httpUrl, s);
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
            return cookies;
        }
        return Collections.emptyList();
    }

    @Override
    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
        String s = httpUrl.toString();
        for (Cookie cookie : list) {
            getCookieManager().setCookie(s, cookie.toString());
        }
        // Persists the new cookies to storage once, after all of them have been set.
        getCookieManager().flush();
    }
}

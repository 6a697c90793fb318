package cookies;

import android.webkit.CookieManager;

public final class CookieUtils {

    private CookieUtils() {
    }

    /** Writes the cookie store to disk now. */
    public static void flush(CookieManager cookieManager) {
        cookieManager.flush();
    }
}

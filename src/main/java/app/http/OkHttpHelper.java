/*
 * Builds the app's OkHttpClient with an on-disk HTTP cache in the app cache directory, cookies
 * shared with WebView and a User-Agent interceptor.
 */
package app.http;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public abstract class OkHttpHelper {

    private static final long MIN_CACHE_SIZE = 10L * 1024 * 1024;
    private static final long MAX_CACHE_SIZE = 50L * 1024 * 1024;
    public static OkHttpClient createClient(Context appContext, String userAgent) {
        File cacheDir = createCacheDir(appContext);
        long cacheSize = computeCacheSize(cacheDir);

        Log.d("OkHttpHelper", "cacheSize = " + cacheSize);

        return new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, cacheSize)) // http cache support
                .cookieJar(new WebViewCookieJar()) // sync session cookies with webView
                .addInterceptor(new UserAgentInterceptor(userAgent)) // add custom user-agent
                .build()
                ;
    }
    private static long computeCacheSize(File cacheDir) {
        long cacheSize = 0;
        try {
            StatFs stat = new StatFs(cacheDir.getAbsolutePath());
            // Uses one fiftieth of the free space, clamped to between 10 MiB and 50 MiB. With 1
            // GiB free this gives about 21.5 MB, which is kept; with 100 MiB free it gives 2 MiB,
            // which is raised to 10 MiB.
            cacheSize = stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 50;
        } catch (IllegalArgumentException ex) {
            // If StatFs throws IllegalArgumentException for this path, the minimum size is used.
            cacheSize = MIN_CACHE_SIZE;
        }
        cacheSize = Math.min(cacheSize, MAX_CACHE_SIZE);
        cacheSize = Math.max(cacheSize, MIN_CACHE_SIZE);
        return cacheSize;
    }
    private static File createCacheDir(Context appContext) {
        File cacheDir = new File(appContext.getCacheDir(), "example_okhttp_cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }
}

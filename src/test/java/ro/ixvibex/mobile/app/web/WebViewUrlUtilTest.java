package ro.ixvibex.mobile.app.web;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.fragment.app.Fragment;

import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.app.screens.NativePagesManager;

/** What every URL the web view loads is turned into before it is loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewUrlUtilTest {

    @Test
    public void convertsAuthSchemesOtherSchemesAndNativePages() {
        NativePagesManager nativePages = new NativePagesManager(null, null);
        nativePages.addNativePageConfig(".*" + Pattern.quote(IxvibexUrls.getTvMainMenuUrlPath()), Fragment.class);

        assertEquals("https://ixvibex.ro/android/login/success?token=a",
                WebViewUrlUtil.convertUrl("cnmgauths://ixvibex.ro/android/login/success?token=a", nativePages));
        assertEquals("https://ixvibex.ro/android/",
                WebViewUrlUtil.convertUrl("cnmgauth://ixvibex.ro/android/", nativePages));
        assertEquals("http://ixvibex.ro/android/news",
                WebViewUrlUtil.convertUrl("http://ixvibex.ro/android/news", nativePages));
        // Other schemes fall back to the site's start page...
        assertEquals(IxvibexUrls.getIxvibexAndroidBaseUrl(),
                WebViewUrlUtil.convertUrl("market://details?id=ixvibex.mobile", nativePages));
        // ...and so do addresses without one
        assertEquals(IxvibexUrls.getIxvibexAndroidBaseUrl(),
                WebViewUrlUtil.convertUrl("ixvibex.ro/android/news", nativePages));
        // ...but calls into the page's JavaScript reach it unchanged
        assertEquals("javascript:galleryPageView('http://x/1.png')",
                WebViewUrlUtil.convertUrl("javascript:galleryPageView('http://x/1.png')", nativePages));
        // A native page's URL becomes the numbered native view
        assertEquals(IxvibexUrls.getNativePageUrl(0),
                WebViewUrlUtil.convertUrl(IxvibexUrls.getTvUrl(), nativePages));
    }
}

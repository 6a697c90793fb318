/*
 * Receives the gallery page-view broadcast, reads its imageUrl extra and passes it to the page's
 * galleryPageView JavaScript function through the web view given at construction; broadcasts with
 * any other action are ignored.
 */
package ro.ixvibex.mobile.app.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.ixvibex.mobile.webapi.IWebView;

public class GalleryPageViewBroadcastReceiver extends BroadcastReceiver {

    private final IWebView webView;

    public GalleryPageViewBroadcastReceiver(IWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ixvibex.mobile.gallery.GALLERY_PAGE_VIEW".equals(intent.getAction())) {
            // A missing extra gives null, which String.valueOf turns into the four-letter text
            // null, so the script still runs with that literal string.
            String imageUrl = intent.getStringExtra("imageUrl");
            // Escape the value so it stays inside the JavaScript string literal
            String escapedImageUrl = String.valueOf(imageUrl).replace("\\", "\\\\").replace("'", "\\'");
            webView.loadPage("javascript:galleryPageView('"+escapedImageUrl+"')");
        }
    }
}

/*
 * Handles browser-chrome events of the app's web view. Page-load progress goes to the main
 * screen's progress handler, and page titles go to the screen title except on native pages.
 * Requests to open a new window are answered with a throwaway web view that sends its first
 * navigation to the external browser.
 */
package ro.ixvibex.mobile.app.web;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ro.ixvibex.mobile.app.screens.INativePagesManager;
import ro.ixvibex.mobile.core.AppUtils;
import ro.ixvibex.mobile.core.mainscreen.IMainScreenManager;

public class IxvibexWebChromeClient extends WebChromeClient  {

    private final IMainScreenManager mainScreenManager;

    private final INativePagesManager nativePagesManager;

    public IxvibexWebChromeClient(IMainScreenManager mainScreenManager
            , INativePagesManager nativePagesManager) {
        this.mainScreenManager = mainScreenManager;
        this.nativePagesManager = nativePagesManager;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture
            , Message resultMsg) {
        // The new view is never attached to the layout; it only receives the window's first URL,
        // hands it to the external browser and is destroyed.
        WebView newWebView = new WebView(view.getContext());
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppUtils.openUrlInBrowser(view.getContext(), url);
                view.stopLoading();
                view.destroy();
                return true;
            }
        });

        // The message carries a transport that must receive the new view and be sent back to its
        // target for the window to be created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        this.mainScreenManager.getPageLoadProgressHandler().setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Native pages keep the title their native screen sets, so web titles are ignored for
        // them.
        if (!this.nativePagesManager.isNativePage(view.getUrl())) {
            this.mainScreenManager.setTitle(title);
        }
    }
}

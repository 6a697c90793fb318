/*
 * Web view contract that extends IWebView with access to the underlying WebView and hooks the
 * hosting screen forwards from its lifecycle, intents, back presses and cache clearing.
 */
package ro.ixvibex.mobile.app.web;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import ro.ixvibex.mobile.webapi.IWebView;

public interface IIxvibexWebViewManager extends IWebView {

    WebView getWebView();

    void onDestroy();

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onStart(Intent intent, Bundle savedInstanceState);

    boolean onNewIntent(Intent intent);

    void clearCache(boolean includeDiskFiles);

    boolean onBackPressed();
}

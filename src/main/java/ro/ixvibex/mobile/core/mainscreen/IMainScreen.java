/*
 * Gives access to the main screen's manager, its web view and its page-load progress handler.
 */
package ro.ixvibex.mobile.core.mainscreen;

import ro.ixvibex.mobile.webapi.IWebView;

public interface IMainScreen {

  IMainScreenManager getMainScreenManager();

  IWebView getWebView();

  IPageLoadProgressHandler getPageLoadProgressHandler();
}

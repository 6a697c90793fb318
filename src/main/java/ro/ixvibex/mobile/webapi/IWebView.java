/*
 * Web view contract: load URLs or searches, reload, read URL, show or hide.
 */
package ro.ixvibex.mobile.webapi;

public interface IWebView {
    void loadPage(String url);
    void performSearch(String searchQuery);
    void reloadCurrentPage();
    String getCurrentPageUrl();
    void setVisible(boolean visible);
}
